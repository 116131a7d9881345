/*
 * Looks up key and trust stores that ISKeyStoresHelper has already loaded, matching each store by
 * its configured name without regard to case. getStore resolves an alias to a loaded KeyStore or
 * fails with a localized ServerException. The public readers build on it: one returns certificate
 * entries, and one returns a private key, unlocked with a password that the store's package
 * password manager retrieves. Password managers are created lazily, one per package name, and
 * shared by every caller.
 */
package com.wm.security.keystore;

import com.talrero.sc.security.keystoreaccessor.api.config.KeyStoreConfig;
import com.talrero.sc.security.passman.PasswordManager;
import com.wm.security.keystore.resources.ISKeyStoreBundle;
import com.wm.util.ServerException;

import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads certificates and keys from the stores loaded by ISKeyStoresHelper,
 * found by their alias; passwords come from the password manager of the
 * server (package null) or of a package.
 */
public class ISKeyStoreAccessorUtil {

	/**
	 * Keyed by package name; the null key, allowed by HashMap, stands for the server itself.
	 */
	private static final Map<String, PasswordManager> passwordManagers = new HashMap<String, PasswordManager>();

	/**
	 * Synchronized so two callers for the same package never get different managers.
	 */
	public static synchronized PasswordManager getKeystorePasswordManager(String packageName) {
		PasswordManager pm = passwordManagers.get(packageName);
		if (pm == null) {
			pm = new PasswordManager();
			passwordManagers.put(packageName, pm);
		}
		return pm;
	}

	/**
	 * The trusted certificates of a truststore (or the certificate entries of a
	 * keystore); null for no alias.
	 */
	public static Certificate[] getTrustedCertifcates(String storeAlias) throws ServerException {
		// No alias gives null rather than an empty array; wmChainVerifier's loop accepts either.
		if (storeAlias == null || storeAlias.length() == 0) {
			return null;
		}
		KeyStore ks = getStore(storeAlias);
		List<Certificate> certs = new ArrayList<Certificate>();
		try {
			for (Enumeration<String> e = ks.aliases(); e.hasMoreElements();) {
				String a = e.nextElement();
				// Only trusted-certificate entries count, so the chains stored with private keys
				// are left out.
				if (ks.isCertificateEntry(a)) {
					certs.add(ks.getCertificate(a));
				}
			}
		} catch (Exception e) {
			// Any failure while reading the store's entries is reported as the store not being
			// loaded, with the alias and the cause's message.
			throw new ServerException(ISKeyStoreBundle.class, ISKeyStoreBundle.STORE_NOT_LOADED, null, e,
					new Object[] { storeAlias, e.getMessage() });
		}
		return certs.toArray(new Certificate[certs.size()]);
	}

	public static KeyStore.PrivateKeyEntry getPrivateKeyEntry(String keyStoreAlias, String keyAlias) throws ServerException {
		KeyStore ks = getStore(keyStoreAlias);
		ISKeyStoreWrapper w = find(ISKeyStoresHelper.getInstance().listKeyStores(), keyStoreAlias);
		try {
			// The key's password is retrieved through the handle that the store's configuration
			// maps the key alias to.
			PasswordManager.Password p = getKeystorePasswordManager(w.getPackageName())
					.retrievePassword(((KeyStoreConfig) w.getConfig()).lookupAliasHandle(keyAlias));
			// With no stored password, entry stays null and the method reports the alias as not
			// found.
			KeyStore.Entry entry = p == null ? null : ks.getEntry(keyAlias, new KeyStore.PasswordProtection(p.getChars()));
			// Certificate or secret-key entries under this alias also fall through to not found.
			if (entry instanceof KeyStore.PrivateKeyEntry) {
				return (KeyStore.PrivateKeyEntry) entry;
			}
		} catch (Exception e) {
			// A wrong password, or any other failure while reading the entry, is reported as an
			// invalid key alias password.
			throw new ServerException(ISKeyStoreBundle.class, ISKeyStoreBundle.KEY_STORE_INVALID_KEY_ALIAS_PASSWORD, null, e,
					new Object[] { keyStoreAlias, "[" + keyAlias + "]" });
		}
		throw new ServerException(ISKeyStoreBundle.class, ISKeyStoreBundle.KEY_ALIAS_NOT_FOUND, null,
				new Object[] { keyStoreAlias, keyAlias });
	}

	public static iaik.x509.X509Certificate[] getIaikCertificates(Certificate[] chain) throws CertificateException {
		return iaik.utils.Util.convertCertificateChain(chain);
	}

	/**
	 * Key stores are searched before trust stores, so a name used by both resolves to the key
	 * store.
	 */
	private static KeyStore getStore(String alias) throws ServerException {
		ISKeyStoresHelper h = ISKeyStoresHelper.getInstance();
		ISKeyStoreWrapper w = find(h.listKeyStores(), alias);
		if (w == null) {
			w = find(h.listTrustStores(), alias);
		}
		if (w == null) {
			throw new ServerException(ISKeyStoreBundle.class, ISKeyStoreBundle.STORE_NOT_FOUND, null, new Object[] { alias });
		}
		// A store that is configured but failed to load is reported with its own error message.
		if (w.getKeyStore() == null) {
			throw new ServerException(ISKeyStoreBundle.class, ISKeyStoreBundle.STORE_NOT_LOADED, null,
					new Object[] { alias, w.getErrorMessage() });
		}
		return w.getKeyStore();
	}

	private static ISKeyStoreWrapper find(Collection<ISKeyStoreWrapper> stores, String alias) {
		for (ISKeyStoreWrapper w : stores) {
			// Stores without a configuration are skipped; the first name match wins.
			if (w.getConfig() != null && w.getConfig().getName().equalsIgnoreCase(alias)) {
				return w;
			}
		}
		return null;
	}
}
