package com.wm.lang.schema;

/**
 * An attribute wildcard: the attributes its wildcard model allows.
 */
public class AnyAttribute extends WmAttribute
{
	Any _model;

	public AnyAttribute()
	{
		super("*anyAttribute");
	}

	public Any getModel()
	{
		return _model;
	}

	public void setModel(Any model)
	{
		_model= model;
	}
}
