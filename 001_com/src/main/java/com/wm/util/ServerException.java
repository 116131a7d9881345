package com.wm.util;

public class ServerException extends LocalizedException 
{
	public static final int QUIET = 0;
	public static final int ALARM = 1;
	/**
	 * No constructor sets severity, so it stays QUIET unless setSeverity is called.
	 */
	private int severity = ServerException.QUIET;
	
	/**
	 * Creates an empty exception instance
	 */
	public ServerException()  { }

	/**
	 * Creates a Server exception with the given message.
	 * @param message  the detail message.
	 */
	public ServerException(String message) { 
		super(message);
	}
	
	public ServerException(Throwable deepest) {
		super(deepest);
	}
	
	public ServerException (
			Class cls, 
			String message, 
			String subsystem, 
			String parameter
			)
	{
		super (cls, 
			   message, 
			   subsystem, 
			   parameter);
	}

	public ServerException(Class cls, String message, String subsystem) {
		super (cls, message, subsystem);
	}
	
	public ServerException(Class bundleClass, String bundleKey, String sourceId, Object[] parameterData) {
		super(bundleClass, bundleKey, sourceId, parameterData);
	}
	
	public ServerException(Class bundleClass, String bundleKey, String sourceId, Throwable deepest, Object[] parameterData) {
		super(bundleClass, bundleKey, sourceId, deepest, parameterData);
	}
	
	public String getMessage() {
		return super.getMessage(); 
	}
	
	/**
	 * @return Returns the severity.
	 */
	public int getSeverity() {
		return severity;
	}
	/**
	 * @param severity The severity to set.
	 */
	public void setSeverity(int severity) {
		this.severity = severity;
	}
}
