/*
 * Stands in for a complex type known only by its qualified name and resolves that name through
 * Util.resolveType against the owner schema, so lookups can succeed only once the owner is set by
 * the constructor or setOwner. Validation and content queries pass to the resolved type. When
 * nothing resolves, validation reports DT-100 and the content queries answer as an empty type
 * would.
 */
package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.xml.ElementNodeBase;
import com.wm.util.QName;
import com.wm.util.Values;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A reference to a complex type defined in a schema; the work is done by the
 * type it resolves to.
 */
public class WmComplexTypeRef extends WmComplexType
{
	public static final String KEY_TARGET_NAME = "targetName";

	QName _targetName;

	public WmComplexTypeRef(QName targetName)
	{
		_targetName = targetName;
	}

	public WmComplexTypeRef(Schema owner, QName targetName)
	{
		_owner = owner;
		_targetName = targetName;
	}

	/**
	 * Resolves afresh on every call and caches nothing, so a type added to the schema later is
	 * found by the next call; a name that resolves to a simple type gives null.
	 */
	ComplexType getTarget()
	{
		TypeDef t = Util.resolveType(_owner, _targetName);
		return (t instanceof ComplexType) ? (ComplexType) t : null;
	}

	public boolean targetExists()
	{
		return getTarget() != null;
	}

	public String getName()
	{
		return _targetName.getNCName();
	}

	public QName getQName()
	{
		return _targetName;
	}

	public boolean isProxy()
	{
		return true;
	}

	/**
	 * An unresolved reference is derived from nothing, not even its own name, while the base class
	 * always accepts its own QName.
	 */
	public boolean isValidlyDerivedFrom(QName name)
	{
		ComplexType t = getTarget();
		return t != null && t.isValidlyDerivedFrom(name);
	}

	public boolean validate(String value, Object workspace)
	{
		ComplexType t = getTarget();
		if (t != null)
			return t.validate(value, workspace);
		((ValidationWorkspace) workspace).addError("DT-100", "Unable to locate type definition");
		return false;
	}

	public void validate(ElementNodeBase node, NodeWorkspace workspace, String location)
	{
		ComplexType t = getTarget();
		if (t != null)
			t.validate(node, workspace, location);
		else
			workspace.addError("DT-100", "Unable to locate type definition");
	}

	/**
	 * Only a WmComplexType target exposes its model and declarations; any other ComplexType counts
	 * as unresolved for the queries below.
	 */
	WmComplexType getWmTarget()
	{
		ComplexType t = getTarget();
		return (t instanceof WmComplexType) ? (WmComplexType) t : null;
	}

	public Model getContentModel()
	{
		WmComplexType t = getWmTarget();
		return (t != null) ? t.getContentModel() : new Empty();
	}

	public SimpleType getSimpleType()
	{
		WmComplexType t = getWmTarget();
		return (t != null) ? t.getSimpleType() : null;
	}

	public Enumeration attributes()
	{
		WmComplexType t = getWmTarget();
		return (t != null) ? t.attributes() : new Vector().elements();
	}

	public Enumeration elements()
	{
		WmComplexType t = getWmTarget();
		return (t != null) ? t.elements() : new Vector().elements();
	}

	public WmElement getElement(QName name)
	{
		WmComplexType t = getWmTarget();
		return (t != null) ? t.getElement(name) : null;
	}

	/**
	 * Passes the owner on to nothing, as the reference holds no declarations of its own.
	 */
	public void setOwner(Schema owner)
	{
		_owner = owner;
	}

	public Values getValues()
	{
		return Values.use(getAsData());
	}

	/**
	 * Keeps only the target name, so after setFromData the owner must be set again.
	 */
	public IData getAsData()
	{
		Values v = new Values();
		v.put(KEY_TARGET_NAME, _targetName.getValues());
		return v;
	}

	public void setFromData(IData data)
	{
		IDataCursor c = data.getCursor();
		Object o = IDataUtil.get(c, KEY_TARGET_NAME);
		c.destroy();
		// A missing or non-IData entry leaves the current target name unchanged.
		if (o instanceof IData)
			_targetName = QName.create((IData) o);
	}
}
