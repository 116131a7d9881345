package com.wm.lang.schema;

import com.wm.lang.xml.ElementNode;
import com.wm.util.QName;

/**
 * The name of a child element met during validation, with its node, the
 * declaration found for it and whether a wildcard matched it.
 */
public class QNamePacket extends QName
{
	QName _qname;
	ElementNode _node;
	WmElement _decl;
	boolean _matchedByAny;
	int _processContents;

	QNamePacket(QName name, ElementNode node)
	{
		super(name.getNamespace(), name.getNCName());
		_qname= name;
		_node= node;
	}

	public static QNamePacket createPacket(QName name, ElementNode node)
	{
		return new QNamePacket(name, node);
	}

	/** The name the content model sees: the element's own, or the head of its substitution group. */
	public QName getQName()
	{
		return _qname;
	}

	public void setQName(QName name)
	{
		_qname= name;
	}

	public ElementNode getElementNode()
	{
		return _node;
	}

	public WmElement getElementDeclaration()
	{
		return _decl;
	}

	public void setElementDeclaration(WmElement decl)
	{
		_decl= decl;
	}

	public boolean isMatchedByAny()
	{
		return _matchedByAny;
	}

	public int getProcessContents()
	{
		return _processContents;
	}

	void setMatchedByAny(int processContents)
	{
		_matchedByAny= true;
		_processContents= processContents;
	}
}
