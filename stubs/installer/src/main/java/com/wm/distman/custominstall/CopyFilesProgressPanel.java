/*
 * Stand-in for the server-delivered panel com.wm.distman.custominstall.CopyFilesProgressPanel:
 * unpacks the build modules of the selected products into the installation folder through
 * DSConnect, writes the record of each build module (install/bms/<name>.contents) and product
 * (install/products/<name>.prop) that the uninstaller reads, and keeps the loaded jars of the
 * installed products (the installer's own among them) in install/jars. A revert install restores the
 * build modules kept in install/revert.
 */
package com.wm.distman.custominstall;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;

import com.wm.distman.install.DMLabel;
import com.wm.distman.install.DMPanel;
import com.wm.distman.install.DSConnect;
import com.wm.distman.install.DistManGUIUtils;
import com.wm.distman.install.DistManUtils;
import com.wm.distman.install.GenericInstallerProgressPanel;
import com.wm.distman.install.InstallerProductProps;
import com.wm.distman.install.ProgressUpdater;
import com.wm.distman.install.SAGEnv;

public class CopyFilesProgressPanel extends GenericInstallerProgressPanel {

	private DMLabel progressLabel;

	public boolean isConsoleEnabled() {
		return true;
	}

	public boolean isSilentEnabled() {
		return true;
	}

	/** an image is written by ImageWriterActionPanel; an image script and a script edit install nothing */
	public boolean isInstallPanelEnabled() {
		return !installerAccess.getImageWriterInstall() && !installerAccess.isEditScriptInstall();
	}

	public boolean isUninstallPanelEnabled() {
		return false;
	}

	public boolean installSetupGUI() {
		DMPanel box = new DMPanel(new GridLayout(0, 1));
		topPanel.setLayout(new BorderLayout());
		topPanel.add(box, BorderLayout.NORTH);
		box.add(new DMLabel(msg("CopyFilesProgressPanel.text")));
		progressLabel = new DMLabel(" ");
		box.add(progressLabel);
		return true;
	}

	public boolean installSetupConsole() {
		System.out.println();
		System.out.println(msg("CopyFilesProgressPanel.text"));
		return true;
	}

	public boolean installExecute() {
		InstallerProductProps ipp = installerAccess.getInstallerProductProps();
		String encryption = installerAccess.getEncryptionLevel();
		String installDir = installerAccess.getInstallDir();
		String[] bms = ipp.getInstallBuildModules(encryption);
		ProgressUpdater pu = installerAccess.getProgressUpdater();
		pu.initUI(installerAccess, progressLabel);
		long total = 0;
		for (int i = 0; bms != null && i < bms.length; i++) total += ipp.buildModuleExpandedSize(bms[i]);
		pu.setValues(0L, Math.max(total, 1L), 0, 100);
		String bm = null;
		try {
			DSConnect dsc = installerAccess.getDSConnect();
			for (int i = 0; bms != null && i < bms.length; i++) {
				bm = bms[i];
				String text = msg("CopyFilesProgressPanel.bm", ipp.getNodeName(bm));
				if (progressLabel != null) progressLabel.setText(text);
				else System.out.println(text);
				String outDir = ipp.productInstallDir(ipp.getParent(bm, 2), false, true);
				ipp.writeBuildModulePropFile(installDir, bm, unpack(dsc, outDir, bm + ".zip", pu));
			}
			bm = null;
			if (installerAccess.isRevertInstall()) restore(ipp, encryption, installDir, dsc, pu);
			keepJars(ipp, encryption, installDir);
		} catch (IOException | IllegalAccessException e) {
			DistManGUIUtils.displayError(msg("CopyFilesProgressPanel.failed", bm == null ? installDir : ipp.getNodeName(bm), e.getLocalizedMessage()));
			return false;
		}
		String[] products = ipp.getEnabledRemoteProducts();
		for (int i = 0; products != null && i < products.length; i++) ipp.writeProductPropFile(installDir, products[i]);
		try {
			writeUninstaller(installDir);
		} catch (IOException ioe) {
			DistManGUIUtils.displayError(msg("CopyFilesProgressPanel.failed", "bin/uninstall", ioe.getLocalizedMessage()));
			return false;
		}
		return true;
	}

	/**
	 * writes bin/uninstall, which starts the uninstaller of the installation with the Java and platform of this
	 * run, and lists the installation in the user's registry of installations (~/.sagconf.xml, SAGEnv)
	 */
	protected void writeUninstaller(String installDir) throws IOException {
		File script = DistManUtils.buildFile(installDir, "bin", "uninstall");
		script.getParentFile().mkdirs();
		String fake = installerAccess.getCommandLineArgs().getFakePlatform();
		String text = "#!/bin/sh\n# starts the uninstaller of this installation\nD=$(cd \"$(dirname \"$0\")/..\" && pwd)\nexec \""
			+ new File(System.getProperty("java.home"), "bin/java") + "\" -cp \"$D/install/jars/DistMan.jar\" "
			+ "com.wm.distman.install.DistManUninstallMain -installDir \"$D\"" + (fake == null ? "" : " -fakePlatform " + fake) + " \"$@\"\n";
		java.nio.file.Files.write(script.toPath(), text.getBytes("UTF-8"));
		script.setExecutable(true, false);
		if (DistManUtils.isAnyWindows()) return;
		SAGEnv sage = new SAGEnv(installerAccess);
		Map<String, String> installs = sage.listInstallations();
		int id = 0;
		for (String n : installs.values()) id = Math.max(id, n.matches("[0-9]+") ? Integer.parseInt(n) : 0);
		if ("-1".equals(installs.get(installDir))) installs.put(installDir, Integer.toString(id + 1));
		sage.writeXML();
	}

	private String[] unpack(DSConnect dsc, String outDir, String zip, ProgressUpdater pu) throws IOException {
		dsc.openZipStreams(new String[] {outDir}, zip);
		List<String> entries = new ArrayList<String>();
		for (int n; (n = dsc.readZipStream()) != -1; ) {
			ZipEntry ze = dsc.getDSConnectStreamInfo().zipEntry;
			if (ze != null && !ze.isDirectory() && !ze.getName().startsWith("___")) entries.add(ze.getName());
			pu.addVal(n);
		}
		if (!dsc.finishZipStream(false)) throw new IOException(String.valueOf(dsc.getLastError()));
		return entries.toArray(new String[0]);
	}

	/**
	 * a revert install: unpacks the build modules kept in install/revert/bms (&lt;name&gt;.zip, which DSConnect reads
	 * there) over the installation, records them and removes install/revert
	 */
	protected void restore(InstallerProductProps ipp, String encryption, String installDir, DSConnect dsc, ProgressUpdater pu) throws IOException {
		File revert = DistManUtils.buildFile(installDir, "install", "revert");
		File[] zips = new File(revert, "bms").listFiles();
		String[] local = ipp.getLocalProducts();
		for (int i = 0; zips != null && i < zips.length; i++) {
			if (!zips[i].getName().endsWith(".zip")) continue;
			String bm = null;
			for (int p = 0; local != null && p < local.length; p++) {
				String[] bms = ipp.supportedBuildModules(local[p], encryption);
				for (int b = 0; bms != null && b < bms.length; b++) if ((ipp.getNodeName(bms[b]) + ".zip").equals(zips[i].getName())) bm = bms[b];
			}
			String text = msg("CopyFilesProgressPanel.bm", zips[i].getName());
			if (progressLabel != null) progressLabel.setText(text);
			else System.out.println(text);
			String[] entries = unpack(dsc, bm == null ? installDir : ipp.productInstallDir(ipp.getParent(bm, 2), true, true), zips[i].getName(), pu);
			if (bm != null) ipp.writeBuildModulePropFile(installDir, bm, entries);
		}
		for (String dir : new String[] {"bms", "products"}) {
			File[] files = new File(revert, dir).listFiles();
			for (int i = 0; files != null && i < files.length; i++) files[i].delete();
			new File(revert, dir).delete();
		}
		revert.delete();
	}

	/** copies the loaded jars of the installed products to install/jars */
	protected void keepJars(InstallerProductProps ipp, String encryption, String installDir) throws IOException {
		Set<String> jars = new LinkedHashSet<String>();
		for (String[] list : new String[][] {ipp.getCustomInstallJars(encryption, true), ipp.remoteProductJars(encryption)}) {
			for (int i = 0; list != null && i < list.length; i++) jars.add(ipp.getNodeName(list[i]));
		}
		String[] products = ipp.getEnabledRemoteProducts();
		for (int i = 0; products != null && i < products.length; i++) {
			String[] resourceJars = DistManUtils.scalarToArray(ipp.getProp(products[i], "resourceJars"));
			if (resourceJars != null) jars.addAll(Arrays.asList(resourceJars));
		}
		File jarsDir = DistManUtils.buildFile(installDir, "install", "jars");
		jarsDir.mkdirs();
		for (String jar : jars) {
			File loaded = (File) installerAccess.getInstallerClassLoader().getJarFileTable().get(jar);
			if (loaded != null && !loaded.equals(new File(jarsDir, jar + ".jar"))) DistManUtils.copyFile(loaded, new File(jarsDir, jar + ".jar"), true);
		}
	}
}
