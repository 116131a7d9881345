package com.wm.lang.schema.datatypev2.gcType;

import com.wm.lang.schema.datatypev2.AtomicDatatype;

/**
 * The built-in date datatype: "CCYY-MM-DD" with an optional time zone.
 */
public class WmDate extends AtomicDatatype
{
	public int getPrimitiveType()
	{
		return 8;
	}

	public int[] getNumValidKeys()
	{
		return ORDER_FACETS;
	}
}
