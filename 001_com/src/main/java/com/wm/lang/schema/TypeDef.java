package com.wm.lang.schema;

import com.wm.util.QName;

/**
 * A named type definition of a schema; a proxy stands for a type defined elsewhere.
 */
public interface TypeDef extends ContentType
{
	String getName();

	QName getQName();

	boolean isProxy();

	boolean isValidlyDerivedFrom(QName name);

	void setOwner(Schema owner);
}
