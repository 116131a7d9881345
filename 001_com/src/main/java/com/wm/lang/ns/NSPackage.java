/*
 * A package whose name is read once from its Values under pkg_name. Packages sort by name without
 * regard to case, and the column argument is ignored.
 */
package com.wm.lang.ns;

import com.wm.util.Values;
import com.wm.util.sort.Sortable;

/**
 * A package of the namespace: the unit that holds and ships nodes.
 */
public class NSPackage implements Sortable
{
	public static final String KEY_PKG_NAME= "pkg_name";

	protected String name;
	protected Values values;

	protected NSPackage(Values values)
	{
		this.values= values;
		// The name is read only here, so later changes to the values do not change it.
		this.name= values.getString(KEY_PKG_NAME);
	}

	public String getName()
	{
		return name;
	}

	public int compare(Sortable other, boolean reverse, int column)
	{
		int c= String.valueOf(name).compareToIgnoreCase(String.valueOf(((NSPackage)other).name));
		return reverse?(-c):(c);
	}

	public String toString()
	{
		return name;
	}
}
