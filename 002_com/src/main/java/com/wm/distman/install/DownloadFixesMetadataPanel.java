/*
 * Loads the metadata that describes available fixes and attaches it to a new
 * UpdatesInstallationSession. installExecute creates the session, then either copies content.jar
 * out of a local installation image or runs DownloadFixesMetadataThread on a worker thread while
 * pollForResult advances a progress meter. The result is only attached, and the session marked
 * initialized, when it carries a metadata file. Any failure is logged, and the install continues
 * with no updates to choose from. When an image lacks fixes that a silent script selected,
 * isAppWarningRegister registers an installer error.
 */
package com.wm.distman.install;

import com.zallador.installer.fixes.metadata.DownloadFixesMetadataThread;
import com.zallador.installer.updatemanager.FixRepoDesc;
import com.zallador.installer.updatemanager.FixRepoDescLocal;
import com.zallador.installer.updatemanager.UpdatesInstallationSession;
import com.zallador.installer.utils.ZipFileUtils;

import java.awt.GridBagLayout;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Responsible for loading the available fixes metadata, from the server or from the installation image.
 */
public class DownloadFixesMetadataPanel extends GenericInstallerProgressPanel {
    protected DMLabel progressLabel;
    /**
     * Silent-script property listing the chosen fixes; isAppWarningRegister reads it to report
     * fixes the image cannot provide.
     */
    private static final String SELECTED_FIXES_PROP = "selectedFixes";
    private static final String CONTENT_JAR = "content.jar";
    private static final String WARNING_MSG = "DFMP>> There was a problem while loading updates metadata from the server!";

    public DownloadFixesMetadataPanel() {
        progressLabel = null;
    }

    /**
     * The feature flag is checked first; after that the panel runs for a first installation, a
     * script install, or writing or reading an installation image.
     */
    @Override
    public boolean isInstallPanelEnabled() {
        // the panel is shown only when installing updates is enabled
        if (!installerAccess.isFeatureEnabled("installUpdatesEnabled")) {
            return false;
        }

        return installerAccess.isFirstInstallation()
                || installerAccess.isScriptInstall()
                || installerAccess.isImageWriterInstall()
                || installerAccess.isImageReaderInstall();
    }

    @Override
    public boolean isUninstallPanelEnabled() {
        return false;
    }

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
    public boolean installSetupGUI() {
        DebugLog.debug("Call DownloadFixesMetadataPanel.installSetupGUI");
        GridBagLayout gBL = new GridBagLayout();

        installerAccess.getPanel().setLayout(gBL);

        progressLabel = new DMLabel(msg("DownloadFixesMetadataPanel.loadingUpdatesDescription"));
        progressLabel.setRequestFocusEnabled(false);

        DMButton spinnerButton = installerAccess.makeSpinnerButton();
        gBL.setConstraints(spinnerButton, generateGBCForSpinnerButton());
        installerAccess.getPanel().add(spinnerButton);

        gBL.setConstraints(progressLabel, generateGBCForProgressLabelWithSpinnerButton());
        installerAccess.getPanel().add(progressLabel);

        return true;
    }

    @Override
    public boolean installExecute() {
        // Image-reader installs get no server, so the session is built with null and takes its
        // repository from the image instead.
        Optional<String> server = getUpdatesSessionServer();
        UpdatesInstallationSession updatesInstallationSession =
                new UpdatesInstallationSession(server.orElse(null), installerAccess.getCommandLineArgs());
        installerAccess.setUpdatesInstallationSession(updatesInstallationSession);
        Optional<FixRepoDesc> updatesRepository = Optional.empty();
        if (installerAccess.isImageReaderInstall()) {
            // For an image install the repository points at the image file itself; a missing or
            // unreadable content.jar still yields a repository, but one without a metadata file,
            // so the check below rejects it.
            FixRepoDescLocal updatesRepositoryLocal = new FixRepoDescLocal ("ImageRepo",
                    installerAccess.getInstallImageReader().getImageFile());
            Optional<File> contentFile = copyContentJarFromImage();
            if (contentFile.isPresent()) {
                updatesRepositoryLocal.setUpdatesMetadataFile(contentFile.get());
            }
            updatesRepository = Optional.of((FixRepoDesc) updatesRepositoryLocal);
        } else {
            ProgressUpdater pu = installerAccess.getProgressUpdater();
            pu.initUI(installerAccess, progressLabel);
            // The meter is reset and put in a cycling state, and pollForResult then adds
            // increments while the download thread runs.
            pu.setValues(0L, 10000L, 0, 100);
            pu.startCycle(true);

            DownloadFixesMetadataThread dumt = new DownloadFixesMetadataThread(installerAccess);
            CompletionService<Optional<FixRepoDesc>> completionService =
                    submitThread(dumt);
            try {
                updatesRepository = pollForResult(completionService, pu);
            } catch (InterruptedException e) {
                DebugLog.debug(DebugLog.SEVERITY_WARNING, WARNING_MSG);
                DebugLog.printStackTrace(DebugLog.SEVERITY_WARNING, e);
                // Restores the interrupt flag cleared by InterruptedException so callers further
                // up can still see it.
                Thread.currentThread().interrupt();
            } catch (ExecutionException e) {
                DebugLog.debug(DebugLog.SEVERITY_WARNING, WARNING_MSG);
                DebugLog.printStackTrace(DebugLog.SEVERITY_WARNING, e);
            }
            // Adds whatever remains up to the maximum, so the meter shows complete whether the
            // download succeeded or failed.
            pu.addVal(pu.getMaxVal() - pu.getVal());
            pu.stopCycle(true);
        }

        // A repository without a metadata file counts as a failure, and the session is left
        // uninitialized.
        if (updatesRepository.isPresent() && updatesRepository.get().getUpdatesMetadataFile() != null) {
            DebugLog.debug(DebugLog.SEVERITY_INFO, "DFMP>> Settings updates content file to: " +
                    updatesRepository.get().getUpdatesMetadataFile().getPath());
            updatesInstallationSession.setUpdatesRepository(updatesRepository.get());
            updatesInstallationSession.setInitialized(true);
        } else {
            DebugLog.debug(DebugLog.SEVERITY_WARNING, "DFMP>> Not able to retrieve updates. " +
                    "Will proceed forward with the installation, but there will be no available updates for selection.");
        }
        // Always returns true, so a missing fix list never stops the installation.
        return true;
    }

    /**
     * Gets the updates server from the DS connection, unless installing from an image.
     * @return String with the name of the server, or empty if not set.
     */
    private Optional<String> getUpdatesSessionServer() {
        Optional<String> server = Optional.empty();
        // The cast is needed because getDSConnect is reached through InstallerAccess rather than
        // through the declared type of installerAccess.
        DSConnect dsConnect = ((InstallerAccess) installerAccess).getDSConnect();
        if (!installerAccess.isImageReaderInstall() && dsConnect != null) {
            server = Optional.ofNullable(dsConnect.getAquariusServer());
        }
        return server;
    }

    /**
     * Submit created thread to a cached thread pool.
     * @param thread - Callable thread to be submitted.
     * @param <T> - Result type for the submitted thread.
     * @return - <CompletionService> from the executor in which the thread is running.
     */
    private <T> CompletionService<T> submitThread(Callable<T> thread) {
        ExecutorService executorService = Executors.newCachedThreadPool();
        CompletionService<T> completionService = new ExecutorCompletionService<>(executorService);
        completionService.submit(thread);
        // shutdown only stops new submissions; the task already submitted keeps running, and the
        // pool's threads end once it finishes.
        executorService.shutdown();
        return completionService;
    }

    /**
     * Poll for the result of the submitted thread and update progress meter on the UI.
     * @param completionService - <CompletionService> for which the results are polled.
     * @param progressUpdater - Used to update the UI progress meter.
     * @return - Result from the completed thread.
     * @throws InterruptedException
     * @throws ExecutionException
     */
    private Optional<FixRepoDesc> pollForResult(CompletionService<Optional<FixRepoDesc>> completionService, ProgressUpdater progressUpdater)
            throws InterruptedException, ExecutionException {
        // Polls without blocking every 100 ms so the progress meter can move while the download
        // runs.
        Future<Optional<FixRepoDesc>> result = completionService.poll();
        long step = progressUpdater.getMaxVal();
        while (result == null) {
            // Each pass adds one hundredth of the remaining range. If the value starts at 0 with a
            // maximum of 10000 and a max progress of 100, the first pass adds 100 and leaves 9900,
            // the next adds 99, and so on, so the meter slows as it nears full.
            if (step != progressUpdater.getMaxVal()/progressUpdater.getMaxProgress() ) {
                progressUpdater.addVal(step/100);
                step = progressUpdater.getMaxVal() - progressUpdater.getVal();
            }
            Thread.sleep(100);
            result = completionService.poll();
        }

        // result.get() rethrows a failure inside the thread as ExecutionException, which
        // installExecute logs.
        return result != null ? result.get() : Optional.empty();
    }

    private Optional<File> copyContentJarFromImage() {
        Optional<File> contentFileOptional = Optional.empty();
        File image = installerAccess.getInstallImageReader().getImageFile();
        try {
            // Only tries the copy when the image zip holds content.jar; otherwise the result stays
            // empty and a message is logged unless an installer error was registered instead.
            if(!ZipFileUtils.isFileExistsInZip(image.toPath(), CONTENT_JAR)) {
                if(!isAppWarningRegister(image)) {
                    DebugLog.debug(DebugLog.SEVERITY_INFO,
                            "Image file " + image.getAbsolutePath() + " does not contain "
                                    + CONTENT_JAR + " and fixes will not be installed.");
                }
            } else {
                contentFileOptional = getContentJarFile();
            }
        } catch (Exception e) {
            if(!isAppWarningRegister(image)) {
                DebugLog.debug(DebugLog.SEVERITY_WARNING,
                        "DFMP>> There was a problem while loading fix metadata from the installation image!\n" + e);
            }
        }
        return contentFileOptional;
    }

    private Optional<File> getContentJarFile() throws IOException {
        // try-with-resources closes the entry stream even if the copy fails; REPLACE_EXISTING
        // overwrites a content.jar already in the temp directory.
        try (InputStream inputStream = installerAccess.getInstallImageReader().readEntry(CONTENT_JAR)) {
            File contentFile = installerAccess.getTempFilesUtils().createFile(CONTENT_JAR);
            Files.copy(inputStream, contentFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return Optional.of(contentFile);
        }
    }

    /**
     * Returns true only for a silent install whose script names fixes in a non-blank selectedFixes
     * property, after registering an installer error. Callers then skip their own debug message.
     */
    private boolean isAppWarningRegister(File image) {
        if(installerAccess.isSilentInstall()
            && installerAccess.getSilentInstallManager().silentProperties.containsKey(SELECTED_FIXES_PROP)) {
            String selectedFixes = installerAccess.getSilentInstallManager().silentProperties.getProperty(SELECTED_FIXES_PROP);
            if (!selectedFixes.trim().isEmpty()) {
                String warningMessage = "Following fixes are available in script for installation in " + SELECTED_FIXES_PROP
                        + " property, but are not available in source image!" + selectedFixes;
                installerAccess.registerError(new InstallerError("Installer", 1, warningMessage));
                return true;
            }
        }
        return false;
    }
}
