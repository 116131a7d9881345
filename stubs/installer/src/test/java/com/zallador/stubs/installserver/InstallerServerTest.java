/*
 * Stand-in for the installer server: checks it over HTTP on 127.0.0.1 the way the installer
 * client (DSConnect, DistManUtils, LegacyInstallerEngine, InstallerServers2) sends its requests.
 */
package com.zallador.stubs.installserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class InstallerServerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private InstallerServer server;
	private String base;
	private String contentType;

	@Before
	public void start() throws Exception {
		File jar = tmp.newFile("CustomInstall-ALL-Any.jar");
		try (ZipOutputStream zos = new ZipOutputStream(Files.newOutputStream(jar.toPath()))) {
			zos.putNextEntry(new ZipEntry("com/wm/distman/custominstall/Panels.txt"));
			zos.write("panels".getBytes(StandardCharsets.UTF_8));
		}
		Properties o = new Properties();
		o.setProperty("jar.CustomInstall-ALL-Any", jar.getAbsolutePath());
		o.setProperty("sessionLog", new File(tmp.getRoot(), "sessions.log").getAbsolutePath());
		server = new InstallerServer(new File("catalog"), o);
		base = "http://127.0.0.1:" + server.start(0) + "/cgi-bin/dataserveLOCAL.cgi";
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void handshakeThenCredentialCheck() throws Exception {
		String digits = handshake();
		assertEquals("OK\nrelease=WIR_10.11\n", text(post(base + "?G", "&buildNo=278&str1=localuser&str2=" + str2("localpass", digits) + "&credential_check_only=1", false)));
		assertEquals("ERROR: 2\n", text(post(base + "?G", "&buildNo=278&str1=localuser&str2=" + str2("other", digits) + "&credential_check_only=1", false)));
		byte[] check = post(base + "?G", "locale=en-US&buildNo=278&str1=localuser&str2=" + str2("localpass", digits) + "&file=install.prop&compressProp=true&credential_check_only=1", true);
		assertTrue(unzip(check, "user_credentials.properties").startsWith("positive_message="));
	}

	@Test
	public void maintenanceAndOldClient() throws Exception {
		server.settings.setProperty("outageStart", "1000");
		server.settings.setProperty("outageStop", "99999999999");
		assertEquals("ERROR: 8\noutageStartTime=1000&outageStopTime=99999999999&ok=0\n", text(post(base + "?G", "locale=en_US&buildNo=278", false)));
		server.settings.remove("outageStart");
		server.settings.setProperty("minBuildNo", "300");
		assertTrue(text(post(base + "?G", "locale=en_US&buildNo=278", false)).startsWith("ERROR: 6\n"));
	}

	@Test
	public void installPropPlainAndZippedWithDownloads() throws Exception {
		String body = "locale=en-US&buildNo=278&str1=localuser&str2=" + str2("localpass", handshake()) + "&platform=LNXAMD64&encryption=Domestic&file=install.prop";
		String plain = text(post(base + "?G", body, true));
		assertEquals("text/plain", contentType);
		assertEquals(plain, unzip(post(base + "?G", body + "&compressProp=true", true), "install.prop"));
		assertEquals("application/octet-stream", contentType);
		Properties ip = new Properties();
		ip.load(new ByteArrayInputStream(plain.substring(plain.indexOf("products=")).getBytes(StandardCharsets.ISO_8859_1)));
		String rel = "e2ei/11/WIR_10.11/";
		assertEquals(rel + "Samples/Alpha," + rel + "Samples/Beta," + rel + "Infrastructure/CustomInstall", ip.getProperty("products"));
		assertEquals("com.wm.distman.custominstall.CopyFilesProgressPanel", ip.getProperty(rel + "Infrastructure/CustomInstall/panels/CopyFiles/props/class"));
		String dataserve = base.replace("cgi-bin/", "").replace(".cgi", "/") + rel;
		String jar = rel + "Infrastructure/CustomInstall/jars/CustomInstall-ALL-Any";
		byte[] customInstall = get(dataserve + "jars/CustomInstall-ALL-Any.jar");
		assertEquals(ip.getProperty(jar + "/props/size"), Integer.toString(customInstall.length));
		assertEquals(ip.getProperty(jar + "/props/md5"), clientMD5(customInstall));
		String bm = rel + "Samples/Alpha/Alpha-ALL-Any/AlphaCore/props/";
		byte[] alpha = get(dataserve + "bms/AlphaCore.zip");
		assertEquals(ip.getProperty(bm + "compressed_size"), Integer.toString(alpha.length));
		assertEquals(ip.getProperty(bm + "md5"), clientMD5(alpha));
		assertEquals(new String(Files.readAllBytes(new File("catalog/bms/AlphaCore/bin/alpha.sh").toPath()), StandardCharsets.UTF_8), unzip(alpha, "bin/alpha.sh"));
		assertTrue(unzip(alpha, "___comment_block").contains("0755 bin/alpha.sh\n"));
	}

	@Test
	public void serverListSuitesAndSessionLog() throws Exception {
		String port = base.split(":")[2].split("/")[0];
		assertTrue(unzip(get(base.replace("cgi-bin/dataserveLOCAL.cgi", "installer/InstallerServers.jar")), "InstallerServers.properties")
			.contains("/10.11/local/url=http://127.0.0.1:" + port + "/cgi-bin/dataserveLOCAL.cgi\n"));
		assertEquals(200, ((HttpURLConnection) new URL(base.replace("dataserve", "")).openConnection()).getResponseCode());
		String suites = base.replace("dataserveLOCAL.cgi", "dataserveMASTER.cgi?G&hint=getCustomerSuites");
		assertEquals("{\"Suite\":[{\"id\":\"1\",\"code\":\"LOCAL1011\",\"version\":\"10.11\",\"name\":\"Local release 10.11\"}]}", text(post(suites, "", true)));
		assertEquals("ERROR: 2\n", text(send(suites, "", "localuser:wrong")));
		assertEquals("OK\n", text(post(base + "?F", "&str1=localuser&platform=LNXAMD64&encryption=Domestic&startMillis=1&stopMillis=2&downloadBytes=3&isFixInstalled=false&log=start|copy AlphaCore & BetaCore|done", true)));
		String log = new String(Files.readAllBytes(new File(tmp.getRoot(), "sessions.log").toPath()), StandardCharsets.UTF_8);
		assertTrue(log, log.endsWith(" str1=localuser platform=LNXAMD64 encryption=Domestic startMillis=1 stopMillis=2 downloadBytes=3 isFixInstalled=false log=start|copy AlphaCore & BetaCore|done\n"));
	}

	private String handshake() throws Exception {
		String reply = text(post(base + "?G", "locale=en_US&buildNo=278", false));
		assertTrue(reply, reply.matches("OK,a=session:[0-9]+"));
		return reply.substring(reply.lastIndexOf(':') + 1);
	}

	/** DSConnect.encodePassword: each byte XOR the low byte of the handshake digits, in hex */
	private static String str2(String password, String digits) {
		int mask = Integer.parseInt(digits.substring(Math.max(0, digits.length() - 9))) & 0xFF;
		StringBuilder sb = new StringBuilder();
		for (byte b : password.getBytes(StandardCharsets.UTF_8)) sb.append(String.format("%02X", (b & 0xFF) ^ mask));
		return sb.toString();
	}

	/** DistManUtils.calcMD5(File, true): MD5 of the sorted "size,csize,crc,name" lines of the zip's entries */
	private String clientMD5(byte[] zip) throws Exception {
		File f = tmp.newFile();
		Files.write(f.toPath(), zip);
		List<String> lines = new ArrayList<String>();
		try (ZipFile zf = new ZipFile(f)) {
			for (Enumeration<? extends ZipEntry> e = zf.entries(); e.hasMoreElements(); ) {
				ZipEntry ze = e.nextElement();
				lines.add(ze.getSize() + "," + ze.getCompressedSize() + "," + String.format("%8s", Long.toHexString(ze.getCrc())).replace(' ', '0') + "," + ze.getName() + "\n");
			}
		}
		Collections.sort(lines);
		return Catalog.hex(Catalog.digest("MD5", String.join("", lines).getBytes(StandardCharsets.UTF_8)));
	}

	private byte[] post(String url, String data, boolean encodeWhole) throws Exception {
		return send(url, encodeWhole ? URLEncoder.encode(data, "UTF-8") : data, "localuser:localpass");
	}

	private byte[] send(String url, String data, String userPass) throws Exception {
		HttpURLConnection huc = (HttpURLConnection) new URL(url).openConnection();
		huc.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(userPass.getBytes(StandardCharsets.UTF_8)));
		huc.setRequestProperty("Content-type", "text/plain");
		huc.setDoOutput(true);
		try (OutputStream out = huc.getOutputStream()) {
			out.write(data.getBytes(StandardCharsets.UTF_8));
		}
		return read(huc);
	}

	private byte[] get(String url) throws Exception {
		return read((HttpURLConnection) new URL(url).openConnection());
	}

	private byte[] read(HttpURLConnection huc) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (InputStream in = huc.getInputStream()) {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1; ) bos.write(buf, 0, n);
		}
		contentType = huc.getContentType();
		return bos.toByteArray();
	}

	private static String text(byte[] data) {
		return new String(data, StandardCharsets.UTF_8);
	}

	private static String unzip(byte[] zip, String name) throws Exception {
		try (ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(zip))) {
			for (ZipEntry ze; (ze = zis.getNextEntry()) != null; ) {
				if (!ze.getName().equals(name)) continue;
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				for (int n; (n = zis.read(buf)) != -1; ) bos.write(buf, 0, n);
				return text(bos.toByteArray());
			}
		}
		return null;
	}
}
