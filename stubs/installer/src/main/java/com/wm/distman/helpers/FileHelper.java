/*
 * Stand-in for the installer server's com.wm.distman.helpers.FileHelper, which GenericFactory loads
 * from the delivered jars together with the native dmhelp library: here the permissions are set
 * through java.nio, and init() takes no library.
 */
package com.wm.distman.helpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.EnumSet;
import java.util.Set;

public class FileHelper implements IFileHelper {

	private static final PosixFilePermission[] BITS = PosixFilePermission.values();

	private File file;
	private File[] files;

	/** GenericFactory passes the path of the native library it found, null here. */
	public void init(String jniLibrary) {
	}

	public void setFile(File file) {
		this.file = file;
	}

	public void setFiles(File[] files) {
		this.files = files;
	}

	public boolean chmod(int perm) {
		// OWNER_READ .. OTHERS_EXECUTE are bits 8 .. 0 of the mode
		Set<PosixFilePermission> set = EnumSet.noneOf(PosixFilePermission.class);
		for (int i = 0; i < BITS.length; i++) {
			if ((perm & (0400 >> i)) != 0) set.add(BITS[i]);
		}
		boolean ok = true;
		for (File f : file != null ? new File[] {file} : files != null ? files : new File[0]) {
			try {
				Files.setPosixFilePermissions(f.toPath(), set);
			} catch (IOException | UnsupportedOperationException e) {
				ok = false;
			}
		}
		return ok;
	}
}
