package com.wm.app.b2b.client.ns;

import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSType;

/**
 * The listed form of a field node, with its XML role.
 */
public class NSFieldStub extends NSNodeStub
{
	byte fieldRole;

	public NSFieldStub(NSPackage pkg, NSName name, NSType type)
	{
		super(pkg, name, type);
	}

	public void setRole(byte r)
	{
		fieldRole= r;
	}

	public byte getRole()
	{
		return fieldRole;
	}
}
