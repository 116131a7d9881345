package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.schema.ContentType;
import com.wm.util.Values;

/**
 * A field that stands for the field node it names (a global element or attribute);
 * its content type is the one of that field.
 */
public class NSFieldRef extends NSField
{
	public static final String KEY_NSFR_TARGET= "field_ref";

	NSName target;

	public NSFieldRef(Namespace ns, String name, NSName target, int dims)
	{
		super(ns, name, FIELD_FIELDREF, dims);
		this.target= target;
	}

	NSFieldRef(Namespace ns, IData values)
	{
		super(ns, values);
	}

	public static NSFieldRef createFieldRef(Namespace ns, IData values)
	{
		return (values==null)?(null):(new NSFieldRef(ns, values));
	}

	public NSName getTargetName()
	{
		return target;
	}

	/** The referenced field, or null when the namespace does not hold it. */
	public NSField getNSField()
	{
		NSNode n= (ns==null || target==null)?(null):(ns.getNode(target));
		return (n instanceof NSField)?((NSField)n):(null);
	}

	public ContentType getContentType()
	{
		NSField f= getNSField();
		return (f==null)?(super.getContentType()):(f.getContentType());
	}

	public Values getValues()
	{
		Values v= super.getValues();
		v.put(KEY_NSFR_TARGET, (target==null)?(null):(target.toString()));
		return v;
	}

	public void setValues(Values val)
	{
		super.setValues(val);
		target= NSName.create(val.getString(KEY_NSFR_TARGET));
	}

	public IData getAsData()
	{
		IData val= super.getAsData();
		IDataCursor ic= val.getCursor();
		ic.last();
		ic.insertAfter(KEY_NSFR_TARGET, (target==null)?(null):(target.toString()));
		ic.destroy();
		return val;
	}

	public void setFromData(IData val)
	{
		super.setFromData(val);
		IDataCursor ic= val.getCursor();
		target= NSName.create(IDataUtil.getString(ic, KEY_NSFR_TARGET));
		ic.destroy();
	}
}
