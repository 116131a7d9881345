package com.zallador.g11n.text;

import com.wm.util.CharacterClassChecker;
import com.wm.util.NCNameValidator;

/**
 * Encodes application names as XML NCNames and back. A character that may
 * not stand at its place is written as _xHHHH_ (its code point in hex, eight
 * digits above U+FFFF); an underscore that would read as the start of such an
 * escape is itself escaped as _x005F_.
 * <p>
 * Full coding applies the NCName rules, including the stricter rule for the
 * first character; local-part coding applies the name character rule to
 * every character.
 */
public class NCNameCoder {

	static final CharacterClassChecker CHECKER = new CharacterClassChecker();
	static final NCNameValidator VALIDATOR = new NCNameValidator(CHECKER);

	public static boolean validate(String name) {
		return VALIDATOR.isValid(name, false);
	}

	public static boolean validateLocalPart(String name) {
		return VALIDATOR.isValid(name, true);
	}

	public static String encode(String name) {
		return encode(name, false);
	}

	public static String encodeLocalPart(String name) {
		return encode(name, true);
	}

	static String encode(String name, boolean localPart) {
		if (name == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(name.length() + 8);
		for (int i = 0; i < name.length();) {
			int c = name.codePointAt(i);
			boolean ok = i == 0 && !localPart ? CHECKER.isNCNameStartChar(c) : CHECKER.isNCNameChar(c);
			if (!ok || (c == '_' && escapeAt(name, i) > 0)) {
				sb.append(String.format(c > 0xFFFF ? "_x%08X_" : "_x%04X_", c));
			} else {
				sb.appendCodePoint(c);
			}
			i += Character.charCount(c);
		}
		return sb.toString();
	}

	public static String decode(String name) {
		if (name == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(name.length());
		for (int i = 0; i < name.length();) {
			int n = escapeAt(name, i);
			if (n > 0) {
				sb.appendCodePoint(Integer.parseInt(name.substring(i + 2, i + n - 1), 16));
				i += n;
			} else {
				sb.append(name.charAt(i++));
			}
		}
		return sb.toString();
	}

	/**
	 * Returns the length of the _xHHHH_ or _xHHHHHHHH_ escape at i, or 0.
	 */
	static int escapeAt(String s, int i) {
		if (!s.startsWith("_x", i)) {
			return 0;
		}
		for (int digits : new int[] { 4, 8 }) {
			int end = i + 2 + digits;
			if (end < s.length() && s.charAt(end) == '_' && isHex(s, i + 2, end)) {
				return digits + 3;
			}
		}
		return 0;
	}

	private static boolean isHex(String s, int from, int to) {
		for (int i = from; i < to; i++) {
			if (Character.digit(s.charAt(i), 16) < 0) {
				return false;
			}
		}
		return true;
	}
}
