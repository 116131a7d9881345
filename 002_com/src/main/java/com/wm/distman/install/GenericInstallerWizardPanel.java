package com.wm.distman.install;

/**
 * Superclass for panels that ask the user for input before the installer
 * goes on to the next panel.
 */
public class GenericInstallerWizardPanel extends GenericInstallerActionPanel
		implements IInstallerWizardPanel {

	protected DMButton nextButton;

	@Override
	protected void installVarInit () {
		super.installVarInit ();
		nextButton = installerAccess.getNextButton ();
	}

	/** @return true if the input is complete and the installer may go on */
	public boolean installOkToContinue () {
		return true;
	}

	public boolean uninstallOkToContinue () {
		return true;
	}

}
