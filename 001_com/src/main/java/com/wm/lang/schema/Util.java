package com.wm.lang.schema;

import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.xml.ElementNodeBase;
import com.wm.util.Name;
import com.wm.util.QName;

import org.w3c.dom.NamedNodeMap;

/**
 * Helpers of the schema validation.
 */
public class Util
{
	/** xsd:anyType: any attributes, any text and child elements, checked laxly. */
	static final WmComplexType ANY_TYPE = new WmComplexType(QName.create(W3CKeys.XSD_NAMESPACE, "anyType"));

	/**
	 * anyType has mixed content with any elements from 0 to unbounded times, and any attributes.
	 * Both are checked laxly.
	 */
	static
	{
		Any any = Any.createAny(0, Model.UNBOUNDED);
		any.setProcessContents(Any.PROCESS_LAX);
		ANY_TYPE.setContentModel(new Mixed(any));
		AnyAttribute anyAttribute = new AnyAttribute();
		Any attributeModel = Any.createAny(1, 1);
		attributeModel.setProcessContents(Any.PROCESS_LAX);
		anyAttribute.setModel(attributeModel);
		ANY_TYPE.addAttribute(anyAttribute);
	}

	/**
	 * Returns the value of the node's xsi:type attribute, or null.
	 */
	public static String retrieveXSIType(ElementNodeBase node)
	{
		NamedNodeMap attrs = (node == null) ? null : node.getAttributes();
		org.w3c.dom.Node type = (attrs == null) ? null : attrs.getNamedItemNS(W3CKeys.XSI_NAMESPACE, "type");
		return (type == null) ? null : type.getNodeValue();
	}

	/**
	 * Finds the type definition named <code>name</code>: in the owner schema
	 * when the namespaces agree, else in the schemas registered for the
	 * namespace (those of the owner's schema domain when there is an owner).
	 */
	public static TypeDef resolveType(Schema owner, QName name)
	{
		String uri = name.getNamespace();
		// anyType resolves to the shared ANY_TYPE before any schema is searched, so no schema has
		// to declare it.
		if (W3CKeys.XSD_NAMESPACE.equals(uri) && "anyType".equals(name.getNCName()))
			return ANY_TYPE;
		// A null namespace matches only an owner that has no target namespace.
		if (owner != null && (uri == null ? owner.getTargetNamespace() == null : uri.equals(owner.getTargetNamespace())))
		{
			TypeDef t = owner.getTypeDef(name.getNCName());
			if (t != null)
				return t;
		}
		// Without an owner and its namespace there is nowhere to look up the registered schemas.
		if (owner == null || owner.getNamespace() == null)
			return null;
		NSName[] names = SchemaRegistry.resolve(uri, owner.getSchemaDomain());
		// A null result from the registry means no candidates. The first schema in registry order
		// that defines the name wins.
		for (int i = 0; names != null && i < names.length; i++)
		{
			NSNode node = owner.getNamespace().getNode(names[i]);
			if (node instanceof Schema)
			{
				TypeDef t = ((Schema) node).getTypeDef(name.getNCName());
				if (t != null)
					return t;
			}
		}
		return null;
	}

	/** The value of the node's xsi attribute of the given local name, or null. */
	public static String retrieveXSIAttribute(ElementNodeBase node, String localName)
	{
		NamedNodeMap attrs = (node == null) ? null : node.getAttributes();
		org.w3c.dom.Node a = (attrs == null) ? null : attrs.getNamedItemNS(W3CKeys.XSI_NAMESPACE, localName);
		return (a == null) ? null : a.getNodeValue();
	}

	/** Whether the attribute is a namespace declaration or an xsi attribute, which no declaration covers. */
	public static boolean isSchemaAttribute(org.w3c.dom.Node attribute)
	{
		String uri = attribute.getNamespaceURI();
		String name = attribute.getNodeName();
		// The name is checked as well as the URI, so "xmlns" and "xmlns:p" are caught even when no
		// namespace URI is set.
		return W3CKeys.XSI_NAMESPACE.equals(uri) || "http://www.w3.org/2000/xmlns/".equals(uri) || name.equals("xmlns") || name.startsWith("xmlns:");
	}

	/** Whether the node has attributes other than namespace declarations and xsi attributes. */
	public static boolean hasAttributes(ElementNodeBase node)
	{
		NamedNodeMap attrs = node.getAttributes();
		for (int i = 0; attrs != null && i < attrs.getLength(); i++)
			if (!isSchemaAttribute(attrs.item(i)))
				return true;
		return false;
	}

	/** The text of the node's own text children. */
	public static String textOf(ElementNodeBase node)
	{
		StringBuilder sb = new StringBuilder();
		// Only direct text and CDATA children are read. Text inside child elements, comments and
		// processing instructions is left out.
		for (org.w3c.dom.Node c = node.getFirstChild(); c != null; c = c.getNextSibling())
			if (c.getNodeType() == org.w3c.dom.Node.TEXT_NODE || c.getNodeType() == org.w3c.dom.Node.CDATA_SECTION_NODE)
				sb.append(c.getNodeValue());
		return sb.toString();
	}

	/** Sets the XML namespace of a document type field. */
	public static void setXmlNamespace(NSField field, Name xmlns)
	{
		field.setXmlNamespace(xmlns);
	}
}
