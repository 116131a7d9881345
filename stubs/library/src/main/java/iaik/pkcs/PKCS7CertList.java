// Stand-in for IAIK-JCE's PKCS7CertList: reads a PKCS#7 certificate list through the JDK's CertificateFactory.
package iaik.pkcs;

import iaik.utils.Util;
import iaik.x509.X509Certificate;

import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

/**
 * Only certificates are read, through the JDK's PKCS7 CertPath; this stub cannot build, encode or
 * write a list.
 */
public class PKCS7CertList
{
	private final X509Certificate[] certs;

	public PKCS7CertList(InputStream in) throws CertificateException {
		certs = Util.convertCertificateChain(CertificateFactory.getInstance("X.509")
				.generateCertPath(in, "PKCS7").getCertificates().toArray(new Certificate[0]));
	}

	public X509Certificate[] getCertificateList() {
		return certs.clone();
	}
}
