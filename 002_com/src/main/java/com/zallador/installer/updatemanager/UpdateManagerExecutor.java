/*
 * Runs the Update Manager command-line client as a child process for one fix operation and turns
 * its outcome into an UpdateManagerExitCodes value. The Builder collects the settings, and the
 * private constructor derives a host:repo server string from the remote descriptor. execute then
 * checks that the client exists and writes the Properties as a temporary script file. It builds
 * the argument list and environment, starts the process, and drives a progress callback until the
 * process exits. Finally it picks the result from result.json or from the process exit value.
 */
package com.zallador.installer.updatemanager;

import com.zallador.installer.utils.StreamGobbler;
import com.zallador.installer.utils.Util;
import com.wm.distman.install.DebugLog;
import com.wm.distman.install.DistManUtils;
import com.wm.distman.install.ProgressUpdater;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.function.Consumer;

/**
 * Update Manager executor.
 */
public class UpdateManagerExecutor {

    private File installDir;
    private File fixImagePath;
    private FixOperation fixOperation;
    private String platform;
    private File sumHome;
    private Properties propFile;
    /**
     * Derived in initSourceServer rather than set by the Builder; after construction it is never
     * null, only empty when no remote descriptor applies.
     */
    private String server;
    private boolean isShowAll;
    private FixRepoDesc remoteDesc;
    private boolean useSSL;
    private FixProxyData proxyData;
    private ProgressUpdater progressUpdater;

    /**
     * Builder of {@link UpdateManagerExecutor}.
     */
    public static class Builder {

        private Properties propFile;
        private File sumHome;
        private File installDir;
        private File fixImagePath;
        private FixRepoDesc remoteDesc;
        private FixOperation fixOperation;
        private String platform;
        private FixProxyData fixProxyData;
        private boolean isShowAll;
        private ProgressUpdater progressUpdater;

        public Builder setPropertyFile(final Properties propFile) {
            this.propFile = propFile;
            return this;
        }

        public Builder setUpdateManagerHome(final File sumHome) {
            this.sumHome = sumHome;
            return this;
        }

        public Builder setInstallDirectory(final File installDir) {
            this.installDir = installDir;
            return this;
        }

        public Builder setRemoteDescriptor(final FixRepoDesc remoteDesc) {
            this.remoteDesc = remoteDesc;
            return this;
        }

        public Builder setFixOperation(final FixOperation fixOperation) {
            this.fixOperation = fixOperation;
            return this;
        }

        public Builder setFixImagePath(final File fixImagePath) {
            this.fixImagePath = fixImagePath;
            return this;
        }

        public Builder setPlatform(final String platform) {
            this.platform = platform;
            return this;
        }

        public Builder setFixProxyData(final FixProxyData fixProxyData) {
            this.fixProxyData = fixProxyData;
            return this;
        }

        public Builder setShowAll(final boolean showAll) {
            this.isShowAll = showAll;
            return this;
        }

        /**
         * Passes the fields on without checks, so a setter left uncalled leaves null, or false for
         * showAll. execute reports a missing sumHome as IllegalStateException, but fails on a null
         * installDir or propFile.
         */
        public UpdateManagerExecutor build() {
            return new UpdateManagerExecutor(this.propFile, this.sumHome, this.installDir, this.remoteDesc, this.fixProxyData,
                    this.fixOperation, this.fixImagePath, this.platform, this.isShowAll, this.progressUpdater);
        }

        public Builder setProgressUpdater(final ProgressUpdater progressUpdater) {
            this.progressUpdater = progressUpdater;
            return this;
        }

    }

    /**
     * Constructor used by the {@link UpdateManagerExecutor.Builder} instance.
     */
    private UpdateManagerExecutor(final Properties propFile, final File sumHome, final File installDir, final FixRepoDesc remoteDesc,
            final FixProxyData proxyData, final FixOperation fixOperation, final File fixImagePath, final String platform,
            final boolean isShowAll, final ProgressUpdater progressUpdater) {
        this.propFile = propFile;
        this.sumHome = sumHome;
        this.installDir = installDir;
        this.remoteDesc = remoteDesc;
        this.fixOperation = fixOperation;
        this.fixImagePath = fixImagePath;
        this.platform = platform;
        this.proxyData = proxyData;
        this.isShowAll = isShowAll;
        this.progressUpdater = progressUpdater;
        // Must run after remoteDesc is assigned, since the server string is built from it.
        initSourceServer();
    }

    /**
     * Initializes source server.
     */
    private void initSourceServer() {
        final StringBuilder sourceServer = new StringBuilder();
        // Only a non-local descriptor contributes, and it is cast to FixRepoDescRemote, so any
        // other non-local type would throw ClassCastException here. Server srv with repository
        // repo gives srv:repo. Local or absent descriptors give an empty string, which
        // constructParams treats as no -server option.
        if (remoteDesc != null && !remoteDesc.isLocal()) {
            final FixRepoDescRemote srcRemoteRepo = (FixRepoDescRemote) remoteDesc;
            sourceServer.append(srcRemoteRepo.getServerName()).append(':').append(srcRemoteRepo.getRepoName());
        }
        this.server = sourceServer.toString();
    }

    /**
     * Executes installation using generated script file, on server hosted at remote (hostname) with specified repo.
     *
     * @param progressIncrementer
     *            to increment the progress in every time interval.
     * @param progressValues
     *            to store the values of time interval and value to be added.
     * @return Exit code of Update Manager execution
     */
    public UpdateManagerExitCodes execute(final Consumer<Long> progressIncrementer, final Map<String, Long> progressValues)
            throws UpdateManagerExecutionException {
        Process p;

        // Checked before createScriptFile because that method builds the script name from
        // sumHome.getName().
        if (sumHome == null || !sumHome.exists()) {
            throw new IllegalStateException("Unable to install selected fixes: Cannot locate Update Manager! " + sumHome);
        }
        UpdateManagerExitCodes result;
        final File scriptFile = createScriptFile();

        final String sumScriptExt = DistManUtils.isAnyWindows() ? ".bat" : ".sh";
        final File sumExec = new File(sumHome, "bin/UpdateManagerCMD" + sumScriptExt);
        if (!sumExec.exists()) {
            throw new IllegalStateException(
                    "Unable to execute Update Manager: executeable [" + sumExec.getAbsolutePath() + "] does not exist!");
        }

        dumpProxyData();

        final List<String> params = constructParams(sumExec, scriptFile);
        final File outputFile = constructTempOutFile();
        final ProcessBuilder pb = constructProcessBuilder(params, outputFile);
        try {
            // Both temporary files are registered for deletion at JVM exit and are also passed to
            // FileUtil.delete in the finally block, whichever way the run ends.
            outputFile.deleteOnExit();
            scriptFile.deleteOnExit();
            p = pb.start();
            // Standard output, with standard error merged into it by the process builder, goes to
            // a StreamGobbler on its own thread. The gobbler also gets the start and end marker
            // lines, the debug logger and the progress updater, which leaves this thread free for
            // the progress loop.
            new Thread(new StreamGobbler(p.getInputStream(), "UME>> Start fix installation", "UME>> End fix installation",
                    DebugLog::debug, this.progressUpdater)).start();

            // Both keys must be present, because get returns null for a missing key and unboxing
            // it throws NullPointerException.
            final long timeToSleep = progressValues.get("timeToSleep");
            final long valueToAdd = progressValues.get("valueToAdd");
            // Each pass adds valueToAdd and then sleeps timeToSleep milliseconds. With 1000 and 2,
            // a run of about ten seconds calls the incrementer about ten times, for a total of
            // about 20. The check comes before each sleep, so the loop can end up to one interval
            // after the process exits.
            while (p.isAlive()) {
                // advance the progress while the process is still running
                progressIncrementer.accept(valueToAdd);
                Thread.sleep(timeToSleep);
            }

            // The process has already ended, so waitFor only returns its exit value.
            final int exitVal = p.waitFor();
            DebugLog.debug(DebugLog.SEVERITY_INFO, "Exit code after fix installation: " + exitVal);
            final Optional<UpdateManagerExitCodes> exitCodeLauncher = UpdateManagerExitCodes.getExitCode(sumExec.getParentFile());

            // read result.json generated by update manager
            if (exitCodeLauncher.isPresent() && (exitCodeLauncher.get().getErrorCode() != 0 || exitVal == 0)) {
                result = exitCodeLauncher.get();
            } else {
                result = UpdateManagerExitCodes.getByErrorCode(exitVal);
            }
        } catch (final IOException e) {
            // Covers both a failed process start and an IOException while reading the result file.
            throw new UpdateManagerExecutionException("Unexpected error while starting Update Manager!", e);
        } catch (final InterruptedException e) {
            // Restores the interrupt flag that the interrupted sleep or wait cleared, before
            // wrapping the exception.
            Thread.currentThread().interrupt();
            throw new UpdateManagerExecutionException("Unexpected error while starting Update Manager!", e);
        } finally {
            FileUtil.delete(outputFile);
            FileUtil.delete(scriptFile);
        }
        return result;
    }

    /**
     * Writes the input stream content of {@link Process} to the {@code outputFile}.
     *
     * @param is
     *            input stream
     * @param outputFile
     *            file to write the output to
     * @throws IOException
     *             if output file was not created or reading from {@link Process} input stream was not successful
     */
    private void writeOutputFromProcess(final InputStream is, final File outputFile) throws IOException {
        // Reads with the platform default charset and writes through Files.newBufferedWriter,
        // which creates or truncates the file and encodes UTF-8. Each line gets the platform line
        // separator and is flushed at once, so the file holds everything read so far even if the
        // stream stops early.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(is)); BufferedWriter writer = Files.newBufferedWriter(outputFile.toPath())) {
            String line;
            while ((line = in.readLine()) != null) {
                writer.write(line + System.lineSeparator());
                writer.flush();
            }
        }
    }

    /**
     * Creates the temporary file to store the output of Update Manager in user temporary directory with the following
     * pattern: {@code <FOLDER_NAME>_stdout_<SYSTEM_TIME>.txt}.
     *
     * @return temporary output file.
     */
    File constructTempOutFile() {
        // For an install directory named Inst the file is <tmpdir>/Inst_stdout_<millis>.txt. Only
        // the directory's last name component is used.
        return new File(new File(System.getProperty("java.io.tmpdir")),
                this.installDir.getName() + "_stdout_" + System.currentTimeMillis() + ".txt");
    }

    /**
     * Constructs {@link ProcessBuilder} to run Update Manager.
     *
     * @param params
     *            list of command line arguments
     * @param outputFile
     *            temporary output file
     * @return constructed {@link ProcessBuilder}.
     */
    ProcessBuilder constructProcessBuilder(final List<String> params, final File outputFile) {
        // The builder's environment starts as a copy of this JVM's environment, so the entries
        // below add to or replace inherited values.
        ProcessBuilder pb = new ProcessBuilder(params);
        pb.environment().put("spmMode", "true");
        pb.environment().put("COM_ZALLADOR_INSTALL_ROOT", this.installDir.getAbsolutePath());

        if (this.proxyData != null) {
            // Set only when a proxy is configured, and then it replaces any inherited JAVA_OPTIONS
            // with the proxy parameters.
            pb.environment().put("JAVA_OPTIONS", LauncherParameterConstruct.getProxyParameters(this.proxyData));
        }

        // Runs the client from its own bin directory, where execute also looks for result.json.
        pb.directory(new File(this.sumHome, "bin"));

        // Merging standard error into standard output lets the single stream handed off in execute
        // carry both.
        pb.redirectErrorStream(true);

        DebugLog.debug(DebugLog.SEVERITY_INFO, "Starting process builder with the following parameters: " + pb.command());

        return pb;
    }

    /**
     * Constructs command line arguments for Update Manager client.
     */
    List<String> constructParams(final File sumExec, final File scriptFile) {
        final List<String> params = new ArrayList<>();
        // The order is fixed: the executable, then -readScript with the script path, then the
        // optional options below. A remote srv/repo install without showAll gives: executable,
        // -readScript, script path, -server, srv:repo, the descriptor's parameters,
        // -disableProductsStartup, true.
        params.add(sumExec.getAbsolutePath());
        params.add("-readScript");
        params.add(scriptFile.getAbsolutePath());
        // The script must already be written, since its content is read back here for the debug
        // log.
        DebugLog.debug("Content of script " + scriptFile.getName() + ":" + System.lineSeparator() + Util.readFileAsString(scriptFile));

        // Skipped for the empty string that local or absent descriptors produce.
        if (this.server != null && !this.server.isEmpty()) {
            params.add("-server");
            params.add(this.server);
        }

        if (this.remoteDesc != null) {
            params.addAll(LauncherParameterConstruct.getInstance(this.remoteDesc, DistManUtils.pkgString()).getParameters());
        }

        if (this.isShowAll) {
            params.add("-showAll");
            params.add(String.valueOf(this.isShowAll));
        }

        if (this.useSSL) {
            params.add("-useSSL");
            params.add("true");
        }

        // Creating an image needs fixImagePath and platform set, since fixImagePath is
        // dereferenced here. Every other operation instead gets -disableProductsStartup true.
        if (this.fixOperation == FixOperation.CREATE_IMAGE) {
            params.add("-createImage");
            params.add(this.fixImagePath.getAbsolutePath());
            params.add("-imagePlatform");
            params.add(this.platform);
        } else {
            params.add("-disableProductsStartup");
            params.add("true");
        }

        return params;
    }

    /**
     * Dumps proxy data, if the proxy is configured.
     */
    void dumpProxyData() {
        if (this.proxyData != null) {
            DebugLog.debug(DebugLog.SEVERITY_INFO, proxyData.toString());
        }
    }

    /**
     * Writes {@code propFile} to script text file.
     *
     * @throws IllegalStateException
     *             script file was not generated
     * @return {@link File} to {@code propFile} if it was successfully generated
     */
    File createScriptFile() {
        final File tmpDir = new File(System.getProperty("java.io.tmpdir"));
        // The file is <sumHome name>_script_<millis>.txt in java.io.tmpdir. Properties.store
        // writes a date comment line, then one escaped key=value line per entry, and that is the
        // file passed to the client with -readScript.
        final File scriptFile = new File(tmpDir, this.sumHome.getName() + "_script_" + System.currentTimeMillis() + ".txt");
        try (FileOutputStream fos = new FileOutputStream(scriptFile)) {
            this.propFile.store(fos, null);
        } catch (IOException e) {
            // This method runs before execute's try block, so the unchecked IllegalStateException
            // reaches execute's caller unwrapped.
            throw new IllegalStateException("Unable to generate install-script!", e);
        }

        return scriptFile;
    }
}
