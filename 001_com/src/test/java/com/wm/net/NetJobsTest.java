/*
 * Runs NetURLConnection against an in-process HttpServer on a free loopback port, shared by all
 * tests and started and stopped once per class. Its one handler echoes requests, follows a
 * redirect chain, returns chosen status codes and demands Basic or Digest authentication, picking
 * the branch from substrings of the request path. The tests cover GET and POST, chunked replies,
 * the redirect limit, how auth failures and server errors map to NetException types, proxy
 * settings read from watt.net system properties, and HTTPS trust from a named trust store.
 */
package com.wm.net;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.wm.security.keystore.TestStores;
import com.wm.util.Values;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class NetJobsTest {

	static HttpServer http;
	static String base;

	/** Answers /echo with the method, path, X-In and body; /r/n redirects n times; /code/c answers c. */
	static final HttpHandler HANDLER = new HttpHandler() {
		public void handle(HttpExchange x) throws IOException {
			// The branches are checked in order, so a path containing /r/ is always treated as a
			// redirect, even if it also names code, digest or basic.
			String path = x.getRequestURI().toString(), auth = x.getRequestHeaders().getFirst("Authorization");
			byte[] in = read(x.getRequestBody());
			x.getResponseHeaders().add("X-Out", "1");
			if (path.contains("/r/")) {
				// n is the number after the last slash. /r/2 sends Location /r/1, then /r/0, then
				// /echo: three 302 replies in all.
				int n = Integer.parseInt(path.substring(path.lastIndexOf('/') + 1));
				x.getResponseHeaders().add("Location", n == 0 ? "/echo" : "/r/" + (n - 1));
				// A length of -1 means the reply has no body.
				x.sendResponseHeaders(302, -1);
			} else if (path.contains("/code/")) {
				x.sendResponseHeaders(Integer.parseInt(path.substring(path.lastIndexOf('/') + 1)), -1);
			} else if (path.contains("/digest") && (auth == null || !auth.contains("response=\"" + digest(x) + "\""))) {
				x.getResponseHeaders().add("WWW-Authenticate", "Digest realm=\"r\", nonce=\"n1\", qop=\"auth\"");
				x.sendResponseHeaders(401, -1);
			} else if (path.contains("/basic")) {
				x.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"r\"");
				x.sendResponseHeaders(401, -1);
			} else {
				x.getResponseHeaders().add("Set-Cookie", "s=1; Path=/");
				// The echo line is the method, the path with its query, the X-In header, the
				// Cookie header and the body, separated by spaces. A missing header prints as
				// null.
				byte[] out = (x.getRequestMethod() + " " + path + " " + x.getRequestHeaders().getFirst("X-In") + " "
						+ x.getRequestHeaders().getFirst("Cookie") + " " + new String(in, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
				// A length of 0 makes HttpServer send the body chunked; this branch is used for
				// paths containing chunk.
				x.sendResponseHeaders(200, path.contains("chunk") ? 0 : out.length);
				x.getResponseBody().write(out);
			}
			x.close();
		}
	};

	/**
	 * Computes the expected Digest response for user u, password pw, realm r, nonce n1 and nonce
	 * count 00000001 with qop auth: MD5(MD5(u:r:pw):n1:00000001:cnonce:auth:MD5(method:uri)),
	 * using the cnonce from the client's header. Without a cnonce it returns "-", which the
	 * challenge check never finds in a real header.
	 */
	static String digest(HttpExchange x) {
		String a = x.getRequestHeaders().getFirst("Authorization");
		if (a == null || !a.contains("cnonce=\"")) {
			return "-";
		}
		// The value starts 8 characters after cnonce=" begins (the length of that token) and ends
		// at the next quote.
		String cnonce = a.substring(a.indexOf("cnonce=\"") + 8, a.indexOf('"', a.indexOf("cnonce=\"") + 8));
		return DigestAuthScheme.md5(DigestAuthScheme.md5("u:r:pw") + ":n1:00000001:" + cnonce + ":auth:"
				+ DigestAuthScheme.md5(x.getRequestMethod() + ":" + x.getRequestURI()));
	}

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the system pick a free port, which is read back into base once the server
		// has started.
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", HANDLER);
		http.start();
		base = "http://127.0.0.1:" + http.getAddress().getPort();
	}

	@AfterClass
	public static void stop() {
		http.stop(0);
	}

	static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// Copies the stream one byte at a time until read returns -1.
		for (int c; (c = in.read()) >= 0;) {
			b.write(c);
		}
		return b.toByteArray();
	}

	static String fetch(NetURLConnection c) throws IOException {
		InputStream in = c.getInputStream();
		String s = new String(read(in), StandardCharsets.UTF_8);
		in.close();
		return s;
	}

	@Test
	public void getAndPost() throws Exception {
		NetURLConnection c = new NetURLConnection(new URL(base + "/echo?a=1"));
		c.setRequestProperty("X-In", "hi");
		// A GET has an empty body, hence the trailing space.
		assertEquals("GET /echo?a=1 hi null ", fetch(c));
		assertEquals(200, c.getResponseCode());
		assertEquals("1", c.getHeaderField("x-out"));
		NetURLConnection p = new NetURLConnection(new URL(base + "/echo"));
		p.setRequestMethod("POST");
		// Bytes written before the response is read become the POST body; the ä checks that UTF-8
		// survives in both directions.
		p.getOutputStream().write("body ä".getBytes(StandardCharsets.UTF_8));
		assertEquals("POST /echo null null body ä", fetch(p));
		assertEquals("OK", p.getResponseMessage());
	}

	@Test
	public void chunkedBodyAndPooledConnection() throws Exception {
		// Three fetches in a row must each read a chunked reply in full.
		for (int i = 0; i < 3; i++) {
			assertEquals("GET /chunk null null ", fetch(new NetURLConnection(new URL(base + "/chunk"))));
		}
	}

	@Test
	public void redirectsAreFollowedUpToTheLimit() throws Exception {
		NetURLConnection c = new NetURLConnection(new URL(base + "/r/2"));
		c.setRequestMethod("POST");
		c.getOutputStream().write('x');
		// The POST to /r/2 ends at /echo as a GET with no body after three redirects.
		assertEquals("GET /echo null null ", fetch(c));
		try {
			// /r/9 needs ten redirects, more than the limit of five named in the message.
			fetch(new NetURLConnection(new URL(base + "/r/9")));
			fail();
		} catch (NetException e) {
			assertEquals("Too many redirects: more than 5", e.getMessage());
		}
	}

	@Test
	public void authAndServerErrors() throws Exception {
		// User u, password pw and authType Digest match what digest() checks, so the challenge can
		// be answered.
		Values ctx = new Values(new Object[][] { { "user", "u" }, { "pass", "pw" }, { "authType", "Digest" } });
		assertEquals("GET /digest null null ", fetch(new NetURLConnection(new URL(base + "/digest"), ctx)));
		try {
			fetch(new NetURLConnection(new URL(base + "/basic")));
			fail();
		} catch (NetException e) {
			// /basic with no credentials given ends in this NetException message.
			assertEquals("Authorization required: Unauthorized", e.getMessage());
		}
		try {
			fetch(new NetURLConnection(new URL(base + "/code/503")));
			fail();
		} catch (NetException e) {
			assertEquals("Server error: 503 Service Unavailable", e.getMessage());
		}
		try {
			// 504 is reported through Net504Exception, unlike 503 above.
			fetch(new NetURLConnection(new URL(base + "/code/504")));
			fail();
		} catch (Net504Exception e) {
		}
	}

	@Test
	public void proxyFromTheSelector() throws Exception {
		// A second server acts as the proxy and answers with the request URI it received and the
		// Proxy-Authorization header.
		HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		proxy.createContext("/", new HttpHandler() {
			public void handle(HttpExchange x) throws IOException {
				byte[] out = ("proxied " + x.getRequestURI() + " " + x.getRequestHeaders().getFirst("Proxy-Authorization")).getBytes();
				x.sendResponseHeaders(200, out.length);
				x.getResponseBody().write(out);
				x.close();
			}
		});
		proxy.start();
		// NetURLConnection takes its proxy from these watt.net system properties.
		System.setProperty("watt.net.proxyHost", "127.0.0.1");
		System.setProperty("watt.net.proxyPort", String.valueOf(proxy.getAddress().getPort()));
		System.setProperty("watt.net.proxyUser", "pu");
		System.setProperty("watt.net.proxyPass", "pp");
		try {
			NetURLConnection c = new NetURLConnection(new URL(base + "/x"));
			// A request through the proxy carries the full URL, hence base in the expected text,
			// plus the Basic credentials for pu/pp.
			assertEquals("proxied " + base + "/x Basic cHU6cHA=", fetch(c));
			assertTrue(c.usingProxy());
			// A URI for localhost still selects DIRECT while the proxy is set.
			assertEquals("[DIRECT]", ISProxySelector.getDefault().select(new java.net.URI("http://localhost/")).toString());
		} finally {
			System.clearProperty("watt.net.proxyHost");
			proxy.stop(0);
		}
	}

	@Test
	public void httpsTrustsTheServerOnlyFromTheTrustStore() throws Exception {
		File dir = TestStores.create();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		// TestStores.create writes ks.p12 with password secret; its key and certificate serve the
		// HTTPS server.
		ks.load(new FileInputStream(new File(dir, "ks.p12")), "secret".toCharArray());
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "secret".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		// Null trust managers and null randomness fall back to the defaults; the server only needs
		// its key here.
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/", HANDLER);
		https.start();
		String url = "https://127.0.0.1:" + https.getAddress().getPort() + "/echo";
		try {
			// With trustStore trust1 the server certificate is accepted.
			assertEquals("GET /echo null null ", fetch(new NetURLConnection(new URL(url), new Values(new Object[][] { { "trustStore", "trust1" } }))));
			try {
				// Without a trust store the handshake must fail with an IOException.
				fetch(new NetURLConnection(new URL(url)));
				fail();
			} catch (IOException e) {
			}
			try {
				// Even with the trust store, the certificate is refused for the host localhost.
				fetch(new NetURLConnection(new URL(url.replace("127.0.0.1", "localhost")), new Values(new Object[][] { { "trustStore", "trust1" } })));
				fail("the certificate names 127.0.0.1 only");
			} catch (IOException e) {
			}
		} finally {
			https.stop(0);
		}
	}
}
