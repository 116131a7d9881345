// Stand-in for the talrero security module's KeyStoresHelper: opens every store of a SecurityConfigParams as a
// java.security.KeyStore, with the store password from the PasswordManager.
package com.talrero.sc.security.keystoreaccessor.api;

import com.talrero.sc.security.keystoreaccessor.api.config.SecurityConfigParams;
import com.talrero.sc.security.keystoreaccessor.api.config.TrustStoreConfig;
import com.talrero.sc.security.passman.PasswordManager;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;

public class KeyStoresHelper {

	private final Map<String, KeyStoreWrapper> keyStores = new LinkedHashMap<String, KeyStoreWrapper>();
	private final Map<String, KeyStoreWrapper> trustStores = new LinkedHashMap<String, KeyStoreWrapper>();

	KeyStoresHelper(SecurityConfigParams params, PasswordManager pm) throws GeneralSecurityException, IOException {
		for (String name : params.listKeyStoreConfigNames()) {
			keyStores.put(name, open(params.getKeyStoreConfig(name), pm));
		}
		for (String name : params.listTrustStoreConfigNames()) {
			trustStores.put(name, open(params.getTrustStoreConfig(name), pm));
		}
	}

	private static KeyStoreWrapper open(TrustStoreConfig config, PasswordManager pm)
			throws GeneralSecurityException, IOException {
		String type = config.getKeyStoreType() != null ? config.getKeyStoreType() : KeyStore.getDefaultType();
		String provider = config.getKeyStoreProviderName();
		KeyStore ks = provider == null || provider.length() == 0 ? KeyStore.getInstance(type)
				: KeyStore.getInstance(type, provider);
		PasswordManager.Password password = pm == null || config.getPasswordHandle() == null ? null
				: pm.retrievePassword(config.getPasswordHandle());
		char[] chars = password == null ? null : password.getChars();
		if (config.getLocation() == null) {
			ks.load(null, chars);
		} else {
			InputStream in = new FileInputStream(config.getLocation());
			try {
				ks.load(in, chars);
			} finally {
				in.close();
			}
		}
		return new KeyStoreWrapper(config, ks);
	}

	/** Key store names, then trust store names. */
	public String[] listAllStoreNames() {
		String[] names = new String[keyStores.size() + trustStores.size()];
		int i = 0;
		for (String name : keyStores.keySet()) {
			names[i++] = name;
		}
		for (String name : trustStores.keySet()) {
			names[i++] = name;
		}
		return names;
	}

	/** The named key store, or null if there is no key store of that name. */
	public KeyStoreWrapper getKeyStoreWrapper(String name) {
		return keyStores.get(name);
	}

	/** The named trust store, or null if there is no trust store of that name. */
	public KeyStoreWrapper getTrustStoreWrapper(String name) {
		return trustStores.get(name);
	}
}
