package com.zallador.fixinstall.sum.credentials.helper.exceptions;

/**
 * This exception should be thrown if the password file is missing.
 *
 */
public class MissingPasswordFile extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Checked exception, so callers must declare or handle a missing password file.
	 */
	public MissingPasswordFile(String message) {
		super(message);
	}

	public MissingPasswordFile(Throwable e) {
		super(e);
	}

}
