/*
 * Supplies the English text for datatype-validation messages, keyed by numeric codes. Each code is
 * stored as a String such as "9401" and paired with its message in the contents table. getContents
 * hands that table to the B2BListResourceBundle base class, and getFacility reports a fixed
 * facility number. Callers pass the public key constants, never raw integers, so a lookup must use
 * the String form of the code. Some messages carry placeholders such as {0} and {1}, and whoever
 * formats the message must fill them in.
 */
package com.wm.lang.schema.datatypev2.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Holds only static data plus two small overrides, so it has no per-instance state and every
 * instance returns the same table and facility number.
 */
public class DatatypeMessageBundle extends B2BListResourceBundle
{
  /**
   * Returns the constant 82 on every call; this method never reads the table or the keys.
   */
  public int getFacility()
  {
    return 82;
  }    
  
  /**
   * Returns the shared static array itself, not a copy, so anything that edits the returned rows
   * edits what every later caller sees.
   */
  public Object[][] getContents()
  {
    return contents;
  }
  
  /**
   * Each key is the decimal String of its code, so INVALID_LENGTH equals "9401". A lookup with the
   * integer 9401 would not match. The codes run from 9401 to 9498, and no constant here uses 9406
   * or 9495. These fields are built with String.valueOf and are not compile-time constants, so
   * they are set up in textual order during class initialization.
   */
  public static final String INVALID_LENGTH  = String.valueOf(9401);
  public static final String INVALID_MIN_LENGTH  = String.valueOf(9402);
  public static final String INVALID_MAX_LENGTH  = String.valueOf(9403);
  public static final String INVALID_TOTAL_DIGIT= String.valueOf(9404);
  public static final String INVALID_FRACTION_DIGIT = String.valueOf(9405);
  public static final String NOT_BOTH_FIX_AND_VAR=  String.valueOf(9407);
  public static final String MAXLENGTH_LESS_THAN_MIN  = String.valueOf(9408);
  public static final String HEX_OR_BASE  = String.valueOf(9409);
  public static final String ENUM_NOT_EQUAL_LENGTH  = String.valueOf(9410);
  public static final String ENUM_SHORTER_THAN_LENGTH  = String.valueOf(9411);
  public static final String ENUM_LONGER_THAN_LENGTH  = String.valueOf(9412);
  public static final String ENUM_NOT_MATCH_PATTERN  = String.valueOf(9413);
  public static final String INVALID_REGEX  = String.valueOf(9414);
  /**
   * The four plain minInclusive, minExclusive, maxInclusive and maxExclusive keys take no
   * argument. The _WITH_SUB variants at 9419 to 9422 repeat the same text and then add a newline
   * and {0} for a detail message.
   */
  public static final String INVALID_MIN_I = String.valueOf(9415);
  public static final String INVALID_MIN_E = String.valueOf(9416);
  public static final String INVALID_MAX_I = String.valueOf(9417);
  public static final String INVALID_MAX_E = String.valueOf(9418);
  /**
   * The {0} placeholder comes after " \n ", so the substituted detail appears on its own line
   * below the facet name, for example "Invalid: minInclusive" followed by the detail.
   */
  public static final String INVALID_MIN_I_WITH_SUB = String.valueOf(9419);
  public static final String INVALID_MIN_E_WITH_SUB = String.valueOf(9420);
  public static final String INVALID_MAX_I_WITH_SUB = String.valueOf(9421);
  public static final String INVALID_MAX_E_WITH_SUB = String.valueOf(9422);
  public static final String NOT_BOTH_MINI_AND_MINE=  String.valueOf(9423);
  public static final String NOT_BOTH_MAXI_AND_MAXE=  String.valueOf(9424);
  public static final String MAXI_LESS_THAN_MINI=  String.valueOf(9425);
  public static final String MAXI_LESS_THAN_MINE=  String.valueOf(9426);
  public static final String MAXE_LESS_THAN_MINI=  String.valueOf(9427);
  public static final String MAXE_LESS_THAN_MINE=  String.valueOf(9428);
  public static final String EXCEEDS_SCALE_MIN_I=  String.valueOf(9429);
  public static final String EXCEEDS_SCALE_MIN_E=  String.valueOf(9430);
  public static final String EXCEEDS_SCALE_MAX_I=  String.valueOf(9431);
  public static final String EXCEEDS_SCALE_MAX_E=  String.valueOf(9432);
  public static final String INVALID_SCALE = String.valueOf(9433);
  public static final String EXCEEDS_PRECISION_MIN_I=  String.valueOf(9434);
  public static final String EXCEEDS_PRECISION_MIN_E=  String.valueOf(9435);
  public static final String EXCEEDS_PRECISION_MAX_I=  String.valueOf(9436);
  public static final String EXCEEDS_PRECISION_MAX_E=  String.valueOf(9437);
  public static final String INVALID_ENUM = String.valueOf(9438);
  public static final String INVALID_ENUM_NOT_CONFORM_TYPE = String.valueOf(9439);
  public static final String INVALID_ENUM_OUT_OF_RANGE = String.valueOf(9440);
  public static final String INVALID_ENUM_NOT_MATCH_PATTERN = String.valueOf(9441);
  public static final String LIST_ENUM_NOT_EQUAL_LENGTH  = String.valueOf(9442);
  public static final String LIST_ENUM_SHORTER_THAN_LENGTH  = String.valueOf(9443);
  public static final String LIST_ENUM_LONGER_THAN_LENGTH  = String.valueOf(9444);
  public static final String LIST_ENUM_NOT_MATCH_PATTERN  = String.valueOf(9445);
  public static final String INVALID_FORMAT = String.valueOf(9446);
  public static final String INVALID_VALUE  = String.valueOf(9447);
  public static final String NOT_MATCH_PATTERN = String.valueOf(9448);
  public static final String LENGTH_OUT_OF_BOUNDARY = String.valueOf(9449);
  public static final String MIN_LENGTH_OUT_OF_BOUNDARY  = String.valueOf(9450);
  public static final String MAX_LENGTH_OUT_OF_BOUNDARY  = String.valueOf(9451);
  public static final String MINI_OUT_OF_BOUNDARY = String.valueOf(9452);
  public static final String MINE_OUT_OF_BOUNDARY= String.valueOf(9453);
  public static final String MAXI_OUT_OF_BOUNDARY = String.valueOf(9454);
  public static final String MAXE_OUT_OF_BOUNDARY= String.valueOf(9455);
  /**
   * The contents table has no row for this key, so looking it up here finds no text from this
   * bundle.
   */
  public static final String ENUM_OUT_OF_BOUNDARY= String.valueOf(9456);
  public static final String TOTAL_DIGIT_OUT_OF_BOUNDARY = String.valueOf(9457);
  public static final String FRACTION_DIGIT_OUT_OF_BOUNDARY= String.valueOf(9458);
  public static final String WHITE_SPACE_OUT_OF_BOUNDARY= String.valueOf(9459);
  public static final String NO_MATCH_CHOICE = String.valueOf(9460);
  public static final String LESS_THAN_MIN= String.valueOf(9461);
  public static final String GREATER_THAN_MAX= String.valueOf(9462);
  public static final String NOT_EQUAL_LENGTH = String.valueOf(9463);
  public static final String SHORTER_THAN_LENGTH = String.valueOf(9464);
  public static final String LONGER_THAN_LENGTH    = String.valueOf(9465);
  public static final String LIST_NO_DATATYPE_DEFINATION_MSG = String.valueOf(9466);
  /**
   * Neither this key (9467) nor VALUE_EXCEED_SCALE (9468) has a row in contents. Precision and
   * scale messages that do have text use the EXCEEDS_PRECISION_ and EXCEEDS_SCALE_ keys at 9429 to
   * 9437.
   */
  public static final String VALUE_EXCEED_PRECISION = String.valueOf(9467);
  public static final String VALUE_EXCEED_SCALE  = String.valueOf(9468);
  /**
   * Unlike NOT_MATCH_PATTERN (9448), which names one pattern through {0}, this message takes no
   * argument and speaks of pattern(s) in general.
   */
  public static final String NOT_MATCH_PATTERN_MSG  =String.valueOf(9469);
  /**
   * This generic message takes two arguments, {0} and {1}, for the two facet names.
   * LEN_CANNOT_CO_EXIST at 9486 states the length case in fixed text.
   */
  public static final String CANNOT_CO_EXIST = String.valueOf(9470);
  public static final String YEAR_ZERO_NOT_ALLOWED = String.valueOf(9471);
  public static final String TOTAL_D_LESS_THAN_FRACTION_D= String.valueOf(9472);
  public static final String INVALID_FACET_TYPE = String.valueOf(9473);
  public static final String INVALID_WHITE_SPACE_VALUE  = String.valueOf(9474);
  public static final String LENGTH_BASE_IS_FIXED = String.valueOf(9475);
  public static final String MIN_LENGTH_BASE_IS_FIXED   = String.valueOf(9476);
  public static final String MAX_LENGTH_BASE_IS_FIXED  = String.valueOf(9477);
  public static final String MINI_BASE_IS_FIXED = String.valueOf(9478);
  public static final String MINE_BASE_IS_FIXED = String.valueOf(9479);
  public static final String MAXI_BASE_IS_FIXED = String.valueOf(9480);
  public static final String MAXE_BASE_IS_FIXED = String.valueOf(9481);
  public static final String TOTAL_DIGIT_BASE_IS_FIXED = String.valueOf(9482);
  public static final String FRACTION_DIGIT_BASE_IS_FIXED = String.valueOf(9483);
  public static final String WHITE_SPACE_BASE_IS_FIXED = String.valueOf(9484);
  public static final String SHOULD_NOT_HAVE_THIS_FACET  = String.valueOf(9485);
  public static final String LEN_CANNOT_CO_EXIST = String.valueOf(9486);
  public static final String ENUM_INVALID_TOTAL_DIGIT= String.valueOf(9487);
  public static final String ENUM_INVALID_FRACTION_DIGIT = String.valueOf(9488);
  public static final String EXCEEDS_TOTAL_DIGIT = String.valueOf(9489);
  public static final String EXCEEDS_FRACTION_DIGIT= String.valueOf(9490);
  /**
   * The inclusive and exclusive bounds use different wording. For example, with minExclusive 5,
   * the value 5 itself gets "less than or equal to minExclusive". With minInclusive 5, only 4 and
   * below get "less than minInclusive".
   */
  public static final String LESS_THAN_MIN_I= String.valueOf(9491);
  public static final String LESS_THAN_MIN_E= String.valueOf(9492);
  public static final String GREATER_THAN_MAX_I= String.valueOf(9493);
  public static final String GREATER_THAN_MAX_E= String.valueOf(9494);
  /**
   * This key and the next one build their text from STR_LENGTH_EXISTS. For example, 9496 becomes
   * "Cannot specify minLength if length is specified. Length facet is already specified in base
   * constraints."
   */
  public static final String LEN_BASE_MIN_CANNOT_CO_EXIST = String.valueOf(9496);
  public static final String LEN_BASE_MAX_CANNOT_CO_EXIST = String.valueOf(9497);
  /**
   * Its row sits among the value checks in contents, not in numeric order; lookup goes by key, so
   * the order of rows does not matter.
   */
  public static final String INVALID_CHAR_NULL = String.valueOf(9498);
  /**
   * These STR_ fields are String literals and therefore compile-time constants. Each one is used
   * directly as message text or is concatenated with other literals into the table rows below.
   */
  public static final String STR_EXCEEDS_TOTAL_DIGIT = "Number of digits is greater than totalDigits";
  public static final String STR_EXCEEDS_FRACTION_DIGIT= "Number of fraction digits is greater than fractionDigits";
  /**
   * Both ENUM_NOT_MATCH_PATTERN and LIST_ENUM_NOT_MATCH_PATTERN use this text, so the list variant
   * still expects a {0} argument. The other LIST_ENUM_ messages drop the placeholder.
   */
  public static final String STR_ENUM_NOT_MATCH_PATTERN = "Invalid enumerated item: {0}. Does not match pattern";
  /**
   * It starts with a space because it is appended directly to a facet name. For example,
   * "whiteSpace" + this gives "whiteSpace facet of base type is fixed".
   */
  public static final String STR_BASE_FACET_FIXED = " facet of base type is fixed" ;
  /**
   * It also starts with a space so that, for example, "totalDigits" + this reads "totalDigits out
   * of bounds".
   */
  public static final String STR_OUT_OF_BOUND = " out of bounds";
  /**
   * Its leading sentence is supplied by the 9496 and 9497 rows, which end in ". " so the two
   * sentences join with a single space.
   */
  public static final String STR_LENGTH_EXISTS = "Length facet is already specified in base constraints.";  
  
  /**
   * Each row is a two-element pair of a String key and its message text. The keys are unique, from
   * the constants above. This table must stay below those constants: they are not compile-time
   * constants, and using them by simple name before their declaration is rejected as an illegal
   * forward reference. Several texts are joined from STR_ fragments. For example, {
   * MIN_LENGTH_OUT_OF_BOUNDARY, "minLength" + STR_OUT_OF_BOUND } yields "minLength out of bounds"
   * under key "9450".
   */
  static final Object[][] contents = 
            {
               { INVALID_LENGTH, "Invalid: length" },
               { INVALID_MIN_LENGTH, "Invalid: minLength" },
               { INVALID_MAX_LENGTH, "Invalid: maxLength" },
               { INVALID_TOTAL_DIGIT, "Invalid: totalDigits" },
               { INVALID_FRACTION_DIGIT, "Invalid: fractionDigits" },
               { EXCEEDS_TOTAL_DIGIT, STR_EXCEEDS_TOTAL_DIGIT },
               { EXCEEDS_FRACTION_DIGIT, STR_EXCEEDS_FRACTION_DIGIT },
               { NOT_BOTH_FIX_AND_VAR,"Cannot specify both fixed and variable lengths" },
               { MAXLENGTH_LESS_THAN_MIN, "maxLength is less than minLength" },
               { HEX_OR_BASE, "encoding should be either Hex or Base64" },
               { ENUM_NOT_EQUAL_LENGTH, "Invalid enumerated item: {0}. Length of value is not equal to specified length" },
               { ENUM_SHORTER_THAN_LENGTH, "Invalid enumerated item: {0}. Value is shorter than minimum length" },
               { ENUM_LONGER_THAN_LENGTH, "Invalid enumerated item: {0}. Value is longer than maximum length" },
               { ENUM_NOT_MATCH_PATTERN, STR_ENUM_NOT_MATCH_PATTERN },
               { ENUM_INVALID_TOTAL_DIGIT, "Invalid enumerated item: {0}. Number of digits is greater than totalDigits" },
               { ENUM_INVALID_FRACTION_DIGIT, "Invalid enumerated item: {0}. Number of fraction digits is greater than fractionDigits" },
               { INVALID_REGEX, "Invalid Regular Expression: {0}" },
               { INVALID_MIN_I, "Invalid: minInclusive" },
               { INVALID_MIN_E, "Invalid: minExclusive" },
               { INVALID_MAX_I, "Invalid: maxInclusive" },
               { INVALID_MAX_E, "Invalid: maxExclusive" },
               { INVALID_MIN_I_WITH_SUB, "Invalid: minInclusive \n {0}" },
               { INVALID_MIN_E_WITH_SUB, "Invalid: minExclusive \n {0}" },
               { INVALID_MAX_I_WITH_SUB, "Invalid: maxInclusive \n {0}" },
               { INVALID_MAX_E_WITH_SUB, "Invalid: maxExclusive \n {0}" },
               { NOT_BOTH_MINI_AND_MINE, "Cannot specify both minInclusive and minExclusive" },
               { NOT_BOTH_MAXI_AND_MAXE, "Cannot specify both maxInclusive and maxExclusive" },
               { MAXI_LESS_THAN_MINI, "maxInclusive is less than minInclusive" },
               { MAXI_LESS_THAN_MINE, "maxInclusive is less than minExclusive" },
               { MAXE_LESS_THAN_MINI, "maxExclusive is less than minInclusive" },
               { MAXE_LESS_THAN_MINE, "maxExclusive is less than minExclusive" },
               { EXCEEDS_SCALE_MIN_I, "Exceeds scale: minInclusive" },
               { EXCEEDS_SCALE_MIN_E, "Exceeds scale: minExclusive" },
               { EXCEEDS_SCALE_MAX_I, "Exceeds scale: maxInclusive" },
               { EXCEEDS_SCALE_MAX_E, "Exceeds scale: maxExclusive" },
               { INVALID_SCALE, "Invalid scale" },
               { EXCEEDS_PRECISION_MIN_I, "Exceeds precision: minInclusive" },
               { EXCEEDS_PRECISION_MIN_E, "Exceeds precision: minExclusive" },
               { EXCEEDS_PRECISION_MAX_I, "Exceeds precision: maxInclusive" },
               { EXCEEDS_PRECISION_MAX_E, "Exceeds precision: maxExclusive" },
               { LESS_THAN_MIN_I, "Value is less than minInclusive" },
               { LESS_THAN_MIN_E, "Value is less than or equal to minExclusive" },
               { GREATER_THAN_MAX_I, "Value is greater than maxInclusive" },
               { GREATER_THAN_MAX_E, "Value is greater than or equal to maxExclusive" },
               { INVALID_ENUM, "Invalid enumerated item: {0}"},
               { INVALID_ENUM_NOT_CONFORM_TYPE, "Invalid enumerated item ( Value does not conform to datatype ): {0}"},
               { INVALID_ENUM_OUT_OF_RANGE, "Invalid enumerated item ( Out of range ): {0}"},
               { INVALID_ENUM_NOT_MATCH_PATTERN, "Invalid enumerated item ( Does not match pattern ): {0}"},
               { LIST_ENUM_NOT_EQUAL_LENGTH, "Invalid enumerated item. Length of value is not equal to specified length" },
               { LIST_ENUM_SHORTER_THAN_LENGTH, "Invalid enumerated item. Value is shorter than minimum length" },
               { LIST_ENUM_LONGER_THAN_LENGTH, "Invalid enumerated item. Value is longer than maximum length" },
               { LIST_ENUM_NOT_MATCH_PATTERN, STR_ENUM_NOT_MATCH_PATTERN },
               { INVALID_FORMAT, "The format is invalid "},
               { INVALID_VALUE, "Value does not conform to datatype"},    
               { INVALID_CHAR_NULL, "Illegal character (NULL, unicode 0) encountered: not valid in any content"}, 
               { NOT_MATCH_PATTERN, "Value does not match pattern {0}" },
               { LENGTH_OUT_OF_BOUNDARY, "length" + STR_OUT_OF_BOUND },
               { MIN_LENGTH_OUT_OF_BOUNDARY, "minLength" + STR_OUT_OF_BOUND },
               { MAX_LENGTH_OUT_OF_BOUNDARY, "maxLength" +STR_OUT_OF_BOUND },
               { MINI_OUT_OF_BOUNDARY, "minInclusive" +STR_OUT_OF_BOUND },
               { MINE_OUT_OF_BOUNDARY, "minExclusive" +STR_OUT_OF_BOUND },
               { MAXI_OUT_OF_BOUNDARY, "maxInclusive" +STR_OUT_OF_BOUND },
               { MAXE_OUT_OF_BOUNDARY, "maxExclusive" +STR_OUT_OF_BOUND },
               { TOTAL_DIGIT_OUT_OF_BOUNDARY, "totalDigits" +STR_OUT_OF_BOUND },
               { FRACTION_DIGIT_OUT_OF_BOUNDARY, "fractionDigits" +STR_OUT_OF_BOUND },
               { WHITE_SPACE_OUT_OF_BOUNDARY, "whiteSpace" +STR_OUT_OF_BOUND },
               { NO_MATCH_CHOICE, "No matching enumeration value" },
               { LESS_THAN_MIN, "Value is less than minimum" },
               { GREATER_THAN_MAX, "Value is greater than maximum" },
               { NOT_EQUAL_LENGTH, "Length of value is not equal to specified length" },
               { SHORTER_THAN_LENGTH, "Value is shorter than minimum length"  },
               { LONGER_THAN_LENGTH, "Value is longer than maximum length" },
               { LIST_NO_DATATYPE_DEFINATION_MSG, "Datatype definition is missing"},
               { NOT_MATCH_PATTERN_MSG, "Value does not match pattern(s)"},
               { CANNOT_CO_EXIST, "Cannot specify both {0} and {1}"},
               { LEN_CANNOT_CO_EXIST, "Cannot specify length with minLength or maxLength" },
               { YEAR_ZERO_NOT_ALLOWED, "The year 0000 is prohibited"},
               { TOTAL_D_LESS_THAN_FRACTION_D,"totalDigits is less than fractionDigits" },
               { INVALID_FACET_TYPE,"Invalid facet type"},
               { INVALID_WHITE_SPACE_VALUE , "The input has invalid characters " },
               { LENGTH_BASE_IS_FIXED , "length" + STR_BASE_FACET_FIXED },
               { MIN_LENGTH_BASE_IS_FIXED , "minLength" + STR_BASE_FACET_FIXED },
               { MAX_LENGTH_BASE_IS_FIXED , "maxLength" + STR_BASE_FACET_FIXED },
               { MINI_BASE_IS_FIXED , "minInclusive" + STR_BASE_FACET_FIXED },
               { MINE_BASE_IS_FIXED , "minExclusive" + STR_BASE_FACET_FIXED },
               { MAXI_BASE_IS_FIXED , "maxInclusive" + STR_BASE_FACET_FIXED },
               { MAXE_BASE_IS_FIXED , "maxExclusive" + STR_BASE_FACET_FIXED },
               { TOTAL_DIGIT_BASE_IS_FIXED , "totalDigits" + STR_BASE_FACET_FIXED },
               { FRACTION_DIGIT_BASE_IS_FIXED , "fractionDigits" + STR_BASE_FACET_FIXED },
               { WHITE_SPACE_BASE_IS_FIXED , "whiteSpace" + STR_BASE_FACET_FIXED },
               { SHOULD_NOT_HAVE_THIS_FACET , "This datatype cannot have this facet" },
                { LEN_BASE_MIN_CANNOT_CO_EXIST ,"Cannot specify minLength if length is specified. " 
                + STR_LENGTH_EXISTS   },                           
                {LEN_BASE_MAX_CANNOT_CO_EXIST , "Cannot specify maxLength if length is specified. "
                 +STR_LENGTH_EXISTS   }  
  };
}
