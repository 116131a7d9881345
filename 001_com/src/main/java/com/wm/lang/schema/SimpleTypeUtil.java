package com.wm.lang.schema;

import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.datatypev2.Datatype;
import com.wm.lang.schema.datatypev2.DatatypeRef;
import com.wm.lang.schema.datatypev2.InterDatatype;
import com.wm.lang.schema.xsd.BuiltIns;
import com.wm.util.QName;

/**
 * Copies and derivations of simple types for schemas and document types.
 */
public class SimpleTypeUtil
{
	/** A new type restricting <code>base</code>, its facets taken over as the base's. */
	public static SimpleType deriveFrom(SimpleType base) throws NSException
	{
		return Datatype.deriveFrom(base);
	}

	/** A new copy of the built-in simple type named <code>name</code>, or null. */
	public static SimpleType cloneBI(Namespace ns, QName name)
	{
		SimpleType st= BuiltIns.current().create(name);
		if(st instanceof Datatype) ((Datatype)st).setNamespace(ns);
		return st;
	}

	/**
	 * A copy of the type for a document type field: a reference becomes one
	 * that resolves in its schema, found in the namespace by name.
	 */
	public static SimpleType cloneSmartly(Namespace ns, SimpleType type, String schemaDomain)
	{
		Schema owner= (type instanceof Datatype)?(((Datatype)type).getOwner()):(null);
		if(type instanceof DatatypeRef)
		{
			DatatypeRef ref= DatatypeRef.create(ns, ((DatatypeRef)type).getTargetName(), (owner instanceof NSNode)?(((NSNode)owner).getNSName()):(null));
			ref.setSchemaDomain(schemaDomain);
			return ref;
		}
		SimpleType st= (SimpleType)type.deepClone();
		if(st instanceof Datatype) ((Datatype)st).setNamespace(ns);
		if(st instanceof InterDatatype) ((InterDatatype)st).setSchemaDomain(schemaDomain);
		st.setOwner(owner);
		return st;
	}
}
