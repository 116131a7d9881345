package com.wm.lang.schema.datatypev2;

/**
 * The built-in double datatype: 64-bit floating point numbers, INF, -INF and NaN.
 */
public class WmDouble extends AtomicDatatype
{
	public int getPrimitiveType()
	{
		return 3;
	}

	public int[] getNumValidKeys()
	{
		return ORDER_FACETS;
	}
}
