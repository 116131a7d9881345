package com.wm.lang.schema.xsd;

import com.wm.lang.xml.Document;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.Values;

import java.io.IOException;
import java.net.URL;

/**
 * One XSD document to compile: its location ("url"), its text or parsed
 * document ("xsd") and the name imports know it by ("usage", the location by
 * default).
 */
public class XSDSource extends Values
{
	private static final long serialVersionUID= 1L;

	public static final String KEY_URL= "url";
	public static final String KEY_XSD= "xsd";
	public static final String KEY_USAGE= "usage";

	transient Document _document;

	public XSDSource()
	{
	}

	public XSDSource(String url, String text)
	{
		put(KEY_URL, url);
		put(KEY_XSD, text);
	}

	public String getURL()
	{
		return getString(KEY_URL);
	}

	public String getUsage()
	{
		String usage= getString(KEY_USAGE);
		return (usage!=null)?(usage):(getURL());
	}

	/** The text of the document, or null when it is given parsed. */
	public String getText()
	{
		Object o= get(KEY_XSD);
		return (o instanceof String)?((String)o):(null);
	}

	/** The parsed document. */
	public Document getDocument() throws IOException, WMDocumentException
	{
		Object o= get(KEY_XSD);
		if(o instanceof Document) return (Document)o;
		if(_document==null) _document= new Document(String.valueOf(o), toURL(getURL()), null, true, false);
		return _document;
	}

	static URL toURL(String url)
	{
		try
		{
			return (url==null)?(null):(new URL(url));
		}
		catch(IOException e)
		{
			return null;
		}
	}
}
