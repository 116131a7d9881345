/*
 * Stand-in for the server-delivered panel com.wm.distman.custominstall.DLJarsProgressPanel:
 * downloads the jars of the selected products (from the installer server or the image) that are
 * not loaded yet and adds them to the InstallerClassLoader; a revert install takes them from install/jars.
 */
package com.wm.distman.custominstall;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import com.wm.distman.install.DMLabel;
import com.wm.distman.install.DMPanel;
import com.wm.distman.install.DSConnect;
import com.wm.distman.install.DistManGUIUtils;
import com.wm.distman.install.DistManUtils;
import com.wm.distman.install.GenericInstallerProgressPanel;
import com.wm.distman.install.InstallerClassLoader;
import com.wm.distman.install.InstallerProductProps;

public class DLJarsProgressPanel extends GenericInstallerProgressPanel {

	public boolean isConsoleEnabled() {
		return true;
	}

	public boolean isSilentEnabled() {
		return true;
	}

	public boolean isUninstallPanelEnabled() {
		return false;
	}

	public boolean installSetupGUI() {
		DMPanel box = new DMPanel(new GridLayout(0, 1));
		topPanel.setLayout(new BorderLayout());
		topPanel.add(box, BorderLayout.NORTH);
		box.add(new DMLabel(msg("DLJarsProgressPanel.text")));
		return true;
	}

	public boolean installSetupConsole() {
		System.out.println();
		System.out.println(msg("DLJarsProgressPanel.text"));
		return true;
	}

	public boolean installExecute() {
		InstallerProductProps ipp = installerAccess.getInstallerProductProps();
		InstallerClassLoader icl = installerAccess.getInstallerClassLoader();
		String[] jars = ipp.remoteProductJars(installerAccess.getEncryptionLevel());
		byte[] buf = new byte[16384];
		for (int i = 0; jars != null && i < jars.length; i++) {
			String name = ipp.getNodeName(jars[i]);
			if (icl.getJarFileTable().get(name) != null) continue;
			try {
				if (installerAccess.isRevertInstall()) {
					icl.addJar2(DistManUtils.buildFile(installerAccess.getInstallDir(), "install", "jars", name + ".jar"), name, 0, true);
					continue;
				}
				File jarFile = installerAccess.getTempFilesUtils().nameFile(name + ".jar");
				jarFile.deleteOnExit();
				DSConnect dsc = installerAccess.getDSConnect();
				dsc.openFileStream(jars[i] + ".jar");
				dsc.setCurrentItemSize(ipp.getProp(jars[i], "size"));
				OutputStream os = new BufferedOutputStream(new FileOutputStream(jarFile));
				try {
					for (int n; (n = dsc.readFileStream(buf, 0, buf.length)) > -1; ) os.write(buf, 0, n);
				} finally {
					os.close();
				}
				icl.addJar2(jarFile, name, 0, true);
			} catch (IOException | IllegalAccessException e) {
				DistManGUIUtils.displayError(msg("DLJarsProgressPanel.failed", name + ".jar", e.getLocalizedMessage()));
				return false;
			}
		}
		return true;
	}
}
