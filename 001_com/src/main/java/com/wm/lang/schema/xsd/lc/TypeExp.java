/*
 * Registers named simple type definitions and turns them into SimpleType objects by walking their
 * derivation chain. symbolize wraps each definition node in a Type, lets the subclass customize it
 * and stores it in workspace.types. generate later resolves @base recursively through that map or
 * the built-ins and records each ancestor QName in parentSpace.typeHeirarchy. It then translates
 * the node's children so that their facets collect in workspace.facets, and applies those facets
 * to the base type.
 */
package com.wm.lang.schema.xsd.lc;

import com.wm.data.IData;
import com.wm.data.IDataUtil;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.SimpleTypeUtil;
import com.wm.lang.schema.datatype.Datatype;
import com.wm.lang.schema.datatype.WmList;
import com.wm.lang.schema.util.HashSet;
import com.wm.lang.schema.xsd.BuiltIns;
import com.wm.lang.schema.xsd.Expression;
import com.wm.lang.schema.xsd.Space;
import com.wm.lang.schema.xsd.Type;
import com.wm.lang.schema.xsd.XSDWorkspace;
import com.wm.lang.schema.xsd.resources.XSDCompilerMessageBundle;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;

public abstract class TypeExp extends Expression {

    /**
     * customize runs before the put, so the Type stored in workspace.types is already adjusted by
     * the subclass; a second definition with the same name records XSDC-002.
     */
    public void symbolize(ElementNode node, XSDWorkspace workspace, String baseIdentifier)
            throws WMDocumentException {
        QName name = QName.create(workspace.getCurrentTargetNamespace(), node.getAttributeValue(null, NAME));
        Type type = Type.create(name, node);
        customize(type);
        Object dup = workspace.types.put(name, type);
        if (dup != null)
            workspace.addError(baseIdentifier, getSource(node), "XSDC-002",
                new LocalizedMessage(
                    XSDCompilerMessageBundle.class,
                    XSDCompilerMessageBundle.MESSAGE_DUPLICATE_DEF_FOUND_IN_THIS_SCHEMA,
                    ""));
    }

    abstract void customize(Type type);

    abstract void setBaseType(Type type, QName baseName);

    protected String composeRelativeIdentifier(ElementNode node) {
        return composeRelativeIdentifierUsingName(node);
    }

    /**
     * Example: T1 has base T0, and T0 has base xsd:string. generate(T1, true) recurses into T0 as
     * a non-leaf. T0 clones string, adds string's hierarchy and xsd:string, applies and clears
     * T0's facets, and returns a derived copy. T1 then adds T0, collects its own facets and
     * returns that copy with them applied. Because the recursion runs before this node's children
     * are translated, each level consumes and clears its facets before the next level collects its
     * own.
     */
    SimpleType generate(ElementNode node,
    					XSDWorkspace workspace,
                        Space parentSpace,
                        String baseIdentifier,
                        boolean isLeafOfDerivation) throws WMDocumentException {

        String base = node.getAttributeValue(null, BASE);
        String derivedBy = node.getAttributeValue(null, DERIVED_BY);
        String ncName = node.getAttributeValue(null, NAME);
        SimpleType baseType = null;
        QName baseQName = null;
        // Only derivedBy="list" makes a list; its item type is named by baseQName and is neither
        // resolved nor checked here.
        boolean isList = derivedBy != null && derivedBy.equals("list") ? true : false;

        // First we figure out the base type
        if (base != null) {
            baseQName = computeQName(base, node, workspace, baseIdentifier);
            if (isList) {
                baseType = new WmList(baseQName);
            } else if (base.equals("urSimpleType")) {
                try {
                    baseType = Datatype.create(ncName);
                    // construct the type hierarchy from the built-in definition
                    if (baseType != null) {
                        QName[] types = BuiltIns.current().getTypeHeirarchy(QName.create(workspace.getCurrentTargetNamespace(), ncName));
                        if (types != null)
                            for(int i = 0 ; i < types.length ; i++)
                                parentSpace.typeHeirarchy.add(types[i]);
                    }
                } catch (Exception ex) {
                    workspace.addError(baseIdentifier, getSource(node), "XSDC-007",
                        new LocalizedMessage(
                            XSDCompilerMessageBundle.class,
                            XSDCompilerMessageBundle.MESSAGE_MISSING_BUILT_IN_TYPE,
                            "",
                            ncName));
                }
            } else {
                Type type = (Type) workspace.types.get(baseQName);
                if (type != null) {
                    // A user-defined base is generated as a non-leaf, so it comes back already
                    // passed through SimpleTypeUtil.deriveFrom.
                    baseType = generate(type.getDefinition(), workspace, parentSpace, baseIdentifier, false);
                } else if (BuiltIns.current().containsKey(baseQName)) {
                    baseType = cloneBuiltInType(baseQName, workspace);
                    // construct the typeheirarchy
                    if (baseType != null) {
                        HashSet set = baseType.getTypeHeirarchy();
                        if (set != null) {
                            QName[] types = new QName[set.size()];
                            set.toArray(types);
                            for(int i = 0 ; i < types.length ; i++)
                                parentSpace.typeHeirarchy.add(types[i]);
                        }
                    }
                } else {
                    workspace.addError(baseIdentifier, getSource(node), "XSDC-005",
                        new LocalizedMessage(
                            XSDCompilerMessageBundle.class,
                            XSDCompilerMessageBundle.MESSAGE_MISSING_BASE_TYPE_DEFINITION,
                            ""));
                }
            }
            // A failed base ends generation before any child is translated, so this node's facets
            // are never collected.
            if (baseType == null) {
                return null;
            }
            // add base type to heirarchy
            parentSpace.typeHeirarchy.add(baseQName);
        }

        // The next step is to get the local facets.
        super.translate(node, workspace, parentSpace, baseIdentifier);

        // Finally we apply the facets to the type...
        // All facets are pulled from the workspace...
        if (workspace.facets.size() > 0 && baseType == null) {
            // Facets with no base type have nothing to apply to and are discarded; clearing here
            // and after applying keeps them from reaching the next type generated from this
            // workspace.
            workspace.facets.clear();
        } else if (workspace.facets.size() > 0) {
            IData facets = baseType.getFacets();
            // This node's facets are merged into the base's existing facet set, which is then set
            // back with the workspace locale; a rejected combination records XSDC-008 naming the
            // datatype class.
            IDataUtil.merge(workspace.facets.compose(), facets);
            try {
                baseType.setFacets(facets, workspace.getLocale());
            } catch (Exception ex) {
                Object[] subs = {((Datatype) baseType).getClass().getName(), ex.toString()};
                workspace.addError(baseIdentifier, getSource(node), "XSDC-008",
                    new LocalizedMessage(
                        XSDCompilerMessageBundle.class,
                        XSDCompilerMessageBundle.MESSAGE_INCORRECT_FACETS,
                        null,
                        subs));
            }
            workspace.facets.clear();
        }
        // A non-leaf result goes through deriveFrom and becomes null if that throws; a leaf
        // returns baseType itself, which is null when the node has no @base.
        if (!isLeafOfDerivation) {
            try {
                return SimpleTypeUtil.deriveFrom(baseType);
            } catch (Exception ex) {
                return null;
            }
        } else {
            return baseType;
        }
    }

    /**
     * Copies the built-in from workspace.ns and derives from it; if the built-in is missing or
     * derivation fails, a plain string datatype is returned instead, and null only if even that
     * cannot be created.
     */
    SimpleType cloneBuiltInType(QName name, XSDWorkspace workspace) {
        SimpleType st = SimpleTypeUtil.cloneBI(workspace.ns, name);
        if (st != null) {
            try {
                return SimpleTypeUtil.deriveFrom(st);
            } catch (Exception ex) {
                // handled silently; falls back to string below
            }
        }
        // fall back to string
        try {
            return Datatype.create("string");
        } catch (Exception ex) {
        }
        return null;
    }
}
