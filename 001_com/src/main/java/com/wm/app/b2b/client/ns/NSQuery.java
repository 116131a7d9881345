/*
 * Gives a client a view of a server namespace: it fetches, caches and edits namespace nodes and
 * packages by calling server services through a ContextWrapper. Node reads go through the
 * NodeCache from NodeCache.getInstance(), keyed by this query object together with the node name.
 * getNode checks that cache first, then asks the server and caches the node it builds. Listing
 * calls return either full nodes, which are cached and inserted into the parent interface, or
 * lightweight stubs, which are neither cached nor inserted. putNode, deleteNode, moveNode and
 * refreshNode drop a node's cache entry around their server call. Packages sit in a separate
 * per-instance map that is filled lazily from the server's enabled-package list.
 */
package com.wm.app.b2b.client.ns;

import com.wm.app.b2b.client.Context;
import com.wm.app.b2b.client.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.driver.comm.b2b.WmConnection;
import com.wm.lang.ns.EventDescription;
import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSInterface;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSServiceType;
import com.wm.lang.ns.NSTrigger;
import com.wm.lang.ns.NSTriggerType;
import com.wm.lang.ns.NSType;
import com.wm.lang.ns.NSWSDescriptor;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.SchemaRegistry;
import com.wm.util.Values;
import com.wm.util.sort.QuickSort;

import java.util.concurrent.ConcurrentHashMap;

public class NSQuery extends Namespace
{
	/**
	 * Every server call in this class goes through this wrapper; setContext swaps the connection
	 * underneath it without rebuilding the wrapper.
	 */
	private ContextWrapper context;

	/**
	 * Maps a package name to its NSPackage. serverGetPackages fills it, getPackage reads it,
	 * clearCache and clearPackageCache empty it, and deletePackage removes one entry.
	 */
	private ConcurrentHashMap packagesCache;

	/**
	 * Returned by getNode for a null name and used as the parent interface when listing top-level
	 * nodes; clearCache replaces it with a fresh instance.
	 */
	NSInterface root;

	/**
	 * These four names are the read services used by serverGetNode, serverGetNodes,
	 * serverGetNodeStubs and refreshSchemaRegistry.
	 */
	final NSName svcGetNode;

	final NSName svcGetNodes;

	final NSName svcGetNodeList;

	final NSName svcGetRegistry;

	final String REGISTRY;

	final String DOMAIN;

	/**
	 * Both constructors set up identical state and differ only in the kind of connection they
	 * wrap.
	 */
	public NSQuery(WmConnection ctx)
	{
		packagesCache = new ConcurrentHashMap(11);
		root = ClientInterface.create(this, null);
		svcGetNode = NSName.create("wm.server.ns:getNode");
		svcGetNodes = NSName.create("wm.server.ns:getNodes");
		svcGetNodeList = NSName.create("wm.server.ns:getNodeList");
		svcGetRegistry = NSName.create("wm.server.schema:getRegistry");
		REGISTRY = "registry";
		DOMAIN = "domain";
		context = new ContextWrapper(ctx);
	}

	public NSQuery(Context ctx)
	{
		packagesCache = new ConcurrentHashMap(11);
		root = ClientInterface.create(this, null);
		svcGetNode = NSName.create("wm.server.ns:getNode");
		svcGetNodes = NSName.create("wm.server.ns:getNodes");
		svcGetNodeList = NSName.create("wm.server.ns:getNodeList");
		svcGetRegistry = NSName.create("wm.server.schema:getRegistry");
		REGISTRY = "registry";
		DOMAIN = "domain";
		context = new ContextWrapper(ctx);
	}

	/**
	 * Empties the node cache and the package map, then swaps in a new root, so children that
	 * serverGetNodes inserted into the old root can no longer be reached from getRootNode.
	 */
	public synchronized void clearCache()
	{
		getNodeCache().clearCache();
		packagesCache.clear();
		root = ClientInterface.create(this, null);
	}

	public void setContext(WmConnection ctx)
	{
		context.setContext(ctx);
	}

	/**
	 * Sends a single name/value pair and returns the whole output, so the caller picks out the
	 * keys it needs.
	 */
	private Values invoke1(NSName svc, String name, Object val)
	{
		return context.invoke(svc, name, val);
	}

	/**
	 * Same single-pair call as invoke1, but returns only the array stored under outName; a value
	 * of any other type there fails the cast.
	 */
	Values[] invoke2(NSName svc, String name, Object val, String outName)
	{
		Values out = context.invoke(svc, name, val);
		return (Values[])out.get(outName);
	}

	/**
	 * Sends a prebuilt input instead of one pair and returns the array stored under outName.
	 */
	Values[] invoke3(NSName svc, Values in, String outName)
	{
		Values out = context.invoke(svc, in);
		return (Values[])out.get(outName);
	}

	/**
	 * A null parent stands for the root and is sent as a null interface name.
	 */
	public String getIntName(NSName parent)
	{
		if (parent == null)
			return null;
		else
			return parent.getInterfaceName().toString();
	}

	/**
	 * Calls getRegistry with an empty input and installs the registry and domain data into
	 * SchemaRegistry only when each key is present and non-null, so a missing entry leaves the
	 * current one in place; synchronized so two refreshes never interleave.
	 */
	public synchronized void refreshSchemaRegistry()
	{
		IData result = context.invoke(svcGetRegistry.getFullName(), null, IDataFactory.create(0));
		IDataCursor cr = result.getCursor();
		if(cr.first("registry"))
		{
			IData data = (IData)cr.getValue();
			if (data != null)
				SchemaRegistry.setIData(data);
		}
		if(cr.first("domain"))
		{
			IData data = (IData)cr.getValue();
			if (data != null)
				SchemaRegistry.setDomainIData(data);
		}
	}

	/**
	 * Builds the request, adding the package only when it has a non-empty name and the filter only
	 * when it is non-null. It returns null when the reply has no "nodes" array; otherwise each
	 * entry becomes a node that is also inserted into the parent interface.
	 */
	public NSNode[] serverGetNodes(NSName parent, NSPackage pkg, NSType filter[])
	{
		Values in = new Values();
		in.put("interface", getIntName(parent));
		if(pkg != null)
		{
			String pkgName = pkg.getName();
			if(pkgName != null && pkgName.length() > 0)
				in.put("package", pkgName);
		}
		if(filter != null)
			in.put("filter", filter);
		Values node[] = invoke3(svcGetNodes, in, "nodes");
		if(node == null)
			return null;
		// A null parent gives the root; a parent that is not cached is fetched from the server
		// here before its children are inserted.
		ClientInterface parentInterface = (ClientInterface)getNode(parent);
		NSNode ret[] = new NSNode[node.length];
		for(int i = 0; i < node.length; i++)
		{
			Values nodeValues = node[i];
			NSName nm = NSName.create(nodeValues.getString("node_nsName"));
			// Reusing the cached instance means repeated listings hand out the same object for the
			// same name.
			ret[i] = getNodeCache().get(createKey(nm));
			if (ret[i] == null) {
				ret[i] = createNSNode(nodeValues, pkg, null);
				// Only non-null nodes from createNSNode are cached.
				if (ret[i] != null)
					getNodeCache().cacheNode(createKey(nm), ret[i]);
			}
			parentInterface.insertNode(ret[i]);
		}

		return ret;
	}

	/**
	 * The key pairs this query object with the name, so separate NSQuery instances keep separate
	 * entries.
	 */
	private NodeCache.ServerAndNameKey createKey(NSName aName) {
		return new NodeCache.ServerAndNameKey(this, aName);
	}

	/**
	 * Uses getNodeList, which answers under "nodeList", and builds lightweight stubs; unlike
	 * serverGetNodes it neither caches them nor inserts them into the parent.
	 */
	public NSNode[] serverGetNodeStubs(NSName parent, NSPackage pkg, NSType filter[])
	{
		Values in = new Values();
		in.put("interface", getIntName(parent));
		if(pkg != null)
		{
			String pkgName = pkg.getName();
			if(pkgName != null && pkgName.length() > 0)
				in.put("package", pkgName);
		}
		if(filter != null)
			in.put("filter", filter);
		Values node[] = invoke3(svcGetNodeList, in, "nodeList");
		if(node == null)
			return null;
		// Called only to load the parent into the node cache; its result is not used.
		getNode(parent);
		NSNode ret[] = new NSNode[node.length];
		for(int i = 0; i < node.length; i++)
		{
			Values nodeValues = node[i];
			NSName name = NSName.create(nodeValues.getString("node_nsName"));
			NSType type = NSType.create(nodeValues.getString("node_type"));
			//services, records, fields, triggers and WSDs get specific stubs,
			//the rest can reuse generic NSNodeStub
			NSNodeStub stub;
			if (type.equals(NSService.TYPE)) {
				NSServiceType svcType = NSServiceType.create(nodeValues);
				stub = new NSNodeStub(pkg, name, type, svcType);
			} else if (type.equals(NSRecord.TYPE)) {
				stub = new NSRecordStub(pkg, name, type);
				//check to see if it is publishable by looking for the
				//eventDescription in nodeValues
				Object o1 = nodeValues.get("eventDescription");
				// A record counts as publishable exactly when the reply carries an
				// eventDescription; otherwise the stub stores null.
				EventDescription ed = (o1 != null) ? EventDescription.create((Values)o1) : null;
				((NSRecordStub)stub).setEventDescription(ed);

				//check to see if it is a notification record
				Boolean notificationFlag = (Boolean)nodeValues.get("NotificationDocument");
				((NSRecordStub)stub).setNotificationRecordFlag(notificationFlag);

				//check to see if it is a xml record
				Boolean xmlFlag = (Boolean)nodeValues.get("field_is_xml_content");
				((NSRecordStub)stub).setXmlRecordFlag(xmlFlag);

				//check to see its role
				o1 = nodeValues.get("role");
				// The role is copied only when the reply holds a Byte; otherwise the stub's role
				// keeps its default of 0.
				if(o1 instanceof Byte){
					((NSRecordStub)stub).setRole(((Byte)o1).byteValue());
				}
			} else if (type.equals(NSField.TYPE)) {
				stub = new NSFieldStub(pkg, name, type);

				//check to see its role
				Object o1 = nodeValues.get("role");
				if(o1 instanceof Byte){
					((NSFieldStub)stub).setRole(((Byte)o1).byteValue());
				}
			} else if (type.equals(NSTrigger.TYPE)) {
				// Trigger and web service descriptor stubs also receive the raw reply values.
				NSTriggerType triggerType = NSTriggerType.create(nodeValues);
				stub = new NSTriggerStub(pkg, name, type, triggerType, nodeValues);
			} else if (type.equals(NSWSDescriptor.TYPE)) {
				stub = new NSWSDescriptorStub(pkg, name, type, nodeValues);
			} else {
				stub = new NSNodeStub(pkg, name, type);
			}

			//Set gLockState in NSNodeStub
			Integer lockStatusInteger = (Integer) nodeValues.get("LOCK_STATUS");
			// A reply without LOCK_STATUS leaves the stub's lock state at its default.
			if(lockStatusInteger != null){
				int lockType = lockStatusInteger.intValue();
		        stub.gLockState = lockType;

			}
			ret[i] = stub;
		}
		return ret;
	}

	public boolean stubNode(NSNode node) {
		return getNodeCache().stubNode(node);
	}

	/**
	 * A null name, or a name with no cached node, returns true without touching the cache.
	 */
	public boolean stubNode(NSName node) {
		if (node == null)
			return true;
		NSNode cachedNode = getCachedNode(node);
		if (cachedNode != null)
			return getNodeCache().stubNode(cachedNode);
		return true;
	}

	/**
	 * Derives the type before building the node: "service" combines svc_type with svc_subtype,
	 * "webMethods/trigger" uses trigger_type, and any other string becomes a plain NSType. A
	 * missing node_type throws NullPointerException at the first equals.
	 */
	public NSNode createNSNode(Values nodeValues, NSPackage nsPackage, Values out) {
		String nodeType = nodeValues.getString("node_type");
		NSType type = null;

		if(nodeType.equals("service")) {
			String serviceType = nodeValues.getString("svc_type");
			String serviceSubType = nodeValues.getString("svc_subtype");
			type = NSServiceType.create(serviceType, serviceSubType);
		}
		else if(nodeType.equals("webMethods/trigger")) {
			String triggerType = nodeValues.getString("trigger_type");
			type = NSTriggerType.create(triggerType);
		}
		else
			type = NSType.create(nodeType);

		// The lock status is read only from the outer reply, so serverGetNodes, which passes null,
		// never sets it here.
		Integer lockStatusInteger = null;
        if (out != null)
			lockStatusInteger = (Integer)out.get("LOCK_STATUS");

        NSNode node = NSNodeFactory.getInstance().create(type, this, nodeValues, context);
		// Only interface nodes get the supplied package at this point.
		if(node instanceof NSInterface && nsPackage != null)
			node.setPackage(nsPackage);
		//apply the lock status returned by the server, if any
		if(lockStatusInteger != null){
			int lockType = lockStatusInteger.intValue();
	        node.gLockState = lockType;
		}
		return node;
	}

	/**
	 * Checks the cache first despite the name. It returns null when the reply has no node, an
	 * empty node, or the call throws NSRuntimeException; otherwise the built node is cached under
	 * the requested name.
	 */
	public NSNode serverGetNode(NSName nsName)
	{
		NSNode existingNode = getNodeCache().get(createKey(nsName));
		if (existingNode != null)
			return existingNode;
		NSNode node = null;
		try
		{
			Values out = invoke1(svcGetNode, "name", nsName.toString());
			Values nodeValues = (Values)out.get("node");
			if(nodeValues == null || nodeValues.isEmpty())
				return null;
			node = createNSNode(nodeValues, null, out);
			getNodeCache().cacheNode(createKey(nsName), node);
		}
		catch (NSRuntimeException nsr)
		{
			return null;
		}
		return node;
	}

	/**
	 * Calls getEnabledPackages with no input and reuses the cached NSPackage for any name it
	 * already knows, so callers keep the same object across calls. This method only adds entries,
	 * so a package the server stops listing stays in the map.
	 */
	public synchronized NSPackage[] serverGetPackages()
	{
		Values out = Values.use(context.invoke("wm.server.ns:getEnabledPackages", null, null));
		Values[] pkgsDataFromServer = (Values[])out.get("packages");
		NSPackage[] allNSPackages = new NSPackage[pkgsDataFromServer.length];
		for(int i = 0; i < allNSPackages.length; i++)
		{
			String pkgNameFromServer = pkgsDataFromServer[i].getString("pkg_name");
			// try to reuse it
			Object cachedPackage = packagesCache.get(pkgNameFromServer);
			if (cachedPackage == null) {
				allNSPackages[i] = new Package(pkgsDataFromServer[i]);
				packagesCache.put(allNSPackages[i].getName(), allNSPackages[i]);
			}
			else
				allNSPackages[i] = (NSPackage)cachedPackage;
		}

		return allNSPackages;
	}

	/**
	 * Returns the nodes from serverGetNodes after sorting them with QuickSort.
	 */
	public NSNode[] getNodes(NSInterface ifc, NSPackage pkg, NSType filter[])
	{
		NSNode node[] = serverGetNodes(ifc.getNSName(), pkg, filter);

		return (NSNode[])QuickSort.sort(node);
	}

	public NSNode[] getNodeStubs(NSInterface ifc, NSPackage pkg, NSType filter[])
	{
		NSNode node[] = serverGetNodeStubs(ifc.getNSName(), pkg, filter);

		return (NSNode[])QuickSort.sort(node);
	}

	public NSInterface getRootNode()
	{
		return root;
	}

	/**
	 * Resolves a name in this order: null gives the root, then the cache, then the server.
	 */
	public NSNode getNode(NSName name)
	{
		if(name == null)
			return root;
		NSNode cachedNode = getCachedNode(name);
		if (cachedNode != null)
			return cachedNode;
		else
			return serverGetNode(name);
	}

	private NSNode getCachedNode(NSName name) {
		return getNodeCache().get(createKey(name));
	}

	/**
	 * A null array returns null; any other input throws UnsupportedOperationException.
	 */
	public IData getNodes(NSName nodes[])
	{
		if(nodes == null)
			return null;
		throw new UnsupportedOperationException();
	}

	public void putNode(NSNode node)
	{
		putNode(node, false);
	}

	public void putNode(NSNode node, boolean unlock)
	{
		putNode(node, unlock, false);
	}

	/**
	 * Drops the cache entry and its listener registrations, sends the node's values (adding
	 * UNLOCK_REQUIRED="true" when unlock is set), then caches the same local instance again. If
	 * invoke throws, the re-caching step is skipped and the node stays out of the cache.
	 */
	public IData putNode(NSNode node, boolean unlock, boolean giveFeedBack)
	{
		getNodeCache().uncacheAndUnregisterNode(createKey(node.getNSName()), node);
		Values in = node.getValues();
		if(unlock)
			in.put("UNLOCK_REQUIRED", "true");
		IData result = context.invoke("wm.server.ns:putNode", null, in.getIData());
		getNodeCache().cacheNode(createKey(node.getNSName()), node);
		return result;
	}

	/**
	 * Always asks the server to lock the new node, then caches the local object rather than one
	 * rebuilt from the reply.
	 */
	public IData makeNode(NSNode node)
	{
		Values in = node.getValues();
		in.put("LOCK_REQUIRED", "true");
		Values out = Values.use(context.invoke("wm.server.ns:makeNode", null, in.getIData()));
		getNodeCache().cacheNode(createKey(node.getNSName()), node);
		return out;
	}

	public IData makeNodes(IData nodesData)
	{
		Values out = Values.use(context.invoke("wm.server.nsimpl:makeNodes", null, nodesData));
		return out;
	}

	/**
	 * Sends the name under the key "service"; returns true only for a status of exactly "true", so
	 * a missing status gives false.
	 */
	public boolean nodeExists(NSName name)
	{
		Object o[][] = {
			{
				"service", name
			}
		};
		String serviceName = "wm.server.ns:nodeExists";

		Values out = Values.use(context.invoke(serviceName, null, new Values(o).getIData()));

		String status = out.getString("status");
		return status != null && status.equals("true");
	}

	public IData nodeExists(NSName nsnames[])
	{
		throw new UnsupportedOperationException();
	}

	public void deleteNode(NSNode node)
	{
		deleteNode(node, false);
	}

	/**
	 * Sends the name and package name (getPackage() must be non-null), adding isCascaded only for
	 * publishable records. The cache entry is removed only after the server call returns.
	 */
	public void deleteNode(NSNode node, boolean shouldCascade)
	{
		NSName name = node.getNSName();
		Object o[][] = {
			{
				"node_nsName", name
			    }, {
				"node_pkg", node.getPackage().getName()
			    }
		};
		IData input = IDataFactory.create(o);
		if (ClientRecord.isPublishableRecord(node)) {
    			// Moving to the last entry makes insertAfter append isCascaded after node_pkg;
    			// destroy releases the cursor.
    			IDataCursor cursor = input.getCursor();
    			cursor.last();
    			cursor.insertAfter("isCascaded", shouldCascade);
    			cursor.destroy();
		}
		context.invoke("wm.server.ns:deleteNode", null, input);
		getNodeCache().uncacheAndUnregisterNode(createKey(name), node);
	}

	public IData deleteNodes(IData input)
	{
		return context.invoke("wm.server.nsimpl:deleteNodes", null, input);
	}

	public void copyNode(NSNode oldNSNode, NSPackage newNSPackage, NSName newNSName)
	{
		copyNode(oldNSNode, newNSPackage, newNSName, false);
	}

	/**
	 * Adds the cascade flag only for publishable records, as deleteNode does; the copy is not
	 * cached and is loaded on its next getNode.
	 */
	public IData copyNode(NSNode oldNSNode, NSPackage newNSPackage, NSName newNSName, boolean shouldCascade)
	{
		Object o[][] = {
			{
				"source", oldNSNode.getNSName()
			    }, {
				"targetpkg", newNSPackage.getName()
			    }, {
				"target", newNSName
			    }
		};
		IData input = IDataFactory.create(o);
		if (ClientRecord.isPublishableRecord(oldNSNode)) {
    			IDataCursor cursor = input.getCursor();
    			cursor.last();
    			cursor.insertAfter("isCascaded", shouldCascade);
    			cursor.destroy();
		}
		IData output = context.invoke("wm.server.ns:copyNode", null, input);
		return output;
	}

	public IData copyNodes(IData input)
	{
		return context.invoke("wm.server.nsimpl:copyNodes", null, input);
	}

	/**
	 * preserveLockState is sent as the string "true" or "false". Only the old name is uncached;
	 * the node under its new name is fetched on the next getNode.
	 */
	public void moveNode(NSNode oldNSNode, NSPackage newNSPackage, NSName newNSName, boolean preserveLockState)
	{
		NSName oldNSName = oldNSNode.getNSName();
		Object o[][] = {
			{
				"source", oldNSName
			    }, {
				"targetpkg", newNSPackage.getName()
			    }, {
				"target", newNSName
			    }, {
				"preserveLockState",  String.valueOf(preserveLockState)
			    }
		};
		context.invoke("wm.server.ns:moveNode", null, new Values(o).getIData());
		getNodeCache().uncacheAndUnregisterNode(createKey(oldNSName), oldNSNode);
	}

	public IData moveNodes(IData input)
	{
		Values out = Values.use(context.invoke("wm.server.ns.dependency:moveNodes", null, input));
		return out;
	}

	/**
	 * Returns the bytes the server puts under "zipdata" for this node in its package.
	 */
	public byte[] exportNode(NSNode node)
	{
		NSName name = node.getNSName();
		Object o[][] = {
			{
				"nodename", name
			    }, {
				"pkgname", node.getPackage().getName()
			    }
		};
		String serviceName = "wm.server.ns:exportNode";
		Values out = Values.use(context.invoke(serviceName, null, new Values(o).getIData()));
		return (byte[])out.get("zipdata");
	}

	public byte[] exportPackage(NSPackage nsPackage)
	{
		String name = nsPackage.getName();
		Object o[][] = {
			{
				"pkgname", name
			    }
		};
		String serviceName = "wm.server.ns:exportPackage";
		Values out = Values.use(context.invoke(serviceName, null, new Values(o).getIData()));
		return (byte[])out.get("zipdata");
	}

	public boolean registerRecord(NSRecord record)
		throws NSException
	{
		return false;
	}

	public boolean registerSchema(NSSchema schema)
		throws NSException
	{
		return false;
	}

	public boolean registerField(NSField field)
		throws NSException
	{
		return false;
	}

	/**
	 * Flow services become ClientFlowService, Java and spec services become ClientService, and any
	 * other service type yields null.
	 */
	public NSService createService(NSPackage pkg, NSName name, NSServiceType stype)
	{
		if(stype.isFlowService())
			return ClientFlowService.create(this, pkg, name, context);
		if(stype.isJavaService() || stype.isSpecService())
			return ClientService.create(this, pkg, name, stype, context);
		else
			return null;
	}

	/**
	 * Builds the descriptor locally from its name, package, type and current version; no server
	 * service is called here.
	 */
	public NSWSDescriptor createWSD(NSPackage pkg, NSName name)
	{
		IData data = IDataFactory.create();
		IDataCursor cursor = data.getCursor();
		cursor.insertAfter("node_nsName", name);
		cursor.insertAfter("node_pkg", pkg);
		cursor.insertAfter("node_type", NSWSDescriptor.TYPE);
		cursor.insertAfter("version", NSWSDescriptor.CURRENT_VERSION);
		cursor.destroy();
		return NSWSDescriptor.create(this, data);
	}

	/**
	 * Uses the broker trigger type as the default.
	 */
	public NSTrigger createTrigger(NSPackage pkg, NSName name)
		throws ServiceException
	{
		return createTrigger(pkg, name, NSTriggerType.create("broker-trigger"));
	}

	/**
	 * Seeds the node data with an empty nested "trigger" document; JMS trigger types get
	 * ClientJMSTrigger and every other type gets ClientBrokerTrigger.
	 */
	public NSTrigger createTrigger(NSPackage pkg, NSName name, NSTriggerType triggerType)
		throws ServiceException
	{
		IData data = IDataFactory.create();
		IDataCursor cursor = data.getCursor();
		cursor.insertAfter("node_nsName", name);
		cursor.insertAfter("node_pkg", pkg);
		cursor.insertAfter("node_type", NSTrigger.TYPE);
		cursor.insertAfter("trigger_type", triggerType);
		cursor.insertAfter("trigger", IDataFactory.create());
		cursor.destroy();
		if(triggerType.isJMSTrigger())
			return ClientJMSTrigger.create(this, data);
		else
			return ClientBrokerTrigger.create(this, data);
	}

	public NSInterface createInterface(NSPackage pkg, NSName name)
	{
		return ClientInterface.create(this, pkg, name);
	}

	/**
	 * Besides returning the sorted list, this fills packagesCache through serverGetPackages.
	 */
	public NSPackage[] getAllPackages()
	{
		NSPackage pkgs[] = serverGetPackages();
		return (NSPackage[])QuickSort.sort(pkgs);
	}

	/**
	 * Loads every package under the lock only while the map is empty, then looks the name up
	 * outside the lock; a name still unknown after that load returns null and is not refetched
	 * until the map is cleared.
	 */
	public NSPackage getPackage(String name)
	{
		if(name == null)
			return null;
		synchronized(this)
		{
			if(packagesCache.size() == 0)
				getAllPackages();
		}
		//really should build package if it isn't in cache
		return (NSPackage)packagesCache.get(name);
	}

	public synchronized void clearPackageCache()
	{
		packagesCache.clear();
	}

	public NSPackage createPackage(String name)
	{
		return null;
	}

	/**
	 * Removes only the local map entry; no server service is called.
	 */
	public void deletePackage(NSPackage pkg)
	{
		packagesCache.remove(pkg.getName());
	}

	public void registerNSNodeListener(Object listener, NSNode node)
	{
		getNodeCache().registerNSNodeListener(listener, node);
	}

	public void unregisterNSNodeListener(Object listener, NSNode node)
	{
		getNodeCache().unregisterNSNodeListener(listener, node);
	}

	/**
	 * The arrays are paired by index; a null array or a length mismatch returns without
	 * unregistering anything.
	 */
	public void unregisterNSNodesListeners(Object[] listeners, NSNode[] nodes)
		throws ServiceException
	{
		if (listeners == null || nodes == null || listeners.length != nodes.length) {
			return;
		}
		for (int i = 0; i < listeners.length; i++) {
			Object listener = listeners[i];
			getNodeCache().unregisterNSNodeListener(listener, nodes[i]);
		}
	}

	public void setCacheSize(int newSize) {
		getNodeCache().setCacheSize(newSize);
	}

	public int getCacheSize() {
		return getNodeCache().getCacheSize();
	}

	public void sweepCache(String packageName) {
		getNodeCache().sweepCache(packageName);
	}

	public void sweepCache() {
		getNodeCache().sweepCache();
	}

	public void touchNode(NSNode node) {
		getNodeCache().touchNode(node);
	}

	/**
	 * Drops the cached entry and loads the node again through getNode, so the caller gets the
	 * freshly built instance, or null if the server no longer has the node.
	 */
	public NSNode refreshNode(NSNode node) {
		NSName nsName = node.getNSName();
		getNodeCache().uncacheAndUnregisterNode(createKey(nsName), node);
		return getNode(nsName);
	}

	public void uncacheNode(NSName name) {
		getNodeCache().uncacheNode(createKey(name));
	}

	/**
	 * Every node-cache operation goes through NodeCache.getInstance() rather than a field.
	 */
	private NodeCache getNodeCache() {
		return NodeCache.getInstance();
	}

	public void flushCachedNodesAssociatedWithPackage(String pkgName) {
		getNodeCache().flushNodesAssociatedWithPackage(pkgName);
	}

	public void flushCachedNodesAssociatedWithPackage(NSPackage nsPackage) {
		getNodeCache().flushNodesAssociatedWithPackage(nsPackage.getName());
	}

	/**
	 * Builds an NSPackage from one entry of the server's package list; serverGetPackages creates
	 * these for names not yet cached.
	 */
	class Package extends NSPackage
	{
		Package(Values values)
		{
			super(values);
		}
	}
}
