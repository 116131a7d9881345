/*
 * Starts one Apache FtpServer with a plain listener and a TLS-capable listener on free local
 * ports, then runs FTPSessionManager sessions against it. The tests cover upload, list, download
 * and disconnect; explicit TLS with the server certificate checked against the test truststore;
 * and the error replies for a bad login, a missing file and a refused AUTH. Both listeners share
 * one user "u" with password "pw" and write rights in a temporary home. Ports are read back after
 * start and kept in static fields for the tests.
 */
package com.wm.net;

import static org.junit.Assert.*;

import com.wm.security.keystore.TestStores;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class FTPJobsTest {

	static FtpServer server;
	static int port, securePort;

	@BeforeClass
	public static void start() throws Exception {
		File stores = TestStores.create(), home = Files.createTempDirectory("ftp").toFile();
		FtpServerFactory f = new FtpServerFactory();
		PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
		users.setFile(new File(home, "users.properties"));
		// The users file is created empty so the properties user manager has a file to load and to
		// write the saved user into.
		new File(home, "users.properties").createNewFile();
		users.setPasswordEncryptor(new ClearTextPasswordEncryptor());
		f.setUserManager(users.createUserManager());
		BaseUser u = new BaseUser();
		u.setName("u");
		u.setPassword("pw");
		u.setHomeDirectory(home.getPath());
		// Write permission lets put store uploads in the home directory.
		u.setAuthorities(Collections.<Authority> singletonList(new WritePermission()));
		f.getUserManager().save(u);
		ListenerFactory plain = new ListenerFactory();
		plain.setServerAddress("127.0.0.1");
		// Port 0 lets the system pick a free port; the real ports are only known after
		// server.start(), where they are read back.
		plain.setPort(0);
		f.addListener("default", plain.createListener());
		SslConfigurationFactory ssl = new SslConfigurationFactory();
		// The key and certificate come from the test keystore, whose certificate is the one trust1
		// holds.
		ssl.setKeystoreFile(new File(stores, "ks.p12"));
		ssl.setKeystoreType("PKCS12");
		ssl.setKeystorePassword("secret");
		ListenerFactory secure = new ListenerFactory();
		secure.setServerAddress("127.0.0.1");
		secure.setPort(0);
		secure.setSslConfiguration(ssl.createSslConfiguration());
		f.addListener("secure", secure.createListener());
		server = f.createServer();
		server.start();
		port = f.getListener("default").getPort();
		securePort = f.getListener("secure").getPort();
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	/**
	 * Uploads "data\n", checks that the listing names the file, downloads and compares, then
	 * disconnects and expects reply 221. The session is closed afterwards, so this must be its
	 * last use.
	 */
	static void putListGet(FTPSession s, String name) throws Exception {
		s.put(new ByteArrayInputStream("data\n".getBytes()), name);
		assertTrue(Arrays.asList(s.list(null)).contains(name));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		s.get(name, out);
		assertEquals("data\n", out.toString());
		s.disconnect();
		assertEquals(221, s.rc);
	}

	@Test
	public void ftpSession() throws Exception {
		FTPSession s = FTPSessionManager.createFTPSession("127.0.0.1", port, "u", "pw", null, 0, false, 10, null, null, null);
		// Sessions are registered by ID on creation and can be looked up until deleteSession
		// removes them.
		assertSame(s, FTPSessionManager.getFTPSession(s.getID()));
		putListGet(s, "a.txt");
		FTPSessionManager.deleteSession(s.getID());
		assertNull(FTPSessionManager.getSession(s.getID()));
	}

	@Test
	public void ftpsSessionTrustsTheServerFromTheTrustStore() throws Exception {
		// AUTH TLS with keystore ks1, key k1 and truststore trust1 succeeds because the server
		// presents the certificate trust1 contains. With no truststore, as below, securing the
		// control connection fails.
		FTPSSession s = FTPSessionManager.createFTPSSession("127.0.0.1", securePort, "u", "pw", null, 0, false, 10, null, null,
				true, FTPSSession.AUTH_TLS, "ks1", "k1", "trust1");
		putListGet(s, "b.txt");
		try {
			FTPSessionManager.createFTPSSession("127.0.0.1", securePort, "u", "pw", null, 0, false, 10, null, null, true,
					FTPSSession.AUTH_TLS, null, null, null);
			fail();
		} catch (ftpCException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Cannot secure the FTP control connection : "));
		}
	}

	@Test
	public void ftpErrorReplies() throws Exception {
		try {
			FTPSessionManager.createFTPSession("127.0.0.1", port, "u", "bad", null, 0, false, 10, null, null, null);
			fail();
		} catch (ftpCException e) {
			// The server's 530 reply is passed through in the exception message.
			assertEquals("FTP login failed: 530 Authentication failed.", e.getMessage());
		}
		FTPSession s = FTPSessionManager.createFTPSession("127.0.0.1", port, "u", "pw", null, 0, false, 10, null, null, null);
		try {
			s.get("missing.txt", new ByteArrayOutputStream());
			fail();
		} catch (ftpCException e) {
			// A missing file gives a 550 reply.
			assertTrue(e.getMessage(), e.getMessage().startsWith("FTP command failed: 550 "));
		}
		s.disconnect();
		try {
			// The plain listener has no TLS configured, so it answers the AUTH command with 431.
			FTPSessionManager.createFTPSSession("127.0.0.1", port, "u", "pw", null, 0, false, 10, null, null, true, "SSL", null, null, null);
			fail();
		} catch (ftpCException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("FTP server refused the AUTH command: reply 431"));
		}
	}
}
