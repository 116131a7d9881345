package com.wm.lang.schema.datatypev2;

import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.schema.datatypev2.cv.CanonicalValue;

import java.math.BigDecimal;

/**
 * Helpers of the datatypes.
 */
public class DTUtil implements Datatype2Keys
{
	/** True for an integer lexical form of value 0 or more ("0", "+12", "007"). */
	public static boolean isNonNegInteger(String s)
	{
		if (s == null)
			return false;
		int i = s.startsWith("+") ? 1 : 0;
		if (i == s.length())
			return false;
		for (; i < s.length(); i++)
			if (s.charAt(i) < '0' || s.charAt(i) > '9')
				return false;
		return true;
	}

	/** True for an integer lexical form of value 1 or more. */
	public static boolean isPosInteger(String s)
	{
		return isNonNegInteger(s) && new BigDecimal(s).signum() > 0;
	}

	/**
	 * Applies a whiteSpace facet: 1 collapse (tabs, line ends to spaces, runs
	 * of spaces to one, no leading or trailing space), 2 replace (tabs and line
	 * ends to spaces), 3 preserve.
	 */
	public static String handleWhiteSpace(String s, int ws)
	{
		if (s == null || ws == 3)
			return s;
		String r = s.replace('\t', ' ').replace('\n', ' ').replace('\r', ' ');
		if (ws != 1)
			return r;
		StringBuilder sb = new StringBuilder();
		for (String part : r.trim().split(" +"))
			sb.append(sb.length() > 0 ? " " : "").append(part);
		return sb.toString();
	}

	/**
	 * The number of decimal digits a totalDigits facet counts: those of the
	 * value without insignificant zeros, and at least the fraction digits.
	 */
	public static int getDigitCount(BigDecimal value)
	{
		if (value == null)
			return -1;
		BigDecimal v = value.stripTrailingZeros();
		if (v.scale() < 0)
			v = v.setScale(0);
		return Math.max(v.precision(), v.scale());
	}

	/** A record with one string field per facet a datatype takes. */
	public static NSRecord facetsMetadata(int[] validKeys)
	{
		NSRecord rec = new NSRecord(null);
		for (int i = 0; validKeys != null && i < validKeys.length; i++)
		{
			int k = validKeys[i];
			rec.addField(FACET_NAMES[k], NSField.FIELD_STRING, (k == FACET_PATTERN || k == FACET_ENUMERATION) ? 1 : 0);
		}
		return rec;
	}

	/** True if both lexical forms stand for the same value of the primitive type. */
	public static boolean equalValues(int pType, String in1, String in2)
	{
		try
		{
			CanonicalValue v1 = CanonicalValue.createCanonicalValue(pType, in1);
			return v1 != null && v1.equals(CanonicalValue.createCanonicalValue(pType, in2));
		}
		catch (NSException e)
		{
			return false;
		}
	}
}
