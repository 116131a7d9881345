package com.wm.distman.helpers;

import java.io.File;

/**
 * Native file operations (permissions) on one file or a list of files.
 */
public interface IFileHelper {

	/** The file the next operation works on; null to use the list set by setFiles. */
	public void setFile(File file);

	/** The files the next operation works on when no single file is set. */
	public void setFiles(File[] files);

	/**
	 * Sets the permission bits (e.g. 0755) on the current file or files.
	 * @return true on success
	 */
	public boolean chmod(int perm);
}
