// Stand-in for the talrero security module's KeyStoreWrapper: a loaded java.security.KeyStore with its config.
package com.talrero.sc.security.keystoreaccessor.api;

import com.talrero.sc.security.keystoreaccessor.api.config.TrustStoreConfig;

import java.security.KeyStore;

public class KeyStoreWrapper {

	private final TrustStoreConfig config;
	private final KeyStore keyStore;

	KeyStoreWrapper(TrustStoreConfig config, KeyStore keyStore) {
		this.config = config;
		this.keyStore = keyStore;
	}

	/** A KeyStoreConfig for a key store, a TrustStoreConfig for a trust store. */
	public TrustStoreConfig getConfig() {
		return config;
	}

	public KeyStore getKeyStore() {
		return keyStore;
	}
}
