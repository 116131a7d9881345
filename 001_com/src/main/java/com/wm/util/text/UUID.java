package com.wm.util.text;

/**
 * Generates random (version 4) UUID strings.
 */
public class UUID {

	/**
	 * Returns a UUID: from the UUIDManager queue while it is in use, made on
	 * the spot otherwise.
	 */
	public static String generate() {
		UUIDManager m = UUIDManager.current();
		return m.useQueue() ? m.generate() : _generate(true);
	}

	/**
	 * @param compact true for 32 hex digits, false for the dashed 36 character form
	 */
	public static String _generate(boolean compact) {
		String s = java.util.UUID.randomUUID().toString();
		return compact ? s.replace("-", "") : s;
	}
}
