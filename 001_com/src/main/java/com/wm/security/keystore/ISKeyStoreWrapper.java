/*
 * Keeps one keystore or truststore together with its configuration and the details the server
 * records about it. The wrapped store may be null, so the object can still carry the error message
 * of a failed load. The constructor copies the store's own configuration, and setConfig can later
 * replace it.
 */
package com.wm.security.keystore;

import com.talrero.sc.security.keystoreaccessor.api.KeyStoreWrapper;
import com.talrero.sc.security.keystoreaccessor.api.config.SecurityConfigParams;
import com.talrero.sc.security.keystoreaccessor.api.config.TrustStoreConfig;

import java.security.KeyStore;

/**
 * A keystore or truststore as the server knows it: the loaded store (null when
 * loading failed, with the reason in the error message), its configuration and
 * where that comes from.
 */
public class ISKeyStoreWrapper {

	/**
	 * Null when loading failed; the constructor and getKeyStore both check for this before
	 * touching it.
	 */
	private final KeyStoreWrapper store;
	private TrustStoreConfig config;
	private SecurityConfigParams secConfig;
	private String packageName;
	private String errorMessage;
	private String acl;
	private boolean hsm;
	private String configFileName;

	public ISKeyStoreWrapper(KeyStoreWrapper store) {
		this.store = store;
		// This is only a starting value: after setConfig, getConfig returns the replacement, not
		// the store's configuration.
		this.config = store == null ? null : store.getConfig();
	}

	public KeyStore getKeyStore() {
		// Returns null both when there is no wrapper and when the wrapper's own getKeyStore
		// returns null.
		return store == null ? null : store.getKeyStore();
	}

	public TrustStoreConfig getConfig() {
		return config;
	}

	public void setConfig(TrustStoreConfig config) {
		this.config = config;
	}

	public void setSecurityConfigParams(SecurityConfigParams secConfig) {
		this.secConfig = secConfig;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public void setAcl(String acl) {
		this.acl = acl;
	}

	public void setHsm(boolean hsm) {
		this.hsm = hsm;
	}

	public void setConfigFileName(String configFileName) {
		this.configFileName = configFileName;
	}
}
