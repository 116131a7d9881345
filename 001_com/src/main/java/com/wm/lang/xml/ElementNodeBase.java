/*
 * Supplies the DOM Node behaviour shared by the parsed node classes on top of the sibling and
 * parent links of Node. Reads follow _firstChild, _next and _parent; every method that would
 * change the tree throws the read-only DOMException, and cloning and position comparison are not
 * supported. Namespace lookups start at the nearest element and walk outward through each
 * element's declaration list. Element searches, text content and equality recurse over the
 * children in document order.
 */
package com.wm.lang.xml;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.DOMException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.w3c.dom.UserDataHandler;

/**
 * The base of the document nodes that carry a DOM view: elements, documents,
 * document types, attributes and character content. The parsed tree is
 * read-only through the DOM.
 */
public abstract class ElementNodeBase extends Node implements org.w3c.dom.Node
{
	/**
	 * Bound to the xml prefix without any declaration.
	 */
	static final String XML_NAMESPACE = "http://www.w3.org/XML/1998/namespace";

	/**
	 * Created on the first setUserData call.
	 */
	private HashMap _userData;

	public void setOwnerDocument(Document doc)
	{
		_document = doc;
	}

	static DOMException readOnly()
	{
		return new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, "The parsed document is read-only");
	}

	static NodeList nodeList(final java.util.List nodes)
	{
		return new NodeList() {
			// Out-of-range indexes give null, as a DOM NodeList requires.
			public org.w3c.dom.Node item(int i) { return (i >= 0 && i < nodes.size()) ? (org.w3c.dom.Node) nodes.get(i) : null; }
			public int getLength() { return nodes.size(); }
		};
	}

	/**
	 * Collects the descendant elements matching a name ("*" matches all).
	 */
	void collectElements(String uri, String name, boolean useNS, java.util.List into)
	{
		// Preorder walk: an element is added before its descendants, so results are in document
		// order; the node itself is never tested.
		for (Node n = _firstChild; n != null; n = n._next)
		{
			// Only element nodes (type 1) are tested and descended into.
			if (n.getNodeType() != 1)
				continue;
			ElementNodeBase e = (ElementNodeBase) n;
			String local = useNS ? e.getLocalName() : e.getNodeName();
			// Without namespaces the qualified name is compared; with them the local name, where a
			// null uri matches only elements without a namespace: uri null and name "a" finds <a/>
			// but not an a bound to a namespace.
			if (("*".equals(name) || name.equals(local))
				&& (!useNS || "*".equals(uri) || (uri == null ? e.getNamespaceURI() == null : uri.equals(e.getNamespaceURI()))))
				into.add(e);
			e.collectElements(uri, name, useNS, into);
		}
	}

	/**
	 * Nodes that carry only a DOM view report the type of the DOM interface they implement.
	 */
	public short getNodeType()
	{
		if (this instanceof org.w3c.dom.Entity)
			return ENTITY_NODE;
		return (this instanceof org.w3c.dom.Notation) ? NOTATION_NODE : DOCUMENT_TYPE_NODE;
	}

	public String getNodeName()
	{
		String local = getLocalName();
		// Prefix "p" and local name "x" give "p:x"; without a prefix the local name alone.
		return (_namespacePrefix == null) ? local : _namespacePrefix + ":" + local;
	}

	public String getNodeValue()
	{
		return null;
	}

	public void setNodeValue(String value)
	{
		// no value is defined for this node: the DOM ignores the call
	}

	public org.w3c.dom.Node getParentNode()
	{
		return (org.w3c.dom.Node) _parent;
	}

	public NodeList getChildNodes()
	{
		// Built from the children at call time.
		ArrayList nodes = new ArrayList();
		for (Node n = _firstChild; n != null; n = n._next)
			nodes.add(n);
		return nodeList(nodes);
	}

	public org.w3c.dom.Node getFirstChild()
	{
		return (org.w3c.dom.Node) _firstChild;
	}

	public org.w3c.dom.Node getLastChild()
	{
		return (org.w3c.dom.Node) _lastChild;
	}

	public org.w3c.dom.Node getPreviousSibling()
	{
		return (org.w3c.dom.Node) _previous;
	}

	public org.w3c.dom.Node getNextSibling()
	{
		return (org.w3c.dom.Node) _next;
	}

	public NamedNodeMap getAttributes()
	{
		return null;
	}

	public org.w3c.dom.Document getOwnerDocument()
	{
		return _document;
	}

	public org.w3c.dom.Node insertBefore(org.w3c.dom.Node newChild, org.w3c.dom.Node refChild)
	{
		throw readOnly();
	}

	public org.w3c.dom.Node replaceChild(org.w3c.dom.Node newChild, org.w3c.dom.Node oldChild)
	{
		throw readOnly();
	}

	public org.w3c.dom.Node removeChild(org.w3c.dom.Node oldChild)
	{
		throw readOnly();
	}

	public org.w3c.dom.Node appendChild(org.w3c.dom.Node newChild)
	{
		throw readOnly();
	}

	public boolean hasChildNodes()
	{
		return _firstChild != null;
	}

	public org.w3c.dom.Node cloneNode(boolean deep)
	{
		throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "Parsed nodes are not cloned");
	}

	public void normalize()
	{
		// adjacent text is joined while the tree is built
	}

	public boolean isSupported(String feature, String version)
	{
		// Accepts Core or XML in any case, with no version or with 1.0, 2.0 or 3.0.
		return ("Core".equalsIgnoreCase(feature) || "XML".equalsIgnoreCase(feature))
			&& (version == null || version.length() == 0 || "1.0".equals(version) || "2.0".equals(version) || "3.0".equals(version));
	}

	public String getNamespaceURI()
	{
		return (_namespaceUri == null) ? null : _namespaceUri.toString();
	}

	public String getPrefix()
	{
		return (_namespacePrefix == null) ? null : _namespacePrefix.toString();
	}

	public void setPrefix(String prefix)
	{
		throw readOnly();
	}

	public boolean hasAttributes()
	{
		// getAttributes is null here, so only subclasses with attributes return true.
		NamedNodeMap m = getAttributes();
		return m != null && m.getLength() > 0;
	}

	public String getBaseURI()
	{
		return (_document == null) ? null : _document.getDocumentURI();
	}

	public short compareDocumentPosition(org.w3c.dom.Node other)
	{
		throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "Document positions are not compared");
	}

	public String getTextContent()
	{
		StringBuffer sb = new StringBuffer();
		for (Node n = _firstChild; n != null; n = n._next)
		{
			short t = n.getNodeType();
			// Processing instructions (7) and comments (8) add nothing; every other child adds its
			// own text content, recursively.
			if (t != 7 && t != 8)
				sb.append(((ElementNodeBase) n).getTextContent());
		}
		return sb.toString();
	}

	public void setTextContent(String text)
	{
		throw readOnly();
	}

	public boolean isSameNode(org.w3c.dom.Node other)
	{
		return this == other;
	}

	/**
	 * The element whose namespace declarations are in scope for this node.
	 */
	ElementNode scopeElement()
	{
		// Walks from this node upward to the first element; reaching the document falls back to
		// its root element, and null means neither was found.
		for (Node n = this; n != null; n = n._parent)
		{
			if (n instanceof ElementNode)
				return (ElementNode) n;
			if (n instanceof Document)
				return (ElementNode) ((Document) n).getDocumentElement();
		}
		return null;
	}

	public String lookupPrefix(String uri)
	{
		if (uri == null)
			return null;
		// Nearest declaration wins; the walk stops at the first non-element ancestor. Only
		// prefixed declarations count, so a default namespace has no prefix to return.
		for (Node n = scopeElement(); n instanceof ElementNode; n = n._parent)
		{
			for (NamespaceDecl d = ((ElementNode) n).getFirstNamespaceDecl(); d != null; d = d.getNext())
			{
				if (d.getPrefix() != null && uri.equals(d.getNamespace().toString()))
					return d.getPrefix().toString();
			}
		}
		return null;
	}

	public boolean isDefaultNamespace(String uri)
	{
		// Null when there is no default namespace, which then matches only a null uri.
		String dflt = lookupNamespaceURI(null);
		return (dflt == null) ? uri == null : dflt.equals(uri);
	}

	public String lookupNamespaceURI(String prefix)
	{
		if ("xml".equals(prefix))
			return XML_NAMESPACE;
		for (Node n = scopeElement(); n instanceof ElementNode; n = n._parent)
		{
			for (NamespaceDecl d = ((ElementNode) n).getFirstNamespaceDecl(); d != null; d = d.getNext())
			{
				Object p = d.getPrefix();
				// A null prefix matches only a default-namespace declaration.
				if (prefix == null ? p == null : (p != null && prefix.equals(p.toString())))
					return (d.getNamespace() == null || d.getNamespace().toString().length() == 0) ? null : d.getNamespace().toString();
			}
		}
		return null;
	}

	public boolean isEqualNode(org.w3c.dom.Node arg)
	{
		if (arg == null || arg.getNodeType() != getNodeType() || !same(getNodeName(), arg.getNodeName())
			|| !same(getLocalName(), arg.getLocalName()) || !same(getNamespaceURI(), arg.getNamespaceURI())
			|| !same(getNodeValue(), arg.getNodeValue()))
			return false;
		NamedNodeMap a = getAttributes(), b = arg.getAttributes();
		// Attributes must have the same count and pair up by namespace and local name, whatever
		// their order; children must then match one by one in order.
		if ((a == null) != (b == null) || (a != null && a.getLength() != b.getLength()))
			return false;
		for (int i = 0; a != null && i < a.getLength(); i++)
		{
			org.w3c.dom.Node x = a.item(i);
			if (!x.isEqualNode(b.getNamedItemNS(x.getNamespaceURI(), x.getLocalName())))
				return false;
		}
		NodeList c = getChildNodes(), d = arg.getChildNodes();
		if (c.getLength() != d.getLength())
			return false;
		for (int i = 0; i < c.getLength(); i++)
		{
			if (!c.item(i).isEqualNode(d.item(i)))
				return false;
		}
		return true;
	}

	static boolean same(Object a, Object b)
	{
		// Two nulls are equal; otherwise equals() of the first decides.
		return (a == null) ? b == null : a.equals(b);
	}

	public Object getFeature(String feature, String version)
	{
		// Returns this node itself when the feature is supported.
		return isSupported(feature, version) ? this : null;
	}

	public Object setUserData(String key, Object data, UserDataHandler handler)
	{
		if (_userData == null)
			_userData = new HashMap();
		// A null value removes the key; either way the previous value is returned.
		return (data == null) ? _userData.remove(key) : _userData.put(key, data);
	}

	public Object getUserData(String key)
	{
		return (_userData == null) ? null : _userData.get(key);
	}
}
