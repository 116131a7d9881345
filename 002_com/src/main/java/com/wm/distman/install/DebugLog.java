package com.wm.distman.install;

import java.io.BufferedReader;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class handles printing to debug to stdout, stderr, and a file.  The
 * debug output file can changed by calling setDebugLogFile().  Partial 
 * lines can be written to a debug destination using the print(String)
 * method.  If the string written does not end in an end-of-line, it will
 * be appended to the end of the previous line.  A complete line is written
 * using the println() method.  The end of a line is detected when the
 * passed String to print() ends with an end-of-line sequence, or when
 * println() is used.
 *
 * LOG LEVELS:
 * The DebugLog class has several levels that can be set on messages, not
 * just the traditional "INFO", "DEBUG", and "VERBOSE" levels.
 *    SEVERITY_CRITICAL  - Used to indicate a crumpling mess of a problem.
 *                       It occurs in an appropriate exception handling
 *                       method when the error cannot be corrected, and
 *                       will cause the execution of a section of code to
 *                       end abnormally.
 *    SEVERITY_ALERT     - Used to indicate a problem that requires
 *                       immediate attention (without such attention things
 *                       would not continue to execute normally).
 *    SEVERITY_ERROR     - Used to indicate a problem whose effects are local.
 *                       The (sub-)process/(sub-)program continues to execute.
 *    SEVERITY_WARNING   - Used to indicate that something went awry but
 *                       everything will continue to execute normally
 *                       without problem.
 *    SEVERITY_NOTICE    - Used to indicate something to note, but not
 *                       of a problem.
 *    SEVERITY_INFO      - Standard level of messaging used to indicate
 *                       debugging information and installation steps.
 *    SEVERITY_DEBUG     - More verbose messaging used to indicate
 *                       debugging information.
 */
public class DebugLog {
    /** Turns off all logging/printing */
    public static final int SEVERITY_NONE       = -1;
    /** Message label if severity 10 */
    public static final int SEVERITY_CRITICAL   = 10;
    /** Message label if severity 11 */
    public static final int SEVERITY_ALERT      = 11;
    /** Message label if severity 12 */
    public static final int SEVERITY_ERROR      = 12;
    /** Message label if severity 13 */
    public static final int SEVERITY_WARNING    = 13;
    /** Message label if severity 14 */
    public static final int SEVERITY_NOTICE     = 14;
    /** Message label if severity 15 */
    public static final int SEVERITY_INFO       = 15;
    /** Message label if severity 16 */
    public static final int SEVERITY_DEBUG      = 16;
    /** Reserve for later */
    public static final int SEVERITY_RESERVE1   = 17;
    /** Reserve for later */
    public static final int SEVERITY_RESERVE2   = 18;
    /** Message label if severity 19 */
    public static final int SEVERITY_INTERNAL   = 19;

    /**
     * Until setDebugLevel is called, only messages up to info (15) are written.
     */
    public static final int DEFAULT_SEVERITY = SEVERITY_INFO;

    /** True if we are in the middle of installing */
    static boolean isInstaller         = false;
    /** The output stream to the file. */
    private static FileWriter debugFileWriter = null;
    /** The output file. */
    private static File debugTmpFile = null;
    /** The output file in the install dir. This is older. */
    private static File debugInstallDirFile = null;
    /** The perm output file. This is perm. */
    private static File debugPermFile = null;
    /**
     * Messages numbered above this level are buffered while inHeader is true, and dropped after
     * that. SEVERITY_NONE turns all output off.
     */
    private static int debugLvl = DEFAULT_SEVERITY;
    private static boolean debugToErr  = false;
    private static boolean debugToOut  = false;

    /** True if we should still add to the headerVector */
    private static boolean inHeader = true;
    /** The list of messages to be written after we have a debugFile */
    private static Vector headerVector = new Vector();

    /** The list of dirs to be cleaned out if there is some problem */
    private static Vector dirsCreatedVector = new Vector();

    /** Flag to ignore log requests (prevents recursion) */
    private static boolean ignoreLogRequests = false;

    /** Flag to use old or new log file names */
    private static Boolean serverSideNewLogDir = null;

    /** SimpleDateFormat used to print time */
    private static SimpleDateFormat timeStampFormat = new SimpleDateFormat("HH:mm:ss");

    /** Date object for timeStampFormat */
    private static Date timeStampDate = new Date();

    /**
     * HashMap containing value:string pairs for severity prefixes.
     */
    private static HashMap severityMap = new HashMap();
    static {
        /* Strings that will be sent out for different debug severities. */
        severityMap.put( new Integer(SEVERITY_NONE),    "none" );
        // Levels 17 and 18 have no label here and print as numbers.
        severityMap.put( new Integer(SEVERITY_CRITICAL),"critical" );
        severityMap.put( new Integer(SEVERITY_ALERT),   "alert" );
        severityMap.put( new Integer(SEVERITY_ERROR),   "error" );
        severityMap.put( new Integer(SEVERITY_WARNING), "warning" );
        severityMap.put( new Integer(SEVERITY_NOTICE),  "notice" );
        severityMap.put( new Integer(SEVERITY_INFO),    "info" );
        severityMap.put( new Integer(SEVERITY_DEBUG),   "debug" );
        severityMap.put( new Integer(SEVERITY_INTERNAL),"internal" );
    }

    /**
     * Flag to indicate if we should generate a lead-in for our next blast
     * of log messaging.  We do generate a lead in if a message ends
     * with a new-line.
     */
    private static boolean generateLeadIn = true;

    /**
     * Size limit
     */
    private static long logSizeLimit = 250 * 1024 * 1024;
    /**
     * Log size
     */
    private static long logSize = 0;
    /**
     * Controls the usage of rotated logs, how many and when logs are "rotated"
     * -1 is the default, that means one log (whether rotation is on or not)
     * is the usage and there is no number appended one the log file name.
     */
    private static int logRotation = -1;
    /**
     * Default number of rotated logs
     */
    public static final int NUM_ROTATE_LOGS = 10;
    /**
     * Set of debug log files in use.  Used to determine if a log file was in
     * use by this installer instance or if it's a left over from another
     * install.
     */
    private static Set<File> debugLogFileSet = null;

    /**
     * This method is used to "print" to "System.out" the passed message with a
     * new line at the end.  The info will also be printed to the log
     * file.
     */
    public static void println(String output) {
        // SEVERITY_INTERNAL output appears only when the level is 19 or higher; otherwise it is
        // buffered or dropped.
        debugPrint(DebugLog.SEVERITY_INTERNAL, output, null, true);
    }

    /**
     * This method is used to "println" to "System.out" the passed message with a
     * new line at the end at given debug level.  The info will also be printed to the log
     * file.
     */
    public static void println( int printDebugLevel, String output) {
        // Levels below 10 are offsets from SEVERITY_CRITICAL, so 5 becomes 15 (info).
        if (printDebugLevel < DebugLog.SEVERITY_CRITICAL) {
            printDebugLevel += DebugLog.SEVERITY_CRITICAL;
        }
        debugPrint(printDebugLevel, output, null, true);
    }

    /**
     * This method is used to "print" to "System.out" the passed message
     * without a new line at the end.  The info will also be printed to the log
     * file.
     */
    public static void print(String output) {
        debugPrint(DebugLog.SEVERITY_INTERNAL, output, null, false);
    }

    /**
     * This method is used to "print" to "System.out" the passed message
     * without a new line at the end at given debug level.  The
     * info will also be printed to the log file.
     */
    public static void print(int printDebugLevel, String output) {
        // Same level shift as println(int, String): 6 becomes 16 (debug).
        if (printDebugLevel < DebugLog.SEVERITY_CRITICAL) {
            printDebugLevel += DebugLog.SEVERITY_CRITICAL;
        }
        debugPrint(printDebugLevel, output, null, false);
    }

    /**
     * Print the given message at the "info" debug.  If the debug level is at
     * "info" or higher it will be printed to stdout.  The message
     * will also be printed to the debug log.
     *
     * @see #debug(int lvl, String message )
     * @see #debug(String message, boolean addNewLine )
     * @see #debug(int lvl, String message, boolean addNewLine )
     * @see #debug(int lvl, String messagePattern, Object[] arguments, boolean addNewLine )
     */
    public static void debug( String message) {
        debugPrint(DebugLog.SEVERITY_INFO, message, null, true);
    }

    /**
     * Print the given message at the given debug level.
     * @see #debug(String message, boolean addNewLine )
     * @see #debug(int lvl, String message, boolean addNewLine )
     * @see #debug(int lvl, String messagePattern, Object[] arguments, boolean addNewLine )
     */
    public static void debug(int severity, String message) {
        debugPrint(severity, message, null, true);
    }

    /**
     * Print the given message at the "info" debug.  If the debug level is at
     * "info" or higher and current flag
     * not already set to be printed it will be printed to stdout.  The message
     * will also be printed to the debug log.
     *
     * @see #debug(String message )
     * @see #debug(int lvl, String message )
     * @see #debug(int lvl, String message, boolean addNewLine )
     * @see #debug(int lvl, String messagePattern, Object[] arguments, boolean addNewLine )
     */
    public static void debug(String message, boolean addNewLine ) {
        debugPrint(DebugLog.SEVERITY_INFO, message, null, addNewLine);
    }

    /**
     * Print the given message at the given debug level.
     *
     * @see #debug(String message )
     * @see #debug(int lvl, String message )
     * @see #debug(String message, boolean addNewLine )
     * @see #debug(int lvl, String messagePattern, Object[] arguments, boolean addNewLine )
     */
    public static void debug(int severity, String message, boolean addNewLine ) {
        debugPrint(severity, message, null, addNewLine);
    }

    /**
     * Print the given message at the given debug level.  If the debug level is at
     * "info" or higher and current flag
     * not already set to be printed it will be printed to stdout.  The message
     * will also be printed to the debug log.
     *
     * @see #debug(String message )
     * @see #debug(int lvl, String message )
     * @see #debug(String message, boolean addNewLine )
     * @see #debug(int lvl, String message, boolean addNewLine )
     */
    public static void debug(int severity, String messagePattern, Object[] arguments, boolean addNewLine ) {
        debugPrint(severity, messagePattern, arguments, addNewLine);
    }

    /**
     * Print the given message at the given severity level.
     * This method is called by a host of information logging
     * methods in this class.  This method actually prints the string onto
     * the appropriate output(s).
     *
     * @param lvl the severity level associated with this message
     * @param pat the message to be printed to the debug log files
     * @param args an object array used to substitute information into the
     *      message. For Java Doc indicate this is passed into MessageFormat as
     *      argument 1.
     * @param nl if true a new line is appended to the given string, otherwise
     *      the pattern is printed and if another message is printed
     *      immediately the line will continue, unless embedded new lines
     *      exists in the string
     */
    private static void debugPrint(int lvl, String pat, Object[] args, boolean nl) {
        if (debugLvl == SEVERITY_NONE) return;
        String line = null;
        // While setIgnore(true) surrounds a call into DistMan.installerAccess, every message is
        // dropped, so logging triggered by that call cannot re-enter this class.
        if (getIgnore()) {
            if (args != null) {
                line = MessageFormat.format( pat, args );
            } else {
                line = pat;
            }
            return;
        }
        // Outside the installer, while output goes to a temp file, the formatted line is traced
        // through intDebug. line keeps the formatted text so it is not formatted a second time
        // below.
        if (debugTmpFile != null && ! isInstaller) {
            if (args != null) {
                line = MessageFormat.format( pat, args );
            } else {
                line = pat;
            }
            intDebug( "DEBUGTMPFILE, lvl: " + lvl + " output: " + line);
        }

        // if debugLog level is less than messages severity, then put in header
        if (lvl > debugLvl) {
            // if log file is not opened yet.  Add to a header so we can dump to
            // a log out later on.
            if (inHeader) {
                if (line == null) {
                    if (args != null) {
                        line = MessageFormat.format( pat, args );
                    } else {
                        line = pat;
                    }
                }
                // Buffered messages pass through formatLogMessage too, so generateLeadIn is shared
                // between buffered and written text.
                headerVector.add(formatLogMessage(lvl, line, nl));
            }
            return;
        }
        // This runs before every write so a log file exists: a temp file for the first message,
        // later the install-dir file once the install dir is known.
        manageLogs();
        if (line == null) {
            if (args != null) {
                line = MessageFormat.format( pat, args );
            } else {
                line = pat;
            }
        }
        line = formatLogMessage(lvl, line, nl);
        if (debugToOut) {
            System.out.print(line);
        }
        if (debugToErr) {
            debugErr(line, false);
        }
        // A true result means this write crossed the size limit and output moved to a new part.
        // The header call follows that switch.
        if (debugFileWrite(line)) {
            DistManUtils.writeDebugHeader("DL> ", -1, -1, false);
        }
    }

    /**
     * Format the logging message to append the timestamu
     * @param severity the severity for the message
     * @param message the message body to be logged
     * @param addNewLine adds new line to the message
     * @return String with severity and time stapm added
     */
    private static String formatLogMessage(int severity, String message, boolean addNewLine) {
        String eol = DistManUtils.getLineSeparator();

        StringBuffer line = new StringBuffer();
        // A lead-in such as "12:04:05 info " is added only when the previous message ended its
        // line, so partial print() calls join into one line.
        if (generateLeadIn) {
            line.append(getTimeStampString(System.currentTimeMillis()));
            line.append(" ");
            line.append(getStringFromSeverity(severity));
            line.append(" ");
        }
        // use StringBuffer to append message
        line.append(message);
        // append line feed if needed
        if (addNewLine) {
            line.append(eol);
            generateLeadIn = true;
        } else {
            // if message ends (or effectivily ends) with eol, then
            // add time stamu and information to the next log message
            if (message.endsWith(eol)) {
                generateLeadIn  = true;
            } else {
                generateLeadIn = false;
            }
        }
        return line.toString();
    }

    /**
     * Return String representation of time.
     * @param time long  milliseconds represetnation of the time
     * @return String with time represented accordingly
     * to the format defined for timeStampFormat.
     */
    private static String getTimeStampString(long time) {
        // Every call reuses the same shared Date and formatter rather than allocating new ones.
        timeStampDate.setTime(time);
        return timeStampFormat.format(timeStampDate);
    }

    public static String getStringFromSeverity(int severity) {
        Integer severityKey = new Integer(severity);
        // Levels with no label, such as 17 and 18, fall back to the number, so 17 gives "17".
        if (severityMap.containsKey(severityKey)) {
            return (String)severityMap.get(severityKey);
        } else {
            return severityKey.toString();
        }
    }

    /**
     * Return String representation for severity level.
     * @param severity level of severity, if both "fatal" and "critical"
     * is set on the same level, "critical" is the default.
     * @param forSettings true if String needs to represent the severity
     * level as "fatal" and "verbose" rather then "critical" and "internal".
     * @return String representing severity level.
     */
    public static String getStringFromSeverity(int severity, boolean forSettings) {
        // Only 10 and 19 change name for settings; every other level uses the normal label.
        if (forSettings) {
            if (severity == SEVERITY_CRITICAL) {
                return "fatal";
            } else if(severity == SEVERITY_INTERNAL) {
                return "verbose";
            }
        }
        return getStringFromSeverity(severity);
    }

    /**
     * Convert label or number string to severity number.
     * @param label for severity level.
     * @return level of severity that is set for String.
     * @throws NumberFormatException if "label" paramater has invalid
     * number sequence
     */
    public static int getSeverityFromString(String label) throws NumberFormatException{
        // check for case the string is "fatal" or "verbose"
        if (label.equalsIgnoreCase("fatal")) {
            return SEVERITY_CRITICAL;
        } else if(label.equalsIgnoreCase("verbose")) {
            return SEVERITY_INTERNAL;
        }
        // check if label matches value of keys in map
        Integer key;
        // The label lookup ignores case and also accepts "none", which gives SEVERITY_NONE.
        Iterator keys = severityMap.keySet().iterator();
        while(keys.hasNext()) {
            key = (Integer)keys.next();
            if (((String)severityMap.get(key)).equalsIgnoreCase(label)) {
                return key.intValue();
            }
        }
        // check for case label contains number for severity
        int severityNumber = Integer.parseInt(label.trim());
        // A number of 10 or less is added to SEVERITY_CRITICAL, so "5" gives 15. Larger numbers
        // are returned unchanged. Any other text throws NumberFormatException, and label must not
        // be null.
        if (severityNumber <= SEVERITY_CRITICAL) {
            return SEVERITY_CRITICAL + severityNumber;
        }
        return severityNumber;
    }

    /**
     * Call this method to set the log file to where debug output messages
     * should get written.  If null is passed while a permanent log file is
     * in use, logging moves back to the install dir or a temporary file.
     */
    public static void setDebugLogFile(File newDebugLogFile) {
        // A null argument only matters while a permanent file is in use. The log then moves to the
        // install-dir file if one is needed, otherwise to a new temp file.
        if (newDebugLogFile == null) {
            intDebug( "SETDEBUGLOGFILE: CASE 1");
            // first we check if we are currently using a permanent log file.
            // Without one there is nothing to switch away from.
            if (debugPermFile != null) {
                // first we want to know if we are still going to be using
                // the install dir. If we do we will actually create the
                // directories off the top, since we don't want to keep
                // creating them on a line by line basis.
                File newInstallLogDir = newInstallDirLogNeeded();
                if (newInstallLogDir != null) {
                    // Directories are made before the switch so renaming the log into them can
                    // succeed.
                    Vector dirsVector = createDirs(debugInstallDirFile(new File(getInstallDir())));
                    if (dirsVector == null) {
                        return;
                    }
                    String installDir = getInstallDir();
                    File newInstallDirLog = debugInstallDirFile(new File(installDir));
                    try {
                        switchLogs(newInstallDirLog);
                    } catch (Exception e) {
                        debugProblemMessage(e);
                        return;
                    }
                    // State fields change only after a successful switch. On any failure the old
                    // file stays current, and dirsCreatedVector keeps the dirs of the location
                    // still in use.
                    dirsCreatedVector = dirsVector;
                    debugPermFile = null;
                    debugInstallDirFile = newInstallDirLog;
                    debugTmpFile = null;
                    return;
                } else {
                    File newTmpFile = null;
                    try {
                        newTmpFile = debugTmpFile();
                        switchLogs(newTmpFile);
                    } catch (Exception e) {
                        debugProblemMessage(e);
                        return;
                    }
                    debugPermFile = null;
                    debugInstallDirFile = null;
                    debugTmpFile = newTmpFile;
                    return;
                }
            } else {
                return;
            }
        }
        // ok, the user is actually trying to pass in a new debug log file
        // we need to do the following in this order:
        // 1. if this dir does not exist create it and all dirs above
        //    that do not exist
        // 2. move the existing the debugFileOutputStream to this new
        //    places, and create the stream if it does not exist.
        if (debugPermFile != null) {
            // Replacing one permanent file with another moves the logs. switchLogs removes the
            // directories made for the old file.
            intDebug( "SETDEBUGLOGFILE: CASE 2");
            Vector dirsVector = createDirs(newDebugLogFile);
            if (dirsVector == null) return;
            try {
                switchLogs(newDebugLogFile);
            } catch (Exception e) {
                debugProblemMessage(e);
                return;
            }
            dirsCreatedVector = dirsVector;
            debugPermFile = newDebugLogFile;
            return;
        }
        // at this point we know we have the following
        // 1. this is the first time we have ever got a non-null file
        // 2. all debug info that has been generated by this program has
        //    fallen to their default logging places
        // WE want to do the following
        // 1. move the old file to this new file (if possible), in this
        //    case we have to create all the parent dirs
        // 2. null out the old filewriter and create a new filewrite
        if (debugInstallDirFile != null) {
            // The first permanent file takes over from the install-dir log, whose contents move
            // into it.
            intDebug( "SETDEBUGLOGFILE: CASE 3");
            Vector dirsVector = createDirs(newDebugLogFile);
            if (dirsVector == null) return;
            try {
                switchLogs(newDebugLogFile);
            } catch (Exception e) {
                debugProblemMessage(e);
                return;
            }
            dirsCreatedVector = dirsVector;
            debugPermFile = newDebugLogFile;
            debugInstallDirFile = null;
            return;
        }
        if (debugTmpFile != null) {
            // The first permanent file takes over from the temp log, whose contents move into it.
            intDebug( "SETDEBUGLOGFILE: CASE 4: " + newDebugLogFile.getAbsolutePath());
            Vector dirsVector = createDirs(newDebugLogFile);
            if (dirsVector == null) return;
            try {
                switchLogs(newDebugLogFile);
            } catch (Exception e) {
                debugProblemMessage(e);
                return;
            }
            dirsCreatedVector = dirsVector;
            intDebug( "SETDEBUGLOGFILE: set debug Perm File to : " + newDebugLogFile.getAbsolutePath());
            debugPermFile = newDebugLogFile;
            debugTmpFile = null;
            return;
        }
        // With no writer yet, switchLogs just opens the new file.
        intDebug( "SETDEBUGLOGFILE: CASE 5");
        // no log file of any kind is in use yet
        Vector dirsVector = createDirs(newDebugLogFile);
        if (dirsVector == null) return;
        try {
            switchLogs(newDebugLogFile);
        } catch (Exception e) {
            debugProblemMessage(e);
            return;
        }
        dirsCreatedVector = dirsVector;
        debugPermFile = newDebugLogFile;
    }

    /**
     * Get the file object for the current debugfile.  If the debug log
     * is not set, returns null.
     */
    public static File getDebugLogFile() {
        // NOTE: all invocations of this method need to return no matter what.
        // since all the debug writing to the logs is eventually done in this
        // class, if we do not return, we will be looping
        if (debugPermFile != null) {
            intDebug( "GETDEBUGLOGFILE DEBUG PERM: " +
                debugPermFile.getAbsolutePath());
            // The order is permanent, then install dir, then temp; the most specific location set
            // wins.
            return debugPermFile;
        } else if (debugInstallDirFile != null) {
            intDebug( "GETDEBUGLOGFILE INSTALL DIR: " +
                debugInstallDirFile.getAbsolutePath());
            return debugInstallDirFile;
        } else if (debugTmpFile != null) {
            intDebug( "GETDEBUGLOGFILE DEBUG TMP: " +
                debugTmpFile.getAbsolutePath());
            return debugTmpFile;
        }
        intDebug( "GETDEBUGLOGFILE NULL");
        return null;
    }

    /**
     * Return the last (set of) rotated logs.  This could be multiple files
     * if log rotations have been setup.
     * @return File array of debug log file(s), or null if no debug log is set.
     */
    public static File[] getDebugLogFiles() {
        File debugFile = getDebugLogFile();
        if (debugFile == null) {
            return null;
        }
        // return basic debug file if
        // it wasn't yet created
        if (!debugFile.exists()) {
            // return with single element
            intDebug( "getDebugLogFiles: debugFile does not exist");
            return new File[] { debugFile };
        }
        // collect files if required
        List debugFileList = new ArrayList();
        // The walk covers the base file, then _part2 through _part10, and stops at the first name
        // that does not exist. The result may be empty if none of the existing files were opened
        // by this run.
        for (int i=0; i<NUM_ROTATE_LOGS; i++) {
            File rotateFile = rotateLogFile(debugFile, i);
            if (!rotateFile.exists()) {
                // quit after last existing
                // rotated file was found
                intDebug( "getDebugLogFiles: file " + rotateFile.getAbsolutePath() +
                    " does not exist");
                break;
            }
            // add rotated file
            // if it was created by us
            // in this installation process
            if (debugLogFileSet != null && debugLogFileSet.contains(rotateFile)) {
                debugFileList.add(rotateFile);
                intDebug( "getDebugLogFiles: ADD " + rotateFile.getAbsolutePath());
            } else {
                intDebug( "getDebugLogFiles: DO NOT ADD " + rotateFile.getAbsolutePath());
            }
        }
        File[] debugFiles = (File[]) debugFileList.toArray(
                                        new File[debugFileList.size()]);
        return debugFiles;
    }

    /**
     * Get the fileWriter object for the current debugfile.  If the debug log
     * is not set, returns null.
     */
    public static FileWriter getDebugLogFileWriter() {
        return debugFileWriter;
    }

    /**
     * Set the fileWriter object for the current debugfile.
     */
    public static void setDebugLogFileWriter(FileWriter newFileWriter) {
        // Only the writer changes; the file fields and the previous writer are left as they are.
        debugFileWriter = newFileWriter;
    }

    /**
     * The call allows subclasses to reset the debug level
     */
    public static void setDebugLevel(int lvl) {
        // this clears everything so any code that invokes this will
        //    ignore later debugs
        if (lvl == DebugLog.SEVERITY_NONE) {
            // the header vector cleaned out
            headerVector.clear();
            // the header vector is cleaned out, and we exit out, no
            //    more debug
            shutdown(true);
        }
        // Levels 0 to 9 are offsets from SEVERITY_CRITICAL, so 5 becomes 15 (info). SEVERITY_NONE
        // is excluded and stays -1.
        if (lvl < DebugLog.SEVERITY_CRITICAL && lvl > DebugLog.SEVERITY_NONE) {
            lvl += DebugLog.SEVERITY_CRITICAL;
        }
        debugLvl = lvl;
        // at internal level or above, dump the header vector to the log.
        if (lvl >= SEVERITY_INTERNAL) {
            inHeader = false;
            dumpHeaderLog();
        }
    }

    /**
     * The call allows subclasses to get the debug level
     */
    public static int getDebugLevel() {
        return debugLvl;
    }

    /**
     * The call allows the debug info to be put to stderr
     */
    public static void setDebugToErr(boolean debugToErr) {
        DebugLog.debugToErr = debugToErr;
    }

    /**
     * The call to get whether the debug info is put to stderr
     */
    public static boolean getDebugToErr() {
        return debugToErr;
    }

    /**
     * The call allows the debug info to be put to stdout
     */
    public static void setDebugToOut(boolean debugToOut) {
        DebugLog.debugToOut = debugToOut;
    }

    /**
     * Get whether the debug info is put to stdout.
     */
    public static boolean getDebugToOut() {
        return debugToOut;
    }

    /**
     * Write the given string to stderr.  If newLine is true the string is
     * printed using println.
     */
    private static void debugErr(String output, boolean newLine) {
        if (newLine) {
            System.err.println( output );
        } else {
            System.err.print( output );
        }
    }

    /**
     * Write the given string to the current debug log.
     * @return true if the log was rotated during this method
     */
    private static boolean debugFileWrite(String line) {
        boolean rotatedLog = false;
        if (debugFileWriter == null) return false;
        try {
            // Synchronize on debugFileWriter instance variable so we have exclusive access
            // when rotating logs.
            synchronized (debugFileWriter) {
                // The write and flush happen before the size check, so the line that crosses the
                // limit stays in the old part and the next line goes to the new one.
                debugFileWriter.write(line);
                // Flush data to the file from FileWriter's buffer
                debugFileWriter.flush();
                // Increment log size.  Rotation only happens when the
                // configured limit is above 2000.
                logSize += line.length();
                // Rotation is effectively disabled for a limit of 2000 or less, including zero or
                // a negative value. logSize counts characters written, not bytes. The default
                // limit of 250 * 1024 * 1024 is 262,144,000.
                if (logSize > logSizeLimit && logSizeLimit > 2000) {
                    intDebug(("rotateLogs"));
                    rotateLogs(null);
                    logSize = 0;
                    rotatedLog = true;
                }
            }
        } catch (IOException ioe) {
            debugProblemMessage(ioe);
        }
        return rotatedLog;
    }

    /**
     * Prints current stack trace if the current debugging level is at or above
     * "internal" level to the debug log and stdout.
     * @see #printStackTrace(Throwable t, String prependString)
     * @see #printStackTrace(int debugLevel, Throwable t)
     * @see #printStackTrace(int debugLevel, Throwable t, String prependString)
     */
    public static void printStackTrace(Throwable t) {
        printStackTrace(DebugLog.SEVERITY_INTERNAL, t, null);
    }

    /**
     * Prints current stack trace if the current debugging level is at or above
     * "internal" level to the debug log and stdout.
     * @see #printStackTrace(Throwable t)
     * @see #printStackTrace(int debugLevel, Throwable t)
     * @see #printStackTrace(int debugLevel, Throwable t, String prependString)
     */
    public static void printStackTrace(Throwable t, String prependString) {
        printStackTrace(DebugLog.SEVERITY_INTERNAL, t, prependString);
    }

    /**
     * Prints current stack trace if the current debugging level is at or above
     * the given debugging level to the debug log and stdout.
     * @see #printStackTrace(Throwable t, String prependString)
     * @see #printStackTrace(Throwable t)
     * @see #printStackTrace(int debugLevel, Throwable t, String prependString)
     */
    public static void printStackTrace(int printDebugLevel, Throwable t) {
        printStackTrace(printDebugLevel, t, null);
    }

    /**
     * Prints current stack trace if the current debugging level is at or above
     * the given debugging level to the debug log and stdout.
     * @see #printStackTrace(Throwable t, String prependString)
     * @see #printStackTrace(int debugLevel, Throwable t)
     * @see #printStackTrace(Throwable t)
     */
    public static void printStackTrace(int printDebugLevel, Throwable t,
        String prependString) {
        // The level goes to debug unchanged, so 0 to 9 are not shifted here as they are in
        // println.
        if (prependString == null) {
            CharArrayWriter writer = new CharArrayWriter();
            t.printStackTrace(new PrintWriter(writer));
            debug(printDebugLevel, writer.toString());
        } else {
            Cleanup.printStackTrace(t, printDebugLevel, prependString);
        }
    }

    /**
     * Shuts the DebugLog system down.  If eraseLog is true, then the
     * output file is erased.  Otherwise the outputStream is just closed.
     */
    public static void shutdown(boolean eraseLog) {

        // Close failures are ignored. With eraseLog, all three base files and the directories
        // recorded for the current location are removed.
        try {
            if (debugFileWriter != null) {
                debugFileWriter.close();
            }
        } catch (IOException e) { }
        if (eraseLog) {
            if (debugPermFile != null) {
                debugPermFile.delete();
            }
            if (debugInstallDirFile != null) {
                debugInstallDirFile.delete();
            }
            if (debugTmpFile != null) {
                debugTmpFile.delete();
            }
            cleanDirs(dirsCreatedVector);
        }
    }

    /**
     * This is called if we have a problem writing to the debugfile or
     * if we have a new debug file, we either point at the new file
     * or we create one.
     */
    private static void manageLogs() {
        // NOTE: NO DEBUGS IN HERE
        // for explanation see comment in getDebugLogFile()
        // we are using the file already
        if (debugPermFile != null) return;

        // if not using the permfile and we were using the tmpfiles
        if (debugInstallDirFile == null && debugTmpFile == null) {
            // Before any location is chosen, logging starts in a temp file.
            File newTmpFile = null;
            try {
                newTmpFile = debugTmpFile();
                switchLogs(newTmpFile);
            } catch (Exception e) {
                debugProblemMessage(e);
                return;
            }
            debugTmpFile = newTmpFile;
            return;
        }
        // at this point we know we are using a new debug file
        // either the new debugFile is null or it is not
        // if it is null we either go back to the install dir
        // or we use a tmp file
        // if it is not null we can try to use it
        // if we our installdir is not null and we don't have
        // an installdirfile we can go with it

        // first check if we even need a new install dir file
        File newInstallDir = newInstallDirLogNeeded();
        if (newInstallDir == null) return;

        intDebug("NEW INSTALLDIR NEEDED");
        String installDir = getInstallDir();
        File newInstallDirLog = debugInstallDirFile(new File(installDir));

        Vector dirsVector = createDirs(newInstallDirLog);
        if (dirsVector == null) return;
        try {
            switchLogs(newInstallDirLog);
        } catch (Exception e) {
            debugProblemMessage(e);
            return;
        }
        // dirsCreatedVector is replaced only after the move, so a failed switch leaves the old
        // location's dirs recorded.
        dirsCreatedVector = dirsVector;
        debugInstallDirFile = newInstallDirLog;
        debugTmpFile = null;
    }

    /**
     * Switches output from the current log files to the passed in file.
     * If the current log file cannot be read, the created dirs are
     * cleaned up and no switch is performed.
     */
    private static void switchLogs(File newLogFile) throws IOException {
        if (debugLvl == DebugLog.SEVERITY_NONE) return;
        // NOTE: NO DEBUGS IN HERE
        // for explanation see comment in getDebugLogFile()
        boolean cleanDirs = false;
        intDebug( "SWITCHLOGS to " + newLogFile.getAbsolutePath());
        // we are just creating a new log file
        if (debugFileWriter == null) {
            intDebug( "NO LOG YET");
            debugFileWriter = openFileWriter(newLogFile);
            return;
        }

        File readFile = null;

        // Later checks win, so the source is the temp file if set, else the install-dir file, else
        // the permanent file. Directories are cleaned only when a permanent or install-dir file is
        // set; the temp location is never recorded in dirsCreatedVector.
        if (debugPermFile != null) {
            readFile = debugPermFile;
            cleanDirs = true;
        }
        if (debugInstallDirFile != null) {
            readFile = debugInstallDirFile;
            cleanDirs = true;
        }
        if (debugTmpFile != null) {
            readFile = debugTmpFile;
        }

        // If the current file is missing or unreadable, no move happens and the existing writer
        // stays as it is. Switching to the same file is a no-op.
        if (readFile.exists() && readFile.canRead()) {
            if (newLogFile.equals(readFile)) return;
        } else {
            // debug encountered a problem, cannot perform switch
            if (cleanDirs) {
                intDebug( "CLEAN DIRS1<<");
                cleanDirs(dirsCreatedVector);
            }
            return;
        }
        // move all rotated logs along with the current one
        renameLogs(readFile, newLogFile, cleanDirs);

    }

    /**
     * Rename the old log file to the new log file.  If log rotation was
     * enabled for this instance of the installer, then all logs will be
     * renamed.  Otherwise, the current log file is renamed.
     * @param readFile old log file that is being rolled over
     * @param newLogFile new log file that is going to take its place
     * @param cleanDirs true if certain directories are being cleaned up beyond
     *  the logs being rolled over.
     */
    private static void renameLogs(File readFile, File newLogFile,
        boolean cleanDirs) throws IOException {
        // Without rotation only the base file moves. With rotation, index 0 (the base) through
        // index 9 (_part10) are each moved, and renameLog skips any that do not exist.
        if (logRotation == -1) {
            renameLog(readFile, newLogFile);
        } else {
            for (int i = 0; i < NUM_ROTATE_LOGS; i++) {
                File rotateReadFile = rotateLogFile(readFile, i);
                File rotateWriteFile = rotateLogFile(newLogFile, i);
                renameLog(rotateReadFile, rotateWriteFile);
            }
        }
        // The directories created for the previous location are removed only after the logs have
        // moved out. cleanDirs uses File.delete, so a directory that still holds files stays.
        if (cleanDirs) {
            intDebug( "CLEAN DIRS2<<");
            cleanDirs(dirsCreatedVector);
        }
    }

    /**
     * Moves the older debug log to the new one, or copies it and deletes
     * the old log file if the move fails.
     * @param readFile old log file that is being rolled over
     * @param newLogFile new log file that is going to take its place
     */
    private static void renameLog(File readFile, File newLogFile)
        throws IOException {
        if (readFile.exists() && readFile.canRead()) {
            boolean logMoved = false;
            try {
                logMoved = readFile.renameTo(newLogFile);
            } catch (Exception e) {
                intDebug( "MOVE LOG failed: " +  e.getMessage());
            }
            if (!logMoved) {
                intDebug("COPY LOG");
                // The copy path is used when renameTo fails. If the file being copied is the one
                // currently written, the copy writer replaces debugFileWriter and stays open for
                // later output; any other part's writer is closed after the copy.
                boolean currentLog = readFile.equals(rotateLogFile(getDebugLogFile(), logRotation));
                FileWriter copyWriter = openFileWriter(newLogFile);
                if (currentLog) {
                    debugFileWriter.close();
                    debugFileWriter = copyWriter;
                }
                BufferedReader reader = new BufferedReader(new FileReader(readFile));
                String line = null;
                String lineSep = DistManUtils.getLineSeparator();
                // Copying goes line by line, so line endings become the platform separator and a
                // separator is added after the last line.
                while ((line = reader.readLine()) != null) {
                    copyWriter.write(line + lineSep);
                }
                copyWriter.flush();
                reader.close();
                if (!currentLog) {
                    copyWriter.close();
                }
                intDebug("DELETE OLD LOG: " + readFile.getAbsolutePath());
                if (!readFile.delete()) {
                    intDebug("Deleting old log failed!");
                }
            } else {
                intDebug("LOG MOVED");
            }
            intDebug("REMOVE " + readFile.getAbsolutePath() + " from debugLogFileSet");
            intDebug("ADD " + newLogFile.getAbsolutePath() + " to debugLogFileSet");
            // The set must follow the move so getDebugLogFiles still counts the renamed file as
            // written by this run.
            debugLogFileSet.remove(readFile);
            debugLogFileSet.add(newLogFile);

        }
    }

    /**
     * Check if we need an install dir file at this time.  If we do return
     * the dir where the file will be, in none is needed return null.
     */
    private   static File newInstallDirLogNeeded() {
        // NOTE: NO DEBUGS IN HERE
        // for explanation see comment in getDebugLogFile()
        String installDir = getInstallDir();
        // Edit-script and image-writer installs never log into the install dir.
        if (DistMan.installerAccess != null) {
            if (DistMan.installerAccess.isEditScriptInstall() ||
                DistMan.installerAccess.isImageWriterInstall()
            ) {
                installDir = null;
            }
        }
        if (installDir == null) return null;
        File installDirLog = debugInstallDirFile(new File(installDir));
        if (debugInstallDirFile != null) {
        }
        if (debugInstallDirFile != null) {
            // Returns null when already writing to this exact file, so manageLogs does not switch
            // again on every message.
            if (debugInstallDirFile.equals(installDirLog)) return null;
        }
        intDebug("New install dir debug file: " + installDirLog.getAbsolutePath());
        return installDirLog.getParentFile();
    }

    /**
     * Creates a Install Log file name.
     */
    static File debugInstallDirFile(File installDir) {
        // NOTE: NO DEBUGS IN HERE
        // for explanation see comment in getDebugLogFile()

        String installPath = installDir.getAbsolutePath();
        String installLogRoot = installPath;
        // For install dir /opt/x this gives /opt/x/install/logs/installLog.txt in the new layout,
        // or /opt/x/installLog.txt otherwise. An uninstall uses uninstallLog.txt.
        if (newServerDebugLog()) {
            installLogRoot += File.separator + "install" + File.separator + "logs";
        }
        if (isInstaller) {
            return new File(installLogRoot + File.separator +
                "installLog" + ".txt");
        } else {
            return new File(installLogRoot + File.separator +
                "uninstallLog" + ".txt");
        }
    }

    /**
     * Create a temporary debug file in the tempfiles dir.
     */
    private static File debugTmpFile() throws IOException {
        // NOTE: NO DEBUGS IN HERE
        // for explanation see comment in getDebugLogFile()
        TempFilesUtils tempFilesUtils = null;
        // Called from manageLogs before any installer access exists, so it creates the installer
        // access and TempFilesUtils on demand.
        if (DistMan.installerAccess == null) {
            DistMan.installerAccess =
                new InstallerAccess();
        }
        tempFilesUtils = DistMan.installerAccess.getTempFilesUtils();
        if (tempFilesUtils == null) {
            tempFilesUtils = new TempFilesUtils(DistMan.installerAccess);
            DistMan.installerAccess.setTempFilesUtils(tempFilesUtils);
        }
        File tmpDirFile = tempFilesUtils.getTempFilesDir();
        if (tmpDirFile == null) {
            tmpDirFile = tempFilesUtils.newTempFilesDir();
        }
        String tmpDir = tmpDirFile.getAbsolutePath();
        /*
         * Try fixed names with a numeric suffix first and only fall back
         * to createTempFile() if none of them can be created.
         */
        StringBuffer tmpBuffer = new StringBuffer(tmpDir.length()+
            "uninstallLog".length()+".txt".length()+16);
        tmpBuffer.append(tmpDir);
        tmpBuffer.append(File.separator);
        if (isInstaller) {
            tmpBuffer.append("installLog");
        } else {
            tmpBuffer.append("uninstallLog");
        }
        int fixedPart = tmpBuffer.length();
        // The names tried are installLog.txt, installLog1.txt and so on up to installLog999.txt.
        // createNewFile fails when the name exists, so a second run sharing the temp dir takes the
        // next free name.
        for (int tmpCounter=0; tmpCounter < 1000; tmpCounter++) {
            // Reset to the fixed name prefix
            tmpBuffer.delete(fixedPart, tmpBuffer.length());
            if (tmpCounter > 0) {
                tmpBuffer.append(tmpCounter);
            }
            tmpBuffer.append(".txt");
            File tmpFile = new File(tmpBuffer.toString());
            if (tmpFile.createNewFile()) {
                return tmpFile;
            }
        }
        // If all 1000 names are taken, the name comes from createTempFile instead.
        return tempFilesUtils.createTempFile((isInstaller)?"installLog":
                                                 "uninstallLog", ".txt");
    }

    /**
     * Method that determines the proper string to print based on an
     * exception that occurs while writing to a log.
     */
    private static void debugProblemMessage( Exception e) {
        // NOTE: NO DEBUGS IN HERE
        // for explanation see comment in getDebugLogFile()
        if (!(e instanceof IOException)) e.printStackTrace();
        debugProblemMessage(e.getMessage());
    }

    /**
     * Prints the message to stderr on a console install.
     */
    private static void debugProblemMessage( String s) {
        // NOTE: NO DEBUGS IN HERE
        // for explanation see comment in getDebugLogFile()
        if (isConsole()) {
            debugErr( s, true);
        }
    }

    /**
     * Returns whether or not the installer access think we are doing a
     * console install.
     */
    private static boolean isConsole() {
        // NOTE: NO DEBUGS IN HERE
        // for explanation see comment in getDebugLogFile()
        setIgnore(true);
        if (DistMan.installerAccess != null) {
            if (!DistMan.installerAccess.isConsoleInstall()) {
                setIgnore(false);
                return false;
            }
        }
        setIgnore(false);
        return true;
    }

    /**
     * Create the directories needed for the new logging directory.
     * All missing parent dirs of the given path are made.  If there is a
     * problem for ANY reason (say mkdir fails), the dirs created so far are
     * removed and null is returned.
     */
    private static Vector createDirs(File newDebugLogFile) {
        // NOTE: NO DEBUGS IN HERE
        // for explanation see comment in getDebugLogFile()
        if (newDebugLogFile == null) {
            intDebug("CREATEDIRS: NO LOG FILE");
            return null;
        }
        intDebug("CREATEDIRS: " + newDebugLogFile.getAbsolutePath());
        Vector dirsCreated = new Vector();
        // the name says it all
        Vector newVector = createParentDirs(splitPath(newDebugLogFile), dirsCreated);
        if (newVector == null) {
            debugProblemMessage("ERROR: cannot create dirs for log file " + newDebugLogFile.getAbsolutePath());
            return null;
        }
        return newVector;
    }

    /**
     * Creates each missing directory in the list and records it in
     * dirsVector.  Returns null on failure.
     *
     * DO NOT WRITE TO LOG IN HERE!
     */
    private static Vector createParentDirs(File listFiles[], Vector dirsVector) {
        // NOTE: NO DEBUGS IN HERE
        // for explanation see comment in getDebugLogFile()
        intDebug("CREATEPARENT DIRS");
        if (listFiles == null) {
            intDebug("NULL");
            return dirsVector;
        }
        intDebug("LEN: " + listFiles.length);
        for (int i = 0; i < listFiles.length; i++) {
            intDebug("LOOK AT: " + listFiles[i].getAbsolutePath());
            // An existing non-directory on the path aborts, and the dirs made so far are removed.
            // Existing dirs are not recorded, so cleanup never deletes them.
            if (listFiles[i].exists()) {
                // if it exists, and it is not a dir problem
                if (!listFiles[i].isDirectory()) {
                    intDebug("PROB on " + listFiles[i].getAbsolutePath());
                    cleanDirs(dirsVector);
                    return null;
                }
                intDebug("DO NOT ADD " + listFiles[i].getAbsolutePath());
            } else {
                intDebug("DOES NOT EXIST: " + listFiles[i].getAbsolutePath());
                if (!listFiles[i].mkdir()) {
                    intDebug("PROB on " + listFiles[i].getAbsolutePath());
                    cleanDirs(dirsVector);
                    return null;
                }
                intDebug("ADD " + listFiles[i].getAbsolutePath());
                dirsVector.add(listFiles[i]);
            }
        }
        return dirsVector;
    }

    /**
     * Given a Vector, if the Vector in not null, loop thru and clear the
     * dirs.
     *
     * DO NOT WRITE TO LOG IN HERE!
     */
    private static void cleanDirs(Vector dirsVector) {
        // NOTE: NO DEBUGS IN HERE
        // for explanation see comment in getDebugLogFile()
        intDebug("CLEANDIRS:");
        if (dirsVector == null) {
            intDebug("NULL!!!");
            return;
        }
        // Deleting in reverse removes children before parents. The vector is cleared so a later
        // call does not retry the same dirs.
        for (int i = dirsVector.size() - 1; i >= 0; i--) {
            File dir = (File)dirsVector.elementAt(i);
            if (dir != null) {
                intDebug("DELETE DIR: " + dir.getAbsolutePath());
                if (!dir.delete()) {
                    intDebug("Deleting failed!");
                }
            } else {
                intDebug("DIR IS NULL");
            }
        }
        dirsVector.clear();
    }

    /**
     * Breakdown a path into its parent directory segments.  For instance
     * /var/var/testit/testit/test.txt would be broken down into:
     * /var
     * /var/var
     * /var/var/testit
     * /var/var/testit/testit
     *
     * This method is necessary so we can make the path in stages
     */
    private static File[] splitPath(File path) {
        // NOTE: NO DEBUGS IN HERE
        // for explanation see comment in getDebugLogFile()
        if (path == null) return null;
        intDebug("SPLITPATH: " + path.getAbsolutePath());
        Vector retVector = new Vector();
        StringBuffer pathBuffer = new StringBuffer();
        String pathString = path.getAbsolutePath();
        StringTokenizer tokenizer =
            new StringTokenizer(pathString, File.separator);
        File roots[] = File.listRoots();
        boolean unix;
        if (roots.length == 1) {
            unix = true;
        } else {
            unix = false;
        }
        String token;
        int index = 0;
        // StringTokenizer skips empty tokens, so repeated separators collapse.
        while(tokenizer.hasMoreTokens()) {
            token = tokenizer.nextToken();
            intDebug("TOKEN: " + token + " LENN: " + index);
            if (index == 0) {
                if (unix) {
                    pathBuffer.append(File.separator + token);
                } else {
                    pathBuffer.append(token + File.separator);
                }
            } else if (!unix && index == 1) {
                pathBuffer.append(token);
            } else {
                pathBuffer.append(File.separator + token);
            }
            retVector.add(pathBuffer.toString());
            index++;
        }
        // The last segment is the file itself and is dropped. A path with only one segment has no
        // parent to create.
        if (retVector.size() <= 1) return null;
        retVector.removeElementAt(retVector.size() - 1);
        File files[] = new File[retVector.size()];
        index = 0;
        for (Enumeration e = retVector.elements(); e.hasMoreElements(); index++) {
            files[index] = new File((String)e.nextElement());
        }
        return files;
    }

    /**
     * Obtain the installer access's install directrory, or null for an
     * image writer install or when there is no installer access.
     */
    private static String getInstallDir() {
        String installDir = null;
        if (DistMan.installerAccess == null) return null;
        // Ignore is set around the installer-access call so any logging it causes is dropped
        // rather than re-entering this class.
        setIgnore(true);
        if (!DistMan.installerAccess.isImageWriterInstall()) {
            installDir = DistMan.installerAccess.getInstallDir();
        }
        setIgnore(false);
        return installDir;
    }

    /* These functions are added for subclass */
    public static void println( String debugKey, String output) {
    }

    public static void print( String debugKey, String output) {
    }

    public static void updateLogs() {
        // Lets callers move the log into the install dir once it becomes known, without waiting
        // for the next message.
        manageLogs();
    }

    public static String getDebugLog() {
        return null;
    }

    public static void switchDebugFile( FileWriter oldWriter, File oldFile, File newFile) {
    }

    /**
     * Synchronized so a flag set on one thread is seen on others.
     */
    private static synchronized boolean getIgnore() {
        return ignoreLogRequests;
    }

    private static synchronized void setIgnore(boolean value) {
        ignoreLogRequests = value;
    }

    private static void intDebug(String str) {
    }


    /**
     * Determines whether we should use new log locations
     */
    private static boolean newServerDebugLog() {
        // The result is cached for the rest of the run. A first call made before installer access
        // exists caches false.
        if (serverSideNewLogDir != null) {
            return serverSideNewLogDir.booleanValue();
        }
        boolean newLogDir = false;
        setIgnore(true);
        if (DistMan.installerAccess != null) {
            // The new layout applies to uninstalls, and to installs with the newDefaultDebugDir
            // feature enabled.
            if (DistMan.installerAccess.isFeatureEnabled("newDefaultDebugDir") ||
                !DistMan.installerAccess.isInstaller() ) {
                newLogDir = true;
                intDebug("DEBUGLOG: put in the new place");
            }
        }
        setIgnore(false);
        serverSideNewLogDir = new Boolean(newLogDir);
        return newLogDir;
    }

    /**
     * Returns the type of debugLoglocations that debugFileWriter
     * if no log file is set, returns 0
     * if its in the TmpFile, return 1
     * if its in the installDir, return 2
     * if its in the debugPerm, return 3
     */
    public static int debugLogLocationType() {
        // NOTE: NO DEBUGS IN HERE
        if (debugTmpFile != null) return 1;
        if (debugInstallDirFile != null) return 2;
        if (debugPermFile != null) return 3;
        return 0;
    }

    /**
     * Set whether we are still adding debugs to the header.
     */
    public static void setInHeader(boolean setInHeader) {
        inHeader = setInHeader;
    }

    /**
     * When we get to a certain point we print out our buffered messages into
     * our debuglog.
     */
    private static void dumpHeaderLog() {
        debug(SEVERITY_INFO, "DL> dumpHeaderLog, " + headerVector.size() +
            " entries in headerVector");
        for (Enumeration e = headerVector.elements(); 
            e.hasMoreElements(); ) {
            // header entries are already formatted, so no lead-in
            generateLeadIn = false;
            debug(SEVERITY_INFO, (String)e.nextElement(), false);
        }
        headerVector.clear(); 
        debug(SEVERITY_INFO, "DL> dumpHeaderLog done");
    }

    /**
     * Open a writer for the existing log, checking to see if this
     * log exists.
     * @param newLogFile Indicates the log file to open.
     * @return FileWriter produced by the file.
     * @see #setDebugLogFile(File newDebugLogFile)
     * @see #setDebugLogFileWriter(FileWriter newFileWriter)
     */
    private static FileWriter openFileWriter(File newLogFile)
        throws IOException {
        if (newLogFile == null) {
            return null;
        }
        intDebug("OPENFILEWRITER: " + newLogFile.getAbsolutePath());
        // If passed argument is pointing to a directory, create new
        // log file in that directory
        if (newLogFile.isDirectory()) {
            newLogFile = File.createTempFile("saglog", ".txt", newLogFile);
        }
        long existingSize = newLogFile.length();
        StringBuffer headerBuf = null;
        FileWriter fw = null;
        debugLogLocationType();

        // A non-empty existing file is not appended to when the log already lives in the install
        // dir or a permanent file (type 2 or 3) and either the file exceeds the size limit or the
        // level is debug (16) or higher. Otherwise it is appended to with a note.
        // debugLogLocationType still reports the location before this switch, because callers
        // update the file fields only after switchLogs returns.
        if (newLogFile.exists() && existingSize != 0) {
            // Rotate if log directory exists and
            if (debugLogLocationType() >= 2 /* log directory exists */
                && (existingSize > logSizeLimit /* logs get too big */
                || debugLvl >= SEVERITY_DEBUG) /* debug or above */) {
                intDebug("ROTATE, DO NOT APPEND TO: " + newLogFile.getAbsolutePath());
                // rotateLogs closes the current writer and returns the part file to write. It may
                // instead return the original file if the old part could not be deleted.
                newLogFile = rotateLogs(newLogFile);
                fw = new FileWriter(newLogFile);
                if (existingSize > logSizeLimit) {
                    headerBuf = new StringBuffer();
                    headerBuf.append("Log file ");
                    headerBuf.append(newLogFile.getAbsolutePath());
                    headerBuf.append(" already exists, but is larger than ");
                    headerBuf.append(Long.toString(logSizeLimit));
                    headerBuf.append(" rotate logs");
                } else if (debugLvl >= SEVERITY_DEBUG) {
                    headerBuf = new StringBuffer();
                    headerBuf.append("Log file ");
                    headerBuf.append(newLogFile.getAbsolutePath());
                    headerBuf.append(" already exists, but we are at verbose");
                    headerBuf.append(" debugging level, rotate logs");
                }
            } else {
                // Otherwise append to existing log
                intDebug("APPEND TO: " + newLogFile.getAbsolutePath());
                headerBuf = new StringBuffer();
                headerBuf.append("Log file ");
                headerBuf.append(newLogFile.getAbsolutePath());
                headerBuf.append(" already exists, appending to it");
                fw = new FileWriter(newLogFile, true);
            }
        } else {
            // Otherwise create new log file and open writer
            intDebug("DO NOT APPEND TO: " + newLogFile.getAbsolutePath());
            fw = new FileWriter(newLogFile);
        }
        // Every file opened here is recorded. getDebugLogFiles reports only recorded files, so
        // logs left behind by an earlier run under the same names are excluded.
        if (debugLogFileSet == null) {
            // log file set was not initialized yet
            debugLogFileSet = new HashSet<File>();
        }
        intDebug("ADD " + newLogFile.getAbsolutePath() + " to debugLogFileSet");
        debugLogFileSet.add(newLogFile);
        // The note goes through formatLogMessage with a newline, which also sets generateLeadIn so
        // the next message starts with a timestamp.
        if (headerBuf != null) {
            fw.write(formatLogMessage(SEVERITY_INFO, headerBuf.toString(), true));
        }
        return (fw);
    }

    /**
     * Returns true if using TmpFiles, false otherwise
     */
    public static boolean isTmpDebugLog() {
        return (debugTmpFile != null);
    }

    /**
     * Create a rotatingly numbered log file.
     * @param baseFile the file we need to rotate
     * @param logNum the number to add to the file, before
     *      the extension
     */
    public static File rotateLogFile(File baseFile, int logNum) {
        if (baseFile == null) {
            return null;
        }
        // Index 0 or below means the base file itself. Any other index n becomes
        // "<name>_part(n+1)<suffix>": installLog.txt with 1 gives installLog_part2.txt, and with 9
        // gives installLog_part10.txt.
        if (logNum <= 0) {
            // no renaming
            return baseFile;
        }
        String suffix = null;
        String filename = baseFile.getName();
        // Only the last dot splits the suffix, so "a.b.txt" gives "a.b_part2.txt". A name without
        // a dot gets no suffix, so "log" gives "log_part2".
        int suffixIndex = filename.lastIndexOf(".");
        if (suffixIndex != -1) {
            suffix = filename.substring(suffixIndex);
            filename = filename.substring(0, suffixIndex);
        }
        StringBuffer newPathBuf = new StringBuffer();
        File parentFile = baseFile.getParentFile();
        if (parentFile != null) {
            newPathBuf.append(parentFile.getPath());
            newPathBuf.append(File.separator);
        }
        newPathBuf.append(filename);
        newPathBuf.append("_part");
        newPathBuf.append(Integer.toString(logNum + 1));
        if (suffix != null) {
            newPathBuf.append(suffix);
        }
        intDebug("DEBUG LOG ROTATE FOR " + baseFile.getAbsolutePath() +
            " number " + logNum + " is " + newPathBuf.toString());
        return new File(newPathBuf.toString());
    }

    /**
     * Increment the current log rotation number and switch to
     * the rotated log
     * @param logToRotate the log to rotate, if this is not set
     * it will open a new fileWriter on the
     * log number
     * @return File this may be the return value of rotating a new log
     * the logToRotate log not empty, otherwise it is the original logToRotate
     */
    private static File rotateLogs(File logToRotate) throws IOException {
        boolean openLog = false;
        if (logToRotate == null) {
            openLog = true;
            logToRotate = getDebugLogFile();
        }
        if (debugFileWriter != null) {
            debugFileWriter.close();
        }
        // the first rotation starts at number 1
        if (  (logRotation + 1) >= NUM_ROTATE_LOGS) {
            logRotation = 0;
        } else if (logRotation == -1) {
            logRotation = 1;
        } else {
            logRotation++;
        }
        File rotateLogFile = rotateLogFile(logToRotate, logRotation);
        // Names that already exist are skipped. Once the index reaches 9 it wraps to 0 (the base
        // name) and the search stops, so no more than ten names are ever in use.
        while(rotateLogFile.exists()) {
            logRotation++;
            rotateLogFile = rotateLogFile(logToRotate, logRotation);
            if ( (logRotation + 1) >= NUM_ROTATE_LOGS) {
                logRotation = 0;
                rotateLogFile = rotateLogFile(logToRotate, logRotation);
                break;
            }
        }
        intDebug("ROTATE logs up to number: " + logRotation);
        // The chosen name, whether reached by wrapping or reused, is deleted so the new part
        // starts empty instead of being appended to.
        if (rotateLogFile.exists()) {
            rotateLogFile.delete();
        }
        if (rotateLogFile.exists()) {
            StringBuffer debugBuf = new StringBuffer();
            debugBuf.append("DL> ERROR: could not delete ");
            debugBuf.append(rotateLogFile.getAbsolutePath());
            System.err.println(debugBuf.toString());
            // Log should have been rotated and not appended to, however an
            // IO problem prevented it, so keep the original log.
            return logToRotate;
        }
        // openLog is true only when no file was passed in, which is the size-triggered rotation
        // from debugFileWrite. In that case this method opens the new writer itself. When
        // openFileWriter calls it, the caller opens the returned file.
        if (openLog) {
            try {
                debugFileWriter = openFileWriter(rotateLogFile);
            } catch (IOException ioe) {
                StringBuffer debugBuf = new StringBuffer();
                debugBuf.append("DL> ERROR: could not open debug log ");
                debugBuf.append(rotateLogFile.getAbsolutePath());
                debugBuf.append(" :").append(ioe.toString());
                System.err.println(debugBuf.toString());
            }
        }
        return rotateLogFile;
    }

    public static long setLogSizeLimit(String logSizeLimit) {
        if (logSizeLimit == null || "".equals(logSizeLimit)) {
            return getLogSizeLimit();
        }
        long newLogSize = -1;
        long multiplier = 1;
        // A single k or m suffix (either case) scales the number: "5m" gives 5,242,880 and "100k"
        // gives 102,400. A value of 2000 or less set this way turns size rotation off.
        if (logSizeLimit.endsWith("m") || logSizeLimit.endsWith("M")) {
            multiplier = 1024 * 1024;
            logSizeLimit = logSizeLimit.substring(0, logSizeLimit.length() - 1);
        }
        if (logSizeLimit.endsWith("k") || logSizeLimit.endsWith("K")) {
            multiplier = 1024;
            logSizeLimit = logSizeLimit.substring(0, logSizeLimit.length() - 1);
        }
        try {
            newLogSize = Long.parseLong(logSizeLimit);
        } catch (NumberFormatException nfe) {
            // Looks like format of log size is not correct
            return getLogSizeLimit();
        }
        setLogSizeLimit(multiplier * newLogSize);
        return getLogSizeLimit();
    }

    public static void setLogSizeLimit(long newLogSizeLimit) {
        logSizeLimit = newLogSizeLimit;
    }

    public static long getLogSizeLimit() {
        return logSizeLimit;
    }

    public static void closeLogFile() {
        try {
            debugFileWriter.close();
        } catch (IOException e) {
            debugProblemMessage(e);
        }
    }
}
