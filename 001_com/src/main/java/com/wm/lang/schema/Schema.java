package com.wm.lang.schema;

import com.wm.lang.ns.Namespace;

/**
 * A compiled schema: the global components of one target namespace.
 */
public interface Schema
{
	String getTargetNamespace();

	String getSchemaDomain();

	Namespace getNamespace();

	boolean containsElement(String ncName);

	/** The global type definition of the given local name, or null. */
	TypeDef getTypeDef(String ncName);

	/** The global element declaration of the given local name, or null. */
	WmElement getElement(String ncName);
}
