package com.wm.lang.schema.datatype;

import com.wm.util.QName;

/**
 * A list datatype of the first family, mapped onto the second.
 */
public class WmList extends com.wm.lang.schema.datatypev2.WmList
{
	public WmList(QName itemType)
	{
		super(itemType);
	}
}
