package com.wm.lang.schema;

import com.wm.util.QName;

/**
 * The base of the complex type definitions of a schema.
 */
public abstract class WmComplexType implements ComplexType
{
	protected Schema _owner;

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

	public void setOwner(Schema owner)
	{
		_owner = owner;
	}
}
