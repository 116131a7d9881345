// Stand-in for the talrero security module's TrustStoreConfig: where a store lives (file, type, provider) and
// the handle of its password in the PasswordManager.
package com.talrero.sc.security.keystoreaccessor.api.config;

public class TrustStoreConfig {

	private final String name;
	private final String type;
	private final String providerName;
	private final String location;
	private final String passwordHandle;

	TrustStoreConfig(String name, String type, String providerName, String location, String passwordHandle) {
		this.name = name;
		this.type = type;
		this.providerName = providerName;
		this.location = location;
		this.passwordHandle = passwordHandle;
	}

	public String getName() {
		return name;
	}

	/** The KeyStore type, or null for the JDK default. */
	public String getKeyStoreType() {
		return type;
	}

	/** The provider name, or null for any. */
	public String getKeyStoreProviderName() {
		return providerName;
	}

	/** The store file, or null for a store without one (a hardware store). */
	public String getLocation() {
		return location;
	}

	public String getPasswordHandle() {
		return passwordHandle;
	}
}
