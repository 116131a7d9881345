// Stand-in for the talrero security module's PasswordManager: keeps passwords under their handles, in memory.
package com.talrero.sc.security.passman;

import java.util.HashMap;
import java.util.Map;

public class PasswordManager {

	private final Map<String, char[]> passwords = new HashMap<String, char[]>();

	public synchronized void storePassword(String handle, char[] password) {
		passwords.put(handle, password.clone());
	}

	/** The password stored under handle, or null. */
	public synchronized Password retrievePassword(String handle) {
		char[] password = passwords.get(handle);
		return password == null ? null : new Password(password.clone());
	}

	public static final class Password {
		private final char[] chars;

		Password(char[] chars) {
			this.chars = chars;
		}

		public char[] getChars() {
			return chars.clone();
		}
	}
}
