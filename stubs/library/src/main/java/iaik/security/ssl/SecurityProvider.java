// Stand-in for iSaSiLk's SecurityProvider: where the SSL layer takes its ciphers from; hands on to the JCA.
package iaik.security.ssl;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;

public class SecurityProvider
{
	public static final int CIPHER_NONE = 0;
	public static final int CIPHER_ENCRYPT = 1;
	public static final int CIPHER_DECRYPT = 2;

	private static SecurityProvider provider = new SecurityProvider();

	/**
	 * The provider is only stored: nothing in this stub reads it back, since the SSL classes here
	 * run on JSSE and never ask it for ciphers.
	 */
	public static synchronized void setSecurityProvider(SecurityProvider p) {
		provider = p;
	}

	protected Cipher getCipher(String transformation, int opmode, Key key, AlgorithmParameterSpec spec,
			SecureRandom random) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance(transformation);
		if (opmode != CIPHER_NONE)
			cipher.init(opmode == CIPHER_ENCRYPT ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, key, spec, random);
		return cipher;
	}
}
