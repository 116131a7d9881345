package com.wm.lang.schema;

/**
 * The base of the schema components kept in a schema.
 */
public abstract class WmTag
{
	/** The spaces per level of the formatted descriptions. */
	public static int formatWidth = 2;
}
