package com.wm.lang.schema.datatypev2;

/**
 * The built-in boolean datatype: true, false, 1 or 0.
 */
public class WmBoolean extends AtomicDatatype
{
	public int getPrimitiveType()
	{
		return 1;
	}

	public int[] getNumValidKeys()
	{
		return new int[] {FACET_PATTERN, FACET_WHITE_SPACE};
	}
}
