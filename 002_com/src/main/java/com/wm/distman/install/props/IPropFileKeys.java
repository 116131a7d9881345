package com.wm.distman.install.props;

/**
 * Interface for supporting dependency and metadata property keys.
 */
public interface IPropFileKeys {

	String getId();
	
	String getName();
	
	@Override
	String toString();
	
	boolean isVariable();
	
	boolean isStrict();
	
	boolean isMultilineProperty();
	
	/**
	 * Defaults: keys do not append and may appear in NLS files unless overridden.
	 */
	default boolean shouldAppend() {
	    return false;
	}
	
	default boolean canExistsInNLS() {
	    return true;
	}
	
}
