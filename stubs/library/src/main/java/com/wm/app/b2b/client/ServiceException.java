package com.wm.app.b2b.client;

/**
 * Stands in for the Integration Server client's exception: a service call failed.
 */
public class ServiceException extends Exception {
	private static final long serialVersionUID = 1L;

	public ServiceException(String message) {
		super(message);
	}
}
