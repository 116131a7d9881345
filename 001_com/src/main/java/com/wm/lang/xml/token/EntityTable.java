package com.wm.lang.xml.token;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The general entities declared in a DTD, in declaration order. The first
 * declaration of a name is binding.
 */
public class EntityTable
{
	ArrayList _names = new ArrayList();
	HashMap _entries = new HashMap();

	/**
	 * Declares an entity: an internal one has a value, an external one a system
	 * identifier, an unparsed one also a notation name.
	 */
	public void define(String name, String value, String publicId, String systemId, String notationName)
	{
		if (_entries.containsKey(name))
			return;
		_names.add(name);
		_entries.put(name, new String[] { value, publicId, systemId, notationName });
	}

	public int size()
	{
		return _names.size();
	}

	public String getName(int index)
	{
		return (index >= 0 && index < _names.size()) ? (String) _names.get(index) : null;
	}

	public boolean contains(String name)
	{
		return _entries.containsKey(name);
	}

	private String field(String name, int i)
	{
		String[] e = (String[]) _entries.get(name);
		return (e == null) ? null : e[i];
	}

	/**
	 * Returns the replacement text of an internal entity, else null.
	 */
	public String getValue(String name)
	{
		return field(name, 0);
	}

	public String getPublicId(String name)
	{
		return field(name, 1);
	}

	public String getSystemId(String name)
	{
		return field(name, 2);
	}

	public String getNotationName(String name)
	{
		return field(name, 3);
	}
}
