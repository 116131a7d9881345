package com.wm.util;

import com.zallador.g11n.text.NCNameCoder;

/**
 * a convenience class for calling
 * <code>com.zallador.g11n.text.NCNameCoder</code>. 
 * This class simply maps the existing calls in this class to the respective
 * calls in <code>NCNameCoder</code>. 
 *
 * @see		com.zallador.g11n.text.NCNameCoder
 */
public class NCName {

    /**
     * Default character class checker
     */
    static CharacterClassChecker CHARACTER_CLASS_CHECKER = new CharacterClassChecker();

    /**
     * NCNameValidator - used for validating the complete Name
     */
    static NCNameValidator VALIDATOR = new NCNameValidator(CHARACTER_CLASS_CHECKER);

    /**
     * flag to indicate whether to use the full NCName coding instead of
     * the local-part coding
     */
    static boolean encodeXML = Boolean.valueOf(System.getProperty("watt.server.xml.ncname.encode.backward.compatibility", "false")).booleanValue();
    
    /**
     * verify that the given name as per the <a href="http://www.w3.org/TR/REC-xml-names/#NT-NCName">NCName</a> syntax.
     *
     * @param		name the application defined name
     * @return		true if the name is valid, false otherwise
     */	
    public static boolean validate(String name) {
        // The flag is read once at class load, so changing the system property later has no
        // effect. Full NCName rules apply only when it is "true"; the default is the local-part
        // rules.
        if (encodeXML) {
            return NCNameCoder.validate(name);
        }
		return NCNameCoder.validateLocalPart(name);
    }

    /**
     * Encodes an application defined name according to syntax given in 
     * <a href="http://www.w3.org/TR/REC-xml-names/#NT-NCName">NCName</a>.
     *
     * @param		name The name to be encoded
     * @return      An encoded name in compliance with the W3C rules for use in application assigned names.
     */	
    public static String encode(String name) {
        if (encodeXML) {
            return NCNameCoder.encode(name);
        }
		return NCNameCoder.encodeLocalPart(name);
    }
    
    /**
     * Decodes an application defined name according to syntax given in 
     * <a href="http://www.w3.org/TR/REC-xml-names/#NT-NCName">NCName</a>.
     *
     * @param		name the name to be decoded
     * @return		application assigned name        
     */	
	public static String decode(String name) {
		// Decoding has no mode switch; the same decoder serves names encoded either way.
		return NCNameCoder.decode(name);
	}

	/**
	 * <b>Internal debug code to test the encoding of the names</b>
	 *
     * @param		name the application defined name to be encoded
     * @return		true if decoding the encoded name gives back the original name
	 */
	public static boolean testEncode(String name) {
	    StringBuffer buf = new StringBuffer();
	    boolean success = false;	    
	    try {
		    // The line is built step by step, so if an exception occurs, the partial line is still
		    // printed and shows how far the test got.
		    buf.append("E> application-defined-name="); buf.append(name);
		    buf.append("; encoded-name=");
		    String encodedName = encode(name); buf.append(encodedName);
		    buf.append("; decoded-name=");
            String decodedName = decode(encodedName); buf.append(decodedName);
            // success check
            success = name.equals(decodedName);
            buf.append("; result=");
            if (success) {
                buf.append("SUCCESS");
            } else {
                buf.append("FAILED");
            }
	    } catch (Exception e) {
	        // this will handle the errors in encoding and decoding
	    }
	    System.out.println(buf.toString());
	    return success;
	}

	/**
	 * <b>Internal debug code to test the decoding of the names</b>
	 *
     * @param		encodedName the encoded name
     * @param		actualName the original name
     * @return		true if the decoded name equals the original name
	 */
	public static boolean testDecode(String encodedName, String actualName) {
	    StringBuffer buf = new StringBuffer();
	    boolean success = false;
	    try {
	        buf.append("D> encoded-name="); buf.append(encodedName);
		    buf.append("; decoded-name=");
		    String decodedName = decode(encodedName); 
		    buf.append(decodedName);
            // A null actualName throws, which is caught and leaves success false.
            success = actualName.equals(decodedName);
            buf.append("; result=");
	        if (success) {
	            buf.append("SUCCESS");
	        } else {
	            buf.append("FAILED");
	        }
	    } catch (Exception e) {
	        // this will handle the errors in encoding and decoding
	    }
	    System.out.println(buf.toString());	        
	    return success;
	}
	
	/**
	 * <b>Internal debug code to test the validation of the names</b>
	 *
	 * @param		name the application defined name
     * @param		expectedResult	whether this name is expected to be valid
     * @return		true if the validation result matches the expected result
	 */
	public static boolean testValidate(String name, boolean expectedResult) {
	    StringBuffer buf = new StringBuffer();
	    boolean success = false;
	    try {
	        buf.append("V> given-name="); buf.append(name);
	        buf.append("; valid=");
	        boolean isValid = validate(name); 
	        buf.append(isValid);
		    // Passes when validation matches expectedResult, including an expected false.
		    success = expectedResult == isValid;
	        buf.append("; result=");
		    if (success) {
	            buf.append("SUCCESS");
	        } else {
	            buf.append("FAILED");
	        }
	    } catch (Exception e) {
	        // this will handle the errors in encoding and decoding
	    }
	    System.out.println(buf.toString());	        
	    return success;
	}
}
