package com.wm.lang.schema.xsd;

import com.wm.lang.xml.ElementNode;
import com.wm.util.QName;

/**
 * A named type definition met in the first pass: its name, its definition
 * node and whether it is simple (1) or complex (2).
 */
public class Type
{
	QName _name;
	ElementNode _definition;
	int _abstractionType;

	Type(QName name, ElementNode definition)
	{
		_name= name;
		_definition= definition;
		_abstractionType= "complexType".equals(definition.getLocalName())?(2):(1);
	}

	public static Type create(QName name, ElementNode definition)
	{
		return new Type(name, definition);
	}

	public QName getName()
	{
		return _name;
	}

	public ElementNode getDefinition()
	{
		return _definition;
	}

	/** 1 for a simple type, 2 for a complex type. */
	public int getAbstractionType()
	{
		return _abstractionType;
	}
}
