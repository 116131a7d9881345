package com.wm.lang.schema.datatypev2.facet;

import com.wm.lang.schema.datatypev2.cv.CanonicalValue;

/**
 * The whiteSpace facet: how a value is normalized before the other facets see it, held as 1 collapse, 2 replace or 3 preserve. It rejects no value.
 */
public class FWhiteSpace extends Facet
{
	public int getFacetType()
	{
		return FACET_WHITE_SPACE;
	}

	public boolean validate(String s, CanonicalValue cValue)
	{
		// Normalizing is done before validation, so this check always passes.
		return true;
	}
}
