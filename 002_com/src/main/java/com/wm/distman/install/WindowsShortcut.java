package com.wm.distman.install;

/**
 * A start menu shortcut registered with the installer, identified by its
 * name and the file it points to.
 */
public class WindowsShortcut {

	public String shortcutName;
	public String targetPathFile;

	public WindowsShortcut(String shortcutName, String targetPathFile) {
		this.shortcutName = shortcutName;
		this.targetPathFile = targetPathFile;
	}

	public boolean equals(Object o) {
		if (!(o instanceof WindowsShortcut))
			return false;
		WindowsShortcut ws = (WindowsShortcut) o;
		return DistManUtils.safeEquals(shortcutName, ws.shortcutName)
				&& DistManUtils.safeEquals(targetPathFile, ws.targetPathFile);
	}

	public int hashCode() {
		return (shortcutName == null ? 0 : shortcutName.hashCode()) * 31
				+ (targetPathFile == null ? 0 : targetPathFile.hashCode());
	}

	public String toString() {
		return shortcutName + " -> " + targetPathFile;
	}
}
