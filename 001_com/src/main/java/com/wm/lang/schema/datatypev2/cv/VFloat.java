package com.wm.lang.schema.datatypev2.cv;

import com.wm.lang.ns.NSException;
import com.wm.lang.schema.datatypev2.PlugableRegex;
import com.wm.lang.schema.datatypev2.resources.DatatypeMessageBundle;

/**
 * <P>The canonical value of a float (2) or double (3): a number in the
 * precision of the type, INF, -INF or NaN. NaN equals itself and has no order
 * with any value; 0 and -0 are equal.</P>
 */
public class VFloat extends CanonicalValue
{
    static final PlugableRegex _pattern = PlugableRegex.create(0, new String[] {
        "(\\+|-)?([0-9]+(\\.[0-9]*)?|\\.[0-9]+)([Ee](\\+|-)?[0-9]+)?", "-?INF", "NaN"});

    int _type;
    Double _value;

    public VFloat(int type)
    {
        _type = type;
    }

    public void setCanonicalValue(String lexRep) throws NSException
    {
        // "1.", ".5" and "1e5" match. "+INF", "inf" and a bare "." do not.
        if (lexRep == null || !_pattern.matches(lexRep))
            throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_VALUE, "");
        // Java parses "Infinity", not "INF", so "-INF" becomes "-Infinity".
        String s = lexRep.replace("INF", "Infinity");
        // A float is parsed at float precision and then widened. For example, "0.1" is stored as
        // 0.10000000149011612.
        _value = (_type == 2) ? (double) Float.parseFloat(s) : Double.parseDouble(s);
    }

    public int getType()
    {
        return _type;
    }

    protected int compare(CanonicalValue cValue)
    {
        if (!(cValue instanceof VFloat) || _value == null || ((VFloat) cValue)._value == null)
            return Integer.MIN_VALUE;
        double a = _value, b = ((VFloat) cValue)._value;
        if (Double.isNaN(a) || Double.isNaN(b))
            return (Double.isNaN(a) && Double.isNaN(b)) ? 0 : Integer.MIN_VALUE;
        // 0.0 and -0.0 are neither less nor greater than each other, so they compare equal.
        return (a < b) ? -1 : ((a > b) ? 1 : 0);
    }

    public String toString()
    {
        if (_value == null)
            return null;
        // Float.toString prints a float at float precision, so "0.1" comes back as "0.1".
        String s = (_type == 2) ? Float.toString(_value.floatValue()) : _value.toString();
        return s.replace("Infinity", "INF");
    }
}
