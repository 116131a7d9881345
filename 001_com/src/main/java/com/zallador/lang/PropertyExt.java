package com.zallador.lang;

import java.util.Properties;
import java.util.TreeSet;

public class PropertyExt 
{
	/**
	 * Find the value of the first of a set of supplied property names to exist
	 *  
	 * @param keys
	 * @return the found value (or null)
	 */
	public static String findFirst (String...keys)
	{
		return(findValue(
			new Closure<String,Boolean>()
			{
				public Boolean invoke(String key)
				{
					String value = System.getProperty(key);
					return(value != null);
				}
			}, keys));		
	}

	/**
	 * Like findFirst, but a property set to the empty string is skipped.
	 */
	public static String findFirstNonEmpty (String... keys)
	{
		return(findValue(
				new Closure<String,Boolean>()
				{
					public Boolean invoke(String key)
					{
						String value = System.getProperty(key);
						return( (value != null) && !StringExt.isEmpty(value));
					}
				}, keys));
	}
	
	public static String findValue(Closure<String,Boolean> closure, String... keys)
	{
		// Keys are tested in the order given, so earlier keys win; the winning value is then read
		// again from System properties.
		String propName = ArrayExt.find(keys, closure);
		return((propName == null) ? null : System.getProperty(propName));
	}

	//--------------------------------------------------------------------------
	/**
	 * Displays all properties in an alphabetized list 
	 */
	public static void dumpProperties() 
	{
		final int PAD_LENGTH = 40;
		Properties props = System.getProperties();
		TreeSet<String> names = new TreeSet<String>();
	
		for (Object value : props.keySet())
		{
			// Keys that are not strings are left out of the listing.
			if (value instanceof String)
				names.add((String)value);
		}
		for (String name : names)
		{
			String value = System.getProperty(name);
			// Right-aligns names to 40 columns; a name of 40 or more characters gets no padding.
			for (int i=0; i < (PAD_LENGTH - name.length()); i++)
			{
				System.out.print(" ");
			}
			System.out.println(name + " = " + value);
		}
	}

}
