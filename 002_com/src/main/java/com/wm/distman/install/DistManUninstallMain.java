package com.wm.distman.install;

/**
 * Starts the uninstaller (java -classpath INSTALLDIR/install/jars/DistMan.jar
 * com.wm.distman.install.DistManUninstallMain).
 */
public class DistManUninstallMain {

	public static void main(String[] argv) {
		DistManMain dmm = new DistManMain(false, argv);
		if (!dmm.checkJVM() || !dmm.checkJavaTemp())
			System.exit(1);
		// the bundle checkJVM loaded serves the messages until DistMan has its own
		DistManUtils.resourceBundle = dmm.getResourceBundle();
		dmm.launch();
	}
}
