package com.wm.lang.xml;

import com.wm.dom.DocumentTypeImpl;
import com.wm.lang.xml.token.WMTokenSource;
import com.wm.util.Name;
import com.wm.util.Values;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMConfiguration;
import org.w3c.dom.DOMException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.EntityReference;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;

/**
 * A parsed XML document: the root of the node tree, with the DTD read from
 * its DOCTYPE and the namespace declarations made in it. Text holding only
 * declarations (a DTD file) is read as the DTD of an empty document.
 */
public class Document extends ElementNodeBase implements org.w3c.dom.Document
{
	boolean _isXML;
	boolean _expandDTD;
	boolean _dtdOnly;
	URL _baseURL;
	String _encoding;
	String _xmlVersion;
	String _xmlEncoding;
	DTD _dtd;
	DocumentTreeBuilder _builder;
	Values _namespaces = new Values();
	DocumentTypeImpl _doctype;

	/**
	 * Parses a document held in a string.
	 * @param text the document, or the declarations of a DTD
	 * @param baseURL the URL relative references are resolved against, or null
	 * @param encoding unused for text, which is already decoded
	 * @param isXML true for XML
	 * @param expandDTD true to read the external DTD subset named by the DOCTYPE
	 */
	public Document(String text, URL baseURL, String encoding, boolean isXML, boolean expandDTD)
		throws IOException, WMDocumentException
	{
		init(baseURL, encoding, isXML, expandDTD);
		_dtdOnly = isDTDText(text);
		if (_dtdOnly)
		{
			text = text.replace("\uFEFF", "").trim();
			if (text.startsWith("<?xml"))
				text = text.substring(text.indexOf("?>") + 2);
			text = "<!DOCTYPE dtd [\n" + text + "\n]><dtd/>";
		}
		build(new InputSource(new StringReader(text)));
	}

	/**
	 * Parses a document read from a stream.
	 * @param encoding the stream's encoding, or null to detect it
	 */
	public Document(InputStream in, URL baseURL, String encoding, boolean isXML, boolean expandDTD)
		throws IOException, WMDocumentException
	{
		init(baseURL, encoding, isXML, expandDTD);
		InputSource src = new InputSource(in);
		if (encoding != null)
			src.setEncoding(encoding);
		build(src);
	}

	private void init(URL baseURL, String encoding, boolean isXML, boolean expandDTD)
	{
		_baseURL = baseURL;
		_encoding = encoding;
		_isXML = isXML;
		_expandDTD = expandDTD;
		_document = null;
	}

	private void build(InputSource src) throws IOException, WMDocumentException
	{
		if (_baseURL != null)
			src.setSystemId(_baseURL.toExternalForm());
		_builder = new DocumentTreeBuilder(this, new WMTokenSource(src, _expandDTD));
		_builder.build();
	}

	/**
	 * Tells if a text holds only markup declarations (no DOCTYPE, no element).
	 */
	static boolean isDTDText(String text)
	{
		if (text.indexOf("<!DOCTYPE") >= 0)
			return false;
		String s = text.replaceAll("(?s)<!--.*?-->|<\\?.*?\\?>|\uFEFF", "").trim();
		return s.startsWith("<!") || s.startsWith("%");
	}

	/**
	 * Returns the DTD read from the document, or null when it has none.
	 */
	public DTD getDTD() throws WMDocumentException
	{
		return _dtd;
	}

	public DocumentTreeBuilder getTreeBuilder()
	{
		return _builder;
	}

	/**
	 * Returns the prefixed namespace declarations of the document: prefix to namespace {@link Name}.
	 */
	public Values getNamespaces()
	{
		return _namespaces;
	}

	public String getSystemId() throws WMDocumentException
	{
		return (_dtd == null) ? null : _dtd.getSystemId();
	}

	public String getPublicId() throws WMDocumentException
	{
		return (_dtd == null) ? null : _dtd.getPublicId();
	}

	public ElementNode getFirstElement() throws WMDocumentException
	{
		for (Node n = getFirstChildWm(); n != null; n = n._next)
		{
			if (n instanceof ElementNode)
				return (ElementNode) n;
		}
		return null;
	}

	public boolean isXML()
	{
		return _isXML;
	}

	public short getNodeType()
	{
		return 9;
	}

	public String getNodeName()
	{
		return "#document";
	}

	public String getLocalName()
	{
		return null;
	}

	public Document getDocument()
	{
		return this;
	}

	public org.w3c.dom.Document getOwnerDocument()
	{
		return null;
	}

	public String getTextContent()
	{
		return null;
	}

	static DOMException notSupported()
	{
		return new DOMException(DOMException.NOT_SUPPORTED_ERR, "The parsed document makes no new nodes");
	}

	public DocumentType getDoctype()
	{
		if (_doctype == null && _dtd != null && _dtd.getName() != null)
			_doctype = new DocumentTypeImpl(_dtd.getName().toString(), _dtd.getPublicId(), _dtd.getSystemId(), this);
		return _doctype;
	}

	public DOMImplementation getImplementation()
	{
		return new DOMImplementation() {
			public boolean hasFeature(String feature, String version) { return isSupported(feature, version); }
			public DocumentType createDocumentType(String qualifiedName, String publicId, String systemId) { throw notSupported(); }
			public org.w3c.dom.Document createDocument(String namespaceURI, String qualifiedName, DocumentType doctype) { throw notSupported(); }
			public Object getFeature(String feature, String version) { return hasFeature(feature, version) ? this : null; }
		};
	}

	public Element getDocumentElement()
	{
		for (Node n = _firstChild; n != null; n = n._next)
		{
			if (n instanceof ElementNode)
				return (ElementNode) n;
		}
		return null;
	}

	public Element createElement(String tagName) { throw notSupported(); }
	public DocumentFragment createDocumentFragment() { throw notSupported(); }
	public Text createTextNode(String data) { throw notSupported(); }
	public Comment createComment(String data) { throw notSupported(); }
	public CDATASection createCDATASection(String data) { throw notSupported(); }
	public ProcessingInstruction createProcessingInstruction(String target, String data) { throw notSupported(); }
	public Attr createAttribute(String name) { throw notSupported(); }
	public EntityReference createEntityReference(String name) { throw notSupported(); }
	public org.w3c.dom.Node importNode(org.w3c.dom.Node importedNode, boolean deep) { throw notSupported(); }
	public Element createElementNS(String namespaceURI, String qualifiedName) { throw notSupported(); }
	public Attr createAttributeNS(String namespaceURI, String qualifiedName) { throw notSupported(); }
	public org.w3c.dom.Node adoptNode(org.w3c.dom.Node source) { throw notSupported(); }
	public DOMConfiguration getDomConfig() { throw notSupported(); }
	public org.w3c.dom.Node renameNode(org.w3c.dom.Node n, String namespaceURI, String qualifiedName) { throw readOnly(); }

	public NodeList getElementsByTagName(String tagname)
	{
		ArrayList found = new ArrayList();
		collectElements(null, tagname, false, found);
		return nodeList(found);
	}

	public NodeList getElementsByTagNameNS(String namespaceURI, String localName)
	{
		ArrayList found = new ArrayList();
		collectElements(namespaceURI, localName, true, found);
		return nodeList(found);
	}

	public Element getElementById(String elementId)
	{
		ArrayList all = new ArrayList();
		collectElements(null, "*", false, all);
		for (int i = 0; i < all.size(); i++)
		{
			for (Attribute a = ((ElementNode) all.get(i)).getFirstAttribute(); a != null; a = a.getNext())
			{
				if (a.isId() && a.getValue().equals(elementId))
					return (Element) all.get(i);
			}
		}
		return null;
	}

	public String getInputEncoding()
	{
		return _encoding;
	}

	public String getXmlEncoding()
	{
		return _xmlEncoding;
	}

	public boolean getXmlStandalone()
	{
		return false;
	}

	public void setXmlStandalone(boolean xmlStandalone)
	{
		throw readOnly();
	}

	public String getXmlVersion()
	{
		return (_xmlVersion == null) ? "1.0" : _xmlVersion;
	}

	public void setXmlVersion(String xmlVersion)
	{
		throw readOnly();
	}

	public boolean getStrictErrorChecking()
	{
		return true;
	}

	public void setStrictErrorChecking(boolean strictErrorChecking)
	{
		// the parsed document is never changed, so there is nothing to check
	}

	public String getDocumentURI()
	{
		return (_baseURL == null) ? null : _baseURL.toExternalForm();
	}

	public void setDocumentURI(String documentURI)
	{
		throw readOnly();
	}

	public void normalizeDocument()
	{
		// adjacent text is joined while the tree is built
	}
}
