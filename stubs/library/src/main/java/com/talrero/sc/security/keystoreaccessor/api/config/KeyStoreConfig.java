// Stand-in for the talrero security module's KeyStoreConfig: a store that also holds private keys, each key
// alias with the handle of its own password.
package com.talrero.sc.security.keystoreaccessor.api.config;

import java.util.LinkedHashMap;
import java.util.Map;

public class KeyStoreConfig extends TrustStoreConfig {

	private final Map<String, String> aliasHandles = new LinkedHashMap<String, String>();

	KeyStoreConfig(String name, String type, String providerName, String location, String passwordHandle) {
		super(name, type, providerName, location, passwordHandle);
	}

	void addKeyAlias(String alias, String passwordHandle) {
		aliasHandles.put(alias, passwordHandle);
	}

	public String[] getKeyAliasNames() {
		return aliasHandles.keySet().toArray(new String[0]);
	}

	public String lookupAliasHandle(String alias) {
		return aliasHandles.get(alias);
	}
}
