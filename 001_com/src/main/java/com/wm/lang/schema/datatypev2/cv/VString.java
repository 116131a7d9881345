package com.wm.lang.schema.datatypev2.cv;

import com.wm.lang.ns.NSException;
import com.wm.lang.schema.datatypev2.resources.DatatypeMessageBundle;

/**
 * <P>Represents R type canonical value for a string-typeNumber.</P>
 * <P>Canonical values originate from a primitive type.  This value holds
 * the java value as well as operations on the value and its display value (R type
 * equivalent).</P>
 */
public class VString extends CanonicalValue 
{
    String _value = null;
    
    static final String W3C_CONFORMANT = "watt.core.validation.w3cConformant";      
    public static final CharSequence CHAR_NULL = "\u0000";      
    
    private boolean isW3CConformant = Boolean.valueOf(System.getProperty(W3C_CONFORMANT, "false"));;
    
    public VString()
    {
    }
    
    /**
    * sets canonical representation
    * @param lexRep - string representing this value
    */
    public void setCanonicalValue(String lexRep) throws NSException
    {
        if(isW3CConformant) {
            if (lexRep.contains(CHAR_NULL)) {
                throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_CHAR_NULL, "");
            }
        }
        _value = lexRep;
    }
        
    public boolean equals(CanonicalValue cValue)
    {
        return (cValue != null && _value != null && _value.equals(cValue.toString()));            
    }
        
    /**
     * returns the total number of characters in value
     * @return int the total number of characters
     */
    public int size () 
    {
        return (_value==null)? -1: _value.length ();
    }
        
    /**
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
       return _value;
    }
    
    
    public int getType()
    {
    	return 0;
    }

}
