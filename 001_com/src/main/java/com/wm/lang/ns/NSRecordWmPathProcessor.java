package com.wm.lang.ns;

/**
 * Finds, creates and deletes fields of a record by field path (see WmPathInfo).
 * A step matches a field by name, and by type and dimension where the step gives them;
 * a position picks among fields of the same name.
 */
public class NSRecordWmPathProcessor
{
	public static NSField get(NSRecord record, String path)
	{
		WmPathItem items[]= WmPathInfo.parsePath(path);
		if(items==null) return null;
		NSField f= record;
		for(int i=0; i<items.length && f!=null; i++)
			f= (f instanceof NSRecord)?(find((NSRecord)f, items[i])):(null);
		return f;
	}

	/** Finds the field by a path of plain names, "a/b/c". */
	public static NSField getByPathName(NSRecord record, String path)
	{
		NSField f= record;
		for(String name : path.split(WmPathInfo.SEPARATOR_PATH))
		{
			if(name.length()==0) continue;
			if(!(f instanceof NSRecord)) return null;
			f= ((NSRecord)f).getFieldByName(name);
		}
		return f;
	}

	/** Creates the fields of the path that the record lacks; returns the last one. */
	public static NSField create(NSRecord record, String path)
	{
		WmPathItem items[]= WmPathInfo.parsePath(path);
		if(items==null) return null;
		NSRecord parent= record;
		NSField f= null;
		for(int i=0; i<items.length; i++)
		{
			if(parent==null) return null;
			WmPathItem item= items[i];
			f= find(parent, item);
			if(f==null)
			{
				int type= (item.getType()<0)?((i<items.length-1)?(NSField.FIELD_RECORD):(NSField.FIELD_STRING)):(item.getType());
				f= parent.addField(NSRecordUtil.createField(item.getName(), type,
						Math.max(item.getDimension(), NSField.DIM_SCALAR), parent.getNamespace(), item.getNSName()));
			}
			parent= (f instanceof NSRecord && !(f instanceof NSRecordRef))?((NSRecord)f):(null);
		}
		return f;
	}

	public static void delete(NSRecord record, String path)
	{
		NSField f= get(record, path);
		if(f!=null && f.getParentRecord()!=null)
			f.getParentRecord().removeField(f);
	}

	static NSField find(NSRecord rec, WmPathItem item)
	{
		NSField fields[]= rec.getFieldsByName(item.getName());
		if(fields==null) return null;
		int pos= item.getPosition();
		for(int i=(pos<0)?(0):(pos); i<fields.length && (pos<0 || i==pos); i++)
		{
			NSField f= fields[i];
			if((item.getType()<0 || f.getType()==item.getType()) && (item.getDimension()<0 || f.getDimensions()==item.getDimension()))
				return f;
		}
		return null;
	}
}
