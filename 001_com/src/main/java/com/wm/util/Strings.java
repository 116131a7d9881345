/*
 * Static string helpers: concatenation, a blank test for null or whitespace-only text, and a comma
 * splitter.
 */
package com.wm.util;

import java.util.ArrayList;

/**
 * String helpers.
 */
public class Strings {

	public static String cat(String... parts) {
		StringBuilder sb = new StringBuilder();
		for (String p : parts) {
			sb.append(p);
		}
		return sb.toString();
	}

	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	/**
	 * Splits a comma separated list; null for null.
	 */
	public static String[] parseCSL(String s) {
		if (s == null) {
			return null;
		}
		ArrayList<String> l = new ArrayList<String>();
		int from = 0;
		// Each comma ends a part and nothing is trimmed or dropped, so "a,,b" gives "a", "", "b"
		// and "a," gives "a", "".
		for (int i; (i = s.indexOf(',', from)) >= 0; from = i + 1) {
			l.add(s.substring(from, i));
		}
		l.add(s.substring(from));
		return l.toArray(new String[l.size()]);
	}
}
