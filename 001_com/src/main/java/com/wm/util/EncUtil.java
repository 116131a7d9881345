package com.wm.util;

import java.nio.charset.StandardCharsets;
import java.text.Normalizer;

/**
 * Encoding helpers.
 */
public class EncUtil {

	/**
	 * Returns the bytes sent on the network for the string (UTF-8).
	 */
	public static byte[] getNetBytes(String s) {
		return s == null ? null : s.getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * Returns the string in Unicode normal form C.
	 */
	public static String normalize(String s) {
		return s == null ? null : Normalizer.normalize(s, Normalizer.Form.NFC);
	}
}
