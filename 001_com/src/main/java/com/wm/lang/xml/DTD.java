package com.wm.lang.xml;

import com.wm.util.Name;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The document type definition of a document: its element declarations, in
 * the order they were declared, with their attribute lists.
 */
public class DTD
{
	Name _name;
	String _publicId;
	String _systemId;
	Hashtable _defs = new Hashtable();
	Vector _declared = new Vector();

	public DTD(Name name, String publicId, String systemId)
	{
		_name = name;
		_publicId = publicId;
		_systemId = systemId;
	}

	/**
	 * Returns the root element name given by the DOCTYPE, or null for a DTD read on its own.
	 */
	public Name getName()
	{
		return _name;
	}

	public String getPublicId()
	{
		return _publicId;
	}

	public String getSystemId()
	{
		return _systemId;
	}

	/**
	 * Returns the declared elements, or null when the DTD declares none.
	 */
	public Enumeration getElementDefs()
	{
		return (_declared.size() == 0) ? null : _declared.elements();
	}

	ElementDef elementDef(String name)
	{
		ElementDef def = (ElementDef) _defs.get(name);
		if (def == null)
		{
			def = new ElementDef(name);
			_defs.put(name, def);
		}
		return def;
	}

	void declareElement(String name, String model) throws WMDocumentException
	{
		ElementDef def = elementDef(name);
		def.setContentModel(model);
		if (!def._declared)
			_declared.addElement(def);
		def._declared = true;
	}
}
