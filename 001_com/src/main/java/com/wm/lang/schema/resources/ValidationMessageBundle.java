/*
 * Maps the validation message codes 9001 through 9052 to English message templates, so that a
 * validator can report a failure by a code and get back readable text. Each code constant holds
 * the decimal text of its number. The contents table pairs each constant with one template, and
 * getContents returns that table for the bundle lookup. Some templates carry {0} or {1}
 * placeholders, which callers fill with details such as element names or positions.
 */
package com.wm.lang.schema.resources;

import com.wm.util.B2BListResourceBundle;

/** Message bundle for validation messages
 */
public class ValidationMessageBundle extends B2BListResourceBundle {
   /**
    * Returns the fixed number 82 for every instance; the value does not depend on any message code
    * or on the contents table.
    */
   public int getFacility() {
      return 82;
   }

   /**
    * The keys are strings, not ints: String.valueOf(9001) yields "9001", so a lookup must pass
    * that text form. The numbers run consecutively from 9001 to 9052, and each appears exactly
    * once as a key in contents.
    */
   public static final String MESSAGE_ANGRY_PARSER = String.valueOf(9001);
   public static final String MESSAGE_MISSING_ROOT_EII = String.valueOf(9002);
   public static final String MESSAGE_MISSING_ELEMENT_DECL = String.valueOf(9003);
   public static final String MESSAGE_AIIS_FOUND = String.valueOf(9004);
   public static final String MESSAGE_EIIS_FOUND = String.valueOf(9005);
   public static final String MESSAGE_OPRHAN_AII = String.valueOf(9006);
   public static final String MESSAGE_MISSING_AII = String.valueOf(9007);
   public static final String MESSAGE_INVALID_CII = String.valueOf(9008);
   /**
    * Its template takes two arguments, the child element and its position. The next code, 9010,
    * takes none and reports missing children rather than an unexpected one.
    */
   public static final String MESSAGE_INVALID_CONTENTMODEL = String.valueOf(9009);
   public static final String MESSAGE_INVALID_CONTENTMODEL2 = String.valueOf(9010);
   public static final String MESSAGE_LOST_ATTRIBUTE_DECL = String.valueOf(9011);
   public static final String MESSAGE_LOST_TYPE_DEF = String.valueOf(9012);
   /**
    * This is the variant of 9012 whose template names the type through {0}. Choose 9012 when no
    * type name is available.
    */
   public static final String MESSAGE_LOST_TYPE_DEF2 = String.valueOf(9013);
   public static final String MESSAGE_LOST_ELEMENT_DECL = String.valueOf(9014);
   public static final String MESSAGE_AMBIGUOUS_CONTENT_MODEL = String.valueOf(9015);
   public static final String MESSAGE_UNABLE_TO_RESOLVE = String.valueOf(9016);
   /**
    * The template reads "{0} is not validly derived from {1}", so the derived type comes first and
    * the base type second.
    */
   public static final String MESSAGE_TYPE_DERIVATION_NOK = String.valueOf(9017);
   public static final String MESSAGE_ABSTRACT_TYPE = String.valueOf(9018);
   public static final String MESSAGE_ABSTRACT_ELEMENT = String.valueOf(9019);
   public static final String MESSAGE_INCORRECT_XSITYPE = String.valueOf(9020); 
   public static final String MESSAGE_INVALID_TEXT_CONTENT = String.valueOf(9021);
   public static final String MESSAGE_NIL_SHOULD_NOT_EXIST = String.valueOf(9022);
   public static final String MESSAGE_INVALID_NIL_VALUE = String.valueOf(9023);  
   public static final String MESSAGE_NO_CHAR_OR_CHILD = String.valueOf(9024);
  
   /**
    * From 9025 to 9035 the templates describe mismatches in the shape or type of a value: a list
    * against a single item or a table, and string, document or object against each other.
    */
   public static final String MESSAGE_MISSING_OBJECT = String.valueOf(9025);   
   public static final String MESSAGE_ORPHAN_OBJECT = String.valueOf(9026);
   public static final String MESSAGE_ARRAY_EXPECTED = String.valueOf(9027);
   public static final String MESSAGE_SCALAR_EXPECTED = String.valueOf(9028);
   public static final String MESSAGE_TABLE_EXPECTED = String.valueOf(9029);
   public static final String MESSAGE_STRING_EXPECTED = String.valueOf(9030);
   public static final String MESSAGE_VALUES_EXPECTED = String.valueOf(9031);
   public static final String MESSAGE_OBJECT_EXPECTED = String.valueOf(9032);
   /**
    * Two arguments are substituted: {0} is the expected Java type and {1} the type actually found.
    */
   public static final String MESSAGE_WRAPPER_TYPE_EXPECTED = String.valueOf(9033);  
   public static final String MESSAGE_TAG_IS_ABSENT = String.valueOf(9034);
   public static final String MESSAGE_VALUE_IS_NULL = String.valueOf(9035);  
   /**
    * Codes from 9036 onward report problems with the structure of elements: duplicate or multiple
    * roots, counts of occurrences, and missing or extra elements.
    */
   public static final String MESSAGE_DUPLICATE_ROOT_ELEMENT = String.valueOf(9036); 
   public static final String MESSAGE_CONTENT_TYPE_ELEMENT_ONLY = String.valueOf(9037);
   /**
    * The maximum code is 9038 and the minimum is 9039. In contents the minimum row comes first,
    * but each row is matched by its key and not by its position.
    */
   public static final String MESSAGE_FIELD_COUNT_MAXOCCURS = String.valueOf(9038);
   public static final String MESSAGE_FIELD_COUNT_MINOCCURS = String.valueOf(9039);
   public static final String MESSAGE_INCORRECT_ELEMENT = String.valueOf(9040);
   public static final String MESSAGE_MISSING_ELEMENT = String.valueOf(9041);
   public static final String MESSAGE_MISSING_ROOT = String.valueOf(9042);
   public static final String MESSAGE_MULTIPLE_ROOTS = String.valueOf(9043);   
   public static final String MESSAGE_EXTRANEOUS_ELEMENT = String.valueOf(9044);
  
   /**
    * Codes 9045 to 9052 cover attributes, fixed values, the expected kind of content, and elements
    * that have no definition.
    */
   public static final String MESSAGE_EXTRANEOUS_ATTRIBUTE = String.valueOf(9045);
   public static final String MESSAGE_MISSING_ATTRIBUTE = String.valueOf(9046);
   public static final String MESSAGE_DUPLICATE_ATTRIBUTE = String.valueOf(9047);
   public static final String MESSAGE_FIXEDVALUEERROR = String.valueOf(9048);
   public static final String MESSAGE_COMPLEXCONTENT_EXPECTED = String.valueOf(9049);
   public static final String MESSAGE_EMPTYCONTENT_EXPECTED = String.valueOf(9050);
   public static final String MESSAGE_DOCUMENTELEMENT_NOTFOUND = String.valueOf(9051);
   public static final String MESSAGE_ELEMENTDEFINITION_NOTFOUND = String.valueOf(9052);
   
   /**
    * Returns the static array itself rather than a copy, so every instance shares one table and
    * any change made through it shows everywhere.
    */
   public Object[][] getContents(){
	return contents;
   }
   /**
    * Each row holds a code key followed by its template. Placeholders are numbered from {0}. For
    * example, 9016 with the argument "a:b" becomes "Unable to resolve QName: a:b". The doubled
    * apostrophe in the 9037 template turns into a single one if the text is formatted with
    * java.text.MessageFormat.
    */
   static final Object[][] contents={
	{ MESSAGE_ANGRY_PARSER,"Error while parsing \"{0}\""},
	{ MESSAGE_MISSING_ROOT_EII,"Unable to retrieve root element"},
	{ MESSAGE_MISSING_ELEMENT_DECL,"Unable to locate a matching element declaration"},
	{ MESSAGE_AIIS_FOUND,"[attributes] property must be empty"},
	{ MESSAGE_EIIS_FOUND,"EII (s) are not allowed in [children] property"},
	{ MESSAGE_OPRHAN_AII,"Unable to locate a matching attribute declaration"},
	{ MESSAGE_MISSING_AII,"Missing Attribute Information Item"},
	{ MESSAGE_INVALID_CII,"Invalid value - does not match fixed value"},
	{ MESSAGE_INVALID_CONTENTMODEL,"Child element {0} at position {1} is unexpected"},
	{ MESSAGE_INVALID_CONTENTMODEL2,"Incomplete content - one or more child elements are expected"},
	{ MESSAGE_LOST_ATTRIBUTE_DECL,"Unable to locate attribute declaration"},
	{ MESSAGE_LOST_TYPE_DEF,"Unable to locate type definition"},
	{ MESSAGE_LOST_TYPE_DEF2,"Unable to locate type definition {0}"},
	{ MESSAGE_LOST_ELEMENT_DECL,"Unable to locate element declaration"},
	{ MESSAGE_AMBIGUOUS_CONTENT_MODEL,"Ambiguous content model in schema - not LL(1)"},
	{ MESSAGE_UNABLE_TO_RESOLVE,"Unable to resolve QName: {0}"},
	{ MESSAGE_TYPE_DERIVATION_NOK,"{0} is not validly derived from {1}"},
	{ MESSAGE_ABSTRACT_TYPE,"{0} is an abstract type and cannot be used directly to validate content"},
	{ MESSAGE_ABSTRACT_ELEMENT,"{0} is an abstract element and cannot appear in an instance"},
	{ MESSAGE_INCORRECT_XSITYPE,"{0} - xsi:type is used incorrectly (declared type is anonymous)"},
	{ MESSAGE_INVALID_TEXT_CONTENT,"Contains invalid text"},
	{ MESSAGE_NIL_SHOULD_NOT_EXIST," The nillable value of {0} is false, hence xsi:nil cannot appear in an instance"},  
	{ MESSAGE_INVALID_NIL_VALUE,"The value of xsi:nil is invalid"}, 
	{ MESSAGE_NO_CHAR_OR_CHILD,"{0} cannot have content or child elements since xsi:nil is true  "}, 
	{MESSAGE_MISSING_OBJECT, "Missing Object"},   
	{ MESSAGE_ORPHAN_OBJECT, "Undefined Object found"},
	{MESSAGE_ARRAY_EXPECTED, "Dimension mismatch, List expected"},
	{MESSAGE_SCALAR_EXPECTED,"Dimension mismatch, Single item expected"},
	{MESSAGE_TABLE_EXPECTED,"Dimension mismatch, Table expected"},
	{MESSAGE_STRING_EXPECTED,"Type mismatch, String expected"},
	{MESSAGE_VALUES_EXPECTED,"Type mismatch, Document expected"},
	{MESSAGE_OBJECT_EXPECTED,"Type mismatch, Object expected"},
	{MESSAGE_WRAPPER_TYPE_EXPECTED, "Java type mismatch; expected {0}, got {1}"},  
	{MESSAGE_TAG_IS_ABSENT, "Field is absent, field must exist"},
	{MESSAGE_VALUE_IS_NULL, "Value cannot be null, allow null value is false"},  
	{MESSAGE_DUPLICATE_ROOT_ELEMENT, "Duplicate root element {0} found"},
	{MESSAGE_CONTENT_TYPE_ELEMENT_ONLY, "Element ["+"{0}]"+" cannot have characters ["+"{1}]"+", because the type''s content type is element-only"},
	{MESSAGE_FIELD_COUNT_MINOCCURS,"Tag occurs too few time"},
	{MESSAGE_FIELD_COUNT_MAXOCCURS,"Tag occurs too many times"},
	{MESSAGE_INCORRECT_ELEMENT,"Incorrect element"},
	{MESSAGE_MISSING_ELEMENT,"Missing element"},  
	{MESSAGE_EXTRANEOUS_ELEMENT, "Extraneous element"},
	{MESSAGE_MISSING_ROOT,"Missing root element"},
	{MESSAGE_MULTIPLE_ROOTS, "Multiple root elements"},  
	{MESSAGE_EXTRANEOUS_ATTRIBUTE, "Extraneous attribute"},
	{MESSAGE_MISSING_ATTRIBUTE, "Missing attribute"},
	{MESSAGE_DUPLICATE_ATTRIBUTE, "Duplicate attribute"},
	{MESSAGE_FIXEDVALUEERROR, "Fixed value mismatch"}, 
	{MESSAGE_COMPLEXCONTENT_EXPECTED, "Complex content expected"},  
	{MESSAGE_EMPTYCONTENT_EXPECTED, "Empty content expected"}, 
	{MESSAGE_DOCUMENTELEMENT_NOTFOUND, "Document element has no definition"},
	{MESSAGE_ELEMENTDEFINITION_NOTFOUND, "element has no definition"}


   };
}
