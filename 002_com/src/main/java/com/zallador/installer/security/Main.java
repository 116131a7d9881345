/*
 * Command-line entry that decrypts a Base64, IV-prefixed AES-GCM password with a Base64 key and
 * writes the plaintext to a file. The arguments are the ciphertext, the key and the output path,
 * in that order.
 */
package com.zallador.installer.security;

import com.zallador.installer.security.exception.EncryptionException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class Main {

    public static void main (String[] args) {
        // Fewer than three arguments throw ArrayIndexOutOfBoundsException before any work is done.
        String encryptedPassword = args[0];
        String decryptKey = args[1];
        String filePath = args[2];
        AESGCMDecrypt decrypt = new AESGCMDecrypt();
        try {
            // String and byte conversions use the platform default charset. Base64 and short-input
            // errors are unchecked, so they escape the catch below.
            String plainPassword = new String(decrypt.decryptBase64EncodedData(encryptedPassword.getBytes(), decryptKey.getBytes()));
            Files.write(Paths.get(filePath), plainPassword.getBytes());
        } catch (EncryptionException | IOException e) {
            // the failure is reported
            System.err.println("Failed to decrypt and write password: " + e.getMessage());
        }
    }
}
