/*
 * Contract for locked-file entries. The type constants select a row and the FILES and MESSAGE
 * constants a column in LockedFileProperty's key table.
 */
package com.wm.distman.install.props;

/**
 * Interface for processing locked file property formatting.
 */
public interface ILockedFileProperty extends IComplexProperty {
	
	static final int EXE_TYPE = 0;
	static final int CMD_TYPE = 1;
	static final int FILES = 0;
	static final int MESSAGE = 1;

	void addLockFile(String regexp, String displayTextID);
	
	void removeLockFile(String regexp);
}
