package com.wm.distman.install;

/**
 * Told when the installer exits or the user cancels.
 */
public interface InstallerExitListener {

	/**
	 * @param arg the reason: "exit", "cancel" or "cancelAborted"
	 */
	public void installerExiting(Object arg);
}
