/*
 * Prepares the installer before any product panel runs. installExecute fetches install.prop
 * through readInstallProps, or for a revert install builds the product properties from the
 * installation. It then loads the custom-install jars and then the resource jars through loadJars,
 * sets up the server-side version and helper factories, and inserts the product panels.
 * uninstallExecute follows the same path, but takes the jars from INSTALLDIR/install/jars. The
 * downloadedJars cache lives as long as the panel, so running installExecute again reuses the
 * files it already fetched.
 */
package com.wm.distman.install;

import java.awt.GridBagLayout;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Hashtable;

import javax.net.ssl.SSLException;

/**
 * Bootstrap panel that downloads the initial files: it reads install.prop
 * (from the installer server or the install image), loads the CustomInstall
 * and resource jars into the InstallerClassLoader and inserts the panels of
 * the products. The uninstaller, and a revert install, read the installed
 * product records and load the jars of the installation instead.
 */
public class DLInitFilesProgressPanel extends GenericInstallerProgressPanel {

	/**
	 * Only installSetupGUI creates this label, so in console or silent runs installExecute hands
	 * null to ProgressUpdater.initUI.
	 */
	protected DMLabel progressLabel;

	/** jars already loaded, by canonical name, so going back and forth does not fetch them again */
	private Hashtable<String, File> downloadedJars = new Hashtable<String, File> ();

	@Override
	public boolean isConsoleEnabled () {
		return true;
	}

	@Override
	public boolean isSilentEnabled () {
		return true;
	}

	@Override
	public boolean isDockerModeEnabled () {
		return true;
	}

	@Override
	public boolean installSetupGUI () {
		// The spinner button is added first and the label after it, each with its own GridBag
		// constraints from the superclass helpers.
		GridBagLayout gBL = new GridBagLayout ();
		topPanel.setLayout (gBL);

		progressLabel = new DMLabel (msg ("DLInitFilesProgressPanel.downloadText"));
		progressLabel.setRequestFocusEnabled (false);

		DMButton spinnerButton = installerAccess.makeSpinnerButton ();
		gBL.setConstraints (spinnerButton, generateGBCForSpinnerButton ());
		topPanel.add (spinnerButton);

		gBL.setConstraints (progressLabel, generateGBCForProgressLabelWithSpinnerButton ());
		topPanel.add (progressLabel);
		return true;
	}

	@Override
	public boolean installSetupConsole () {
		System.out.println ();
		System.out.println (msg ("DLInitFilesProgressPanel.downloadText"));
		return true;
	}

	@Override
	public boolean installExecute () {
		ProgressUpdater pu = installerAccess.getProgressUpdater ();
		pu.initUI (installerAccess, progressLabel);
		// The cycle started here is stopped in the finally block on every exit, including the
		// early returns of false.
		pu.startCycle (true);
		try {
			if (installerAccess.isRevertInstall ()) {
				// no server: the products of the installation that install/revert/products names
				InstallerProductProps revertIpp = new InstallerProductProps ();
				revertIpp.initInstallerProductProps ();
				installerAccess.setInstallerProductProps (revertIpp);
				// A revert install enables the install component among the remote products read
				// from the installation, as readInstallProps does for a server read.
				enableInstallComponent (revertIpp, revertIpp.getRemoteProducts ());
			} else if (readInstallProps () == null) {
				return false;
			}
			InstallerProductProps ipp = installerAccess.getInstallerProductProps ();
			String[] customJars = ipp.getCustomInstallJars (installerAccess.getEncryptionLevel (), true);
			String[] resourceJars = ipp.getResourceJars (installerAccess.getEncryptionLevel (), true);
			// Custom jars load before resource jars. Thanks to the short-circuit, resource jars
			// are not tried once a custom jar fails. Each loadJars call resets the progress range,
			// so the bar restarts for the second list.
			if (!loadJars (customJars, pu) || !loadJars (resourceJars, pu)) {
				return false;
			}
			// This must follow the jar loading, because initServerSide looks up InstallerVersion
			// in the InstallerClassLoader.
			initServerSide ();
			installerAccess.getDSConnect ().setFileHelper (installerAccess.createFileHelper (null));
			installerAccess.getInstallerPanelManager ().insertCustomInstallerPanels ();
			return true;
		} catch (IllegalAccessException iae) {
			ClientLog.error ("DLIFPP> ", iae.toString ());
			return false;
		} finally {
			// loadJars turns the byte footer on, so it is switched off here whatever the outcome.
			pu.setDisplayFooterBytes (false);
			pu.stopCycle (true);
		}
	}

	@Override
	public boolean uninstallExecute () {
		try {
			// Product properties made by an earlier step are reused; otherwise they are built from
			// the installed product records.
			InstallerProductProps ipp = installerAccess.getInstallerProductProps ();
			if (ipp == null) {
				ipp = new InstallerProductProps ();
				ipp.initInstallerProductProps ();
				installerAccess.setInstallerProductProps (ipp);
			}
			// Uninstall works on local (installed) products, while install works on remote ones.
			enableInstallComponent (ipp, ipp.getLocalProducts ());
			String[][] jarLists = { ipp.getCustomInstallJars (installerAccess.getEncryptionLevel (), false),
				ipp.getResourceJars (installerAccess.getEncryptionLevel (), false) };
			File jarsDir = DistManUtils.buildFile (installerAccess.getInstallDir (), "install", "jars");
			InstallerClassLoader icl = installerAccess.getInstallerClassLoader ();
			for (String[] customJars : jarLists)
			for (int i = 0; customJars != null && i < customJars.length; i++) {
				String jarName = ipp.getNodeName (customJars[i]);
				File jarFile = new File (jarsDir, jarName + ".jar");
				ClientLog.println ("DLIFPP> load installed jar " + jarFile.getAbsolutePath ());
				try {
					icl.addJar2 (jarFile, jarName, 0, true);
				} catch (IOException ioe) {
					ClientLog.warning ("DLIFPP> cannot load ", jarFile.getAbsolutePath (), ": ", ioe.toString ());
				}
			}
			initServerSide ();
			installerAccess.getInstallerPanelManager ().insertCustomInstallerPanels ();
			return true;
		} catch (IllegalAccessException iae) {
			ClientLog.error ("DLIFPP> ", iae.toString ());
			return false;
		}
	}

	/**
	 * The product of UninstallType holds the installer's own panels: it is
	 * the install component, which stays enabled when the products are read
	 * again, while the other products wait for the user's choice.
	 */
	protected void enableInstallComponent (InstallerProductProps ipp, String[] products) throws IllegalAccessException {
		// A null product list is accepted and enables nothing. If several products are of
		// UninstallType, the last one is left in the UninstallComponent variable.
		for (int i = 0; products != null && i < products.length; i++) {
			if (ipp.productIsUninstallType (products[i])) {
				installerAccess.setInstallVar ("com/wm/distman/install/UninstallComponent", products[i]);
				ipp.setProductIsEnabled (products[i], true);
			}
		}
	}

	/**
	 * The installer version of the server side and the helpers come from the
	 * jars just loaded: the factories look for their classes in the
	 * InstallerClassLoader.
	 */
	protected void initServerSide () throws IllegalAccessException {
		Object version = DistManUtils.constructObject (installerAccess.getInstallerClassLoader (),
			"com.wm.distman.custominstall.InstallerVersion", null, null, true);
		// If InstallerVersion could not be constructed, the installer version is left as it was.
		if (version != null) {
			installerAccess.setInstallerVersion (false,
				(String) DistManUtils.invokeMethod ("getInstallerVersion", null, version, null, false));
		}
		// Each factory is created only when none is set, so repeated calls keep the existing ones.
		if (installerAccess.getFileHelperFactory () == null) {
			FileHelperFactory fhf = new FileHelperFactory ();
			fhf.setInstallerAccess (installerAccess);
			installerAccess.setFileHelperFactory (fhf);
		}
		if (installerAccess.getLPUtilHelperFactory () == null) {
			LPUtilHelperFactory lpf = new LPUtilHelperFactory ();
			lpf.setInstallerAccess (installerAccess);
			installerAccess.setLPUtilHelperFactory (lpf);
		}
	}

	/**
	 * Reads install.prop from the server or the image and makes it the
	 * installer's product properties.
	 * @return the install.prop text, or null when it could not be read
	 */
	protected String readInstallProps () throws IllegalAccessException {
		DSConnect dsc = installerAccess.getDSConnect ();
		String installProps = null;
		String error = null;
		try {
			// An image install reads from the image file and needs no credentials or initial
			// connection.
			if (!installerAccess.isImageReaderInstall ()) {
				dsc.setUsername ((String) installerAccess.getInstallVar ("com/wm/distman/install/username"));
				dsc.setPassword ((String) installerAccess.getInstallVar ("com/wm/distman/install/password"));
				dsc.initialConnect ();
			}
			ClientLog.println ("DLIFPP> read install.prop");
			CommonConnect cc = dsc.initInstallProps ();
			// Each call reads the next chunk of install.prop; -1 means the whole file has been
			// read, and getInstallProps then returns the text.
			while (dsc.readInstallPropsBytes (cc) != -1) {
			}
			installProps = dsc.getInstallProps ();
		} catch (BadUserPassException bupe) {
			error = bupe.getLocalizedMessage ();
		} catch (DSConnectException dsce) {
			error = dsce.getLocalizedMessage ();
		} catch (SSLException ssle) {
			error = msg (dsc.isProductionServer () ? "DSConnect.sslFailedProduction" : "DSConnect.sslFailedLocal",
				ssle.getLocalizedMessage ());
		} catch (Exception e) {
			DebugLog.println ("DLIFPP> Exception: " + e);
			if (e instanceof NullPointerException) {
				Cleanup.printStackTrace (e, "DLIFPP> ");
			}
		}
		if (installProps == null) {
			if (error == null) {
				if (installerAccess.isImageReaderInstall ()) {
					error = msg ("DLInitFilesProgressPanel.noInstallPropsReader",
						installerAccess.getInstallImageReader ().getImageFile ().getAbsolutePath ());
				} else {
					DebugLog.println ("DLIFPP> Unable to connect to: " + dsc.getURLBase ());
					error = msg ("DLInitFilesProgressPanel.noInstallPropsNet");
				}
			}
			DistManGUIUtils.displayError (error);
			return null;
		}

		InstallerProductProps oldIpp = installerAccess.getInstallerProductProps ();
		InstallerProductProps ipp = new InstallerProductProps ();
		// When properties already exist, from an earlier visit to this panel, the new ones are
		// built from them together with the fresh install.prop.
		if (oldIpp == null) {
			ipp.initInstallerProductProps (installProps);
		} else {
			ipp.initInstallerProductProps (oldIpp, installProps);
		}
		installerAccess.setInstallerProductProps (ipp);
		enableInstallComponent (ipp, ipp.getRemoteProducts ());
		DebugLog.println ("DLIFPP> processed the props");
		return installProps;
	}

	/**
	 * Loads the jars into the InstallerClassLoader: from the installation for
	 * a revert install, from -loadJar, from an earlier download in the temp
	 * directory, or else from the server (or image).
	 * @return false if a jar that is not optional could not be loaded
	 */
	protected boolean loadJars (String[] jars, ProgressUpdater pu) throws IllegalAccessException {
		if (jars == null) {
			return true;
		}
		InstallerProductProps ipp = installerAccess.getInstallerProductProps ();
		InstallerClassLoader icl = installerAccess.getInstallerClassLoader ();
		DSConnect dsc = installerAccess.getDSConnect ();
		TempFilesUtils tfu = installerAccess.getTempFilesUtils ();
		HashSet ignoreJars = ipp.getIgnoreJars ();
		InstallImageReader iir = installerAccess.getInstallImageReader ();
		if (iir != null) {
			iir.setIgnoreExceptionJars (ignoreJars);
		}

		// The progress maximum is the sum of the declared jar sizes. Jars without a size add
		// nothing, and Math.max keeps the maximum at least 1: when no size is declared the range
		// is 0 to 1.
		long total = 0;
		for (int i = 0; i < jars.length; i++) {
			String size = ipp.getProp (jars[i], "size");
			if (size != null) {
				total += Long.parseLong (size);
			}
		}
		pu.setValues (0L, Math.max (total, 1L), 0, 100);
		pu.setDisplayFooterBytes (true);

		// A single 16 KB buffer is shared by every download in this call.
		byte[] buf = new byte[16384];
		for (int i = 0; i < jars.length; i++) {
			String jarName = ipp.getNodeName (jars[i]);
			// A cache hit just adds the earlier file to the class loader again, with no download
			// and no new checksum record.
			File jarFile = downloadedJars.get (jars[i]);
			try {
				DebugLog.println ("DLIFPP> loading " + jars[i]);
				if (jarFile != null) {
					icl.addJar2 (jarFile, jarName, 0, true);
					continue;
				}
				if (installerAccess.isRevertInstall ()) {
					jarFile = DistManUtils.buildFile (installerAccess.getInstallDir (), "install", "jars", jarName + ".jar");
				} else {
					File tmpFile = tfu.nameFile (jarName + ".jar");
					// If the class loader gives back no file, or only the temp name, the temp
					// directory is searched for an earlier file with the same size and md5.
					jarFile = icl.loadJarFile (tmpFile, jarName);
					if (jarFile == null || jarFile.equals (tmpFile)) {
						jarFile = tfu.findTempFile (ipp.getProp (jars[i], "size"), ipp.getProp (jars[i], "md5"));
					}
					// Only when nothing was found is the jar downloaded into the temp name.
					if (jarFile == null) {
						jarFile = tmpFile;
						download (dsc, jars[i], jarFile, buf, pu);
					}
				}
				icl.addJar2 (jarFile, jarName, 0, true);
				// The checksum is recorded, and the file cached, only once addJar2 has succeeded.
				installerAccess.getChecksumTracker ().addChecksum (jars[i]);
				downloadedJars.put (jars[i], jarFile);
			} catch (IOException ioe) {
				// Jars in the ignore list are optional: a failure is logged and the loop goes on
				// with the next jar.
				if (ignoreJars != null && ignoreJars.contains (jars[i])) {
					DebugLog.println ("DLIFPP> optional jar " + jars[i] + " not loaded: " + ioe.getMessage ());
					continue;
				}
				// The connection's last exception, when there is one, is reported in place of the
				// IOException. Without a jar file, the temp directory is named instead.
				Exception e = dsc.getLastException () != null ? dsc.getLastException () : ioe;
				DistManGUIUtils.displayError (msg ("InstallerClassLoader.jarException", e.getLocalizedMessage (),
					jarFile == null ? System.getProperty ("java.io.tmpdir") : jarFile.getAbsolutePath ()));
				return false;
			}
		}
		return true;
	}

	private void download (DSConnect dsc, String jar, File jarFile, byte[] buf, ProgressUpdater pu)
			throws IOException {
		InstallerProductProps ipp = installerAccess.getInstallerProductProps ();
		// The target is marked for deletion before anything is written, so a partly written jar
		// does not outlive the installer.
		installerAccess.registerDeleteFile (jarFile);
		jarFile.deleteOnExit ();
		dsc.openFileStream (jar + ".jar");
		dsc.setCurrentItemSize (ipp.getProp (jar, "size"));
		// The stream is opened first. If that yields a cached jar from the image, the file is
		// copied and nothing is streamed.
		if (dsc.getImageCacheJar () != null) {
			DistManUtils.copyFile (dsc.getImageCacheJar (), jarFile, true);
			return;
		}
		DebugLog.println ("DLIFPP> writing " + jar + ".jar to " + jarFile.getAbsolutePath ());
		OutputStream os = new BufferedOutputStream (new FileOutputStream (jarFile));
		try {
			int n;
			// readFileStream returns -1 at the end of the stream, and each chunk's byte count
			// advances the progress bar.
			while ((n = dsc.readFileStream (buf, 0, buf.length)) > -1) {
				os.write (buf, 0, n);
				pu.addVal (n);
			}
		} finally {
			// The file is closed even when a read or write fails, so the exception reaches
			// loadJars with no open handle.
			os.close ();
		}
	}
}
