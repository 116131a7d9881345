package com.wm.distman.install;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import com.wm.distman.helpers.CustomerSuiteData;
import com.zallador.installer.utils.Util;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.PosixFilePermission;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.Vector;
import java.util.function.Consumer;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.filechooser.FileSystemView;

/**
 * Supporting methods for DistMan: platform checks, comma separated lists,
 * version strings and resource messages.
 * <p>
 * Static helpers for the installer.
 * <p>
 * Static class to provide utility functions.
 * <p>
 * Miscellaeous utility methods used by DM classes. Loads the Java properties
 * resource bundle for use by other DM classes as well to maintain a single
 * instance of the properties.
 */
public class DistManUtils {

  /**
   * The same literal "2" is compared in getResponseWithInfoForUser and isValidCredentials.
   */
  public static final String BAD_CREDENTIALS_ERROR_CODE = "2";
  
  /**
   * These two texts are also written as literals in getResponseWithInfoForUser.
   */
  public static final String AUTHORIZATION_SKIP_MESSAGE = "Server is choosen, skip UserPassWizzardPanel";
  
  public static final String INVALID_CREDENTIALS_MESSAGE = "Invalid credentials";

  

  // bit flags for file checks
  public static final int FCHECK_EXISTS         = 0x0001;
  public static final int FCHECK_CANNOT_READ    = 0x0002;
  public static final int FCHECK_CANNOT_WRITE   = 0x0004;
  public static final int FCHECK_IS_DIR         = 0x0008;
  public static final int FCHECK_IS_FILE        = 0x0010;
  /**
   * These values are also written as literals in fileTest and testWrite, so keep them the same in
   * all three places.
   */
  public static final int FCHECK_IS_WRONG_TYPE  = 0x0020;

  public static final String HTTPS              = "https";
  public static final String HTTP               = "http";

  /**
   * Holds value of property wow6432KeysBool.
   */
  private static Boolean wow6432KeysBool = null;

 /** 
  * Known names of 64 bit x86 architectures. 
  */
  public static final String [] X86_64_ARCHS = new String [] { 
          "em64t", "EM64T",
          "amd64", "AMD64",
          "Intel64", "intel64",
          "x86-64", "X86-64", "x86_64", "X86_64", "x64", "X64"};


  /**
   * Shared by the msg calls here. byteDisplayString returns null while it is null, and
   * writeDebugHeader reads from it directly.
   */
  static ResourceBundle resourceBundle = null;

  private static Object [] downloadList=null;
 
  // system info
  protected static String os = null, arch = null;

  /** 
   * a processor identifying string, 
   * windows only
   */
  protected static String windowsProcArch = null;

  /**
   * cached LinuxAMD64 value */
  protected static Boolean isLinuxAMD64 = null;
  
  /**
   * does c:\windows\syswow64 directory exists? 
   * Windows only.
   */
  private static Boolean isSysWOW64 = null;
  
  /** 
   * cached result of the 64 bit Windows check. 
   */
  protected static Boolean isWin64 = null;

  /**
   * Cache for pkgString; a fake platform is never stored here.
   */
  protected static String platformPkgString;

  // remember command line args here
  //commandline arguments
  protected static CommandLineArgs cla;

  // keys to checksum files, values to checksums
  // keys to checksum files, values to timestamps
  private static Hashtable md5Hash, md5TSHash;
  // keys to checksum files, values to checksums
  // keys to checksum files, values to timestamps
  private static Hashtable sha256Hash, sha256TSHash;
  /**
   * Set by writeDebugHeader; null until the first header has been written.
   */
  private static Date installationDate;

    protected static String getOS() {
        if (os != null)
            return os;

        os = System.getProperty("os.name");

        // The banner is logged only on the first call, because later calls return the cached name.
        DMLog.info(new String[] {"DM>"});
        DMLog.info(new String[] {"DM> TO FIND PRODUCT ERROR MESSAGE, SEARCH FOR THE STRING ",
                                 "APP_ERROR>"});
        DMLog.info(new String[] {"DM>"});
        DMLog.info(new String[] {"DM> TO FIND PRODUCT WARNING MESSAGE, SEARCH FOR THE STRING ",
                                 "APP_WARNING>"});
        DMLog.info(new String[] {"DM>"});

        // differentiate HP-UX with itanium from HP-UX with PA-RISC
        if (os.startsWith("HP-UX") || os.startsWith("hp-ux") ||
            os.startsWith("HPUX") || os.startsWith("hpux"))        {
            // os.name is rewritten to "HP-UXIT" for Itanium so that isHPUX, which tests the
            // "HP-UX" prefix, can exclude that exact value. Everything here sees the rewritten
            // name, not the system property.
            String arch = System.getProperty("os.arch");
            if (arch.startsWith("IA64") || arch.startsWith("ia64"))
                os = "HP-UXIT";
            else
                os = "HP-UX";
        }

        ClientLog.println(false, new String[] {"DMU> os == ", os});
        return os;
    }

    /**
     * Collects the non-blank lines of a stream on its own thread. lines and io are only meaningful
     * after join.
     */
    private static class RealOsStreamReader extends Thread {

        InputStream in = null;
        ArrayList lines;
        IOException io = null;

        public RealOsStreamReader(InputStream inStream) {
            this.in = inStream;
        }

        public void run() {
            try {
                lines = new ArrayList();
                BufferedReader br =
                    new BufferedReader(new InputStreamReader(in));
                String line;
                while ((line = br.readLine()) != null) {
                    if (line.trim().length() > 0)
                        lines.add(line);
                }
                safeClose(br);
            } catch (IOException ioe) {
                io = ioe;
            }
        }
    }  
  
  public static String getWindowsProcArch() {

    String os = getOS();
    if (!os.startsWith("Windows")) {
      ClientLog.println(false, new String[] {"DMU> isWindows: not windows at all:", os});
      return null;
    }


    if (windowsProcArch != null) {
      return windowsProcArch; // cached value
    }

    // the PROCESSOR_IDENTIFIER environment variable holds the processor architecture
    String procIdent = getWindowsEnvVarVal("PROCESSOR_IDENTIFIER"); 

    if (procIdent == null) {
      ClientLog.println(false, new String[] {"DMU> problem: cannot read value of env var PROCESSOR_IDENTIFIER"});
      return null;
    }

    // the architecture is the first token
    //
    // string is expected to look something like this:
    //    EM64T Family 6 Model 15 Stepping 6, GenuineIntel
    //
    StringTokenizer tK = new StringTokenizer(procIdent);
    // Only the first token is kept, so "EM64T Family 6 Model 15 Stepping 6, GenuineIntel" gives
    // "EM64T".
    if (tK.hasMoreTokens())
        procIdent = tK.nextToken();

    ClientLog.println(false, new String[] {"DMU> PROCESSOR_IDENTIFIER: ", procIdent});

    windowsProcArch = procIdent;
    return windowsProcArch;
  }

  /** check if arch matches any name from archs. 
   * @param  substring if true, match names that start with arch; otherwise compare ignoring case 
   */
  public static boolean matchArch(String arch, String [] archs, boolean substring) {
    // With substring set the test is archs[i].startsWith(arch): a known name must begin with the
    // given token. "EM64T" matches "EM64T", and a shorter token matches every known name that
    // begins with it. Without substring the names must be equal, ignoring case.
    for (int i=0; i < archs.length; i++) {
      if (substring == true) {
        if (archs[i].startsWith(arch)) {
          ClientLog.println(false, new String[] {"DMU> procArch " + arch + " matches (startsWith) " + archs[i]});
          return true;
        }
      }
      else {
        if (archs[i].equalsIgnoreCase(arch)) {
          ClientLog.println(false, new String[] {"DMU> procArch " + arch + " matches (equalsIgnoreCase)" + archs[i]});
          return true;
        }
      }
    }
    return false;
  }


  /**
   * Checks whether %SystemRoot%\SysWOW64 exists, which indicates 64 bit Windows.
   */
  private static boolean windowsSysWOW64Exists() {

    // The directory check runs once; both true and false are cached.
    if (isSysWOW64 != null)
      return isSysWOW64.booleanValue(); // no point to run true false checks again

    String os = getOS();
    if (!os.startsWith("Windows")) {
      ClientLog.println(false, new String[] {"DMU> isWindows: not windows at all:" + os});
      return false;
    }

    String systemRoot = getWindowsEnvVarVal("SystemRoot");
    if (systemRoot == null) {
      ClientLog.println(false, new String[] {"DMU> windowsSysWOW64Exists: can't find location of %SystemRoot%, assume 32 bit windows"});
      isSysWOW64 = Boolean.FALSE;
      return false;
    }

    // %SystemRoot%\SysWOW64 exists only on 64-bit Windows, which is why isWindows64 tests it
    // first.
    File wowDir = new File(systemRoot + java.io.File.separator + "SysWOW64");
    if (wowDir.exists()) {
      isSysWOW64 = Boolean.TRUE;
      ClientLog.println(false, new String[] {"DMU> " + wowDir + " exists, we are on 64 bit Windows"});
    }
    else {
      ClientLog.println("DMU> " + wowDir + " does not exist, we are on 32 bit Windows");
      isSysWOW64 = Boolean.FALSE;
    }

    return isSysWOW64.booleanValue();
  }


  protected static String getArch() {
      if (arch != null)
          return arch;

      arch = System.getProperty("os.arch");
      return arch;
  }

    public static String[] supportedPlatforms() {
        return new String[] { "WNT", "SOL", "SOLAMD64",
                              "AIX", "HP11", "HP11IT",
                              "OSX", "AS400", "LNX",
                              "LNXAMD64", "W64","LNXS390X"};
    }

    public static String[] supportedPlatformsNew() {
        return new String[] { "SOL", "AIX",
                              "OSX", "LNXAMD64",
                              "W64", "LNXS390X"};
    }

    public static String[] getAllBMPlatforms() {
        String list[] = { "WNT", "SOL", "SOLAMD64",
                          "AIX", "HP11", "HP11IT",
                          "OSX", "AS400", "LNX",
                          "LNXAMD64", "W64", "LNXS390X", "ALL", "UNIX", "W32", "LNXS390" };
        return list;
    }

    public static String[] supportedPlatformDescriptions() {
        // Same order as supportedPlatforms, which getPlatformDescription relies on.
        return new String[] { msg(resourceBundle, "DistManUtils.platformWNT"),
                              msg(resourceBundle, "DistManUtils.platformSOL"),
                              msg(resourceBundle,
                                  "DistManUtils.platformSOLAMD64"),
                              msg(resourceBundle, "DistManUtils.platformAIX"),
                              msg(resourceBundle, "DistManUtils.platformHP11"),
                              msg(resourceBundle,
                                  "DistManUtils.platformHP11IT"),
                              msg(resourceBundle, "DistManUtils.platformOSX"),
                              msg(resourceBundle,
                                  "DistManUtils.platformAS400"),
                              msg(resourceBundle, "DistManUtils.platformLNX"),
                              msg(resourceBundle,
                                  "DistManUtils.platformLNXAMD64"),
                              msg(resourceBundle, "DistManUtils.platformW64"),
                              msg(resourceBundle,
                                  "DistManUtils.platformLNXS390X")
        };
    }

    public static String[] supportedPlatformDescriptionsNew() {
        // Same order as supportedPlatformsNew.
        return new String[] { msg(resourceBundle, "DistManUtils.platformSOL"), 
                              msg(resourceBundle, "DistManUtils.platformAIX"),
                               msg(resourceBundle, "DistManUtils.platformOSX"), 
                              msg(resourceBundle, "DistManUtils.platformLNXAMD64"),
                              msg(resourceBundle, "DistManUtils.platformW64"),
                              msg(resourceBundle, "DistManUtils.platformLNXS390X")
        };
    }

    public static String getPlatformDescription(String platform) {
        if (platform == null)
            return null;

        // W32 is described as WNT
        if ("W32".equals(platform))
            platform = "WNT";

        // The two arrays are matched by index, so supportedPlatformDescriptions must list its
        // entries in the same order as supportedPlatforms.
        String[] platforms = supportedPlatforms();
        String[] descriptions = supportedPlatformDescriptions();
        for (int i = 0; i < platforms.length; i++)
            if (platforms[i].equals(platform))
                return descriptions[i];

        return null;
    }

  public static boolean isWindows() {

    int fp = fakePlatformStatus(new String[] {"W32", "WNT"});
    if (fp != 0)
      return fp == 1 ? true : false;


    String os = getOS();
    if (!os.startsWith("Windows")) {
      ClientLog.println(false, new String[] {"DMU> isWindows: not windows at all"});
      return false;
    }

    // Returns false on 64-bit Windows, so isWindows means 32-bit Windows only; isAnyWindows covers
    // every Windows.
    if (isWindows64()) {
      return false;
    }

    return true;
  }

  public static boolean isWindows(String pkgString) {
    if (pkgString.equals("W32") || pkgString.equals("WNT") )
        return true;
    return false;
  }


  /** 
   * Detects 64 bit Windows from the SysWOW64 directory and the processor
   * architecture name, so the installer does not need to run in a 64 bit JVM.
   * If the processor architecture cannot be read, the JVM data model is used.
   */
  public static boolean isWindows64() {

    // A fake platform decides before any detection: "W64" gives true and any other fake platform
    // false.
    int fp = fakePlatformStatus("W64");
    if (fp != 0)
      return fp == 1 ? true : false;

    String procArch = getWindowsProcArch();
    boolean isWOW64 = windowsSysWOW64Exists();

    // Without a SysWOW64 directory the result is false whatever the processor name says, so the
    // name test below only runs on 64-bit Windows.
    if (isWOW64 == false) {
      return false;
    }

    // The JVM data model decides only when the processor name cannot be read, so a 32-bit JVM in
    // that case reports 32 bit.
    if (procArch == null) {
      // fall back to the data model of the running JVM

      int dataModel = getJVMDataModel();
      
      ClientLog.warning("DMU> cannot read windows processor, the installer may incorrectly identify install platform as a result. Relying on sun.arch.data.model=", Integer.toString(dataModel));

      if (dataModel == 64)
        return true;
      else
        return false;
    }


    // The first token of PROCESSOR_IDENTIFIER, e.g. "EM64T" or "Intel64", is compared by prefix
    // against X86_64_ARCHS.
    if (matchArch(procArch, X86_64_ARCHS, true)) {
      ClientLog.println(false, new String[] {"DMU> processor arch ", procArch, " matches known 64 bit architecture, assume 64 bit"});
      return true;
    }
    else {
      ClientLog.println(false, new String[] {"DMU> processor arch ", procArch, " does not match any known 64 bit architectures, assume 32 bit"});
      return false;
    }

  } 

  public static boolean isWindows64(String pkgString) {
    if (pkgString.equals("W64") )
        return true;
    return false;
  }

  public static boolean isWindows95() {
    int fp = fakePlatformStatus("W32");
    if (fp != 0)
      return fp == 1 ? true : false;


    String os = getOS();
    if (os.startsWith("Windows 95"))
        return true;
    return false;
  }

  public static boolean isWindows95(String pkgString) {
    if (pkgString.equals("W32"))
        return true;
    return false;
  }

  public static boolean isWindowsNT() {

    int fp = fakePlatformStatus("WNT");
    if (fp != 0)
      return fp == 1 ? true : false;

    if (isWindows() && !isWindows95())
        return true;
    return false;
  }

  public static boolean isWindowsNT(String pkgString) {
    if (pkgString.equals("WNT"))
        return true;
    return false;
  }

  public static boolean isAnyWindows() {

    int fp = fakePlatformStatus(new String [] {"W64", "W32", "WNT"});
    if (fp != 0)
      return fp == 1 ? true : false;

    String os = getOS();
    if (os.startsWith("Windows"))
      return true;
    return false;
  }

    /**
     * Checks if the user is running on a platform supported by the Distman
     * installer.
     *
     * @return <code>boolean</code> true if user is on a supported platform,
     * false otherwise
     */
  public static boolean isSupportedPlatform() {
      return isSupportedPlatform(pkgString());
  }

    /**
     * Checks if the given platform is supported. The argument here is
     * assumed to be a valid value for platformPkgString.
     *
     * @param platform String package designation for the platform
     *
     * @return <code>boolean</code> true if the given platform is supported,
     * false otherwise
     */
    public static boolean isSupportedPlatform(String platform) {
        return pkgSupported(platform);
  }

    /**
     * Checks if the given string identifies this platform.
     *
     * @param pkgString String package designation for the platform
     *
     * @return <code>boolean</code> true if the machine IS the platform
     * represented by pkgString, false otherwise
     */
  public static boolean isPlatform(String pkgString) {
    // A fake platform decides alone.
    int fp = fakePlatformStatus(pkgString);
    if (fp != 0)
        return fp == 1 ? true : false;

        String platform = pkgString();
        if (platform == null || pkgString == null)
            return false;
        return platform.equals(pkgString);
    }

    // UNIX-like platforms, not including W32, and including OSX
  public static boolean isUNIX() {
        // OSX counts as UNIX; AS400 and all Windows platforms do not.
        if (isSolaris() || isHPUX() ||
            isAIX() || isTru64() ||
            isLinux() || isMacOSX()||
            isHPUXIT()|| isSolarisAMD64() ||
            isLinuxAMD64() || isLinuxS390X())
          return true;
    return false;
  }

  public static boolean isUNIX(String pkgString) {
        if (pkgString.equals("SOL") || pkgString.equals("HP11") ||
            pkgString.equals("AIX") || pkgString.equals("DEC") ||
            pkgString.equals("LNX") || pkgString.equals("OSX") ||
            pkgString.equals("HP11IT")|| pkgString.equals("SOLAMD64") ||
            pkgString.equals("LNXAMD64") || pkgString.equals("LNXS390X"))
            return true;
        return false;
  }

  public static boolean isAnySolaris() {
    return isSolaris() || isSolarisAMD64();
  }

  public static boolean isAnySolaris(String pkgString) {
    return isSolaris(pkgString) || isSolarisAMD64(pkgString);
  }

    public static boolean isSolaris() {

        int fp = fakePlatformStatus("SOL");
        if (fp != 0)
        return fp == 1 ? true : false;

        String os = getOS();
        String arch = getArch();
        if ( (os.startsWith("SunOS") ||  os.startsWith("Solaris") ||  os.startsWith("SunOs")) &&
             (arch.equalsIgnoreCase("sparc") || arch.equalsIgnoreCase("sparcv9")))
            return true;
        return false;
  }

  public static boolean isSolaris(String pkgString) {
        if (pkgString.equals("SOL"))
            return true;
        return false;
  }

  public static boolean isSolarisX64() {
    return isSolarisAMD64();
  }

  public static boolean isSolarisX64(String pkgString) {
    return isSolarisAMD64(pkgString);
  }

  public static boolean isSolarisAMD64() {

    int fp = fakePlatformStatus("SOLAMD64");
    if (fp != 0)
      return fp == 1 ? true : false;

    String os = getOS();
    String arch = getArch();

    if ( !(os.startsWith("SunOS") ||  os.startsWith("Solaris") ||  os.startsWith("SunOs")) )
    {
      return false; // definitely not solaris amd64. 
    }


    if (matchArch(arch, X86_64_ARCHS, false))
    {
      return true;
    }

    // i86pc and x86 are treated as Solaris AMD64 too
    if (matchArch(arch, new String [] {"i86pc", "x86"}, false))
    {
      return true;
    }

    return false;    
  }

  public static boolean isSolarisAMD64(String pkgString) {
    if (pkgString.equals("SOLAMD64"))
        return true;
    return false;
  }

     public static boolean isAnyHPUX() {
        return isHPUX() || isHPUXIT();
     }

     public static boolean isAnyHPUX(String pkgString) {
        return isHPUX(pkgString) || isHPUXIT(pkgString);
     }

    public static boolean isHPUX() {
        int fp = fakePlatformStatus("HP11");
        if (fp != 0)
                    return fp == 1 ? true : false;

        String os = getOS();
        if (os.startsWith("HP-UX") && !os.equals("HP-UXIT"))
            return true;
        return false;
  }

  public static boolean isHPUX(String pkgString) {
        if (pkgString.equals("HP11"))
            return true;
        return false;
  }

    public static boolean isHPUXIT() {
        int fp = fakePlatformStatus("HP11IT");
        if (fp != 0)
            return fp == 1 ? true : false;

        String os = getOS();
        if (os.equals("HP-UXIT"))
            return true;
    return false;
    }

  public static boolean isHPUXIT(String pkgString) {
        if (pkgString.equals("HP11IT"))
            return true;
    return false;
  }

  public static boolean isAIX() {

    int fp = fakePlatformStatus("AIX");
    if (fp != 0)
      return fp == 1 ? true : false;

    String os = getOS();
    if (os.startsWith("AIX"))
        return true;
    return false;
  }

  public static boolean isAIX(String pkgString) {
    if (pkgString.equals("AIX"))
        return true;
    return false;
  }

  public static boolean isTru64() {

    int fp = fakePlatformStatus("DEC");
    if (fp != 0)
      return fp == 1 ? true : false;

    String os = getOS();
    if (os.startsWith("OSF1"))
        return true;
    return false;
  }

  public static boolean isTru64(String pkgString) {
    if (pkgString.equals("DEC"))
        return true;
    return false;
  }

  /**
   * true on any of the Linux platforms. */
  public static boolean isAnyLinux() {
    return isLinux() || isLinuxAMD64() || isLinuxS390() || isLinuxS390X();
  }

  /** 
   * true if pkgString names any of the Linux platforms. */
  public static boolean isAnyLinux(String pkgString) {
    return isLinux(pkgString) || isLinuxAMD64(pkgString) || isLinuxS390(pkgString) || isLinuxS390X(pkgString);

  }

  /** 
   * more explicit than linux.
   * Compare with linux.
   */
  public static boolean isLinuxX86() {
    return isLinux();
  }

  /** 
   * more explicit than linux.
   * Compare with linux.
   */
  public static boolean isLinuxX86(String pkgString) {
    return isLinux(pkgString);
  }

    /** 
     * this does NOT return true for linux amd64. 
     */
    public static boolean isLinux() {
  
    int fp = fakePlatformStatus("LNX");
    if (fp != 0)
      return fp == 1 ? true : false;

        if (isLinuxAMD64())
        return false;

        String os = getOS();
        String arch = getArch();
        if (os.startsWith("Linux") && (arch.equalsIgnoreCase("x86") || arch.equalsIgnoreCase("i386")))
            return true;
    return false;
  }

    public static boolean isLinux(String pkgString) {
        if (pkgString.equals("LNX"))
            return true;
        return false;
    }

  public static boolean isLinuxX64() {
    return isLinuxAMD64();
  }

  public static boolean isLinuxX64(String pkgString) {
    return isLinuxAMD64(pkgString);
  }

  /**
   * Uses uname to detect 64 bit Linux; the result is cached. 
   */
    public static boolean isLinuxAMD64() {
     
    // The fake platform is checked before the cache, so faking overrides an earlier detected
    // value.
    int fp = fakePlatformStatus("LNXAMD64");
    if (fp != 0)
      return fp == 1 ? true : false;


        String os = getOS();
    if (isLinuxAMD64 != null)
      return isLinuxAMD64.booleanValue();
        
    // Windows and AS400 are ruled out before uname runs. This false answer is not cached.
    if (isAnyWindows() || isAS400()) {
      return false;
    }

    ClientLog.println(false, new String[] {"DMU> not windows or AS400"}); 

    if (!os.startsWith("Linux"))
      return false;

    // when OS is Linux then use uname to check if running on 64 bit

    String [] cmd = new String [] { "/bin/uname", "-p" };

    // uname -p is tried first and uname -m second, since -p may print a generic value that matches
    // none of the names. Each output is compared exactly, ignoring case.
    Object [] o = executeCommand(cmd, null, true);
    if (o == null) {
      isLinuxAMD64 = Boolean.FALSE;
      return false;
    }

    // The exit code slot only shows that the command ran. A non-zero exit code still goes on to
    // compare the output.
    if (o[2] == null || !(o[2] instanceof Integer)) {
      isLinuxAMD64 = Boolean.FALSE;
      return false;
    }

    String proc = ((String) o[0]).trim();
    ClientLog.println(false, new String[] {"DMU> uname -p returns: " + proc}); 

    if (matchArch(proc, X86_64_ARCHS, false))
    {
      isLinuxAMD64 = Boolean.TRUE;
      return true;
    }

    cmd = new String [] { "/bin/uname", "-m" };

    o = executeCommand(cmd, null, true);
    if (o[2] == null || !(o[2] instanceof Integer)) {
      isLinuxAMD64 = Boolean.FALSE;
      return false;
    }

    proc = ((String) o[0]).trim();
    ClientLog.println(false, new String[] {"DMU> uname -m returns: " + proc}); 

    if (matchArch(proc, X86_64_ARCHS, false))
    {
      isLinuxAMD64 = Boolean.TRUE;
      return true;
    }

    isLinuxAMD64 = Boolean.FALSE;
        return false;
  }

    public static boolean isLinuxAMD64(String pkgString) {
        if (pkgString.equals("LNXAMD64"))
            return true;
        return false;
    }

    public static String getLinuxType() {
        // The release files are checked in the order shown, and the first one found decides.
        if (new File("/etc/SuSE-release").exists()) {
            ClientLog.println(false, new String[] {"DMU> SuSE linux detected"});
            return "SuSE";
        } else if (new File("/etc/redhat-release").exists()) {
            ClientLog.println(false, new String[] {"DMU> redhat linux detected"});
            return "redhat";
        }
        return null;
    }

    public static boolean isMacOSX() {

    int fp = fakePlatformStatus("OSX");
    if (fp != 0)
      return fp == 1 ? true : false;

        String os = getOS();
        if (os.startsWith("Mac OS X"))
            return true;
    return false;
    }

    public static boolean isMacOSX(String pkgString) {
        if (pkgString.equals("OSX"))
            return true;
        return false;
    }

    public static boolean isAS400() {

        int fp = fakePlatformStatus("AS400");
        if (fp != 0)
            return fp == 1 ? true : false;

        String os = getOS();
        if (os.startsWith("OS/400"))
            return true;
        return false;
    }

    public static boolean isAS400(String pkgString) {
        if (pkgString.equals("AS400"))
            return true;
        return false;
    }

    public static boolean isLinuxS390() {

        int fp = fakePlatformStatus("LNXS390");
        if (fp != 0)
            return fp == 1 ? true : false;

        String os = getOS();
        String arch = getArch();
        if (os.startsWith("Linux") && arch.equals("s390"))
            return true;
        return false;
    }

    public static boolean isLinuxS390(String pkgString) {
        if (pkgString.equals("LNXS390"))
                        return true;
        return false;
    }

    public static boolean isLinuxS390X() {

        int fp = fakePlatformStatus("LNXS390X");
        if (fp != 0)
            return fp == 1 ? true : false;

        String os = getOS();
        String arch = getArch();
        if (os.startsWith("Linux") && arch.equals("s390x"))
            return true;
                return false;
    }

    public static boolean isLinuxS390X(String pkgString) {
        if (pkgString.equals("LNXS390X"))
                        return true;
        return false;
    }
  
    /**
     * Returns the "broad" platform that this installer is running on.
     *
     * @return String identifier for the platform this installer is running on
     */
  public static String pkgString() {

    // A fake platform from the command line wins over the cached value and is not cached itself,
    // so clearing it later brings back the detected platform.
    String fake = getFakePlatform();
    if (fake != null)
        return fake;

    if (platformPkgString != null)
      return platformPkgString;

    // The first check that succeeds decides, so the order matters. isWindowsNT comes before
    // isWindows95, and since isWindows, and with it isWindowsNT, is false on 64-bit Windows, W64
    // is only reached near the end. isLinux is false wherever isLinuxAMD64 is true, so a 32-bit
    // JVM on a 64-bit Linux processor still gets LNXAMD64 rather than LNX.
    if (isWindowsNT())
      platformPkgString = "WNT";
    else if (isSolaris())
        platformPkgString = "SOL";
    else if (isHPUX())
        platformPkgString = "HP11";
    else if (isAIX())
        platformPkgString = "AIX";
    else if (isTru64())
        platformPkgString = "DEC";
    else if (isWindows95())
        platformPkgString = "W32";
    else if (isLinux())
        platformPkgString = "LNX";
    else if (isMacOSX())
                platformPkgString = "OSX";
        else if (isAS400())
                platformPkgString = "AS400";
    else if (isHPUXIT())
        platformPkgString = "HP11IT";
    else if (isLinuxS390())
        platformPkgString = "LNXS390";
    else if (isSolarisAMD64())
      platformPkgString = "SOLAMD64";
    else if (isLinuxAMD64())
        platformPkgString = "LNXAMD64";
    else if (isWindows64())
        platformPkgString = "W64";
    else if (isLinuxS390X())
        platformPkgString = "LNXS390X";
    else if (isLinuxS390())
        platformPkgString = "LNXS390";

    // Null when no check matched. Null is not cached, so the checks run again on the next call.
    return platformPkgString;
  }

    public static boolean pkgSupported(String pkgString) {
        return pkgSupported(pkgString, pkgString());
  }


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

		// The null checks come after safeEquals so that two nulls still count as a match.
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

		// "UNIX" covers every platform isUNIX(String) lists, OSX included. A "UNIX" package on
		// AS400 or on any Windows gives false.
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

		// Apart from "ALL" and "UNIX", the only package accepted on a different platform is W32 on
		// WNT. Every other check is an exact match, so a W32 package on W64, or a LNX package on
		// LNXAMD64, gives false.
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

		// Scans the '-' separated tokens from the last one backwards. For "Foo-LNXAMD64-Export", 0
		// returns "Export", 1 returns "LNXAMD64", and 2 returns "Foo", the token two places before
		// the last.
		for (int i = tokens.length - 1; i >= 0; i--) {
			fromLastCount++;
			// 0 and 1 are matched by name rather than by position, so the positional branch below
			// is only reached for other values.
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

		// The warning is limited to names ending in .jar or .zip; other names get the default
		// silently.
		if (pkg.indexOf('.') != -1
				&& (pkg.endsWith(".jar") || pkg.endsWith(".zip"))) {
			// Only report error msg if it is a zip or jar
			warn = true;
		}

		// When nothing matches, encryption defaults to "Any" and the platform to "ALL"; other
		// positions give null. A token must equal the name exactly, so "Any.jar" is not taken as
		// "Any".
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

		// Null elements are written as "null".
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

		// Entries are trimmed and empty ones dropped, so " a, ,b," gives ["a", "b"]. A string with
		// no entries gives null, not an empty array.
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
			// Entries are not trimmed. Inner empty entries are kept and trailing ones dropped by
			// String.split, so "a,,b," gives ["a", "", "b"]. The list has a fixed size, so add and
			// remove throw UnsupportedOperationException; the null case returns a modifiable list.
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

		// Keeps every entry: "" gives [""] and "a,,c," gives ["a", "", "c", ""].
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

			// A piece ends at each comma and at the last character. The last piece includes that
			// character unless it is a comma.
			if ((scalar.charAt(i) == ',') || (i == scalar.length() - 1)) {

				if (i == scalar.length() - 1 && scalar.charAt(i) != ',') {
					returnVal[commaCount] = scalar.substring(lastComma, i + 1);
				} else {
					returnVal[commaCount] = scalar.substring(lastComma, i);
				}

				commaCount++;
				lastComma = (i + 1);
			}
		}

		// A trailing comma leaves the last slot unfilled by the loop, so it is set to "".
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
			// Elements must be Strings; anything else throws ClassCastException.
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

		// An empty vector gives null, not an empty array.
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

		// scalarToArray trims the entries, so memberOf("a, b", "b") is true.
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

		// A null or empty list gives var alone, so there is no leading comma.
		if (scalar.equals("")) {
			return var;
		}
		// With exclusive set, a var already in the list is not added again: "a,b" plus "b" stays
		// "a,b".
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

		// Empty entries are kept, so containsFlag("a,,b", "") is true, unlike memberOf.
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

		// "debug,true,verbose,false" enables "debug" but not "verbose". Empty entries are dropped
		// first, so in "a,,b" the value of "a" is "b".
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

				// Any value other than "false", compared case sensitively, enables the flag, so
				// "False" and "0" enable it.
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
			// Letters, digits and / . : - ? = & pass unchanged. Every other character goes through
			// URLEncoder on its own, so a space becomes "+", '#' becomes "%23", and a '%' already
			// present becomes "%25".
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
		// A null version orders below any non-null one, and two nulls are equal.
		if (aVersion == null && bVersion == null) {
			return 0;
		}
		if (aVersion == null) {
			return -1;
		}
		if (bVersion == null) {
			return 1;
		}
		// numDigits 0 compares nothing and reports equality, but only after the null checks above.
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

		// Compares the eight numeric parts in order: major, minor, build, service pack, revision,
		// then year, month and day. The suffix is never compared. Parts are compared as numbers,
		// so "1.10" is greater than "1.7". Missing parts count as 0, so "1.7" equals "1.7.0.0.0".
		for (int i = 0; i < 8; i++) {

			if (aVersionInfo[i] < bVersionInfo[i]) {
				return -1;
			}

			if (aVersionInfo[i] > bVersionInfo[i]) {
				return 1;
			}

			// numDigits limits how many leading parts count. With 2, "10.3.5" and "10.3.9" are
			// equal. -1 never equals i + 1, so all eight parts are compared.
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
		// The suffix defaults to "" rather than "0", so callers test its length instead of
		// comparing with "0".
		retArray[8] = "";

		// If the version is null or empty return the initialized return array.
		if (version == null || version.equals("")) {
			// Null and "" give every numeric part "0", so they compare equal to "0.0".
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
						// The whitespace is left unconsumed here. State 5 skips it along with any
						// other non-digit, so the first two digits after it become the month,
						// whatever text stands between.
						retIndex = 5;
						storeSB = false;
						break;
					} else {
						// A separator such as '.' or '_' is consumed and ends this part, so
						// "1.8.0_21" gives 1, 8, 0, 21. Two separators in a row leave the part
						// between them at "0".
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
				// The search above only stops early once it has two digits. With fewer, it has run
				// to the end of the text, so the suffix stays empty: "6.5.0.1.2 GA" keeps no
				// suffix.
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
				// The year must follow the day's digits directly and ends at the first non-digit.
				// Two digits get the prefix "20", so "07" becomes "2007". Any length other than
				// two or four leaves the year at "0" and goes on to the suffix from the first
				// character not read.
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
		// The date parts were stored in the order read: month, day, year. They are moved to year,
		// month, day because compareVersions walks indexes 5 to 7 in order, and only that order
		// compares dates chronologically.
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
		// The parts are checked in order: suffix, major, minor, build. The first part whose value
		// no other version shares gives the short form, so "6.5" among "6.5" and "7.0" shows as
		// "6.5".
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

		// When no single part sets the version apart, the date is added too.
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
		// version is expected to be one of versions; its own entry is left out of the comparison
		// set.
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
			// Parts that are all zero are not shown, so "6.5.0.0.0" gives "6.5" plus any date
			// asked for. includeBuildNumber appends index 4, the revision, while index 2 is shown
			// whenever it is non-zero.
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
				// A four-digit year is shown as two digits, so year 2007, month 11, day 22 appears
				// as " 112207".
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
				// A part that is not a number, or is too large for an int, counts as 0.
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
			// Both kinds of slash become File.separatorChar, and only a slash at the very end is
			// dropped. "a/b\c/" gives "a\b\c" on Windows, and "a//b" keeps two separators.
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
		// The one-argument form always forces KB: 5,000,000 bytes gives 4882 KB. Only the
		// four-argument form with every flag false scales up.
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

			// Units step up only above 1024, using integer division: 5,000,000 bytes gives 4882
			// KB, then 4 MB. 1024 KB stays 1024 KB.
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
			// A non-empty size that rounds down to 0 is shown as 1, so 500 bytes shows as 1 KB.
			// Exactly 0 bytes stays 0.
			if (longSize != 0L) {
				size = 1L;
			}
		}

		// Without a loaded resource bundle the result is null.
		if (null == resourceBundle) {
			return null;
		}
		unitString = msg(resourceBundle, key);
		NumberFormat nf = NumberFormat.getInstance();
		// Grouping is off, so 4882 is not shown as "4,882".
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
			// Without args the text is returned as stored and not run through MessageFormat, so
			// "''" and "{0}" stay literal. With args, single quotes act as MessageFormat quoting.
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
		// The key check stops the recursion. A missing "DistManUtils.missingResourceError" goes
		// straight to the plain "Missing <key>" text instead of calling itself again.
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
		// With catchExceptions false the three exceptions reach the caller; resourceString relies
		// on this to try another bundle.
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
		// Null arguments become "" so that MessageFormat does not print "null".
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
    // The class is loaded on a separate thread that is joined before use. An interrupt while
    // waiting is ignored and the result is read anyway.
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
      // Only public constructors are found. Any failure is registered as an installer error and
      // null is returned.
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
      // Only public methods, including inherited ones, are found. Null is returned both on failure
      // and for void methods; ignoreNoSuchMethod only keeps a missing method out of the log.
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
    // Default limits: stdout and stderr each keep up to 1,000,000 characters and stop reading
    // after 50,000,000.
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
    // Both readers are required and must be different objects, since each gets its own stream.
    // Otherwise nothing is run and -1 is returned.
    if (stdOutRunnable != null && stdErrRunnable != null) {
        if (stdOutRunnable == stdErrRunnable) {
            ClientLog.warning("DMU> execCommand: stdOutRunnable == stdErrRunnable, aborting");
        } else {
            // The -1 limits go unused, because the CommandStreamReaders that would apply them are
            // not created when custom readers are given.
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
    // A null command returns null, the same value as the non-waiting case.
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
    
    // When not waiting, the command runs on its own thread and its output is never read. The
    // result is null, not the three-element array, so callers must not index it.
    if (!waitFor) {
      DebugLog.println ("DMU> Don't wait for the command, spin off a thread");

      // make copies for the thread
      final String[] commandCopy = new String[command.length];
      // The arrays are copied because the thread may run after this method has returned, and
      // callers may reuse or change their arrays.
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
    // The command's standard input is closed at once, so a command that reads input sees end of
    // file instead of waiting.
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
      
    // Each stream is read on its own thread, started before waitFor. A command that fills one pipe
    // is then not blocked while the other waits to be read.
    stdOutRunnable.setInputStream(process.getInputStream());
    stdErrRunnable.setInputStream(process.getErrorStream());

    Thread stdOutReader = new Thread(stdOutRunnable);
    Thread stdErrReader = new Thread(stdErrRunnable);
    stdOutReader.start();
    stdErrReader.start();

    process.waitFor();
    returnVal = process.exitValue();
    DebugLog.println("DMU> Exit code: " + Integer.toString(returnVal));

    // The readers are joined after the exit code is taken, so the collected output is complete
    // before it is returned.
    stdOutReader.join();
    stdErrReader.join();

    // A read error on either stream is rethrown only after the process has ended. The stdout error
    // wins when both streams failed.
    if (stdOutRunnable.getIOException() != null) {
      throw stdOutRunnable.getIOException();
    }
    if (stdErrRunnable.getIOException() != null) {
      throw stdErrRunnable.getIOException();
    }
    
    // custom readers only get the exit code back
    if (customReaders) {
      // With custom readers the result holds only the exit code; the readers keep the output
      // themselves.
      return new Object[] {(new Integer(returnVal))};
    } else {
      if (returnVal != 0) {
        ClientLog.warning("DMU> command ", command[0], " returned a non-zero exit code");
        stdOutCSR.logOutput();
        stdErrCSR.logOutput();
      }
      // The default result is { stdout, stderr, exit code }. An output sent to a file leaves its
      // slot null, because that reader has no buffer.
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

  // Returns null on Windows, so callers must expect null as well as the three-element result.
  if (isAnyWindows()) return null;

    int intMode = -1;
    // The mode is parsed as octal, so "755" becomes 493, i.e. 0755. A symbolic mode such as "u+x"
    // does not parse and falls back to the chmod command.
    try { intMode = Integer.parseInt(mode, 8); }
    catch (NumberFormatException e) {}

    if (intMode != -1) {
      chmod(intMode, new File[] {file});
      // The numeric path returns an empty stdout, an empty stderr and exit code 0 in the
      // execCommand layout, whatever chmod(int, File[]) reported.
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

    // Modes above 0777 are rejected, so setuid, setgid and sticky bits cannot be set this way.
    if (mode>0777) {
      return false;
    }
    
    // Splits the mode into its three octal digits: 0754 gives owner 7, group 5 and others 4, i.e.
    // rwx, r-x and r--.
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
    
    // A failure on one file is logged and the remaining files are still processed.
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
      // Pairs are { key1, value1, key2, value2, ... }. A trailing key without a value is ignored,
      // and fewer than two elements give null.
      keyValueRE = new Pattern[keyValuePairs.length/2]; // regexp pattern for each key

      for (int i = 0; i < keyValuePairs.length/2; i++) {
        try {
          // The key goes into the pattern unquoted, so regular expression characters in it keep
          // their meaning: "a.b" also matches "axb".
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
      // Returns null when the file cannot be opened.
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

    // An existing target must be writable, and a new one needs a writable parent directory. Either
    // failure returns before anything is written.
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
              // A matching line is replaced as a whole by key=value without spaces, so "  port =
              // 80  # web" with the pair port, 8080 becomes "port=8080". The first matching key
              // wins.
              line = keyValuePairs[2*i] + "=" + keyValuePairs[2*i+1];
              break;
            }
          }
        }
        // Every line is written with the platform line separator, so the output may end its lines
        // differently from the source.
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
    // An interrupt is swallowed, and the thread's interrupted status stays cleared.
    try { Thread.sleep(msec); }
    catch (InterruptedException e) {}
  }

  public static boolean isRootDir(File file) {
    return (file.getParentFile() == null);
  }

  // find the first existing parent
  public static File firstExistingParent(File file) {
    // Walks up until a path exists. Returns null when no ancestor exists, e.g. for a relative path
    // whose first element is missing.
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
    // An existing regular file cannot be used as a directory location.
    if (file.exists() && file.isFile()) {
      return false;           // we're testing for a directory, not a file
    }
    // A writable existing ancestor settles the question without creating anything.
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
      // The missing directories are collected from the deepest one upward, so the loop below
      // deletes children before their parents. File.delete only removes empty directories, so the
      // reverse order would fail.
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

      // The missing directories are created for real to test access, then removed again below.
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


  public static ImageIcon loadImage(ClassLoader classLoader, String imagePath) {
    InputStream imageStream = null;

    try {
      // The given class loader is tried first, then the loader of this class.
      imageStream = classLoader.getResourceAsStream(imagePath);

      if (imageStream == null) {
        imageStream = DistManUtils.class.getResourceAsStream(imagePath);
      }

      if (imageStream == null) {
        // A missing image is reported through readingImageError, which calls Cleanup.exit(1).
        readingImageError(imagePath);
      }

      byte[] buffer = new byte[16384];
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      int streamBytesRead;

      while ((streamBytesRead = imageStream.read(buffer, 0, buffer.length))
        > -1) {
        baos.write(buffer, 0, streamBytesRead);
      }

      // --- Close the stream.
      imageStream.close();

      imageStream = null;

      return new ImageIcon(baos.toByteArray());
    } catch (IOException e) {
      // --- Anything at all happens, abort.
      DebugLog.println(
        0,
        "Can't read " + imagePath + ":" + e.getMessage());
      readingImageError(imagePath);

      return null;
    } finally {
      safeClose(imageStream);
    }
  }

  public static ImageIcon loadImage(
    ClassLoader classLoader,
    InputStream in,
    String imagePath) {
    InputStream imageStream = in;

    try {
      imageStream = classLoader.getResourceAsStream(imagePath);

      if (imageStream == null) {
        imageStream = DistManUtils.class.getResourceAsStream(imagePath);
      }

      if (imageStream == null) {
        readingImageError(imagePath);
      }

      byte[] buffer = new byte[16384];
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      int streamBytesRead;

      while ((streamBytesRead = imageStream.read(buffer, 0, buffer.length))
        > -1) {
        baos.write(buffer, 0, streamBytesRead);
      }

      // --- Close the stream.
      imageStream.close();

      imageStream = null;

      return new ImageIcon(baos.toByteArray());
    } catch (IOException e) {
      // --- Anything at all happens, abort.
      DebugLog.println(
        0,
        "Can't read " + imagePath + ":" + e.getMessage());
      readingImageError(imagePath);

      return null;
    } finally {
      safeClose(imageStream);
    }
  }

  protected static void readingImageError(String imagePath) {
    DistManGUIUtils.readingImageError(imagePath);
    Cleanup.exit(1);
  }

  public static byte[] loadResource(ClassLoader classLoader, String path) {
    // The message is built first so that it can be returned as bytes on every failure path.
    String defaultMsg =
      msg(
        resourceBundle,
        "DistManUtils.ResourceNotFoundDefaultMessage",
        path);

    ByteArrayOutputStream baos = null;
    InputStream resourceStream = null;
    try {
      resourceStream = classLoader.getResourceAsStream(path);

      if (resourceStream == null) {
        DebugLog.println("DMU> WARNING: loadResource (" + path + ")");
        DebugLog.println("DMU> refers to a resource that does not exist.");
        DebugLog.println(
          "DMU> If called from a resource bundle, this could");
        DebugLog.println("DMU> invalidate the resource bundle!");
        // A stack trace so we can see who is calling us.
        Cleanup.printStackTrace("DMU> ");

        // A missing resource returns the message text as bytes rather than null, so callers always
        // get data.
        return defaultMsg.getBytes();      
      }

      byte[] bin = new byte[16384];
      baos = new ByteArrayOutputStream();

      int streamBytesRead;

      while ((streamBytesRead = resourceStream.read(bin, 0, 16384)) > -1) {
        baos.write(bin, 0, streamBytesRead);
      }

      resourceStream.close();
      resourceStream = null;
    } catch (IOException io) {
      DebugLog.println(
        "DMU> WARNING: loadResource ("
          + path
          + ")\nDMU> generated an IOException: "
          + io
          + "\nDMU> If called from a resource bundle, this could invalidate the resource bundle!");

      // A stack trace so we can see who is calling us.
      Cleanup.printStackTrace("DMU> ");

      return defaultMsg.getBytes();
    } finally {
      safeClose(resourceStream);
    }

    if (baos != null) {
      return baos.toByteArray();
    } else {
      DebugLog.println(
        "DMU> WARNING: loadResource ("
          + path
          + ")\nDMU> refers to a resource that does not exist.\nDMU> If called from a resource bundle, this could invalidate the resource bundle!");

      Cleanup.printStackTrace("DMU> ");
      return defaultMsg.getBytes();
    }
  }

  public static boolean versionMatch(String expr, String compareVersion) {
    DebugLog.println("DMU> versionMatch: " + expr + " vs. " + compareVersion);
    // Null or empty text on either side never matches, including in the regular expression form.
    if ((expr == null)
      || (expr.equals(""))
      || (compareVersion == null)
      || (compareVersion.equals(""))) {
      DebugLog.println("DMU> version match is false");
      return false;
    }

    // "&&" is split before "||", so "&&" binds loosest and there are no parentheses.
    // "gte1.0||lt0.5&&eq3.0" is evaluated as "gte1.0||lt0.5" and "eq3.0", both of which must hold.
    int findAnd = expr.indexOf("&&");
    if (findAnd != -1) {
      boolean tmpVal1 = versionMatch(expr.substring(0, findAnd), compareVersion);
      boolean tmpVal2 =
        versionMatch(
          expr.substring(findAnd + 2, expr.length()),
          compareVersion);
      DebugLog.println("DMU> val1: " + tmpVal1 + " and val2: " + tmpVal2);
      return (tmpVal1 && tmpVal2);
    }

    int findOr = expr.indexOf("||");
    if (findOr != -1) {
      return (
        versionMatch(expr.substring(0, findOr), compareVersion)
          || versionMatch(
            expr.substring(findOr + 2, expr.length()),
            compareVersion));
    }

    // The version follows the operator directly, as in "gte2.17" or "lt10.5". Text before the
    // first digit is skipped by the version parser, so "gte 2.17" works too.
    if (expr.startsWith("eq")) {
      String version = expr.substring(2);
      int compare = compareVersions(compareVersion, version);
      if (compare == 0) {
        DebugLog.println("DMU> version match true");
        return true;
      }
    } else if (expr.startsWith("gt")) {
      // "gte" has to be tested inside the "gt" branch because "gte" also starts with "gt". The
      // same holds for "lte" and "lt".
      if (expr.startsWith("gte")) {
        String version = expr.substring(3);
        int compare = compareVersions(compareVersion, version);
        if ((compare == 0) || (compare == 1)) {
          DebugLog.println("DMU> version match true");
          return true;
        }
      } else {
        String version = expr.substring(2);
        int compare = compareVersions(compareVersion, version);
        if (compare == 1) {
          DebugLog.println("DMU> version match true");
          return true;
        }
      }
    } else if (expr.startsWith("lt")) {
      if (expr.startsWith("lte")) {
        String version = expr.substring(3);
        int compare = compareVersions(compareVersion, version);
        if ((compare == 0) || (compare == -1)) {
          DebugLog.println("DMU> version match true");
          return true;
        }
      } else {
        String version = expr.substring(2);
        int compare = compareVersions(compareVersion, version);
        if (compare == -1) {
          DebugLog.println("DMU> version match true");
          return true;
        }
      }
    } else {
	    // Any other expression is taken as a regular expression and matched with find(), so a
	    // partial match such as "^10\\." against "10.5.1" is enough. An invalid pattern gives
	    // false.
	    try {
	      Pattern exprRE = Pattern.compile(expr);
	      Matcher m = exprRE.matcher(compareVersion);
	      if (m.find()) {
	        return true;
	      }

        /*
         The compare version may start with the word "Version ".
         Strip it off and try the match again.
        */
	      if (compareVersion.startsWith("Version ")) {
	        compareVersion = compareVersion.substring(8); 
	      }
	      m = exprRE.matcher(compareVersion);
	      if (m.find()) {
	        DebugLog.println("DMU> version match true");
	        return true;
	      }
	    } catch (PatternSyntaxException patternEx) {
	      DebugLog.println(
	        2,
	        "PatternSyntaxException in ProductDependencyConditionPanel ("
	          + expr
	          + "): "
	          + patternEx.getMessage());
	      DebugLog.println("DMU> version match false");
	      return false;
	    }
    }
    DebugLog.println("DMU> version match false");
    return false;
  }

  // We support * as wild-card for any particular field in the taxonomy
  public static String[] productsMatch(String expr, String[] productList) {

    Vector matchProducts = new Vector();

    if (productList == null) {
      return null;
    }

    for (int i = 0; i < productList.length; i++) {
      StringTokenizer exprTokenize = new StringTokenizer(expr, "/", false);
      StringTokenizer productTokenize =
        new StringTokenizer(productList[i], "/", false);

      if (exprTokenize.countTokens() != productTokenize.countTokens()) {
        continue;
      }

      boolean match = true;
      while (exprTokenize.hasMoreTokens()) {
        String exprToken = exprTokenize.nextToken();
        String productToken = productTokenize.nextToken();

        // "*" and ".*" are the only wildcards; every other field must match exactly.
        if (((exprToken.equals("*")) || (exprToken.equals(".*")))
          || (exprToken.equals(productToken))) {
        } else {
          match = false;
          break;
        }
      }

      if (match) {
        matchProducts.add(productList[i]);
      }
    }

    return vectorToArray(matchProducts);
  }

  public static String absolutePath(String outDir, String filename) {
    String base;
    if (isRelativePath(outDir)) {
      // A relative directory is taken below the install directory. The result is canonical, or as
      // built if canonicalization fails.
      base = DistMan.installerAccess.getInstallDir() + File.separator + outDir;
    } else {
      base = outDir;
    }

    if (filename != null) {
      base = base + File.separator + filename;
    }

    try {
      return new File(base).getCanonicalPath();
    } catch (IOException ioe) {

      // Assume it's OK
      return base;
    }
  }

  public static boolean isRelativePath(String outDir) {
    if (outDir == null) {
      return false;
    }

    // On non-Windows systems only a leading '/' makes a path absolute, so "~/x" and "./x" are
    // relative.
    if (!isAnyWindows()) {
      if (outDir.startsWith("/")) { 
        // Paths starting at root are absolute.
        return false;
      } else {
        return true;
      }
    }

    // On Windows, UNC paths and drive paths such as "C:\x" or "C:/x" are absolute. Everything else
    // is relative, including "C:", "C:x" and "\x".
    if (outDir.startsWith("\\\\")) {
      return false;
    }

    if (outDir.length() < 3) {
      return true;
    }

    char firstChar = outDir.charAt(0);
    if (!(((firstChar >= 'a') && (firstChar <= 'z'))
      || (firstChar >= 'A') || (firstChar <= 'Z'))) {
      return true;
    }

    if ((outDir.charAt(1) == ':')
      && ((outDir.charAt(2) == '\\') || (outDir.charAt(2) == '/'))) {
      return false;
    }

    return true;
  }

  public static File makeAbsoluteFile(File relativeFile, boolean javaDefault) {
    if (relativeFile == null) {
      return null;
    }

    File absoluteFile = makeAbsoluteFileInternal(relativeFile, javaDefault);
    ClientLog.println(
      new String[] {
        "DMU> makeAbsolute, in: ",
        relativeFile.getPath(),
        " out: ",
        absoluteFile.getPath()});
    return absoluteFile;
  }

  public static File makeAbsoluteFileInternal(
    File relativePath,
    boolean javaDefault) {
    // We don't want relative paths, please.  Try to convert it.
    if (relativePath.isAbsolute()) {
      return relativePath;
    }

    // Unless the installer was started natively, a relative path that exists below user.dir is
    // used from there.
    if (DistMan.installerAccess != null) {
      // Skipped for native starts.
      if (!"true"
        .equals(DistMan.installerAccess.getCommandLineSwitch("nativestart"))) {
        // See if this path with user.dir as a base exists.  If so, use it.
        File newFile =
          buildFile(
            System.getProperty("user.dir"),
            relativePath.getPath());
        DMLog.debug(
          DistManUtils.class,
          new String[] {"checking to see if ",
          newFile.getAbsolutePath(), " exists" });
        if (newFile.exists()) {
          return newFile;
        }
      }
    }

    // On Windows a relative path first goes through adjustSEPath. If that leaves it unchanged, it
    // is placed below the file chooser's default directory.
    if (isAnyWindows() && !javaDefault) {
      String relPath = relativePath.getPath();
      String adjustedPath = adjustSEPath(relPath);

      if (!relPath.equals(adjustedPath)) {
        return new File(adjustedPath);
      }

      JFileChooser fch = new JFileChooser();
      FileSystemView fsv = fch.getFileSystemView();

      String myDocumentsLocation =
        fsv.getDefaultDirectory().getAbsolutePath();

      if ((myDocumentsLocation == null) || (myDocumentsLocation.equals(""))) {
        return new File(relativePath.getAbsolutePath());
      }

      return new File(absolutePath(myDocumentsLocation, relativePath.getPath()));
    } else {
      return new File(relativePath.getAbsolutePath());
    }
  }

  /**
   * This convenience method is used to set the download list to the specified
   * list.
   */
  public static void setDownloadList(Object[] list) {
    downloadList = list;
  }

  /**
   * This convenience method is used to get the download list.
   */
  public static Object[] getDownloadList() {
    return downloadList;
  }

  /**
   * Filters the character stream from in to out, reading it as ISO8859_1
   * and writing it in the default string encoding.
   */
  
  public static void filterCharStream(InputStream in, OutputStream out) throws IOException, UnsupportedEncodingException {
    String defaultOutputEncoding = "ISO8859_1";
    if (isLinuxS390() || isLinuxS390X()) {
      defaultOutputEncoding = "8859_1";
    }

    filterCharStream(
        in,
        new OutputStream[] { out },
        "ISO8859_1",
        defaultStringEncoding(),
        true);
  }
  
  public static String defaultStringEncoding() {
    // "8859_1" and "ISO8859_1" are both Java names for ISO-8859-1.
    String defaultOutputEncoding = "ISO8859_1";
    if (isLinuxS390() || isLinuxS390X()) {
      defaultOutputEncoding = "8859_1";
    }
    return defaultOutputEncoding;
  }

  public static void filterCharStream(
    InputStream in,
    OutputStream out,
    String inencoding,
    String outencoding)
    throws IOException, UnsupportedEncodingException {
    filterCharStream(
      in,
      new OutputStream[] { out },
      inencoding,
      outencoding,
      true);
  }

  public static void filterCharStream(
    InputStream in,
    OutputStream out,
    String inencoding,
    String outencoding,
    boolean closeInputStream)
    throws IOException, UnsupportedEncodingException {
    filterCharStream(
      in,
      new OutputStream[] { out },
      inencoding,
      outencoding,
      closeInputStream);
  }

  public static void filterCharStream(InputStream in, OutputStream[] out)
    throws IOException, UnsupportedEncodingException {
    filterCharStream(
      in,
      out,
      "ISO8859_1",
      defaultStringEncoding(),
      true);
  }

  public static void filterCharStream(
    InputStream in,
    OutputStream[] out,
    String inencoding,
    String outencoding)
    throws IOException, UnsupportedEncodingException {
    filterCharStream(in, out, inencoding, outencoding, true);
  }

  public static void filterCharStream(
    InputStream in,
    OutputStream[] out,
    String inencoding,
    String outencoding,
    boolean closeInputStream)
    throws IOException, UnsupportedEncodingException {
    filterCharStream(
      in,
      out,
      inencoding,
      outencoding,
      closeInputStream,
      true);
  }

  /**
   * Copies the input stream to every output stream, dropping '\r' and,
   * if filterUnprintable is set, control characters other than newline and
   * tab. Newlines are written as the line separator.
   *
   * @param in InputStream
   * @param out OutputStream[]
   * @param inencoding String
   * @param outencoding String
   * @param closeInputStream boolean
   * @param filterUnprintable boolean
   * @throws IOException
   * @throws UnsupportedEncodingException
   */
  public static void filterCharStream(
    InputStream in,
    OutputStream[] out,
    String inencoding,
    String outencoding,
    boolean closeInputStream,
    boolean filterUnprintable)
    throws IOException, UnsupportedEncodingException {

    // Input is decoded with inencoding and written to every output with outencoding, one character
    // at a time.
    BufferedReader reader =
      new BufferedReader(new InputStreamReader(in, inencoding));
    BufferedWriter[] writers = new BufferedWriter[out.length];
    for (int i = 0; i < writers.length; i++) {
      writers[i] =
        new BufferedWriter(new OutputStreamWriter(out[i], outencoding));
    }

    int c = 0;
    while (c
      != -1) { // stop when reader hits EOF and returns -1
      c = reader.read();
      // '\r' is always dropped. With filterUnprintable set, characters 0 to 30 other than '\n' and
      // '\t' are dropped too.
      if (c != -1 && c != '\r') { // filter out '\r'
        if (c < 31 && c != '\n' && c != '\t'
          && filterUnprintable) {
          continue;
        } else if (c
          == '\n') { // write the newline as the line separator
          // Every '\n' becomes the platform line separator, so "\r\n" and "\n" input both end
          // lines the same way.
          for (int i = 0; i < writers.length; i++) {
            writers[i].write(getLineSeparator());
          }
        } else {
          for (int i = 0; i < writers.length; i++) {
            writers[i].write(c);
          }
        }
      }
    }
    // Closing the writers also closes the output streams. The input is closed only when
    // closeInputStream is set.
    for (int i = 0; i < writers.length; i++) {
      writers[i].flush();
      writers[i].close();
      writers[i] = null;
    }

    if (closeInputStream) {
      reader.close();
      reader = null;
    }
  }

  public static File writeReadmeFile(byte[] readmeBytes, String inencoding, String outencoding) 
    throws IOException, UnsupportedEncodingException
  {
    DebugLog.println("DMU> write out readmeFile using in encoding" + inencoding + " and out encoding " + outencoding);
    // The temporary file is not deleted here; productDocsWizardPanelAction marks it for deletion
    // on exit.
    File tempFile =
      File.createTempFile("ReadMe", ".txt");
    ByteArrayInputStream in = new ByteArrayInputStream(readmeBytes);
    FileOutputStream out = new FileOutputStream(tempFile);
    filterCharStream(
        in,
        out,
        inencoding,
        outencoding);
    return tempFile;
  }
  
  public static void showError(Component parent, String errMessage, String exceptionText) {
    DistManDialog.errorMessage(parent, msg(resourceBundle, "DistManUtils.messageDialogFormat", errMessage, exceptionText));
  }
  
  public static void productDocsWizardPanelAction(JTable productDocsTable, Vector selectedComponentsAndDocsText, Component parent,
      int row, int col, int numberOfColumns) {
    String tempFilename = null;
    String execCommand = null;
    File tempFile = null;

    // An empty cell has no document to show.
    if (((JLabel)productDocsTable.getModel().getValueAt(row, col)).getText()
      .equals(""))
      return;

    try {
      // The texts are in one flat vector, row by row, so row 2, column 1 of a 3-column table is
      // element 7.
      tempFile =
        writeReadmeFile((byte[])selectedComponentsAndDocsText
          .elementAt((row * numberOfColumns) + col), "ISO8859_1", defaultStringEncoding());
      tempFilename = tempFile.getAbsolutePath();

    } catch (IOException ioe) {
      DebugLog.printStackTrace(DebugLog.SEVERITY_CRITICAL, ioe);
      showError(parent, msg(resourceBundle, "ProductDocsWizardPanel.fileIOException"), ioe.toString());
    } catch (SecurityException se) {
      DebugLog.printStackTrace(DebugLog.SEVERITY_CRITICAL, se);
      showError(parent, msg(resourceBundle, "ProductDocsWizardPanel.systemPropertyAccessError"), se.toString());
    } catch (Exception ex) {
      DebugLog.printStackTrace(DebugLog.SEVERITY_CRITICAL, ex);
      showError(parent, msg(resourceBundle, "ProductDocsWizardPanel.fileException"), ex.toString());
    }

    if (tempFile == null)
      return;

    tempFile.deleteOnExit();

    try {
      DebugLog.println("******************** bc.displayURL(); tempFilename value is:"+tempFilename);
      BrowserControl.displayURL("file://" + tempFilename);

    } catch (IOException ioe) {
      browserNotFound(parent, selectedComponentsAndDocsText, row, col, numberOfColumns);

    } catch (InterruptedException ie) {
      browserNotFound(parent, selectedComponentsAndDocsText, row, col, numberOfColumns);

    } catch (Exception runtimeEx) {
      DebugLog.printStackTrace(DebugLog.SEVERITY_CRITICAL, runtimeEx);
      showError(parent, msg(resourceBundle, "AdvancedInstallPanel.browserException") + tempFilename + ".", runtimeEx.toString());
    }
  }
  
  public static void browserNotFound(Component parent, Vector selectedComponentsAndDocsText, int row, int col, int numberOfColumns) {
    int choice = DMOptionPane.showConfirmDialog(parent,msg(resourceBundle,"ProductDocsWizardPanel.cantLaunchBrowser"),
        DistManGUIUtils.defaultTitle(), 0);
    // 0 is the first option of the confirm dialog.
    if (choice != 0)
      return;

    JFileChooser fc = new JFileChooser();
    int returnVal = fc.showSaveDialog(parent);
    if (returnVal != JFileChooser.APPROVE_OPTION)
      return;

    File selectedFile = fc.getSelectedFile();
    DebugLog.println(
        "Saving ReadMe, Release Notes, or GSS file to:" + selectedFile.getAbsolutePath());
    FileOutputStream outFile = null;
    try {
      outFile = new FileOutputStream(selectedFile);

      outFile.write(
          (byte[]) selectedComponentsAndDocsText.elementAt(
              (row * numberOfColumns) + col));
      outFile.close();
      outFile = null;
    } catch (IOException ioex) {
      DebugLog.printStackTrace(DebugLog.SEVERITY_CRITICAL, ioex);
      showError(parent, msg(resourceBundle, "ProductDocsWizardPanel.fileIOException"), ioex.toString());
    } catch (Exception exc) {
      DebugLog.printStackTrace(DebugLog.SEVERITY_CRITICAL, exc);
      showError(parent, msg(resourceBundle, "ProductDocsWizardPanel.fileException"), exc.toString());
    } finally {
      DistManUtils.safeClose(outFile);
    }
  }
  
  public static void browserNotFound(Component parent, byte[] docToBeDisplayed) {
    int choice = DMOptionPane.showConfirmDialog(parent,msg(resourceBundle,"ProductDocsWizardPanel.cantLaunchBrowser"),
        DistManGUIUtils.defaultTitle(), 0);
    if (choice == 0) {
      JFileChooser fc = new JFileChooser();
      int returnVal = fc.showSaveDialog(parent);
      if (returnVal == JFileChooser.APPROVE_OPTION) {
        File selectedFile = fc.getSelectedFile();
        DebugLog.println("Saving docToBeDisplayed file to:"+selectedFile.getAbsolutePath());
        FileOutputStream outFile = null;
        try {
          outFile = new FileOutputStream(selectedFile);
          
          outFile.write(docToBeDisplayed);
          outFile.close();          
          outFile = null;
        } catch (IOException ioex) {
          DebugLog.printStackTrace(DebugLog.SEVERITY_CRITICAL, ioex);
          showError(parent, msg(resourceBundle, "ProductDocsWizardPanel.fileIOException"), ioex.toString());
        } catch (Exception exc) {
          DebugLog.printStackTrace(DebugLog.SEVERITY_CRITICAL, exc);
          showError(parent, msg(resourceBundle, "ProductDocsWizardPanel.fileException"), exc.toString());                    
        } finally {
          DistManUtils.safeClose(outFile);
        }
      }
    }
  }

  public static Object[] executeCommand(String command, String[] envp, boolean waitFor) {
    return executeCommand(new String[] {command}, envp, waitFor);
  }
  
  public static Object[] executeCommand(String[] command, String[] envp, boolean waitFor) {
    try {
      return execCommand(command, envp, waitFor);
    } catch (IOException ioe) {
      DebugLog.println("DMU> executeCommand IO Exception: " + ioe);
    } catch (InterruptedException ie) {
      DebugLog.println("DMU> executeCommand InterruptedException: " + ie);
    }
    return null;
  }
  
  /**
   * Logs used, total and free memory.
   */
  static void logMemoryUsage() {
       long freeMemory = Runtime.getRuntime().freeMemory();
       long totalMemory = Runtime.getRuntime().totalMemory(); 
       DebugLog.println("Memory Usage, used:" + byteDisplayString(totalMemory-freeMemory) + " / total: " + byteDisplayString(totalMemory) + " / free: " + byteDisplayString(freeMemory));
  }
  
  /**
   * true if we're installing or uninstalling 4.6, false otherwise.
   */
  public static boolean is46Install() {
    if (DistMan.installerAccess.isInstaller()) {
        String cSWPPanel46 =
            "com.wm.distman.custominstall.ProductSelectWizardPanel";

        try {
          Class c =
            Class.forName(
              cSWPPanel46,
              true,
	              DistMan.installerAccess.getInstallerClassLoader());

      if (c != null) {
        DebugLog.println("DMU> is 4.6 install");
        return true;
      }

      DebugLog.println("DMU> is > 4.6 install");
      return false;
    } catch (ClassNotFoundException cnfe) {
      }
      DebugLog.println("DMU> is > 4.6 install");
      return false;
    } else {
      InstallerProductProps ipp = DistMan.installerAccess.getInstallerProductProps();
      String[] products = ipp.getLocalProducts();
      if (products == null) {
        // probably not 4.6
        DebugLog.println("DMU> is > 4.6 uninstall, assuming, can't tell");
        return false;
      }
      for (int i=0; i<products.length; i++) {
        if (ipp.productIsUninstallType(products[i])) {
          if (products[i].equals("e2ei/11/Installer46/Infrastructure/CustomInstall")) {
            DebugLog.println("DMU> is 4.6 uninstall");
            return true;
          } else {
            DebugLog.println("DMU> is > 4.6 uninstall");
            return false;
          }
        }
      }
      DebugLog.println("DMU> is > 4.6 uninstall, assuming, can't tell");
      return false;
      
    }
  }
  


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
        // Text with a ':' that fits no form, such as "a:b:c:d:e", is rejected or kept as given,
        // depending on rejectInvalid.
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
            // A non-zero exit code gives null; otherwise the trimmed output, e.g. "64", is
            // returned.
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
        // Off Windows, null is returned even if the variable is set.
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

        // /usr/bin/id is preferred, with /bin/id as the fallback.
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
            // An existing target is deleted first. A failure is only logged, and Files.move below
            // is told to replace the target anyway.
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
            // A failure here is only logged; success is judged by whether the target exists
            // afterwards.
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
            // On Windows the fallback is a byte copy. A leftover target is removed before copying.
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
            // Other platforms try the mv command: /bin/mv on UNIX, /usr/bin/mv otherwise. Its exit
            // code is not checked, only the existence of the target.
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
    	// Without a fake platform every element returns 0, so the first element decides and the
    	// result is 0. With one set, 1 is returned at the first element equal to it, and -1 when
    	// none is.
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

        // 0 means no fake platform, so callers go on to the real detection only in that case.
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

        // When isDockerCreateImage is set, the script is not checked at all.
        if(DistMan.installerAccess.isDockerCreateImage()) {
              return null;
        }

        String filename = scriptFile.getName();

        DebugLog.println("DMU> verifying script file " + filename);

        CommandLineArgs cla = DistMan.installerAccess.getCommandLineArgs();

        //if we're in image install mode no script file needed.
        if ((!DistMan.installerAccess.isInstaller() && filename.equals("")) || (DistMan.installerAccess.isInstaller() && cla.isImageWriterInstall() && filename.equals(""))) {
            // An uninstall, or an image writer install, accepts an empty script name, which means
            // no script file.
            return null;
        } else {
            Properties readProps = new Properties();
            // In edit script mode a missing file is accepted.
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
            // An uninstall script only needs a product list.
            if (!DistMan.installerAccess.isInstaller()) {
                if (readProps.getProperty("InstallProducts") == null && readProps.getProperty("InstallLocProducts") == null) {
                    return DistManUtils.msg(DistManUtils.resourceBundle, "DistManUtils.uninstallScriptError", scriptFile.getAbsolutePath());
                }
                return null;
            } else {

                // Image write mode comes from the command line, from the installer, or from the
                // script itself holding both imageFile and imagePlatform. noInstallDirOk is
                // treated the same way, so InstallDir becomes optional.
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
                // Besides the product list, the script needs either Username, Password and
                // ServerURL together, or an image file under "imageFile" or "ImageFile".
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
        // 15 is kept when the text cannot be converted.
        int debugInt = 15;
        try {
            debugInt = DebugLog.getSeverityFromString(debugLevel);
        } catch (NumberFormatException nfe) {
            DebugLog.debug(DebugLog.SEVERITY_WARNING, "DMU> Cannot convert '" + debugLevel + "' to a valid severity level: " + nfe.getMessage());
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
            // Only a suffix of letters and digits at the very end counts. "a.tar.gz" with "zip"
            // gives "a.tar.zip" and "blah." gives "blah.zip". "dir.v2/file" has no suffix and
            // gives "dir.v2/file.zip".
            suffixRE = Pattern.compile("(.*)\\.([0-9A-Za-z]*)$");
        } catch (PatternSyntaxException rese) {
            DebugLog.println(0, "DMU> PatternSyntaxException in enforceSuffix: " + rese.toString());
            return null;
        }
        Matcher m = suffixRE.matcher(path);
        if (m.find()) {
            String basePath = m.group(1);
            String pathSuffix = m.group(2);

            // null means no change, so callers use the returned path only when it is not null.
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

            // A jar without a manifest fails here; the error is logged and null returned.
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

        // Without a server version only the client version is shown.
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

        // getUsableSpace returns 0 both for a full disk and for a path that names no partition.
        // Either case falls back to the command-based method, which walks up to an existing
        // parent.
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
            // The fake platform is cleared so that pkgString reports the real platform and the
            // matching output parsing is chosen, then restored. When the real platform is unknown,
            // the fake one is used for the parsing instead.
            cla.setFakePlatform(null);
            String pkgString = DistManUtils.pkgString();
            if (pkgString == null) {
                DMLog.debug(DistManUtils.class, new String[]{"unknown native platform use fake platform ", fakePlatform, " to calculate disk space"});
                cla.setFakePlatform(fakePlatform);
            } else {
                // This call goes through getUsableSpace again. With the fake platform cleared, a
                // second fallback into this method does not reach this branch.
                long diskSpaceFree = diskSpaceFree(dir);
                cla.setFakePlatform(fakePlatform);
                return diskSpaceFree;
            }
        }

        // Walks up to the nearest existing ancestor, since df and DIR need a path that exists.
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
        // DIR /-C prints sizes without thousands separators. The last number in the output, from
        // the closing "bytes free" line, is the free space in bytes, which is why this result is
        // not multiplied.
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
        // On Linux, -P keeps each filesystem on one line in the POSIX layout.
        if (pkgString.equals("LNX") || pkgString.equals("LNXAMD64") || pkgString.equals("LNXS390X")) {
            command[1] = "-kP";
        }

        // Without -P, df may wrap a long filesystem name onto a line of its own. The header is
        // skipped and the remaining lines are merged into one, so the number index counts across
        // the wrap.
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
        // With the header skipped and only pure numbers counted, index 2 is the available column.
        // For "/dev/sda1 1024000 512000 450000 51% /" the numbers are 1024000, 512000 and 450000,
        // so 450000 is returned.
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
        // -1 means failure; otherwise the value is in 1K blocks.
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
        // A non-zero exit code from df or DIR fails the check with -1.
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
        // With mergeLines the loop only collects lines. The number is extracted after the loop,
        // since numLine is -1 in that case.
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
        // numLine -1 parses the merged line or, without merging, the last line read.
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

    /**
     * Counts only tokens that contain digits. With pureNumberBlocks set, tokens with any other
     * character, such as "51%" or "/dev/sda1", are skipped and not counted. Without it the digits
     * of a token are joined, so "1,234" gives "1234".
     */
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
        // whichNum -1 asks for the last number on the line. An index past the last number gives
        // null.
        if (whichNum == -1) {
            return numberBlock;
        }
        return null;
    }




	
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
		// Negative limits switch the matching check off here, unlike CommandStreamReader, which
		// raises them. Output is always collected in memory.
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

		// Only W64 and LNXAMD64 have 32-bit equivalents here.
		if (platform.equals("W64")) {
			return "WNT";
		} else if (platform.equals("LNXAMD64")) {
			return "LNX";
		} else {
			return platform;
		}

	}

	/**
	 * Collects one stream of a running command, into outputFile when one is given or into a
	 * StringBuffer otherwise. After maxReadChars only the last line is kept; after maxRunChars
	 * reading stops.
	 */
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
			// A file opened here exists even if the command writes nothing. With a file the
			// StringBuffer stays null.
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
					// Past maxRunChars reading stops and the remembered last line is dropped. The
					// lines kept before maxReadChars remain, and the stream is closed below.
					DebugLog.println("DMU> command output exceeded " + maxRunChars +
						" characters, aborting command");
					lastLine = null;
					break;
				}
				// Once maxReadChars has been passed, only the most recent line is remembered, so
				// the kept output ends with the last line read.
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

		/**
		 * Logs the output as warnings when the command failed, capped at about 5K characters.
		 */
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
					// Lines are logged until the running total first exceeds 5,120 characters, so
					// the last logged line may pass that mark.
					if (charsRead > 5 * 1024) {
						// Only output about 5K characters of the file
						break;
					}
				}
				br.close();
				return;
			}
			// At most 5 * 1024 = 5,120 characters are logged, and the cut may fall in the middle
			// of a line.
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
			// The bold font replaces the plain one. A missing default font gives null without
			// touching comp.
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
		// The default font's name and style are kept; only the size changes.
		Font newFont = new Font(defaultFont.getName(), defaultFont.getStyle(),
				size);
		if (newFont == null)
			return null;

		if (comp != null) {
			comp.setFont(newFont);
		}

		return newFont;
	}

	public static void writeDebugHeader(String prefix, int oldLevel,
				int newLevel, boolean bSecretsAllowed) {
		SimpleDateFormat formatter = new SimpleDateFormat("EEE MMM d kk:mm:ss zzz yyyy");
		String sDate;
		final int headerLvl = DebugLog.SEVERITY_INFO;

		if (oldLevel != -1 && newLevel != -1) {
			// Debug lvl was reset, print previous and current levels 
			DebugLog.debug(headerLvl, prefix + "debugging level was switched from level "
					+ DebugLog.getStringFromSeverity(oldLevel, true) + " to level "
					+ DebugLog.getStringFromSeverity(newLevel, true));
		}

		// Every header resets the date returned by getInstallationDate.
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
				// wmic prints a header line first and the reader drops blank lines, so the value
				// is on the second line.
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
				// Here the readers are joined before waitFor. Either order works, because both
				// streams are drained by their own threads.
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
				// The real OS is only reported and checked when both commands succeeded.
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
					// Masks the word after the first "-proxyPass": "Main -proxyPass xyz -debug" is
					// logged as "Main -proxyPass <secret> -debug". Only the first occurrence is
					// masked.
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
					// The command line and the remaining properties are logged at
					// SEVERITY_INTERNAL, so the default log level hides them.
					DebugLog.debug(DebugLog.SEVERITY_INTERNAL, prefix + key + ": " + result);
				} else {
					// Print rest of system properties where they will not be suppressed
					// by the default debug log severity level
					DebugLog.debug(DebugLog.SEVERITY_INTERNAL, prefix + key + ": " + System.getProperty(key));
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
				DebugLog.println(DebugLog.SEVERITY_WARNING, prefix + "IO Exception running uname -a: " + io);
				DebugLog.println(DebugLog.SEVERITY_WARNING, prefix + "Please, check the system path for a conflicting java version: PATH="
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
						// The token after '>' is this session's name: "console" is a local
						// session, anything else is remote. Each "Active" token counts one active
						// session, this one included, so more than one means another session is
						// active.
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
			DebugLog.debug(DebugLog.SEVERITY_CRITICAL, prefix + "The installer is running in compatibility mode. The real os version is: "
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
		// Applies only when no fake platform is given and a 32-bit install was asked for. W64
		// becomes WNT and LNXAMD64 becomes LNX; other platforms stay unchanged.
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
		// The stream is copied to a temporary file first because the entry checksum below needs a
		// ZipFile, which reads from a file.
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

		// When the entry checksum fails, for example because the data is not a zip, the MD5 of the
		// file's raw bytes is used instead.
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
		// The cache is keyed by file and modification time only. It does not record whether the
		// value came from the entries or the whole file, so a checksum cached in one mode is
		// returned for the other.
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
		// A zip without entries gets the checksum of the whole file, because the entry list would
		// be empty.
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
		// Each entry becomes "size,compressed size,CRC,name", e.g. "1200,400,00001a2b,docs/a.txt".
		// Entry times are not part of the line, so repacking the same files at another time with
		// the same compression gives the same checksum.
		for (Enumeration e = zf.entries(); e.hasMoreElements();) {
			ZipEntry ze = (ZipEntry)e.nextElement();
			String entryName = ze.getName();
			boolean ascii = true;
			for (int i = 0; i < entryName.length(); i++) {
				char ch = entryName.charAt(i);
				int ich = (int)ch;
				// Any char above 127 marks the name as non-ASCII. The scan stops at the first such
				// char.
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
					// Each pass replaces one non-ASCII character with '?' until none is left, so
					// "dé.txt" becomes "d?.txt". Names that differ only in such characters produce
					// the same line.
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
		// The lines were sorted above, so the order of entries inside the zip does not affect the
		// checksum.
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




	/**
	 * Creates a digital signature to MD5 algorithm for a file passed in as a param.
	 * 
	 * @param fileToChecksum
	 * @return String containing the hex signature
	 */
	public static String calcMD5(File fileToChecksum) throws IOException {
			
		BufferedInputStream bis = new BufferedInputStream(new FileInputStream(fileToChecksum));
		MessageDigest md = null;
		try {
		  // Without an MD5 implementation the result is "0" instead of a checksum.
		  md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException nsae) {
		  ClientLog.println("DMU> WARNING: no MD5 algorithm ... " + nsae);
		  return "0";
		}
		
		md.reset();

		int bytesRead;
		int debugCount = 0;
		byte[] buffer = new byte[16384];

		try {
			
			while ((bytesRead = bis.read(buffer, 0, buffer.length)) != -1) {
			
				md.update(buffer, 0, bytesRead);
			}
				
		} finally {
			safeClose(bis);
			bis = null;
		}
		
		byte[] md5Bytes = md.digest();

		StringBuffer sb = new StringBuffer();
		
		// 0xff & turns the signed byte into 0 to 255, and one-digit values get a leading '0'. Each
		// byte becomes exactly two lowercase hex digits, 32 in all for MD5.
		for (int i = 0; i < md5Bytes.length; i++) {
			String hex = Integer.toHexString(0xff & md5Bytes[i]);
			if (hex.length() == 1) {
				sb.append('0');
			}
			sb.append(hex);
		}
		
	  ClientLog.println(new String[] {"DMU> file md5 sig for ",fileToChecksum.getAbsolutePath(), " with size ", Long.toString(fileToChecksum.length()), " is ", sb.toString()});
		return sb.toString();
		
	}
	
	/**
	 * Creates a digital signature for a stream passed in as a param.
	 * 
	 * @param is
	 * @return String containing the hex signature
	 */
	public static String calcSHA256(InputStream is) 
		throws IOException {

		MessageDigest md = null;
		try {
	  	md = MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException nsae) {
		  ClientLog.warning("DMU> WARNING: no SHA-256 algorithm ... ", nsae.toString());
		  return "0";
		}
		
		md.reset();

		int bytesRead;
		int debugCount = 0;
		byte[] buffer = new byte[16384];

		// The stream is read to the end but not closed; the caller owns it.
		while ((bytesRead = is.read(buffer, 0, buffer.length)) != -1) {
				md.update(buffer, 0, bytesRead);
		}
		
		byte[] sha256Bytes = md.digest();

		StringBuffer sb = new StringBuffer();
				
		for (int i = 0; i < sha256Bytes.length; i++) {
			// Same hex form as calcMD5, giving 64 lowercase digits for SHA-256.
			String hex = Integer.toHexString(0xff & sha256Bytes[i]);
			if (hex.length() == 1) {
				sb.append('0');
			}
			sb.append(hex);
		}
		
 		ClientLog.println(new String[] {"DMU> file SHA256 sig is ", sb.toString()});
		return sb.toString();
		
	}

	/**
	 * Creates a digital signature for a file passed in as a param.
	 * 
	 * @param fileToChecksum
	 * @return String containing the hex signature
	 */
	public static String calcSHA256(File fileToChecksum) 
		throws IOException {
			
		BufferedInputStream bis = null;
		
		try {
		  bis = new BufferedInputStream(new FileInputStream(fileToChecksum));
			return calcSHA256(bis);
		} finally {
			safeClose(bis);
		}

	}

	/**
	 * Pads the string with padCharacter up to targetLength, at the front if prepend is set, else at the end
	 * 
	 */
	public static String padString(String sourceString, int targetLength, char padCharacter, boolean prepend) {
		if (sourceString == null) {
			return sourceString;
		}
		StringBuffer sb = new StringBuffer();
		sb.append(sourceString);
		// Only pads; a longer string is returned unchanged. padString("1a2b", 8) gives "00001a2b".
		while (sb.length() < targetLength) {
			if (prepend) {
				sb.insert(0, padCharacter);
			} else {
				sb.append(padCharacter);
			}
		}

		return sb.toString();
	}

	/**
	 * Takes integer passed in as String and pads it with leading 0s
	 * 
	 */
	public static String padString(String hexString, int targetLength) {
		return padString(hexString, targetLength, '0', true);
	}
	
	/**
	 * Returns the download dir next to the image file: the image name without extension plus "_files"
	 * 
	 */
	public static File imageDownloadDir(File imageFile) {
		
			// A null imageFile falls back to the image writer's file; without either, the result
			// is null.
			if (imageFile == null) {
				//Calculate downloadDir from imageFile
				InstallImageWriter iiw = DistMan.installerAccess.getInstallImageWriter();
				
				if (iiw == null) {
					return null;
				}
			
				imageFile = iiw.getImageFile();
				
				if (imageFile == null) {
					return null;
				}
				
			}
			
			String imageName = imageFile.getName();
			
			//Now calculate the name of the directory
			if (imageName.indexOf(".") != -1) {
				//find the last period in the name
				int lastPeriod = imageName.indexOf(".");
				int newLastPeriod = lastPeriod;
				
				// Finds the last '.', so "img.v1.zip" gives "img.v1" and the directory
				// "img.v1_files" next to the image.
				do {
					newLastPeriod = imageName.indexOf(".", lastPeriod+1);
					if (newLastPeriod != -1) {
						lastPeriod = newLastPeriod;
					}
				} while (newLastPeriod != -1);
				
				imageName = imageName.substring(0, lastPeriod);
			}
			
			imageName += "_files";
			
			//Calculate parent dir name:
			//a relative path is made absolute first
			if (isRelativePath(imageFile.getPath())) {
        // A relative image path is made absolute first, because getParentFile of a bare name is
        // null.
        String imagePath = imageFile.getPath();
        ClientLog.println("DMU> path "+imageFile.getName() + " is relative, adjust it");
        imagePath = adjustRelativePath(imagePath);
       
        ClientLog.println("DMU> new path is "+imagePath);
        imageFile = new File(imagePath);

       
      }
			String parentDir = imageFile.getParentFile().getAbsolutePath();
			
			//Calculate new imageDownloadDir
			String downloadDir = parentDir + File.separator + imageName;
			DebugLog.println("IIW> imageDownloadDir is " + downloadDir);
			return new File(downloadDir);
	
	}
	
	/**
	 * returns the number of values null, either 0, 1 or 2
	 */
	public static int nullCount(Object o1, Object o2) {
	  int retVal = 0;
	  if (o1 == null) {
	    retVal ++;
	  }
    if (o2 == null) {
      retVal ++;
    }
    return retVal;
	}
	
	/**
	 * compare two objects that could be null
	 */
	public static boolean safeEquals(Object o1, Object o2) {
	  // Two nulls are equal; otherwise o1.equals(o2) decides.
	  if (o1 == null && o2 == null) {
	    return true;
	  }
	  if ((o1 == null && o2 != null) || (o1 != null && o2 == null)) {
	    return false;
	  }
	  return o1.equals(o2);
	}
	
	public static String calcDisplayVersionString(boolean client) {
    //get the version parts
    String versionString = null;
    if (client) {
      versionString = DistMan.installerAccess.getInstallerVersion(true);
    } else {
      versionString = DistMan.installerAccess.getInstallerVersion(false);
    }
    if (versionString == null) {
      return null;
    }
    if (versionString.startsWith("Version ")) {
      versionString=versionString.substring(8);
    }
    String vInfo[] = extractVersionStrings(versionString);
    StringBuffer vSB = new StringBuffer();
    vSB.append(vInfo[0]).append(".").append(vInfo[1]).append(".");
    vSB.append(vInfo[2]).append(".").append(vInfo[3]).append(".");
    vSB.append(vInfo[4]);
    // The format gets the year, the month and the five dotted numbers; the day is not passed.
    return msg(resourceBundle, "DistManUtils.calcDisplayVersionString.versionFormat", vInfo[5], vInfo[6], vSB.toString());
	}
	
	public static URL buildURL(String urlString, String debugHint) {
	  if (urlString == null) {
	    ClientLog.println("DMU> DistManUtils.buildURL: given a null array of urlStrings (" + debugHint + ")");
	    return null;
	  }
    URL url = null;
    try {
      url = new URL(urlString);
    } catch (MalformedURLException murle) {
      DebugLog.debug(DebugLog.SEVERITY_ERROR, "DMU> error trying to create URL " + urlString + ": " + murle + " ,ignoring (" + debugHint + ")");
    }
	  return url;
	}
	
	public static String replaceTilde(String path) {
	  ClientLog.println("DMU> replaceTilde called with: " + path);
	  if (path == null) {
	    return null;
	  }
	  if (!path.startsWith("~")) {
	    //no tilde so return asis
	    return path;
	  }
	  // A tilde is left alone on Windows.
	  if (isAnyWindows()) {
	    //not processing ~ on windows
	    return path;
	  }
	  
	  String uname = System.getProperty("user.name");
	  String uhome = System.getProperty("user.home");
	  StringBuffer utilde = new StringBuffer();
	  utilde.append("~").append(uname);

	  if (path.equals("~")) {
	    ClientLog.println("DMU> replaceTilde: ~ -> " + uhome);
	    return uhome;
	  }
	  StringBuffer sb = new StringBuffer();
	  // "~" and "~/..." use user.home. The "~name" forms are handled by the checks below.
	  if (path.startsWith("~/")) {
	    sb.append(uhome).append(path.substring(1));
	    ClientLog.println("DMU> replaceTilde: " + path + " -> " + sb.toString());
	    return sb.toString();
	  }
	  if (path.equals(utilde.toString())) {
      ClientLog.println("DMU> replaceTilde: " + utilde.toString() + " -> " + uhome);
	    return uhome;
	  }
	  // "~" followed by the current user's name, and paths below it, also use user.home without
	  // running a shell.
	  if (path.startsWith(utilde.toString())) {
	    sb.append(uhome).append(path.substring(utilde.length()));
      ClientLog.println("DMU> replaceTilde: " + utilde.toString() + " -> " + sb.toString());
      return sb.toString();
	  }
	  //the only other way to do this is to exec echo and process the result
	  //user home will not be known to java if this is a NIS/LDAP user,
	  //its only setup locally but not known to the nss info
	  String shells[] = { "/bin/csh", "/bin/bash", "/bin/ksh",
	                      "/usr/bin/csh", "/usr/bin/bash", "/usr/bin/ksh" };
	  String shell = null;
	  // Only other users' homes need the shell. The first shell found in this fixed list is used.
	  for (int i=0; i<shells.length; i++) {
      if (new File(shells[i]).exists()) {
        shell = shells[i];
        ClientLog.println("DMU> replaceTilde: use shell " + shell);
        break;
      }
    }
	  if (shell == null) {
	    ClientLog.println("DMU> replaceTilde: could not find shell, abort tilde expansion");
	    return path;
	  }
	  //only the ~user prefix is left to the shell, the rest of the path is quoted
	  int slashIndex = path.indexOf('/');
	  String tildePrefix = slashIndex == -1 ? path : path.substring(0, slashIndex);
	  // The text after '~' up to the first '/' may hold only word characters, '.', '@' and '-', so
	  // the shell interprets nothing but the tilde prefix.
	  if (!tildePrefix.matches("~[\\w.@\\-]*")) {
	    ClientLog.println("DMU> replaceTilde: invalid user name after tilde, abort tilde expansion");
	    return path;
	  }
	  StringBuffer echoSB = new StringBuffer();
	  echoSB.append("echo ").append(tildePrefix);
	  if (slashIndex != -1) {
	    // The rest of the path is put in single quotes, with each ' written as '\''. "~other/it's"
	    // runs echo ~other'/it'\''s', and the shell expands only the tilde.
	    echoSB.append("'").append(path.substring(slashIndex).replace("'", "'\\''")).append("'");
	  }
	  Object retVal[] = null;
	  try {
	    retVal = execCommand(new String[] {shell, "-c", echoSB.toString()}, null, true);
	  } catch (Exception e) {
	    ClientLog.println("DMU> replaceTilde: could not exec command to expand tilde, abort" + (e==null? "" : ", exception was: "+e));
	    return path;
	  }
	  Integer retCode = (Integer)retVal[2];
	  if (retCode.intValue() != 0) {
      ClientLog.println("DMU> replaceTilde: could not exec command to expand tilde, abort");
      return path;
    }
	  String retPath = (String)retVal[0];
	  // Strips the trailing newline from echo's output.
	  retPath = retPath.trim(); //strip the trailing newline
	  ClientLog.println("DMU> replaceTilde: " + path + " -> " + retPath);
	  return retPath;
	}
	
	public static int fileTest(File file, boolean isFile, boolean isDir, boolean canRead, boolean canWrite, boolean testCreate) {
	  return fileTest(file, isFile, isDir, canRead, canWrite, testCreate, false);
  }
	
	/**
	 * check a path and return an int retVal
	 * @param file File object to check
	 * @param isFile flag means given a directory that will be considered wrong 
	 * @param isDir flag means given a file that will be considered wrong
	 * @param canRead flag checks if readable
	 * @param canWrite if not testCreate then just checks if writable if the file exists
	 * @param testCreateFile if true means attempt to create the file, then write, read back and delete it
	 * @param testCreateDir means attempt to create the dir if it does not exist, deletes it again
	 * @return int retVal -- 6 for a null file, else bit flags: 1 exists, 2 cannot read, 4 cannot write,
	 *         8 is a dir, 0x10 is a file, 0x20 wrong type
	 */
	public static int fileTest(File file, boolean isFile, boolean isDir, boolean canRead, boolean canWrite, boolean testCreateFile, boolean testCreateDir) {
	  int retVal = 0;
	  if (file == null) {
	    // 6 is FCHECK_CANNOT_READ | FCHECK_CANNOT_WRITE, so a null file fails both tests.
	    return 6; //no file given
	  }
	  if (file.exists()) {
	    retVal |= 1; //FCHECK_EXISTS
	    if (file.isFile()) {
	      retVal |= 0x10; //FCHECK_IS_FILE
	      if (isDir) {
	        retVal |= 0x20; //FCHECK_IS_WRONG_TYPE
	      }
	    }
	    if (file.isDirectory()) {
	      retVal |= 8; //FCHECK_IS_DIR
        if (isFile) {
          retVal |= 0x20; //FCHECK_IS_WRONG_TYPE
        }
	    }
	    if (canRead) {
	      if (!file.canRead()) {
	        retVal |= 2; //FCHECK_CANNOT_READ
	      }
	    }
	    if (canWrite) {
	      if (!file.canWrite()) {
	        ClientLog.println("DMU> testFile: FCHECK_CANNOT_WRITE because file.canWrite () returns false");
	        retVal |= 4; //FCHECK_CANNOT_WRITE
	      }
	    }
	  } else {
	    // A missing file counts as unreadable when canRead is asked for.
	    if (canRead) {
        retVal |= 2;
      }
	  }
	  
	  // Both create tests first delete an existing file or empty directory at the path and do not
	  // restore it. Callers that must keep the file, such as isFileLocked, copy it beforehand.
	  if (testCreateFile || testCreateDir) {
      DMLog.debug(DistManUtils.class, new String[] {"testFile: test creating a file or dir"});

      //createNewFile fails if the parent dir does not exist, so check this
      File parentFile = file.getParentFile();
	    // Without an existing parent nothing is created. A missing path then counts as not
	    // writable if canWrite is asked for.
	    if (parentFile == null || parentFile.exists()) {
	      
	      //an existing file is deleted first so creating it can be tested
	      if (file.exists()) {
	        file.delete();
	        if (file.exists()) {
	          ClientLog.println("DMU> testFile: tried to delete file "+file.getAbsolutePath() + " and failed");
	        }
	      }
    
        // mkdir is used, not mkdirs, so missing parent directories are not created. The created
        // directory is deleted again below.
        if (testCreateDir) {
          //mkdir, not mkdirs: missing parent directories are not created
          if (!file.mkdir()) {
            ClientLog.println("DMU> cannot create directory");
          }
          if (!file.exists()) {
            ClientLog.println("DMU> testFile: FCHECK_CANNOT_WRITE because I tried to create dir "+file.getAbsolutePath() + " and I cannot");
            retVal |= 4;
          }
          
          ClientLog.println("DMU> testFile: tried to delete file "+file.getAbsolutePath() + " and failed");
          if (file.exists() && !file.delete()) {
            ClientLog.println("DMU> testFile: tried to delete dir "+file.getAbsolutePath() + " and failed");
          }
        } else {
          DMLog.debug(DistManUtils.class, new String[] {"Try writing to ",file.getAbsolutePath()});
          try {  
            // createNewFile returns false when something already exists at the path, which the
            // delete above is meant to prevent.
            boolean success = file.createNewFile();  
            if (!success) {
              ClientLog.println("DMU> testFile: FCHECK_CANNOT_WRITE because I tried to create file "+file.getAbsolutePath() + " and I cannot");
              retVal |= 4;
            }    
          }catch (IOException io) {
            ClientLog.println("DMU> IO Exception trying to write to file "+file.getAbsolutePath() + " : "+io.toString());
              retVal |= 4;
          }
          
                if (file.exists()) {
                  if (!file.delete()) {
                    ClientLog.println("DMU> testFile: tried to delete file "+file.getAbsolutePath() + " and failed");
                  }

                }
                //write a test line, read it back and delete the file again
                FileWriter fw = null;
                BufferedReader br = null;
                try {
                  // Writes "TEST", reads it back and deletes the file. A missing or different line
                  // sets FCHECK_CANNOT_WRITE, so a path that takes the write but not the read also
                  // fails.
                  fw = new FileWriter(file);
                  fw.write("TEST");
                  fw.close();
                  fw = null;
                  br = new BufferedReader(new FileReader(file));
                  String line = br.readLine();
                  br.close();
                  br = null;
                  if (!file.delete()) {
                    ClientLog.println("DMU> cannot delete file (1)");
                  }
                  if (line == null) {
                    ClientLog.println("DMU> could not read test file after writing it out "+file.getAbsolutePath());
                    retVal |= 4;
                  } else if (!line.equals("TEST")){
                    ClientLog.println("DMU> could not read test file after writing it out, it had invalid contents "+file.getAbsolutePath());
                    retVal |= 4;
                  }
                } catch (IOException io) {
                  ClientLog.println("DMU> IO Exception trying to write to file "+file.getAbsolutePath() + " : "+io.toString());
                    retVal |= 4;
                }finally {
                   safeClose(fw);
                   safeClose(br);
                } 
        } //file write
            
      } else {
        if (canWrite && !file.canWrite()) {
          ClientLog.println("DMU> testFile: FCHECK_CANNOT_WRITE because parent dir "+parentFile.getAbsolutePath() + " does not exist");
          retVal |= 4;
        }
      }
	  }
    
    StringBuffer debugBuf = new StringBuffer();
    debugBuf.append(file.getAbsolutePath()).append(" >");
    if ((retVal&1)!=0) {
      debugBuf.append(" FCHECK_EXISTS");
    }
	  if ((retVal&2)!=0) {
      debugBuf.append(" FCHECK_CANNOT_READ");
	  }
    if ((retVal&4)!=0) {
      debugBuf.append(" FCHECK_CANNOT_WRITE");
    }
    if ((retVal&8)!=0) {
      debugBuf.append(" FCHECK_IS_DIR");
    }
    if ((retVal&0x10)!=0) {
      debugBuf.append(" FCHECK_IS_FILE");
    }
    if ((retVal&0x20)!=0) {
      debugBuf.append(" FCHECK_IS_WRONG_TYPE");
    }
	
    ClientLog.println("DMU> fileCheck: " + debugBuf.toString());

	  return retVal;
	}

	public static String adjustRelativePath(String oldPath) {
	  if (oldPath == null) {
	    return null;
	  }

    if (!isRelativePath(oldPath)) return oldPath;

	  // On Windows native starts, or with no installer yet, relative paths go below the user
	  // profile plus a subdirectory named in the resource bundle. Without a user profile they go
	  // directly below %TMP%. Otherwise they go below user.dir.
	  if (isAnyWindows() && (DistMan.installerAccess == null || "true".equals(DistMan.installerAccess.getCommandLineSwitch("nativestart")))) {
	    //add to the user profile dir
      String userProfile = getWindowsEnvVarVal("UserProfile");
      if (userProfile == null || userProfile.equals("")) {
        //no user profile, fall back to the temp dir
        userProfile = getWindowsEnvVarVal("TMP");
      } else {
        userProfile = userProfile + File.separator + msg(resourceBundle, "AdvancedInstallPanel.userProfileSubdir");
      }
      //oldPath could be .\sag or just sag for example
      String newPath = userProfile + File.separator + oldPath;
      return newPath;
	  } else {
	    //otherwise add user.dir to path
      return System.getProperty("user.dir") + File.separator + oldPath;
	  }

	}
	
	public static boolean testWrite(File file, boolean testDir, boolean exitFailure) {
    if (file == null) {
      return false;
    }
    IInstallerAccess installerAccess = DistMan.installerAccess;
    // -skipWriteCheck bypasses the test entirely, including the files and directories it would
    // create.
    if (installerAccess != null &&  "true".equals(installerAccess.getCommandLineSwitch("skipWriteCheck"))) {
	    ClientLog.println("DMU> -skipWriteCheck used, always return true when checking if we can write");
	    return true;
	  }

		boolean failure = false;
		// isFile and isDir are false, so the type of an existing path is not checked. testDir
		// chooses between the directory test and the file create test.
		int result = fileTest(file, false, false, false, true, !testDir, testDir);
		// FCHECK_CANNOT_WRITE is 4, so "> 1" holds exactly when that flag is set.
		if ((result & 4) > 1) { //FCHECK_CANNOT_WRITE
      failure = true;
      Hashtable dialogHash = new Hashtable();
      // In a non-interactive install the dialog closes after 30,000 ms and Cleanup.exit(-1) is
      // called. Interactive installs go there only when exitFailure is set.
      if (!DistMan.installerAccess.isInteractiveInstall()) {
        dialogHash.put("timeout", "30000");
      }
      DistManGUIUtils.displayError(msg(resourceBundle, (testDir?"DistManUtils.dirCreateError":"DistManUtils.fileCreateError"),file.getAbsolutePath()), dialogHash);

      StringBuffer sb = new StringBuffer();
      sb.append(testDir? "Could not create directory " : "Could not create file ");
      sb.append(file.getAbsolutePath());
      DistMan.installerAccess.registerError(new InstallerError("Installer", 0, sb.toString()));
      if (!DistMan.installerAccess.isInteractiveInstall() || exitFailure) {
        Cleanup.exit(-1);
      }
      return false;
		}
		return true;
	}

  public static String convertToStandardVersion(String versionString) {
    if (versionString == null) {
      return null;
    }
    //take away leading non-digit stuff
    versionString = regexpGroupExtract(versionString, "^[^0-9]+([0-9].*)", 1);
    //take away trailing -s
    versionString = regexpGroupExtract(versionString, "^(.*?)[\\-]+$", 1);
    //take away trailing white space behind the version number
    versionString = regexpGroupExtract(versionString, "^(.*?)[\\s]+$", 1);
    if (versionString.matches("^[0-9]*[\\.]*[0-9]*[\\.]*[0-9]*[\\.]*[0-9]+\\.[0-9]+$")) {
      //already a plain dotted version number, done.
      return versionString;
    }
    //split into major.minor, the rest up to the first -, the part behind it and anything after a further -
    //the digits of the part behind the first - are appended after a ".", its text after a space
    Pattern p1 = Pattern.compile("^([0-9]+\\.[0-9]+)([^\\-]*)\\-([^\\-]+)[\\-]*(.*)$");
    Matcher m1 = p1.matcher(versionString);
    // Splits "2.17-1441-beta" into "2.17", "", "1441" and "beta", giving "2.17.1441 beta". The
    // digits of the part after the first '-' follow a '.', its letters follow a space, and the
    // rest follows another space.
    if (m1.matches()) {
      StringBuffer buf = new StringBuffer();
      String dig1_dig2 = m1.group(1);
      String dig3_dig4 = m1.group(2);
      String end = m1.group(3);
      StringBuffer endDigitsBuf = new StringBuffer();
      StringBuffer endTextBuf = new StringBuffer();
      String veryEnd = m1.group(4);
      //split out digits and string parts
      for (int numIndex=0; numIndex<end.length(); numIndex ++) {
        char c = end.charAt(numIndex);
        if (Character.isDigit(c)) {
          endDigitsBuf.append(c);
        } else {
          endTextBuf.append(c);
        }
      }
      buf.append(dig1_dig2);
      if (dig3_dig4 != null && dig3_dig4.length()>0) {
        buf.append(dig3_dig4);
      }
      if (endDigitsBuf.length()>0) {
        buf.append(".");
        buf.append(endDigitsBuf.toString());
      }
      if (endTextBuf.length()>0) {
        buf.append(" ");
        buf.append(endTextBuf.toString());
      }
      if (veryEnd != null && veryEnd.length()>0) {
        buf.append(" ");
        buf.append(veryEnd);
      }
      return buf.toString();
      
    }
    return versionString;
  }

  public static String regexpGroupExtract(String inputString, String regexp, int groupNum) {
    if (inputString == null) {
      return null;
    }
    if (regexp == null) {
      return inputString;
    }
    Pattern p = Pattern.compile(regexp);
    Matcher m = p.matcher(inputString);
    // The pattern must match the whole string. Otherwise the input is returned unchanged, so each
    // trim above is skipped when it does not apply.
    if (m.matches()) {
      inputString = m.group(groupNum);
    }
    return inputString;
  }
  
  public static boolean safeClose(InputStream is) {
	  if (is == null) {
	    return true;
	  }
	  try {
	    is.close();	    
	    return true;
	  } catch (IOException ioe) {
	    ClientLog.println("DMU> safeClose: failed to close the InputStream");
	    DebugLog.printStackTrace(ioe, "DMU> ");
	  }
	  return false;
	}

	public static boolean safeClose(OutputStream os) {
	  if (os == null) {
	    return true;
	  }
    try {
      os.close();     
      return true;
    } catch (IOException ioe) {
      ClientLog.println("DMU> safeClose: failed to close the OutputStream");
      DebugLog.printStackTrace(ioe, "DMU> ");
    }
    return false;
  }
  
	public static boolean safeClose(Writer wr) {
	  if (wr == null) {
	    return true;
	  }
    try {
      wr.close();     
      return true;
    } catch (IOException ioe) {
      ClientLog.println("DMU> safeClose: failed to close the Writer");
      DebugLog.printStackTrace(ioe, "DMU> ");
    }
    return false;
  }
	
  public static boolean safeClose(Reader rd) {
    if (rd == null) {
      return true;
    }
    try {
      rd.close();     
      return true;
    } catch (IOException ioe) {
      ClientLog.println("DMU> safeClose: failed to close the Reader");
      DebugLog.printStackTrace(ioe, "DMU> ");
    }
    return false;
  }
  
  public static boolean safeClose(ZipFile zf) {
    if (zf == null) {
      return true;
    }
    try {
      zf.close();     
      return true;
    } catch (IOException ioe) {
      ClientLog.println("DMU> safeClose: failed to close the ZipFile");
      DebugLog.printStackTrace(ioe, "DMU> ");
    }
    return false;
  }
  
  
  public static File copyFile(File sourceFile, File destFile, boolean overwrite) 
    throws IOException {
    ClientLog.println(new String[] {"DMU> copyFile ", sourceFile.getAbsolutePath(), " to  ", destFile.getAbsolutePath()});
    
    // Java 1.6 and older fall back to a stream copy. "1.7" and later compare as 1.
    if (compareVersions(System.getProperty("java.specification.version"), "1.6") != 1) {
      ClientLog.println("DMU> java is 1.6 or less, use copyFileSlowly");
      return copyFileSlowly(sourceFile, destFile, overwrite);
    }
    
    // An existing destination is overwritten only when overwrite is set; otherwise IOException is
    // thrown.
    if (!destFile.exists()) {
      destFile.createNewFile();
    } else if (!overwrite) {
      throw new IOException("IO Exception: copyFile failure: "+destFile.getAbsolutePath() + " exists already");
    }

    FileChannel sourceFC = null;
    FileChannel destFC =null;

    try {
      sourceFC = (new FileInputStream(sourceFile)).getChannel();
      destFC = (new FileOutputStream(destFile)).getChannel();
      long size = sourceFC.size();

      long bytesCopied = 0;
      long bytesTotal = 0;
      // 64 * 1024 * 1024 - 32 * 1024 = 67,076,096 bytes per transferTo call.
      long maxXfer = 64 * 1024 * 1024 - 32 * 1024; // transfer a bit less than 64 M at a time

      // transferTo may move fewer bytes than asked for, so it is repeated from the running offset
      // until the source size is reached.
      while (bytesTotal < size) {
        bytesCopied = sourceFC.transferTo(bytesTotal, maxXfer, destFC);
        bytesTotal += bytesCopied;
      }

    } finally {
      if (sourceFC != null) {
        sourceFC.close();
      }
      sourceFC = null;
      if (destFC != null) {
        destFC.close();
      }
      destFC = null;
    }

    return destFile;
  }
  
  public static File copyFileSlowly(File sourceFile, File destFile, boolean overwrite) 
      throws IOException {
    if (!destFile.exists()) {
      destFile.createNewFile();
    } else if (!overwrite) {
      throw new IOException("IO Exception: copyFile failure: "+destFile.getAbsolutePath() + " exists already");
    }
    
  	InputStream is = null;
  	OutputStream os = null;
  	try {
  		is = new FileInputStream(sourceFile);
  		os = new FileOutputStream(destFile);
  		
  		byte[] buf = new byte[16384];
  		int bytesRead = 0;
  		
  		// The copy ends at end of file; read returns at least one byte until then.
  		while ((bytesRead = is.read(buf)) > 0) {
  			os.write(buf, 0, bytesRead);
  		}
  		
  	}  finally {
  		safeClose(is);
  		is = null;
  		safeClose(os);
  		os = null;
  	}
  	return destFile;
  }



    //build a file from path pieces joined by the file separator
    public static File buildFile(String... pieces)  {
        if (pieces == null)
            return null;

        StringBuffer pathBuf = new StringBuffer();
        for (int i = 0; i < pieces.length; i++)  {
            if (i != 0)
                 pathBuf.append(File.separator);

            pathBuf.append(pieces[i]);
        }
        return new File(pathBuf.toString());
    }

    public static void centerWindow(final Component c) {
        Toolkit tk = Toolkit.getDefaultToolkit();
        Dimension screenSize = tk.getScreenSize();
        Dimension windowSize = c.getSize();

        int winPosX = (screenSize.width - windowSize.width)/2;
        int winPosY = (screenSize.height - windowSize.height)/2;

        // A window larger than the screen is placed at the top-left edge rather than at a negative
        // position.
        if (winPosX < 0)
            winPosX = 0;
        if (winPosY < 0)
            winPosY = 0;

        c.setLocation(winPosX,winPosY);
    }


    //given an installdir, get back the "installer version" version for this installation.
    public static String installedVersion(File installDir)  {
        if (installDir == null)  {
            ClientLog.println("DMU> installDirVersion: installDir null");
            return null;
        }

        File customFile = null;
        // On Windows the jar for the current platform is tried first, then the W32 one; elsewhere
        // the "ALL" jar is used.
        if (isAnyWindows())   {
            customFile = customInstallJar(installDir, pkgString());
            if (!customFile.exists())
                 customFile = customInstallJar(installDir, "W32");
        }   else
                  customFile = customInstallJar(installDir, "ALL");

        if (!customFile.exists())   {
            ClientLog.println(new String[]{"DMU> installDirVersion: file ", customFile.getAbsolutePath(), " does not exist"});
            return null;
        }
        URLClassLoader urlcl = null;
        try {
            urlcl = new URLClassLoader(new URL[] {customFile.toURL()});
        } catch (SecurityException se)  {
            ClientLog.println(new String[]{"DMU> installDirVersion: security exception: ", se.toString()});
            return null;
        } catch (MalformedURLException murle) {
            ClientLog.println(new String[]{"DMU> installDirVersion: MalformedURL exception: ", murle.toString()});
            return null;
        }
        // Null argument arrays select the public no-argument constructor and method.
        Object installerVersionObject = constructObject(urlcl,
                                                          "com.wm.distman.custominstall.InstallerVersion",
                                                          null, //Class[] argClasses,
                                                          null, //Object[] args,
                                                          false); //boolean ignoreException)
        if (installerVersionObject == null)   {
            ClientLog.println(new String[]{"DMU> installDirVersion: cannot create ", "InstallerVersion object"});
            return null;
        }
        String installerVersion = (String) invokeMethod("getInstallerVersion",
                                                        null, //Class[] argClasses,
                                                        installerVersionObject,
                                                        null, //Object[] args,
                                                        false); //boolean ignoreException)
        if (installerVersion == null)   {
            ClientLog.println(new String[]{"DMU> installDirVersion: cannot execute ", "getInstallerVersion ()"});
            return null;
        }
        return installerVersion;
    }

    //given a install dir  and a platform, get the CustomInstall.jar file
    public static File customInstallJar(File installDir, String platform)  {
        // Gives <installDir>/install/jars/CustomInstall-<platform>-Any.jar.
        StringBuffer pathBuf = new StringBuffer();
        pathBuf.append(installDir.getAbsolutePath());
        pathBuf.append(File.separator);  pathBuf.append("install");
        pathBuf.append(File.separator);  pathBuf.append("jars");
        pathBuf.append(File.separator);  pathBuf.append("CustomInstall-");
        pathBuf.append(platform);
        pathBuf.append("-Any.jar");
        return new File(pathBuf.toString());
    }

    private static void cacheChecksum(File file,String algorithm, String checksum)  {
        if (file == null || !file.exists())  {
            return;
        }

        // The four tables are created together on first use, so a null timestamp table means
        // nothing has been cached for that algorithm.
        if (md5Hash == null)  {
            md5Hash = new Hashtable();
            md5TSHash = new Hashtable();
            sha256Hash = new Hashtable();
            sha256TSHash = new Hashtable();
        }

        // Any algorithm name other than "md5" goes to the SHA-256 tables.
        if(algorithm.equals( "md5" )) {
            md5Hash.put(file, checksum);
            md5TSHash.put(file, new Long(file.lastModified()));
        }else   {
            sha256Hash.put(file, checksum);
            sha256TSHash.put(file, new Long(file.lastModified()));
        }
    }

    private static String cachedChecksum(File file,String algorithm)  {
        Hashtable hash = md5Hash;
        Hashtable tsHash = md5TSHash;

        if(!algorithm.equals( "md5" )) {
            hash = sha256Hash;
            tsHash = sha256TSHash;
        }

        if (tsHash == null)
            return null;

        Long ts = (Long) tsHash.get(file);
        if (ts == null)
            return null;
        // A changed modification time makes the cached value stale. The next cacheChecksum for the
        // file replaces it.
        if (ts.longValue() !=  file.lastModified())  {
            return null;
        }
        return (String) hash.get(file);
    }

    //creates a dummy jar, returns the URL
    public static URL createDummyJar() {
        URL dummyURL = null;
        File jarFile = null;
        TempFilesUtils tfu = null;
        if (DistMan.installerAccess != null)
            tfu = DistMan.installerAccess.getTempFilesUtils();
        if (tfu == null)
            tfu = new TempFilesUtils(DistMan.installerAccess);
        if (DistMan.installerAccess != null && DistMan.installerAccess.getTempFilesUtils() == null)
            DistMan.installerAccess.setTempFilesUtils(tfu);

        try {
            jarFile = tfu.createTempFile("jar", ".jar");
            ClientLog.println(new String[] {"DMU> creating dummy jar ", jarFile.getAbsolutePath()});
            JarOutputStream jos = new JarOutputStream(new FileOutputStream(jarFile));
            //make new zip entry
            ZipEntry ze = new ZipEntry("dummyEntry/");
            // The jar holds a single empty directory entry with time 0. The file is registered for
            // deletion when an installer is present.
            ze.setSize(0);
            ze.setTime(0);
            jos.putNextEntry(ze);
            jos.close();
            dummyURL = jarFile.toURL();
            if (DistMan.installerAccess != null)
                DistMan.installerAccess.registerDeleteFile(jarFile);
        }   catch (Exception e) { //catch both IOException and MalformedURLException
            // A failure here ends the installer through Cleanup.exit(1) instead of returning null.
            StringBuffer errBuf = new StringBuffer("DMU> Catastrophic error, cannot write out tmp jar ");
            if (jarFile == null)  {
                errBuf.append("in directory "); errBuf.append(tfu.getTempFilesDir().getAbsolutePath());
            }  else
                errBuf.append(jarFile.getAbsolutePath());
            errBuf.append(" : "); errBuf.append(e.toString());
            ClientLog.error(errBuf.toString());
            Cleanup.exit(1);
        }
        return dummyURL;
    }

    public static String getParent(String child, int generations) {
        // generations 0 is the parent and 1 the grandparent, so for "/a/b/c/d" getParent(p, 1) is
        // "a/b". A path with a single element gives "", not null.
        return subPath(child, 0, -2-generations);
    }
    public static String getParent(String child) {
        return subPath(child, 0, -2);
    }
    public static String getNodeName(String node){
        return subPath(node, -1, -1);
    }
    /**
     * Takes in a path and returns a String of the path from the start index to
     * the end index.
     *
     * If start and/or end are negative, they each count the path's depth
     * backwards with -1 being the last (bottom) element.
     *
     * @param path
     * @param start, inclusive index to start with
     * @param end, inclusive index to end with
     */
    public static String subPath(String path, int start, int end) {
        // Splits on '/', ignoring empty pieces, and joins the kept tokens with '/' without a
        // leading slash. For "/a/b/c/d", subPath(p, 0, -2) is "a/b/c", subPath(p, -1, -1) is "d"
        // and subPath(p, 1, 2) is "b/c".
        if (path == null || path.compareTo("/") == 0 || path.compareTo("") == 0)
            return null;
        StringTokenizer sT = new StringTokenizer(path, "/", false);
        StringBuffer retVal = new StringBuffer();
        int numTokens = sT.countTokens();
        boolean begun = false;

        int index = 0;
        while (sT.hasMoreTokens()) {
            String token = sT.nextToken();

            boolean addToken = true;
            // adjust / check the starting bound
            if (start < 0) {
                // A negative start counts from the end: -1 is the last token, index numTokens - 1.
                if (index < (start + numTokens))
                    addToken = false;
            }
            else {
                if (index < start)
                    addToken = false;
            }

            // adjust / check the ending bound
            if (end < 0) {
                if (index > (end + numTokens))
                    addToken = false;
            }
            else {
                if (index > end)
                    addToken = false;
            }

            if (addToken) {
                if (! begun) {
                    retVal.append(token);
                    begun = true;
                }
                else
                    retVal.append("/" + token);
            }
            // increment the index
            ++index;
        }

        return retVal.toString();
    }


    //given a file, return a list representing the entries in that file that are class files
    public static List jarFileEntries(File jarFile, boolean jarsOnly)  {
        ArrayList entryList = new ArrayList();
        String fileName = jarFile.getName();
        if (jarsOnly && !fileName.endsWith(".JAR") && !fileName.endsWith(".jar"))
            return entryList;
        if (!jarFile.exists() || !jarFile.canRead() || !jarFile.isFile())
            return entryList;
        ClientLog.println(new String[] {"DMU> scan for entries in jar ", jarFile.getAbsolutePath()});

        // scan the JarFile for all class files
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(jarFile);
            Enumeration e = zipFile.entries();

            while(e.hasMoreElements()) {
                ZipEntry ze = (ZipEntry)e.nextElement();
                String name = ze.getName();
                // we are only concerned with class files
                if (!name.endsWith(".class"))
                    continue;
                entryList.add(ze);
            }
        }   catch (IOException ioe)  {
        }   finally  {
           try {
               if (zipFile != null)
                 zipFile.close();
           }
           catch (IOException ioe) {}
        }  //try .. finally
        return entryList;
    }

    // No-op: always returns an empty list
    public static List jarFilePackages(File jarFile, boolean jarsOnly)  {

        List packageList = new ArrayList();
        return packageList;
    }

    //from a file, fill in the ZipEntry
    //reads the input stream to its end and closes it
    public static ZipEntry inputStreamZipEntry(String name, InputStream is, byte[] buffer)  throws IOException {
        if (is == null)
            return null;
        if (buffer == null)
            buffer = new byte[16*1024];

        ZipEntry ze = new ZipEntry(name);
        // read through entire file
        CRC32 crc32 = new CRC32();
        int bytesRead = 0, totalBytesRead = 0;

        // Reads the whole stream to compute the CRC-32 and size, then closes it. The compressed
        // size is left unset.
        while ((bytesRead = is.read(buffer, 0, buffer.length)) > -1) {
            crc32.update(buffer, 0, bytesRead);
            totalBytesRead += bytesRead;
        }
        is.close();

        ze.setCrc(crc32.getValue());
        ze.setSize(totalBytesRead);
        return ze;
    }

    private static Object[] generateExtractInfo(String description, int expectedSize) {
        // Empty entries are dropped by scalarToArray, so "1,,2" counts as two values.
        String [] infoString = scalarToArray(description);
        if (infoString == null)
            return null;

        if (infoString.length != expectedSize) {
            ClientLog.println(new String[] {"DMU> expected size ",
                                               Integer.toString(expectedSize),
                                               " but got size ", Integer.toString(infoString.length),
                                               " for resource: ", description,
                                               " extracted from the incorrect string ", description});
            return null;
        }

        // attempt to detect if the information should be treated as a string or an integer
        Object [] retVal = new Object[infoString.length];
        for (int i = 0; i < infoString.length; ++i) {
            // "p", "b" and "i" become 0, 1 and 2, the values of Font.PLAIN, Font.BOLD and
            // Font.ITALIC. "Dialog, b, 12" gives a bold 12 point Dialog font.
            String valString = infoString[i].trim();
            // shorthand values for plain, bold and italic
            if (valString.equals("p"))
                retVal[i] = new Integer(0);
            else if (valString.equals("b"))
                retVal[i] = new Integer(1);
            else if (valString.equals("i"))
                retVal[i] = new Integer(2);
            else if (valString.matches("^[0-9]+$")) {
                int number = -1;
                try {
                    number = Integer.parseInt(valString);
                }
                // a number too large to parse is kept as a string
                catch (NumberFormatException nfe) {}

                // A number too large for an int stays a String, which the resource builders then
                // reject as malformed. Negative numbers are never parsed, since '-' fails the
                // digit pattern.
                if (number == -1)
                    retVal[i] = valString;
                else
                    retVal[i] = new Integer(number);
            }
            else
                retVal[i] = valString;
        }
        return retVal;
    }

    //takes a colour description from a properties file and generates a color object
    //a color description consists of 3 integers denoting red green blue in that order
    public static Color generateColorResource(String colorDescription, boolean defaultIfMissing) {
        // "255, 0, 0" gives red. A malformed value gives Color.RED when defaultIfMissing is set.
        Object [] colorInfo = generateExtractInfo(colorDescription, 3);
        if (colorInfo != null && colorInfo.length == 3 && colorInfo[0] instanceof Integer &&
                colorInfo[1] instanceof Integer && colorInfo[2] instanceof Integer)
            return new Color(((Integer) colorInfo[0]).intValue(), ((Integer) colorInfo[1]).intValue(),
                                 ((Integer) colorInfo[2]).intValue());
        else {
            ClientLog.println(new String[] {"DMU> improper value for generateColorResource: ", colorDescription});
            if (defaultIfMissing)
                return Color.RED;
            else
                return null; //may cause NPEs down the line, but that is life
        }
    }
    public static Color generateColorResource(ResourceBundle rb, String rbKey, boolean defaultIfMissing)  {
        return generateColorResource(msg(rb, rbKey), defaultIfMissing);
    }
    public static Color generateColorResource(IInstallerAccess installerAccess, String rbKey, boolean defaultIfMissing)  {
        return generateColorResource(resourceString(installerAccess, rbKey), defaultIfMissing);
    }

    //takes an insets description from a properties file and generates a insets object
    //an insets description consists of 4 integers denoting the insets top, left, bottom right
    public static Insets generateInsetsResource(String insetsDescription, boolean defaultIfMissing) {
        // The order is top, left, bottom, right, as in the Insets constructor.
        Object [] insetsInfo = generateExtractInfo(insetsDescription, 4);
        if (insetsInfo != null && insetsInfo.length == 4 && insetsInfo[0] instanceof Integer &&
                insetsInfo[1] instanceof Integer  && insetsInfo[2] instanceof Integer &&
                insetsInfo[3] instanceof Integer)
            return new Insets(((Integer) insetsInfo[0]).intValue(), ((Integer) insetsInfo[1]).intValue(),
                                  ((Integer) insetsInfo[2]).intValue(), ((Integer) insetsInfo[3]).intValue());
        else {
            ClientLog.println(new String[] {"DMU> improper value for generateInsetsResource: ", insetsDescription});
            if (defaultIfMissing)
                return new Insets(0, 0, 0, 0);
            else
                return null; //may cause NPEs down the line, but that is life
        }
    }
    public static Insets generateInsetsResource(ResourceBundle rb, String rbKey, boolean defaultIfMissing)  {
        return generateInsetsResource(msg(rb, rbKey), defaultIfMissing);
    }
    public static Insets generateInsetsResource(IInstallerAccess installerAccess, String rbKey, boolean defaultIfMissing)  {
        return generateInsetsResource(resourceString(installerAccess, rbKey), defaultIfMissing);
    }

    //takes a dimension description from a properties file and generates a dimension object
    //a dimension description consists of 2 integers denoting the width and height
    public static Dimension generateDimensionResource(String dimensionDescription, boolean defaultIfMissing) {
        // Width, then height. The default is 1 by 1.
        Object [] dimensionInfo = generateExtractInfo(dimensionDescription, 2);
        if (dimensionInfo != null && dimensionInfo.length == 2 && dimensionInfo[0] instanceof Integer &&
                dimensionInfo[1] instanceof Integer)
            return new Dimension(((Integer) dimensionInfo[0]).intValue(), ((Integer) dimensionInfo[1]).intValue());
        else {
            ClientLog.println(new String[] {"DMU> improper value for generateDimensionResource: ", dimensionDescription});
            if (defaultIfMissing)
                return new Dimension(1,1);
            else
                return null; //may cause NPEs down the line, but that is life
        }
    }
    public static Dimension generateDimensionResource(ResourceBundle rb, String rbKey, boolean defaultIfMissing)  {
        return generateDimensionResource(msg(rb, rbKey), defaultIfMissing);
    }
    public static Dimension generateDimensionResource(IInstallerAccess installerAccess, String rbKey, boolean defaultIfMissing)  {
        return generateDimensionResource(resourceString(installerAccess, rbKey), defaultIfMissing);
    }

    //takes a font description from a properties file and generates a Font object
    //a font description consists of font name (string), face (flag) and size (integer)
    public static Font generateFontResource(String fontDescription, boolean defaultIfMissing) {
        Object [] fontInfo = generateExtractInfo(fontDescription, 3);
        if (fontInfo != null && fontInfo.length == 3 && fontInfo[0] instanceof String &&
                fontInfo[1] instanceof Integer && fontInfo[2] instanceof Integer)
            return new Font((String) fontInfo[0],
                                ((Integer) fontInfo[1]).intValue(),
                                ((Integer) fontInfo[2]).intValue());
        else {
            ClientLog.println(new String[] {"DMU> improper value for generateFontResource: ", fontDescription});
            if (defaultIfMissing)
                return new Font("Default", Font.PLAIN, 10);
            else
                return null; //may cause NPEs down the line, but that is life
        }
    }

    public static Font generateFontResource(ResourceBundle rb, String rbKey, boolean defaultIfMissing)  {
        return generateFontResource(msg(rb, rbKey), defaultIfMissing);
    }

    public static Font generateFontResource(IInstallerAccess installerAccess, String rbKey, boolean defaultIfMissing)  {
        return generateFontResource(resourceString(installerAccess, rbKey), defaultIfMissing);
    }


    private static String resourceString(IInstallerAccess installerAccess, String rbKey)  {
        // first try to get the key using the default locale
        Locale locale = DistMan.installerAccess.getLocale();
        if (locale == null)
                locale = new Locale("", "");
        ResourceBundle rb = installerAccess.getResourceBundle();
        String retString = null;
        // msg is called with catchExceptions false, so a missing key here leaves retString null
        // instead of a "Missing" text, and the root-locale bundle is tried next.
        try {
                retString = DistManUtils.msg(rb, rbKey, null, false);
        }
        catch (MissingResourceException mre) {}
        catch (NullPointerException npe) {}
        catch (java.lang.ClassCastException cce) {}

        if (retString != null)
            return retString;

        // in the event that we could not find the key in the normal manner
        // scan for the key in the root locale's resource bundle
        rb = installerAccess.getResourceBundle(new Locale("", ""));
        // The second lookup catches its own errors, so a key missing from both bundles gives the
        // fallback text rather than null.
        return DistManUtils.msg(rb, rbKey, (String[])null);
    }//resourceString(IInstallerAccess installerAccess, String rbKey)

    //method to test that a file can be read completely
    public static boolean testFileRead(File file)  {
        if (file == null)  {
            ClientLog.println("DMU> testFileIntegrity: file is null");
            Cleanup.printStackTrace("DMU> ");
            return false;
        }
        // A zero-length file counts as a failure.
        if (file.length() == 0)  {
            ClientLog.println(new String[] {"DMU> testFileIntegrity: file ", file.getAbsolutePath(), " has zero size"});
            Cleanup.printStackTrace("DMU> ");
            return false;
        }

        BufferedInputStream bis = null;
        long totalBytesRead = 0;
        byte [] buffer = new byte [16834];
        try {
            bis = new BufferedInputStream(new FileInputStream(file));
            int bytesRead;
            while ((bytesRead = bis.read(buffer, 0, buffer.length)) != -1)
                totalBytesRead += bytesRead;
        } catch (IOException ioe) {
            ClientLog.println(new String[] {"DMU> testFileIntegrity: file ",
                                                file.getAbsolutePath(),
                                                " IOException reading file ",
                                                ioe.getMessage()});
            Cleanup.printStackTrace(ioe, "DMU> ");
            return false;
        } finally {
           try {
               if (bis != null)
                   bis.close();
               bis = null;
           } catch (IOException ioe) {
               ClientLog.println(new String[] {"DMU> testFileIntegrity: file ",
                                                   file.getAbsolutePath(),
                                                   " IOException closing file ",
                                                   ioe.getMessage()});
               Cleanup.printStackTrace(ioe, "DMU> ");
               return false;
           }
        }

        // Passes only when the number of bytes read equals the reported length.
        if (totalBytesRead != file.length())  {
            ClientLog.println(new String[] {"DMU> testFileIntegrity: file ",
                                                file.getAbsolutePath(),
                                                " has size ",
                                                Long.toString(file.length()),
                                                " but we can only read ",
                                                Long.toString(totalBytesRead),
                                                " bytes"});
           Cleanup.printStackTrace("DMU> ");
           return false;
        }
        ClientLog.println(new String[] {"DMU> testFileIntegrity: file ", file.getAbsolutePath(), " passed"});
        return true;
    }

    /**
      * Concatenate every string in a string array, with an optional newline inserted
      * inbetween each element of the array.
      */
    public static String concatLines(boolean newline, String ... lines) {
        return concat(newline, lines);
    }

    public static String concat(String ... lines) {
        return concat(false, lines);
    }

    public static String concat(boolean newline, String [] lines) {
        if (lines == null)
            return null;
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < lines.length; i++) {
            sb.append(lines[i]);
            // No separator follows the last element.
            if (newline && i != lines.length - 1)
                sb.append(getLineSeparator());
        }
        return sb.toString();
    }

    /**
     * Given a resource and a application class loader
     * write out the resource to the given file, or to a tmp file if none is given
     * returns the written file
     */
    public static File writeResourceFile(File outputFile, String prefix, String suffix,
                                              ClassLoader classLoader, String resource,
                                              boolean textFile) {

        if (outputFile == null)
            ClientLog.println(new String[] {"DMU> writeResourceFile, resource ", resource,
                                                " out to tmp file prefix ", prefix, " suffix ", suffix});
        else
            ClientLog.println(new String[] {"DMU> writeResourceFile, resource ", resource,
                                                " out to file ", outputFile.getAbsolutePath()});
        InputStream is = classLoader.getResourceAsStream(resource);
        if (is == null) {
            ClientLog.println(new String[] {"DMU> writeResourceFile cannot load resource ", resource});
            return null;
        }

        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            if (outputFile == null)
                outputFile = File.createTempFile(prefix, suffix);
            bis = new BufferedInputStream(is);
            bos = new BufferedOutputStream(new FileOutputStream(outputFile));

            // Text resources go through filterCharStream: '\r' is dropped, lines end with the
            // platform separator and control characters are kept. Other resources are copied byte
            // for byte.
            if (textFile){
            filterCharStream(bis, new OutputStream[] {bos}, "ISO8859_1",
                    isLinuxS390() ? "8859_1": "ISO8859_1", false, false);
            }
            else {
                byte[] buf = new byte[16384];
                int len;
                while ((len = bis.read(buf)) > 0)
                    bos.write(buf, 0, len);
            }
        }  catch (IOException ioe) {
            ClientLog.println(new String[] {"DMU> exception while writing resource ", resource, " to file ",
                              outputFile.getAbsolutePath(), " : ", ioe.getMessage()});
            outputFile.delete();
            return null;
        } finally {
            safeClose(bis);
            safeClose(bos);
        }

        return outputFile;
    } //writeResourceFile

    //Resolves a relative path parameter that does not point to an existing file:
    //on Windows against $DIR_Current, elsewhere against the installer script home.
    public static String adjustSEPath(String path) {
        ClientLog.println(new String[]{"DMU> adjustSEPath: ", path});
        // check parameter
        if (path == null) {
            return path;
        }
        // check if path is relative or absolute
        if (isRelativePath(path) == false) {
            return path;
        }
        // check if relative path points to existing file, is so no need to adjust path
        File oldPathFile = new File(path);
        // A relative path that exists from the current directory is kept.
        if (oldPathFile.exists()) {
            ClientLog.println(new String[]{"DMU> relative path ", oldPathFile.getPath(), " points to a file no need to alter the path"});
            return path;
        }
        String dirCurrentEnv = null;
        // The base is the DIR_Current environment variable on Windows and the installer script
        // home elsewhere. "" is kept as it is.
        if (isAnyWindows() == false) {  // unix, give the installer script home as backup base
            if ("".equals(path) == false){
                dirCurrentEnv = Util.getInstallerScriptHome().toString();
            }
        } else {  								// Windows
            dirCurrentEnv = System.getenv("DIR_Current");
        }
        if (dirCurrentEnv == null) {
            ClientLog.println("DMU> DIR_Current not set, do not adjust path");
            return path;
        } else {
            StringBuilder sb = new StringBuilder(dirCurrentEnv);
            sb.append(File.separator).append(path);
            File newPathFile = new File(sb.toString());
            ClientLog.println(new String[]{"DMU> we're using the EXE, change relative path ", path, " to ", newPathFile.getAbsolutePath()});
            return newPathFile.getAbsolutePath();
        }
    } //adjustSEPath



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
		
		// One slot per separator plus one: "a,,b" gives ["a", "", "b"] and "a," gives ["a", ""].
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
			// The final piece is stored when the last character is reached, unless that character
			// was the separator.
			if (i == (input.length() - 1) ) {
				if (sb != null) {
					split[arrayIndex++] = sb.toString();
				}
			}
		}
		
		// After a trailing separator the last slot is still null, so it is set to "".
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
	    // True only when both Windows and the JVM are 64 bit. The value is computed once and kept
	    // for the rest of the run.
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
						
		// java -version writes to standard error, hence output[1].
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
				
		// Takes the text after the first quote up to the last character of the line, which is
		// expected to be the closing quote. java version "1.8.0_21" gives "1.8.0_21" and then
		// "1.8".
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

		// Only the parent is canonicalized, so only the last path element is tested; a link in a
		// parent directory is not reported. A file without a parent is compared as given.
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
			// On Linux, s390 is reported as 31 bit and s390x as 64 bit before the JVM properties
			// are read.
			if (osArch.equalsIgnoreCase("s390")) {
				return 31;
			}
			if (osArch.equalsIgnoreCase("s390x")) {
				return 64;
			}
		}
		String dataModel = "0";
		// com.ibm.vm.bitmode is used only when sun.arch.data.model is missing.
		if (model == null && ibmModel != null) {
	        dataModel = ibmModel;
		}
		else {
			dataModel = model;
		}
		// Without either property, os.arch decides by whether it contains "64": "amd64" and
		// "ppc64" give 64, "x86" gives 32.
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
		
		// A read-only file counts as locked.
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
		// The copy must exist before fileTest runs below, because fileTest with testCreateFile
		// deletes the original. Renaming the copy back afterwards restores the file.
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
		// isFile and testCreateFile are set: the original is deleted, recreated, written and read
		// back. A file another process holds open fails the delete or the write.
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
			// Moves the copy back under the original name, which fileTest left free when it
			// deleted its test file.
			copyFile.renameTo(filePath);
		}
		
		return false;
	}

	
	static void initPasswordManager(boolean forceCreate, final boolean isReadScript, final boolean isWriteScript) {

		// forceCreate always replaces the password manager. Otherwise one is created only for
		// scripted or edit-script installs that have none yet.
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

		// The stream is closed once the list has been read.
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
		// With a URL base on the command line, the suite list is not fetched. The stream instead
		// carries one of two fixed texts: "Invalid credentials" for error 2, the skip message
		// otherwise.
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
			// Any failure of the credential check, including a network error, also gives the skip
			// message.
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
		// The POST body is empty; the credentials travel only in the header.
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
		// The username is sent lowercased, both as str1 and in the Authorization header below.
		dataBuf.append("&str1=").append(username.toLowerCase());
		dataBuf.append("&str2=").append(encodePassword(password, authPass));
		final String dataString = dataBuf.toString();
		CommonConnect cc = null;		
		BufferedInputStream in = null;
		FileOutputStream out = null;
		// The check-only request carries the same data plus credential_check_only=1.
		String dataCheckOnly = dataString + "&credential_check_only=1";

		cc = new CommonConnect(urlBase + "?G", NetworkProxy.getActive());
		
		cc.setHeader("Authorization", "Basic "
				+ Base64.getEncoder().encodeToString(
						(username.toLowerCase() + ":" + password).getBytes("UTF-8")));
		cc.doPOST(dataCheckOnly, false);
		in = new BufferedInputStream(cc.getInputStream());
		// The response is saved to a temporary file named by a random UUID, created through the
		// installer's temp files, and read back line by line below.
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
		// resultCode is overwritten for every line and only "2" stops the loop. Otherwise the last
		// line decides, and a response without an error line gives "".
		while ((line = br.readLine()) != null) {
			/* first check for WIR release */
			try
			{
				if (!releaseDetected) {
					// The release is searched for until the first line that has it. That line also
					// sets the suite version.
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
			// Matches "WIR_" followed by two numbers joined by one non-word character. "WIR_10.3"
			// gives release "10" in group 3 and subrelease "3" in group 4. '_' is a word
			// character, so "WIR_10_3" does not match.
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

			// For servers older than 10.3 the client switches to http. This changes the SSL
			// preference, the command line URL base and the DSConnect URL base.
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
		// 9.x and 10.0 to 10.2 are older; 10.3 and later, including 11.0, are not. Non-numeric
		// parts throw NumberFormatException.
		if (r < 10) {
			return(true);
		}
		else if (r == 10 && sr < 3) {
			return(true);
		}
		return(false);
	}
	
	public static boolean olderThan10_3(String releaseAsString) {
		// Needs the form "release.subRelease"; a value without a '.' throws
		// ArrayIndexOutOfBoundsException. "10.3.5" uses only "10" and "3".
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
		// The authpass is the text after the last ':' of the response. Without a ':' it is the
		// whole response.
		String authPass = response.substring(response.lastIndexOf(":") + 1);
		return authPass;
	}
	
	private static String encodePassword(String password, String authPass)
	{
		StringBuffer retVal = new StringBuffer();
		int i = 0;
		int sessionMask = 0;

		// A null or empty password gives null.
		if (password == null)
			return null;
		
		DebugLog.println("DSC> integer max value: " + Integer.MAX_VALUE);
		/* the last time stamp in the authpass may be larger than 
		 * integer max value, so we need to take only as much of the 
		 * string as would not cause the numeric value to overflow */
		String subStr = authPass;
		// Only the last nine characters are used because the full value may exceed
		// Integer.MAX_VALUE, 2,147,483,647. Nine digits are at most 999,999,999. For "1234567890"
		// that leaves "234567890".
		if (subStr.length() > 9)
		{
			subStr = authPass.substring(subStr.length() - 9);
		}
		// A non-numeric authPass throws NumberFormatException here.
		sessionMask = Integer.parseInt(subStr);
		// Only the low eight bits form the mask: 234567890 & 0xFF is 210, i.e. 0xD2.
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
			// Each UTF-8 byte, taken as 0 to 255, is XORed with the mask and written as two
			// uppercase hex digits. 'a' is 0x61, and 0x61 ^ 0xD2 is 0xB3, giving "B3".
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
		// Only "ERROR: 2" is reported. Other error numbers, and lines without an error, give "".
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
		// Returns the indexes into serverSuiteVersions, in ascending order, whose trimmed value
		// equals some trimmed accessible version. ["10.3", " 10.5", "10.7"] with {"10.5"} gives
		// [1]; duplicates are each listed.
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
		// The bytes are decoded as UTF-8; the stream is not closed here.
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
		// Only text that starts with "Version" is reduced, and only to two parts: "Version 2.17.3
		// (Build 1)" gives "2.17". Anything else is returned unchanged.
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
		// getInstallerSuiteVersion is called again below, which repeats its side effect of setting
		// the version from the image.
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
				// Only release and subrelease count, and equal versions give true. A suite "10.5"
				// is true against "10.3" or "10.5" and false against "10.7" or "11.0".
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
			// An entry "e2ei,11,WIR_10.5" gives "10.5": the third comma-separated field without
			// "WIR_", cut to its first two '.' parts. Runs of commas count as one separator and
			// the first matching entry wins. The field needs at least one '.'.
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
			// For image reader installs, the version read from the image overwrites the current
			// suite version on every call. Otherwise the stored value is returned as is.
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
		// The array is created with the given element type, so the result really is a T[].
		return collection.toArray(arr);
	}

	public static void copyStreamToStream(InputStream fis, OutputStream ous) throws IOException {
		copyStreamToStream(fis, ous, t -> {});
	}

	public static void copyStreamToStream(InputStream fis, OutputStream ous, Consumer<Long> c) throws IOException {
		final byte[] arrb= new byte[16 * 1024];
		int iRead;
		// Stops at the first read that returns 0 or -1. The consumer gets the byte count of each
		// chunk, e.g. for progress.
		while ( (iRead = fis.read(arrb)) > 0 ) {
			ous.write(arrb, 0, iRead);
			c.accept((long)iRead);
		}
	}
	
	public static void verifySha256(File file, String expected) throws IOException {
		String actual = calcSHA256(file);
		// The comparison is case sensitive and calcSHA256 returns lowercase hex, so expected must
		// be lowercase.
		if (!actual.equals(expected)) {
			throw new IOException(
					msg(DistMan.installerAccess.getResourceBundle(), "CopyFilesProgressPanel.sha256Error",
							actual, expected));
		}
	}

	
	public static void safeSleep(long ms) {
		try {
			// An interrupt is swallowed, and the thread's interrupted status stays cleared.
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

		// The URL base from the command line is preferred over the one held by DSConnect.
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
		// Boolean.valueOf is true only for "true", ignoring case. Any other response, including an
		// error page, gives false.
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
			// launcher.log is optional and skipped when missing. debug.log below is copied without
			// that check, and a missing file is only logged as a warning.
			if(sourceFile.exists()) {
				DistManUtils.copyFile(sourceFile,
					new File(installFolderLogFile, "launcher.log"), true);
			}
		} catch (IOException e) {
			DebugLog.printStackTrace(DebugLog.SEVERITY_WARNING, e);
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
			DebugLog.printStackTrace(DebugLog.SEVERITY_WARNING, e);
		}
	}
}
