package com.wm.lang.schema.datatypev2.facet;

import com.wm.lang.schema.datatypev2.cv.CanonicalValue;

/**
 * The maxLength facet: a value has at most this many characters (or items of a list).
 */
public class FMaxLength extends Facet
{
	public int getFacetType()
	{
		return FACET_MAX_LENGTH;
	}

	public boolean validate(String s, CanonicalValue cValue)
	{
		// Strings count characters, binary values octets, and other values characters of the form.
		return lengthOf(s, cValue) <= count();
	}
}
