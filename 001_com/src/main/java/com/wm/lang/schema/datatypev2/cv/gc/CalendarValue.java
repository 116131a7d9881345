package com.wm.lang.schema.datatypev2.cv.gc;

import com.wm.lang.ns.NSException;
import com.wm.lang.schema.datatypev2.PlugableRegex;
import com.wm.lang.schema.datatypev2.cv.CanonicalValue;
import com.wm.lang.schema.datatypev2.resources.DatatypeMessageBundle;
import com.wm.util.Values;

import java.math.BigDecimal;

/**
 * <P>The canonical value of a date or time type: the lexical form, checked
 * against the type's pattern, and its fields as the type splits it. Values
 * are ordered by the instant they stand for, the fields a type lacks taken
 * from 1972-12-01T00:00:00, in UTC when they have a time zone. A value
 * without a time zone stands for any instant from 14 hours before to 14 hours
 * after, so it has no order with a zoned value that close to it.</P>
 */
public abstract class CalendarValue extends CanonicalValue
{
    /**
     * Half-width, in seconds (50400), of the window in which an unzoned value has no order with a
     * zoned one.
     */
    static final BigDecimal FOURTEEN_HOURS = BigDecimal.valueOf(14 * 3600);

    String _value;
    Values _fields;

    abstract Values toFieldValues(String content) throws NSException;

    abstract PlugableRegex getPattern();

    public void setCanonicalValue(String lexRep) throws NSException
    {
        // A null or non-matching form is refused here, so toFieldValues only sees forms the
        // pattern accepts; on any throw both fields keep their old values.
        if (lexRep == null || !getPattern().matches(lexRep))
            throw invalid();
        _fields = toFieldValues(lexRep);
        _value = lexRep;
    }

    public String toString()
    {
        return _value;
    }

    protected int compare(CanonicalValue cValue)
    {
        // Integer.MIN_VALUE is the answer for "no order": another kind of value, or one never set.
        if (!(cValue instanceof CalendarValue) || _fields == null || ((CalendarValue) cValue)._fields == null)
            return Integer.MIN_VALUE;
        Values other = ((CalendarValue) cValue)._fields;
        BigDecimal d = seconds(_fields).subtract(seconds(other));
        // Example: unzoned 2000-01-01T12:00:00 against 2000-01-01T00:00:00Z differs by 43200 s,
        // within 50400, so no order.
        if (zoned(_fields) != zoned(other) && d.abs().compareTo(FOURTEEN_HOURS) <= 0)
            return Integer.MIN_VALUE;
        return d.signum();
    }

    static NSException invalid()
    {
        return new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_VALUE, "");
    }

    static String field(Values fields, String key, String dflt)
    {
        String s = fields.getString(key);
        return (s != null) ? s : dflt;
    }

    static boolean zoned(Values fields)
    {
        // "Z" counts as a time zone as well as a "+hh:mm" or "-hh:mm" offset.
        return fields.getString("dateIsUTC") != null || fields.getString("dateTimeZone") != null;
    }

    /**
     * seconds from 1970-01-01T00:00:00 to the instant of the fields, in UTC
     * when they have a time zone
     */
    static BigDecimal seconds(Values fields)
    {
        // Missing fields default to 1972-12-01 at midnight, so a time or a gDay compares on one
        // fixed day.
        long day = days(Long.parseLong(field(fields, "dateYear", "1972")), Integer.parseInt(field(fields, "dateMonth", "12")),
            Integer.parseInt(field(fields, "dateDay", "1")));
        long s = day * 86400 + Integer.parseInt(field(fields, "timeHour", "0")) * 3600 + Integer.parseInt(field(fields, "timeMinute", "0")) * 60;
        String tz = fields.getString("dateTimeZone");
        if (tz != null)
            s -= (tz.charAt(0) == '-' ? -1 : 1) * (Integer.parseInt(tz.substring(1, 3)) * 3600 + Integer.parseInt(tz.substring(4, 6)) * 60);
        // Seconds go in as a BigDecimal so a fraction keeps all its digits.
        return BigDecimal.valueOf(s).add(new BigDecimal(field(fields, "timeSecond", "0")));
    }

    /**
     * days from 1970-01-01 to the day of the Gregorian calendar, years before
     * 1 counted as XML Schema does (-0001 is the year before 0001)
     */
    static long days(long year, int month, int day)
    {
        // Year -1 becomes 0, closing the gap at year 0; January and February count in the year
        // before, so 29 February ends the counted year.
        long y = ((year < 0) ? year + 1 : year) - ((month <= 2) ? 1 : 0);
        // floorDiv keeps the 400-year era right for negative years.
        long era = Math.floorDiv(y, 400);
        long yoe = y - era * 400;
        // (153 * m + 2) / 5 is the days from 1 March to the start of the shifted month m.
        long doe = yoe * 365 + yoe / 4 - yoe / 100 + (153 * (month + ((month > 2) ? -3 : 9)) + 2) / 5 + day - 1;
        // 146097 days make 400 years; 719468 is the day count from 0000-03-01 to 1970-01-01.
        // Example: days(1972, 12, 1) is 1065.
        return era * 146097 + doe - 719468;
    }

    /**
     * The fields of a lexical form that matches the pattern, laid out as
     * <code>layout</code> says (Y year, M month, D day, T time), and its time
     * zone. Year 0, a day the month does not have and 24:00 other than
     * 24:00:00 are refused.
     */
    static Values toFields(String content, String layout) throws NSException
    {
        Values v = new Values();
        String s = content;
        int n = s.length();
        // The zone comes off first so the time and date parse without it.
        if (s.endsWith("Z")) {
            v.put("dateIsUTC", "true");
            s = s.substring(0, n - 1);
        } else if (n > 6 && s.charAt(n - 3) == ':' && (s.charAt(n - 6) == '+' || s.charAt(n - 6) == '-')) {
            v.put("dateTimeZone", s.substring(n - 6));
            s = s.substring(0, n - 6);
        }
        if (layout.endsWith("T")) {
            // The time type has no 'T': indexOf gives -1, the time starts at 0 and no date text is
            // left.
            int t = s.indexOf('T') + 1;
            v.put("timeHour", s.substring(t, t + 2));
            v.put("timeMinute", s.substring(t + 3, t + 5));
            // The seconds keep any fraction, as in "05.25".
            v.put("timeSecond", s.substring(t + 6));
            s = s.substring(0, Math.max(t - 1, 0));
        }
        // Leading dashes go before the split so parts line up with the layout letters: "--12-25"
        // gives 12 and 25 for "MD".
        String[] parts = s.replaceFirst("^-+", "").split("-");
        for (int i = 0; i < layout.length() && layout.charAt(i) != 'T'; i++)
            v.put(new String[] {"dateYear", "dateMonth", "dateDay"}["YMD".indexOf(layout.charAt(i))],
                (i == 0 && s.startsWith("-") && !s.startsWith("--") ? "-" : "") + parts[i]);
        try {
            long year = Long.parseLong(field(v, "dateYear", "1972"));
            int month = Integer.parseInt(field(v, "dateMonth", "12"));
            // Days in the month are the days to the next month's first less those to this one's.
            // Defaults make --02-29 pass, 1972 being a leap year.
            if (year == 0 || Integer.parseInt(field(v, "dateDay", "1")) > days(month == 12 ? year + 1 : year, month % 12 + 1, 1) - days(year, month, 1)
                || ("24".equals(v.getString("timeHour")) && (!"00".equals(v.getString("timeMinute")) || new BigDecimal(v.getString("timeSecond")).signum() != 0)))
                throw invalid();
        } catch (NumberFormatException e) {
            // A year too long for a long, among others, is refused here.
            throw invalid();
        }
        return v;
    }
}
