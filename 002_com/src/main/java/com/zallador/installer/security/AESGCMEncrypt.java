/*
 * Encrypts data with AES-GCM under a fresh random nonce from CryptoUtils and returns the result in
 * a DataWrapper that also carries the key and IV. encryptDataWithPrefixIV puts the IV in front of
 * the ciphertext, which is the layout AESGCMDecrypt.decryptData splits apart. Its public overload
 * generates a random AES key, so the caller must read the key back from the wrapper.
 */
package com.zallador.installer.security;

import com.zallador.installer.security.exception.EncryptionException;
import com.zallador.installer.security.utils.CryptoUtils;
import com.zallador.installer.security.utils.internal.AesGcmCipher;

import java.nio.ByteBuffer;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import javax.crypto.SecretKey;

public class AESGCMEncrypt {

    /**
     * Returns ciphertext without the IV, so the caller must keep the IV from getIv alongside it.
     */
    DataWrapper encryptData (byte[] data, byte[] key) throws EncryptionException, NoSuchAlgorithmException {
        byte[] iv = CryptoUtils.getRandomNonce();
        byte[] cipheredData = encrypt(data, key, iv);
        return new DataWrapper(cipheredData, key, iv );
    }

    public DataWrapper encryptDataWithPrefixIV (byte[] data) throws NoSuchAlgorithmException, EncryptionException {
        // The generated key exists only in the returned wrapper; without it the data cannot be
        // decrypted.
        SecretKey key = CryptoUtils.getRandomAESKey();
        return encryptDataWithPrefixIV(data, key.getEncoded());
    }

    DataWrapper encryptDataWithPrefixIV (byte[] data, byte[] key) throws EncryptionException {
        byte[] iv = CryptoUtils.getRandomNonce();
        byte[] encryptedData = encrypt(data, key, iv);
        // The buffer is sized to hold the IV plus the ciphertext exactly, with the IV written
        // first.
        byte[] encryptedDataWithIV = ByteBuffer.allocate(encryptedData.length + iv.length)
                .put(iv)
                .put(encryptedData)
                .array();
        return new DataWrapper(encryptedDataWithIV, key, iv );
    }

    byte[] encrypt(byte[] data, byte[] key, byte[] iv) throws EncryptionException {
        SecretKey cryptoKey = CryptoUtils.getAESKey(key);
        AesGcmCipher cipher = new AesGcmCipher(cryptoKey);
        return cipher.encrypt(data, iv);
    }

    /**
     * This is an inner, non-static class, so each instance belongs to an AESGCMEncrypt object.
     * Arrays are cloned on the way in and on the way out, so callers cannot change the stored
     * bytes.
     */
    public class DataWrapper{
        byte[] iv;
        byte[] key;
        byte[] cipheredData;

        DataWrapper(byte[] cipheredData, byte[] key, byte[] iv){
            this.iv = iv.clone();
            this.key = key.clone();
            this.cipheredData = cipheredData.clone();
        }

        public byte[] getIv() {
            return iv.clone();
        }

        public byte[] getKey() {
            return key.clone();
        }

        public byte[] getCipheredData() {
            return cipheredData.clone();
        }

        public String getEncodedKey(){
            // Padding is dropped here; Java's basic Base64 decoder, used by AESGCMDecrypt, accepts
            // unpadded input.
            return Base64.getEncoder().withoutPadding().encodeToString(key);
        }
    }

}
