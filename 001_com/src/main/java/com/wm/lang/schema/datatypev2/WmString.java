package com.wm.lang.schema.datatypev2;

/**
 * The built-in string datatype: any sequence of characters.
 */
public class WmString extends AtomicDatatype
{
	public int getPrimitiveType()
	{
		return 0;
	}

	public int[] getNumValidKeys()
	{
		// Only the length facets count as valid keys for strings.
		return LENGTH_FACETS;
	}
}
