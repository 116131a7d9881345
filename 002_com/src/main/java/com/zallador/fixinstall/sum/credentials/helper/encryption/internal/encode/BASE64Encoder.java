package com.zallador.fixinstall.sum.credentials.helper.encryption.internal.encode;

import java.util.Base64;

/**
 * Base64 encoding into a char[], so that no String copy of a secret stays in memory
 */
public class BASE64Encoder {

	private static final BASE64Encoder ENCODER = new BASE64Encoder();

	private BASE64Encoder() {
	}

	public static BASE64Encoder encoder() {
		return ENCODER;
	}

	/**
	 * Encodes the bytes into Base64 characters
	 *
	 * @param bytes the bytes to encode
	 * @return the Base64 characters
	 */
	public char[] encodeFromBytes(byte[] bytes) {
		byte[] encoded = Base64.getEncoder().encode(bytes);
		char[] chars = new char[encoded.length];
		for (int i = 0; i < encoded.length; i++) {
			chars[i] = (char) encoded[i];
		}
		return chars;
	}
}
