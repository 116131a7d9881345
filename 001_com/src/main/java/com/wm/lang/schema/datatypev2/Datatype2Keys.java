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
}
