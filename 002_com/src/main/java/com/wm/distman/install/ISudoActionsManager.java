/*
 * Declares a store of actions run as root around install and uninstall. Scripts, paired base and
 * post actions, pre-update checks and post-update actions are added by name, read back as an
 * array, and removed per product. Fixed names identify the three root scripts, each with its own
 * script file and log file getter.
 */
package com.wm.distman.install;

import java.io.File;

public interface ISudoActionsManager {
	static public final String PRE_INSTALL_SCRIPT_NAME = "beforeInstallAsRoot";
	static public final String POST_INSTALL_SCRIPT_NAME = "afterInstallAsRoot";
	static public final String PRE_UNINSTALL_SCRIPT_NAME = "beforeUninstallAsRoot";
	static public final String SUDO_PASSWORD_VAR = "SUDO.Password";
	static public final String SUDO_FLAG_NAME = "UsesSudo";
	
	/**
	 * The adders declare IllegalArgumentException, which is unchecked, so callers are not forced
	 * to catch it.
	 */
	public void addScript(String name, boolean isPreInstallScript, String[] args) throws IllegalArgumentException;
	public void addActionsPair(String name, boolean useLocalScripts, String[] baseActions, String[] postActions) throws IllegalArgumentException;
	public void addPreUpdateCheck(String name, String[] args) throws IllegalArgumentException;
	public void addPostUpdateAction(String name, String[] args) throws IllegalArgumentException;
	
	public ISudoAction[] getSudoActions();
	public File getPreInstallScriptFile();
	public File getPostInstallScriptFile();
	public File getPreUninstallScriptFile();
	public File getPreInstallLogFile();
	public File getPostInstallLogFile();
	public File getPreUninstallLogFile();
	
	public void removeProductActions(String productID);
}
