package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSSchema;

import java.util.HashMap;
import java.util.LinkedHashSet;

/**
 * Which schema nodes hold the components of a target namespace, over all schemas
 * and per schema domain. A schema without target namespace is kept under "".
 */
public class SchemaRegistry
{
	private static HashMap<String, LinkedHashSet<NSName>> _schemas= new HashMap<String, LinkedHashSet<NSName>>();
	private static HashMap<String, HashMap<String, LinkedHashSet<NSName>>> _domains= new HashMap<String, HashMap<String, LinkedHashSet<NSName>>>();

	public static synchronized void register(NSSchema schema)
	{
		String uri= key(schema.getTargetNamespace());
		add(_schemas, uri, schema.getNSName());
		HashMap<String, LinkedHashSet<NSName>> d= _domains.get(schema.getSchemaDomain());
		if(d==null) _domains.put(schema.getSchemaDomain(), d= new HashMap<String, LinkedHashSet<NSName>>());
		add(d, uri, schema.getNSName());
	}

	/** The schemas for the namespace over all domains, or null if none. */
	public static synchronized NSName[] resolve(String uri)
	{
		return toArray(_schemas.get(key(uri)));
	}

	/** The schemas for the namespace in the domain, or null if none. */
	public static synchronized NSName[] resolve(String uri, String domain)
	{
		HashMap<String, LinkedHashSet<NSName>> d= _domains.get(domain);
		return (d==null)?(null):(toArray(d.get(key(uri))));
	}

	/** Takes the registry the server sends: namespace URI to schema names (String[]). */
	public static synchronized void setIData(IData data)
	{
		_schemas= read(data);
	}

	/** Takes the per-domain registry the server sends: domain to (URI to schema names). */
	public static synchronized void setDomainIData(IData data)
	{
		HashMap<String, HashMap<String, LinkedHashSet<NSName>>> m= new HashMap<String, HashMap<String, LinkedHashSet<NSName>>>();
		IDataCursor c= data.getCursor();
		while(c.next())
			if(c.getValue() instanceof IData) m.put(c.getKey(), read((IData)c.getValue()));
		c.destroy();
		_domains= m;
	}

	static HashMap<String, LinkedHashSet<NSName>> read(IData data)
	{
		HashMap<String, LinkedHashSet<NSName>> m= new HashMap<String, LinkedHashSet<NSName>>();
		IDataCursor c= data.getCursor();
		while(c.next())
		{
			Object v= c.getValue();
			String names[]= (v instanceof String[])?((String[])v):((v instanceof String)?(new String[]{(String)v}):(new String[0]));
			for(String n : names) add(m, c.getKey(), NSName.create(n));
		}
		c.destroy();
		return m;
	}

	static void add(HashMap<String, LinkedHashSet<NSName>> m, String uri, NSName name)
	{
		LinkedHashSet<NSName> s= m.get(uri);
		if(s==null) m.put(uri, s= new LinkedHashSet<NSName>());
		s.add(name);
	}

	static NSName[] toArray(LinkedHashSet<NSName> s)
	{
		return (s==null || s.isEmpty())?(null):(s.toArray(new NSName[s.size()]));
	}

	static String key(String uri)
	{
		return (uri==null)?(""):(uri);
	}
}
