/*
 * Keeps one process-wide cache of ISKeyStoreWrapper objects built from saved security
 * configuration files. The cache is split into key stores and trust stores, and again into
 * unpackaged maps and per-package maps, all keyed by config file name. load(File) reads a saved
 * file, registers a JCA provider if needed, and hands the parsed SecurityConfigParams to the core
 * load. The core load opens the stores, checks key passwords and alias naming, and caches the
 * result. saveKeystoreAlias writes the same entries back to disk, loadAndSave chains both, and
 * lookups, listings and deletes work on the cached maps under a shared read/write lock.
 */
package com.wm.security.keystore;

import com.talrero.sc.security.keystoreaccessor.api.HelperFactory;
import com.talrero.sc.security.keystoreaccessor.api.KeyStoreWrapper;
import com.talrero.sc.security.keystoreaccessor.api.KeyStoresHelper;
import com.talrero.sc.security.keystoreaccessor.api.config.KeyStoreConfig;
import com.talrero.sc.security.keystoreaccessor.api.config.SecurityConfigParams;
import com.talrero.sc.security.keystoreaccessor.api.config.TrustStoreConfig;
import com.talrero.sc.security.keystoreaccessor.api.config.XmlParamsConverter;
import com.talrero.sc.security.passman.PasswordManager;
import com.talrero.sc.xml.DocHelper;
import com.wm.security.keystore.resources.ISKeyStoreBundle;
import com.wm.util.JournalLogger;
import com.wm.util.ServerException;
import com.wm.util.Values;
import com.wm.util.coder.XMLCoder;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.w3c.dom.Node;

public final class ISKeyStoresHelper {

	/**
	 * Unpackaged key-store wrappers keyed by config file name; load(File) uses the canonical path
	 * as the key, so callers must look up with that same form.
	 */
	Map<String, ISKeyStoreWrapper> keyStores = new HashMap<String, ISKeyStoreWrapper>();
	/**
	 * Same keying as keyStores, for configs that list no key stores and are treated as trust
	 * stores.
	 */
	Map<String, ISKeyStoreWrapper> trustStores = new HashMap<String, ISKeyStoreWrapper>();
	/**
	 * Maps a package name to that package's own file-name-to-wrapper map; a lookup that passes a
	 * package name searches only here and never falls back to the unpackaged maps.
	 */
	Map<String, Map<String, ISKeyStoreWrapper>> pkgKeyStores = new HashMap<String, Map<String, ISKeyStoreWrapper>>();
	Map<String, Map<String, ISKeyStoreWrapper>> pkgTrustStores = new HashMap<String, Map<String, ISKeyStoreWrapper>>();

	/**
	 * The write lock covers load's check-then-replace of cache entries and the deletes; readers
	 * take the read lock. A ReentrantReadWriteLock lets the thread holding the write lock also
	 * take the read lock, which load needs because it calls the public lookups while writing.
	 */
	private final ReadWriteLock rwLock = new ReentrantReadWriteLock();
	private final Lock readLock = rwLock.readLock();
	private final Lock writeLock = rwLock.writeLock();

	/**
	 * Read once from a system property; when true, error logging is suppressed and the core load
	 * builds wrappers from the config alone without opening any store.
	 */
	private boolean isMigrating = Boolean.getBoolean("watt.security.keystore.migrate");

	private static ISKeyStoresHelper instance = new ISKeyStoresHelper();

	private ISKeyStoresHelper() {
	}

	public static ISKeyStoresHelper getInstance() {
		return instance;
	}

	/**
	 * Returns the cached wrapper when one exists, otherwise reads the file; the reload variants
	 * always reread the file and replace the cache entry.
	 */
	public ISKeyStoreWrapper load(File secConfigFile) {
		return load(secConfigFile, false, null);
	}

	public ISKeyStoreWrapper reload(File secConfigFile) {
		return load(secConfigFile, true, null);
	}

	public ISKeyStoreWrapper load(File secConfigFile, String packageName) {
		return load(secConfigFile, false, packageName);
	}

	public ISKeyStoreWrapper reload(File secConfigFile, String packageName) {
		return load(secConfigFile, true, packageName);
	}

	/**
	 * Drops the package's whole key-store and trust-store maps, so later lookups for that package
	 * return null until it is loaded again.
	 */
	public void unLoadPackageStores(String packageName) {
		if (pkgKeyStores.containsKey(packageName)) {
			pkgKeyStores.remove(packageName);
		}
		if (pkgTrustStores.containsKey(packageName)) {
			pkgTrustStores.remove(packageName);
		}
	}

	/**
	 * Checks the key-store cache before the trust-store cache unless loadFromDisk is set. Returns
	 * null on any failure to read or parse the file, after logging unless migrating.
	 */
	private ISKeyStoreWrapper load(File secConfigFile, boolean loadFromDisk, String packageName) {
		try {
			ISKeyStoreWrapper ksWrapper = null;
			// The canonical path is the cache key, so differently spelled paths to the same file
			// share one entry.
			String secConfigFileName = secConfigFile.getCanonicalPath();
			if (!loadFromDisk) {
				ksWrapper = getKeyStoreWrapper(secConfigFileName);
				if (ksWrapper == null) {
					ksWrapper = getTrustStoreWrapper(secConfigFileName);
				}
				if (ksWrapper != null) {
					return ksWrapper;
				}
			}

			boolean isHsm = false;
			String acl = null;
			String ksProviderClass = null;
			SecurityConfigParams secConfig = null;
			try {
				// The saved file is a Values record whose securityConfigParams entry holds the XML
				// text written by saveKeystoreAlias.
				XMLCoder coder = new XMLCoder(true);
				Values completeConfig = coder.readFromFile(secConfigFile);
				String secConfigStr = (String) completeConfig.get("securityConfigParams");
				String fileName = secConfigFile.getName();
				boolean isKeyStore = true;
				// A name containing _ts_config after position 1 marks a trust-store config;
				// anything else, including a name with no marker, is treated as a key store. For
				// example, myts_ts_config.xml gives index 4, so isKeyStore becomes false.
				if (fileName.indexOf("_ts_config") > 1) {
					isKeyStore = false;
				} else if (fileName.indexOf("_ks_config") > 1) {
					isKeyStore = true;
				}

				String[] stores = null;
				String providerName = null;
				Node secConfigNode = DocHelper.parse(secConfigStr.getBytes("UTF-8"));
				secConfig = XmlParamsConverter.configFromXml(secConfigNode);
				if (isKeyStore) {
					stores = secConfig.listKeyStoreConfigNames();
					// Only the first store's provider name is used. An empty name list makes
					// stores[0] throw, and the catch below turns that into a logged null.
					providerName = secConfig.getKeyStoreConfig(stores[0]).getKeyStoreProviderName();
				} else {
					stores = secConfig.listTrustStoreConfigNames();
					providerName = secConfig.getTrustStoreConfig(stores[0]).getKeyStoreProviderName();
				}
				// A missing isHsm entry parses as false.
				isHsm = Boolean.parseBoolean((String) completeConfig.get("isHsm"));
				ksProviderClass = (String) completeConfig.get("keyStoreProviderClass");
				// A provider class is instantiated and registered only when one is configured and
				// no provider with the store's provider name is installed yet, so repeated loads
				// do not add duplicates.
				if (ksProviderClass != null && ksProviderClass.trim().length() > 0) {
					Provider secProvider = Security.getProvider(providerName);
					if (secProvider == null) {
						Class c = Class.forName(ksProviderClass);
						Provider provider = (Provider) c.newInstance();
						Security.addProvider(provider);
					}
				}
			} catch (Throwable e) {
				if (!isMigrating) {
					JournalLogger.logError(51, 139,
							new Object[] { secConfigFile.getAbsolutePath(), e.getLocalizedMessage() });
				}
				return null;
			}
			// acl stays null on this path, so wrappers loaded from a file carry no ACL; caching is
			// always requested.
			ksWrapper = load(secConfig, secConfigFileName, isHsm, acl, true, packageName);
			return ksWrapper;
		}catch (Exception e) {
			if (!isMigrating) {
				JournalLogger.logError(51, 139,
						new Object[] { secConfigFile.getAbsolutePath(), e.getLocalizedMessage() });
			}
			return null;
		}
	}

	public ISKeyStoreWrapper loadAndSave(SecurityConfigParams secConfig, String secConfigFileName, boolean isHsm,
			String acl, String ksProviderClass) throws ServerException {
		return loadAndSave(secConfig, secConfigFileName, isHsm, acl, ksProviderClass, null);
	}

	/**
	 * Loads and caches first, then writes the file. If writing fails, the cache already holds the
	 * new wrapper and the caller gets a ServerException wrapping the cause.
	 */
	public ISKeyStoreWrapper loadAndSave(SecurityConfigParams secConfig, String secConfigFileName, boolean isHsm,
			String acl, String ksProviderClass, String packageName) throws ServerException {
		ISKeyStoreWrapper ks;
		try {
			ks = load(secConfig, secConfigFileName, isHsm, acl, true, packageName);
			saveKeystoreAlias(secConfig, secConfigFileName, isHsm, ksProviderClass, packageName);
		} catch (Throwable e) {
			throw new ServerException(e);
		}
		return ks;
	}

	public void saveKeystoreAlias(SecurityConfigParams secConfig, String secConfigFileName,
			boolean isHsm, String ksProviderClass) throws UnsupportedEncodingException, IOException{
		saveKeystoreAlias(secConfig, secConfigFileName, isHsm, ksProviderClass, null);
	}


	/**
	 * Overwrites the file with the three entries that load(File) reads back. packageName is added
	 * only when non-null and is not read back by load(File).
	 */
	public void saveKeystoreAlias(SecurityConfigParams secConfig, String secConfigFileName,
			boolean isHsm, String ksProviderClass, String  packageName) throws UnsupportedEncodingException, IOException {

		XMLCoder coder = new XMLCoder(true);

		Values completeConfig = new Values();
		// The parameters are stored as the UTF-8 text of the XML node, so load(File) can parse
		// them back with DocHelper.
		completeConfig.put("securityConfigParams",new String(new DocHelper().docToBytes(XmlParamsConverter
				.configToXmlNode(secConfig)),"UTF-8"));
		completeConfig.put("isHsm", String.valueOf(isHsm));
		completeConfig.put("keyStoreProviderClass", ksProviderClass);
		
		if(packageName != null){
			completeConfig.put("packageName", packageName);
		}

		File secConfigFile = new File(secConfigFileName);
		coder.writeToFile(secConfigFile, completeConfig);

	}

	public ISKeyStoreWrapper load(SecurityConfigParams secConfig, String secConfigFileName, boolean isHsm, String acl,
			boolean putInCache) {
		return load(secConfig, secConfigFileName, isHsm, acl, putInCache, null);
	}

	/**
	 * Builds a wrapper for the config's stores and records it when putInCache is set. Failures to
	 * open stores or validate keys do not throw; they come back as a wrapper carrying an error
	 * message.
	 */
	public ISKeyStoreWrapper load(SecurityConfigParams secConfig, String secConfigFileName, boolean isHsm, String acl,
			boolean putInCache, String packageName) {
		ISKeyStoreWrapper ksWrapper = null;
		try {
			writeLock.lock();
			boolean isKeyStore = false;
			// A config with any key-store entry is treated as a key store even if it also lists
			// trust stores. With neither, an error is logged and the trust-store branch runs with
			// an empty name list.
			String[] storeNames = secConfig.listKeyStoreConfigNames();
			if (storeNames.length < 1) {
				storeNames = secConfig.listTrustStoreConfigNames();
				if (storeNames.length > 0) {
					isKeyStore = false;
				} else {
					if (!isMigrating) {
						JournalLogger.logError(52, 139, secConfigFileName);
					}
				}
			} else {
				isKeyStore = true;
			}

			// The previous entry under the same file name and package is kept so a renamed store
			// alias can be detected below.
			ISKeyStoreWrapper oldKsWrapper = null;
			if (isKeyStore) {
				oldKsWrapper = getKeyStoreWrapper(secConfigFileName, packageName);
			} else {
				oldKsWrapper = getTrustStoreWrapper(secConfigFileName, packageName);
			}

			String storeName = null;
			try {
				// Migration mode skips the password manager and store opening, and configures the
				// wrapper from the first named store only.
				if (isMigrating) {
					ksWrapper = new ISKeyStoreWrapper(null);
					ksWrapper.setPackageName(packageName);
					storeName = storeNames[0];
					if (isKeyStore) {
						ksWrapper.setConfig(secConfig.getKeyStoreConfig(storeName));
					} else {
						ksWrapper.setConfig(secConfig.getTrustStoreConfig(storeName));
					}
				} else {
					// The password manager is obtained for the package name, which is null for
					// unpackaged stores.
					PasswordManager pm = ISKeyStoreAccessorUtil.getKeystorePasswordManager(packageName);
					KeyStoresHelper scgKsHelper = HelperFactory.getKeyStoresHelper(secConfig, pm);
					// Each listed store replaces ksWrapper, so with several stores the wrapper
					// returned and cached is the last one; validateKeyPassword still runs for
					// every store.
					String[] allStores = scgKsHelper.listAllStoreNames();
					for (String store : allStores) {
						KeyStoreWrapper scgKsWrapper = scgKsHelper.getKeyStoreWrapper(store);
						if (scgKsWrapper == null) {
							scgKsWrapper = scgKsHelper.getTrustStoreWrapper(store);
							if (scgKsWrapper == null) {
								// A name that is neither a key store nor a trust store leaves the
								// loop through the catch below.
								throw new ServerException(ISKeyStoreBundle.class,
										ISKeyStoreBundle.KEYSTORE_INVALID_CONFIG_FILE, null,
										new String[] { secConfigFileName });
							}
						}
						ksWrapper = new ISKeyStoreWrapper(scgKsWrapper);
						ksWrapper.setPackageName(packageName);
						
						validateKeyPassword(ksWrapper);
						
						storeName = scgKsWrapper.getConfig().getName();

					}

				}
			} catch (Throwable th) {
				// Any failure, including bad key passwords, yields a wrapper with no underlying
				// store, the error text and the first store's config. It still passes through the
				// checks below and can still be cached.
				ksWrapper = new ISKeyStoreWrapper(null);
				ksWrapper.setPackageName(packageName);
				ksWrapper.setErrorMessage(th.getLocalizedMessage());
				storeName = storeNames[0];
				if (isKeyStore) {
					ksWrapper.setConfig(secConfig.getKeyStoreConfig(storeName));
				} else {
					ksWrapper.setConfig(secConfig.getTrustStoreConfig(storeName));
				}
			}

			ksWrapper.setAcl(acl);

			// The HSM flag is set for key stores only.
			if (isKeyStore) {
				ksWrapper.setHsm(isHsm);
			}

			ksWrapper.setSecurityConfigParams(secConfig);

			if (secConfigFileName != null && secConfigFileName.trim().length() > 0) {
				ksWrapper.setConfigFileName(secConfigFileName);
			}

			try {

				// Alias names are compared ignoring case, and a changed alias for an existing file
				// is rejected. For example, cached MyKS and new myks pass, while cached MyKS and
				// new OtherKS fail.
				if (oldKsWrapper != null
						&& !oldKsWrapper.getConfig().getName().equalsIgnoreCase(ksWrapper.getConfig().getName())) {
					if (!isMigrating) {
						JournalLogger.logError(54, 139,
								new Object[] { oldKsWrapper.getConfig().getName(), ksWrapper.getConfig().getName() });
					}
					throw new ServerException(ISKeyStoreBundle.class, ISKeyStoreBundle.STORE_ALIAS_MODIFIED_ERROR,
							null, new String[] { oldKsWrapper.getConfig().getName(), ksWrapper.getConfig().getName() });
				}

				// The config file name must contain the lowercased store name. Store MyKS with
				// file /cfg/myks_ks_config.xml passes because myks appears; with
				// /cfg/other_ks_config.xml it fails. The search itself is case-sensitive on the
				// file name.
				if (secConfigFileName.indexOf(ksWrapper.getConfig().getName().toLowerCase()) == -1) {
					if (!isMigrating) {
						JournalLogger.logError(55, 139,
								new Object[] { ksWrapper.getConfig().getName(), secConfigFileName });
					}
					throw new ServerException(ISKeyStoreBundle.class,
							ISKeyStoreBundle.STORE_ALIAS_OR_CONFIGFILE_MODIFIED_ERROR, null,
							new String[] { ksWrapper.getConfig().getName(), secConfigFileName });
				}
			} catch (ServerException se) {
				// These naming errors return the wrapper with its message without caching it, so
				// the earlier entry stays in place.
				ksWrapper.setErrorMessage(se.getLocalizedMessage());
				return ksWrapper;
			}

			// Unpackaged wrappers go into the flat maps and packaged ones into the package's inner
			// map, replacing any entry with the same file name.
			if (putInCache) {
				if (isKeyStore) {
					if (packageName == null) {
						keyStores.put(secConfigFileName, ksWrapper);
					} else {
						storeInPkgKeystoreMap(secConfigFileName, packageName, ksWrapper);
					}
				} else {
					if (packageName == null) {
						trustStores.put(secConfigFileName, ksWrapper);
					} else {
						storeInPkgTruststoreMap(secConfigFileName, packageName, ksWrapper);
					}
				}
			}
		}finally {
			writeLock.unlock();
		}
		return ksWrapper;
	}

	/**
	 * Creates the package's inner map on first use; putting an existing map back under its own key
	 * changes nothing.
	 */
	private void storeInPkgKeystoreMap(String secConfigFileName, String packageName, ISKeyStoreWrapper ksWrapper) {
		Map<String, ISKeyStoreWrapper> pkgKSMap = pkgKeyStores.get(packageName);
		if(pkgKSMap==null){
			pkgKSMap = new HashMap<String, ISKeyStoreWrapper>();
		}
		pkgKSMap.put(secConfigFileName, ksWrapper);
		pkgKeyStores.put(packageName,pkgKSMap);
	}

	private void storeInPkgTruststoreMap(String secConfigFileName, String packageName, ISKeyStoreWrapper ksWrapper) {
		Map<String, ISKeyStoreWrapper> pkgTSMap = pkgTrustStores.get(packageName);
		if(pkgTSMap==null){
			pkgTSMap = new HashMap<String, ISKeyStoreWrapper>();
		}
		pkgTSMap.put(secConfigFileName, ksWrapper);
		pkgTrustStores.put(packageName,pkgTSMap);
	}
	
	/**
	 * Tries to read every key alias listed in a key-store config, using the password the manager
	 * returns for that alias's handle. Any exception, such as a wrong password or a missing alias,
	 * marks the alias invalid. Trust-store configs and configs without aliases pass. Invalid
	 * aliases are reported together, sorted, in one ServerException that names the store.
	 */
	private void validateKeyPassword(ISKeyStoreWrapper ks) throws ServerException {
		List<String> invalidKeyAliases = new LinkedList<String>();

		TrustStoreConfig config = ks.getConfig();
		if (config instanceof KeyStoreConfig) {
			KeyStoreConfig ksConfig = (KeyStoreConfig) config;
			String[] keyAliases = ksConfig.getKeyAliasNames();
			if (keyAliases.length > 0) {
				KeyStore jks = ks.getKeyStore();
				PasswordManager pm = ISKeyStoreAccessorUtil.getKeystorePasswordManager(ks.getPackageName());

				String keyAlias = null;
				for (int i = 0; i < keyAliases.length; i++) {
					keyAlias = keyAliases[i];
					try {
						jks.getKey(keyAlias, pm.retrievePassword(ksConfig.lookupAliasHandle(keyAlias)).getChars());
					} catch (Exception e) {
						// No need to look into exception since we are treating this as a catchall
						invalidKeyAliases.add(keyAlias);
					} finally {
						keyAlias = null;
					}
				}
			}
		}

		// Report error as invalid key alias password
		if (!invalidKeyAliases.isEmpty()) {
			String[] invalidKeyAliasesAsArray = invalidKeyAliases.toArray(new String[invalidKeyAliases.size()]);
			Arrays.sort(invalidKeyAliasesAsArray, 0, invalidKeyAliasesAsArray.length);
			
			throw new ServerException(ISKeyStoreBundle.class,ISKeyStoreBundle.KEY_STORE_INVALID_KEY_ALIAS_PASSWORD, null, null,
					new String[]{ks.getConfig().getName(), java.util.Arrays.toString(invalidKeyAliasesAsArray)});
		}
	}
	
	public ISKeyStoreWrapper getKeyStoreWrapper(String configFileName) {
		return getKeyStoreWrapper(configFileName, null);
	}

	/**
	 * Blank names return null before locking; a non-null package name searches only that package's
	 * map.
	 */
	public ISKeyStoreWrapper getKeyStoreWrapper(String configFileName, String packageName) {
		if (configFileName == null || configFileName.trim().length() <= 0) {
			return null;
		}
		try {
			readLock.lock();
			if (packageName != null) {
				return getKeyStoreFromPackage(packageName, configFileName);
			}
			return keyStores.get(configFileName);
		} finally {
			readLock.unlock();
		}
	}

	private ISKeyStoreWrapper getKeyStoreFromPackage(String packageName, String configFileName) {
		if (packageName == null) {
			return null;
		}
		Map<String, ISKeyStoreWrapper> pkgKSS = pkgKeyStores.get(packageName);
		if (pkgKSS != null) {
			return pkgKSS.get(configFileName);
		}
		return null;
	}

	public ISKeyStoreWrapper getTrustStoreWrapper(String configFileName) {
		return getTrustStoreWrapper(configFileName, null);
	}

	public ISKeyStoreWrapper getTrustStoreWrapper(String configFileName, String packageName) {
		if (configFileName == null || configFileName.trim().length() <= 0) {
			return null;
		}
		try {
			readLock.lock();
			if (packageName != null) {
				return getTrustStoreFromPackage(packageName, configFileName);
			}
			return trustStores.get(configFileName);
		} finally {
			readLock.unlock();
		}
	}

	private ISKeyStoreWrapper getTrustStoreFromPackage(String packageName, String configFileName) {
		if (packageName == null) {
			return null;
		}
		Map<String, ISKeyStoreWrapper> pkgTSS = pkgTrustStores.get(packageName);
		if (pkgTSS != null) {
			return pkgTSS.get(configFileName);
		}
		return null;
	}

	public String[] listAllStoreNames() {
		return listAllStoreNames(null);
	}

	/**
	 * Key-store names come first, then trust-store names, each in hash-map iteration order. For
	 * example, two key stores and one trust store give an array of length 3 with the trust store
	 * last.
	 */
	public String[] listAllStoreNames(String packageName) {
		try {
			readLock.lock();
			// Empty values views serve as defaults, so a package with no map contributes zero
			// names.
			Collection<ISKeyStoreWrapper> lKeyStores = new HashMap<String, ISKeyStoreWrapper>().values();
			Collection<ISKeyStoreWrapper> lTrustStores = new HashMap<String, ISKeyStoreWrapper>().values();
			if (packageName == null) {
				lKeyStores = keyStores.values();
				lTrustStores = trustStores.values();
			} else {
				Map<String, ISKeyStoreWrapper> lPkgKeyStores = pkgKeyStores.get(packageName);
				if (lPkgKeyStores != null) {
					lKeyStores = lPkgKeyStores.values();
				}
				Map<String, ISKeyStoreWrapper> lPkgTrustStores = pkgTrustStores.get(packageName);
				if (lPkgTrustStores != null) {
					lTrustStores = lPkgTrustStores.values();
				}
			}
			String[] keyStoreNames = getStoreNames(lKeyStores);
			String[] trustStoreNames = getStoreNames(lTrustStores);
			String[] allStoreNames = new String[keyStoreNames.length + trustStoreNames.length];
			System.arraycopy(keyStoreNames, 0, allStoreNames, 0, keyStoreNames.length);
			System.arraycopy(trustStoreNames, 0, allStoreNames, keyStoreNames.length, trustStoreNames.length);
			return allStoreNames;
		} finally {
			readLock.unlock();
		}
	}

	public String[] listKeyStoreNames() {
		return listKeyStoreNames(null);
	}

	/**
	 * With a package name, only that package's key stores are listed; an unknown package gives an
	 * empty array.
	 */
	public String[] listKeyStoreNames(String packageName) {
		try {
			readLock.lock();
			Collection<ISKeyStoreWrapper> lKeyStores = new HashMap<String, ISKeyStoreWrapper>().values();
			if (packageName != null) {
				Map<String, ISKeyStoreWrapper> lPkgKeyStores = pkgKeyStores.get(packageName);
				if (lPkgKeyStores != null) {
					lKeyStores = lPkgKeyStores.values();
				}
			} else {
				lKeyStores = keyStores.values();
			}
			return getStoreNames(lKeyStores);
		} finally {
			readLock.unlock();
		}
	}

	public Collection<ISKeyStoreWrapper> listKeyStores() {
		return listKeyStores(null);
	}

	/**
	 * Returns the map's live values view rather than a copy, so it reflects later loads and
	 * deletes made after the read lock is released.
	 */
	public Collection<ISKeyStoreWrapper> listKeyStores(String packageName) {
		try {
			readLock.lock();
			Collection<ISKeyStoreWrapper> lKeyStores = new HashMap<String, ISKeyStoreWrapper>().values();
			if (packageName != null) {
				Map<String, ISKeyStoreWrapper> lPkgKeyStores = pkgKeyStores.get(packageName);
				if (lPkgKeyStores != null) {
					lKeyStores = lPkgKeyStores.values();
				}
			} else {
				lKeyStores = keyStores.values();
			}
			return lKeyStores;
		} finally {
			readLock.unlock();
		}
	}

	public String[] listTrustStoreNames() {
		return listTrustStoreNames(null);
	}

	/**
	 * Mirrors listKeyStoreNames, reading the trust-store maps instead.
	 */
	public String[] listTrustStoreNames(String packageName) {
		try {
			readLock.lock();
			Collection<ISKeyStoreWrapper> lTrustStores = new HashMap<String, ISKeyStoreWrapper>().values();
			if (packageName != null) {
				Map<String, ISKeyStoreWrapper> lPkgKeyStores = pkgTrustStores.get(packageName);
				if (lPkgKeyStores != null) {
					lTrustStores = lPkgKeyStores.values();
				}
			} else {
				lTrustStores = trustStores.values();
			}
			return getStoreNames(lTrustStores);
		} finally {
			readLock.unlock();
		}
	}

	public Collection<ISKeyStoreWrapper> listTrustStores() {
		return listTrustStores(null);
	}

	/**
	 * Like listKeyStores, this hands back the live values view of the chosen trust-store map.
	 */
	public Collection<ISKeyStoreWrapper> listTrustStores(String packageName) {
		try {
			readLock.lock();
			Collection<ISKeyStoreWrapper> lTrustStores = new HashMap<String, ISKeyStoreWrapper>().values();
			if (packageName != null) {
				Map<String, ISKeyStoreWrapper> lPkgTrustStores = pkgTrustStores.get(packageName);
				if (lPkgTrustStores != null) {
					lTrustStores = lPkgTrustStores.values();
				}
			} else {
				lTrustStores = trustStores.values();
			}
			return lTrustStores;
		} finally {
			readLock.unlock();
		}
	}

	/**
	 * Produces one name per wrapper, taken from its config. The array is sized from the
	 * collection, which must not change during iteration; each caller holds the read lock while
	 * calling this.
	 */
	private String[] getStoreNames(Collection<ISKeyStoreWrapper> stores) {
		if (stores == null) {
			return new String[] {};
		}
		int count = 0;
		String[] storeNames = new String[stores.size()];
		Iterator iter = stores.iterator();
		while (iter.hasNext()) {
			ISKeyStoreWrapper element = (ISKeyStoreWrapper) iter.next();
			storeNames[count++] = element.getConfig().getName();
		}
		return storeNames;
	}

	public void deleteKeyStore(String configFileName) {
		deleteKeyStore(null, configFileName);
	}

	/**
	 * Removes only the cached entry and leaves the config file on disk untouched; a package with
	 * no map makes this a no-op.
	 */
	public void deleteKeyStore(String packageName, String configFileName) {
		try {
			writeLock.lock();
			if (packageName != null) {
				Map<String, ISKeyStoreWrapper> lPkgKeyStores = pkgKeyStores.get(packageName);
				if (lPkgKeyStores != null) {
					lPkgKeyStores.remove(configFileName);
				}
			} else {
				keyStores.remove(configFileName);
			}
		} finally {
			writeLock.unlock();
		}
	}

	public void deleteTrustStore(String configFileName) {
		deleteTrustStore(null, configFileName);
	}

	/**
	 * Same as deleteKeyStore, for the trust-store maps.
	 */
	public void deleteTrustStore(String packageName, String configFileName) {
		try {
			writeLock.lock();
			if (packageName != null) {
				Map<String, ISKeyStoreWrapper> lPkgTrustStores = pkgTrustStores.get(packageName);
				if (lPkgTrustStores != null) {
					lPkgTrustStores.remove(configFileName);
				}
			} else {
				trustStores.remove(configFileName);
			}
		} finally {
			writeLock.unlock();
		}
	}
}
