// Stand-in for IAIK-JCE's CodingException: thrown when DER data cannot be read.
package iaik.asn1;

public class CodingException extends Exception
{
	private static final long serialVersionUID = 1L;

	public CodingException(String message) {
		super(message);
	}
}
