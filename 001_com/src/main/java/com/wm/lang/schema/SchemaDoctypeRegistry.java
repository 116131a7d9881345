package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.util.QName;

import java.util.HashMap;
import java.util.Iterator;

/** registry mapping schema qnames to document type names, per role and domain */ 
public class SchemaDoctypeRegistry {

    /**
     * One instance serves the whole process. Each map is keyed by domain and then by component
     * QName, giving the document type name. Access goes through static synchronized methods, which
     * lock the class.
     */
    static final SchemaDoctypeRegistry _sdr = new SchemaDoctypeRegistry();
    HashMap<String, HashMap<QName, NSName>> _legacyRecords = new HashMap<String, HashMap<QName, NSName>>();

    HashMap<String, HashMap<QName, NSName>> _complexTypes;
    HashMap<String, HashMap<QName, NSName>> _elements = new HashMap<String, HashMap<QName, NSName>>();
    HashMap<String, HashMap<QName, NSName>> _attributes;

    public static final SchemaDoctypeRegistry current() {
        return _sdr;
    }

    private SchemaDoctypeRegistry() {
        _complexTypes = new HashMap<String, HashMap<QName, NSName>>();
        _attributes = new HashMap<String, HashMap<QName, NSName>>();
    }

    /**
     * @param rec
     *            the nsField registered to schemaDoctypeRegistry
     * @return false if register was unsuccessful true if successful
     */
    public static final synchronized boolean register(NSField rec) {
        boolean successful = false;

        // The record is locked while the class lock is already held, so both locks are always
        // taken in the order class, then record.
        synchronized (rec) {
            /** if the record is a document type called legacyRecord for backwards compatibility */
            if (rec.role() == 0) {
                QName qn = rec.getSchemaTypeName();
                /** if the type name isn't in the fragment, we can't register/resolve it */
                if (qn == null) {
                    return true;
                }
                successful = register(qn, rec.getNSName(), rec.getDocTypeDomain(), current()._legacyRecords);
                return successful;
            }
            /** otherwise the record maps to an xmlnode named schemaComponent */
            else {
                HashMap<String, HashMap<QName, NSName>> roleData = null;
                /** decide which hashmap is the correct container */
                /** records are mapped by name within domain type within role */
                if (rec.role() == 5)
                    roleData = current()._attributes;
                else if (rec.role() == 3)
                    roleData = current()._complexTypes;
                else if (rec.role() == 1 || rec.role() == 11)
                    roleData = current()._elements;
                else
                /** our registry doesn't store records for this role */
                    return true;

                QName qn = rec.getSchemaComponentName();
                if (roleData != null)
                    successful = register(qn, rec.getNSName(), rec.getDocTypeDomain(), roleData);
                return successful;
            }
        }
    }

    /**
     * @param rec
     *            the nsField registered to schemaDoctypeRegistry
     * @return false if unregister was unsuccessful (unable to locate rec)
     */
    public static final synchronized boolean unregister(NSField rec) {
        boolean successful = false;

        synchronized (rec) {
            /** legacy records are unregistered by their qualified type attribute */
            if (rec.role() == 0) {
                QName qn = rec.getSchemaTypeName();
                /** if the type name isn't in the fragment, we can't register/resolve it */
                if (qn == null) {
                    return true;
                } else {
                    successful = unregister(qn, rec.getNSName(), rec.getDocTypeDomain(), current()._legacyRecords);
                    return successful;
                }
            }
            /** otherwise the record maps to an xmlnode named schemaComponent */
            else {
                HashMap<String, HashMap<QName, NSName>> roleData = null;
                /** decide which hashmap is the correct container */
                /** records are mapped by name within domain type within role */
                if (rec.role() == 5)
                    roleData = current()._attributes;
                else if (rec.role() == 3)
                    roleData = current()._complexTypes;
                else if (rec.role() == 1 || rec.role() == 11)
                    roleData = current()._elements;
                else
                        /** our registry doesn't store records for this role */
                        return true;

                QName qn = rec.getSchemaComponentName();
                successful = unregister(qn, rec.getNSName(), rec.getDocTypeDomain(), roleData);
                return successful;
            }
        }
    }

    /**
     * adds the mapping between rec and the qname for the given domain and
     * role
     */
    static final boolean register(QName qn, NSName nsn, String domain,
            HashMap<String, HashMap<QName, NSName>> roleData) {
        // The per-domain map is created on first use. A second registration of the same QName in a
        // domain replaces the first.
        HashMap<QName, NSName> map = null;
        map = roleData.get(domain);
        if (map == null) {
            map = new HashMap<QName, NSName>();
            roleData.put(domain, map);
        }
        map.put(qn, nsn);
        return true;
    }

    /**
     * removes the mapping between rec and the qname for the given domain and
     * role
     */
    static final boolean unregister(QName qn, NSName nsn, String domain,
            HashMap<String, HashMap<QName, NSName>> roleData) {
        HashMap<QName, NSName> map = null;
        map = roleData.get(domain);
        // A null domain or an unknown domain returns false. A mapping is removed only while it
        // still points at nsn, so a later registration by another record survives. The method
        // returns true even when nothing was removed.
        if (domain == null || map == null)
            return false;
        else {
            NSName old = map.get(qn);
            if ((old != null) && (old.equals(nsn))) {
                map.remove(qn);
            }
        }

        return true;
    }

    /** returns the nsName of the schema mapped to the given domain */
    public static synchronized NSName resolve(QName qn, NSRecord rec) {
        String domain = rec.getDocTypeDomain();
        HashMap<QName, NSName> map = null;

        map = current()._legacyRecords.get(domain);
        if (map == null) {
            return null;
        } else
            return map.get(qn);
    }

    /** returns the nsName of the schema mapped to the given domain */
    public static NSName resolve(QName qn, NSField rec, int role) {
        String domain = rec.getDocTypeDomain();
        return resolve(qn, domain, role);
    }

    /** returns the nsName of the schema mapped to the given domain */
    public static synchronized NSName resolve(QName qn, String domain, int role) {
        HashMap<QName, NSName> map = null;
        HashMap<String, HashMap<QName, NSName>> roleData = null;

        // Only roles 5, 3, 1 and 11 select a map.
        if (role == 5)
            roleData = current()._attributes;
        if (role == 3)
            roleData = current()._complexTypes;
        if ((role == 1) || (role == 11))
            roleData = current()._elements;

        map = roleData.get(domain);
        if (map == null) {
            return null;
        } else
            return map.get(qn);
    }

    /*
     * methods for loading and saving the registry as IData
     */

    public static synchronized void setDomainIData(IData idata) {
        // Sections that are absent leave the matching role map untouched.
        IDataCursor cursor = idata.getCursor();
        if (cursor.first("legacyRecords"))
            setRoleIData((IData) cursor.getValue(), current()._legacyRecords);

        if (cursor.first("elements"))
            setRoleIData((IData) cursor.getValue(), current()._elements);

        if (cursor.first("complexTypes"))
            setRoleIData((IData) cursor.getValue(), current()._complexTypes);

        if (cursor.first("attributes"))
            setRoleIData((IData) cursor.getValue(), current()._attributes);
    }

    public static synchronized void setRoleIData(IData idata, HashMap<String, HashMap<QName, NSName>> roleData) {
        HashMap<QName, NSName> map = null;
        IDataCursor cursor = idata.getCursor();
        if (cursor.first()) {

            String name = cursor.getKey();
            // Only domains present in the input are overwritten; other domains keep their entries.
            map = roleData.get(name);
            if (map == null) {
                map = new HashMap<QName, NSName>();
                roleData.put(name, map);
            }
            setMap((IData) cursor.getValue(), map);

            while (cursor.next()) {
                name = cursor.getKey();
                map = roleData.get(name);
                if (map == null) {
                    map = new HashMap<QName, NSName>();
                    roleData.put(name, map);
                }
                setMap((IData) cursor.getValue(), map);
            }
        }
    }

    static synchronized void setMap(IData data, HashMap<QName, NSName> map) {
        // Replaces the whole domain map rather than merging into it.
        map.clear();
        IDataCursor cursor = data.getCursor();
        if (cursor.first()) {
            String qn = cursor.getKey();
            // Every key must contain '#' at index 1 or later, or substring throws. The text after
            // '#' becomes the first argument to QName.create.
            int i = qn.indexOf('#');
            map.put(QName.create(qn.substring(i + 1), qn.substring(0, i - 1)), NSName.create((String) cursor.getValue()));
            while (cursor.next()) {
                qn = cursor.getKey();
                i = qn.indexOf('#');
                map.put(QName.create(qn.substring(i + 1), qn.substring(0, i - 1)), NSName.create((String) cursor
                        .getValue()));
            }
        }
    }

    /**
     * Section names match those read by setDomainIData, so the output can be loaded back.
     */
    public static synchronized IData getDomainIData() {
        IData data = IDataFactory.create();
        IDataCursor idc = data.getCursor();
        IData temp;
        temp = getRoleIData(current()._legacyRecords);
        idc.insertAfter("legacyRecords", temp);
        temp = getRoleIData(current()._elements);
        idc.insertAfter("elements", temp);
        temp = getRoleIData(current()._complexTypes);
        idc.insertAfter("complexTypes", temp);
        temp = getRoleIData(current()._attributes);
        idc.insertAfter("attributes", temp);

        return data;
    }

    public static synchronized IData getRoleIData(HashMap<String, HashMap<QName, NSName>> roleData) {
        IData data = IDataFactory.create();
        IDataCursor idc = data.getCursor();
        IData temp;
        for (String key : roleData.keySet()) {
            temp = getMap(roleData.get(key));
            idc.insertAfter(key, temp);
        }
        idc.destroy();
        return data;
    }

    static synchronized IData getMap(HashMap<QName, NSName> map) {
        QName key;
        // Produces one row per entry: the QName's string form and the NSName's string form.
        Object[][] table = new Object[map.size()][2];
        int i = 0;

        for (Iterator<QName> keys = map.keySet().iterator(); keys
                .hasNext();) {
            key = keys.next();
            table[i][0] = key.toString();
            table[i++][1] = map.get(key).toString();
        }
        return (IDataFactory.create(table));
    }

}
