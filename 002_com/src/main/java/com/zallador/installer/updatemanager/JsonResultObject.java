package com.zallador.installer.updatemanager;

/**
 * All fields are kept as strings. The typed getters and setters convert on each call.
 */
public class JsonResultObject {
	private String isRead;
	private String exitCode;
	private String detailedMessage;
	private String exception;
	private String date;

	public JsonResultObject() {
	}

	/**
	 * Constructor to set all modifiers of the result object
	 * 
	 * @param isRead
	 * @param exitCode
	 * @param detailedMessage
	 * @param exception
	 * @param date
	 */
	public JsonResultObject(String isRead,
							String exitCode,
							String detailedMessage,
							String exception,
							String date) {
		super();
		this.isRead = isRead;
		this.exitCode = exitCode;
		this.detailedMessage = detailedMessage;
		this.exception = exception;
		this.date = date;
	}

	/**
	 * Returns if FixInstallRead was successfully invoked
	 * 
	 * @return isRead
	 */
	public boolean getIsRead() {
		// True only for "true" in any letter case. A null or any other value gives false.
		return Boolean.valueOf(isRead);
	}

	/**
	 * Sets if FixInstallRead was successfully invoked
	 * 
	 * @param isRead
	 */
	public void setIsRead(boolean isRead) {
		this.isRead = String.valueOf(isRead);
	}

	/**
	 * Returns the exit code
	 * 
	 * @return exitCode
	 */
	public int getExitCode() {
		// Throws NumberFormatException when exitCode is unset (null) or not numeric, for example
		// after the no-argument constructor.
		return Integer.parseInt(exitCode);
	}

	/**
	 * Sets the exit code
	 * 
	 * @param exitCode
	 */
	public void setExitCode(int exitCode) {
		this.exitCode = String.valueOf(exitCode);
	}

	/**
	 * Returns a detailed or user friendly message of the result
	 * 
	 * @return detailedMessage
	 */
	public String getDetailedMessage() {
		return detailedMessage;
	}

	/**
	 * Sets a detailed or user friendly message of the result
	 * 
	 * @param detailedMessage
	 */
	public void setDetailedMessage(String detailedMessage) {
		this.detailedMessage = detailedMessage;
	}

	/**
	 * Returns the exception that was thrown or an empty string if nothing is set
	 * 
	 * @return exception
	 */
	public String getException() {
		return exception != null ? exception : "";
	}

	/**
	 * Sets the exception that was thrown
	 * 
	 * @param exception
	 */
	public void setException(String exception) {
		this.exception = exception;
	}

	/**
	 * Returns the date and time of the operation
	 * 
	 * @return date
	 */
	public String getDate() {
		return date;
	}

	/**
	 * Sets the date and time of the operation
	 * 
	 * @param date
	 */
	public void setDate(String date) {
		this.date = date;
	}
}
