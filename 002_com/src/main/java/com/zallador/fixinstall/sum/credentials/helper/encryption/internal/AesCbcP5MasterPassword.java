package com.zallador.fixinstall.sum.credentials.helper.encryption.internal;

import com.zallador.fixinstall.sum.credentials.helper.encryption.internal.encode.BASE64Encoder;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Contains the Master password for the P5CBC AES encryption
 * 
 * Class to unify the handling of the P5CBC AES password
 *
 */
public class AesCbcP5MasterPassword {

	/**
	 * Algorithm to use to generate the password
	 */
	private static final String ALGORITHM = "SHA1PRNG";

	/**
	 * Memory stored password
	 */
	private char[] password = null;

	/**
	 * Get the password copy
	 * @return the password copy
	 */
	public char[] getPassword() {
		// The password is generated on the first call and kept for the life of this object, so
		// every later call returns the same value.
		if (password == null) {
			password = randomChars();
		}
		// Callers get a copy, so wiping or changing the returned array leaves the stored password
		// unchanged.
		return password.clone();
	}

	/**
	 * Generate random P5CBC password
	 *
	 * @return the random password
	 */
	private char[] randomChars() {
		SecureRandom random = null;
		try {
			// If the platform has no SHA1PRNG provider, the default SecureRandom is used instead;
			// either way 16 random bytes are drawn.
			random = SecureRandom.getInstance(ALGORITHM);
		} catch (NoSuchAlgorithmException e) {
			// fall back to the default algorithm
			random = new SecureRandom();
		}
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		BASE64Encoder encoder = BASE64Encoder.encoder();
		return encoder.encodeFromBytes(bytes);
	}
}
