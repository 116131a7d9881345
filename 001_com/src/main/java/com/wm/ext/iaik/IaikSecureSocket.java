package com.wm.ext.iaik;

import com.wm.security.wmTrustDecider;
import com.wm.util.Values;

import iaik.security.ssl.SSLContext;
import iaik.security.ssl.SSLServerContext;
import iaik.security.ssl.SSLSocket;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * Makes IAIK SSL sockets whose peers are checked by a wmTrustDecider: the
 * server's default one, or one over the stores named in a context
 * (trustStore, keyStore and alias: the key in the keystore).
 */
public class IaikSecureSocket {

	static final String SERVER_AUTH = "1.3.6.1.5.5.7.3.1";
	static final String ANY_PURPOSE = "2.5.29.37.0";

	private SSLContext context;
	private boolean autoHandshake = true;

	public void setup() {
		context = newContext(null);
	}

	public void setAutoHandshake(boolean autoHandshake) {
		this.autoHandshake = autoHandshake;
	}

	public Socket newSocket(String host, int port) throws IOException {
		return newSocket(new Socket(host, port), host, port, context);
	}

	/**
	 * A socket checked against the stores of the context, which the later
	 * sockets of this provider use too; connectTimeout (ms) limits the connect.
	 */
	public Socket createSocket(String host, int port, Values ctx) throws IOException {
		if (ctx.get("trustStore") != null || ctx.get("keyStore") != null) {
			context = newContext(ctx);
		}
		Socket s = new Socket();
		s.connect(new InetSocketAddress(host, port), ctx.getInt("connectTimeout", 0));
		return newSocket(s, host, port, context);
	}

	/**
	 * A server socket whose accepted connections run SSL (server side, unless
	 * they are switched to client mode).
	 */
	public ServerSocket newServerSocket(int port) throws IOException {
		final SSLServerContext server = new SSLServerContext(SecureRandomProvider.getSecureRandom());
		server.setTrustDecider(decider(null));
		return new ServerSocket(port) {
			public Socket accept() throws IOException {
				Socket s = new Socket();
				implAccept(s);
				SSLSocket ssl = new SSLSocket(s, server, null, s.getPort());
				ssl.setAutoHandshake(autoHandshake);
				return ssl;
			}
		};
	}

	private Socket newSocket(Socket plain, String host, int port, SSLContext ctx) throws IOException {
		SSLSocket s = new SSLSocket(plain, ctx, host, port);
		s.setAutoHandshake(autoHandshake);
		return s;
	}

	private static SSLContext newContext(Values ctx) {
		SSLContext c = new SSLContext(SecureRandomProvider.getSecureRandom());
		c.setTrustDecider(decider(ctx));
		return c;
	}

	private static wmTrustDecider decider(Values ctx) {
		wmTrustDecider d = new wmTrustDecider();
		if (ctx == null) {
			d.init();
		} else {
			d.init(ctx.getString("trustStore"), ctx.getString("keyStore"), ctx.getString("alias"));
		}
		return d;
	}

	public static HostnameVerifier getIaikHostnameVerifier() {
		return new HostnameVerifier() {
			public boolean verify(String host, SSLSession session) {
				try {
					return matches(host, (X509Certificate) session.getPeerCertificates()[0]);
				} catch (IOException e) {
					return false;
				}
			}
		};
	}

	/**
	 * Whether the server certificate of the socket names the host (in a
	 * subject alternative name, or else in the common name; "*." matches one
	 * label).
	 */
	public static boolean verifyHostName(String host, SSLSocket socket, String mode) {
		X509Certificate[] chain = socket.getSession() == null ? null : socket.getSession().getPeerCertificateChain();
		return chain != null && chain.length > 0 && matches(host, chain[0]);
	}

	/**
	 * Whether the server certificate may be used for server authentication.
	 */
	public static boolean verifyExtendedKeyPurpose(Certificate[] certs, String mode) {
		try {
			List<String> eku = ((X509Certificate) certs[0]).getExtendedKeyUsage();
			return eku == null || eku.contains(SERVER_AUTH) || eku.contains(ANY_PURPOSE);
		} catch (Exception e) {
			return false;
		}
	}

	static boolean matches(String host, X509Certificate cert) {
		host = host.toLowerCase(Locale.ENGLISH);
		try {
			Collection<List<?>> alts = cert.getSubjectAlternativeNames();
			if (alts != null) {
				for (List<?> alt : alts) {
					int type = (Integer) alt.get(0);
					if ((type == 2 || type == 7) && nameMatches(host, alt.get(1).toString().toLowerCase(Locale.ENGLISH))) {
						return true;
					}
				}
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		String dn = cert.getSubjectX500Principal().getName();
		for (String rdn : dn.split(",")) {
			if (rdn.trim().toUpperCase(Locale.ENGLISH).startsWith("CN=")) {
				return nameMatches(host, rdn.trim().substring(3).toLowerCase(Locale.ENGLISH));
			}
		}
		return false;
	}

	private static boolean nameMatches(String host, String name) {
		if (name.startsWith("*.")) {
			int dot = host.indexOf('.');
			return dot > 0 && host.substring(dot).equals(name.substring(1));
		}
		return host.equals(name);
	}
}
