/*
 * Decrypts AES-GCM data whose first 12 bytes are the IV. Both the data and the key can be given as
 * raw bytes or as Base64 text. The cipher work is delegated to AesGcmCipher, using a key built by
 * CryptoUtils.
 */
package com.zallador.installer.security;

import com.zallador.installer.security.exception.EncryptionException;
import com.zallador.installer.security.utils.CryptoUtils;
import com.zallador.installer.security.utils.internal.AesGcmCipher;

import java.nio.ByteBuffer;
import java.util.Base64;

import javax.crypto.SecretKey;

public class AESGCMDecrypt {
    public byte[] decryptData (byte[] data, byte[] key) throws EncryptionException {
        ByteBuffer bb = ByteBuffer.wrap(data);

        // The layout is IV then ciphertext, so 40 input bytes give a 12-byte IV and 28 bytes of
        // ciphertext. Input shorter than 12 bytes makes ByteBuffer.get throw
        // BufferUnderflowException.
        byte[] iv = new byte[12];
        bb.get(iv);

        byte[] cipher = new byte[bb.remaining()];
        bb.get(cipher);

        return decrypt(cipher, key, iv);
    }

    public byte[] decryptBase64EncodedData (byte[] data, byte[] key) throws EncryptionException {
        // Both arguments must be Base64 text; the basic decoder throws IllegalArgumentException on
        // invalid characters.
        byte[] decodedData = Base64.getDecoder().decode(data);
        byte[] decodecKey = Base64.getDecoder().decode(key);
        return decryptData(decodedData, decodecKey);
    }
    
    public byte[] decryptBase64EncodedData (String data, String key) throws EncryptionException {
        byte[] decodedData = Base64.getDecoder().decode(data);
        byte[] decodecKey = Base64.getDecoder().decode(key);
        return decryptData(decodedData, decodecKey);
    }

    public byte[] decrypt (byte[] cipheredData, byte[] key, byte[] iv) throws EncryptionException {
        SecretKey secretKey = CryptoUtils.getAESKey(key);
        AesGcmCipher cipher = new AesGcmCipher(secretKey);
        return cipher.decrypt(cipheredData, iv);
    }
}
