package com.wm.util;

import java.util.HashMap;

/**
 * The proxy server aliases known to the server. Each alias maps to a Values
 * with protocol, host, port (Integer), username, handle, isDefault (Y/N) and
 * status (Enabled/Disabled); passwords are kept apart under their handle.
 */
public class ISProxyManager {

	static final Values proxies = new Values();
	static final HashMap<String, String> passwords = new HashMap<String, String>();

	static synchronized Values define(String alias, String protocol, String host, int port) {
		Values v = new Values(new Object[][] { { "protocol", protocol }, { "host", host }, { "port", port },
				{ "username", null }, { "handle", "wm.is.admin.proxy." + alias }, { "isDefault", "Y" },
				{ "status", "Enabled" } });
		proxies.put(alias, v);
		return v;
	}

	/**
	 * Returns the aliases and their details, or null when there are none.
	 */
	public static synchronized Values getProxyServers() {
		return proxies.isEmpty() ? null : proxies;
	}

	public static synchronized Values getProxyDetails(String alias) {
		return (Values) proxies.get(alias);
	}

	public static synchronized String getPasswordHandle(String alias) {
		Values v = getProxyDetails(alias);
		return v == null ? null : v.getString("handle");
	}

	public static synchronized String getProxyPassword(String handle) {
		return handle == null ? null : passwords.get(handle);
	}
}
