/*
 * Holds character data read either as plain text or as CDATA, and the single cdata flag picks both
 * the DOM type and the node name. getWholeText gathers neighbouring text through the sibling links
 * Node keeps, and every call that would change the text throws.
 */
package com.wm.lang.xml;

import org.w3c.dom.Text;

/**
 * A text node, or a CDATA section when read from one.
 */
public class TextNode extends CharacterNode implements org.w3c.dom.CDATASection
{
	boolean _cdata;

	public TextNode(String text, boolean cdata)
	{
		super(text);
		_cdata = cdata;
	}

	public short getNodeType()
	{
		return _cdata ? (short) 4 : (short) 3;
	}

	public String getNodeName()
	{
		return _cdata ? "#cdata-section" : "#text";
	}

	public Text splitText(int offset)
	{
		throw readOnly();
	}

	public boolean isElementContentWhitespace()
	{
		return false;
	}

	/**
	 * Walks back to the first node of the run of adjacent text or CDATA siblings, then appends
	 * forward until a non-text sibling; siblings text, CDATA, text give all three joined,
	 * whichever of them it starts from.
	 */
	public String getWholeText()
	{
		StringBuffer sb = new StringBuffer();
		Node n = this;
		while (n._previous != null && (n._previous.getNodeType() == 3 || n._previous.getNodeType() == 4))
			n = n._previous;
		for ( ; n != null && (n.getNodeType() == 3 || n.getNodeType() == 4); n = n._next)
			sb.append(((TextNode) n)._data);
		return sb.toString();
	}

	public Text replaceWholeText(String content)
	{
		throw readOnly();
	}

	public String toString()
	{
		return _data;
	}
}
