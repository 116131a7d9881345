/*
 * Loads silent-install scripts into a Properties set, moves those values into and out of installer
 * panels by reflection, and writes the set back to a script file. In read mode the constructor
 * loads a file or URL and then applies -scriptVar command-line overrides on top. A script can pull
 * in further files or URLs, whose properties are merged in order. setSilentPanelOptions feeds
 * matching properties to a panel's public setSilent methods, and getSilentPanelOptions collects
 * getSilent results into the same set for writeScript or writeScriptOnDemand. Values under
 * password-like keys are kept in the file with the @secure@ prefix when a password manager exists:
 * they are decrypted on load and encrypted on save.
 */
package com.wm.distman.install;

import com.zallador.fixinstall.sum.credentials.helper.exceptions.EncryptionException;
import com.wm.distman.install.props.ScriptPropName;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SilentInstallManager is the base class which embodies functionality required
 * different styles of silent install.
 */
public class SilentInstallManager {

	/**
	 * Marks a stored value as ciphertext. Only the text after it goes to the password manager's
	 * decrypt, and encrypted output is saved with it in front. A value that already starts with it
	 * is never encrypted again.
	 */
	public static final String SECURE_PREFIX = "@secure@";

	protected String readFilename;

	protected String writeFilename;

	protected Properties silentProperties;

	/**
	 * Boxed so that null can mean no mode was chosen. Only the two boolean-taking constructors set
	 * it, and the deprecated filename accessors test for null.
	 */
	Boolean readMode;
	
	private Pattern emptyLineRE;
	
	private Pattern commentLineRE;
	
	/**
	 * Matched against a whole -scriptVar value. It is true when any percent sign is followed by
	 * two letters or digits, e.g. "a%20b".
	 */
	private Pattern urlEncodedRE;
	
	/**
	 * Group 1 is the text before, group 2 the variable name and group 3 the text after. Because
	 * the leading group is greedy, the rightmost $NAME$ pair on a line is matched first.
	 */
	private Pattern envRefRE;
	
	/**
	 * Set when an include line in a loaded script opens a file or URL. Loading never resets it;
	 * only setCombinedScript does.
	 */
	private boolean isCombinedScript;

	public SilentInstallManager() {

		initRE();
	}

	public SilentInstallManager(boolean readMode, String silentFilename) {
		
		this(readMode,silentFilename,true);
	}
	
	/**
	 * exitOnError only reaches initReadMode, so it decides whether read failures exit. In both
	 * modes the -scriptVar overrides are applied last; in write mode they go into an empty set.
	 */
	public SilentInstallManager(boolean readMode, String silentFilename, boolean exitOnError) {

		silentProperties = new Properties();
		this.readMode = readMode;
		initRE();
		if (readMode) {
			readFilename = silentFilename;
			initReadMode(exitOnError);
		} else {
			writeFilename = silentFilename;
			initWriteMode();
		}
		insertOverrides();
	}

	/**
	 * writeFilename is assigned before initReadMode, so an unreadable read file makes initReadMode
	 * return quietly. Overrides are applied after the script is loaded and before write setup.
	 */
	public SilentInstallManager(String readFilename, String writeFilename) {

		silentProperties = new Properties();
		initRE();
		this.readFilename = readFilename;
		this.writeFilename = writeFilename;
		initReadMode(true);
		insertOverrides();
		initWriteMode();
	}

	/**
	 * Every non-deprecated constructor calls this. processSilentProperties and insertOverrides
	 * depend on these patterns being compiled.
	 */
	private void initRE() {
	
		this.emptyLineRE = Pattern.compile("^\\s*$");
		this.commentLineRE = Pattern.compile("^\\s*#");
		this.urlEncodedRE = Pattern.compile(".*%[A-Z0-9a-z][A-Z0-9a-z].*");
		// e.g. $IS_WORKING$ or $appengine$
		this.envRefRE = Pattern.compile("(.*)\\$([A-Z0-9a-z_]+)\\$(.*)");
	}
	
	/**
	 * A null or empty name loads nothing and leaves silentProperties unchanged. A name containing
	 * "://" is opened as a URL; any other name is opened as a local file. When exitOnError is
	 * true, a failure shows a localized message and exits with status 1. When it is false, the
	 * failure is swallowed and the earlier properties stay, because loadSilentProperties assigns
	 * only after a successful parse.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected void initReadMode(boolean exitOnError) {
		// installerAccess may exist in a panel or as a stand-alone unbacked by
		// installer code
		if (DistMan.installerAccess == null)
			Cleanup.printStackTrace("SIM> ");
		// if we have no read filename, or the read filename is empty, then we're done (the installer too)
		if (readFilename == null || readFilename.equals("")) {
			return;
		}
		// check for a URL
		if (readFilename.indexOf("://") != -1) {
			DebugLog.println("SIM> reading in URL: " + readFilename);
			try {
				URL silentURL = new URL(readFilename);
				loadSilentProperties(silentURL.openStream());
			} catch (Exception e) {
				if (exitOnError) {
					displayError(DistManUtils.msg(DistManUtils.resourceBundle,
							"SilentInstallManager.readSilentURLError", readFilename, e.getLocalizedMessage()
							));
					Cleanup.exit(1);
				}
			}
			return;
		}
		File silentFile = new File(readFilename);	// no, it's a local file
		// unreadable file is fine when we're doing a -write
		if (!silentFile.canRead()) {
			if (writeFilename != null)
				return;
			if (exitOnError) {
				displayError(DistManUtils.msg(DistManUtils.resourceBundle,
						"SilentInstallManager.readSilentFileError", readFilename
						));
				Cleanup.exit(1);
			}
		}
		try {
			DebugLog.println("SIM> load up silent props from " + silentFile.getAbsolutePath());
			FileInputStream fis = null;
			// The stream is closed in finally even if parsing throws, and an IOException from
			// close is handled by the outer catch.
			try {
				fis = new FileInputStream(silentFile);
				loadSilentProperties(fis);
			}
			finally {
				if (fis != null)
					fis.close();
			}
		} catch (IOException io) {
			if (exitOnError) {
				displayError(DistManUtils.msg(DistManUtils.resourceBundle,
						"SilentInstallManager.readSilentFileIOError", readFilename, io.getLocalizedMessage()
						));
				Cleanup.exit(1);
			}
		}
	}

	/**
	 * Subclasses can override this. The base class needs no write setup, because the file is only
	 * opened by writeScript or writeScriptOnDemand.
	 */
	protected void initWriteMode() {	
	}

	public void setSilentProperties(Properties silentProperties) {

		this.silentProperties = silentProperties;
	}

	public Properties getSilentProperties() {

		return silentProperties;
	}

	/**
	 * While readMode is null, both names get the value; otherwise only the name for the chosen
	 * mode changes. Nothing is reloaded.
	 */
	@Deprecated
	public void setSilentFilename(String silentFilename) {
		// init state, just set them both to the same value
		if (readMode == null) {
			readFilename = silentFilename;
			writeFilename = silentFilename;
		} else if (readMode)
			readFilename = silentFilename;
		else
			writeFilename = silentFilename;
	}

	@Deprecated
	public String getSilentFilename() {
		if (readMode == null)
			return null;
		return readMode ? readFilename : writeFilename;
	}

	protected boolean checkForStringClass(Class classes) {

		return checkForStringClasses(new Class[] { classes });
	}

	/**
	 * Returns true only for an array of exactly one element whose type is String or String[]. For
	 * example, {String.class} and {String[].class} pass, while {int.class} or two String
	 * parameters fail. checkForStringClass wraps a single type so it can also test a return type.
	 */
	protected boolean checkForStringClasses(Class[] classes) {

		Class stringClass;
		// do we have anything?
		if (classes == null)
			return false;
		if (classes.length != 1)
			return false;
		// get the String class for later
		stringClass = null;
		try {
			stringClass = Class.forName("java.lang.String");
		} catch (ClassNotFoundException cnfe) {
			return false;
		}
		// is the type an array?
		if (classes[0].isArray()) {
			Class componentClass = classes[0].getComponentType();
			if (componentClass.equals(stringClass))
				return true;
		} else {
			// is it parameterized as a String only?
			if (classes[0].equals(stringClass))
				return true;
		}
		// nothing left to fail on
		return false;
	}

	/**
	 * For example, ("setSilentInstallDir", "setSilent") gives "InstallDir", and a name equal to
	 * the prefix gives "". It returns null when the prefix is absent, and scanMethods treats null
	 * as skip.
	 */
	protected String getMethodProp(String methodName, String startsWith) {
		// does it start with the desired capability?
		if (!methodName.startsWith(startsWith))
			return null;
		// return the tail of the member name
		return methodName.substring(startsWith.length());
	}

	/**
	 * Because getMethods is used, only public methods are seen, inherited ones included. Each
	 * method must pass the name prefix test, then the one-String-parameter test when stringParams
	 * is set, then the String-return test when stringReturn is set. A null panel and an empty
	 * result both give null, never an empty array.
	 */
	protected Method[] scanMethods(IInstallerPanel panel, String startsWith, boolean stringParams,
			boolean stringReturn) {
		if (panel == null)
			return null;

		Class panelClass = panel.getClass();

		DebugLog.println(8, "SIM> Scan class: " + panelClass);

		Method[] panelMethods = panelClass.getMethods();

		Vector retVector = new Vector();

		for (Method panelMethod : panelMethods) {
			String panelMethodName = panelMethod.getName();

			if (getMethodProp(panelMethodName, startsWith) == null)
				continue;

			DebugLog.println("SIM> Scan method prop: " + panelMethodName);

			boolean methodCheck = checkForStringClasses(panelMethod.getParameterTypes());

			if (stringParams && !methodCheck) {
				DebugLog.println("SIM> Method doesn't have prop parameters");
				continue;
			}

			boolean returnCheck = checkForStringClass(panelMethod.getReturnType());

			if (stringReturn && !returnCheck) {
				DebugLog.println("SIM> Method doesn't have prop return");
				continue;
			}

			retVector.add(panelMethod);
		}

		if (retVector.size() == 0)
			return null;

		Method[] retMethods = new Method[retVector.size()];

		for (int i = 0; i < retMethods.length; i++) {
			retMethods[i] = (Method) retVector.elementAt(i);
		}

		return retMethods;
	}

	/**
	 * For each setSilent method, the property name is the ScriptPropName annotation's name if
	 * present; otherwise it is the method name after the prefix. Keys are matched ignoring case,
	 * so "installdir" in a script feeds setSilentInstallDir. If several keys differ only in case,
	 * the setter is called once per key, in enumeration order.
	 */
	public void setSilentPanelOptions(IInstallerPanel panel) {

		if (silentProperties == null)
			return;

		Method[] methods = scanMethods(panel, "setSilent", true, false);

		if (methods == null)
			return;
		DebugLog.println(8, "SIM> setting silent panel options on " + panel);

		for (Method method : methods) {
			String methodPropertyName = getScriptFieldName(method).orElse(getMethodProp(method.getName(), "setSilent"));
			Class[] panelParameterTypes = method.getParameterTypes();

			for (Enumeration e = silentProperties.propertyNames(); e.hasMoreElements();) {
				String propertyName = (String) e.nextElement();
				if (!propertyName.equalsIgnoreCase(methodPropertyName))
					continue;
				String property = silentProperties.getProperty(propertyName);
				StringBuilder debugSB = new StringBuilder();
				debugSB.append("SIM> Set ").append(methodPropertyName);
				debugSB.append("=");
				// A key containing any of these fragments is treated as a password: its value is
				// logged as ???? and decrypted when prefixed. The test is case-sensitive, so a key
				// such as "PASSWORD" matches none of the fragments.
				if (propertyName.indexOf("password") == -1 &&
						propertyName.indexOf("pass") == -1 && 
						propertyName.indexOf("Password") == -1 && 
						propertyName.indexOf("Pass") == -1 &&
						propertyName.indexOf("Pwd") == -1) {
					debugSB.append(property);
				} else {
					// mask password values in the log
					debugSB.append("????");
					try {
						InstallerPasswordManager installerPasswordManager = null;
						installerPasswordManager = DistMan.installerAccess.getInstallerPasswordManager();
						// Only values carrying the prefix are decrypted; plain values reach the
						// panel unchanged. A null from decrypt is taken as a wrong master
						// password, and the install exits with status 1.
						if (property.startsWith(SECURE_PREFIX)) {
							if (installerPasswordManager != null) {
								char[] password = installerPasswordManager
										.decrypt(property.substring(SECURE_PREFIX.length()));
								if (password == null) {
									if (DistMan.installerAccess.isInteractiveInstall()) {
										InstallerDialog.errorMessage("Master password is not correct. Exiting the installer.");
									}
									DistMan.installerAccess.registerError(new InstallerError(
											"Installer",
											0,
											"Master password is not correct. Exiting the installer."));
									Cleanup.exit(1);
								} else {
									property = new String(password);
								}
							} else {
								if (DistMan.installerAccess.isInteractiveInstall()) {
									InstallerDialog.errorMessage("Password manager is not initialized. Exiting the installer.");
								}
								DistMan.installerAccess.registerError(new InstallerError(
										"Installer",
										0,
										"Password manager is not initialized. Exiting the installer."));
								Cleanup.exit(1);
							}
						}
					} catch (GeneralSecurityException | IOException
							| EncryptionException exc) {
						DistMan.installerAccess.registerError(new InstallerError(
								"Installer",
								0,
								"Cannot retrieve password for property " + propertyName + ". Message: " + exc));
						Cleanup.exit(1);
					}
				}
				ClientLog.println(debugSB.toString());
				// need to cope with property types here too, but don't have
				// panel property names on hand
				if (panelParameterTypes[0].isArray()) {
					DistManUtils.invokeMethod(method.getName(), panelParameterTypes, panel, new Object[] { DistManUtils.scalarToArray(property) });
				} else {
					DistManUtils.invokeMethod(method.getName(), panelParameterTypes, panel, new Object[] { property });
				}
			}
		}
	}

	/**
	 * Calls each public getSilent method with no arguments and skips null results. It stores each
	 * value under the annotated or derived name, overwriting any existing key of that exact name.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void getSilentPanelOptions(IInstallerPanel panel) {
		Method[] methods = scanMethods(panel, "getSilent", false, true);

		if (methods == null)
			return;
		// get silent properties from panel, insert into silent properties

		DebugLog.println(8, "SIM> getting silent panel options on " + panel);

		for (Method method : methods) {
			String panelMethodName = method.getName();
			String propName = getScriptFieldName(method).orElse(getMethodProp(panelMethodName, "getSilent"));
			Object result = DistManUtils.invokeMethod(panelMethodName, null, panel, null);

			if (result == null)
				continue;

			Class panelReturnClass = method.getReturnType();

			String propVal = null;

			// The casts rely on scanMethods having admitted only String or String[] return types.
			if (panelReturnClass.isArray()) {
				String[] tmp = (String[]) result;
				propVal = DistManUtils.arrayToScalar(tmp);
			} else {
				propVal = (String) result;
			}
			if (propName.indexOf("password") == -1 &&
					propName.indexOf("pass") == -1 && 
					propName.indexOf("Password") == -1 && 
					propName.indexOf("Pass") == -1 &&
					propName.indexOf("Pwd") == -1) {
				DebugLog.println(8, "SIM> Get " + propName + " = " + propVal);
			} else {
				DebugLog.println(8, "SIM> Get " + propName + " = ???");
				try {
					InstallerPasswordManager installerPasswordManager = DistMan.installerAccess
							.getInstallerPasswordManager();
					// A value already prefixed is stored unchanged. Encrypting here means
					// encryptValues later leaves it alone; without a manager the plain text is
					// kept.
					if (installerPasswordManager != null && !propVal.startsWith(SECURE_PREFIX)) {
						String encrypted = installerPasswordManager
								.encrypt(propVal.toCharArray());
						propVal = SECURE_PREFIX + encrypted;
					}
				} catch (GeneralSecurityException | IOException
						| EncryptionException exc) {
					DistMan.installerAccess.registerError(new InstallerError(
							"Installer",
							0,
							"Cannot store password for property " + propName + ". Message: " + exc));
					Cleanup.exit(1);
				}
			}
			silentProperties.setProperty(propName, propVal);
		}
	}

	/**
	 * Deletes any existing file, creates missing parent directories and stores every property with
	 * no header comment. Unlike writeScriptOnDemand, this replaces silentProperties with the
	 * encrypted set. After a successful manager lookup, password values in memory therefore carry
	 * the prefix.
	 */
	public void writeScript() {

		ClientLog.println("SIM> writeScript: ", writeFilename);

		FileOutputStream fos = null;
		try {
			// The canonical form is absolute, so a bare name like "script.txt" still has a parent
			// directory to check.
			File propFile = new File(writeFilename).getCanonicalFile(); 
			if (propFile.exists()) {
				if (!propFile.delete()) {
					DebugLog.println("SIM> cannot delete file: " + propFile.getName());
				}
			}
			if (!propFile.getParentFile().exists()) {
				if (!propFile.getParentFile().mkdirs()) {
					displayError(DistManUtils.msg(DistManUtils.resourceBundle,
							"SilentInstallManager.writeSilentFileIOError", writeFilename, "Cannot create directory."
							));
					return;
				}
			}
			fos = new FileOutputStream(propFile);
			silentProperties = encryptValues(silentProperties);
			silentProperties.store(fos, null);
			fos.flush();
		} catch (IOException ioe) {
			displayError(DistManUtils.msg(DistManUtils.resourceBundle,
					"SilentInstallManager.writeSilentFileIOError", writeFilename, ioe.getLocalizedMessage()
							));
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					DebugLog.debug(DebugLog.SEVERITY_INTERNAL,"Can't close the output stream!");
				}
			}
		}
	}
	
	/**
	 * Encrypts a copy, so silentProperties keeps its plain values for later use. It returns the
	 * canonical file even if the inner write fails. The result is empty only when canonicalization
	 * throws or the directory cannot be created.
	 */
	public Optional<File> writeScriptOnDemand() {
		ClientLog.println("SIM> writeScript: ", writeFilename);
		Optional<File> scriptFile = Optional.empty();
		try {
			scriptFile = Optional.of(new File(writeFilename).getCanonicalFile());
			File propFile = scriptFile.get();
			if (propFile.exists()) {
				if (!propFile.delete()) {
					DebugLog.println("SIM> cannot delete file: " + propFile.getName());
				}
			}
			if (!propFile.getParentFile().exists()) {
				if (!propFile.getParentFile().mkdirs()) {
					displayError(DistManUtils.msg(DistManUtils.resourceBundle,
							"SilentInstallManager.writeSilentFileIOError", writeFilename, "Cannot create directory."
							));
					return Optional.empty();
				}
			}
			try (FileOutputStream fos = new FileOutputStream(propFile)){
				Properties tempProperties = new Properties();
				tempProperties.putAll(silentProperties);
				Properties encryptedProperties = encryptValues(tempProperties);
				encryptedProperties.store(fos, null);
				fos.flush();
			} catch (IOException e) {
				DebugLog.debug(DebugLog.SEVERITY_INTERNAL, "Can't close the output stream!");
			}
		} catch (IOException ioe) {
			displayError(DistManUtils.msg(DistManUtils.resourceBundle,
					"SilentInstallManager.writeSilentFileIOError", writeFilename, ioe.getLocalizedMessage()
							));
		}
		return scriptFile;
	}

	
	/**
	 * Without a password manager, props is returned untouched and passwords are written as plain
	 * text. Otherwise each password-like key whose value lacks the prefix is encrypted in place.
	 * On the first encryption failure it shows an error and returns at once, leaving any remaining
	 * keys as they were.
	 */
	private Properties encryptValues(Properties props) {
		InstallerPasswordManager installerPasswordManager = DistMan.installerAccess.getInstallerPasswordManager();
		if (installerPasswordManager == null) {
			// Log and keep passwords unencrypted.
			DebugLog.println(DebugLog.SEVERITY_INFO, "The is no password manager. Passwords will be stored into script in plain text.");
			return props;
		}
		for (Enumeration e = props.keys(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			if (key.indexOf("Password") != -1 ||
					key.indexOf("Pass") != -1 ||
					key.indexOf("password") != -1 ||
					key.indexOf("pass") != -1 ||
					key.indexOf("Pwd") != -1) {
				if (installerPasswordManager != null) {
					String value = props.getProperty(key);
					if (installerPasswordManager != null && !value.startsWith(SECURE_PREFIX)) {
						try {
							String encrypted = installerPasswordManager
									.encrypt(value.toCharArray());
							props.setProperty(key, SECURE_PREFIX + encrypted);
						} catch (NoSuchAlgorithmException | IOException
								| EncryptionException ex) {
							displayError(DistManUtils.msg(
									DistManUtils.resourceBundle,
									"SilentInstallManager.writeSilentFileEncryptionError",
									writeFilename, ex.getLocalizedMessage()));
							return props;
						}
					}
				}
			}
		}
		return props;
	}

	/**
	 * Subclasses can override this to change where read and write errors are reported.
	 */
	protected void displayError(String errorMessage) {
		DistManGUIUtils.displayError(errorMessage);
	}
	
	// Deprecated methods for old code

	@Deprecated
	public SilentInstallManager(File scriptFile, String imageFileName) {
		
		// This constructor and the next only log. silentProperties stays null, so
		// setSilentPanelOptions returns at once for such an instance.
		DebugLog.println("SIM> WARNING: calling deprecated SilentInstallManager () constructor, does nothing");
	}

	@Deprecated
	public SilentInstallManager(String silentFilename) {
		
		DebugLog.println("SIM> WARNING: calling deprecated SilentInstallManager () constructor #2, does nothing");
	}

	@Deprecated
	public void writeToScript(IInstallerPanel panel) {

		DebugLog.println("SIM> WARNING: calling deprecated SilentInstallManager () method writeToScript (), does nothing");
	}

	@Deprecated
	public String escapeSlashes(String input) {
		
		DebugLog.println("SIM> WARNING: calling deprecated SilentInstallManager () method escapeSlashes (), does nothing");
		return null;
	}
	
	///////////////////////////////////////////////////////////////////////////////////////

	public String getReadFilename() {
		return readFilename;
	}

	/**
	 * The first non-null name is stored and loaded; the equality check below then returns, so it
	 * loads only once. An equal name does nothing, and a different name reloads with exitOnError
	 * true. Passing null after a name was set stores null, and initReadMode then returns without
	 * loading, so the old properties stay.
	 */
	public void setReadFilename(String readFilename) {
		// check for null filenames, otherwise we don't read anything
		if (this.readFilename == null && readFilename == null)
			return;
		// init state, just set it and call init read
		if (this.readFilename == null) {
			this.readFilename = readFilename;
			initReadMode(true);
		}
		// otherwise it is a new filename, upon which we re-init the read mode

		// if filenames are the same, it's o-k to do nothing
		if (this.readFilename.equals(readFilename)) {
			return;
		}

		this.readFilename = readFilename;
		initReadMode(true);
	}

	public String getWriteFilename() {
		return writeFilename;
	}

	public void setWriteFilename(String writeFilename) {
		
		this.writeFilename = writeFilename;
	}
	
	/**
	 * Replaces rather than merges, so anything set earlier is lost. For this reason the
	 * constructors apply overrides only after loading.
	 */
	private void loadSilentProperties(InputStream is) throws IOException {

		this.silentProperties = processSilentProperties(is);
	}
	
	/**
	 * Blank lines and lines starting with # are dropped. Each remaining line first has every
	 * $NAME$ replaced by the environment value, or by nothing if the variable is unset.
	 * Consecutive lines containing '=' are buffered and parsed as one Properties block. Any other
	 * line flushes that block and is then opened as a URL (if it contains "://") or as a readable
	 * local file, and its properties form the next block. Blocks are merged in script order and
	 * password values are decrypted.
	 */
	public Properties processSilentProperties(InputStream is) throws IOException {
		
		ClientLog.println("SIM> processSilentProperties");
		List propList = new ArrayList();
		List combinedPropList = new ArrayList();
		// readLine strips the original line endings, so each buffered line is ended again with the
		// platform separator before Properties.load parses the buffer.
		byte newLineBytes[] = DistManUtils.getLineSeparator().getBytes();
		int numProperties = 0;
		ByteArrayOutputStream baos = null;
		Properties p = null;
		String line = null;
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		while ((line = br.readLine()) != null) {
			Matcher emptyMatcher = this.emptyLineRE.matcher(line);
			if (emptyMatcher.matches())
				continue;
			Matcher commentMatcher = this.commentLineRE.matcher(line);
			if (commentMatcher.matches())
				continue;
			while (true) {
				Matcher envRefMatcher = this.envRefRE.matcher(line);
				// For example, with IS_WORKING=/opt/x, "dir=$IS_WORKING$/bin" becomes
				// "dir=/opt/x/bin", and an unset variable gives "dir=/bin". The continue re-scans
				// the rewritten line for further references.
				if (envRefMatcher.find()) {
					String pre = envRefMatcher.group(1);
					String env = envRefMatcher.group(2);
					String val = System.getenv(env);
					String post = envRefMatcher.group(3);
					StringBuilder sb = new StringBuilder();
					sb.append(pre);
					if (val != null) {
						// on Windows we need to escape backslashes so that
						// Properties.load keeps them
						StringBuilder sb2 = new StringBuilder();
						// "C:\dir" becomes "C:\\dir", which Properties.load reads back as C:\dir.
						// Undoubled, load would treat \d as an escape and drop the backslash.
						if (DistManUtils.isAnyWindows()) {
							for (int i = 0; i < val.length(); i++) {
								char c = val.charAt(i);
								if (c == '\\') {
									sb2.append("\\\\");
								} else {
									sb2.append(c);
								}
							}
							val = sb2.toString();
						}
						sb.append(val);
					}
					sb.append(post);
					line = sb.toString();
					ClientLog.println("SIM> found reference to env variable ", env, " substitute to generate ", line);
					// check the modified line for another reference
					continue;
				}
				// key=value lines are collected and later loaded as one
				// Properties block
				if (line.indexOf("=") != -1) {
					if (baos == null) {
						baos = new ByteArrayOutputStream();
					}
					baos.write(line.getBytes());
					baos.write(newLineBytes);
					numProperties++;
				} else {
					// it's not an = line and hence is intended to be a
					// reference to a local file or URL;
					// write out the current BAOS first
					BufferedReader br2 = null;
					try {
						// Flushing first keeps the blocks in script order. This matters because
						// combineProperties keeps the first value seen for each key.
						if (baos != null) {
							// need to process into silent properties ArrayList
							// instance
							ClientLog.println("SIM> read in BAOS");
							p = new Properties();
							p.load(new ByteArrayInputStream(baos.toByteArray()));
							// stuff it on the list and reset
							combinedPropList.add(p);
							p = null;
							baos.close();
							baos = null;
						}
						// process the line
						if (line.indexOf("://") != -1) {
							ClientLog.println("SIM> read URL line ", line);
							URL silentURL = new URL(line);
							br2 = new BufferedReader(new InputStreamReader(silentURL.openStream()));
						} else {
							File lineFile = new File(line);
							// A missing or unreadable local path adds no block and logs nothing.
							if (lineFile.exists() && lineFile.canRead()) {
								ClientLog.println("SIM> read file line ", line);
								br2 = new BufferedReader(new FileReader(lineFile));
							}
						}
						if (br2 != null) {
							p = new Properties();
							p.load(br2);
							combinedPropList.add(p);
							ClientLog.println("SIM> set isCombinedScript to true: ", this.toString());
							isCombinedScript = true;
							p = null;
							br2 = null;
						}
					} catch (MalformedURLException murle) {
						ClientLog.warning("WARNING: MalformedIOException while processing ", line, " ignoring: ", murle.toString());
					} catch (IOException ioe) {
						ClientLog.warning("WARNING: IOException while processing ", line, " ignoring: ", ioe.toString());
					} finally {
						// br2 is nulled after a successful load, so this runs only when load threw
						// after the reader opened. The script is still flagged as combined and the
						// reader is closed.
						if (br2 != null) {
							this.isCombinedScript = true;
							br2.close();
							br2 = null;
						}
					}		
				}
				break;
			}
		}
		// Flushes trailing assignment lines that no include line followed.
		if (baos != null) {
			ClientLog.println("SIM> 2 read in BAOS");
			p = new Properties();
			p.load(new ByteArrayInputStream(baos.toByteArray()));
			combinedPropList.add(p);
			p = null;
			baos.close();
			baos = null;
		}
		DistManUtils.safeClose(br);
		br = null;
		Properties combinedProperties = combineProperties(combinedPropList);
		combinedProperties = decryptValues(combinedProperties);
		for (Enumeration e = combinedProperties.propertyNames(); e.hasMoreElements();) {
			String s = (String) e.nextElement();
		}
		return combinedProperties;
	}

	/**
	 * Only prefixed values under password-like keys change. On a wrong master password or a
	 * decryption error, an interactive install shows a dialog and continues with the value still
	 * encrypted. A silent install registers an error and exits with status 1.
	 */
	private Properties decryptValues(Properties props) {
		InstallerPasswordManager installerPasswordManager = DistMan.installerAccess.getInstallerPasswordManager();
		if (installerPasswordManager == null) {
			return props;
		}
		for (Enumeration e = props.keys(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			if (key.indexOf("Password") != -1 ||
					key.indexOf("Pass") != -1 ||
					key.indexOf("password") != -1 ||
					key.indexOf("pass") != -1 ||
					key.indexOf("Pwd") != -1) {
				try {
					String property = props.getProperty(key);
					if (installerPasswordManager != null) {
						if (property.startsWith(SECURE_PREFIX)) {
							char[] password = installerPasswordManager
									.decrypt(property.substring(SECURE_PREFIX.length()));
							if (password == null) {
								if (DistMan.installerAccess.isInteractiveInstall()) {
									InstallerDialog
											.errorMessage("Master password is not correct. Exiting the installer.");
								} else {
									DistMan.installerAccess.registerError(new InstallerError(
											"Installer",
											0,
											"Master password is not correct. Exiting the installer."));
									Cleanup.exit(1);
								}
							} else {
								String value = new String(password);
								props.setProperty(key, value);
							}
						}
					} else {
						if (DistMan.installerAccess.isInteractiveInstall()) {
							InstallerDialog
									.errorMessage("Password manager is not initialized. Cannot use an encrypted script.");
						} else {
							DistMan.installerAccess.registerError(new InstallerError(
									"Installer",
									0,
									"Password manager is not initialized. Exiting the installer."));
							Cleanup.exit(1);
						}
					}
				} catch (GeneralSecurityException | IOException
						| EncryptionException e1) {
					e1.printStackTrace();
					if (DistMan.installerAccess.isInteractiveInstall()) {
						InstallerDialog.errorMessage("Password decryption failed.");
					} else {
						DistMan.installerAccess.registerError(new InstallerError(
								"Installer",
								0,
								"Password decryption failed. Exiting the installer."));
						Cleanup.exit(1);
					}
				}
			}
		}
		return props;
	}
	
	/**
	 * Folds the blocks in list order into a new Properties; an empty list gives an empty set.
	 */
	private Properties combineProperties(List combinedPropList) { 

		Properties combinedProperties = new Properties();
		for (Iterator i = combinedPropList.iterator(); i.hasNext();) {
			Properties listProperties = (Properties) i.next();
			combineProperties(combinedProperties, listProperties);
		}
		return combinedProperties;
	}

	/**
	 * The first value for a key wins. For example, block 1 with a=1 and block 2 with a=2 give a=1.
	 * Later duplicates are dropped, except InstallLocProducts and InstallProducts, whose lists are
	 * merged.
	 */
	private void combineProperties(Properties existingProperties, Properties insertProperties) { 

		for (Enumeration e = insertProperties.propertyNames(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			String existVal = existingProperties.getProperty(key);
			String insertVal = insertProperties.getProperty(key);
			// if the property does not exist in existing then insert it
			if (existVal == null) {
				existingProperties.setProperty(key, insertVal);
			} else {
				// if the property does exist in existing, we only support
				// combining the product list properties
				if ("InstallLocProducts".equals(key) || "InstallProducts".equals(key)) {
					// converts values to String[] and check if a new product is declared
					String combinedVal = combineValue(existVal, insertVal); 
					existingProperties.setProperty(key, combinedVal);
				}
			}
		}
		return;
	}
	
	/**
	 * Existing entries keep their order. An inserted entry is appended only if its
	 * DistManUtils.getNodeName result is not among the existing entries, so duplicates within the
	 * inserted list are all appended. If existVal does not split, existVal is returned; if only
	 * insertVal does not split, insertVal is returned.
	 */
	private String combineValue(String existVal, String insertVal) {
		String[] existArray = DistManUtils.scalarToArray2(existVal);
		String[] insertArray = DistManUtils.scalarToArray2(insertVal);

		// prioritize existing list and don't change it
		if (existArray == null) {
			return existVal;
		} else if (insertArray == null) {
			return insertVal;
		}

		HashSet existProductSet = new HashSet();
		Vector combinedVec = new Vector();
		
		for (String element : existArray) {
			existProductSet.add(DistManUtils.getNodeName(element));
			combinedVec.add(element);
		}
		for (String element : insertArray) {
			String product = DistManUtils.getNodeName(element);
			if (!existProductSet.contains(product)) {
				combinedVec.add(element);
			}
		}
		return DistManUtils.vectorToScalar(combinedVec);
	}
	
	/**
	 * True once any load by this instance opened an included file or URL.
	 */
	public boolean getCombinedScript() {
		return this.isCombinedScript;
	}

	public void setCombinedScript(boolean isCombinedScript) {
		this.isCombinedScript = isCombinedScript;
	}
	
	/**
	 * Each -scriptVar value is split at its first '=', so "a=b=c" sets a to "b=c"; entries without
	 * '=' are skipped with a warning. The value overwrites any script key with exactly that name.
	 * It does not go through decryptValues, so a prefixed value stays encrypted until
	 * setSilentPanelOptions decrypts it.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void insertOverrides() {
		List scriptVarList = DistMan.installerAccess.getCommandLineMultiSwitch("scriptVar");
		if (scriptVarList == null || scriptVarList.isEmpty())
			return;
		ClientLog.println("SIM> process -scriptVar options");
		for (Iterator i = scriptVarList.iterator(); i.hasNext();) {
			String varString = (String) i.next();
			int equalsIndex = varString.indexOf("=");
			if (equalsIndex == -1) {
				ClientLog.warning("SIM> ignore ", varString, " missing '='");
				continue;
			}
			String var = varString.substring(0, equalsIndex);
			String val = varString.substring(equalsIndex + 1);
			if (val == null)
				val = "";
			// the value may be URL encoded
			Matcher urlEncodedMatcher = this.urlEncodedRE.matcher(val);
			// For example, "a%20b" decodes to "a b" using the default charset. URLDecoder also
			// turns '+' into a space, but only in values that match the pattern.
			if (urlEncodedMatcher.matches()) {
				String charsetString = Charset.defaultCharset().toString();
				String newVal = val;
				try {
					newVal = URLDecoder.decode(val, charsetString);
				} catch (UnsupportedEncodingException uee) {
					ClientLog.warning("SIM> UnsupportedEncodingException ", uee.toString());
				}
				ClientLog.println("SIM> URL decode (char set ", charsetString, ") ", val, " to ", newVal);
				val = newVal;
			}
			ClientLog.println("SIM> set silent property ", var , "=", val);
			this.silentProperties.setProperty(var, val);
		}
	}

	/**
	 * Returns the annotation's name when present, with a null name giving empty. Any exception
	 * while reading the annotation is logged and treated as no annotation, so callers fall back to
	 * the method-derived name.
	 */
	private Optional<String> getScriptFieldName(Method method) {
		try {
			if (method.isAnnotationPresent(ScriptPropName.class)) {
				ScriptPropName methodAnnotation = method.getAnnotation(ScriptPropName.class);
				return Optional.ofNullable(methodAnnotation.name());
			}
		} catch (Exception e) {
			DebugLog.printStackTrace(DebugLog.SEVERITY_WARNING,e, "Could not get name of property for script from annotaion");
		}
		return Optional.empty();
	}
}
