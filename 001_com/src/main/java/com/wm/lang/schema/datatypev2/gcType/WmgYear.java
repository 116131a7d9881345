package com.wm.lang.schema.datatypev2.gcType;

import com.wm.lang.schema.datatypev2.AtomicDatatype;

/**
 * The built-in gYear datatype: a year, "CCYY" with an optional time zone.
 */
public class WmgYear extends AtomicDatatype
{
	public int getPrimitiveType()
	{
		return 10;
	}

	public int[] getNumValidKeys()
	{
		return ORDER_FACETS;
	}
}
