package com.wm.net;

/**
 * Checks the lead and trailing bit patterns of UTF-8 sequences, including 5- and 6-byte lead
 * forms.
 */
public class UTF8Utility {

	static final short KLeft1BitMask = 0x80;
	static final short KLeft2BitsMask = 0xC0;
	static final short KLeft3BitsMask = 0xE0;
	static final short KLeft4BitsMask = 0xF0;
	static final short KLeft5BitsMask = 0xF8;
	static final short KLeft6BitsMask = 0xFC;
	static final short KLeft7BitsMask = 0xFE;

	static final short K2BytesLeadByte = 0xC0;
	static final short K3BytesLeadByte = 0xE0;
	static final short K4BytesLeadByte = 0xF0;
	static final short K5BytesLeadByte = 0xF8;
	static final short K6BytesLeadByte = 0xFC;

	static final short kTrailByte = 0x80;

	private static boolean utf8_1Bytes(byte c) {
		return (c & KLeft1BitMask) == 0;
	}

	private static boolean utf8_2Bytes(byte c) {
		return (c & KLeft3BitsMask) == K2BytesLeadByte;
	}

	private static boolean utf8_3Bytes(byte c) {
		return (c & KLeft4BitsMask) == K3BytesLeadByte;
	}

	private static boolean utf8_4Bytes(byte c) {
		return (c & KLeft5BitsMask) == K4BytesLeadByte;
	}

	private static boolean utf8_5Bytes(byte c) {
		return (c & KLeft6BitsMask) == K5BytesLeadByte;
	}

	private static boolean utf8_6Bytes(byte c) {
		return (c & KLeft7BitsMask) == K6BytesLeadByte;
	}

	private static boolean utf8_validateTrailByte(byte c) {
		return (c & KLeft2BitsMask) == kTrailByte;
	}

	/**
	 * Check the bytes and validate them as UTF-8 characters.
	 * 
	 * @param utf8
	 *            UTF-8 bytes to be validated.
	 * @return <code>true</code> valid UTF-8 characters,
	 *         <code>false</code> otherwise.
	 * 
	 */
	public static boolean isUTF8(byte[] utf8) {
		if (utf8 == null) {
			return false;
		}

		return isUTF8(utf8, utf8.length);
	}

	public static boolean isUTF8(byte[] utf8, int length) {
		if (utf8 == null) {
			return false;
		}

		// Clamped to the array size. A zero or negative length checks nothing and returns true.
		int len = length;
		if (len > utf8.length) {
			len = utf8.length;
		}

		// i jumps by each sequence's length, so trail bytes are never read as lead bytes.
		for (int i = 0, clen = 0; i < len; i += clen) {
			if (utf8_1Bytes(utf8[i])) {
				clen = 1;
			} else if (utf8_2Bytes(utf8[i])) {
				clen = 2;
				// A sequence cut off by the end of the range fails.
				if (i + clen > len) {
					return false;
				}

				// If the payload bits of the lead byte above the lowest one
				// are all 0s, then it's overlong
				if ((utf8[i] & 0x1E) == 0) {
					return false;
				}
			} else if (utf8_3Bytes(utf8[i])) {
				clen = 3;
				if (i + clen > len) {
					return false;
				}
				// check for surrogates
				if (0xED == (utf8[i] & 0xff) && 0xa0 == (utf8[i + 1] & 0xa0)) {
					return false;
				}
				// check if it's over-long
				if (0 == (utf8[i] & 0xf) && 0 == (utf8[i + 1] & 0x20)) {
					// overlong
					return false;
				}
			} else if (utf8_4Bytes(utf8[i])) {
				clen = 4;
				if (i + clen > len) {
					return false;
				}
				// check if it's over-long
				if (0 == (utf8[i] & 0x7) && 0 == (utf8[i + 1] & 0x30)) {
					// overlong
					return false;
				}
			} else if (utf8_5Bytes(utf8[i])) {
				clen = 5;
				if (i + clen > len) {
					return false;
				}
				// check if it's over-long
				if (0 == (utf8[i] & 0x3) && 0 == (utf8[i + 1] & 0x38)) {
					// overlong
					return false;
				}
			} else if (utf8_6Bytes(utf8[i])) {
				clen = 6;
				if (i + clen > len) {
					return false;
				}
				// check if it's over-long
				if (0 == (utf8[i] & 0x1) && 0 == (utf8[i + 1] & 0x3e)) {
					// overlong
					return false;
				}
			} else {
				return false;
			}

			// Every byte after the lead must have the form 10xxxxxx.
			for (int j = 1; j < clen; j++) {
				if (!utf8_validateTrailByte(utf8[i + j])) {
					return false;
				}
			}
		}
		return true;
	}

}
