// Stand-in for iSaSiLk's Session: what a finished handshake tells about the peer, read from the JSSE session.
package iaik.security.ssl;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

public class Session
{
	private final SSLSession session;

	Session(SSLSession session) {
		this.session = session;
	}

	/** The peer's chain, or null if the peer sent none. */
	public X509Certificate[] getPeerCertificateChain() {
		try {
			Certificate[] certs = session.getPeerCertificates();
			X509Certificate[] chain = new X509Certificate[certs.length];
			for (int i = 0; i < certs.length; i++)
				chain[i] = (X509Certificate) certs[i];
			return chain;
		} catch (SSLPeerUnverifiedException e) {
			return null;
		}
	}
}
