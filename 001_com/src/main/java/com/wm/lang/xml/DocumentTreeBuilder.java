/*
 * Receives the token source's callbacks during build() and turns them into the document's nodes
 * and DTD declarations. _current is the node new children attach to: startElement descends into
 * the new element and endElement climbs back to its parent. Character data is buffered in _text
 * and written as one text node whenever another node is added, an element ends or the build
 * finishes. _skipDepth counts open elements whose content is dropped; when the document holds only
 * a DTD, elements at document level are skipped this way with all their content.
 */
package com.wm.lang.xml;

import com.wm.lang.xml.token.TokenSource;
import com.wm.util.Name;

import java.io.IOException;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.ext.Attributes2;

/**
 * Builds the node tree and the DTD of a document from the tokens of its
 * token source.
 */
public class DocumentTreeBuilder
{
	Document _doc;
	TokenSource _source;
	Node _current;
	Locator _locator;
	StringBuffer _text = new StringBuffer();
	boolean _cdata;
	int _textLine;
	int _skipDepth;

	public DocumentTreeBuilder(Document doc, TokenSource source)
	{
		_doc = doc;
		_source = source;
		_current = doc;
	}

	public TokenSource getTokenSource()
	{
		return _source;
	}

	/**
	 * Reads the whole source into the document.
	 */
	public void build() throws IOException, WMDocumentException
	{
		_source.tokenize(this);
		// Writes out text left after the last callback.
		flushText();
	}

	public void setLocator(Locator locator)
	{
		_locator = locator;
	}

	public void setXmlDeclaration(String version, String encoding)
	{
		_doc._xmlVersion = version;
		_doc._xmlEncoding = encoding;
	}

	int line()
	{
		return (_locator == null) ? 0 : _locator.getLineNumber();
	}

	static Name prefixOf(String qName)
	{
		int colon = qName.indexOf(':');
		return (colon < 0) ? null : Name.create(qName.substring(0, colon));
	}

	static Name localOf(String qName)
	{
		// With no colon indexOf gives -1, so the whole name is kept: "x" stays "x", while "p:x"
		// gives "x".
		return Name.create(qName.substring(qName.indexOf(':') + 1));
	}

	static Name uri(String uri)
	{
		// An empty namespace string counts as no namespace, so it compares equal to null.
		return (uri == null || uri.length() == 0) ? null : Name.create(uri);
	}

	private void add(Node node, int line)
	{
		flushText();
		node._position = line;
		_current.addChild(node);
	}

	void flushText()
	{
		if (_text.length() > 0 && _skipDepth == 0)
		{
			TextNode t = new TextNode(_text.toString(), _cdata);
			t._position = _textLine;
			_current.addChild(t);
		}
		// Cleared even while skipping, so skipped text never reaches a later node.
		_text.setLength(0);
	}

	/**
	 * Starts an element.
	 * @param decls the namespace declarations the element makes, or null
	 */
	public void startElement(String uri, String qName, Attributes atts, NamespaceDecl decls)
	{
		if (_skipDepth > 0 || (_doc._dtdOnly && _current == _doc))
		{
			_skipDepth++;
			return;
		}
		ElementNode e = new ElementNode(uri(uri), prefixOf(qName), localOf(qName));
		add(e, line());
		for (NamespaceDecl d = decls; d != null; d = d.getNext())
		{
			// Only prefixed declarations are recorded, and the first declaration of a prefix in
			// document order wins.
			if (d.getPrefix() != null && !_doc._namespaces.containsKey(d.getPrefix().toString()))
				_doc._namespaces.put(d.getPrefix().toString(), d.getNamespace());
		}
		e._firstNamespaceDecl = decls;
		for (int i = 0; i < atts.getLength(); i++)
		{
			String q = atts.getQName(i);
			// Without Attributes2 every attribute counts as specified; otherwise a value filled in
			// from a DTD default is marked unspecified.
			boolean specified = !(atts instanceof Attributes2) || ((Attributes2) atts).isSpecified(i);
			e.addAttribute(new Attribute(uri(atts.getURI(i)), prefixOf(q), localOf(q), atts.getValue(i), atts.getType(i), specified));
		}
		_current = e;
	}

	public void endElement()
	{
		if (_skipDepth > 0)
		{
			_skipDepth--;
			return;
		}
		flushText();
		_current = _current._parent;
	}

	public void characters(String text, boolean cdata)
	{
		// A switch between plain and CDATA text closes the run, so each text node has one cdata
		// flag: "a" followed by CDATA "b" makes two nodes.
		if (_text.length() > 0 && cdata != _cdata)
			flushText();
		if (_text.length() == 0)
			_textLine = line();
		_cdata = cdata;
		_text.append(text);
	}

	public void comment(String text)
	{
		if (_skipDepth == 0 && _current != null)
			add(new CommentNode(text), line());
	}

	public void processingInstruction(String target, String data)
	{
		if (_skipDepth == 0)
			add(new PINode(Name.create(target), data), line());
	}

	/**
	 * Starts the DTD named by the DOCTYPE.
	 */
	public void startDTD(String name, String publicId, String systemId)
	{
		_doc._dtd = new DTD(_doc._dtdOnly ? null : Name.create(name), publicId,
			_doc._dtdOnly ? _doc.getDocumentURI() : systemId);
	}

	DTD dtd()
	{
		if (_doc._dtd == null)
			_doc._dtd = new DTD(null, null, null);
		return _doc._dtd;
	}

	/**
	 * Declares an element: ELEMENT name with its content model as the parser reports it.
	 */
	public void elementDecl(String name, String model) throws WMDocumentException
	{
		dtd().declareElement(name, model);
	}

	/**
	 * Declares an attribute: ATTLIST element attribute type mode default.
	 */
	public void attributeDecl(String elementName, String name, String type, String mode, String value)
	{
		// An attribute list may name an element not declared yet; its definition is made here but
		// is only listed by the DTD once its ELEMENT declaration arrives.
		dtd().elementDef(elementName).addAttributeDef(new AttributeDef(prefixOf(name), localOf(name), type, mode, value));
	}
}
