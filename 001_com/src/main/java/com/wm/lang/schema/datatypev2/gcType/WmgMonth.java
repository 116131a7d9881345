package com.wm.lang.schema.datatypev2.gcType;

import com.wm.lang.ns.NSRecord;
import com.wm.lang.schema.datatypev2.DTUtil;
import com.wm.lang.schema.datatypev2.Datatype;

/**
 * The built-in gMonth datatype: a month of every year, "--MM" with an optional time zone.
 */
public class WmgMonth extends Datatype
{
	public int getPrimitiveType()
	{
		return 13;
	}

	public int[] getNumValidKeys()
	{
		return new int[] {FACET_PATTERN, FACET_ENUMERATION, FACET_MIN_INCLUSIVE, FACET_MIN_EXCLUSIVE, FACET_MAX_INCLUSIVE, FACET_MAX_EXCLUSIVE, FACET_WHITE_SPACE};
	}

	public int[] getNumInValidKeys()
	{
		return new int[] {FACET_LENGTH, FACET_MIN_LENGTH, FACET_MAX_LENGTH, FACET_TOTAL_DIGITS, FACET_FRACTION_DIGITS};
	}

	public NSRecord getFacetsMetadata()
	{
		return DTUtil.facetsMetadata(getNumValidKeys());
	}

	public boolean equals(String in1, String in2)
	{
		return DTUtil.equalValues(getPrimitiveType(), in1, in2);
	}
}
