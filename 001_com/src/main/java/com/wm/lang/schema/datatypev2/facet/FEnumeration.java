package com.wm.lang.schema.datatypev2.facet;

import com.wm.lang.schema.datatypev2.cv.CanonicalValue;

/**
 * One value of the enumeration facet: a value of the datatype equal to it is allowed.
 */
public class FEnumeration extends Facet
{
	public int getFacetType()
	{
		return FACET_ENUMERATION;
	}

	int getValueType()
	{
		return _pType;
	}

	public boolean validate(String s, CanonicalValue cValue)
	{
		// A value that failed to parse is null here and never matches.
		return cValue != null && cValue.equals(_value);
	}
}
