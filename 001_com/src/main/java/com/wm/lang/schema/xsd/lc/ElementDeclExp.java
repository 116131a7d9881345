/*
 * Compiles XML Schema element declarations into WmElement objects. symbolize runs first and
 * records each declaration node in workspace.elementDecls under its target-namespace name, so that
 * later lookups of substitution-group heads can find it. translate then builds the element and
 * resolves its content type from @type, an anonymous child type, the substitution-group chain or a
 * default. It adds local declarations, met while a complex type or model group is being built, to
 * the enclosing space, and puts global ones into the compiled schema. prepare triggers translate
 * only while a model group is being created.
 */
package com.wm.lang.schema.xsd.lc;

import com.wm.lang.schema.ContentType;
import com.wm.lang.schema.DatatypeFactory;
import com.wm.lang.schema.Model;
import com.wm.lang.schema.TNSException;
import com.wm.lang.schema.WmComplexTypeRef;
import com.wm.lang.schema.WmElement;
import com.wm.lang.schema.util.HashSet;
import com.wm.lang.schema.util.Iterator;
import com.wm.lang.schema.xsd.BuiltIns;
import com.wm.lang.schema.xsd.Expression;
import com.wm.lang.schema.xsd.Space;
import com.wm.lang.schema.xsd.Type;
import com.wm.lang.schema.xsd.XSDCompiler;
import com.wm.lang.schema.xsd.XSDSourcePackagerHack;
import com.wm.lang.schema.xsd.XSDWorkspace;
import com.wm.lang.schema.xsd.resources.XSDCompilerMessageBundle;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.LocalizedMessage;
import com.wm.util.Name;
import com.wm.util.QName;

public class ElementDeclExp extends Expression {

    private static final boolean debug = false;

    public ElementDeclExp() {
        setBaseIdentifier("element");
    }

    /**
     * Duplicates are not reported here; translate reports a global duplicate when cSchema.put
     * returns an element already stored under the same name.
     */
    public void symbolize(ElementNode node, XSDWorkspace workspace, String baseIdentifier)
            throws WMDocumentException {
        QName name = QName.create(workspace.getCurrentTargetNamespace(), node.getAttributeValue(null, NAME));
        ElementNode dup = (ElementNode) workspace.elementDecls.put(name, node);
    }

    /**
     * While a model group is being created, the declaration is translated already at prepare time,
     * so its element and model reach parentSpace then; in every other state prepare does nothing.
     */
    public void prepare(ElementNode node, XSDWorkspace workspace, Space parentSpace, String baseIdentifier)
            throws WMDocumentException {
        if (workspace.isCreatingModelGroup())
            translate(node, workspace, parentSpace, baseIdentifier);
    }

    public void translate(ElementNode node, XSDWorkspace workspace, Space parentSpace, String baseIdentifier)
            throws WMDocumentException {
        spitOut(node, workspace);
        // Child expressions such as an anonymous type are translated into this fresh space rather
        // than into parentSpace, so a type found there can serve as this element's content type.
        Space localSpace = new Space();
        super.translate(node, workspace, localSpace, baseIdentifier);
        String ncName = node.getAttributeValue(null, NAME);
        String type = node.getAttributeValue(null, TYPE);
        String abstrat = node.getAttributeValue(null, ABSTRACT);
        String equivClass = getSubstitutionGroup(node);
        String form = node.getAttributeValue(null, FORM);
        String nullable = getNillable(node);
        String defaultValue = node.getAttributeValue(null, DEFAULT);
        String fixedValue = node.getAttributeValue(null, FIXED);
        WmElement element = new WmElement(ncName);
        // Only the exact string "true" marks the element abstract; any other value, including "1",
        // leaves it concrete.
        if (abstrat != null && abstrat.equals("true"))
            element.setAbstract(true);
        // Collects every head above this element in the substitution-group chain; a recursive
        // chain yields null after an error has been recorded.
        if (equivClass != null) {
            element.setSubstitutableFor(computeSubstitutableFor(ncName, equivClass, node, workspace, baseIdentifier));
        }
        element.setDefaultValue(defaultValue);
        element.setFixedValue(fixedValue);
        // Get the content type based on @type or the declared type
        ContentType ct = null;
        // The sources are tried in a fixed order: @type, then an anonymous child type, then the
        // substitution group, then a default; the first one present wins even if a later one is
        // also present.
        if (type != null) {
            QName computedQName = computeQName(type, node, workspace, baseIdentifier);
            Type typeDef = (Type) workspace.types.get(computedQName);
            Name ns = computedQName.getNamespaceName();
            // The lookup in workspace.types above has already used the full name; only the
            // reference built below uses the namespace-free QName.
            if (ns == XSDCompiler.WEBM_DEFAULT_NAMESPACE) {
                computedQName = QName.create(null, computedQName.getLocalName());
            }
            Name nsuri = node.getNamespaceUri();
            if (typeDef != null) {
                // A definition whose abstraction type is 2 becomes a complex type reference by
                // name; any other user definition becomes a datatype reference built against the
                // declaring node's namespace.
                if (typeDef.getAbstractionType() == 2) {
                    WmComplexTypeRef ref = new WmComplexTypeRef (null, computedQName);
                    ct = ref;
                } else {
                    ct = DatatypeFactory.createReference(nsuri, computedQName);
                }
            } else if (BuiltIns.current().containsKey(computedQName)) {
                ct = DatatypeFactory.createReference(nsuri, computedQName);
            } else if ( ANY_TYPE_NAMES.contains(computedQName) ) {
                WmComplexTypeRef ref = new WmComplexTypeRef (null, computedQName);
                ct = ref;
            } else {
                // An unresolved @type records XSDC-003 and leaves ct null, so the element is
                // stored without a type rather than falling back to another source.
                workspace.addError(baseIdentifier, getSource(node), "XSDC-003",
                    new LocalizedMessage(
                        XSDCompilerMessageBundle.class,
                        XSDCompilerMessageBundle.MESSAGE_MISSING_DEFINITION,
                        ""));
            }
        }
        // Get the content type under consideration from the immediate space (i.e. it is an anonymous type)
        else if (localSpace.getType() != null) {
            ct = localSpace.getType();
        }
        // Get the content type from the substitution group
        else if (equivClass != null) {
            // Uses the set computed above; if that set is null because of a recursion error, the
            // helper falls back to the ur-type.
            ct = computeContentTypeUsingSubstitutableFor(element.getSubstitutableFor(), workspace, baseIdentifier, node);
        }
        // Untyped element: anyType in XML mode, otherwise the ur-type definition
        else {
            if (workspace.isXml() )
                ct = new WmComplexTypeRef(null, QName.create("http://www.w3.org/2001/XMLSchema", "anyType"));
            else
                ct = createURTypeDefinition(node);
        }
        element.setType(ct);
        // As with abstract, only the exact string "true" makes the element nillable.
        if (nullable != null && nullable.equals("true"))
            element.setNullable(true);
        // An element declaration found in a complex type or model group is added to the parent space,
        // not to the schema.  This is a bit ugly.
        if (workspace.isCreatingComplexType() || workspace.isCreatingModelGroup()) {
            // With no @form, the schema's elementFormDefault decides; an explicit @form counts
            // only when it is exactly "qualified", so form="unqualified" under
            // elementFormDefault="qualified" leaves the element unqualified.
            if ((form == null && workspace.getCurrentElementFormDefaultQualified())
                    || (form != null && form.equals("qualified"))) {
                element.setNamespaceURI(workspace.getCurrentTargetNamespace());
                element.setFormQualified(true);
            }
            // The namespace must be set before this line, because the model is keyed by
            // element.getQName(); a qualified element's model therefore carries the target
            // namespace.
            Model model = Model.create(element.getQName());
            applyOccurrence(model, node, workspace, baseIdentifier);
            // The model and the element are appended together, so their positions in parentSpace
            // stay paired; a prohibited occurrence adds neither.
            if (!isProhibited(model)) {
                parentSpace.models.addElement(model);
                parentSpace.elements.addElement(element);
            }
        }
        // Otherwise we simply add the definition to the workspace
        else {
            WmElement dup = null;
            try {
                dup = workspace.cSchema.put(element);
            }
            // A declaration that already exists in another schema is only reported as a warning.
            catch(TNSException tns) {
            	String tnsname = workspace.cSchema.getTargetNamespace();
            	// The warning is suppressed when the schema has no target namespace or when its
            	// namespace is a key in XSDSourcePackagerHack.schemaMap; either way dup stays
            	// null, so no XSDC-001 follows.
            	if (tnsname != null && !XSDSourcePackagerHack.schemaMap.containsKey(tnsname)) {
            		workspace.addWarning(baseIdentifier, getSource(node), "XSDC-080", 
									 	 new LocalizedMessage(
												XSDCompilerMessageBundle.class,
												XSDCompilerMessageBundle.MESSAGE_DUPLICATE_DECL_IN_ANOTHER_SCHEMA, "", tns.getSchemaName()));
            	}
            }
            if (dup != null)
                workspace.addError(baseIdentifier, getSource(node), "XSDC-001",
                    new LocalizedMessage(
                        XSDCompilerMessageBundle.class,
                        XSDCompilerMessageBundle.MESSAGE_DUPLICATE_DECL_FOUND_IN_THIS_SCHEMA,
                        ""));
        }
    }

    protected String composeRelativeIdentifier(ElementNode node) {
        return composeRelativeIdentifierUsingName(node);
    }

    /**
     * Each step adds the current head and asks _computeSubstitutableFor for that head's own group,
     * stopping when it returns null. Example: if A is in group B, B in C and C in none, the result
     * is {B, C}. If C were in group A, A would match the element's own name, XSDC-010 would be
     * recorded and null returned. The visited-set check also stops cycles that skip this element,
     * such as B in C and C in B.
     */
    private HashSet computeSubstitutableFor(
            String ncName,
            String equivClass,
            ElementNode node,
            XSDWorkspace workspace,
            String baseIdentifier) throws WMDocumentException {
        HashSet substitutableFor = new HashSet();
        // Built in the current target namespace so that it compares equal to heads resolved into
        // the keys that symbolize wrote.
        QName elementName = QName.create(workspace.getCurrentTargetNamespace(), ncName);
        QName _EquivClass = computeQName(equivClass, node, workspace, baseIdentifier);
        while (_EquivClass != null) {
            // Check for recursive equivalence class definitions...
            if ((_EquivClass.equals(elementName)) || substitutableFor.contains(_EquivClass))
                {
            	workspace.addError(baseIdentifier, getSource(node), "XSDC-010",
                					    new LocalizedMessage(
			                                XSDCompilerMessageBundle.class,
			                                XSDCompilerMessageBundle.MESSAGE_RECURSIVE_EQUIVCLASS,
			                                ""));
            	return null;
                }
            substitutableFor.add(_EquivClass);
            _EquivClass = _computeSubstitutableFor(ncName, _EquivClass, node, workspace, baseIdentifier);
        }
        // For non zero equivClass, return the set - if not simply return null.
        if (substitutableFor.size() > 0)
            return substitutableFor;
        return null;
    }

    private QName _computeSubstitutableFor(
            String ncName,
            QName equivClass,
            ElementNode node,
            XSDWorkspace workspace,
            String baseIdentifier) throws WMDocumentException {
        QName _equivClass = null;
        // A head is found only if symbolize has already recorded its declaration.
        ElementNode substitutableFor = (ElementNode) workspace.elementDecls.get(equivClass);
        if (substitutableFor != null) {
            String newEquivClass = getSubstitutionGroup(substitutableFor);
            if (newEquivClass != null) {
                // The head's own substitutionGroup is resolved against the head's node, not
                // against the element being translated.
                _equivClass = computeQName(newEquivClass, substitutableFor, workspace, baseIdentifier);
            }
        } else {
            // No error for the XML Schema namespaces, whose elements are built in
            if ( ! XSD_NS.contains(equivClass.getNamespace()) ) {
                workspace.addError(baseIdentifier, getSource(node), "XSDC-011",
                    new LocalizedMessage(
                        XSDCompilerMessageBundle.class,
                        XSDCompilerMessageBundle.MESSAGE_MISSING_EQUIVCLASS_DECLARATION,
                        ""));
            }
        }
        // A null result ends the caller's chain, both when the head has no group and when it is
        // undeclared.
        return _equivClass;
    }

    private ContentType computeContentTypeUsingSubstitutableFor(HashSet substitutableFor,
    															XSDWorkspace workspace,
                                                                String baseIdentifier,
                                                                ElementNode context) throws WMDocumentException {
        ContentType contentType = null;
        if (substitutableFor != null) {
            Name nsuri = context.getNamespaceUri();
            Iterator it = substitutableFor.iterator();
            while (it.hasNext()) {
                QName equivClass = (QName) it.next();
                ElementNode equivClassDecl = (ElementNode) workspace.elementDecls.get(equivClass);
                if (equivClassDecl != null) {
                    Space localSpace = new Space();
                    super.translate(equivClassDecl, workspace, localSpace, baseIdentifier);
                    String type = equivClassDecl.getAttributeValue(null, TYPE);
                    if (type != null) {
                        QName computedQName = computeQName(type, equivClassDecl, workspace, baseIdentifier);
                        Type typeDef = (Type) workspace.types.get(computedQName);
                        if (typeDef != null) {
                            if (typeDef.getAbstractionType() == 2) {
                                WmComplexTypeRef ref = new WmComplexTypeRef (null, computedQName);
                                contentType = ref;
                            } else {
                                // The reference uses the namespace of the element being declared,
                                // taken from context, not that of the head.
                                contentType = DatatypeFactory.createReference(nsuri, computedQName);
                            }
                        } else if (BuiltIns.current().containsKey(computedQName)) {
                            contentType = DatatypeFactory.createReference(nsuri, computedQName);
                        } else {
                            workspace.addError(baseIdentifier, getSource(equivClassDecl), "XSDC-003",
                                new LocalizedMessage(
                                    XSDCompilerMessageBundle.class,
                                    XSDCompilerMessageBundle.MESSAGE_MISSING_DEFINITION,
                                    ""));
                        }
                    }
                    // Get the content type under consideration from the immediate space (i.e. it is an anonymous type)
                    else if (localSpace.getType() != null) {
                        contentType = localSpace.getType();
                    }
                    // The search stops at the first hit; an XSDC-003 recorded for one head does
                    // not stop the search through the later ones.
                    if (contentType != null)
                        return contentType;
                }
            }

        }
        if (contentType == null)
            contentType = createURTypeDefinition(context);
        return contentType;
    }

    /**
     * translate and the chain walk both read the group through this method, so an override in a
     * subclass changes both.
     */
    protected String getSubstitutionGroup(ElementNode node) throws WMDocumentException {
        return node.getAttributeValue(null, EQUIVCLASS);
    }

    /**
     * translate reads the nillable flag only through this overridable method.
     */
    protected String getNillable(ElementNode node) throws WMDocumentException {
        return node.getAttributeValue(null, NULLABLE);
    }
}
