package com.wm.ext.iaik;

import java.security.SecureRandom;

/**
 * The one random source the SSL contexts share.
 */
public class SecureRandomProvider {

	private static SecureRandom random;

	public static synchronized SecureRandom getSecureRandom() {
		if (random == null) {
			random = new SecureRandom();
		}
		return random;
	}
}
