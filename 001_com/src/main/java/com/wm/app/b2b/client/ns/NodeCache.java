/*
 * Holds server nodes keyed by connection and name in an access-ordered LinkedHashMap, so iteration
 * runs from least to most recently used. Listener registrations live in a separate identity map;
 * trim, stubNode and sweepCache skip any node found there, while uncacheAndUnregisterNode and
 * flushNodesAssociatedWithPackage drop the entry and its listeners together. Every public instance
 * method is synchronized on the single instance.
 */
package com.wm.app.b2b.client.ns;

import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The nodes the client has read from its servers, by server and name. It keeps at
 * most getCacheSize() nodes, dropping the least recently used first; a node that has
 * listeners is kept until they go.
 */
public class NodeCache
{
	private static final NodeCache instance= new NodeCache();

	private int cacheSize= 1000;
	/**
	 * The final true makes get() move an entry to the end of the order, which trim and touchNode
	 * rely on.
	 */
	private final LinkedHashMap<ServerAndNameKey, NSNode> cache= new LinkedHashMap<ServerAndNameKey, NSNode>(16, 0.75f, true);
	private final IdentityHashMap<NSNode, HashSet<Object>> listeners= new IdentityHashMap<NSNode, HashSet<Object>>();

	public static NodeCache getInstance()
	{
		return instance;
	}

	public synchronized NSNode get(ServerAndNameKey key)
	{
		return cache.get(key);
	}

	public synchronized void cacheNode(ServerAndNameKey key, NSNode node)
	{
		if(node==null) return;
		cache.put(key, node);
		trim();
	}

	public synchronized void uncacheNode(ServerAndNameKey key)
	{
		cache.remove(key);
	}

	public synchronized void uncacheAndUnregisterNode(ServerAndNameKey key, NSNode node)
	{
		cache.remove(key);
		listeners.remove(node);
	}

	/** Drops the node from the cache unless something listens to it. */
	public synchronized boolean stubNode(NSNode node)
	{
		if(listeners.containsKey(node)) return false;
		// Removes only the first entry mapping to this node; the same node under a second key
		// stays cached.
		cache.values().remove(node);
		return true;
	}

	public synchronized void touchNode(NSNode node)
	{
		// Copies the entries first because each get reorders the access-ordered map and would
		// break a live iteration; every key holding the node becomes most recently used.
		for(Map.Entry<ServerAndNameKey, NSNode> e : new ArrayList<Map.Entry<ServerAndNameKey, NSNode>>(cache.entrySet()))
			if(e.getValue()==node) cache.get(e.getKey());
	}

	public synchronized void registerNSNodeListener(Object listener, NSNode node)
	{
		HashSet<Object> s= listeners.get(node);
		if(s==null) listeners.put(node, s= new HashSet<Object>());
		s.add(listener);
	}

	public synchronized void unregisterNSNodeListener(Object listener, NSNode node)
	{
		HashSet<Object> s= listeners.get(node);
		// The set is dropped once its last listener leaves, so containsKey elsewhere means at
		// least one listener remains.
		if(s!=null && s.remove(listener) && s.isEmpty()) listeners.remove(node);
	}

	public synchronized void clearCache()
	{
		cache.clear();
	}

	/** Drops every node nobody listens to. */
	public synchronized void sweepCache()
	{
		sweepCache(null);
	}

	/** Drops the nodes of the package that nobody listens to. */
	public synchronized void sweepCache(String packageName)
	{
		for(Iterator<NSNode> it= cache.values().iterator(); it.hasNext();)
		{
			NSNode n= it.next();
			if(!listeners.containsKey(n) && (packageName==null || inPackage(n, packageName))) it.remove();
		}
	}

	public synchronized void flushNodesAssociatedWithPackage(String packageName)
	{
		for(Iterator<NSNode> it= cache.values().iterator(); it.hasNext();)
		{
			NSNode n= it.next();
			if(inPackage(n, packageName))
			{
				it.remove();
				listeners.remove(n);
			}
		}
	}

	public synchronized int getCacheSize()
	{
		return cacheSize;
	}

	public synchronized void setCacheSize(int size)
	{
		cacheSize= size;
		trim();
	}

	private void trim()
	{
		// Walks from the least recently used entry, removing unlistened nodes until the size fits;
		// example: limit 2 with three entries, the oldest listened to, removes the second oldest.
		// Listened nodes are skipped, so the cache can stay above the limit.
		for(Iterator<NSNode> it= cache.values().iterator(); it.hasNext() && cache.size()>cacheSize;)
			if(!listeners.containsKey(it.next())) it.remove();
	}

	private static boolean inPackage(NSNode n, String packageName)
	{
		return n.getPackage()!=null && packageName.equals(n.getPackage().getName());
	}

	/** A node name on one server connection. */
	public static class ServerAndNameKey
	{
		final NSQuery server;
		final NSName name;

		public ServerAndNameKey(NSQuery server, NSName name)
		{
			this.server= server;
			this.name= name;
		}

		public boolean equals(Object o)
		{
			// Servers compare by identity and names by their string form, so two NSName objects
			// with the same text match; hashCode mirrors both rules.
			return (o instanceof ServerAndNameKey) && ((ServerAndNameKey)o).server==server
				&& String.valueOf(name).equals(String.valueOf(((ServerAndNameKey)o).name));
		}

		public int hashCode()
		{
			return System.identityHashCode(server)*31+String.valueOf(name).hashCode();
		}
	}
}
