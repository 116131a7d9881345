/*
 * Handles exceptions that no other code caught while the installer UI runs. The stack trace is
 * turned into a string. An InternalError whose message equals "HTHEME is null", ignoring case, is
 * only logged as a warning, and the installer keeps going. Any other throwable is registered as an
 * installer error with its trace, reported in an error dialog that names the log file from
 * logFileName, and followed by Cleanup.exit.
 */
package com.wm.distman.install;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 *  Uncaught exception handler for the installer in UI mode<br>
 *  Shows an error message and registers an installer error
 */
public class DistManExceptionHandler
implements Thread.UncaughtExceptionHandler {
    /**
     * Used to register errors and to find where the logs are written.
     */
    IInstallerAccess installerAccess;

    public static final String DEFAULT_INSTALL_LOG = "installLog";
    public static final String DEFAULT_UNINSTALL_LOG = "uninstallLog";
    public static final String DEFAULT_LOG_SUFFIX = ".txt";
    public static final String INSTALL_SUBDIR = "install";
    public static final String INSTALL_LOG_SUBDIR = "logs";

    public DistManExceptionHandler(IInstallerAccess installerAccess) {
        this.installerAccess = installerAccess;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {

        String stacktraceAsString = getStacktraceAsString(e);

        // This match covers a known UI-thread error of the Java runtime, which is not allowed to
        // stop the installer.
        if (e instanceof java.lang.InternalError && "HTHEME is null".equalsIgnoreCase(e.getMessage())) {
            DebugLog.debug(DebugLog.SEVERITY_WARNING, "Java bug occurs in the UI thread (JDK-6622760 : java.lang.InternalError- HTHEME is null):\n"
                    + "Stacktrace: " + "\n"
                    + stacktraceAsString);

        } else {
            String errorPrefix = "An unexpected error occurred. Unfortunately Northwind Installer is not able to recover.";
            InstallerError ie = new InstallerError("Installer", 0, errorPrefix + "\nStacktrace: " + "\n" + stacktraceAsString);
            installerAccess.registerError(ie);

            InstallerDialog.errorMessage(errorPrefix + "\n\n"
                    + "Contact Northwind Global Support and provide the installer log files from: " + logFileName() + "\n\n"
                    + "Northwind Installer will exit.");
            // Runs after the dialog call returns.
            Cleanup.exit();
        }
    }

    private String getStacktraceAsString(Throwable e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        // Flushing makes sure everything printed is in the StringWriter before its text is read.
        pw.flush();
        pw.close();
        return sw.toString();
    }

    private String logFileName() {
        File debugLogFile = installerAccess.getDebugLogFile();
        String logFileName = null;
        // Without a debug log file, the path is built under the install directory. Example:
        // install directory /opt/app with "/" as separator gives
        // /opt/app/install/logs/installLog.txt when installing, and uninstallLog.txt in the same
        // folder otherwise.
        if (debugLogFile == null) {
            logFileName = installerAccess.getInstallDir() + File.separator + INSTALL_SUBDIR + File.separator + INSTALL_LOG_SUBDIR + File.separator + (installerAccess.isInstaller() ?  DEFAULT_INSTALL_LOG : DEFAULT_UNINSTALL_LOG) + DEFAULT_LOG_SUFFIX;
        } else {
            logFileName = debugLogFile.getAbsolutePath();
        }

        return logFileName;
    }
}
