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

public class DistManUtils {

  public static final String BAD_CREDENTIALS_ERROR_CODE = "2";
  
  public static final String AUTHORIZATION_SKIP_MESSAGE = "Server is choosen, skip UserPassWizzardPanel";
  
  public static final String INVALID_CREDENTIALS_MESSAGE = "Invalid credentials";

  

  // bit flags for file checks
  public static final int FCHECK_EXISTS         = 0x0001;
  public static final int FCHECK_CANNOT_READ    = 0x0002;
  public static final int FCHECK_CANNOT_WRITE   = 0x0004;
  public static final int FCHECK_IS_DIR         = 0x0008;
  public static final int FCHECK_IS_FILE        = 0x0010;
  public static final int FCHECK_IS_WRONG_TYPE  = 0x0020;

  public static final String HTTPS              = "https";
  public static final String HTTP               = "http";

  private static Boolean wow6432KeysBool = null;

 /** 
  * Known names of 64 bit x86 architectures. 
  */
  public static final String [] X86_64_ARCHS = new String [] { 
          "em64t", "EM64T",
          "amd64", "AMD64",
          "Intel64", "intel64",
          "x86-64", "X86-64", "x86_64", "X86_64", "x64", "X64"};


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

  protected static String platformPkgString;

  // remember command line args here
  protected static CommandLineArgs cla;

  private static Hashtable md5Hash, md5TSHash;
  private static Hashtable sha256Hash, sha256TSHash;
  private static Date installationDate;

    protected static String getOS() {
        if (os != null)
            return os;

        os = System.getProperty("os.name");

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
            String arch = System.getProperty("os.arch");
            if (arch.startsWith("IA64") || arch.startsWith("ia64"))
                os = "HP-UXIT";
            else
                os = "HP-UX";
        }

        ClientLog.println(false, new String[] {"DMU> os == ", os});
        return os;
    }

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

    int fp = fakePlatformStatus("W64");
    if (fp != 0)
      return fp == 1 ? true : false;

    String procArch = getWindowsProcArch();
    boolean isWOW64 = windowsSysWOW64Exists();

    if (isWOW64 == false) {
      return false;
    }

    if (procArch == null) {
      // fall back to the data model of the running JVM

      int dataModel = getJVMDataModel();
      
      ClientLog.warning("DMU> cannot read windows processor, the installer may incorrectly identify install platform as a result. Relying on sun.arch.data.model=", Integer.toString(dataModel));

      if (dataModel == 64)
        return true;
      else
        return false;
    }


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
     
    int fp = fakePlatformStatus("LNXAMD64");
    if (fp != 0)
      return fp == 1 ? true : false;


        String os = getOS();
    if (isLinuxAMD64 != null)
      return isLinuxAMD64.booleanValue();
        
    if (isAnyWindows() || isAS400()) {
      return false;
    }

    ClientLog.println(false, new String[] {"DMU> not windows or AS400"}); 

    if (!os.startsWith("Linux"))
      return false;

    // when OS is Linux then use uname to check if running on 64 bit

    String [] cmd = new String [] { "/bin/uname", "-p" };

    Object [] o = executeCommand(cmd, null, true);
    if (o == null) {
      isLinuxAMD64 = Boolean.FALSE;
      return false;
    }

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

    String fake = getFakePlatform();
    if (fake != null)
        return fake;

    if (platformPkgString != null)
      return platformPkgString;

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

    return platformPkgString;
  }

    public static boolean pkgSupported(String pkgString) {
        return pkgSupported(pkgString, pkgString());
  }
}
