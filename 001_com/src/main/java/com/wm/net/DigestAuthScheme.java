/*
 * Builds the Authorization value for an HTTP Digest challenge from the user, password, URL, method
 * and body given at construction. getAuthHeader parses the challenge into lower-cased parameters,
 * hashes HA1, HA2 and the response with md5, then assembles the header. Each call draws a fresh
 * client nonce and sends nonce count 1.
 */
package com.wm.net;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * HTTP Digest authentication (RFC 2617, MD5 and MD5-sess, qop auth and
 * auth-int): the Authorization value for a Digest challenge.
 */
public class DigestAuthScheme {

	private final String user;
	private final String password;
	private final URL url;
	private final String method;
	private final byte[] entity;

	public DigestAuthScheme(String user, String password, URL url, String method, String contentType, byte[] entity) {
		this.user = user;
		this.password = password;
		this.url = url;
		this.method = method;
		this.entity = entity;
	}

	/** The challenge's parameters, names in lower case. */
	static Map<String, String> parse(String challenge) {
		Map<String, String> m = new HashMap<String, String>();
		String s = challenge.trim();
		// Starts after the scheme word, so for Digest realm="r", nonce="n" the first name read is
		// realm; each pass reads one name, then either a quoted value up to the next quote or a
		// bare value up to the next comma.
		int i = s.indexOf(' ');
		while (i >= 0 && i < s.length()) {
			int eq = s.indexOf('=', i);
			if (eq < 0) {
				break;
			}
			String name = s.substring(i, eq).replace(",", "").trim().toLowerCase();
			int end;
			String value;
			if (eq + 1 < s.length() && s.charAt(eq + 1) == '"') {
				end = s.indexOf('"', eq + 2);
				end = end < 0 ? s.length() : end;
				value = s.substring(eq + 2, end);
				// Steps past the closing quote so the next name starts at the comma, which the
				// name cleanup removes.
				end++;
			} else {
				end = s.indexOf(',', eq);
				end = end < 0 ? s.length() : end;
				value = s.substring(eq + 1, end).trim();
			}
			m.put(name, value);
			i = end;
		}
		return m;
	}

	public String getAuthHeader(String challenge) {
		Map<String, String> c = parse(challenge);
		String realm = c.get("realm"), nonce = c.get("nonce"), qop = c.get("qop"), alg = c.get("algorithm");
		// Without a nonce or a user no response can be computed, so null tells the caller the
		// challenge cannot be met.
		if (nonce == null || user == null) {
			return null;
		}
		String uri = url.getFile().length() == 0 ? "/" : url.getFile();
		String cnonce = Long.toHexString(new SecureRandom().nextLong());
		String nc = "00000001";
		String ha1 = md5(user + ":" + realm + ":" + (password == null ? "" : password));
		if ("MD5-sess".equalsIgnoreCase(alg)) {
			ha1 = md5(ha1 + ":" + nonce + ":" + cnonce);
		}
		if (qop != null) {
			// Chooses auth when the offered list holds auth as a whole token or there is no body,
			// else auth-int; qop="auth,auth-int" becomes auth.
			qop = (" " + qop.replace(',', ' ') + " ").contains(" auth ") || entity == null ? "auth" : "auth-int";
		}
		String ha2 = md5(method + ":" + uri + ("auth-int".equals(qop) ? ":" + md5(entity) : ""));
		String response = md5(ha1 + ":" + nonce + (qop == null ? "" : ":" + nc + ":" + cnonce + ":" + qop) + ":" + ha2);
		StringBuilder sb = new StringBuilder("Digest username=\"").append(user).append("\", realm=\"").append(realm)
				.append("\", nonce=\"").append(nonce).append("\", uri=\"").append(uri).append("\", response=\"").append(response).append('"');
		if (qop != null) {
			sb.append(", qop=").append(qop).append(", nc=").append(nc).append(", cnonce=\"").append(cnonce).append('"');
		}
		if (c.get("opaque") != null) {
			sb.append(", opaque=\"").append(c.get("opaque")).append('"');
		}
		if (alg != null) {
			sb.append(", algorithm=").append(alg);
		}
		return sb.toString();
	}

	static String md5(String s) {
		return md5(s.getBytes(StandardCharsets.ISO_8859_1));
	}

	static String md5(byte[] b) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(b)) {
				sb.append(String.format("%02x", x & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
