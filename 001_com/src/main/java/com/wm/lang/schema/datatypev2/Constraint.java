/*
 * Holds one facet as it was given and never changes after construction. The three create overloads
 * differ only in whether QNames, an element node or neither is kept; the others stay null. As an
 * XSNode it is a leaf with no edges, and toFormattedString prints it as one indented line.
 */
package com.wm.lang.schema.datatypev2;

import com.wm.lang.schema.WmFormattable;
import com.wm.lang.schema.WmTag;
import com.wm.lang.xml.ElementNode;
import com.wm.util.QName;
import com.wm.xsd.graph.XSNode;

/**
 * A constraining facet as given for a datatype: the facet number (see
 * <code>Datatype2Keys</code>), its lexical value(s) and whether it is fixed.
 * QName and NOTATION values also carry their QNames, or the element whose
 * prefixes they use.
 */
public class Constraint implements XSNode, WmFormattable, Datatype2Keys
{
	int _type;
	String[] _value;
	boolean _fixed;
	QName[] _qnames;
	ElementNode _node;

	/**
	 * Package-private, so code outside the package builds one only through the create methods.
	 */
	Constraint(int type, String[] value, boolean fixed, QName[] qnames, ElementNode node)
	{
		_type = type;
		_value = value;
		_fixed = fixed;
		_qnames = qnames;
		_node = node;
	}

	public static Constraint create(int type, String[] value, boolean fixed)
	{
		return new Constraint(type, value, fixed, null, null);
	}

	public static Constraint create(int type, String[] value, boolean fixed, QName[] qnames)
	{
		return new Constraint(type, value, fixed, qnames, null);
	}

	public static Constraint create(int type, String[] value, boolean fixed, ElementNode node)
	{
		return new Constraint(type, value, fixed, null, node);
	}

	public int getFacetType()
	{
		return _type;
	}

	public String[] getValue()
	{
		return _value;
	}

	public boolean getFixed()
	{
		return _fixed;
	}

	public QName[] getQNameArray()
	{
		return _qnames;
	}

	public ElementNode getElementNode()
	{
		return _node;
	}

	public XSNode[] edges()
	{
		return new XSNode[0];
	}

	public boolean isTerminal()
	{
		return true;
	}

	public String toFormattedString()
	{
		return toFormattedString(0);
	}

	public String toFormattedString(int offset)
	{
		StringBuilder sb = new StringBuilder();
		// Indents by offset times WmTag.formatWidth spaces.
		for (int i = 0; i < offset * WmTag.formatWidth; i++)
			sb.append(' ');
		// A facet number outside FACET_NAMES prints as the number itself instead of throwing; for
		// example, type 3 with values {"a", "b"} and fixed prints "pattern a, b (fixed)".
		sb.append(_type >= 0 && _type < FACET_NAMES.length ? FACET_NAMES[_type] : String.valueOf(_type));
		// The first value follows one space and the rest follow ", "; a null value array prints
		// the facet name alone.
		for (int i = 0; _value != null && i < _value.length; i++)
			sb.append(i == 0 ? " " : ", ").append(_value[i]);
		return sb.append(_fixed ? " (fixed)\n" : "\n").toString();
	}
}
