package com.zallador.installer.updatemanager;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the parameters that tell the Update Manager launcher where the fixes come from, and the
 * Java proxy options for its JVM.
 */
public final class LauncherParameterConstruct {

	private final List<String> parameters = new ArrayList<>();

	private LauncherParameterConstruct() {
	}

	/**
	 * @param repoDesc the fix repository: an image is passed with "-image", a remote repository over SSL adds "-useSSL true"
	 * @param platform the platform Update Manager runs on, passed with "-platform"
	 */
	public static LauncherParameterConstruct getInstance(FixRepoDesc repoDesc, String platform) {
		LauncherParameterConstruct construct = new LauncherParameterConstruct();
		construct.add("-platform", platform);
		if (repoDesc.isLocal()) {
			construct.add("-image", repoDesc.getLocation().getAbsolutePath());
		} else if (repoDesc.isSslEnabled()) {
			construct.add("-useSSL", "true");
		}
		return construct;
	}

	private void add(String name, String value) {
		parameters.add(name);
		parameters.add(value);
	}

	public List<String> getParameters() {
		return parameters;
	}

	/**
	 * @return the system properties for the proxy, e.g. "-Dhttp.proxyHost=h -Dhttp.proxyPort=8080 -Dhttps.proxyHost=h ..."
	 */
	public static String getProxyParameters(FixProxyData proxyData) {
		StringBuilder options = new StringBuilder();
		if ("SOCKS".equalsIgnoreCase(proxyData.getProtocol())) {
			option(options, "socksProxyHost", proxyData.getHost());
			option(options, "socksProxyPort", proxyData.getPort());
			option(options, "java.net.socks.username", proxyData.getUserId());
			option(options, "java.net.socks.password", proxyData.getPassword());
		} else {
			for (String scheme : new String[] { "http", "https" }) {
				option(options, scheme + ".proxyHost", proxyData.getHost());
				option(options, scheme + ".proxyPort", proxyData.getPort());
				option(options, scheme + ".proxyUser", proxyData.getUserId());
				option(options, scheme + ".proxyPassword", proxyData.getPassword());
			}
			option(options, "http.nonProxyHosts", proxyData.getNonProxyHosts());
		}
		return options.toString();
	}

	private static void option(StringBuilder options, String name, String value) {
		if (value != null && !value.isEmpty()) {
			if (options.length() > 0) {
				options.append(' ');
			}
			options.append("-D").append(name).append('=').append(value);
		}
	}
}
