package com.wm.data.util;

import com.wm.data.BasicXData;
import com.wm.data.IData;
import com.wm.data.XData;
import com.wm.data.XDataCursor;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.Namespace;

import javax.xml.namespace.QName;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * This converts a DOM into an equivalent XData structure, from a starting place.
 * Typically, you want to start at the child of the document or root node, a <code>DocumentFragment</code>
 * node or any other node.
 *
 */
public class DomToXDataConverter {
	
	/**
	 * Selects COMBINED, DISTINCT or CANONICAL. It starts at 0, so COMBINED is the default.
	 */
	int content = 0;
	
	/**
	 * <code>COMBINED</code> : Where appropriate, combine element content
	 * into a single item whose XData value will be a string.
	 */
	public static final int COMBINED = 0;
	
	/**
	 * <code>DISTINCT</code> : Keep each text child as its own
	 * item, alongside separate items for any child elements.
	 */
	public static final int DISTINCT = 1;
	
	/**
	 * <code>CANONICAL</code> : Represent all content as it appears
	 * in the DOM, with full fidelity. Typically, this is best
	 * used when the the DOM has consolidated whitespace.
	 */
	public static final int CANONICAL = 2;
	
	// constraints on mixedText handling.
	int mixedText = 0;
	
	/**
	 * <code>ALL</code> : Represent all text children as body variables
	 * in the converted X-Data form.
	 */
	public static final int ALL = 0;
	
	/**
	 * <code>NONS</code> : Leave non-significant white-space children out
	 * of the converted XML representation.
	 */
	public static final int NONS = 1;
	
	/**
	 * <code>NONE</code> : Drop all text children (including significant ones)
	 * in the converted XML represenatation.
	 */
	public static final int NONE = 2;
	
	NSRecord rootRec;
	
	Namespace ns;

	
	/**
	 * The namespace URI of each attribute is compared with these to sort it into xsi attributes,
	 * namespace declarations or regular attributes.
	 */
	static String XMLNSURI = "http://www.w3.org/2000/xmlns/";
	static String XMLSIURI = "http://www.w3.org/2001/XMLSchema-instance";
	static String XMLNS	   = "xmlns";

	/**
	 * Create a default instance without root definition.
	 *
	 */
    public DomToXDataConverter () {
	}
	
	/**
	 * Creater an instance for a browsable structure (like a document)
	 * @param ns
	 * @param rootRec
	 */
	public DomToXDataConverter (Namespace ns, NSRecord rootRec) {
		this.ns = ns;
		this.rootRec = rootRec;
	}
	
	/**
	 * Select the mode for content content representation.
	 * @param mode	One of <code>COMBINED<code>, <code>DISTINCT</code> or 
	 *				<code>CANONICAL</code>.
	 *
	 */
	public void selectContent (int mode) {
		this.content = mode;
	}

	/**
	 * Select the mode for mixed content dis-position.
	 * @param mode	One of <code>ALL<code>, <code>NONS</code> or 
	 *				<code>NONE</code>.
	 * ALL	includes all text content
	 * NONS	includes only "significant" text content
	 * NONE	excludes all text content.
	 *
	 * Defaults to ALL
	 */
	public void selectMixedText (int mode) {
		this.mixedText = mode;
	}

	/**
	 * Set the root record.
	 */
	public void setRootRecord (NSRecord rec) {
		this.rootRec = rec;
	}
	
	/**
	 * Converts the children of the given node into an XData representation.
	 * @param nodes
	 *
	 * @return	A XData representation of the DOM tree.
	 */
	@SuppressWarnings({ "boxing", "cast" })
	public XData convert (Node nodes) {

		XData result = new BasicXData ();
		
		NodeList nl = nodes.getChildNodes();

		XDataCursor cc = result.getXDataCursor();
		
		// Counts how many elements in a row share the previous element's name. A value of -1 means
		// the current element starts a new item. For <a/><a/><a/> in COMBINED mode the values are
		// -1, 0 and 1. Text, comment and PI nodes between them do not reset the count, because
		// only element nodes update lastName and curName.
		int recur = -1;
		
		int curType = -1;
		StringBuilder agText = null;
		QName lastName = null;
		QName curName = null;
		
		for (int i = 0; i < nl.getLength(); i++) {
			Node n = nl.item(i);
			curType = n.getNodeType();
			switch (curType) {
			case Node.ELEMENT_NODE:
				lastName = curName;
				curName = makeKey(n);
				NamedNodeMap attrs  = n.getAttributes();
				NodeList nl2 = n.getChildNodes();
				// do simple handling if the element is <=1 text nodes only.
				Object nv = "";
				// Simple means no children, which keeps nv as "", or exactly one TEXT_NODE child.
				// A lone CDATA child is not simple and goes through the recursive branch.
				boolean simple = false;
				if (nl2.getLength() == 0) simple = true;
				else if (nl2.getLength() == 1 &&
						 nl2.item(0).getNodeType() == Node.TEXT_NODE) {
					simple = true;
					nv = nl2.item(0).getNodeValue();
				}
				if (content == COMBINED) 
					if (curName.equals(lastName))
						recur += 1;
					else
						recur = -1;
				// role 1: element item
				if (simple) {
					// be at the element container -- except for COMBINED content
					if (recur >= 0 && content == COMBINED)
						cc.insertValueAfter(nv, recur);
					else
						cc.insertItemAfter(1, makeKey(n), nv);
				} else {
					// Recurses on the element itself, so its children become the nested XData
					// value.
					XData xml = this.convert (n);
					if (recur >= 0 && content == COMBINED)
						cc.insertValueAfter(xml, recur);
					else
						cc.insertItemAfter(1, makeKey(n), xml);
				}
				// Attributes are set after the element value is inserted. When recur >= 0 the
				// element was added as a further value of the previous item, so recur+1 is its
				// occurrence index. The third <a/> in a row gets index 2.
				int na = attrs.getLength();			
				if (na > 0) {
					for (int j = 0; j < attrs.getLength(); j++) {
						Attr attr = (Attr)attrs.item(j);
						// if this is a xsi: attribute,
						// add it to the set of attributes
						if (XMLSIURI.equals(attr.getNamespaceURI())) {
							if (recur < 0)
								cc.setXsiValue(attr.getLocalName(), attr.getValue());
							else
								cc.setXsiValue(attr.getLocalName(), attr.getValue(), recur+1);
						}
						
						// for namespace declaration, add it in if a xmlns: attribute
						// -- need special handling for key=xmlns (as in default namespace declaration)
						else if (XMLNSURI.equals(attr.getNamespaceURI())) {
							String prefix = attr.getLocalName();
							// A default namespace declaration (xmlns="...") has the local name
							// "xmlns" in the xmlns namespace. It is stored under the empty prefix.
							if (prefix.equals(XMLNS)) prefix = "";
							if (recur < 0)
								cc.setNsDeclaration(prefix, attr.getValue());
							else
								cc.setNsDeclaration(prefix, attr.getValue(), recur+1);
						}
						else { // it's a regular old attribute, add it in as such.
							if (recur < 0)
								cc.setAttributeValue(makeKey(attr), attr.getValue());
							else
								cc.setAttributeValue(makeKey(attr), attr.getValue(), recur+1);
						}
					}
				}
				break;
			
			case Node.CDATA_SECTION_NODE:
			case Node.ENTITY_REFERENCE_NODE:
			case Node.TEXT_NODE:
				// CDATA sections and entity references are handled as plain text through their
				// text content.
				String stuff = n.getTextContent();
				if (mixedText == NONE)
					break;
				// trim() treats every character up to U+0020 as whitespace, so text made only of
				// such characters counts as non-significant.
				if (mixedText == NONS &&
					stuff.trim().isEmpty())
					break;

				// anything but COMBINED keeps each text node as its own item (role 2).
				if (content != COMBINED) {
					cc.insertItemAfter(2, "*body", stuff);
				} else {
					// In COMBINED mode all text children of this node are joined into one string.
					// It is inserted as a single *body item only after the loop, so its place
					// among the elements is lost.
					if (agText == null)
						agText = new StringBuilder();
					agText.append(stuff);
				}
				break;
			case Node.PROCESSING_INSTRUCTION_NODE:
				// PIs are kept only in CANONICAL mode. The value is {target, data}, and
				// XDataToXmlStringConverter reads it as pi[0] and pi[1].
				if (content != CANONICAL) break;
				cc.insertItemAfter (
						3, 
						"*comment", 
						new String[] {n.getNodeName(), n.getNodeValue()});
				break;
			case Node.COMMENT_NODE:
				if (content != CANONICAL) break;
				cc.insertItemAfter (
						4,
						"*comment", 
						n.getNodeValue());
				break;
			// Any other child node type, such as a document type node, stops the conversion with a
			// RuntimeException.
			default:
				throw new RuntimeException ("Hey dude -- missing code!!");	
			}		
		}
		if (content == COMBINED && agText != null)
			cc.insertTextAfter("*body", agText.toString());
		
		return result;
	}
	
	/**
	 * Nodes built without namespace support have a null local name, so the node name is used
	 * instead. A prefix is kept in the QName so the writer can print it.
	 */
	static QName makeKey (Node n) {
		if (n.getNamespaceURI() == null)
			return new QName (n.getLocalName() != null ? n.getLocalName() : n.getNodeName());
		else {
			String prefix = n.getPrefix();
			if (prefix == null)
				return new QName (n.getNamespaceURI(), n.getLocalName());
			else
				return new QName (n.getNamespaceURI(), n.getLocalName(), prefix);
		}
	}
	
	public IData convertToIData (Node nodes) {
		return null;
	}
}
