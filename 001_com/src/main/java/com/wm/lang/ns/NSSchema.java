package com.wm.lang.ns;

import com.wm.lang.schema.Schema;
import com.wm.lang.schema.TypeDef;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A schema node: the global elements, types and attributes of one target
 * namespace, each by its local name.
 */
public class NSSchema extends NSNode implements Schema, HasOriginURI, Modifiable
{
	public static final String TYPE_KEY= "schema";
	public static final NSType TYPE= NSType.create(TYPE_KEY);

	protected String targetNamespace;
	protected String schemaDomain;
	protected String originURI;
	protected boolean modifiable= true;
	protected final Hashtable<String, Object> elements= new Hashtable<String, Object>();
	protected final Hashtable<String, Object> types= new Hashtable<String, Object>();
	protected final Hashtable<String, Object> attributes= new Hashtable<String, Object>();

	public NSSchema(Namespace ns, NSPackage pkg, NSName name, String targetNamespace, String schemaDomain)
	{
		super(ns, pkg, name, TYPE);
		this.targetNamespace= targetNamespace;
		this.schemaDomain= schemaDomain;
	}

	public String getTargetNamespace()
	{
		return targetNamespace;
	}

	public String getSchemaDomain()
	{
		return schemaDomain;
	}

	public boolean containsElement(String ncName)
	{
		return elements.containsKey(ncName);
	}

	public TypeDef getTypeDef(String ncName)
	{
		Object t= types.get(ncName);
		return (t instanceof TypeDef)?((TypeDef)t):(null);
	}

	public Enumeration elements()
	{
		return elements.elements();
	}

	public Enumeration types()
	{
		return types.elements();
	}

	public Enumeration attributes()
	{
		return attributes.elements();
	}

	public String getOriginURI()
	{
		return originURI;
	}

	public void setOriginURI(String originURI)
	{
		this.originURI= originURI;
	}

	public boolean isModifiable()
	{
		return modifiable;
	}

	public void setModifiable(boolean modifiable)
	{
		this.modifiable= modifiable;
	}
}
