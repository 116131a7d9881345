/*
 * Adapts the platform's SAX parser to the tree builder. tokenize sets up a namespace-aware reader
 * with this object as content, DTD, error, entity, lexical and declaration handler, then parses;
 * each callback passes content and element and attribute declarations to the builder. Namespace
 * declarations reported before an element are gathered into one chain and handed over with that
 * element. The _inDTD and _inCDATA flags, set by lexical callbacks, decide whether comments and
 * processing instructions are dropped and whether text is marked as CDATA. General entities and
 * notations are kept here rather than passed on.
 */
package com.wm.lang.xml.token;

import com.wm.lang.schema.resources.ValidationMessageBundle;
import com.wm.lang.xml.DocumentTreeBuilder;
import com.wm.lang.xml.NamespaceDecl;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.Name;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.DefaultHandler2;
import org.xml.sax.ext.Locator2;

/**
 * The token source of the document parser. It reads the document with the
 * platform's SAX parser, reporting the DTD's declarations as well as the
 * content, and keeps the general entities and notations the DTD declares.
 */
public class WMTokenSource extends DefaultHandler2 implements TokenSource
{
	InputSource _input;
	boolean _expandDTD;
	DocumentTreeBuilder _builder;
	Locator _locator;
	EntityTable _geTable = new EntityTable();
	ArrayList _notations = new ArrayList();
	/**
	 * Chain of declarations reported since the last startElement, or null when there are none.
	 */
	NamespaceDecl _pending;
	boolean _inCDATA;
	boolean _inDTD;

	/**
	 * @param expandDTD true to read the external DTD subset
	 */
	public WMTokenSource(InputSource input, boolean expandDTD)
	{
		_input = input;
		_expandDTD = expandDTD;
	}

	/**
	 * Returns the general entities declared in the DTD.
	 */
	public EntityTable getGeTable()
	{
		return _geTable;
	}

	/**
	 * Returns the declared notations, each as {name, publicId, systemId}.
	 */
	public ArrayList getNotationTable()
	{
		return _notations;
	}

	static WMDocumentException parseError(String message)
	{
		return new WMDocumentException(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_ANGRY_PARSER, null, message);
	}

	public void tokenize(DocumentTreeBuilder builder) throws IOException, WMDocumentException
	{
		_builder = builder;
		try
		{
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XMLReader reader = factory.newSAXParser().getXMLReader();
			// These two features and load-external-dtd follow _expandDTD, so with false neither
			// external entities nor the external DTD subset are read.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", _expandDTD);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", _expandDTD);
			try
			{
				reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", _expandDTD);
				// With false, system identifiers in declarations are reported as written, not
				// resolved against the base URI.
				reader.setFeature("http://xml.org/sax/features/resolve-dtd-uris", false);
			}
			catch (SAXException e)
			{
				// a parser without the feature reads the external subset as it does
			}
			reader.setContentHandler(this);
			reader.setDTDHandler(this);
			reader.setErrorHandler(this);
			reader.setEntityResolver(this);
			// Without these two properties the parser never calls startDTD, comment, the CDATA
			// bounds or elementDecl and attributeDecl.
			reader.setProperty("http://xml.org/sax/properties/lexical-handler", this);
			reader.setProperty("http://xml.org/sax/properties/declaration-handler", this);
			reader.parse(_input);
		}
		catch (SAXParseException e)
		{
			throw parseError("line " + e.getLineNumber() + ", column " + e.getColumnNumber() + ": " + e.getMessage());
		}
		catch (SAXException e)
		{
			// elementDecl wraps the builder's WMDocumentException in a SAXException, so the
			// original is unwrapped here and the caller sees it unchanged.
			if (e.getException() instanceof WMDocumentException)
				throw (WMDocumentException) e.getException();
			throw parseError(e.getMessage());
		}
		catch (ParserConfigurationException e)
		{
			throw parseError(e.getMessage());
		}
	}

	public void setDocumentLocator(Locator locator)
	{
		_locator = locator;
		_builder.setLocator(locator);
	}

	public void startDocument()
	{
		if (_locator instanceof Locator2)
			_builder.setXmlDeclaration(((Locator2) _locator).getXMLVersion(), ((Locator2) _locator).getEncoding());
	}

	public void startPrefixMapping(String prefix, String uri)
	{
		// An empty prefix is the default namespace, stored with a null prefix; xmlns="u" then
		// xmlns:a="v" on one element gives the chain default to a.
		NamespaceDecl decl = new NamespaceDecl(prefix.length() == 0 ? null : Name.create(prefix), Name.create(uri));
		if (_pending == null)
			_pending = decl;
		else
			_pending.attachNamespaceDecl(decl);
	}

	public void startElement(String uri, String localName, String qName, Attributes atts)
	{
		_builder.startElement(uri, qName, atts, _pending);
		// Cleared so the next element gets only its own declarations.
		_pending = null;
	}

	public void endElement(String uri, String localName, String qName)
	{
		_builder.endElement();
	}

	public void characters(char[] ch, int start, int length)
	{
		// Text inside a CDATA section is flagged so the builder can keep it apart from plain text.
		_builder.characters(new String(ch, start, length), _inCDATA);
	}

	public void ignorableWhitespace(char[] ch, int start, int length)
	{
		// Ignorable whitespace is always passed as plain text, never as CDATA.
		_builder.characters(new String(ch, start, length), false);
	}

	public void processingInstruction(String target, String data)
	{
		// Processing instructions and comments inside the DTD are dropped; after endDTD clears the
		// flag they reach the builder.
		if (!_inDTD)
			_builder.processingInstruction(target, data);
	}

	public void startCDATA()
	{
		_inCDATA = true;
	}

	public void endCDATA()
	{
		_inCDATA = false;
	}

	public void comment(char[] ch, int start, int length)
	{
		if (!_inDTD)
			_builder.comment(new String(ch, start, length));
	}

	public void startDTD(String name, String publicId, String systemId)
	{
		_inDTD = true;
		_builder.startDTD(name, publicId, systemId);
	}

	public void endDTD()
	{
		_inDTD = false;
	}

	public void elementDecl(String name, String model) throws SAXException
	{
		try
		{
			_builder.elementDecl(name, model);
		}
		catch (WMDocumentException e)
		{
			throw new SAXException(e);
		}
	}

	public void attributeDecl(String eName, String aName, String type, String mode, String value)
	{
		_builder.attributeDecl(eName, aName, type, mode, value);
	}

	public void internalEntityDecl(String name, String value)
	{
		// SAX reports parameter entities with a leading '%', as in "%ent", so skipping them keeps
		// only general entities; define also ignores a name already declared, so the first
		// declaration wins.
		if (!name.startsWith("%"))
			_geTable.define(name, value, null, null, null);
	}

	public void externalEntityDecl(String name, String publicId, String systemId)
	{
		if (!name.startsWith("%"))
			_geTable.define(name, null, publicId, systemId, null);
	}

	public void unparsedEntityDecl(String name, String publicId, String systemId, String notationName)
	{
		_geTable.define(name, null, publicId, systemId, notationName);
	}

	public void notationDecl(String name, String publicId, String systemId)
	{
		_notations.add(new String[] { name, publicId, systemId });
	}
}
