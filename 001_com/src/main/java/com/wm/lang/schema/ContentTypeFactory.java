package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.Namespace;
import com.wm.util.Values;

/**
 * Makes a content type again from its data form, which names its class under "ct_class".
 */
public class ContentTypeFactory
{
	public static final String KEY_CT_CLASS= "ct_class";

	public static ContentType create(Namespace ns, Values values)
	{
		return create(ns, (IData)values);
	}

	/** The content type, or null when the data names no class that can be made. */
	public static ContentType create(Namespace ns, IData values)
	{
		if(values==null) return null;
		IDataCursor ic= values.getCursor();
		String cls= IDataUtil.getString(ic, KEY_CT_CLASS);
		ic.destroy();
		if(cls==null) return null;
		try
		{
			ContentType ct= (ContentType)Class.forName(cls).newInstance();
			ct.setFromData(values);
			return ct;
		}
		catch(Exception e)
		{
			return null;
		}
	}
}
