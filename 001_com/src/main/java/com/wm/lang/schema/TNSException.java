package com.wm.lang.schema;

/**
 * A component is already declared by another schema of the same target namespace.
 */
public class TNSException extends Exception
{
	private static final long serialVersionUID= 1L;

	String _schemaName;

	public TNSException(String schemaName)
	{
		super(schemaName);
		_schemaName= schemaName;
	}

	/** The name of the schema that holds the declaration. */
	public String getSchemaName()
	{
		return _schemaName;
	}
}
