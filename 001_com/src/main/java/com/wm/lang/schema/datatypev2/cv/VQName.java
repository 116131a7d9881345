package com.wm.lang.schema.datatypev2.cv;

import com.wm.data.IData;
import com.wm.lang.ns.NSException;
import com.wm.lang.schema.datatypev2.PlugableRegex;
import com.wm.lang.schema.datatypev2.resources.DatatypeMessageBundle;
import com.wm.lang.xml.ElementNodeBase;
import com.wm.util.QName;
import com.wm.util.Values;

/**
 * <P>The canonical value of a QName (17) or NOTATION (18): the qualified name,
 * its prefix resolved with the namespace declarations in scope at the element
 * that holds it. Without an element the name stands as written.</P>
 */
public class VQName extends CanonicalValue
{
    public static final String KEY_QNAME = "qName";

    /**
     * There is an optional prefix and colon, then the local part, and neither contains a colon. \i
     * and \c are the XML Schema name-start and name-character classes.
     */
    static final PlugableRegex _pattern = PlugableRegex.create(0, new String[] {"([\\i-[:]][\\c-[:]]*:)?[\\i-[:]][\\c-[:]]*"});

    int _type;
    String _value;
    QName _qName;

    public VQName(int type)
    {
        _type = type;
    }

    public void setCanonicalValue(String lexRep) throws NSException
    {
        setCanonicalValue(lexRep, null, null);
    }

    /**
     * @param node the element whose prefixes the name uses
     * @param qName the name when already known
     */
    public void setCanonicalValue(String lexRep, ElementNodeBase node, QName qName) throws NSException
    {
        if (lexRep == null || !_pattern.matches(lexRep))
            throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_VALUE, "");
        try {
            // A given qName is used as is. With a node, the prefix is resolved there. Without one,
            // the whole text becomes the name with no namespace.
            _qName = (qName != null) ? qName : ((node != null) ? QName.computeQName(lexRep, node) : QName.create(null, lexRep));
        } catch (IllegalArgumentException e) {
            throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_VALUE, "");
        }
        _value = lexRep;
    }

    public int getType()
    {
        return _type;
    }

    public QName getQName()
    {
        return _qName;
    }

    protected int compare(CanonicalValue cValue)
    {
        // Resolved names are compared, so different prefixes for the same namespace are equal.
        // Unequal names have no order.
        return (cValue != null && _qName != null && _qName.equals(cValue.getQName())) ? 0 : Integer.MIN_VALUE;
    }

    public String toString()
    {
        // This is the text as written, with its prefix.
        return _value;
    }

    public Values getValues()
    {
        Values v = super.getValues();
        v.put(KEY_QNAME, (_qName != null) ? _qName.getValues() : null);
        return v;
    }

    public void setFromData(IData data)
    {
        super.setFromData(data);
        Object q = Values.use(data).get(KEY_QNAME);
        // A missing or non-IData qName leaves _qName as it was.
        if (q instanceof IData)
            _qName = QName.create((IData) q);
    }
}
