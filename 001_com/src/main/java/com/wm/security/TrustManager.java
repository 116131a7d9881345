package com.wm.security;

import com.wm.util.Config;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.InvalidKeyException;
import java.security.cert.CertificateException;

/**
 * Factory and singleton holder for the TrustManager implementation
 * for the current deployment environment.
 */

public class TrustManager
{

    /* Class initializer: */
    static
    {
        // Runs init when the class is first loaded, so getManager and loadKeyAndChain see its
        // result without an explicit call.
        init();
    }


    // ----------------------------------------------------------------------

    /**
     * Perform one-time initialization.
     */
    public static synchronized void 	init ()
    {
	// Runs under the class lock. Later calls, including the one from main, return at once.
	if (Initialized) return ; //Do it ONLY once!!

	if (Config.isSSLPresent()) {
	    try{ // Load and instantiate the TrustDeciderManager impl:
		// Both classes are loaded by name, so this class still loads in a runtime without the SSL
		// classes. This is reached only when Config reports SSL.
		Class managerClass = Class.forName(DEF_MANAGER);
		Manager = (TrustDeciderManager) managerClass.newInstance();

		//Also get a reference to our utility classes key-and-chain generator:
		Class util = Class.forName(UTIL_CLASS);
		// The parameter types must match Util.loadKeyAndChain(String, String[]) exactly, or
		// getDeclaredMethod throws NoSuchMethodException.
		Class[] args = {String.class, String[].class };
		mKeyAndChain = util.getDeclaredMethod(LOAD_KEY_N_CHAIN_METHOD, args);
	    }catch (Throwable e){
		// Any failure leaves Manager or mKeyAndChain null. Initialized is still set below, so the
		// lookup is not retried.
		e.printStackTrace();
	    } // : try
	} else { // There is no SSL in this runtime:
	    Manager = null;
	} // : if
	
	Initialized = true;
    } //: init



    /**
     * Get the singleton TrustDeciderManager for use with SSL sockets created
     * by this Basis server.
     */
    public static TrustDeciderManager 	getManager ()
    {
        return Manager;
    }

    /**
     * Set the singleton instance manually.
     * <p>
     * @param tdm The new singleton instance.
     */
    public static void 	setManager (TrustDeciderManager tdm)
    {
        Manager = tdm;
    }


    /**
     * Set the credentials to be used to verify the identity of this Basis
     * server when creating HTTPS ServerSockets.
     * <p>
     * @param kac The new credentials.
     */
    public static void 	setKeyAndChain (Object kac)
    {
	// Without a manager the credentials are discarded.
	if (Manager != null)
	    Manager.setKeyAndCert(kac);
    }




    /**
     * Get the credentials (key and certificate chain) we are using to identify
     * ourselves to clients.
     */
    public static Object getKeyAndChain ()
    {
	return (Manager != null) ? Manager.getKeyAndCert() : null;
    }




    /**
     * Load a key/chain pair using the Util class.
     * @param key The location of a file containing the private key.
     * @param chain The locations of the certificate files, one certificate per file.
     * @returns The newly loaded KeyAndCert or null if SSL is not present.
     * @throws CertificateException
     * @throws IOException
     * @throws InvalidKeyException
     */
    public static Object		loadKeyAndChain (String key, String[] chain)
	throws CertificateException, IOException, InvalidKeyException
    {
	// Stays null when the loader method was never found.
	Object kac = null;

	try{
	    if (mKeyAndChain != null){
		Object[] parms = {key, chain};
		// The loader is static, so the receiver is null.
		kac = mKeyAndChain.invoke(null, parms);
	    } // : if
	}catch (InvocationTargetException ite){
	    // Unwraps the loader's own exception so that callers see the checked types declared here.
	    // Any other cause falls through, and null is returned.
	    Throwable t= ite.getTargetException();
	    if	    (t instanceof CertificateException) throw (CertificateException) t;
	    else if (t instanceof IOException) throw (IOException) t;
	    else if (t instanceof InvalidKeyException) throw (InvalidKeyException) t;
	}catch (IllegalAccessException e){
		// Ignored; null is returned.
	} // : try

	return kac;
    }








    /**
     * Runs the one-time initialization.
     */
    public static void main (String[] args)
	throws Exception
    {
	init();
    }


    // ----------------------------------------------------------------------
    static boolean 	Initialized;

    /** The singleton instance of the factory-supplied TrustDecider. */
    static TrustDeciderManager 	Manager;


    /** Our default factory implementation:   Fully qualified! */
    final static String DEF_MANAGER = "com.wm.security.wmTrustDeciderManager";

    /** Our default key-and-certificate loader utility:  Fully qualified! */
    final static String UTIL_CLASS = "com.wm.security.Util";

    /** Our default key-and-certificate loader method: */
    final static String LOAD_KEY_N_CHAIN_METHOD = "loadKeyAndChain";

    /** Cached instance of the loadKeyAndChain method. */
    static Method 	mKeyAndChain;

} //: class TrustManager
