/*
 * Stand-in for the server-delivered panel com.wm.distman.custominstall.FinishedWizardPanel:
 * the last panel, saying where the products were installed or removed, or which script was written.
 */
package com.wm.distman.custominstall;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import com.wm.distman.install.Cleanup;
import com.wm.distman.install.DMLabel;
import com.wm.distman.install.DMPanel;
import com.wm.distman.install.GenericInstallerWizardPanel;

public class FinishedWizardPanel extends GenericInstallerWizardPanel {

	public boolean isConsoleEnabled() {
		return true;
	}

	public boolean isSilentEnabled() {
		return true;
	}

	private String text() {
		if (installerAccess.getImageWriterInstall()) return msg("FinishedWizardPanel.imageText", installerAccess.getCommandLineArgs().getImageFile());
		if (installerAccess.isEditScriptInstall()) return msg("FinishedWizardPanel.editScriptText", installerAccess.getRecordFilename());
		return msg(installerAccess.isInstaller() ? "FinishedWizardPanel.installText" : "FinishedWizardPanel.uninstallText",
			installerAccess.getInstallDir());
	}

	public boolean installSetupGUI() {
		DMPanel box = new DMPanel(new GridLayout(0, 1));
		topPanel.setLayout(new BorderLayout());
		topPanel.add(box, BorderLayout.NORTH);
		box.add(new DMLabel(text()));
		return true;
	}

	public boolean uninstallSetupGUI() {
		return installSetupGUI();
	}

	public boolean installExecute() {
		if (consoleInstall) {
			System.out.println();
			System.out.println(text());
		}
		// the client waits at the last panel of a run without user for the panel to end it
		if (!installerAccess.isInteractiveInstall()) Cleanup.exit();
		return true;
	}

	public boolean uninstallExecute() {
		return installExecute();
	}
}
