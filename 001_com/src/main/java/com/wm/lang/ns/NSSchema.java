package com.wm.lang.ns;

import com.wm.lang.schema.Schema;
import com.wm.lang.schema.SchemaRegistry;
import com.wm.lang.schema.TNSException;
import com.wm.lang.schema.TypeDef;
import com.wm.lang.schema.WmAttribute;
import com.wm.lang.schema.WmElement;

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

	/**
	 * Tells if a schema registered for the target namespace holds a global
	 * element (kind 1), type (2) or attribute (3) named <code>ncName</code>.
	 */
	public static boolean containsInTargetNamespace(Namespace ns, String targetNamespace, String ncName, int kind, String schemaDomain)
	{
		NSName[] names= (ns==null)?(null):(SchemaRegistry.resolve(targetNamespace, schemaDomain));
		for(int i= 0; names!=null && i<names.length; i++)
		{
			NSNode n= ns.getNode(names[i]);
			if(n instanceof NSSchema && ((kind==1)?(((NSSchema)n).containsElement(ncName)):
				(kind==2)?(((NSSchema)n).getTypeDef(ncName)!=null):(((NSSchema)n).getAttribute(ncName)!=null)))
				return true;
		}
		return false;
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

	public WmElement getElement(String ncName)
	{
		Object e= elements.get(ncName);
		return (e instanceof WmElement)?((WmElement)e):(null);
	}

	public WmAttribute getAttribute(String ncName)
	{
		Object a= attributes.get(ncName);
		return (a instanceof WmAttribute)?((WmAttribute)a):(null);
	}

	/**
	 * Adds a global element declaration; returns the one it replaces, if any.
	 *
	 * @exception TNSException Another registered schema of the target namespace declares it.
	 */
	public WmElement put(WmElement element) throws TNSException
	{
		NSName[] others= (getNamespace()==null)?(null):(SchemaRegistry.resolve(targetNamespace, schemaDomain));
		for(int i= 0; others!=null && i<others.length; i++)
		{
			NSNode n= getNamespace().getNode(others[i]);
			if(n instanceof NSSchema && !others[i].equals(getNSName()) && ((NSSchema)n).containsElement(element.getName()))
				throw new TNSException(others[i].toString());
		}
		if(element.getQName().getNamespace()==null) element.setNamespaceURI(targetNamespace);
		element.setOwner(this);
		return (WmElement)elements.put(element.getName(), element);
	}

	/** Adds a global type definition; returns the one it replaces, if any. */
	public TypeDef put(TypeDef type)
	{
		type.setOwner(this);
		return (TypeDef)types.put(type.getName(), type);
	}

	/** Adds a global attribute declaration; returns the one it replaces, if any. */
	public WmAttribute put(WmAttribute attribute)
	{
		if(attribute.getQName().getNamespace()==null) attribute.setNamespaceURI(targetNamespace);
		attribute.setOwner(this);
		return (WmAttribute)attributes.put(attribute.getName(), attribute);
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
