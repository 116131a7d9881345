package com.wm.lang.schema.gen;

import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.Model;
import com.wm.lang.schema.TNSException;
import com.wm.lang.schema.WmElement;
import com.wm.lang.schema.gen.resources.GenMessageBundle;
import com.wm.lang.schema.util.HashSet;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;
import com.wm.util.Values;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
 * The state of one DTD compilation: the declarations translated so far, by
 * namespace, the schemas made from them, and the errors and warnings.
 */
class CompilerWorkspace
{
    Namespace ns;
    NSPackage pkg;
    NSName b2bQName;
    String targetNS;
    boolean createTransientSchemas;
    boolean returnSchemas;
    Locale locale;
    String schemaDomain;

    // the model of the particle translated last, the attributes of the current element
    Model model;
    Vector attributes = new Vector();
    Vector modelNames = new Vector();

    // the name translated last: has it a prefix, its namespace and local name
    boolean hasPrefix;
    String currentNS;
    String currentName;

    // prefix -> namespace from the xmlns attributes; the default namespace
    Hashtable nsDecls = new Hashtable();
    String defaultNS;

    HashSet elementsToBeDefined = new HashSet();
    java.util.HashSet definedElements = new java.util.HashSet();

    // namespace ("" for none) -> elements, in the order the namespaces appear
    Hashtable uriElements = new Hashtable();
    Vector uris = new Vector();

    Hashtable uriSchemaPairs = new Hashtable();
    NSSchema[] schemaArray;

    Vector errors = new Vector();
    Vector warnings = new Vector();

    String getSchemaDomain()
    {
        return schemaDomain;
    }

    static String key(String uri)
    {
        return (uri == null) ? "" : uri;
    }

    /**
     * Returns the namespace a prefix stands for, the default one for an
     * unprefixed element name, and none for an unprefixed attribute.
     */
    String resolvePrefix(String prefix, String localName, boolean element)
    {
        if (prefix == null) {
            return element ? (defaultNS != null ? defaultNS : targetNS) : null;
        }
        String uri = (String) nsDecls.get(prefix);
        if (uri == null) {
            addError(QName.create(null, prefix + ":" + localName), "DTDC-002",
                new LocalizedMessage(GenMessageBundle.class, GenMessageBundle.MESSAGE_UNDECLARED_PREFIX, "", prefix));
        }
        return uri;
    }

    void addElement(String uri, WmElement element)
    {
        Vector elements = (Vector) uriElements.get(key(uri));
        if (elements == null) {
            elements = new Vector();
            uriElements.put(key(uri), elements);
            uris.addElement(key(uri));
        }
        elements.addElement(element);
        QName name = QName.create(uri, element.getName());
        definedElements.add(name);
        elementsToBeDefined.remove(name);
    }

    Values entry(QName name, String code, LocalizedMessage message)
    {
        Values v = new Values(3);
        v.put("name", (name == null) ? "" : name.toString());
        v.put("errorCode", code);
        v.put("errorMessage", message.getLocalizedMessage(locale));
        return v;
    }

    void addError(QName name, String code, LocalizedMessage message)
    {
        errors.addElement(entry(name, code, message));
    }

    void addWarningWithNS(QName name, String code, LocalizedMessage message)
    {
        warnings.addElement(entry(name, code, message));
    }

    /**
     * Makes one schema for each namespace the elements are in; the first is
     * named by the compile's name, the others after it with a number.
     */
    void createSchemaArray()
    {
        schemaArray = new NSSchema[uris.size()];
        for (int i = 0; i < uris.size(); i++) {
            String uri = (String) uris.elementAt(i);
            String node = (b2bQName == null) ? "dtd" : b2bQName.getNodeName();
            NSName name = NSName.create((b2bQName == null) ? "transient" : b2bQName.getInterfaceName(), (i == 0) ? node : node + "_" + i);
            NSSchema schema = new NSSchema(ns, pkg, name, (uri.length() == 0) ? null : uri, schemaDomain);
            Vector elements = (Vector) uriElements.get(uri);
            for (int j = 0; j < elements.size(); j++) {
                WmElement element = (WmElement) elements.elementAt(j);
                try {
                    schema.put(element);
                }
                catch (TNSException e) {
                    addError(QName.create(schema.getTargetNamespace(), element.getName()), "DTDC-005",
                        new LocalizedMessage(GenMessageBundle.class, GenMessageBundle.MESSAGE_DUPLICATE_ELEMENT, "", e.getMessage()));
                }
            }
            uriSchemaPairs.put(uri, schema);
            schemaArray[i] = schema;
        }
    }

    /**
     * Drops the schemas left with no element (all theirs were declared elsewhere).
     */
    void cleanupURISchemaPairs()
    {
        Vector kept = new Vector();
        for (int i = 0; i < schemaArray.length; i++) {
            if (schemaArray[i].elements().hasMoreElements()) {
                kept.addElement(schemaArray[i]);
            }
            else {
                uriSchemaPairs.remove(key(schemaArray[i].getTargetNamespace()));
            }
        }
        schemaArray = new NSSchema[kept.size()];
        kept.copyInto(schemaArray);
    }

    static Values[] toArray(Vector v)
    {
        Values[] a = new Values[v.size()];
        v.copyInto(a);
        return a;
    }

    Values packageResults()
    {
        Values results = new Values();
        results.put("isSuccessful", Boolean.valueOf(errors.size() == 0));
        if (errors.size() > 0) {
            results.put("errors", toArray(errors));
        }
        if (warnings.size() > 0) {
            results.put("warnings", toArray(warnings));
        }
        if (returnSchemas) {
            results.put("schemaArray", schemaArray);
        }
        return results;
    }
}
