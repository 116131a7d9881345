// Stand-in for IAIK-JCE's RSAPrivateKey: an RSA CRT private key made by the JDK's KeyFactory.
package iaik.security.rsa;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.RSAPrivateCrtKeySpec;

public class RSAPrivateKey implements RSAPrivateCrtKey
{
	private static final long serialVersionUID = 1L;

	private final RSAPrivateCrtKey key;

	/**
	 * This stub takes only a CRT key spec; the real class also has other constructors, such as one
	 * from encoded bytes.
	 */
	public RSAPrivateKey(RSAPrivateCrtKeySpec spec) throws InvalidKeyException {
		try {
			key = (RSAPrivateCrtKey) KeyFactory.getInstance("RSA").generatePrivate(spec);
		} catch (GeneralSecurityException e) {
			throw new InvalidKeyException(e.getMessage());
		}
	}

	public BigInteger getModulus() { return key.getModulus(); }
	public BigInteger getPrivateExponent() { return key.getPrivateExponent(); }
	public BigInteger getPublicExponent() { return key.getPublicExponent(); }
	public BigInteger getPrimeP() { return key.getPrimeP(); }
	public BigInteger getPrimeQ() { return key.getPrimeQ(); }
	public BigInteger getPrimeExponentP() { return key.getPrimeExponentP(); }
	public BigInteger getPrimeExponentQ() { return key.getPrimeExponentQ(); }
	public BigInteger getCrtCoefficient() { return key.getCrtCoefficient(); }
	public String getAlgorithm() { return key.getAlgorithm(); }
	public String getFormat() { return key.getFormat(); }
	public byte[] getEncoded() { return key.getEncoded(); }
}
