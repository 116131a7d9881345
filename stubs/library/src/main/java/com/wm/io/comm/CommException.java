package com.wm.io.comm;

import java.util.ResourceBundle;

/**
 * Stands in for the Integration Server comm link exception. Its message is a message id (such as
 * "BAC.0006.0023") looked up in the server's core message bundle, or a plain text.
 */
public class CommException extends Exception {
	private static final long serialVersionUID = 1L;

	public CommException(String msgId) {
		super(msgId);
	}

	public String getMessage() {
		String id = super.getMessage();
		try {
			return "[" + id + "] " + ResourceBundle.getBundle("com.wm.resources.CoreExcpMsgs").getString(id);
		} catch (RuntimeException e) {
			return id;
		}
	}
}
