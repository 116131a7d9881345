/*
 * Gives installer panels a fixed setup sequence. installSetupUI and uninstallSetupUI first fetch
 * the shared top panel, cancel button, banner and footer labels from installerAccess, so that
 * handle must already be set. They then run an init hook, which can abort by returning false, and
 * build either the console or the GUI form once, guarded by guiCreated. Subclasses override the
 * hooks; each boolean hook here returns true by default.
 */
package com.wm.distman.install;

/**
 * Superclass for most panels that actually do work.
 */
public class GenericInstallerActionPanel extends GenericInstallerConditionPanel
		implements IInstallerActionPanel {

	protected boolean guiCreated = false;
	protected DMPanel topPanel;
	
	protected DMButton   cancelButton;
	protected DMLabel    footerLabel;
	protected DMLabel    bannerLabel;
	
	protected void installVarInit () {
		topPanel    = installerAccess.getPanel ();
		cancelButton= installerAccess.getCancelButton ();
		bannerLabel = installerAccess.getBannerLabel ();
		footerLabel = installerAccess.getFooterLabel ();
	}
	
	/** Performed after varInit. */
	protected boolean installInit () {
		return true;
	}
	
	public boolean installSetupGUI () {
		return true;
	}
	
	public boolean installSetupConsole () {
		return true;
	}
	
	public boolean installSetupUI () {
		
		installVarInit ();
		if (!installInit ()) return false;

		boolean retVal = true;
		
		// ServerChooserWizardPanel sets up its UI every time
		if (this.getClass ().getSimpleName ().equals ("ServerChooserWizardPanel")) {
			guiCreated = false;
		}
		
		if (!guiCreated) {
			if (consoleInstall) {
				retVal = installSetupConsole ();
			} else {
				retVal = installSetupGUI ();
			}
			guiCreated = true;
		}

		return retVal;
	}
	
	public boolean installExecute () {
		return true;
	}
	
	protected void uninstallVarInit () {
		installVarInit ();
	}
	
	public boolean uninstallExecute () {
		return true;
	}
	
	protected boolean uninstallInit () {
		return true;
	}

	public boolean uninstallSetupGUI () {
		return true;
	}
	
	public boolean uninstallSetupConsole () {
		return true;
	}
	
	public boolean uninstallSetupUI () {
		
		uninstallVarInit ();
		if (!uninstallInit ()) return false;
		
		boolean retVal = true;
		
		// guiCreated is shared with the install path, so if installSetupUI already built the UI on
		// this object, the uninstall setup methods are skipped here.
		if (!guiCreated) {
			if (consoleInstall) {
				retVal = uninstallSetupConsole ();
			} else {
				retVal = uninstallSetupGUI ();
			}
			guiCreated = true;
		}
		
		return retVal;
	}

}
