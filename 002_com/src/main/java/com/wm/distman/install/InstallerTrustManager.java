/*
 * Keeps one shared socket factory for the installer's HTTPS connections and rebuilds it whenever
 * the trust store property differs from the one it was built under. A connection uses it only when
 * it is passed to setSSLSocketFactory.
 */
package com.wm.distman.install;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * The certificates the installer trusts for HTTPS: the JVM's trust store, or the one
 * named by javax.net.ssl.trustStore (set by -sslCaCert).  The socket factory is made
 * again when that setting changes.
 */
public class InstallerTrustManager
{
    private static InstallerTrustManager instance;

    private final String trustStore;
    private final SSLSocketFactory socketFactory;

    private InstallerTrustManager(String trustStore) throws GeneralSecurityException
    {
        this.trustStore = trustStore;
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory load its default trust source, which follows the
        // javax.net.ssl.trustStore property read in getInstance.
        tmf.init((KeyStore) null);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, tmf.getTrustManagers(), null);
        socketFactory = context.getSocketFactory();
    }

    public static synchronized InstallerTrustManager getInstance() throws GeneralSecurityException
    {
        String trustStore = System.getProperty("javax.net.ssl.trustStore");
        // A null (unset) property matches a null stored value, so the factory is only rebuilt when
        // the setting actually changes.
        if (instance == null || !DistManUtils.safeEquals(trustStore, instance.trustStore)) {
            DebugLog.debug(DebugLog.SEVERITY_INTERNAL, "ITM> trust store: " + (trustStore == null ? "JVM default" : trustStore));
            instance = new InstallerTrustManager(trustStore);
        }
        return instance;
    }

    public void setSSLSocketFactory(HttpsURLConnection connection)
    {
        connection.setSSLSocketFactory(socketFactory);
    }
}
