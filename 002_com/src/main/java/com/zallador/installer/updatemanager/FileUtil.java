package com.zallador.installer.updatemanager;

import com.zallador.installer.utils.Util;
import com.wm.distman.install.DMLog;
import com.wm.distman.install.DebugLog;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.util.HashSet;
import java.util.Set;

/**
 * File class helper with some extended functionalities to the standard low lied
 * Java functionalities
 * 
 *
 */
public class FileUtil {

	/**
	 * Checked once at class load. On file systems without the POSIX attribute view, such as the
	 * default Windows one, setExectutePermissions does nothing.
	 */
	private static final boolean IS_POSIX = FileSystems.getDefault().supportedFileAttributeViews()
			.contains("posix");

	/**
	 * Shared permission set applied by setExectutePermissions: owner read/write/execute, group and
	 * others read/execute (755).
	 */
	private static final Set<PosixFilePermission> filePerm755 = new HashSet<>();
	static {
		// Set file permissions to -rwxr-xr-x
		filePerm755.add(PosixFilePermission.OWNER_READ);
		filePerm755.add(PosixFilePermission.OWNER_EXECUTE);
		filePerm755.add(PosixFilePermission.OWNER_WRITE);
		filePerm755.add(PosixFilePermission.GROUP_READ);
		filePerm755.add(PosixFilePermission.GROUP_EXECUTE);
		filePerm755.add(PosixFilePermission.OTHERS_READ);
		filePerm755.add(PosixFilePermission.OTHERS_EXECUTE);
	}

	/**
	 * Helper method to resolve file path
	 * 
	 * @param filePath
	 *            path to be solved
	 * @return file with resolved path, or null if no file path has passed
	 */
	public static File resolveFilePath(final File filePath) {
		// A null path is returned as null and nothing is logged. Normalization is lexical only:
		// "a/./b/../c" becomes "a/c", and symbolic links are not followed.
		File result = filePath;
		if (filePath != null) {
			result = filePath.toPath().normalize().toFile();
		}
		if (result != null) {
			DMLog.debug("Resolving " + filePath.getAbsolutePath() + " to " + result
					+ " | Absolute: " + result.getAbsolutePath());
		}
		return result;
	}

	/**
	 * Recursively delete file or dicrectories if folders are not empty first it will recursively delete
	 * all files inside directories and then sub-directories
	 * 
	 * @param file
	 */
	public static void delete(File file) {
		// A missing file is a silent no-op. Children are removed depth-first. A directory is
		// deleted only when a fresh listing shows it empty. If list() returns null, nothing under
		// that directory is touched.
		if (file.exists()) {
			if (file.isDirectory()) {
				String[] files = file.list();
				if (files != null && files.length == 0) {
					performDelete(file);
				} else {
					files = file.list();
					if (files != null) {
						for (String temp : files) {
							File fileDelete = new File(file, temp);
							delete(fileDelete);
						}
					}

					// Re-list after the child pass, so a directory that still holds an undeletable
					// child is kept rather than deleted.
					files = file.list();
					if (files != null && files.length == 0) {
						performDelete(file);
					}
				}

			} else {
				performDelete(file);
			}
		}
	}

	/**
	 * Failures are only logged and never thrown, so callers cannot tell whether the delete
	 * succeeded.
	 */
	private static void performDelete(File file) {
		boolean deleteStatus = file.delete();
		if (!deleteStatus) {
			DMLog.error("Unable to delete file: " + file.getAbsolutePath());
		}

	}

	/**
	 * Returns quietly when the path does not exist or POSIX is unsupported. An IOException is
	 * logged as a warning and not rethrown.
	 */
	public static void setExectutePermissions(Path pathToFile) {
		if (!Files.exists(pathToFile) || !IS_POSIX) {
			return;
		}

		try {
			Files.setPosixFilePermissions(pathToFile, filePerm755);
		} catch (IOException e) {
			DebugLog.debug(DebugLog.SEVERITY_WARNING, ">> Cannot set permission for "
					+ pathToFile.toString());
			DebugLog.printStackTrace(e);
		}
	}

	/**
	 * With isFolder true the given path itself is created; otherwise its parent directory is
	 * created.
	 */
	public static void mkdirs(File file, boolean isFolder) {
		if (file == null) {
			DebugLog.debug(DebugLog.SEVERITY_WARNING,
					"WARNING: Why The file parameter IS NULL to: FileUtils.mkdirs(File) !?");
			return;
		}

		File dirs = isFolder ? file : file.getParentFile();
		int timesToTry = 10;
		// Up to 10 failed attempts, each followed by a 1000 ms sleep (about 10 s in all). The
		// check below makes one last attempt before throwing a RuntimeException.
		while (!dirs.exists() && !dirs.mkdirs() && timesToTry > 0) {
			timesToTry--;
			Util.safeSleep(1000);
		}
		if (!dirs.exists() && !dirs.mkdirs()) {
			String str = String
					.format("Failed to create directory '%s'. This might be caused by lack of permissions or running antivirus. Temporary disable antivirus system and try again!",
							file.getAbsolutePath());
			DebugLog.debug(DebugLog.SEVERITY_ERROR, str);
			throw new RuntimeException(str);
		}
	}

}
