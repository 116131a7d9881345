/*
 * Lists the install stages, each with a numeric id and the display name that toString returns,
 * such as "FileCopy".
 */
package com.wm.distman.install.props;

public enum Stages {
	/**
	 * Ids run 1 to 15 in declaration order, matching ordinal() plus one; the OBS stages 4 to 9
	 * fall between ProdSelect and PostProdSelect.
	 */
	BOOTSTRAP_STAGE(1,"Bootstrap"),
	PREPRODSELECT_STAGE(2,"PreProdSelect"),
	PRODSELECT_STAGE(3,"ProdSelect"),
	OBS_PRODSELECT_STAGE(4,"ObsProdSelect"),
	OBS_POSTPRODSELECT_STAGE(5,"ObsPostProdSelect"),
	OBS_PREFILECOPY_STAGE(6,"ObsPreFileCopy"),
	OBS_FILECOPY_STAGE(7,"ObsFileCopy"),
	OBS_POSTFILECOPY_STAGE(8,"ObsPostFileCopy"),
	OBS_INSTALLEND_STAGE(9,"ObsInstallEnd"),
	POSTPRODSELECT_STAGE(10,"PostProdSelect"),
	PREFILECOPY_STAGE(11,"PreFileCopy"),
	FILECOPY_STAGE(12,"FileCopy"),
	FILECOPYPROVISION_STAGE(13,"FileCopyProvision"),
	POSTFILECOPY_STAGE(14,"PostFileCopy"),
	INSTALLEND_STAGE(15,"InstallEnd");
	
	private int id;
	private String name;
	Stages(int id, String name) {
		this.id = id;
		this.name = name;
	}
	public int getId() {
		return this.id;
	}
	public String getName() {
		return this.name;
	}
	
	@Override
	public String toString() {
		return getName();
	}
}
