/*
 * Holds the character string of a node and answers the DOM CharacterData reads on it; every method
 * that would change the string throws the read-only DOMException.
 */
package com.wm.lang.xml;

import org.w3c.dom.DOMException;

/**
 * Character content of a document: text, CDATA sections and comments.
 */
abstract class CharacterNode extends ElementNodeBase implements org.w3c.dom.CharacterData
{
	String _data;

	CharacterNode(String data)
	{
		_data = data;
	}

	public String getNodeValue()
	{
		return _data;
	}

	public String getTextContent()
	{
		return _data;
	}

	public String getData()
	{
		return _data;
	}

	public void setData(String data)
	{
		throw readOnly();
	}

	public int getLength()
	{
		return _data.length();
	}

	public String substringData(int offset, int count)
	{
		// Offset may equal the length and count may run past the end: with "hello", offset 3 and
		// count 10 give "lo", offset 5 gives "", and offset 6 throws.
		if (offset < 0 || count < 0 || offset > _data.length())
			throw new DOMException(DOMException.INDEX_SIZE_ERR, "offset " + offset + ", count " + count);
		return _data.substring(offset, Math.min(_data.length(), offset + count));
	}

	public void appendData(String arg)
	{
		throw readOnly();
	}

	public void insertData(int offset, String arg)
	{
		throw readOnly();
	}

	public void deleteData(int offset, int count)
	{
		throw readOnly();
	}

	public void replaceData(int offset, int count, String arg)
	{
		throw readOnly();
	}
}
