/*
 * Stand-in for the server-delivered panel com.wm.distman.custominstall.InstallDirWizardPanel:
 * asks the installation folder and reads the products already installed there.
 */
package com.wm.distman.custominstall;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.io.File;

import com.wm.distman.install.Console;
import com.wm.distman.install.DMLabel;
import com.wm.distman.install.DMPanel;
import com.wm.distman.install.DMTextField;
import com.wm.distman.install.DistManGUIUtils;
import com.wm.distman.install.DistManUtils;
import com.wm.distman.install.GenericInstallerWizardPanel;
import com.wm.distman.install.InstallerProductProps;

public class InstallDirWizardPanel extends GenericInstallerWizardPanel {

	private String installDir;
	private DMTextField dirField;

	public boolean isConsoleEnabled() {
		return true;
	}

	public boolean isSilentEnabled() {
		return true;
	}

	/** an image or image script holds no installation */
	public boolean isInstallPanelEnabled() {
		return !installerAccess.getImageWriterInstall();
	}

	public boolean isUninstallPanelEnabled() {
		return false;
	}

	public String getSilentInstallDir() {
		return installDir;
	}

	public void setSilentInstallDir(String installDir) {
		this.installDir = installDir;
	}

	protected boolean installInit() {
		if (installDir == null) installDir = installerAccess.getInstallDir();
		if (installDir == null) installDir = System.getProperty("user.home") + File.separator + "zallador";
		return true;
	}

	public boolean installSetupGUI() {
		DMPanel box = new DMPanel(new GridLayout(0, 1));
		topPanel.setLayout(new BorderLayout());
		topPanel.add(box, BorderLayout.NORTH);
		box.add(new DMLabel(msg("InstallDirWizardPanel.text")));
		box.add(new DMLabel(msg("InstallDirWizardPanel.label")));
		dirField = new DMTextField(installDir, 40);
		box.add(dirField);
		return true;
	}

	public boolean installExecute() {
		if (consoleInstall && installerAccess.isInteractiveInstall()) {
			System.out.println();
			installDir = Console.TextQuery(msg("InstallDirWizardPanel.text"), msg("InstallDirWizardPanel.label"), installDir);
		}
		return true;
	}

	public boolean installOkToContinue() {
		if (dirField != null) installDir = dirField.getText();
		File dir = new File(installDir.trim());
		String error = !dir.isAbsolute() ? msg("InstallDirWizardPanel.notAbsolute", installDir)
			: dir.isFile() ? msg("InstallDirWizardPanel.notFolder", installDir) : null;
		if (error != null) {
			if (installerAccess.isInteractiveInstall()) DistManGUIUtils.displayWarning(error);
			else DistManGUIUtils.displayError(error);
			return false;
		}
		installDir = dir.getAbsolutePath();
		try {
			installerAccess.setInstallDir(installDir);
		} catch (IllegalAccessException iae) {
			return false;
		}
		InstallerProductProps ipp = installerAccess.getInstallerProductProps();
		ipp.populateLocalInstallerProductProps(installDir);
		String[] local = ipp.getLocalProducts();
		if (local != null && local.length > 0) {
			StringBuilder names = new StringBuilder();
			for (String product : local) {
				if (ipp.productIsUninstallType(product)) continue;
				names.append(names.length() > 0 ? ", " : "").append(ipp.getProductDisplayName(product));
			}
			System.out.println(msg("InstallDirWizardPanel.installed", installDir, names.toString()));
		}
		return true;
	}
}
