package com.wm.lang.schema.datatypev2.cv.gc;

import com.wm.lang.ns.NSException;
import com.wm.lang.schema.datatypev2.PlugableRegex;
import com.wm.lang.schema.datatypev2.cv.CanonicalValue;
import com.wm.util.Values;

import java.math.BigDecimal;

/**
 * The canonical value of a duration, "PnYnMnDTnHnMnS" with a sign. Durations
 * are only partly ordered: one is less than another when it is so added to
 * each of 1696-09-01, 1697-02-01, 1903-03-01 and 1903-07-01; P1M and P30D have
 * no order.
 */
public class VDuration extends CalendarValue
{
    /**
     * Every group is optional, so "P", "-P" and "PT" match and are refused in toFieldValues.
     */
    static final PlugableRegex _pattern = PlugableRegex.create(0, new String[] {
        "-?P([0-9]+Y)?([0-9]+M)?([0-9]+D)?(T([0-9]+H)?([0-9]+M)?([0-9]+(\\.[0-9]+)?S)?)?"});
    /**
     * Year and month of each reference day, always the first of the month.
     */
    static final int[][] REFERENCES = {{1696, 9}, {1697, 2}, {1903, 3}, {1903, 7}};

    public int getType()
    {
        return 5;
    }

    PlugableRegex getPattern()
    {
        return _pattern;
    }

    /*
     *  The number of each designator: dateY, dateM, dateD, timeH, timeM,
     *  timeS; and the sign, 1 or -1. At least one is given, and one of
     *  the time after a T.
     */
    Values toFieldValues(String content) throws NSException
    {
        // Nothing after the P, or a T with nothing after it, is refused.
        if (content.endsWith("P") || content.endsWith("T"))
            throw invalid();
        Values values = new Values();
        values.put("sign", content.startsWith("-") ? "-1" : "1");
        String part = "date";
        // Each number runs from after the last letter up to its designator; M before T is months
        // (dateM), after it minutes (timeM).
        for (int i = content.indexOf('P') + 1, start = i; i < content.length(); i++) {
            char c = content.charAt(i);
            if (!Character.isLetter(c))
                continue;
            if (c == 'T')
                part = "time";
            else
                values.put(part + c, content.substring(start, i));
            start = i + 1;
        }
        return values;
    }

    protected int compare(CanonicalValue cValue)
    {
        if (!(cValue instanceof VDuration) || _fields == null || ((VDuration) cValue)._fields == null)
            return Integer.MIN_VALUE;
        int order = 0;
        for (int i = 0; i < REFERENCES.length; i++) {
            int c = end(_fields, i).compareTo(end(((VDuration) cValue)._fields, i));
            // The order must be the same at all four references. P1M against P30D: equal from
            // 1696-09-01, less from 1697-02-01, so no order.
            if (i > 0 && c != order)
                return Integer.MIN_VALUE;
            order = c;
        }
        return order;
    }

    /**
     * seconds from 1970-01-01 to the end of the duration started at the
     * reference instant
     */
    static BigDecimal end(Values fields, int reference)
    {
        // The sign is always set by toFieldValues.
        long sign = Long.parseLong(fields.getString("sign"));
        // Months counted from January of year 0: the reference month less one, plus the signed
        // years and months. 1697-02 plus P1Y1M is 1697 * 12 + 1 + 13.
        long months = REFERENCES[reference][0] * 12L + REFERENCES[reference][1] - 1
            + sign * (Long.parseLong(field(fields, "dateY", "0")) * 12 + Long.parseLong(field(fields, "dateM", "0")));
        BigDecimal s = BigDecimal.valueOf(Long.parseLong(field(fields, "dateD", "0")) * 86400 + Long.parseLong(field(fields, "timeH", "0")) * 3600
            + Long.parseLong(field(fields, "timeM", "0")) * 60).add(new BigDecimal(field(fields, "timeS", "0")));
        // floorDiv and floorMod give a month of 1 to 12 even below zero; days and times are added
        // as seconds, so they never depend on month lengths.
        return BigDecimal.valueOf(days(Math.floorDiv(months, 12), (int) Math.floorMod(months, 12) + 1, 1) * 86400).add(s.multiply(BigDecimal.valueOf(sign)));
    }
}
