/*
 * Wraps server trigger data in the node type NSNodeFactory chooses when the trigger type reports
 * itself as a JMS trigger.
 */
package com.wm.app.b2b.client.ns;

import com.wm.data.IData;
import com.wm.lang.ns.NSTrigger;

/**
 * A trigger that subscribes to JMS destinations.
 */
public class ClientJMSTrigger extends NSTrigger
{
	ClientJMSTrigger(NSQuery ns, IData values)
	{
		super(ns, values);
	}

	public static ClientJMSTrigger create(NSQuery ns, IData values)
	{
		return new ClientJMSTrigger(ns, values);
	}
}
