package com.zallador.installer.security.exception;

public class EncryptionException extends Exception {

	private static final long serialVersionUID = 2871546409731452863L;

	public EncryptionException(Throwable e) {
		super(e);
	}

	/**
	 * Constructs a <code>Exception</code> with null exception message.
	 */
	public EncryptionException() {
		super();
	}

	/**
	 * Constructs a <code>Exception</code> with specified exception message.
	 *
	 * @param message message of the exception.
	 */
	public EncryptionException(String message) {
		super(message);
	}

}
