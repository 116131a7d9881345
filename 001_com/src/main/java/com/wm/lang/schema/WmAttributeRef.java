package com.wm.lang.schema;

import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSSchema;
import com.wm.util.QName;

/**
 * A reference to a global attribute declaration; the type, default and fixed
 * values are those of the declaration it resolves to.
 */
public class WmAttributeRef extends WmAttribute
{
	QName _targetName;

	public WmAttributeRef(QName targetName)
	{
		super(targetName.getNCName());
		_namespace= targetName.getNamespace();
		_targetName= targetName;
	}

	/** The declaration referred to, in the owner schema or a schema registered for its namespace. */
	WmAttribute getTarget()
	{
		String uri= _targetName.getNamespace();
		if(_owner instanceof NSSchema && (uri==null?(_owner.getTargetNamespace()==null):(uri.equals(_owner.getTargetNamespace()))))
		{
			WmAttribute a= ((NSSchema)_owner).getAttribute(_targetName.getNCName());
			if(a!=null) return a;
		}
		if(_owner==null || _owner.getNamespace()==null) return null;
		NSName[] names= SchemaRegistry.resolve(uri, _owner.getSchemaDomain());
		for(int i= 0; names!=null && i<names.length; i++)
		{
			NSNode n= _owner.getNamespace().getNode(names[i]);
			if(n instanceof NSSchema && ((NSSchema)n).getAttribute(_targetName.getNCName())!=null)
				return ((NSSchema)n).getAttribute(_targetName.getNCName());
		}
		return null;
	}

	public QName getQName()
	{
		return _targetName;
	}

	public ContentType getType()
	{
		WmAttribute a= getTarget();
		return (a!=null)?(a.getType()):(null);
	}

	public String getDefaultValue()
	{
		WmAttribute a= getTarget();
		return (_defaultValue==null && a!=null)?(a.getDefaultValue()):(_defaultValue);
	}

	public String getFixedValue()
	{
		WmAttribute a= getTarget();
		return (_fixedValue==null && a!=null)?(a.getFixedValue()):(_fixedValue);
	}
}
