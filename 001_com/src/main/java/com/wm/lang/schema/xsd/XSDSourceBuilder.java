/*
 * Collects an XSD document and, depth first, each document it reaches through the schemaLocation
 * of an import, include or redefine, returning them as an XSDSource array in the order they were
 * first read.
 */
package com.wm.lang.schema.xsd;

import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Vector;

/**
 * Reads an XSD document from a URL (or a file name), with the documents it
 * imports, includes or redefines through a schemaLocation.
 */
public class XSDSourceBuilder
{
	public static Object build(String url) throws IOException, WMDocumentException
	{
		Vector<XSDSource> sources= new Vector<XSDSource>();
		add(toURL(url, null), sources);
		XSDSource[] a= new XSDSource[sources.size()];
		sources.copyInto(a);
		return a;
	}

	static void add(URL url, Vector<XSDSource> sources) throws IOException, WMDocumentException
	{
		// A document already read, compared by the external form of its URL, is skipped, which
		// also ends cycles between documents.
		for(XSDSource s : sources)
			if(url.toExternalForm().equals(s.getURL())) return;
		InputStream in= url.openStream();
		ByteArrayOutputStream bytes= new ByteArrayOutputStream();
		try
		{
			byte[] b= new byte[4096];
			for(int n; (n= in.read(b))>0; ) bytes.write(b, 0, n);
		}
		finally
		{
			in.close();
		}
		// The bytes are decoded as UTF-8 whatever encoding the document declares.
		XSDSource source= new XSDSource(url.toExternalForm(), bytes.toString("UTF-8"));
		sources.addElement(source);
		ElementNode schema= source.getDocument().getFirstElement();
		for(Node n= (schema==null)?(null):(schema.getFirstChildWm()); n!=null; n= n.getNextSiblingWm())
		{
			String name= n.getLocalName();
			if(n.getNodeType()!=1 || !("import".equals(name) || "include".equals(name) || "redefine".equals(name))) continue;
			String location= ((ElementNode)n).getAttributeValue((String)null, "schemaLocation");
			if(location!=null) add(toURL(location, url), sources);
		}
	}

	static URL toURL(String location, URL base) throws IOException
	{
		if(base!=null) return new URL(base, location);
		if(location.indexOf(":/")>1) return new URL(location);
		return new java.io.File(location).toURI().toURL();
	}
}
