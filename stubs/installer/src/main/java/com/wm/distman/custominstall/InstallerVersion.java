/*
 * Stand-in for the server-delivered com.wm.distman.custominstall.InstallerVersion: the version of the
 * installer's server side, which the client reads from the CustomInstall jar it loaded or from an
 * installation's install/jars/CustomInstall-ALL-Any.jar (DistManUtils.installedVersion).
 */
package com.wm.distman.custominstall;

public class InstallerVersion {

	public String getInstallerVersion() {
		return "Version 10.11.0.0.1";
	}
}
