package com.wm.lang.ns;

import java.util.ArrayList;

/**
 * A folder of the namespace; holds the nodes directly below it.
 */
public class NSInterface extends NSNode
{
	public static final String TYPE_KEY= "interface";
	public static final NSType TYPE= NSType.create(TYPE_KEY);

	protected final ArrayList<NSNode> nodes= new ArrayList<NSNode>();

	protected NSInterface(Namespace ns, NSPackage pkg, NSName name)
	{
		super(ns, pkg, name, TYPE);
	}

	public NSNode[] getNodes()
	{
		synchronized(nodes)
		{
			return nodes.toArray(new NSNode[nodes.size()]);
		}
	}
}
