/*
 * Reads and writes XML metadata held inside an IData document: attribute values are stored
 * directly under a tag's full name, while namespace prefix maps and instance properties live in
 * two reserved sub-documents keyed "*namespace" and "*instance". The public getters look up the
 * reserved sub-document without creating it and then descend into the entry for the element's full
 * name. That entry is a single IData for a simple element, or an Object[] of IData, indexed by
 * occurrence, for a repeating one. The setters create the reserved sub-document on demand and
 * write or remove one key. After a removal (a null value) they drop the element entry and then the
 * reserved sub-document once either is left empty.
 */
package com.wm.data.util;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.XmlDataAttributeTag;
import com.wm.data.XmlDataElementTag;

/**
 * Encapsulates frequent IData operations gathered as convenience methods.
 */
public class XmlDataUtil {
  
  /**
   * Key of the reserved sub-document holding namespace prefix maps; findNamespaceMeta inserts it
   * ahead of every other key.
   */
  static final String NAMESPACE = "*namespace";
  
  /**
   * Key of the reserved sub-document holding instance properties; it goes right after the
   * namespace entry when that exists, else first.
   */
  static final String INSTANCE = "*instance";
  
  /**
   * Returns the value under the tag's full name only when it is a String; a missing key or a value
   * of any other type gives null.
   */
  public static String getAttributeValue(IData data, XmlDataAttributeTag tag) {
    IDataCursor idc = data.getCursor();
    if (idc.first(tag.getFullName())) {
      Object o = idc.getValue();
      if (o instanceof String) {
        idc.destroy();
        return (String)o;
      }
    }
    idc.destroy();
    return null;
  }

  /**
   * A null value deletes an existing entry; when the key is absent the else branch appends the
   * pair without checking value, so a null can be stored.
   */
  public static void setAttributeValue(IData data, XmlDataAttributeTag tag, String value) {
    IDataCursor idc = data.getCursor();
    if (idc.first(tag.getFullName())) {
      if (value == null) {
        idc.delete();
      } else {
        idc.setValue(value);
      }
    } else {
      // Moving to the last key makes insertAfter append the new attribute at the end of the
      // document.
      idc.last();
      idc.insertAfter(tag.getFullName(), value);
    }
    idc.destroy();
  }
  
  /**
   * Gives the namespace bound to one prefix for a simple element, or null when the namespace
   * sub-document, the element entry or the prefix is missing.
   */
  public static String getNamespacePrefix(IData data, XmlDataElementTag tag, String prefix) {
    IData nsIData = findNamespaceMeta(data, false);
    if (nsIData == null) return null;
    return (String)processSimpleGetValue(nsIData, tag, prefix);
  }

  public static String getNamespacePrefix(IData data, XmlDataElementTag tag, int index, String prefix) {
    IData nsIData = findNamespaceMeta(data, false);
    if (nsIData == null) return null;
    return (String)processRepeatingGetValue(nsIData, tag, index, prefix);
  }

  /**
   * Passing a null key returns the element's whole prefix map instead of a single namespace.
   */
  public static IData getNamespacePrefixes(IData data, XmlDataElementTag tag) {
    IData nsIData = findNamespaceMeta(data, false);
    if (nsIData == null) return null;
    return (IData)processSimpleGetValue(nsIData, tag, null);
  }
    
  public static IData getNamespacePrefixes(IData data, XmlDataElementTag tag, int index) {
    IData nsIData = findNamespaceMeta(data, false);
    if (nsIData == null) return null;
    return (IData)processRepeatingGetValue(nsIData, tag, index, null);
  }
  
  /**
   * A null namespace removes the prefix; the cleanup then drops "*namespace" if that removal left
   * it without keys.
   */
  public static void setNamespacePrefix(IData data, XmlDataElementTag tag, String prefix, String namespace) {
    IData nsIData = findNamespaceMeta(data, true);
    if (nsIData == null) return;
    processSimpleSetValue(nsIData, tag, prefix, namespace);
    
    if (namespace == null) {
      removeEmptyNamespaceMeta(data);
    }
  }

  public static void setNamespacePrefix(IData data, XmlDataElementTag tag, int index, String prefix, String namespace) {
    IData nsIData = findNamespaceMeta(data, true);
    if (nsIData == null) return;
    processRepeatingSetValue(nsIData, tag, index, prefix, namespace);
    
    if (namespace == null) {
      removeEmptyNamespaceMeta(data);
    }
  }
  
  public static String getInstanceProp(IData data, XmlDataElementTag tag, String xsitag) {
    IData nsIData = findInstanceMeta(data, false);
    if (nsIData == null) return null;
    return (String)processSimpleGetValue(nsIData, tag, xsitag);
  }
  
  /**
   * Returns the whole IData stored at position index of the repeating element's entry.
   */
  public static IData getInstanceProp(IData data, XmlDataElementTag tag, int index, String xsitag) {
    IData nsIData = findInstanceMeta(data, false);
    if (nsIData == null) return null;
    return (IData)processRepeatingGetValue(nsIData, tag, index, null);
  }

  public static void setInstanceProp(IData data, XmlDataElementTag tag, String xsitag, String xsivalue) {
    IData nsIData = findInstanceMeta(data, true);
    if (nsIData == null) return;
    processSimpleSetValue(nsIData, tag, xsitag, xsivalue);
    
    if (xsivalue == null) {
      removeEmptyInstanceMeta(data);
    }
  }
  
  public static void setInstanceProp(IData data, XmlDataElementTag tag, int index, String xsitag, String xsivalue) {
    IData nsIData = findInstanceMeta(data, true);
    if (nsIData == null) return;
    processRepeatingSetValue(nsIData, tag, index, xsitag, xsivalue);
    
    if (xsivalue == null) {
      removeEmptyInstanceMeta(data);
    }
  }
  
  /**
   * Shared simple-element getter: the element entry must be an IData, otherwise null. A null key
   * returns that IData itself; any other key returns only a String value found under it.
   */
  static Object processSimpleGetValue(IData nsIData, XmlDataElementTag tag, String key) {
    IDataCursor idc = nsIData.getCursor();
    IData elementNsData = null;
    
    if (idc.first(tag.getFullName())) {
      Object o = idc.getValue();
      if (o instanceof IData) {
        elementNsData = (IData)o;
      } else {
        idc.destroy();
        return null;
      }
    } else {
      idc.destroy();
      return null;
    }
    idc.destroy();
    
    if (key == null) {
      return elementNsData;
    }
    
    Object value = null;
    idc = elementNsData.getCursor();
    if (idc.first(key)) {
      value = idc.getValue();
      idc.destroy();
    }
    if (value != null && value instanceof String) {
      return (String)value;
    }
    return null;
  }

  /**
   * Repeating counterpart: the entry must be an Object[] and index must be below its length, so an
   * array of length 2 with index 2 gives null. The slot must hold an IData; a null prefix returns
   * it, otherwise the String under prefix or null.
   */
  static Object processRepeatingGetValue(IData nsIData, XmlDataElementTag tag, int index, String prefix) {
    IDataCursor idc = nsIData.getCursor();
    Object[] elementNsData = null;
    
    if (idc.first(tag.getFullName())) {
      Object o = idc.getValue();
      if (o instanceof Object[]) {
          elementNsData = (Object[])o;
          if (index >= elementNsData.length) {
            return null;
          }
      } else {
        idc.destroy();
        return null;
      }
    } else {
      idc.destroy();
      return null;
    }
    idc.destroy();
    
    Object o = elementNsData[index];
    IData itemData = null;
    if (o == null) {
      return null;
    } else if (o instanceof IData) {
      itemData = (IData)o;
    } else {
      return null;
    }
    
    if (prefix == null) {
      return itemData;
    }
    
    String returnValue = null;
    idc = itemData.getCursor();
    if (idc.first(prefix)) {
      o = idc.getValue(); 
      if (o instanceof String) {
        returnValue = (String)o;
      }
    }
    idc.destroy();
    return returnValue;
  }

  /**
   * Writes key=value into the element's IData. When value is non-null and the entry is missing or
   * not an IData, a new IData is created, replacing any other value there. A null value with no
   * usable entry changes nothing.
   */
  static void processSimpleSetValue(IData nsIData, XmlDataElementTag tag, String key, String value) {
    IDataCursor idc = nsIData.getCursor();
    IData elementNsData = null;
    
    if (idc.first(tag.getFullName())) {
      Object o = idc.getValue();
      if (o instanceof IData) {
        elementNsData = (IData)o;
      } else if (value != null) {
        elementNsData = IDataFactory.create();
        idc.setValue(elementNsData);
      } else {
        idc.destroy();
        return;
      }
    } else {
      if (value != null) {
        elementNsData = IDataFactory.create();
        idc.insertAfter(tag.getFullName(), elementNsData);
      } else {
        idc.destroy();
        return;
      }
    }
    
    IDataCursor idce = elementNsData.getCursor();
    if (idce.first(key)) {
      if (value == null) {
        idce.delete();
      } else {
        idce.setValue(value);
      }
    } else if (value != null) {
      idce.insertAfter(key, value);
    }
    
    // drop the element entry once its last key is removed
    if (value == null) {
      // first() with no name fails only on an empty document, so this tests whether the element
      // map has no keys left.
      if (!idce.first()) {
        idc.delete();
      }
    }
    
    idce.destroy();
    idc.destroy();
  }

  /**
   * A new slot array gets index+1 entries so index fits; for example index 3 on a fresh element
   * gives four slots, the first three null.
   */
  static void processRepeatingSetValue(IData nsIData, XmlDataElementTag tag, int index, String prefix, String namespace) {
    IDataCursor idc = nsIData.getCursor();
    Object[] elementNsData = null;
    
    if (idc.first(tag.getFullName())) {
      Object o = idc.getValue();
      if (o instanceof Object[]) {
        elementNsData = (Object[])o;
      } else if (namespace != null) {
        elementNsData = new Object[index + 1];
        idc.setValue(elementNsData);
      } else {
        idc.destroy();
        return;
      }
    } else {
      if (namespace != null) {
        elementNsData = new Object[index + 1];
        idc.insertAfter(tag.getFullName(), elementNsData);
      } else {
        idc.destroy();
        return;
      }
    }
    
    // Clearing a slot past the array's end is a no-op, so the array is never grown just to remove
    // something.
    if (namespace == null && index >= elementNsData.length) {
      return;
    }
    
    // shapeArray hands back the same array when it is already long enough; only a grown copy has
    // to be written back into the entry.
    Object[] out = shapeArray(elementNsData, index + 1);
    if (out != elementNsData) {
      idc.setValue(out);
    }
    
    // removal: clear the slot and drop the entry if no slot is left in use
    if (namespace == null) {
      out[index] = null;
      // The loop stops at the first occupied slot and keeps the entry; reaching the end means
      // every slot is null, so the entry is deleted.
      for (int i = 0; i < out.length; i++) {
        if (out[i] != null) {
          idc.destroy();
          return;
        }
      }
      idc.delete();
      idc.destroy();
      return;
    }
    
    idc.destroy();
    // A null slot gets a fresh IData; a non-null slot is cast to IData, so any other object there
    // throws ClassCastException.
    Object o = out[index];
    IData itemData = null;
    if (o == null) {
      itemData = IDataFactory.create();
    } else {
      itemData = (IData)o;
    }
    idc = itemData.getCursor();
    if (idc.first(prefix)) {
      idc.setValue(namespace);
    } else {
      idc.insertAfter(prefix, namespace);
    }
    
    // Storing back is required for a freshly created IData, which is otherwise not reachable from
    // the array.
    out[index] = itemData;
    idc.destroy();
  }

  /**
   * With create false this returns null when "*namespace" is absent; with create true an empty
   * sub-document is inserted as the first key. An existing value is cast to IData.
   */
  static IData findNamespaceMeta(IData data, boolean create) {
    IDataCursor idc = data.getCursor();
    IData nsIData = null;
    if (idc.first(NAMESPACE)) {
      nsIData = (IData)idc.getValue();
    } else if (create) {
      nsIData = IDataFactory.create();
      idc.first();
      idc.insertBefore(NAMESPACE, nsIData);
    }
    idc.destroy();
    return nsIData;
  }
  
  /**
   * Deletes the "*namespace" entry only when its sub-document has no keys; the outer cursor still
   * sits on that entry, so delete removes exactly it.
   */
  static void removeEmptyNamespaceMeta(IData data) {
    IDataCursor idc = data.getCursor();
    IData nsIData = null;
    if (idc.first(NAMESPACE)) {
      nsIData = (IData)idc.getValue();
    } else {
      idc.destroy();
      return;
    }
    
    IDataCursor idc2 = nsIData.getCursor();
    if (!idc2.first()) {
      idc.delete();
    }
    idc2.destroy();
    idc.destroy();
  }
  
  /**
   * Keeps the reserved keys at the front in a fixed order: the new "*instance" entry is placed
   * directly after "*namespace" if present, otherwise first.
   */
  static IData findInstanceMeta(IData data, boolean create) {
    IDataCursor idc = data.getCursor();
    IData nsIData = null;
    if (idc.first(INSTANCE)) {
      nsIData = (IData)idc.getValue();
    } else if (create) {
      nsIData = IDataFactory.create();
      if (idc.first(NAMESPACE)) {
        idc.insertAfter(INSTANCE, nsIData);
      } else {
        idc.first();
        idc.insertBefore(INSTANCE, nsIData);
      }
    }
    idc.destroy();
    return nsIData;
  }
  
  /**
   * Same emptiness test and deletion as removeEmptyNamespaceMeta, applied to the "*instance"
   * entry.
   */
  static void removeEmptyInstanceMeta(IData data) {
    IDataCursor idc = data.getCursor();
    IData nsIData = null;
    if (idc.first(INSTANCE)) {
      nsIData = (IData)idc.getValue();
    } else {
      idc.destroy();
      return;
    }
    
    IDataCursor idc2 = nsIData.getCursor();
    if (!idc2.first()) {
      idc.delete();
    }
    idc2.destroy();
    idc.destroy();
  }
  
  /**
   * Grows to at least size and copies existing slots to the front; a non-array input gets a fresh
   * array of exactly size. Example: length 2 with size 4 gives a new length-4 array whose slots 2
   * and 3 are null.
   */
  private static Object[] shapeArray(Object inArray, int size) {
    Object[] sa = null;
    if (!(inArray instanceof Object[])) {
      sa = new Object[size];
    } else {
      sa = (Object[]) inArray;
    }
    int asize = sa.length;
    if (sa.length < size) {
      Object[] temp = new Object[size];
      System.arraycopy(sa, 0, temp, 0, asize);
      sa = temp;
    }
    return sa;
  }
}
