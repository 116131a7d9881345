/*
 * Wraps a node-kind string as a value whose equality, hash and printed form all depend only on
 * that string.
 */
package com.wm.lang.ns;

/**
 * The kind of a namespace node ("record", "field", "service", ...).
 */
public class NSType
{
	protected String type;

	protected NSType(String type)
	{
		this.type= type;
	}

	public static NSType create(String type)
	{
		// A null key gives null, so types made here always hold a string for equals and hashCode.
		return (type==null)?(null):(new NSType(type));
	}

	public String getType()
	{
		return type;
	}

	public boolean equals(Object o)
	{
		return (o instanceof NSType) && type.equals(((NSType)o).type);
	}

	public int hashCode()
	{
		return type.hashCode();
	}

	public String toString()
	{
		return type;
	}
}
