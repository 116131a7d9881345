package com.wm.security.cert;

import com.wm.util.Config;

import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

/**
 * Verifies certificate chains and decides whether a chain is trusted: it is
 * when one of its certificates is, or is issued by, a trusted certificate.
 * A chain without a trusted certificate is trusted only when the property
 * watt.security.cert.wmChainVerifier.trustByDefault is true.
 */
public class wmChainVerifier
{
    public static final String TRUST_BY_DEFAULT_PROP = "watt.security.cert.wmChainVerifier.trustByDefault";

    private static wmChainVerifier _default;

    private final List<X509Certificate> trusted = new ArrayList<X509Certificate>();

    /**
     * The verifier for the trust store named by watt.security.ssl.trustStoreAlias.
     */
    public static synchronized wmChainVerifier getDefault ()
    {
	if (_default == null) {
	    _default = new wmChainVerifier();
	    try {
		Certificate[] certs = com.wm.security.keystore.ISKeyStoreAccessorUtil.getTrustedCertifcates(
			Config.getProperty("watt.security.ssl.trustStoreAlias"));
		for (int i = 0; certs != null && i < certs.length; i++)
		    _default.addTrustedCertificate((X509Certificate) certs[i]);
	    } catch (Exception e) {
		com.wm.util.JournalLogger.logError(4, 6, e.getMessage());
	    }
	}
	return _default;
    }

    /**
     * Keeps the X.509 certificates of the given ones, in iaik form.
     */
    public Certificate[] preProcessChain (Certificate[] chain)
    {
	if (chain == null) return null;
	List<Certificate> out = new ArrayList<Certificate>();
	for (Certificate c : chain) {
	    try {
		if (c instanceof X509Certificate)
		    out.add(iaik.utils.Util.convertCertificateChain(new Certificate[] { c })[0]);
	    } catch (CertificateException e) {
		// not readable: left out
	    }
	}
	return out.toArray(new Certificate[out.size()]);
    }

    public synchronized void addTrustedCertificate (X509Certificate cert)
    {
	trusted.add(cert);
    }

    /**
     * Checks that every certificate is valid now and signed by the next one;
     * a last certificate that names itself as issuer must be self-signed.
     */
    public void verifyChain (X509Certificate[] chain) throws CertificateException
    {
	if (chain == null || chain.length == 0)
	    throw new CertificateException("Empty certificate chain");
	for (int i = 0; i < chain.length; i++) {
	    chain[i].checkValidity();
	    X509Certificate issuer = i + 1 < chain.length ? chain[i + 1]
		    : chain[i].getIssuerX500Principal().equals(chain[i].getSubjectX500Principal()) ? chain[i] : null;
	    if (issuer != null)
		verify(chain[i], issuer);
	}
    }

    public synchronized boolean isTrustedChain (X509Certificate[] chain)
    {
	for (X509Certificate c : chain) {
	    for (X509Certificate t : trusted) {
		try {
		    if (c.equals(t) || java.util.Arrays.equals(c.getEncoded(), t.getEncoded()))
			return true;
		    if (c.getIssuerX500Principal().equals(t.getSubjectX500Principal())) {
			verify(c, t);
			return true;
		    }
		} catch (CertificateException e) {
		    // not issued by this one
		}
	    }
	}
	return Config.getBooleanProperty(false, TRUST_BY_DEFAULT_PROP);
    }

    private static void verify (X509Certificate cert, X509Certificate issuer) throws CertificateException
    {
	try {
	    cert.verify(issuer.getPublicKey());
	} catch (CertificateException e) {
	    throw e;
	} catch (Exception e) {
	    throw new CertificateException(e.getMessage(), e);
	}
    }
}
