/*
 * Decides whether the installer or uninstaller can run in the current JVM and, if not, relaunches
 * it under another Java installation. checkJVM drives the flow: it parses the switches with
 * extractArgs, picks console or GUI mode, loads the message bundle into the shared rb field, and
 * compares the class-file major version of DistManMain with this JVM's java.class.version. When
 * the JVM is too old it tries -javaHome, then a jvmhint.prop hint, then asks the user through
 * textDialog. Each attempt calls launchClient, which runs a child JVM, pumps its streams through
 * the nested thread classes and exits with the child's exit code.
 */
package com.wm.distman.install;

import java.awt.Frame;
import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;

import javax.swing.JOptionPane;
import javax.swing.JTextArea;

public class DistManLaunchUtils
{

    /**
     * Chooses the installer or uninstaller main class and class path when checkJVM relaunches, and
     * the dialog titles it shows.
     */
    private boolean install;
    private String [] argv;
    /**
     * Set by checkJVM before any dialog is shown; okDialog and the relaunch messages read it
     * through getResourceBundle, so it must be set before they run.
     */
    private ResourceBundle rb;

    public DistManLaunchUtils(boolean install, String [] argv)
    {
	this.argv = argv;
	this.install = install;
    }

    public void setResourceBundle(ResourceBundle rb)
    {
	this.rb = rb;
    }

    public ResourceBundle getResourceBundle()
    {
	return rb;
    }

    Map extractArgs(String [] argv)
    {
	return extractArgs(argv, "-");
    }

    /**
     * Builds a switch-to-value map from argv. A token starting with prefix becomes a key, and the
     * next token is its value unless that token is also a switch, in which case the value is "".
     * Tokens that are not switches and are not consumed as values are dropped. For example,
     * {"-a","x","-b","-c","y","z"} gives -a=x, -b="", -c=y, and z is ignored. A repeated switch
     * keeps its last value.
     */
    Map extractArgs(String [] argv, String prefix)
    {
	Hashtable ht = new Hashtable();
	if (argv == null)
	    return ht;

	int argvIndex = 0;
	while (argvIndex < argv.length) {
	    String var = null;
	    String val = "";
	    if (argv[argvIndex].startsWith(prefix)) {
		var = argv[argvIndex];
		argvIndex++;
		if (argvIndex < argv.length) {
		    if (!argv[argvIndex].startsWith(prefix)) {
			// The value of the switch is next
			val = argv[argvIndex];
			argvIndex++;
		    }
		}
		ht.put(var, val);
	    } else
		argvIndex++;
	}
	return ht;
    }

    static String getSwitch(Map argsHash, String var)
    {
	return (String)argsHash.get(var);
    }

    /**
     * A switch given with no value maps to "", so it still counts as present; only an absent key
     * gives null.
     */
    boolean isSwitch(Map argsHash, String var)
    {
	String val = getSwitch(argsHash, var);
	return val != null;
    }

    boolean forceUninstall(Map argsHash)
    {
	if (isSwitch(argsHash, "-readUninstallScript") || 
	    isSwitch(argsHash, "-writeUninstallScript") || 
	    isSwitch(argsHash, "-editUninstallScript"))
	    return true;
	return false;
    }

    /**
     * Decides console mode and, on UNIX, sets java.awt.headless whenever the session is treated as
     * console, so that later AWT use does not try to open a display.
     */
    boolean isConsole(Map argsHash)
    {
	// An interactive install on Windows never runs in console mode
	if (isWindows() && isInteractiveInstall(argsHash))
	    return false;

	// Windows and UNIX environments handle console output differently
	if (isSwitch(argsHash, "-console")) {
	    if (!isWindows()) {
		System.setProperty("java.awt.headless", "true");
	    }
	    return true;
	} else if (isWindows()) {
	    return false;
	} else {
	    // Don't assume there's a windowing system available!
	    HeadlessTester ht = new HeadlessTester();
	    ht.start();
	    try { ht.join(); } catch (InterruptedException ie) { }
	    if (ht.getHeadless()) {
		System.setProperty("java.awt.headless", "true");
		return true;
	    } else
		return false;
	}

    }

    /**
     * Returns {major, minor} of the DistManMain class file, or {-1, -1} if it cannot be found or
     * read.
     */
    int[] calcMajMin()
    {
	int[] retVal = new int[2];
	retVal[0] = -1;
	retVal[1] = -1;

	try {
	    retVal = calcMajMinInternal();
	} catch (Exception e) {
	    // do nothing, leave retVal at {-1, -1}
	}

	return retVal;
    }

    /**
     * Reads the class-file header, which is the magic number followed by the minor version and
     * then the major version. That is why index 1 is filled before index 0. A class compiled with
     * major 50 and minor 0 gives {50, 0}.
     */
    int[] calcMajMinInternal() throws IOException
    {
	int[] retVal = new int[2];
	retVal[0] = -1;
	retVal[1] = -1;
	DataInputStream dis = null;
	String dotClassPath = "com.wm.distman.install.DistManMain";
	String slashClassPath = dotClassPath.replace('.', '/');
	StringBuffer sb = new StringBuffer(slashClassPath);
	sb.append(".class");
	// getSystemResourceAsStream is static, so the lookup goes through the system class loader
	// rather than this class's own loader.
	InputStream is = getClass().getClassLoader().
	    getSystemResourceAsStream(sb.toString());
	if (is == null)
	    return retVal;
	dis = new DataInputStream(is);
	try {
	    int magicNumber = dis.readInt();
	    if (magicNumber != 0xcafebabe)
		return retVal;

	    retVal[1] = dis.readUnsignedShort();
	    retVal[0] = dis.readUnsignedShort();
	} finally {
	    dis.close();
	}
	return retVal;
    }

    /**
     * Looks up the InstallerClientMessages bundle for -language and the optional -country, falling
     * back to the JVM default locale. It returns null if no attempt succeeds, and checkJVM aborts
     * in that case.
     */
    ResourceBundle getBundle(Map argsHash)
    {
	Locale customLocale = null;
	ResourceBundle rb = null;

	String lang = getSwitch(argsHash, "-language");
	String country = getSwitch(argsHash, "-country");
	// If the user has specified language, try to use it.
	if (lang != null) {
	    if (country != null)
		customLocale = new Locale(lang, country);
	    else
		customLocale = new Locale(lang);
	}
	// Try the user's requested locale first
	if (customLocale != null) {
	    try {
		rb = ResourceBundle.
		    getBundle("com.wm.distman.install.InstallerClientMessages",
			      customLocale);
	    } catch (Exception e) { }
	}

	// Try again using this JVM's locale
	if (rb == null) {
	    try {
		rb = ResourceBundle.
		    getBundle("com.wm.distman.install.InstallerClientMessages");
	    } catch (Exception e) { }
	}
	// Last attempt with the requested locale
	if (rb == null) {
	    try {
		rb = ResourceBundle.
		    getBundle("com.wm.distman.install.InstallerClientMessages",
			      customLocale);
	    } catch (Exception e) { }
	}
	return rb;
    }

    /**
     * Any of the script-reading or -dumpProductTree switches means the run has no user to prompt.
     */
    boolean isInteractiveInstall(Map argsHash)
    {
	if (isSwitch(argsHash, "-readUninstallScript") ||
	    isSwitch(argsHash, "-readScript") ||
	    isSwitch(argsHash, "-readImageScript") ||
	    isSwitch(argsHash, "-dumpProductTree"))
	    return false;
	return true;
    }

    public String defaultTitle(boolean install)
    {
	return msg(rb, install ? "DistMan.installMainTitle" :
		   "DistMan.uninstallMainTitle");
    }

    /**
     * In console mode it prints the text and reads one line, returning defaultText when the line
     * is empty. In GUI mode it returns whatever the input dialog yields, which is null if the user
     * cancels.
     */
    String textDialog(boolean console, boolean install, String text, 
		      String defaultText, String consolePrompt, int style)
    {
	if (console) {
	    System.out.println("");
	    System.out.println(text);
	    String userInput = getInput(consolePrompt);
	    if ((userInput == null) || userInput.equals(""))
		return defaultText;
	    else 
		return userInput;
	}
	Frame[] tempFrames = Frame.getFrames();
	// Uses the first existing frame as the dialog parent, or none when no frame exists yet.
	Frame parentFrame = (tempFrames.length > 0) ? tempFrames[0] : null;
	String entry = (String)JOptionPane.
	    showInputDialog(parentFrame, formatDialogText(text), 
			    defaultTitle(install), style, 
			    null, null, defaultText);
	return entry;
    }

    void okDialog(boolean console, boolean install, String text, int style)
    {
	if (console) {
	    System.out.println("");
	    System.out.println(text);
	    getInput(msg(getResourceBundle(), "Console.enterToContinue"));
	    return;
	}
	Frame[] tempFrames = Frame.getFrames();
	Frame parentFrame = (tempFrames.length > 0) ? tempFrames[0] : null;
	JOptionPane.showMessageDialog(parentFrame, formatDialogText(text), 
				      defaultTitle(install), style);
    }

    /**
     * Text of 80 or more characters goes into a wrapping, read-only JTextArea so the dialog does
     * not grow too wide. For 170 characters, rows = 170 / 80 + 1 = 3.
     */
    private Object formatDialogText(String text)
    {
	// Don't modify the text if it's null or if it's short enough
	if (text == null)
	    return null;
	if (text.length() < 80)
	    return text;

	// The text is more than 80 characters.  Start wrapping into
	// a JTextArea
	int rows = text.length() / 80 + 1;
	JTextArea tArea = new JTextArea(text, rows, 80);
	tArea.setLineWrap(true);
	tArea.setEditable(false);
	return tArea;
    }

    /**
     * Reads bytes up to and excluding the first newline, so the rest of the input stays available
     * for later prompts. trim also strips a trailing carriage return. The bytes are decoded with
     * the platform default charset.
     */
    private String getInput(String promptString)
    {
	if (promptString != null) {
	    System.out.println("");
	    System.out.print(promptString);
	}
	ByteArrayOutputStream choice = new ByteArrayOutputStream();
	try {
	    // one line: what follows it answers the next question
	    for (int b; (b = System.in.read()) != -1 && b != '\n'; )
		choice.write(b);
	} catch (IOException e) { }
	String tmp = new String(choice.toByteArray());
	return tmp.trim();
    }

    String msg(ResourceBundle rb, String key)
    {
	return msg(rb, key, (String [])null);
    }

    String msg(ResourceBundle rb, String key, String var)
    {
	return msg(rb, key, new String[] {var});
    }

    /**
     * With args, the bundle string is treated as a MessageFormat pattern. A missing key is
     * reported through the DistManUtils.missingResourceError message, with the key as its
     * argument.
     */
    String msg(ResourceBundle rb, String key, String [] args)
    {
	try {
	    if (args == null)
		return rb.getString(key);
	    else
		return MessageFormat.format(rb.getString(key), 
					    (Object[])args);
	} catch (MissingResourceException mre) {
	    return msg(rb, "DistManUtils.missingResourceError", key);
	}
    }

    /**
     * Returns true only when this JVM's class-file major version is at least that of DistManMain.
     * Otherwise it either relaunches, which ends this JVM through launchClient, or exits with
     * status 1. The -checkJVM switch turns it into a probe that prints SUCCESS and the data model,
     * or FAILURE, and then exits.
     */
    boolean checkJVM()
    {
	// Extract some of the switches from the argument vector
	Map argsHash = extractArgs(argv);
	boolean console = isConsole(argsHash);
	ResourceBundle rb = getBundle(argsHash);

	if (rb == null) {
	    StringBuffer sb = new StringBuffer();
	    sb.append("ABORT: Cannot find resources in ");
	    sb.append("com.wm.distman.install.InstallerClientMessages");
	    System.err.println(sb.toString());
	    System.exit(1);
	}

	setResourceBundle(rb);
	// An unknown class version is fatal, because no comparison with the running JVM is possible.
	int[] majMinClient = calcMajMin();
	if (majMinClient[0] == -1) {
	    StringBuffer sb = new StringBuffer();
	    sb.append("ABORT: Cannot determine java version of ");
	    sb.append("com.wm.distman.install.DistManMain");
	    System.err.println(sb.toString());
	    System.exit(1);
	}
	String jvmMajMin = System.getProperty("java.class.version");
	double jvmMajMinDouble = Double.parseDouble(jvmMajMin);
	// java.class.version looks like "52.0", and truncating it gives 52. With DistManMain at major
	// 50, 52 >= 50 passes.
	int jvmMaj = (int)jvmMajMinDouble;
	String jvmJavaHome = System.getProperty("javahome");
	if (jvmJavaHome == null)
	    jvmJavaHome = System.getProperty("java.home");
	String jvmVersion = System.getProperty("java.version");

	if (isSwitch(argsHash, "-checkJVM")) {
	    if (jvmMaj >= majMinClient[0]) {
		System.out.print("SUCCESS ");
		System.out.println(Integer.toString(getJVMDataModel()));
		System.exit(0);
	    } else  {
		System.out.println("FAILURE");
		System.exit(1);
	    }
	}

	if (jvmMaj >= majMinClient[0])
	    return true;

	// We are using the wrong JVM version, which means we need
	// to follow the "DistManInstallMain.relaunch*" message path
	// and either relaunch successfully or abort.
	StringBuffer majMinBuf = new StringBuffer();
	majMinBuf.append(majMinClient[0]);
	majMinBuf.append(".");
	majMinBuf.append(majMinClient[1]);

	// See if the user specified -javaHome DIR at launch.  If
	// they explicitly pass us a directory, we should use it at
	// least once.
	String javaHome = getSwitch(argsHash, "-javaHome");
	if ((javaHome != null) && !javaHome.equals("")) {
	    // launchClient returns only when the launch could not happen, because a started child
	    // makes it exit the JVM. Reaching the next step therefore means this attempt failed.
	    launchClient(install, console, argv, javaHome);
	}

	// We've tried any explicitly requested Java again.  An
	// earlier Java install may have left us a hint (a
	// jvmhint.prop file in INSTALLDIR/install/etc).  Try that.
	String installDir = getSwitch(argsHash, "-installDir");
	if (installDir != null) {	    
	    StringBuffer sb = new StringBuffer(installDir);
	    sb.append(File.separator);
	    sb.append("install");
	    sb.append(File.separator);
	    sb.append("etc");
	    sb.append(File.separator);
	    sb.append("jvmhint.prop");
	    File jvmHintFile = new File(sb.toString());
	    String javaHomeHint = null;
	    if (jvmHintFile.exists()) {
		try {
		    Properties p = new Properties();
		    p.load(new FileInputStream(new File(sb.toString())));
		    javaHomeHint = p.getProperty("jvmHint");
		} catch (IOException ioe) { }
	    }
	    // A hint whose launch fails is deleted, so later runs do not retry a stale Java home.
	    if ((javaHomeHint != null) && 
		!launchClient(install, console, argv, javaHomeHint))
		jvmHintFile.delete();
	}

	// There are just a couple of cases in which the user will not be
	// prompted to manually type the path to an appropriate JRE
	if (!isInteractiveInstall(argsHash) ||
	    (!isRevertInstall(argsHash) && (console && install))) {
	    String msg = msg(getResourceBundle(), 
			     "DistManInstallMain.relaunchNoJavaHome",
			     new String[] {
				 jvmJavaHome, 
				 jvmVersion, 
				 jvmMajMin, 
				 majMinBuf.toString()});
	    if ((javaHome != null) && !javaHome.equals(""))
		msg = msg(getResourceBundle(), 
			  "DistManInstallMain.relaunchBadJavaHome",
			  new String[] {
			      jvmJavaHome, 
			      jvmVersion, 
			      jvmMajMin, 
			      majMinBuf.toString(), 
			      javaHome});
	    if (console && install)
		msg = msg(getResourceBundle(), 
			  "DistManInstallMain.relaunchConsoleInstall",
			  new String[] {
			      jvmJavaHome, 
			      jvmVersion, 
			      jvmMajMin, 
			      majMinBuf.toString()});
	    System.err.println(msg);
	    System.exit(1);
	}

	// OK, we've got the luxury of prompting the user
	// interactively for an appropriate JVM.
	String altJavaHome = null;
	do {
	    // By default, we will use any javaHome previously specified
	    // on the command-line.  If there wasn't a javaHome
	    // specified, simply offer the most important information
	    // to the user
	    String msg = msg(getResourceBundle(), 
			     "DistManInstallMain.relaunchJavaHomeText",
			     new String[] {
				 jvmJavaHome, 
				 jvmVersion, 
				 jvmMajMin, 
				 majMinBuf.toString()});
	    String consolePrompt = 
		msg(getResourceBundle(), "DistManInstallMain.altJavaPrompt");
	    // The previous -javaHome, if any, is offered as the default answer.
	    altJavaHome = textDialog(console, install, msg, 
				     (javaHome == null) ? "" : javaHome,
				     consolePrompt,
				     JOptionPane.QUESTION_MESSAGE);
	    // An empty answer or a cancelled dialog aborts. Otherwise each failed launch goes round
	    // the loop and prompts again.
	    if ((altJavaHome == null) || altJavaHome.equals(""))
		System.exit(1);
	    javaHome = altJavaHome;
	    launchClient(install, console, argv, javaHome);
	} while (altJavaHome != null);
	return false;

    }


    /**
     * Checks that java.io.tmpdir allows writing, reading back and deleting a file. It writes a
     * one-entry jar, reopens it and compares the entry's text. It returns false, after printing a
     * message, at the first step that fails.
     */
    boolean checkJavaTemp() {
        String sTmpDir = System.getProperty("java.io.tmpdir");
        if (sTmpDir == null) {
            System.err.println("Java temporary folder is null!");
            return false;
        }

        String jarTestString = "Test java temp folder for write/read access!";
        String testFileName = "test.txt";

        File tmpDir = new File(sTmpDir);
        File fJar = new File(tmpDir, "testSagInstallerJar" + ".jar");
        JarOutputStream jout = null;
        try {
            FileOutputStream fout = new FileOutputStream(fJar);
            jout = new JarOutputStream(fout);
            JarEntry entry = new JarEntry(testFileName);
            jout.putNextEntry(entry);
            jout.write(jarTestString.getBytes());
            jout.flush();
        } catch (IOException e) {
            System.err.println(new String("Cannot write to java temporary folder \"" + sTmpDir + "\""));
            return false;
        } finally {
            if (jout != null) {
                try {
                    jout.close();
                } catch (IOException ioe) {
                    System.err.println("DMLU> failed to close the OutputStream");
                }
            }
        }

        JarFile jFile = null;
        BufferedReader reader = null;
        try {
            jFile = new JarFile(fJar);
            JarEntry entry = jFile.getJarEntry(testFileName);
            InputStream is = jFile.getInputStream(entry);
            InputStreamReader isr = new InputStreamReader(is);
            reader = new BufferedReader(isr);
            String line;
            line = reader.readLine();
            // Fails if the first line differs from the written text or if any second line exists.
            if (line != null && !line.equals(jarTestString) || ((line = reader.readLine()) != null)) {
                System.err.println("Wrong content of the test file in the test jar! The file may be corrupted.");
                return false;
            }
        } catch (IOException e) {
            System.err.println(new String("Cannot read from java temporary folder \"" + sTmpDir + "\""));
            return false;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ioe) {
                    System.err.println("DMLU> failed to close the Reader");
                }
            }
            if (jFile != null) {
                try {
                    jFile.close();
                } catch (IOException ioe) {
                    System.err.println("DMLU> failed to close the JarFile");
                }
            }
        }
        if (!fJar.delete()) {
            System.err.println("Cannot delete the test jar file!");
            return false;
        }
        return true;
    }

    /**
     * Finds the java executable under javaHome and builds the child command. It returns false if
     * the executable is absent or cannot be started. Once the child runs, this JVM exits with the
     * child's code, so the return of true is reached only if System.exit returns.
     */
    boolean launchClient(boolean install, boolean console, String [] args,
			 String javaHome)
    {
	Map argsHash = extractArgs(args);
	Vector cVector = new Vector();
	String javaExec = null;
	if (isWindows()) {
	    javaExec = 
		new StringBuffer().
		append(javaHome).
		append(File.separator).
		append("bin").
		append(File.separator).
		append("java.exe").toString();
	} else {
	    // Fall back to JAVAHOME/sh/java if JAVAHOME/bin/java is missing
	    javaExec =
		new StringBuffer().
		append(javaHome).
		append(File.separator).
		append("bin").
		append(File.separator).
		append("java").toString();
	    if (!new File(javaExec).exists()) {
		javaExec =
		    new StringBuffer().
		    append(javaHome).
		    append(File.separator).
		    append("sh").
		    append(File.separator).
		    append("java").toString();
	    }
	}

	if (!new File(javaExec).exists())
	    return false;
	
	cVector.add(javaExec);
	cVector.add("-Xmx512m");
	cVector.add("-classpath");
	// The installer reuses this JVM's class path. The uninstaller loads DistMan.jar from the
	// install directory given by -installDir.
	if (install) {
	    cVector.add(System.getProperty("java.class.path"));
	} else {
	    String uninstallDir = getSwitch(argsHash, "-installDir");
	    cVector.add(new StringBuffer().
			append(uninstallDir).
			append(File.separator).
			append("install").
			append(File.separator).
			append("jars").
			append(File.separator).
			append("DistMan.jar").
			toString());
	}
	cVector.add(install? "com.wm.distman.install.DistManInstallMain" :
		    "com.wm.distman.install.DistManUninstallMain");
	// Passes every original argument except -javaHome and the token after it, so the child does
	// not relaunch again. For example, {"-javaHome","/opt/jdk","-console"} forwards only -console.
	for (int i = 0; i < args.length; i++)
	    if (args[i].equals("-javaHome")) {
		// Skip this java switch, as well as the value
		i++;
	    } else {
		cVector.add(args[i]);
	    }
	int retCode = 0;
	try {
	    retCode = launchClient(console, cVector);
	} catch (IOException ioe) {
	    return false;
	}
	System.exit(retCode);
	return true;
    }

    /**
     * Starts the child and drains its stderr and stdout on separate threads, which also keeps the
     * child from blocking on a full pipe. In console mode it forwards this process's stdin to the
     * child. Both readers are joined before waitFor, so all output is written before the exit code
     * returns. An interrupt gives -1.
     */
    int launchClient(boolean console, Vector cVector) 
	throws IOException
    {
	String [] args = new String[cVector.size()];
	for (int i = 0; i < cVector.size(); i++)
	    args[i] = (String)cVector.elementAt(i);
	try {
	    Runtime rT = Runtime.getRuntime();
	    Process p = rT.exec(args);
	    StreamReader err = new StreamReader(p.getErrorStream(),
						console, false);
	    StreamReader stdout = new StreamReader(p.getInputStream(), 
						   console, true);
	    if (console) {
		StreamWriter stdin = new StreamWriter(p.getOutputStream());
		stdin.start();
	    }
	    err.start();
	    stdout.start();

	    err.join();
	    stdout.join();
	    return p.waitFor();
	} catch (InterruptedException ie) {
	    return -1;
	}
    }

    /**
     * Copies this process's stdin to the child in chunks of up to 256 bytes. It closes the child's
     * stdin at end of input, and it stops quietly once the child no longer accepts input.
     */
    public static class StreamWriter extends Thread
    {
	OutputStream os;

	StreamWriter(OutputStream os)
	{
	    this.os = os;
	}

	public void run()
	{
	    byte [] input = new byte[256];
	    try {
		for (int n; (n = System.in.read(input)) != -1; ) {
		    os.write(input, 0, n);
		    os.flush();
		    System.out.println();
		}
		os.close(); // end of input
	    } catch (IOException io) {
		return; // Child process has ceased to need input
	    }
	}
    }

    /**
     * Reads a child stream until end of stream, copying it to System.out or System.err only when
     * echo is set. When echo is off the bytes are still read and then discarded.
     */
    public static class StreamReader extends Thread
    {

	InputStream is;
	boolean stdoutEcho;
	boolean echo;

	StreamReader(InputStream is, boolean echo, boolean stdoutEcho) 
	{
	    this.is = is;
	    this.echo = echo;
	    this.stdoutEcho = stdoutEcho;
	}
	
	public void run()
	{
	    try {
		BufferedInputStream bis = new BufferedInputStream(is);
		byte [] buf = new byte[1024];
		int n;
		while ((n = bis.read(buf)) != -1) {
		    if (echo) {
			if (stdoutEcho)
			    System.out.write(buf, 0, n);
			else
			    System.err.write(buf, 0, n);
		    }
		}
	    } catch (IOException ioe) { }
	}
    }


    /**
     * Starts with headless true and clears it only if the default toolkit and screen size can be
     * obtained. A caught exception, or anything else that ends the thread early, leaves it true.
     */
    public static class HeadlessTester extends Thread
    {

	private boolean headless = false;

	public void run()
	{
	    headless = true;
	    try {
		Toolkit tk = Toolkit.getDefaultToolkit();
		tk.getScreenSize();
	    } catch (Exception he) { 
		return;
	    }
	    headless = false;
	}
	
	public boolean getHeadless()
	{
	    return headless;
	}
    }


    boolean isWindows()
    {
	// Windows is detected by an os.name prefix.
	if (System.getProperty("os.name").startsWith("Windows"))
	    return true;
	return false;
    }

    /**
     * Determine whether we're doing a revert in place, i.e. whether
     * INSTALLDIR/install/products/products holds any .prop files.
     */
    boolean isRevertInstall(Map argsHash) 
    {
	String installDir = getSwitch(argsHash, "-installDir");
	if (installDir == null || "".equals(installDir))
	    return false;
	// The path names products twice, so it is INSTALLDIR/install/products/products.
	File revertDir = 
	    new File(new StringBuffer().
		     append(installDir).
		     append(File.separator).
		     append("install").
		     append(File.separator).
		     append("products").
		     append(File.separator).
		     append("products").
		     append(File.separator).
		     toString());
	if (!revertDir.exists()) 
	    return false;
	String[] contents = revertDir.list();
	if (contents == null) 
	    return false;
	// Any entry whose name ends in .prop counts, whether it is a file or a directory.
	for (int i=0; i<contents.length; i++) 
	    if (contents[i].endsWith(".prop"))
		return true;
	return false;
    }

    /**
     * Sticks "-console" into the argv if it isn't already there.
     *
     * @param argv argument vector
     * @return same argument vector except with "-console" added first
     */
    String [] adjustConsoleArgv(String [] argv)
    {
	// A null argv stays null. If -console is already present, the same array is returned unchanged
	// and nothing is copied.
	if (argv == null)
	    return null;
	int i;
	// See if -console is already there
	for (i = 0; i < argv.length; i++)
	    if ("-console".equals(argv[i]))
		return argv;
	String [] newArgv = new String[argv.length + 1];
	newArgv[0] = "-console";
	for (i = 0; i < argv.length; i++)
	    newArgv[1 + i] = argv[i];

	return newArgv;
    }

    // Returns the JVM data model: 31 on Linux s390, otherwise 32 or 64
    public static int getJVMDataModel()
    {
	// Sources are checked in order: Linux on s390 or s390x is fixed at 31 or 64; then
	// sun.arch.data.model; then com.ibm.vm.bitmode; then whether os.arch contains "64". For
	// example, with neither model property set and os.arch "amd64", the result is 64.
	String model = System.getProperty("sun.arch.data.model");
	String ibmModel = System.getProperty("com.ibm.vm.bitmode");
	String os = System.getProperty("os.name");
	String osArch = System.getProperty("os.arch");

	if (os.equalsIgnoreCase("linux")) {
	    if (osArch.equalsIgnoreCase("s390")) {
		return 31;
	    } else if (osArch.equalsIgnoreCase("s390x")) {
		return 64;
	    }
	}

	if (model == null && ibmModel != null)
		model = ibmModel;

	if (model == null) {
	    if (osArch == null)
		return 32;
	    if (osArch.indexOf("64") != -1)
		return 64;
	    return 32;
	}
	return Integer.parseInt(model);
  }

}
