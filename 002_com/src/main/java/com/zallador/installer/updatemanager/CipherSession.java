package com.zallador.installer.updatemanager;

import com.zallador.fixinstall.sum.credentials.helper.encryption.internal.AesCbcP5MasterPassword;
import com.zallador.fixinstall.sum.credentials.helper.encryption.internal.AesCbcPkcs5Cipher;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

/**
 * Encrypts the credentials written into the Update Manager script (AES/CBC/PKCS5, a random IV in front
 * of the data, Base64). The key is the SHA-256 of a random master password of this session, which
 * {@link #initialize()} writes into the password file Update Manager reads: {@value #PASSWORD_FILE_NAME}
 * in the temp directory, readable by its owner only and removed when the installer exits.
 */
public class CipherSession {

	static final String PASSWORD_FILE_NAME = "sumCredentials.pwd";

	private static final int IV_LENGTH = 16;

	private AesCbcPkcs5Cipher cipher;

	public void initialize() {
		char[] password = new AesCbcP5MasterPassword().getPassword();
		File passwordFile = new File(System.getProperty("java.io.tmpdir"), PASSWORD_FILE_NAME);
		try {
			// Deleting first keeps createFile from failing on a file left by an earlier run, and
			// gives the new file fresh permissions.
			Files.deleteIfExists(passwordFile.toPath());
			Files.createFile(passwordFile.toPath());
			// Read access is first removed for everyone, then granted to the owner only; in the
			// other order the owner would lose it as well.
			passwordFile.setReadable(false, false);
			passwordFile.setReadable(true, true);
			// The file is removed only when the JVM exits normally.
			passwordFile.deleteOnExit();
			try (Writer writer = new OutputStreamWriter(Files.newOutputStream(passwordFile.toPath()), StandardCharsets.UTF_8)) {
				writer.write(password);
			}
			// The key is hashed from the same characters the file holds, as UTF-8, so anyone who
			// reads the file can derive it.
			byte[] key = MessageDigest.getInstance("SHA-256").digest(new String(password).getBytes(StandardCharsets.UTF_8));
			cipher = new AesCbcPkcs5Cipher(key);
		} catch (IOException | GeneralSecurityException e) {
			throw new IllegalStateException("Cannot initialize the cipher session", e);
		}
	}

	/**
	 * @param plainText the text to encrypt, null counts as empty
	 * @return Base64 of the IV followed by the encrypted text
	 */
	public String encrypt(String plainText) {
		// initialize must run first, because cipher stays null until then.
		byte[] iv = new byte[IV_LENGTH];
		// A fresh IV per call makes equal texts encrypt differently; the reader takes the first 16
		// bytes as the IV.
		new SecureRandom().nextBytes(iv);
		try {
			// Example: "abc" pads to one 16-byte block, 16 IV bytes are added in front, and 32
			// bytes become 44 Base64 characters.
			byte[] encrypted = cipher.encrypt((plainText == null ? "" : plainText).getBytes(StandardCharsets.UTF_8), iv);
			byte[] result = new byte[IV_LENGTH + encrypted.length];
			System.arraycopy(iv, 0, result, 0, IV_LENGTH);
			System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
			return Base64.getEncoder().encodeToString(result);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("Cannot encrypt", e);
		}
	}
}
