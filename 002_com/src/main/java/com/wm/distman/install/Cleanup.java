/*
 * Runs the shutdown sequence of the installer or uninstaller. exit(int) settles the final exit
 * code from the command-line switches, notifies exit listeners and copies JVM crash logs. It then
 * runs cleanup(), shuts down the debug log, reports level-0 errors on stderr, and ends the JVM or
 * disposes the visible frames. cleanup() runs once per JVM and works in a fixed order: temporary
 * files, HP-UX JNI library removal, uninstall-launch repair, image close, silent-script writing,
 * persisted values, registry cleanup, then either a revert relaunch or file deletion. Almost every
 * step reads the static DistMan.installerAccess and skips its work when that is null.
 */
package com.wm.distman.install;

import com.zallador.installer.updatemanager.FileUtil;
import com.wm.distman.helpers.IFileHelper;
import com.wm.distman.helpers.IRegistryHelper;
import com.wm.distman.helpers.IWindowsHelper;
import com.wm.distman.helpers.RegistryHelperException;

import java.awt.Component;
import java.awt.Frame;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Random;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.SwingUtilities;

/**
 * This class handles the cleanup during exiting of the
 * installer or uninstaller.
 */

public class Cleanup
{
    /**
     * Set by cleanupFiles just before makeShort is called; while it is null, makeShort falls back
     * to wrapping the path in double quotes.
     */
    private static IWindowsHelper iwH;
    
    /**
     * Never reset, so cleanup() does its work at most once per JVM, however many exit paths reach
     * it.
     */
    private static boolean cleanupCalled = false;
    /**
     * Holds the code chosen by exit(int) after the nativestart and -exitCode overrides; it stays
     * null until exit(int) runs, and getExitCode reports that null.
     */
    private static Integer exitCode;
    
    /**
     * Subkey whose child keys fixUninstallWindows lists and repairs; each child key name is
     * appended after a backslash to form the full key.
     */
    public static final String uninstallRegistry = "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall";

    /**
     * Dummy jar file that gets deleted during cleanup on
     * platforms other than Windows.
     */
    static File dummyJarFile;
    /**
     * Performs the cleanup before the installer exits. Runs only once.
     */
    public static void cleanup()
    {
        if (cleanupCalled)
        {
            // do not call cleanup more than once
            return;
        }
        // The flag is set before any work starts, so a nested call made while cleanup is still
        // running also returns at once instead of repeating steps.
        cleanupCalled = true;

        // Delete the active temporary files and the temporary directories.
        if (DistMan.installerAccess != null)
        {
            // Temporary files and directories go first, before any step that may end early or
            // launch another process.
            TempFilesUtils tfu = DistMan.installerAccess.getTempFilesUtils();
            if (tfu != null)
            {
                tfu.deleteActiveFiles();
                tfu.deleteTempDirs();
            }
        }
        
        // When the JNI library is being used on HPUX, we cannot
        // delete it while the application is running, nor can
        // we tell the JVM to unload it either. That means we can
        // only delete it after the JVM has completely finished exiting.
        // Therefore, launch a script that does that.
        if (DistMan.installerAccess != null)
        {
            // launchJNICleanup acts only on HP-UX with a non-empty vector, so on other platforms
            // this call does nothing.
            launchJNICleanup(DistMan.installerAccess.getJNIFilesVector());
        }
        
        // Before we do the main cleanup, fix
        // up things.
        // Fix uninstall
        fixProblems();

        // Close the image reader
        if (DistMan.installerAccess != null &&
            DistMan.installerAccess.isImageReaderInstall())
        {
            DSConnect dsc = DistMan.installerAccess.getDSConnect();
            if (dsc != null)
            {
                // Open connections are closed before the image itself is closed.
                dsc.closeOpenConnects();
            }

            try
            {
                DistMan.installerAccess.getInstallImageReader().closeImage();
            }
            catch (IOException io)
            {
                // drop this. Nothing to be done about it
            }
        }

        // Write out a silent install script if the user
        // asked for that
        if (DistMan.installerAccess != null &&
            DistMan.installerAccess.isScriptInstall())
        {
            SilentInstallManager sim = DistMan.installerAccess.getSilentInstallManager();
            if (sim != null)
            {
                // Check whether the user cancelled.
                boolean userCancel = false;
                // The cancel flag is stored as a String; only the exact value "true" counts as a
                // cancel, and null or any other text leaves userCancel false.
                String cancelString = (String)DistMan.installerAccess.getInstallVar("com/wm/distman/custominstall/userCancel");
                if (cancelString != null && cancelString.equals("true"))
                {
                    userCancel = true;
                }
                boolean noWrite = false;
                // A cancel suppresses the script only in edit-script, write-image-script or record
                // mode; in a plain script install a cancelled run still writes its script.
                if (DistMan.installerAccess.isEditScriptInstall() ||
                    DistMan.installerAccess.isWriteImageScriptInstall() ||
                    DistMan.installerAccess.getRecordFilename() != null)
                {
                    CommandLineArgs cla = null;
                    if (DistMan.installerAccess != null)
                    {
                        cla = DistMan.installerAccess.getCommandLineArgs();
                    }
                    if (userCancel)
                    {
                        DebugLog.println("CL> do not write out script "+cla.getRecordFile()+" because user hit cancel");
                        noWrite = true;
                    }
                }

                if (!noWrite)
                {
                    // With the installWriteScriptAfterConfig feature off, the script is always
                    // written here. With it on, the script is written here only in edit-script
                    // mode, so a plain script install skips writing at this step.
                    if (!DistMan.installerAccess.isFeatureEnabled("installWriteScriptAfterConfig"))
                    {
                        sim.writeScript();
                    }
                    else if (DistMan.installerAccess.isEditScriptInstall())
                    {
                        sim.writeScript();
                    }
                }
            }
        }
        
        // Write out the persistant values
        ClientLog.println("C> persist");
        // A failed write is only logged at level 1; cleanup carries on to the registry step.
        InstallerPersist iP = DistMan.installerAccess != null ? DistMan.installerAccess.getInstallerPersist() : null;
        if (iP != null)
        {
            try
            {
                iP.writeOutProps();
            }
            catch (IOException io)
            {
                DebugLog.println(1, "WARNING: IO Exception when writing out persistent values: "+io);
            }
        }
        
        // try to fix problems with the registry
        ClientLog.println("C> clean registry");
        // cleanRegistry uses the Windows registry helper, so it runs only on Windows.
        if (DistMan.installerAccess != null && DistManUtils.isAnyWindows())
        {
            cleanRegistry();
        }

        ClientLog.println("C> launch possible revert install");
        // Revert relaunch happens only when it was requested and this run is not the installer. In
        // that branch cleanupFiles is skipped, because the child process loads DistMan.jar from
        // the install directory.
        if (DistMan.installerAccess != null &&
            DistMan.installerAccess.isRevertLaunchInstall() &&
            !DistMan.installerAccess.isInstaller())
        {
            // If Revert is requested, do not clean up the files...
            try
            {
                launchRevertInstall();
            }
            catch (IOException io)
            {
                DebugLog.println("C> IOException: "+io);
            }
        }
        else
        {
        	ClientLog.println("C> cleanupFiles");
            if (DistMan.installerAccess != null)
            {
                cleanupFiles();
            }
        }
        ClientLog.println("C> done with cleanup");
    }

    /**
     * Number of errors registered.
     */
    public static int numErrorsRegistered()
    {            
        // Without installer access there is nothing to count, and 0 lets exit() choose code 0.
        if (DistMan.installerAccess == null)
        {
            return 0;
        }
        
        Vector errorVector = DistMan.installerAccess.getInstallerErrors();
        
        if (errorVector == null || errorVector.size() == 0)
        {
           return 0;
        }

        // There was at least one error...                    
        // count the level 0 errors and the finish popups
        int numErrors = 0;
        Enumeration e = errorVector.elements();
        while (e.hasMoreElements())
        {
            InstallerError ie = (InstallerError)e.nextElement();
            // Only level-0 errors and errors flagged as finish popups are counted. For example,
            // errors with levels 0, 2 and 2 (the last a popup) give 2.
            if (ie.getLevel() == 0 || ie.isFinishPopup())
            {
                numErrors++;
            }
        }

        return numErrors;
    }

    /**
     * Error status: if any errors are registered then
     * status returned is error otherwise ok e.g. "Orderly"
     * exit
     */
    public static void exit()
    {
        // numErrorsRegistered decides the code: 1 when at least one counted error exists,
        // otherwise 0.
        if (DistMan.installerAccess == null)
        {
            exit(0);
        }
        
        if (numErrorsRegistered()>0)
        {
            exit(1);
        }
        
        exit(0);
    }

    /**
     * Do cleanup and the call System.exit(exitCode)
     */
    public static void exit(int eCode)
    {
        // nativestart forces 0, but the -exitCode switch below is applied afterwards and wins. For
        // example, nativestart with -exitCode 3 gives 3, while nativestart with -exitCode abc
        // keeps 0, because the parse failure leaves eCode unchanged.
        if (DistMan.installerAccess != null &&
            DistMan.installerAccess.getCommandLineSwitch("nativestart") != null)
        {
            eCode = 0;
        }
        CommandLineArgs cla = null;
        if (DistMan.installerAccess != null)
        {
            cla = DistMan.installerAccess.getCommandLineArgs();
        }
        
        if (cla != null && cla.getSwitch("exitCode") != null)
        {
        	String exitCodeString = cla.getSwitch("exitCode");
        	// need to require there to be an integer
			try{
				eCode = Integer.parseInt(exitCodeString);
			}
			catch (NumberFormatException e) {
				//do nothing, unexpected input
			}
        	ClientLog.println(new String[] { "C> -exitCode option, set exit code to ", exitCodeString });
        }
        
        // Stored before any cleanup runs, so getExitCode already returns this value while
        // listeners and cleanup execute.
        exitCode = eCode;
        
        DebugLog.debug(eCodeDebug(eCode), "C> exit () called with exitCode: ", false);
        DebugLog.debug(eCodeDebug(eCode), Integer.toString(eCode));

        // The stack-trace debug level is 16 for a zero code and 12 otherwise, the same mapping as
        // eCodeDebug.
        int i = (eCode == 0 ? 16 : 12 );
        try
        {
            // Any exception from the trace dump is swallowed, because a failure here must not stop
            // the exit sequence.
            printStackTrace(i);
        }
        catch (Exception e)
        {
            // ignore exceptions here or we could possibly have a recursive call
        }

        // Listeners are told "exit" before log copying and cleanup, so temporary files and install
        // state still exist while they run.
        if (DistMan.installerAccess != null && DistMan.installerAccess.getExitListeners() != null)
        {
            Enumeration e = DistMan.installerAccess.getExitListeners().elements();
            while (e.hasMoreElements())
            {
                InstallerExitListener iel = (InstallerExitListener)e.nextElement();
                iel.installerExiting("exit");
            }
        }

        // Crash logs are copied before cleanup and before the debug log is shut down, so the copy
        // messages are still logged.
        copyLogFiles();
        
        cleanup();

        DebugLog.println(DebugLog.SEVERITY_ALERT, "C> installer is exiting with code: "+eCode);        
        if (DistMan.installerAccess!= null && DistMan.installerAccess.getCommandLineSwitch("noSystemExit") != null)
        {
            ClientLog.println("C> not calling System.exit () so no exit value");
        }
        if (cla != null && cla.getSwitch("noSystemExit") != null)
        {
            ClientLog.println("C> not calling System.exit () so no exit value");
        }

        // The debug log is closed before the stderr error lines and the final exit. It may be
        // erased here when there were no errors and it was only a temporary log.
        shutdownDebugLog();

        // We want to make sure that these errors get to the launching program,
        // so we should write them here.
        if (DistMan.installerAccess != null)
        {
            // Level-0 errors are printed to stderr with the "APP_ERROR>" prefix followed by
            // product name and message, independently of the debug log just shut down.
            Vector<InstallerError> installerErrors = DistMan.installerAccess.getInstallerErrors();
            for (Iterator<InstallerError> iterator = installerErrors.iterator(); iterator.hasNext();)
            {
                InstallerError installerError = iterator.next();
                if (installerError.getLevel() == 0)
                {
                    // write it out
                    System.err.println("APP_ERROR> "+installerError.getProductName()+": "+installerError.getMessage());
                }
            }
        }
        
        // With noSystemExit, systemExit only disposes visible frames in GUI mode, and this method
        // returns to its caller. Otherwise System.exit is tried, and frame disposal is the
        // fallback when it throws, for example a SecurityException from a security manager.
        if (DistMan.installerAccess != null && DistMan.installerAccess.getCommandLineSwitch("noSystemExit") != null)
        {
            systemExit(eCode);
        }
        else
        {
            try
            {
                System.exit(eCode);
            }
            catch (SecurityException se)
            {
                systemExit(eCode);
            }
            catch (java.lang.RuntimeException rte)
            {
                systemExit(eCode);
            }
        }
    }

    /**
     * Copies failed JVM logs (named hs_err_*.log) into the main log file directory if we're under nativerunner.
     */
    private static void copyLogFiles()
    {
        // Returns early unless the nativestart switch was given. The second test also returns when
        // there is no installer access, so every later line can use DistMan.installerAccess
        // without a null check.
        if (DistMan.installerAccess != null && DistMan.installerAccess.getCommandLineSwitch("nativestart") == null)
        {
            // We need to perform this functionality only under nativerunner.
            return;
        }
        else if (DistMan.installerAccess == null || DistMan.installerAccess.isImageWriterInstall())
        {
            // Image creator should not distribute logs.
            return;
        }

        // locate logs, if present
        File cDir = new File(".");
        // Only the current working directory is scanned, not subdirectories; listFiles returns
        // null when that path cannot be listed.
        File[] files = cDir.listFiles();
        if (files == null)
        {
            // if there are no files, there is nothing to do here.
            return;
        }
        ArrayList jLogs = null;

        int fCount = files.length;

        for (int i = 0; i < fCount; i++)
        {
            File f = files[i];
            String name = f.getName();

            // Matches JVM crash logs such as "hs_err_pid42.log"; any other file name is ignored.
            if (name.startsWith("hs_err_") &&
                name.endsWith(".log"))
            {
                if (jLogs == null)
                {
                    // The list is created lazily, so a null list below means no crash log was
                    // found.
                    jLogs = new ArrayList();
                }
                jLogs.add(f);
            }
        }

        if (jLogs == null)
        {
            // if there are no logs to be copied, there is nothing to do.
            return;
        }

        String installDir = DistMan.installerAccess.getInstallDir();
        if (installDir == null)
        {
            // if there is no installation directory, there is nothing to do.
            return;
        }

        fCount = jLogs.size();
        // The target is the parent directory of the debug-log file that DebugLog derives for this
        // install directory.
        File logDir = DebugLog.debugInstallDirFile((new File(installDir))).getParentFile();
        File src = null;
        File dest = null;
        for (int i = 0; i < fCount; i++)
        {
            try
            {
                src = (File)jLogs.get(i);
                dest = new File(logDir, src.getName());

                DebugLog.debug(DebugLog.SEVERITY_ALERT, "C> Copying '" +
                	src.getAbsolutePath() + "' to '" +
                    dest.getAbsolutePath() + "'...");

                // An existing destination is overwritten, because FileOutputStream truncates it. A
                // destination that cannot be created ends the whole method with return, so later
                // logs in the list are not copied.
                if (dest.exists())
                {
                    DebugLog.debug(DebugLog.SEVERITY_ALERT, "C> Overwriting file: '" +
                	    dest.getAbsolutePath() + "'.");
                }
                else if (!dest.createNewFile())
                {
                    DebugLog.debug(DebugLog.SEVERITY_INTERNAL, "Can't create '" +
                	    dest.getAbsolutePath() + "' file.");
                    return;
                }

                FileChannel sChan = new FileInputStream(src).getChannel();
                FileChannel dChan = new FileOutputStream(dest).getChannel();
                if (dChan != null && sChan != null)
                {
                    // Copies the whole source length into the destination, starting at position 0.
                    dChan.transferFrom(sChan, 0, sChan.size());
                }
                if (sChan != null)
                {
                    sChan.close();
                }
                if (dChan != null)
                {
                    dChan.close();
                }
            }
            catch (IOException io)
            {
                // A failure copying one log is logged, and the loop moves on to the next file.
                DebugLog.debug(DebugLog.SEVERITY_INTERNAL, "Copying '" +
                    src.getAbsolutePath() + "' failed due to " + io.getMessage());
            }
        }
    }

    /**
     * Launch a 'revert' process if required.
     */
    public static void launchRevertInstall()
        throws IOException
    {
        // Tells the user, then builds a new java command from the running JVM's java.home. The
        // command has a 512 MB heap, DistMan.jar from installDir/install/jars as the classpath,
        // and the install main class. It adds -installDir, -console in console mode, and a -debug
        // level taken from this run's own arguments.
        DebugLog.println("C> launchRevertInstall ()");
        
        Component parent = null;
        String userInfo = DistManUtils.msg(DistMan.installerAccess.getClientResourceBundle(),
            "Cleanup.launchRevertInstallText");

        DistManDialog.informationMessage(userInfo);
        
        // the java command line
        Vector cVector = new Vector();
        String javaHome = System.getProperty("java.home");
        if (DistManUtils.isAnyWindows())
        {
            javaHome = javaHome + File.separator + 
                "bin" + File.separator + "java.exe";
        }
        else
        {
            // On AIX, java.home/sh/java is preferred when it exists; otherwise bin/java is used,
            // as on the other Unix systems.
            if (DistManUtils.isAIX())
            {
                javaHome = javaHome + File.separator + 
                    "sh" + File.separator + "java";
                // but check that it exists, otherwise revert back
                if (!new File(javaHome).exists())
                {
                    javaHome = System.getProperty("java.home") + File.separator + 
                        "bin" + File.separator + "java";
                }
            }
            else
            {
                javaHome = javaHome + File.separator + 
                    "bin" + File.separator + "java";
            }
        }
        cVector.add(javaHome);
        cVector.add("-Xmx512m");
        cVector.add("-classpath");
        cVector.add(DistMan.installerAccess.getInstallDir()+File.separator+"install"+File.separator+"jars"+File.separator+"DistMan.jar");
        cVector.add("com.wm.distman.install.DistManInstallMain");

        // pass in the installDir and install declarations
        cVector.add("-installDir");
        cVector.add(DistMan.installerAccess.getInstallDir());

        if (DistMan.installerAccess.isConsoleInstall())
        {
            cVector.add("-console");
        }
        
        // Look for a -debug in the command line and pass it down.
        // If there isn't one, we will pass -debug 5.
        String[] argv = DistMan.installerAccess.getCommandLineArgs().getArgv();
        // Every -debug in argv is examined, and the last one with a usable value wins.
        // {"-debug","7"} gives 7; {"-debug","x"} gives 5; with {"-debug","-console"} the option
        // after -debug is not consumed and the level stays at its previous value.
        if (argv != null)
        {
            int argvIndex = 0;
            int debugLevel = 5;
            while (argvIndex < argv.length)
            {
                // Anywhere we see -debug, just keep that index
                // and get the next
                if (argv[argvIndex].equals("-debug"))
                {
                    argvIndex++;
                    if (argvIndex < argv.length &&
                        !argv[argvIndex].substring(0,1).equals("-"))
                    {
                        try
                        {
                            debugLevel = Integer.parseInt(argv[argvIndex]);
                            argvIndex++;
                        }
                        catch (NumberFormatException nfe)
                        {
                            debugLevel = 5;
                            argvIndex++;
                        }
                    }
                }
                else
                {
                    argvIndex++;
                }
            }
            // -debug is appended whenever argv is non-null, even when argv contained no -debug, so
            // the child runs at level 5 by default.
            cVector.add("-debug");
            cVector.add(Integer.toString(debugLevel));
        }

        DebugLog.println("C> launch revert install, args:");
        Enumeration e = cVector.elements();
        while (e.hasMoreElements())
        {
            DebugLog.println("C> "+(String)e.nextElement());
        }

        // Blocks until the child exits; a non-zero status is only logged as a warning.
        int retCode = launchRevertInstall(DistManUtils.vectorToArray(cVector));
        if (retCode != 0)
        {
            DebugLog.println("C> Warning: command returned "+Integer.toString(retCode));
        }
    }

    /**
     * Starts the child process and drains its stderr into the debug log. Its stdout is echoed to
     * the console in console mode and logged otherwise. The reader threads are joined before
     * waitFor, so all output is consumed before the status is read; an interrupt yields -1.
     */
    protected static int launchRevertInstall(String[] cmd)
        throws IOException
    {
        try
        {
            Runtime rT = Runtime.getRuntime();
            Process p = rT.exec(cmd);
            StreamReader err = new StreamReader(p.getErrorStream(), "C> child err:", false);
            StreamReader stdout = new StreamReader(p.getInputStream(), "C> child stdout:", DistMan.installerAccess.isConsoleInstall());
            
            if (DistMan.installerAccess.isConsoleInstall())
            {
                // Only in console mode is this process's stdin forwarded to the child; the writer
                // thread is not joined and keeps reading System.in until end of stream.
                StreamWriter stdin = new StreamWriter(p.getOutputStream());
                stdin.start();
            }
            
            err.start();
            stdout.start();
            err.join();
            stdout.join();
            
            return p.waitFor();
        }
        catch (InterruptedException ie)
        {
            DebugLog.println("C> InterruptedException: "+ie);
            return -1;
        }
    }
    
    /**
     * Forwards this process's standard input to the child's stdin in chunks of up to 256 bytes.
     * Each chunk is logged, written and flushed so the child sees it at once, and a blank line is
     * printed to stdout afterwards. It stops at end of input or on the first IOException.
     */
    public static class StreamWriter extends Thread
    {
        OutputStream os;
        
        StreamWriter(OutputStream os)
        {
            DebugLog.println("C> Init StreamWriter");
            this.os = os;
        }
        
        @Override
        public void run()
        {
            byte[] input = new byte[256];
            try
            {
                while (true)
                {
                    // Blocks until input is available; a negative count means end of stream and
                    // ends the loop.
                    int count = System.in.read(input);
                    if (count < 0)
                    {
                        break;
                    }
                    DebugLog.println("C> READ in: "+new String(input, 0, count));
                    os.write(input, 0, count);
                    os.flush();
                    System.out.println();
                }
            }
            catch(IOException io)
            {
                DebugLog.println("C> Exception occurred: "+io.getMessage());
            }
        }
    }
    
    /**
     * Drains one child output stream on its own thread, either copying raw bytes to stdout (echo)
     * or logging each line under debugPrefix.
     */
    public static class StreamReader extends Thread
    {
        InputStream is;
        String debugPrefix = null;
        boolean echo;
        
        StreamReader(InputStream is, String debugPrefix, boolean echo)
        {
            this.is = is;
            this.debugPrefix = debugPrefix;
            this.echo = echo;
        }
        
        @Override
        public void run()
        {
			// Echo mode copies bytes unchanged to System.out in blocks of up to 1024, with no
			// prefix and no logging.
			if (echo)
			{
				try
				{
					BufferedInputStream bis = new BufferedInputStream(is);
					byte[] buf = new byte[1024];
					int n;
					while ((n = bis.read(buf)) != -1)
					{
						System.out.write(buf, 0, n);
					}
				}
				catch (IOException io)
				{
					DebugLog.println("C> IO Exception echo " + io);
				}
			}
			else
			{
				try
				{
					// Log each line of the stream with the debug prefix.
					StringBuffer sB = new StringBuffer();
					BufferedReader br = new BufferedReader(new InputStreamReader(is));
					String line = null;
					while ((line = br.readLine()) != null)
					{
						// One StringBuffer is reused; clearing it first keeps the previous line
						// from leaking into the next log entry.
						sB.delete(0, sB.length());
						sB.append(debugPrefix);
						sB.append(" ");
						sB.append(line);
						DebugLog.println(sB.toString());
					}
				}
				catch (IOException io)
				{
					DebugLog.println("C> IO Exception " + io);
				}
			}
		}
    }

    /**
     * Every overload fills in level 16 and prefix "C> " where missing and ends in the
     * three-argument form; passing no Throwable dumps the current thread's stack.
     */
    public static void printStackTrace()
    {
        printStackTrace(16, "C> ");
    }
    public static void printStackTrace(int debugLvl)
    {
        printStackTrace(debugLvl, "C> ");
    }
    public static void printStackTrace(String prependString)
    {
        printStackTrace(16, prependString);
    }
    public static void printStackTrace(int debugLvl, String prependString)
    {
        printStackTrace(null, debugLvl, prependString);
    }
    public static void printStackTrace(Throwable t)
    {
        printStackTrace(t, 16, "C> ");
    }
    public static void printStackTrace(Throwable t, int debugLvl)
    {
        printStackTrace(t, debugLvl, "C> ");
    }
    public static void printStackTrace(Throwable t, String prependString)
    {
        printStackTrace(t, 16, prependString);
    }
    public static void printStackTrace(Throwable t, int debugLvl, String prependString)
    {
        StackTraceElement[] ste = null;
        if (t == null)
        {
            // With no Throwable, the current thread's stack is used, and it also includes the
            // frames of getStackTrace and printStackTrace themselves.
            ste = Thread.currentThread().getStackTrace();
        }
        else
        {
            ste = t.getStackTrace();
        }
        if (ste == null)
        {
            // not supported on this platform
            return;
        }
        for (int i = 0; i < ste.length; i++)
        {
            // Each frame is logged as two calls: the prefix without a line end (false), then the
            // frame text, which completes the line.
            DebugLog.debug(debugLvl, prependString, false);
            DebugLog.debug(debugLvl, ste[i].toString());
        }
    }

    /**
     * Fix problems discovered with this configuration
     */
    protected static void fixProblems()
    {
        // Fix the uninstall
        fixUninstallLaunch();
    }

    /**
     * If this configuration shows (past) bugs in the uninstall launch,
     * fix them here.
     */
    protected static void fixUninstallLaunch()
    {
        if (DistMan.installerAccess == null)
        {
            return;
        }

        // Repairs are made only for a real installer run, not for an image writer or an
        // uninstaller; both platform checks are independent ifs.
        if (DistMan.installerAccess != null &&
            !DistMan.installerAccess.isImageWriterInstall() &&
            DistMan.installerAccess.isInstaller())
        {
            if (DistManUtils.isUNIX())
            {
                fixUninstallUNIX();
            }
            if (DistManUtils.isAnyWindows())
            {
                fixUninstallWindows();
            }
        }
    }

    /**
     * Fix the UNIX uninstall
     */
    protected static void fixUninstallUNIX()
    {
        // This is a regular expression used to find the line
        // which launches the uninstall. We want to extract 3 things:
        // 1) JVM_COMMAND
        // 2) <stuff>DistMan.jar 
        // 3) options
        // Basically we have a regular string with 3 variables to
        // substitute into it.
        Pattern jarCommandRE = null;
        try
        {
            // Example: "${JVM_COMMAND} -jar /opt/i/install/jars/DistMan.jar -debug 5" gives groups
            // "${JVM_COMMAND}", "/opt/i/install/jars/DistMan.jar" and "-debug 5". It is rewritten
            // as "${JVM_COMMAND} -classpath /opt/i/install/jars/DistMan.jar
            // com.wm.distman.install.DistManUninstallMain -debug 5".
            jarCommandRE = Pattern.compile("(\\$\\{JVM_COMMAND\\})\\s+\\-jar\\s+(.*DistMan.jar)\\s+(.*)"); //$NON-NLS-1$
        }
        catch (PatternSyntaxException rese)
        {
            DebugLog.println("C> PatternSyntaxException exception: "+rese);
            return;
        }

        String installDir = DistMan.installerAccess.getInstallDir();
        // The script is expected at installDir/bin/uninstall; without it there is nothing to
        // repair.
        File uninScript = new File(installDir+File.separator+"bin"+File.separator+"uninstall");
        if (!uninScript.exists())
        {
            DebugLog.println("C> Cannot find "+uninScript.getAbsolutePath());
            return;
        }
        // The script exists, see if it matches the RE

        boolean hitLine = false;

        try
        {
            BufferedReader br = new BufferedReader(new FileReader(uninScript));
            StringBuffer sB = new StringBuffer();
            String line;
            // Every line is kept, and only matching lines are replaced. Each line is rejoined with
            // the DistManUtils line separator, so the rewritten file uses that separator
            // throughout.
            while ((line = br.readLine()) != null)
            {
                Matcher m = jarCommandRE.matcher(line);
                if (m.find())
                {
                    DebugLog.println("C> found jarCommand");
                    line = m.group(1)+" -classpath "+m.group(2)+" com.wm.distman.install.DistManUninstallMain "+m.group(3);
                    DebugLog.println("C> replace with "+line);
                    hitLine = true;
                }
                sB.append(line);
	            sB.append(DistManUtils.getLineSeparator());
            }
            br.close();

            // When no line matched, the original file is left untouched.
            if (!hitLine)
            {
                DebugLog.println("C> We never hit the -jar line");
                return;
            }
            // delete the old file
            if (!uninScript.delete())
            {
                DebugLog.println("C> Failed to delete file: "+uninScript.getName());
            }
            // create the new file
            BufferedWriter bW = new BufferedWriter(new FileWriter(uninScript));
            bW.write(sB.toString());
            bW.close();

            // finally MAKE SURE that we chmod 744
            IFileHelper fH = DistMan.installerAccess.createFileHelper(uninScript);
            fH.chmod(484); // 0744 = 484
        }
        catch(IOException io)
        {
            DebugLog.println("C> IO Exception: "+io);
            return;
        }
    }

    /**
     * Fix the windows uninstall
     */
    protected static void fixUninstallWindows()
    {
        IRegistryHelper rH = DistMan.installerAccess.createRegistryHelper();
        if (rH == null)
        {
            return;
        }

        DebugLog.println("C> Examining uninstall keys to fix malformed webmethods keys");

        // first list all the key names in the uninstall
        // Look for our keys and fix them
        // (-2147483646 is HKEY_LOCAL_MACHINE)
        String keys[] = null;
        try
        {
            keys = rH.listKeyNames(-2147483646, uninstallRegistry);
        }
        catch (RegistryHelperException rhe)
        {
            DebugLog.println("C> RegistryHelperException in listKeyNames: "+rhe);
        }
        if (keys == null)
        {
            return;
        }

        for (int i = 0; i < keys.length; i++)
        {
            // Only keys whose names begin with one of the four listed version prefixes are
            // examined; every other uninstall entry is skipped.
            if (keys[i].startsWith("webMethods") && // see if this is a webMethods key
                    (keys[i].startsWith("webMethods5") ||
                     keys[i].startsWith("webMethods4.6") ||
                     keys[i].startsWith("webMethods6.0") ||
                    keys[i].startsWith("webMethods6.1")))
            {
                DebugLog.println("C> Found webMethods key: "+keys[i]);
                String key = uninstallRegistry+"\\"+keys[i];
                DebugLog.println("C> Full key: "+key);
                String val = null;
                try
                {
                    val = rH.getStringValue(-2147483646, key, "UninstallString");
                }
                catch (RegistryHelperException rhe)
                {
                    DebugLog.println("C> RegistryHelperException in getStringValue: "+rhe);
                    continue;
                }
                if (val != null)
                {
                    // check the value to ensure that it matches what we expect
                    Pattern valRE = null;
                    try
                    {
                        // Example: "\"C:\\j\\java.exe\" -jar \"C:\\i\\DistMan.jar\" -u" gives
                        // group 1 "\"C:\\j\\java.exe\"", an empty group 2, group 3
                        // "\"C:\\i\\DistMan.jar\"" and group 4 "-u". The replacement is the java
                        // command, a space, the empty group, " -classpath", the jar, the uninstall
                        // main class, then "-u".
                        valRE = Pattern.compile("(.*)\\s+\\-jar\\s+(.*)(\\\".*DistMan.jar\\\")\\s+(.*)"); //$NON-NLS-1$
                    }
                    catch (PatternSyntaxException rese)
                    {
                        DebugLog.println("C> RE exception: "+rese);
                        continue;
                    }

                    Matcher m = valRE.matcher(val);
                    if (m.find())
                    {
                        DebugLog.println("C> found registry value that needs to be fixed"+val);
                        // Group 3 keeps its surrounding quotes, so a jar path with spaces stays
                        // one argument after the rewrite.
                        String replacement = m.group(1)+" "+m.group(2)+" -classpath "+m.group(3)+" com.wm.distman.install.DistManUninstallMain "+m.group(4);
                        DebugLog.println("C> Replacement val: "+replacement);
                        try
                        {
                            rH.setStringValue(-2147483646, key, "UninstallString", replacement);
                        }
                        catch (RegistryHelperException rhe)
                        {
                            DebugLog.println("C> RegistryHelperException in setStringValue: "+rhe);
                        }
                    }
                }
            }
        }
    }

    /**
     * Clean up the registry if we have not been able to set
     * anything. Depends on the value of InstallLocation in the registry
     */
    protected static void cleanRegistry()
    {
        // Deletes the installer's registry key unless it holds an InstallLocation value. If
        // checking the value throws, the exception is only logged and the key is deleted as though
        // the value were absent.
        IRegistryHelper rH = DistMan.installerAccess.createRegistryHelper();
        if (rH == null)
        {
            return;
        }

        String regBase = DistMan.installerAccess.getInstallerRegistryKey();
        if (regBase == null)
        {
            return;
        }

        DebugLog.println("C> Examining registry key "+regBase+" for possible cleanup");
        // If the registry key exists and the value of InstallLocation
        // is NOT set, then we should blow away the key
        // (-2147483646 is HKEY_LOCAL_MACHINE)
        try
        {
            if (rH.existsValue(-2147483646, regBase, "InstallLocation"))
            {
                DebugLog.println("C> Installation set, do not touch registry");
                return;
            }
        }
        catch (RegistryHelperException ehe)
        {
            DebugLog.println("C> Could not examine registry: "+ehe);
        }

        // Installation was not set, cleanup the registry
        DebugLog.println("C> Installation not set, cleanup registry");
        try
        {
            rH.deleteKey(-2147483646, regBase);
        }
        catch (RegistryHelperException ehe)
        {
            DebugLog.println("C> Could not cleanup registry: "+ehe);
        }
    }

    /**
     * launch the jni cleanup files thing.
     */
    protected static void launchJNICleanup(Vector dmLibVector)
    {
        // Only on HP-UX with a non-null vector. It builds one /bin/sh -c command that finds the
        // shell's parent process (this JVM) via ps and $$, polls once a second until that process
        // is gone, then removes each library with rm -f.
        String shellString = "/bin/sh";
        String shellOpt1 = "-c";
        if (DistManUtils.isHPUX() && dmLibVector != null)
        {
            if (dmLibVector.isEmpty())
            {
                // No JNI files to remove
                return;
            }
            // launch the script
            DebugLog.println("C> launchJNICleanup");
            Vector lines = new Vector();
            lines.add("pid=`/bin/ps -f | /bin/awk \'{print $2,$3}\' | /bin/grep \"^$$\" | /bin/awk \'{print $2}\'`"); //$NON-NLS-1$
            lines.add("while /bin/ps -p $pid > /dev/null"); //$NON-NLS-1$
            lines.add("do /bin/sleep 1" ); //$NON-NLS-1$ 
            lines.add("done"); //$NON-NLS-1$ 
            Enumeration e = dmLibVector.elements();
            while (e.hasMoreElements())
            {
                File dmFile = (File)e.nextElement();
                try
                {
                    DebugLog.println("C> add "+dmFile.getCanonicalPath()+" to list of files to remove");
                    // single-quote the path so that the shell does not interpret it
                    lines.add("/bin/rm -f '"+dmFile.getCanonicalPath().replace("'", "'\\''")+"'");
                }
                catch (IOException io)
                {
                    // A file whose canonical path cannot be found is left out of the script; the
                    // others are still removed.
                    DebugLog.println("C> IOException while determining the canonical path: "+io.getMessage());
                }
            }

            // concatenate all of the lines...
            String shellOpt2 = null;
            // The lines are joined with " ; " into one command string. For example, "done"
            // followed by one rm line gives "... ; done ; /bin/rm -f '...'".
            Enumeration e1 = lines.elements();
            while (e1.hasMoreElements())
            {
                if (shellOpt2 == null)
                {
                    shellOpt2 = (String)e1.nextElement();
                }
                else
                {
                    shellOpt2 = shellOpt2+" ; "+(String)e1.nextElement();
                }
            }
            
            try
            {
                // The process is not waited on; it must outlive this JVM to do its work.
                Runtime.getRuntime().exec (new String[] {shellString, shellOpt1, shellOpt2});
            }
            catch (IOException io)
            {
                DebugLog.println("C> Problem launching cleanup script: "+io);
            }
        }
    }
    private static void cleanupFiles()
    {
        if (DistMan.installerAccess == null)
        {
            // nothing to do here. Some problem occured before
            // we were doing anything serious
            return;
        }
        
        Vector deleteVector = DistMan.installerAccess.getDeleteFiles();

        // Non-Windows systems delete files directly and return here; only Windows continues to the
        // batch file below.
        if (!DistManUtils.isAnyWindows())
        {
            // delete the dummy jar file created on platforms other than win
            if (dummyJarFile != null && dummyJarFile.exists())
            {
                if (!dummyJarFile.delete())
                {
                    ClientLog.println("C> Failed to delete jar: "+dummyJarFile.getName());
                }
            }
    
            // on unixes, blindly delete
            if (deleteVector != null)
            {
                Enumeration e = deleteVector.elements();
                while(e.hasMoreElements())
                {
                    File deleteFile = (File)e.nextElement();
                    if (deleteFile.exists())
                    {
                        if (!deleteFile.delete())
                        {
                            ClientLog.println("C> Failed to delete file: "+deleteFile.getName());
                        }
                    }
                }
            }
    
            InstallerPanelManager ipm = DistMan.installerAccess.getInstallerPanelManager();
            TempFilesUtils tfu = DistMan.installerAccess.getTempFilesUtils();
            
            if (tfu == null)
            {
                return;
            }
            
            // The temporary directory is emptied only when there is no panel manager or the last
            // panel is showing. Subdirectories go through FileUtil.delete, files that resist
            // deletion are marked deleteOnExit, and the final directory delete quietly fails if
            // anything remains.
            if (ipm == null || ipm.currentInstallerPanelIsLast())
            {
                File tmpFilesDir = tfu.getTempFilesDir();
                if (tmpFilesDir == null)
                {
                    return;
                }
                File[] tmpFiles = tmpFilesDir.listFiles();
                if (tmpFiles == null)
                {
                    return;
                }
                for(int i = 0; i < tmpFiles.length; i++)
                {
                    File tempFile = tmpFiles[i];
                    if (tempFile.isDirectory())
                    {
                        FileUtil.delete(tempFile);
                    }
                    else if (!tempFile.delete())
                    {
                        tempFile.deleteOnExit();
                    }
                }
                tmpFilesDir.delete();
            }
            
            return;
        }

        // On Windows, launch the cleanup batch file in a separate process.
        File batFile = DistMan.installerAccess.getStandardLocation("cleanupBatchFile");
        String batFileString = (String)DistMan.installerAccess.getInstallVar("distman/install/cleanupscript");     
        if (batFileString != null)
        {
            File cleanupBat = new File(batFileString);
            if (cleanupBat.exists())
            {
                batFile = cleanupBat;
            }
        }
        ClientLog.println("C> see if batFile "+(batFile == null ? "NULL" : batFile.getAbsolutePath())+" exists ");
        if (batFile == null ||
            !batFile.exists())
        {
            return;
        }

        // Must be assigned before makeShort, which depends on it.
        iwH = DistMan.installerAccess.createWindowsHelper();

        // Try the 8.3 name of the batch file
        String shortBat = makeShort(batFile.getAbsolutePath());
        // A null short name falls back to the absolute path, unquoted.
        if (shortBat == null)
        {
            shortBat = batFile.getAbsolutePath();
        }

        ClientLog.println("C> execute batch file "+shortBat);
        StringBuffer sb = new StringBuffer();
        // START treats its first quoted argument as the window title. The random suffix from 0 to
        // 999999 varies that title between runs, and /B runs the batch without opening a new
        // window.
        sb.append("\"sagcleanup"); // window title for START
        Random r = new Random();
        sb.append(Integer.toString(r.nextInt(1000000)));
        sb.append("\"");
        String[] commands = {"CMD.EXE", "/C", "START", sb.toString(), "/B", shortBat};
        DebugLog.print("WC> Launch ");
        for (int i = 0; i < commands.length; i++)
        {
            DebugLog.print(commands[i]+" ");
        }
        DebugLog.println("");
        
        try
        {
            // The batch file runs with C:\ as its working directory and is not waited on; a launch
            // failure is only logged.
            Runtime.getRuntime().exec(commands, null, new File("C:\\"));
        }
        catch (IOException e)
        {
            //write out the exception but do not error out
            DebugLog.println(1, "WC> IOException when running command: "+e);
        }
    }

    /**
     * Return a win32 8.3 representation of the pathname
     */
    static String makeShort(String path)
    {
        // Without a windows helper, just quote the path
        if (iwH == null)
        {
            // Quoting keeps a path with spaces as a single argument for START.
            return "\""+path+"\"";
        }
        return iwH.getShortPathName(path);
    }
    
    /**
     * Shuts down the debug log and then deletes the active temporary files; unlike cleanup(), it
     * does not remove the temporary directories.
     */
    public static class CleanupShutdownHook extends Thread
    {
        @Override
        public void run()
        {
            shutdownDebugLog();
            
            if (DistMan.installerAccess != null)
            {
                TempFilesUtils tfu = DistMan.installerAccess.getTempFilesUtils();
                if (tfu != null)
                {
                    tfu.deleteActiveFiles();
                }
            }
        }
    }

    /**
     * Used instead of System.exit: disposes the visible frames.
     */
    private static void systemExit(int eCode)
    {
        // Only if we're not in console mode (the silent switch does
        // not count), then make a best-effort to dispose any frames
        // so that the GUI will be removed
        if (DistMan.installerAccess != null &&
            !DistMan.installerAccess.isConsoleInstall())
        {
            // Frames are disposed later on the Swing event thread, and only visible ones; this
            // does not itself end the JVM.
            Runnable r = new Runnable()
            {
                @Override
                public void run()
                {
                    Frame [] tempFrames = Frame.getFrames();
                    for (int i = 0; i < tempFrames.length; i++)
                    {
                        if (tempFrames[i].isVisible())
                        {
                            tempFrames[i].dispose();
                        }
                    }
                }
            };
            SwingUtilities.invokeLater(r);
        }
    }

    /**
     * Stays null until exit(int) has run; afterwards it returns the stored code.
     */
    public static Integer getExitCode()
    {
        if (exitCode == null)
        {
            return null;
        }
        return exitCode.intValue();
    }

    private static void shutdownDebugLog()
    {
        // Logs are erased only when there are no errors at any level, a stricter test than
        // numErrorsRegistered, and the log is temporary; with no installer access the logs are
        // kept.
        boolean eraseLogs = false;
        if (DistMan.installerAccess != null)
        {
            Vector errorsVector = DistMan.installerAccess.getInstallerErrors();
            if (errorsVector.size() == 0 &&
                    DebugLog.isTmpDebugLog())
            {
                // if there were no errors and the debug log is only
                // a temporary one, we do not keep the log.
                eraseLogs = true;
            }
        }
        DebugLog.shutdown(eraseLogs);
    }

    /**
     * Maps exit code 0 to debug level 16 and any other code to 12, matching the stack-trace level
     * chosen in exit(int).
     */
    private static int eCodeDebug(int eCode)
    {
        return (eCode == 0 ?
                16 :
                12);
    }
}
