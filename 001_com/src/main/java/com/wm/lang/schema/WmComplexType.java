package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.lang.schema.resources.ValidationMessageBundle;
import com.wm.lang.schema.util.HashSet;
import com.wm.lang.xml.ElementNodeBase;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;
import com.wm.util.Values;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The base of the complex type definitions of a schema.
 */
public class WmComplexType implements ComplexType
{
	protected Schema _owner;
	QName _name;
	Model _model= new Empty();
	Vector<WmAttribute> _attributes= new Vector<WmAttribute>();
	Vector<WmElement> _elements= new Vector<WmElement>();
	SimpleType _simpleType;
	HashSet _typeHeirarchy= new HashSet();

	public WmComplexType()
	{
	}

	/** A complex type named <code>name</code>, null when anonymous. */
	public WmComplexType(QName name)
	{
		_name = name;
	}

	/**
	 * Creates a reference to the complex type named <code>name</code>,
	 * resolved through the owner set on it.
	 */
	public static WmComplexType create(QName name)
	{
		return new WmComplexTypeRef(name);
	}

	/** Complex type = 2 */
	public int getType()
	{
		return 2;
	}

	public Schema getOwner()
	{
		return _owner;
	}


	public String getName()
	{
		return (_name == null) ? null : _name.getNCName();
	}

	public QName getQName()
	{
		return _name;
	}

	public boolean isProxy()
	{
		return false;
	}

	public boolean isValidlyDerivedFrom(QName name)
	{
		return name.equals(getQName()) || _typeHeirarchy.contains(name);
	}

	public void setTypeHeirarchy(HashSet typeHeirarchy)
	{
		_typeHeirarchy = typeHeirarchy;
	}

	public Model getContentModel()
	{
		return _model;
	}

	public void setContentModel(Model model)
	{
		_model = model;
	}

	/** The type of the content model: see <code>Model</code>. */
	public int getContentModelType()
	{
		return getContentModel().getType();
	}

	/** The simple type of the text of a type with simple content, or null. */
	public SimpleType getSimpleType()
	{
		return _simpleType;
	}

	public boolean hasSimpleType()
	{
		return getSimpleType() != null;
	}

	public void setSimpleType(SimpleType simpleType)
	{
		_simpleType = simpleType;
	}

	public Enumeration attributes()
	{
		return _attributes.elements();
	}

	public void addAttribute(WmAttribute attribute)
	{
		_attributes.addElement(attribute);
		if (_owner != null) attribute.setOwner(_owner);
	}

	/** The declarations of the elements of the content model. */
	public Enumeration elements()
	{
		return _elements.elements();
	}

	public void addElement(WmElement element)
	{
		_elements.addElement(element);
		if (_owner != null) element.setOwner(_owner);
	}

	/** The declaration of the content model's element named <code>name</code>, or null. */
	public WmElement getElement(QName name)
	{
		for (WmElement e : _elements)
			if (name.equals(e.getQName())) return e;
		return null;
	}

	/** Sets the schema the type and its declarations resolve names in. */
	public void setOwner(Schema owner)
	{
		_owner = owner;
		for (WmAttribute a : _attributes) a.setOwner(owner);
		for (WmElement e : _elements) if (e.getOwner() == null) e.setOwner(owner);
		if (_simpleType != null && _simpleType.isProxy()) _simpleType.setOwner(owner);
	}

	/** The text of a type with simple content is checked by its simple type. */
	public boolean validate(String value, Object workspace)
	{
		if (hasSimpleType())
			return getSimpleType().validate(value, workspace);
		if (value == null || value.trim().length() == 0 || getContentModel() instanceof Mixed)
			return true;
		((ValidationWorkspace) workspace).addError("NV-021", new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_INVALID_TEXT_CONTENT, null));
		return false;
	}

	/**
	 * Checks the attributes of the element against the attribute declarations,
	 * then its text and the names of its children (the workspace's childNames)
	 * against the content model.
	 */
	public void validate(ElementNodeBase node, NodeWorkspace workspace, String location)
	{
		String name = String.valueOf(node.getLocalNameWm());
		String path = location + "/" + name;
		AnyAttribute any = null;
		for (WmAttribute a : _attributes) if (a instanceof AnyAttribute) any = (AnyAttribute) a;
		org.w3c.dom.NamedNodeMap attrs = node.getAttributes();
		Vector<WmAttribute> seen = new Vector<WmAttribute>();
		for (int i = 0; attrs != null && i < attrs.getLength(); i++)
		{
			org.w3c.dom.Node at = attrs.item(i);
			if (Util.isSchemaAttribute(at)) continue;
			QName q = QName.create(at.getNamespaceURI(), (at.getLocalName() != null) ? at.getLocalName() : at.getNodeName());
			WmAttribute decl = null;
			for (WmAttribute a : _attributes) if (!(a instanceof AnyAttribute) && q.equals(a.getQName())) decl = a;
			if (decl != null)
			{
				seen.addElement(decl);
				decl.validate(at.getNodeValue(), workspace, path);
			}
			else if (any == null || any.getModel() == null || !any.getModel().allows(q.getNamespace()))
				workspace.addError(path, "@" + q.getNCName(), "NV-006", new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_OPRHAN_AII, null));
		}
		for (WmAttribute a : _attributes)
			if (a.isRequired() && !seen.contains(a))
				workspace.addError(path, "@" + a.getName(), "NV-007", new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_MISSING_AII, null));
		QName[] names = workspace.childNames;
		if (hasSimpleType())
		{
			if (names != null && names.length > 1)
				workspace.addError(location, name, "NV-005", new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_EIIS_FOUND, null));
			workspace.baseLocationPath = location;
			workspace.relativeLocationPath = name;
			getSimpleType().validate(Util.textOf(node), workspace);
			return;
		}
		if (!(getContentModel() instanceof Mixed) && Util.textOf(node).trim().length() > 0)
			workspace.addError(location, name, "NV-021", new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_INVALID_TEXT_CONTENT, null));
		if (names == null) names = new QName[] {QName.END};
		int[] far = {0};
		int p = getContentModel().match(names, 0, far);
		if (p >= 0 && names[p] == QName.END) return;
		int at = (p >= 0) ? p : far[0];
		if (names[at] == QName.END)
			workspace.addError(location, name, "NV-010", new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_INVALID_CONTENTMODEL2, null));
		else
			workspace.addError(location, name, "NV-009", new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_INVALID_CONTENTMODEL, null, names[at].getNCName(), String.valueOf(at + 1)));
	}

	public Values getValues()
	{
		return Values.use(getAsData());
	}

	public IData getAsData()
	{
		Values v = new Values();
		v.put(ContentTypeFactory.KEY_CT_CLASS, getClass().getName());
		if (_name != null) v.put("name", _name.getValues());
		return v;
	}

	public void setFromData(IData data)
	{
		Object o = Values.use(data).get("name");
		if (o instanceof IData) _name = QName.create((IData) o);
	}

	public String toString()
	{
		return "complexType " + ((_name == null) ? "(anonymous)" : _name.toString());
	}
}
