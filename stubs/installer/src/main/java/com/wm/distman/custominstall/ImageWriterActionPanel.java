/*
 * Stand-in for the server-delivered panel com.wm.distman.custominstall.ImageWriterActionPanel:
 * when an install image is written, puts install.prop first into it, then the jars loaded so far
 * (kept back by InstallImageWriter) and the build modules of the selected products, through DSConnect;
 * a script recorded meanwhile (or an image script, -writeImageScript) gets the image file and platform.
 */
package com.wm.distman.custominstall;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.io.File;

import com.wm.distman.install.DMLabel;
import com.wm.distman.install.DMPanel;
import com.wm.distman.install.DSConnect;
import com.wm.distman.install.DistManGUIUtils;
import com.wm.distman.install.GenericInstallerProgressPanel;
import com.wm.distman.install.InstallImageWriter;
import com.wm.distman.install.InstallerProductProps;
import com.wm.distman.install.ProgressUpdater;
import com.wm.distman.install.props.ScriptPropName;

public class ImageWriterActionPanel extends GenericInstallerProgressPanel {

	private DMLabel progressLabel;

	public boolean isConsoleEnabled() {
		return true;
	}

	public boolean isSilentEnabled() {
		return true;
	}

	public boolean isInstallPanelEnabled() {
		return installerAccess.getImageWriterInstall();
	}

	@ScriptPropName(name = "imageFile")
	public String getSilentImageFile() {
		return image();
	}

	@ScriptPropName(name = "imagePlatform")
	public String getSilentImagePlatform() {
		return installerAccess.getImagePlatform();
	}

	public boolean isUninstallPanelEnabled() {
		return false;
	}

	public boolean installSetupGUI() {
		if (!installerAccess.isImageWriterInstall()) return true;
		DMPanel box = new DMPanel(new GridLayout(0, 1));
		topPanel.setLayout(new BorderLayout());
		topPanel.add(box, BorderLayout.NORTH);
		box.add(new DMLabel(msg("ImageWriterActionPanel.text", image())));
		progressLabel = new DMLabel(" ");
		box.add(progressLabel);
		return true;
	}

	public boolean installSetupConsole() {
		if (!installerAccess.isImageWriterInstall()) return true;
		System.out.println();
		System.out.println(msg("ImageWriterActionPanel.text", image()));
		return true;
	}

	public boolean installExecute() {
		if (!installerAccess.isImageWriterInstall()) return true;
		InstallerProductProps ipp = installerAccess.getInstallerProductProps();
		InstallImageWriter iiw = installerAccess.getInstallImageWriter();
		String[] bms = ipp.getInstallBuildModules(installerAccess.getEncryptionLevel());
		ProgressUpdater pu = installerAccess.getProgressUpdater();
		pu.initUI(installerAccess, progressLabel);
		long total = 0;
		for (int i = 0; bms != null && i < bms.length; i++) {
			String size = ipp.getProp(bms[i], "compressed_size");
			if (size != null) total += Long.parseLong(size);
		}
		pu.setValues(0L, Math.max(total, 1L), 0, 100);
		String item = "install.prop";
		try {
			DSConnect dsc = installerAccess.getDSConnect();
			iiw.openImage();
			iiw.addToImage(dsc.readInstallProps().getBytes("UTF-8"), item);
			while (iiw.writeDelayEntries(false) > 0) {
			}
			for (int i = 0; bms != null && i < bms.length; i++) {
				item = ipp.getNodeName(bms[i]);
				note(msg("ImageWriterActionPanel.bm", item));
				dsc.openZipStreams(new String[] {installerAccess.getInstallDir()}, bms[i] + ".zip");
				// the stream ends the image entry when it is read to its end
				for (int n; (n = dsc.readZipStream()) != -1; ) pu.addVal(n);
			}
			iiw.closeImage();
		} catch (Exception e) {
			DistManGUIUtils.displayError(msg("ImageWriterActionPanel.failed", image(), item, e.getLocalizedMessage()));
			return false;
		}
		note(msg("ImageWriterActionPanel.done", image()));
		return true;
	}

	private String image() {
		String image = installerAccess.getCommandLineArgs().getImageFile();
		return image == null ? null : new File(image).getAbsolutePath();
	}

	private void note(String text) {
		if (progressLabel != null) progressLabel.setText(text);
		else System.out.println(text);
	}
}
