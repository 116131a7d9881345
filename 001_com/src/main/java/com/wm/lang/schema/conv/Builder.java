package com.wm.lang.schema.conv;

import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.schema.ContentType;
import com.wm.lang.schema.Util;
import com.wm.lang.schema.WmElement;

/**
 * Makes the document type field of an element declaration: a record for a
 * complex type, a string field with the simple type as content type otherwise.
 */
public class Builder
{
	public NSField build(WmElement element, Context context)
	{
		ContentType type= element.getType();
		NSField f;
		if(type!=null && type.getType()==2)
			f= new NSRecord(context.getNamespace(), element.getName(), 0);
		else
		{
			f= new NSField(context.getNamespace(), element.getName(), NSField.FIELD_STRING, 0);
			if(type!=null) f.setContentType(type);
		}
		Util.setXmlNamespace(f, element.getQName().getNamespaceName());
		f.setNillable(element.isNullable());
		return f;
	}
}
