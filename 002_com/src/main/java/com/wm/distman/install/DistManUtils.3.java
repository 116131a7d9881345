package com.wm.distman.install;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Static helpers for the installer.
 */
public class DistManUtils
{
  protected static String os = null;

  public static String msg(ResourceBundle rb, String key, String arg1, String arg2, String arg3) {
    if (arg1 == null) arg1 = "";
    if (arg2 == null) arg2 = "";
    if (arg3 == null) arg3 = "";
    return msg(rb, key, new String[] {arg1, arg2, arg3});
  }

  public static String msg(ResourceBundle rb, String key, String arg1, String arg2, String arg3, String arg4) {
    if (arg1 == null) arg1 = "";
    if (arg2 == null) arg2 = "";
    if (arg3 == null) arg3 = "";
    if (arg4 == null) arg4 = "";
    return msg(rb, key, new String[] {arg1, arg2, arg3, arg4});
  }

  public static Object constructObject(ClassLoader classLoader, String className, Class[] argClasses, Object[] args) {
    return constructObject(classLoader, className, argClasses, args, false);
  }

  public static Object constructObject(ClassLoader classLoader, String className, Class[] argClasses, Object[] args, boolean ignoreException) {
    GetClassThread gCT = new GetClassThread(className, true, classLoader);
    gCT.start();
    try { gCT.join(); } catch (InterruptedException e) {}
    Class c = gCT.getTheClass();

    if (c == null) {
      DebugLog.println ("DMU> Having problems creating object for " + className);
      return null;
    }
    return constructObject(c, argClasses, args);
  }

  public static Object constructObject(Class c, Class[] argClasses, Object[] args) {
    Object returnObj = null;

    try {
      returnObj = c.getConstructor(argClasses).newInstance(args);
    }
    catch (NoSuchMethodException nsme) {
      DistMan.installerAccess.registerError(new InstallerError("Installer", 0, "DistManUtils: NoSuchMethodException: " + nsme.getMessage()));
      DebugLog.println ("DMU> NoSuchMethodException: " + nsme.getMessage());
      Cleanup.printStackTrace(nsme, "DMU> ");
    }
    catch (InstantiationException ie) {
      DistMan.installerAccess.registerError(new InstallerError("Installer", 0, "DistManUtils: InstantiationException: " + ie.getMessage()));
      DebugLog.println ("DistManUtils: InstantiationException: " + ie.getMessage());
      Cleanup.printStackTrace(ie, "DMU> ");
    }
    catch (IllegalAccessException iae) {
      DistMan.installerAccess.registerError(new InstallerError("Installer", 0, "DistManUtils: IllegalAccessException: " + iae.getMessage()));
      DebugLog.println ("DistManUtils: IllegalAccessException: " + iae.getMessage());
      Cleanup.printStackTrace(iae, "DMU> ");
    }
    catch (InvocationTargetException ite) {
      DistMan.installerAccess.registerError(new InstallerError("Installer", 0, "DistManUtils: InvocationTargetException: " + ite.getMessage()));
      DebugLog.println ("DistManUtils: InvocationTargetException: " + ite.getMessage());
      Cleanup.printStackTrace(ite, "DMU> ");
    }

    return returnObj;
  }

  public static Object invokeMethod(String methodName, Class[] argClasses, Object o, Object[] args) {
    return invokeMethod(methodName, argClasses, o, args, false);
  }

  public static Object invokeMethod(String methodName, Class[] argClasses, Object o, Object[] args, boolean ignoreNoSuchMethod) {
    Object returnObject = null;

    try {
      Method m = o.getClass().getMethod(methodName, argClasses);
      returnObject = m.invoke(o, args);
    }
    catch (NoSuchMethodException nsme) {
      if (! ignoreNoSuchMethod) {
        DebugLog.println ("DMU> NoSuchMethodException: " + nsme.getMessage());
        Cleanup.printStackTrace(nsme, "DMU> ");
      }
    }
    catch (SecurityException se) {
      DebugLog.println ("DMU> SecurityException: " + se.getMessage());
      Cleanup.printStackTrace(se, "DMU> ");
    }
    catch (IllegalAccessException iae) {
      DebugLog.println ("DMU> IllegalAccessException: " + iae.getMessage());
      Cleanup.printStackTrace(iae, "DMU> ");
    }
    catch (IllegalArgumentException iae) {
      DebugLog.println ("DMU> IllegalArgumentException: " + iae.getMessage());
      Cleanup.printStackTrace(iae, "DMU> ");
    }
    catch (InvocationTargetException ite) {
      DebugLog.println ("DMU> InvocationTargetException: " + ite.getMessage());
      Cleanup.printStackTrace(ite, "DMU> ");
    }

    return returnObject;
   }

  public static Object[] execCommand(String command, String[] envp, boolean waitFor) throws IOException, InterruptedException {
    return execCommand(new String[]{command}, envp, waitFor);
  }

  public static Object[] execCommand(String command, String[] envp, boolean waitFor, File workingDir) throws IOException, InterruptedException {
    return execCommand(new String[]{command}, envp, waitFor, workingDir);
  }

  public static Object[] execCommand(String[] command, String[] envp, boolean waitFor) throws IOException, InterruptedException {
    return execCommand(command, envp, waitFor, 1000000L, 50000000L);
  }

  public static Object[] execCommand(String[] command, String[] envp, boolean waitFor, File workingDir) throws IOException, InterruptedException {
    return execCommand(command, envp, waitFor, workingDir, 1000000L, 50000000L);
  }

  public static Object[] execCommand(String[] command, String[] envp, boolean waitFor, long maxReadChars, long maxRunChars) throws IOException, InterruptedException {
    return execCommandInternal(command, envp, waitFor, null, null, null, maxReadChars, maxRunChars, null, null);
  }

  public static Object[] execCommand(String[] command, String[] envp, boolean waitFor, File workingDir, long maxReadChars, long maxRunChars) throws IOException, InterruptedException {
    return execCommandInternal(command, envp, waitFor, workingDir, null, null, maxReadChars, maxRunChars, null, null);
  }

  public static Object[] execCommand(String[] command, String[] envp, boolean waitFor, File stdOutFile, File stdErrFile) throws IOException, InterruptedException {
    return execCommand(command, envp, waitFor, stdOutFile, stdErrFile, 1000000L, 50000000L);
  }

  public static Object[] execCommand(String[] command, String[] envp, boolean waitFor, File workingDir, File stdOutFile, File stdErrFile) throws IOException, InterruptedException {
    return execCommand(command, envp, waitFor, workingDir, stdOutFile, stdErrFile, 1000000L, 50000000L);
  }

  public static Object[] execCommand(String[] command, String[] envp, boolean waitFor, File stdOutFile, File stdErrFile, long maxReadChars, long maxRunChars) throws IOException, InterruptedException {
    return execCommandInternal(command, envp, waitFor, null, stdOutFile, stdErrFile, maxReadChars, maxRunChars, null, null);
  }

  public static Object[] execCommand(String[] command, String[] envp, boolean waitFor, File workingDir, File stdOutFile, File stdErrFile, long maxReadChars, long maxRunChars) throws IOException, InterruptedException {
    return execCommandInternal(command, envp, waitFor, workingDir, stdOutFile, stdErrFile, maxReadChars, maxRunChars, null, null);
  }

    /**
     * Writes the single file as stdout or stderr, depending on fileStdOut.
     */
  public static Object[] execCommand(String[] command, String[] envp, boolean waitFor, boolean fileStdOut, File stdFile, long maxReadChars, long maxRunChars) throws IOException, InterruptedException {
    return execCommand(command, envp, waitFor, fileStdOut? stdFile : null, fileStdOut? null: stdFile, maxReadChars, maxRunChars);
  }

    /**
     * Writes the single file as stdout or stderr, depending on fileStdOut.
     */
  public static Object[] execCommand(String[] command, String[] envp, boolean waitFor, File workingDir, boolean fileStdOut, File stdFile, long maxReadChars, long maxRunChars) throws IOException, InterruptedException {
    return execCommand(command, envp, waitFor, workingDir, fileStdOut? stdFile : null, fileStdOut? null: stdFile, maxReadChars, maxRunChars);
  }
 

  public static int execCommand(String[] command, String[] envp, InputStreamRunnable stdOutRunnable, 
                                InputStreamRunnable stdErrRunnable) throws IOException, InterruptedException {
    return execCommand(command, envp, null, stdOutRunnable, stdErrRunnable);
  }

  public static int execCommand(String[] command, String[] envp, File workingDir, 
                                InputStreamRunnable stdOutRunnable, 
                                InputStreamRunnable stdErrRunnable) throws IOException, InterruptedException {
    if (stdOutRunnable != null && stdErrRunnable != null) {
        if (stdOutRunnable == stdErrRunnable) {
            ClientLog.warning("DMU> execCommand: stdOutRunnable == stdErrRunnable, aborting");
        } else {
            Object[] o = execCommandInternal(command, envp, true, workingDir, null, null, -1, -1, stdOutRunnable, stdErrRunnable);
            return ((Integer)o[0]).intValue();
        }
    } else {
      ClientLog.warning("DMU> execCommand: stdOutRunnable or stdErrRunnable is null, aborting");
    }
    return -1;
  }


  protected static Object[] execCommandInternal(final String[] command, final String[] envp, 
                                  boolean waitFor, final File workingDir,
                                  File stdOutFile, File stdErrFile, 
                                  long maxReadChars, long maxRunChars,
                                  InputStreamRunnable stdOutRunnable, InputStreamRunnable stdErrRunnable) throws IOException, InterruptedException {
    if (command == null) return null;
    int returnVal = 0;
    boolean customReaders = false;

    // run a command
    DebugLog.print(9, "DMU> execCommandInternal (" + command[0] + ")");    
    if (command.length > 1) {
      DebugLog.println(9, ",args: ");
    }
    else {
      DebugLog.println(9,"");
    }
    for (int i = 1; i < command.length; i++) {
      DebugLog.println(9, "arg " + Integer.toString(i) + " : " + command[i]);
    }
    
    if (!waitFor) {
      DebugLog.println ("DMU> Don't wait for the command, spin off a thread");

      // make copies for the thread
      final String[] commandCopy = new String[command.length];
      System.arraycopy(command, 0, commandCopy, 0, command.length);
      final String[] envpCopy = (envp == null) ? null : new String[envp.length];
      if (envp != null) System.arraycopy(envp, 0, envpCopy, 0, envp.length);
      final File workingDirCopy = workingDir;

      Thread t = new Thread(new Runnable() {
	   public void run() {
	     OutputStream os = null;
	     try {
	       Process process = Runtime.getRuntime().exec(commandCopy, envpCopy, workingDirCopy);
	       os = process.getOutputStream();
	       os.flush();
	       os.close();
	       os = null;
	     }
	     catch (IOException io) {
	       DebugLog.println("DMU> io exception: " + io);
	       Cleanup.printStackTrace(io, "DMU> ");
	     }
	     finally {
		safeClose(os);
	     }
	   }
	 });

      t.start();

      DebugLog.println ("DMU> Thread spun off, return null\n");
      return null;
    }

    Process process = null;

    // create new process 
    DebugLog.println ("DMU> Launch process");
    process = Runtime.getRuntime().exec(command, envp, workingDir);

    // no input to process
    DebugLog.println ("DMU> Flush output stream");
    process.getOutputStream().flush();
    DebugLog.println ("DMU> Close output stream");
    process.getOutputStream().close();

    // read output from process
    CommandStreamReader stdOutCSR = null;
    CommandStreamReader stdErrCSR = null;
      
    if (stdOutRunnable == null) {
      // default case: process output is collected by a CommandStreamReader
      stdOutCSR = new CommandStreamReader("stdout", maxReadChars, maxRunChars, stdOutFile);
      stdOutRunnable = stdOutCSR;
    } else { 
      customReaders = true;
    }

    if (stdErrRunnable == null) {
      // default case: process errors are collected by a CommandStreamReader
      stdErrCSR = new CommandStreamReader("stderr", maxReadChars, maxRunChars, stdErrFile);
      stdErrRunnable = stdErrCSR;
    }
      
    stdOutRunnable.setInputStream(process.getInputStream());
    stdErrRunnable.setInputStream(process.getErrorStream());

    Thread stdOutReader = new Thread(stdOutRunnable);
    Thread stdErrReader = new Thread(stdErrRunnable);
    stdOutReader.start();
    stdErrReader.start();

    process.waitFor();
    returnVal = process.exitValue();
    DebugLog.println("DMU> Exit code: " + Integer.toString(returnVal));

    stdOutReader.join();
    stdErrReader.join();

    if (stdOutRunnable.getIOException() != null) {
      throw stdOutRunnable.getIOException();
    }
    if (stdErrRunnable.getIOException() != null) {
      throw stdErrRunnable.getIOException();
    }
    
    // custom readers only get the exit code back
    if (customReaders) {
      return new Object[] {(new Integer(returnVal))};
    } else {
      if (returnVal != 0) {
        ClientLog.warning("DMU> command ", command[0], " returned a non-zero exit code");
        stdOutCSR.logOutput();
        stdErrCSR.logOutput();
      }
      Object[] retVal = new Object[3];
      
      StringBuffer stdOutBuffer = stdOutCSR.getStringBuffer();
      retVal[0] = (stdOutBuffer != null) ? stdOutBuffer.toString() : null;
      
      StringBuffer stdErrBuffer = stdErrCSR.getStringBuffer();
      retVal[1] = (stdErrBuffer != null) ? stdErrBuffer.toString() : null;
      
      retVal[2] = new Integer(returnVal);
      
      return retVal;
    }
  }

  public static Object[] chmod( File file, String mode) {

  if (isAnyWindows()) return null;

    int intMode = -1;
    try { intMode = Integer.parseInt(mode, 8); }
    catch (NumberFormatException e) {}

    if (intMode != -1) {
      chmod(intMode, new File[] {file});
      return new Object[] {new String(""), new String(""), new Integer(0)};
    }

    String chmodLocation = null;
   
    if (isUNIX()) {
      chmodLocation = "/bin/chmod";
    }
    else {
      chmodLocation = "/usr/bin/chmod";
    }

    try {
      return execCommand(new String[] { chmodLocation, mode, file.getAbsolutePath() }, null, true);
    }
    catch (IOException io) {
      Object[] o = new Object[3];
      o[0] = io.toString();
      o[1] = io.toString();
      o[2] = 1;
      return o;
    }
    catch (InterruptedException ie) {
      Object[] o = new Object[3];
      o[0] = ie.toString();
      o[1] = ie.toString();
      o[2] = 1;
      return o;
    }

  }


  /**
   * Tries to set the UNIX permissions of files according to <code>mode</code>.
   * @param mode the UNIX-style permissions, only the owner, group and others bits (at most 0777), e.g.: 0755
   * @param files list of files
   */
  public static boolean chmod(int mode, File[] files) {
    
    if (files==null||files.length==0) {
      return true;
    }

    if (mode>0777) {
      return false;
    }
    
    final int owner = (mode & 0700) >> 6;
    final int group = (mode & 070) >> 3;
    final int others = mode & 07;
    
    final Set<PosixFilePermission> perms = new HashSet<PosixFilePermission>();
    
    if ((owner & 4)>0) {
      perms.add(PosixFilePermission.OWNER_READ);
    }
    if ((owner & 2)>0) {
      perms.add(PosixFilePermission.OWNER_WRITE);
    }
    if ((owner & 1)>0) {
      perms.add(PosixFilePermission.OWNER_EXECUTE);
    }
    if ((group & 4)>0) {
      perms.add(PosixFilePermission.GROUP_READ);
    }
    if ((group & 2)>0) {
      perms.add(PosixFilePermission.GROUP_WRITE);
    }
    if ((group & 1)>0) {
      perms.add(PosixFilePermission.GROUP_EXECUTE);
    }
    if ((others & 4)>0) {
      perms.add(PosixFilePermission.OTHERS_READ);
    }
    if ((others & 2)>0) {
      perms.add(PosixFilePermission.OTHERS_WRITE);
    }
    if ((others & 1)>0) {
      perms.add(PosixFilePermission.OTHERS_EXECUTE);
    }
    
    boolean retVal=true;
    
    for (int i = 0; i < files.length; i++) {
      try {
        Files.setPosixFilePermissions(files[i].toPath(), perms);
      } catch (IOException ioe) {
        ClientLog.warning("DMU> cannot set file permissions ", perms.toString(), " on ", files[i].getAbsolutePath(), ": ",  ioe.getMessage());
      } 
    }
    return true;
  }


  protected static Pattern[] keyValueRE(String[] keyValuePairs) {
    Pattern[] keyValueRE = null;

    if (keyValuePairs != null && keyValuePairs.length > 1) {
      keyValueRE = new Pattern[keyValuePairs.length/2]; // regexp pattern for each key

      for (int i = 0; i < keyValuePairs.length/2; i++) {
        try {
          keyValueRE[i] = Pattern.compile("^\\s*" + keyValuePairs[2*i] + "\\s*=");
        }
        catch (PatternSyntaxException pse) {
          DebugLog.println(0, "Internal error in DistManUtils: " + pse.toString());
        }
      }
    }
    return keyValueRE;
  }

  /**
    Returns a BufferedReader of the requested file, making a best effort to read it
    in the correct encoding.

    @return A buffered reader of file, or null if the file cannot be opened.
    @param file the file to read data from.
  */
  public static BufferedReader openBufferStream(File file) {
    BufferedReader bR = null;
    boolean keepGoing = false;
    // Try UTF-8 first, then ISO8859_1, then the platform default encoding.

    // First try: assume the UTF-8 locale.
    try {
      bR = new BufferedReader(new InputStreamReader(
            new FileInputStream(file), "UTF-8"));
      keepGoing = false;
    }
    catch (UnsupportedEncodingException uee) {
      keepGoing = true;
    }
    catch (FileNotFoundException fnfe) {
      keepGoing = true;
    }

    // Second try: try iso8859-1
    if (keepGoing) {
      try {// read in the file
	bR = new BufferedReader(new InputStreamReader(
	   new FileInputStream(file), "ISO8859_1"));
	keepGoing = false;
      }
      catch (UnsupportedEncodingException uee) {
	keepGoing = true;
      }
      catch (FileNotFoundException fnfe) {
	keepGoing = true;
      }
    }

    // Third try: try the default
    if (keepGoing) {
      try {// read in the file
	bR = new BufferedReader(new InputStreamReader(
	   new FileInputStream(file)));
	keepGoing = false;
      }
      catch (FileNotFoundException fnfe) {
	keepGoing = true;
      }
    }
    return bR;
  }

  public static void processFile(File sourceFile, File targetFile, String[] keyValuePairs) {
    Pattern[] keyValueRE = keyValueRE(keyValuePairs);

    if (! (sourceFile.exists() && sourceFile.canRead())) {
      try {
        DebugLog.println("DMU: Can't read source file " + sourceFile.getCanonicalPath() + " or it doesn't exist");
      }
      catch (IOException io) {
        DebugLog.println("DMU: Exception occurred. The message is \"" + io.getMessage() + "\"");
      }
      return; // can't read source file or no file to modify
    }

    if (targetFile.exists()) {
      try {
        if (!targetFile.canWrite()) {
          DebugLog.println("DMU: Target file " + targetFile.getCanonicalPath() + " exists and can't be overwritten");
          return;
        }
      }
      catch (IOException io) { }
    }
    else {
      try {
        if (!(targetFile.getParentFile().canWrite())) {
          DebugLog.println("DMU: Target file " + targetFile.getCanonicalPath() + " has a parent dir that cannot be overwritten");
          return;
        }
      }
      catch (IOException io) { }
    }

    BufferedReader bR = openBufferStream(sourceFile);

    FileWriter bWr = null;
    // create the stream of the output file
    try { bWr = new FileWriter(targetFile); }
    catch (IOException io) {
      return;
    }

    String line = null;

    try {
      while ((line = bR.readLine()) != null) {
        if (keyValueRE != null) {
          for (int i = 0; i < (keyValueRE.length); i++) {
            Matcher m = keyValueRE[i].matcher(line);
            if (m.find()) {
              line = keyValuePairs[2*i] + "=" + keyValuePairs[2*i+1];
              break;
            }
          }
        }
        bWr.write(line + getLineSeparator());
      }
      // close the input file
      bR.close();
      bR = null;
      bWr.close();
      bWr = null;
    }
    catch (IOException e) {}
    finally {
      safeClose(bR);
      safeClose(bWr);
    }
  }

  public static void sleep (int msec) {
    try { Thread.sleep(msec); }
    catch (InterruptedException e) {}
  }

  public static boolean isRootDir(File file) {
    return (file.getParentFile() == null);
  }

  // find the first existing parent
  public static File firstExistingParent(File file) {
    while (file != null && !file.exists()) {
      file = file.getParentFile();
    }
    return file;
  }

  //
  // This method checks the write permissions of the filename passed to it
  //
  public static boolean writePerm(File file) {
    file = firstExistingParent(file);
    if (file == null) return false;

    return file.canWrite();
  }

  public static boolean writePermDir(File file) {
    if (file.exists() && file.isFile()) {
      return false;           // we're testing for a directory, not a file
    }
    File dir = firstExistingParent(file);
    if (dir == null) {
      return false;       // need a valid dir parent to create directory under
    }
    else if (dir.canWrite()) {
      return true;        // allowed to create directory under this existing parent
    }
    else {
      // Remember the directories that do not exist yet,
      // so that they can be deleted one by one after the test
      File currDirObj = file;
      Vector dirs = new Vector(); // keep track of all required directories
      while (currDirObj != null && !currDirObj.exists()) {
        try { dirs.add(currDirObj.getCanonicalFile()); }
        catch (IOException io) {
          DebugLog.println("DMU: Exception occurred. The message is \"" +
             io.getMessage() + "\"");
        }
        currDirObj = currDirObj.getParentFile();
      }

      boolean canWrite = false;

      Enumeration e;

      if ( !file.mkdirs() ) ClientLog.println("DMU> cannot create directory");


      if (file.exists()) {
        canWrite = file.canWrite();
      }

      // delete all the directories that were created, one by one
      for (e = dirs.elements(); e.hasMoreElements();) {
        // ASSUMPTION: the created directories do not have any files under them
        if ( !((File)e.nextElement()).delete() ) ClientLog.println("DMU> cannot delete file");
      }

      return canWrite;
    }
  }


  public static String getLineSeparator() {
    Properties sysProps = System.getProperties();
    return(sysProps.getProperty("line.separator"));
  }

  public static boolean checkJavaVersion() {
    String javaVersion = System.getProperty("java.specification.version");
    if (javaVersion == null) {
      javaVersion = System.getProperty("java.version");
    }
    return checkJavaVersion(javaVersion);
 }

  public static boolean checkJavaVersion(String javaVersion) {
    // requires at least Java 1.7.
    if (DistManUtils.compareVersions(javaVersion, "1.7") == -1) {
     ClientLog.println(new String[] {
	"DMU> javaversion check fail against ",
	javaVersion}
     );
     return false;
    }
    ClientLog.println(new String[] {
      "DMU> javaversion check success against ",
      javaVersion}
    );
    return true;
  }
  
  public static boolean checkSupportedPlatform() {
    DebugLog.println("DMU> checkSupportedPlatform");
    if (!(isUNIX() || isAnyWindows() || isAS400())) {
      return false;
    }
    DebugLog.println("DMU> supported ...");
    return true;
  }
}
