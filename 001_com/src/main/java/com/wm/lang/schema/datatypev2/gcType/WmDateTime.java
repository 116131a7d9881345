package com.wm.lang.schema.datatypev2.gcType;

import com.wm.lang.schema.datatypev2.AtomicDatatype;

/**
 * The built-in dateTime datatype: "CCYY-MM-DDThh:mm:ss" with an optional time zone.
 */
public class WmDateTime extends AtomicDatatype
{
	public int getPrimitiveType()
	{
		return 6;
	}

	public int[] getNumValidKeys()
	{
		return ORDER_FACETS;
	}
}
