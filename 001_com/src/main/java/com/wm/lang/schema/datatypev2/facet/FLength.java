package com.wm.lang.schema.datatypev2.facet;

import com.wm.lang.schema.datatypev2.cv.CanonicalValue;

/**
 * The length facet: a value has exactly this many characters (or items of a list).
 */
public class FLength extends Facet
{
	public int getFacetType()
	{
		return FACET_LENGTH;
	}

	public boolean validate(String s, CanonicalValue cValue)
	{
		// lengthOf gives -1 with no value at all, which fails any count from 0.
		return lengthOf(s, cValue) == count();
	}
}
