// Stand-in for iSaSiLk's SSLCertificate: a certificate chain as sent in a handshake.
package iaik.security.ssl;

import java.security.cert.X509Certificate;

public class SSLCertificate
{
	private final X509Certificate[] chain;

	public SSLCertificate(X509Certificate[] chain) {
		this.chain = chain;
	}

	public X509Certificate[] getCertificateChain() {
		return chain;
	}
}
