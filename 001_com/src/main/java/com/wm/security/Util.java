package com.wm.security;

import com.entrust.toolkit.security.fips.SecurityEngine;
import com.wm.util.JournalLogger;

import iaik.pkcs.pkcs8.PrivateKeyInfo;
import iaik.security.ssl.KeyAndCert;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Miscellaneous utility methods for key-and-certificate
 * processing.   The loadXXX methods exercise the SSL
 * API, and so fail early if the runtime is missing
 * required support.
 */

public final class Util
{

    static final boolean _debug = true;

    // ----------------------------------------------------------------------


    /**
     * Load and create a PrivateKey instance from a "natural format"
     * PKCS#1 or PKCS#8 encoded key file.
     *
     * @param file The name of the file containing the DER encoded key.
     * @returns A new PrivateKey instance.
     * @throws IOException If Util was unable to access the file.
     * @throws InvalidKeyException If there was a problem parsing the file's content.
     */
    public static PrivateKey loadRSAPrivateKey (String file)
	throws IOException, InvalidKeyException
    {
	return 	loadRSAPrivateKey(new File(file));
    }


    /**
     * Load and create a PrivateKey instance from a "natural format"
     * PKCS#1 or PKCS#8 encoded key file.
     *
     * @param file The file containing the DER encoded key.
     * @returns A new PrivateKey instance.
     * @throws IOException If Util was unable to access the file.
     * @throws InvalidKeyException If there was a problem parsing the file's content.
     */
    public static PrivateKey loadRSAPrivateKey (File file)
	throws IOException, InvalidKeyException
    {
	PrivateKey pubKey = null;
	// The whole file is read into memory before parsing.
	byte[]	   img	  = com.wm.util.Files.readFully(file);

	pubKey = loadRSAPrivateKey(img);

	return pubKey;
    }



    /**
     * Load and create a PrivateKey instance from a "natural format"
     * PKCS#1 or PKCS#8 encoded key.
     *
     * @param img The byte array containing the DER encoded key.
     * @returns A new PrivateKey instance.
     * @throws InvalidKeyException If there was a problem parsing the key.
     */
    public static PrivateKey loadRSAPrivateKey (byte[] img)
	throws InvalidKeyException
    {
	java.security.KeyFactory factory = null;
	Key temp = null;
        try
        {
        	// The first attempt treats the bytes as a PKCS#8 PrivateKeyInfo.
        	temp = PrivateKeyInfo.getPrivateKey(img);
            if(factory != null){
                temp = factory.translateKey(temp);
            }
            return (PrivateKey)temp;
        }
        catch(java.security.InvalidKeyException orig)
        {
            // Retries as a bare PKCS#1 RSAPrivateKey. If that also fails, the original PKCS#8
            // error is rethrown, not the PKCS#1 one.
            try
            {
                temp = loadPKCS1(img);
            }
            catch(InvalidKeyException ike)
            {
                throw orig;
            }
            catch(Throwable throwable)
            {
                throw orig;
            }
            try
            {
                // Converts the key to the FIPS provider's key class. If conversion fails, the IAIK
                // key from loadPKCS1 is returned as it is.
                factory = KeyFactory.getInstance("RSA", com.wm.util.SecurityUtil.getFipsProvider());
                temp = factory.translateKey(temp);
            }
            catch(java.security.NoSuchAlgorithmException _ex) { }
            catch(java.security.InvalidKeyException _ex) { }
            catch(java.security.NoSuchProviderException _ex) { }
            return (PrivateKey)temp;
        }
    } //:loadRSAPrivateKey





    /**
     * Parses a PKCS#1 RSAPrivateKey SEQUENCE. Component 0 is the version, then n, e, d, p, q, d
     * mod (p-1), d mod (q-1) and q^-1 mod p.
     */
    private static PrivateKey loadPKCS1(byte[] data) throws InvalidKeyException 
    {
		iaik.security.rsa.RSAPrivateKey retVal = null;
		
		try {
			iaik.asn1.ASN1 asn1 = new iaik.asn1.ASN1(data);
			BigInteger mod = (BigInteger) asn1.getComponentAt(1).getValue();
			BigInteger publicExponent = (BigInteger) asn1.getComponentAt(2).getValue();
			BigInteger privateExponent = (BigInteger) asn1.getComponentAt(3).getValue();
			BigInteger primeP = (BigInteger) asn1.getComponentAt(4).getValue();
			BigInteger primeQ = (BigInteger) asn1.getComponentAt(5).getValue();
			BigInteger primeExponentP = (BigInteger) asn1.getComponentAt(6).getValue();
			BigInteger primeExponentQ = (BigInteger) asn1.getComponentAt(7).getValue();
			BigInteger crtCoefficient = (BigInteger) asn1.getComponentAt(8).getValue();
			
			// Forces p > q. The CRT values depend on which prime is p, so all three are
			// recomputed. Example: p=11, q=13, d=7 becomes p=13, q=11, dP=7 mod 12=7, dQ=7 mod
			// 10=7, qInv=6 (11*6=66=5*13+1).
			if (primeP.compareTo(primeQ) < 0) {
				BigInteger one = BigInteger.valueOf(1);
				BigInteger tmp = primeP;
				primeP = primeQ;
				primeQ = tmp;
				primeExponentP = privateExponent.mod(primeP.subtract(one));
				primeExponentQ = privateExponent.mod(primeQ.subtract(one));
				crtCoefficient = primeQ.modInverse(primeP);
			}
			
			RSAPrivateCrtKeySpec crtPrivateKey = new RSAPrivateCrtKeySpec(
					mod, publicExponent, privateExponent, primeP, primeQ,
					primeExponentP, primeExponentQ, crtCoefficient); 
			retVal = new iaik.security.rsa.RSAPrivateKey(crtPrivateKey);
		} catch (iaik.asn1.CodingException ce) {
			// ASN.1 decoding errors surface as InvalidKeyException, which the caller's PKCS#8
			// fallback expects.
			throw new InvalidKeyException(ce.getMessage());
		}
	
		return retVal;
	}


    /**
     * Load an array of certificates, one certificate per file, starting
     * from the index 0.  Returns null if the given array is null.
     *
     * @param files The array of names of files containing the certificates.
     * @returns A new X509Certificate array instance.
     * @throws CertificateException If there is a problem accessing a certificate.
     * @throws IOException If an I/O error occured while attempting to load
     * 	                   the certificate.
     */
    public static X509Certificate[] loadX509Chain (String[] files)
	throws CertificateException, IOException
    {
	// A null argument gives null, and an empty array gives an empty chain. Chain order follows
	// file order.
	if (files == null) return null;

	iaik.x509.X509Certificate[] chain = new iaik.x509.X509Certificate[files.length];
	FileInputStream fis;

	for (int i = 0; i < files.length; i++){
	    fis = new FileInputStream(new File(files[i]));
	    chain[i] = new iaik.x509.X509Certificate(fis);
	    fis.close();
	} // : for

	return chain;
    } //: loadX509Chain



    /**
     * Load an array of certificates, one certificate per byte array, starting
     * from the index 0.  Returns null if the given array is null.
     */
    public static X509Certificate[] loadX509Chain (byte[][] bytes)
	throws CertificateException, IOException
    {
	if (bytes == null) return null;

	iaik.x509.X509Certificate[] chain = new iaik.x509.X509Certificate[bytes.length];

	for (int i = 0; i < bytes.length; i++)
	    chain[i] = new iaik.x509.X509Certificate(bytes[i]);

	return chain;
    } //: loadX509Chain



    /**
     * Load a KeyAndCert instance given the paths for the key and certificate files.
     * Returns null if keyPath or certPaths is null or empty.
     */
    public static KeyAndCert loadKeyAndChain (String keyPath, String[] certPaths)
	throws CertificateException, IOException, InvalidKeyException
    {
	// Check args:
	if (keyPath == null || keyPath.length() == 0) return null;
	// Both checks run before any file is touched.
	if (certPaths == null || certPaths.length == 0) return null;

	// Load the key and chain,
	// trying first as PKCS#8, then as PKCS#1:
	PrivateKey	    pk = loadRSAPrivateKey(keyPath);
	X509Certificate[] chain = loadX509Chain(certPaths);

	// This cast relies on loadX509Chain always filling an iaik certificate array.
	KeyAndCert kac = new KeyAndCert((iaik.x509.X509Certificate[]) chain, pk);

	return kac;
    } //: loadKeyAndChain



    /**
     * Load an array of X509Certificates from the given directory
     * name.  Returns null if the name is null or empty.
     */
    public static X509Certificate[] loadCertificatesFromDir (String dirName)
    {
	if (dirName == null || dirName.length() == 0) return null;

	return loadCertificatesFromDir(new File(dirName));
    } //: loadCertificatesFromDir



    /**
     * Load an array of X509Certificates from the given directory path.
     * If the directory cannot be found, or there are no
     * certificates, returns an empty array.
     */
    public static X509Certificate[] loadCertificatesFromDir (File dir)
    {
	List v = new ArrayList();

	// Read files:
	String[] list = (dir.exists() && dir.isDirectory()) ? dir.list() : null;
	if (list != null && list.length > 0){
	    int len = list.length;
	    for (int i = 0; i < len; i++){
		File      certFile	    = new File(dir, list[i]);

		// Skip subdirectories:
		if (certFile.exists() && certFile.isDirectory()) continue;

		// Each file is parsed on its own, so one unreadable or non-certificate file drops only
		// that entry.
		try{
		    FileInputStream	      fis;
		    iaik.x509.X509Certificate cert;

		    fis = new FileInputStream(certFile);
		    cert = new iaik.x509.X509Certificate(fis);
		    v.add(cert);
		    fis.close();
		}catch (Exception e){
		    // Ignore the cert; it could not be parsed:
		    JournalLogger.logDebugPlus(2,
						6,
						9,
						certFile.getAbsolutePath(),
						e.getMessage());
		} //: try
	    } //: for
	} //: if

	// Return the valid certificates:
	return (X509Certificate[]) v.toArray(new X509Certificate[0]);
    } //: loadCertificatesFromDir







    /**
     * Load a single X509Certificate.  The byte array is assumed to be DER-encoded.
     */
    public static X509Certificate loadCertificate (byte[] certBytes)
	throws CertificateException
    {
	if (certBytes == null) return null;

	return new iaik.x509.X509Certificate(certBytes);
    } //: loadCertificate

    /**
     * Load a certificate chain as an array
     * of X509Certificates, trying a certificate collection, then a PKCS#7
     * certificate list, then a single DER-encoded certificate.
     */
    public static java.security.cert.X509Certificate[] loadCertificate (byte[] certBytes, boolean c)
	throws java.security.cert.CertificateException
    {
		// The value of c is never read; it only tells this overload apart from
		// loadCertificate(byte[]). Null input gives null.
		java.security.cert.CertificateFactory cf;
		if (certBytes == null) return null;
	
		try {
		    // If the IAIK provider is not registered, the NoSuchProviderException is rethrown as a
		    // CertificateException so callers handle one type.
		    cf = java.security.cert.CertificateFactory.getInstance("X.509", "IAIK");
		} catch (java.security.NoSuchProviderException nspe) {
		    throw new java.security.cert.CertificateException(nspe.getLocalizedMessage());
		} catch (java.security.cert.CertificateException ce0) {
		    throw ce0;
		}
		
	//let's try to create certificate in normal java way
		try {
				// Attempt one is the standard factory, which can return several certificates from
				// one input.
				ByteArrayInputStream bais = new ByteArrayInputStream(certBytes);
			
				java.util.Collection c1 = cf.generateCertificates(bais);
			    java.lang.Object tmp[] = c1.toArray();
				// The copy relies on the IAIK factory returning iaik certificates.
				java.security.cert.X509Certificate certChain[] = new iaik.x509.X509Certificate[c1.toArray().length];
			    for(int i = 0; i < tmp.length; i++) {
			    	certChain[i] = (iaik.x509.X509Certificate)tmp[i];
			    }
			    return certChain;
		} catch (java.security.cert.CertificateException ce) {
			// A fresh stream, because the first attempt may have consumed bytes.
			ByteArrayInputStream bais = new ByteArrayInputStream(certBytes);
			
			try{
				// Attempt two is a PKCS#7 certificate list.
				iaik.pkcs.PKCS7CertList pkcs = new iaik.pkcs.PKCS7CertList(new iaik.utils.ASN1InputStream(bais));
				return pkcs.getCertificateList();
			} catch (Exception e) {
				try {
					// The last attempt reads a single DER certificate. Its exception is the one
					// the caller sees.
					java.security.cert.X509Certificate certChain[]=new iaik.x509.X509Certificate[1];
					certChain[0] = new iaik.x509.X509Certificate(certBytes);
					return certChain;
				} catch (java.security.cert.CertificateException fce) {
					throw fce;
				}
			}
		}
    } //: loadCertificate
    
    
    /**
     * Load a certificate chain as an array
     * of X509Certificates.  The file format is assumed to be either
     * PEM or DER encoded certificates.
     */
    public static X509Certificate[] loadCertificateFromFile (String fileName) 
	throws FileNotFoundException, CertificateException, IOException {
		java.security.cert.CertificateFactory cf;
	
		try {
			cf = java.security.cert.CertificateFactory.getInstance("X.509", "IAIK");
		} catch (java.security.cert.CertificateException ce0) {
			throw ce0;
		} catch (java.security.NoSuchProviderException nspe) {
			throw new java.security.cert.CertificateException(nspe.getLocalizedMessage());
		}
		
		FileInputStream certFis;
	
		try {
   		    certFis = new FileInputStream(fileName);
		} catch (FileNotFoundException fe) {
			throw fe;
		}
		
		try {
			  // This follows the same three-step order as loadCertificate(byte[], boolean):
			  // collection, PKCS#7 list, single certificate.
			  java.util.Collection c1 = cf.generateCertificates(certFis);
			  java.lang.Object tmp[] = c1.toArray();
			  java.security.cert.X509Certificate certChain[] = new iaik.x509.X509Certificate[c1.toArray().length];
			  for(int i = 0; i < tmp.length; i++) {
			      certChain[i] = (iaik.x509.X509Certificate)tmp[i];
			  }
			  certFis.close();
			  return certChain;
		} catch (java.security.cert.CertificateException ce) {
			try{
				iaik.pkcs.PKCS7CertList pkcs = new iaik.pkcs.PKCS7CertList(new iaik.utils.ASN1InputStream(certFis));
				certFis.close();
				return pkcs.getCertificateList();
			} catch (Exception e) {
				certFis.close();
				try {
					// Reopens the file so the single certificate is read from the start.
					FileInputStream fis = new FileInputStream(fileName);
					iaik.x509.X509Certificate certChain[]=new iaik.x509.X509Certificate[1];
					certChain[0] = new iaik.x509.X509Certificate(fis);
					fis.close();
					return certChain;
				} catch (FileNotFoundException fe) {
					throw fe;
				} catch (java.security.cert.CertificateException fce) {
					throw fce;
				} catch (IOException io) {
					throw io;
				}
			}
		}
    } //: loadCertificateFromFile






    /**
     * Computes a SHA1 digest of the given bytes.
     */
    public static byte[] getDigest (byte[] input)
    throws Exception
    {
	MessageDigest digest=null;
	// In FIPS mode the digest must come from the FIPS provider. Otherwise the default provider
	// order applies.
	if(com.wm.util.SecurityUtil.isInFipsMode())
		digest=MessageDigest.getInstance("SHA1",com.wm.util.SecurityUtil.getFipsProvider());
	else
		digest=MessageDigest.getInstance("SHA1");
	byte[] output	= null;

	// Null input gives null, not the digest of zero bytes.
	if (input != null)
	    output = digest.digest(input);

	return output;
    } //: getDigest






    private static int minValue(int x, int y)
	{ return x>y?y:x; }



    /**
     * Builds the chain upward from signer. Each step takes the first certificate in set whose
     * subject equals the current issuer and whose key verifies the current certificate. The result
     * always starts with signer, and a null signer gives null.
     */
    public static X509Certificate[] buildCertificateChain (X509Certificate signer, X509Certificate[] set) {
	if (signer == null) return null;

	X509Certificate cert;
	Principal subject, issuer;
	boolean found, endOfChain=false;	// did we find the signer for this certificate?
	List v = new ArrayList();
	v.add(signer);
	
	cert = signer;
	//this point on, cert is current
	
	issuer=cert.getIssuerDN();

	// With no candidates, the chain holds only the signer.
	if(set==null || set.length == 0) {
	    return (X509Certificate[]) v.toArray(new X509Certificate[0]);
	}
	    do {
		found = false;
		for (int i=0; !found && (i<set.length); i++) {
		    subject = set[i].getSubjectDN(); //set is array
		    // A matching subject is not enough. The signature must verify with that certificate's
		    // key, or the search moves to the next candidate.
		    if (subject.equals(issuer)) {
			try {
			    cert.verify(set[i].getPublicKey());
			    found = true;
			    v.add(set[i]);
			    cert = set[i];
			    //this is the new current cert
			    issuer = cert.getIssuerDN();
			    // A self-issued certificate ends the chain only if its own key verifies it.
			    // Otherwise the search continues from it.
			    if (subject.equals(issuer)) {	    // this issuer is good..
				try {
				    cert.verify(cert.getPublicKey());
				    endOfChain=true;
				} catch (Exception e) {	    // not good
				}
			    }
			} catch (Exception e) {  // not valid.
			}
		    }
		}
	    } while (!endOfChain && found);

	return (X509Certificate[]) v.toArray(new X509Certificate[0]);
    }

    public static boolean isInFIPSMode() {
	    return SecurityEngine.isInFIPSMode();
    }

    public static void printProviders(){
	java.security.Provider p[] = java.security.Security.getProviders();
	for (int j = 0; j < p.length; j++) {
	    // Numbering starts at 1 to match provider preference order.
	    System.out.println(j+1 + " . Provider Name is : " + p[j].getName());
	}
    }
}
