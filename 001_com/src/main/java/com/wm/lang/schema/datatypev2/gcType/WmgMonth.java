package com.wm.lang.schema.datatypev2.gcType;

import com.wm.lang.schema.datatypev2.AtomicDatatype;

/**
 * The built-in gMonth datatype: a month of every year, "--MM" with an optional time zone.
 */
public class WmgMonth extends AtomicDatatype
{
	public int getPrimitiveType()
	{
		return 13;
	}

	public int[] getNumValidKeys()
	{
		return ORDER_FACETS;
	}
}
