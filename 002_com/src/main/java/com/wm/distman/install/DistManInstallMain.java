package com.wm.distman.install;

/**
 * Starts the installer.
 */
public class DistManInstallMain {

	public static void main(String[] argv) {
		DistManMain dmm = new DistManMain(true, argv);
		if (!dmm.checkJVM() || !dmm.checkJavaTemp())
			System.exit(1);
		// the bundle checkJVM loaded serves the messages until DistMan has its own
		DistManUtils.resourceBundle = dmm.getResourceBundle();
		dmm.launch();
	}
}
