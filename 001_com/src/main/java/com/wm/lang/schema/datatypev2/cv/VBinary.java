/*
 * Turns hexBinary (14) or base64Binary (15) text into octets and compares values by those octets.
 * setCanonicalValue checks the text against the type's pattern before decoding it. toString writes
 * uppercase hex digits or standard Base64, so differently written texts with the same octets give
 * one form.
 */
package com.wm.lang.schema.datatypev2.cv;

import com.wm.lang.ns.NSException;
import com.wm.lang.schema.datatypev2.PlugableRegex;
import com.wm.lang.schema.datatypev2.resources.DatatypeMessageBundle;

import java.util.Arrays;
import java.util.Base64;

/**
 * <P>The canonical value of a hexBinary (14) or base64Binary (15): the octets
 * the text encodes. Its length is the number of octets.</P>
 */
public class VBinary extends CanonicalValue
{
    /**
     * Digits must come in pairs, so "ABC" fails; the empty string matches and gives zero octets.
     */
    static final PlugableRegex _hex = PlugableRegex.create(0, new String[] {"([0-9a-fA-F]{2})*"});
    static final PlugableRegex _base64 = PlugableRegex.create(0, new String[] {"([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{2}==|[A-Za-z0-9+/]{3}=)?"});

    int _type;
    byte[] _value;

    public VBinary(int type)
    {
        _type = type;
    }

    public void setCanonicalValue(String lexRep) throws NSException
    {
        // Only base64 drops spaces before matching; a space in hex text fails the pattern.
        String s = (lexRep == null || _type == 14) ? lexRep : lexRep.replace(" ", "");
        if (s == null || !(_type == 14 ? _hex : _base64).matches(s))
            throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_VALUE, "");
        if (_type == 15) {
            _value = Base64.getDecoder().decode(s);
            return;
        }
        // Each digit pair is one octet: "0aFF" gives 0x0A, 0xFF and prints back as "0AFF".
        _value = new byte[s.length() / 2];
        for (int i = 0; i < _value.length; i++)
            _value[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
    }

    public int getType()
    {
        return _type;
    }

    /**
     * the number of octets
     */
    public int size()
    {
        // -1 means no value has been set yet.
        return (_value == null) ? -1 : _value.length;
    }

    protected int compare(CanonicalValue cValue)
    {
        // Binary values have no order, so lessThan and greaterThan are always false.
        return (cValue instanceof VBinary && _value != null && Arrays.equals(_value, ((VBinary) cValue)._value)) ? 0 : Integer.MIN_VALUE;
    }

    public String toString()
    {
        if (_value == null)
            return null;
        if (_type == 15)
            return Base64.getEncoder().encodeToString(_value);
        StringBuilder sb = new StringBuilder();
        for (byte b : _value)
            sb.append(String.format("%02X", b & 0xff));
        return sb.toString();
    }
}
