package com.wm.lang.schema;

import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.xml.ElementNodeBase;
import com.wm.util.QName;

import org.w3c.dom.NamedNodeMap;

/**
 * Helpers of the schema validation.
 */
public class Util
{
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
		if (owner != null && (uri == null ? owner.getTargetNamespace() == null : uri.equals(owner.getTargetNamespace())))
		{
			TypeDef t = owner.getTypeDef(name.getNCName());
			if (t != null)
				return t;
		}
		if (owner == null || owner.getNamespace() == null)
			return null;
		NSName[] names = SchemaRegistry.resolve(uri, owner.getSchemaDomain());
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
}
