package com.wm.distman.install;
import com.wm.distman.helpers.CustomerSuiteData;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.net.MalformedURLException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.Vector;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class DistManUtils {

	/** 
	 * Holds value of property wow6432KeysBool. 
	 */
	private static Boolean wow6432KeysBool = null;

	private static Date installationDate;

	public static String[] split(String input, char splitChar) {
		int lastIndex = 0;
		if (input == null) {
			return null;
		}
		if (input.equals("")) {
			return new String[]{""};
		}
		
		// Count the number of splitChars
		int numSplitChar = 0;
		for (int i = 0 ; i < input.length(); i++) {
			if (input.charAt(i) == splitChar) {
				numSplitChar++;
			}
		}
		
		String[] split = new String[numSplitChar + 1];
		
		int arrayIndex = 0;
		StringBuilder sb = null;
		for (int i = 0 ; i < input.length(); i++) {
			if (sb == null) {
				sb = new StringBuilder();
			}
			if (input.charAt(i) == splitChar) {
				split[arrayIndex++] = sb.toString();
				sb = null;
			}
			else {
				sb.append(input.charAt(i));
			}
			if (i == (input.length() - 1) ) {
				if (sb != null) {
					split[arrayIndex++] = sb.toString();
				}
			}
		}
		
		if (split[split.length - 1] == null) {
			split[split.length - 1] = "";
		}
		
		return(split);
	}

	/** 
	 * Getter for property wow6432KeysBool. 
	 * @return Value of property wow6432KeysBool. 
	 */
	public static boolean wow6432NodeKeys() {
		// if we've already set it, just return it. No need to recompute something that won't change.
		if (wow6432KeysBool != null) {
			return wow6432KeysBool;
		}
	    if (isWindows64()) {
	    	int dataModel = getJVMDataModel();
	    	if (dataModel == 64) {
	    		wow6432KeysBool = new Boolean(true);
	    	}
	    }
		if (wow6432KeysBool == null) {
			wow6432KeysBool = new Boolean(false);
		}
		return wow6432KeysBool;
	}

	public static String javaVersion(final File javaExe) {
		Object[] output = null;
		String[] command = new String[] { 
			javaExe.getAbsolutePath(),
			"-version"
		};
		
		try {
			output = execCommand(command, null, true);
		}
		catch (java.io.IOException ioe) {
			return(null);
		}
		catch (java.lang.InterruptedException ie) {
			return(null);
		}
						
		String[] lines = ((String)output[1]).split("\\r?\\n");
		
		if (lines == null || lines[0] == null) {
			return(null);
		}

		// Sample output:
		//WmJava2 version "1.6.0_21"
		//Java(TM) SE Runtime Environment (build 1.6.0_21-b08-osx-10_6_6-universal)
		//Java HotSpot(TM) Client VM (build 17.0-b16, mixed mode, sharing)

		int quoteIndex = lines[0].indexOf("\"");
		if (quoteIndex == -1) {
			// No quote so try returning null
			return null;
		}
				
		final String version = lines[0].substring(quoteIndex + 1, lines[0].length() - 1);
		final String[] versions = extractVersionStrings(version);
		StringBuilder sb = new StringBuilder();
		sb.append(versions[0]).append(".").append(versions[1]);

		ClientLog.println(new String[] {"DMU> version of ", javaExe.getAbsolutePath(), " is: ", version, " which is java version ",
				sb.toString()});

		return sb.toString();
	}

	public static boolean isSymLink(final File file) throws IOException {

		if (file == null) {
			return false;
		}

		File canonFile = (file.getParent() == null ? file : null);
		
		if (canonFile == null) {
			canonFile = new File(file.getParentFile().getCanonicalFile(), file.getName());
		} 
		
		if (canonFile.getCanonicalFile().equals(canonFile.getAbsoluteFile())) {
			// canonicalized file path is the same as the absolute file path, so this is not a symbolic link
			return false;
		} 
		else {
			// the filepaths are different, so this must be a symbolic link
			return true;
		}
	}

	public static int getJVMDataModel() {
		final String model = System.getProperty("sun.arch.data.model");
		final String ibmModel = System.getProperty("com.ibm.vm.bitmode");
		final String os = System.getProperty("os.name");
		final String osArch = System.getProperty("os.arch");

		// On Linux, s390 is reported as 31 bit and s390x as 64 bit, whatever the JVM properties say.
		if (os.equalsIgnoreCase("linux")) {
			if (osArch.equalsIgnoreCase("s390")) {
				return 31;
			}
			if (osArch.equalsIgnoreCase("s390x")) {
				return 64;
			}
		}
		String dataModel = "0";
		if (model == null && ibmModel != null) {
	        dataModel = ibmModel;
		}
		else {
			dataModel = model;
		}
		if (dataModel == null) {
			if (osArch == null) {
				return 32;
			}
			// if osArch contains the string "64", then assume 64 is true. Otherwise, assume 32 is true
			return osArch.indexOf("64") != -1 ? 64 : 32;			
		}
		else {
			return Integer.parseInt(dataModel);
		}
	}

	
	/**
	 * On Windows, tests whether a file is locked: it must be writable, a copy of it must be
	 * possible next to it, and the file test for write access must succeed.
	 * On other platforms it always returns false.
	 */
	public static boolean isFileLocked(final File filePath) {
		if (filePath == null || !filePath.exists()) {
			return false;
		}
		if (!isAnyWindows()) {
			return false;
		}
		
		if (!filePath.canWrite()) {
			DMLog.debug(DistManUtils.class, new String[] {
					"isFileLocked: can't write to", filePath.getAbsolutePath()
			});
			
			return(true);
		}
		
		final String name = filePath.getName();
		final File parentFile = filePath.getParentFile();
		if (parentFile == null) {
			DMLog.debug(DistManUtils.class, new String[] {
					"isFileLocked: parentFile null?"
			});
			return(true);
		}
		
		// Test copy next to the original file, built from the absolute parent path
		File copyFile = buildFile(parentFile.getAbsolutePath(), DistManUtils.concat("LOCK_TEST_", name));
		try {
			copyFile(filePath, copyFile, true);
		} catch (java.io.IOException ioe) {
			DMLog.debug(DistManUtils.class, new String[] {
					"Cannot copy ", filePath.getAbsolutePath(), " to ", copyFile.getAbsolutePath()
			});
			return(true);
		}
		if (copyFile.exists()) {
			DMLog.debug(DistManUtils.class, new String[] {
					" file copy ", copyFile.getAbsolutePath(), " now exists"
			});
		}
		final int retVal = DistManUtils.fileTest(filePath, true, false, false, true, true);
		DMLog.debug(DistManUtils.class, new String[] {
				" return value: ", Integer.toString(retVal), " | ", Integer.toString(retVal & 4)
		});

		if ((retVal & 4) != 0) {
			// remove the test copy so it is not left behind
			copyFile.delete();
			return(true);
		}
		else {
			copyFile.renameTo(filePath);
		}
		
		return false;
	}

	
	static void initPasswordManager(boolean forceCreate, final boolean isReadScript, final boolean isWriteScript) {

		if (forceCreate) {
			DistMan.installerAccess.setInstallerPasswordManager(new InstallerPasswordManager(DistMan.installerAccess));
		} else if ( DistMan.installerAccess.isScriptedInstall(true) ||
					DistMan.installerAccess.isScriptedInstall(false) ||
					DistMan.installerAccess.isEditScriptInstall() ) {

			if (DistMan.installerAccess.getInstallerPasswordManager() == null) {
				DistMan.installerAccess.setInstallerPasswordManager(new InstallerPasswordManager(DistMan.installerAccess));
			}
		}
	}
	
	static List<CustomerSuiteData.CustomerSuite> getAccessibleCustomerSuites(IInstallerAccess installerAccess, String serverURLString)
			throws IOException, DSConnectException, IllegalAccessException {

		try (InputStream is = getResponseWithInfoForUser(installerAccess, serverURLString)) {
			final String resultJson = convertInputStreamToString(is);
			return CustomerSuiteData.loadData(resultJson).getCustomerSuites();
		}
	}

	static InputStream getResponseWithInfoForUser(final IInstallerAccess installerAccess, String serverURLString)
			throws IllegalAccessException, IOException, DSConnectException {

		final String username = (String) installerAccess
				.getInstallVar("com/wm/distman/install/username");
		final String password = (String) installerAccess
				.getInstallVar("com/wm/distman/install/password");
		final String urlBase = installerAccess.getCommandLineArgs().getURLBase();
		if (urlBase != null) {
			try {
				final String buildNumber = (String) DistMan.installerAccess
						.getInstallVar("distman/install/buildNo");
				final String isValidCredentialsResult = isValidCredentials(username, password, urlBase, buildNumber);
				if (isValidCredentialsResult.equals("2")) {
					return new ByteArrayInputStream("Invalid credentials".getBytes(StandardCharsets.UTF_8));
				}
			} catch (Exception e) { // NOPMD
			}
			return new ByteArrayInputStream("Server is choosen, skip UserPassWizzardPanel".getBytes(StandardCharsets.UTF_8));
		}
		String prefixURL = "";
		String hostRegex = "(.*cgi-bin\\/)";
		Pattern pattern = Pattern.compile(hostRegex);
		Matcher matcher = pattern.matcher(serverURLString);
		if (matcher.find())
		{
			prefixURL = matcher.group(1);
		}
		String url = prefixURL + "dataserveMASTER.cgi?G&hint=getCustomerSuites";

		final CommonConnect cc = new CommonConnect(url, NetworkProxy.getActive());

		cc.setHeader("Authorization", "Basic "
				+ new String(java.util.Base64.getEncoder().encode(
						(username + ":" + password).getBytes("UTF-8"))));

		final StringBuffer dataBuffer = new StringBuffer();
		cc.doPOST(dataBuffer.toString());
		return cc.getInputStream();
	}
	
	/**
	 * Validate input strings of the login (that is a check to be sure the user
	 * name and password is correct)
	 *
	 */
	private static String isValidCredentials(final String username, final String password,
			String urlBase, String buildNumber) throws MalformedURLException, IOException, DSConnectException
	{
		StringBuffer dataBuf = new StringBuffer();
		final String authPass = getAuthPass(urlBase, buildNumber, username, password);
		dataBuf.append("&buildNo=").append(buildNumber);
		dataBuf.append("&str1=").append(username.toLowerCase());
		dataBuf.append("&str2=").append(encodePassword(password, authPass));
		final String dataString = dataBuf.toString();
		CommonConnect cc = null;		
		BufferedInputStream in = null;
		FileOutputStream out = null;
		String dataCheckOnly = dataString + "&credential_check_only=1";

		cc = new CommonConnect(urlBase + "?G", NetworkProxy.getActive());
		
		cc.setHeader("Authorization", "Basic "
				+ Base64.getEncoder().encodeToString(
						(username.toLowerCase() + ":" + password).getBytes("UTF-8")));
		cc.doPOST(dataCheckOnly, false);
		in = new BufferedInputStream(cc.getInputStream());
		File tmpFile = DistMan.installerAccess.getTempFilesUtils().createTempFile(
				UUID.randomUUID().toString(), "");
		out = new FileOutputStream(tmpFile);
		byte[] bytes = new byte[8192];

		int i = -1;
		while ((i = in.read(bytes)) != -1) {
			out.write(bytes, 0, i);
		}
		String resultCode = "";
		BufferedReader br = new BufferedReader(new FileReader(tmpFile));
		String line = null;
		boolean releaseDetected = false;
		Pattern pattern = DistManUtils.getWIRRegex();
		while ((line = br.readLine()) != null) {
			/* first check for WIR release */
			try
			{
				if (!releaseDetected) {
					releaseDetected = checkRelease(line, pattern, urlBase);
					if (releaseDetected) {
						setInstallerSuiteVersion(line, pattern);
					}
				}
				resultCode = checkForError(br, line); 
				if ( resultCode.equals("2") ) {
					// error 2 means invalid credentials
					break;
				}
			}
			catch (BadUserPassException e) {
				continue;
			}
		}
		br.close();
		return resultCode;
	}

	
	/**
	 * @return The pattern to match against the WIRS output
	 */
	public static Pattern getWIRRegex() {
		Pattern wir_release = null;
		try
		{
			wir_release = Pattern.compile("(WIR_)(([0-9]+)[\\W]([0-9]+))");
		} catch (PatternSyntaxException e)
		{
			DebugLog.debug(0, "DMU> Fatal error: PatternSyntaxException: " + e);
		}
		return wir_release;
	}
 
	/**
	 * Check the WIR Release of the server from the login response
	 * @param line - The line to match against
	 * @param pattern - The regex to apply to the line
	 */
	private static boolean checkRelease(String line, Pattern pattern, String urlBase) {
		Matcher m = pattern.matcher(line);
		if (m.find()) {
			String release = m.group(3);
			String subRelease = m.group(4);

			if (DistManUtils.olderThan10_3(release, subRelease)) {
				changeProtocolToHttp(urlBase);
			}
			return(true);
		}
		return(false);
	}

	public static boolean olderThan10_3(String release, String subRelease) {
		int r = new Integer(release).intValue();
		int sr = new Integer(subRelease).intValue();
		if (r < 10) {
			return(true);
		}
		else if (r == 10 && sr < 3) {
			return(true);
		}
		return(false);
	}
	
	public static boolean olderThan10_3(String releaseAsString) {
		String[] relSubrel = releaseAsString.split("\\.");		
		String release = relSubrel[0];
		String subRelease = relSubrel[1];
		return olderThan10_3(release, subRelease);
	}
	
	public static void changeProtocolToHttp(String urlBase) {
		CommonConnect.setSSLPref(false);
		urlBase = urlBase.replace("https://", "http://");
		DistMan.installerAccess.getCommandLineArgs().setURLBase(urlBase);
		DistMan.installerAccess.getDSConnect().setURLBase(urlBase);
	}		
	
	/** 
	 * Get the authpass from the server.
	 */
	private static String getAuthPass(String url, String buildNo, final String username, final String password)
			throws IOException, DSConnectException
	{
		StringBuffer dataBuf = new StringBuffer();
		
		dataBuf.append("&locale=").append("US");
		dataBuf.append("&buildNo=").append(buildNo);
		final String dataString = dataBuf.toString();
		
		CommonConnect cc = null;
		cc = new CommonConnect(url + "?G", NetworkProxy.getActive());

		cc.setHeader("Authorization", "Basic "
				+ Base64.getEncoder().encodeToString(
						(username.toLowerCase() + ":" + password).getBytes()));
		
		cc.doPOST(dataString, false);
		// the authpass is the part of the response after the last colon
		String response = convertInputStreamToString(cc.getInputStream());
		String authPass = response.substring(response.lastIndexOf(":") + 1);
		return authPass;
	}
	
	private static String encodePassword(String password, String authPass)
	{
		StringBuffer retVal = new StringBuffer();
		int i = 0;
		int sessionMask = 0;

		if (password == null)
			return null;
		
		DebugLog.println("DSC> integer max value: " + Integer.MAX_VALUE);
		/* the last time stamp in the authpass may be larger than 
		 * integer max value, so we need to take only as much of the 
		 * string as would not cause the numeric value to overflow */
		String subStr = authPass;
		if (subStr.length() > 9)
		{
			subStr = authPass.substring(subStr.length() - 9);
		}
		sessionMask = Integer.parseInt(subStr);
		sessionMask &= 0xFF;
		byte[] bytes;
		try
		{
			bytes = password.getBytes("UTF-8");
		} catch (UnsupportedEncodingException uee)
		{
			DebugLog.println(0, "DSC> UTF-8 encoding is not supported on this platform?" + uee.getMessage());
			return null;
		}
		
		if (bytes == null || bytes.length == 0)
			return null;
		for (i = 0; i < bytes.length; ++i) {
			Byte byteObj = bytes[i];
			int intValue = byteObj.intValue();
			intValue &= 0xFF;
			String encodedString = Integer.toHexString(intValue ^ sessionMask)
					.toUpperCase();
			if (encodedString.length() == 1) {
				encodedString = "0" + encodedString;
			}
			retVal = retVal.append(encodedString);
		}
		DebugLog.println("DSC> PW> password encoded");
		return retVal.toString();
	}	

	/**
	 * Check whether the webserver login was successful
	 * @param br - The buffer reader to get the input stream data from
	 * @param line - The current line after converting to a string
	 */
	private static String checkForError(BufferedReader br, String line) 
			throws BadUserPassException, DSConnectException, IOException {
		/* a line "ERROR: <number>" in the output reports an error;
		 * error 2 is returned, any other line gives an empty result */
		Pattern errorRE = null;
		try
		{
			errorRE = Pattern.compile("ERROR:\\s+([0-9]+)");
		}
		catch (PatternSyntaxException rese)
        {
            String msg;
            msg = msg(DistMan.installerAccess.getClientResourceBundle(), "DSConnect.fatalInternalError", rese.toString());
            throw new DSConnectException(msg);
        }

		Matcher m = errorRE.matcher(line);
		if (m.find()) {
			String errorNo = m.group(1);
			if (errorNo.equals("2")) {
				return "2";
			}
		}
		return "";
	}

	static List<Integer> intersectSuiteVersions(Set<String> accessibleServerSuiteVersions,
			String[] serverSuiteVersions) {
		List<Integer> accessibleSuiteIndexes = new ArrayList<>();
		for (int i = 0; i < serverSuiteVersions.length; i++) {
			final int pos = i;
			final String currentVersion = serverSuiteVersions[i].trim();
			Stream<String> accessibleServerSuiteStream = accessibleServerSuiteVersions.stream();
			if (accessibleServerSuiteStream.anyMatch(v -> v.trim().equals(currentVersion))) {
				accessibleSuiteIndexes.add(pos);
			}
		}
		return accessibleSuiteIndexes;
	}

	static String convertInputStreamToString(InputStream inputStream) throws IOException{
		final ByteArrayOutputStream result = new ByteArrayOutputStream();
		final byte[] buffer = new byte[1024];
		int length;
		while ((length = inputStream.read(buffer)) != -1) {
			result.write(buffer, 0, length);
		}
		return result.toString("UTF-8");
	}

	/**
	 * Returns the version of the installer server.
	 * 
	 * e.g. Version 2.17 (Build 1441) -> 2.17
	 * 
	 * @return installer server version
	 */
	public static String getInstallerServerVersion() {
		return versionExtract(DistMan.installerAccess.getInstallerVersion(false));
	}

	/**
	 * Get the distman version without having installerAccess set in DistMan.
	 * 
	 * e.g. Version 2.17 (Build 1441) -> 2.17
	 * 
	 * @param installerAccess
	 * @return Extracted distman version
	 */
	public static String getInstallerVersion(IInstallerAccess installerAccess) {
		return versionExtract(installerAccess.getInstallerVersion(true));
	}

	/**
	 * This extracts the version from the version string.
	 * 
	 * e.g. Version 2.17 (Build 1441) -> 2.17
	 * 
	 * @param source full version string
	 * @return the extracted version, or source if it does not match
	 */
	static String versionExtract(String source) {
		Pattern versionRegex =  Pattern.compile("^Version\\s*([0-9]+\\.[0-9]+).*");
		Matcher m = versionRegex.matcher(source);
		if (m.find()) {
			source = m.group(1);
		}
		return source;
	}

	/**
	 * Compares the given version with the installer suite version.
	 * 
	 * @param bVersion - version to be compared
	 * @return True  - if the installer suite version is the same as or newer than bVersion
	 *         False - otherwise, or if a version is missing or cannot be parsed
	 */
	public static boolean isVersionNewer(String bVersion) {
		if (getInstallerSuiteVersion().isPresent() && bVersion != null) {
			String[] aVersionArr = getInstallerSuiteVersion().get().split("\\.");
			String[] bVersionArr = bVersion.split("\\.");
			if (aVersionArr.length >= 2 && bVersionArr.length >= 2) {
				int aRelease, aSubRelease, bRelease, bSubRelease;
				try {
					aRelease = new Integer(aVersionArr[0]);
					aSubRelease = new Integer(aVersionArr[1]);
					bRelease = new Integer(bVersionArr[0]);
					bSubRelease = new Integer(bVersionArr[1]);
				} catch (NumberFormatException e) {
					DMLog.warning(new String[] { String
							.format("DM> Could not compare versions %s and %s due to wrong format!",
									getInstallerSuiteVersion().get(), bVersion) });
					return false;
				}
				if (aRelease < bRelease) {
					return false;
				}
				if (aRelease == bRelease && aSubRelease < bSubRelease) {
					return false;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Tries to parses the version string of the install image.
	 *
	 * @return Image version
	 */
	private static Optional<String> getImageVersion() {
		if (DistMan.installerAccess.getInstallImageReader() == null) {
			return Optional.empty();
		} else {
			Vector<String> contentsVec = DistMan.installerAccess.getInstallImageReader()
					.getOrderedContents();
			// extracting Image Version from the third field of the "e2ei,11,WIR_" entry
			Optional<String> imageVersion = contentsVec.stream()
					.filter(entry -> entry.startsWith("e2ei,11,WIR_"))
					.map(split -> split.split(",+")).filter(arr -> arr.length >= 3)
					.map(sub -> sub[2].substring("WIR_".length()).split("\\."))
					.map(split -> split[0] + "." + split[1])
					.findFirst();
			return imageVersion;
		}
	}

	/**
	 * For an image reader install, the current suite version is set from the
	 * "e2ei,11" entry of the install image contents.
	 * @return the current suite version, if set
	 */
	public static Optional<String> getInstallerSuiteVersion() {
		IInstallerAccess installerAccess = DistMan.installerAccess;
		try {
			if (installerAccess.isImageReaderInstall()) {
				Optional<String> imageVersion = getImageVersion();
				if (imageVersion.isPresent()) {
					installerAccess.setCurrentSuiteVersion(imageVersion.get());
				}
			}
		} catch (IllegalAccessException e) {
			DMLog.warning(new String[] { "DM> Could not set InstallerSuiteVersion!" });
		}
		return Optional.ofNullable(installerAccess.getCurrentSuiteVersion());
	}

	/**
	 * Sets the current suite version to "release.subRelease" from the WIR_ release
	 * found in the given line.
	 */
	public static void setInstallerSuiteVersion(String line, Pattern pattern) {
		try {
			Matcher m = pattern.matcher(line);
			if (m.find()) {
				String release = m.group(3);
				String subRelease = m.group(4);
				String version = release + "." + subRelease;
				DistMan.installerAccess.setCurrentSuiteVersion(version);
			}
		} catch (IllegalAccessException e) {
			DMLog.warning(new String[] { "DM> Could not set InstallerSuiteVersion!" });
		}
	}

	public static <T> T[] toArray(final Collection<T> collection, final Class<T> type) {
		@SuppressWarnings("unchecked")
		T[] arr = (T[]) Array.newInstance(type, collection.size());
		return collection.toArray(arr);
	}

	public static void copyStreamToStream(InputStream fis, OutputStream ous) throws IOException {
		copyStreamToStream(fis, ous, t -> {});
	}

	public static void copyStreamToStream(InputStream fis, OutputStream ous, Consumer<Long> c) throws IOException {
		final byte[] arrb= new byte[16 * 1024];
		int iRead;
		while ( (iRead = fis.read(arrb)) > 0 ) {
			ous.write(arrb, 0, iRead);
			c.accept((long)iRead);
		}
	}
	
	public static void verifySha256(File file, String expected) throws IOException {
		String actual = calcSHA256(file);
		if (!actual.equals(expected)) {
			throw new IOException(
					msg(DistMan.installerAccess.getResourceBundle(), "CopyFilesProgressPanel.sha256Error",
							actual, expected));
		}
	}

	
	public static void safeSleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) { // NOPMD
		}
	}
	
	
	public static Date getInstallationDate() {
		return installationDate;
	}

	/**
	 * Check if the installed version equals the server version. This is a simple check done by the server
	 * by the buildNo of the client.
	 *
	 * @param installerAccess the installerAccess needed to retrieve the username, password and urlBase.
	 * @param remoteBuildNo   the version to be checked for.
	 * @return true if server and client have the same version -> currently installed version is already the newest
	 * @throws Exception
	 */
	public static boolean isEqualInstallAndServerVersion(IInstallerAccess installerAccess,
												  String remoteBuildNo) throws Exception {
		final String username = (String) installerAccess.getInstallVar("com/wm/distman/install/username");
		final String password = (String) installerAccess.getInstallVar("com/wm/distman/install/password");

		String urlBase = installerAccess.getCommandLineArgs().getURLBase();

		if(urlBase == null) {
			urlBase = installerAccess.getDSConnect().getURLBase();
		}

		final String url = urlBase +
				String.format("?G&locale=US&buildNo=%s&is_equal_number=1", remoteBuildNo);

		final CommonConnect cc = new CommonConnect(url, NetworkProxy.getActive());

		cc.setHeader("Authorization",
				"Basic " + new String(
						java.util.Base64.getEncoder().encode(
								(username + ":" + password).getBytes("UTF-8"))));

		cc.doGET();

		final String response = new BufferedReader(
				new InputStreamReader(cc.getInputStream(), StandardCharsets.UTF_8))
				.lines()
				.collect(Collectors.joining("\n"));
		return Boolean.valueOf(response);
	}

	/**
	 * Copy the launcher log into the given folder, if it exists.
	 * Throws no Exception and continues actual installation. If it fails, it logs
	 * the exception.
	 *
	 * @param updateManagerRoot root folder of UM installation
	 * @param installFolderLogFile target folder
	 */
	public static void copyLauncherLog(File updateManagerRoot, File installFolderLogFile) {
		try {
			final File sourceFile = new File(
				updateManagerRoot + File.separator + "SAGUpdateManager" + File.separator
					+ "logs" + File.separator + "launcher.log");
			if(sourceFile.exists()) {
				DistManUtils.copyFile(sourceFile,
					new File(installFolderLogFile, "launcher.log"), true);
			}
		} catch (IOException e) {
			DebugLog.printStackTrace(13, e);
		}
	}

	public static void copyDebugLog(File updateManagerRoot, File installLogFile) {
		try {
			final File sourceFile = new File(
				updateManagerRoot + File.separator + "UpdateManager" + File.separator
					+ "logs" + File.separator + "debug" + File.separator + "debug.log");
			DistManUtils.copyFile(sourceFile,
				new File(installLogFile, "debug.log"), true);
		} catch (IOException e) {
			DebugLog.printStackTrace(13, e);
		}
	}
}
