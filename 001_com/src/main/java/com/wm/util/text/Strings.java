/*
 * Holds an emptiness test where whitespace-only text still counts as content.
 */
package com.wm.util.text;

/**
 * Text helpers.
 */
public class Strings {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
