package com.wm.net;

import com.wm.util.Config;

/**
 * Answers NTLM and Negotiate challenges without credentials of the request,
 * with the server's own HTTP credentials (watt.net.httpUser and
 * watt.net.httpPass, DOMAIN\\user for a domain). A Negotiate exchange carries
 * NTLM messages.
 */
public class TransparentAuthHandler extends NTLMAuthHandler {

	public String getHttpAuth(String challenge) {
		return getHttpAuth(challenge, (String) null);
	}

	/**
	 * @param nextPrefScheme the scheme the server offers after this one; the
	 *            NTLM messages answer either
	 */
	public String getHttpAuth(String challenge, String nextPrefScheme) {
		String user = Config.getProperty("watt.net.httpUser");
		if (user == null) {
			return null;
		}
		return getHttpAuth(challenge, new String[] { user, Config.getProperty("watt.net.httpPass") });
	}
}
