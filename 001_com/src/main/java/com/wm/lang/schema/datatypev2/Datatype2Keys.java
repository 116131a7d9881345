package com.wm.lang.schema.datatypev2;

/**
 * The constraining facets by number, as <code>Constraint</code> carries them.
 */
public interface Datatype2Keys
{
	int FACET_LENGTH = 0;
	int FACET_MIN_LENGTH = 1;
	int FACET_MAX_LENGTH = 2;
	int FACET_PATTERN = 3;
	int FACET_ENUMERATION = 4;
	int FACET_MIN_INCLUSIVE = 5;
	int FACET_MIN_EXCLUSIVE = 6;
	int FACET_MAX_INCLUSIVE = 7;
	int FACET_MAX_EXCLUSIVE = 8;
	int FACET_TOTAL_DIGITS = 9;
	int FACET_FRACTION_DIGITS = 10;
	int FACET_WHITE_SPACE = 11;

	/** The facet names, indexed by facet number. */
	String[] FACET_NAMES = {
		"length", "minLength", "maxLength", "pattern", "enumeration", "minInclusive",
		"minExclusive", "maxInclusive", "maxExclusive", "totalDigits", "fractionDigits", "whiteSpace"
	};

	/** The facets of the primitive types with a length: string, the binary types, anyURI, QName and NOTATION. */
	int[] LENGTH_FACETS = {FACET_LENGTH, FACET_MIN_LENGTH, FACET_MAX_LENGTH, FACET_PATTERN, FACET_ENUMERATION, FACET_WHITE_SPACE};

	/** The facets of the ordered primitive types: float, double, the duration, date and time types. */
	int[] ORDER_FACETS = {FACET_PATTERN, FACET_ENUMERATION, FACET_MIN_INCLUSIVE, FACET_MIN_EXCLUSIVE, FACET_MAX_INCLUSIVE, FACET_MAX_EXCLUSIVE, FACET_WHITE_SPACE};
}
