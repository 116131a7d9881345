package com.zallador.is.log;

import com.wm.util.JournalLogger;

/**
 * Called to log a message. The logging facility might do a translation of the severity we pass,
 * so we might want to guarantee the value we pass. Only the severity can be customized- the set of properties
 * that make up a journal log message id set in stone, so we specify all of the values passed to JournalLogger here
 * to avoid inadvertently passing a different value.  
 */
public class Log {
  /**
   * @param severity Severity of the message (0 critical to 4 debug).
   * @param msg Message to log.
   * @param args Message arguments.
   * @return always true
   */
  public static boolean log(int severity, Message msg, Object... args) {
    // note that major is a facility not a severity - the names kind of imply a different meaning here.
    JournalLogger.log(msg.getID().getMinor(), msg.getID().getMajor(), severity, args);
    // Always returns true, so the call can be used where a boolean expression is expected.
    return true;
  }

  /**
   * Shortcut for critical message log.
   *
   * @param msg Message to log.
   * @param args list of arguments cooresponding to action text.
   * @return always true
   */
  public static boolean critical(Message msg, Object ... args) {
    // Severity codes run from 0 (critical) through 4 (debug), the range described on log().
    return log(0, msg, args);
  }

  /**
   * Shortcut for error log
   *
   * @param msg Message to log.
   * @param args list of arguments cooresponding to action text.
   * @return always true
   */
  public static boolean error(Message msg, Object ... args) {
    return log(1, msg, args);
  }

  /**
   * Shortcut for warning log.
   *
   * @param msg Message to log.
   * @param args list of arguments cooresponding to action text.
   * @return always true
   */
  public static boolean warn(Message msg, Object ... args) {
    return log(2, msg, args);
  }

  /**
   * Shortcut for info log.
   *
   * @param msg Message to log.
   * @param args list of arguments cooresponding to action text.
   * @return always true
   */
  public static boolean info(Message msg, Object ... args) {
    return log(3, msg, args);
  }
  
  public static boolean debug(Message msg, Object ... args) {
	    return log(4, msg, args);
  }
  
  /**
   * Unlike the Message overloads, this writes the raw string under a fixed id rather than a
   * message id.
   */
  public static boolean debug(String msg) {
    JournalLogger.logDebug(9999,0, msg);
	  return true;
  }
  
  /**
   * Arguments are passed through as they are, under the same fixed id as debug(String).
   */
  public static boolean trace(Object ... args) {
    JournalLogger.logDebugPlus(9999,0, args);
  	  return true;
  }
}
