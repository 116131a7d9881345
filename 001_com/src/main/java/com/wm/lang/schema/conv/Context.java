package com.wm.lang.schema.conv;

import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.Schema;
import com.wm.lang.schema.WmComplexTypeRef;

import java.util.HashMap;
import java.util.HashSet;

/**
 * The state of a conversion of element declarations into document types: the
 * namespace, the schemas names resolve in, and the records made for named types.
 */
public class Context
{
	Namespace _ns;
	Schema[] _schemas;
	boolean _createDocsForTypes;
	boolean _creatingRemoteRecord;
	HashMap<String, NSRecord> _typeRecords= new HashMap<String, NSRecord>();
	HashSet<WmComplexTypeRef> _extended= new HashSet<WmComplexTypeRef>();

	public Context(Namespace ns, Schema[] schemas, boolean createDocsForTypes)
	{
		_ns= ns;
		_schemas= schemas;
		_createDocsForTypes= createDocsForTypes;
	}

	public Namespace getNamespace()
	{
		return _ns;
	}

	public Schema[] getSchemas()
	{
		return _schemas;
	}

	/** Whether named complex types get document types of their own, referred to by the elements. */
	public boolean createDocsForTypes()
	{
		return _createDocsForTypes;
	}

	/** Whether the builder just made a reference to a record still to be filled. */
	public boolean isCreatingRemoteRecord()
	{
		return _creatingRemoteRecord;
	}

	public void resetCreatingRemoteRecord()
	{
		_creatingRemoteRecord= false;
	}

	public boolean containsTypeRecord(String name)
	{
		return _typeRecords.containsKey(name);
	}

	public NSRecord getTypeRecord(String name)
	{
		return _typeRecords.get(name);
	}

	public void putTypeRecord(String name, NSRecord record)
	{
		_typeRecords.put(name, record);
	}

	/** Notes a named type whose document type has been made. */
	public void updateExtended(WmComplexTypeRef type)
	{
		_extended.add(type);
	}
}
