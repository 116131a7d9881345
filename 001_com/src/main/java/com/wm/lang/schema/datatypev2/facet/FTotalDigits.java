package com.wm.lang.schema.datatypev2.facet;

import com.wm.lang.schema.datatypev2.cv.CanonicalValue;
import com.wm.lang.schema.datatypev2.cv.VDecimal;

/**
 * The totalDigits facet: a decimal value has at most this many digits.
 */
public class FTotalDigits extends Facet
{
	public int getFacetType()
	{
		return FACET_TOTAL_DIGITS;
	}

	public boolean validate(String s, CanonicalValue cValue)
	{
		// Only decimal values are checked; a value of any other kind passes.
		return !(cValue instanceof VDecimal) || ((VDecimal) cValue).totalDigits() <= count();
	}
}
