package com.wm.lang.schema.conv;

/**
 * Builds an ID of a structure from the IDs of its parts, so that equal
 * structures get equal IDs.
 */
public class Profiler
{
	int _hash= 17;
	boolean _reference;

	public static Profiler create()
	{
		return new Profiler();
	}

	/** Marks the structure as a reference, which gives it another ID than its target. */
	public void setReferenceFlag()
	{
		_reference= true;
	}

	public void combine(Integer id)
	{
		_hash= _hash*31+((id==null)?(0):(id.intValue()));
	}

	public Integer createID()
	{
		return Integer.valueOf(_reference?(~_hash):(_hash));
	}
}
