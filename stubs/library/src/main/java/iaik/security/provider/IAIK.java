// Stand-in for the IAIK-JCE provider "IAIK": its X.509 CertificateFactory hands on to the JDK's and gives
// iaik.x509.X509Certificate objects.
package iaik.security.provider;

import iaik.x509.X509Certificate;

import java.io.InputStream;
import java.security.Provider;
import java.security.Security;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateFactorySpi;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Only the X.509 CertificateFactory is registered, where the real IAIK provider also offers
 * ciphers, signatures, key factories and more, so any other getInstance request naming "IAIK"
 * fails here.
 */
public final class IAIK extends Provider
{
	private static final long serialVersionUID = 1L;

	public IAIK() {
		super("IAIK", 1.0, "X.509 certificates over the JDK certificate factory");
		put("CertificateFactory.X.509", Factory.class.getName());
	}

	/** Adds the provider after the installed ones, once. */
	public static synchronized void addAsProvider() {
		if (Security.getProvider("IAIK") == null)
			Security.addProvider(new IAIK());
	}

	public static final class Factory extends CertificateFactorySpi
	{
		public Certificate engineGenerateCertificate(InputStream in) throws CertificateException {
			return new X509Certificate(in);
		}

		public Collection<? extends Certificate> engineGenerateCertificates(InputStream in) throws CertificateException {
			List<Certificate> certs = new ArrayList<Certificate>();
			for (Certificate c : CertificateFactory.getInstance("X.509").generateCertificates(in))
				certs.add(new X509Certificate(c.getEncoded()));
			return certs;
		}

		public CRL engineGenerateCRL(InputStream in) throws CRLException {
			return jdk().generateCRL(in);
		}

		public Collection<? extends CRL> engineGenerateCRLs(InputStream in) throws CRLException {
			return jdk().generateCRLs(in);
		}

		private static CertificateFactory jdk() throws CRLException {
			try {
				return CertificateFactory.getInstance("X.509");
			} catch (CertificateException e) {
				throw new CRLException(e.getMessage());
			}
		}
	}
}
