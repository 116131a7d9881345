package com.wm.lang.schema.datatypev2.gcType;

import com.wm.lang.schema.datatypev2.AtomicDatatype;

/**
 * The built-in gMonthDay datatype: a day of every year, "--MM-DD" with an optional time zone.
 */
public class WmgMonthDay extends AtomicDatatype
{
	public int getPrimitiveType()
	{
		return 11;
	}

	public int[] getNumValidKeys()
	{
		return ORDER_FACETS;
	}
}
