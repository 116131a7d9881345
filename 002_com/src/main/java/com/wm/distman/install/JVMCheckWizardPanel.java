/*
 * Finds a Java runtime of version 1.7 or later and records it when the installer exits.
 * installExecute runs findDefaultJVM, which probes the command-line switches and fixed platform
 * folders through testJVM, and shows the result in the Swing panel or on the console.
 * installOkToContinue checks the chosen path and, when it holds a usable JVM, registers the panel
 * as exit listener so installerExiting writes the path to jvmhint.prop under the install
 * directory. The GUI branches of installExecute and installOkToContinue use the field and label
 * that installSetupGUI creates, so that method must run first in GUI mode.
 */
package com.wm.distman.install;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JTextField;

public class JVMCheckWizardPanel extends GenericInstallerWizardPanel
implements ActionListener, InstallerExitListener {
	/**
	 * Kept as a field because installExecute replaces its initial not-found text with the search
	 * result.
	 */
	private DMLabel explain2TextLabel;
	private JLabel jvmFolderLabel;
	private JTextField jvmFolderField;
	private DMButton browseButton;
	/**
	 * Current JVM choice shared by the text field, the console file chooser and the hint file
	 * written at exit.
	 */
	private String jvmPath;
	/**
	 * First JVM found by the automatic search; when the user declines to go on with an invalid
	 * path, the choice is reset to it.
	 */
	private String defaultJVMPath = null;
	/**
	 * Set once the automatic search has run, so a GUI revisit keeps what the user typed instead of
	 * searching again.
	 */
	private boolean init = false;

	@Override
	public boolean isConsoleEnabled() {
		return true;
	}

	@Override
	public boolean isSilentEnabled() {
		return true;
	}

	@Override
	public boolean isDockerModeEnabled() {
		return true;
	}

	@Override
	public boolean isInstallPanelEnabled() {
		// The panel is shown only when all checks pass: not Mac OS X or AS400, compareVersions not
		// reporting the installer version above 9.0, and not an image writer install.
		if (DistManUtils.isMacOSX() || DistManUtils.isAS400()) {
			return false;
		}

		if (DistManUtils.compareVersions(installerAccess.getInstallerVersion(false), "9.0") == 1) {
			return false;
		}

		if (installerAccess.isImageWriterInstall()) {
			return false;
		}

		return true;
	}

	@Override
	public boolean isUninstallPanelEnabled() {
		return false;
	}

	@Override
	public boolean installSetupGUI() {
		GridBagLayout gridBagLayout;
		GridBagConstraints constraints;
		DMPanel dummyPanel3;

		DMLabel explain1TextLabel;

		// Rows 0 and 1 hold the explanation labels across the full width, row 2 holds label, field
		// and browse button, and row 3 holds an empty filler panel.
		gridBagLayout = new GridBagLayout();
		constraints = new GridBagConstraints();

		DMPanel topPanel = installerAccess.getPanel();

		topPanel.removeAll();
		topPanel.setLayout(gridBagLayout);

		explain1TextLabel = new DMLabel(msg("JVMCheckWizardPanel.explain1Text",
		                                    shortVersion(installerAccess.getInstallerVersion(false)),
		                                    "1.7"));
		explain2TextLabel = new DMLabel(msg("JVMCheckWizardPanel.explain2NotFoundText", "1.7"));
		jvmFolderLabel = new JLabel(msg("AdvancedInstallPanel.cachedDirectoryLabel"));
		DistManUtils.setDefaultFont(false, jvmFolderLabel);
		// Reuses jvmPath so rebuilding the GUI after a search keeps the earlier value.
		jvmFolderField = new JTextField((jvmPath == null ? "" : jvmPath), 20);
		if (!DistManUtils.isAnyWindows()) {
			jvmFolderField.enableInputMethods(false);
		}

		browseButton = new DMButton(msg("AdvancedInstallPanel.browseButton"));
		browseButton.addActionListener(this);

		constraints.anchor  = GridBagConstraints.NORTHWEST;
		constraints.fill    = GridBagConstraints.HORIZONTAL;
		constraints.gridx   = 0;
		constraints.gridy   = 0;
		constraints.gridwidth  = GridBagConstraints.REMAINDER;
		constraints.gridheight = 1;
		constraints.weightx = 1.0;
		constraints.weighty = 0.0;
		constraints.insets  = new Insets(10,10,6,10);
		gridBagLayout.setConstraints(explain1TextLabel,constraints);
		topPanel.add(explain1TextLabel);

		constraints.anchor  = GridBagConstraints.NORTHWEST;
		constraints.fill    = GridBagConstraints.HORIZONTAL;
		constraints.gridx   = 0;
		// gridy is advanced, not reset, because the same constraints object carries on from the
		// row above.
		++constraints.gridy;
		constraints.gridwidth  = GridBagConstraints.REMAINDER;
		constraints.gridheight = 1;
		constraints.weightx = 1.0;
		constraints.weighty = 0.0;
		constraints.insets  = new Insets(10,10,6,10);
		gridBagLayout.setConstraints(explain2TextLabel,constraints);
		topPanel.add(explain2TextLabel);

		constraints.anchor  = GridBagConstraints.EAST;
		constraints.fill    = GridBagConstraints.NONE;
		++constraints.gridy;
		constraints.gridwidth  = 1;
		constraints.gridheight = 1;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.insets  = new Insets(4,11,4,4);
		gridBagLayout.setConstraints(jvmFolderLabel,constraints);
		topPanel.add(jvmFolderLabel);

		constraints.anchor  = GridBagConstraints.WEST;
		constraints.fill    = GridBagConstraints.HORIZONTAL;
		// gridx steps to 1 and then 2 so label, field and button share row 2; only the field has
		// weightx 1.0, so it takes the spare width.
		++constraints.gridx;
		constraints.gridwidth  = 1;
		constraints.gridheight = 1;
		constraints.weightx = 1.0;
		constraints.weighty = 0.0;
		constraints.insets  = new Insets(4,4,4,4);
		gridBagLayout.setConstraints(jvmFolderField,constraints);
		topPanel.add(jvmFolderField);

		constraints.anchor  = GridBagConstraints.WEST;
		constraints.fill    = GridBagConstraints.NONE;
		++constraints.gridx;
		constraints.gridwidth  = GridBagConstraints.REMAINDER;
		constraints.gridheight = 1;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.insets  = new Insets(4,4,4,4);
		gridBagLayout.setConstraints(browseButton,constraints);
		topPanel.add(browseButton);

		// The filler has weighty 1.0 and spans the remaining rows, absorbing spare height so the
		// controls stay at the top.
		dummyPanel3 = new DMPanel();
		constraints.anchor  = GridBagConstraints.WEST;
		constraints.fill    = GridBagConstraints.BOTH;
		constraints.gridx   = 0;
		++constraints.gridy;
		constraints.gridwidth  = GridBagConstraints.REMAINDER;
		constraints.gridheight = GridBagConstraints.REMAINDER;
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		constraints.insets  = new Insets(0,0,0,0);
		gridBagLayout.setConstraints(dummyPanel3,constraints);
		topPanel.add(dummyPanel3);

		return true;
	} // installSetupGUI

	@Override
	public boolean installExecute() {
		ClientLog.println(new String[]{"JVMCWP> installExecute, init? ", Boolean.toString(init)});

		if (installerAccess.isConsoleInstall()) {
			System.out.println("");
			System.out.println(msg("JVMCheckWizardPanel.explain1Text", 
			                       shortVersion(installerAccess.getInstallerVersion(false)),
			                       "1.7"));
		}

		// Stays the not-found text unless the search below runs in this call and succeeds.
		String msg = msg("JVMCheckWizardPanel.explain2NotFoundText", "1.7");

		// Console installs search on every call because they have no field holding the earlier
		// choice; GUI installs search only on the first call.
		if (!init || installerAccess.isConsoleInstall()) {
			init = true;

			jvmPath = findDefaultJVM();
			if (jvmPath != null) {
				defaultJVMPath = jvmPath;
				msg = msg("JVMCheckWizardPanel.explain2FoundText", "1.7");
				if (!installerAccess.isConsoleInstall()) {
					// Console mode keeps the found value in jvmPath alone and never touches the
					// field.
					jvmFolderField.setText(jvmPath);
				}
			}
		}

		if (installerAccess.isConsoleInstall()) {
			System.out.println("");
			System.out.println(msg);
			// Non-interactive console installs keep the searched value, possibly null, without
			// prompting.
			if (!installerAccess.isInteractiveInstall()) {
				return true;
			}

			System.out.println("");
			// The chooser starts at the current path; a null answer leaves jvmPath unchanged.
			String newText = InstallerDialog.fileChooser(jvmPath, true, true, 
			                            msg("JVMCheckWizardPanel.jvmConsoleLabel"));
			if (newText != null) {
				jvmPath = newText;
			}
		} else {
			explain2TextLabel.setText(msg);
		}

		return true;
	} // installExecute

	/**
	 * Drops the exit listener that installOkToContinue may have added, so stepping back cancels
	 * the pending hint write until the panel is confirmed again.
	 */
	public boolean installOkToPrevios() {
		installerAccess.removeExitListener(this);
		return true;
	}

	@Override
	public boolean installOkToContinue() {
		String testJVMPath = null;
		String userJVMPath = null;
		// Console mode already holds the choice in jvmPath; GUI mode reads it from the field.
		if (installerAccess.isConsoleInstall()) {
			userJVMPath = jvmPath;
		} else {
			userJVMPath = jvmFolderField.getText();
			// keep the path written to the hint file in line with the field
			jvmPath = userJVMPath;
		}

		// Parent search is on, so a path such as the bin folder inside a JDK still resolves; the
		// resolved folder serves only as the test, while jvmPath keeps the entered value.
		testJVMPath = testJVM(userJVMPath, true);
		if (testJVMPath == null) {
			// An unattended install accepts an invalid path but registers no exit listener, so no
			// hint file is written.
			if (!installerAccess.isInteractiveInstall()) {
				return true;
			}
			// 4 is the "no" answer
			if (InstallerDialog.yesNoQuestion(msg("JVMCheckWizardPanel.noValidJVM", userJVMPath)) == 4) {
				// Answer 4 keeps the user on the panel and, if a default was found, puts it back
				// in place of the rejected path; any other answer continues without the exit
				// listener.
				if (defaultJVMPath != null) {
					if (installerAccess.isConsoleInstall()) {
						jvmPath = defaultJVMPath;
					} else {
						jvmFolderField.setText(defaultJVMPath);
					}
				}

				return false;
			}

			return true;
		}

		// Registered only for a valid JVM, so installerExiting writes the hint only in that case.
		installerAccess.addExitListener(this);

		return true;
	} // installOkToContinue

	@Override
	public void actionPerformed(ActionEvent evt) {
		Object source = evt.getSource();

		if (source == browseButton) {
			// The chooser starts from the trimmed field text; a null result leaves the field as it
			// was.
			jvmPath = jvmFolderField.getText().trim();
			String newText = InstallerDialog.fileChooser(jvmPath, true, true, 
			                                             msg("JVMCheckWizardPanel.jvmConsoleLabel"));
			if (newText != null) {
				jvmFolderField.setText(newText);
			}
		}
	}

	@Override
	public void installerExiting(Object arg) {
		String installDir = installerAccess.getInstallDir();
		if (installDir == null) {
			return;
		}

		// Example: install directory D gives D/install/etc/jvmhint.prop, using the platform
		// separator.
		StringBuffer sb = new StringBuffer(installDir);
		sb.append(File.separator);
		sb.append("install");
		sb.append(File.separator);
		sb.append("etc");
		sb.append(File.separator);
		sb.append("jvmhint.prop");

		File jvmHintFile = new File(sb.toString());
		// Two getParentFile steps lead from the file to D/install; etc may be missing, but the
		// install folder must exist.
		if (!jvmHintFile.getParentFile().getParentFile().exists()) {
			// target install directory wasn't created
			return;
		}

		// Creates etc if needed before the properties file is opened.
		jvmHintFile.getParentFile().mkdirs();
		try {
			Properties properties = new Properties();
			// Stores jvmPath as entered or chosen, not the folder testJVM resolved.
			properties.setProperty("jvmHint", jvmPath);
			properties.store(new FileOutputStream(jvmHintFile), "This stores the hint of which JVM to use to launch Software AG uninstaller");
		} catch (IOException ioe) {
			ClientLog.println(new String[]{"JVMCW> IOException while writing out ",
			                  jvmHintFile.getAbsolutePath(), " :", ioe.getMessage()});
		}
	}

	/**
	 * Returns the absolute folder holding bin/java (java.exe on Windows) when that runtime reports
	 * 1.7 or later, otherwise null; a null or empty path gives null at once.
	 */
	private String testJVM(String path, boolean searchParents) {
		if (path == null || "".equals(path)) {
			return null;
		}
		File pathFile = new File(path);
		// With searchParents the loop climbs toward the root past any missing, non-folder or
		// java-less level; without it the first such miss returns null. Example: for /opt/jdk/bin,
		// /opt/jdk/bin/bin/java is missing, so /opt/jdk is tried and returned if /opt/jdk/bin/java
		// is 1.7 or newer.
		while (pathFile != null) {
			ClientLog.println(new String[]{"JVMCWP> looking for JVM in ",
			                  pathFile.getAbsolutePath()});

			if (!pathFile.exists()) {
				if (!searchParents) {
					return null;
				}
				pathFile = pathFile.getParentFile();
				continue;
			}
			if (!pathFile.isDirectory()) {
				if (!searchParents) {
					return null;
				}
				pathFile = pathFile.getParentFile();
				continue;
			}

			StringBuilder sb = new StringBuilder();
			sb.append(pathFile.getAbsolutePath()).append(File.separator);
			sb.append("bin").append(File.separator);
			if (DistManUtils.isAnyWindows()) {
				sb.append("java.exe");
			} else {
				sb.append("java");
			}
			File exeFile = new File(sb.toString());

			if (!exeFile.exists()) {
				if (!searchParents) {
					return null;
				}
				pathFile = pathFile.getParentFile();
				continue;
			}

			String javaVersion = DistManUtils.javaVersion(exeFile);

			// A result of -1 means older than 1.7; equal or newer is accepted.
			if (DistManUtils.compareVersions(javaVersion, "1.7") != -1) {
				return pathFile.getAbsolutePath();
			}
			// A runtime that exists but is too old ends the search, so folders above it are not
			// tried.
			break;
		}

		return null;
	}

	/**
	 * Returns the first folder testJVM accepts, trying the jreHome and jdkHome switches first and
	 * then fixed platform folders; each child entry of a search folder is a candidate, never the
	 * search folder itself.
	 */
	private String findDefaultJVM() {
		List<String> searchList = new ArrayList<String>();
		String jreHome = installerAccess.getCommandLineSwitch("jreHome");
		String jdkHome = installerAccess.getCommandLineSwitch("jdkHome");

		if (jreHome != null) {
			ClientLog.println(new String[]{"JVMCWP> add jreHome ", jreHome});
			searchList.add(jreHome);
		}
		if (jdkHome != null) {
			ClientLog.println(new String[]{"JVMCWP> add jdkHome ", jdkHome});
			searchList.add(jdkHome);
		}

		if (DistManUtils.isAnyWindows()) {
			StringBuilder javaSB = new StringBuilder();
			int dataModel = DistManUtils.getJVMDataModel();
			// A 32-bit JVM on 64-bit Windows looks in the PROGRAMFILES(x86) folder rather than
			// PROGRAMFILES.
			if (dataModel == 32 && DistManUtils.isWindows64()) {
				javaSB.append(System.getenv("PROGRAMFILES(x86)"));
			} else {
				javaSB.append(System.getenv("PROGRAMFILES"));
			}
			javaSB.append(File.separator);
			javaSB.append("Java");
			searchList.add(javaSB.toString());
		} else {
			// order matters
			String[] searchDirs = {
				"/usr/java", 
				"/usr/java7_64", 
				"/usr/java7", 
				"/usr/jdk",
				"/opt",
				"/opt/java7",
				"/opt/java7_64",
				"/Library/Java/Home",
				"/Library/Java/JavaVirtualMachines"
			};
			for (int i=0; i<searchDirs.length; ++i) {
				searchList.add(searchDirs[i]);
			}
		}

		for (String searchDir : searchList) {
			File searchDirFile = new File(searchDir);
			if (!searchDirFile.exists()) {
				continue;
			}
			// list gives null when the path cannot be listed as a directory, so such folders are
			// skipped like empty ones.
			String[] files = new File(searchDir).list();
			if (files == null || files.length == 0) {
				continue;
			}
			for (int j=0; j<files.length; ++j) {
				// Example on non-Windows: child jdk1.7 of /usr/java is tested as
				// /usr/java/jdk1.7/jre on pass 0, then as /usr/java/jdk1.7/ on pass 1.
				for (int k=0; k<2; ++k) {
					if (DistManUtils.isAnyWindows() && k == 1) {
						// on Windows both passes would test the same path
						continue;
					}
					StringBuilder sb = new StringBuilder();
					sb.append(searchDir).append(File.separator);
					sb.append(files[j]).append(File.separator);
					// On Mac OS X, Contents and Home are appended below the child entry before the
					// jre step.
					if (DistManUtils.isMacOSX()) {
						// on Mac OS X we need to drop down more
						sb.append("Contents").append(File.separator);
						sb.append("Home");
					}
					if (k == 0 && !DistManUtils.isAnyWindows()) {
						// try JRE first
						sb.append("jre");
					}
					ClientLog.println(new String[]{"JVMCWP> testJVM ", sb.toString()});
					// Parent search is off, so a candidate never climbs back up into the search
					// folder.
					String result = testJVM(sb.toString(), false);
					if (result != null) {
						return result;
					}
				}
			}
		}

		return null;
	}

	/**
	 * Condenses the full installer version into the short form shown in the explanation text.
	 */
	private String shortVersion(String longVersion) {
		return DistManUtils.buildSimplifiedDisplayVersion(DistManUtils.extractVersionStrings(longVersion), false, false, false);
	}
} // JVMCheckWizardPanel
