/*
 * On first call, creates the key material the other tests use by running the JDK keytool in a new
 * temporary folder. It then stores two password handles, writes the store configuration files and
 * loads them into ISKeyStoresHelper. Later calls return the same folder from the static field.
 * Tests also call config directly to add further store configurations.
 */
package com.wm.security.keystore;

import com.talrero.sc.security.keystoreaccessor.api.config.XmlParamsConverter;
import com.talrero.sc.xml.DocHelper;

import java.io.File;
import java.nio.file.Files;

/**
 * Makes, once, a PKCS12 keystore "ks1" (key k1, a self-signed certificate for
 * 127.0.0.1) and a truststore "trust1" holding that certificate, with their
 * configuration files, all with the password "secret".
 */
public class TestStores {

	public static File dir;

	/**
	 * The method is synchronized and assigns dir last, so concurrent callers wait, and a failure
	 * partway leaves dir null so the next call starts over in a new folder.
	 */
	public static synchronized File create() throws Exception {
		if (dir != null) {
			return dir;
		}
		File d = Files.createTempDirectory("stores").toFile();
		keytool(d, "-genkeypair", "-alias", "k1", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=127.0.0.1",
				"-ext", "SAN=ip:127.0.0.1", "-validity", "2", "-storetype", "PKCS12", "-keystore", "ks.p12", "-storepass", "secret");
		keytool(d, "-exportcert", "-rfc", "-alias", "k1", "-file", "cert.pem", "-storetype", "PKCS12", "-keystore", "ks.p12", "-storepass", "secret");
		// Importing the exported certificate into ts.p12 makes the truststore hold exactly the
		// keystore's own certificate.
		keytool(d, "-importcert", "-noprompt", "-alias", "srv", "-file", "cert.pem", "-storetype", "PKCS12", "-keystore", "ts.p12", "-storepass", "secret");
		// h.store resolves to the right password and h.bad to a wrong one, for tests of failing
		// loads.
		ISKeyStoreAccessorUtil.getKeystorePasswordManager(null).storePassword("h.store", "secret".toCharArray());
		ISKeyStoreAccessorUtil.getKeystorePasswordManager(null).storePassword("h.bad", "wrong".toCharArray());
		config(d, "ks1_ks_config.cnf", "<keyStore name='ks1' type='PKCS12' location='" + d + "/ks.p12' passwordHandle='h.store'>"
				+ "<keyAlias name='k1' passwordHandle='h.store'/></keyStore>");
		config(d, "trust1_ts_config.cnf", "<trustStore name='trust1' type='PKCS12' location='" + d + "/ts.p12' passwordHandle='h.store'/>");
		ISKeyStoresHelper.getInstance().load(new File(d, "ks1_ks_config.cnf"));
		ISKeyStoresHelper.getInstance().load(new File(d, "trust1_ts_config.cnf"));
		return dir = d;
	}

	/**
	 * The store XML is wrapped in a securityConfigParams root before parsing, then saved as the
	 * named file in d.
	 */
	public static void config(File d, String file, String stores) throws Exception {
		ISKeyStoresHelper.getInstance().saveKeystoreAlias(XmlParamsConverter.configFromXml(DocHelper.parse(
				("<securityConfigParams>" + stores + "</securityConfigParams>").getBytes("UTF-8"))), new File(d, file).getPath(), false, null);
	}

	static void keytool(File d, String... args) throws Exception {
		String[] cmd = new String[args.length + 1];
		// Uses the keytool of the running JVM, started in d so the relative file names land there.
		cmd[0] = new File(System.getProperty("java.home"), "bin/keytool").getPath();
		System.arraycopy(args, 0, cmd, 1, args.length);
		Process p = new ProcessBuilder(cmd).directory(d).redirectErrorStream(true).start();
		// Output, merged with errors, is read fully before waitFor so the process cannot block on
		// a full pipe; a non-zero exit throws with that output.
		byte[] out = readAll(p.getInputStream());
		if (p.waitFor() != 0) {
			throw new IllegalStateException(new String(out));
		}
	}

	static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
		java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
		for (int c; (c = in.read()) >= 0;) {
			b.write(c);
		}
		return b.toByteArray();
	}
}
