/*
 * Describes an element declaration that checks parsed element nodes, turns itself into document
 * type fields, and converts itself to and from IData. validate reads xsi:nil first. It then passes
 * the node to a complex type, or checks attributes, children and the text (after default and fixed
 * handling) for a simple type, reporting each problem to the NodeWorkspace under an NV code.
 * createRecord asks the Builder for a field, and populate walks a complex type's attributes and
 * child declarations, recursing through createRecord. setOwner passes the owning schema to proxy
 * types and ownerless complex types so their names can resolve.
 */
package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.schema.conv.Builder;
import com.wm.lang.schema.conv.Context;
import com.wm.lang.schema.conv.Profiler;
import com.wm.lang.schema.resources.ValidationMessageBundle;
import com.wm.lang.schema.util.HashSet;
import com.wm.lang.xml.ElementNodeBase;
import com.wm.util.LocalizedException;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;
import com.wm.util.Values;

import java.util.Enumeration;

/**
 * An element declaration: the name, the content type (simple or complex),
 * default and fixed values, nillable, abstract and the substitution groups the
 * element may stand in for.
 */
public class WmElement extends WmTag
{
	/**
	 * Keys of the IData written by getAsData and read by setFromData.
	 */
	public static final String KEY_NAME= "name";
	public static final String KEY_NAMESPACE= "namespace";
	public static final String KEY_TYPE= "type";
	public static final String KEY_DEFAULT= "default";
	public static final String KEY_FIXED= "fixed";
	public static final String KEY_FLAGS= "flags";
	/**
	 * useSoapArray tests the element's named type for derivation from this QName.
	 */
	static final QName SOAP_ARRAY= QName.create("http://schemas.xmlsoap.org/soap/encoding/", "Array");

	protected int _internalType= 1;
	/**
	 * The schema that names resolve in; setOwner and setType pass it on to the type.
	 */
	protected Schema _owner;
	String _ncName;
	String _namespace;
	/**
	 * May be a proxy TypeDef that resolves through the owner; when it is null, validate reports
	 * NV-012.
	 */
	ContentType _type;
	String _defaultValue;
	String _fixedValue;
	boolean _abstract;
	boolean _nullable;
	boolean _formQualified;
	boolean _destroyed;
	int _tagType;
	/**
	 * Null when the element belongs to no substitution group.
	 */
	HashSet _substitutableFor;
	Schema[] _schemas;

	public WmElement()
	{
	}

	public WmElement(String ncName)
	{
		_ncName= ncName;
	}

	public WmElement(Schema owner, int internalType)
	{
		_owner= owner;
		_internalType= internalType;
	}

	/**
	 * setFromData assigns the decoded type directly rather than through setType, so that type is
	 * not given this owner here.
	 */
	public WmElement(Schema owner, IData values)
	{
		_owner= owner;
		setFromData(values);
	}

	public String getName()
	{
		return _ncName;
	}

	public void setName(String ncName)
	{
		_ncName= ncName;
	}

	/**
	 * A new QName is built on each call; a null namespace stands for an unqualified name.
	 */
	public QName getQName()
	{
		return QName.create(_namespace, _ncName);
	}

	public void setNamespaceURI(String xmlns)
	{
		_namespace= xmlns;
	}

	public void setFormQualified(boolean qualified)
	{
		_formQualified= qualified;
	}

	public ContentType getType()
	{
		return _type;
	}

	public void setType(ContentType type)
	{
		_type= type;
		// Calling setOwner again hands the current owner to the new type.
		if(_owner!=null) setOwner(_owner);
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

	public boolean isAbstract()
	{
		return _abstract;
	}

	public void setAbstract(boolean isAbstract)
	{
		_abstract= isAbstract;
	}

	public boolean isNullable()
	{
		return _nullable;
	}

	public void setNullable(boolean nullable)
	{
		_nullable= nullable;
	}

	public void setTagType(int tagType)
	{
		_tagType= tagType;
	}

	public boolean isProxy()
	{
		return false;
	}

	/** The heads of the substitution groups (QNames) the element belongs to, or null. */
	public HashSet getSubstitutableFor()
	{
		return _substitutableFor;
	}

	public void setSubstitutableFor(HashSet substitutableFor)
	{
		_substitutableFor= substitutableFor;
	}

	public Schema getOwner()
	{
		return _owner;
	}

	/** Sets the schema the element and its type resolve names in. */
	public void setOwner(Schema owner)
	{
		_owner= owner;
		// Only TypeDefs receive the owner: a proxy always, a complex type only while it has none.
		// A complex type shared by several elements therefore keeps the first owner it was given.
		if(_type instanceof TypeDef && owner!=null)
		{
			TypeDef t= (TypeDef)_type;
			if(t.isProxy() || (t instanceof WmComplexType && ((WmComplexType)t).getOwner()==null)) t.setOwner(owner);
		}
	}

	public boolean isDestroyed()
	{
		return _destroyed;
	}

	public void setDestroyed()
	{
		_destroyed= true;
	}

	public Schema[] getSchemas()
	{
		return _schemas;
	}

	public void setSchemas(Schema[] schemas)
	{
		_schemas= schemas;
	}

	////////////////////////////////////////////////////////////////////////////
	//                               Validation
	////////////////////////////////////////////////////////////////////////////

	/**
	 * Checks the element node against the declaration: abstract, xsi:nil, fixed
	 * value, then its type (simple: the text; complex: attributes and children).
	 */
	public void validate(ElementNodeBase node, NodeWorkspace workspace, String location)
	{
		// Used as the relative path of every error reported for this element.
		String name= getName();
		if(isAbstract())
		{
			workspace.addError(location, name, "NV-019", new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_ABSTRACT_ELEMENT, null, name));
			return;
		}
		// Any xsi:nil value counts as present. childNames ends with the QName.END marker, as
		// WmComplexType.validate reads it, so a length above 1 means at least one child element.
		String nil= Util.retrieveXSIAttribute(node, "nil");
		if(nil!=null)
		{
			if(!_nullable)
				workspace.addError(location, name, "NV-022", new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_NIL_SHOULD_NOT_EXIST, null, name));
			else if(!"true".equals(nil) && !"false".equals(nil))
				workspace.addError(location, name, "NV-023", new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_INVALID_NIL_VALUE, null));
			else if("true".equals(nil) && ((workspace.childNames!=null && workspace.childNames.length>1) || Util.textOf(node).trim().length()>0))
				workspace.addError(location, name, "NV-024", new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_NO_CHAR_OR_CHILD, null, name));
			// With nil="true", the checks stop here even after an error, so content, type and
			// fixed value are not checked; "false" goes on to the normal checks.
			if("true".equals(nil)) return;
		}
		ContentType type= getType();
		// A complex type checks its own attributes, text and children; default and fixed values
		// are not applied on this path.
		if(type instanceof ComplexType)
		{
			((ComplexType)type).validate(node, workspace, location);
			return;
		}
		if(type==null)
		{
			workspace.addError(location, name, "NV-012", new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_LOST_TYPE_DEF, null));
			return;
		}
		// Errors for attributes or children do not stop the checks, so the text is still validated
		// after them.
		if(Util.hasAttributes(node))
			workspace.addError(location, name, "NV-004", new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_AIIS_FOUND, null));
		if(workspace.childNames!=null && workspace.childNames.length>1)
			workspace.addError(location, name, "NV-005", new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_EIIS_FOUND, null));
		String text= Util.textOf(node);
		// The default replaces only an empty string, so "<a/>" with default "5" is validated as
		// "5", while "<a> </a>" stays " ".
		if(text.length()==0 && _defaultValue!=null) text= _defaultValue;
		// The comparison is exact and runs after default substitution: with fixed "5", the text "
		// 5" gives NV-008 and the type check is skipped.
		if(_fixedValue!=null && !_fixedValue.equals(text))
		{
			workspace.addError(location, name, "NV-008", new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_INVALID_CII, null));
			return;
		}
		// These paths locate any errors the simple type reports.
		workspace.baseLocationPath= location;
		workspace.relativeLocationPath= name;
		type.validate(text, workspace);
	}

	/**
	 * Adds what the declaration implies to the instance. The parsed tree is
	 * read-only, so nothing is written: validate takes the default value of an
	 * empty element as its value.
	 */
	public void augment(ElementNodeBase node, NodeWorkspace workspace)
	{
	}

	////////////////////////////////////////////////////////////////////////////
	//                          Document types
	////////////////////////////////////////////////////////////////////////////

	/** Whether the type is a SOAP-encoded array. */
	public boolean useSoapArray()
	{
		ContentType t= getType();
		return (t instanceof TypeDef) && ((TypeDef)t).isValidlyDerivedFrom(SOAP_ARRAY);
	}

	/** A SOAP array becomes a list of its element's field. */
	public NSField createSoapArrayRecord(Builder builder, Context context)
	{
		// Setting the dimension to 1 makes the field a list; only a record gets child fields.
		NSField f= builder.build(this, context);
		f.setDimensions(1);
		if(f instanceof NSRecord) populate((NSRecord)f, builder, context);
		return f;
	}

	/** The document type field of the element, with its content filled in. */
	public NSField createRecord(Builder builder, Context context)
	{
		// The context's schemas are stored before the SOAP array test and the field is built.
		setSchemas(context.getSchemas());
		if(useSoapArray()) return createSoapArrayRecord(builder, context);
		NSField f= builder.build(this, context);
		// A field of type FIELD_RECORDREF is not filled in here.
		if(f instanceof NSRecord && !(f.getType()==NSField.FIELD_RECORDREF)) populate((NSRecord)f, builder, context);
		return f;
	}

	/** Adds the attribute fields ("@name") and child element fields of a complex type to the record. */
	public void populate(NSRecord record, Builder builder, Context context)
	{
		ContentType t= getType();
		// Simple and null types add nothing; only WmComplexType instances have attributes and
		// child declarations to map.
		if(!(t instanceof WmComplexType)) return;
		WmComplexType ct= (WmComplexType)t;
		for(Enumeration e= ct.attributes(); e.hasMoreElements(); )
		{
			WmAttribute a= (WmAttribute)e.nextElement();
			// Wildcard attributes have no name and get no field.
			if(!(a instanceof AnyAttribute))
				record.addField(new NSField(context.getNamespace(), "@"+a.getName(), NSField.FIELD_STRING, 0));
		}
		for(Enumeration e= ct.elements(); e.hasMoreElements(); )
		{
			WmElement child= (WmElement)e.nextElement();
			if(child.isEligible(context)) record.addField(child.createRecord(builder, context));
		}
	}

	/** A name for a type record: the cleaned namespace and the local name. */
	public String computeNamespaceName(QName name, Context context)
	{
		String ns= name.getNamespace();
		return ((ns==null)?(""):(ns.replaceAll("[^A-Za-z0-9_]", "_")+"_"))+name.getNCName();
	}

	/** The record the fields of the element's named type are kept in, for reuse. */
	public NSField createTypeRecord(Context context)
	{
		// Requires the type to be a TypeDef, otherwise the cast fails.
		QName target= ((TypeDef)getType()).getQName();
		String name= "docTypeRef_"+computeNamespaceName(target, context);
		NSRecord r= new NSRecord(context.getNamespace(), name, 0);
		Util.setXmlNamespace(r, target.getNamespaceName());
		// The empty record is registered under its name so containsTypeRecord and getTypeRecord
		// find it; a record already stored under that name is replaced.
		context.putTypeRecord(name, r);
		return r;
	}

	/** An ID of the element's structure: name, type and children. */
	public Integer createID()
	{
		Profiler p= Profiler.create();
		// Profiler starts at 17 and computes hash*31+id for each part, so the ID depends on the
		// order of the parts. A named type adds only its QName hash, and an anonymous complex type
		// adds its children's IDs in order.
		p.combine(Integer.valueOf(getQName().hashCode()));
		ContentType t= getType();
		if(t instanceof TypeDef && ((TypeDef)t).getQName()!=null) p.combine(Integer.valueOf(((TypeDef)t).getQName().hashCode()));
		else if(t instanceof WmComplexType)
			for(Enumeration e= ((WmComplexType)t).elements(); e.hasMoreElements(); )
				p.combine(((WmElement)e.nextElement()).createID());
		return p.createID();
	}

	/**
	 * Collects the names of the elements that can repeat (maxOccurs other than 1)
	 * and, of those, the ones met more than once, down the complex types.
	 */
	public void collectRepeatingQNames(Context context, HashSet repeatableQNames, HashSet repeatingQNames, Schema[] schemas, HashSet repeatableCTypes) throws LocalizedException
	{
		ContentType t= getType();
		// Visiting each complex type at most once makes self-referencing types terminate and
		// counts shared types only once.
		if(!(t instanceof WmComplexType) || repeatableCTypes.contains(t)) return;
		repeatableCTypes.add(t);
		WmComplexType ct= (WmComplexType)t;
		collect(ct.getContentModel(), repeatableQNames, repeatingQNames);
		for(Enumeration e= ct.elements(); e.hasMoreElements(); )
			((WmElement)e.nextElement()).collectRepeatingQNames(context, repeatableQNames, repeatingQNames, schemas, repeatableCTypes);
	}

	static void collect(Model m, HashSet repeatable, HashSet repeating)
	{
		// Only the first model of a Mixed is examined.
		if(m instanceof Mixed) m= ((Mixed)m).first();
		// A particle whose maxOccurs is other than 1 is repeatable. When add reports its symbol as
		// already present, the symbol is also repeating: two "item" particles with maxOccurs 5
		// mark "item" as repeating.
		if(m instanceof SimpleModel && m.getMaxOccurs()!=1)
		{
			if(!repeatable.add(m.getSymbol())) repeating.add(m.getSymbol());
		}
		else if(m instanceof ComplexModel)
			for(Enumeration e= ((ComplexModel)m).children(); e.hasMoreElements(); )
				collect((Model)e.nextElement(), repeatable, repeating);
	}

	/** Whether the element gets a field of its own. */
	public boolean isEligible(Context context)
	{
		return true;
	}

	////////////////////////////////////////////////////////////////////////////
	//                               Coding
	////////////////////////////////////////////////////////////////////////////

	public Values getValues()
	{
		return Values.use(getAsData());
	}

	public void setValues(Values values)
	{
		setFromData(values);
	}

	public IData getAsData()
	{
		Values v= new Values();
		v.put(KEY_NAME, _ncName);
		v.put(KEY_NAMESPACE, _namespace);
		if(_type!=null) v.put(KEY_TYPE, _type.getAsData());
		v.put(KEY_DEFAULT, _defaultValue);
		v.put(KEY_FIXED, _fixedValue);
		// One letter per set flag (a = abstract, n = nillable, q = qualified); the string is empty
		// when none is set.
		v.put(KEY_FLAGS, (_abstract?"a":"")+(_nullable?"n":"")+(_formQualified?"q":""));
		return v;
	}

	public void setFromData(IData values)
	{
		Values v= Values.use(values);
		_ncName= v.getString(KEY_NAME);
		_namespace= v.getString(KEY_NAMESPACE);
		Object t= v.get(KEY_TYPE);
		// The type is rebuilt with a null owner; when the key is missing, the previous _type is
		// kept.
		if(t instanceof IData) _type= ContentTypeFactory.create(null, (IData)t);
		_defaultValue= v.getString(KEY_DEFAULT);
		_fixedValue= v.getString(KEY_FIXED);
		String f= v.getString(KEY_FLAGS);
		// A missing flags entry leaves all three flags false.
		_abstract= f!=null && f.indexOf('a')>=0;
		_nullable= f!=null && f.indexOf('n')>=0;
		_formQualified= f!=null && f.indexOf('q')>=0;
	}

	public Values getView()
	{
		ContentType t= getType();
		return new Values(new Object[][] {{"name", getQName().toString()}, {"type", (t instanceof TypeDef)?(((TypeDef)t).getName()):(null)}});
	}

	public String toString()
	{
		return "element "+getQName();
	}
}
