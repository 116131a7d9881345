package com.wm.lang.schema.xsd;

import com.wm.lang.schema.TypeDef;
import com.wm.lang.schema.util.HashSet;

import java.util.Vector;

/**
 * What the translation of a schema component's children leaves for it: the
 * particles, element and attribute declarations, prohibited attribute names,
 * the type defined (anonymous or base) and the names of the types derived from.
 */
public class Space
{
	public Vector models= new Vector();
	public Vector elements= new Vector();
	public Vector attributes= new Vector();
	public Vector prohibited= new Vector();
	public HashSet typeHeirarchy= new HashSet();
	public boolean mixed;
	TypeDef _type;

	public TypeDef getType()
	{
		return _type;
	}

	public void put(TypeDef type)
	{
		_type= type;
	}
}
