/*
 * Turns the node data a server returns into client-side nodes: it reads the name and package from
 * the Values, then picks a builder by comparing the node type with each known type constant.
 * Interfaces, records, fields, web service descriptors, triggers and services get real nodes; any
 * other type, or any builder that returns null, yields a bare NSNodeStub.
 */
package com.wm.app.b2b.client.ns;

import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSInterface;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSServiceType;
import com.wm.lang.ns.NSTrigger;
import com.wm.lang.ns.NSTriggerType;
import com.wm.lang.ns.NSType;
import com.wm.lang.ns.NSWSDescriptor;
import com.wm.util.Values;

/**
 * Makes client nodes from the node data the server sends, by node type;
 * kinds it does not know become stubs.
 */
public class NSNodeFactory
{
	private static final NSNodeFactory instance= new NSNodeFactory();

	public static NSNodeFactory getInstance()
	{
		return instance;
	}

	public NSNode create(NSType type, NSQuery ns, Values values, ContextWrapper context)
	{
		NSName name= NSName.create(values.getString(NSNode.KEY_NSN_NSNAME));
		String pkgName= values.getString(NSNode.KEY_NSN_PACKAGE);
		// A missing package key leaves the node without a package instead of looking up a null
		// name.
		NSPackage pkg= (pkgName==null)?(null):(ns.getPackage(pkgName));
		NSNode node= null;
		if(type.equals(NSInterface.TYPE))
			node= ClientInterface.create(ns, pkg, name);
		else if(type.equals(NSRecord.TYPE))
			node= NSRecord.createRecord(ns, values);
		else if(type.equals(NSField.TYPE))
			node= NSField.create(ns, values);
		else if(type.equals(NSWSDescriptor.TYPE))
			node= NSWSDescriptor.create(ns, values);
		else if(type.equals(NSTrigger.TYPE))
			node= (type instanceof NSTriggerType && ((NSTriggerType)type).isJMSTrigger())?
				(NSNode)ClientJMSTrigger.create(ns, values):(NSNode)ClientBrokerTrigger.create(ns, values);
		else if(type.equals(NSService.TYPE))
		{
			// Uses the given type when it already is a service type, otherwise derives one from
			// the values; a created service then takes the full values.
			node= ns.createService(pkg, name, (type instanceof NSServiceType)?((NSServiceType)type):(NSServiceType.create(values)));
			if(node!=null) node.setValues(values);
		}
		return (node!=null)?(node):(new NSNodeStub(pkg, name, type));
	}
}
