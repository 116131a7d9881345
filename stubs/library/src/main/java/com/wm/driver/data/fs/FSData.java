// Stand-in for the Integration Server file-system data engine: tables of entries kept in memory.
package com.wm.driver.data.fs;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Stands in for the Integration Server file-system data engine. A data group (property
 * fsdata.dbGroup) is a table of entries sorted by path, kept in memory while the JVM runs;
 * create, open, rename and delete work on the group the properties name.
 */
public class FSData {
	private static final Map<String, SortedMap<String, Object>> devices = new HashMap<String, SortedMap<String, Object>>();

	private SortedMap<String, Object> entries;
	private int logLevel;
	private Object passwordManager;

	private FSData(SortedMap<String, Object> entries) {
		this.entries = entries;
	}

	private static String group(Properties prop) {
		return prop.getProperty("fsdata.dbGroup", "WmRepository4");
	}

	public static boolean checkDataDevices(Properties prop) throws FSException {
		synchronized (devices) {
			return devices.containsKey(group(prop));
		}
	}

	public static FSData create(Properties prop) throws IOException, FSException {
		synchronized (devices) {
			if (devices.containsKey(group(prop))) {
				throw new FSException("Data group " + group(prop) + " exists");
			}
			SortedMap<String, Object> m = new TreeMap<String, Object>();
			devices.put(group(prop), m);
			return new FSData(m);
		}
	}

	public static FSData open(Properties prop) throws IOException, FSException {
		synchronized (devices) {
			SortedMap<String, Object> m = devices.get(group(prop));
			if (m == null) {
				throw new FSException("No data group " + group(prop));
			}
			return new FSData(m);
		}
	}

	/** Keeps the data group under the new name, leaving its old name free. */
	public static void rename(Properties prop, String name) throws FSException {
		synchronized (devices) {
			SortedMap<String, Object> m = devices.remove(group(prop));
			if (m == null) {
				throw new FSException("No data group " + group(prop));
			}
			devices.put(name, m);
		}
	}

	public static void delete(Properties prop) throws FSException {
		synchronized (devices) {
			if (devices.remove(group(prop)) == null) {
				throw new FSException("No data group " + group(prop));
			}
		}
	}

	public void close() throws IOException, FSException {
		entries = null;
	}

	/** The entries of the open data group, sorted by path; null once closed. */
	public SortedMap<String, Object> getEntries() {
		return entries;
	}

	/** The engine's IData view of its root; this engine keeps a table instead and has none. */
	public <T> T getData() {
		return null;
	}

	public void setLogLevel(int level) {
		logLevel = level;
	}

	public void setPasswordManager(Object pswdMgr) {
		passwordManager = pswdMgr;
	}
}
