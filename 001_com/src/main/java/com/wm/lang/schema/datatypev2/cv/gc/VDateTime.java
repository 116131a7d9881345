package com.wm.lang.schema.datatypev2.cv.gc;

import com.wm.lang.ns.NSException;
import com.wm.lang.schema.datatypev2.PlugableRegex;
import com.wm.util.Values;

/**
 * The canonical value of a dateTime (6), time (7), date (8), gYearMonth (9),
 * gYear (10), gMonthDay (11) or gDay (12), each with an optional time zone.
 */
public class VDateTime extends CalendarValue
{
    /**
     * Y takes a sign and four or more digits, a leading zero only with exactly four; hour 24 is
     * checked later in toFields; zones reach at most 14:00.
     */
    static final String Y = "-?([1-9][0-9]{3,}|0[0-9]{3})", M = "(0[1-9]|1[0-2])", D = "(0[1-9]|[12][0-9]|3[01])",
        T = "([01][0-9]|2[0-4]):[0-5][0-9]:[0-5][0-9](\\.[0-9]+)?", Z = "(Z|(\\+|-)((0[0-9]|1[0-3]):[0-5][0-9]|14:00))?";

    // by type, from dateTime on: the fields and the pattern
    static final String[] LAYOUTS = {"YMDT", "T", "YMD", "YM", "Y", "MD", "D"};
    /**
     * Index i is type i + 6; the order must match LAYOUTS.
     */
    static final String[] PATTERNS = {Y + "-" + M + "-" + D + "T" + T, T, Y + "-" + M + "-" + D, Y + "-" + M, Y, "--" + M + "-" + D, "---" + D};
    static final PlugableRegex[] _patterns = new PlugableRegex[PATTERNS.length];

    static
    {
        for (int i = 0; i < PATTERNS.length; i++)
            _patterns[i] = PlugableRegex.create(0, new String[] {PATTERNS[i] + Z});
    }

    int _type;

    public VDateTime(int type)
    {
        _type = type;
    }

    public int getType()
    {
        return _type;
    }

    Values toFieldValues(String content) throws NSException
    {
        // _type must be from 6 to 12 for both tables.
        return toFields(content, LAYOUTS[_type - 6]);
    }

    PlugableRegex getPattern()
    {
        return _patterns[_type - 6];
    }
}
