package com.wm.lang.xml;

import com.wm.util.List;
import com.wm.util.Name;

/**
 * The declaration of an attribute in a DTD attribute list.
 */
public class AttributeDef
{
	public static final String TYPE_NOTATION = "NOTATION";
	public static final String TYPE_ENUMERATION = "ENUMERATION";

	Name _prefix;
	Name _localName;
	String _type;
	List _validValues;
	String _mode;
	String _defaultValue;

	/**
	 * @param type the declared type: a keyword, (a|b) or NOTATION (a|b)
	 * @param mode #REQUIRED, #IMPLIED, #FIXED or null
	 * @param defaultValue the default or fixed value, or null
	 */
	public AttributeDef(Name prefix, Name localName, String type, String mode, String defaultValue)
	{
		_prefix = prefix;
		_localName = localName;
		_mode = mode;
		_defaultValue = defaultValue;
		type = type.trim();
		int paren = type.indexOf('(');
		if (paren < 0)
		{
			_type = type;
			return;
		}
		_type = type.startsWith(TYPE_NOTATION) ? TYPE_NOTATION : TYPE_ENUMERATION;
		_validValues = new List();
		String[] values = type.substring(paren + 1, type.lastIndexOf(')')).split("\\|");
		for (int i = 0; i < values.length; i++)
			_validValues.addElement(values[i].trim());
	}

	public Name getNSPrefix()
	{
		return _prefix;
	}

	public Name getLocalName()
	{
		return _localName;
	}

	/**
	 * Returns the declared type: a keyword (CDATA, ID, NMTOKEN...), TYPE_ENUMERATION or TYPE_NOTATION.
	 */
	public String getType()
	{
		return _type;
	}

	/**
	 * Returns the values allowed for an enumerated or notation type, else null.
	 */
	public List getValidValues()
	{
		return _validValues;
	}

	public String getDefaultValue()
	{
		return _defaultValue;
	}

	public boolean isRequired()
	{
		return "#REQUIRED".equals(_mode);
	}

	public boolean isFixed()
	{
		return "#FIXED".equals(_mode);
	}
}
