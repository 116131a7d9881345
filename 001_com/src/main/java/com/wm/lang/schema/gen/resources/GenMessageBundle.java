/*
 * Supplies the DTD compiler's English message texts under facility 83. The texts are keyed by the
 * ids 9001 to 9004, held as strings, and {0} marks where a message argument goes.
 */
package com.wm.lang.schema.gen.resources;

import com.wm.util.B2BListResourceBundle;

/** Message bundle of the DTD compiler
 */
public class GenMessageBundle extends B2BListResourceBundle {
   public int getFacility() {
      return 83;
   }

   public static final String MESSAGE_DTD_NOTFOUND = String.valueOf(9001);
   public static final String MESSAGE_EMPTY_DTD = String.valueOf(9002);
   public static final String MESSAGE_UNDECLARED_PREFIX = String.valueOf(9003);
   public static final String MESSAGE_DUPLICATE_ELEMENT = String.valueOf(9004);

   public Object[][] getContents(){
	return contents;
   }
   /**
    * Each row pairs one of the keys above with its text.
    */
   static final Object[][] contents={
	{ MESSAGE_DTD_NOTFOUND,"No DTD found"},
	{ MESSAGE_EMPTY_DTD,"No element definition found"},
	{ MESSAGE_UNDECLARED_PREFIX,"Namespace prefix \"{0}\" is not declared"},
	{ MESSAGE_DUPLICATE_ELEMENT,"Element is already declared in schema {0}"},
   };
}
