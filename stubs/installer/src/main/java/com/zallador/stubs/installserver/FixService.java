/*
 * Stand-in for the fix service the installer reaches on the installer server's host (SUM v2 / Aquarius),
 * serving the fix catalog folder (-fixCatalog, by default "fixcatalog" beside the catalog folder):
 *   content.xml      p2 metadata of the fix repository; its name is the repository of every sandbox
 *   readme/          <id>_<version>_readme.txt of each fix
 *   bootstrapper/    sum-setup.sh and UpdateManagerCMD.sh, zipped with fixes.txt (id_version=name) when the server starts
 * Endpoints:
 *   GET  /sd-repository-service/v1/repositories/sandboxes/<sandbox>   {"data":{"updates":{"repository","disabledProducts"}}}
 *   POST /sumv2/api/getFixTree?repo=<repo>&showAll=<b>   inventory JSON in, content.jar out (the fixes of its products)
 *   POST /sumv2/api/core/bootstrapper/suite/latest       {"Vanilla":{"url","checksum"}}, the url GETs the zip
 *   GET  /updates/<repo>/readme/<name>
 * The client forces HTTPS for these and addresses them without a port, so the server also listens with
 * HTTPS (-httpsPort, 443 for the fix jobs) serving the whole protocol; its certificate is made with keytool
 * into a temp folder at start, beside a trust store for the client's -sslCaCert switch.
 * -bootstrapperChecksum X announces X instead of the zip's SHA-256. With the HTTPS listener up, install.prop
 * announces the feature installUpdatesEnabled (<suite>/<version>/props/serverFeatures), which turns on the fix panels.
 */
package com.zallador.stubs.installserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FixService implements HttpHandler {

	private static final String BOOTSTRAPPER_URL = "/sumv2/bootstrapper/SUM-Bootstrapper-Vanilla.zip";
	private static final Pattern PRODUCT_ID = Pattern.compile("\"productId\"\\s*:\\s*\"([^\"]*)\"");

	private final File dir;
	private final String repository;
	private final byte[] bootstrapper;
	private final String checksum;
	File trustStore;

	FixService(File dir, String checksum) throws IOException {
		this.dir = dir;
		Document content = content();
		repository = content.getDocumentElement().getAttribute("name");
		StringBuilder fixes = new StringBuilder();
		for (Element unit : fixes(content)) {
			fixes.append(unit.getAttribute("id")).append('_').append(unit.getAttribute("version")).append('=').append(name(unit)).append('\n');
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (ZipOutputStream zos = new ZipOutputStream(bos)) {
			for (String script : new String[] {"sum-setup.sh", "UpdateManagerCMD.sh"}) {
				zos.putNextEntry(new ZipEntry(script));
				zos.write(Files.readAllBytes(new File(dir, "bootstrapper/" + script).toPath()));
			}
			zos.putNextEntry(new ZipEntry("fixes.txt"));
			zos.write(fixes.toString().getBytes(StandardCharsets.UTF_8));
		}
		bootstrapper = bos.toByteArray();
		this.checksum = checksum != null ? checksum : hex(bootstrapper);
	}

	/** Registers the fix service on the server and, when settings name an httpsPort, starts the HTTPS listener. */
	static HttpServer start(InstallerServer iss, HttpServer http, File catalogDir) throws IOException {
		String fixDir = iss.settings.getProperty("fixCatalog");
		File dir = fixDir != null ? new File(fixDir) : new File(catalogDir.getAbsoluteFile().getParentFile(), "fixcatalog");
		if (!new File(dir, "content.xml").isFile()) return null;
		FixService fixes = new FixService(dir, iss.settings.getProperty("bootstrapperChecksum"));
		fixes.register(http);
		String port = iss.settings.getProperty("httpsPort");
		if (port == null) return null;
		HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(port)), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(fixes.sslContext()));
		https.createContext("/", iss);
		fixes.register(https);
		iss.settings.setProperty("trustStore", fixes.trustStore.getPath());
		iss.settings.setProperty("serverFeatures", "installUpdatesEnabled");
		System.out.println("ISS> HTTPS at https://127.0.0.1:" + https.getAddress().getPort() + "/cgi-bin/dataserveLOCAL.cgi"
			+ ", fix repository " + fixes.repository + ", client switch -sslCaCert " + fixes.trustStore);
		return https;
	}

	private void register(HttpServer server) {
		for (String path : new String[] {"/sumv2/", "/sd-repository-service/", "/updates/"}) server.createContext(path, this);
	}

	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String query = ex.getRequestURI().getQuery();
			byte[] body = read(ex.getRequestBody());
			if (path.startsWith("/sd-repository-service/v1/repositories/sandboxes/")) {
				send(ex, 200, "application/json", ("{\"data\":{\"updates\":{\"repository\":\"" + repository
					+ "\",\"disabledProducts\":[]}}}").getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/sumv2/api/getFixTree") && query != null && query.contains("repo=" + repository)) {
				send(ex, 200, "application/java-archive", contentJar(new String(body, StandardCharsets.UTF_8)));
			} else if (path.equals("/sumv2/api/core/bootstrapper/suite/latest")) {
				String info = "{\"url\":\"" + BOOTSTRAPPER_URL + "\",\"checksum\":\"" + checksum + "\"}";
				send(ex, 200, "application/json", ("{\"Vanilla\":" + info + ",\"Bootstrapper\":" + info + "}").getBytes(StandardCharsets.UTF_8));
			} else if (path.equals(BOOTSTRAPPER_URL)) {
				send(ex, 200, "application/zip", bootstrapper);
			} else if (path.startsWith("/updates/" + repository + "/readme/") && new File(dir, "readme/" + new File(path).getName()).isFile()) {
				send(ex, 200, "text/plain", Files.readAllBytes(new File(dir, "readme/" + new File(path).getName()).toPath()));
			} else {
				send(ex, 404, "text/plain", "not found\n".getBytes(StandardCharsets.UTF_8));
			}
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	/** content.jar holding content.xml without the fixes of products the inventory does not name */
	private byte[] contentJar(String inventory) throws IOException {
		Set<String> products = new HashSet<String>();
		for (Matcher m = PRODUCT_ID.matcher(inventory); m.find(); ) products.add("wMProduct." + m.group(1));
		Document content = content();
		for (Element unit : fixes(content)) {
			boolean forProduct = false, wanted = false;
			NodeList required = unit.getElementsByTagName("required");
			for (int i = 0; i < required.getLength(); i++) {
				String name = ((Element) required.item(i)).getAttribute("name");
				if (name.startsWith("wMProduct.")) {
					forProduct = true;
					wanted |= products.contains(name);
				}
			}
			if (forProduct && !wanted) unit.getParentNode().removeChild(unit);
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (ZipOutputStream zos = new ZipOutputStream(bos)) {
			zos.putNextEntry(new ZipEntry("content.xml"));
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(content), new StreamResult(zos));
		} catch (javax.xml.transform.TransformerException e) {
			throw new IOException(e);
		}
		return bos.toByteArray();
	}

	private Document content() throws IOException {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(dir, "content.xml"));
		} catch (Exception e) {
			throw new IOException("cannot read " + new File(dir, "content.xml") + ": " + e, e);
		}
	}

	private static Set<Element> fixes(Document content) {
		Set<Element> fixes = new java.util.LinkedHashSet<Element>();
		NodeList units = content.getElementsByTagName("unit");
		for (int i = 0; i < units.getLength(); i++) {
			Element unit = (Element) units.item(i);
			if (!unit.getAttribute("id").startsWith("wMProduct.")) fixes.add(unit);
		}
		return fixes;
	}

	private static String name(Element unit) {
		NodeList properties = unit.getElementsByTagName("property");
		for (int i = 0; i < properties.getLength(); i++) {
			Element p = (Element) properties.item(i);
			if (p.getAttribute("name").equals("org.eclipse.equinox.p2.name")) return p.getAttribute("value");
		}
		return unit.getAttribute("id");
	}

	/** a key pair for 127.0.0.1 made with keytool in a temp folder, and a trust store holding its certificate */
	private SSLContext sslContext() throws IOException {
		File tmp = Files.createTempDirectory("installer-server-ssl").toFile();
		File keyStore = new File(tmp, "server.p12");
		trustStore = new File(tmp, "truststore.jks");
		char[] pass = "changeit".toCharArray();
		String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
		try {
			Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048",
				"-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-validity", "30", "-storetype", "PKCS12",
				"-keystore", keyStore.getPath(), "-storepass", "changeit").redirectErrorStream(true).start();
			read(p.getInputStream());
			if (p.waitFor() != 0) throw new IOException("keytool failed");
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(keyStore)) {
				ks.load(in, pass);
			}
			KeyStore ts = KeyStore.getInstance("JKS");
			ts.load(null, null);
			ts.setCertificateEntry("server", ks.getCertificate("server"));
			try (java.io.OutputStream out = new java.io.FileOutputStream(trustStore)) {
				ts.store(out, pass);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, pass);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(kmf.getKeyManagers(), null, null);
			for (File f : new File[] {tmp, keyStore, trustStore}) f.deleteOnExit();
			return context;
		} catch (GeneralSecurityException | InterruptedException e) {
			throw new IOException(e);
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) != -1; ) bos.write(buf, 0, n);
		return bos.toByteArray();
	}

	private static String hex(byte[] data) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		System.out.println("ISS> " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status + " " + data.length);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length);
		ex.getResponseBody().write(data);
	}
}
