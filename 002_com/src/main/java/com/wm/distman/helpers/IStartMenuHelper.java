package com.wm.distman.helpers;

/**
 * Native Windows start menu access. The folder type is the Windows CSIDL
 * value, e.g. 23 for the common programs folder.
 */
public interface IStartMenuHelper {

	public void createFolder(int folderType, String folder) throws StartMenuHelperException;

	public boolean shortcutExists(int folderType, String folder, String name) throws StartMenuHelperException;

	public void deleteShortcut(int folderType, String folder, String name) throws StartMenuHelperException;

	public void createShortcut(int folderType, String folder, String name, String target,
			String arguments, String iconPath, int iconIndex, String workingDir,
			String description) throws StartMenuHelperException;
}
