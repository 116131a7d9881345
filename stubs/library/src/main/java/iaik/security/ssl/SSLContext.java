// Stand-in for iSaSiLk's SSLContext: the settings SSL sockets are made from (trust decider, own key and
// certificates, random source, debug stream), handed on to a JSSE SSLContext. Without a trust decider the
// JDK's default trust store decides.
package iaik.security.ssl;

import iaik.security.provider.IAIK;

import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

public class SSLContext
{
	private static final String ALIAS = "own";

	private final SecureRandom random;
	private ClientTrustDecider decider;
	private KeyAndCert credentials;
	private PrintStream debug;
	private SSLSocketFactory factory;

	public SSLContext() {
		this(null);
	}

	public SSLContext(SecureRandom random) {
		this.random = random;
		IAIK.addAsProvider();
	}

	public synchronized void setTrustDecider(ClientTrustDecider decider) {
		this.decider = decider;
		factory = null;
	}

	/** Own key and chain, used when no trust decider offers one (and for the server side). */
	public synchronized void setKeyAndCert(KeyAndCert credentials) {
		this.credentials = credentials;
		factory = null;
	}

	/**
	 * Only one line per handshake reaches this stream (see SSLSocket), not the trace of handshake
	 * messages that iSaSiLk writes.
	 */
	public void setDebugStream(PrintStream out) {
		debug = out;
	}

	public synchronized SSLSocketFactory getSocketFactory() throws IOException {
		if (factory == null) {
			try {
				javax.net.ssl.SSLContext ctx = javax.net.ssl.SSLContext.getInstance("TLS");
				ctx.init(new KeyManager[] { new Keys(decider, credentials) },
						decider == null ? null : new TrustManager[] { new Trust(decider) }, random);
				factory = ctx.getSocketFactory();
			} catch (GeneralSecurityException e) {
				throw new IOException(e.getMessage(), e);
			}
		}
		return factory;
	}

	void debug(String message) {
		PrintStream out = debug;
		if (out != null)
			out.println(message);
	}

	private static final class Trust implements X509TrustManager
	{
		private final ClientTrustDecider decider;

		Trust(ClientTrustDecider decider) {
			this.decider = decider;
		}

		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			check(chain);
		}

		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			check(chain);
		}

		public X509Certificate[] getAcceptedIssuers() {
			return new X509Certificate[0];
		}

		private void check(X509Certificate[] chain) throws CertificateException {
			if (!decider.isTrustedPeer(new SSLCertificate(chain)))
				throw new CertificateException("Peer certificate chain is not trusted");
		}
	}

	private static final class Keys implements X509KeyManager
	{
		private final ClientTrustDecider decider;
		private final KeyAndCert credentials;
		private X509Certificate[] chain;
		private PrivateKey key;

		Keys(ClientTrustDecider decider, KeyAndCert credentials) {
			this.decider = decider;
			this.credentials = credentials;
		}

		public synchronized String chooseClientAlias(String[] keyTypes, Principal[] issuers, Socket socket) {
			if (decider == null)
				return chooseCredentials(keyTypes);
			// The decider always gets an empty certificateTypes array here, not the types the
			// server asked for, and the first JSSE key type (such as "RSA") as
			// keyExchangeAlgorithm; a key whose algorithm is not among keyTypes sends no client
			// certificate.
			SSLCertificate own = decider.getCertificate(new byte[0], issuers == null ? new Principal[0] : issuers,
					keyTypes.length > 0 ? keyTypes[0] : null);
			return choose(keyTypes, own == null ? null : own.getCertificateChain(), decider.getPrivateKey());
		}

		public synchronized String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
			return chooseCredentials(new String[] { keyType });
		}

		private String chooseCredentials(String[] keyTypes) {
			if (credentials == null)
				return null;
			return choose(keyTypes, credentials.getCertificateChain(), credentials.getPrivateKey());
		}

		private String choose(String[] keyTypes, X509Certificate[] c, PrivateKey k) {
			if (c == null || c.length == 0 || k == null || !Arrays.asList(keyTypes).contains(k.getAlgorithm()))
				return null;
			chain = c;
			key = k;
			return ALIAS;
		}

		public String[] getClientAliases(String keyType, Principal[] issuers) {
			return null;
		}

		public String[] getServerAliases(String keyType, Principal[] issuers) {
			return null;
		}

		public synchronized X509Certificate[] getCertificateChain(String alias) {
			return ALIAS.equals(alias) ? chain : null;
		}

		public synchronized PrivateKey getPrivateKey(String alias) {
			return ALIAS.equals(alias) ? key : null;
		}
	}
}
