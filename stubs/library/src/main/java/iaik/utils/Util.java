// Stand-in for IAIK-JCE's Util: turns any certificate chain into iaik.x509 certificates.
package iaik.utils;

import iaik.x509.X509Certificate;

import java.security.cert.Certificate;
import java.security.cert.CertificateException;

public final class Util
{
	private Util() {
	}

	public static X509Certificate[] convertCertificateChain(Certificate[] chain) throws CertificateException {
		if (chain == null)
			return null;
		X509Certificate[] out = new X509Certificate[chain.length];
		for (int i = 0; i < chain.length; i++)
			out[i] = chain[i] instanceof X509Certificate ? (X509Certificate) chain[i]
					: new X509Certificate(chain[i].getEncoded());
		return out;
	}
}
