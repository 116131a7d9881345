package com.wm.lang.schema.datatypev2;

/**
 * The built-in decimal datatype: decimal numbers of any size and precision.
 */
public class WmDecimal extends AtomicDatatype
{
	public int getPrimitiveType()
	{
		return 4;
	}

	public int[] getNumValidKeys()
	{
		return new int[] {FACET_PATTERN, FACET_ENUMERATION, FACET_MIN_INCLUSIVE, FACET_MIN_EXCLUSIVE, FACET_MAX_INCLUSIVE, FACET_MAX_EXCLUSIVE, FACET_TOTAL_DIGITS, FACET_FRACTION_DIGITS, FACET_WHITE_SPACE};
	}
}
