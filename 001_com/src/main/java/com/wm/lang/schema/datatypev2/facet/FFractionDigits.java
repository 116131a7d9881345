package com.wm.lang.schema.datatypev2.facet;

import com.wm.lang.schema.datatypev2.cv.CanonicalValue;
import com.wm.lang.schema.datatypev2.cv.VDecimal;

/**
 * The fractionDigits facet: a decimal value has at most this many digits after the point.
 */
public class FFractionDigits extends Facet
{
	public int getFacetType()
	{
		return FACET_FRACTION_DIGITS;
	}

	public boolean validate(String s, CanonicalValue cValue)
	{
		// Only decimal values are checked; a value of any other kind passes.
		return !(cValue instanceof VDecimal) || ((VDecimal) cValue).fractionDigits() <= count();
	}
}
