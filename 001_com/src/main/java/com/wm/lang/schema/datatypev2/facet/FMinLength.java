package com.wm.lang.schema.datatypev2.facet;

import com.wm.lang.schema.datatypev2.cv.CanonicalValue;

/**
 * The minLength facet: a value has at least this many characters (or items of a list).
 */
public class FMinLength extends Facet
{
	public int getFacetType()
	{
		return FACET_MIN_LENGTH;
	}

	public boolean validate(String s, CanonicalValue cValue)
	{
		// Strings count characters, binary values octets, and other values characters of the form.
		return lengthOf(s, cValue) >= count();
	}
}
