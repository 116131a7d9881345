/*
 * Stand-in for the installer server: the "dataserve" HTTP server the installer client talks to.
 * It listens on 127.0.0.1 only and serves the catalog folder given on its command line:
 *   java -cp stubs/installer/target/installer-stubs.jar com.zallador.stubs.installserver.InstallerServer
 *        -port 8085 -catalog stubs/installer/catalog [-user U] [-password P] [-jar NAME=PATH]...
 *        [-httpsPort 443] [-fixCatalog DIR] [-bootstrapperChecksum X]   (the fix service: see FixService)
 * URL base for the client (-server or the server list): http://127.0.0.1:<port>/cgi-bin/dataserveLOCAL.cgi
 *   POST <base>?G                  handshake, credential check, install.prop (plain or zipped)
 *   POST .../dataserveMASTER.cgi?G&hint=getCustomerSuites   releases the user may install
 *   POST <base>?F                  session log
 *   GET  /dataserve<X>/<suite>/<version>/<release>/jars/<name>.jar, .../bms/<name>.zip, /<any>/<serversJar>
 */
package com.zallador.stubs.installserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class InstallerServer implements HttpHandler {

	final Catalog catalog;
	final Properties settings;
	private final File catalogDir;
	/** digits handed out by the handshake; the client XORs each password byte with their low byte */
	private final String authPass = Long.toString(System.currentTimeMillis() / 1000);
	private HttpServer server;
	private HttpServer https;
	private ExecutorService executor;
	private byte[] serversJar;

	public InstallerServer(File catalogDir, Properties overrides) throws IOException {
		this.catalogDir = catalogDir;
		catalog = new Catalog(catalogDir, overrides);
		settings = catalog.settings;
	}

	/** Starts listening on 127.0.0.1 (port 0 picks a free one) and returns the port. */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		serversJar = catalog.serversJar(server.getAddress().getPort());
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.createContext("/", this);
		https = FixService.start(this, server, catalogDir);
		if (https != null) {
			https.setExecutor(executor);
			https.start();
		}
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		if (https != null) https.stop(0);
		executor.shutdownNow();
	}

	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			String query = ex.getRequestURI().getRawQuery();
			if (!"POST".equals(ex.getRequestMethod())) {
				get(ex, path);
			} else if (!path.startsWith("/cgi-bin/dataserve") || query == null) {
				send(ex, 404, "text/plain", "not found\n");
			} else {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				for (int n; (n = ex.getRequestBody().read(buf)) != -1; ) body.write(buf, 0, n);
				Map<String, String> form = form(new String(body.toByteArray(), StandardCharsets.UTF_8));
				if (query.equals("F")) sessionLog(ex, form);
				else if (query.contains("hint=getCustomerSuites")) {
					String[] up = basicAuth(ex);
					send(ex, 200, "text/plain", up != null && valid(up[0], up[1]) ? catalog.customerSuites() : "ERROR: 2\n");
				} else protocolG(ex, form);
			}
		} finally {
			ex.close();
		}
	}

	private void protocolG(HttpExchange ex, Map<String, String> form) throws IOException {
		long now = System.currentTimeMillis() / 1000;
		String start = settings.getProperty("outageStart"), stop = settings.getProperty("outageStop");
		String minBuild = settings.getProperty("minBuildNo");
		boolean credentialCheck = form.containsKey("credential_check_only");
		boolean compress = "true".equals(form.get("compressProp"));
		if (start != null && stop != null && Long.parseLong(start) <= now && now < Long.parseLong(stop)) {
			send(ex, 200, "text/plain", "ERROR: 8\noutageStartTime=" + start + "&outageStopTime=" + stop + "&ok=0\n");
		} else if (minBuild != null && number(form.get("buildNo")) < Long.parseLong(minBuild)) {
			send(ex, 200, "text/plain", "ERROR: 6\n" + settings.getProperty("oldVersionURL", "") + "\n");
		} else if (!credentialCheck && !"install.prop".equals(form.get("file"))) {
			// the client takes everything after the last ':' as the digits, so no line end
			send(ex, 200, "text/plain", "OK,a=" + settings.getProperty("authUser", "session") + ":" + authPass);
		} else if (!validLogin(ex, form)) {
			send(ex, 200, "text/plain", "ERROR: 2\n");
		} else if (credentialCheck && compress) {
			String msg = settings.getProperty("positiveMessage");
			send(ex, 200, "application/octet-stream", zip("user_credentials.properties", msg == null ? "" : "positive_message=" + msg + "\n"));
		} else if (credentialCheck) {
			send(ex, 200, "text/plain", "OK\nrelease=" + catalog.release + "\n");
		} else {
			String features = settings.getProperty("serverFeatures");
			String prop = catalog.installProp + (features == null ? "" : catalog.suiteVersion + "/props/serverFeatures=" + features + "\n");
			String text = "OK,a=" + settings.getProperty("authUser", "session") + ":" + authPass + "\nsize="
				+ prop.length() + "\n\n" + prop;
			if (compress) send(ex, 200, "application/octet-stream", zip("install.prop", text));
			else send(ex, 200, "text/plain", text);
		}
	}

	/** user and password from str1/str2 (str2 is the password XOR the handshake digits, in hex), else from Basic auth */
	private boolean validLogin(HttpExchange ex, Map<String, String> form) {
		String user = form.get("str1");
		if (user == null) {
			String[] up = basicAuth(ex);
			return up != null && valid(up[0], up[1]);
		}
		String str2 = form.get("str2");
		if (str2 == null || str2.length() % 2 != 0 || !str2.matches("[0-9A-Fa-f]*")) return false;
		int mask = Integer.parseInt(authPass.substring(Math.max(0, authPass.length() - 9))) & 0xFF;
		byte[] pass = new byte[str2.length() / 2];
		for (int i = 0; i < pass.length; i++) pass[i] = (byte) (Integer.parseInt(str2.substring(2 * i, 2 * i + 2), 16) ^ mask);
		return valid(user, new String(pass, StandardCharsets.UTF_8));
	}

	private boolean valid(String user, String password) {
		return settings.getProperty("user").equalsIgnoreCase(user) && settings.getProperty("password").equals(password);
	}

	private static String[] basicAuth(HttpExchange ex) {
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (auth == null || !auth.startsWith("Basic ")) return null;
		String up = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
		int colon = up.indexOf(':');
		return colon < 0 ? null : new String[] {up.substring(0, colon), up.substring(colon + 1)};
	}

	private synchronized void sessionLog(HttpExchange ex, Map<String, String> form) throws IOException {
		StringBuilder sb = new StringBuilder().append(new Date());
		for (String key : new String[] {"str1", "platform", "encryption", "startMillis", "stopMillis", "downloadBytes", "isFixInstalled", "log"}) {
			sb.append(' ').append(key).append('=').append(form.get(key));
		}
		System.out.println("ISS> session " + sb);
		send(ex, 200, "text/plain", "OK\n");
	}

	private void get(HttpExchange ex, String path) throws IOException {
		String name = path.substring(path.lastIndexOf('/') + 1);
		byte[] data = null;
		String type = "application/zip";
		if (path.contains("/jars/") && name.endsWith(".jar")) {
			data = catalog.jars.get(name.substring(0, name.length() - 4));
			type = "application/java-archive";
		} else if (path.contains("/bms/") && name.endsWith(".zip")) {
			data = catalog.bms.get(name.substring(0, name.length() - 4));
		} else if (name.equals(settings.getProperty("serversJar"))) {
			data = serversJar;
			type = "application/java-archive";
		} else if (path.startsWith("/cgi-bin/")) {
			data = "OK\n".getBytes(StandardCharsets.UTF_8);
			type = "text/plain";
		}
		if (data == null) send(ex, 404, "text/plain", "not found\n");
		else send(ex, 200, type, data);
	}

	/** A POST body: a=b&c=d, or the same URL-encoded as a whole; log= is last and keeps the rest. */
	static Map<String, String> form(String body) throws IOException {
		if (body.indexOf('=') < 0) body = URLDecoder.decode(body, "UTF-8");
		Map<String, String> form = new HashMap<String, String>();
		for (int pos = 0; pos < body.length(); ) {
			int amp = body.startsWith("log=", pos) ? body.length() : body.indexOf('&', pos);
			if (amp < 0) amp = body.length();
			int eq = body.indexOf('=', pos);
			if (eq > pos && eq < amp) form.put(body.substring(pos, eq), body.substring(eq + 1, amp));
			pos = amp + 1;
		}
		return form;
	}

	private static long number(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (RuntimeException re) {
			return Long.MAX_VALUE;
		}
	}

	private static byte[] zip(String entry, String text) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ZipOutputStream zos = new ZipOutputStream(bos);
		zos.putNextEntry(new ZipEntry(entry));
		zos.write(text.getBytes(StandardCharsets.UTF_8));
		zos.close();
		return bos.toByteArray();
	}

	private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
		send(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		System.out.println("ISS> " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status + " " + data.length);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length);
		ex.getResponseBody().write(data);
	}

	public static void main(String[] args) throws IOException {
		int port = 8085;
		File dir = null;
		Properties overrides = new Properties();
		for (int i = 0; i + 1 < args.length; i += 2) {
			String v = args[i + 1];
			if (args[i].equals("-port")) port = Integer.parseInt(v);
			else if (args[i].equals("-catalog")) dir = new File(v);
			else if (args[i].equals("-user")) overrides.setProperty("user", v);
			else if (args[i].equals("-password")) overrides.setProperty("password", v);
			else if (args[i].equals("-httpsPort")) overrides.setProperty("httpsPort", v);
			else if (args[i].equals("-fixCatalog")) overrides.setProperty("fixCatalog", new File(v).getAbsolutePath());
			else if (args[i].equals("-bootstrapperChecksum")) overrides.setProperty("bootstrapperChecksum", v);
			else if (args[i].equals("-jar") && v.indexOf('=') > 0) {
				overrides.setProperty("jar." + v.substring(0, v.indexOf('=')), new File(v.substring(v.indexOf('=') + 1)).getAbsolutePath());
			} else dir = null;
		}
		if (dir == null || args.length % 2 != 0) {
			System.err.println("usage: InstallerServer -port N -catalog DIR [-user U] [-password P] [-jar NAME=PATH]..."
				+ " [-httpsPort N] [-fixCatalog DIR] [-bootstrapperChecksum X]");
			System.exit(2);
		}
		InstallerServer iss = new InstallerServer(dir, overrides);
		port = iss.start(port);
		System.out.println("ISS> installer server at http://127.0.0.1:" + port + "/cgi-bin/dataserveLOCAL.cgi (-server http:127.0.0.1:"
			+ port + ":LOCAL), user " + iss.settings.getProperty("user") + ", server list http://127.0.0.1:" + port + "/installer/"
			+ iss.settings.getProperty("serversJar"));
	}
}
