/*
 * Root panel type: it holds the installerAccess handle that subclasses use and answers the
 * IInstallerPanel queries with defaults that subclasses override. Panels are enabled for install
 * and uninstall but not for console or silent runs.
 */
package com.wm.distman.install;

/**
 * The base class for all other installer panels.
 */
public class GenericInstallerPanel
implements
	IInstallerPanel
{

	protected IInstallerAccess installerAccess;
	Boolean isNewProgressSupported;

	public GenericInstallerPanel () {
	}

	public void setInstallerAccess (IInstallerAccess installerAccess) {
		this.installerAccess = installerAccess;
	}

	public IInstallerAccess getInstallerAccess () {
		return installerAccess;
	}

	public boolean isInstallPanelEnabled () {
		return true;
	}

	public boolean isUninstallPanelEnabled () {
		return true;
	}
	
	public boolean isConsoleEnabled () {
		return false;
	}
	
	public boolean isSilentEnabled () {
		return false;
	}

}
