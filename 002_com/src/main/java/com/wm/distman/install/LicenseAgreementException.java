/*
 * Checked exception whose constructors each hand their message, cause and flags unchanged to the
 * matching Exception constructor.
 */
package com.wm.distman.install;

public class LicenseAgreementException extends Exception { 
	
	/**
	 * Fixed so serialized instances stay compatible when the class is recompiled.
	 */
	private static final long serialVersionUID = 1191617044673647304L;

	public LicenseAgreementException() {
		super();
	}

	/**
	 * Passing false for writableStackTrace leaves the stack trace unfilled.
	 */
	public LicenseAgreementException(String message, Throwable cause,
			boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	public LicenseAgreementException(String message, Throwable cause) {
		super(message, cause);
	}

	public LicenseAgreementException(String message) {
		super(message);
	}

	public LicenseAgreementException(Throwable cause) {
		super(cause);
	}

	
	
}
