package com.wm.lang.ns;

import com.wm.util.QName;

import java.util.HashMap;

/**
 * Maps the universal names of nodes to their NSNames; a universal name
 * belongs to one node at a time.
 */
public class UIDRegistry
{
	private static final HashMap<QName, NSName> uids= new HashMap<QName, NSName>();

	public static synchronized boolean register(QName uid, NSName name)
	{
		if(uid==null) return true;
		NSName old= uids.get(uid);
		if(old!=null && !old.equals(name)) return false;
		uids.put(uid, name);
		return true;
	}

	public static synchronized NSName find(QName uid)
	{
		return uids.get(uid);
	}

	public static synchronized boolean unregister(QName uid)
	{
		return uids.remove(uid)!=null;
	}
}
