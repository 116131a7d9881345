package com.wm.net;

import java.net.InetSocketAddress;
import java.net.Proxy;

/**
 * A proxy server alias: its address and type, the protocol it serves
 * (http, https, ftp or socks), credentials, and whether it is enabled.
 */
public class ISProxy extends Proxy {

	private final String protocol;
	private final String username;
	private final String password;
	private final String ftpType;
	private final String socksVersion;
	private final boolean enabled;

	public ISProxy(Proxy.Type type, InetSocketAddress address, String protocol, String username, String password,
			String ftpType, String socksVersion, boolean enabled) {
		super(type, address);
		this.protocol = protocol;
		this.username = username;
		this.password = password;
		this.ftpType = ftpType;
		this.socksVersion = socksVersion;
		this.enabled = enabled;
	}

	public String getHostName() {
		return ((InetSocketAddress) address()).getHostString();
	}

	public int getPort() {
		return ((InetSocketAddress) address()).getPort();
	}

	public String getProtocol() {
		return protocol;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
