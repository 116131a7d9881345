/*
 * Unchecked counterpart of BasisException that reuses BasisException.text to build its message,
 * without any default text.
 */
package com.wm.util;

/**
 * The unchecked form of {@link BasisException}.
 */
public class BasisRuntimeException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	String msgId;
	String i18nArea;
	String[] parms;

	public BasisRuntimeException(String msgId, String i18nArea, String[] parms) {
		this.msgId = msgId;
		this.i18nArea = i18nArea;
		this.parms = parms;
	}

	public BasisRuntimeException(String msgId, String[] parms) {
		// Two-argument form reads ids from the CoreExcpMsgs area.
		this(msgId, "com.wm.resources.CoreExcpMsgs", parms);
	}

	public String getMessage() {
		// An id not found in the bundle yields the id and its parameters.
		return BasisException.text(msgId, i18nArea, parms, null, null);
	}
}
