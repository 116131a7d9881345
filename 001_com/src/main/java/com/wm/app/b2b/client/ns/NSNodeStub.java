package com.wm.app.b2b.client.ns;

import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSServiceType;
import com.wm.lang.ns.NSType;

/**
 * A node as listed by the server: name, package and type only, read in full on demand.
 * A service stub carries its service type as its node type.
 */
public class NSNodeStub extends NSNode
{
	public NSNodeStub(NSPackage pkg, NSName name, NSType type)
	{
		super(null, pkg, name, type);
	}

	public NSNodeStub(NSPackage pkg, NSName name, NSType type, NSServiceType svcType)
	{
		super(null, pkg, name, (svcType!=null)?(svcType):(type));
	}
}
