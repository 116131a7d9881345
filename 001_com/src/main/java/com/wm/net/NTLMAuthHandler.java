/*
 * Builds NTLM client messages for HTTP authentication from a { user, password } pair. getHttpAuth
 * reads the challenge header: a bare scheme gets a fixed negotiate message, and a scheme with a
 * token gets an authenticate message. authenticate parses the server's challenge and computes the
 * NTLMv2 and LMv2 responses with HMAC-MD5 keyed by the NT hash (md4 of the password). It then lays
 * out the message header and payload. No state is kept between calls, but needKeepAlive asks for
 * both rounds on one connection.
 */
package com.wm.net;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * NTLM (NTLMv2 responses) with given credentials: { user, password }, the
 * user optionally as DOMAIN\\user. The first challenge is answered with a
 * negotiate message, the server's challenge message with an authenticate one.
 */
public class NTLMAuthHandler implements HttpAuthHandler {

	/**
	 * Eight bytes including the trailing NUL; every message built here starts with them.
	 */
	private static final byte[] SIGNATURE = "NTLMSSP\0".getBytes(StandardCharsets.US_ASCII);
	private static final int FLAGS = 0x00088207; // unicode, OEM, target, NTLM, always sign, extended security

	public boolean canProcess(String challenge) {
		String s = HttpAuthManager.scheme(challenge);
		return s.equals("NTLM") || s.equals("NEGOTIATE");
	}

	/**
	 * Without credentials there is nothing to answer with; TransparentAuthHandler overrides this
	 * to supply the server's own.
	 */
	public String getHttpAuth(String challenge) {
		return null;
	}

	public String getHttpAuth(String challenge, String[] credentials) {
		if (challenge == null || credentials == null || credentials[0] == null) {
			return null;
		}
		// A challenge with no space after the scheme carries no server token, so this is the first
		// round.
		String t = challenge.trim();
		int sp = t.indexOf(' ');
		String scheme = sp < 0 ? t : t.substring(0, sp);
		if (sp < 0) {
			// Type 1 message: 8 signature bytes, type 1, flags, then 16 zero bytes that leave the
			// domain and workstation buffers empty.
			ByteBuffer b = buffer(32).put(SIGNATURE).putInt(1).putInt(FLAGS);
			// The reply reuses the challenge's own scheme, so "Negotiate" is answered as
			// "Negotiate <token>".
			return scheme + " " + java.util.Base64.getEncoder().encodeToString(b.array());
		}
		try {
			// A malformed Base64 token, or a challenge message too short for the offsets read in
			// authenticate, throws a RuntimeException that ends as null.
			byte[] type2 = java.util.Base64.getDecoder().decode(t.substring(sp + 1).trim());
			return scheme + " " + java.util.Base64.getEncoder().encodeToString(authenticate(type2, credentials));
		} catch (RuntimeException | GeneralSecurityException e) {
			return null;
		}
	}

	private static byte[] authenticate(byte[] type2, String[] credentials) throws GeneralSecurityException {
		ByteBuffer in = ByteBuffer.wrap(type2).order(ByteOrder.LITTLE_ENDIAN);
		// The server's 8-byte challenge sits at bytes 24 to 31 of the challenge message.
		byte[] challenge = Arrays.copyOfRange(type2, 24, 32);
		// Target info is found through its security buffer: length at byte 40, offset at byte 44.
		// It is read only when the message reaches 48 bytes.
		byte[] info = type2.length >= 48 ? Arrays.copyOfRange(type2, in.getInt(44), in.getInt(44) + (in.getShort(40) & 0xffff)) : new byte[0];
		// "CORP\\alice" splits into domain "CORP" and user "alice"; with no backslash the domain
		// stays empty.
		String user = credentials[0], domain = "";
		int bs = user.indexOf('\\');
		if (bs >= 0) {
			domain = user.substring(0, bs);
			user = user.substring(bs + 1);
		}
		byte[] nonce = new byte[8];
		new SecureRandom().nextBytes(nonce);
		// NTLMv2 hash: HMAC-MD5 keyed by MD4 of the UTF-16LE password (empty if none), over the
		// uppercased user followed by the domain as given.
		byte[] hash = hmac(md4(utf16(credentials.length > 1 && credentials[1] != null ? credentials[1] : "")),
				utf16(user.toUpperCase(Locale.ENGLISH) + domain));
		// Unix milliseconds to 100-nanosecond ticks since 1601: add the milliseconds between 1601
		// and 1970, then multiply by 10000.
		long time = (System.currentTimeMillis() + 11644473600000L) * 10000L;
		// Blob: header 0x0101, reserved zero, timestamp, client nonce, zero, target info, and 4
		// trailing zero bytes, which gives 28 + info + 4 bytes.
		byte[] blob = buffer(28 + info.length + 4).putInt(0x0101).putInt(0).putLong(time).put(nonce).putInt(0).put(info).array();
		byte[] nt = concat(hmac(hash, concat(challenge, blob)), blob);
		// The LMv2 response is always 16 + 8 = 24 bytes.
		byte[] lm = concat(hmac(hash, concat(challenge, nonce)), nonce);
		// Payload order fixes the security-buffer order in the header; the workstation name is
		// sent empty.
		byte[][] data = { lm, nt, utf16(domain), utf16(user), utf16("") };
		// Header: signature 8, type 4, five buffers of 8, an empty session-key buffer of 8, flags
		// 4, for 64 bytes in all.
		int size = 64;
		for (byte[] d : data) {
			size += d.length;
		}
		ByteBuffer out = buffer(size).put(SIGNATURE).putInt(3);
		int offset = 64;
		for (byte[] d : data) {
			// Each buffer gives length twice (length and maximum) and its offset; the LMv2
			// response lands at 64 and the NT response at 88.
			out.putShort((short) d.length).putShort((short) d.length).putInt(offset);
			offset += d.length;
		}
		// The session-key buffer is empty and points at the end of the payload.
		out.putShort((short) 0).putShort((short) 0).putInt(offset).putInt(FLAGS);
		for (byte[] d : data) {
			out.put(d);
		}
		return out.array();
	}

	private static ByteBuffer buffer(int n) {
		return ByteBuffer.allocate(n).order(ByteOrder.LITTLE_ENDIAN);
	}

	private static byte[] utf16(String s) {
		return s.getBytes(StandardCharsets.UTF_16LE);
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] c = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, c, a.length, b.length);
		return c;
	}

	private static byte[] hmac(byte[] key, byte[] data) throws GeneralSecurityException {
		Mac m = Mac.getInstance("HmacMD5");
		m.init(new SecretKeySpec(key, "HmacMD5"));
		return m.doFinal(data);
	}

	/** MD4 (RFC 1320), which the JDK does not offer. */
	static byte[] md4(byte[] msg) {
		// Room for the message, the 0x80 byte and an 8-byte length, rounded up to 64-byte blocks:
		// 10 bytes pad to 64, while 56 bytes need 128.
		int n = ((msg.length + 8) / 64 + 1) * 64;
		ByteBuffer b = buffer(n).put(msg).put((byte) 0x80);
		// Bit count, little-endian, in the last 8 bytes.
		b.putLong(n - 8, (long) msg.length * 8);
		int[] h = { 0x67452301, 0xefcdab89, 0x98badcfe, 0x10325476 };
		int[] x = new int[16];
		// Rotation amounts for the three rounds, used in turn by step i % 4.
		int[][] s = { { 3, 7, 11, 19 }, { 3, 5, 9, 13 }, { 3, 9, 11, 15 } };
		int[] r3 = { 0, 8, 4, 12, 2, 10, 6, 14, 1, 9, 5, 13, 3, 11, 7, 15 };
		for (int blk = 0; blk < n; blk += 64) {
			for (int i = 0; i < 16; i++) {
				x[i] = b.getInt(blk + 4 * i);
			}
			int[] v = h.clone();
			for (int round = 0; round < 3; round++) {
				for (int i = 0; i < 16; i++) {
					// The roles rotate one register per step: at i=0 a,b,c,d are v[0..3], and at
					// i=1 they are v[3],v[0],v[1],v[2].
					int a = v[(16 - i) % 4], bb = v[(17 - i) % 4], c = v[(18 - i) % 4], d = v[(19 - i) % 4];
					int f, k;
					if (round == 0) {
						f = (bb & c) | (~bb & d);
						k = i;
					} else if (round == 1) {
						f = ((bb & c) | (bb & d) | (c & d)) + 0x5a827999;
						// Second-round word order goes column-wise: 0, 4, 8, 12, 1, 5, and so on.
						k = (i % 4) * 4 + i / 4;
					} else {
						f = (bb ^ c ^ d) + 0x6ed9eba1;
						k = r3[i];
					}
					v[(16 - i) % 4] = Integer.rotateLeft(a + f + x[k], s[round][i % 4]);
				}
			}
			// Each block's result is added into the chaining values.
			for (int i = 0; i < 4; i++) {
				h[i] += v[i];
			}
		}
		ByteBuffer out = buffer(16);
		for (int w : h) {
			out.putInt(w);
		}
		return out.array();
	}

	/**
	 * NTLM authenticates the connection, so the negotiate and authenticate rounds must share one
	 * socket.
	 */
	public boolean needKeepAlive() {
		return true;
	}

	public void tearDown() {
	}
}
