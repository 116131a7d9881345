package com.wm.lang.schema.datatypev2;

import com.wm.lang.ns.NSRecord;

/**
 * The built-in decimal datatype: decimal numbers of any size and precision.
 */
public class WmDecimal extends Datatype
{
	public int getPrimitiveType()
	{
		return 4;
	}

	public int[] getNumValidKeys()
	{
		return new int[] {FACET_PATTERN, FACET_ENUMERATION, FACET_MIN_INCLUSIVE, FACET_MIN_EXCLUSIVE, FACET_MAX_INCLUSIVE, FACET_MAX_EXCLUSIVE, FACET_TOTAL_DIGITS, FACET_FRACTION_DIGITS, FACET_WHITE_SPACE};
	}

	public int[] getNumInValidKeys()
	{
		return new int[] {FACET_LENGTH, FACET_MIN_LENGTH, FACET_MAX_LENGTH};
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
