/*
 * Validates a list type. The value's white space is collapsed and it is split into items; each
 * item is checked against the type from getDatatype, the pattern against the whole collapsed list,
 * and the item count against length, minLength and maxLength. The checks stop at the first
 * failure. equals compares collapsed text rather than item values.
 */
package com.wm.lang.schema.datatypev2;

import com.wm.lang.ns.NSRecord;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.ValidationWorkspace;
import com.wm.lang.schema.datatypev2.facet.Facet;
import com.wm.lang.schema.datatypev2.resources.DatatypeMessageBundle;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;

/**
 * <P>A list datatype: white space separated items, each a value of the item
 * type. Its length facets count the items; its pattern applies to the whole
 * list.</P>
 */
public class WmList extends InterDatatype
{
    public WmList()
    {
        // Sets only the internal type; with no item type given, validate reports DT-100 whenever
        // getDatatype returns null.
        _internalType = DATATYPE_LIST;
    }

    /**
     * @param itemType qualified name of the item type
     */
    public WmList(QName itemType)
    {
        super(itemType, DATATYPE_LIST);
    }

    public boolean isListType()
    {
        return true;
    }

    public int getPrimitiveType()
    {
        // -1 because a list has no primitive type of its own.
        return -1;
    }

    public int[] getNumValidKeys()
    {
        return new int[] {FACET_LENGTH, FACET_MIN_LENGTH, FACET_MAX_LENGTH, FACET_PATTERN, FACET_ENUMERATION, FACET_WHITE_SPACE};
    }

    /**
     * The fixed complement of getNumValidKeys among the twelve facets: the order and digit facets.
     */
    public int[] getNumInValidKeys()
    {
        return new int[] {FACET_MIN_INCLUSIVE, FACET_MIN_EXCLUSIVE, FACET_MAX_INCLUSIVE, FACET_MAX_EXCLUSIVE, FACET_TOTAL_DIGITS, FACET_FRACTION_DIGITS};
    }

    public NSRecord getFacetsMetadata()
    {
        return DTUtil.facetsMetadata(getNumValidKeys());
    }

    public boolean equals(String in1, String in2)
    {
        // Equal as collapsed text, so " a  b" equals "a b", but "1" and "01" differ even for a
        // numeric item type.
        return in1 != null && in2 != null && DTUtil.handleWhiteSpace(in1, 1).equals(DTUtil.handleWhiteSpace(in2, 1));
    }

    public boolean validate(String inString, Object context)
    {
        ValidationWorkspace workspace = (ValidationWorkspace) context;
        SimpleType item = getDatatype();
        if (item == null) {
            workspace.addError("DT-100", error(DatatypeMessageBundle.LIST_NO_DATATYPE_DEFINATION_MSG));
            return false;
        }
        // Collapsing leaves single spaces only, so split(" ") yields no empty items; an empty or
        // all-blank value gives zero items and passes every item check.
        String s = DTUtil.handleWhiteSpace(inString, 1);
        String[] items = (s.length() == 0) ? new String[0] : s.split(" ");
        // The item type adds its own error to the workspace; the list adds none and stops at the
        // first bad item.
        for (int i = 0; i < items.length; i++)
            if (!item.validate(items[i], context))
                return false;
        // The pattern is matched against the collapsed whole list with no workspace, so the list
        // adds DT-012 itself.
        if (_pattern != null && !_pattern.validate(s, null)) {
            workspace.addError("DT-012", error(DatatypeMessageBundle.NOT_MATCH_PATTERN_MSG));
            return false;
        }
        // The checks run in the order length, minLength, maxLength, so at most one count error is
        // added.
        return count(_length, items.length, 0, workspace, "DT-003", DatatypeMessageBundle.NOT_EQUAL_LENGTH)
            && count(_minLength, items.length, 1, workspace, "DT-004", DatatypeMessageBundle.SHORTER_THAN_LENGTH)
            && count(_maxLength, items.length, -1, workspace, "DT-005", DatatypeMessageBundle.LONGER_THAN_LENGTH);
    }

    // checks the item count against a length facet: sign 0 equal, 1 at least, -1 at most
    static boolean count(Facet f, int n, int sign, ValidationWorkspace workspace, String code, String key)
    {
        if (f == null || f.getValue() == null)
            return true;
        // For example, minLength 2 (sign 1) with 3 items gives c = 1, and 1 >= 0 passes; maxLength
        // 2 (sign -1) with 3 items gives -1 < 0 and adds DT-005. A non-integer facet value throws
        // NumberFormatException.
        int c = Integer.compare(n, Integer.parseInt(f.getValue().toString()));
        if (sign == 0 ? c == 0 : c * sign >= 0)
            return true;
        workspace.addError(code, error(key));
        return false;
    }

    static LocalizedMessage error(String key)
    {
        // Messages carry no arguments; the bundle is looked up by class name with that class's
        // loader.
        return new LocalizedMessage(DatatypeMessageBundle.class.getName(), key, DatatypeMessageBundle.class.getClassLoader());
    }
}
