/*
 * Defines four more property-file keys under the same key contract as PropFileKeys, with flags
 * fixed by constructor arguments instead of initializer blocks.
 */
package com.wm.distman.install.props;

public enum WIRPropFileKeys implements IPropFileKeys {
	CLIENT_JAR("clientJar"),
	LICENSE_AGREE_TEXT("licenseAgreeText"),
	LICENSE_AGREE_LABEL("licenseAgreeLabel"),
	/**
	 * The boolean selects the (id, isStrict) constructor, which makes this the only strict key
	 * here, so PropFileProperty throws when its value is null or empty.
	 */
	LICENSE_AGREE_URL("licenseAgreeUrl", true);
	private String id;
	private String name;
	private boolean isVariable = false;
	private boolean isStrict = false;
	/**
	 * No constructor sets this, so every key here reports false.
	 */
	private boolean isMultilineProperty = false;

	WIRPropFileKeys(String id) {
		this(id, id);
	}

	WIRPropFileKeys(String id, boolean isStrict) {
		this(id, id, isStrict, false);
	}

	WIRPropFileKeys(String id, boolean isStrict, boolean isVariable) {
		this(id, id, isStrict, isVariable);
	}

	WIRPropFileKeys(String id, String name) {
		this.id = id;
		this.name = name;
	}

	WIRPropFileKeys(String id, String name, boolean isStrict) {
		this(id, name, isStrict, false);
	}
	
	WIRPropFileKeys(String id, String name, boolean isStrict, boolean isVariable) {
		this.id = id;
		this.name = name;
		this.isStrict = isStrict;
		this.isVariable = isVariable;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isVariable() {
		return this.isVariable;
	}

	public boolean isStrict() {
		return this.isStrict;
	}

	public boolean isMultilineProperty() {
		return this.isMultilineProperty;
	}

	@Override
	public String toString() {
		return getName();
	}
}
