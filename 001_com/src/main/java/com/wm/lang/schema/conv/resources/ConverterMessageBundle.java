/*
 * Maps the conversion messages' numeric keys, held as strings, to their English texts, all under
 * facility 84.
 */
package com.wm.lang.schema.conv.resources;

import com.wm.util.B2BListResourceBundle;

/** Message bundle for the conversion of schemas into document types
 */
public class ConverterMessageBundle extends B2BListResourceBundle {
   public int getFacility() {
      return 84;
   }

   public static final String CONTENT_TYPE_RECURSION = String.valueOf(9201);
   public static final String MESSAGE_DUPLICATE_RECORD = String.valueOf(9202);
   public static final String MESSAGE_ANGRY_SERVER = String.valueOf(9203);

   public Object[][] getContents(){
	return contents;
   }
   /**
    * A {0} in a text is filled with the message's first argument, such as the document type name.
    */
   static final Object[][] contents={
	{ CONTENT_TYPE_RECURSION,"Recursive content type"},
	{ MESSAGE_DUPLICATE_RECORD,"Document type {0} already exists"},
	{ MESSAGE_ANGRY_SERVER,"Unable to register the document type: {0}"}
   };
}
