/*
 * Checks an IData tree of XML data against a document type record. The one top-level key names the
 * root, which is looked up as a field in the doctype's domain and then checked recursively.
 * validate checks occurrence counts and splits arrays into items. validateItem either checks leaf
 * text with the field's content type, or matches an IData's child keys against a record's fields
 * by the record's model type. The keys *namespace and *instance are skipped as metadata at the
 * start of each map. Errors and the current path go to one XmlDataWorkspace, and each check stops
 * at its first mismatch.
 */
package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.XmlDataHelper;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.resources.ValidationMessageBundle;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;

import java.util.HashSet;

public class XmlDataValidator extends Validator {

    /**
     * Error codes recorded in the workspace. Each is paired with the ValidationMessageBundle
     * message of the same meaning.
     */
    private static final String CODE_MISSING_ROOT = "XV-10";
    private static final String CODE_MULTIPLE_ROOTS = "XV-11";
    private static final String CODE_INCORRECT_ELEMENT = "XV-12";
    private static final String CODE_EXTRANEOUS_ELEMENT = "XV-13";
    private static final String CODE_MISSING_ELEMENT = "XV-14";
    private static final String CODE_DUPLICATE_ATTRIBUTE = "XV-15";
    private static final String CODE_MISSING_ATTRIBUTE = "XV-16";
    private static final String CODE_EXTRANEOUS_ATTRIBUTE = "XV-17";

    /**
     * _nsf is the root record. Its doctype domain and namespace are what getField uses to resolve
     * the top-level key.
     */
    NSField _nsf;
    String _doctypeDomain;
    Namespace _ns;
    XmlDataWorkspace _context;
    IData xmlData;

    public XmlDataValidator(IData rtObject, NSRecord nsr) {
        // One workspace serves as both _workspace for the superclass and _context here, so errors
        // from content-type checks and structural checks land in the same list.
        _context = new XmlDataWorkspace(rtObject);
        _workspace = _context;
        _nsf = nsr;
        _doctypeDomain = _nsf.getDocTypeDomain();
        _ns = _nsf.getNamespace();
        this.xmlData = rtObject;
    }

    /**
     * Runs the tree check, stores its outcome in the workspace, and wraps validity, errors and the
     * error limit with createResult.
     */
    public IData validate() throws WMDocumentException {
        IData result;
        _context.valid = validate(xmlData);
        result = createResult(_context.valid, _context.getErrors(), _context.maximumErrors, null);
        return result;
    }


    public Object getErrors() {
        return _context.getErrors();
    }

    public boolean isValid() {
        return _context.valid;
    }

    /**
     * Only the first non-metadata key is treated as the root. An empty map records XV-10, and a
     * key that names no field records XV-12. After the root is checked, any further key, even
     * *namespace, records XV-11. Example: {"*namespace": …, "order": {...}} checks order as the
     * root.
     */
    public boolean validate(IData xmlData) {

        IDataCursor ic = xmlData.getCursor();
        while (ic.next()) {
            String item = ic.getKey();
            if ( item.equals("*namespace") )
                continue;

            if ( item.equals("*instance") )
                continue;

            NSField f = getField(item);
            if ( f == null ) {
                _context.addError(CODE_INCORRECT_ELEMENT, new LocalizedMessage (ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_INCORRECT_ELEMENT, null));
                return false;
            }

            // The root is checked at depth 0, so its name becomes the first path segment.
            boolean itemValid = validate(item, 0, ic.getValue(), f);
            if( ! itemValid )
                return false;

            if (ic.next()) {
                _context.addError(CODE_MULTIPLE_ROOTS, new LocalizedMessage (ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_MULTIPLE_ROOTS, null));
                return false;
            }
            return true;
        }

        _context.addError(CODE_MISSING_ROOT, new LocalizedMessage (ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_MISSING_ROOT, null));
        return false;
    }

    boolean validate(String name, int depth, Object value, NSField f) {
	// Records the name at this depth first, so errors raised further down carry the full path.
	_context.setName(name, depth);
        int min = f.getMin();
        int max = f.getMax();
        // For a field with max above 1 the value must be an Object[] whose length lies between min
        // and max. Each element is then checked at the same depth. Example: min 1, max 3 and four
        // items gives XV-13. A field with max 1 or less skips the count checks and goes straight
        // to validateItem.
        if (max > 1) {
            if ( !(value instanceof Object[] ) )
                return false;

            Object[] items = (Object[]) value;
            if (max <= 1)
                return false;

            if (items.length < min) {
                _context.addError(CODE_MISSING_ELEMENT, new LocalizedMessage (ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_MISSING_ELEMENT, null));
                return false;
            }

            if (max > 0 && items.length > max) {
                _context.addError(CODE_EXTRANEOUS_ELEMENT, new LocalizedMessage (ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_EXTRANEOUS_ELEMENT, null));
                return false;
            }

            // Items share the same name and depth, so an error path does not show which index
            // failed.
            for (int i = 0; i < items.length; i++) {
                if ( ! validateItem(depth, items[i], f))
                    return false;
            }
            return true;
        }
        return validateItem(depth, value, f);
    }

    boolean validateItem( int depth, Object value, NSField f) {

        // A non-record field is a leaf. An IData value records XV-12; otherwise the value is cast
        // to String and checked by the content type, and a field without a content type accepts
        // any value.
        if ( !(f instanceof NSRecord) ) {

            if ( value instanceof IData ) {
                System.out.println("$$$$$$$$$$$$$$$$$$$$ whoa");
                _context.addError(CODE_INCORRECT_ELEMENT, new LocalizedMessage (ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_INCORRECT_ELEMENT, null));
                return false;
            }

            ContentType ct = f.getContentType();
            if (ct != null) {
                boolean ok = ct.validate((String)value, _context);
                return ok;
            }
            return true;
        }

        NSRecord rec = (NSRecord) f;

        IData id = null;
        IDataCursor idc = null;
        boolean hasNext = false;  

        // For an IData value the cursor is left on the first non-metadata key. hasNext is false
        // when there are no such keys or when the value is not an IData.
        if ( value instanceof IData ) {
            id = (IData) value;
            idc = id.getCursor();

        
            // if this rec is an IData
            // skip over namespace and instance keys and stop at the next item
            while (idc.next()) {
                String item = idc.getKey();
                if ( item.equals("*namespace") )
                    continue;
                
                if ( item.equals("*instance") )
                    continue;
                
                hasNext = true;
                break;
            }
        }
        else {
            hasNext = false;
        }
            
        int modelType = rec.modelType();

        switch (modelType) {
          // Fields and keys are walked together in declared order. When a field's name differs
          // from the current key, the field is skipped if optional and matching fails if required.
          // When they match, the child is checked at depth+1 and both advance. Example: fields a
          // (min 0) and b (min 1) with key b skips a and checks b. Keys left after all fields give
          // XV-13; required fields left after all keys give XV-14.
          case 1 :
              {
                 int i = 0;
                 while ( hasNext) {
                     
                     String key = idc.getKey();
                     if (i >= rec.getFieldCount()) {
                         _context.addError(CODE_EXTRANEOUS_ELEMENT, new LocalizedMessage (ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_EXTRANEOUS_ELEMENT, null));
                         return false;
                     }

                     NSField field = rec.getField(i);

                     String fieldName = field.getName();

                     if( ! fieldName.equals(key)) {
                         if (field.getMin() > 0) {                             
                             return false;
                         }
                         i += 1;
                         
                     }
                     else {
                         boolean isOk = validate(key, depth+1, idc.getValue(), field);
                         if( ! isOk ) {
                             return false;
                         }
                         i += 1;
                         hasNext = idc.next();
                     }
                 }

                 while (i < rec.getFieldCount()) {
                     if (rec.getField(i).getMin() > 0) {
                         _context.addError(CODE_MISSING_ELEMENT, new LocalizedMessage (ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_MISSING_ELEMENT, null));
                         return false;
                     }

                     i += 1;
                 }

                 return true;
              }

          // Exactly one child key must name a field and pass its check, and any key after it
          // fails. A key that names no field records XV-12. With no child keys, the record passes
          // only if at least one field is optional.
          case 2 :
              {
                  boolean found = false;
                  if ( hasNext) {
                      String key = idc.getKey();
                      for (int j = 0; j < rec.getFieldCount(); j++) {
                          if ( rec.getField(j).getName().equals(key) ) {
                              boolean isOk = validate(key, depth+1, idc.getValue(), rec.getField(j));
                              if( ! isOk ) {
                                  return false;
                              }
                              else {
                                  found = true;
                                  break;
                              }
                          }
                      }

                      if( found ) {
                          if (idc.next())
                              return false;
                          else
                              return true;
                      }
                      else {
                          _context.addError(CODE_INCORRECT_ELEMENT, new LocalizedMessage (ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_INCORRECT_ELEMENT, null));
                          return false;
                      }
                  }

                  for (int j = 0; j < rec.getFieldCount(); j++) {
                      if ( rec.getField(j).getMin() == 0)
                          return true;
                  }
                  return false;
              }

          // Keys may come in any order, each at most once. A repeated key or a key that names no
          // field fails. After all keys, every field with min above 0 must have appeared. Example:
          // fields x (min 1) and y (min 0) with only key y fails because x is absent.
          case 3 :
              {
                  HashSet haveNames = new HashSet();
                  while ( hasNext) {
                      
                      String key = idc.getKey();
                      if (haveNames.contains(key)) {                          
                          return false;
                      }

                      boolean found = false;
                      for (int j = 0; j < rec.getFieldCount(); j++) {
                          if ( rec.getField(j).getName().equals(key) ) {

                              boolean isOk = validate(key, depth+1, idc.getValue(), rec.getField(j));
                              if( ! isOk ) {
                                  return false;
                              }
                              else {
                                  haveNames.add(key);
                                  found = true;
                                  break;
                              }
                          }

                      }

                      if( found ) {

                          hasNext = idc.next();
                      }
                      else {
                          return false;
                      }
                  }

                  for (int j = 0; j < rec.getFieldCount(); j++) {
                      NSField field = rec.getField(j);

                      if ( field.getMin() > 0 && ! haveNames.contains(field.getName()) ) {                          
                          return false;
                      }
                  }
                  return true;
              }

          // Same in-order walk as model type 1, but a skipped required field records a specific
          // code. Example: the current field is a model-7 record with min 1 and the key is
          // something else, so XV-16 is recorded; any other required field records XV-14.
          case 6 :
              {
                  int i = 0;
                  while (hasNext ) {
                      
                      String key = idc.getKey();
                      if (i >= rec.getFieldCount()) {
                          _context.addError(CODE_EXTRANEOUS_ELEMENT, new LocalizedMessage (ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_EXTRANEOUS_ELEMENT, null));
                          return false;
                      }
                      NSField field = rec.getField(i);
                      String fieldName = field.getName();

                      if( ! fieldName.equals(key)) {                          
                          if (field.getMin() > 0) {
                              if (field instanceof NSRecord && ((NSRecord) field).modelType() == 7) {  
                                  _context.addError(CODE_MISSING_ATTRIBUTE, new LocalizedMessage (ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_MISSING_ATTRIBUTE, null));
                              }
                              else {
                                  _context.addError(CODE_MISSING_ELEMENT, new LocalizedMessage (ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_MISSING_ELEMENT, null));
                              }
                              return false;
                          }
                          i += 1;
                          
                      }
                      else {
                          boolean isOk = validate(key, depth+1, idc.getValue(), field);
                          if( ! isOk ) {
                              return false;
                          }
                          i += 1;
                          hasNext = idc.next();
                      }
                      
                  }

                  while (i < rec.getFieldCount()) {                      
                      if (rec.getField(i).getMin() > 0) {
                          _context.addError(CODE_MISSING_ELEMENT, new LocalizedMessage (ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_MISSING_ELEMENT, null));
                          return false;
                      }

                      i += 1;
                  }

                  return true;
              }

          // Same any-order matching as model type 3, and each failure records its code: XV-15 for
          // a repeated key, XV-17 for a key that names no field, XV-16 for a required field never
          // seen.
          case 7 :
              {
                  HashSet haveNames = new HashSet();
                  while ( hasNext) {
                      

                      String key = idc.getKey();
                      if (haveNames.contains(key)) {                          
                          _context.addError(CODE_DUPLICATE_ATTRIBUTE, new LocalizedMessage (ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_DUPLICATE_ATTRIBUTE, null));
                          return false;
                      }

                      boolean found = false;
                      for (int j = 0; j < rec.getFieldCount(); j++) {
                          if ( rec.getField(j).getName().equals(key) ) {

                              boolean isOk = validate(key, depth+1, idc.getValue(), rec.getField(j));
                              if( ! isOk ) {
                                  return false;
                              }
                              else {
                                  haveNames.add(key);
                                  found = true;
                                  break;
                              }
                          }
                      }

                      if( found ) {
                          hasNext = idc.next();
                      }
                      else {
                          _context.addError(CODE_EXTRANEOUS_ATTRIBUTE, new LocalizedMessage (ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_EXTRANEOUS_ATTRIBUTE, null));
                          return false;
                      }
                  }

                  for (int j = 0; j < rec.getFieldCount(); j++) {
                      NSField field = rec.getField(j);

                      if (field.getMin() > 0 && ! haveNames.contains(field.getName())) {
                          _context.addError(CODE_MISSING_ATTRIBUTE, new LocalizedMessage (ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_MISSING_ATTRIBUTE, null));
                          return false;
                      }
                  }
                  return true;
              }
              
          case 8:
              // Wildcard: the item's namespace decides the match; an empty namespace counts as none.
              if ( idc != null && idc.first("*namespace") ) {
                  String nsName = (String)idc.getValue();
                  if ( nsName != null && nsName.isEmpty() )
                      nsName = null;

                  return f.isAny(nsName);
              }
              break;

          // Any model type not handled above fails the item.
          default:
            System.out.println("@@@@@@@@@@@ where are we !!");
            break;
        }        
        return false;
    }

    /**
     * Splits the key into namespace and local name with XmlDataHelper and maps that QName through
     * SchemaDoctypeRegistry in the root's doctype domain. The node is returned only if it is an
     * NSField; with no domain, every root key is rejected.
     */
    NSField getField(String item) {
        if ( _doctypeDomain == null )
            return null;

        String xmlns = XmlDataHelper.getXmlNamespace(item);
        String ncname = XmlDataHelper.getNCName(item);
        QName qn = QName.create(xmlns, ncname);        
        NSName n = SchemaDoctypeRegistry.resolve(qn, _doctypeDomain, 1);
        NSNode nsn = _ns.getNode(n);
        if ( ! (nsn instanceof NSField) )
            return null;
        return (NSField) nsn;        
    }
}
