package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.util.Values;

/**
 * A record field whose structure is the document type it names; the fields are
 * read from that record, found through the namespace.
 */
public class NSRecordRef extends NSRecord
{
	public static final String KEY_NSRR_TARGET= "rec_ref";

	NSName target;
	NSRecord record;

	public NSRecordRef(Namespace ns, String name, NSName target, int dims)
	{
		super(ns, name, dims);
		setType(FIELD_RECORDREF);
		this.target= target;
	}

	/** A reference to a record held as it is, which the namespace may not hold yet. */
	public NSRecordRef(Namespace ns, String name, NSRecord record, int dims)
	{
		this(ns, name, record.getNSName(), dims);
		this.record= record;
	}

	NSRecordRef(Namespace ns, IData values)
	{
		super(ns, values);
	}

	public static NSRecordRef createRecordRef(Namespace ns, IData values)
	{
		return (values==null)?(null):(new NSRecordRef(ns, values));
	}

	public NSName getTargetName()
	{
		return target;
	}

	/** The referenced record, or null when the namespace does not hold it. */
	public NSRecord getNSRecord()
	{
		if(record!=null) return record;
		NSNode n= (ns==null || target==null)?(null):(ns.getNode(target));
		return (n instanceof NSRecord)?((NSRecord)n):(null);
	}

	public NSField[] getFields()
	{
		NSRecord r= getNSRecord();
		return (r==null)?(new NSField[0]):(r.getFields());
	}

	public int getFieldCount()
	{
		NSRecord r= getNSRecord();
		return (r==null)?(0):(r.getFieldCount());
	}

	public NSField getField(int index)
	{
		NSRecord r= getNSRecord();
		return (r==null)?(null):(r.getField(index));
	}

	public NSField getFieldByName(String name)
	{
		NSRecord r= getNSRecord();
		return (r==null)?(null):(r.getFieldByName(name));
	}

	public NSField[] getFieldsByName(String name)
	{
		NSRecord r= getNSRecord();
		return (r==null)?(null):(r.getFieldsByName(name));
	}

	public byte modelType()
	{
		NSRecord r= getNSRecord();
		return (r==null)?(modelType):(r.modelType());
	}

	public Values getValues()
	{
		Values v= super.getValues();
		v.put(KEY_NSRR_TARGET, (target==null)?(null):(target.toString()));
		return v;
	}

	public void setValues(Values val)
	{
		super.setValues(val);
		target= NSName.create(val.getString(KEY_NSRR_TARGET));
	}

	public IData getAsData()
	{
		IData val= super.getAsData();
		IDataCursor ic= val.getCursor();
		ic.last();
		ic.insertAfter(KEY_NSRR_TARGET, (target==null)?(null):(target.toString()));
		ic.destroy();
		return val;
	}

	public void setFromData(IData val)
	{
		super.setFromData(val);
		IDataCursor ic= val.getCursor();
		target= NSName.create(IDataUtil.getString(ic, KEY_NSRR_TARGET));
		ic.destroy();
	}
}
