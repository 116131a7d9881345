package com.wm.distman.install;

/**
 * A panel that asks the user for input before the installer goes on.
 */
public interface IInstallerWizardPanel extends IInstallerActionPanel {

	/** @return true if the input is complete and the installer may go on */
	public boolean installOkToContinue();
	public boolean uninstallOkToContinue();
}
