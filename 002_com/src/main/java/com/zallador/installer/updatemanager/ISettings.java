/*
 * Reads the repository retry and timeout settings from system properties and falls back to
 * defaults when a property is unset or not an integer. getCalculateUsableSpace is the only method
 * implementers supply.
 */
package com.zallador.installer.updatemanager;

public interface ISettings {
	String getCalculateUsableSpace();

	public static final String REPOSITORY_RETRY_ATTEMPTS =
			"com.zallador.fixinstall.spm.repository.retry";

	public static final String REPOSITORY_CONNECT_TIMEOUT =
			"org.eclipse.ecf.provider.filetransfer.retrieve.connectTimeout";
	public static final String REPOSITORY_READ_TIMEOUT =
			"org.eclipse.ecf.provider.filetransfer.retrieve.readTimeout";

	static int getRepositoryLoadRetryAttempts() {
		return getInt(REPOSITORY_RETRY_ATTEMPTS, 3);
	}

	static int getRepositoryConnectTimeout() {
		return getInt(REPOSITORY_CONNECT_TIMEOUT, 20000);
	}

	static int getRepositoryReadTimeout() {
		return getInt(REPOSITORY_READ_TIMEOUT, 3600000);
	}

	/**
	 * The default is used twice: as the string when the property is unset, and as the fallback
	 * when parsing fails, so a retry property set to "abc" still yields 3.
	 */
	static int getInt(String property, int defaultValue) {
		return convertToIntSilently(System.getProperty(property, String.valueOf(defaultValue)),
				defaultValue);
	}

	static int getInt(String property) {
		return convertToIntSilently(System.getProperty(property));
	}

	/**
	 * An unset property reaches parseInt as null, which throws NumberFormatException, so the
	 * result is 0.
	 */
	static int convertToIntSilently(String intAsString) {
		return convertToIntSilently(intAsString, 0);
	}

	static int convertToIntSilently(String intAsString, int defaultValue) {
		int value;
		try {
			value = Integer.parseInt(intAsString);
		} catch (NumberFormatException nfe) {
			value = defaultValue;
		}
		return value;
	}
}
