package com.wm.data;

/**
 * Helper class that represents a <i>wm.server.structures.XMLData</i>Element.
 */
public class XmlDataHelper {
	
	IData _current;
	IData _parent;
	
	/**
	 * This is an instance method, so an existing helper is needed to make another. It only pairs
	 * the two IData references.
	 */
	public XmlDataHelper create(IData current, IData parent) {
		XmlDataHelper h = new XmlDataHelper(current, parent);
		return h;
	}
	
	XmlDataHelper(IData current, IData parent) {
		_current = current;
		_parent = parent;
	}
	
	/**
	 * Returns the value under "*attributes", or null when that key is absent. The cursor is
	 * destroyed on every path. A non-IData value fails the cast.
	 */
	public static IData getAttributeParent (IData item) {
		IDataCursor idc = item.getCursor();
		try {
			if (idc.first("*attributes")) {
				return (IData)idc.getValue();
			}
			else {
				return null;
			}
		}
		finally {
			idc.destroy();
		}
	}
	
	/**
	 * Complex content ("{1}*group") is looked up before simple content ("*simple"), so when both
	 * keys exist the group wins.
	 */
	public static IData getContentParent (IData item) {
		
		IDataCursor idc = item.getCursor();
		try {
			if (idc.first("{1}*group")) return (IData)idc.getValue();
			else if (idc.first("*simple")) return (IData)idc.getValue();
			else return null;
		}
		finally {
			idc.destroy();
		}
	}
	
	/**
	 * Creates an <i>XMLData</i> document holding a simple value.
	 * 
	 * @param content <i>String</i> The content serialized into the document;
	 * 	May be null only if <i><code>optional == true</code></i>.
	 * @param attributes <i>IData</i> The names and values of the element's attributes;
	 *  May be null only if <i><code>optional == true</code></i>.
	 * @param optional <i>boolean</i> false will force the content to be inserted
	 * 	even if it is null. true allows for content to remain null.
	 * 
	 * @return <i>IData</i> the instance of an Xml configured <i>simpleElementBinding</i>
	 */
	public static IData createSimpleContent (String content, IData attributes, boolean optional) {
		
		IData i = IDataFactory.create();
		IDataCursor idc = i.getCursor();
		// With optional false, "*attributes" is inserted even when attributes is null, leaving a
		// key with a null value.
		if (attributes != null || !optional) idc.insertAfter("*attributes", attributes);
		if (content != null || !optional) {
			// Non-optional null content becomes an empty string, so "*simple" then always holds a
			// String.
			if (content == null) content = "";
			idc.insertAfter("*simple", content);
		}
		
		idc.destroy();
		
		return i;
	}
	
	/**
	 * Creates an <i>XMLData</i> document holding child elements.
	 * 
	 * @param content <i>IData</i> The <i>IData</i> holding the
	 * 	children of this element. May be null only if <i><code>optional == true</code></i>.
	 * @param attributes <i>IData</i> The names and values of the element's attributes;
	 *  May be null only if <i><code>optional == true</code></i>.
	 * @param optional <i>boolean</i> false will force <i>attributes</i> and <i>content</i> to be inserted
	 * 	even if they are null. true allows for them to remain null.
	 * 
	 * @return <i>IData</i> the instance of an Xml configured <i>complexElementBinding</i>
	 */
	public static IData createComplexContent (IData content, IData attributes, boolean optional) {
		
		IData i = IDataFactory.create();
		IDataCursor idc = i.getCursor();
		if (attributes != null || !optional) idc.insertAfter("*attributes", attributes);
		// Unlike createSimpleContent, a non-optional null content is stored as null, not replaced.
		if (content != null || !optional) idc.insertAfter("{1}*group", content);
		
		idc.destroy();
		
		return i;
	}
	
	/**
	 * Get the optional particle Id of the given element name, if any.
	 * @param s the full name of the element name
	 * @return the particle id of the element if present.
	 */
	public static String getParticleId (String s) {
		// Returns the leading "{...}" with its braces. For example, "{2}item#urn:a" gives "{2}".
		// Returns "" when there is no particle id or the brace is unclosed.
		if (s == null) return null;
		if (s.isEmpty()) return "";
		if (s.charAt(0) != '{') return "";
		int j = s.indexOf("}");
		if (j < 0) return "";
		return s.substring(0,j+1);
	}
	
	/**
	 * Get the display name portion of the given element name.
	 * @param s the full name of the element name
	 * @return the display name of the element
	 */
	public static String getDisplayName (String s) {
		return getNCName(s);
	}
	
	/**
	 * Get the ncname portion of the given element name.
	 * @param s the full name of the element name
	 * @return the ncname of the element
	 */
	public static String getNCName (String s) {
		// Strips a leading "{...}" and everything from the first "#" on, so "{2}item#urn:a" gives
		// "item". An unclosed "{" is kept as part of the name.
		if (s == null) return null;
		int i, k;
		i = 0;
		if (s.isEmpty()) return "";
		if (s.charAt(0) == '{') {
			k = s.indexOf("}");
			if (k > 0) { i = k + 1; }
		}
		k = s.indexOf('#',i);
		if (k < 0) return s.substring(i);
		return s.substring(i, k);
	}
	
	/**
	 * Get the namespace Uri portion of the given element or attribute name.
	 * @param s the full name of the element or attribute name.
	 * @return the namespace uri of the element.
	 */
	public static String getXmlNamespace (String s) {
		if (s == null) return null;
		if (s.isEmpty()) return "";
		// Everything after the first "#". For example, "item#urn:a" gives "urn:a". Returns "" when
		// there is no "#".
		int i = s.indexOf("#");
		if (i < 0) return "";
		return s.substring(i+1);
	}
	
	/**
	 * Get the namespace Uri portion of the given element or attribute name.
	 * @param s the full name of the element or attribute name.
	 * @return the namespace uri of the element.
	 * Returns null for entities that have no namespaces assigned.
	 */
	public static String getXmlNamespaceNull (String s) {
		// Same split as getXmlNamespace, but returns null instead of "" when there is no
		// namespace.
		if (s == null) return null;
		if (s.isEmpty()) return null;
		int i = s.indexOf("#");
		if (i < 0) return null;
		return s.substring(i+1);
	}
	
	/**
	 * Get the name of an element or attribute without its particle id.
	 * @param s the full name of the element or attribute name.
	 * @return the name without the particle id.
	 */
	public static String getName (String s) {
		if (s == null) return null;
		// Names that do not start with "{" are returned unchanged, namespace suffix included.
		if (s.indexOf("{") != 0) return s;
		int i = s.indexOf("}");
		// An unclosed "{" yields null, unlike getNCName, which keeps it.
		if (i < 1) return null;
		return s.substring(i+1);
	}
	
	/**
	 * Create the proper Xml datatype markup for the given ncName and xmlNs.
	 * @param ncName the non namespace qualified name of an element or attribute.
	 * @param xmlNs the namespace uri
	 * @return the Xml datatype markup
	 */
	public static String createXmlDataName (String ncName, String xmlNs) {
		// A null or empty namespace gives the bare name, so no "#" is appended.
		if (xmlNs == null) return ncName;
		if (xmlNs.isEmpty()) return ncName;
		return ncName + "#" + xmlNs;
	}
}
