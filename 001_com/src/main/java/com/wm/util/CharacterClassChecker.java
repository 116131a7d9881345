/*
 * NCName start and name character tests, done by scanning tables of inclusive code point ranges.
 */
package com.wm.util;

/**
 * The XML 1.0 (fifth edition) character classes of NCNames.
 */
public class CharacterClassChecker {

	/**
	 * Pairs of inclusive bounds, low at even index and high at odd; a single character is a pair
	 * of equal bounds, as with '_'.
	 */
	private static final int[] START = { 'A', 'Z', '_', '_', 'a', 'z', 0xC0, 0xD6, 0xD8, 0xF6, 0xF8, 0x2FF, 0x370, 0x37D,
			0x37F, 0x1FFF, 0x200C, 0x200D, 0x2070, 0x218F, 0x2C00, 0x2FEF, 0x3001, 0xD7FF, 0xF900, 0xFDCF, 0xFDF0,
			0xFFFD, 0x10000, 0xEFFFF };
	/**
	 * Name characters that cannot start a name; isNCNameChar checks both tables.
	 */
	private static final int[] MORE = { '-', '.', '0', '9', 0xB7, 0xB7, 0x300, 0x36F, 0x203F, 0x2040 };

	public boolean isNCNameStartChar(int c) {
		return in(START, c);
	}

	public boolean isNCNameChar(int c) {
		return in(START, c) || in(MORE, c);
	}

	private static boolean in(int[] ranges, int c) {
		for (int i = 0; i < ranges.length; i += 2) {
			if (c >= ranges[i] && c <= ranges[i + 1]) {
				return true;
			}
		}
		return false;
	}
}
