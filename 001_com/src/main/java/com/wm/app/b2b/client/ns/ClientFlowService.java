/*
 * Builds a client service whose service type is fixed as flow with the subtype default; invoking
 * it goes through ClientService.invoke to the server.
 */
package com.wm.app.b2b.client.ns;

import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSServiceType;

/**
 * A flow service on the server.
 */
public class ClientFlowService extends ClientService
{
	ClientFlowService(NSQuery ns, NSPackage pkg, NSName name, ContextWrapper context)
	{
		super(ns, pkg, name, NSServiceType.create("flow", "default"), context);
	}

	public static ClientFlowService create(NSQuery ns, NSPackage pkg, NSName name, ContextWrapper context)
	{
		return new ClientFlowService(ns, pkg, name, context);
	}
}
