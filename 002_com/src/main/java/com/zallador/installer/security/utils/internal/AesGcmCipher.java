package com.zallador.installer.security.utils.internal;

import com.zallador.installer.security.exception.EncryptionException;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * This class contains the AES/GCM implementation; the authentication tag is appended to the ciphered data
 */
public class AesGcmCipher {

    private static final String CIPHER = "AES/GCM/NoPadding";

    private static final int TAG_LENGTH_BITS = 128;

    private final SecretKey key;

    public AesGcmCipher(SecretKey key) {
        this.key = key;
    }

    public byte[] encrypt(byte[] in, byte[] iv) throws EncryptionException {
        return callCipher(Cipher.ENCRYPT_MODE, in, iv);
    }

    /**
     * Decrypt bytes; fails when the key is wrong or the data was changed
     */
    public byte[] decrypt(byte[] in, byte[] iv) throws EncryptionException {
        return callCipher(Cipher.DECRYPT_MODE, in, iv);
    }

    private byte[] callCipher(int mode, byte[] in, byte[] iv) throws EncryptionException {
        try {
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(mode, key, new GCMParameterSpec(TAG_LENGTH_BITS, iv));
            return cipher.doFinal(in);
        } catch (GeneralSecurityException e) {
            throw new EncryptionException(e);
        }
    }
}
