/*
 * Wraps a delegate IInstallerAccess (a new InstallerAccess unless one is passed in) so that a
 * console session can inspect an existing install directory through the IInstallerAccess
 * interface. The constructor configures the delegate: session type, class loader, install dir,
 * console flag, resource bundle and, on 64 bit Windows, a 32 bit platform fallback. It then calls
 * initialize(), which loads product props, registers JVM paths through the nested JVMSetupUtils,
 * loads server side jars, registers helper factories and may obtain an environment manager by
 * reflection. Afterwards many setters throw IllegalAccessException, most getters forward to the
 * delegate, and the JVM getters first pass their version through adjustJVMVersion. A shutdown hook
 * calls close() to release the class loader and temp files.
 */
package com.wm.distman.install;

import com.wm.distman.helpers.IFileHelper;
import com.wm.distman.helpers.IFileHelperFactory;
import com.wm.distman.helpers.ILPUtilHelperFactory;
import com.wm.distman.helpers.INetworkHelper;
import com.wm.distman.helpers.INetworkHelperFactory;
import com.wm.distman.helpers.IRCHelper;
import com.wm.distman.helpers.IRCHelperFactory;
import com.wm.distman.helpers.IRegistryHelper;
import com.wm.distman.helpers.IRegistryHelperFactory;
import com.wm.distman.helpers.IServiceHelper;
import com.wm.distman.helpers.IServiceHelperFactory;
import com.wm.distman.helpers.IStartMenuHelper;
import com.wm.distman.helpers.IStartMenuHelperFactory;
import com.wm.distman.helpers.IStartMenuPropertiesHelper;
import com.wm.distman.helpers.IStartMenuPropertiesHelperFactory;
import com.wm.distman.helpers.IWindowsHelper;
import com.wm.distman.helpers.IWindowsHelperFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;

public class InstallerAccessIntrospection implements IInstallerAccess {
    
    /**
     * Carries only a message. setJVMPaths throws it when no product with Java build modules is
     * found, when that product lists no supported build modules, or when the delegate refuses a
     * setInstallJVM* call; initialize catches it and only logs.
     */
    public static class JVMSetupUtilsException extends Exception {
        public JVMSetupUtilsException(String ex) {
            super(ex);
        }
    }

    /*
     * encapsulate some useful stuff related to JVM paths
     */
    public static class JVMSetupUtils {
        /**
         * Only the file name of the launcher is stored, not a path; setJVMPaths picks the Windows
         * name whenever DistManUtils.isAnyWindows() is true and the Unix name otherwise.
         */
        private static final String JAVA_BIN_WINDOWS="javaw.exe";
        private static final String JAVA_BIN_UNIX="java";
        /**
         * Appended to each JVM directory to form its bin directory, e.g. a JVM path "jvm/x" gives
         * "jvm/x" + File.separator + "bin".
         */
        private final String JAVA_BIN_PATH = "bin";
        /**
         * On these platform codes every build module's paths are also registered under the short
         * key (for example "1.7") as well as the full key (for example "1.7_64").
         */
        private final String[] SINGLE_JVM_PLATFORMS =
            {"W32", "WNT", "SOL", "SOLAMD64", "HP11", "HP11IT", "LNX", "LNXAMD64", "LNXS390X"};
        /**
         * On these platform codes only the 64 bit build module also gets the short key, so a 32
         * bit JVM there is reachable only through its full key with the "_32" style suffix.
         */
        private final String[] MULTI_64_JVM_PLATFORMS =
            {"W64", "AIX"};

        /**
         * The "JSUI> " prefix separates these log lines from the outer class, which uses "IAI> ".
         */
        private void printInternal(String msg) {
            DebugLog.debug(DebugLog.SEVERITY_INTERNAL, "JSUI> " + msg);
        }

        private void printCritical(String msg) {
            DebugLog.debug(DebugLog.SEVERITY_CRITICAL, "JSUI> " + msg);
        }

        private void printError(String msg) {
            DebugLog.debug(DebugLog.SEVERITY_ERROR, "JSUI> " + msg);
        }

        /**
         * Exact, case sensitive comparison against the list; a null platform throws
         * NullPointerException from equals.
         */
        private boolean singleJVMPlatform(String platform) {
            for (String element : SINGLE_JVM_PLATFORMS) {
                if (platform.equals(element)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Same lookup as singleJVMPlatform, but against the W64 and AIX list.
         */
        private boolean multi64JVMPlatform(String platform) {
            for (String element : MULTI_64_JVM_PLATFORMS) {
                if (platform.equals(element)) {
                    return true;
                }
            }
            return false;
        }
        
        /**
         * Outside installer sessions only locally installed products are searched. In installer
         * sessions the remote products are tried first and the local ones only when no remote
         * product qualifies, so a JVM from the image being installed wins over one already on
         * disk.
         */
        public String findSJPProduct(IInstallerAccess installerAccess) {
            if (!installerAccess.isInstaller()) {
                return findSJPProduct(installerAccess, true);
            }
            
            String product = findSJPProduct(installerAccess, false);
            if (product != null) {
                return product;
            }
            return findSJPProduct(installerAccess, true);
        }
        
        /**
         * A product qualifies when at least one of its child components has a bmPaths property. In
         * installer sessions an enabled qualifying product is returned at once, and otherwise the
         * qualifying product with the greatest version is kept. Outside installer sessions every
         * product counts as enabled, so the first qualifying one in list order is returned. The
         * result is null when the list is null or nothing qualifies.
         */
        public String findSJPProduct(IInstallerAccess installerAccess, boolean local) {
            InstallerProductProps ipp = installerAccess.getInstallerProductProps();
            String[] products = null;
            if (local) {
                products = ipp.getLocalProducts();
            } else {
                products = ipp.getRemoteProducts();
            }
            if (products == null) {
                return null;
            }

            // Holds the best disabled candidate seen so far; it is returned only if no enabled
            // product qualifies.
            String greatestVersionProduct = null;
            for (String product : products) {
                String[] comps = ipp.getChildren(product);
                boolean enabled = true;
                // The enabled check applies only to installer sessions; otherwise enabled stays
                // true for every product.
                if (installerAccess.isInstaller()) {
                    if (!ipp.productIsEnabled(product)) {
                        enabled = false;
                    }
                }

                if (comps != null) {
                    for (String comp : comps) {
                        String canonComp = product + "/" + comp;
                        // Components are addressed by their canonical id "product/component"; any
                        // value, even an empty string, counts as having bmPaths, and only null
                        // causes a skip.
                        String bmFlag = ipp.getProp(canonComp, "bmPaths");
                        if (bmFlag == null) {
                            printInternal("comp " + canonComp + " does not have bmPaths property, skip");
                            continue;
                        }

                        // an enabled product is taken right away
                        if (enabled) {
                            // Returns on the first component with bmPaths, so later products are
                            // never examined, even ones with greater versions.
                            return product;
                        } else {
                            // find the greatest product version
                            String productVersion = ipp.productVersionString(product, installerAccess.getEncryptionLevel());
                            // The first disabled candidate is taken as is; later ones replace it
                            // only when compareVersions reports a strictly greater version, so on
                            // equal versions the earlier product in list order is kept.
                            if (greatestVersionProduct == null) {
                                greatestVersionProduct = product;
                            } else if (DistManUtils.compareVersions(productVersion, ipp.productVersionString(greatestVersionProduct, installerAccess.getEncryptionLevel())) > 0) {
                                greatestVersionProduct = product;
                            }
                        }
                    }
                }
            }
            // Null here means no product had any component carrying bmPaths; setJVMPaths treats
            // that as fatal.
            return greatestVersionProduct;
        }
        
        /*
         * Extracts the version, keys, bits, platform and path of a JVM build module
         * from its name and from the bmPaths property of its parent. The bmPaths
         * property holds pairs of build module name and path.
         */
        public String[] extractBMInfo(InstallerProductProps ipp, String bmName) {

            // A null name is the only input that returns null; every other call returns a seven
            // element array whose entries may each be null.
            if (bmName==null) {
                return null;
            }
            // The short name, as ipp.getNodeName gives it, is both what the regular expression
            // below is matched against and what is looked up in the parent's bmPaths list.
            String bmShortName = ipp.getNodeName(bmName);
            
            // find the bmPaths property for parent
            String bmParent = ipp.getParent(bmName);
            // The path list lives on the parent node, not on the build module itself, so siblings
            // share one bmPaths property.
            String bmPathsProp = ipp.getProp(bmParent, "bmPaths");
            printInternal("bmPaths property for " + bmParent + " is " + bmPathsProp);

            // fill in the jvmPath, null if there isn't one
            String bmPath = null;

            if (bmPathsProp != null) {
                // The flat array is read as name, path pairs. For example ["BM_A", "p/a", "BM_B",
                // "p/b"] gives "p/b" for the short name "BM_B". A trailing name with no path after
                // it is skipped by the bounds check, and a missing name leaves bmPath null.
                String[] bmPaths = DistManUtils.scalarToArray2(bmPathsProp);
                for (int i=0; i < bmPaths.length; i+=2) {
                    if ((i+1) < bmPaths.length) {
                        if (bmShortName.equals(bmPaths[i])) {
                            printInternal("found jvmPath for " + bmShortName + " it's " + bmPaths[i+1]);
                            bmPath = bmPaths[i+1];
                            break;
                        }
                    }
                }
            }

            // All of these stay null unless the full pattern below matches, which lets callers
            // detect a non standard name.
            String bmVersion = null;
            String bmShortVersion = null;
            String bmDefaultKey = null;
            String bmFullKey = null;
            String bmBits = null;
            String bmPlatform = null;

            // extract out the bits, the version and the platform
            printInternal("look at: " + bmShortName);

            // Group 1 is the digits after "Java" (used as bits), group 2 the digits after "JVM"
            // (the version), group 3 the token after the next underscore (not used), group 4 the
            // token between the first two hyphens (the platform). For example
            // "BM_Java64_JVM170_X-LNXAMD64-rest" gives bits "64", version "170" and platform
            // "LNXAMD64".
            Pattern bmNamePattern = Pattern.compile("BM_Java([0-9]+)_JVM([0-9]+)_([A-Za-z0-9]+)\\-([A-Za-z0-9]+)\\-.*");

            
            // These patterns are progressively longer prefixes of bmNamePattern; they only log how
            // far a name gets before it stops matching, and their results go into no returned
            // value.
            Pattern pfoo = Pattern.compile("BM.*");
            Matcher mfoo = pfoo.matcher(bmShortName);
            if (mfoo.matches()) { printInternal("matches pfoo"); } else { printInternal("NOT matches pfoo"); }

            
            Pattern p0 = Pattern.compile("BM_Java.*");
            Matcher m0 = p0.matcher(bmShortName);
            if (m0.matches()) { printInternal("matches p0"); } else { printInternal("NOT matches p0"); }
            
            Pattern p1 = Pattern.compile("BM_Java([0-9]+)_.*");
            Matcher m1 = p1.matcher(bmShortName);
            if (m1.matches()) { printInternal("matches p1"); } else { printInternal("NOT matches p1"); }
            
            Pattern p2 = Pattern.compile("BM_Java([0-9]+)_JVM([0-9]+).*");
            Matcher m2 = p2.matcher(bmShortName);
            if (m2.matches()) { printInternal("matches p2"); } else { printInternal("NOT matches p2"); }

            Pattern p3 = Pattern.compile("BM_Java([0-9]+)_JVM([0-9]+)_([A-Za-z0-9]+).*");
            Matcher m3 = p3.matcher(bmShortName);
            if (m3.matches()) { printInternal("matches p3"); } else { printInternal("NOT matches p3"); }

            Pattern p4 = Pattern.compile("BM_Java([0-9]+)_JVM([0-9]+)_([A-Za-z0-9]+)\\-.*");
            Matcher m4 = p4.matcher(bmShortName);
            if (m4.matches()) { printInternal("matches p4"); } else { printInternal("NOT matches p4"); }        

            // matches() requires the whole short name to fit, so any text is allowed only after
            // the second hyphen.
            Matcher bmNameMatcher = bmNamePattern.matcher(bmShortName);

            // When the name does not match, every field except bmPath stays null, and setJVMPaths
            // then skips this build module because its key is null.
            if (bmNameMatcher.matches()) {
                bmBits = bmNameMatcher.group(1);
                bmVersion = bmNameMatcher.group(2);
                bmPlatform = bmNameMatcher.group(4);
                
                // remove trailing zeros
                bmShortVersion = bmVersion; 
                
                // Strips only trailing zeros: "170" becomes "17", "180" becomes "18", "800"
                // becomes "8".
                while (bmShortVersion.endsWith("0")) {
                    bmShortVersion = bmShortVersion.substring(0, bmShortVersion.length()-1);
                }

                // pad a single digit with a zero so the key becomes "X.0"
                if (bmShortVersion.length() == 1) {
                    bmShortVersion = bmShortVersion + "0";
                }
                // The key is the first digit, a dot, then the remaining digits: "17" gives "1.7",
                // and "8" padded to "80" gives "8.0".
                bmDefaultKey = bmShortVersion.substring(0, 1) + "." + bmShortVersion.substring(1);
                // The full key adds the bit width, for example "1.7" and bits "64" give "1.7_64".
                bmFullKey = bmDefaultKey + "_" + bmBits;
            }
            
            // Positional contract read by setJVMPaths: 0 version, 1 short version, 2 short key, 3
            // full key, 4 bits, 5 platform, 6 path.
            String[] retString = new String[7];
            retString[0] = bmVersion;
            retString[1] = bmShortVersion;
            retString[2] = bmDefaultKey;
            retString[3] = bmFullKey;
            retString[4] = bmBits;
            retString[5] = bmPlatform;
            retString[6] = bmPath;

            printInternal("extracted the following from " + bmShortName);
            printInternal("bmVersion: " + bmVersion);
            printInternal("bmShortVersion: " + bmShortVersion);
            printInternal("bmDefaultKey: " + bmDefaultKey);
            printInternal("bmFullKey: " + bmFullKey);
            printInternal("bmBits: " + bmBits);
            printInternal("bmPlatform: " + bmPlatform);
            printInternal("bmPath: " + bmPath);
            
            return(retString);
        }

        /**
         * Registers a directory, bin directory and launcher name in the delegate for each
         * supported Java build module of the chosen product. The full key is always used and the
         * short key only on the platforms listed above. It requires the delegate's product props
         * and encryption level to be set first, which initialize does before calling it. Build
         * modules with non standard names are logged and skipped, while a refused setter aborts
         * the whole loop with an exception.
         */
        public void setJVMPaths(IInstallerAccess installerAccess) throws JVMSetupUtilsException {
            // The same message is used for every exception thrown here, whatever the cause.
            String errorMessage = "Fatal error: you must install the Java Package in order to continue the install. No Java Package was previously installed or available to be installed.";
            InstallerProductProps ipp  = installerAccess.getInstallerProductProps();

            // get the current platform
            String thisPlatform = DistManUtils.pkgString();
            // check to verify we are capable of setting JVM paths
            if (  !singleJVMPlatform(thisPlatform) && !multi64JVMPlatform(thisPlatform) ) {
                // Platforms in neither list return quietly with no paths set and no exception.
                printInternal("we don't install a JDK on platform " + thisPlatform + " so don't set the JVM paths");
                return;
            }

            // find the product that has the JDKs we want
            String sjpProduct = findSJPProduct(installerAccess);
            // Without a product carrying bmPaths there is nothing to register, so the call fails;
            // initialize only logs this.
            if (sjpProduct == null) {
                printCritical("could not find the SJP product so there is no java jdk to install");
                throw new JVMSetupUtilsException(errorMessage);
            }            
            
            // grab the buildmodules to consider
            String[] bms = ipp.supportedBuildModules(sjpProduct, installerAccess.getEncryptionLevel());
            // An empty array passes this check, and the loop below then registers nothing.
            if (bms == null) {
                printCritical("found SJP product, but it contains no java jdk buildmodules!");
                throw new JVMSetupUtilsException(errorMessage);
            }
            
            // extract the buildmodules' jvms info which lets us setup the jvm-* params
            for (String bm : bms) {
                // extractBMInfo returns null only for a null name, so most non standard names are
                // caught by the key and bits check further down instead.
                String[] bmInfo = extractBMInfo(ipp, bm);
                if (  bmInfo == null) {
                    printError("error: the name of buildmodule " + bm + " is not standard, we cannot process it properly. This may cause problems later on.");
                    continue;
                }
                
                // Index 2 is the short key and index 3 the full key, as laid out at the end of
                // extractBMInfo.
                String jvmShortKey = bmInfo[2];
                String jvmKey = bmInfo[3];
                String jvmBits = bmInfo[4];
                String jvmPlatform = bmInfo[5];
                String jvmPath = bmInfo[6];

                // bmPaths stores paths with forward slashes; on Windows they are rewritten with
                // the platform separator, e.g. "jvm/x" becomes "jvm\x".
                if (DistManUtils.isAnyWindows() && jvmPath != null) {
                    jvmPath = jvmPath.replace("/", File.separator);
                }

                printInternal("look at bm " + bm);

                // Null key or bits means the name did not match the full pattern; the module is
                // logged and skipped, and the remaining modules are still processed.
                if ((jvmKey == null) || (jvmBits == null)) {
                    printError("error: the name of buildmodule " + bm + " is not standard, we cannot process it properly. This may cause problems later on.");
                    continue;
                }

                // The launcher name is chosen from the running OS, while the short key decision
                // further down uses the platform parsed from the build module name.
                String jvmBin = JAVA_BIN_UNIX;
                if (DistManUtils.isAnyWindows()) {
                    jvmBin = JAVA_BIN_WINDOWS;
                }
                // Built from the possibly rewritten jvmPath, so on Windows the whole bin path uses
                // backslashes.
                String jvmBinPath = jvmPath + File.separator + JAVA_BIN_PATH;

                // set the paths under the full key
                try {
                    printInternal("set JVMDir for " + jvmKey + " to " + jvmPath);
                    // Registering under the full key keeps a 32 bit and a 64 bit JVM of the same
                    // version apart, e.g. "1.7_32" and "1.7_64".
                    installerAccess.setInstallJVMDir(jvmKey, jvmPath);
                    printInternal("set JVMBinDir for " + jvmKey + " to " + jvmBinPath);
                    installerAccess.setInstallJVMBinDir(jvmKey, jvmBinPath);
                    printInternal("set JVMBinDir for " + jvmKey + " to " + jvmBin);
                    installerAccess.setInstallJVMBin(jvmKey, jvmBin);
                } catch  (IllegalAccessException iae) {
                    printCritical("could not call setInstallJVM* routines, we an illegal access exception");
                    throw new JVMSetupUtilsException(errorMessage);
                }

                // also set the paths under the short key for single JVM platforms
                // and for the 64 bit JVM of multi JVM platforms
                if (  singleJVMPlatform(jvmPlatform)        // ie LNX, SOL, HP11...
                   || (multi64JVMPlatform(jvmPlatform)      // ie AIX
                       && jvmBits.equals("64")) ) {
                    // Runs for a single JVM platform, or for W64 or AIX only when bits equal "64",
                    // so on those platforms the short key "1.7" points at the 64 bit JVM.
                    try {
                        printInternal("set JVMDir for " + jvmShortKey + " to " + jvmPath); 
                        installerAccess.setInstallJVMDir(jvmShortKey, jvmPath);
                        printInternal("set JVMDir for " + jvmShortKey + " to " + jvmBinPath);
                        installerAccess.setInstallJVMBinDir(jvmShortKey, jvmBinPath);
                        printInternal("set JVMDir for " + jvmShortKey + " to " + jvmBin);
                        installerAccess.setInstallJVMBin(jvmShortKey, jvmBin);                    
                    } catch  (IllegalAccessException iae) {
                        printCritical("could not call setInstallJVM* routines, we an illegal access exception");
                        throw new JVMSetupUtilsException(errorMessage);
                    }
                }
            } // end for over supported buildmodules
        }
    } 
    
    /**
     * Every forwarding method in this class calls this object; the constructor assigns it before
     * anything else reads it.
     */
    protected IInstallerAccess installerAccess;
    /**
     * Storage for setLocalInstallVar and getLocalInstallVar, private to this wrapper and never
     * passed to the delegate.
     */
    protected Hashtable localHashtable;
    protected Hashtable permHash;
    /**
     * When non null, the no name overloads of getResourceBundle ask the delegate for this bundle
     * instead of its default one.
     */
    private String resourceBundleName;
    /**
     * Requested JVM keys consulted by adjustJVMVersion; it is null until setReqInstallJVMVector is
     * called, and null or empty disables the substitution.
     */
    private Vector installJVMVector;
    /**
     * Package visible; set and read only through setDSConnect2 and getDSConnect2, while the older
     * DSConnect accessors always throw.
     */
    IDSConnect dsc;

    private void printInternal(String msg) {
        DebugLog.debug(DebugLog.SEVERITY_INTERNAL, "IAI> " + msg);
    }

    /**
     * Defaults to an installer session; the two argument form lets callers open a non installer
     * session.
     */
    public InstallerAccessIntrospection(File installDir) {
        this(installDir, true);
    }

    public InstallerAccessIntrospection(File installDir, boolean isInstall) {
        this(installDir, isInstall, null);
    }

    /**
     * A supplied delegate must be an InstallerAccess, because it is cast to that class for
     * DistMan.setInstallerAccess and set32BitPlatform, and anything else fails with
     * ClassCastException.
     */
    InstallerAccessIntrospection(File installDir, boolean isInstall, IInstallerAccess ia) {
        // These are static DebugLog settings, so they apply to the whole JVM and must be set
        // before the first log call below.
        DebugLog.isInstaller = isInstall;
        DebugLog.setInHeader(false);
        
        // From here on every configuration failure is only logged, so construction always
        // completes even when the delegate refused some settings.
        installerAccess = (ia != null) ? ia : new InstallerAccess();
        try {
            // Session type is set first because set32BitPlatform and JVMSetupUtils read
            // isInstaller() later.
            installerAccess.setInstaller(isInstall);
        } catch (IllegalAccessException e) {
            printInternal("Could not set session type.\nReason: " + e.getMessage());
        }

        // installDir must be non null; toString() on null throws before anything else is
        // configured.
        ClientLog.println(new String[] {"IAI> InstallerAccessIntrospection constructor, installDir: ", installDir.toString()});
        //Set the installer access for distman 
        DistMan.setInstallerAccess((InstallerAccess)installerAccess);

        localHashtable = new Hashtable();
        permHash = new Hashtable();

        try {
            // The class loader is given this wrapper rather than the delegate.
            installerAccess.setInstallerClassLoader(new InstallerClassLoader(this));
        } catch (IllegalAccessException e) {
            printInternal("Could not set Installer class loader.");
        }
        
        // Falls back to the absolute path; on Windows the canonical form, which resolves "." and
        // ".." and path aliases, replaces it unless an IOException occurs.
        String installDirPath = installDir.getAbsolutePath();
        if (DistManUtils.isAnyWindows()) {
            try {
                installDirPath = installDir.getCanonicalPath();
            } catch (IOException e) {
                printInternal("IAI> Could not get canonical path for install directory.\nReason: " + e.getMessage());
            }
        }
        try {
            // Set before initialize(), since the product props and standard locations used there
            // are read through the delegate.
            installerAccess.setInstallDir(installDirPath);
        } catch (IllegalAccessException e) {
            printInternal("Could not set install directory.");
        }
        try {
            // Introspection always runs as a console session; no GUI components are created here.
            installerAccess.setConsoleInstall(true);
        } catch (IllegalAccessException e) {
            printInternal("Could not set console install flag.");
        }
        // Stores the client bundle in a static DistManUtils field, so it is shared with all other
        // users of DistManUtils.
        DistManUtils.resourceBundle = installerAccess.getClientResourceBundle();

        //On 64 bit Windows, fall back to the 32 bit platform
        //if the image has no 64 bit build modules
        set32BitPlatform(installDir, (InstallerAccess)installerAccess);
        
        try {
            // Must run after set32BitPlatform, which ensures the delegate holds a CommandLineArgs
            // object before initialize queries command line switches.
            initialize();
        } catch (IllegalAccessException e) {
            printInternal("Could not initialize InstallerAccess object.");
        }
        // The hook keeps this instance reachable until JVM exit and runs close() then; an
        // IOException there is only logged.
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                try {
                    close();
                } catch (IOException e) {
                    printInternal("IOException on close: " + e.getMessage());
                }
            }
        });
    }
    
    /**
     * Ensures on every platform that the delegate has a CommandLineArgs object. On 64 bit Windows
     * it then looks for any file in bmsDir whose name contains the current platform code; if none
     * is found the image is treated as 32 bit and a fake 32 bit platform is set. For example, if
     * pkgString() gave "W64" and bmsDir held only names without "W64", the fake platform becomes
     * DistManUtils.get32BitPlatform().
     */
    private void set32BitPlatform(File installDir, InstallerAccess installerAccess) {
        CommandLineArgs cla = installerAccess.getCommandLineArgs();
        // The new arguments object has no switches, so later getCommandLineSwitch lookups through
        // the delegate see an empty command line.
        if (cla == null) {
            cla = new CommandLineArgs(installerAccess.isInstaller(), new String[0]);
            installerAccess.setCommandLineArgs(cla);
        }
        
        // Only 64 bit Windows can fall back; all other platforms return here unchanged.
        if (!DistManUtils.isWindows64()) {
            return;
        }
        String pkg64 = DistManUtils.pkgString();
        File bmsDir = installerAccess.getStandardLocation("bmsDir");
        // A missing or unlistable bms directory leaves the 64 bit platform in place.
        if (!bmsDir.exists()) {
            return;
        }
        File[] bmsFiles = bmsDir.listFiles();
        if (bmsFiles == null) {
            return;
        }
        for (int i=0; i<bmsFiles.length; i++) {
            // Substring match anywhere in the file name; one matching file is enough to keep the
            // 64 bit platform.
            if (bmsFiles[i].getName().indexOf(pkg64) != -1) {
                ClientLog.println(new String[] {"IAI> found ", bmsFiles[i].getAbsolutePath(), " this is a 64 bit install"});
                return;
            }
        }
        
        // This is a 32-bit install on Windows64. So we set the platform better:
        String platform32Bit = DistManUtils.get32BitPlatform();
        // Only the command line object is changed; DistManUtils.pkgString() is not touched here.
        ClientLog.println(new String[] {"IAI> settting platform to ", platform32Bit});
        cla.setFakePlatform(DistManUtils.get32BitPlatform());
        return;
    }

    /**
     * Probes the class loader for ServerSideUtils and returns if it loads. Otherwise each custom
     * install jar node becomes "name.jar" in the jars directory and is added to the loader. Jars
     * are skipped entirely when the jar list or the jars directory is null.
     */
    private void loadServerSideJars(InstallerProductProps ipp) {
        String className = "com.wm.distman.custominstall.ServerSideUtils";
        InstallerClassLoader icl = installerAccess.getInstallerClassLoader();
        Class objClass=null;
        // With initialize set to true a found class also has its static initializer run. Runtime
        // and reflective exceptions are swallowed, but Errors such as NoClassDefFoundError are not
        // caught and propagate.
        try {
            objClass=Class.forName(className, true, icl);
        }
        catch(RuntimeException | ReflectiveOperationException e) {}
        if (objClass != null) {
            //.. class is already available, nothing to load
            return;
        }

        DMLog.debug(this, new String[] {"Load up server side jars"});
        // The encryption level used for this lookup was set to "Domestic" earlier in initialize.
        String[] jars = ipp.getCustomInstallJars(installerAccess.getEncryptionLevel(), false);
        File jarDirFile = installerAccess.getStandardLocation("jarsDir");
        if ((jars != null) && (jarDirFile != null)) {
            for (int i = 0; i < jars.length; i++) {
                // Only the node name is used, e.g. a node named "foo" maps to "foo.jar" inside
                // jarsDir.
                String jarName = DistManUtils.getNodeName(jars[i]);
                StringBuilder sb = new StringBuilder();
                sb.append(jarName);
                sb.append(".jar");
                File jarFile = DistManUtils.buildFile(jarDirFile.getAbsolutePath(), sb.toString());
                DMLog.debug(this, new String[] {"load up jar ", jarFile.getAbsolutePath()});
                try {
                    // An IOException on one jar is logged as a warning and the remaining jars are
                    // still added.
                    icl.addJar2(jarFile, jarName, 0, true);
                }
                catch (IOException ioe) {
                    DMLog.warning(new String[] {"IO Exception while adding jar ", ioe.getMessage()});
                }
            }
        }
        else {
            DMLog.debug(this, new String[] {"Cannot load up server side jars"});
        }
    }

    /**
     * The order matters: product props are created and stored before JVMSetupUtils and
     * loadServerSideJars read them back through the delegate, and the encryption level is set
     * before setJVMPaths uses it for versions and build modules. The helper factories are
     * registered before the start menu helper is created from one of them. An
     * IllegalAccessException not caught here propagates to the constructor, which logs it and
     * stops the rest of initialize.
     */
    private void initialize() throws IllegalAccessException {
        // A fresh props object is built every time the wrapper is constructed; reloadProducts
        // refreshes it later via getInstallerProductProps(true).
        InstallerProductProps ipp = new InstallerProductProps();

        ipp.initInstallerProductProps(installerAccess);

        installerAccess.setInstallerProductProps(ipp);
        installerAccess.setInstallerPanelManager(new InstallerPanelManager());

        // Fixed level for introspection; setEncryptionLevel on this wrapper always throws, so
        // callers cannot change it afterwards.
        installerAccess.setEncryptionLevel("Domestic");

        // setupInstallerPersist
        try {
            // Failure here is logged and initialization continues without a persist object.
            installerAccess.setInstallerPersist(new InstallerPersist());
        }
        catch (IllegalAccessException iae) {
            printInternal("Could not set installer persist.");
        }

        // setJVMPaths
        JVMSetupUtils jvmsu = new JVMSetupUtils();
        try {
            // JVM setup failure is not fatal; the session continues with whatever paths were
            // registered before the failure.
            jvmsu.setJVMPaths(installerAccess);
        } 
        catch (JVMSetupUtilsException e) {
            printInternal("Could not set Java paths.");
        }

        //Load up distman (server side) jar files
        loadServerSideJars(ipp);

        //Factories for the different helper objects we need:
        FileHelperFactory fhfi = new FileHelperFactory();
        // Each factory is given the delegate, not this wrapper, and then registered in the
        // delegate; the forwarding create* methods below read them from there.
        fhfi.setInstallerAccess(installerAccess);
        installerAccess.setFileHelperFactory(fhfi);

        WindowsHelperFactory whfi = new WindowsHelperFactory();
        whfi.setInstallerAccess(installerAccess);
        installerAccess.setWindowsHelperFactory(whfi);

        RCHelperFactory rchfi = new RCHelperFactory();
        rchfi.setInstallerAccess(installerAccess);
        installerAccess.setRCHelperFactory(rchfi);

        RegistryHelperFactory rhfi = new RegistryHelperFactory();
        rhfi.setInstallerAccess(installerAccess);
        installerAccess.setRegistryHelperFactory(rhfi);

        ServiceHelperFactory shfi = new ServiceHelperFactory();
        shfi.setInstallerAccess(installerAccess);
        installerAccess.setServiceHelperFactory(shfi);

        StartMenuHelperFactory smhfi = new StartMenuHelperFactory();
        smhfi.setInstallerAccess(installerAccess);
        installerAccess.setStartMenuHelperFactory(smhfi);
        
        StartMenuPropertiesHelperFactory startMenuPropHelperFactory = new StartMenuPropertiesHelperFactory();
        startMenuPropHelperFactory.setInstallerAccess(installerAccess);
        installerAccess.setStartMenuPropHelperFactory(startMenuPropHelperFactory);

        // Create the start menu helper when a startMenuBatch was requested
        if (installerAccess.getCommandLineSwitch("startMenuBatch") != null) {
            // Needs only the presence of the startMenuBatch switch, not its value; it relies on
            // the start menu factory registered just above, and the helper it returns is
            // discarded.
            DMLog.debug(new String[] {"startMenuBatch: create IStartMenuHelper"});
            createStartMenuHelper(); 
            DMLog.debug(new String[] {"startMenuBatch: finished creating IStartMenuHelper"});
        }
        else {
            DMLog.debug(new String[] {"startMenuBatch: no startMenuBatch CLO"});
        }
        
        //SAGEnvironmentManagerClient
        if (installerAccess.isFeatureEnabled("ISAGEnvironmentManagerServer")) {
        	// ServerSideUtils is constructed with the delegate only for its side effects, and the
        	// instance is dropped. className is reassigned before the second lookup so the log
        	// messages below name whichever class failed.
        	String className = "com.wm.distman.custominstall.ServerSideUtils";
        	try {
        		Class objClass = Class.forName(className, true, 
        				installerAccess.getInstallerClassLoader());
        		if (objClass!=null) {
        			// Needs a public constructor taking IInstallerAccess; any other signature ends
        			// in the NoSuchMethodException branch.
        			Constructor objConstructor = objClass.getConstructor(new Class[] {IInstallerAccess.class});
        			objConstructor.newInstance(new Object[] {installerAccess});
        		}
        		// getManager is called as a static method (null receiver) and its result must be
        		// an ISAGEnvironmentManager, since the cast is not guarded.
        		className = "com.wm.distman.custominstall.SAGEnvironmentManager";
        		objClass = Class.forName(className, true, 
        				installerAccess.getInstallerClassLoader());
        		if (objClass!=null) {
        			// Class.getMethod finds only public methods, including inherited ones.
        			Method method = objClass.getMethod("getManager");
        			if (method!=null) {
        				installerAccess.setSAGEnvironmentManager((ISAGEnvironmentManager)method.invoke(null));
        			}
        		}
        	} 
        	catch (ClassNotFoundException e) {
        		printInternal("Could not load class: " + className + "\nReason: " + e.getMessage());
                DebugLog.printStackTrace(e);
        	} 
        	catch (NoSuchMethodException e) {
        		printInternal("Could not get constructor for class: " + className + "\nReason: " + e.getMessage());
                DebugLog.printStackTrace(e);
			} 
        	catch (SecurityException e) {
        		printInternal("Could not get constructor for class: " + className + "\nReason: " + e.getMessage());
                DebugLog.printStackTrace(e);
			} 
        	catch (InstantiationException e) {
        		printInternal("Could not create instance of class: " + className + "\nReason: " + e.getMessage());
                DebugLog.printStackTrace(e);
			} 
        	catch (IllegalArgumentException e) {
        		printInternal("Could not create instance of class: " + className + "\nReason: " + e.getMessage());
                DebugLog.printStackTrace(e);
			} 
        	catch (InvocationTargetException e) {
        		printInternal("Could not create instance of class: " + className + "\nReason: " + e.getMessage());
                DebugLog.printStackTrace(e);
			}
		} else {
			// Without the feature no manager is installed, so getSAGEnvironmentManager returns
			// whatever the delegate already holds; main checks that result for null.
			printInternal("Problem: ISAGEnvironmentManagerServer is not supported");
		}
    }
    
    /**
     * Releases loaded code and temporary files, then refreshes product data. It closes the class
     * loader, lets TempFilesUtils delete active files, registered delete files and temp dirs,
     * empties each remaining temp dir one level deep and removes it, and finally asks for reloaded
     * product props and repopulates the local products from the install dir.
     */
    public void reloadProducts() throws IllegalAccessException {
        ClientLog.println("Reloading products");

        //Close ICL and delete all the temp files that may have been made:
        try {
            // Closing failures are tolerated; cleanup continues and only a warning is logged.
            InstallerClassLoader icl = installerAccess.getInstallerClassLoader();
            if (icl != null) {
                icl.close();
            }
        }
        catch (IOException e) {
            //Ignorable error
            ClientLog.warning("ICL cannot be closed! Some junk may not be removed from temp dir!");
        }
        // Without a TempFilesUtils the library based deletions are skipped and the manual sweep
        // below has an empty list.
        TempFilesUtils tempFilesUtils = installerAccess.getTempFilesUtils();

        //Delete the active files:
        if (tempFilesUtils != null) {
            // Deletion happens after the class loader is closed, so jar files it held open can be
            // removed.
            tempFilesUtils.deleteActiveFiles();
        }

        //Delete the delete files:
        java.util.Vector<?> deleteFiles = installerAccess.getDeleteFiles();
        if (deleteFiles != null && tempFilesUtils != null) {
            // Every element of the delete files vector must be a File; any other type makes
            // toArray throw ArrayStoreException.
            tempFilesUtils.deleteFiles(Arrays.asList(deleteFiles.toArray(new File[deleteFiles.size()])));
        }
        if (tempFilesUtils != null) {
            tempFilesUtils.deleteTempDirs();
        }

        // Clean up the files left in the temp dirs directly
        List<File> tempDirList = (tempFilesUtils != null) ? tempFilesUtils.getTempDirList() : new ArrayList<File>();
        // Iteration runs over this copy, so the list held by TempFilesUtils is never modified
        // here.
        Collection<File> syncTempDirList = new CopyOnWriteArrayList<File>(tempDirList);

        synchronized (syncTempDirList) {
            Iterator<File> tempDirListIterator = syncTempDirList.iterator();

            while (tempDirListIterator.hasNext()) {
                // Iterate over the temporary sandboxes
                // These are folders with files that have not been archived
                // Delete them
                File tempDir = tempDirListIterator.next();
                if (tempDir == null) {
                    continue;
                }

                // listFiles returns null for something that is not a directory or on an I/O error;
                // such entries go straight to the directory delete below.
                File[] tempDirFiles = tempDir.listFiles();
                if (tempDirFiles != null && tempDirFiles.length > 0) {
                    // Create a temp copy of the files in the sandbox (of the
                    // files that haven't yet been archived
                    Iterator<File> tempFilesIterator = new ArrayList<File>(Arrays.asList(tempDirFiles)).iterator();

                    while (tempFilesIterator.hasNext()) {
                        // Iterate over all the files in these sandboxes and delete them
                        File fileToDelete = tempFilesIterator.next();

                        if (fileToDelete == null) {
                            continue;
                        }

                        // File.delete removes files and empty directories only, so a non empty
                        // subdirectory survives; the outcome is only logged.
                        boolean isDeleted = fileToDelete.delete();
                        DebugLog.debug(DebugLog.SEVERITY_DEBUG, "File file " + fileToDelete.getAbsolutePath() + " is deleted sucessfully: " + isDeleted);
                    }
                }
                // Succeeds only if every entry was removed above; the result is ignored.
                tempDir.delete();
            }
        }
        // The props object returned with reload true is the one whose local product list is then
        // repopulated from the install dir.
        InstallerProductProps ipp = installerAccess.getInstallerProductProps(true);
        //reload the local product props
        ipp.populateLocalInstallerProductProps(installerAccess.getInstallDir(), false);
        ClientLog.println("Reloading products finished!");
    }

    //DM utility methods 
    public void setPanel(DMPanel panel) throws IllegalAccessException {
        // UI components cannot be replaced through this wrapper; the matching getters return the
        // delegate's current objects.
        throw new IllegalAccessException();
    }

    /**
     * Returns whatever panel the delegate holds; in this console session nothing in this class
     * sets one.
     */
    public DMPanel getPanel() {
        return installerAccess.getPanel();
    }

    public void setProgressBar(DMProgressBar progressBar) throws IllegalAccessException {
        throw new IllegalAccessException();
    }

    public DMProgressBar getProgressBar() {
        return installerAccess.getProgressBar();
    }

    public void setConsoleProgressBar(ConsoleProgressBar progressBar) throws IllegalAccessException {
        throw new IllegalAccessException();
    }

    public ConsoleProgressBar getConsoleProgressBar() {
        return installerAccess.getConsoleProgressBar();
    }

    public void setNextButton(DMButton nextButton) throws IllegalAccessException {
        throw new IllegalAccessException();
    }

    public DMButton getNextButton() {
        return installerAccess.getNextButton();
    }

    public void setRestoreDefaultsButton(DMButton restoreDefaultsButton) throws IllegalAccessException {
        throw new IllegalAccessException();
    }

    public DMButton getRestoreDefaultsButton() {
        return installerAccess.getRestoreDefaultsButton();
    }

    public void setPrevButton(DMButton prevButton) throws IllegalAccessException {
        throw new IllegalAccessException();
    }

    public DMButton getPrevButton() {
        return installerAccess.getPrevButton();
    }

    public void setFinishButton(DMButton finishButton) throws IllegalAccessException {
        throw new IllegalAccessException();
    }

    public DMButton getFinishButton() {
        return installerAccess.getFinishButton();
    }

    public void setCancelButton(DMButton cancelButton) throws IllegalAccessException {
        throw new IllegalAccessException();
    }

    public DMButton getCancelButton() {
        return installerAccess.getCancelButton();
    }

    public void setBannerLabel(DMLabel bannerLabel) throws IllegalAccessException {
        throw new IllegalAccessException();
    }

    public DMLabel getBannerLabel() {
        return installerAccess.getBannerLabel();
    }

    public void setFooterLabel(DMLabel footerLabel) throws IllegalAccessException {
        throw new IllegalAccessException();
    }

    public DMLabel getFooterLabel() {
        return installerAccess.getFooterLabel();
    }

    public DMButton makeSpinnerButton() {
        return installerAccess.makeSpinnerButton();
    }

    //InstallerAccess methods
    //This is the generic way to call strings in the installerAccess object. This
    //is not recommended, and instead you should use the strongly typed functions
    //(getFooAttribute, etc). 
    public void setInstallVar(Object var, Object val) throws IllegalAccessException {
        // Delegates with permission bits 0, so the variable stays readable and writable through
        // this wrapper.
        setInstallVar(var, val, 0);
    }

    /**
     * Bit value 1 marks a variable as write protected and bit value 2 as read protected. The read
     * bit is cleared from the requested permissions, e.g. 3 becomes 1, so callers cannot hide a
     * variable from readers. An existing variable with the write bit set cannot be changed.
     */
    public void setInstallVar(Object var, Object val, int perms) throws IllegalAccessException {
        //Drop the read protection bit
        perms = perms & ~2;
        //Let people change any non-write vars 
        if ((installerAccess.perms(var) & 1) > 0) {
            // The check uses the permissions already stored for var, not the ones passed in.
            throw new IllegalAccessException();
        }
        //otherwise just call set.
        installerAccess.setInstallVar(var, val, perms);
    }

    public Object getInstallVar(Object var) throws IllegalAccessException {
        // Reads are refused only when the stored permissions carry the read protection bit (value
        // 2).
        if ((installerAccess.perms(var) & 2) > 0) {
            throw new IllegalAccessException();
        }
        return installerAccess.getInstallVar(var);
    }

    /**
     * Package variables are keyed by the reference class and forwarded unchanged without any
     * permission checks.
     */
    public void setPkgInstallVar(Class refClass, String var, String val) {
        installerAccess.setPkgInstallVar(refClass, var, val);
    }

    public String getPkgInstallVar(Class refClass, String var) {
        return installerAccess.getPkgInstallVar(refClass, var);
    }
        
    /**
     * Hashtable rejects a null key or value with NullPointerException; values set here are visible
     * only through this wrapper.
     */
    public void setLocalInstallVar(Object var, Object val) {
        localHashtable.put(var, val);
    }

    /**
     * Returns null for a variable never set locally; the delegate's variables are not consulted.
     */
    public Object getLocalInstallVar(Object var) {
        return localHashtable.get(var);
    }

    public void setDSConnect(DSConnect dsc) throws IllegalAccessException {
        // Both DSConnect accessors throw; only the setDSConnect2 and getDSConnect2 pair stores a
        // connection.
        throw new IllegalAccessException();
    }

    public DSConnect getDSConnect() throws IllegalAccessException {
        throw new IllegalAccessException();
    }

    /**
     * One of the few setters that is forwarded; it can replace the loader the constructor
     * installed.
     */
    public void setInstallerClassLoader(InstallerClassLoader installerClassLoader) throws IllegalAccessException {
        installerAccess.setInstallerClassLoader(installerClassLoader);
    }

    public InstallerClassLoader getInstallerClassLoader() {
        return installerAccess.getInstallerClassLoader();
    }

    public void setInstallerPanelManager(InstallerPanelManager installerPanelManager) throws IllegalAccessException {
        throw new IllegalAccessException();
    }

    public InstallerPanelManager getInstallerPanelManager() throws IllegalAccessException {
        return installerAccess.getInstallerPanelManager();
    }

    /**
     * Forwarded rather than refused, so callers can swap the props object created in initialize.
     */
    public void setInstallerProductProps(InstallerProductProps ipp) throws IllegalAccessException {
        installerAccess.setInstallerProductProps(ipp);
    }

    public InstallerProductProps getInstallerProductProps() {
        return installerAccess.getInstallerProductProps();
    }

    /**
     * Passing true is how reloadProducts obtains the props it repopulates.
     */
    public InstallerProductProps getInstallerProductProps(boolean reload) {
        return installerAccess.getInstallerProductProps(reload);
    }

    public void setScriptInstall(boolean scriptInstall) throws IllegalAccessException {
        throw new IllegalAccessException();
    }

    public boolean isScriptInstall() {
        return installerAccess.isScriptInstall();
    }

    public boolean isScriptedInstall(boolean reading) {
        return installerAccess.isScriptedInstall(reading);
    }

    public void setEditScriptInstall(boolean editScriptInstall) throws IllegalAccessException {
        throw new IllegalAccessException();
    }

    public boolean isEditScriptInstall() {
        return installerAccess.isEditScriptInstall();
    }

    public void setWriteImageScriptInstall(boolean writeImageScriptInstall) throws IllegalAccessException {
        throw new IllegalAccessException("InstallerAccessLimited may not set imageScriptInstall");
    }

    public boolean isWriteImageScriptInstall() {
        return installerAccess.isWriteImageScriptInstall();
    }

    public void setImagePlatform(String imagePlatform) throws IllegalAccessException {
        throw new IllegalAccessException();
    }

    public void setLocale(Locale locale) throws IllegalAccessException {
        throw new IllegalAccessException();
    }

    public String getImagePlatform() {
        return installerAccess.getImagePlatform();
    }

    public Locale getLocale() {
        return installerAccess.getLocale();
    }

    public boolean isNonDefaultLocale() {
        return installerAccess.isNonDefaultLocale();
    }

    public boolean isDefaultImagePlatform() {
        return installerAccess.isDefaultImagePlatform();
    }

    public boolean getSilentInstall() {
        return installerAccess.getSilentInstall();
    }

    public void setSilentInstall(boolean silentInstall) throws IllegalAccessException {
        throw new IllegalAccessException();
    }

    public boolean isSilentInstall() {
        return installerAccess.isSilentInstall();
    }

    public void setSilentInstallManager(SilentInstallManager silentInstallManager) throws IllegalAccessException {
        throw new IllegalAccessException();
    }

    public SilentInstallManager getSilentInstallManager() {
        return installerAccess.getSilentInstallManager();
    }

    /**
     * Overwrite and advanced flags are forwarded setters, unlike most session flags here.
     */
    public void setOverwriteInstall(boolean installType) {
        installerAccess.setOverwriteInstall(installType);
    }

    public boolean isOverwriteInstall() {
        return installerAccess.isOverwriteInstall();
    }

    public void setAdvancedInstall(boolean installType) {
        installerAccess.setAdvancedInstall(installType);
    }

    public boolean isAdvancedInstall() {
        return installerAccess.isAdvancedInstall();
    }

    /**
     * Forwarded, so callers can clear the console flag the constructor set to true.
     */
    public void setConsoleInstall(boolean consoleInstall) throws IllegalAccessException {
        installerAccess.setConsoleInstall(consoleInstall);
    }

    public boolean getConsoleInstall() {
        return installerAccess.getConsoleInstall();
    }

    public boolean isConsoleInstall() {
        return installerAccess.isConsoleInstall();
    }

    public void setInstaller(boolean isInstaller) throws IllegalAccessException {
        throw new IllegalAccessException();
    }

    public boolean getInstaller() {
        return installerAccess.getInstaller();
    }

    public boolean isInstaller() {
        return installerAccess.isInstaller();
    }

    public void setFullUninstall(boolean isFullUninstall) throws IllegalAccessException {
        throw new IllegalAccessException();
    }

    public boolean getFullUninstall() {
        return installerAccess.getFullUninstall();
    }

    public boolean isFullUninstall() {
        return installerAccess.isFullUninstall();
    }

    public void setImageWriterInstall(boolean isImageWriterInstall) throws IllegalAccessException {
        throw new IllegalAccessException();
    }

    public boolean getImageWriterInstall() {
        return installerAccess.getImageWriterInstall();
    }

    public boolean isImageWriterInstall() {
        return installerAccess.isImageWriterInstall();
    }

    public void setInstallImageWriter(InstallImageWriter installImageWriter) throws IllegalAccessException {
        throw new IllegalAccessException();
    }

    public InstallImageWriter getInstallImageWriter() {
        return installerAccess.getInstallImageWriter();
    }

    /**
     * The argument is ignored, and isNoInstallDir still reports the delegate's own value.
     */
    public void setNoInstallDir(boolean isNoInstallDir) {
        //Do nothing
    }

    public boolean isNoInstallDir() {
        return installerAccess.isNoInstallDir();
    }

    public boolean getNoInstallDir() {
        return installerAccess.getNoInstallDir();
    }

    public void setImageReaderInstall(boolean isImageReaderInstall) throws IllegalAccessException {
        throw new IllegalAccessException();
    }

    public boolean getImageReaderInstall() {
        return installerAccess.getImageReaderInstall();
    }

    public boolean isImageReaderInstall() {
        return installerAccess.isImageReaderInstall();
    }

    public void setInstallImageReader(InstallImageReader installImageReader) throws IllegalAccessException {
        throw new IllegalAccessException();
    }

    public InstallImageReader getInstallImageReader() {
        return installerAccess.getInstallImageReader();
    }

    public boolean getRevertLaunchInstall() {
        return installerAccess.getRevertLaunchInstall();
    }

    public boolean isRevertLaunchInstall() {
        return installerAccess.isRevertLaunchInstall();
    }

    public void setRevertLaunchInstall(boolean isRevertLaunchInstall) throws IllegalAccessException {
        throw new IllegalAccessException();
    }

    public boolean getRevertInstall() {
        return installerAccess.isRevertInstall();
    }

    public boolean isRevertInstall() {
        return installerAccess.isRevertInstall();
    }

    public void setRevertInstall(boolean isRevertInstall) throws IllegalAccessException {
        throw new IllegalAccessException();
    }

    public void setEncryptionLevel(String encryptionLevel) throws IllegalAccessException {
        throw new IllegalAccessException();
    }

    public String getEncryptionLevel() {
        return installerAccess.getEncryptionLevel();
    }

    //FileHelper Factory
    public void setFileHelperFactory(IFileHelperFactory fileHelperFactory) throws IllegalAccessException {
        throw new IllegalAccessException();
    }

    public IFileHelperFactory getFileHelperFactory() {
        return installerAccess.getFileHelperFactory();
    }

    /**
     * The factory is registered in initialize; if initialize stopped before that point,
     * getFileHelperFactory() returns null and this call throws NullPointerException.
     */
    public IFileHelper createFileHelper(File file) {
        return installerAccess.getFileHelperFactory().createFileHelper(file);
    }

    //WindowsHelper Factory
    public void setWindowsHelperFactory(IWindowsHelperFactory windowsHelperFactory) throws IllegalAccessException {
        throw new IllegalAccessException();
    }

    public IWindowsHelperFactory getWindowsHelperFactory() {
        return installerAccess.getWindowsHelperFactory();
    }

    public IWindowsHelper createWindowsHelper() {
        return installerAccess.getWindowsHelperFactory().createWindowsHelper();
    }

    //NetworkHelper Factory
    public void setNetworkHelperFactory(INetworkHelperFactory networkHelperFactory) throws IllegalAccessException {
        throw new IllegalAccessException();
    }

    public INetworkHelperFactory getNetworkHelperFactory() {
        return installerAccess.getNetworkHelperFactory();
    }

    /**
     * initialize registers no network helper factory, so this works only if the delegate already
     * holds one; a null factory makes the call throw NullPointerException.
     */
    public INetworkHelper createNetworkHelper() {
        return installerAccess.getNetworkHelperFactory().createNetworkHelper();
    }

    //InstallDir
    public void setInstallDir(String installDir) throws IllegalAccessException {
        throw new IllegalAccessException();
    }

    public String getInstallDir() {
        return installerAccess.getInstallDir();
    }
    
    //Start Menu Folder
    public void setStartMenuFolder(String startMenuFolder) throws IllegalAccessException {
        throw new IllegalAccessException();
    }

    public String getStartMenuFolder() {
    	// Starts from the delegate's value; the config file is consulted only on Windows and only
    	// when that value is null or blank.
    	String result = installerAccess.getStartMenuFolder();
    	// A value of only spaces counts as missing because it is trimmed before the emptiness
    	// check.
    	if (DistManUtils.isAnyWindows() && (result == null || result.trim().isEmpty())) {
    		File installConfigPropFile = getStandardLocation("installConfigInfoFile");
    		if (installConfigPropFile != null && installConfigPropFile.exists() && installConfigPropFile.canRead()) {
    			Properties configProp = new Properties();
    			try {
    				// The property is read only after a successful load; on an IOException the
    				// delegate's original value is returned. If the file lacks startMenuFolder the
    				// result becomes null.
    				configProp.load(new FileInputStream(installConfigPropFile));
    				result = configProp.getProperty("startMenuFolder");
    			} catch (IOException e) {
    				printInternal("Could not get Start Menu location.\nReason: " + e.getMessage());
    				e.printStackTrace();
    			}
    		}
    	}
        return result;
    }
    
    //Install Config File
    public String getConfigurationProperty(String propertyKey) {
    	// Unlike getStartMenuFolder this works on every platform and rereads the file on each
    	// call. It returns null when the file is missing, unreadable, fails to load or lacks the
    	// key.
    	String result = null;
		File installConfigPropFile = getStandardLocation("installConfigInfoFile");
		if (installConfigPropFile != null && installConfigPropFile.exists() && installConfigPropFile.canRead()) {
			Properties configProp = new Properties();
			try {
				// The stream is opened for the read and not kept in any field.
				configProp.load(new FileInputStream(installConfigPropFile));
				result = configProp.getProperty(propertyKey);
			} catch (IOException e) {
				printInternal("Could not get value for property key " + propertyKey + ".\nReason: " + e.getMessage());
				e.printStackTrace();
			}
		}
        return result;
    }

    //Debug log
    public void setDebugLogFileWriter(FileWriter fileWriter) throws IllegalAccessException {
        // Debug log targets cannot be changed here; main sets the log file through the static
        // DebugLog instead.
        throw new IllegalAccessException();
    }

    public FileWriter getDebugLogFileWriter() {
        return installerAccess.getDebugLogFileWriter();
    }

    public void setDebugLogFile(File debugFile) throws IllegalAccessException {
        throw new IllegalAccessException();
    }

    public File getDebugLogFile() {
        return installerAccess.getDebugLogFile();
    }

    public File[] getDebugLogFiles() {
        return installerAccess.getDebugLogFiles();
    }

    //Windows registry helper
    public void setRegistryHelperFactory(IRegistryHelperFactory factory) throws IllegalAccessException {
        throw new IllegalAccessException();
    }

    public IRegistryHelperFactory getRegistryHelperFactory() {
        return installerAccess.getRegistryHelperFactory();
    }

    public IRegistryHelper createRegistryHelper() {
        return installerAccess.getRegistryHelperFactory().createRegistryHelper();
    }

    //Windows service helper
    public void setServiceHelperFactory(IServiceHelperFactory factory) throws IllegalAccessException {
        throw new IllegalAccessException();
    }

    public IServiceHelperFactory getServiceHelperFactory() {
        return installerAccess.getServiceHelperFactory();
    }
    
    //LP helper
    public void setLPUtilHelperFactory(ILPUtilHelperFactory lpUtilHelperFactory) throws IllegalAccessException {
        // Only the getter is available; the factory itself must come from the delegate.
        throw new IllegalAccessException();
    }

    public ILPUtilHelperFactory getLPUtilHelperFactory() {
        return installerAccess.getLPUtilHelperFactory();
    }


    public IServiceHelper createServiceHelper() {
        return installerAccess.getServiceHelperFactory().createServiceHelper();
    }

    //Windows start menu helper
    public void setStartMenuHelperFactory(IStartMenuHelperFactory factory) throws IllegalAccessException {
        throw new IllegalAccessException();
    }

    public IStartMenuHelperFactory getStartMenuHelperFactory() {
        return installerAccess.getStartMenuHelperFactory();
    }

    public IStartMenuHelper createStartMenuHelper() {
        return installerAccess.getStartMenuHelperFactory().createStartMenuHelper();
    }

    //UNIX RC helper
    public void setRCHelperFactory(IRCHelperFactory factory) throws IllegalAccessException {
        throw new IllegalAccessException();
    }

    public IRCHelperFactory getRCHelperFactory() {
        return installerAccess.getRCHelperFactory();
    }

    public IRCHelper createRCHelper(String[] keyValuePairs) {
        return installerAccess.getRCHelperFactory().createRCHelper(keyValuePairs);
    }

    /**
     * Exposes the same permission bits that setInstallVar and getInstallVar test.
     */
    public int perms(Object var) {
        return installerAccess.perms(var);
    }

    public ResourceBundle getDefaultResourceBundle() {
        return installerAccess.getDefaultResourceBundle();
    }

    public ResourceBundle getDefaultResourceBundle(Locale loc) {
        return installerAccess.getDefaultResourceBundle(loc);
    }

    public ResourceBundle getClientResourceBundle() {
        return installerAccess.getClientResourceBundle();
    }

    public ResourceBundle getClientResourceBundle(Locale loc) {
        return installerAccess.getClientResourceBundle(loc);
    }

    public ResourceBundle getResourceBundle() {
        // A bundle name set through setResourceBundleName overrides the delegate's default bundle
        // for both no name overloads.
        if (resourceBundleName != null) {
            return installerAccess.getResourceBundle(resourceBundleName);
        }
        return installerAccess.getResourceBundle();
    }

    public ResourceBundle getResourceBundle(Locale loc) {
        if (resourceBundleName != null) {
            return installerAccess.getResourceBundle(loc, resourceBundleName);
        }
        return installerAccess.getResourceBundle(loc);
    }

    public ResourceBundle getResourceBundle(String resourceBundleName) {
        return installerAccess.getResourceBundle(resourceBundleName);
    }

    public ResourceBundle getResourceBundle(Locale loc, String resourceBundleName) {
        return installerAccess.getResourceBundle(loc, resourceBundleName);
    }

    public void setResourceBundleName(String resourceBundleName) {
        printInternal("set resource bundlename to " + resourceBundleName);
        // Passing null restores the delegate's default bundle for the no name overloads.
        this.resourceBundleName = resourceBundleName;
    }

    public String getResourceBundleName() {
        return resourceBundleName;
    }

    public void registerError(InstallerError ie) {
        installerAccess.registerError(ie);
    }

    public Vector getInstallerErrors() {
        return installerAccess.getInstallerErrors();
    }

    public boolean isFeatureEnabled(Object feature) {
        return installerAccess.isFeatureEnabled(feature);
    }
    
    public void clearAllFeatureEnabled() throws IllegalAccessException {
        // Clearing every feature is refused, while clearing by prefix and setting a feature are
        // forwarded.
        throw new IllegalAccessException("Cannot call clearAllFeatureEnabled");
    }
    
    public void clearFeatureEnabled(String prefix) {
        installerAccess.clearFeatureEnabled(prefix);
    }
    
    public void setFeatureEnabled(String prefix, String feature) {
        installerAccess.setFeatureEnabled(prefix, feature);
    }

    public void addExitListener(InstallerExitListener iea) {
        installerAccess.addExitListener(iea);
    }

    public void removeExitListener(InstallerExitListener iea) {
        installerAccess.removeExitListener(iea);
    }

    public Vector getExitListeners() {
        return installerAccess.getExitListeners();
    }

    public void addCancelListener(InstallerExitListener iel) {
        installerAccess.addCancelListener(iel);
    }

    public void removeCancelListener(InstallerExitListener iel) {
        installerAccess.removeCancelListener(iel);
    }

    public Vector getCancelListeners() {
        return installerAccess.getCancelListeners();
    }

    public void setInstallJVMDir(String installJVMDir) throws IllegalAccessException {
        // The unkeyed JVM setters are refused, and the keyed ones below throw too, so only
        // setJVMPaths registers JVMs.
        throw new IllegalAccessException();
    }

    public String getInstallJVMDir(boolean relative) {
        // A null version is passed through adjustJVMVersion, so with requested JVMs set the first
        // requested key is used.
        return getInstallJVMDir(null, relative);
    }

    public void setInstallJVMBinDir(String installJVMBinDir) throws IllegalAccessException {
        throw new IllegalAccessException();
    }

    public String getInstallJVMBinDir(boolean relative) {
        return getInstallJVMBinDir(null, relative);
    }

    public void setInstallJVMBin(String installJVMBin) throws IllegalAccessException {
        throw new IllegalAccessException();
    }

    public String getInstallJVMBin(boolean relative) {
        return getInstallJVMBin(null, relative);
    }

    public void setInstallJVMDir(String jvmVersion, String installJVMDir) throws IllegalAccessException {
        throw new IllegalAccessException();
    }

    public String getInstallJVMDir(String jvmVersion, boolean relative) {
        // For example, with requested JVMs ["1.7_64"] a call for "1.8" is answered for "1.7_64",
        // while "1.7_64" passes through unchanged.
        jvmVersion = adjustJVMVersion(jvmVersion);
        return installerAccess.getInstallJVMDir(jvmVersion, relative);
    }

    public void setInstallJVMBinDir(String jvmVersion, String installJVMBinDir) throws IllegalAccessException {
        throw new IllegalAccessException();
    }

    public String getInstallJVMBinDir(String jvmVersion, boolean relative) {
        jvmVersion = adjustJVMVersion(jvmVersion);
        return installerAccess.getInstallJVMBinDir(jvmVersion, relative);
    }

    public void setInstallJVMBin(String jvmVersion, String installJVMBin) throws IllegalAccessException {
        throw new IllegalAccessException();
    }

    public String getInstallJVMBin(String jvmVersion, boolean relative) {
        jvmVersion = adjustJVMVersion(jvmVersion);
        return installerAccess.getInstallJVMBin(jvmVersion, relative);
    }

    public void setInstallJVMVer(String jvmKey, String jvmInternalVersion) throws IllegalAccessException {
        throw new IllegalAccessException();
    }

    public String getInstallJVMVer(String jvmVersion) {
        // Unlike the directory and binary getters, this one does not pass the version through
        // adjustJVMVersion.
        return installerAccess.getInstallJVMVer(jvmVersion);
    }

    public void setInstallerVersion(boolean clientVersion, String versionString) throws IllegalAccessException {
        throw new IllegalAccessException();
    }

    public String getInstallerVersion(boolean clientVersion) {
        return installerAccess.getInstallerVersion(clientVersion);
    }

    public void setInstallerPersist(InstallerPersist installerPersist) throws IllegalAccessException {
        throw new IllegalAccessException();
    }

    public InstallerPersist getInstallerPersist() {
        return installerAccess.getInstallerPersist();
    }

    public void setDummyInstall(boolean isDummyInstall) throws IllegalAccessException {
        throw new IllegalAccessException();
    }

    public boolean getDummyInstall() {
        return installerAccess.isDummyInstall();
    }

    public boolean isDummyInstall() {
        return installerAccess.isDummyInstall();
    }

    public void set64BitJVMRequest(boolean is64BitJVMRequest) throws IllegalAccessException {
        throw new IllegalAccessException();
    }

    public boolean get64BitJVMRequest() {
        return installerAccess.is64BitJVMRequest();
    }

    public boolean is64BitJVMRequest() {
        return installerAccess.is64BitJVMRequest();
    }

    public void set64BitJVM(boolean is64BitJVM) throws IllegalAccessException {
        throw new IllegalAccessException();
    }

    public boolean get64BitJVM() {
        return installerAccess.is64BitJVM();
    }

    public boolean is64BitJVM() {
        return installerAccess.is64BitJVM();
    }

    public void setInstallerRegistryKey(String registryKey) throws IllegalAccessException {
        throw new IllegalAccessException();
    }

    public String getInstallerRegistryKey() {
        return installerAccess.getInstallerRegistryKey();
    }

    public void setJNIFilesVector(Vector jniFilesVector) throws IllegalAccessException {
        throw new IllegalAccessException();
    }

    public Vector getJNIFilesVector() {
        return installerAccess.getJNIFilesVector();
    }

    public String getInstallerBranding() {
        return installerAccess.getInstallerBranding();
    }

    public void registerDeleteFile(File deleteFile) {
        installerAccess.registerDeleteFile(deleteFile);
    }

    public Vector getDeleteFiles() throws IllegalAccessException {
        return installerAccess.getDeleteFiles();
    }

    public boolean getSkipDiskCheck() {
        return installerAccess.getSkipDiskCheck();
    }

    public void setSkipDiskCheck(boolean skipDiskCheck) throws IllegalAccessException {
        throw new IllegalAccessException();
    }

    public void setDefaultJVMVersion(String defaultJVMVersion) throws IllegalAccessException {
        throw new IllegalAccessException("Cannot call setDefaultJVMVersion");
    }

    public String getDefaultJVMVersion() {
        return installerAccess.getDefaultJVMVersion();
    }

    public Vector getJVMVersionKeys() {
        return installerAccess.getJVMVersionKeys();
    }

    public boolean isInteractiveInstall() {
        return installerAccess.isInteractiveInstall();
    }

    public boolean isScriptErrorExit() {
        return installerAccess.isScriptErrorExit();
    }

    public boolean getScriptErrorExit() {
        return installerAccess.getScriptErrorExit();
    }

    public void setScriptErrorExit(boolean scriptErrorExit) {
        installerAccess.setScriptErrorExit(scriptErrorExit);
    }

    public ImageIcon getInstallerImage(String imageName) {
        return installerAccess.getInstallerImage(imageName);
    }

    public void insertBootstrapPanels(boolean keepWelcomePanel) throws IllegalAccessException {
        throw new IllegalAccessException();
    }

    /*
     * The JVMs explicitly requested by the user. When set, they override the
     * JVM version passed to the getInstallJVM* methods.
     */
    public Vector getReqInstallJVMVector() {
        // Returns the stored vector itself, so changes a caller makes to it affect later version
        // adjustments.
        return installJVMVector;
    }

    public void setReqInstallJVMVector(Vector reqVec) {
        // Keeps the reference, not a copy; an empty vector behaves like null and turns the
        // substitution off.
        installJVMVector = reqVec;
    }

    /*
     * If the user requested specific jvms and jvmVersion is null or not one
     * of them, the first requested jvm is returned instead
     */
    private String adjustJVMVersion(String jvmVersion) {
        printInternal("adjustJVMVersion on " + jvmVersion);
        // check if the user asked for specific jvms and return the first one if this is not one of them
        if (  (installJVMVector == null) || (installJVMVector.size() == 0) ) {
            printInternal("installJVMVector is not set");
            // someone didn't ask for a specific JVM so assume the caller knows what she wants
            return jvmVersion;
        }
        
        // if jmvVersion is null we will force it to be the one ask for
        printInternal("installJVMVector is set");
        // The first requested key stands in for an unspecified version; elements must be Strings
        // or the cast throws ClassCastException.
        if (jvmVersion == null) {
            printInternal("null so return " + (String)installJVMVector.elementAt(0));
            return (String)installJVMVector.elementAt(0);
        }

        // Vector.contains uses equals, so only an exact key matches; "1.7" does not match a
        // requested "1.7_64".
        if (installJVMVector.contains(jvmVersion)) {
            printInternal("requested jvm in filter, return " + jvmVersion);
            return jvmVersion;
        }

        // A version outside the requested set is replaced by the first requested key rather than
        // rejected.
        printInternal("return " + (String)installJVMVector.elementAt(0));
        return (String)installJVMVector.elementAt(0);
    }
    
    public boolean get32BitInstall() {
        return is32BitInstall();
    }

    /**
     * Both 32 bit accessors read the delegate; set32BitInstall always throws.
     */
    public boolean is32BitInstall() {
        return installerAccess.is32BitInstall();
    }
    
    public void set32BitInstall(boolean is32BitInstall) throws IllegalAccessException {
        throw new IllegalAccessException();
    }

    public void setFileSaveManager(IFileSaveManager iFileSaveManager) throws IllegalAccessException {
        throw new IllegalAccessException();
    }

    public IFileSaveManager getFileSaveManager() {
        return installerAccess.getFileSaveManager();
    }

    public String getRecordFilename() {
        return installerAccess.getRecordFilename();
    }
    
    public void setSudoActionsManager(ISudoActionsManager iSudoActionsManager) throws IllegalAccessException {
        throw new IllegalAccessException("The SudoActionsManager can be set by the installer only.");
    }

    public ISudoActionsManager getSudoActionsManager() {
        return installerAccess.getSudoActionsManager();
    }
    
    public void setScriptErrorSeconds(int scriptErrorSeconds) throws IllegalAccessException {
        throw new IllegalAccessException("The scriptErrorSeconds can only be set by the installer core");
    }
    
    public int getScriptErrorSeconds() {
        return installerAccess.getScriptErrorSeconds();
    }
    
    public void setSilentDialogTerminator(com.wm.distman.install.SilentDialogTerminator sdt) throws IllegalAccessException {
        throw new IllegalAccessException("The silentDialogTerminator can only be set by the installer core");
    }
    
    public SilentDialogTerminator getSilentDialogTerminator() {
        return installerAccess.getSilentDialogTerminator();
    }

    public void setDownloadStats(DownloadStats downloadStats) throws IllegalAccessException {
        throw new IllegalAccessException();
    }

    public DownloadStats getDownloadStats() {
        return installerAccess.getDownloadStats();
    }
	
	/**
	 * Forwarded unchanged; the boolean result is whatever the delegate reports.
	 */
	public boolean registerProductScript(String productId, String[] cmd, String[] env, boolean isStartup, Properties modifiers) {
		return installerAccess.registerProductScript(productId, cmd, env, isStartup, modifiers);
	}
	
	public boolean invalidateProduct(String product) {
		return installerAccess.invalidateProduct(product);
	}

	public void setHostName(String hostName) {
		installerAccess.setHostName(hostName);
	}
	
	public String getHostName() {
		return installerAccess.getHostName();
	}

    public void setCommandLineSwitch(String switchName, String switchValue) throws IllegalAccessException {
        throw new IllegalAccessException();
    }
    
    public String getCommandLineSwitch(String switchName) {
        return installerAccess.getCommandLineSwitch(switchName);
    }
    
    public ISAGEnvironmentManager getSAGEnvironmentManager() {
        return installerAccess.getSAGEnvironmentManager();
    }

    public void setSAGEnvironmentManager(ISAGEnvironmentManager sem) throws IllegalAccessException {
        throw new IllegalAccessException("The SAGEnvironmentManager can be set by the installer only.");
    }

    /**
     * The labels used elsewhere in this class are "bmsDir", "jarsDir" and "installConfigInfoFile";
     * the four overloads all forward to the delegate.
     */
    public File getStandardLocation(String label) {
        return installerAccess.getStandardLocation(label);
    }
    public File getStandardLocation(String label, String name) {
        return installerAccess.getStandardLocation(label, name);
    }
    public File getStandardLocation(String label, File installDirFile) {
        return installerAccess.getStandardLocation(label, installDirFile);
    }
    
    public File getStandardLocation(String label, File installDirFile, String name) {
        return installerAccess.getStandardLocation(label, installDirFile, name);
    }

    public void setStandardLocation(String label, File locationFile) throws IllegalAccessException {
        throw new IllegalAccessException("Only installer core may call setStandardLocation");
    }

    public ChecksumTracker getChecksumTracker() {
        return installerAccess.getChecksumTracker();
    }
    public void setChecksumTracker(ChecksumTracker checksumTracker) throws IllegalAccessException {
        throw new IllegalAccessException("Only installer core may call setChecksumTracker");
    }
    
    public InstallerPanelStore getCurrentPanelStore() {
        return installerAccess.getCurrentPanelStore();
    }

    public void addGenericUpdateListener(String type, GenericUpdateListener listener) {
        installerAccess.addGenericUpdateListener(type, listener);
    }
    
    public void removeGenericUpdateListener(String type, GenericUpdateListener listener) {
        installerAccess.removeGenericUpdateListener(type, listener);
    }
    
    public List getGenericUpdateListeners(String type) {
        return installerAccess.getGenericUpdateListeners(type);
    }

    public void sendGenericUpdateEvent(GenericUpdateEvent event) {
        installerAccess.sendGenericUpdateEvent(event);
    }
    
    /**
     * Connect to a provisioning source.
     */
    public IProvisioningSourceConnection connectToProvisioningSource(URL sourceUrl, String user, String pass) {
       
        // The client is given this wrapper, so it sees the same refused setters and adjusted JVM
        // lookups as any other caller; a new client is created on each call.
        ProvisioningClient client = new ProvisioningClient(this);
        return client.connectToSource(sourceUrl, user, pass);
    }

    public void setCommandLineArgs(CommandLineArgs cla) throws IllegalAccessException {
        throw new IllegalAccessException("Cannot set CommandLineArgs structure from InstallerAccessLimited");
    }
    
    public CommandLineArgs getCommandLineArgs() {
        return installerAccess.getCommandLineArgs();
    }

    public void addCommandLineMultiSwitch(String switchName, String switchValue) {
        installerAccess.addCommandLineMultiSwitch(switchName, switchValue);
    }

    public void deleteCommandLineMultiSwitch(String switchName) {        
        installerAccess.deleteCommandLineMultiSwitch(switchName);
    }
    public void deleteCommandLineMultiSwitch(String switchName, String switchValue) {
        installerAccess.deleteCommandLineMultiSwitch(switchName, switchValue);
    }

    public List getCommandLineMultiSwitch(String switchName) {
        return installerAccess.getCommandLineMultiSwitch(switchName);
    }

    public ProgressUpdater getProgressUpdater() {
        return installerAccess.getProgressUpdater();
    }
    public void setProgressUpdater(ProgressUpdater progressUpdater) {
        installerAccess.setProgressUpdater(progressUpdater);
    }

    /**
     * The flag is ignored; isFullImageInstall always reports false.
     */
    public void setFullImageInstall(boolean isFullImageInstall) {
    }

    public boolean isFullImageInstall() {
        return false;
    }

    /**
     * Null until setDSConnect2 is called; nothing in the constructor sets it.
     */
    public IDSConnect getDSConnect2() throws IllegalAccessException {
        return dsc;
    }

    public void setDSConnect2(IDSConnect dsc) throws IllegalAccessException {
        this.dsc = dsc;
    }

    /**
     * The override request is ignored; the session type stays as the constructor set it.
     */
    public void setIsInstallerOverride(boolean isInstaller) {
    }

    public void setTempFilesUtils(TempFilesUtils tfu) throws IllegalAccessException {
        throw new IllegalAccessException("Cannot set TempFilesUtils from InstallerAccessIntrospection");
    }

    public TempFilesUtils getTempFilesUtils() {
        return installerAccess.getTempFilesUtils();
    }

    public void setExternalJavaFileScanner(ExternalJavaFileScanner ejfs) throws IllegalAccessException {
        throw new IllegalAccessException("Cannot set ExternalJavaFileScanner from InstallerAccessIntrospection");
    }
    
    public ExternalJavaFileScanner getExternalJavaFileScanner() {
        return installerAccess.getExternalJavaFileScanner();
    }
    
    /**
     * Set the dump product tree mode
     * @param dump
     */
    public void setDumpProductTreeMode(boolean dump) throws IllegalAccessException {
        throw new IllegalAccessException("Cannot set setDumpProductTreeMode from InstallerAccessIntrospection");
    }
    
    public boolean getDumpProductTreeMode() {
        return installerAccess.getDumpProductTreeMode();
    }
    
    public void setInstallerServers2(InstallerServers2 is2) throws IllegalAccessException {
        throw new IllegalAccessException("Cannot set setInstallerServers2 from InstallerAccessIntrospection");
    }
    
    public InstallerServers2 getInstallerServers2() {
        return installerAccess.getInstallerServers2();
    }
    
    public void setValidatingImage(boolean validatingImage) throws IllegalAccessException {
        throw new IllegalAccessException("Cannot set setValidatingImage from InstallerAccessIntrospection");
    }

    public boolean getValidatingImage() {
        return installerAccess.getValidatingImage();
    }

    public boolean isValidatingImage() {
        return installerAccess.getValidatingImage();
    }

    /**
     * This wrapper always reports that no installation is running, and setInstalling is a no-op.
     */
    public boolean isInstalling() {
    	return false;
    }
    
    public void setInstalling(boolean isInstalling) {
    }

    public void addPanelModifiedListener(IInstallerPanel myPanel, GenericUpdateListener listener) {
        installerAccess.addPanelModifiedListener(myPanel, listener);
    }
    
    public void removePanelModifiedListener(GenericUpdateListener listener) {
        installerAccess.removePanelModifiedListener(listener);
    }

    public Map<String,GenericUpdateListener> getPanelModifiedListeners() {
        return installerAccess.getPanelModifiedListeners();
    }

    public void notifyPanelModifiedListeners() {
        installerAccess.notifyPanelModifiedListeners();
    }
    
    public void registerWindowsShortcut(WindowsShortcut shortcut, String[] products) {
        installerAccess.registerWindowsShortcut(shortcut, products);
    }
    
    /**
     * Unregister the shortcut from the ones known in {@link InstallerAccess}.
     * 
     * @param shortcut
     *        The shortcut to deregister.
     * @return true if the shortcut passed in is successfully removed.
     *         false otherwise
     */
    public boolean deregisterWindowsShortcut(WindowsShortcut shortcut) {
    	return installerAccess.deregisterWindowsShortcut(shortcut);
    }
    
    /**
     * Get registered shortcuts.
     * @return the registered shortcuts.
     */
    public List<WindowsShortcut> getRegisteredWindowsShortcuts() {
    	return installerAccess.getRegisteredWindowsShortcuts();
    }
    
    public List<String[]> getRegisteredWindowsShortcutProducts() {
        return installerAccess.getRegisteredWindowsShortcutProducts();
    }
    
    public void executeStartMenuBatch() {
        DMLog.debug(this, new String[] {"executeStartMenuBatch ()"});
        // Forwarded; the delegate runs the start menu batch, which the helper created in
        // initialize may feed.
        installerAccess.executeStartMenuBatch();
    }

    public boolean isDevelopmentServer() {
        return installerAccess.isDevelopmentServer();
    }
    
    public void setDevelopmentServer(boolean isDevelopmentServer) throws IllegalAccessException {
        throw new IllegalAccessException("Cannot set isDevelopmentServer from InstallerAccessLimited");
    }

    public static void main(String[] argv) {
        // Expects the install directory as the first argument and stops with a message when it is
        // missing or does not exist.
        if ( (argv == null) || (argv.length == 0) ) {
            System.out.println("Missing install dir argument, aborting");
            return;
        }

        File installDir = new File(argv[0]);
        if (!installDir.exists()) {
            System.out.print(argv[0]);
            System.out.println(" doesn't exist, aborting");
            return;
        }
        
        // The log file is placed inside the install directory, e.g. argument "X" gives "X" +
        // separator + "introspectLog.txt".
        StringBuilder debugLogSB = new StringBuilder();
        debugLogSB.append(argv[0]);
        debugLogSB.append(File.separator);
        debugLogSB.append("introspectLog.txt");
        DebugLog.setDebugLogFile(new File(debugLogSB.toString()));
        // The log file and level are set before construction so that the constructor's messages at
        // internal severity are written there.
        DebugLog.setDebugLevel(DebugLog.SEVERITY_INTERNAL);

        // Constructing the wrapper runs the full initialization, including product loading, JVM
        // paths and the optional environment manager.
        IInstallerAccess installerAccess = new InstallerAccessIntrospection(installDir);
        InstallerProductProps ipp  = installerAccess.getInstallerProductProps();
        // Prints each local product id on its own line; a null list prints nothing.
        String[] localProducts = ipp.getLocalProducts();
        if (localProducts != null) {
            for (int i = 0; i < localProducts.length; i++) {
                System.out.println(localProducts[i]);
            }
        }
        
        // On Windows, print the ID of the environment of the install dir
        if (DistManUtils.isAnyWindows()) {
            // Printed as is when no environment manager was obtained in initialize.
            int installerID = 1;

            System.out.println("Getting SAGEnvironmentManager -- WIR-7436...");
            ISAGEnvironmentManager envManager = installerAccess.getSAGEnvironmentManager();
            if (envManager != null) {
                ISAGEnvironment sagEnv = envManager.getEnvironment(installerAccess.getInstallDir());
                installerID = sagEnv.getID(); 
            }
            else {
                System.out.println("Problem: SAGEnvironmentManager is null");
            }
            System.out.println("ID is " + installerID);
        }
    }

    /**
     * Password setters throw and password getters return null or false, so this wrapper never
     * exposes a master password; clearMasterPassword alone is forwarded.
     */
    @Override
    public void setInstallerPasswordManager(InstallerPasswordManager installerPasswordManager) throws IllegalAccessException {
        throw new IllegalAccessException("Cannot set InstallerPasswordManager.");
    }

    @Override
    public void setMasterPassword(char[] masterPassword) throws IllegalAccessException {
        throw new IllegalAccessException("Cannot set master password");
    }

    @Override
    public char[] getMasterPassword() {
        return null;
    }

    @Override
    public InstallerPasswordManager getInstallerPasswordManager() {
        return null;
    }

    /**
     * Forwarded even though hasMasterPassword here always answers false.
     */
    @Override
    public void clearMasterPassword() throws IllegalAccessException {
        installerAccess.clearMasterPassword();
    }

    @Override
    public boolean hasMasterPassword() {
        return false;
    }

    @Override
    public boolean hasJre(String jvmVersion) {
		return installerAccess.hasJre(jvmVersion);
	}
    
    /**
     * Called by the shutdown hook registered in the constructor. It closes the class loader, then
     * deletes each entry of the temp files directory and the directory itself. Each entry is also
     * registered with deleteOnExit before the immediate delete. Only one level is removed, so a
     * non empty subdirectory keeps the directory from being deleted.
     */
    public void close() throws IOException {
        InstallerClassLoader icl = installerAccess.getInstallerClassLoader();
        if (icl != null) {
            icl.close();
        }
        TempFilesUtils tfu = installerAccess.getTempFilesUtils();
        // Skipped when there is no TempFilesUtils or it reports no temp directory.
        if (tfu != null && tfu.getTempFilesDir() != null) {
            File dir = tfu.getTempFilesDir();
            File[] files = dir.listFiles();
            if (files != null) {
                for (int i=0; i<files.length; i++) {
                    // deleteOnExit is registered before the immediate delete, so if the delete
                    // fails the JVM retries at exit.
                    files[i].deleteOnExit();
                    files[i].delete();
                }
            }
            dir.delete();
            dir.deleteOnExit();
        }
    }

    /**
     * Provisioning is always reported off, and setProvisioning ignores its argument.
     */
    @Override
    public boolean isProvisioning() {
        return false;
    }
    
    @Override
    public void setProvisioning(boolean isProvisioning) {
    }

    /**
     * Remote product props cannot be set, and the getter always returns null.
     */
    @Override
    public void setRemoteProductProps(String remoteProductProps) throws IllegalAccessException {
        throw new IllegalAccessException();
    }

    @Override
    public String getRemoteProductProps() {
        return null;
    }

    /**
     * The suite version is forwarded in both directions, with no restriction.
     */
    @Override
    public void setCurrentSuiteVersion(String suiteVersion) throws IllegalAccessException {
        installerAccess.setCurrentSuiteVersion(suiteVersion);
    }
    
    @Override
    public String getCurrentSuiteVersion() {
        return installerAccess.getCurrentSuiteVersion();
    }

    /**
     * @see IInstallerAccess#setStartMenuPropHelperFactory(IStartMenuPropertiesHelperFactory)
     */
    @Override
    public void setStartMenuPropHelperFactory(IStartMenuPropertiesHelperFactory factory) {
        // Forwarded, unlike the other factory setters, which throw; initialize registers this
        // factory directly on the delegate.
        installerAccess.setStartMenuPropHelperFactory(factory);
    }

    /**
     * @see IInstallerAccess#getStartMenuPropHelperFactory()
     */
    @Override
    public IStartMenuPropertiesHelperFactory getStartMenuPropHelperFactory() {
        return installerAccess.getStartMenuPropHelperFactory();
    }

    /**
     * @see IInstallerAccess#createStartMenuPropertiesHelper()
     */
    @Override
    public IStartMenuPropertiesHelper createStartMenuPropertiesHelper() {
        // Goes straight to the delegate's own create method rather than fetching the factory
        // first.
        return installerAccess.createStartMenuPropertiesHelper();
    }
    
    /**
     * @see IInstallerAccess#setDownloadStatistic(DownloadStatistic)
     */
    @Override
    public void setDownloadStatistic(DownloadStatistic downloadStatistic) {
        installerAccess.setDownloadStatistic(downloadStatistic);
    }
    
    /**
     * @see IInstallerAccess#getDownloadStatistic()
     */
    @Override
    public DownloadStatistic getDownloadStatistic() {
        return installerAccess.getDownloadStatistic();
    }
    
    /**
     * @see IInstallerAccess#setAdminPasswordSession(AdministratorPasswordSession)
     */
    @Override
    public void setAdminPasswordSession(AdministratorPasswordSession adminPasswordSession) throws IllegalAccessException {
        throw new IllegalAccessException("Cannot set administrator password session.");
    }

    /**
     * @see IInstallerAccess#getAdminPasswordSession()
     */
    @Override
    public AdministratorPasswordSession getAdminPasswordSession() {
        return null;
    }

    /**
     * @see IInstallerAccess#executeAdminPasswordProductScripts(Set, String, boolean, String)
     */
    @Override
    public void executeAdminPasswordProductScripts(Set<String> productCanonicalIds, String encryptedAdminPassword, boolean isChangeAdminPasswordAtFirstLogin, String encryptKey) {
        // Forwarded unchanged, while the admin password session itself cannot be set or read
        // through this wrapper.
        installerAccess.executeAdminPasswordProductScripts(productCanonicalIds, encryptedAdminPassword, isChangeAdminPasswordAtFirstLogin, encryptKey);
    }
}
