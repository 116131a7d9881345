// Stand-in for IAIK-JCE's ASN1: a small DER reader giving the components of a structure and their values.
package iaik.asn1;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ASN1
{
	private final int tag;
	private final byte[] content;
	private final int end;
	private final List<ASN1> components = new ArrayList<ASN1>();

	public ASN1(byte[] der) throws CodingException {
		this(der, 0, der.length);
	}

	private ASN1(byte[] d, int off, int limit) throws CodingException {
		if (off + 2 > limit)
			throw new CodingException("DER data is truncated");
		tag = d[off++] & 0xff;
		if ((tag & 0x1f) == 0x1f)
			throw new CodingException("DER tag form not supported");
		int len = d[off++] & 0xff;
		if (len > 0x7f) {
			int n = len & 0x7f;
			if (n == 0 || n > 4 || off + n > limit)
				throw new CodingException("DER length is invalid");
			for (len = 0; n > 0; n--)
				len = (len << 8) | (d[off++] & 0xff);
		}
		if (len < 0 || off + len > limit)
			throw new CodingException("DER data is truncated");
		content = Arrays.copyOfRange(d, off, off + len);
		end = off + len;
		if ((tag & 0x20) != 0) { // constructed: read the components
			for (int p = 0; p < len; ) {
				ASN1 c = new ASN1(content, p, len);
				components.add(c);
				p = c.end;
			}
		}
	}

	public ASN1 getComponentAt(int index) throws CodingException {
		if (index < 0 || index >= components.size())
			throw new CodingException("No ASN.1 component at " + index);
		return components.get(index);
	}

	/** An INTEGER as BigInteger, anything else as its content octets. */
	public Object getValue() {
		return tag == 0x02 ? (Object) new BigInteger(content) : content.clone();
	}
}
