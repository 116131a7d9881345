package com.wm.util;

/**
 * Proxy settings given on the command line: "-proxy host:port" defines the
 * default HTTP proxy alias, "-proxyauth user password" its credentials.
 */
public class ProxySettings {

	static final String ALIAS = "default";

	public static void setProxy(String hostPort) {
		int i = hostPort.lastIndexOf(':');
		String host = i < 0 ? hostPort : hostPort.substring(0, i);
		int port = i < 0 ? 80 : Integer.parseInt(hostPort.substring(i + 1).trim());
		ISProxyManager.define(ALIAS, "HTTP", host, port);
	}

	public static void setProxyAuth(String user, String password) {
		Values v = ISProxyManager.getProxyDetails(ALIAS);
		if (v == null) {
			return;
		}
		v.put("username", user);
		synchronized (ISProxyManager.class) {
			ISProxyManager.passwords.put(v.getString("handle"), password);
		}
	}
}
