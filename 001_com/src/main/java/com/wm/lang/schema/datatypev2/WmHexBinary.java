package com.wm.lang.schema.datatypev2;

/**
 * The built-in hexBinary datatype: octets written as hexadecimal digits; its length facets count octets.
 */
public class WmHexBinary extends AtomicDatatype
{
	public int getPrimitiveType()
	{
		return 14;
	}

	public int[] getNumValidKeys()
	{
		return LENGTH_FACETS;
	}
}
