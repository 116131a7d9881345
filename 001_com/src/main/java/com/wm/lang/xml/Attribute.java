/*
 * Represents one attribute as a read-only DOM Attr. Its values are fixed in the constructor and
 * setValue refuses changes. The owning element is reached through the inherited parent field,
 * while DOM navigation to the parent and siblings yields null.
 */
package com.wm.lang.xml;

import com.wm.util.Name;

import org.w3c.dom.Element;
import org.w3c.dom.TypeInfo;

/**
 * An attribute of an element. The attributes of an element form a list
 * read through {@link Node#getFirstAttribute()} and {@link #getNext()}.
 */
public class Attribute extends ElementNodeBase implements org.w3c.dom.Attr
{
	String _value;
	String _type;
	boolean _specified;
	/**
	 * Link to the owner's next attribute; null ends the list.
	 */
	Attribute _nextAttribute;

	public Attribute(Name namespaceUri, Name prefix, Name localName, String value, String type, boolean specified)
	{
		_namespaceUri = namespaceUri;
		_namespacePrefix = prefix;
		_localName = localName;
		_value = value;
		_type = type;
		_specified = specified;
	}

	public short getNodeType()
	{
		// 2 is the DOM ATTRIBUTE_NODE constant.
		return 2;
	}

	public Attribute getNext()
	{
		return _nextAttribute;
	}

	public String getValue()
	{
		return _value;
	}

	public String getNodeValue()
	{
		return _value;
	}

	public String getTextContent()
	{
		return _value;
	}

	public org.w3c.dom.Node getParentNode()
	{
		return null;
	}

	public org.w3c.dom.Node getNextSibling()
	{
		return null;
	}

	public org.w3c.dom.Node getPreviousSibling()
	{
		return null;
	}

	public String getName()
	{
		return getNodeName();
	}

	public boolean getSpecified()
	{
		return _specified;
	}

	public void setValue(String value)
	{
		throw readOnly();
	}

	public Element getOwnerElement()
	{
		return (Element) _parent;
	}

	public TypeInfo getSchemaTypeInfo()
	{
		return null;
	}

	public boolean isId()
	{
		// Only the exact, case-sensitive type string ID marks an ID attribute.
		return "ID".equals(_type);
	}
}
