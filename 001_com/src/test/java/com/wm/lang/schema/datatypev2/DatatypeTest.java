/*
 * Checks XML Schema simple datatypes: facets restricting a built-in or derived type, how values
 * are compared and matched against them, which facet combinations are refused when set, and that
 * types survive conversion to data and back. derive makes a fresh type from a built-in and applies
 * facets; check and refused turn outcomes into strings to compare.
 */
package com.wm.lang.schema.datatypev2;

import static org.junit.Assert.*;

import com.wm.lang.ns.NSException;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.ValidationWorkspace;
import com.wm.lang.schema.datatypev2.cv.CanonicalValue;
import com.wm.lang.schema.util.CodableHashtable;
import com.wm.util.QName;
import com.wm.util.Values;

import org.junit.Test;

public class DatatypeTest {

	static SimpleType derive(String builtIn, Constraint... facets) throws NSException {
		SimpleType t = Datatype.deriveFrom(Datatype.create(builtIn));
		t.setConstraints(facets);
		return t;
	}

	/**
	 * false leaves the facet not fixed; the true used in facetsRefusedAgainstBase fixes it.
	 */
	static Constraint f(int type, String... values) {
		return Constraint.create(type, values, false);
	}

	/** null when valid, else "code message" of the first error */
	static String check(SimpleType t, String value) {
		ValidationWorkspace ws = new ValidationWorkspace();
		if (t.validate(value, ws))
			return null;
		Values e = ((Values[]) ws.getErrors())[0];
		return e.getString("errorCode") + " " + e.getString("errorMessage");
	}

	static String refused(SimpleType t, Constraint... facets) {
		try {
			t.setConstraints(facets);
			return null;
		} catch (NSException e) {
			return e.getMessage().trim();
		}
	}

	// --- the jobs

	@Test
	public void decimalWithDigitsAndBounds() throws Exception {
		SimpleType t = derive("decimal", f(9, "5"), f(10, "2"), f(5, "0"), f(8, "1000"));
		// Surrounding spaces, the sign and leading zeros are dropped, leaving 42.50 with 4 digits
		// and 2 fraction digits; the canonical form keeps the trailing zero.
		assertNull(check(t, " +0042.50 "));
		assertEquals("42.50", CanonicalValue.createCanonicalValue(t.getPrimitiveType(), "+0042.50").toString());
		assertEquals("DT-011 Value is greater than or equal to maxExclusive", check(t, "1000"));
		// 0.000001 also exceeds the fraction digits, but the totalDigits error is reported first;
		// 1.255 has only 4 digits, so only fractionDigits catches it.
		assertEquals("DT-006 Number of digits is greater than totalDigits", check(t, "0.000001"));
		assertEquals("DT-007 Number of fraction digits is greater than fractionDigits", check(t, "1.255"));
		assertEquals("DT-008 Value is less than minInclusive", check(t, "-1"));
		t = derive("decimal", f(6, "0"), f(7, "10"));
		assertEquals("DT-009 Value is less than or equal to minExclusive", check(t, "0"));
		assertEquals("DT-010 Value is greater than maxInclusive", check(t, "10.01"));
	}

	@Test
	public void stringWithLengthPatternEnumeration() throws Exception {
		SimpleType t = derive("string", f(0, "5"), f(3, "[A-Z]{2}-\\d{2}"), f(4, "AB-12", "CD-34"));
		assertNull(check(t, "CD-34"));
		// XY-99 fits the pattern but no enumerated value; ab-12 fails the pattern, and that error
		// comes ahead of the enumeration one.
		assertEquals("DT-002 No matching enumeration value", check(t, "XY-99"));
		assertEquals("DT-012 Value does not match pattern(s)", check(t, "ab-12"));
		t = derive("string", f(1, "2"), f(2, "3"), f(11, "collapse"));
		// Collapsing gives a b, 3 characters, within the lengths 2 to 3.
		assertNull(check(t, "  a   b  "));
		assertEquals("DT-004 Value is shorter than minimum length", check(t, "a"));
		assertEquals("DT-005 Value is longer than maximum length", check(t, "abcd"));
	}

	@Test
	public void gMonthWithBounds() throws Exception {
		SimpleType t = derive("gMonth", f(5, "--03"), f(8, "--10"));
		assertNull(check(t, "--05"));
		assertEquals("DT-011 Value is greater than or equal to maxExclusive", check(t, "--11"));
		assertEquals("DT-001 Value does not conform to datatype", check(t, "--13"));
	}

	// --- the facets' rules and error paths

	@Test
	public void dateAndTimeValuesOrderedInUtc() throws Exception {
		SimpleType t = derive("dateTime", f(7, "2020-01-01T12:00:00Z"));
		assertNull(check(t, "2020-01-01T13:00:00+02:00"));
		// Without a time zone, 21:59:59 the day before is more than 14 hours before the maximum,
		// so it is ordered and below it.
		assertNull(check(t, "2019-12-31T21:59:59"));
		// 11:00 at -02:00 is 13:00 UTC, past the 12:00Z maximum, while 13:00+02:00 above is 11:00
		// UTC.
		assertEquals("DT-010 Value is greater than maxInclusive", check(t, "2020-01-01T11:00:00-02:00"));
		// without a time zone, a value within 14 hours of a zoned one has no order with it
		assertEquals("DT-010 Value is greater than maxInclusive", check(t, "2020-01-01T12:00:00"));
		assertNull(check(derive("time", f(4, "12:00:00Z")), "13:30:00+01:30"));
		// 2021 is no leap year; a gMonthDay has no year, so February 29 is accepted.
		assertEquals("DT-001 Value does not conform to datatype", check(derive("date"), "2021-02-29"));
		assertNull(check(derive("gMonthDay"), "--02-29"));
		// May at +01:00 starts an hour before May in UTC, so it is below the minimum.
		assertEquals("DT-008 Value is less than minInclusive", check(derive("gMonth", f(5, "--05--Z")), "--05--+01:00"));
	}

	@Test
	public void durationsPartlyOrdered() throws Exception {
		SimpleType t = derive("duration", f(8, "P1M"));
		// 27 days 23 hours is less than any month, so it stays below P1M.
		assertNull(check(t, "P27DT23H"));
		// P30D is less than P1M from February, equal to it from September
		assertEquals("DT-011 Value is greater than or equal to maxExclusive", check(t, "P30D"));
		assertNull(check(t, "-P1Y"));
		// Enumeration matches by value: P12M equals P1Y and P1DT12H equals PT36H.
		assertNull(check(derive("duration", f(4, "P1Y", "PT36H")), "P12M"));
		assertNull(check(derive("duration", f(4, "PT36H")), "P1DT12H"));
		assertEquals("DT-001 Value does not conform to datatype", check(derive("duration"), "P1YT"));
	}

	@Test
	public void floatSpecialValues() throws Exception {
		SimpleType t = derive("double", f(5, "-1E3"), f(7, "INF"));
		assertNull(check(t, "INF"));
		assertNull(check(t, "-0"));
		assertEquals("DT-008 Value is less than minInclusive", check(t, "-INF"));
		// NaN has no order with the bounds, so it fails minInclusive, yet an enumerated NaN
		// matches NaN.
		assertEquals("DT-008 Value is less than minInclusive", check(t, "NaN"));
		assertNull(check(derive("float", f(4, "NaN", "0")), "NaN"));
		// As a float, 1.00000001E-1 rounds to the same value as 0.1.
		assertNull(check(derive("float", f(4, "0.1")), "1.00000001E-1"));
		assertEquals("DT-001 Value does not conform to datatype", check(derive("double"), "Infinity"));
	}

	@Test
	public void patternsAreXmlSchemaExpressions() throws Exception {
		// Schema patterns support class subtraction, here a to z without vowels, and the \i and \c
		// name-character escapes; ^ and $ are plain characters, not anchors.
		assertTrue(PlugableRegex.create(0, new String[] {"[a-z-[aeiou]]+"}).matches("bcd"));
		assertFalse(PlugableRegex.create(0, new String[] {"[a-z-[aeiou]]+"}).matches("bad"));
		assertTrue(PlugableRegex.create(0, new String[] {"\\i\\c*"}).matches("_x-1.b"));
		assertFalse(PlugableRegex.create(0, new String[] {"\\i\\c*"}).matches("1x"));
		assertTrue(PlugableRegex.create(0, new String[] {"^a$"}).matches("^a$"));
		// Several values in one pattern facet are alternatives, so 42 passes through \d+ while a1
		// matches neither.
		SimpleType t = derive("string", f(3, "a+", "\\d+"));
		assertNull(check(t, "42"));
		assertEquals("DT-012 Value does not match pattern(s)", check(t, "a1"));
	}

	@Test
	public void facetsRefusedWhenSet() throws Exception {
		assertEquals("This datatype cannot have this facet", refused(Datatype.create("decimal"), f(0, "3")));
		assertEquals("Cannot specify length with minLength or maxLength", refused(Datatype.create("string"), f(0, "3"), f(1, "1")));
		assertEquals("maxLength is less than minLength", refused(Datatype.create("string"), f(1, "3"), f(2, "1")));
		assertEquals("Invalid: totalDigits", refused(Datatype.create("decimal"), f(9, "0")));
		assertEquals("Invalid enumerated item ( Out of range ): 20", refused(Datatype.create("decimal"), f(7, "10"), f(4, "5", "20")));
		assertEquals("Value does not conform to datatype", refused(Datatype.create("decimal"), f(4, "x")));
	}

	@Test
	public void facetsRefusedAgainstBase() throws Exception {
		// The base fixes totalDigits at 5 and caps maxInclusive at 100; a derived type may lower
		// the cap but not raise it or change the fixed facet.
		SimpleType t = Datatype.deriveFrom(derive("decimal", Constraint.create(9, new String[] {"5"}, true), f(7, "100")));
		assertEquals("totalDigits facet of base type is fixed", refused(t, f(9, "4")));
		assertEquals("maxInclusive out of bounds", refused(t, f(7, "200")));
		assertNull(refused(t, f(7, "50")));
		assertEquals("DT-010 Value is greater than maxInclusive", check(t, "60"));
	}

	@Test
	public void keptAsDataAndInHashtable() throws Exception {
		Datatype t = (Datatype) derive("string", f(3, "[a-c]+"), f(2, "2"));
		// Rebuilding from getAsData keeps the facets, as the maxLength error shows, and the
		// hashtable's values round trip keeps the pattern.
		Datatype back = Datatype.create(t.getAsData());
		assertEquals("DT-005 Value is longer than maximum length", check(back, "abc"));
		back.setName("abc");
		CodableHashtable table = new CodableHashtable();
		table.put("abc", back);
		CodableHashtable read = new CodableHashtable();
		read.setValues(table.getValues());
		assertEquals("DT-012 Value does not match pattern(s)", check((SimpleType) read.get("abc"), "ad"));
	}

	@Test
	public void referencesAndLists() throws Exception {
		String xsd = "http://www.w3.org/2001/XMLSchema";
		assertNull(check(new DatatypeRef(xsd, "decimal"), "1.5"));
		assertEquals("DT-100 Unable to locate type definition", check(new DatatypeRef("urn:none", "t"), "1"));
		WmList list = new WmList(QName.create(xsd, "decimal"));
		list.setConstraints(new Constraint[] {f(2, "2")});
		// maxLength on a list counts items: " 1  2.5 " is two decimals, while 1 2 3 is three.
		assertNull(check(list, " 1  2.5 "));
		assertEquals("DT-001 Value does not conform to datatype", check(list, "1 x"));
		assertEquals("DT-005 Value is longer than maximum length", check(list, "1 2 3"));
	}
}
