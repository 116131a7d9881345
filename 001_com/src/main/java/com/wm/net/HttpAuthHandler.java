package com.wm.net;

/**
 * Answers the authentication challenges (WWW-Authenticate or
 * Proxy-Authenticate values) of one scheme with Authorization values.
 */
public interface HttpAuthHandler {

	boolean canProcess(String challenge);

	/** The Authorization value, or null when the challenge cannot be met. */
	String getHttpAuth(String challenge);

	/** Whether the exchange must stay on one connection. */
	boolean needKeepAlive();

	void tearDown();
}
