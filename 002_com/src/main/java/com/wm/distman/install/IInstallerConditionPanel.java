package com.wm.distman.install;

/**
 * A panel without UI that decides (or does) something when it is reached.
 */
public interface IInstallerConditionPanel extends IInstallerPanel {

	/** @return false to stop the installer from going on */
	public boolean installExecute();
	public boolean uninstallExecute();
}
