package com.wm.lang.schema.datatypev2;

/**
 * The built-in QName datatype: a name qualified by a namespace prefix in scope.
 */
public class WmQName extends AtomicDatatype
{
	public int getPrimitiveType()
	{
		// 17 is also the type number VQName uses for QName.
		return 17;
	}

	public int[] getNumValidKeys()
	{
		return LENGTH_FACETS;
	}
}
