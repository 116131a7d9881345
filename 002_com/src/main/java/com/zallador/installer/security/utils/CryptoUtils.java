/*
 * Builds AES keys and GCM nonces from one shared SecureRandom. A key is either wrapped from bytes
 * the caller supplies or freshly generated at 256 bits. Each nonce is 12 new random bytes.
 */
package com.zallador.installer.security.utils;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keys and nonces for the AES/GCM encryption
 */
public final class CryptoUtils {

    private static final String AES = "AES";
    private static final int AES_KEY_BITS = 256;
    /**
     * 12 bytes is the 96-bit nonce length that GCM uses directly. Every call to getRandomNonce
     * must yield a fresh value for the same key.
     */
    private static final int GCM_NONCE_BYTES = 12;

    private static final SecureRandom RANDOM = new SecureRandom();

    private CryptoUtils() {}

    public static SecretKey getAESKey(byte[] key) {
        // The bytes are used as given, and their length sets the AES key size: for example, 32
        // bytes gives AES-256.
        return new SecretKeySpec(key, AES);
    }

    public static SecretKey getRandomAESKey() throws NoSuchAlgorithmException {
        KeyGenerator keyGenerator = KeyGenerator.getInstance(AES);
        keyGenerator.init(AES_KEY_BITS, RANDOM);
        return keyGenerator.generateKey();
    }

    public static byte[] getRandomNonce() {
        byte[] nonce = new byte[GCM_NONCE_BYTES];
        RANDOM.nextBytes(nonce);
        return nonce;
    }
}
