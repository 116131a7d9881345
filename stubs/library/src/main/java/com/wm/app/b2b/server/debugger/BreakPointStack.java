package com.wm.app.b2b.server.debugger;

import java.util.Stack;

/**
 * Stands in for the Integration Server flow debugger's call stack: the breakpoints of the
 * services a debugged flow has entered, innermost on top.
 */
public class BreakPointStack extends Stack<BreakPoint> {
	private static final long serialVersionUID = 1L;
}
