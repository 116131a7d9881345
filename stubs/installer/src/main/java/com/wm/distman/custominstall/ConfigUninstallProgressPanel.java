/*
 * Stand-in for the server-delivered panel com.wm.distman.custominstall.ConfigUninstallProgressPanel:
 * removes the products picked for uninstall: the files their build modules installed (as listed in
 * install/bms/<name>.contents) unless a remaining product has the build module or file too, the build
 * module records and the product records (install/products/<name>.prop).
 */
package com.wm.distman.custominstall;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import com.wm.distman.install.ClientLog;
import com.wm.distman.install.DMLabel;
import com.wm.distman.install.DMPanel;
import com.wm.distman.install.GenericInstallerProgressPanel;
import com.wm.distman.install.InstallerProductProps;

public class ConfigUninstallProgressPanel extends GenericInstallerProgressPanel {

	public boolean isConsoleEnabled() {
		return true;
	}

	public boolean isSilentEnabled() {
		return true;
	}

	public boolean isInstallPanelEnabled() {
		return false;
	}

	public boolean uninstallSetupGUI() {
		DMPanel box = new DMPanel(new GridLayout(0, 1));
		topPanel.setLayout(new BorderLayout());
		topPanel.add(box, BorderLayout.NORTH);
		box.add(new DMLabel(msg("ConfigUninstallProgressPanel.text")));
		return true;
	}

	public boolean uninstallSetupConsole() {
		System.out.println();
		System.out.println(msg("ConfigUninstallProgressPanel.text"));
		return true;
	}

	public boolean uninstallExecute() {
		InstallerProductProps ipp = installerAccess.getInstallerProductProps();
		String encryption = installerAccess.getEncryptionLevel();
		File installDir = new File(installerAccess.getInstallDir());
		String[] local = ipp.getLocalProducts();
		Set<String> kept = new HashSet<String>();
		for (int i = 0; local != null && i < local.length; i++) {
			if (ipp.productIsEnabled(local[i]) && !ipp.productIsUninstallType(local[i])) continue;
			String[] bms = ipp.supportedBuildModules(local[i], encryption);
			for (int j = 0; bms != null && j < bms.length; j++) kept.add(ipp.getNodeName(bms[j]));
		}
		Set<String> keptFiles = new HashSet<String>();
		for (String bm : kept) {
			File contents = ipp.contentsFile(bm, null);
			if (contents.exists()) keptFiles.addAll(Arrays.asList(ipp.extractBMFiles(contents)[1]));
		}
		for (int i = 0; local != null && i < local.length; i++) {
			if (!ipp.productIsEnabled(local[i]) || ipp.productIsUninstallType(local[i])) continue;
			ClientLog.println("CUPP> " + msg("ConfigUninstallProgressPanel.product", local[i]));
			if (consoleInstall) System.out.println(msg("ConfigUninstallProgressPanel.product", ipp.getProductDisplayName(local[i])));
			String[] bms = ipp.supportedBuildModules(local[i], encryption);
			for (int j = 0; bms != null && j < bms.length; j++) {
				String bm = ipp.getNodeName(bms[j]);
				if (!kept.add(bm)) continue;
				File contents = ipp.contentsFile(bm, null);
				if (contents.exists()) {
					for (String name : ipp.extractBMFiles(contents)[1]) {
						if (!keptFiles.contains(name)) delete(new File(installDir, name), installDir);
					}
				}
				delete(contents, installDir);
			}
			delete(ipp.getProductPropFile(installDir.getPath(), local[i], ".prop"), installDir);
		}
		return true;
	}

	/** deletes a file and the folders it leaves empty, up to the installation folder */
	private void delete(File file, File installDir) {
		if (file.exists() && !file.delete()) {
			ClientLog.warning("CUPP> ", msg("ConfigUninstallProgressPanel.notDeleted", file.getPath()));
			return;
		}
		for (File dir = file.getParentFile(); dir != null && !dir.equals(installDir) && dir.delete(); dir = dir.getParentFile()) {
		}
	}
}
