package com.wm.lang.schema.datatypev2;

import com.wm.lang.ns.NSRecord;

/**
 * A built-in atomic datatype: it takes the facets XML Schema gives its
 * primitive type, refuses the others, and compares lexical forms by the
 * values they stand for.
 */
public abstract class AtomicDatatype extends Datatype
{
	public int[] getNumInValidKeys()
	{
		int[] valid = getNumValidKeys();
		boolean[] takes = new boolean[FACET_NAMES.length];
		for (int k : valid)
			takes[k] = true;
		int[] invalid = new int[takes.length - valid.length];
		for (int k = 0, n = 0; k < takes.length; k++)
			if (!takes[k])
				invalid[n++] = k;
		return invalid;
	}

	public NSRecord getFacetsMetadata()
	{
		return DTUtil.facetsMetadata(getNumValidKeys());
	}

	public boolean equals(String in1, String in2)
	{
		return DTUtil.equalValues(getPrimitiveType(), in1, in2);
	}
}
