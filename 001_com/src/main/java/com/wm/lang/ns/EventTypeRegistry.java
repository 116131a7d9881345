/*
 * Keeps one registry for the process that maps each record's NSName to the record in insertion
 * order. Registering a second record under a name replaces the first.
 */
package com.wm.lang.ns;

import java.util.LinkedHashMap;

/**
 * The publishable document types known to this process, by name.
 */
public class EventTypeRegistry
{
	private static final EventTypeRegistry current= new EventTypeRegistry();

	private final LinkedHashMap<NSName, NSRecord> types= new LinkedHashMap<NSName, NSRecord>();

	public static EventTypeRegistry current()
	{
		return current;
	}

	public synchronized void register(NSRecord rec)
	{
		types.put(rec.getNSName(), rec);
	}

	public synchronized void unregister(NSRecord rec)
	{
		types.remove(rec.getNSName());
	}
}
