package com.wm.lang.schema.datatypev2;

/**
 * The built-in NOTATION datatype: the QName of a notation.
 */
public class WmNotation extends AtomicDatatype
{
	public int getPrimitiveType()
	{
		// 18 is also the type number VQName uses for NOTATION.
		return 18;
	}

	public int[] getNumValidKeys()
	{
		return LENGTH_FACETS;
	}
}
