package com.wm.lang.schema.datatypev2.facet;

import com.wm.lang.schema.datatypev2.cv.CanonicalValue;

/**
 * The minInclusive facet: a value is not less than this one.
 */
public class FMinInclusive extends Facet
{
	public int getFacetType()
	{
		return FACET_MIN_INCLUSIVE;
	}

	/**
	 * The bound is read as the datatype's primitive type, not as a decimal count.
	 */
	int getValueType()
	{
		return _pType;
	}

	public boolean validate(String s, CanonicalValue cValue)
	{
		// A value that failed to parse is null and fails the bound.
		return cValue != null && cValue.greaterThanOrEqualTo(_value);
	}
}
