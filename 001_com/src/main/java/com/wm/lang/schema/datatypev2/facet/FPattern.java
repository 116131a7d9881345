/*
 * The pattern facet compiles its expressions into one PlugableRegex and tests a value's lexical
 * form against it. setFacetValue or setValues sets the regex, and getValues stores the source
 * expressions under "patterns" so that setValues can rebuild it.
 */
package com.wm.lang.schema.datatypev2.facet;

import com.wm.lang.ns.NSException;
import com.wm.lang.schema.datatypev2.PlugableRegex;
import com.wm.lang.schema.datatypev2.cv.CanonicalValue;
import com.wm.lang.schema.datatypev2.resources.DatatypeMessageBundle;
import com.wm.util.LocalizedMessage;
import com.wm.util.Values;

/**
 * The pattern facet: XML Schema regular expressions, one of which must match
 * the whole lexical form of a value.
 */
public class FPattern extends Facet
{
	public static final String KEY_PATTERNS = "patterns";

	PlugableRegex _regex;

	public int getFacetType()
	{
		return FACET_PATTERN;
	}

	/**
	 * @exception NSException An expression is not valid.
	 */
	public void setFacetValue(String[] patterns, int pType) throws NSException
	{
		_pType = pType;
		try {
			// Any RuntimeException from compiling is rethrown as an NSException that names all the
			// expressions, joined by " | ".
			_regex = PlugableRegex.create(0, patterns);
		} catch (RuntimeException e) {
			throw new NSException(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_REGEX, "",
				String.join(" | ", patterns)).getLocalizedMessage());
		}
	}

	public String[] getStringPatterns()
	{
		return (_regex == null) ? null : _regex.getPatterns();
	}

	public boolean validate(String s, CanonicalValue cValue)
	{
		// Uses the lexical form when one is given, else the canonical value's string form.
		String v = (s != null) ? s : (cValue != null ? cValue.toString() : null);
		// With no regex set, every value passes.
		return _regex == null || _regex.matches(v);
	}

	public Values getValues()
	{
		Values v = super.getValues();
		v.put(KEY_PATTERNS, getStringPatterns());
		return v;
	}

	public void setValues(Values values)
	{
		super.setValues(values);
		Object p = values.get(KEY_PATTERNS);
		// Anything other than a String[] under the key leaves no regex, so the facet then accepts
		// every value.
		_regex = (p instanceof String[]) ? PlugableRegex.create(0, (String[]) p) : null;
	}
}
