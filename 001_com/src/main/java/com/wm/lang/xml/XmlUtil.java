package com.wm.lang.xml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Helpers that read XML documents.
 */
public class XmlUtil
{
	/**
	 * Reads the document, or the DTD, found at a URL (a file path is taken as a file URL).
	 */
	public static Document urlToDocument(String url) throws IOException, WMDocumentException
	{
		URL u;
		try
		{
			u = new URL(url);
		}
		catch (MalformedURLException e)
		{
			u = new java.io.File(url).toURI().toURL();
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		InputStream in = u.openStream();
		try
		{
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; )
				bytes.write(buf, 0, n);
		}
		finally
		{
			in.close();
		}
		String text = new String(bytes.toByteArray(), "UTF-8");
		if (Document.isDTDText(text))
			return new Document(text, u, null, true, true);
		return new Document(new ByteArrayInputStream(bytes.toByteArray()), u, null, true, true);
	}
}
