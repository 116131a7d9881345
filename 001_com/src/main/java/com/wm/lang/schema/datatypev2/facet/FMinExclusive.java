package com.wm.lang.schema.datatypev2.facet;

import com.wm.lang.schema.datatypev2.cv.CanonicalValue;

/**
 * The minExclusive facet: a value is greater than this one.
 */
public class FMinExclusive extends Facet
{
	public int getFacetType()
	{
		return FACET_MIN_EXCLUSIVE;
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
		return cValue != null && cValue.greaterThan(_value);
	}
}
