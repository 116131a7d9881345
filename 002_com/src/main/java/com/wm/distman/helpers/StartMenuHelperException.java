/*
 * Checked exception that carries only a message string, with no cause.
 */
package com.wm.distman.helpers;

public class StartMenuHelperException extends Exception {

	private static final long serialVersionUID = 1L;

	public StartMenuHelperException(String message) {
		super(message);
	}
}
