package com.wm.util;

/**
 * Identifies one registration of a property change callback.
 */
public class ServerPropertyCallbackHandle {

	final String pattern;
	final ServerPropertyChangeEvent callback;

	ServerPropertyCallbackHandle(String pattern, ServerPropertyChangeEvent callback) {
		this.pattern = pattern;
		this.callback = callback;
	}

	/**
	 * Patterns are "foo", "foo*", "*foo" or "*foo*".
	 */
	boolean matches(String key) {
		boolean head = pattern.startsWith("*"), tail = pattern.length() > 1 && pattern.endsWith("*");
		String p = pattern.substring(head ? 1 : 0, pattern.length() - (tail ? 1 : 0));
		return head && tail ? key.contains(p) : head ? key.endsWith(p) : tail ? key.startsWith(p) : key.equals(p);
	}
}
