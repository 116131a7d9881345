package com.wm.lang.schema.gen;

import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.ComplexModel;
import com.wm.lang.schema.Model;
import com.wm.lang.schema.SchemaRegistry;
import com.wm.lang.schema.gen.resources.GenMessageBundle;
import com.wm.lang.schema.util.Iterator;
import com.wm.lang.xml.AttributeDef;
import com.wm.lang.xml.ContentParticle;
import com.wm.lang.xml.ContentParticleName;
import com.wm.lang.xml.ContentParticleSet;
import com.wm.lang.xml.DTD;
import com.wm.lang.xml.Document;
import com.wm.lang.xml.ElementDef;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xml.XmlUtil;
import com.wm.util.LocalizedMessage;
import com.wm.util.Name;
import com.wm.util.QName;
import com.wm.util.Values;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

/**
 * Compiles a DTD into schemas through a CompilerWorkspace. Every public entry point ends in the
 * private nine-argument compile, defaulting the locale to the JVM default and the system ID to
 * null when not given.
 */
public class DTDCompiler
{
    /**
     * Filled on first use by getExpressions and indexed by the values from getDefinitionType.
     */
    static Expression[] _expressions;


    /**
     * Compile the DTD found at the provided URL into transient schemas
     *
     * @param ns is the current NS of the server
     * @param url the URL of the dtd
     * @throws IOException,
     *         WMDocumentException,
     *         Exception
     */
    public static final NSSchema[] compileIntoTransientSchemas(com.wm.lang.ns.Namespace ns, String url)
        throws WMDocumentException, IOException, Exception
    {
        DTD dtd = constructDTDUsingURL(url);

        // A document without a DTD is reported here as a WMDocumentException rather than reaching
        // the compiler.
        if (dtd == null)
        {
            throw new WMDocumentException(
                GenMessageBundle.class,
                GenMessageBundle.MESSAGE_DTD_NOTFOUND,
                "");
        }

        // Both flags are true, so nothing is registered on the server and the results carry the
        // schemas under "schemaArray".
        Values results = compile(ns, null, null, null, dtd, true, true);
        boolean isSuccessful = results.getBoolean("isSuccessful");

        if (isSuccessful) {
            return (NSSchema[]) results.get("schemaArray");
        }
        else {
            // On failure the exception text holds the message, the status line, and every error
            // and warning.
            throw new Exception(format(results));
        }
    }


    /**
     * A helper method to convert the compiler results.
     *
     * @param values the values to treat
     * @return the string result
     */
    private static final String format(Values values)
    {
        StringBuffer sb = new StringBuffer();
        String message = values.getString("message");
        boolean result;

        if (message != null) {
            sb.append(values.getString("message"));
            sb.append('\n');
        }

        // isValid takes precedence over isSuccessful when both keys are present.
        if (values.containsKey("isValid")) {
            result = values.getBoolean("isValid");
        }
        else {
            result = values.getBoolean("isSuccessful");
        }

        if (result) {
            sb.append("SUCCESSFUL ------- \n");
        }
        else {
            sb.append("FAILED --------- \n");
        }

        // Each entry prints as "ERROR[i]" followed by one tab-indented "key: value" line per field
        // and a blank line; warnings use the same layout.
        Values[] errors = values.getValuesArray("errors");
        int i;

        if (errors != null) {
            for (i = 0; i < errors.length; i++) {
                sb.append("ERROR[" + i + "]\n");

                Values error = errors[i];
                Enumeration keys = error.keys();

                while (keys.hasMoreElements()) {
                    String key = (String) keys.nextElement();
                    sb.append("\t" + key + ": " + error.get(key) + '\n');
                }

                sb.append('\n');
            }
        }

        Values[] warnings = values.getValuesArray("warnings");

        if (warnings != null) {
            for (i = 0; i < warnings.length; i++) {
                sb.append("WARNINGS [" + i + "]\n");

                Values warning = warnings[i];
                Enumeration keys = warning.keys();

                while (keys.hasMoreElements()) {
                    String key = (String) keys.nextElement();
                    sb.append("\t" + key + ": " + warning.get(key) + '\n');
                }

                sb.append('\n');
            }
        }

        return sb.toString();
    }


    /**
     * Compiles the string representation of a dtd
     */
    public final static Values compile(
        com.wm.lang.ns.Namespace ns,
        NSPackage pkg,
        NSName b2bQName,
        String targetNS,
        String dtdString)
        throws IOException, WMDocumentException
    {
        // With no system ID, formalize never marks the registered schemas unmodifiable.
        return DTDCompiler.compile(ns, pkg, b2bQName, targetNS, dtdString, Locale.getDefault(), null);
    }


    /**
     * Compiles the string representation of a dtd
     *
     * @param ns The current namespace of the server.
     * @param pkg The schema's package.
     * @param b2bQName The b2b QName.
     * @param targetNS The schema's targetNS.
     * @param dtdString the string representation of the dtd.
     * @param locale the locale.
     * @param systemId the system ID.
     * @return Values an instance of the result (Values object).
     * @throws IOException
     */
    public final static Values compile(com.wm.lang.ns.Namespace ns,
                                       NSPackage           pkg,
                                       NSName              b2bQName,
                                       String              targetNS,
                                       String              dtdString,
                                       Locale              locale,
                                       String              systemId)
        throws IOException, WMDocumentException
    {
        // Both flags are false, so the compiled schemas are registered on the server.
        return compile(ns, pkg, b2bQName, targetNS, dtdString, false, false, locale, systemId);
    }


    /**
     * Compiles the string representation of a dtd
     *
     * @param ns The current namespace of the server.
     * @param pkg The schema's package.
     * @param b2bQName The b2b QName.
     * @param targetNS The schema's targetNS.
     * @param dtdString the string representation of the dtd.
     * @param createTransientSchemas <tt>true</tt> if the schemas must not be registered on the server.
     * @param returnSchemas <tt>true</tt> if we have to get the schemas.
     * @return Values an instance of the result (Values object).
     * @throws IOException
     */
    public final static Values compile(com.wm.lang.ns.Namespace ns,
                                       NSPackage           pkg,
                                       NSName              b2bQName,
                                       String              targetNS,
                                       String              dtdString,
                                       boolean             createTransientSchemas,
                                       boolean             returnSchemas)
        throws IOException, WMDocumentException
    {
        return compile(ns, pkg, b2bQName, targetNS, dtdString, createTransientSchemas, returnSchemas, Locale.getDefault(), null);
    }


    /**
     * Compiles the string representation of a dtd
     *
     * @param ns The current namespace of the server.
     * @param pkg The schema's package.
     * @param b2bQName The b2b QName.
     * @param targetNS The schema's targetNS.
     * @param dtdString the string representation of the dtd.
     * @param createTransientSchemas <tt>true</tt> if the schemas must not be registered on the server.
     * @param returnSchemas <tt>true</tt> if we have to get the schemas.
     * @param locale the locale.
     * @param systemId the system ID.
     * @return Values an instance of the result (Values object).
     * @throws IOException
     */
    public final static Values compile(com.wm.lang.ns.Namespace ns,
                                       NSPackage           pkg,
                                       NSName              b2bQName,
                                       String              targetNS,
                                       String              dtdString,
                                       boolean             createTransientSchemas,
                                       boolean             returnSchemas,
                                       Locale              locale,
                                       String              systemId)
        throws IOException, WMDocumentException
    {
        // build the dtd
        DTD dtd = constructDTD(dtdString);

        // compile into CompilerWorkspace
        return compile(ns, pkg, b2bQName, targetNS, dtd, createTransientSchemas, returnSchemas, locale, systemId);
    }


    /**
     * Compiles the dtd found at the given URL
     *
     * @param ns The current namespace of the server.
     * @param pkg The schema's package.
     * @param b2bQName The b2b QName.
     * @param targetNS The schema's targetNS.
     * @param url the URL of the dtd.
     * @return Values an instance of the result (Values object).
     * @throws IOException
     */
    public final static Values compileUsingURL(
        com.wm.lang.ns.Namespace ns,
        NSPackage pkg,
        NSName b2bQName,
        String targetNS,
        String url)
        throws IOException, WMDocumentException
    {
        return compileUsingURL(ns, pkg, b2bQName, targetNS, url, Locale.getDefault(), null);
    }


    /**
     * A non-null system ID is recorded as each schema's origin URI and makes the registered
     * schemas unmodifiable.
     */
    public final static Values compileUsingURL(
        com.wm.lang.ns.Namespace ns,
        NSPackage pkg,
        NSName b2bQName,
        String targetNS,
        String url,
        Locale locale,
        String systemID)
        throws IOException, WMDocumentException
    {
        DTD dtd = constructDTDUsingURL(url);
        return compile(ns, pkg, b2bQName, targetNS, dtd, false, false, locale, systemID);
    }


    /**
     * Compiles a dtd
     *
     * @param ns The current namespace of the server.
     * @param pkg The schema's package.
     * @param b2bQName The b2b QName.
     * @param targetNS The schema's targetNS.
     * @param dtd the dtd.
     * @param createTransientSchemas <tt>true</tt> if the schemas must not be registered on the server.
     * @param returnSchemas <tt>true</tt> if we have to get the schemas.
     * @return Values an instance of the result (Values object).
     * @throws IOException
     */
    private final static Values compile(
        com.wm.lang.ns.Namespace ns,
        NSPackage pkg,
        NSName b2bQName,
        String targetNS,
        DTD dtd,
        boolean createTransientSchemas,
        boolean returnSchemas)
        throws IOException, WMDocumentException
    {
        return compile(ns, pkg, b2bQName, targetNS, dtd, createTransientSchemas, returnSchemas, Locale.getDefault(), null);
    }


    /**
     * Compiles a dtd
     */
    private final static Values compile(
        com.wm.lang.ns.Namespace ns,
        NSPackage pkg,
        NSName b2bQName,
        String targetNS,
        DTD dtd,
        boolean createTransientSchemas,
        boolean returnSchemas,
        Locale locale,
        String systemID)
        throws IOException, WMDocumentException
    {
        // Each call builds its own workspace; only the static expression table is reused between
        // compilations.
        CompilerWorkspace w = new CompilerWorkspace();
        w.ns = ns;                   // Current namespace
        w.pkg = pkg;                 // NSPackage object
        w.b2bQName = b2bQName;       // b2bQName of the schema
        w.targetNS = targetNS;       // TargetNS of the schema
        w.createTransientSchemas = createTransientSchemas;
        w.returnSchemas = returnSchemas;
        w.locale = locale;

        // Walks every attribute of every element before any translation, so namespace declarations
        // anywhere in the DTD are gathered before generateSchema runs, whatever the element order.
        DTDCompiler.collectNSDecls(dtd, w);
        DTDCompiler.generateSchema(dtd, w);

        // CREATE NSSCHEMA ARRAYS
        w.createSchemaArray();

        // ADDRESS NSSCHEMA DUPLICATES
        w.cleanupURISchemaPairs();

        if (!w.createTransientSchemas) {
            // Runs after the duplicate cleanup, so only the remaining URI/schema pairs are
            // registered.
            formalize(ns, w.uriSchemaPairs.elements(), systemID);
        }

        // RETURN RESULTS
        return w.packageResults();
    }


    /**
     * A private method helper.
     *
     * @param url the URL of the dtd.
     * @return DTD the object DTD.
     */
    final static DTD constructDTDUsingURL(String url) throws IOException, WMDocumentException
    {
        Document doc = XmlUtil.urlToDocument(url);
        return doc.getDTD();
    }

    /**
     * A private method helper.
     *
     * @param dtdString the dtd.
     * @return DTD the object DTD.
     */
    final static DTD constructDTD(String dtdString) throws IOException, WMDocumentException
    {
        Document doc = new Document(dtdString, null, null, true, true);

        return doc.getDTD();
    }


    /**
     * A private method helper to collect the NS decls.
     */
    final static void collectNSDecls(DTD dtd, CompilerWorkspace workspace)
    {
        Enumeration eDefs = dtd.getElementDefs();

        // A DTD without element definitions contributes no namespace declarations.
        if (eDefs == null) {
            return;
        }

        for (  ; eDefs.hasMoreElements() ; ) {

            ElementDef elementDef = (ElementDef) eDefs.nextElement();

            if (elementDef == null) {
                continue;
            }

            Enumeration aDefs = elementDef.getAttributeDefs();

            if (aDefs == null) {
                continue;
            }

            for (  ; aDefs.hasMoreElements() ; ) {

                AttributeDef attributeDef = (AttributeDef) aDefs.nextElement();

                if (attributeDef == null) {
                    continue;
                }

                // Namespace declaration attributes and ordinary attributes both reach
                // collectNSDecls here, each through the expression for its own type.
                DTDCompiler.getExpression(DTDCompiler.getDefinitionType(attributeDef)).collectNSDecls(attributeDef, workspace);
            }
        }
    }


    /**
     * A private method helper to generate the schema.
     *
     * @param dtd the dtd to treat.
     * @param workspace the workspace used for the compilation.
     * @throws IOException
     */
    final static void generateSchema(DTD dtd, CompilerWorkspace workspace)
        throws IOException, WMDocumentException
    {
        ContentParticle contentParticle;
        Expression expression;
        Enumeration aEnum, eEnum;
        Object elementDef, attributeDef;

        // Acts as an if: the body returns, so the loop runs at most once. A DTD with no element
        // definitions records error DTDC-001 and stops generation.
        for (eEnum = dtd.getElementDefs() ; eEnum == null ; ) {
            workspace.addError(null,
                "DTDC-001",
                new LocalizedMessage(GenMessageBundle.class, GenMessageBundle.MESSAGE_EMPTY_DTD, ""));
            return;
        }

        for (  ; eEnum.hasMoreElements() ; ) {

            elementDef = eEnum.nextElement();

            if (elementDef == null) {
                continue;
            }

            // generate simple types of the attributes
            for (aEnum = ((ElementDef) elementDef).getAttributeDefs() ; aEnum != null ; ) {
                for (  ; aEnum.hasMoreElements() ; ) {

                    attributeDef = (AttributeDef) aEnum.nextElement();

                    if (attributeDef == null) {
                        continue;
                    }

                    expression = DTDCompiler.getExpression(DTDCompiler.getDefinitionType(attributeDef));
                    expression.translate(attributeDef, workspace);
                }

                break;
            }

            // generate complex type
            contentParticle = ((ElementDef) elementDef).getContentParticle();
            // Leaves the content model in workspace.model just before the element expression
            // translates.
            processContentParticle(contentParticle, workspace);
            expression = DTDCompiler.getExpression(DTDCompiler.getDefinitionType(elementDef));
            expression.translate(elementDef, workspace);
        }

        // warn about missing definitions
        checkForMissingDefinitions(workspace);
    }


    /**
     * A private method helper to create a content particle.
     *
     * @param particle the particle.
     * @param workspace the current workspace.
     */
    final static void processContentParticle(
        ContentParticle particle, CompilerWorkspace workspace)
    {
        // No content particle, probably empty element
        if (particle == null) {
            // Leaves workspace.model null for the caller; a parent set still records that null
            // among its child models.
            workspace.model = null;
            return;
        }

        Enumeration enumeration;
        Expression expression;
        ComplexModel cModel;

        Vector models = null;
        int particleType = particle.getType();

        // type 0 is a plain name particle, anything else is a set with children
        if (particleType != 0) {
            models = new Vector();
            enumeration = ((ContentParticleSet) particle).getChildren().elements();

            if (enumeration != null) {
                for (  ; enumeration.hasMoreElements() ; ) {

                    // Each recursive call leaves its result in workspace.model, so the result is
                    // captured right after the call, before the next sibling overwrites it.
                    processContentParticle(
                        (ContentParticle) enumeration.nextElement(),
                        workspace);

                    models.addElement(workspace.model);
                }
            }
        }

        // translate the particle itself
        expression = getExpression(
            getDefinitionType(particle));

        // Must run after the children: translating the set replaces workspace.model with the
        // ComplexModel that receives the collected child models. On return, workspace.model holds
        // this particle's model for the caller.
        expression.translate(particle, workspace);

        if (particleType != 0) {
            cModel = (ComplexModel) workspace.model;

            for (int i = 0, size = models.size(); i < size; i++) {
                cModel.addModel((Model) models.elementAt(i));
            }

            models.removeAllElements();
            models = null;
        }
    }


    /*
     * Adds warnings for all elements missing definitions
     */
    final static void checkForMissingDefinitions(CompilerWorkspace workspace)
    {
        // Returns early when no names are pending.
        if (workspace.elementsToBeDefined.size() == 0) {
            return;
        }

        QName qName;
        String xmlns;

        for (
            Iterator iterator = workspace.elementsToBeDefined.iterator();
            iterator.hasNext();
            )
        {

            qName = (QName) iterator.next();
            xmlns = qName.getNamespace();

            // A warning is added when the name has no namespace, or when no schema in that target
            // namespace, within the workspace's schema domain, already holds the local name.
            if (xmlns == null
                || (
                    xmlns != null
                    && !NSSchema.containsInTargetNamespace(
                        workspace.ns, xmlns, qName.getNCName(), 1, workspace.getSchemaDomain())))
            {

                workspace.addWarningWithNS(
                    qName,
                    "DTDC-004",
                    new LocalizedMessage(
                        GenMessageBundle.class,
                        GenMessageBundle.MESSAGE_EMPTY_DTD,
                        ""));
            }
        }
    }


    /**
     * A private method helper to save the schemas.
     *
     * @param schemas represents the enumeration of the schemas to save.
     * @param systemID the system ID of the dtd.
     */
    final static void formalize(
        com.wm.lang.ns.Namespace ns,
        Enumeration schemas,
        String systemID)
    {
        NSSchema aSchema;

        while (schemas.hasMoreElements()) {

            aSchema = (NSSchema) schemas.nextElement();
            // The origin URI is set even when systemID is null; only a non-null systemID makes the
            // schema unmodifiable.
            aSchema.setOriginURI(systemID);

            if (systemID != null) {
                aSchema.setModifiable(false);
            }

            try {
                ns.registerSchema(aSchema);
            }
            catch (NSException e) {}
            // SchemaRegistry registration happens whether or not ns.registerSchema threw.
            SchemaRegistry.register(aSchema);
        }
    }


    /**
     * The table is created on the first call and shared by every compilation afterwards.
     */
    final static Expression[] getExpressions()
    {
        if (_expressions == null) {
            _expressions = Expression.createExpressions();
        }

        return _expressions;
    }


    /**
     * Out-of-range types yield null. Callers here call translate or collectNSDecls on the result
     * directly, so every type returned by getDefinitionType must fall inside the table.
     */
    final static Expression getExpression(int expressionType)
    {
        Expression[] expressions = getExpressions();

        if ((expressionType >= 0) && (expressionType < expressions.length)) {
            return expressions[expressionType];
        }

        return null;
    }


    final static int getDefinitionType(Object definition)
    {
        // Null and any unrecognised object share type 5.
        if (definition == null) {
            return 5;
        }

        if (definition instanceof AttributeDef) {
            // it's an attribute expression, but it could be a namespace declaration
            AttributeDef attrDef = (AttributeDef) definition;
            Name prefix = attrDef.getNSPrefix();
            Name localName = attrDef.getLocalName();

            // An attribute named xmlns, or one with the xmlns prefix as in xmlns:x, is a namespace
            // declaration and gets type 3 instead of the ordinary attribute type 2.
            if ((prefix != null &&
                    prefix.equals(Expression.KEY_XMLNS))
                ||
                (localName != null &&
                    localName.equals(Expression.KEY_XMLNS)))
            {

                return 3;
            }
            else {
                return 2;
            }
        }
        else if (definition instanceof ContentParticle) {
            // The name particle test sits inside the ContentParticle branch; every other particle
            // maps to 0.
            if (definition instanceof ContentParticleName) {
                return 4;
            }
            else {
                return 0;
            }
        }
        else if (definition instanceof ElementDef) {
            return 1;
        }

        return 5;
    }
}
