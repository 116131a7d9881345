package com.wm.lang.schema.datatypev2;

/**
 * The built-in float datatype: 32-bit floating point numbers, INF, -INF and NaN.
 */
public class WmFloat extends AtomicDatatype
{
	public int getPrimitiveType()
	{
		return 2;
	}

	public int[] getNumValidKeys()
	{
		return ORDER_FACETS;
	}
}
