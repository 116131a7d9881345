package com.wm.lang.schema.util;

/**
 * Steps through the members of a schema HashSet.
 */
public class Iterator implements java.util.Iterator<Object>
{
	private final java.util.Iterator<Object> it;

	Iterator(java.util.Iterator<Object> it)
	{
		this.it= it;
	}

	public boolean hasNext()
	{
		return it.hasNext();
	}

	public Object next()
	{
		return it.next();
	}
}
