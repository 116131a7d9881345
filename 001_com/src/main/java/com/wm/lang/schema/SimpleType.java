package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.schema.datatypev2.Constraint;
import com.wm.lang.schema.util.HashSet;
import com.wm.util.QName;

import java.util.Locale;

/**
 * A simple type: the text values it allows are those of its primitive type
 * that pass its constraining facets.
 */
public interface SimpleType extends TypeDef
{
	/** "dtVersion1" or "dtVersion2", the datatype family of the type. */
	String getVersion();

	IData getFacets();

	void setFacets(IData facets) throws NSException;

	void setFacets(IData facets, Locale locale) throws NSException;

	Constraint[] getConstraints();

	Constraint[] getDisplayableConstraints();

	void setConstraints(Constraint[] constraints) throws NSException;

	void setConstraints(Constraint[] constraints, Locale locale) throws NSException;

	Object deepClone();

	NSRecord getFacetsMetadata();

	String getTypeName();

	String getSourceName();

	int getPrimitiveType();

	QName[] getPrimitiveQNames();

	HashSet getTypeHeirarchy();

	boolean validate(String data, Object node, Object context, String baseLocationPath);
}
