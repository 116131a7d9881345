package com.wm.distman.install;

/**
 * A panel that sets up its UI (GUI or console) and then does its work.
 */
public interface IInstallerActionPanel extends IInstallerConditionPanel {

	/** @return false if the panel could not set up its UI */
	public boolean installSetupUI();
	public boolean uninstallSetupUI();
}
