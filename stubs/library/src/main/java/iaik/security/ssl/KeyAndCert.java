// Stand-in for iSaSiLk's KeyAndCert: a private key with its certificate chain.
package iaik.security.ssl;

import iaik.x509.X509Certificate;

import java.security.PrivateKey;

public class KeyAndCert
{
	private final X509Certificate[] chain;
	private final PrivateKey key;

	public KeyAndCert(X509Certificate[] chain, PrivateKey key) {
		this.chain = chain;
		this.key = key;
	}

	public X509Certificate[] getCertificateChain() {
		return chain;
	}

	public PrivateKey getPrivateKey() {
		return key;
	}
}
