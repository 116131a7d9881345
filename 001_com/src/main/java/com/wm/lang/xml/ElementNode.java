/*
 * Element of the parsed tree: keeps its attributes as a linked list in the order they were added,
 * and the namespace declarations it makes. Lookups by qualified name go through getNodeName,
 * lookups by namespace through Name comparison, and every DOM method that would change the element
 * throws the read-only DOMException.
 */
package com.wm.lang.xml;

import com.wm.util.Name;

import java.util.ArrayList;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.w3c.dom.TypeInfo;

/**
 * An element of a parsed XML document, with its attributes and the namespace
 * declarations it makes.
 */
public class ElementNode extends ElementNodeBase implements org.w3c.dom.Element
{
	Attribute _firstAttribute;
	/**
	 * Head of the declaration list this element makes, set by the builder; prefix and namespace
	 * lookups walk it.
	 */
	NamespaceDecl _firstNamespaceDecl;

	public ElementNode(Name namespaceUri, Name prefix, Name localName)
	{
		_namespaceUri = namespaceUri;
		_namespacePrefix = prefix;
		_localName = localName;
	}

	public short getNodeType()
	{
		return 1;
	}

	public Attribute getFirstAttribute()
	{
		return _firstAttribute;
	}

	public NamespaceDecl getFirstNamespaceDecl()
	{
		return _firstNamespaceDecl;
	}

	void addAttribute(Attribute attr)
	{
		attr._parent = this;
		attr._document = _document;
		if (_firstAttribute == null)
		{
			_firstAttribute = attr;
			return;
		}
		// The list is walked to its end on each add so attributes stay in source order; n adds
		// cost about n²/2 steps.
		Attribute last = _firstAttribute;
		while (last.getNext() != null)
			last = last.getNext();
		last._nextAttribute = attr;
	}

	/**
	 * Returns the attribute with the given namespace (null for none) and local name.
	 */
	public Attribute getAttribute(Name namespaceUri, Name localName)
	{
		for (Attribute a = _firstAttribute; a != null; a = a.getNext())
		{
			// Names compare with same(), so a null namespace only matches attributes that have
			// none.
			if (same(a.getNamespaceUri(), namespaceUri) && same(a.getLocalNameWm(), localName))
				return a;
		}
		return null;
	}

	public String getAttributeValue(Name namespaceUri, Name localName)
	{
		Attribute a = getAttribute(namespaceUri, localName);
		return (a == null) ? null : a.getValue();
	}

	public String getAttributeValue(String namespaceUri, String localName)
	{
		return getAttributeValue(Name.create(namespaceUri), Name.create(localName));
	}

	public NamedNodeMap getAttributes()
	{
		return new NamedNodeMap() {
			// Looks up by qualified name, such as "p:a", not by local name.
			public org.w3c.dom.Node getNamedItem(String name) { return getAttributeNode(name); }
			public org.w3c.dom.Node setNamedItem(org.w3c.dom.Node arg) { throw readOnly(); }
			public org.w3c.dom.Node removeNamedItem(String name) { throw readOnly(); }
			public org.w3c.dom.Node item(int index)
			{
				Attribute a = _firstAttribute;
				for (int i = 0; a != null && i < index; i++)
					a = a.getNext();
				// Past the end the walk yields null; a negative index must be caught here because
				// the loop would leave a at the first attribute.
				return (index < 0) ? null : a;
			}
			public int getLength()
			{
				// Counted on every call by walking the list.
				int n = 0;
				for (Attribute a = _firstAttribute; a != null; a = a.getNext())
					n++;
				return n;
			}
			public org.w3c.dom.Node getNamedItemNS(String uri, String localName) { return getAttributeNodeNS(uri, localName); }
			public org.w3c.dom.Node setNamedItemNS(org.w3c.dom.Node arg) { throw readOnly(); }
			public org.w3c.dom.Node removeNamedItemNS(String uri, String localName) { throw readOnly(); }
		};
	}

	public String getTagName()
	{
		// The tag name is the qualified name, "p:x" for prefix p and local name x.
		return getNodeName();
	}

	public String getAttribute(String name)
	{
		Attr a = getAttributeNode(name);
		// An absent attribute gives "" as the DOM requires, not null.
		return (a == null) ? "" : a.getValue();
	}

	public void setAttribute(String name, String value)
	{
		throw readOnly();
	}

	public void removeAttribute(String name)
	{
		throw readOnly();
	}

	public Attr getAttributeNode(String name)
	{
		for (Attribute a = _firstAttribute; a != null; a = a.getNext())
		{
			if (a.getNodeName().equals(name))
				return a;
		}
		return null;
	}

	public Attr setAttributeNode(Attr newAttr)
	{
		throw readOnly();
	}

	public Attr removeAttributeNode(Attr oldAttr)
	{
		throw readOnly();
	}

	public NodeList getElementsByTagName(String name)
	{
		ArrayList found = new ArrayList();
		// Searches descendants only, in document order, by qualified name or "*".
		collectElements(null, name, false, found);
		return nodeList(found);
	}

	public String getAttributeNS(String namespaceURI, String localName)
	{
		Attr a = getAttributeNodeNS(namespaceURI, localName);
		return (a == null) ? "" : a.getValue();
	}

	public void setAttributeNS(String namespaceURI, String qualifiedName, String value)
	{
		throw readOnly();
	}

	public void removeAttributeNS(String namespaceURI, String localName)
	{
		throw readOnly();
	}

	public Attr getAttributeNodeNS(String namespaceURI, String localName)
	{
		// An empty namespace becomes null, matching how the builder stores attributes without a
		// namespace.
		if (namespaceURI != null && namespaceURI.length() == 0)
			namespaceURI = null;
		return getAttribute(Name.create(namespaceURI), Name.create(localName));
	}

	public Attr setAttributeNodeNS(Attr newAttr)
	{
		throw readOnly();
	}

	public NodeList getElementsByTagNameNS(String namespaceURI, String localName)
	{
		ArrayList found = new ArrayList();
		// Matches by local name and namespace; "*" for either matches any, and a null namespace
		// matches only elements without one.
		collectElements(namespaceURI, localName, true, found);
		return nodeList(found);
	}

	public boolean hasAttribute(String name)
	{
		return getAttributeNode(name) != null;
	}

	public boolean hasAttributeNS(String namespaceURI, String localName)
	{
		return getAttributeNodeNS(namespaceURI, localName) != null;
	}

	public TypeInfo getSchemaTypeInfo()
	{
		return null;
	}

	public void setIdAttribute(String name, boolean isId)
	{
		throw readOnly();
	}

	public void setIdAttributeNS(String namespaceURI, String localName, boolean isId)
	{
		throw readOnly();
	}

	public void setIdAttributeNode(Attr idAttr, boolean isId)
	{
		throw readOnly();
	}
}
