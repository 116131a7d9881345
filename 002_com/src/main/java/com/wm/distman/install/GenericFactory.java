package com.wm.distman.install;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Builds helper objects whose implementation class needs a native JNI library. The library is
 * extracted from the installer class loader's resources to temp files, loaded, and its path is
 * passed to the object's init method. All state except implClassPath and installerAccess is
 * static, so it is shared by every instance.
 */
class GenericFactory {

	/**
	 * Resource directory in the installer class loader; every library path is this prefix plus one
	 * of the names below.
	 */
	public static final String JNILIBRARY_PATH = "com/wm/distman/helpers";

	public static final String JNILIBRARY_S390_31_NAME = "libdmhelp390.so";
	public static final String JNILIBRARY_S390_64_NAME = "libdmhelp390x.so";

	public static final String JNILIBRARY_UNIX_NAME = "libdmhelp.so";
	public static final String JNILIBRARY_UNIX_SUFF = ".so";

	public static final String JNILIBRARY_HPUX_NAME = "libdmhelp.sl";
	public static final String JNILIBRARY_HPUX_SUFF = ".sl";

	public static final String JNILIBRARY_OSX_NAME = "libdmhelp.dylib";
	public static final String JNILIBRARY_OSX_SUFF = ".dylib";

	public static final String JNILIBRARY_W32_NAME = "dmhelp.dll";
	public static final String JNILIBRARY_W32_VISTA_NAME = "dmhelpvista.dll";
	public static final String JNILIBRARY_W32_SUFF = ".dll";

	public static final String JNILIBRARY_W64_NAME = "dmhelp64.dll";
	public static final String JNILIBRARY_W64_VISTA_NAME = "dmhelpvista64.dll";
	public static final String JNILIBRARY_W64_SUFF = ".dll";

	public static final String JNILIBRARY_SOL_32_NAME = "libdmhelp.so";
	public static final String JNILIBRARY_SOL_64_NAME = "libdmhelpv9.so";

	public static final String JNILIBRARY_SOLAMD64_32_NAME = "libdmhelp.so";
	public static final String JNILIBRARY_SOLAMD64_64_NAME = "libdmhelp64.so";

	public static final String JNILIBRARY_AIX_32_NAME = "libdmhelp.so";
	public static final String JNILIBRARY_AIX_64_NAME = "libdmhelp64.so";

	public static final String JNILIBRARY_LNXAMD64_32_NAME = "libdmhelp.so";
	public static final String JNILIBRARY_LNXAMD64_64_NAME = "libdmhelp64.so";

	protected String implClassPath = null;
	/**
	 * Set in the static block; on Windows it is overwritten with calculateWindowsJNILibraryPath on
	 * each call to getJNILibraryPath(IInstallerAccess), loadJNILibrary and createGenericHelper.
	 */
	protected static String jniLibraryPath = null;
	/**
	 * The library for the other data model, tried only when the primary resource is missing. It
	 * stays null on HP-UX, Mac OS X, Windows, s390 and generic Unix.
	 */
	protected static String jniLibraryPathBackup = null;
	/**
	 * Class loaders that have already had init called, each mapped to "true". Created lazily in
	 * createGenericHelper.
	 */
	protected static Hashtable jniLoaderHash = null;
	/**
	 * Every extracted library file from every call. It only grows, and the whole vector is handed
	 * to installerAccess each time.
	 */
	protected static Vector jniFilesVector = null;
	protected static boolean jniLibraryInitialized = false;
	protected IInstallerAccess installerAccess = null;

	static {

		// set jniLibraryPath
		int numBits = jvmBits();

		// Checks run in this order and the first match wins, so HP-UX, Mac OS X and Windows are
		// decided before the per-architecture Unix branches.
		if (DistManUtils.isHPUX() || DistManUtils.isHPUXIT()) {
			jniLibraryPath = JNILIBRARY_PATH
					+ File.separator + JNILIBRARY_HPUX_NAME;
		} else if (DistManUtils.isMacOSX()) {
			jniLibraryPath = JNILIBRARY_PATH
					+ File.separator + JNILIBRARY_OSX_NAME;
		} else if (DistManUtils.isAnyWindows()) {
			jniLibraryPath = JNILIBRARY_W32_NAME;
			String model = Integer.toString(DistManUtils.getJVMDataModel());
			// Any data model other than 32, e.g. 64, selects the 64-bit DLL.
			if (!model.equals("32")) {
				jniLibraryPath = JNILIBRARY_W64_NAME;
			}
			// Resource names always use '/', while File.separator would be a backslash here. That
			// is why the separator is written literally.
			jniLibraryPath = JNILIBRARY_PATH + "/"
					+ jniLibraryPath;
			jniLibraryPathBackup = null;
		} else if (DistManUtils.pkgString().equals("LNXS390")) {
			// s390 JVMs report 31 rather than 32 for the narrow model; any other value gets the
			// 64-bit library.
			if (numBits == 31) {
				jniLibraryPath = JNILIBRARY_PATH
						+ File.separator + JNILIBRARY_S390_31_NAME;
			} else {
				jniLibraryPath = JNILIBRARY_PATH
						+ File.separator + JNILIBRARY_S390_64_NAME;
			}
		} else if (DistManUtils.isSolaris()) {
			// The backup is the other width's library, so extraction still works if only one width
			// is packaged.
			if (numBits == 32) {
				jniLibraryPath = JNILIBRARY_PATH
						+ File.separator + JNILIBRARY_SOL_32_NAME;
				jniLibraryPathBackup = JNILIBRARY_PATH
						+ File.separator + JNILIBRARY_SOL_64_NAME;
			} else {
				jniLibraryPath = JNILIBRARY_PATH
						+ File.separator + JNILIBRARY_SOL_64_NAME;
				jniLibraryPathBackup = JNILIBRARY_PATH
						+ File.separator + JNILIBRARY_SOL_32_NAME;
			}

		} else if (DistManUtils.isAIX()) {
			if (numBits == 32) {
				jniLibraryPath = JNILIBRARY_PATH
						+ File.separator + JNILIBRARY_AIX_32_NAME;
				jniLibraryPathBackup = JNILIBRARY_PATH
						+ File.separator + JNILIBRARY_AIX_64_NAME;
			} else {
				jniLibraryPath = JNILIBRARY_PATH
						+ File.separator + JNILIBRARY_AIX_64_NAME;
				jniLibraryPathBackup = JNILIBRARY_PATH
						+ File.separator + JNILIBRARY_AIX_32_NAME;
			}
		} else if (DistManUtils.isSolarisAMD64()) {
			if (numBits == 32) {
				jniLibraryPath = JNILIBRARY_PATH
						+ File.separator + JNILIBRARY_SOLAMD64_32_NAME;
				jniLibraryPathBackup = JNILIBRARY_PATH
						+ File.separator + JNILIBRARY_SOLAMD64_64_NAME;
			} else {
				jniLibraryPath = JNILIBRARY_PATH
						+ File.separator + JNILIBRARY_SOLAMD64_64_NAME;
				jniLibraryPathBackup = JNILIBRARY_PATH
						+ File.separator + JNILIBRARY_SOLAMD64_32_NAME;
			}
		} else if (DistManUtils.isLinuxAMD64()) {
			if (numBits == 32) {
				jniLibraryPath = JNILIBRARY_PATH
						+ File.separator + JNILIBRARY_LNXAMD64_32_NAME;
				jniLibraryPathBackup = JNILIBRARY_PATH
						+ File.separator + JNILIBRARY_LNXAMD64_64_NAME;
			} else {
				jniLibraryPath = JNILIBRARY_PATH
						+ File.separator + JNILIBRARY_LNXAMD64_64_NAME;
				jniLibraryPathBackup = JNILIBRARY_PATH
						+ File.separator + JNILIBRARY_LNXAMD64_32_NAME;
			}
		} else {
			// Fallback for any other Unix; there is no backup.
			jniLibraryPath = JNILIBRARY_PATH
					+ File.separator + JNILIBRARY_UNIX_NAME;
		}

		jniFilesVector = new Vector();
	}

	/**
	 * To be called before any other methods.
	 */
	void setInstallerAccess(IInstallerAccess installerAccess) {
		this.installerAccess = installerAccess;
	}

	/**
	 * Allows access to IInstallerAccess object from within implementing
	 * classes.
	 */
	IInstallerAccess getInstallerAccess() {
		return installerAccess;
	}

	/**
	 * Method for obtaining the JNI library path.
	 * 
	 * @return String representing the JNI library path.
	 */
	public static String getJNILibraryPath() {
		return jniLibraryPath;
	}

	/**
	 * Also overwrites the shared jniLibraryPath on Windows; other platforms return the static
	 * value unchanged.
	 */
	public static String getJNILibraryPath(IInstallerAccess installerAccess) {
		// on Windows, pick the library matching the JVM data model
		// and OS version.
		if (DistManUtils.isAnyWindows()) {
			jniLibraryPath = calculateWindowsJNILibraryPath(installerAccess);
		}
		return jniLibraryPath;
	}

	/**
	 * Method for obtaining the backup JNI library path.
	 * 
	 * @return String representing the JNI library backup path. May be null.
	 */
	public static String getJNILibraryPathBackup() {
		return jniLibraryPathBackup;
	}

	/**
	 * Whether the JNI library has already been initialized.
	 */
	public static boolean getJNILibraryInitialized() {
		return jniLibraryInitialized;
	}

	/**
	 * Inverse of above.
	 */
	public static void setJNILibraryInitialized(boolean jniLibraryIntialized) {
		jniLibraryInitialized = jniLibraryIntialized;
	}

	/**
	 * returns array of File objects created in a temp directory.
	 * <code>numFiles</code> number of output files will be created.
	 */
	protected File[] streamToFiles(InputStream is, int numFiles) {

		// Zero copies gives null, not an empty array.
		if (numFiles == 0) {
			return null;
		}

		// create output files
		File[] outputFiles = new File[numFiles];
		FileOutputStream[] fos = new FileOutputStream[numFiles];

		String suffix = null;
		if (DistManUtils.isUNIX()) {
			if (DistManUtils.isMacOSX()) {
				suffix = JNILIBRARY_OSX_SUFF;
			} else {
				if (DistManUtils.isHPUX() || DistManUtils.isHPUXIT()) {
					suffix = JNILIBRARY_HPUX_SUFF;
				} else {
					suffix = JNILIBRARY_UNIX_SUFF;
				}
			}
		} else if (DistManUtils.isWindows()) {
			suffix = JNILIBRARY_W32_SUFF;
		} else if (DistManUtils.isWindows64()) {
			suffix = JNILIBRARY_W64_SUFF;
		}

		try {

			for (int i = 0; i < numFiles; i++) {
				TempFilesUtils tfu = DistMan.installerAccess
						.getTempFilesUtils();
				outputFiles[i] = tfu.createTempFile("dmlib",
						suffix);
				outputFiles[i].deleteOnExit();
				fos[i] = new FileOutputStream(outputFiles[i]);
			}

		} catch (IOException ioe) {
			DebugLog.println("GenericFactoryImpl: IOException");
		}

		BufferedInputStream bis = null;
		// write from input stream to output stream
		try {

			bis = new BufferedInputStream(is);

			byte buffer[] = new byte[16384];

			int bytesRead;

			// read returns -1 only at end of stream. Each chunk goes to every file before the next
			// read, which keeps all copies identical.
			while ((bytesRead = bis
					.read(buffer, 0, 16384)) > -1) {

				for (int i = 0; i < numFiles; i++) {
					DebugLog.println("DLIFP (): Read in "
							+ Integer.toString(bytesRead) + " bytes");
					fos[i].write(buffer, 0, bytesRead);
				}

			}

			bis.close();

			for (int i = 0; i < numFiles; i++) {
				fos[i].flush();
				fos[i].close();
			}

		} catch (IOException ioe) {
			DebugLog.println("IO Exception, GenericFactoryImpl"
					+ ioe.getMessage());
			return null;
		} finally {
			DistManUtils.safeClose(bis);
		}

		// Step 2: Make DLL's executable on Unix platforms
		if (DistManUtils.isUNIX()) {

			String chmod = null;
			// AIX gets the numeric mode 0700 (owner read, write, execute); other Unix systems just
			// add the execute bit.
			if (DistManUtils.isAIX()) {
				chmod = "0700";
			} else {
				chmod = "+x";
			}

			for (int i = 0; i < outputFiles.length; i++) {
				// result holds standard out, standard err and error code
				Object[] o = DistManUtils.chmod(outputFiles[i], chmod);
				DebugLog.println("GF> " + "Output of CHMOD command1:");
				DebugLog.println("GF> " + o[0]
						+ " <== standard out");
				DebugLog.println("GF> " + o[1] + " <== standard err");
				DebugLog.println("GF> " + o[2]
						+ " <== error code");

				// o[1] must be the stderr String and o[2] an Integer exit code.
				checkChmodError(outputFiles[i], o);
			}

		}

		DebugLog.println("GF> " + "GenericFactory, wrote outputfiles:");

		for (int i = 0; i < outputFiles.length; i++) {
			try {
				DebugLog.println(outputFiles[i].getCanonicalPath());
			} catch (IOException e) {
			}
		}

		// On AIX each file is copied with cp into a new temp file in the default temp directory
		// and set to 0700, then the original is deleted. The copies are returned instead.
		if (DistManUtils.isAIX()) {

			File[] copyFiles = new File[numFiles];

			try {
				for (int i = 0; i < numFiles; i++) {
					copyFiles[i] = File.createTempFile("dmlibcp", suffix);
				}

				String cmd[] = new String[3];

				for (int i = 0; i < numFiles; i++) {
					cmd[0] = "cp";
					cmd[1] = outputFiles[i].getCanonicalPath();
					cmd[2] = copyFiles[i].getCanonicalPath();
					DistManUtils.execCommand(cmd, null, true);
					DistManUtils.chmod(copyFiles[i],
							"0700");
					boolean f = outputFiles[i].delete();

					if (!f) {
						DebugLog.println("GF> "
								+ "AIX cannot delete file: "
								+ outputFiles[i].getName());
					}
				}

			} catch (IOException io) {
				DebugLog.println("GF> " + "AIX cp io exception: " + io);
			} catch (InterruptedException ie) {
				DebugLog.println("GF> " + "AIX cp ie exception: " + ie);
			}

			return copyFiles;
		}

		return outputFiles;
	}

	/**
	 * @param numLibs -
	 *            number of copies to write. When more than one copy is
	 *            written, the first one is 'load ()'ed and the last one is
	 *            returned.
	 */
	protected String loadJNILibrary(String jniLibraryFullPath,
			String jniLibraryFullPathBackup, int numLibs) {

		DebugLog.println("GF> " + "Load " + numLibs + " copies of  "
				+ jniLibraryFullPath);

		DebugLog.println("GF> " + "number of bits in the platform: "
				+ jvmBits());

		InstallerClassLoader installerClassLoader = null;

		installerClassLoader = installerAccess.getInstallerClassLoader();

		// Only the shared field changes here; the stream below is read from the jniLibraryFullPath
		// argument.
		if (DistManUtils.isAnyWindows()) {
			jniLibraryPath = calculateWindowsJNILibraryPath(installerAccess);
		}

		ClientLog.println(new String[] { "GF> hash code for ICL is: ",
				Integer.toString(installerClassLoader.hashCode()) });
		InputStream libraryStream = installerClassLoader
				.getResourceAsStream(jniLibraryFullPath);

		// The backup is tried only when the primary is missing and a backup is configured.
		if (libraryStream == null && jniLibraryFullPathBackup != null) {

			if (DistManUtils.isAnyWindows()) {
				DebugLog
						.println("GF> "
								+ "Could not load up primary: "
								+ jniLibraryFullPath
								+ " trying backup "
								+ jniLibraryFullPathBackup);
			}

			libraryStream = installerClassLoader
					.getResourceAsStream(jniLibraryFullPathBackup);
		}

		if (libraryStream == null) {
			if (DistManUtils.isAnyWindows()) {
				DebugLog
						.println("GF> "
								+ "Could not load up JNI library "
								+ jniLibraryFullPath
								+ " OR "
								+ jniLibraryFullPathBackup);
			}
			return null;
		}

		// library stream is not null;
		File[] outFiles = streamToFiles(libraryStream, numLibs);

		// With a single copy nothing is loaded here; the caller only receives its path.
		if (numLibs > 1) {
			DebugLog.println("GF>" + " "
					+ "Begin System.load () of ", outFiles[0].getAbsolutePath());
			System.load(outFiles[0].getAbsolutePath());
			DebugLog.println("GF>" + " " + "Finished System.load ()");
		}

		// Each copy is registered for deletion by the installer and also deleted at JVM exit.
		for (int i = 0; i < numLibs; i++) {
			installerAccess.registerDeleteFile(outFiles[i]);
			jniFilesVector.add(outFiles[i]);
			outFiles[i].deleteOnExit();
		}

		try {
			installerAccess.setJNIFilesVector(jniFilesVector);
		} catch (IllegalAccessException iae) {
			DebugLog.println("GF> " + "Cannot set jniFilesVector");
		}

		// If there was more than one DLL, the last one is the real one
		return outFiles[numLibs - 1].getAbsolutePath();
	}

	/**
	 * Method for retrieving an implementing object.
	 *
	 * @param argClasses
	 *            array containing classes for arguments to implementing class
	 *            constructor.
	 * @param args
	 *            array containing argument objects for implementing class
	 *            constructor.
	 */
	protected Object createGenericHelper(Class[] argClasses, Object[] args) {

		if (jniLoaderHash == null) {
			jniLoaderHash = new Hashtable();
		}

		String jniLibraryOutfileCopy = null;
		Object returnObj = null;
		InstallerClassLoader installerClassLoader = null;

		installerClassLoader = installerAccess.getInstallerClassLoader();

		// On Windows, pick the library matching the JVM data model
		// and OS version.
		if (DistManUtils.isAnyWindows()) {
			jniLibraryPath = calculateWindowsJNILibraryPath(installerAccess);
		}

		// Different class loaders may be used, so the jni library
		// needs to be loaded once per class loader.
		if (jniLibraryInitialized == true || DistManUtils.isAS400()) {
			// already initialized, load only for a new class loader
			if (jniLoaderHash.get(installerClassLoader) == null) {
				jniLibraryOutfileCopy = loadJNILibrary(jniLibraryPath,
						jniLibraryPathBackup, 1);
			}
		} else {
			// Load up 2 copies of the JNI library.
			// Returned (jniLibraryOutfileCopy) is the path to the "real"
			// JNI library that will be used.
			DebugLog.println("GF> " + "GENERICFACTORYIMPL: "
					+ "Load up " + jniLibraryPath);
			jniLibraryOutfileCopy = loadJNILibrary(jniLibraryPath,
					jniLibraryPathBackup, 2);
		}

		Class c = null;
		try {
			// Resolved and initialized in the installer class loader, so the class binds to the
			// library loaded for that loader.
			c = Class.forName(implClassPath, true, installerClassLoader);
		} catch (ClassNotFoundException cnfe) {
			DebugLog.println("GF> " + "Could not find class "
					+ cnfe.getMessage());
			return null;
		}

		returnObj = DistManUtils.constructObject(c, argClasses, args);

		// Not done on AS400.
		if (!DistManUtils.isAS400()
				&& (jniLibraryInitialized == false || jniLoaderHash
						.get(installerClassLoader) == null)) {

			// The path to the jni library is passed to the
			// implementing object's "init" method as a String.
			Class[] initArgClasses = { "foo".getClass() };
			Object[] initArgs = { jniLibraryOutfileCopy };

			DistManUtils.invokeMethod("init", initArgClasses, returnObj,
					initArgs);

			// JNI library will only be initialized
			// once per classloader, so set to true,
			// and the hashtable.
			jniLibraryInitialized = true;
			// Marking the loader after init stops a repeat init for the same loader.
			jniLoaderHash.put(installerClassLoader, "true");
		}

		return returnObj;
	}

	/**
	 * A non-zero chmod exit code shows an error with stderr as detail and exits the installer with
	 * that same code.
	 */
	protected void checkChmodError(File file, Object[] o) {
		int errorCode = ((Integer) o[2]).intValue();
		if (errorCode != 0) {
			DistManUtils
					.showError(
							null,
							DistManUtils
									.msg(
											DistManUtils.resourceBundle,
											"GenericFactory.chmodError",
											file.getAbsolutePath()),
							(String) o[1]);
			Cleanup.exit(errorCode);
		}
	}

	/**
	 * returns the (Int) number of bits in the data model (eg 32, 64, 31 (eg,
	 * s390)) for this platform.
	 */
	protected static int jvmBits() {
		int jvmBits = DistManUtils.getJVMDataModel();
		ClientLog.println(new String[] { "GF> jvmBits == ",
				Integer.toString(jvmBits) });
		return jvmBits;
	}

	/**
	 * On os.version 6.0 or later the Vista DLL is used if it is packaged; otherwise the plain DLL
	 * is used. Example: a 64-bit JVM on 6.1 with the Vista DLL present gives
	 * com/wm/distman/helpers/dmhelpvista64.dll; on 5.1 it gives
	 * com/wm/distman/helpers/dmhelp64.dll.
	 */
	private static String calculateWindowsJNILibraryPath(
			IInstallerAccess installerAccess) {
		String libName = JNILIBRARY_W32_NAME;
		String model = Integer.toString(DistManUtils.getJVMDataModel());
		if (!model.equals("32")) {
			libName = JNILIBRARY_W64_NAME;
		}
		// e.g. com/wm/distman/helpers/dmhelp.dll
		String libPath = JNILIBRARY_PATH + "/" + libName;

		if (DistManUtils.compareVersions(System.getProperty("os.version"),
				"6.0") >= 0) {
			String vistaLibName = JNILIBRARY_W32_VISTA_NAME;
			if (!model.equals("32")) {
				vistaLibName = JNILIBRARY_W64_VISTA_NAME;
			}
			String vistaJNILibraryPath = JNILIBRARY_PATH
					+ "/" + vistaLibName;

			// The stream is opened only to test that the resource exists.
			InputStream libraryStream = installerAccess
					.getInstallerClassLoader().getResourceAsStream(
							vistaJNILibraryPath);

			ClientLog
					.println(new String[] {
							"GF> calcWJNI hash code for ICL is: ",
							Integer.toString(installerAccess
									.getInstallerClassLoader().hashCode()) });

			if (libraryStream != null) {
				// then we have the Vista (and higher) DLL present.
				DebugLog
						.println("GF> Vista or greater and new DLL present, load IPV6 capable library");
				libPath = vistaJNILibraryPath;
			}

		}

		ClientLog.println(new String[] { "GF> library path is: ", libPath });

		return libPath;

	}

}
