/*
 * Runs the fix step of an installation. It waits for a background Update Manager download while
 * advancing the progress bar. It then builds a Properties set describing the operation (install
 * directory, selected fixes, repository credentials) and runs the Update Manager through
 * UpdateManagerExecutor. In image-writer mode the run produces a fix image, which is merged into
 * the install image together with a bootstrapper. Otherwise fixes are installed in place and, on
 * Windows, a Start Menu shortcut to the Update Manager is recreated. All steps share the
 * ProgressUpdater fetched in initVars, which runs on a 0 to 100000 scale.
 */
package com.wm.distman.install;

import com.zallador.installer.fixes.IUMock;
import com.zallador.installer.fixes.IUMockBase;
import com.zallador.installer.fixes.tree.IFixTree;
import com.zallador.installer.updatemanager.CipherSession;
import com.zallador.installer.updatemanager.DownloadUMResult;
import com.zallador.installer.updatemanager.FixOperation;
import com.zallador.installer.updatemanager.FixRepoDesc;
import com.zallador.installer.updatemanager.UpdateManagerDownloadException;
import com.zallador.installer.updatemanager.UpdateManagerExecutionException;
import com.zallador.installer.updatemanager.UpdateManagerExecutor;
import com.zallador.installer.updatemanager.UpdateManagerExitCodes;
import com.zallador.installer.updatemanager.UpdatesInstallationSession;
import com.zallador.installer.updatemanager.UpdatesInstallationSessionOptions;
import com.zallador.installer.utils.ProgressUtil;
import com.zallador.installer.utils.ZipFileUtils;
import com.wm.distman.helpers.IStartMenuHelper;
import com.wm.distman.helpers.StartMenuHelperException;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

/**
 * Progress panel that waits for the Update Manager download and then uses it to
 * install the selected fixes or to add them to the image being written.
 */
public class FixInstallPanel extends GenericInstallerProgressPanel {

	/**
	 * Shortcut name used for the existence check, the delete and the create, so an earlier
	 * shortcut with the same name is replaced rather than duplicated.
	 */
	private static final String UPDATE_MANAGER_11_0 = "Update Manager 11.0";
	/**
	 * Header text that unselectAllFailedFixesIfExists looks for in the exit-code message; the
	 * failed fix names follow it as dash-prefixed lines.
	 */
	private static final String EXPECTED_FAIL_FIX_MESSAGE = "The following fixes could not be installed";
	/**
	 * Name of the Update Manager home folder, created under either the temp directory (image mode)
	 * or the install directory.
	 */
	private static final String SAG_UPDATE_MANAGER_ROOT_DIR = "SAGUpdateManager";
	private static final String COULD_NOT_DOWNLOAD_UPDATE_MANAGER = "FIP>> Could not download Update Manager.";
	
    private DMLabel progressLabel;
    private ProgressUpdater pu;

    /**
     * Must run before any progress call, because pu is only assigned here; installExecute calls it
     * first. The label passed in is the field assigned in installSetupGUI. The range is set to 0
     * to 100000, which the other methods split into 30000 for the download phase and 70000 for the
     * timed image phase.
     */
    public void initVars() {
        pu = installerAccess.getProgressUpdater();
        pu.setDisplayFooterBytes(false);
        pu.initUI(installerAccess, progressLabel);
        pu.setProgressText(msg("FixInstallPanel.prepareUpdates"), "", -1);
        pu.setValues(0L, 100000L, 0, 100);
    }

    /**
     * The panel is not shown when creating a Docker image, when installing updates is disabled,
     * or when no fixes are to be added.
     */
    @Override
    public boolean isInstallPanelEnabled() {
		
        // Checked before anything else so no other condition can enable the panel while a
        // container image is being created.
        if (installerAccess.isDockerCreateImage()) return false;

        if(!getInstallerAccess().isFeatureEnabled("installUpdatesEnabled") ) {
            return false;
        }

        // Fixes are only handled on a first installation or when writing an image; later installs
        // into an existing directory skip the panel.
        if(!(getInstallerAccess().isImageWriterInstall() || getInstallerAccess().isFirstInstallation()) ) {
            return false;
        }
        if (!installerAccess.isAddFixes()) {
            return false;
        }

        // Script handling: a scripted first installation still shows the panel, any other script
        // or edit-script run hides it, and interactive runs show it.
        if (getInstallerAccess().isFirstInstallation() && getInstallerAccess().isScriptInstall()) {
			return true;
	    } else if (getInstallerAccess().isScriptInstall() || getInstallerAccess().isEditScriptInstall()) {
	    	return false;
	    } else {
	    	return true;
	    }
   
    }

    @Override
    public boolean isSilentEnabled() {
        return true;
    }

    @Override
    public boolean isConsoleEnabled() {
        return true;
    }

    @Override
    public boolean installExecute() {
        DebugLog.debug("> FixInstallPanel.installExecute");

        // Fetches the shared ProgressUpdater and resets it before the cycle starts; without this,
        // pu would be null below.
        initVars();

        pu.startCycle(true);

        File sumHomeDir = null;

        try {
            FixOperation fixOperation = getInstallerAccess().isImageWriterInstall() ?
                    FixOperation.CREATE_IMAGE :
                    FixOperation.INSTALL_FIXES;

            File tempFilesDir = getInstallerAccess().getTempFilesUtils().getTempFilesDir();
            // In image mode nothing is installed locally, so the Update Manager and its work area
            // live under the temp files directory instead of the target install directory.
            File installDir = fixOperation == FixOperation.CREATE_IMAGE ? tempFilesDir : new File(getInstallerAccess().getInstallDir());

            sumHomeDir = new File(installDir, SAG_UPDATE_MANAGER_ROOT_DIR);

            // Blocks until the background download finishes, advancing the progress bar meanwhile;
            // a failed download throws UpdateManagerDownloadException and skips the whole run.
            DownloadUMResult resultUM = downloadUpdateManager(sumHomeDir.toPath());


            String imagePlatform = getInstallerAccess().getImagePlatform();
            // An explicit image platform wins, for example when writing an image for another OS;
            // otherwise the current platform string is used.
            String platformParameter = imagePlatform != null ? imagePlatform : DistManUtils.pkgString();

            File fixImagePath = new File(tempFilesDir, "FixImage.zip");

            Properties propFile = new Properties();

            // Only image creation needs the output file path and target platform; both modes
            // record the createEmpowerImage flag, with a different value in each.
            if (fixOperation == FixOperation.CREATE_IMAGE) {
                propFile.put("imageFile", fixImagePath.getAbsolutePath());
                propFile.put("platform", platformParameter);
                propFile.put("createEmpowerImage", "L");
            } else {
                propFile.put("createEmpowerImage", "N");
            }

            propFile.put("installDir", installDir.getAbsolutePath());
            propFile.put("combooption", "Fix Management");
            propFile.put("action", fixOperation.getAction());

            addSelectedFixesInPropFile(propFile);

            UpdatesInstallationSession session = installerAccess.getUpdatesInstallationSession();
            FixRepoDesc fixRepoDesc = session.getUpdatesRepository();

            // Can throw UpdateManagerDownloadException, so a credential problem is handled like a
            // download failure: a warning, not an error.
            setCredentials(propFile, fixRepoDesc);

            UpdatesInstallationSessionOptions sessionOptions = session.getUpdatesInstallationSessionOptions();

            UpdateManagerExecutor ume = new UpdateManagerExecutor
                    .Builder()
                    .setInstallDirectory(installDir)
                    .setUpdateManagerHome(sumHomeDir)
                    .setPropertyFile(propFile)
                    .setFixImagePath(fixImagePath)
                    .setRemoteDescriptor(fixRepoDesc)
                    .setFixProxyData(sessionOptions.getProxyData())
                    .setFixOperation(fixOperation)
                    .setPlatform(platformParameter)
                    .setShowAll(sessionOptions.isShowAll())
                    .setProgressUpdater(pu)
                    .build();

            String displayMessage = fixOperation == FixOperation.CREATE_IMAGE ? "FixInstallPanel.addToImage" : "FixInstallPanel.install";
            pu.setProgressText(msg(displayMessage), "", -1);


            // Computed before execute so the executor can tick the bar with pu::addVal at a pace
            // matched to the operation and the selected fixes.
            Map<String, Long> progressValues = calculateAndGetProgressValues(fixOperation);

            UpdateManagerExitCodes umec = ume.execute(pu::addVal, progressValues);
            DebugLog.debug(umec == UpdateManagerExitCodes.OK ? 15 : 12, "UpdateManagerExitCode for operation " + fixOperation + " is " + umec);

            // Failed fixes are deselected before throwing, so the fix tree reflects what was
            // actually installed when the error is reported.
            if (umec != UpdateManagerExitCodes.OK) {
            	unselectAllFailedFixesIfExists(umec);
                throw new UpdateManagerExecutionException(umec.toString());
            }

            // If all fixes are successfully installed and we're running FIXES, we want to add shortcut for Update Manager (SUM)
            if (fixOperation == FixOperation.CREATE_IMAGE) {
                // The bootstrapper is added to the install image first, then the fix image
                // produced by the run is merged into that same image file.
                File image = addBootstrapperToImage(resultUM, tempFilesDir);
                mergeImageWithFixImage(fixImagePath, image);
            } else {
                String rootInstallDir = installerAccess.getInstallDir();
                Path rootSumHome = Paths.get(rootInstallDir, SAG_UPDATE_MANAGER_ROOT_DIR);

                // The shortcut is only created on Windows and only when the Update Manager home
                // really exists under the root install directory.
                if (DistManUtils.isAnyWindows() && Files.exists(rootSumHome)) {

                    IStartMenuHelper helper = installerAccess.getStartMenuHelperFactory().createStartMenuHelper();
                    String rootFolder = installerAccess.getStartMenuFolder();
                    String topFolderTools = rootFolder + "\\Tools";

                    try {
                        helper.createFolder(23, rootFolder);
                        helper.createFolder(23, topFolderTools);
                        // An existing shortcut is deleted before creating the new one; if the
                        // delete fails it is only logged and creation is still attempted.
                        boolean shortcutExists = helper.shortcutExists(23, topFolderTools, UPDATE_MANAGER_11_0);

                        if (shortcutExists) {
                            helper.deleteShortcut(23, topFolderTools, UPDATE_MANAGER_11_0);
                            shortcutExists = helper.shortcutExists(23, topFolderTools, UPDATE_MANAGER_11_0);

                            if (shortcutExists) {
                                DebugLog.debug("FIP > Shortcut was not deleted successfully.");
                            } else {
                                DebugLog.debug("FIP > Shortcut is deleted successfully.");
                            }
                        }

                        helper.createShortcut(23,
                                topFolderTools,
                                UPDATE_MANAGER_11_0,
                                Paths.get(rootSumHome.toAbsolutePath().toString(), "jvm", "jre", "bin", "javaw.exe").toAbsolutePath().toString(),
                                "-cp SUMlauncher.jar com.zallador.plm.sum.client.launcher.installer.MainImage",
                                null,
                                0,
                                Paths.get(rootSumHome.toAbsolutePath().toString(), "bin").toAbsolutePath().toString(),
                                "Software AG Update Manager");
                    } catch (StartMenuHelperException e) {
                        // A shortcut failure is logged as a warning only and does not fail the fix
                        // installation.
                        DebugLog.debug(DebugLog.SEVERITY_WARNING, "Cannot create shortcut for ZallaDor Update Manager located in " + rootSumHome.toAbsolutePath().toString());

                    }

                }
            }
            
        } catch (UpdateManagerDownloadException e) {
        	DebugLog.printStackTrace(DebugLog.SEVERITY_WARNING, e);
        	// A download problem, including image merge, bootstrapper or credential failures, is
        	// reported with the not-started code so the selected fixes are unselected, and is then
        	// registered as a warning.
        	unselectAllFailedFixesIfExists(UpdateManagerExitCodes.ERROR_NOT_STARTED);
            handleInstallerWarning();

        } catch (UpdateManagerExecutionException e) {
        	DebugLog.printStackTrace(DebugLog.SEVERITY_ERROR, e);
            // An unsuccessful Update Manager run is registered as an installer error; the fix tree
            // was already updated before the throw.
            getInstallerAccess().registerError(new InstallerError("Installer", 0, msg("FixInstallPanel.failedUpdateManagerInstall")));
        } finally {
            // Runs on success and on both handled failures, so the Update Manager's debug log is
            // always copied next to the installer's log.
            DistManUtils.copyDebugLog(sumHomeDir, installerAccess.getDebugLogFile().getParentFile());
        }

        pu.stopCycle(true);

        DebugLog.debug("< FixInstallPanel.installExecute");

        // Returns true even after a handled failure; the outcome is communicated through
        // registered InstallerErrors instead.
        return true;
    }

	/**
	 * When the message lacks the expected header, the failed fixes cannot be identified, so every
	 * fix and group is unselected. Otherwise only the listed ones are. Example: "The following
	 * fixes could not be installed:\n - FixA\n  - FixB" yields {FixA, FixB}; the dash and
	 * surrounding spaces are removed.
	 */
	private void unselectAllFailedFixesIfExists(UpdateManagerExitCodes umec) {
		String errorMsg = umec.getMessage();
		if(!errorMsg.contains(EXPECTED_FAIL_FIX_MESSAGE)) {
			installerAccess.getFixTree().unselectAllFixesAndGroups();
			return;
		}
		
		List<String> allErrorMsgLines = Arrays.asList(errorMsg.split("\\r?\\n"));
		
		Set<String> allFailedFixesDisplayNames = new HashSet<>();
		boolean isExpectedMessageReached = false;
		for(String currentLine : allErrorMsgLines) {
			// Lines before the header are skipped; once the header has been seen, every later line
			// starting with a dash is taken, including any after other text.
			if(!isExpectedMessageReached && !currentLine.contains(EXPECTED_FAIL_FIX_MESSAGE)) {
				
				continue;
			}
			
			isExpectedMessageReached = true;
			if (currentLine.trim().startsWith("-")) {
				allFailedFixesDisplayNames.add(currentLine.trim().substring(1).trim());
			}
			
		}
		
		IFixTree fixTree = installerAccess.getFixTree();
		allFailedFixesDisplayNames.stream().forEach(fixTree::unselectFixByDisplayName);

	}

	/**
	 * Returns valueToAdd and timeToSleep, which the executor uses to advance the bar on a timer.
	 * For installs, more fixes give smaller, slower steps: 7 fixes give 4 every 15 ms, 25 fixes
	 * give 1 every 30 ms.
	 */
	private Map<String, Long> calculateAndGetProgressValues(FixOperation fixOperation) {
        Map<String, Long> progressValues = new HashMap<>();
        Set<IUMock> allSelectedFixes = installerAccess.getFixTree().getAllSelectedFixes();

        if (fixOperation == FixOperation.INSTALL_FIXES) {
            int selectedFixes = allSelectedFixes.size();
            if (selectedFixes <= 5) {
                progressValues.put("valueToAdd", 5L);
                progressValues.put("timeToSleep", 10L);
            } else if (selectedFixes <= 10) {
                progressValues.put("valueToAdd", 4L);
                progressValues.put("timeToSleep", 15L);
            } else if (selectedFixes <= 15) {
                progressValues.put("valueToAdd", 3L);
                progressValues.put("timeToSleep", 20L);
            } else if (selectedFixes <= 20) {
                progressValues.put("valueToAdd", 2L);
                progressValues.put("timeToSleep", 25L);
            } else {
                progressValues.put("valueToAdd", 1L);
                progressValues.put("timeToSleep", 30L);
            }
        } else {
            //Calculate the value to add every second, the value is distributed over 70000
            long sizeOfFixes = allSelectedFixes.stream().mapToLong((selectedFixe) -> selectedFixe.getSize()).sum();
            long sizeOfFixesInKB = sizeOfFixes / 1024L;

            DownloadStatistic downloadStatistic = installerAccess.getDownloadStatistic();
            // Falls back to 1024 KB/s when no download statistic has been recorded.
            long transferRateInKB = downloadStatistic == null ? 1024L : downloadStatistic.getTransferRate(); // in kilobytes
            long secondForDownloadFixes = sizeOfFixesInKB / transferRateInKB;
            long secondsForAllOperation = secondForDownloadFixes + 120L; //we add 2 minutes to the time to download the fixes
            long valueToAddPerSecond = 70000L / secondsForAllOperation;

            //We set the time to sleep to 50 milliseconds
            long timeToSleepInMiliseconds = 50L;
            long timesToSleepInOneSecond = 1000L / timeToSleepInMiliseconds;
            long valueToAddPerSleep = valueToAddPerSecond / timesToSleepInOneSecond;
            progressValues.put("valueToAdd", valueToAddPerSleep);
            progressValues.put("timeToSleep", timeToSleepInMiliseconds);
        }
        return progressValues;
    }

    private void mergeImageWithFixImage(File fixImagePath, File image) throws UpdateManagerDownloadException {
        try {
            // Merges the fix image into the install image; an IOException is rethrown as a
            // download exception so installExecute treats it as a warning.
            ZipFileUtils.mergeTwoImages(image, fixImagePath);
        } catch (IOException e) {
            throw new UpdateManagerDownloadException(e);
        }
    }

    private File addBootstrapperToImage(DownloadUMResult resultUM, File tempFilesDir) throws UpdateManagerDownloadException {
        // Registers the temp Update Manager home in the temp directory list, so it joins the list
        // with the installer's other temp directories.
        installerAccess.getTempFilesUtils().getTempDirList().add(new File(tempFilesDir, SAG_UPDATE_MANAGER_ROOT_DIR));
        File image = getInstallerAccess().getInstallImageWriter().getImageFile();
        try {
            // Prefers the image-specific bootstrapper when it was downloaded and exists on disk;
            // otherwise the regular bootstrapper file is added to the image.
            if (resultUM.bootstrapperForImage != null && resultUM.bootstrapperForImage.exists()) {
                ZipFileUtils.addFileToZip(image.toPath(), resultUM.bootstrapperForImage);
            } else {
                ZipFileUtils.addFileToZip(image.toPath(), resultUM.bootstrapperFile);
            }
            return image;
        } catch (IOException e) {
            throw new UpdateManagerDownloadException("Could not add bootstrapper " + resultUM.bootstrapperForImage + "or " + resultUM.bootstrapperFile + " to " + image.getAbsolutePath(), e);
        }
    }

    private DownloadUMResult downloadUpdateManager(Path sumHomeDir) throws UpdateManagerDownloadException {
        // Polls the download task without blocking; poll returns null until the download's Future
        // has completed.
        CompletionService<DownloadUMResult> completitionService = getInstallerAccess().getDownloadUpdateManagerThreadPool();
        Future<DownloadUMResult> result = completitionService.poll();
        Set<Path> directoriesToTrack = new HashSet<>();
        directoriesToTrack.add(sumHomeDir);

        while (result == null) {
            // While the download is running, advance the progress by the size of the Update Manager home,
            // limited to 30000; past that limit the progress moves on in small steps

            DistManUtils.safeSleep(10);
            // Progress during the download is capped at 30000; beyond that the bar only creeps
            // forward by 2 every 10 ms.
            boolean isProgressLimitReached = pu.getVal() >= 30000L;
            if (isProgressLimitReached) {
                pu.addVal(2);
            } else {
                long currentHomeDirSizeInBytes = ProgressUtil.getSizeOfDirectories(directoriesToTrack);
                //146800640 bytes = 140 * 1024 * 1024
                if (currentHomeDirSizeInBytes == 0 || currentHomeDirSizeInBytes > 146800640) {
                    result = completitionService.poll();
                    continue;
                }

                // Maps the folder size onto the 30000 budget: 73400320 bytes is 50%, so the target
                // is 15000, and ProgressUtil derives the increment from the current bar value and
                // that target.
                double installedPercent = ProgressUtil.getPercentOfNumberFromOtherNumber(currentHomeDirSizeInBytes, 146800640L);
                double currentInstalledInValue = ProgressUtil.getNumberFromOtherNumberByPassedPercent(installedPercent, 30000L);
                long valueToAdd = ProgressUtil.calculateAndGetValueToAdd(pu.getVal(), currentInstalledInValue, 30000L);
                pu.addVal(valueToAdd);
            }

            result = completitionService.poll();
        }

        DownloadUMResult resultUM;

        try {
            resultUM = result.get();
        } catch (InterruptedException e) {
            // Restores the interrupt flag before wrapping the exception, so callers further up can
            // still see the thread was interrupted.
            Thread.currentThread().interrupt();
            throw new UpdateManagerDownloadException(COULD_NOT_DOWNLOAD_UPDATE_MANAGER, e);
        } catch (ExecutionException e) {
            throw new UpdateManagerDownloadException(COULD_NOT_DOWNLOAD_UPDATE_MANAGER, e);
        }

        // A download that completed but reports a false exit code is treated the same as one that
        // threw.
        if (!resultUM.exitcode) {
            throw new UpdateManagerDownloadException(COULD_NOT_DOWNLOAD_UPDATE_MANAGER);
        }
        return resultUM;
    }

    /**
     * Chooses the message by mode: image-writer installs get the image failure text, others the
     * install failure text.
     */
    private void handleInstallerWarning() {
        String msg;
        if (installerAccess.isImageWriterInstall()) {
            msg = DistManUtils.msg(installerAccess.getResourceBundle(), "FixInstallPanel.failedUpdateManagerImage");
        } else {
            msg = DistManUtils.msg(installerAccess.getResourceBundle(), "FixInstallPanel.failedUpdateManagerInstall");
        }

        installerAccess.registerError(new InstallerError("FIP>>", 1, msg));
    }

    private void addSelectedFixesInPropFile(Properties propFile) {
        // Builds a comma-separated list of id-and-version strings; with no fixes selected the
        // value is an empty string.
        String selectedFixes = installerAccess.getFixTree().getAllSelectedFixes()
                .stream()
                .map(IUMockBase::getIdAndVersion)
                .collect(Collectors.joining(","));
        propFile.put("selectedFixes", selectedFixes);
        DebugLog.debug("> FixInstallPanel.addSelectedFixesInPropFile" + System.lineSeparator() + "Added fixes in prop file: " + selectedFixes);
    }


    private void setCredentials(Properties propFile, FixRepoDesc fixRepoDesc) throws UpdateManagerDownloadException {
        // Image repositories need no login, so no user or password is written to the properties.
        if (fixRepoDesc.getRepoType() == FixRepoDesc.FixRepoType.IMAGE) return;
        try {
            String username = (String) getInstallerAccess().getInstallVar("com/wm/distman/install/username");
            String password = (String) getInstallerAccess().getInstallVar("com/wm/distman/install/password");

            DSConnect dsConnect = getInstallerAccess().getDSConnect();

            // Install variables take precedence; the connection's stored user name and password
            // only fill in values that are missing.
            if (dsConnect != null && username == null) {
                username = dsConnect.getUsername();
            }
            if (dsConnect != null && password == null) {
                password = dsConnect.getPassword();
            }


            // Non-production repositories always use fixed credentials, overriding anything found
            // above.
            if (!fixRepoDesc.getRepoType().isProduction()) {
                username = "sum";
                password = "sum";
            }

            propFile.put("empowerUser", username);
            // The password is only stored encrypted, with a freshly initialized CipherSession; the
            // user name is stored as is.
            CipherSession cipherSession = new CipherSession();
            cipherSession.initialize();
            propFile.put("empowerPwd", cipherSession.encrypt(password));
        } catch (IllegalAccessException e) {
            throw new UpdateManagerDownloadException(COULD_NOT_DOWNLOAD_UPDATE_MANAGER, e);

        }
    }

    @Override
    public IInstallerAccess getInstallerAccess() {
        return installerAccess;
    }

    @Override
    public boolean installSetupGUI() {
        // Lays out a spinner button and the progress label on the installer panel; this is where
        // progressLabel, later passed to the ProgressUpdater in initVars, is created.
        DebugLog.debug("Call DLJarsProgressPanel.installSetupGUI");
        GridBagConstraints gBC;
        GridBagLayout gBL = new GridBagLayout();
        installerAccess.getPanel().setLayout(gBL);
        progressLabel = new DMLabel("");
        progressLabel.setRequestFocusEnabled(false);
        // Start with default progress bar values.
        gBC = generateGBCForDefaultProgress();
        // Now add all the labels to the panel.
        DMButton spinnerButton = installerAccess.makeSpinnerButton();
        gBL.setConstraints(spinnerButton,generateGBCForSpinnerButton());
        installerAccess.getPanel().add(spinnerButton);
        // Now the current tasks label
        gBC = generateGBCForProgressLabelWithSpinnerButton();
        gBL.setConstraints(progressLabel, gBC);
        installerAccess.getPanel().add(progressLabel);
        return true;
    }
}
