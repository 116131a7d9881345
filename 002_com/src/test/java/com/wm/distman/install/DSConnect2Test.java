/*
 * Tests DSConnect2 against a local HttpServer that records each posted body and answers with the
 * current body field as text/plain, sending no body when the field is empty. Every test gets a
 * fresh server and a fresh DistMan.installerAccess, because setup replaces that static field
 * before building the DSConnect2.
 */
package com.wm.distman.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** connections to the data server: before the user has given a user name the installer's own user asks */
public class DSConnect2Test {

	private HttpServer server;
	private final List<String> requests = new ArrayList<String>();
	private byte[] body = new byte[0];
	private DSConnect2 dsc;

	@Before
	public void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			ByteArrayOutputStream posted = new ByteArrayOutputStream();
			InputStream in = x.getRequestBody();
			for (int c; (c = in.read()) != -1; ) posted.write(c);
			requests.add(posted.toString());
			x.getResponseHeaders().add("Content-Type", "text/plain");
			// A length of -1 sends headers only, which gives the empty answer the first test
			// relies on.
			x.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		server.start();
		DistMan.installerAccess = new InstallerAccess();
		dsc = new DSConnect2(DistMan.installerAccess);
		dsc.setURLBase("http://127.0.0.1:" + server.getAddress().getPort() + "/cgi-bin/dataserveLOCAL.cgi");
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void emptyAnswerToTheFirstConnectIsABadResponse() throws Exception {
		try {
			// An empty reply must make initialConnect throw after exactly one request.
			dsc.initialConnect();
		} catch (DSConnectException e) {
			assertEquals(1, requests.size());
			return;
		}
		throw new AssertionError("no DSConnectException");
	}

	@Test
	public void installPropsAreFetchedAsTheInstallUser() throws Exception {
		body = "a=b\n".getBytes();
		assertNotNull(dsc.initInstallProps2());
		// The posted form is URL-encoded, and str1%3Dinstall%26 is str1=install& encoded, so the
		// request was made as the install user.
		assertTrue(requests.get(0), requests.get(0).contains("str1%3Dinstall%26"));
	}

	@Test
	public void connectionsFollowTheSslPreference() throws Exception {
		// The SSL preference is static, so it is reset in finally to leave it off for later tests.
		CommonConnect.setSSLPref(true);
		try {
			assertTrue(new CommonConnect2(DistMan.installerAccess, "http://127.0.0.1:1/cgi-bin/dataserveLOCAL.cgi", null).isSSL());
		} finally {
			CommonConnect.setSSLPref(false);
		}
	}
}
