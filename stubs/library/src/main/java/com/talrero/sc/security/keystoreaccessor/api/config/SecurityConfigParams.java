// Stand-in for the talrero security module's SecurityConfigParams: the key stores and trust stores of one
// security configuration, by name.
package com.talrero.sc.security.keystoreaccessor.api.config;

import java.util.LinkedHashMap;
import java.util.Map;

public class SecurityConfigParams {

	private final Map<String, KeyStoreConfig> keyStores = new LinkedHashMap<String, KeyStoreConfig>();
	private final Map<String, TrustStoreConfig> trustStores = new LinkedHashMap<String, TrustStoreConfig>();

	void add(TrustStoreConfig config) {
		if (config instanceof KeyStoreConfig) {
			keyStores.put(config.getName(), (KeyStoreConfig) config);
		} else {
			trustStores.put(config.getName(), config);
		}
	}

	public String[] listKeyStoreConfigNames() {
		return keyStores.keySet().toArray(new String[0]);
	}

	public String[] listTrustStoreConfigNames() {
		return trustStores.keySet().toArray(new String[0]);
	}

	public KeyStoreConfig getKeyStoreConfig(String name) {
		return keyStores.get(name);
	}

	public TrustStoreConfig getTrustStoreConfig(String name) {
		return trustStores.get(name);
	}
}
