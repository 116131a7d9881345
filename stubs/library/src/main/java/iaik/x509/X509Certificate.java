// Stand-in for IAIK-JCE's X509Certificate: a certificate read (DER or PEM) by the JDK's CertificateFactory,
// every question handed on to the JDK certificate.
package iaik.x509;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.Principal;
import java.security.Provider;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

/**
 * Only reading is offered: the real class can also be built field by field and signed, which this
 * stub cannot do.
 */
public class X509Certificate extends java.security.cert.X509Certificate
{
	private static final long serialVersionUID = 1L;

	private final java.security.cert.X509Certificate cert;

	public X509Certificate(InputStream in) throws CertificateException {
		cert = (java.security.cert.X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
	}

	public X509Certificate(byte[] der) throws CertificateException {
		this(new ByteArrayInputStream(der));
	}

	public void checkValidity() throws java.security.cert.CertificateExpiredException,
			java.security.cert.CertificateNotYetValidException {
		cert.checkValidity();
	}

	public void checkValidity(Date date) throws java.security.cert.CertificateExpiredException,
			java.security.cert.CertificateNotYetValidException {
		cert.checkValidity(date);
	}

	public int getVersion() { return cert.getVersion(); }
	public BigInteger getSerialNumber() { return cert.getSerialNumber(); }
	/**
	 * The DNs are the JDK's Principal objects, where the real class returns its own
	 * iaik.asn1.structures.Name, so a cast to that type fails here.
	 */
	public Principal getIssuerDN() { return cert.getIssuerDN(); }
	public Principal getSubjectDN() { return cert.getSubjectDN(); }
	public X500Principal getIssuerX500Principal() { return cert.getIssuerX500Principal(); }
	public X500Principal getSubjectX500Principal() { return cert.getSubjectX500Principal(); }
	public Date getNotBefore() { return cert.getNotBefore(); }
	public Date getNotAfter() { return cert.getNotAfter(); }
	public byte[] getSignature() { return cert.getSignature(); }
	public String getSigAlgName() { return cert.getSigAlgName(); }
	public String getSigAlgOID() { return cert.getSigAlgOID(); }
	public byte[] getSigAlgParams() { return cert.getSigAlgParams(); }
	public boolean[] getIssuerUniqueID() { return cert.getIssuerUniqueID(); }
	public boolean[] getSubjectUniqueID() { return cert.getSubjectUniqueID(); }
	public boolean[] getKeyUsage() { return cert.getKeyUsage(); }
	public int getBasicConstraints() { return cert.getBasicConstraints(); }
	public PublicKey getPublicKey() { return cert.getPublicKey(); }
	public boolean hasUnsupportedCriticalExtension() { return cert.hasUnsupportedCriticalExtension(); }
	public Set<String> getCriticalExtensionOIDs() { return cert.getCriticalExtensionOIDs(); }
	public Set<String> getNonCriticalExtensionOIDs() { return cert.getNonCriticalExtensionOIDs(); }
	public byte[] getExtensionValue(String oid) { return cert.getExtensionValue(oid); }
	public String toString() { return cert.toString(); }

	public byte[] getTBSCertificate() throws java.security.cert.CertificateEncodingException {
		return cert.getTBSCertificate();
	}

	public byte[] getEncoded() throws java.security.cert.CertificateEncodingException {
		return cert.getEncoded();
	}

	public List<String> getExtendedKeyUsage() throws java.security.cert.CertificateParsingException {
		return cert.getExtendedKeyUsage();
	}

	public Collection<List<?>> getSubjectAlternativeNames() throws java.security.cert.CertificateParsingException {
		return cert.getSubjectAlternativeNames();
	}

	public Collection<List<?>> getIssuerAlternativeNames() throws java.security.cert.CertificateParsingException {
		return cert.getIssuerAlternativeNames();
	}

	public void verify(PublicKey key) throws CertificateException, java.security.NoSuchAlgorithmException,
			java.security.InvalidKeyException, java.security.NoSuchProviderException, java.security.SignatureException {
		cert.verify(key);
	}

	public void verify(PublicKey key, String sigProvider) throws CertificateException, java.security.NoSuchAlgorithmException,
			java.security.InvalidKeyException, java.security.NoSuchProviderException, java.security.SignatureException {
		cert.verify(key, sigProvider);
	}

	public void verify(PublicKey key, Provider sigProvider) throws CertificateException, java.security.NoSuchAlgorithmException,
			java.security.InvalidKeyException, java.security.SignatureException {
		cert.verify(key, sigProvider);
	}
}
