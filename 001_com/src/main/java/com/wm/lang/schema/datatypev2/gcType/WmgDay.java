package com.wm.lang.schema.datatypev2.gcType;

import com.wm.lang.schema.datatypev2.AtomicDatatype;

/**
 * The built-in gDay datatype: a day of every month, "---DD" with an optional time zone.
 */
public class WmgDay extends AtomicDatatype
{
	public int getPrimitiveType()
	{
		return 12;
	}

	public int[] getNumValidKeys()
	{
		return ORDER_FACETS;
	}
}
