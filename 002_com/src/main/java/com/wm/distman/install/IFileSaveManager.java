package com.wm.distman.install;

import java.util.Vector;

/**
 * Tells which existing files must not be overwritten when build modules
 * are unpacked.
 */
public interface IFileSaveManager {

	/**
	 * @param relativePath the directory of the file, relative to the
	 *   installation directory and with '/' separators; null for the
	 *   rules that hold everywhere
	 * @return a Vector of java.util.regex.Pattern matched against file
	 *   names, or null if there are none
	 */
	public Vector getSaveRules(String relativePath);
}
