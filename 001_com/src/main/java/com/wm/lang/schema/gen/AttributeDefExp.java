/*
 * Turns one DTD attribute definition into a WmAttribute and appends it to workspace.attributes.
 * DTDCompiler.generateSchema reaches this through getExpression for each attribute of each
 * element. With workspace.hasPrefix set, the attribute also gets workspace.currentNS as its
 * namespace. Its type comes from createSimpleType: enumerations become a constrained string
 * datatype, and all other types become a reference to the XML Schema string type.
 */
package com.wm.lang.schema.gen;

import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.WmAttribute;
import com.wm.lang.schema.datatypev2.Constraint;
import com.wm.lang.schema.datatypev2.Datatype;
import com.wm.lang.schema.datatypev2.DatatypeRef;
import com.wm.lang.xml.AttributeDef;
import com.wm.util.List;

/**
 * ATTRIBUTE EXPRESSION
 */
class AttributeDefExp extends QNameExp
{


    /**
     * Constructor
     */
    AttributeDefExp()
    {
        // 2 is the same number getDefinitionType returns for an attribute that is not an xmlns
        // declaration.
        super(2);
    }


    /**
     * Translation
     */
    void translate(Object definition, CompilerWorkspace workspace)
    {
        super.translate(definition, workspace);

        AttributeDef def = (AttributeDef) definition;
        WmAttribute attr = null;

        if (workspace.hasPrefix) {
            attr = new WmAttribute(def.getLocalName().toString());

            // A fixed attribute is always required, and its DTD default is stored as the fixed
            // value instead of the default.
            if (def.isFixed()) {
                attr.setRequired(true);
                attr.setFixedValue(def.getDefaultValue());
            }
            else {
                attr.setRequired(def.isRequired());
                attr.setDefaultValue(def.getDefaultValue());
            }
            attr.setNamespaceURI(workspace.currentNS);
            attr.setType(createSimpleType(def, workspace));
        }
        else {
            SimpleType st  = createSimpleType(def, workspace);
            String     val = def.getDefaultValue();

            if (def.isFixed()) {
                attr = new WmAttribute(def.getLocalName().toString(), true, null, val, st);
            }
            else {
                attr = new WmAttribute(def.getLocalName().toString(), def.isRequired(), val, null, st);
            }
        }

        // Attributes accumulate in workspace.attributes in the order the DTD enumerates them.
        workspace.attributes.addElement(attr);
    }


    /**
     * A helper method
     */
    private SimpleType createSimpleType(AttributeDef definition, CompilerWorkspace workspace)
    {
        SimpleType st = null;

        // An enumerated type such as (a|b) gives a string datatype whose single constraint lists
        // "a" and "b".
        if (definition.getType().equals(AttributeDef.TYPE_ENUMERATION)) {
            try {
                st = Datatype.create("string");
                List list = definition.getValidValues();

                // With no valid-values list, the type stays an unconstrained string.
                if (list != null) {
                    int size = list.size();
                    String[] enumvar = new String[size];
                    list.copyInto(enumvar);
                    Constraint con = Constraint.create(4, enumvar, false);
                    Constraint[] cs = new Constraint[] {con};
                    st.setConstraints(cs, workspace.locale);
                }
            }
            catch (Exception e) {}
        }
        else {
            st = new DatatypeRef("http://www.w3.org/2001/XMLSchema", "string");
        }

        return st;
    }


}
