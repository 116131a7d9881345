package com.wm.distman.install;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Supporting methods for DistMan: platform checks, comma separated lists,
 * version strings and resource messages.
 */
public class DistManUtils {

	static ResourceBundle resourceBundle = null;
	protected static Boolean isLinuxAMD64 = null;

	/**
	 * Tells whether a package built for <code>pkgString</code> can be used on
	 * <code>platform</code>. An exact match, "ALL", "UNIX" on a UNIX platform and
	 * the generic platform names (W32, SOL, LNX, ...) on the matching platforms
	 * are supported.
	 * 
	 * @param pkgString
	 *            platform string of the package
	 * @param platform
	 *            platform to check against
	 * @return pkgFileSupportsThisPlatform
	 */
	public static boolean pkgSupported(String pkgString, String platform) {

		// First, most common case
		if (safeEquals(pkgString, platform)) {
			return true;
		}

		if (pkgString == null) {
			return false;
		}

		if (platform == null) {
			return false;
		}

		// -------------------------------------------------------------------------
		// Platform independent scenarios
		// -------------------------------------------------------------------------
		if (pkgString.equals("ALL")) {
			// All supports everything, no need to even do the platform check
			return true;
		}

		if (isUNIX(platform) && pkgString.equals("UNIX")) {
			// UNIX installer supports all UNIX platforms
			return true;
		}

		// -------------------------------------------------------------------------
		// Generic platform names
		// -------------------------------------------------------------------------
		if (isWindowsNT(platform)
				&& (pkgString.equals("W32") || pkgString.equals("WNT"))) {
			return true;
		}

		if (isWindows95(platform) && pkgString.equals("W32")) {
			return true;
		}

		if (isWindows64(platform) && pkgString.equals("W64")) {
			return true;
		}

		if (isSolaris(platform) && pkgString.equals("SOL")) {
			return true;
		}

		if (isHPUX(platform) && pkgString.equals("HP11")) {
			return true;
		}

		if (isAIX(platform) && pkgString.equals("AIX")) {
			return true;
		}

		if (isTru64(platform) && pkgString.equals("DEC")) {
			return true;
		}

		if (isLinux(platform) && pkgString.equals("LNX")) {
			return true;
		}

		if (isMacOSX(platform) && pkgString.equals("OSX")) {
			return true;
		}

		if (isAS400(platform) && pkgString.equals("AS400")) {
			return true;
		}

		if (isHPUXIT(platform) && pkgString.equals("HP11IT")) {
			return true;
		}

		if (isLinuxS390(platform) && pkgString.equals("LNXS390")) {
			return true;
		}

		if (isSolarisAMD64(platform) && pkgString.equals("SOLAMD64")) {
			return true;
		}

		if (isLinuxAMD64(platform) && pkgString.equals("LNXAMD64")) {
			return true;
		}

		if (isLinuxS390X(platform) && pkgString.equals("LNXS390X")) {
			return true;
		}

		return false;
	}

	public static String pkgOS(String pkg) {
		return extractString(pkg, 1);

	}

	public static String pkgEncryption(String pkg) {
		return extractString(pkg, 0);

	}

	/*
	 * Finds a token of the '-' separated package name: 0 looks for the encryption,
	 * 1 for the platform, any other value takes the token that many places from
	 * the end.
	 */
	protected static String extractString(String pkg, int numFromLast) {

		if (pkg == null) {
			return null;
		}

		String[] tokens = pkg.split("\\-");
		boolean warn = false;
		int fromLastCount = -1;

		for (int i = tokens.length - 1; i >= 0; i--) {
			fromLastCount++;
			if (numFromLast == 0) {
				// Encryption
				if ("Any".equals(tokens[i]) || "Domestic".equals(tokens[i])
						|| "Export".equals(tokens[i])) {
					// Found encryption string
					return tokens[i];
				}
			} else if (numFromLast == 1) {
				// OS

				if ("ALL".equals(tokens[i]) || "W32".equals(tokens[i])
						|| "UNIX".equals(tokens[i])) {
					return tokens[i];
				}

				String[] supportedPlatforms = DistManUtils.supportedPlatforms();
				for (int j = 0; j < supportedPlatforms.length; j++) {
					if (supportedPlatforms[j].equals(tokens[i])) {
						return tokens[i];
					}
				}
			} else if (numFromLast == fromLastCount) {
				return tokens[i];
			}
		}

		if (pkg.indexOf('.') != -1
				&& (pkg.endsWith(".jar") || pkg.endsWith(".zip"))) {
			// Only report error msg if it is a zip or jar
			warn = true;
		}

		if (numFromLast == 0) {
			// Return default value of "Any"
			if (warn) {
				ClientLog.warning("DMU> package ", pkg,
						" has encryption value we can't extract, return 'Any'");
			}
			return "Any";
		} else if (numFromLast == 1) {
			// Return default value of "ALL"
			if (warn) {
				ClientLog.warning("DMU> package ", pkg,
						" has platform value we can't extract, return 'ALL'");
			}
			return "ALL";
		}

		// Unable to extract string
		return null;
	}

	/**
	 * arrayToScalar converts an n length array of strings to a comma separated
	 * string
	 * 
	 * @param array
	 *            n length array of strings
	 * @return scalar comma separated string
	 */
	public static String arrayToScalar(String[] array) {
		if (array == null) {
			return null;
		}

		StringBuffer returnVal = new StringBuffer();

		for (int i = 0; i < array.length; i++) {
			if (i == 0) {
				returnVal.append(array[i]);
			} else {
				returnVal.append("," + array[i]);
			}
		}

		return returnVal.toString();
	}

	/**
	 * scalarToArray converts a comma separated string to an n length array of
	 * strings. Returns null if there are no non-empty entries.
	 * 
	 * @param scalar
	 *            comma separated string
	 * @return array n length array of strings
	 */
	public static String[] scalarToArray(String scalar) {

		Vector retVal = new Vector();
		int index = 0;

		if (scalar == null) {
			return null;
		}

		StringTokenizer sT = new StringTokenizer(scalar, ",", false);
		while (sT.hasMoreElements()) {
			String token = sT.nextToken().trim();
			// Skip empty entries
			if (!token.equals("")) {
				retVal.add(token);
			}
		}

		return vectorToArray(retVal);
	}

	/**
	 * A version of <code>scalarToArray</code> that uses <code>split</code> and
	 * <code>asList</code>. Entries are not trimmed.
	 */
	public static List<String> scalarToList(String scalar) {
		if (scalar == null) {
			return new ArrayList<String>();
		} else {
			List<String> list = Arrays.asList(scalar.split(","));
			return list;
		}
	}

	// A version of scalarToArray that does not use the StringTokenizer
	// and will allow multiple strings to be empty, ie "a,,c,,e" and
	// "a,b,c,d,e,"
	public static String[] scalarToArray2(String scalar) {

		if (scalar == null) {
			return null;
		}

		if (scalar.equals("")) {
			return new String[] { "" };
		}

		// Initialize Step
		int i = 0;
		int numCommas = 0;

		for (i = 0; i < scalar.length(); i++) {
			// count comma
			if (scalar.charAt(i) == ',') {
				numCommas++;
			}
		}

		String[] returnVal = new String[numCommas + 1];
		int lastComma = 0;
		int commaCount = 0;

		for (i = 0; i < scalar.length(); i++) {

			if ((scalar.charAt(i) == ',') || (i == scalar.length() - 1)) {

				if (i == scalar.length() - 1) {
					returnVal[commaCount] = scalar.substring(lastComma, i + 1);
				} else {
					returnVal[commaCount] = scalar.substring(lastComma, i);
				}

				commaCount++;
				lastComma = (i + 1);
			}
		}

		if (scalar.endsWith(",")) {
			returnVal[numCommas] = "";
		}

		return returnVal;
	}

	/**
	 * Convert the vector to a comma separated scalar (string), for example
	 * <code>package.dll,package2.dll,package3.dll</code>. Null elements are
	 * skipped.
	 * 
	 * @param vector
	 *            vector of strings
	 * @return scalar, empty if the vector is null
	 */
	public static String vectorToScalar(Vector vector) {
		if (vector == null) {
			return "";
		}

		boolean firstElement = true;

		StringBuffer sb = new StringBuffer();

		/* Use the vector elements to create the scalar. */
		Enumeration e = vector.elements();
		while (e.hasMoreElements()) {
			String element = (String) e.nextElement();

			// vector.add(null) is a valid statement, so need to check for nulls
			if (element == null) {
				continue;
			}

			// Add a comma if this is not the first element
			if (!firstElement) {
				sb.append(",");
			}

			firstElement = false;
			sb.append(element);
		}

		return sb.toString();
	}

	/**
	 * vectorToArray converts a vector to an n length array of strings
	 * 
	 * @param vector
	 *            vector
	 * 
	 * @return array string array, null if the vector is null or empty
	 */
	public static String[] vectorToArray(Vector vector) {
		if (vector == null) {
			return null;
		}

		if (vector.size() == 0) {
			return null;
		}

		String[] returnVal = new String[vector.size()];
		int index = 0;

		Enumeration e = vector.elements();
		while (e.hasMoreElements()) {
			returnVal[index] = (String) e.nextElement();
			index++;
		}

		return returnVal;
	}

	/**
	 * arrayToVector converts an array (length n) to a vector
	 * 
	 * @param array
	 *            array of strings (length n)
	 * 
	 * @return vector string
	 * 
	 */
	public static Vector arrayToVector(String[] array){
		if (array == null) {
			return null;
		}

		Vector v = new Vector();
		for (int i = 0; i < array.length; i++) {
			v.add(array[i]);
		}
		
		return v;
	}
	
	// Tells you if a variable is a member of a list
	public static boolean memberOf(String scalar, String var) {

		if ((scalar == null) || (var == null)) {
			return false;
		}

		String[] valArray = DistManUtils.scalarToArray(scalar);
		if (valArray == null) {
			return false;
		}

		int i = 0;
		for (i = 0; i < valArray.length; i++) {
			if (valArray[i].equals(var)) {
				return true;

			}
		}
		return false;

	}

	// Adds the string var to the the comma separated list
	// represented by scalar
	// -exclusive : do not add element var if already exist
	public static String addToScalar(String scalar, String var) {
		return DistManUtils.addToScalar(scalar, var, true);
	}

	public static String addToScalar(String scalar, String var, boolean exclusive) {

		if (scalar == null) {
			return var;
		}

		if (scalar.equals("")) {
			return var;
		}
		if (DistManUtils.memberOf(scalar, var) && exclusive) {
			return scalar;
		} else {
			return scalar + "," + var;
		}

	}

	// Tells you if a variable is a member of a list
	// uses scalarToArray2 which handles empty strings
	public static boolean containsFlag(String scalar, String flag) {

		if ((scalar == null) || (flag == null)) {
			return false;
		}

		String[] array = DistManUtils.scalarToArray2(scalar);

		int i = 0;
		for (i = 0; i < array.length; i++) {
			if (array[i].equals(flag)) {
				return true;

			}
		}
		return false;

	}

	/**
	 * Tells you if a flag is enabled in a list. The list is in the format:
	 * <p>
	 * 
	 * <pre>
	 * flag1,value1,flag2,false,flag3,value3
	 * </pre>
	 * 
	 * The flag is enabled if it is followed by a value other than "false". A
	 * flag with no following value is not enabled. If the flag appears more than
	 * once, the last occurrence decides.
	 * <p>
	 * 
	 */
	public static boolean flagEnabled(String scalar, String flag) {

		boolean result = false;
		int i = 0;
		String[] array = null;
		String entry = null;
		String nextEntry = null;

		// Do not process null arguments
		if ((scalar == null) || (flag == null)) {
			return false;
		}

		array = DistManUtils.scalarToArray(scalar);
		if (array == null) {
			return false;
		}

		for (i = 0; i < array.length; i++) {
			entry = array[i].trim();

			if (entry == null) {
				continue;
			}

			// Look for the flag; the element after it holds its value
			if (entry.equals(flag)) {
				// The flag is the last element, so it has no value
				if ((i + 1) >= array.length) {
					continue;
				}

				nextEntry = array[i + 1].trim();
				if (nextEntry == null) {
					result = true;
					continue;
				}

				if (nextEntry.equals("false")) {
					result = false;
				} else {
					result = true;
				}
			}
		}

		return result;
	}

	/**
	 * Encodes the characters of a URL string that are not letters, digits or
	 * one of <code>/ . : - ? = &amp;</code>, e.g. <code>black hat.zip</code>
	 * becomes <code>black+hat.zip</code>, so that a <code>java.net.URL</code>
	 * can be built from it.
	 * 
	 * @param urlString
	 *            contains a string that nominally represents a
	 *            <code>java.net.URL</code>
	 * @return String containing a correctly formatted string suitable for
	 *         constructing a <code>java.net.URL</code> object from.
	 */
	public static String encodeURLString(String urlString) {

		StringBuffer in = new StringBuffer(urlString);
		StringBuffer out = new StringBuffer();
		char c;
		for (int i = 0; i < in.length(); i++) {
			c = in.charAt(i);
			if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
				out.append(c);
			} else {
				if (c == '/' || c == '.' || c == ':' || c == '-' || c == '?' || c == '=' || c == '&') {
					out.append(c);
				} else {
					char[] charArray = new char[1];
					charArray[0] = c;
					try {
						String outString = URLEncoder.encode(new String(charArray), "UTF-8");
						out.append(outString);
					} catch (UnsupportedEncodingException usee) {
						DebugLog.println("DMU> urlString java.io.UnsupportedEncodingException:" + usee);
					}
				}
			}
		}
		return out.toString();
	}

	/**
	 * Checks whether the class name is one of the known installer panel
	 * classes.
	 * 
	 * @param className
	 *            - fully qualified class name
	 * @return Answer
	 */
	public static boolean trustedClass(String className)
	{
		String[] trustedClasses = { "com.wm.distman.install.WelcomeWizardPanel",
				"com.wm.distman.install.UserPassWizardPanel",	
				"com.wm.distman.install.ServerChooserWizardPanel",
				"com.wm.distman.install.DLInitFilesProgressPanel",
				"com.wm.distman.install.CheckConnectWizardPanel",
				"com.wm.distman.install.JVMCheckWizardPanel",
				"com.wm.distman.custominstall.ComponentSelectWizardPanel",
				"com.wm.distman.custominstall.DLJarsProgressPanel",	
				"com.wm.distman.custominstall.InstallDirWizardPanel",
				"com.wm.distman.custominstall.CopyFilesProgressPanel",
				"com.wm.distman.custominstall.ReadyWizardPanel",
				"com.wm.distman.custominstall.FinishedWizardPanel",
				"com.wm.distman.custominstall.ConfigUninstallProgressPanel",	
				"com.wm.distman.custominstall.SudoPasswordWizardPanel",	
				"com.wm.distman.install.DownloadFixesMetadataPanel",				
				"com.wm.distman.install.FixInstallPanel",
				"com.wm.distman.install.DownloadUpdateManagerPanel",
				"com.zallador.installer.fixes.tree.FixTreePanel",
				"com.zallador.installer.docker.DockerProgressPanel",
				"com.zallador.installer.controller.AdministratorPasswordWizardPanel",
				"com.zallador.installer.controller.AdministratorPasswordProgressPanel" };
		for (int i = 0; i < trustedClasses.length; i++) {
			if (className.equals(trustedClasses[i])) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Compares version strings. Returns 1 if aVersion is greater than bVersion.
	 * Returns -1 if aVersion is less than bVersion. Returns 0 if aVersion is equal
	 * to bVersion.
	 * 
	 * @param aVersion
	 *            String
	 * @param bVersion
	 *            String
	 * 
	 * @return int
	 */
	public static int compareVersions(String aVersion, String bVersion) {
		return compareVersions(aVersion, bVersion, -1);
	}

	/**
	 * Compares version strings. Returns 1 if aVersion is greater than bVersion.
	 * Returns -1 if aVersion is less than bVersion. Returns 0 if aVersion is equal
	 * to bVersion.
	 * 
	 * @param aVersion
	 *            String
	 * @param bVersion
	 *            String
	 * @param numDigits
	 *            int value of the max number of areas to compare
	 * 
	 * @return int
	 */
	public static int compareVersions(String aVersion, String bVersion, int numDigits) {
		if (aVersion == null && bVersion == null) {
			return 0;
		}
		if (aVersion == null) {
			return -1;
		}
		if (bVersion == null) {
			return 1;
		}
		if (numDigits == 0) {
			return 0;
		}

		if (aVersion.startsWith("Version ")) {
			aVersion = aVersion.substring(8);
		}
		if (bVersion.startsWith("Version ")) {
			bVersion = bVersion.substring(8);
		}

		int[] aVersionInfo = extractVersionInfo(aVersion);
		int[] bVersionInfo = extractVersionInfo(bVersion);

		for (int i = 0; i < 8; i++) {

			if (aVersionInfo[i] < bVersionInfo[i]) {
				return -1;
			}

			if (aVersionInfo[i] > bVersionInfo[i]) {
				return 1;
			}

			if (numDigits == i + 1) {
				return 0;
			}
		}
		return 0;
	}

	/**
	 * Parses the version info from the incoming String. The array returned contains
	 * the following information:
	 * 
	 * <pre>
	 *  retArray[0] = major version
	 *  retArray[1] = minor version
	 *  retArray[2] = build number
	 *  retArray[3] = service pack
	 *  retArray[4] = revision
	 *  retArray[5] = yy
	 *  retArray[6] = mm
	 *  retArray[7] = dd
	 *  retArray[8] = suffix
	 * </pre>
	 * 
	 * @param version
	 *            String
	 * 
	 * @return String[]
	 */
	public static String[] extractVersionStrings(String version) {

		// Initialize the return array
		String[] retArray = new String[9];
		int i = 0;
		for (i = 0; i < retArray.length; i++) {
			retArray[i] = "0";
		}
		retArray[8] = "";

		// If the version is null or empty return the initialized return array.
		if (version == null || version.equals("")) {
			return retArray;
		}

		// Initialize values for parsing.
		StringBuffer sB = null;
		int stringIndex = 0;
		int retIndex = -1;
		boolean storeSB = true;

		// Loop through the version incoming String and assign those values to the
		// retArray Strings
		while (stringIndex < version.length() && retIndex < 9) {
			sB = new StringBuffer();
			storeSB = true;

			switch (retIndex) {

			/** Skip everything before the first digit. */
			case -1:
				storeSB = false;
				for (; stringIndex < version.length()
						&& !Character.isDigit(version.charAt(stringIndex)); stringIndex++) {
				}
				retIndex++;
				break;

			/**
			 * Read the digits of a version number. Whitespace ends the version numbers
			 * and starts the date; any other character ends this number.
			 */
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
				for (; stringIndex < version.length(); stringIndex++) {
					if (Character.isDigit(version.charAt(stringIndex))) {
						sB.append(version.charAt(stringIndex));
					} else if (Character.isWhitespace(version.charAt(stringIndex))) {
						if (sB.length() != 0) {
							retArray[retIndex] = sB.toString();
						}
						retIndex = 5;
						storeSB = false;
						break;
					} else {
						stringIndex++;
						break;
					}
				}
				break;

			/** Read digits until we have read 2 of them; otherwise go to the suffix. */
			case 5:
			case 6:
				for (; stringIndex < version.length() && sB.length() < 2; stringIndex++) {
					if (Character.isDigit(version.charAt(stringIndex))) {
						sB.append(version.charAt(stringIndex));
					}
				}
				if (sB.length() != 2) {
					storeSB = false;
					retIndex = 8;
				}
				break;

			/** Read up to four digits; two digits get the prefix "20". */
			case 7:
				for (; stringIndex < version.length() && sB.length() < 4; stringIndex++) {
					if (Character.isDigit(version.charAt(stringIndex))) {
						sB.append(version.charAt(stringIndex));
					} else {
						break;
					}
				}
				if (sB.length() == 2) {
					sB.insert(0, "20");
				} else if (sB.length() != 4) {
					storeSB = false;
					retIndex++;
				}
				break;

			/** Skip whitespace and take the rest as the suffix. */
			case 8:
				for (; stringIndex < version.length(); stringIndex++) {
					if (!Character.isWhitespace(version.charAt(stringIndex))) {
						break;
					}
				}
				if (stringIndex < version.length()) {
					sB.append(version.substring(stringIndex));
				}
				break;

			default:
				break;
			}

			if (storeSB) {
				if (sB.length() != 0) {
					retArray[retIndex] = sB.toString();
				}
				retIndex++;
			}
		}

		// The date is read as month, day and year; store it as year, month and day
		String month = retArray[5];
		String day = retArray[6];
		String year = retArray[7];
		retArray[5] = year;
		retArray[6] = month;
		retArray[7] = day;

		// Trim the suffix.
		if (retArray[8].length() != 0) {
			retArray[8] = retArray[8].trim();
		}

		return retArray;
	}

	/**
	 * Returns a display form of version that holds only as many parts as are
	 * needed to tell it apart from the other versions in allVersions.
	 * 
	 * @param version
	 *            String version to be manipulated
	 * @param allVersions
	 *            String[] array of version Strings
	 * 
	 * @return String simplified version
	 */
	public static String simplifiedDisplayVersion(String version, String[] allVersions) {
		if (allVersions == null || version == null) {
			return version;
		}

		// There is only one choice so return the short form
		if (allVersions.length == 1) {
			return buildSimplifiedDisplayVersion(extractVersionStrings(version), false,
					false, false);
		}

		// Extract all the versions and create a 2D String array for processing
		String[][] extractVersions = new String[allVersions.length][];
		for (int i = 0; i < allVersions.length; i++) {
			extractVersions[i] = extractVersionStrings(allVersions[i]);
		}

		// Suffix, major, minor and build number
		int[] checkOrder = { 8, 0, 1, 2 };
		for (int i = 0; i < checkOrder.length; i++) {
			if (versionSubstringUnique(checkOrder[i], version, allVersions, extractVersions)) {
				return buildSimplifiedDisplayVersion(extractVersionStrings(version), false,
						false, false);
			}
		}

		// Service pack
		if (versionSubstringUnique(3, version, allVersions, extractVersions)) {
			return buildSimplifiedDisplayVersion(extractVersionStrings(version), true, false,
					false);
		}

		// Revision
		if (versionSubstringUnique(4, version, allVersions, extractVersions)) {
			return buildSimplifiedDisplayVersion(extractVersionStrings(version), true, true,
					false);
		}

		return buildSimplifiedDisplayVersion(extractVersionStrings(version), true, true, true);
	}

	/**
	 * Tells whether the value of the given part of version differs from that part
	 * of all other versions.
	 * 
	 * @param versionIndex
	 *            index of the version part to be compared
	 * @param version
	 *            original version
	 * @param versions
	 *            array of versions for comparison
	 * @param extractVersions
	 *            extracted version pieces (from extractVersionStrings)
	 * 
	 * @return true if no other version has the same value at this index
	 */
	public static boolean versionSubstringUnique(int versionIndex, String version,
			String[] versions, String[][] extractVersions) {
		int versionStringIndex = 0;
		Hashtable uniqueHash = new Hashtable();
		for (int i = 0; i < versions.length; i++) {
			if (versions[i].equals(version)) {
				versionStringIndex = i;
			} else {
				String[] extract = extractVersions[i];
				uniqueHash.put(extract[versionIndex], extract[versionIndex]);
			}
		}

		// Another version has the same value. Return false.
		if (uniqueHash.contains(extractVersions[versionStringIndex][versionIndex])) {
			return false;
		}

		return true;
	}

	/**
	 * Build a single String version that has included the correct elements
	 * requested.
	 * 
	 * @param extractStrings
	 *            String[] extracted version strings
	 * @param includeServicePack
	 *            boolean do you want to include service pack
	 * @param includeBuildNumber
	 *            boolean do you want to include the build number
	 * @param includeDate
	 *            boolean do you want to include the date
	 * 
	 * @return String simplified version of the version
	 */
	public static String buildSimplifiedDisplayVersion(String[] extractStrings,
			boolean includeServicePack, boolean includeBuildNumber, boolean includeDate) {
		StringBuffer retBuffer = new StringBuffer();

		// Do not include a service pack when the later parts are all zero
		if (extractStrings[3].equals("0") && extractStrings[4].equals("0")
				&& extractStrings[2].equals("0")) {
			includeServicePack = false;
		}

		// Do not include a build number when the later parts are all zero
		if (extractStrings[4].equals("0") && extractStrings[3].equals("0")) {
			includeBuildNumber = false;
		}

		// Append major version and minor version
		retBuffer.append(extractStrings[0]);
		retBuffer.append(".");
		retBuffer.append(extractStrings[1]);

		if (!extractStrings[2].equals("0") || includeBuildNumber
				|| includeServicePack) {
			retBuffer.append(".");
			retBuffer.append(extractStrings[2]);
		}

		if (includeServicePack) {
			retBuffer.append(".");
			retBuffer.append(extractStrings[3]);
		}

		if (includeBuildNumber) {
			retBuffer.append(".");
			retBuffer.append(extractStrings[4]);
		}

		// Append the date as MMDDYY
		if (includeDate) {
			retBuffer.append(" ");
			retBuffer.append(extractStrings[6]);
			retBuffer.append(extractStrings[7]);

			String year = extractStrings[5];

			// Convert the YYYY to YY for display
			if (year.length() == 4) {
				year = year.substring(2, 4);
			}
			retBuffer.append(year);
		}

		// Append the suffix
		if (extractStrings[8].length() != 0) {
			retBuffer.append(" ");
			retBuffer.append(extractStrings[8]);
		}

		return retBuffer.toString();
	}

	/**
	 * Extracts the version integers and returns an 8 element integer array. This
	 * array contains the information extracted from the incoming version string.
	 * 
	 * @param version
	 *            String version string
	 * 
	 * @return int[] the numeric parts of extractVersionStrings; 0 where a part is
	 *         not set or not a number
	 */
	public static int[] extractVersionInfo(String version) {

		int[] retArray = new int[8];
		String[] versionStrings = extractVersionStrings(version);

		for (int i = 0; i < 8; i++) {
			try {
				retArray[i] = Integer.parseInt(versionStrings[i]);
			} catch (NumberFormatException nfe) {
				retArray[i] = 0;
			}
		}

		return retArray;
	}

	/**
	 * This method returns the suffix of the version string.
	 * 
	 * @param version
	 *            String: The string containing the DistMan node's version
	 *            information
	 * 
	 * @return String
	 */
	public static String extractVersionSuffix(String version) {

		// Extract the version strings and return the suffix
		String[] retArray = extractVersionStrings(version);
		return retArray[8];
	}

	/**
	 * Change forward/back slashes.
	 * 
	 * @param path
	 *            - source path string
	 * @return fixed path string
	 */
	public static String fixSlashes(String path) {
		StringBuffer retBuf = new StringBuffer();
		for (int i = 0; i < path.length(); i++) {
			if (path.charAt(i) == '/' || path.charAt(i) == '\\') {
				// A trailing slash is dropped
				if (i < path.length() - 1) {
					retBuf.append(File.separatorChar);
				}
			} else {
				retBuf.append(path.charAt(i));
			}
		}
		return retBuf.toString();
	}

	/**
	 * byteDisplayString based on size returns a string to display, in KB, to
	 * the user of the package.
	 * 
	 * @param longSize
	 *            - Size of resource in bytes
	 * 
	 * @return sizeString - string representing the resource size
	 * 
	 */
	public static String byteDisplayString(long longSize) {
		return byteDisplayString(longSize, true, false, false);
	}

	/**
	 * byteDisplayString based on size returns a string to display, in KB, MB or
	 * GB, to the user of the package.
	 * 
	 * @param longSize
	 *            - Size of resource in bytes
	 * @param forceKB
	 *            - Force the unit to be in KB
	 * @param forceMB
	 *            - Force the unit to be in MB
	 * @param forceGB
	 *            - Force the unit to be in GB
	 * 
	 * @return sizeString - string representing the resource size, null if there
	 *         is no resource bundle
	 */
	public static String byteDisplayString(long longSize, boolean forceKB, boolean forceMB,
			boolean forceGB) {
		String unitString = null;
		String key = null;
		long size = 0L;
		String tmp = null;

		if (forceGB) {
			size = longSize / 1073741824L;
			key = "DistManUtils.gb";
		} else if (forceMB) {
			size = longSize / 1048576L;
			key = "DistManUtils.mb";
		} else if (forceKB) {
			size = longSize / 1024L;
			key = "DistManUtils.kb";
		} else {
			size = longSize / 1024L;
			key = "DistManUtils.kb";

			if (size > 1024L) {
				size = size / 1024L;
				key = "DistManUtils.mb";
			}

			if (size > 1024L) {
				size = size / 1024L;
				key = "DistManUtils.gb";
			}
		}

		// Show at least 1 for a non-empty resource
		if (size < 1L) {
			if (longSize != 0L) {
				size = 1L;
			}
		}

		if (null == resourceBundle) {
			return null;
		}
		unitString = msg(resourceBundle, key);
		NumberFormat nf = NumberFormat.getInstance();
		nf.setGroupingUsed(false);

		try {
			tmp = nf.format(size);
		} catch (NumberFormatException nfe) {
			tmp = "1";
		}

		return msg(resourceBundle, "DistManUtils.byteString", tmp, unitString);
	}

	/**
	 * Gets the message for key from the resource bundle, formatted with args.
	 * Errors are logged and a fallback message is returned.
	 */
	public static String msg(ResourceBundle rb, String key, String[] args) {
		try {
			if (args == null) {
				return rb.getString(key);
			} else {
				return MessageFormat.format(rb.getString(key), (Object[]) args);
			}
		} catch (MissingResourceException mre) {
			ClientLog.println(new String[] { "DMU> MISSING RESOURCE for key ", key,
					" : in resource bundle : " + rb.getBaseBundleName() + " : ", mre.getMessage() });
		} catch (NullPointerException npe) {
			ClientLog.println(new String[] { "DMU> NULL RESOURCE for key ", key,
					" : in resource bundle : " + (rb == null ? null : rb.getBaseBundleName()) + " : ",
					npe.getMessage() });
		} catch (ClassCastException cce) {
			ClientLog.println(new String[] { "DMU> NON-STRING RESOURCE for key ", key,
					" : in resource bundle : " + rb.getBaseBundleName() + " : ", cce.getMessage() });
		}

		// We have failed to get a meaningful response this far down. Check if
		// IInstallerAccess is not null and try the missingResourceError key
		IInstallerAccess installerAccess = DistMan.installerAccess;
		if (installerAccess != null && key.equals("DistManUtils.missingResourceError") == false)
		{
			return DistManUtils.msg(installerAccess.getClientResourceBundle(),
					"DistManUtils.missingResourceError", key);
		}

		// At this point there is nothing else to try. Return a default message.
		StringBuffer sb = new StringBuffer();
		sb.append("Missing ").append(key);

		return sb.toString();
	}

	/**
	 * This method attempts to get a resource message and return it. Exceptions
	 * are only caught if catchExceptions is set.
	 * 
	 * @param rb
	 *            ResourceBundle
	 * @param key
	 *            String
	 * @param args
	 *            String[]
	 * @param catchExceptions
	 *            boolean true if you want to catch local exceptions
	 * 
	 * @return String
	 * 
	 * @throws MissingResourceException
	 *             - If no object for the given key can be found
	 * @throws NullPointerException
	 *             - If rb is null
	 * @throws ClassCastException
	 *             - If the object found for the given key is not a string
	 */
	public static String msg(ResourceBundle rb, String key, String[] args,
			boolean catchExceptions) throws MissingResourceException, NullPointerException,
			ClassCastException {
		if (catchExceptions) {
			return msg(rb, key, args);
		} else if (args == null) {
			return rb.getString(key);
		} else {
			return MessageFormat.format(rb.getString(key), (Object[]) args);
		}
	}

	/**
	 * Convenience Message Method.
	 */
	public static String msg(ResourceBundle rb, String key) {
		return msg(rb, key, (String[]) null);
	}

	/**
	 * Convenience Message Method.
	 */
	public static String msg(ResourceBundle rb, String key, String arg1) {
		arg1 = arg1 == null ? "" : arg1;
		return msg(rb, key, new String[] { arg1 });
	}

	/**
	 * Convenience Message Method.
	 */
	public static String msg(ResourceBundle rb, String key, String arg1, String arg2) {
		arg1 = arg1 == null ? "" : arg1;
		arg2 = arg2 == null ? "" : arg2;
		return msg(rb, key, new String[] { arg1, arg2 });
	}
}
