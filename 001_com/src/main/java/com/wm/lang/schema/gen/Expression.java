package com.wm.lang.schema.gen;

import com.wm.lang.schema.ComplexModel;
import com.wm.lang.schema.Model;
import com.wm.lang.xml.AttributeDef;
import com.wm.lang.xml.ContentParticle;
import com.wm.lang.xml.ContentParticleSet;
import com.wm.util.Name;

/**
 * The translation of one kind of DTD definition into the schema model. The
 * compiler picks the expression by the kind of definition (see
 * DTDCompiler.getDefinitionType): 0 a particle group, 1 an element,
 * 2 an attribute, 3 a namespace declaration, 4 an element name particle,
 * 5 nothing.
 */
abstract class Expression
{
    static final Name KEY_XMLNS = Name.create("xmlns");

    int _type;

    Expression(int type)
    {
        _type = type;
    }

    static Expression[] createExpressions()
    {
        return new Expression[] {
            new GroupExp(),
            new QNameExp.ElementDefExp(),
            new AttributeDefExp(),
            new NSDeclExp(),
            new QNameExp.NameExp(),
            new Expression(5) { }
        };
    }

    /**
     * Collects the namespace declarations a definition makes.
     */
    void collectNSDecls(Object definition, CompilerWorkspace workspace)
    {
    }

    void translate(Object definition, CompilerWorkspace workspace)
    {
    }

    /**
     * Copies the occurrence bounds of a particle onto its model.
     */
    static Model occurs(Model model, ContentParticle particle)
    {
        model.setMinOccurs(particle.getMinOccurs());
        model.setMaxOccurs(particle.getMaxOccurs() < 0 ? Model.UNBOUNDED : particle.getMaxOccurs());
        return model;
    }

    /**
     * A sequence or choice: an empty model group the compiler fills with the
     * models of the children.
     */
    static class GroupExp extends Expression
    {
        GroupExp()
        {
            super(0);
        }

        void translate(Object definition, CompilerWorkspace workspace)
        {
            ContentParticle particle = (ContentParticle) definition;
            int type = (particle.getType() == ContentParticleSet.CHOICE) ? Model.CHOICE : Model.SEQUENCE;
            workspace.model = occurs(new ComplexModel(type), particle);
        }
    }

    /**
     * An xmlns or xmlns:prefix attribute: its default value declares the namespace.
     */
    static class NSDeclExp extends Expression
    {
        NSDeclExp()
        {
            super(3);
        }

        void collectNSDecls(Object definition, CompilerWorkspace workspace)
        {
            AttributeDef def = (AttributeDef) definition;
            String uri = def.getDefaultValue();
            if (uri == null) {
                return;
            }
            if (KEY_XMLNS.equals(def.getNSPrefix())) {
                workspace.nsDecls.put(def.getLocalName().toString(), uri);
            }
            else if (workspace.defaultNS == null && uri.length() > 0) {
                workspace.defaultNS = uri;
            }
        }
    }
}
