package com.wm.distman.install;

/**
 * One of a group of panels that share one progress bar. Its execute method
 * is called again as long as it has work units left.
 */
public interface IInstallerProgressGroupPanel extends IInstallerActionPanel {

	/** @return the work units the panel expects, before it is set up */
	public int getInstallInitialWorkUnits();
	public int getUninstallInitialWorkUnits();

	/** @return the work units left; 0 when the panel is done */
	public int getInstallWorkUnits();
	public int getUninstallWorkUnits();
}
