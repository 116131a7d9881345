/*
 * Adds the console and silent flags to the base panel, plus a family of msg and msgFrom helpers.
 * These resolve keyed, parameterized text through DistManUtils.msg, using either the installer's
 * default resource bundle or one named by the caller. The flags are copied from installerAccess
 * when it is set, so they reflect its values at that moment, and setInstallerAccess must run
 * before subclasses read them. The message helpers also dereference installerAccess on each call.
 */
package com.wm.distman.install;

/**
 * Superclass for installer panels that require conditions to know if it should
 * be skipped or not.
 */
public class GenericInstallerConditionPanel extends GenericInstallerPanel
		implements IInstallerConditionPanel {

	/**
	 * Snapshot of installerAccess.getConsoleInstall(); GenericInstallerActionPanel reads it to
	 * choose console setup over GUI setup.
	 */
	protected boolean consoleInstall;
	protected boolean silentInstall;
	
	@Override
	public void setInstallerAccess (IInstallerAccess installerAccess) {
		super.setInstallerAccess (installerAccess);
		consoleInstall = installerAccess.getConsoleInstall ();
		silentInstall = installerAccess.getSilentInstall ();
	}
	
	public boolean installExecute () {
		return true;
	}
	
	public boolean uninstallExecute () {
		return true;
	}
	
	/**
	 * The String-array form passes any number of parameters; the overloads taking one to four
	 * Strings cover fixed counts.
	 */
	public String msg (String key, String[] params) {
		return DistManUtils.msg (installerAccess.getResourceBundle (), key, params);
	}
	
	public String msg (String key) {
		return DistManUtils.msg (installerAccess.getResourceBundle (), key);
	}
	
	public String msg (String key, String param1) {
		return DistManUtils.msg (installerAccess.getResourceBundle (), key, param1);
	}
	
	public String msg (String key, String param1, String param2) {
		return DistManUtils.msg (installerAccess.getResourceBundle (), key, param1, param2);
	}
	
	public String msg (String key, String param1, String param2, String param3) {
		return DistManUtils.msg (installerAccess.getResourceBundle (), key, param1, param2, param3);
	}
	
	public String msg (String key, String param1, String param2, String param3, String param4) {
		return DistManUtils.msg (installerAccess.getResourceBundle (), key, param1, param2, param3, param4);
	}
	
	/**
	 * The msgFrom variants differ from msg only in looking up the bundle by the given name through
	 * installerAccess.getResourceBundle(String).
	 */
	public String msgFrom (String resourceBundle, String key, String[] params) {
		return DistManUtils.msg (installerAccess.getResourceBundle (resourceBundle), key, params);
	}
	
	public String msgFrom (String resourceBundle, String key) {
		return DistManUtils.msg (installerAccess.getResourceBundle (resourceBundle), key);
	}
	
	public String msgFrom (String resourceBundle, String key, String param1) {
		return DistManUtils.msg (installerAccess.getResourceBundle (resourceBundle), key, param1);
	}
	
	public String msgFrom (String resourceBundle, String key, String param1, String param2) {
		return DistManUtils.msg (installerAccess.getResourceBundle (resourceBundle), key, param1, param2);
	}
	
	public String msgFrom (String resourceBundle, String key, String param1, String param2, String param3) {
		return DistManUtils.msg (installerAccess.getResourceBundle (resourceBundle), key, param1, param2, param3);
	}
	
	public String msgFrom (String resourceBundle, String key, String param1, String param2, String param3, String param4) {
		return DistManUtils.msg (installerAccess.getResourceBundle (resourceBundle), key, param1, param2, param3, param4);
	}
	
}
