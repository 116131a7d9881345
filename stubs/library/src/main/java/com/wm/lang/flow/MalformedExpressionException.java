package com.wm.lang.flow;

/**
 * Stands in for the Integration Server flow engine's exception: a condition does not parse.
 */
public class MalformedExpressionException extends Exception {
	private static final long serialVersionUID = 1L;

	public MalformedExpressionException(String msg) {
		super(msg);
	}
}
