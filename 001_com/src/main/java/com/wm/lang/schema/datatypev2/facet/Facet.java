package com.wm.lang.schema.datatypev2.facet;

import com.wm.data.IData;
import com.wm.data.IDataPortable;
import com.wm.lang.ns.NSException;
import com.wm.lang.schema.datatypev2.Datatype2Keys;
import com.wm.lang.schema.datatypev2.cv.CanonicalValue;
import com.wm.lang.schema.datatypev2.cv.VBinary;
import com.wm.lang.schema.datatypev2.cv.VString;
import com.wm.lang.schema.datatypev2.resources.DatatypeMessageBundle;
import com.wm.lang.xml.ElementNodeBase;
import com.wm.util.QName;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

/**
 * A constraining facet of a datatype: its value, held as a canonical value,
 * and whether derived types may change it (fixed). The length and digit
 * facets hold a decimal count; the bounds and enumerations a value of the
 * datatype's primitive type.
 */
public abstract class Facet implements ValuesCodable, IDataPortable, Datatype2Keys
{
	public static final String KEY_FIXED = "fixed";
	public static final String KEY_PRIMITIVE_TYPE = "primitiveType";
	public static final String KEY_VALUE = "value";

	CanonicalValue _value;
	boolean _fixed;
	int _pType;

	/**
	 * Creates the facet of the given name (see <code>FACET_NAMES</code>), or null.
	 */
	public static Facet create(String name)
	{
		// The index in FACET_NAMES is the facet number, so the FACET_ constants must match those
		// positions; an unknown name gives -1 and null.
		switch (java.util.Arrays.asList(FACET_NAMES).indexOf(name)) {
			case FACET_LENGTH: return new FLength();
			case FACET_MIN_LENGTH: return new FMinLength();
			case FACET_MAX_LENGTH: return new FMaxLength();
			case FACET_PATTERN: return new FPattern();
			case FACET_ENUMERATION: return new FEnumeration();
			case FACET_MIN_INCLUSIVE: return new FMinInclusive();
			case FACET_MIN_EXCLUSIVE: return new FMinExclusive();
			case FACET_MAX_INCLUSIVE: return new FMaxInclusive();
			case FACET_MAX_EXCLUSIVE: return new FMaxExclusive();
			case FACET_TOTAL_DIGITS: return new FTotalDigits();
			case FACET_FRACTION_DIGITS: return new FFractionDigits();
			case FACET_WHITE_SPACE: return new FWhiteSpace();
		}
		return null;
	}

	/** The facet number. */
	public abstract int getFacetType();

	/**
	 * Checks a value of the datatype against the facet.
	 *
	 * @param s the lexical form, after white space handling (may be null)
	 * @param cValue its canonical value
	 */
	public abstract boolean validate(String s, CanonicalValue cValue);

	/** The primitive type of the facet's value: decimal (4) for the counts. */
	int getValueType()
	{
		// The count facets parse as decimal; the bound and enumeration facets override this to
		// return _pType.
		return 4;
	}

	public void setFacetValue(String value, int pType) throws NSException
	{
		setFacetValue(value, pType, null, null);
	}

	public void setFacetValue(String value, int pType, ElementNodeBase node) throws NSException
	{
		setFacetValue(value, pType, node, null);
	}

	/**
	 * Sets the value from its lexical form.
	 *
	 * @param pType the primitive type of the datatype
	 * @param node the element whose prefixes a QName value uses
	 * @param qName the QName of a QName value when already known
	 * @exception NSException The value is not one of the facet's type.
	 */
	public void setFacetValue(String value, int pType, ElementNodeBase node, QName qName) throws NSException
	{
		_pType = pType;
		// On failure _pType is already changed but _value keeps its old value.
		CanonicalValue cv = CanonicalValue.createCanonicalValue(getValueType(), value, node, qName);
		if (cv == null)
			throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_VALUE, "");
		_value = cv;
	}

	public CanonicalValue getValue()
	{
		return _value;
	}

	public boolean isFixed()
	{
		return _fixed;
	}

	public void setFixed(boolean fixed)
	{
		_fixed = fixed;
	}

	/** The int of a count facet, -1 when unset. */
	int count()
	{
		// intValue drops any fraction: "5.0" gives 5.
		return (_value == null) ? -1 : new java.math.BigDecimal(_value.toString()).intValue();
	}

	/** The length of a value: characters of a string, octets of binary data, else characters of its lexical form. */
	static int lengthOf(String s, CanonicalValue cValue)
	{
		if (cValue instanceof VString)
			return ((VString) cValue).size();
		if (cValue instanceof VBinary)
			return ((VBinary) cValue).size();
		// With neither a form nor a canonical value the length is -1.
		String v = (s != null) ? s : (cValue != null ? cValue.toString() : null);
		return (v == null) ? -1 : v.length();
	}

	public Values getValues()
	{
		Values v = new Values();
		v.put(KEY_FIXED, _fixed ? "true" : null);
		// Written as a decimal string and read back by getInt, with 0 when missing.
		v.put(KEY_PRIMITIVE_TYPE, Integer.toString(_pType));
		v.put(KEY_VALUE, (_value != null) ? _value.getValues() : null);
		return v;
	}

	public void setValues(Values values)
	{
		_fixed = values.getBoolean(KEY_FIXED);
		// _pType must be read before the value, since the bound facets create their value from it.
		_pType = values.getInt(KEY_PRIMITIVE_TYPE, 0);
		Object v = values.get(KEY_VALUE);
		// The value is made afresh from the facet's own value type and then filled from the stored
		// data.
		_value = (v instanceof IData) ? CanonicalValue.create(getValueType()) : null;
		if (_value != null)
			_value.setFromData((IData) v);
	}

	public IData getAsData()
	{
		return getValues();
	}

	public void setFromData(IData data)
	{
		setValues(Values.use(data));
	}
}
