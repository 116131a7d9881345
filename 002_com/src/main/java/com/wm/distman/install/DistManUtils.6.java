package com.wm.distman.install;
import java.awt.Component;
import java.awt.Font;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Miscellaeous utility methods used by DM classes. Loads the Java properties
 * resource bundle for use by other DM classes as well to maintain a single
 * instance of the properties.
 */
public class DistManUtils {

	static ResourceBundle resourceBundle = null;

	private static class RealOsStreamReader extends Thread {

		InputStream in = null;
		IOException io = null;
		ArrayList lines;

		public RealOsStreamReader(InputStream in) {
			this.in = in;
		}

		public void run() {
			try {
				lines = new ArrayList();
				BufferedReader br = new BufferedReader(new InputStreamReader(in));
				String line;
				while ((line = br.readLine()) != null) {
					if (line.trim().length() > 0) {
						lines.add(line);
					}
				}
				safeClose(br);
			} catch (IOException ioe) {
				io = ioe;
			}
			
		}
		
	};
	
	/**
	 * Read a command stream (stdout or stderr) from an
	 * executing command.
	 * @param is the stream to read from 
	 * @param maxReadChars the maximum number of characters to accept. After this amount
	 * is reached subsequent lines will be ignored
	 * @param maxRunChars the maximum number of characters to read before abandoning
	 * the command. After this amount is reached no more command output will be read
	 * @return a StringBuffer containing the output that was kept
	 * @throws IOException if there was a problem accessing the command's output
	 */
	private static StringBuffer readInputStream(InputStream is,
		long maxReadChars, long maxRunChars)
		throws IOException
	{
		// Create a reader for the input stream
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		StringBuffer sb = new StringBuffer();
		String record = null;
		String lastLine = null;
		long lineChars = 0;
		// Indicates if input is being ignored because too much text has been
		// read from the command
		boolean ignoreInput = false;
		// Read until there's nothing left
		while ((record = br.readLine()) != null) {
			// Track number of characters read
			lineChars += record.length();
			// Stop adding characters to the command output if the limit has
			// been reached
			if (!ignoreInput && maxReadChars >= 0 && lineChars > maxReadChars) {
				DebugLog.println("DMU> command output exceeded " + maxReadChars +
					" characters, skipping output until the end");
				ignoreInput = true;
			}
			// Stop reading if too much text has been read and drop the
			// saved last line
			if (maxRunChars >= 0 && lineChars > maxRunChars) {
				DebugLog.println("DMU> command output exceeded " + maxRunChars +
					" characters, aborting command");
				lastLine = null;
				break;
			}
			if (ignoreInput) {
				// If ignoring all further input simply save the most recent
				// line read instead of keeping track of everything
				lastLine = record;
			}
			else {
				// Record all command output if no limit reached
				DebugLog.println("DMU> execCommand: " + record + "<<");
				sb.append(record + getLineSeparator());
			}
		}
		br.close();
		br = null;
		// If more characters read than maximum append the last output line
		// only
		if (lastLine != null) {
			DebugLog.println("DMU> execCommand append last line: " + lastLine + "<<");
			sb.append(lastLine+getLineSeparator());
		}
		return sb;
	}

	/**
	 * Obtain the 32-bit platform string for the current platform or return the
	 * current platform if there is not 32 bit equivalent
	 */
	public static String get32BitPlatform() {
		String platform = pkgString();

		if (platform == null) {
			return null;
		}

		if (platform.equals("W64")) {
			return "WNT";
		} else if (platform.equals("LNXAMD64")) {
			return "LNX";
		} else {
			return platform;
		}

	}

	private static class CommandStreamReader implements InputStreamRunnable {
		private InputStream is;
		private long maxReadChars;
		private long maxRunChars;
		private FileWriter fw;
		private String type;
		private File outputFile;
		private IOException ioe;
		private StringBuffer sb;
		
		private List<String> prev5KList;
		private int prev5KSize;

		/**
		 * Create a reader for a command stream (stdout or stderr) of an
		 * executing command. The stream itself is set with setInputStream.
		 * @param type the kind of output, used in log messages
		 * @param maxReadChars the maximum number of characters to accept. After this amount
		 * is reached subsequent lines will be ignored
		 * @param maxRunChars the maximum number of characters to read before abandoning
		 * the command. After this amount is reached no more command output will be read
		 * @param outputFile the file to write the output to, or null to keep it in memory
		 * @throws IOException if the output file cannot be opened
		 */
		public CommandStreamReader(String type, long maxReadChars, long maxRunChars, File outputFile)
			throws IOException
		{
			DebugLog.println("DMU> Examine " + type + " output");
			this.is = is;
			this.type = type;
			// Limits below 5K are raised to a fixed minimum
			if (maxReadChars < 5 * 1024) {
				maxReadChars = 6020;
			}
			if (maxRunChars < 5 * 1024) {
				maxRunChars = 6020;
			}
			// Save initial values
			this.maxReadChars = maxReadChars;
			this.maxRunChars = maxRunChars;
			this.outputFile = outputFile;
			// Initialize target file writer and output string buffer
			ioe = null;
			fw = null;
			sb = null;
			if (outputFile != null) {
				fw = new FileWriter(outputFile);
			}
			else {
				sb = new StringBuffer();
			}
			prev5KList = new ArrayList<String>();
			prev5KSize = 0;
		}

		public void setInputStream(InputStream is) {
			this.is = is;
		}

		public InputStream getInputStream() {
			return is;
		}

		public void setIOException(IOException ioe) {
			this.ioe = ioe;
		}

		public IOException getIOException() {
			return ioe;
		}

		public StringBuffer getStringBuffer() {
			return sb;
		}

		public void run() {
			try {
				readCommandStream();
			}
			catch (IOException ioe) {
				this.ioe = ioe;
			}
		}

		/**
		 * Read a command stream (stdout or stderr) from an
		 * executing command.
		 * @throws IOException if there was a problem accessing the command's output
		 */
		private void readCommandStream()
			throws IOException
		{
			// Create a reader for the input stream
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String record = null;
			String lastLine = null;
			long lineChars = 0;
			// Indicates if input is being ignored because too much text has been
			// read from the command
			boolean ignoreInput = false;
			// Read until there's nothing left
			while ((record = br.readLine()) != null) {
				// Track number of characters read
				lineChars += record.length();
				// Stop adding characters to the command output if the limit has
				// been reached
				if (!ignoreInput && lineChars > maxReadChars) {
					DebugLog.println("DMU> command output exceeded " + maxReadChars +
						" characters, skipping output until the end");
					ignoreInput = true;
				}
				// Stop reading if too much text has been read and drop the
				// saved last line
				if (lineChars > maxRunChars) {
					DebugLog.println("DMU> command output exceeded " + maxRunChars +
						" characters, aborting command");
					lastLine = null;
					break;
				}
				if (ignoreInput) {
					// If ignoring all further input simply save the most recent
					// line read instead of keeping track of everything
					lastLine = record;
				}
				else if (fw != null) {
					// Record all command output if available in the target file
					// if there is no max read or run limit reached
					fw.write(record + DistManUtils.getLineSeparator());
				}
				else {
					// Record all command output if no limit reached
					sb.append(record + DistManUtils.getLineSeparator());
				}
			}
			br.close();
			br = null;
			// If more characters read than maximum append the last output line
			// only
			if (lastLine != null) {
				if (fw != null) {
					fw.write(lastLine + DistManUtils.getLineSeparator());
				}
				else {
					sb.append(lastLine + DistManUtils.getLineSeparator());
				}
			}
			// Close and clear output stream if it has been opened
			if (fw != null) {
				fw.close();
				fw = null;
			}
		}

		public void logOutput()
			throws IOException
		{
			if (outputFile != null) {
				// Nothing to log if the output file is missing or empty
				if (!outputFile.exists() || outputFile.length() == 0) {
					return;
				}
			} else {
				if (sb.length() == 0) {
					return;
				}
			}
			
			
			String line;
			if (outputFile != null) {
				BufferedReader br = new BufferedReader(new FileReader(outputFile));
				int charsRead = 0;
				while ((line = br.readLine()) != null) {
					ClientLog.warning("DMU> ", type, " output: ", line);
					charsRead += line.length();
					if (charsRead > 5 * 1024) {
						// Only output about 5K characters of the file
						break;
					}
				}
				br.close();
				return;
			}
			String fullOutputStr = sb.substring(0, sb.length() > 5 * 1024 ? 5 * 1024 : sb.length());
			// Break output into separate lines and log them
			String[] outputLines = fullOutputStr.split("\\r?\\n");
			if (outputLines == null) {
				return;
			}
			for (int i = 0; i < outputLines.length; i++) {
				ClientLog.warning("DMU> ", type, " output: ", outputLines[i]);
			}
		}
	}

	/**
	 * Set the default font for this install.
	 */
	public static Font setDefaultFont(boolean bold, Component comp) {
		IInstallerAccess ina = DistMan.installerAccess;
		if (ina == null) {
			return null;
		}

		Font defaultFont = InstallerDefaultResources.getDefaultFont();
		if (bold) {
			defaultFont = InstallerDefaultResources.getDefaultBoldFont();
		}
		if (defaultFont == null)
			return null;

		if (comp != null) {
			comp.setFont(defaultFont);
		}

		return defaultFont;
	}

	/**
	 * Set the font for this install to be either the default font or the italic
	 * font
	 */
	public static Font setDefaultFontItalicOption(boolean italic, Component comp) {
		Font defaultFont = InstallerDefaultResources.getDefaultFont();
		if (italic) {
			defaultFont = InstallerDefaultResources.getDefaultItalicFont();
		}
		if (defaultFont == null)
			return null;

		if (comp != null) {
			comp.setFont(defaultFont);
		}

		return defaultFont;
	}

	/**
	 * Set the font for this installation.
	 */
	public static Font setDefaultFontBoldSizeOption(boolean bold, int size, Component comp) {
		Font defaultFont = setDefaultFont(bold, comp);
		Font newFont = new Font(defaultFont.getName(), defaultFont.getStyle(),
				size);
		if (newFont == null)
			return null;

		if (comp != null) {
			comp.setFont(newFont);
		}

		return newFont;
	}

	private static Date installationDate;

	public static void writeDebugHeader(String prefix, int oldLevel,
				int newLevel, boolean bSecretsAllowed) {
		SimpleDateFormat formatter = new SimpleDateFormat("EEE MMM d kk:mm:ss zzz yyyy");
		String sDate;
		final int headerLvl = 15;

		if (oldLevel != -1 && newLevel != -1) {
			// Debug lvl was reset, print previous and current levels 
			DebugLog.debug(headerLvl, prefix + "debugging level was switched from level "
					+ DebugLog.getStringFromSeverity(oldLevel, true) + " to level "
					+ DebugLog.getStringFromSeverity(newLevel, true));
		}

		installationDate = new Date();
		sDate = formatter.format(installationDate);
		DebugLog.debug(headerLvl, prefix + "Time: " + sDate);

		// print out the client version
		String sInstClientVersion = calcDisplayVersionString(true);
		DebugLog.debug(headerLvl, prefix + "Installer client version: "
					+ sInstClientVersion);

		if (newLevel == -1) {
			DebugLog.debug(headerLvl, prefix + "debugLog lvl: "
					+ DebugLog.getStringFromSeverity(DebugLog.getDebugLevel(), true));
		}
		else {
			DebugLog.debug(headerLvl, prefix + "debugLog lvl: "
				+ DebugLog.getStringFromSeverity(newLevel, true));
		}

		DebugLog.debug(headerLvl, prefix + "Current process name: "
				+ ManagementFactory.getRuntimeMXBean().getName());
		if (isAnyWindows()) {
			Process p = null;
			IOException io = null;
			InterruptedException e = null;
			String realOs = null;
			String realVersion = null;
			int exitCaption = 0;
			int exitVersion = 0;
			try {
				boolean failed = false;
				p = Runtime.getRuntime().exec(
						new String[] { "wmic", "os", "get", "caption" });
				OutputStream o = p.getOutputStream();
				o.flush();
				safeClose(o);
				RealOsStreamReader r = new RealOsStreamReader(p.getInputStream());
				RealOsStreamReader err = new RealOsStreamReader(p.getErrorStream());
				r.start();
				err.start();
				exitCaption = p.waitFor();
				r.join();
				err.join();
				if (r.io == null && exitCaption == 0 && r.lines.size() > 1) {
					realOs = (String)r.lines.get(1);
					realOs = realOs.trim();
				}
				else {
					failed = true;
					ClientLog.println(
						prefix + " error> Cannot determine the name of the real OS. Exception is: " + r.io);
					ClientLog.println(
						prefix + " error> exit code: " + exitCaption + "; Command output: ");
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < err.lines.size(); i++) {
						sb.append(prefix).append(" error> ").append(err.lines.get(i));
						ClientLog.println(sb.toString());
					}
				}

				p = Runtime.getRuntime().exec(
						new String[] { "wmic", "os", "get", "version" });
				o = p.getOutputStream();
				o.flush();
				safeClose(o);
				r = new RealOsStreamReader(p.getInputStream());
				err = new RealOsStreamReader(p.getErrorStream());
				r.start();
				err.start();
				r.join();
				err.join();
				exitVersion = p.waitFor();
				if (r.io == null && exitVersion == 0 && r.lines.size() > 1) {
					realVersion = (String)r.lines.get(1);
					realVersion = realVersion.trim();
				}
				else {
					failed = true;
					ClientLog.println(
						prefix + " error> Cannot determine the version of the real OS. Exception is: " + r.io);
					ClientLog.println(
						prefix + " error> exit code: " + exitVersion + "; Command output: ");
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < err.lines.size(); i++) {
						sb.append(prefix).append(" error> ").append(err.lines.get(i));
						ClientLog.println(sb.toString());
					}
				}
				if (failed || exitCaption + exitVersion != 0) {
				}
				else {
					DebugLog.debug(headerLvl, prefix + "real os: " + realOs + ", version: " + realVersion);
					checkForCompatibilityMode(realVersion, prefix);
				}
			} catch (IOException ioe) {
				io = ioe;
			} catch (InterruptedException ie) {
				e = ie;
			}
			if (io != null || e != null || exitCaption + exitVersion != 0) {
				ClientLog.println(prefix + " error> received real os: " + realOs + ", real version: " + realVersion);
			}
		}

		String platformString = pkgString();
		DebugLog.debug(headerLvl, prefix + "platform: " + platformString);

		// print out the java properties
		String[] alertProperties = { "os.arch", "os.name", "os.version",
				"sun.arch.data.model", "user.name", "user.home",
				"user.language", "java.home", "java.version", "java.class.path"};
		HashSet alertSet = new HashSet();
		DebugLog.debug(headerLvl, prefix + resourceBundle.getString("DistManUtils.debugJavaPropertiesIn"));
		for (int i = 0; i < alertProperties.length; i++) {
			DebugLog.debug(headerLvl, prefix + alertProperties[i] + ": "
				+ System.getProperty(alertProperties[i]));
			alertSet.add(alertProperties[i]);
		}

		if (bSecretsAllowed) {
			Properties props = System.getProperties();
			for (Enumeration e = props.propertyNames(); e.hasMoreElements();) {
				String key = (String) e.nextElement();
				// Filter out properties known to have been printed before
				if (alertSet.contains(key)) {
					continue;
				} else if (key.indexOf("os.") > -1) {
					DebugLog.debug(headerLvl, prefix + key + ": " + System.getProperty(key));
				} else if (key.equals("sun.java.command")) {
					// Clean up password field if it is used in this installation call
					String cmdProp = System.getProperty(key);
					String result = "";
					int index = cmdProp.indexOf("-proxyPass");
					if (index > -1) {
						result += cmdProp.substring(0, index + "-proxyPass".length());
						index += "-proxyPass".length() + 1;
						if (index < cmdProp.length()) {
							String tail = cmdProp.substring(index);
							result += " <secret>" + (tail.indexOf(' ') > -1 ? tail.substring(tail.indexOf(' ')) : "");
						}
					} else {
						result = cmdProp;
					}
					DebugLog.debug(19, prefix + key + ": " + result);
				} else {
					// Print rest of system properties where they will not be suppressed
					// by the default debug log severity level
					DebugLog.debug(19, prefix + key + ": " + System.getProperty(key));
				}
			}
		}

		DebugLog.debug(headerLvl, prefix + resourceBundle.getString("DistManUtils.debugJavaPropertiesOut"));
		
		if (oldLevel != -1 && newLevel != -1) {
			// Reset previous debug level back to current one
			DebugLog.setDebugLevel(newLevel);
		}

		if (isUNIX()) {
			try {
				// Write system information to the DEBUG file using uname
				Object[] retObjs = execCommand(new String[] { "uname", "-a" }, null, true);
				DebugLog.debug(headerLvl, prefix + "uname -a: " + (String)retObjs[0], false);
			} catch (IOException io) {
				DebugLog.println(13, prefix + "IO Exception running uname -a: " + io);
				DebugLog.println(13, prefix + "Please, check the system path for a conflicting java version: PATH="
					+ System.getenv("PATH"));
			} catch (InterruptedException e) {
				// Display a message but try to continue processing
				DebugLog.debug(headerLvl, prefix + "InterruptedException running uname -a: " + e);
			}
		} else if (bSecretsAllowed && isAnyWindows()) {

			// Determine if Windows remote access may be being used in some
			// capacity. Use the external utility "qwinsta" if it
			// is available and parse its results
			String systemRoot = getWindowsEnvVarVal("SystemRoot");
			String queryCmd = null;
			File queryFile = null;
			if (systemRoot != null) {
				queryCmd = systemRoot + File.separator + "system32" + File.separator + "qwinsta.exe";
				queryFile = new File(queryCmd);
				if (queryFile.exists()) {
					try {
						// Run query command and obtain its output
						Object[] retObjs = execCommand(new String[] { queryCmd }, null, true);
						// qwinsta.exe output starts with a line containing column
						// headers, the current session is denoted with a '>' in front of
						// the session name. The last column provides the state information,
						// with an 'Active' indicator that can be checked to determine if
						// there are multiple active sessions on the workstation
						// Use a token based approach to determine if there is an active
						// session other than this one
						StringTokenizer tokenizer = new StringTokenizer((String)retObjs[0]);
						boolean found = false;
						int active = 0;
						while (tokenizer.hasMoreTokens()) {
							String token = tokenizer.nextToken();
							if (token.startsWith(">") && token.length() > 1) {
								// This assumes a sensible version of qwinsta.exe for this session
								DebugLog.debug(headerLvl, prefix + "Windows TS/RDP session: "
									+ (token.substring(1).equals("console") ? "console" : "remote") + ".", false);
								found = true;
							} else if (token.trim().equals("Active")) {
								++active;
							}
						}
						if (active > 1) {
							DebugLog.debug(headerLvl, " Found other active sessions.");
						} else {
							DebugLog.debug(headerLvl, " There are no other active sessions.");
						}
						if (!found) {
							// Assume that output of qwinsta.exe has changed.
							// Report a warning message as this is not fatal to
							// the installation
							DebugLog.debug(headerLvl, prefix + "Cannot obtain current active session name. "
								+ "Reason: missing the expected prfix '>' in qwinsta.exe output.");
						}
					} catch (IOException io) {
						DebugLog.debug(headerLvl, prefix + "IO Exception running %SystemRoot%\\system32\\qwinsta.exe: " + io);
					} catch (InterruptedException e) {
						// Display a message but try to continue processing
						DebugLog.debug(headerLvl, prefix + "InterruptedException running %SystemRoot%\\system32\\qwinsta.exe: " + e);
					}
				} else {
					// No qwinsta.exe file exists
					DebugLog.debug(headerLvl, prefix + "Cannot obtain current active session name. "
						+ "Reason: executable " + queryFile.getAbsolutePath() + " does not exist.");
				}
			} else {
				// Could not determine Windows root directory
				DebugLog.debug(headerLvl, prefix + "Cannot obtain information for the "
					+ "current Windows platform. Reason: SystemRoot environment variable is not set.");
			}
		}
	}

	private static void checkForCompatibilityMode(String realVersion, String prefix) {
		String ver = System.getProperty("os.version");
		int index = realVersion.lastIndexOf('.');
		if (index > 0) {
			// chop off the last level. E.g. For realVesion 10.10.10.10 check for compat mode at 10.10.10
			realVersion = realVersion.substring(0, index);
		}
		if (!realVersion.equals(ver)) {
			DebugLog.debug(10, prefix + "The installer is running in compatibility mode. The real os version is: "
				+ realVersion + ", current os version is: " + ver);
		} else {
			DMLog.info(new String[]{prefix, "No compatibility mode detected."});
		}
	}

	/**
	 * If a 32-bit install is requested and no fake platform is set, sets the
	 * fake platform to the 32-bit equivalent of the current platform when
	 * that differs from the current platform.
	 * 
	 * @param cla
	 *            CommandLineArgs object to modify fake platform
	 */
	static void check4Fake32Bit(CommandLineArgs cla) {
		if (cla.getFakePlatform() == null && cla.is32BitInstall()) {
			String install32BitPlatform = get32BitPlatform();
			if (!install32BitPlatform.equals(pkgString())) {
				DebugLog
				.debug(14,
						"DMU> switching to 32 bit platform on 64 bit machine");
				cla.setFakePlatform(install32BitPlatform);
			}
		}
	}

	// Array containing the MD5 checksum as a String, and the total number of
	// bytes read from the input stream
	public static Object[] calcMD5(InputStream is)
		throws IOException
	{
		// This file will be used to calculate the MD5 checksum
		File tmpFile = File.createTempFile("checksum", ".zip");
		tmpFile.deleteOnExit();
		
		FileOutputStream fos = null;
		BufferedInputStream bis = null;
		long totalBytes = 0;
		try {
			fos = new FileOutputStream(tmpFile);
			bis = new BufferedInputStream(is);
		
			// Passed-in input stream is read and written to the
			// checksum temp file
			byte[] buffer = new byte[16 * 1024];
			int bytesRead;
			while((bytesRead = bis.read(buffer, 0, buffer.length)) != -1) {
				totalBytes += bytesRead;
				fos.write(buffer, 0, bytesRead);
			}
		}
		finally {
			// Close streams
			safeClose(bis);
			bis = null;
			safeClose(fos);
			fos = null;
		}

		ClientLog.println("DMU> wrote " + totalBytes + " bytes to "
			+ tmpFile.getAbsolutePath());
		
		// Calculate the MD5 checksum on the temporary file
		String md5 = null;
		try {
			md5 = calcMD5(tmpFile, true);
		}
		catch (IOException ioe) {
			ClientLog.warning("DMU> IOException trying to execute calcMD5 on the temporary zip file ",
				tmpFile.getAbsolutePath(), " the exception is: ", ioe.toString());
			Cleanup.printStackTrace(ioe, 13, "DMU> ");
		}

		if(md5 == null){
			// Do calc at the file level instead of entry level
			md5 = calcMD5(tmpFile, false);
		}
		if (!tmpFile.delete()) {
			ClientLog.println("DMU> cannot delete file");
		}
		ClientLog.println("DMU> MD5: " + md5);
		Object[] retVal = new Object[2];
		retVal[0] = md5;
		retVal[1] = totalBytes;
		return retVal;
	}

	public static String calcMD5(File zipFilename, boolean calcEntries)
		throws IOException
	{
		ClientLog.println("DMU> calcMD5 on " + zipFilename.getAbsolutePath());
		String cachedChecksum = cachedChecksum(zipFilename, "md5");
		if (cachedChecksum != null) {
			return cachedChecksum;
		}
		if (!calcEntries) {
			String md5 = calcMD5(zipFilename);
			cacheChecksum(zipFilename, "md5", md5);
			return md5;
		}
		// Open as a Zip file
		ZipFile zf = null;
		zf = new ZipFile(zipFilename);
		if (zf.size() == 0) {
			// Cannot calculate the MD5 checksum on the entries because there
			// are no entries in the file
			safeClose(zf);
			zf = null;
			ClientLog.println("DMU> zero zip entries, run MD5 on entire file");
			// for files without entries calculate MD5 against the entire file
			String md5 = calcMD5(zipFilename);
			cacheChecksum(zipFilename, "md5", md5);
			return md5;
		}
		// Read entries from files and create a temporary file
		// containing the entry information. A checksum can be
		// calculated against this file to verify the contents of
		// the target file.
		File tmpFile = File.createTempFile("zipentries", ".txt");
		tmpFile.deleteOnExit();
		// List to hold formatted file entry information. Done
		// so the entries can be sorted and avoid impact of
		// different entry sequencing within otherwise identicle
		// files
		Vector entryVec = new Vector();
		for (Enumeration e = zf.entries(); e.hasMoreElements();) {
			ZipEntry ze = (ZipEntry)e.nextElement();
			String entryName = ze.getName();
			boolean ascii = true;
			for (int i = 0; i < entryName.length(); i++) {
				char ch = entryName.charAt(i);
				int ich = (int)ch;
				if (ich >> 7 != 0) {
					ascii = false;
					break;
				}
			}
			if (!ascii) {
				StringBuffer debugBuf = new StringBuffer();
				debugBuf.append("DMU> MD5: entry ");
				debugBuf.append(entryName);
				debugBuf.append(" contains non-ASCII characters, encode");
				ClientLog.println(debugBuf.toString());
				while(true){
					Pattern p = Pattern.compile("(.*)([^\\p{ASCII}])(.*)");
					Matcher m = p.matcher(entryName);
					if (m.matches()) {
						// Replace one non-ASCII character with '?' per pass
						ClientLog.println("DMU> replace 1 non-ASCII char with ?");
						StringBuffer replaceBuf = new StringBuffer();
						replaceBuf.append(m.group(1));
						replaceBuf.append("?");
						replaceBuf.append(m.group(3));
						entryName = replaceBuf.toString();
					}
					else {
						ascii = true;
						break;
					}
				}
				debugBuf = new StringBuffer();
				debugBuf.append("DMU> encoded entry name is ");
				debugBuf.append(entryName);
				ClientLog.println(debugBuf.toString());
				debugBuf = null;
			}
			String entryString = Long.toString(ze.getSize()) + "," +
				Long.toString(ze.getCompressedSize()) + "," +
				padString(Long.toHexString(ze.getCrc()), 8) + "," +
				entryName;
			entryVec.add(entryString + "\n");
		}
		zf.close();
		zf = null;
		// Sort entries into list
		Collections.sort(entryVec);
		// Write sorted entries to new file
		FileWriter fw = new FileWriter(tmpFile);
		for (Enumeration e = entryVec.elements(); e.hasMoreElements();) {
			String entryString = (String)e.nextElement();
			fw.write(entryString);
		}
		fw.close();
		fw = null;
		// Calculate the MD5 checksum on the temporary file
		String md5 = calcMD5(tmpFile);
		if (!tmpFile.delete()) {
			ClientLog.println(new String[] { "DMU> cannot delete file ", tmpFile.getAbsolutePath() });
		}
		cacheChecksum(zipFilename, "md5", md5);
		return md5;
	}


}
