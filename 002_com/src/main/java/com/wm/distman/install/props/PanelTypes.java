package com.wm.distman.install.props;

/**
 * Kinds of installer panels; the name is the "type" property of a panel ("panels/&lt;name&gt;/type")
 */
public enum PanelTypes {
	WIZARD_PANEL("InstallerWizardPanel"),
	ACTION_PANEL("InstallerActionPanel"),
	CONDITION_PANEL("InstallerConditionPanel"),
	PROGRESS_PANEL("InstallerProgressPanel"),
	PROGRESS_GROUP_PANEL("InstallerProgressGroupPanel");

	private String name;
	PanelTypes(String name) {
		this.name = name;
	}
	public String getName() {
		return this.name;
	}

	@Override
	public String toString() {
		return getName();
	}
}
