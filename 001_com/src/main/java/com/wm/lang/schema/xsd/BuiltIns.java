/*
 * Holds the XML Schema built-in simple types as a table of string definitions and builds datatype
 * objects from it on request. A name counts as built-in only when it is in one of the three listed
 * schema namespaces and its local name is in the table. create makes a primitive directly with
 * Datatype.create. For a derived type it first builds the base recursively, derives from it and
 * adds the listed facets as constraints. The type hierarchy follows base names up to
 * anySimpleType, and one shared instance serves all callers.
 */
package com.wm.lang.schema.xsd;

import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.datatypev2.Constraint;
import com.wm.lang.schema.datatypev2.Datatype;
import com.wm.lang.schema.datatypev2.Datatype2Keys;
import com.wm.lang.schema.util.HashSet;
import com.wm.util.QName;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The built-in simple types of XML Schema: the primitives the datatypes
 * implement, and the types derived from them by the recommendation (name,
 * base, then facet name and value pairs).
 */
public class BuiltIns
{
	public static final String XSD= "http://www.w3.org/2001/XMLSchema";
	static final String[] NAMESPACES= {XSD, "http://www.w3.org/2000/10/XMLSchema", "http://www.w3.org/1999/XMLSchema"};
	/**
	 * Each base named here must itself be a key in the table; otherwise the hierarchy walk stops
	 * at it, and create returns null for the type.
	 */
	static final String[][] DERIVED= {
		{"normalizedString", "string", "whiteSpace", "replace"},
		{"token", "normalizedString", "whiteSpace", "collapse"},
		{"language", "token"}, {"NMTOKEN", "token"}, {"Name", "token"}, {"NCName", "Name"},
		{"ID", "NCName"}, {"IDREF", "NCName"}, {"ENTITY", "NCName"},
		{"integer", "decimal", "fractionDigits", "0"},
		{"nonPositiveInteger", "integer", "maxInclusive", "0"},
		{"negativeInteger", "nonPositiveInteger", "maxInclusive", "-1"},
		{"long", "integer", "minInclusive", "-9223372036854775808", "maxInclusive", "9223372036854775807"},
		{"int", "long", "minInclusive", "-2147483648", "maxInclusive", "2147483647"},
		{"short", "int", "minInclusive", "-32768", "maxInclusive", "32767"},
		{"byte", "short", "minInclusive", "-128", "maxInclusive", "127"},
		{"nonNegativeInteger", "integer", "minInclusive", "0"},
		{"unsignedLong", "nonNegativeInteger", "maxInclusive", "18446744073709551615"},
		{"unsignedInt", "unsignedLong", "maxInclusive", "4294967295"},
		{"unsignedShort", "unsignedInt", "maxInclusive", "65535"},
		{"unsignedByte", "unsignedShort", "maxInclusive", "255"},
		{"positiveInteger", "nonNegativeInteger", "minInclusive", "1"}};
	/**
	 * anySimpleType is listed here, so Datatype.create is asked for it like any primitive.
	 */
	static final String[] PRIMITIVES= {"string", "boolean", "decimal", "float", "double", "duration", "dateTime", "time", "date",
		"gYearMonth", "gMonth", "gYear", "gMonthDay", "gDay", "hexBinary", "base64Binary", "QName", "NOTATION", "anyURI", "anySimpleType"};

	static final BuiltIns _current= new BuiltIns();

	/** Local name to definition; a primitive's definition is its name alone. */
	Hashtable<String, String[]> _defs= new Hashtable<String, String[]>();

	BuiltIns()
	{
		// A one-element array marks a primitive; create relies on length 1 to tell primitives from
		// derived types.
		for(String p : PRIMITIVES) _defs.put(p, new String[] {p});
		for(String[] d : DERIVED) _defs.put(d[0], d);
	}

	public static BuiltIns current()
	{
		return _current;
	}

	public boolean containsKey(QName name)
	{
		// Any of the three namespaces counts, so the local name alone decides among them.
		return isSchemaNamespace(name.getNamespace()) && _defs.containsKey(name.getNCName());
	}

	static boolean isSchemaNamespace(String uri)
	{
		for(String ns : NAMESPACES)
			if(ns.equals(uri)) return true;
		return false;
	}

	/** The names of the types the built-in derives from, nearest first, or null. */
	public QName[] getTypeHeirarchy(QName name)
	{
		if(!containsKey(name)) return null;
		Vector<QName> v= new Vector<QName>();
		// For byte this adds short, int, long, integer and decimal, then stops, since decimal's
		// definition has no base. Every base name is qualified with XSD, whichever namespace the
		// input name used.
		for(String[] d= _defs.get(name.getNCName()); d!=null && d.length>1; d= _defs.get(d[1]))
			v.addElement(QName.create(XSD, d[1]));
		// Thus anySimpleType gets an empty hierarchy, and every other primitive gets anySimpleType
		// alone.
		if(!"anySimpleType".equals(name.getNCName())) v.addElement(QName.create(XSD, "anySimpleType"));
		return v.toArray(new QName[v.size()]);
	}

	/** A new simple type for the built-in, or null when its datatype is not available. */
	public SimpleType create(QName name)
	{
		if(!containsKey(name)) return null;
		String[] d= _defs.get(name.getNCName());
		try
		{
			if(d.length==1)
			{
				Datatype dt= Datatype.create(d[0]);
				dt.setTypeHeirarchy(heirarchy(name));
				return dt;
			}
			// The base is built afresh by recursion, so creating byte first builds short, int,
			// long, integer and decimal.
			SimpleType base= create(QName.create(XSD, d[1]));
			// A base that cannot be built makes the derived type unavailable too.
			if(base==null) return null;
			Datatype dt= (Datatype)Datatype.deriveFrom(base);
			Vector<Constraint> c= new Vector<Constraint>();
			// i+1<d.length takes whole pairs only; for long it adds minInclusive, then
			// maxInclusive.
			for(int i= 2; i+1<d.length; i+= 2)
				c.addElement(Constraint.create(facetNumber(d[i]), new String[] {d[i+1]}, false));
			// Rows with no facet pairs, such as NCName, set no constraints here.
			if(c.size()>0) dt.setConstraints(c.toArray(new Constraint[c.size()]));
			dt.setName(d[0]);
			// The hierarchy comes from the name asked for, not from the base.
			dt.setTypeHeirarchy(heirarchy(name));
			return dt;
		}
		catch(Exception e)
		{
			// Any failure while creating or deriving yields null instead of an exception.
			return null;
		}
	}

	HashSet heirarchy(QName name)
	{
		HashSet h= new HashSet();
		QName[] q= getTypeHeirarchy(name);
		// The ordered set keeps the nearest-first order; q is null only for a name that is not
		// built-in.
		for(int i= 0; q!=null && i<q.length; i++) h.add(q[i]);
		return h;
	}

	static int facetNumber(String facet)
	{
		// The facet number is the name's index in FACET_NAMES, and -1 means the name is not there.
		for(int i= 0; i<Datatype2Keys.FACET_NAMES.length; i++)
			if(Datatype2Keys.FACET_NAMES[i].equals(facet)) return i;
		return -1;
	}
}
