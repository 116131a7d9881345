package com.wm.util;

/**
 * Matches strings against a pattern where '*' stands for any run of
 * characters and '?' for one character.
 */
public class StringMatcher {

	final String pattern;

	public StringMatcher(String pattern) {
		this.pattern = pattern;
	}

	public boolean match(String s) {
		return match(s, 0, 0);
	}

	private boolean match(String s, int i, int p) {
		for (; p < pattern.length(); p++, i++) {
			char c = pattern.charAt(p);
			if (c == '*') {
				for (int k = i; k <= s.length(); k++) {
					if (match(s, k, p + 1)) {
						return true;
					}
				}
				return false;
			}
			if (i >= s.length() || (c != '?' && c != s.charAt(i))) {
				return false;
			}
		}
		return i == s.length();
	}
}
