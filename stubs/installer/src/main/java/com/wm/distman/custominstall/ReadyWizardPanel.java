/*
 * Stand-in for the server-delivered panel com.wm.distman.custominstall.ReadyWizardPanel:
 * shows what is about to be installed or removed, and where.
 */
package com.wm.distman.custominstall;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import com.wm.distman.install.DMLabel;
import com.wm.distman.install.DMPanel;
import com.wm.distman.install.DistManUtils;
import com.wm.distman.install.GenericInstallerWizardPanel;
import com.wm.distman.install.InstallerProductProps;

public class ReadyWizardPanel extends GenericInstallerWizardPanel {

	public boolean isConsoleEnabled() {
		return true;
	}

	public boolean isSilentEnabled() {
		return true;
	}

	/** the lines of the summary */
	protected List<String> summary() {
		InstallerProductProps ipp = installerAccess.getInstallerProductProps();
		boolean install = installerAccess.isInstaller();
		List<String> lines = new ArrayList<String>();
		if (installerAccess.getImageWriterInstall()) lines.add(msg("ReadyWizardPanel.imageText", installerAccess.getCommandLineArgs().getImageFile()));
		else lines.add(msg(install ? "ReadyWizardPanel.installText" : "ReadyWizardPanel.uninstallText", installerAccess.getInstallDir()));
		String[] products = install ? ipp.getEnabledRemoteProducts() : ipp.getEnabledLocalProducts();
		long size = 0;
		for (int i = 0; products != null && i < products.length; i++) {
			if (ipp.productIsUninstallType(products[i])) continue;
			lines.add(msg("ReadyWizardPanel.product", ipp.getProductDisplayName(products[i])));
			size += ipp.productInstallSize(products[i], installerAccess.getEncryptionLevel());
		}
		if (install) lines.add(msg("ReadyWizardPanel.size", DistManUtils.byteDisplayString(size)));
		return lines;
	}

	public boolean installSetupGUI() {
		List<String> lines = summary();
		DMPanel box = new DMPanel(new GridLayout(0, 1));
		topPanel.setLayout(new BorderLayout());
		topPanel.add(box, BorderLayout.NORTH);
		for (String line : lines) box.add(new DMLabel(line));
		return true;
	}

	public boolean uninstallSetupGUI() {
		return installSetupGUI();
	}

	public boolean installExecute() {
		if (consoleInstall) {
			System.out.println();
			for (String line : summary()) System.out.println(line);
		}
		return true;
	}

	public boolean uninstallExecute() {
		return installExecute();
	}
}
