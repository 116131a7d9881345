// Stand-in for IAIK-JCE's ASN1InputStream: the stream a DER or PEM structure is read from; the JDK readers
// it is handed to tell the two encodings apart.
package iaik.utils;

import java.io.FilterInputStream;
import java.io.InputStream;

public class ASN1InputStream extends FilterInputStream
{
	public ASN1InputStream(InputStream in) {
		super(in);
	}
}
