package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;

/**
 * Building and merging record structures.
 */
public class NSRecordUtil
{
	/**
	 * A new field of the kind given; for references, nsname is the name of the
	 * node referred to.
	 */
	public static NSField createField(String name, int type, int dims, Namespace ns, String nsname)
	{
		switch(type)
		{
			case NSField.FIELD_RECORD:
				return new NSRecord(ns, name, dims);
			case NSField.FIELD_RECORDREF:
				return new NSRecordRef(ns, name, NSName.create(nsname), dims);
			case NSField.FIELD_FIELDREF:
				return new NSFieldRef(ns, name, NSName.create(nsname), dims);
			default:
				return new NSField(ns, name, type, dims);
		}
	}

	/**
	 * A field that describes the sample value: strings, records (IData) and objects,
	 * scalar, list or table by the array depth.
	 */
	public static NSField createFromSample(Namespace ns, Object o, String name)
	{
		int dims= NSField.DIM_SCALAR;
		Object item= o;
		Class<?> c= (o==null)?(null):(o.getClass());
		while(c!=null && c.isArray() && dims<NSField.DIM_TABLE)
		{
			dims++;
			c= c.getComponentType();
			item= (item!=null && java.lang.reflect.Array.getLength(item)>0)?(java.lang.reflect.Array.get(item, 0)):(null);
		}
		if(c!=null && IData.class.isAssignableFrom(c))
		{
			NSRecord rec= new NSRecord(ns, name, dims);
			if(item instanceof IData)
			{
				IDataCursor ic= ((IData)item).getCursor();
				while(ic.next())
					rec.addField(createFromSample(ns, ic.getValue(), ic.getKey()));
				ic.destroy();
			}
			return rec;
		}
		return new NSField(ns, name, (c==String.class)?(NSField.FIELD_STRING):(NSField.FIELD_OBJECT), dims);
	}

	/** Adds the fields of other that dest lacks, merging records found in both. */
	public static void mergeRecord(NSRecord other, NSRecord dest)
	{
		NSField fields[]= other.getFields();
		for(int i=0; fields!=null && i<fields.length; i++)
			mergeField(fields[i], other, dest);
	}

	public static void mergeField(NSField src, NSRecord parent, NSRecord dest)
	{
		NSField have= dest.getField(src.getName(), src.getType(), src.getDimensions());
		if(have==null)
			dest.addField((NSField)src.deepClone());
		else if(have.getType()==NSField.FIELD_RECORD && src instanceof NSRecord)
			mergeRecord((NSRecord)src, (NSRecord)have);
	}
}
