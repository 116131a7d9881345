/*
 * Checked wrapper of a cause; Throwable(cause) makes its message the cause's toString.
 */
package com.wm.distman.install;

public class InstallerEngineException extends Exception {

	private static final long serialVersionUID = 1L;

	public InstallerEngineException(Throwable cause) {
		super(cause);
	}
}
