/*
 * Defines a union simple type that accepts a string when its pattern, if one is set, matches the
 * string and at least one member type validates it. It lists only pattern and enumeration as
 * usable facets, and the length, range, digit and white-space facets as not usable. The facet
 * metadata is built from the usable list.
 */
package com.wm.lang.schema.datatypev2;

import com.wm.lang.ns.NSRecord;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.ValidationWorkspace;
import com.wm.lang.schema.datatypev2.resources.DatatypeMessageBundle;
import com.wm.util.QName;

/**
 * <P>A union datatype: a value is valid when one of the member types takes
 * it. Its pattern applies to the value as written.</P>
 */
public class WmUnion extends InterDatatype
{
    public WmUnion()
    {
        _internalType = DATATYPE_UNION;
    }

    /**
     * @param memberTypes qualified names of the member types
     */
    public WmUnion(QName[] memberTypes)
    {
        super(memberTypes, DATATYPE_UNION);
    }

    public boolean isUnionType()
    {
        return true;
    }

    public int getPrimitiveType()
    {
        // -1 marks that the union has no primitive type of its own.
        return -1;
    }

    public int[] getNumValidKeys()
    {
        return new int[] {FACET_PATTERN, FACET_ENUMERATION};
    }

    public int[] getNumInValidKeys()
    {
        return new int[] {FACET_LENGTH, FACET_MIN_LENGTH, FACET_MAX_LENGTH, FACET_MIN_INCLUSIVE, FACET_MIN_EXCLUSIVE,
            FACET_MAX_INCLUSIVE, FACET_MAX_EXCLUSIVE, FACET_TOTAL_DIGITS, FACET_FRACTION_DIGITS, FACET_WHITE_SPACE};
    }

    public NSRecord getFacetsMetadata()
    {
        return DTUtil.facetsMetadata(getNumValidKeys());
    }

    public boolean equals(String in1, String in2)
    {
        // Compares the strings as written; a null first value is never equal, even to a null
        // second value.
        return in1 != null && in1.equals(in2);
    }

    public boolean validate(String inString, Object context)
    {
        ValidationWorkspace workspace = (ValidationWorkspace) context;
        // The pattern is checked before any member, so a value that fails it records only DT-012,
        // and no member is tried.
        if (_pattern != null && !_pattern.validate(inString, null)) {
            workspace.addError("DT-012", WmList.error(DatatypeMessageBundle.NOT_MATCH_PATTERN_MSG));
            return false;
        }
        // Each member validates into a throwaway workspace, so errors from members that reject the
        // value never reach the caller's workspace. Null members are skipped, and the first member
        // that accepts ends the search.
        for (SimpleType member : members())
            if (member != null && member.validate(inString, new ValidationWorkspace()))
                return true;
        // Reached when no member accepts, which includes a union with no members.
        workspace.addError("DT-001", WmList.error(DatatypeMessageBundle.INVALID_VALUE));
        return false;
    }
}
