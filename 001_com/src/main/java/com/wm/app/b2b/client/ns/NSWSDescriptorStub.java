package com.wm.app.b2b.client.ns;

import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSType;
import com.wm.util.Values;

/**
 * The listed form of a web service descriptor node.
 */
public class NSWSDescriptorStub extends NSNodeStub
{
	Values nodeValues;

	public NSWSDescriptorStub(NSPackage pkg, NSName name, NSType type, Values nodeValues)
	{
		super(pkg, name, type);
		this.nodeValues= nodeValues;
	}
}
