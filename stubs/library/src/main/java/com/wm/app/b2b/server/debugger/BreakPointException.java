package com.wm.app.b2b.server.debugger;

/**
 * Stands in for the Integration Server flow debugger's exception.
 */
public class BreakPointException extends Exception {
	private static final long serialVersionUID = 1L;

	public BreakPointException(String msg) {
		super(msg);
	}
}
