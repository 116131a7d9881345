// Stand-in for IAIK-JCE's PrivateKeyInfo: reads a PKCS#8 private key through the JDK's KeyFactory.
package iaik.pkcs.pkcs8;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

public class PrivateKeyInfo
{
	private static final String[] ALGORITHMS = { "RSA", "DSA", "EC", "DH" };

	public static PrivateKey getPrivateKey(byte[] pkcs8) throws InvalidKeyException {
		PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(pkcs8);
		for (String algorithm : ALGORITHMS) {
			try {
				return KeyFactory.getInstance(algorithm).generatePrivate(spec);
			} catch (GeneralSecurityException e) {
				// not a key of this algorithm: try the next
			}
		}
		throw new InvalidKeyException("Not a PKCS#8 encoded private key");
	}
}
