/*
 * A web service descriptor node that keeps the version string stored under the version key, on top
 * of what the base node takes from the same data.
 */
package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;

/**
 * A web service descriptor node.
 */
public class NSWSDescriptor extends NSNode
{
	public static final String TYPE_KEY= "webServiceDescriptor";
	public static final NSType TYPE= NSType.create(TYPE_KEY);
	public static final String CURRENT_VERSION= "1.0";
	public static final String KEY_VERSION= "version";

	String version;

	protected NSWSDescriptor(Namespace ns, IData values)
	{
		super(ns, values);
		IDataCursor ic= values.getCursor();
		version= IDataUtil.getString(ic, KEY_VERSION);
		ic.destroy();
	}

	public static NSWSDescriptor create(Namespace ns, IData values)
	{
		// Null data gives null, because the constructor needs a cursor over the data.
		return (values==null)?(null):(new NSWSDescriptor(ns, values));
	}
}
