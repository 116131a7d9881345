package com.zallador.fixinstall.sum.credentials.helper.encryption.internal;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * This class contains the P5CBC AES implementation
 *
 */
public class AesCbcPkcs5Cipher {

	private final static String CIPHER = "AES/CBC/PKCS5PADDING";

	private final static String ALG_NAME = "AES";

	/**
	 * key used for P5CBC AES encyrption
	 */
	private byte[] key;

	/**
	 * The key is copied, so later changes to the caller's array do not affect this cipher. It must
	 * hold at least 16 bytes.
	 */
	public AesCbcPkcs5Cipher(byte[] key) {
		this.key = key.clone();
	}

	/**
	 * Encrypt bytes
	 * 
	 * @param in data to encrypt
	 * @param iv Initialization Vector
	 * @return ecnrypted data
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchPaddingException
	 * @throws InvalidAlgorithmParameterException
	 */
	public byte[] encrypt(byte[] in, byte[] iv)
			throws IllegalBlockSizeException, BadPaddingException, InvalidKeyException, NoSuchAlgorithmException,
			NoSuchPaddingException, InvalidAlgorithmParameterException {
		// With PKCS5 padding the output always grows to the next multiple of 16 bytes: 20 bytes of
		// input give 32, and 16 bytes also give 32.
		return callCipher(Cipher.ENCRYPT_MODE, in, iv);
	}

	/**
	 * Decrypt bytes
	 * 
	 * @param in data to decrypt
	 * @param iv Initialization Vector
	 * @return decrypted data
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchPaddingException
	 * @throws InvalidAlgorithmParameterException
	 */
	public byte[] decrypt(byte[] in, byte[] iv)
			throws IllegalBlockSizeException, BadPaddingException, InvalidKeyException, NoSuchAlgorithmException,
			NoSuchPaddingException, InvalidAlgorithmParameterException {
		// Input whose length is not a multiple of 16 fails with IllegalBlockSizeException. A wrong
		// key or IV usually ends in BadPaddingException.
		return callCipher(Cipher.DECRYPT_MODE, in, iv);
	}

	/**
	 * Encrypt/decrypt bytes with CipherInit mode
	 * 
	 * @param mode CipherInit mode - Data encryption(Cipher.ENCRYPT_MODE) or
	 *             decryption(Cipher.DECRYPT_MODE)
	 * @param in   data to encyrpt/decrypt
	 * @param iv   Initialization Vector
	 * @return data encyrpted/decrypted
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchPaddingException
	 * @throws InvalidAlgorithmParameterException
	 */
	public byte[] callCipher(int mode, byte[] in, byte[] iv) throws IllegalBlockSizeException, BadPaddingException,
			InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException {
		// A new Cipher is created and initialised on every call, so no state is shared between
		// calls on this object.
		Cipher chiper = getChiper(mode, key, iv);
		return chiper.doFinal(in);
	}

	/**
	 * Creates cipher to for encryption/decryption
	 * 
	 * @param mode     - Data encryption(Cipher.ENCRYPT_MODE) or
	 *                 decryption(Cipher.DECRYPT_MODE)
	 * @param key      key used fore encryption/decryption operation; only the first 16 bytes are used
	 * @param iv       Initialization Vector
	 * @return the initialized cipher
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchPaddingException
	 * @throws InvalidKeyException
	 * @throws InvalidAlgorithmParameterException
	 */
	private Cipher getChiper(int mode, byte[] key, byte[] iv)
			throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException {
		// CBC needs a 16-byte IV; any other length makes init throw
		// InvalidAlgorithmParameterException.
		IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
		Cipher cipher = Cipher.getInstance(CIPHER);

		// Only bytes 0 to 15 of the key are used, giving AES-128; any further bytes are ignored. A
		// key shorter than 16 bytes makes this constructor throw IllegalArgumentException.
		SecretKeySpec skeySpec = new SecretKeySpec(key, 0, 16, ALG_NAME);

		cipher.init(mode, skeySpec, ivParameterSpec);
		return cipher;
	}

}
