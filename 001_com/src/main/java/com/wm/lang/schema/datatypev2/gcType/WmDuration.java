package com.wm.lang.schema.datatypev2.gcType;

import com.wm.lang.schema.datatypev2.AtomicDatatype;

/**
 * The built-in duration datatype: "PnYnMnDTnHnMnS" with a sign.
 */
public class WmDuration extends AtomicDatatype
{
	public int getPrimitiveType()
	{
		return 5;
	}

	public int[] getNumValidKeys()
	{
		return ORDER_FACETS;
	}
}
