package com.wm.distman.helpers;

/**
 * Native Windows queries.
 */
public interface IWindowsHelper {

	/** @return true if the current user has administrator rights */
	public boolean isUserAnAdmin();

	/** @return the 8.3 form of the path, or null if there is none */
	public String getShortPathName(String path);
}
