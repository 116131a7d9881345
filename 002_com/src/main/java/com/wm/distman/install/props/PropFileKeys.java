/*
 * Enumerates the keys of an install property file, each holding an id, the name written to the
 * file, and flags that PropFileProperty reads when it serializes a value. Constants that need
 * flags declare a body whose instance initializer calls the chained setters, which runs after the
 * enum constructor has stored id and name. Strict keys make a null or empty value an error on
 * output, variable keys are written as a define line, and append keys let repeated setValue calls
 * merge into one set.
 */
package com.wm.distman.install.props;

public enum PropFileKeys implements IPropFileKeys {
	/**
	 * The body's initializer block runs once when the constant is created, so GROUP_PROP is strict
	 * from class load onward.
	 */
	GROUP_PROP("group") { { strict(); }
	},
	INSTALL_DIR_PROP("installDir"),
	SAG_PRODUCT_CODE_PROP("sagProductCode"),
	/**
	 * Written as a variable: with a value of X, PropFileProperty emits "define $product_name X"
	 * instead of a name=value line.
	 */
	PRODUCT_NAME_PROP("productName", "$product_name") { { strict().variable(); }
	},
	DISPLAY_NAME_PROP("displayName") { { strict(); }
	},
	DISPLAY_DESCRIPT_PROP("displayDescript") { { strict(); }
	},
	DISPLAY_GROUP_PROP("displayGroup") { { strict(); }
	},
	RESOURCE_BUNDLE_PROP("resourceBundle") { { strict(); }
	},
	RESOURCE_JARS_PROP("resourceJars") { { strict(); }
	},
	/**
	 * Shares the id "extraSpace" with EXTRA_SPACE_PROP, so both constants produce the same key in
	 * the file.
	 */
	@Deprecated EXTRA_SPACE("extraSpace"),
	LENGTH_VERSION_STRING_PROP("lengthVersionString"),
	LENGTH_GROUP_VERSION_STRING_PROP("lengthGroupVersionString"),
	DISPLAY_NAME_VERSION_FORMAT_PROP("displayNameVersionFormat"),
	DISPLAY_VERSION_AFTER_WORD_PROP("displayVersionAfterWord"),
	DISPLAY_NAME_SUFFIX_PROP("displayNameSuffix"),
	DISPLAY_VERSION_PROP("displayVersion"),
	VERSION_BM_PROP("versionBM"),
	SORT_HINT_PROP("sortHint"),
	SUPPLANT_LEVEL_PROP("supplantLevel") { { strict(); }
	},
	/**
	 * The setters chain because each returns this; here a Set-typed value accumulates across
	 * setValue calls, and canExistsInNLS is turned off.
	 */
	REQUIRES_DEPENDENCY_PROP("requiresRegexp") { { setShouldAppend().disableInNLS(); }
	},
	REQUIRES_VERSION_DEPENDENCY_PROP("requiresVersionRegexp") { { disableInNLS(); }
	},
	REQUIRES_PLATFORM_EXCLUDE_PROP("requiresPlatformExclude"),
	/**
	 * Same id as REQUIRES_PLATFORM_EXCLUDE_PROP; likewise each OBSOLATES_ constant below repeats
	 * the id of the OBSOLETES_ constant before it.
	 */
	@Deprecated REQUIRES_PLATFORM_EXCLUDE("requiresPlatformExclude"),
	OPTIONAL_DEPENDENCY_PROP("optionalRegexp") { { setShouldAppend(); }
	},
	OPTIONAL_VERSION_DEPENDENCY_PROP("optionalVersionRegexp"),
	ALTERNATE_DEPENDENCY_PROP("alternateRegexp") { { setShouldAppend(); }
	},
	ATTACH_DEPENDENCY_PROP("attachRegexp") { { disableInNLS(); }
	},
	ATTACH_VERSION_DEPENDENCY_PROP("attachVersionRegexp") { { disableInNLS(); }
	},
	ATTACH_TO_DEPENDENCY_PROP("attachedToRegexp"),
	ATTACH_TO_VERSION_DEPENDENCY_PROP("attachedToVersionRegexp"),
	EXCLUDES_DEPENDENCY_PROP("excludesRegexp") { { setShouldAppend(); }
	},
	EXCLUDES_VERSION_DEPENDENCY_PROP("excludesVersionRegexp"),
	TEXT_EXTENSIONS_PROP("textExtensions"),
	TEXT_FILE_NO_MODIFY_PROP("textFileNoModify"),
	FLAGS_PROP("flags") { { setShouldAppend(); }
	},
	OBSOLETES_BMS_PROP("obsoletesBM"),
	OBSOLATES_BMS_PROP("obsoletesBM"),
	OBSOLETES_INSTALLDIR_PROP("obsoletesBMInstallDir"),
	OBSOLATES_INSTALLDIR_PROP("obsoletesBMInstallDir"),
	OBSOLETES_PRODUCTREGEXP_PROP("obsoletesProductRegexp"),
	OBSOLATES_PRODUCTREGEXP_PROP("obsoletesProductRegexp"),
	OBSOLETES_PRODUCTVERSIONREGEXP_PROP("obsoletesProductVersionRegexp"),
	OBSOLATES_PRODUCTVERSIONREGEXP_PROP("obsoletesProductVersionRegexp"),
	OBSOLETES_PRODUCTPANELS_PROP("obsoletesProductPanels"),
	OBSOLATES_PRODUCTPANELS_PROP("obsoletesProductPanels"),
	DO_NOT_UPDATE_PROP("doNotUpdate"),
	DO_UPDATE_PROP("doUpdate"),
	PRODUCT_DIR_PROP("productDir"),
	TANUKI_VER_PROP("tanukiWrapperVer"),
	REQUIRES_INSTAL_ERROR_MSG_PROP("requiresInstallErrorMessage"),
	REQUIRES_UNINSTAL_ERROR_MSG_PROP("requiresUninstallErrorMessage"),
	PERSONAS_PROP("personas") { { disableInNLS(); }
	},
	/**
	 * Id and name differ here: getId returns "allPlatforms" while getName, and so the written key
	 * and toString, give the path-style name.
	 */
	ALL_PLATFORMS_PROP("allPlatforms","comps/$product_name/allPlatforms") { { strict(); }
	},
	ALL_BMS_PROP("allBMS","comps/$product_name/allBMS") { { strict(); }
	},
	ALL_JARS_PROP("allJars","comps/$product_name/allJars") { { setShouldAppend(); }
	},
	CONTAINER_ID_PROP("containerProductId") { { strict(); }
	},
	EXPORTED_FEATURES_PROP("exportedFeatures") { { strict(); }
	},
	EXTRA_SPACE_PROP("extraSpace"),
	PROHIBIT_CLASSPATH_FILES_PROP("prohibitedClassPathFiles"),
	GROUP_SORT_HINT_PROP("groupSortHint"),
	GROUP_SORT_HINT_LEVEL_PROP("groupSortHintLevel"),
	GROUP_DESCRIPT_PROP("groupDescript"),
	BMS_CONTENT_FOR_COPY_PROP("bmsContentForCopy"),
	LINK_VERSION_JARS_PROP("linkVersionJars"),
	LIMIT_VERSION_JARS_PROP("limitVersionJars"),
	LOCKED_FILES_EXE_PROP("lockedFilesExe"),
	LOCKED_FILES_CMD_PROP("lockedFilesCmd");
	private String id;
	private String name;
	/**
	 * All flags default to off except canExistsInNLS, which defaults to on.
	 */
	private boolean isVariable = false;
	private boolean isStrict = false;
	private boolean isMultilineProperty = false;
	private boolean shouldAppend = false;
	private boolean canExistsInNLS = true;

	PropFileKeys(String id) {
		// The name defaults to the id, as for most constants.
		this(id, id);
	}

	PropFileKeys(String id, String name) {
		this.id = id;
		this.name = name;
	}

	protected PropFileKeys enableInNLS() {
		this.canExistsInNLS = true;
		return this;
	}

	protected PropFileKeys disableInNLS() {
		this.canExistsInNLS = false;
		return this;
	}

	protected PropFileKeys strict() {
		this.isStrict = true;
		return this;
	}

	protected PropFileKeys variable() {
		this.isVariable = true;
		return this;
	}

	protected PropFileKeys multilineProperty() {
		this.isMultilineProperty = true;
		return this;
	}

	protected PropFileKeys setShouldAppend() {
		this.shouldAppend = true;
		return this;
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

	public boolean shouldAppend() {
		return this.shouldAppend;
	}

	public boolean canExistsInNLS() {
		return this.canExistsInNLS;
	}

	@Override
	public String toString() {
		return getName();
	}
}
