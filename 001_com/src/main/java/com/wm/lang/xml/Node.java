package com.wm.lang.xml;

import com.wm.util.Name;

/**
 * A node of a parsed XML document. Nodes are linked to their parent, their
 * siblings and their children; the node types are those of the DOM.
 */
public abstract class Node
{
	Node _parent;
	Node _firstChild;
	Node _lastChild;
	Node _next;
	Node _previous;
	Document _document;
	Name _localName;
	Name _namespaceUri;
	Name _namespacePrefix;
	int _position;

	/**
	 * Returns the DOM node type: 1 element, 2 attribute, 3 text, 4 CDATA section,
	 * 7 processing instruction, 8 comment, 9 document, 10 document type.
	 */
	public abstract short getNodeType();

	public Name getLocalNameWm()
	{
		return _localName;
	}

	public String getLocalName()
	{
		return (_localName == null) ? null : _localName.toString();
	}

	public void setLocalName(Name localName)
	{
		_localName = localName;
	}

	public Name getNamespaceUri()
	{
		return _namespaceUri;
	}

	public Name getNamespacePrefix()
	{
		return _namespacePrefix;
	}

	public Document getDocument()
	{
		return _document;
	}

	public Node getParent()
	{
		return _parent;
	}

	public Node getFirstChildWm() throws WMDocumentException
	{
		return _firstChild;
	}

	public Node getNextSiblingWm()
	{
		return _next;
	}

	public Node getNextSiblingOfChild(Node child) throws WMDocumentException
	{
		return (child == null) ? null : child._next;
	}

	/**
	 * Returns the first attribute of an element; other nodes have none.
	 */
	public Attribute getFirstAttribute()
	{
		return null;
	}

	/**
	 * Returns the text and CDATA content of the node's children, joined.
	 */
	public String getTextOfChildren() throws WMDocumentException
	{
		StringBuffer sb = new StringBuffer();
		for (Node n = getFirstChildWm(); n != null; n = n._next)
		{
			if (n.getNodeType() == 3 || n.getNodeType() == 4)
				sb.append(((TextNode) n).getData());
		}
		return sb.toString();
	}

	public Name getPITarget()
	{
		return null;
	}

	public String getPIData()
	{
		return null;
	}

	public String getComment()
	{
		return null;
	}

	/**
	 * Returns the line of the source on which the node starts.
	 */
	public int getPosition()
	{
		return _position;
	}

	/**
	 * Tells if the node was implied by the parser rather than read from the
	 * source; the tree builder reads every node from the source.
	 */
	public boolean isFalseNode()
	{
		return false;
	}

	/**
	 * Tells if the node belongs to a document parsed as XML (not HTML).
	 */
	public boolean isXML()
	{
		return _document == null || _document._isXML;
	}

	void addChild(Node child)
	{
		child._parent = this;
		child._document = (this instanceof Document) ? (Document) this : _document;
		child._previous = _lastChild;
		if (_lastChild == null)
			_firstChild = child;
		else
			_lastChild._next = child;
		_lastChild = child;
	}
}
