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
 * are ordered field by field in the order the type gives them; the time zone
 * fields take no part.</P>
 */
public abstract class CalendarValue extends CanonicalValue
{
    String _value;
    Values _fields;

    abstract Values toFieldValues(String content) throws NSException;

    abstract PlugableRegex getPattern();

    public void setCanonicalValue(String lexRep) throws NSException
    {
        if (lexRep == null || !getPattern().matches(lexRep))
            throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_VALUE, "");
        _fields = toFieldValues(lexRep);
        _value = lexRep;
    }

    public String toString()
    {
        return _value;
    }

    int compare(CanonicalValue cValue)
    {
        if (!(cValue instanceof CalendarValue) || _fields == null || ((CalendarValue) cValue)._fields == null)
            return Integer.MIN_VALUE;
        Values other = ((CalendarValue) cValue)._fields;
        for (String key : _fields.getValueKeys()) {
            if (key.equals("dateIsUTC") || key.equals("dateTimeZone") || other.getString(key) == null)
                continue;
            int c = new BigDecimal(_fields.getString(key)).compareTo(new BigDecimal(other.getString(key)));
            if (c != 0)
                return c;
        }
        return 0;
    }

    public boolean equals(CanonicalValue cValue)
    {
        return compare(cValue) == 0;
    }

    public boolean lessThan(CanonicalValue cValue)
    {
        int c = compare(cValue);
        return c != Integer.MIN_VALUE && c < 0;
    }

    public boolean greaterThan(CanonicalValue cValue)
    {
        return compare(cValue) > 0;
    }

    public boolean lessThanOrEqualTo(CanonicalValue cValue)
    {
        int c = compare(cValue);
        return c != Integer.MIN_VALUE && c <= 0;
    }

    public boolean greaterThanOrEqualTo(CanonicalValue cValue)
    {
        return compare(cValue) >= 0;
    }
}
