package com.wm.lang.schema.datatypev2;

/**
 * The built-in anyURI datatype: a URI reference.
 */
public class WmAnyUri extends AtomicDatatype
{
	public int getPrimitiveType()
	{
		return 16;
	}

	public int[] getNumValidKeys()
	{
		return LENGTH_FACETS;
	}
}
