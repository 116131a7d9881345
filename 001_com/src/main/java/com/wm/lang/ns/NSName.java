package com.wm.lang.ns;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The full name of a namespace node, "folder.subfolder:node"; the name of a
 * folder has no node part and is its own interface name. Names are kept
 * once each, so two names of one node are the same object.
 */
public class NSName
{
	public static final char SEPARATOR_NODE= ':';

	private static final ConcurrentHashMap<String, NSName> names= new ConcurrentHashMap<String, NSName>();

	private final String fullName;
	private final String interfaceName;
	private final String nodeName;

	private NSName(String fullName)
	{
		this.fullName= fullName;
		int i= fullName.lastIndexOf(SEPARATOR_NODE);
		interfaceName= (i<0)?(fullName):(fullName.substring(0,i));
		nodeName= (i<0)?(null):(fullName.substring(i+1));
	}

	public static NSName create(String fullName)
	{
		if(fullName==null || fullName.length()==0) return null;
		NSName n= names.get(fullName);
		if(n==null)
		{
			n= new NSName(fullName);
			NSName old= names.putIfAbsent(fullName, n);
			if(old!=null) n= old;
		}
		return n;
	}

	public static NSName create(String interfaceName, String nodeName)
	{
		if(interfaceName==null || interfaceName.length()==0) return create(nodeName);
		return create(interfaceName+SEPARATOR_NODE+nodeName);
	}

	public String getFullName()
	{
		return fullName;
	}

	/** The folder part of the name: the folder holding the node, or the folder itself. */
	public String getInterfaceName()
	{
		return interfaceName;
	}

	public NSName getInterfaceNSName()
	{
		return create(interfaceName);
	}

	public String getNodeName()
	{
		return nodeName;
	}

	public boolean equals(Object o)
	{
		return (o instanceof NSName) && fullName.equals(((NSName)o).fullName);
	}

	public int hashCode()
	{
		return fullName.hashCode();
	}

	public String toString()
	{
		return fullName;
	}
}
