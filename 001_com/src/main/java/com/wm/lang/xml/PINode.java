/*
 * A processing instruction node: the target is stored as the node's local name and the data as a
 * plain string, and setData refuses any change by throwing what readOnly() builds.
 */
package com.wm.lang.xml;

import com.wm.util.Name;

/**
 * A processing instruction of a document.
 */
public class PINode extends ElementNodeBase implements org.w3c.dom.ProcessingInstruction
{
	String _data;

	public PINode(Name target, String data)
	{
		_localName = target;
		_data = data;
	}

	public short getNodeType()
	{
		return 7;
	}

	public Name getPITarget()
	{
		return _localName;
	}

	public String getPIData()
	{
		return _data;
	}

	public String getTarget()
	{
		return _localName.toString();
	}

	public String getNodeName()
	{
		return getTarget();
	}

	/**
	 * Returns null even though the target sits in _localName, so DOM callers see no local name;
	 * getTarget and getPITarget still reach the target.
	 */
	public String getLocalName()
	{
		return null;
	}

	public String getData()
	{
		return _data;
	}

	public String getNodeValue()
	{
		return _data;
	}

	public String getTextContent()
	{
		return _data;
	}

	public void setData(String data)
	{
		throw readOnly();
	}
}
