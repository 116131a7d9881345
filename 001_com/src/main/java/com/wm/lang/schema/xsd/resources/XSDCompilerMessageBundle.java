/*
 * Supplies the English texts of the XSD compiler's messages. Each code constant is the decimal
 * string of a number, and contents pairs those strings with texts whose {0} and {1} placeholders
 * take the arguments given with a message.
 */
package com.wm.lang.schema.xsd.resources;

import com.wm.util.B2BListResourceBundle;

/** Message bundle for the XSD compiler
 */
public class XSDCompilerMessageBundle extends B2BListResourceBundle {
   /**
    * Returned as the bundle's facility; the constants below carry the message numbers.
    */
   public int getFacility() {
      return 83;
   }

   /**
    * Codes are kept as strings because they are the keys of contents; each of the 18 constants
    * keys exactly one row there, so a new code needs a new row too.
    */
   public static final String MESSAGE_DUPLICATE_DECL_FOUND_IN_THIS_SCHEMA = String.valueOf(9101);
   public static final String MESSAGE_DUPLICATE_DEF_FOUND_IN_THIS_SCHEMA = String.valueOf(9102);
   public static final String MESSAGE_MISSING_DEFINITION = String.valueOf(9103);
   public static final String MESSAGE_UNDECLARED_PREFIX = String.valueOf(9104);
   public static final String MESSAGE_MISSING_BASE_TYPE_DEFINITION = String.valueOf(9105);
   public static final String MESSAGE_MISSING_RESTRICTED_ATTRIBUTE_DECL = String.valueOf(9106);
   public static final String MESSAGE_MISSING_PROHIBITED_ATTRIBUTE_DECL = String.valueOf(9107);
   public static final String MESSAGE_MISSING_BUILT_IN_TYPE = String.valueOf(9108);
   public static final String MESSAGE_INCORRECT_FACETS = String.valueOf(9109);
   public static final String MESSAGE_RECURSIVE_EQUIVCLASS = String.valueOf(9110);
   public static final String MESSAGE_MISSING_EQUIVCLASS_DECLARATION = String.valueOf(9111);
   public static final String MESSAGE_MISSING_REFERENCE = String.valueOf(9112);
   public static final String MESSAGE_INVALID_SYNTAX = String.valueOf(9113);
   public static final String MESSAGE_INVALID_ATTRIBUTE_WILDCARD_RESTRICTION = String.valueOf(9114);
   /**
    * SchemaInfoset throws with this code and the document URL, which fills {0} in its text.
    */
   public static final String MESSAGE_NOT_A_SCHEMA = String.valueOf(9116);
   public static final String MESSAGE_REDEFINE_BASE_NAME_MISMATCH = String.valueOf(9117);
   /**
    * The {0} of this text names the other schema that already holds the declaration.
    */
   public static final String MESSAGE_DUPLICATE_DECL_IN_ANOTHER_SCHEMA = String.valueOf(9180);
   public static final String MESSAGE_FOLDER_IN_USE = String.valueOf(9181);

   /**
    * Returns the shared array itself, so callers see the same rows each time.
    */
   public Object[][] getContents(){
	return contents;
   }
   /**
    * Rows are {code, text}; a text with {0} or {1} expects that many arguments, so
    * MESSAGE_INCORRECT_FACETS takes two.
    */
   static final Object[][] contents={
	{ MESSAGE_DUPLICATE_DECL_FOUND_IN_THIS_SCHEMA,"Duplicate declaration found in this schema"},
	{ MESSAGE_DUPLICATE_DEF_FOUND_IN_THIS_SCHEMA,"Duplicate definition found in this schema"},
	{ MESSAGE_MISSING_DEFINITION,"Unable to locate the type definition"},
	{ MESSAGE_UNDECLARED_PREFIX,"Undeclared namespace prefix in {0}"},
	{ MESSAGE_MISSING_BASE_TYPE_DEFINITION,"Unable to locate the base type definition"},
	{ MESSAGE_MISSING_RESTRICTED_ATTRIBUTE_DECL,"Restricted attribute is not declared by the base type"},
	{ MESSAGE_MISSING_PROHIBITED_ATTRIBUTE_DECL,"Prohibited attribute is not declared by the base type"},
	{ MESSAGE_MISSING_BUILT_IN_TYPE,"Unknown built-in type {0}"},
	{ MESSAGE_INCORRECT_FACETS,"Incorrect facets for {0}: {1}"},
	{ MESSAGE_RECURSIVE_EQUIVCLASS,"Recursive substitution group"},
	{ MESSAGE_MISSING_EQUIVCLASS_DECLARATION,"Unable to locate the head of the substitution group"},
	{ MESSAGE_MISSING_REFERENCE,"Unable to locate the declaration or definition {0}"},
	{ MESSAGE_INVALID_SYNTAX,"Restriction must have either a base attribute or a simpleType child"},
	{ MESSAGE_INVALID_ATTRIBUTE_WILDCARD_RESTRICTION,"Attribute wildcard is not a restriction of the base wildcard"},
	{ MESSAGE_NOT_A_SCHEMA,"Document {0} is not an XML schema"},
	{ MESSAGE_REDEFINE_BASE_NAME_MISMATCH,"The base of a redefined type must be the type itself"},
	{ MESSAGE_DUPLICATE_DECL_IN_ANOTHER_SCHEMA,"Declaration already exists in schema {0}"},
	{ MESSAGE_FOLDER_IN_USE,"The target folder already contains elements"}
   };
}
