package com.wm.lang.schema.datatypev2.cv;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSException;
import com.wm.lang.schema.datatypev2.DTUtil;
import com.wm.lang.schema.datatypev2.resources.DatatypeMessageBundle;
import com.wm.util.Values;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

/**
 * <P>Represents R type canonical value for a decimal - and a floatingPoint - typeNumber.</P>
 * <P>Canonical values originate from a primitive type.  This value holds
 * the java value as well as operations on the value and its display value (R type
 * equivalent).</P>
 */
public class VDecimal extends CanonicalValue
{
    BigDecimal _value = null;
    /**
     * Integral type names. Their lexical form must not contain a decimal point.
     */
    private static List<String> nonFractionalDataTypes = Arrays.asList("byte", "int", "integer", "long", "negativeInteger",
    		"nonNegativeInteger", "nonPositiveInteger", "positiveInteger", "short", "unsignedByte", "unsignedInt",
    		"unsignedLong","unsignedShort");

    public VDecimal()
    {
    }
    
    /**
     * sets non canonical representation
     * @param lexRep - lexical representation of decimal
     */
    public void setCanonicalValue(String lexRep) throws NSException
    {
    	// An empty type name skips the integral-type check.
    	setCanonicalValue(lexRep, "");
	}
        
    /**
     * sets non canonical representation
     * @param lexRep - lexical representation of decimal
     * @param datatypeName - name of the datatype; integral types reject a decimal point
     */
    public void setCanonicalValue(String lexRep, String datatypeName) throws NSException
    {
    	try {
                char[] lexRepChars = lexRep.toCharArray();
                 
                // Only digits, '.', '+' and '-' are allowed. Whitespace and exponent forms such as
                // "1E3" are rejected even though BigDecimal would accept the exponent. An empty
                // string passes this loop and fails in BigDecimal instead.
                for(int i=0; i<lexRepChars.length;i++) {
                         char c = lexRepChars[i];
                         if((c=='.') || ((c>='0') && (c<='9')) || c=='+' || c=='-') {
                         } else {
                        	 throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_VALUE, "");
                         }
                }
                // For example, "5.0" is rejected for "int" even though its value is integral.
                if ((datatypeName != null && !datatypeName.isEmpty() && nonFractionalDataTypes.contains(datatypeName)) && lexRep.contains(".")){
        			throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_VALUE, "");
    			}
    	    	_value = new BigDecimal(lexRep);
    	} 	catch (Exception e) {
    		// Every failure maps to the same INVALID_VALUE: the checks above, a malformed number
    		// such as "1.2.3", and a null lexRep.
    		throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_VALUE, "");
    	}
	}

    /**
     * return the total digits in the canonical value.
     * @return int the total number of decimal digits
     */
    public int totalDigits () 
    {   
        return DTUtil.getDigitCount(_value);
    }
        
    static BigDecimal _zero = new BigDecimal("0");
    public static final String CANONICAL_DECIMAL_VALUE = "cDecimalValue";


    /**
     * determine the fractional digits of a decimal value.
     * <br>
     * This is the count of digits and only used for testing against a fractionDigits facet. Therefore trailing zeroes are ignored and zero has no fractional digits.
     * @return int - the number of fractional decimal digits, -1 when no value is set
      */
    public int fractionDigits() 
    {
        if(_value == null) {
  	        return -1;
        }
        // compareTo ignores scale, so "0.000" also reports 0 fractional digits.
        if (_value.compareTo(_zero) == 0){
            return 0;
        }
        // For example, 1.2300 gives 2. An integer with trailing zeros gives a negative count: 1200
        // gives -2.
        return _value.stripTrailingZeros().scale();
    }
    
    public boolean greaterThan(CanonicalValue cValue)
    {
        boolean result=true;
        // The other value is compared numerically through its string form. A missing value or an
        // unparsable string yields false.
        if (cValue==null||_value==null||cValue.toString()==null) return false;
		 
		 try{
			 BigDecimal deValue = new BigDecimal(cValue.toString());
			 int comparison=_value.compareTo(deValue);
			 if (comparison<=0)	result=false;
		 }catch(NumberFormatException re){
			result=false;
		 }
		 return result;
    }

    public boolean lessThan(CanonicalValue cValue)
    {
        boolean result=true;
        if (cValue==null||_value==null||cValue.toString()==null) return false;
		 
		 try{
			 BigDecimal deValue = new BigDecimal(cValue.toString());
			 int comparison=_value.compareTo(deValue);
			 if (comparison>=0)	result=false;
		 }catch(NumberFormatException nfe){
			result=false;
		 }
		 return result;
    }

    public boolean greaterThanOrEqualTo(CanonicalValue cValue)
    {
        boolean result=true;
        if (cValue==null||_value==null||cValue.toString()==null) return false;
		 
		 try{
			 BigDecimal deValue = new BigDecimal(cValue.toString());
			 int comparison=_value.compareTo(deValue);
			 if (comparison<0)	result=false;
		 }catch(NumberFormatException nfe){
			result=false;
		 }
		 return result;
    }
    
	public boolean lessThanOrEqualTo(CanonicalValue cValue)
	{
		boolean result=true;
		if (cValue==null||_value==null||cValue.toString()==null) return false;
		 
		 try{
			 BigDecimal deValue = new BigDecimal(cValue.toString());
			 int comparison=_value.compareTo(deValue);
			 if (comparison>0)	result=false;
		 }catch(NumberFormatException nfe){
			result=false;
		 }
		 return result;
	}
	    	
	public boolean equals(CanonicalValue cValue)
	{
		boolean result=true;
		if (cValue==null||_value==null||cValue.toString()==null) return false;
		
		try{
			BigDecimal deValue = new BigDecimal(cValue.toString()); 
			// compareTo ignores scale, so 2.0 equals 2.00, unlike BigDecimal.equals.
			int comparison=_value.compareTo(deValue);
			if (comparison!=0)	result=false;
		}catch(NumberFormatException nfe){
			result=false;
		}
		return result;		
	}
    
    /**
     * 
     * @see CanonicalValue#getType()
     */
    public int getType()
    {
    	return 4;    
    }
    
    /**
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
       if(_value == null)
            return null;
        // The plain form never uses exponent notation. A value restored from "1E3" prints as
        // "1000".
        return _value.toPlainString();
    }
    
    /**
     * get the value as an int.
     */
    public int getIntValue()
    {
        // Returns -1 when unset, the same as a stored value of -1.
        if(_value == null)
            return -1;
        // Any fraction is discarded, for example 3.9 gives 3. A value outside the int range keeps
        // only its low-order bits.
        return _value.intValue();
    }
    
    /**
     * restore the value from the given values
     */
    public void setValues(Values value)
    {
        String temp = value.getString(CANONICAL_DECIMAL_VALUE);
        // A missing key leaves the current value unchanged. An unparsable string clears it.
        if (temp != null)
        {
            try
            {
                _value = new BigDecimal(temp);
            }
            catch(NumberFormatException nfe)
            {
                _value = null;
            }            
        }
    }
    
    /**
     * return the value as values
     */
    public Values getValues()
    {
        Object[][] rows = { 	
        					{CANONICAL_DECIMAL_VALUE, (_value != null) ? toString() : null}
                          };
        return new Values (rows);
    }
    

    public void setFromData (IData value) 
    {
        IDataCursor ic = value.getCursor();
        String temp = (String)IDataUtil.get(ic, CANONICAL_DECIMAL_VALUE);
        // The cursor is released before parsing, so a parse failure cannot leave it open.
        ic.destroy();

        if (temp != null)
            try
            {
                _value = new BigDecimal(temp);
            }
            catch(NumberFormatException nfe)
            {
                _value = null;
            }            
    }

    public IData getAsData()
    {
        // Stored with BigDecimal's own toString, which can use exponent form, unlike getValues.
        // Both forms parse back through BigDecimal.
        Object[][] rows = 
        { 	{CANONICAL_DECIMAL_VALUE, (_value != null) ? _value.toString() : null}
        };

        return IDataFactory.create(rows);
    }
    
    public static void main(String[] args){
    	VDecimal vd = new VDecimal();
    	try{
    		vd.setCanonicalValue(" ");
    		vd.setCanonicalValue("");
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }

}
