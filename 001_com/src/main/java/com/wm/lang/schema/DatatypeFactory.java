package com.wm.lang.schema;

import com.wm.lang.schema.datatypev2.DatatypeRef;
import com.wm.lang.schema.xsd.BuiltIns;
import com.wm.util.Name;
import com.wm.util.QName;

/**
 * Makes the simple types that declarations refer to by name.
 */
public class DatatypeFactory
{
	/**
	 * The type named <code>name</code> for a declaration read in the schema
	 * namespace <code>xsdNamespace</code>: a built-in is made at once, any other
	 * name becomes a reference resolved through the declaration's schema.
	 */
	public static ContentType createReference(Name xsdNamespace, QName name)
	{
		if(BuiltIns.current().containsKey(name))
		{
			SimpleType st= BuiltIns.current().create(name);
			if(st!=null) return st;
		}
		return new DatatypeRef(name);
	}
}
