/*
 * Stand-in for the installer server: the product catalog it serves, read from a folder.
 *   catalog.properties  install.prop keys below <suite>/<version>/<release>/ and the products= list
 *   server.properties   the server's settings (user, password, customer suites, jar.<name>=<path>)
 *   bms/<name>/         build module files, zipped when the server starts
 *   jars/<name>.jar or jars/<name>/   jars (a folder is packed when the server starts)
 *   servers/            the server-list jar's content; @PORT@ in its .properties becomes the port
 * Each node's "props" list, each product's "jars" list and the size, md5, sha256 and timestamp
 * of the jars and build modules are worked out here, the md5 the way the client's
 * DistManUtils.calcMD5(File, true) does it.
 */
package com.zallador.stubs.installserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class Catalog {

	final File dir;
	final Properties settings;
	final Map<String, byte[]> jars = new HashMap<String, byte[]>();
	final Map<String, byte[]> bms = new HashMap<String, byte[]>();
	final String release;
	/** <suite>/<version>, the install.prop node above the release */
	final String suiteVersion;
	final String installProp;

	public Catalog(File dir, Properties overrides) throws IOException {
		this.dir = dir;
		settings = load(new File(dir, "server.properties"));
		settings.putAll(overrides);
		Properties desc = load(new File(dir, "catalog.properties"));
		release = desc.getProperty("release");
		suiteVersion = desc.getProperty("suite") + "/" + desc.getProperty("version");
		String base = suiteVersion + "/" + release + "/";
		TreeMap<String, String> tree = new TreeMap<String, String>();
		for (String key : desc.stringPropertyNames()) {
			if (key.indexOf('/') > 0) tree.put(base + key, desc.getProperty(key));
		}
		List<String> products = new ArrayList<String>();
		for (String product : list(desc.getProperty("products"))) {
			String node = base + product;
			try {
				Set<String> jarNames = new LinkedHashSet<String>(list(tree.get(node + "/props/resourceJars")));
				for (String comp : list(tree.get(node + "/children"))) {
					jarNames.addAll(list(tree.get(node + "/" + comp + "/props/jars")));
					for (String bm : list(tree.get(node + "/" + comp + "/children"))) {
						describe(tree, node + "/" + comp + "/" + bm, bm, true);
					}
				}
				for (String jar : jarNames) describe(tree, node + "/jars/" + jar, jar, false);
				if (!jarNames.isEmpty()) tree.put(node + "/jars", String.join(",", jarNames));
				products.add(node);
			} catch (FileNotFoundException fnfe) {
				System.out.println("ISS> leaving out " + product + ", missing " + fnfe.getMessage());
				tree.subMap(node + "/", node + "0").clear();
			}
		}
		Map<String, List<String>> props = new LinkedHashMap<String, List<String>>();
		for (String key : tree.keySet()) {
			int i = key.lastIndexOf("/props/");
			if (i > 0) {
				if (!props.containsKey(key.substring(0, i))) props.put(key.substring(0, i), new ArrayList<String>());
				props.get(key.substring(0, i)).add(key.substring(i + 7));
			}
		}
		for (Map.Entry<String, List<String>> e : props.entrySet()) {
			if (!tree.containsKey(e.getKey() + "/props")) tree.put(e.getKey() + "/props", String.join(",", e.getValue()));
		}
		StringBuilder sb = new StringBuilder("products=").append(String.join(",", products)).append('\n');
		for (Map.Entry<String, String> e : tree.entrySet()) sb.append(e.getKey()).append('=').append(e.getValue()).append('\n');
		installProp = sb.toString();
	}

	/** Adds the size, checksum and timestamp properties of a jar or build module, packing it once. */
	private void describe(Map<String, String> tree, String node, String name, boolean bm) throws IOException {
		Map<String, byte[]> cache = bm ? bms : jars;
		File src = source(bm ? "bm" : "jar", name);
		String stamp = tree.get(node + "/props/timestamp");
		long time = stamp != null ? Long.parseLong(stamp) : newest(src) / 1000;
		if (!cache.containsKey(name)) cache.put(name, pack(src, bm, time * 1000, null));
		byte[] data = cache.get(name);
		Map<String, String> computed = new LinkedHashMap<String, String>();
		computed.put("size", Long.toString(data.length));
		if (bm) {
			computed.put("compressed_size", Long.toString(data.length));
			computed.put("expanded_size", Long.toString(expandedSize(data)));
		}
		computed.put("md5", entriesMD5(data));
		computed.put("sha256", hex(digest("SHA-256", data)));
		computed.put("timestamp", Long.toString(time));
		for (Map.Entry<String, String> e : computed.entrySet()) {
			if (!tree.containsKey(node + "/props/" + e.getKey())) tree.put(node + "/props/" + e.getKey(), e.getValue());
		}
	}

	private File source(String kind, String name) throws FileNotFoundException {
		String path = settings.getProperty(kind + "." + name);
		File f = path != null ? (new File(path).isAbsolute() ? new File(path) : new File(dir, path))
			: new File(dir, kind + "s/" + name + (kind.equals("jar") ? ".jar" : ".zip"));
		if (!f.exists() && path == null) f = new File(dir, kind + "s/" + name);
		if (!f.exists()) throw new FileNotFoundException(f.getPath());
		return f;
	}

	/** The server-list jar named by distman/install/serversURL, for a server on the given port. */
	byte[] serversJar(int port) throws IOException {
		File src = new File(dir, "servers");
		return pack(src, false, newest(src), Integer.toString(port));
	}

	/** JSON reply of dataserveMASTER.cgi?G&hint=getCustomerSuites, from customerSuite.<id>=<code>,<version>,<name>. */
	String customerSuites() {
		StringBuilder sb = new StringBuilder("{\"Suite\":[");
		for (String key : new TreeSet<String>(settings.stringPropertyNames())) {
			if (!key.startsWith("customerSuite.")) continue;
			String[] v = settings.getProperty(key).split(",", 3);
			if (sb.charAt(sb.length() - 1) == '}') sb.append(',');
			sb.append("{\"id\":\"").append(key.substring(14)).append("\",\"code\":\"").append(v[0])
				.append("\",\"version\":\"").append(v[1]).append("\",\"name\":\"").append(v[2]).append("\"}");
		}
		return sb.append("]}").toString();
	}

	/** A file as it is, or a folder zipped; a build module gets a ___comment_block listing the file modes. */
	static byte[] pack(File src, boolean bm, long time, String port) throws IOException {
		if (src.isFile()) return Files.readAllBytes(src.toPath());
		List<String> names = new ArrayList<String>();
		collect(src, "", names);
		Collections.sort(names);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ZipOutputStream zos = new ZipOutputStream(bos);
		StringBuilder modes = new StringBuilder();
		for (String name : names) modes.append(new File(src, name).canExecute() ? "0755 " : "0644 ").append(name).append('\n');
		if (bm) add(zos, "___comment_block", modes.toString().getBytes(StandardCharsets.UTF_8), time);
		for (String name : names) {
			byte[] data = Files.readAllBytes(new File(src, name).toPath());
			if (port != null && name.endsWith(".properties")) {
				data = new String(data, StandardCharsets.ISO_8859_1).replace("@PORT@", port).getBytes(StandardCharsets.ISO_8859_1);
			}
			add(zos, name, data, time);
		}
		zos.close();
		return bos.toByteArray();
	}

	private static void add(ZipOutputStream zos, String name, byte[] data, long time) throws IOException {
		ZipEntry ze = new ZipEntry(name);
		ze.setTime(time);
		zos.putNextEntry(ze);
		zos.write(data);
		zos.closeEntry();
	}

	private static void collect(File dir, String prefix, List<String> names) {
		File[] files = dir.listFiles();
		if (files == null) return;
		for (File f : files) {
			if (f.isDirectory()) collect(f, prefix + f.getName() + "/", names);
			else names.add(prefix + f.getName());
		}
	}

	private static long newest(File f) {
		long time = f.lastModified();
		File[] files = f.listFiles();
		if (files != null) for (File c : files) time = Math.max(time, newest(c));
		return time;
	}

	private static long expandedSize(byte[] zip) throws IOException {
		long size = 0;
		ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(zip));
		for (ZipEntry ze; (ze = zis.getNextEntry()) != null; ) {
			if (!ze.getName().startsWith("___")) size += drain(zis);
		}
		return size;
	}

	/** MD5 over the sorted lines "size,compressedSize,crc,name" of the zip entries, or over the bytes of a non-zip. */
	static String entriesMD5(byte[] zip) throws IOException {
		List<String> lines = new ArrayList<String>();
		ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(zip));
		for (ZipEntry ze; (ze = zis.getNextEntry()) != null; ) {
			drain(zis);
			String crc = Long.toHexString(ze.getCrc());
			while (crc.length() < 8) crc = "0" + crc;
			lines.add(ze.getSize() + "," + ze.getCompressedSize() + "," + crc + "," + ze.getName() + "\n");
		}
		if (lines.isEmpty()) return hex(digest("MD5", zip));
		Collections.sort(lines);
		return hex(digest("MD5", String.join("", lines).getBytes(StandardCharsets.UTF_8)));
	}

	private static long drain(InputStream in) throws IOException {
		byte[] buf = new byte[8192];
		long total = 0;
		for (int n; (n = in.read(buf)) != -1; ) total += n;
		return total;
	}

	static byte[] digest(String algorithm, byte[] data) {
		try {
			return MessageDigest.getInstance(algorithm).digest(data);
		} catch (NoSuchAlgorithmException nsae) {
			throw new IllegalStateException(nsae);
		}
	}

	static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) sb.append(String.format("%02x", b & 0xFF));
		return sb.toString();
	}

	static List<String> list(String scalar) {
		return scalar == null || scalar.trim().isEmpty() ? Collections.<String>emptyList() : Arrays.asList(scalar.trim().split("\\s*,\\s*"));
	}

	private static Properties load(File file) throws IOException {
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			props.load(in);
		}
		return props;
	}
}
