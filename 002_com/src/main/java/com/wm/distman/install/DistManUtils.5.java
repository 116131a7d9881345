package com.wm.distman.install;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class DistManUtils {

    static ResourceBundle resourceBundle = null;
    protected static Boolean isLinuxAMD64 = null;
    //commandline arguments
    protected static CommandLineArgs cla;

    /**
     * Build a URL
     * if urlText is server:port:cgi
     * then it becomes https://server:port/cgi-bin/dataserve{cgi}.cgi
     * if urlText is server:cgi
     * then it becomes https://server/cgi-bin/dataserve{cgi}.cgi
     * if urlText is proto:server:port:cgi or proto:server:cgi
     * then the given protocol is used instead of https
     * if the urlText contains "://"
     * then we figure it's a properly formed URL and do nothing
     */
    public static String buildURL(String urlText, boolean rejectInvalid) {

        if (urlText == null || urlText.equals("")) {
            return null;
        }

        if (urlText.indexOf("://") != -1) {
            //we assume it's a valid URL with the protocol already attached don't change the field
            DebugLog.println("DMU> processURLField: contains :// don't change");
            return urlText;
        }

        if (urlText.indexOf(":") == -1) {
            if (rejectInvalid) {
                //looks like garbage, nullify
                DebugLog.println("DMU> processURLField: doesn't contain : nullify");
                return null;
            } else {
                DebugLog.println("DMU> processURLField: doesn't contain : dont' change");
                return urlText;
            }
        }

        Pattern hostCGIRE = null;
        Pattern hostPortCGIRE = null;
        Pattern protoHostPortCGIRE = null;
        Pattern protoHostCGIRE = null;

        try {
            hostCGIRE = Pattern.compile("^([^:]+):([^:]+)$");
            hostPortCGIRE = Pattern.compile("^([^:]+):([0-9]+):([^:]+)$");
            protoHostPortCGIRE = Pattern.compile("^([^:]+):([^:]+):([0-9]+):([^:]+)$");
            protoHostCGIRE = Pattern.compile("^([^:]+):([^:]+):([^:]+)$");

        } catch (PatternSyntaxException pse) {
            DebugLog.println(0, "DMU> Fatal error: PatternSyntaxException: " + pse);
            Cleanup.exit(1);
        }
        Matcher m = hostCGIRE.matcher(urlText);
        if (m.find()) {
            DebugLog.println("DMU> host:CGI");
            return  "https://" + m.group(1) + "/cgi-bin/dataserve" + m.group(2) + ".cgi";
        }

        m = hostPortCGIRE.matcher(urlText);
        if (m.find()) {
            DebugLog.println("DMU> host:Port:CGI");
            return "https://" + m.group(1) + ":" + m.group(2) + "/cgi-bin/dataserve" + m.group(3) + ".cgi";
        }

        m = protoHostPortCGIRE.matcher(urlText);
        if (m.find()) {
            DebugLog.println("DMU> host:Port:CGI");
            return m.group(1) + "://" + m.group(2) + ":" + m.group(3) + "/cgi-bin/dataserve" + m.group(4) + ".cgi";
        }

        m = protoHostCGIRE.matcher(urlText);
        if (m.find()) {
            DebugLog.println("DMU> host:Port:CGI");
            return m.group(1) + "://" + m.group(2) + "/cgi-bin/dataserve" + m.group(3) + ".cgi";
        }
        if (rejectInvalid) {
            return null;
        } else {
            return urlText;
        }
    }

    /**
     * Figure out the platforms bits (32/64)
     */
    public static String platformBits() {
        if (isAIX()) {
            return platformBits(new String[]{"/usr/bin/getconf", "KERNEL_BITMODE"});
        } else if (isSolaris() || isSolarisAMD64()) {
            return platformBits(new String[]{"/usr/bin/isainfo", "-b"});
        } else if (isHPUX()) {
            return platformBits(new String[]{"/bin/getconf", "KERNEL_BITS"});
        } else if (isLinux() || isLinuxAMD64()) {
            return platformBits(new String[]{"/usr/bin/getconf", "LONG_BIT"});
        }
        return null;
    }

    public static String platformBits(String[] command) {


        Object[] o = executeCommand(command, null, true);
        if (o == null) {
            return null;
        } else if (o[2] != null && o[2] instanceof Integer) {
            if (((Integer) o[2]).intValue() != 0) {
                //the command didn't complete successfully
                return null;
            } else {
                DebugLog.println("DMU> platformBits: " + (String) o[0]);
                return ((String) o[0]).trim();
            }
        } else {
            return null;
        }
    }

    /**
     * get the value of an environment variable.
     * Only works on Windows platforms.
     *
     * Returns the value of the variable, or null if not set or not running on Windows
     */
    public static String getWindowsEnvVarVal(String variable) {

        String os = DistManUtils.getOS();

        if (!os.startsWith("Windows")) {
            DebugLog.println("DMU> getWindowsEnvVarVal: not windows at all:" + os);
            return null;
        }
        return System.getenv(variable);
    }

    /**
     * Figure out if the current user is root
     * @param checkUID a boolean signifying if we should check the uid or not
     * @param checkEUID a boolean signifying if we should check the euid
     */
    public static boolean isRoot(boolean checkUID, boolean checkEUID) {
        //the method doesn't work unless we're on some sort of unix platform

        if (!isUNIX()) {
            return false;
        }
        String idCommand = "/usr/bin/id";
        String idCommand2 = "/bin/id";

        Object[] output = null;

        if (!new File(idCommand).exists()) {
            DebugLog.println("CDCP> " + idCommand + " doesn't exist, use " + idCommand2 + " insteadn");
            idCommand = idCommand2;
        }
        try {
            output = execCommand(idCommand, null, true);
        } catch (IOException io) {
            DebugLog.println("DMU> WARNING: could not run" + idCommand + " :" + io);
            return false;
        } catch (InterruptedException ie) {
            DebugLog.println("DMU> WARNING: could not run" + idCommand + " :" + ie);
            return false;
        }

        String stringOutput = (String) output[0];

        if (stringOutput == null) {
            //after running the id command we got no stdout
            return false;
        }
        DebugLog.println("DMU> checkRoot: " + stringOutput);

        //on HP-UX root will say something like uid=0(root) gid=0(root) groups=0(root)

        if (stringOutput.lastIndexOf("uid=0(root)") != -1 && checkUID) {
            return true;
        } else if (stringOutput.lastIndexOf("euid=0(root)") != -1 && checkEUID) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Rename a file, trying java.nio first.
     * If that fails on Windows the move is done via a file-copy and delete,
     * on other platforms via the system "mv" command.
     */
    public static boolean renameTo(File fromFile, File toFile) {

        boolean success = true;

        //sanity check

        if (!fromFile.exists()) {
            ClientLog.println("DMU> renameTo, skipping file rename of " + fromFile.getAbsolutePath() + " to  " + toFile.getAbsolutePath() + " source file doesn't exist");
            return false;
        }

        // Be sure that target does not exist
        if(toFile.exists() ) {
            toFile.delete();
        }

        if(toFile.exists()) {
            ClientLog.println("DMU> renameTo: could not remove target file " + toFile.getAbsolutePath());
        }

        if (!toFile.getParentFile().exists()) {
            ClientLog.println("DMU> renameTo: problem: parent dir of target file doesn't exist");
        }

        //try via java.nio first

        try {
            Files.move(fromFile.toPath(), toFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException ioe) {
            ClientLog.println(new String[]{"DMU> io exception in Files.move: ", ioe.getMessage()});
            Cleanup.printStackTrace(ioe, "DMU> ");
        }

        //we can verify that a file was moved by the existence of the target file
        if (!toFile.exists()) {
            DebugLog.println("DMU> renameTo, target file not created");
            success = false;
        }

        if (success) {
            return true;
        }

        // Weirdness...

        if (!fromFile.exists()) {
            ClientLog.warning("DMU> renameTo, source file ", fromFile.getAbsolutePath(), " no longer exists ");
        }

        //at this point we know that things went wrong
        if (isAnyWindows()) {
            DebugLog.println("DMU> renameTo failure, copy and delete " + fromFile + " to " + toFile);
            success = true;
            if (toFile.exists() && !toFile.delete()) {
                DebugLog.println("DMU> cannot delete file " + toFile.getName());
            }
            InputStream fis = null;
            OutputStream fos = null;
            try {
                fis = new FileInputStream(fromFile);
                fos = new FileOutputStream(toFile);
                byte[] buf = new byte[16384];
                int len;
                while ((len = fis.read(buf)) > 0) {
                    fos.write(buf, 0, len);
                }
            } catch (Exception e) {
                DebugLog.println("DMU> exception while copying " + fromFile + " to " + toFile + " : " + e);
                Cleanup.printStackTrace(e, "DMU> ");
                success = false;
            } finally {
                safeClose(fis);
                safeClose(fos);
            }
            // only remove the source once the copy has succeeded
            if(success && !fromFile.delete()) {
                ClientLog.println("DMU> cannot delete file");
            }
            return success;
        } else {

            //try some sort of system-dependent "mv" call
            String mvLocation;
            if (isUNIX()) {
                mvLocation = "/bin/mv";
            } else {
                mvLocation = "/usr/bin/mv";
            }

            try {
                DistManUtils.execCommand(new String[]{mvLocation, fromFile.getAbsolutePath(), toFile.getAbsolutePath()}, null, true);
            } catch (Exception e) {
                DebugLog.println("DMU> WARNING: exception during executing mv command!: " + e);
            }

            if (!toFile.exists()) {
                DebugLog.println("DMU> renameTo, target file not created with mv command");
                return false;
            }
        }

        return true;
    }

    /**
     * sort of determines the platform status for a list of platforms
     * returns the first status of 0 (no fakePlatform set) or 1 (match),
     * -1 if the list is null or none of the platforms matches
     */
    protected static int fakePlatformStatus(String[] platform) {
    	if(platform == null) {
    		return -1;
    	}
    	for(int i = 0; i < platform.length; i++) {
    		int retVal = fakePlatformStatus(platform[i]);
    		if(retVal == 0 || retVal == 1) {
    			return retVal;
    		}
    	}
    	return -1;
    }

    /**
     * sort of determines the platform status
     * if no fakePlatform is set, all calls to this method return 0, the method is a NoOp if fakePlatform isn't set
     * If fakePlatform is set we compare the parameter platform with the platform object.
     * If there is a match we return 1, if there is a mismatch we return -1
     */
    protected static int fakePlatformStatus(String platform) {

        String fakePlatform = DistManUtils.getFakePlatform();

        if (fakePlatform == null) {
            return 0;
        }
        if (fakePlatform.equals(platform)) {
            return 1;
        }
        else {
            return -1;
        }
    }

    /**
     * get the platform out of the commandline args
     */
    protected static String getFakePlatform() {
        IInstallerAccess installerAccess = DistMan.installerAccess;
        if (installerAccess == null) {
            return null;
        }
        CommandLineArgs cla = installerAccess.getCommandLineArgs();
        if (cla == null) {
            return null;
        }
        return cla.getFakePlatform();
    }

    /**
     * check if the script file exists and has
     * (1) an InstallDir property
     * (2) an InstallProducts or InstallLocProducts property
     * (3) Username, Password and ServerURL, or an image file
     * if there is an error we return an error message
     * otherwise return null and assume everything is fine
     */
    protected static String isScriptValid(File scriptFile) {
        return isScriptValid(scriptFile, false);
    }

    protected static String isScriptValid(File scriptFile, boolean noInstallDirOk) {

        if(DistMan.installerAccess.isDockerCreateImage()) {
              return null;
        }

        String filename = scriptFile.getName();

        DebugLog.println("DMU> verifying script file " + filename);

        CommandLineArgs cla = DistMan.installerAccess.getCommandLineArgs();

        //if we're in image install mode no script file needed.
        if ((!DistMan.installerAccess.isInstaller() && filename.equals("")) || (DistMan.installerAccess.isInstaller() && cla.isImageWriterInstall() && filename.equals(""))) {
            return null;
        } else {
            Properties readProps = new Properties();
            if (!scriptFile.exists() && DistMan.installerAccess.isEditScriptInstall()) {
                DebugLog.println("DMU> script file doesn't exist but we're in edit mode it's ok");
                return null;
            }
            if (!scriptFile.canRead()) {
                DebugLog.println("DMU> cannot read " + scriptFile.getAbsolutePath());
                return DistManUtils.msg(DistManUtils.resourceBundle, "SilentInstallManager.readSilentFileError", scriptFile.getAbsolutePath());
            }

            SilentInstallManager sim = new SilentInstallManager(true, scriptFile.getAbsolutePath(), false);
            readProps = sim.getSilentProperties();
            if (!DistMan.installerAccess.isInstaller()) {
                if (readProps.getProperty("InstallProducts") == null && readProps.getProperty("InstallLocProducts") == null) {
                    return DistManUtils.msg(DistManUtils.resourceBundle, "DistManUtils.uninstallScriptError", scriptFile.getAbsolutePath());
                }
                return null;
            } else {

                boolean imageWriteMode = false;
                if (cla.isImageWriterInstall()) {
                    imageWriteMode = true;
                }
                if (DistMan.installerAccess.isImageWriterInstall()) {
                    imageWriteMode = true;
                }
                if (readProps.getProperty("imageFile") != null && readProps.getProperty("imagePlatform") != null) {
                    imageWriteMode = true;
                }

                boolean editScriptMode = false;
                if (DistMan.installerAccess.isEditScriptInstall()) {
                    editScriptMode = true;
                }
                
                if(noInstallDirOk) {
                	imageWriteMode = true;
                }

                if (readProps.getProperty("InstallDir") == null && !imageWriteMode && !editScriptMode) {
                    DebugLog.println("DMU> missing InstallDir");
                    readProps = null;
                    return DistManUtils.msg(DistManUtils.resourceBundle, "DistManUtils.isScriptValid.missingProperty", scriptFile.getAbsolutePath(), "InstallDir");
                }
                if (readProps.getProperty("InstallProducts") == null && readProps.getProperty("InstallLocProducts") == null) {
                    return DistManUtils.msg(DistManUtils.resourceBundle, "DistManUtils.installScriptError", scriptFile.getAbsolutePath());
                } else if ((readProps.getProperty("Username") == null || readProps.getProperty("Password") == null || readProps.getProperty("ServerURL") == null) &&
                        (readProps.getProperty("imageFile") == null && readProps.getProperty("ImageFile") == null)) {
                    DebugLog.println("DMU> missing Username and/or Password and/or ServerURL and no imageFile or ImageFile");
                    readProps = null;
                    return DistManUtils.msg(resourceBundle, "DistManUtils.isScriptValid.noImageFileOrServer", scriptFile.getAbsolutePath());
                } else {
                    DebugLog.println("DMU> script is valid");
                    readProps = null;
                    return null;
                }
            }
        }
    }

    /**
     * convert a commandline DebugLevel String like -debugLvl ERROR|WARNING|INFO|DEBUG2|DEBUG10
     * into an integer
     */
    public static int debugLevelToInt(String debugLevel) {
        int debugInt = 15;
        try {
            debugInt = DebugLog.getSeverityFromString(debugLevel);
        } catch (NumberFormatException nfe) {
            DebugLog.debug(13, "DMU> Cannot convert '" + debugLevel + "' to a valid severity level: " + nfe.getMessage());
            DebugLog.printStackTrace(nfe);
            if (DistManUtils.cla.isConsoleInstall) {
                System.out.println("Ignoring -debugLvl argument: " + nfe.getMessage());
            }
        }
        return debugInt;
    }

    /**
     * ensure that a file has the proper filename suffix.
     * the part after the last "." is replaced by the suffix if it differs,
     * a path without a "." gets the suffix appended
     *
     * note: the suffix string should not contain the "."
     * i.e. enforceSuffix(aFile, "zip", true) to get a ".zip" as a suffx
     * This method will convert "blah.wik" to "blah.zip"
     * The method always returns null if it doesn't have to make changes to the suffix of the file
     */
    public static String enforceSuffix(String path, String suffix, boolean ignoreCase) {
        if(path == null) {
        	return null;
        }
        Pattern suffixRE = null;

        try {
            suffixRE = Pattern.compile("(.*)\\.([0-9A-Za-z]*)$");
        } catch (PatternSyntaxException rese) {
            DebugLog.println(0, "DMU> PatternSyntaxException in enforceSuffix: " + rese.toString());
            return null;
        }
        Matcher m = suffixRE.matcher(path);
        if (m.find()) {
            String basePath = m.group(1);
            String pathSuffix = m.group(2);

            if (pathSuffix.equalsIgnoreCase(suffix) && ignoreCase) {
                return null;
            } else if (pathSuffix.equals(suffix) && !ignoreCase) {
                return null;
            } else {
                return basePath + "." + suffix;
            }
        } else {
            return path + "." + suffix;
        }
    }

    /**
     * open a jar file
     * extract a manifest entry out of that file
     * return it or null if it is not there
     *
     */
    public static String extractManifestValue(File jarFile, String value) {
        JarFile jF = null;
        InputStream iS = null;
        String retVal = null;

        try {

            jF = new JarFile(jarFile);

            JarEntry jE = jF.getJarEntry("META-INF/MANIFEST.MF");
            iS = jF.getInputStream(jE);

            Manifest mfest = new Manifest(iS);

            Attributes attr = mfest.getMainAttributes();

            retVal = attr.getValue(value);

            iS.close();
            iS = null;

            jF.close();
            jF = null;
        } catch (Exception e) {
            DebugLog.println("DMU> couldn't extract manifest value " + value + " from jar file " + jarFile.getAbsolutePath() + " : " + e);
            Cleanup.printStackTrace(e, "DMU>");
        } finally {
            DistManUtils.safeClose(iS);
            DistManUtils.safeClose(jF);
        }
        DebugLog.println("DMU> extract manifest entry " + value + " == " + retVal + " out of file " + jarFile.getAbsolutePath());
        return retVal;
    }

    /**
     * return a version ident String out of the resourcebundle
     * 0 is the platform string
     * 1 is the client version string
     * 2 is the server version string
     */
    public static String versionIdent(IInstallerAccess installerAccess) {

        if (installerAccess == null) {
            //we can only return this version ident when we can actually get to some version data
            return null;
        }

        if (DistManUtils.resourceBundle == null) {
            return null;
        }

        String clientVersion = installerAccess.getInstallerVersion(true);
        String serverVersion = installerAccess.getInstallerVersion(false);
        String platformString = pkgString();

        if (serverVersion == null) {
            return DistManUtils.msg(resourceBundle, "DistManUtils.versionIdentClient", platformString, clientVersion);
        } else {
            return DistManUtils.msg(resourceBundle, "DistManUtils.versionIdentClientServer", platformString, clientVersion, serverVersion);
        }
    }

    /**
     * Figure out the amount of disk space free in a specified (file system) directory
     */
    public static long diskSpaceFree(File dir) {

        if (dir == null) {
            return -1;
        }

        long usableSpace = dir.getUsableSpace();
        if ( usableSpace != 0 )
        {
            return dir.getUsableSpace();
        }

        DMLog.debug(DistManUtils.class, new String[]{"Java reports 0 bytes free in ", dir.getAbsolutePath(), " fall back to previous method of",
                  " calculating disk space"});

        return diskSpaceFreeInternal(dir);
    }

    private static long diskSpaceFreeInternal(File dir)
    {
        String fakePlatform = DistManUtils.getFakePlatform();
        if (fakePlatform != null) {
            CommandLineArgs cla = DistMan.installerAccess.getCommandLineArgs();
            cla.setFakePlatform(null);
            String pkgString = DistManUtils.pkgString();
            if (pkgString == null) {
                DMLog.debug(DistManUtils.class, new String[]{"unknown native platform use fake platform ", fakePlatform, " to calculate disk space"});
                cla.setFakePlatform(fakePlatform);
            }
            long diskSpaceFree = diskSpaceFree(dir);
            cla.setFakePlatform(fakePlatform);
            return diskSpaceFree;
        }

        while (dir != null && (!dir.exists() && !dir.isDirectory())) {
            DebugLog.println("DMU> diskSpaceFree " + dir.getAbsolutePath() + " does not exist, look at parent: " + dir.getParentFile().getAbsolutePath());
            dir = dir.getParentFile();
        }

        if (dir == null) {
            return -1;
        }

        String filename = dir.getAbsolutePath();

        int numLine = -1;
        int numNum = -1;
        if (isAnyWindows()) {
            String[] command = {"CMD.EXE", "/C", "DIR", "/-c", filename};
            return diskSpaceFree(filename, command, numLine, numNum, false, false, false);

        }

        String[] command = {"/bin/df", "-k", filename};
        String pkgString = pkgString();
        if (pkgString == null) {
            DMLog.debug(DistManUtils.class, new String[]{"Trying to calculate disk space on an unknown platform, default to LNXAMD64. For better results try -fakePlatform"});
            pkgString = "LNXAMD64";
        }
        if (pkgString.equals("LNX") || pkgString.equals("LNXAMD64") || pkgString.equals("LNXS390X")) {
            command[1] = "-kP";
        }

        boolean skipFirstLine = true;
        boolean mergeLines = true;
        String[] type1 = {"HP11", "HP11IT"};
        for (int i = 0; i < type1.length; i++) {
            if (type1[i].equals(pkgString)) {
                numNum = 1;
                skipFirstLine = false;
            }
        }
        String[] type2 = {"AIX"};
        for (int i = 0; i < type2.length; i++) {
            if (type2[i].equals(pkgString)) {
                numNum = 1;
            }
        }
        String[] type3 = {"SOL", "SOLAMD64", "OSX", "LNX", "LNXAMD64", "LNXS390X"};
        for (int i = 0; i < type3.length; i++) {
            if (type3[i].equals(pkgString)) {
                numNum = 2;
            }
        }
        if (numNum == -1) {
            DebugLog.println(0, "DMU> WARNING: cannot calculate disk space free on platform " + pkgString);
            return -1;
        }
        long diskSpaceFree = diskSpaceFree(filename, command, numLine, numNum, true, skipFirstLine, mergeLines);
        if (diskSpaceFree == -1) {
            DebugLog.println("DMU> could not figure out disk space free");
            return -1;
        }

        //multiply by 1024 to get from "k" blocks to "b" blocks, the kblocks are the standard blocksize in the disk utilities
        return diskSpaceFree * 1024;
    }

    /**
     * command is the command line
     * numLine is the actual zero-based line to parse
     * -1 means parse the last line read (or the merged line when mergeLines is set)
     *
     * @param   filename         String contains name of file/dir or volume path to calculate space left
     * @param   command            String [] commandline commands to run on the OS
     * @param   numLine             which line to grep out
     * @param   numNum             which textblock on that line it is
     * @param pureNumberBlocks which textblocks contain pure numbers (i.e. not like K or G or M)
     * @param skipFirstLine where the first line is a header
     * @param mergeLines whether all lines are glued together into one line before parsing
     */
    private static long diskSpaceFree(String filename, String[] command, int numLine, int numNum, boolean pureNumberBlocks, boolean skipFirstLine, boolean mergeLines) {

        Object[] retData = null;

        try {
            retData = execCommand(command, null, true);
        } catch (Exception e) {
            DebugLog.println(0, "DMU> Exception running disk space check: " + e);
            return -1;
        }
        if (((Integer) retData[2]).intValue() != 0) {
            DebugLog.println(0, "DMU> diskSpaceFreeWindows on " + filename + " failed");
            return -1;
        }
        String output = (String) retData[0];
        if (output == null) {
            DebugLog.println(0, "DMU> disk space free windows: no output");
            return -1;
        }

        //break the command output into lines
        StringTokenizer sT = new StringTokenizer(output, getLineSeparator(), false);
        int lineCount = 0;
        String line = null;
        String numberBlock = null;
        StringBuffer singleLine = null;
        while (sT.hasMoreTokens()) {
            line = sT.nextToken();
            if (skipFirstLine && lineCount == 0) {
                lineCount++;
                continue;
            }
            if (mergeLines) {
                if (singleLine == null) {
                    singleLine = new StringBuffer();
                    singleLine.append(line);
                } else {
                    singleLine.append(" " + line);
                }
                lineCount++;
                continue;
            }
            if (lineCount == numLine) {
                DebugLog.println("DMU> extract index " + numNum + " out of disk space free line: " + line);
                numberBlock = extractNumber(line, numNum, pureNumberBlocks);
                break;
            }
            lineCount++;
        }
        if (singleLine != null) {
            line = singleLine.toString();
        }
        if (numLine == -1) {
            DebugLog.println("DMU> extract index " + numNum + " out of disk space free line: " + line);
            numberBlock = extractNumber(line, numNum, pureNumberBlocks);
        }
        if (numberBlock == null) {
            DebugLog.println(0, "DMU> could not parse disk space out");
            return -1;
        } else {
            long diskSpaceFree = -1;
            try {
                diskSpaceFree = Long.parseLong(numberBlock);
            } catch (NumberFormatException nfe) {
                DebugLog.println(0, "DMU> NumberFormatException in disk space free: " + nfe);
            }
            return diskSpaceFree;
        }
    }

    private static String extractNumber(String line, int whichNum, boolean pureNumberBlocks) {
        int numberBlockCount = 0;
        String numberBlock = null;
        StringTokenizer sT = new StringTokenizer(line);
        while (sT.hasMoreTokens()) {
            String numBlock = sT.nextToken();
            boolean notPureNumber = false;
            boolean containsDigits = false;
            StringBuffer numberBuffer = new StringBuffer();
            for (int i = 0; i < numBlock.length(); i++) {
                char c = numBlock.charAt(i);
                if (Character.isDigit(c)) {
                    containsDigits = true;
                    numberBuffer.append(c);
                } else {
                    notPureNumber = true;
                }
            }
            if (pureNumberBlocks && notPureNumber) {
                continue;
            }
            if (containsDigits) {
                DebugLog.println("DMU> block: " + numberBuffer);
                if (whichNum == numberBlockCount) {
                    return numberBuffer.toString();
                } else {
                    numberBlock = numberBuffer.toString();
                }
                numberBlockCount++;
            }
        }
        if (whichNum == -1) {
            return numberBlock;
        }
        return null;
    }



}
