package com.wm.app.b2b.server.debugger;

/**
 * Stands in for the Integration Server flow debugger's exception: the session holds no such
 * breakpoint.
 */
public class BreakPointNotFoundException extends BreakPointException {
	private static final long serialVersionUID = 1L;

	public BreakPointNotFoundException(BreakPoint bp) {
		super("Breakpoint not found: " + bp);
	}
}
