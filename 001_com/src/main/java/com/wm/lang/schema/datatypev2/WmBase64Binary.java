package com.wm.lang.schema.datatypev2;

/**
 * The built-in base64Binary datatype: octets written in Base64; its length facets count octets.
 */
public class WmBase64Binary extends AtomicDatatype
{
	public int getPrimitiveType()
	{
		return 15;
	}

	public int[] getNumValidKeys()
	{
		return LENGTH_FACETS;
	}
}
