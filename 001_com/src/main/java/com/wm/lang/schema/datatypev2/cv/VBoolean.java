package com.wm.lang.schema.datatypev2.cv;

import com.wm.lang.ns.NSException;
import com.wm.lang.schema.datatypev2.resources.DatatypeMessageBundle;

/**
 * <P>The canonical value of a boolean: "true" or "false", written as those or
 * as "1" and "0".</P>
 */
public class VBoolean extends CanonicalValue
{
    Boolean _value;

    public void setCanonicalValue(String lexRep) throws NSException
    {
        // The match is exact with no trimming, so " true" or "TRUE" is rejected.
        if ("true".equals(lexRep) || "1".equals(lexRep))
            _value = Boolean.TRUE;
        else if ("false".equals(lexRep) || "0".equals(lexRep))
            _value = Boolean.FALSE;
        else
            throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_VALUE, "");
    }

    public int getType()
    {
        return 1;
    }

    public String toString()
    {
        // "1" and "0" come back as "true" and "false".
        return (_value == null) ? null : _value.toString();
    }
}
