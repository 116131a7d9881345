package com.wm.util;

import java.util.HashMap;

/**
 * A two-way table between names and int codes.
 */
public class IntEnum {

	final int unknown;
	final HashMap<String, Integer> codes = new HashMap<String, Integer>();
	final HashMap<Integer, String> names = new HashMap<Integer, String>();

	/**
	 * @param unknown the code given for a name the table does not hold
	 */
	public IntEnum(int unknown) {
		this.unknown = unknown;
	}

	public void addInt(String name, int code) {
		codes.put(name, code);
		if (!names.containsKey(code)) {
			names.put(code, name);
		}
	}

	public int getInt(String name) {
		return getInt(name, unknown);
	}

	public int getInt(String name, int dflt) {
		Integer i = name == null ? null : codes.get(name);
		return i == null ? dflt : i.intValue();
	}

	public String getString(int code, String dflt) {
		String s = names.get(code);
		return s == null ? dflt : s;
	}
}
