package com.wm.io.comm;

/**
 * Stands in for the Integration Server comm link message.
 */
public interface IMessage {

	String getUUID();

	String getCommand();

	/** The data document (an IData). */
	<T> T getData();

	/** The error the peer answered with, null for a normal message. */
	CommException getError();
}
