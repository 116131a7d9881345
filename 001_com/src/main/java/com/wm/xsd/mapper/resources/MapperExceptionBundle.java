/*
 * Holds the message texts for errors and warnings raised while turning documents into XML Schema
 * or mapping signatures to WSDL, keyed by numeric message codes. Each public constant is a key,
 * the static contents table pairs each key with its text, getContents hands that table to the base
 * bundle, and getFacility supplies the facility number alongside it. Callers refer to a message
 * through its constant and supply the values for the numbered placeholders in the text.
 */
package com.wm.xsd.mapper.resources;

import com.wm.util.B2BListResourceBundle;

public class MapperExceptionBundle extends B2BListResourceBundle {

  /**
   * The facility number is a fixed literal, so every message key in this bundle reports the same
   * facility value.
   */
  public int getFacility() {
    return 124;
  }

/**
 * Each key is String.valueOf of a hex literal, so the stored key is the decimal digit string
 * rather than the hex spelling; a lookup must use this constant, or that same decimal text, for
 * the message to be found.
 */
public static final String RPC_RECORD_NO_OPEN = String.valueOf(0x2329);
public static final String INVALID_CONTENT_MODEL = String.valueOf(0x232a);
public static final String CANNOT_GET_RECORD = String.valueOf(0x232b);
public static final String CANNOT_CONVERT_TABLE_TO_XSD = String.valueOf(0x232c);
public static final String PREFIX_WO_NAMESPACE = String.valueOf(0x232d);
public static final String INVALID_NC_NAME = String.valueOf(0x232e);
public static final String DUP_STAR_BODY = String.valueOf(0x232f);
public static final String DUP_ATTR = String.valueOf(0x2330);
public static final String TWO_DIM_ATTR = String.valueOf(0x2331);
public static final String TARGET_TYPE_NOT_FOUND = String.valueOf(0x2333);
public static final String MUST_BE_COMPLEXCONTENT = String.valueOf(0x2334);
public static final String ENCODING_TYPE_NAME_MISS_NS = String.valueOf(0x2335);
/**
 * Unlike most entries, this warning's text has no placeholder, so no argument passed with it can
 * appear in the message.
 */
public static final String WARNING_RECURSIVE_DOC = String.valueOf(0x2336);
public static final String INVALID_NC_NAME_PRFX = String.valueOf(0x2337);
/**
 * This message has three placeholders: {0} and {1} are the two document type names and {2} is the
 * QName they share, so callers must pass the values in that order.
 */
public static final String SCHEMA_TYPE_CONFLICT = String.valueOf(0x2338);
public static final String NAMESPACE_WO_PREFIX = String.valueOf(0x2339);
public static final String ELEMENT_OVER_RIDE = String.valueOf(0x233a);
public static final String XMLDATA_NOT_SUPPORTED = String.valueOf(0x233b);
public static final String XMLDATAREF_NOT_SUPPORTED = String.valueOf(0x233c);



  /**
   * Returns the shared static array itself, not a copy, so every instance of the bundle hands out
   * the same rows.
   */
  public Object[][] getContents() {
    return contents;
  }

  /**
   * Each row is a key followed by its message pattern, and each key is one of the constants above;
   * the {0}, {1} and {2} markers are positional slots filled from the arguments given when the
   * message is formatted, so a call must pass as many values as the pattern's highest index needs.
   */
  static final Object[][] contents = {
    { RPC_RECORD_NO_OPEN,
        "Document to XSD warning: For interoperability reasons, the <any> type is not used in SOAP RPC WSDL. Document {0} will be defined as closed in the XSD" },
    {  INVALID_CONTENT_MODEL,
        "Document to XSD error: Document {0} cannot be represented in XML Schema. This document contains a *body field constrained by a simple type and fields that would be represented as elements in the XSD. XSD could describe this document if the simple type constraint was removed or the non-attribute fields were deleted"},
    {  CANNOT_GET_RECORD,
        "Document to XSD error: Referenced document type {0} does not exist" },
    {  CANNOT_CONVERT_TABLE_TO_XSD,
        "Document to XSD error: Field {0} is a String table. String tables cannot be represented in XML Schema" },
    {  PREFIX_WO_NAMESPACE,
        "Document to XSD error: Field {0} cannot be represented in XML Schema. The field name contains a prefix but an XML Namespace property is not assigned to the field" },
    {  INVALID_NC_NAME,
        "Document to XSD error: Field {0} cannot be represented in XML Schema. The field name does not conform to the XML NCName definition" },
    {  DUP_STAR_BODY,
        "Document to XSD error: Document {0} cannot be represented in XML Schema. The document contains multiple *body fields" },
    {  DUP_ATTR,
        "Document to XSD error: Document {0} cannot be represented in XML Schema. The document contains multiple attributes of the same name at the same level" },
    {  TWO_DIM_ATTR,
        "Document to XSD error: Field {0} cannot be represented in XML Schema. Attributes cannot have dimension greater than 0" },
    {  TARGET_TYPE_NOT_FOUND,
        "Document to XSD error: Simple type {0} does not exist" },
    {  MUST_BE_COMPLEXCONTENT,
        "XSD Mapper error; cannot be represented using Message component in a WSDL document. Input or output signature top level fields do not map to a Message component in WSDL" },
    {  ENCODING_TYPE_NAME_MISS_NS,
        "XSD Mapper error; field {0} has an encoding type name {1} and its XML Namespace Name is absent. For interoperability reasons, namespace name must be present" },
    {  WARNING_RECURSIVE_DOC,
        "Document to XSD Warning: Recursive document type detected. Resulting XML Schema will be valid but may not be supported by some XML Schema processors."},
    {  INVALID_NC_NAME_PRFX,
        "Document to XSD error: Field Prefix {0} from field {1} cannot be represented in XML Schema. The field prefix name does not conform to the XML NCName definition" },
    {  SCHEMA_TYPE_CONFLICT,
        "Document to XSD error: Document types {0} and {1} correspond to the same QName {2} for a schema type but the actual schema type definition might be different for each document type. Both document types cannot be represented in a valid XML Schema definition." },
    {  NAMESPACE_WO_PREFIX,
        "Document to XSD error: Field {0} cannot be represented in XML Schema. The field contains an XML Namespace property but the field name does not contain a prefix" },
        {  ELEMENT_OVER_RIDE,
            "Document to XSD warning: Element declaration {0} is overwritten." },
     {  XMLDATA_NOT_SUPPORTED,
            "Document to XSD error: Document type {0} cannot be represented in XML Schema. The document type is an XML document type." },
    {  XMLDATAREF_NOT_SUPPORTED,
            "Document to XSD error: Document type {0} cannot be represented in XML Schema. The document type contains references to an XML document type {1}." },
  };
}
