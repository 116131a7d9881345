package com.wm.distman.install;

/**
 * Knows the installation environments on this machine. Served by
 * com.wm.distman.custominstall.SAGEnvironmentManager.getManager().
 */
public interface ISAGEnvironmentManager {

	/** @return the environment of the installation in installDir, or null */
	public ISAGEnvironment getEnvironment(String installDir);
}
