/*
 * Wraps server trigger data in the node type NSNodeFactory picks for triggers that are not marked
 * as JMS triggers.
 */
package com.wm.app.b2b.client.ns;

import com.wm.data.IData;
import com.wm.lang.ns.NSTrigger;

/**
 * A trigger that subscribes through the broker.
 */
public class ClientBrokerTrigger extends NSTrigger
{
	ClientBrokerTrigger(NSQuery ns, IData values)
	{
		super(ns, values);
	}

	public static ClientBrokerTrigger create(NSQuery ns, IData values)
	{
		return new ClientBrokerTrigger(ns, values);
	}
}
