/*
 * Represents a server service as a node that hands each invocation to the server through the
 * ContextWrapper given at creation.
 */
package com.wm.app.b2b.client.ns;

import com.wm.data.IData;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSServiceType;

/**
 * A service on the server; invoking it calls the server.
 */
public class ClientService extends NSService
{
	final ContextWrapper context;

	ClientService(NSQuery ns, NSPackage pkg, NSName name, NSServiceType type, ContextWrapper context)
	{
		super(ns, pkg, name, type);
		this.context= context;
	}

	public static ClientService create(NSQuery ns, NSPackage pkg, NSName name, NSServiceType type, ContextWrapper context)
	{
		return new ClientService(ns, pkg, name, type, context);
	}

	public IData invoke(IData pipeline)
	{
		// Passes the full name with a null service part, so ContextWrapper splits it at the last
		// colon into folder and service.
		return context.invoke(getNSName().getFullName(), null, pipeline);
	}
}
