package com.wm.lang.schema.datatypev2;

import com.wm.data.IData;
import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.schema.Schema;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.SimpleTypeUtil;
import com.wm.lang.schema.TypeDef;
import com.wm.lang.schema.Util;
import com.wm.util.QName;
import com.wm.util.Values;

/**
 * <P>A datatype made from other datatypes named by QName: a reference (one
 * target), a list (its item type) or a union (its member types). A list or
 * union may also hold its item or member types themselves, when they are
 * defined in place without a name.</P>
 * <P>The names are resolved when used: XML Schema built-ins directly, others in
 * the schema named as target owner, the owner schema or the schemas registered
 * for their namespace.</P>
 */
public abstract class InterDatatype extends Datatype
{
    public static final String KEY_TARGET_NAMES = "targetNames";
    public static final String KEY_ANONYMOUS_TYPES = "anonymousTypes";

    QName[] _targetNames;
    Datatype[] _anonymousTypes;
    NSName _targetOwnerNSName;
    String _schemaDomain;

    InterDatatype()
    {
    }

    InterDatatype(QName targetName, int internalType)
    {
        // A single target is held as a one-element array.
        this(new QName[] {targetName}, internalType);
    }

    InterDatatype(QName[] targetNames, int internalType)
    {
        _targetNames = targetNames;
        _internalType = internalType;
    }

    public void setSchemaDomain(String schemaDomain)
    {
        _schemaDomain = schemaDomain;
    }

    /**
     * the types defined in place, after the named ones
     */
    public void setAnonymousTypes(Datatype[] types)
    {
        _anonymousTypes = types;
    }

    /**
     * the first target, resolved; null if it can't be found
     */
    SimpleType getDatatype()
    {
        SimpleType[] members = members();
        // The result is null when there are no targets, or when the first named target does not
        // resolve.
        return (members.length == 0) ? null : members[0];
    }

    /**
     * the named targets, resolved (null where not found), then the anonymous ones
     */
    SimpleType[] members()
    {
        int n = (_targetNames == null) ? 0 : _targetNames.length;
        // Named targets come first, then anonymous ones. For example, 2 names and 1 anonymous type
        // give length 3, with members[2] = _anonymousTypes[0].
        SimpleType[] members = new SimpleType[n + ((_anonymousTypes == null) ? 0 : _anonymousTypes.length)];
        for (int i = 0; i < members.length; i++)
            members[i] = (i < n) ? resolve(_targetNames[i]) : _anonymousTypes[i - n];
        return members;
    }

    SimpleType resolve(QName name)
    {
        if (name == null)
            return null;
        // A built-in match wins before any schema is searched.
        SimpleType builtIn = SimpleTypeUtil.cloneBI(_ns, name);
        if (builtIn != null)
            return builtIn;
        TypeDef type = null;
        // The schema named as target owner is tried before the owner schema and the registry.
        if (_targetOwnerNSName != null && _ns != null) {
            NSNode node = _ns.getNode(_targetOwnerNSName);
            if (node instanceof Schema)
                type = ((Schema) node).getTypeDef(name.getNCName());
        }
        if (type == null)
            type = Util.resolveType(_owner, name);
        // A type that is not simple counts as not found.
        return (type instanceof SimpleType) ? (SimpleType) type : null;
    }

    /**
     * compares by the target's values; by text when it can't be resolved
     */
    public boolean equals(String in1, String in2)
    {
        SimpleType st = getDatatype();
        if (st instanceof Datatype)
            return ((Datatype) st).equals(in1, in2);
        // An unresolved target compares the text exactly. A null in1 is never equal.
        return in1 != null && in1.equals(in2);
    }

    public Values getValues()
    {
        Values v = super.getValues();
        v.put(KEY_TARGET_NAMES, namesToValues());
        v.put(KEY_ANONYMOUS_TYPES, typesToValues());
        return v;
    }

    public void setValues(Values values)
    {
        super.setValues(values);
        namesFromData(values);
    }

    public IData getAsData()
    {
        Values v = Values.use(super.getAsData());
        v.put(KEY_TARGET_NAMES, namesToValues());
        v.put(KEY_ANONYMOUS_TYPES, typesToValues());
        return v;
    }

    public void setFromData(IData values)
    {
        super.setFromData(values);
        namesFromData(Values.use(values));
    }

    Values[] namesToValues()
    {
        // There is null rather than an empty array when there are no names.
        if (_targetNames == null)
            return null;
        Values[] v = new Values[_targetNames.length];
        for (int i = 0; i < v.length; i++)
            v[i] = _targetNames[i].getValues();
        return v;
    }

    Values[] typesToValues()
    {
        if (_anonymousTypes == null)
            return null;
        Values[] v = new Values[_anonymousTypes.length];
        for (int i = 0; i < v.length; i++)
            v[i] = _anonymousTypes[i].getValues();
        return v;
    }

    void namesFromData(Values values)
    {
        Object t = values.get(KEY_ANONYMOUS_TYPES);
        // Anonymous types that fail to build or come back null are dropped, and the array shrinks.
        // Later types move down to fill the gap.
        if (t instanceof IData[]) {
            IData[] types = (IData[]) t;
            Datatype[] created = new Datatype[types.length];
            int count = 0;
            for (int i = 0; i < types.length; i++) {
                try {
                    created[count] = Datatype.create(types[i]);
                    if (created[count] != null)
                        count++;
                } catch (NSException e) {
                }
            }
            _anonymousTypes = new Datatype[count];
            System.arraycopy(created, 0, _anonymousTypes, 0, count);
        }
        Object o = values.get(KEY_TARGET_NAMES);
        // A missing or malformed name list leaves _targetNames as it was.
        if (!(o instanceof IData[]))
            return;
        IData[] names = (IData[]) o;
        _targetNames = new QName[names.length];
        for (int i = 0; i < names.length; i++)
            _targetNames[i] = QName.create(names[i]);
    }
}
