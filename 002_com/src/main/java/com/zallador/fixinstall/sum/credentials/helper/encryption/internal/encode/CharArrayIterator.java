package com.zallador.fixinstall.sum.credentials.helper.encryption.internal.encode;

import java.util.Arrays;

/**
 *         A class to provide an Iterator-like interface to a char[]
 */
class CharArrayIterator {

	/** The array */
	private char[] theArray;

	/** The length of the array */
	int len;

	/** The index into the array */
	int ndx;

	/** The constructor */
	CharArrayIterator(char[] inArray) {
		// A null array is treated as empty, so hasNext() is false at once.
		len = inArray == null? 0 : inArray.length;
		// The array is copied, so later changes by the caller do not affect the iteration.
		theArray = inArray == null ? null : Arrays.copyOf(inArray, len);
		ndx = 0;
	}

	/**
	 * Checks to see if the end of the array has been reached.
	 * 
	 * @return false if the end of the array has been reached
	 */
	public boolean hasNext() {
		return (ndx < len) ? true : false;
	}

	/**
	 * Return the element at the current index and advances the index.
	 */
	public char next() {
		// Past the end this returns a space instead of throwing. Check hasNext() to tell it apart
		// from a real space.
		return (ndx < len) ? theArray[ndx++] : ' ';
	}

	/**
	 * Returns the current index.
	 */
	public int pos() {
		// This equals the number of chars already returned by next().
		return ndx;
	}

	/**
	 * Method remove() not supported.
	 */
	public void remove() {
		throw new UnsupportedOperationException();
	}
}
