/*
 * Both encrypt and decrypt derive the key material afresh from the master password that
 * installerAccess supplies at the moment of the call, so that password must be set before either
 * runs, and a value only decrypts under the master password it was encrypted with. decrypt tells a
 * wrong master password (null) apart from a value that is not Base64 (IOException).
 */
package com.wm.distman.install;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.BadPaddingException;

import com.zallador.fixinstall.sum.credentials.helper.encryption.internal.AesCbcPkcs5Cipher;
import com.zallador.fixinstall.sum.credentials.helper.exceptions.EncryptionException;

/**
 * Encrypts the passwords written into install scripts (stored there as "@secure@" + the
 * result) under the master password: AES/CBC/PKCS5 whose key and IV are the two halves of
 * the SHA-256 of the master password, Base64 encoded.
 */
public class InstallerPasswordManager
{
    private IInstallerAccess installerAccess;

    public InstallerPasswordManager(IInstallerAccess installerAccess)
    {
        this.installerAccess = installerAccess;
    }

    public String encrypt(char[] password) throws NoSuchAlgorithmException, IOException, EncryptionException
    {
        byte[] digest = masterDigest();
        ByteBuffer bb = StandardCharsets.UTF_8.encode(CharBuffer.wrap(password));
        // The encoder's backing array can be longer than the encoded text, so only the bytes up to
        // the limit are the password.
        byte[] plain = Arrays.copyOf(bb.array(), bb.limit());
        try {
            // The IV is fixed by the digest, so the same password under the same master password
            // always encrypts to the same string.
            byte[] encrypted = new AesCbcPkcs5Cipher(digest).encrypt(plain, Arrays.copyOfRange(digest, 16, 32));
            return Base64.getEncoder().encodeToString(encrypted);
        } catch (GeneralSecurityException gse) {
            throw new EncryptionException(gse);
        } finally {
            // Runs on failure too, so the plaintext copy never outlives the call.
            Arrays.fill(plain, (byte) 0);
        }
    }

    /**
     * @return the password, or null if the value cannot be decrypted with the master password
     */
    public char[] decrypt(String encrypted) throws GeneralSecurityException, IOException, EncryptionException
    {
        byte[] digest = masterDigest();
        byte[] data;
        try {
            // Trimming lets a value keep surrounding whitespace from the script line.
            data = Base64.getDecoder().decode(encrypted.trim());
        } catch (IllegalArgumentException iae) {
            throw new IOException("not a Base64 value: " + iae.getMessage());
        }
        byte[] plain;
        try {
            plain = new AesCbcPkcs5Cipher(digest).decrypt(data, Arrays.copyOfRange(digest, 16, 32));
        } catch (BadPaddingException bpe) {
            DebugLog.debug(DebugLog.SEVERITY_WARNING, "IPM> value does not decrypt with the master password");
            return null;
        }
        CharBuffer cb = StandardCharsets.UTF_8.decode(ByteBuffer.wrap(plain));
        Arrays.fill(plain, (byte) 0);
        return Arrays.copyOf(cb.array(), cb.limit());
    }

    private byte[] masterDigest() throws NoSuchAlgorithmException, EncryptionException
    {
        char[] master = installerAccess.getMasterPassword();
        // Checked before any data is touched, so neither method can run without a master password.
        if (master == null)
            throw new EncryptionException("no master password given");
        ByteBuffer bb = StandardCharsets.UTF_8.encode(CharBuffer.wrap(master));
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        // Only the bytes up to the limit are hashed; trailing spare capacity in the array would
        // change the digest.
        md.update(bb.array(), 0, bb.limit());
        return md.digest();
    }
}
