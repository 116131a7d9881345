package com.wm.lang.ns;

/**
 * A reference from one node to another, with the path inside the referring node
 * where it is made.
 */
public class NSReference
{
	NSName reference;
	String path;

	public NSReference(NSName reference, String path)
	{
		this.reference= reference;
		this.path= path;
	}

	public NSName getReference()
	{
		return reference;
	}

	public String getPath()
	{
		return path;
	}

	public String toString()
	{
		return reference+((path==null)?(""):(" @"+path));
	}
}
