package com.wm.security;

/**
 * Holds the credentials (an iaik KeyAndCert: private key and certificate
 * chain) the server shows its SSL peers.
 */
public interface TrustDeciderManager
{
    void setKeyAndCert (Object kac);

    Object getKeyAndCert ();
}
