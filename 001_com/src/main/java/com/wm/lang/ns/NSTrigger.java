package com.wm.lang.ns;

import com.wm.data.IData;

/**
 * A trigger node: subscribes services to published documents.
 */
public class NSTrigger extends NSNode
{
	public static final String TYPE_KEY= "webMethods/trigger";
	public static final NSType TYPE= NSType.create(TYPE_KEY);

	protected NSTrigger(Namespace ns, IData values)
	{
		super(ns, values);
	}
}
