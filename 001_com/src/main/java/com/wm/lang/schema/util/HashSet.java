package com.wm.lang.schema.util;

/**
 * The set the schema classes keep names (QNames) in, in the order added.
 */
public class HashSet extends java.util.LinkedHashSet<Object>
{
	private static final long serialVersionUID = 1L;

	public Iterator iterator()
	{
		return new Iterator(super.iterator());
	}
}
