package com.wm.data;

/**
 * An error met while working on an {@link IData} through a cursor.
 */
public class DataException extends Exception {
	private static final long serialVersionUID = 1L;

	public DataException(String message) {
		super(message);
	}
}
