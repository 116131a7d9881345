package com.wm.lang.schema.datatypev2.gcType;

import com.wm.lang.schema.datatypev2.AtomicDatatype;

/**
 * The built-in time datatype: "hh:mm:ss" with an optional time zone.
 */
public class WmTime extends AtomicDatatype
{
	public int getPrimitiveType()
	{
		return 7;
	}

	public int[] getNumValidKeys()
	{
		return ORDER_FACETS;
	}
}
