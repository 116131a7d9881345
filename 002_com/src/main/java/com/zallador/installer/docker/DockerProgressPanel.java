/*
 * Installer panel that turns the current installation into a container image in three phases. Each
 * phase runs on its own worker thread while this thread animates one shared progress bar from 0 to
 * 100000. installExecute creates a DockerSession and a work directory, and logs in when registry
 * credentials are given. It then builds a base image, runs a copy phase given the base image ID,
 * and builds the final image from the installation_tmp folder. The workDirBase and ds fields carry
 * state between phases. Once the build starts, the finally block removes any base image that was
 * built and deletes the work directories; failures are registered as installer errors, not thrown.
 */
package com.zallador.installer.docker;

import com.zallador.installer.updatemanager.FileUtil;
import com.wm.distman.install.DMLabel;
import com.wm.distman.install.DebugLog;
import com.wm.distman.install.GenericInstallerProgressPanel;
import com.wm.distman.install.InstallerError;
import com.wm.distman.install.ProgressUpdater;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class DockerProgressPanel extends GenericInstallerProgressPanel {

    /**
     * Created fresh in installExecute and shared with the login check and the phase threads.
     */
    private DockerSession ds;

    /**
     * Share of the overall progress [0 to 100] for each phase of the image
     * build process.
     */
    static final long PERCENTAGE_FOR_BUILDING_BASE_DOCKER_IMAGE = 30;
    /**
     * The three shares sum to 100; multiplied by 1000 they map onto the 0 to 100000 progress
     * range.
     */
    static final long PERCENTAGE_FOR_LOCAL_INSTALLATION_OF_DOCKER_IMAGE = 60;
    static final long PERCENTAGE_FOR_BUILDING_EXTENDED_DOCKER_IMAGE = 10;

    /**
     * Progress value reached at the end of each phase.
     */
    static final long MAX_VALUE_FOR_BUILDING_BASE_DOCKER_IMAGE = PERCENTAGE_FOR_BUILDING_BASE_DOCKER_IMAGE * 1000;
    /**
     * These work out to 30000 after the base build, 90000 after the local installation phase and
     * 100000 at the end.
     */
    static final long MAX_VALUE_FOR_LOCAL_INSTALLATION_OF_DOCKER_IMAGE = (PERCENTAGE_FOR_BUILDING_BASE_DOCKER_IMAGE
                                                                           + PERCENTAGE_FOR_LOCAL_INSTALLATION_OF_DOCKER_IMAGE) * 1000;
    static final long MAX_VALUE_FOR_BUILDING_EXTENDED_DOCKER_IMAGE = (PERCENTAGE_FOR_BUILDING_BASE_DOCKER_IMAGE
                                                                       + PERCENTAGE_FOR_LOCAL_INSTALLATION_OF_DOCKER_IMAGE
                                                                       + PERCENTAGE_FOR_BUILDING_EXTENDED_DOCKER_IMAGE) * 1000;

    static final String CONTAINER_IMAGE_STAGE_TWO_SCRIPT = "containerImageStageTwo.script";
    static final String OPT_ZALLADOR = "/opt/zallador/";
    /**
     * Folder name under workDirBase that the final image build reads from.
     */
    static final String INSTALLATION_TMP = "installation_tmp";

    /**
     * Handed to the progress updater in installExecute.
     */
    protected DMLabel progressLabel;

    // these members below need to be fields (temp instance fields)
    // to share them among the composite steps of the installation process
    private Path workDirBase;

    @Override
    public boolean isInstallPanelEnabled() {
        DebugLog.debug(DebugLog.SEVERITY_INFO, "DPP >> Checking DockerProgressPanel");
        // Runs only when an image build was requested and the installer is not just writing a
        // script.
        return installerAccess.isDockerCreateImage()
               && !installerAccess.getCommandLineArgs().isWriteScript();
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
    public boolean isDockerModeEnabled() {
        return true;
    }

    @Override
    public boolean installExecute() {
        DebugLog.debug(DebugLog.SEVERITY_DEBUG, "Executing DockerProgressPanel");
        
        ds = new DockerSession(installerAccess.getCommandLineArgs());
        String imageName = ds.getImageName();
        // The base image gets a -base suffix, e.g. myapp gives myapp-base.
        String imageNameBase = imageName + "-base";
        // The work directory sits beside the installer executable; workDir is its installation_tmp
        // child, the same folder copyContainerInstallationToHost returns.
        workDirBase = ds.getInstallerExecutableDir().resolve("containerWorkDir");
        Path workDir = workDirBase.resolve(INSTALLATION_TMP);

        try {
            createContainerWorkDir(workDirBase);
        } catch (DockerImageGenerationException e) {
            e.printStackTrace();
        }
        DockerClient dockerClientBase = new DockerClient(ds, workDirBase.toFile());
        boolean isLoginSuccessfulOrNoLoginNeeded = performRepositoryLogin(dockerClientBase);
        // A failed login has already been registered as an error; the build is skipped, and the
        // panel still reports completion by returning true.
        if (!isLoginSuccessfulOrNoLoginNeeded) {
            return true;
        }
        // Stays empty until the base build returns, so the finally block only tries to remove an
        // image that was actually built.
        Optional<String> imageIdBase = Optional.empty();
        try {
            logOperation(String.format("Preparing environment for '%s' container image build ...", imageName));

            ProgressUpdater pu = installerAccess.getProgressUpdater();
            pu.initUI(installerAccess, progressLabel);
            // Progress runs from 0 to 100000, the scale the phase constants use.
            pu.setValues(0, 100000L, 0, 100);
            pu.startCycle(true);
            
            long start = System.currentTimeMillis();
            imageIdBase = buildBaseContainerImage(pu, dockerClientBase, imageNameBase);
            // Durations are whole seconds, from integer division of the elapsed milliseconds.
            DebugLog.debug(String.format(String.format("DPP>> Time for building base container image: %s seconds", 
                                                       (System.currentTimeMillis() - start)/1000)));
            
            start = System.currentTimeMillis();
            Path tempInstallationWorkDir = copyContainerInstallationToHost(pu, dockerClientBase, imageIdBase);
            DebugLog.debug(String.format(String.format("DPP>> Time for copying installation to host in order to create the required container image: %s seconds", 
                                                       (System.currentTimeMillis() - start)/1000)));
            
            start = System.currentTimeMillis();
            buildExtendedContainerImage(pu, imageName, tempInstallationWorkDir);
            DebugLog.debug(String.format(String.format("DPP>> Time for building extended container image: %s seconds", 
                                                       (System.currentTimeMillis() - start)/1000)));

            pu.stopCycle(true);
            logOperation(String.format("Successfully build '%s' container image.", imageName));
        } catch (Exception e) {
            DebugLog.printStackTrace(DebugLog.SEVERITY_DEBUG, e);
            installerAccess.registerError(new InstallerError("Installer", 0,
                msg("DockerProgressPanel.failedDockerImagePreparation", imageName, e.toString())));
        } finally {
            // Runs after both success and failure: the temporary base image is removed, then both
            // work directories are deleted, the inner one first.
            removeBaseImage(dockerClientBase, imageIdBase);
            FileUtil.delete(workDir.toFile());
            FileUtil.delete(workDirBase.toFile());
        }
        return true;
    }

    /**
     * The worker's Optional result is the base image ID; progress is driven to 30000 during and
     * after this phase.
     */
    private Optional<String> buildBaseContainerImage(ProgressUpdater progressUpdater,
                                                     DockerClient dockerClientBase,
                                                     String imageNameBase)
                                                                           throws Exception {
        BaseDockerImageThread baseDockerImageThread = new BaseDockerImageThread(
                dockerClientBase, imageNameBase, workDirBase, installerAccess, ds);
        Optional<String> imageIdBase = executeThread(progressUpdater,
            msg("DockerProgressPanel.buildBaseContainerImage"), baseDockerImageThread,
            PERCENTAGE_FOR_BUILDING_BASE_DOCKER_IMAGE * 1000);
        return imageIdBase;
    }

    private Path copyContainerInstallationToHost(ProgressUpdater progressUpdater,
                                                 DockerClient dockerClientBase,
                                                 Optional<String> imageIdBase)
                                                                              throws Exception {
        // The worker gets the base image ID and the shared work directory; its own result is not
        // used.
        CopyLocalInstallationThread copyLocalInstallationThread = new CopyLocalInstallationThread(
                dockerClientBase, workDirBase, imageIdBase);
        executeThread(progressUpdater,
            msg("DockerProgressPanel.makeAdditionalContainerConfigurations"),
            copyLocalInstallationThread,
            (PERCENTAGE_FOR_BUILDING_BASE_DOCKER_IMAGE + PERCENTAGE_FOR_LOCAL_INSTALLATION_OF_DOCKER_IMAGE)
                                                                                       * 1000);
        
        // The same folder installExecute deletes in its finally block.
        Path tempInstallationWorkDir = workDirBase.resolve(INSTALLATION_TMP);
        return tempInstallationWorkDir;
    }
    
    private void buildExtendedContainerImage(ProgressUpdater progressUpdater,
                                             String imageName, 
                                             Path tempInstallationWorkDir)
                                                     throws Exception {
        // The final image is built from installation_tmp and the session's base image name, and
        // progress ends at 100000.
        ExtendedDockerImageThread extendedDockerImageThread = new ExtendedDockerImageThread(installerAccess,
                                                                                            tempInstallationWorkDir,
                                                                                            imageName,
                                                                                            ds.getBaseImage());
        executeThread(progressUpdater,
                      msg("DockerProgressPanel.buildContainerImage", imageName),
                      extendedDockerImageThread,
                      (PERCENTAGE_FOR_BUILDING_BASE_DOCKER_IMAGE
                          + PERCENTAGE_FOR_LOCAL_INSTALLATION_OF_DOCKER_IMAGE
                          + PERCENTAGE_FOR_BUILDING_EXTENDED_DOCKER_IMAGE) * 1000);
    }

    /**
     * Executes the given thread, displays the specified message and monitors
     * its progress in the progress updater.
     * 
     * @param progressUpdater
     *            A progress holder instance used to show and track percentage
     *            completion.
     * @param message
     *            A message to display above the percentage[0-100].
     * @param thread
     *            The thread to execute.
     * @param maxProgress
     *            The progress value to reach when the thread completes.
     * @return the result of the thread execution
     * @throws Exception
     */
    private Optional<String> executeThread(ProgressUpdater progressUpdater, String message,
                                           Callable<Optional<String>> thread, final long maxProgress)
                                                   throws Exception {
        progressUpdater.setProgressText(message, "", -1);
        CompletionService<Optional<String>> compService = submitThread(thread);
        Optional<String> result = pollForResult(compService, progressUpdater, maxProgress);
        // Tops progress up to exactly maxProgress, e.g. a bar at 27400 after the base phase gets
        // 2600 added to reach 30000.
        progressUpdater.addVal(maxProgress - progressUpdater.getVal());

        return result;
    }
    
    /**
     * Create a temporary directory for the docker files.
     * 
     * @throws DockerImageGenerationException
     */
    private void createContainerWorkDir(Path containerWorkDir) throws DockerImageGenerationException {
        try {
            // Creates any missing parents and does not fail when the directory already exists.
            Files.createDirectories(containerWorkDir);
        } catch (IOException e) {
            throw new DockerImageGenerationException(e);
        }
    }

    /**
     * Makes a log entry and outputs the message to the console.
     * 
     * @param operationMsg
     *            The message to be logged.
     */
    private void logOperation(String operationMsg) {
        // A blank line first sets the message apart from earlier console output.
        System.out.println();
        DebugLog.debug(DebugLog.SEVERITY_INFO, operationMsg);
        System.out.println(operationMsg);
    }

    /**
     * Logs in to the registry if a registry user and password are given.
     * 
     * @return false if the login failed
     */
    private boolean performRepositoryLogin(DockerClient dockerClient) {
        // Login is attempted only when both user and password are set; otherwise no login is
        // needed and true is returned.
        if (ds.getRegistryUser() != null && ds.getRegistryPwd() != null) {
            try {
                dockerClient.login().exec();
            } catch (DockerClientExecutionException e) {
                DebugLog.printStackTrace(DebugLog.SEVERITY_DEBUG, e);
                installerAccess.registerError(new InstallerError("Installer", 0,
                    msg("DockerProgressPanel.failedDockerLogin",
                       e.toString())));
                return false;
            }
        }
        return true;
    }

    /**
     * Removes the temporary base image from the local image repository.
     * 
     * @param dockerClient
     *            The docker client instance to use.
     * @param baseImageId
     *            The base image ID or empty if no such image was build.
     */
    private void removeBaseImage(DockerClient dockerClient, Optional<String> baseImageId) {
        // A removal failure is registered but not thrown, so inside installExecute's finally block
        // it cannot replace an earlier build error.
        if (baseImageId.isPresent()) {
            try {
                dockerClient.removeImage().withId(baseImageId.get()).exec();
            } catch (DockerClientExecutionException e) {
                DebugLog.printStackTrace(e);
                installerAccess.registerError(new InstallerError("Installer", 1,
                    msg("DockerProgressPanel.failedBaseDockerImageRemoval",
                       baseImageId.get())));
            }
        }
    }

    /**
     * Starts a new thread that will execute the given {@link Callable}.
     * 
     * @param thread
     *            The thread to execute.
     * @return a reference to the callable operation results
     */
    private <T> CompletionService<T> submitThread(Callable<T> thread) {
        // Each call gets its own pool; shutdown right after submit lets the one task finish while
        // refusing new work, so the pool's threads end once it completes.
        ExecutorService executorService = Executors.newCachedThreadPool();
        CompletionService<T> completionService = new ExecutorCompletionService<T>(
                executorService);
        completionService.submit(thread);
        executorService.shutdown();
        return completionService;
    }

    /**
     * Waits for the single submitted task while nudging the bar toward maxVal. Each second, poll
     * checks without blocking. The first tick adds maxVal / 200, and later ticks add 1/200 of the
     * gap left to maxVal, so the bar slows as it nears the target and never passes it. Example: in
     * the copy phase with maxVal 90000 and the bar at 30000, the first tick adds 450 and leaves a
     * gap of 59550, so the next tick adds 297.
     */
    private Optional<String> pollForResult(CompletionService<Optional<String>> completionService,
                                   ProgressUpdater progressUpdater,
                                   long maxVal)
                                           throws Exception {
        Future<Optional<String>> result = null;
        long step = maxVal;
        do {
            result = completionService.poll();
            if (step != maxVal / progressUpdater.getMaxProgress()) {
                progressUpdater.addVal(step / 200L);
                step = maxVal - progressUpdater.getVal();
            }
            // The sleep runs even after the result has arrived, so every phase lasts at least one
            // second.
            Thread.sleep(1000);
        } while (result == null);

        // Future.get rethrows a worker failure wrapped in an ExecutionException, which reaches
        // installExecute's catch.
        Optional<String> operationResults = result != null ? result.get()
                                                           : Optional.empty();
        return operationResults;
    }
}
