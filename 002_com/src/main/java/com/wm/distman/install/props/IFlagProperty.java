/*
 * Flag contract whose static factories build FlagProperty instances, with or without an initial
 * value.
 */
package com.wm.distman.install.props;

/**
 * Interface for admitting flag property formatting
 */
public interface IFlagProperty {
	
	public static IFlagProperty getFlag(Flags flag) {
		return new FlagProperty(flag);
	}
	
	public static IFlagProperty getFlag(Flags flag, String value) {
		return new FlagProperty(flag, value);
	}
	
    Flags getKey();
	
	String getName();
	
	String getValue();
	
	void setValue(String value);

}
