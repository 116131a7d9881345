package com.wm.app.b2b.client.ns;

import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSTriggerType;
import com.wm.lang.ns.NSType;
import com.wm.util.Values;

/**
 * The listed form of a trigger node; its node type is the trigger type.
 */
public class NSTriggerStub extends NSNodeStub
{
	Values nodeValues;

	public NSTriggerStub(NSPackage pkg, NSName name, NSType type, NSTriggerType triggerType, Values nodeValues)
	{
		super(pkg, name, (triggerType!=null)?(triggerType):(type));
		this.nodeValues= nodeValues;
	}
}
