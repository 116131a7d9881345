package com.wm.driver.data.fs;

/**
 * Stands in for the Integration Server file-system data engine's exception.
 */
public class FSException extends Exception {
	private static final long serialVersionUID = 1L;

	public FSException(String msg) {
		super(msg);
	}
}
