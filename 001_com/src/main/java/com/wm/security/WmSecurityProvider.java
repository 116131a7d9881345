/*
 * Provides the IAIK SSL security provider, getting its ciphers from a chosen JCE provider.
 * getInstance creates one shared instance and registers it with SecurityProvider.
 * registerProviderForKey maps a key class name to a provider name. getCipher uses that map for RSA
 * PKCS#1 ciphers and falls back to the Entrust provider.
 */
package com.wm.security;

import iaik.security.ssl.IaikProvider;
import iaik.security.ssl.SecurityProvider;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

public final class WmSecurityProvider extends IaikProvider
{
    // ----------------------------------------------------------------------

    public static synchronized WmSecurityProvider getInstance (String name)
    {
	// The name passed on the first call is never read, and later calls return the existing
	// instance.
	if (_instance == null)
	    _instance = new WmSecurityProvider(name);

	return _instance;
    }

    // ----------------------------------------------------------------------

    private WmSecurityProvider (String name)
    {
	// Once the instance is built, it becomes the active IAIK provider.
	SecurityProvider.setSecurityProvider(this);
    }

    // ----------------------------------------------------------------------

    public static void registerProviderForKey (String keyType, String provider)
    {
	_listenerProfileRegistry.put(keyType, provider);
    }


    // ----------------------------------------------------------------------

    protected Cipher getCipher (String transformation,
				    int            opmode,
				    Key            key,
				    AlgorithmParameterSpec spec,
				    SecureRandom   random)
	throws GeneralSecurityException
    {
	boolean doPKCS = false;
	String name = null;
	// Only these two transformations check the registry, using the key's runtime class name. For
	// example, a key whose class was registered with provider P sets name to P and doPKCS to true.
	if(transformation.equals("RSA/ECB/PKCS1Padding/Decrypt") || transformation.equals("RSA/1/PKCS1Padding")) {
	    String keyClass = key.getClass().getName();
	    if(_listenerProfileRegistry.containsKey(keyClass)) {
		name = (String)_listenerProfileRegistry.get(keyClass);
		doPKCS = true;
	    }
	}
        // The Decrypt-suffixed form becomes plain RSA/ECB/PKCS1Padding before the JCE lookup.
        if(transformation.startsWith("RSA/ECB/PKCS1Padding"))
            transformation = "RSA/ECB/PKCS1Padding";

        Cipher cipher = null;
        if(doPKCS)
            try {
            String temp = null;
            // The accelerator property overrides the registered name; nCipherKM is used when both
            // are null.
            if (com.wm.util.Config.getProperty("watt.ssl.accelerator.provider") != null) {
                temp = com.wm.util.Config.getProperty("watt.ssl.accelerator.provider");
            } else {
                temp = name;
            }

            if (temp == null) {
                temp = "nCipherKM";
            }
            
            cipher = Cipher.getInstance(transformation, temp);
        }
        catch(Exception e) {
        	if (_debug) e.printStackTrace();
        }
        // Runs when no registered provider applied or its lookup threw.
        if(cipher == null){
            try{
                cipher = Cipher.getInstance(transformation, "Entrust");
            }
            catch(Throwable t){
            	if (_debug) t.printStackTrace();
            }
        }
        if(cipher != null && opmode != CIPHER_NONE){
            try{
                // Encryption uses mode 1 (Cipher.ENCRYPT_MODE); any other mode uses 2
                // (DECRYPT_MODE). Exceptions from init are caught and the cipher is still
                // returned.
                int oper = opmode != CIPHER_ENCRYPT ? 2 : 1;
                cipher.init(oper, key, spec, random);
            }
            catch(Throwable t1) { }
        }
        return cipher;
    }

    public static void setDebug(boolean d){
        _debug = d;
    }

    // ----------------------------------------------------------------------

    private static boolean _debug = false;

    /**
     * Static map from key class names to provider names, shared by registerProviderForKey and
     * getCipher.
     */
    protected static final Map _listenerProfileRegistry = new HashMap(3);

    // ----------------------------------------------------------------------

    private static WmSecurityProvider    _instance;
}
