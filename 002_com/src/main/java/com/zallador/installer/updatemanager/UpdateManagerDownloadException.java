package com.zallador.installer.updatemanager;

/**
 * Thrown when Update Manager could not be downloaded or its result could not be used.
 */
public class UpdateManagerDownloadException extends Exception {

	private static final long serialVersionUID = 8072273950164412265L;

	public UpdateManagerDownloadException(String message) {
		super(message);
	}

	public UpdateManagerDownloadException(String message, Throwable cause) {
		super(message, cause);
	}

	public UpdateManagerDownloadException(Throwable cause) {
		super(cause);
	}
}
