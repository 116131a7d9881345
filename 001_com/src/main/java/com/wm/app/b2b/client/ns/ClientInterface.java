package com.wm.app.b2b.client.ns;

import com.wm.lang.ns.NSInterface;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;

/**
 * A folder on the client side; remembers the nodes read below it.
 */
public class ClientInterface extends NSInterface
{
	ClientInterface(NSQuery ns, NSPackage pkg, NSName name)
	{
		super(ns, pkg, name);
	}

	public static ClientInterface create(NSQuery ns, NSName name)
	{
		return new ClientInterface(ns, null, name);
	}

	public static ClientInterface create(NSQuery ns, NSPackage pkg, NSName name)
	{
		return new ClientInterface(ns, pkg, name);
	}

	/** Adds the node, in place of one of the same name. */
	public void insertNode(NSNode node)
	{
		synchronized(nodes)
		{
			for(int i=0; i<nodes.size(); i++)
			{
				if(String.valueOf(nodes.get(i).getNSName()).equals(String.valueOf(node.getNSName())))
				{
					nodes.set(i, node);
					return;
				}
			}
			nodes.add(node);
		}
	}
}
