/*
 * Flag constants, each carrying the text name it is written under in property output. FlagProperty
 * uses getName and isVariableFlag to choose between name-only text and name joined to a value.
 * toString returns the name, so a constant concatenated into a string contributes its name rather
 * than its constant identifier.
 */
package com.wm.distman.install.props;

public enum Flags {
	PROGRAMFILESTYPE_FLAG("ProgramFilesType"),
	OVERINSTALLTYPE_FLAG("OverinstallType"),
	ALWAYSEXECUTETYPE_FLAG("AlwaysExecuteType"),
	ALWAYSSELECTEDTYPE_FLAG("AlwaysSelectedType"),
	PROVISIONINGDOWNLOAD_FLAG("ProvisioningDownload"),
	PROVISIONINGCORETYPE_FLAG("ProvisioningCoreType"),
	COREINSTALLTYPE_FLAG("CoreInstallerType"),
	LANGUAGEPACKTYPE_FLAG("LanguagePackType"),
	HIDDENTYPE_FLAG("HiddenType"),
	IMAGEAUTOSELECT_FLAG("ImageAutoSelect"),
	USESUDO_FLAG("UsesSudo"),
	NODIRECTSELECTION_FLAG("NoDirectSelection"),
	SIMPLIFIEDUNIVERSALVALUESTYPE_FLAG("SimplifiedUniversalValuesType"),
	SIMPLIFIEDVOLATILEVALUESTYPE_FLAG("SimplifiedVolatileValuesType"),
	SIMPLIFIEDRESTORESAVEDVALUESBEFOREEXECUTETYPE_FLAG("SimplifiedRestoreSavedValuesBeforeExecuteType"),
	DEFAULTUNSELECTIONIFPARENTSELECTED_FLAG("DefaultUnselectionIfParentSelected"),
	JDKTYPE_FLAG("JDKType"),
	SERVICEPACKTYPE_FLAG("ServicePackType"),
	SKIPUPGRADECHECKTYPE_FLAG("SkipUpgradeCheckType"),
	PROVISIONINGCONFIGURATION_PROP("ProvisioningConfiguration"),
	/**
	 * This is the only constant built with the variable-flag constructor, so FlagProperty renders
	 * it as name=value.
	 */
	LOCALE_FLAG("locale", true),
	STARTMENUITEMCREATION_FLAG("StartMenuItemCreation"),
    DOCKERRUNTIME_FLAG("DockerRuntime"),
    DOCKERRUNTIMEDEPENDENTS_FLAG("DockerRuntimeDependents"),
    HAS_ADMIN_USER("hasAdminUser");
	
	private String name;
	/**
	 * Stays false for every constant built with the one-argument constructor.
	 */
	private boolean isVariableFlag = false;
	
	Flags(String name) {
		this.name = name;
	}
	
	/**
	 * Delegates to the one-argument constructor for the name, then overrides the variable marker.
	 */
	Flags(String name, boolean isVariableFlag) {
		this(name);
		this.isVariableFlag = isVariableFlag;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Flags, which can process a value and not in boolean value.
	 */
	public boolean isVariableFlag() {
	    return isVariableFlag;
	}
	
	@Override
	public String toString() {
		return getName();
	}
}
