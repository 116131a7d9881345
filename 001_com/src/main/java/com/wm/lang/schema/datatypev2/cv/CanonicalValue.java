package com.wm.lang.schema.datatypev2.cv;

import com.wm.data.IData;
import com.wm.data.IDataPortable;
import com.wm.lang.ns.NSException;
import com.wm.lang.schema.datatypev2.cv.gc.VDateTime;
import com.wm.lang.schema.datatypev2.cv.gc.VDuration;
import com.wm.lang.schema.datatypev2.cv.gc.VgMonth;
import com.wm.lang.xml.ElementNodeBase;
import com.wm.util.QName;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

/**
 * <P>The value a lexical form stands for in the value space of a primitive
 * type (numbered as <code>Datatype.getPrimitiveName()</code> lists them), with
 * the comparisons the facets use. Values without an order compare as neither
 * less nor greater.</P>
 */
public abstract class CanonicalValue implements ValuesCodable, IDataPortable
{
    public static final String CANONICAL_VALUE = "cValue";

    /**
     * sets the value from its lexical representation
     * @exception NSException the lexical form is not one of this type
     */
    public abstract void setCanonicalValue(String lexRep) throws NSException;

    /**
     * the number of the primitive type
     */
    public abstract int getType();

    /**
     * the QName of a QName or NOTATION value
     */
    public QName getQName()
    {
        return null;
    }

    /**
     * the order of this value and another of the type: negative, 0 or
     * positive, or Integer.MIN_VALUE when they have none; by default values
     * are equal when their text is and are not ordered
     */
    protected int compare(CanonicalValue cValue)
    {
        return (cValue != null && toString() != null && toString().equals(cValue.toString())) ? 0 : Integer.MIN_VALUE;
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

    public Values getValues()
    {
        Object[][] rows = { {CANONICAL_VALUE, toString()} };
        return new Values(rows);
    }

    public void setValues(Values values)
    {
        setFromData(values);
    }

    public IData getAsData()
    {
        return getValues();
    }

    public void setFromData(IData data)
    {
        String s = Values.use(data).getString(CANONICAL_VALUE);
        try {
            if (s != null)
                setCanonicalValue(s);
        } catch (NSException e) {
        }
    }

    /**
     * an empty value of the primitive type, or null when the type has no
     * canonical value class
     */
    public static CanonicalValue create(int type)
    {
        switch (type) {
            case 0: return new VString();
            case 1: return new VBoolean();
            case 2: case 3: return new VFloat(type);
            case 4: return new VDecimal();
            case 5: return new VDuration();
            case 6: case 7: case 8: case 9: case 10: case 11: case 12: return new VDateTime(type);
            case 13: return new VgMonth();
            case 14: case 15: return new VBinary(type);
            case 16: return new VAnyURI();
            case 17: case 18: return new VQName(type);
        }
        return null;
    }

    public static CanonicalValue createCanonicalValue(int type, String lexRep) throws NSException
    {
        return createCanonicalValue(type, lexRep, null, (String) null);
    }

    public static CanonicalValue createCanonicalValue(int type, String lexRep, ElementNodeBase node) throws NSException
    {
        return createCanonicalValue(type, lexRep, node, (String) null);
    }

    /**
     * @param node the element whose prefixes a QName value uses
     * @param qName the QName of a QName or NOTATION value when already known
     */
    public static CanonicalValue createCanonicalValue(int type, String lexRep, ElementNodeBase node, QName qName) throws NSException
    {
        return createCanonicalValue(type, lexRep, node, null, qName);
    }

    /**
     * @param datatypeName the name of the datatype; integer types take no fraction
     * @return the value, or null when the type has no canonical value class
     */
    public static CanonicalValue createCanonicalValue(int type, String lexRep, ElementNodeBase node, String datatypeName) throws NSException
    {
        return createCanonicalValue(type, lexRep, node, datatypeName, null);
    }

    static CanonicalValue createCanonicalValue(int type, String lexRep, ElementNodeBase node, String datatypeName, QName qName) throws NSException
    {
        CanonicalValue cv = create(type);
        if (cv instanceof VDecimal)
            ((VDecimal) cv).setCanonicalValue(lexRep, datatypeName);
        else if (cv instanceof VQName)
            ((VQName) cv).setCanonicalValue(lexRep, node, qName);
        else if (cv != null)
            cv.setCanonicalValue(lexRep);
        return cv;
    }
}
