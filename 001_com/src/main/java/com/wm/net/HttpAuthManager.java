package com.wm.net;

import java.util.Locale;

/**
 * Finds the handler for the scheme of a challenge: NTLM, or Negotiate
 * (answered transparently with the server's credentials).
 */
public class HttpAuthManager {

	static String scheme(String challenge) {
		if (challenge == null) {
			return "";
		}
		int sp = challenge.trim().indexOf(' ');
		return (sp < 0 ? challenge.trim() : challenge.trim().substring(0, sp)).toUpperCase(Locale.ENGLISH);
	}

	public static boolean hasAuthHandler(String challenge) {
		String s = scheme(challenge);
		return s.equals("NTLM") || s.equals("NEGOTIATE");
	}

	public static HttpAuthHandler getAuthHandler(String challenge) {
		String s = scheme(challenge);
		return s.equals("NTLM") ? new NTLMAuthHandler() : s.equals("NEGOTIATE") ? new TransparentAuthHandler() : null;
	}
}
