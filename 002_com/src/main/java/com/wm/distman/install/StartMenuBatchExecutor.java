/*
 * On Windows, runs the start-menu batch by starting an elevation helper that launches a new JVM on
 * DistManInstallMain with the batch file, the install directory and a verbose log file. The same
 * class also acts as a stream consumer: instances built with the boolean constructor are given to
 * execCommand, one for the child's stdout and one for its stderr. Each consumer reads its stream
 * line by line into the debug log. executeBatch needs an instance built with an installer access
 * object, because the other constructor leaves that field null.
 */
package com.wm.distman.install;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

class StartMenuBatchExecutor implements InputStreamRunnable {

    /**
     * Set only by the executor constructor; consumer instances never use it.
     */
    private IInstallerAccess installerAccess;
    /**
     * Used only by consumers, to choose the STDOUT or STDERR prefix on each logged line.
     */
    private boolean consumeStdOut;
    private InputStream is;
    /**
     * Holds the read error from run so the caller can fetch it through getIOException.
     */
    private IOException ioe;
    
    StartMenuBatchExecutor(boolean consumeStdOut) {
        
        this.consumeStdOut = consumeStdOut;
        this.is = null;
        this.ioe = null;
    
    }
    
    StartMenuBatchExecutor(IInstallerAccess installerAccess) {
        this.installerAccess = installerAccess;
    }

    void executeBatch() {
        
        // On other platforms nothing runs and nothing is logged.
        if (!DistManUtils.isAnyWindows())
            return;
        
        File smBatchFile = installerAccess.getStandardLocation("startMenuBatch");
        
        if (smBatchFile != null
                && smBatchFile.exists()
                && smBatchFile.canRead()) {

            // A data model of 64 selects runasadmin64; any other value keeps runasadmin32.
            int dataModel = DistManUtils.getJVMDataModel();

            File asAdminFile = this.installerAccess.getStandardLocation("runasadmin32");
            if (dataModel == 64)
                asAdminFile = this.installerAccess.getStandardLocation("runasadmin64");

            if (asAdminFile == null) {
                DMLog.error(this, new String[]{
                            "Do not know where runasadmin is, aborting batch execute"});
                return;
            }
            
            File clientJarFile = this.installerAccess.getStandardLocation("clientJar");
            if (clientJarFile == null) {
                DMLog.error(this, new String[]{
                            "Do not know where DistMan.jar is, aborting batch execute"});
                return;
            }
            
            // /K keeps the cmd window open after the command finishes, and the whole elevated java
            // command line goes to cmd as a single third argument.
            List<String> cmdList = new ArrayList<>();
            cmdList.add("CMD.EXE");
            cmdList.add("/K");
            StringBuilder cmdSB = new StringBuilder();
            {
            // Each path sits inside quotes so that spaces in directory names survive cmd parsing.
            cmdSB.append(DistManUtils.concat("\"\"", asAdminFile.getAbsolutePath(), "\""));
            cmdSB.append(DistManUtils.concat(" \"", System.getProperty("java.home"),
                                             File.separator, "bin", File.separator,
                                             "java.exe", "\""));
            cmdSB.append(" -cp");
            cmdSB.append(DistManUtils.concat(" \"", clientJarFile.getAbsolutePath(), "\""));
            cmdSB.append(" ");
            cmdSB.append("com.wm.distman.install.DistManInstallMain");
            cmdSB.append(" -installDir");
            cmdSB.append(DistManUtils.concat(" \"", this.installerAccess.getInstallDir(), "\""));
            cmdSB.append(" -startMenuBatch");
            cmdSB.append(DistManUtils.concat(" \"", smBatchFile.getAbsolutePath(), "\""));
            cmdSB.append(" -console\""); // closes runasadmin context preserving console
            File logsDir = this.installerAccess.getStandardLocation("logsDir");
            // The child writes its verbose log to startMenuBatch.log in the logs directory.
            File logFile = DistManUtils.buildFile(logsDir.getAbsolutePath(), "startMenuBatch.log");
            cmdSB.append(" -debugFile");
            cmdSB.append(DistManUtils.concat(" \"", logFile.getAbsolutePath(), "\""));
            cmdSB.append(" -debugLvl");
            cmdSB.append(" verbose\""); // closes java.exe context
            }
            cmdList.add(cmdSB.toString());

            String[] cmdArray = cmdList.toArray(new String[cmdList.size()]);
            try {
                // Two fresh consumer instances are passed, true for stdout and false for stderr,
                // so the child's output is drained into the debug log.
                int errorCode = DistManUtils.execCommand(cmdArray,
                                                         null,
                                                         new StartMenuBatchExecutor(true),
                                                         new StartMenuBatchExecutor(false));
                // A non-zero exit code is only logged; the installer carries on.
                if (errorCode != 0) {
                    DMLog.error(this, new String[]{
                                "Non-zero exit code from batch execute command"});
                }
            } catch (IOException ioe) {
                DMLog.error(this, new String[]{"IO Exception: ", ioe.getMessage()});
            } catch (InterruptedException ie) {
                // not an interesting check
            }
            
        } else {
            DMLog.debug(this, new String[]{
                        "no start menu batch file to process, no need to execute it"});
        }
    }

    @Override
    public void setInputStream(InputStream is) {
        this.is = is;
    }

    @Override
    public InputStream getInputStream() {
        return this.is;
    }
        
    @Override
    public void setIOException(IOException ioe) {
        this.ioe = ioe;
    }
        
    @Override
    public IOException getIOException() {
        return this.ioe;
    }
        
    /**
     * setInputStream must be called before run, since the reader is built on the stored stream. A
     * read error is logged and stored, not thrown.
     */
    @Override
    public void run() {
            
        BufferedReader br = null;
        try {
            br = new BufferedReader(
                new InputStreamReader(this.is));
                String line = null;
                while((line = br.readLine()) != null)
                    DMLog.debug(this, new String[]{
                                this.consumeStdOut ? "STDOUT: "
                                                   : "STDERR: ",
                                line});
        } catch (IOException ioeir) {
            Cleanup.printStackTrace(ioeir, "ISRT> ");
            this.ioe = ioeir;
        } finally {
            DistManUtils.safeClose(br);
        }
    }

}
