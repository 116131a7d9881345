package com.wm.lang.schema;

import com.wm.util.QName;

/**
 * Empty content: no child elements.
 */
public class Empty extends Model.Base
{
	public int getType()
	{
		return EMPTY;
	}

	int matchOnce(QName[] names, int pos, int[] far)
	{
		return pos;
	}
}
