package com.zallador.installer.updatemanager;

/**
 * Thrown when Update Manager could not be run or did not end successfully.
 */
public class UpdateManagerExecutionException extends Exception {

	private static final long serialVersionUID = -3517046722931480962L;

	public UpdateManagerExecutionException(String message) {
		super(message);
	}

	public UpdateManagerExecutionException(String message, Throwable cause) {
		super(message, cause);
	}
}
