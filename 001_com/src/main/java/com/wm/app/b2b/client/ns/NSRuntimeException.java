package com.wm.app.b2b.client.ns;

/**
 * A namespace call to the server failed.
 */
public class NSRuntimeException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public NSRuntimeException(String message)
	{
		super(message);
	}
}
