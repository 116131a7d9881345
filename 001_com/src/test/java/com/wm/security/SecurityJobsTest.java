/*
 * Checks key store handling against stores that TestStores.create writes into one directory at
 * class setup, after the IAIK security provider has been obtained. The tests cover listing store
 * names, reading a private key entry and trusted certificates, loading certificates and keys from
 * files, the messages for bad passwords and unknown stores, and a trust decider built on a trust
 * store and a key alias.
 */
package com.wm.security;

import static org.junit.Assert.*;

import com.wm.security.keystore.ISKeyStoreAccessorUtil;
import com.wm.security.keystore.ISKeyStoresHelper;
import com.wm.security.keystore.ISKeyStoreWrapper;
import com.wm.security.keystore.TestStores;
import com.wm.util.ServerException;

import iaik.security.ssl.KeyAndCert;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import org.junit.BeforeClass;
import org.junit.Test;

public class SecurityJobsTest {

	static File dir;

	@BeforeClass
	public static void stores() throws Exception {
		WmSecurityProvider.getInstance("IAIK");
		dir = TestStores.create();
	}

	@Test
	public void loadStoresAndReadKeysAndCertificates() throws Exception {
		ISKeyStoresHelper h = ISKeyStoresHelper.getInstance();
		assertTrue(java.util.Arrays.asList(h.listKeyStoreNames()).contains("ks1"));
		assertEquals("[trust1]", java.util.Arrays.toString(h.listTrustStoreNames()));
		KeyStore.PrivateKeyEntry e = ISKeyStoreAccessorUtil.getPrivateKeyEntry("ks1", "k1");
		Certificate[] trusted = ISKeyStoreAccessorUtil.getTrustedCertifcates("trust1");
		// The certificate trusted in trust1 is the one belonging to key k1 in ks1.
		assertEquals(e.getCertificate(), trusted[0]);

		X509Certificate[] fromFile = Util.loadCertificateFromFile(new File(dir, "cert.pem").getPath());
		assertEquals("CN=127.0.0.1", fromFile[0].getSubjectDN().getName());
		File key = new File(dir, "k1.der");
		// k1.der holds the private key's encoded form, for loadKeyAndChain to read back together
		// with cert.pem.
		Files.write(key.toPath(), e.getPrivateKey().getEncoded());
		KeyAndCert kac = (KeyAndCert) TrustManager.loadKeyAndChain(key.getPath(), new String[] { new File(dir, "cert.pem").getPath() });
		assertEquals(e.getPrivateKey(), kac.getPrivateKey());
		assertArrayEquals(e.getCertificate().getEncoded(), kac.getCertificateChain()[0].getEncoded());
	}

	@Test
	public void wrongPasswordsGiveTheStoreErrors() throws Exception {
		// ks2 and ks3 open the same ks.p12. ks2 uses handle h.store for the store and h.bad for
		// key k1, and ks3 uses h.bad for the store. The expected messages show that h.bad gives a
		// wrong password.
		TestStores.config(dir, "ks2_ks_config.cnf", "<keyStore name='ks2' type='PKCS12' location='" + dir + "/ks.p12' passwordHandle='h.store'>"
				+ "<keyAlias name='k1' passwordHandle='h.bad'/></keyStore>");
		TestStores.config(dir, "ks3_ks_config.cnf", "<keyStore name='ks3' type='PKCS12' location='" + dir + "/ks.p12' passwordHandle='h.bad'/>");
		ISKeyStoreWrapper w = ISKeyStoresHelper.getInstance().load(new File(dir, "ks2_ks_config.cnf"));
		assertEquals("Keystore ks2: the password of key alias(es) [k1] is not valid", w.getErrorMessage());
		assertNotNull(ISKeyStoresHelper.getInstance().load(new File(dir, "ks3_ks_config.cnf")).getErrorMessage());
		try {
			// A store whose config loaded with an error still fails on access, with a message that
			// starts with the load error.
			ISKeyStoreAccessorUtil.getPrivateKeyEntry("ks3", "k1");
			fail();
		} catch (ServerException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Store ks3 could not be loaded: "));
		}
		try {
			ISKeyStoreAccessorUtil.getTrustedCertifcates("nostore");
			fail();
		} catch (ServerException e) {
			assertEquals("No keystore or truststore with alias nostore", e.getMessage());
		}
	}

	@Test
	public void trustDeciderTrustsOnlyItsStore() throws Exception {
		X509Certificate[] chain = Util.loadCertificateFromFile(new File(dir, "cert.pem").getPath());
		wmTrustDecider d = new wmTrustDecider();
		// Uses trust store trust1, key store ks1 and key alias k1.
		d.init("trust1", "ks1", "k1");
		assertTrue(d.isTrustedPeer(new iaik.security.ssl.SSLCertificate(chain)));
		assertNotNull(d.getPrivateKey());
		// With watt.security.ssl.keyAlias set to k1, an init without an alias must pick the same
		// key.
		com.wm.util.Config.setProperty("watt.security.ssl.keyAlias", "k1");
		wmTrustDecider configuredKey = new wmTrustDecider();
		configuredKey.init("trust1", "ks1");
		assertEquals(d.getPrivateKey(), configuredKey.getPrivateKey());
		wmTrustDecider none = new wmTrustDecider();
		// With no stores nothing is trusted, and a null certificate is refused rather than
		// throwing.
		none.init(null, null);
		assertFalse(none.isTrustedPeer(new iaik.security.ssl.SSLCertificate(chain)));
		assertFalse(none.isTrustedPeer(null));
	}
}
