package com.wm.lang.schema.xsd;

import com.wm.util.Values;

import java.io.StringReader;
import java.util.Vector;

import javax.xml.XMLConstants;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

/**
 * Checks XSD documents with the platform's schema compiler (Xerces, as shipped
 * with the Java runtime): every error it reports is listed.
 */
public class XSDXercesCompiler
{
	/**
	 * Compiles the sources together. The result holds isSuccessful and, on
	 * failure, errors (url, lineNumber, errorMessage each).
	 *
	 * @param addDefaultImportsForWSDL whether the SOAP encoding and WSDL schemas
	 * would be added for sources taken from a WSDL document; they are not
	 * available here, so references to them are reported like any other.
	 */
	public static Values compile(XSDSource[] xsd, boolean addDefaultImportsForWSDL)
	{
		final Vector<Values> errors= new Vector<Values>();
		Vector<Source> sources= new Vector<Source>();
		for(XSDSource s : xsd)
			if(s.getText()!=null) sources.addElement(new StreamSource(new StringReader(s.getText()), s.getURL()));
		SchemaFactory f= SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
		f.setErrorHandler(new ErrorHandler() {
			public void warning(SAXParseException e) { }
			public void error(SAXParseException e) { add(e); }
			public void fatalError(SAXParseException e) { add(e); }
			void add(SAXParseException e)
			{
				errors.addElement(new Values(new Object[][] {{"url", e.getSystemId()}, {"lineNumber", String.valueOf(e.getLineNumber())}, {"errorMessage", e.getMessage()}}));
			}
		});
		try
		{
			if(sources.size()>0) f.newSchema(sources.toArray(new Source[sources.size()]));
		}
		catch(Exception e)
		{
			if(errors.isEmpty()) errors.addElement(new Values(new Object[][] {{"errorMessage", e.getMessage()}}));
		}
		Values results= new Values();
		results.put("isSuccessful", Boolean.valueOf(errors.isEmpty()));
		if(!errors.isEmpty()) results.put("errors", errors.toArray(new Values[errors.size()]));
		return results;
	}
}
