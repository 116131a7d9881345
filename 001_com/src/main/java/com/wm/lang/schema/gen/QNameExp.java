/*
 * Translates DTD definitions that carry a qualified name. The base translate reads the prefix and
 * local name of an attribute, element or content-particle name and stores them, with the resolved
 * namespace, in the shared compiler workspace. NameExp turns a name in a content model into an
 * element particle and records that name. ElementDefExp builds a global element from the model,
 * attributes and names that earlier translations left in the workspace, then clears that state for
 * the next element.
 */
package com.wm.lang.schema.gen;

import com.wm.lang.schema.Any;
import com.wm.lang.schema.Empty;
import com.wm.lang.schema.Mixed;
import com.wm.lang.schema.Model;
import com.wm.lang.schema.WmAttribute;
import com.wm.lang.schema.WmComplexType;
import com.wm.lang.schema.WmElement;
import com.wm.lang.schema.WmElementRef;
import com.wm.lang.xml.AttributeDef;
import com.wm.lang.xml.ContentParticleName;
import com.wm.lang.xml.ElementDef;
import com.wm.util.Name;
import com.wm.util.QName;

/**
 * The translation of a named definition: it resolves the name's prefix to
 * the namespace the definition belongs to.
 */
class QNameExp extends Expression
{
    QNameExp(int type)
    {
        super(type);
    }

    void translate(Object definition, CompilerWorkspace workspace)
    {
        Name prefix, localName;

        if (definition instanceof AttributeDef) {
            prefix = ((AttributeDef) definition).getNSPrefix();
            localName = ((AttributeDef) definition).getLocalName();
        }
        else if (definition instanceof ElementDef) {
            prefix = ((ElementDef) definition).getNSPrefix();
            localName = ((ElementDef) definition).getLocalName();
        }
        else {
            prefix = ((ContentParticleName) definition).getNSPrefix();
            localName = ((ContentParticleName) definition).getLocalName();
        }

        workspace.hasPrefix = prefix != null;
        workspace.currentName = localName.toString();
        // An unprefixed element gets the default namespace, or the target namespace when there is
        // no default. An unprefixed attribute gets none. An undeclared prefix records DTDC-002 and
        // leaves currentNS null.
        workspace.currentNS = workspace.resolvePrefix((prefix == null) ? null : prefix.toString(),
            workspace.currentName, !(definition instanceof AttributeDef));
    }

    /**
     * An element name in a content model: an element particle; the element
     * must be defined somewhere.
     */
    static class NameExp extends QNameExp
    {
        NameExp()
        {
            super(4);
        }

        void translate(Object definition, CompilerWorkspace workspace)
        {
            super.translate(definition, workspace);
            QName name = QName.create(workspace.currentNS, workspace.currentName);
            // A name not yet declared stays pending until addElement removes it, when that
            // element's declaration is translated.
            if (!workspace.definedElements.contains(name)) {
                workspace.elementsToBeDefined.add(name);
            }
            // Each distinct name is collected once, so the enclosing element gets one reference
            // per name, however often its model uses it.
            if (!workspace.modelNames.contains(name)) {
                workspace.modelNames.addElement(name);
            }
            // occurs turns a negative maxOccurs into UNBOUNDED.
            workspace.model = occurs(Model.create(name), (ContentParticleName) definition);
        }
    }

    /**
     * An element declaration: a global element whose anonymous complex type
     * has the translated content model and attributes, and references to
     * the elements the model names.
     */
    static class ElementDefExp extends QNameExp
    {
        ElementDefExp()
        {
            super(1);
        }

        void translate(Object definition, CompilerWorkspace workspace)
        {
            super.translate(definition, workspace);
            ElementDef def = (ElementDef) definition;
            WmComplexType type = new WmComplexType();

            // EMPTY and ANY ignore the translated model. MIXED wraps it, with Empty when no model
            // was translated. Any other content type takes the model as it is, which may be null.
            switch (def.getContentType()) {
            case ElementDef.CONTENT_EMPTY:
                type.setContentModel(new Empty());
                break;
            case ElementDef.CONTENT_ANY:
                type.setContentModel(new Mixed(Any.createAny(0, Model.UNBOUNDED)));
                break;
            case ElementDef.CONTENT_MIXED:
                type.setContentModel(new Mixed(workspace.model == null ? new Empty() : workspace.model));
                break;
            default:
                type.setContentModel(workspace.model);
            }

            for (int i = 0; i < workspace.attributes.size(); i++) {
                type.addAttribute((WmAttribute) workspace.attributes.elementAt(i));
            }
            // Clearing the attributes, the names and the model here keeps them from leaking into
            // the next element's translation.
            workspace.attributes.removeAllElements();
            for (int i = 0; i < workspace.modelNames.size(); i++) {
                type.addElement(new WmElementRef((QName) workspace.modelNames.elementAt(i)));
            }
            workspace.modelNames.removeAllElements();
            workspace.model = null;

            WmElement element = new WmElement(workspace.currentName);
            element.setNamespaceURI(workspace.currentNS);
            element.setType(type);
            // Files the element under its namespace, marks its name as defined and drops it from
            // the pending names.
            workspace.addElement(workspace.currentNS, element);
        }
    }
}
