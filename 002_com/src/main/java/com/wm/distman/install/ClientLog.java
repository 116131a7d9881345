package com.wm.distman.install;

import java.util.HashSet;
import java.util.Set;

/**
 * Client side logging.  The message parts are joined and handed to
 * DebugLog: println/print at the verbose level (as DebugLog.println),
 * error, warning and notice at their severities.
 */
public class ClientLog
{
    /** messages already logged by println(false, ...) */
    private static Set<String> doneSet = new HashSet<String>();

    public static void println( String ... messages ) { log(DebugLog.SEVERITY_INTERNAL, true, messages); }

    /** with repeat false a message that was logged before is not logged again */
    public static void println( boolean repeat, String ... messages )
    {
        String msg = join(messages);
        synchronized (doneSet) {
            if (!doneSet.add(msg) && !repeat)
                return;
        }
        DebugLog.debug(DebugLog.SEVERITY_INTERNAL, msg, true);
    }

    /** levels below 10 count from SEVERITY_CRITICAL, as in DebugLog.println(int,String) */
    public static void println( int level, String ... messages )
    {
        log(level < DebugLog.SEVERITY_CRITICAL ? level + DebugLog.SEVERITY_CRITICAL : level, true, messages);
    }

    public static void print( String ... messages ) { log(DebugLog.SEVERITY_INTERNAL, false, messages); }

    public static void error( String ... messages ) { log(DebugLog.SEVERITY_ERROR, true, messages); }

    public static void warning( String ... messages ) { log(DebugLog.SEVERITY_WARNING, true, messages); }

    public static void notice( String ... messages ) { log(DebugLog.SEVERITY_NOTICE, true, messages); }

    private static void log( int severity, boolean newline, String ... messages )
    {
        DebugLog.debug(severity, join(messages), newline);
    }

    private static String join( String ... messages )
    {
        if (messages == null)
            return "null";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < messages.length; i++)
            sb.append(messages[i]);
        return sb.toString();
    }
}
