package com.wm.distman.install;

/*
 * install/IInstallerPanel.java
 * Implemented by all installer panels to give them the ability to
 * get access to the installer.
 */
public interface IInstallerPanel {
	public void setInstallerAccess(IInstallerAccess access);
	public IInstallerAccess getInstallerAccess();
	/**
	 * Install and uninstall enablement are queried separately, so a panel can take part in one
	 * mode only.
	 */
	public boolean isInstallPanelEnabled();
	public boolean isUninstallPanelEnabled();
	/*
	 *  This must return true if the panel supports console input for the
	 *  installer when running in the mixed gui and non-gui modes.  
	 */
	public boolean isConsoleEnabled();
	/*
	 *  This must return true if the panel can run in real (with windows) silent 
	 *  mode with the installer.
	 */
	public boolean isSilentEnabled();
	
	/**
	 * Defaults to false, so a panel is excluded from docker image runs unless it overrides this.
	 */
	public default boolean isDockerModeEnabled() {
		// should return true for any and all panels that can run against a docker image.
		return false;
	}
}
