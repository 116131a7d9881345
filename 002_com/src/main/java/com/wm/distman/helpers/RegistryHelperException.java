/*
 * Checked exception that carries only a message string, with no cause.
 */
package com.wm.distman.helpers;

public class RegistryHelperException extends Exception {

	private static final long serialVersionUID = 1L;

	public RegistryHelperException(String message) {
		super(message);
	}
}
