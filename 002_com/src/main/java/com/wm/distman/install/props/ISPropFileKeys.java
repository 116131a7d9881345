/*
 * Dependency and metadata keys for one kind of property file. Every constant uses a single-string
 * constructor, so its id and name are equal. CONTAINER_ID is the only strict key. isVariable and
 * isMultilineProperty stay false for all three.
 */
package com.wm.distman.install.props;

public enum ISPropFileKeys implements IPropFileKeys {
	CONTAINER_ID("containerProductId", true),
	EXPORTED_PACKAGES("exportedPackages"),
	EXPORTED_FEATURES("exportedFeatures");
					
	private String id;
	private String name;
	private boolean isVariable = false;
	private boolean isStrict = false;
	private boolean isMultilineProperty = false;
	
	/**
	 * Name defaults to the id, and both flags keep their false initializers.
	 */
	ISPropFileKeys(String id) {
		this(id, id);
	}
	
	ISPropFileKeys(String id, boolean isStrict) {
		this(id, id, isStrict, false);
	}
	
	/**
	 * Unused by the current constants; the id doubles as the name.
	 */
	ISPropFileKeys(String id, boolean isStrict, boolean isVariable) {
		this(id, id, isStrict, isVariable);
	}
	
	ISPropFileKeys(String id, String name) {
		this.id = id;
		this.name = name;
	}
	
	ISPropFileKeys(String id, String name, boolean isStrict) {
		this(id, name, isStrict, false);
	}
	
	ISPropFileKeys(String id, String name, boolean isStrict, boolean isVariable) {
		this.id = id;
		this.name = name;
		this.isStrict = isStrict;
		this.isVariable = isVariable;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public boolean isVariable() {
		return isVariable;
	}

	@Override
	public boolean isStrict() {
		return isStrict;
	}
	
	@Override
	public boolean isMultilineProperty() {
		return isMultilineProperty;
	}
	
	/**
	 * Printing a key yields its name, which equals its id here.
	 */
	@Override
	public String toString() {
		return getName();
	}

}
