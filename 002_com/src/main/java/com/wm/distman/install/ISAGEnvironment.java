package com.wm.distman.install;

/**
 * One installation environment.
 */
public interface ISAGEnvironment {

	/** @return the numeric ID of the installation environment */
	public int getID();
}
