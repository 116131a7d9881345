/*
 * Holds one attribute declaration and checks instance values against it. validate tests the fixed
 * value first, then hands the value to the content type with the workspace location paths set. The
 * owning schema is passed on to a proxy type both when the owner is set and when the type is
 * replaced, so setType and setOwner can be called in either order.
 */
package com.wm.lang.schema;

import com.wm.lang.schema.resources.ValidationMessageBundle;
import com.wm.lang.xml.NamespaceDecl;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;

/**
 * An attribute declaration: its name, simple type, whether it is required and
 * its default or fixed value.
 */
public class WmAttribute extends WmTag
{
	String _ncName;
	String _namespace;
	ContentType _type;
	boolean _required;
	/**
	 * Only setRequired sets this, so the constructors leave it false even when they pass a
	 * required flag.
	 */
	boolean _usageSpecified;
	String _defaultValue;
	String _fixedValue;
	boolean _useWsdlArrayType;
	NamespaceDecl _namespaceDecl;
	Schema _owner;

	public WmAttribute()
	{
	}

	public WmAttribute(String ncName)
	{
		_ncName= ncName;
	}

	public WmAttribute(String ncName, boolean required, String defaultValue, String fixedValue, SimpleType type)
	{
		_ncName= ncName;
		_required= required;
		_defaultValue= defaultValue;
		_fixedValue= fixedValue;
		_type= type;
	}

	public String getName()
	{
		return _ncName;
	}

	public QName getQName()
	{
		// Built anew on each call; the namespace stays null until setNamespaceURI is called.
		return QName.create(_namespace, _ncName);
	}

	public void setNamespaceURI(String xmlns)
	{
		_namespace= xmlns;
	}

	public ContentType getType()
	{
		return _type;
	}

	public void setType(ContentType type)
	{
		_type= type;
		if(_owner!=null) setOwner(_owner);
	}

	public boolean isRequired()
	{
		return _required;
	}

	/** Sets the usage given by the declaration's use. */
	public void setRequired(boolean required)
	{
		_required= required;
		_usageSpecified= true;
	}

	public boolean isUsageSpecified()
	{
		return _usageSpecified;
	}

	public String getDefaultValue()
	{
		return _defaultValue;
	}

	public void setDefaultValue(String defaultValue)
	{
		_defaultValue= defaultValue;
	}

	public String getFixedValue()
	{
		return _fixedValue;
	}

	public void setFixedValue(String fixedValue)
	{
		_fixedValue= fixedValue;
	}

	public boolean useWsdlArrayType()
	{
		return _useWsdlArrayType;
	}

	public void setUseWsdlArrayType(boolean use)
	{
		_useWsdlArrayType= use;
	}

	public NamespaceDecl getFirstNamespaceDecl()
	{
		return _namespaceDecl;
	}

	public void setFirstNamespaceDecl(NamespaceDecl decl)
	{
		_namespaceDecl= decl;
	}

	/** Whether the type is missing or the ur-type (anyType, anySimpleType). */
	public boolean isURType()
	{
		ContentType t= getType();
		// A missing type counts as the ur-type. Any other content type that is not a TypeDef never
		// does.
		if(!(t instanceof TypeDef)) return t==null;
		QName q= ((TypeDef)t).getQName();
		return q!=null && W3CKeys.XSD_NAMESPACE.equals(q.getNamespace())
			&& ("anyType".equals(q.getNCName()) || "anySimpleType".equals(q.getNCName()));
	}

	public Schema getOwner()
	{
		return _owner;
	}

	public void setOwner(Schema owner)
	{
		_owner= owner;
		// Only proxy types receive the owner, and a null owner is not passed on, so a type keeps
		// any owner it already had.
		if(_type instanceof TypeDef && owner!=null && ((TypeDef)_type).isProxy()) ((TypeDef)_type).setOwner(owner);
	}

	/**
	 * Checks an attribute value against the fixed value and the type; errors
	 * name the attribute under <code>location</code>.
	 */
	public boolean validate(String value, NodeWorkspace workspace, String location)
	{
		String fixed= getFixedValue();
		// The fixed value must equal the value exactly as a Java string, with no whitespace
		// normalization. A null value fails whenever a fixed value exists.
		if(fixed!=null && !fixed.equals(value))
		{
			workspace.addError(location, "@"+_ncName, "NV-008", new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_INVALID_CII, null));
			return false;
		}
		ContentType t= getType();
		// With no type, or the ur-type, every value that passed the fixed check is accepted.
		if(t==null || isURType()) return true;
		// The workspace location paths are set just before the type check, so at that call they
		// name location and @ followed by the attribute name.
		workspace.baseLocationPath= location;
		workspace.relativeLocationPath= "@"+_ncName;
		return t.validate(value, workspace);
	}

	public String toString()
	{
		return "attribute "+getQName()+(_required?(" required"):(""));
	}
}
