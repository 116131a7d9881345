package com.wm.util;

import java.nio.charset.StandardCharsets;

/**
 * Base64 coding of strings (their UTF-8 bytes). Decoding skips characters
 * outside the Base64 alphabet, such as line breaks.
 */
public class Base64 {

	public static String encode(String s) {
		return s == null ? null : java.util.Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}

	public static String encodeUTF8(String s) {
		return encode(s);
	}

	public static String decode(String s) {
		return s == null ? null : new String(java.util.Base64.getMimeDecoder().decode(s), StandardCharsets.UTF_8);
	}
}
