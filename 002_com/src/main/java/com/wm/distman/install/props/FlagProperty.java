/*
 * Pairs a Flags constant with an optional string value. It renders as the flag name alone, or the
 * name joined to the value.
 */
package com.wm.distman.install.props;

import java.util.Objects;

public class FlagProperty implements IFlagProperty {

	private Flags flag;
	private String value = null;
	
	FlagProperty(Flags flag) {
		this.flag = flag;
	}
	
	FlagProperty(Flags flag, String value) {
		this(flag);
		this.value = value;
	}
	
	/**
	 * @return the flag
	 */
	public Flags getKey() {
		return flag;
	}
	
    public String getName() {
        return flag.getName();
    }

	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * @param value the value to set
	 */
	public void setValue(String value) {
		this.value = value;
	}
	
	@Override
	public String toString() {
		// A null or empty value prints only the name. A variable flag joins with '=' and any other
		// flag with ','. For example, locale with "de" gives locale=de, and HiddenType with "x"
		// gives HiddenType,x.
		if( value != null && !value.isEmpty() ) {
			return new StringBuilder(flag.getName())
					.append(flag.isVariableFlag() ? '=' : ',')
					.append(value).toString();
		}
		return flag.getName();
	}

	@Override
	public int hashCode() {
		return Objects.hash(flag, value);
	}

	@Override
	public boolean equals(Object obj) {
	    if( obj == this ) {
	        return true;
	    }
	    if( obj == null ) {
	        return false;
	    }
	    if( obj instanceof FlagProperty ) {
	        FlagProperty target = (FlagProperty) obj;
	        boolean result = target.flag.equals(getKey());
	        // When the other object has no value, only the flags are compared.
	        if( target.getValue() != null ) {
	            result &= target.getValue().equals(getValue());
	        }
	        return result;
	    }
	    // For any other type, the result is true only for a String equal to the flag name.
	    return getName().equals(obj);
	}
	
}
