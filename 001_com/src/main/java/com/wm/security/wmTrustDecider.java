package com.wm.security;

import com.wm.security.cert.wmChainVerifier;
import com.wm.security.keystore.ISKeyStoreAccessorUtil;
import com.wm.util.JournalLogger;
import com.wm.util.ServerException;

import iaik.security.ssl.ClientTrustDecider;
import iaik.security.ssl.KeyAndCert;
import iaik.security.ssl.SSLCertificate;

import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateExpiredException;
import java.security.cert.X509Certificate;

/**
 * Default implementation of a trust decision provider.
 * Not thread-safe.
 */

public class 	wmTrustDecider
    implements 		ClientTrustDecider
{
    /** Error id for exceptions: */
    final static int SETUP_ERROR	= 4;

    /**
     * Property Key to enable empty Authorities list processing.
     */
    public final static String IGNORE_EMPTY_AUTH_LIST_PROP = "watt.security.ssl.client.ignoreEmptyAuthoritiesList";


    // ======================================================================


    /**
     * Initialize the instance with the default chain verifier and
     * this server's configured credentials.
     * <p>
     * Care must be taken to ensure that the SSL environment is available
     * prior to calling any of the other methods!
     */
    public void 	init()
    {
	// Use the default chain verifier:
	_verifier	    = wmChainVerifier.getDefault();

	// Get the local key and certificate chain:
	if (_credentials == null)
	    getKeyAndChain();

	// Load our own certificate chain in iaik format:
	if (_credentials != null && _credentials.getCertificateChain() != null){
	    // Marshall the IAIK chain into SSLCertificate format:
	    _certChain = new SSLCertificate(_credentials.getCertificateChain());
	}

	// Check for ignore empty Acceptable Authorities
	ignoreEmptyAuthList = Boolean.getBoolean(IGNORE_EMPTY_AUTH_LIST_PROP);
    } //: init




    /**
     * Set initial parameter values.
     *
     * @param trustStoreAlias  The name of the trust store we should use
     *							to validate certificates.
     * @param keystoreAlias	The name of the key store we should use to
     *								obtain our own identity information.
     */
    public void 	init (String trustStoreAlias, String keystoreAlias)
    {
	init(trustStoreAlias, keystoreAlias, com.wm.util.Config.getProperty("watt.security.ssl.keyAlias"));
    } //:init


    /**
     * Set initial parameter values.
     *
     * @param trustStoreAlias  The name of the trust store we should use
     *							to validate certificates.
     * @param keystoreAlias	The name of the key store we should use to
     *								obtain our own identity information.
     * @param keyAlias		The alias within the keyStore of the
     *							private key to use.
     */
    public void 	init (String trustStoreAlias, String keystoreAlias, String keyAlias)
    {
	// Create a chain verifier and load the trusted certificates.
		_verifier	    = new wmChainVerifier();

		// Get the collection of currently trusted certificates:
		Certificate[] authorities = null;
		try {
			authorities = _verifier.preProcessChain(ISKeyStoreAccessorUtil.getTrustedCertifcates(trustStoreAlias));
			if (authorities != null)
				for (Certificate authorityCert : authorities)
					_verifier.addTrustedCertificate((X509Certificate) authorityCert);
		} catch (ServerException se) {
			JournalLogger.logCritical(SETUP_ERROR, 6, se);
		}
		/////// Load CREDENTIALS:
		if (keystoreAlias != null && keyAlias != null){
			if (_credentials == null)
				getKeyAndChain(keystoreAlias, keyAlias);

			// Load our own certificate chain in iaik format:
			if (_credentials != null && _credentials.getCertificateChain() != null){
				// Marshall the IAIK chain into SSLCertificate format:
				_certChain = new SSLCertificate(_credentials.getCertificateChain());
			} //: if we have a credential chain
		} //: if we should load own credentials
		
		// Check for ignore empty Acceptable Authorities
		ignoreEmptyAuthList = Boolean.getBoolean(IGNORE_EMPTY_AUTH_LIST_PROP);
    } //:init





    /**
     * Fetch and store the credential (certificate and private key) set.
     */
    protected void getKeyAndChain(String keystore, String alias) {
	if (keystore.length() == 0 || alias.length() == 0)  return;
	try{
	    KeyStore.PrivateKeyEntry keyEntry = ISKeyStoreAccessorUtil.getPrivateKeyEntry(keystore, alias);
	    _credentials = new KeyAndCert(ISKeyStoreAccessorUtil.getIaikCertificates(keyEntry.getCertificateChain()),
	    		keyEntry.getPrivateKey());
	}catch (Exception e){
	    JournalLogger.logCritical(SETUP_ERROR, 6, e );
	}catch (Throwable t){
	    JournalLogger.logDebug(SETUP_ERROR, 6, t.getMessage());
	}
	return;
    } //:getKeyAndChain

    /**
     * Fetch and store the credential (certificate and private key) set.
     */
    protected void getKeyAndChain () {
	// If we already have credentials, start over:
	_credentials = null;

	// Get our own identity properties:
	String keystore	       = com.wm.util.Config.getProperty("watt.security.ssl.keyStoreAlias");
	String alias		   = com.wm.util.Config.getProperty("watt.security.ssl.keyAlias");
	// Normalize param strings:
	keystore = (keystore == null)		? "" : keystore.trim();
	alias  = (alias == null) ? "" : alias.trim();
	getKeyAndChain(keystore, alias);
    } //:getKeyAndChain





    // ======================================== async handshake support ====


    /**
     * Determine if this peer is a trusted peer.
     * @return true if the peer's certificate chain verifies and is trusted.
     */

    public boolean 	isTrustedPeer (SSLCertificate peer)
    {
	if (peer == null) return false;

	X509Certificate[] peerChain = null;
	try{
	    peerChain = iaik.utils.Util.convertCertificateChain(peer.getCertificateChain());
	    _verifier.verifyChain(peerChain);

	    return _verifier.isTrustedChain(peerChain);
	}catch (CertificateExpiredException e){
	    /* squash expirations */
	}catch (Throwable e){
	    e.printStackTrace();
	    JournalLogger.logDebugPlus(1, 4, 6, e.getMessage());
	} // : try

	return false;
    } //: isTrustedPeer



    /**
     * Acquire the client's private Key object.
     */
    public PrivateKey 	getPrivateKey ()
    {
	if (_credentials != null)
	    return _credentials.getPrivateKey();
	else
	    return null;
    } //:getPrivateKey



    /**
     * Return our own certificate chain if one of its issuers is among
     * the accepted authorities.
     *
     * @return Our certificate chain, or null.
     */
    public SSLCertificate getCertificate (byte[] certificateTypes, Principal[] CAs,
				   String keyExchangeAlg)
    {
        if (_credentials == null || _credentials.getCertificateChain() == null) return null;

        if (ignoreEmptyAuthList && (CAs == null || CAs.length == 0)) return _certChain;
        X509Certificate[] ourChain = _credentials.getCertificateChain();

        for (int i=0; i < CAs.length; i++){
        	for (int j=0; j < ourChain.length; j++){
        		Principal baseCA = ourChain[j].getIssuerDN();
        		if (baseCA.equals(CAs[i])) return _certChain;
        	}
        }

        return null;
    } //: getCertificate



    /**
    * Allow asynchronous setting of new certificate-and-key.
    */
    public void 	setKeyAndCert (KeyAndCert kac)
    {
    	try{
    		if (kac != null) {
    			_credentials = new KeyAndCert(ISKeyStoreAccessorUtil.getIaikCertificates(kac.getCertificateChain()), kac.getPrivateKey());
    			if (_credentials.getCertificateChain() != null)
    				_certChain = new SSLCertificate(_credentials.getCertificateChain());
    		}
    	}catch (Exception e){
    		JournalLogger.logCritical(SETUP_ERROR, 6, e );
    	}
    } //: setKeyAndCert


    // ----------------------------------------------------------------------
    protected wmChainVerifier	_verifier;

    // ----------------------------------------------------------------------
    protected KeyAndCert		_credentials;
    protected SSLCertificate 	_certChain;
    protected boolean		ignoreEmptyAuthList;

} //: class wmTrustDecider
