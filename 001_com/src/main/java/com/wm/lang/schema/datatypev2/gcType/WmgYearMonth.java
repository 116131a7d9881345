package com.wm.lang.schema.datatypev2.gcType;

import com.wm.lang.schema.datatypev2.AtomicDatatype;

/**
 * The built-in gYearMonth datatype: a month of a year, "CCYY-MM" with an optional time zone.
 */
public class WmgYearMonth extends AtomicDatatype
{
	public int getPrimitiveType()
	{
		return 9;
	}

	public int[] getNumValidKeys()
	{
		return ORDER_FACETS;
	}
}
