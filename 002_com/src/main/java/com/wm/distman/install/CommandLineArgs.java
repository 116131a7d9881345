/*
 * Parses the installer's argument array once into two maps keyed by switch name, then derives
 * script, image, proxy and message-bundle settings from them in the constructor. switches holds
 * one value per name and multiSwitches holds all values; most getters read switches on each call,
 * so setSwitch changes what they return. The script files, image mode, proxies and the 32-bit and
 * dummy flags are fixed in the constructor and change only through their own setters. The
 * constructor also stores itself as DistManUtils.cla, so a newer instance replaces an older one
 * there.
 */
package com.wm.distman.install;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The installer's command line.  Every switch "-name [value ...]" (or "--name") is kept
 * by its name without dashes: getSwitch returns its first value, "true" for a switch
 * without value, null when absent; getMultiSwitch returns all values of all its
 * occurrences.  The switches the installer core reads have getters and setters:
 * -installDir, -console, -language, -country, -debug/-debugLvl/-verbose, -debugFile,
 * -debugOut, -debugErr, -readScript/-writeScript/-editScript (-readUninstallScript,
 * -writeUninstallScript, -editUninstallScript when uninstalling; -readImageScript,
 * -writeImageScript), -readImage/-writeImage, -imagePlatform, -server, -proxyHost,
 * -proxyPort, -proxyUser, -proxyPass, -socksProxyHost, -socksProxyPort, -sslCert,
 * -sslPrivKey, -sslCaCert, -cacheImages, -testProp, -loadJar, -fakePlatform,
 * -install32bit, -skipDiskCheck, -forceExport, -dummyInstall, -showAll,
 * -updateManagerRepository, -bootstrapperVersion, -failFast, -scriptErrorInteract.
 */
public class CommandLineArgs
{
    /** true when -console is given */
    public boolean isConsoleInstall;
    /** image read or written, see isImageReaderInstall / isImageWriterInstall */
    public String imageFile;
    /** the client messages, for the picocli commands */
    public ResourceBundle rb;

    /**
     * False when built for uninstalling, which lets the uninstall script switches count in
     * scriptSwitch.
     */
    private boolean install;
    /**
     * Never null, because the constructor replaces a null array with an empty one.
     */
    private String[] argv;
    /**
     * The first value of each switch, or "true" when none was given; setSwitch edits only this
     * map.
     */
    private Map<String,String> switches = new HashMap<String,String>();
    /**
     * Every value of every occurrence, in order; a switch given without values maps to an empty
     * list, not to null.
     */
    private Map<String,List<String>> multiSwitches = new HashMap<String,List<String>>();

    private String silentFilename;
    private String recordFile;
    private boolean imageReaderInstall;
    private boolean imageWriterInstall;
    private boolean is32BitInstall;
    private boolean isDummyInstall;
    private boolean dockerCreateImage;
    private NetworkProxy httpProxy;
    private NetworkProxy socksProxy;
    private Path dockerfileSnippet;
    private Path dockerignore;

    public CommandLineArgs(String[] argv)
    {
        this(true, argv);
    }

    public CommandLineArgs(boolean install, String[] argv)
    {
        this.install = install;
        this.argv = argv == null ? new String[0] : argv;
        parse();
        // Makes this instance the one DistManUtils holds from here on.
        DistManUtils.cla = this;

        isConsoleInstall = getSwitch("console") != null;
        // The install switch wins, then the uninstall one (only when not installing), then the
        // image one.
        silentFilename = scriptSwitch("readScript", "readUninstallScript", "readImageScript");
        recordFile = scriptSwitch("writeScript", "writeUninstallScript", "writeImageScript");
        String edit = scriptSwitch("editScript", "editUninstallScript", null);
        // An edit script is both read and rewritten, so it overrides both the read and the write
        // file.
        if (edit != null) {
            silentFilename = edit;
            recordFile = edit;
        }
        // writeImage wins when both are given; a switch given without a path leaves imageFile as
        // "".
        if (getSwitch("writeImage") != null) {
            imageFile = value("writeImage");
            imageWriterInstall = true;
        } else if (getSwitch("readImage") != null) {
            imageFile = value("readImage");
            imageReaderInstall = true;
        }
        is32BitInstall = getSwitch("install32bit") != null;
        isDummyInstall = getSwitch("dummyInstall") != null;
        if (getSwitch("proxyHost") != null) {
            // A missing port falls back to DEFAULT_HTTP_PORT, while user and password may be null;
            // the SOCKS proxy below gets its port as given, possibly null.
            String port = getSwitch("proxyPort");
            httpProxy = new NetworkProxy(NetworkProxy.TYPE_HTTP, getSwitch("proxyHost"),
                port != null ? port : NetworkProxy.DEFAULT_HTTP_PORT, getSwitch("proxyUser"), getSwitch("proxyPass"));
        }
        if (getSwitch("socksProxyHost") != null) {
            socksProxy = new NetworkProxy(NetworkProxy.TYPE_SOCKS, getSwitch("socksProxyHost"), getSwitch("socksProxyPort"));
        }
        try {
            String language = getLanguage();
            String country = getCountry();
            // Without -language the JVM default locale is used and -country is ignored; with a
            // language but no country, the country is "".
            Locale locale = language == null ? Locale.getDefault() : new Locale(language, country == null ? "" : country);
            rb = ResourceBundle.getBundle("com.wm.distman.install.InstallerClientMessages", locale);
        } catch (MissingResourceException mre) {
            DebugLog.debug(DebugLog.SEVERITY_WARNING, "CLA> client messages not found: " + mre.getMessage());
        }
    }

    /** a switch name starts with "-" or "--"; the words up to the next switch are its values */
    private void parse()
    {
        String name = null;
        for (int i = 0; i < argv.length; i++) {
            String arg = argv[i];
            // Negative numbers and a lone "-" count as values, not switches: "-scriptErrorInteract
            // -1" stores "-1".
            if (arg.startsWith("-") && arg.length() > 1 && !arg.matches("-[0-9]+")) {
                // "--name" and "-name" map to the same key.
                name = arg.substring(arg.startsWith("--") ? 2 : 1);
                if (!multiSwitches.containsKey(name))
                    multiSwitches.put(name, new ArrayList<String>());
                // A repeated switch keeps its first value here, while later values are appended to
                // multiSwitches: "-a x -a y" gives getSwitch("a") = "x" and the list [x, y].
                if (!switches.containsKey(name))
                    switches.put(name, "true");
            } else if (name != null) {
                List<String> values = multiSwitches.get(name);
                // Only the first value seen for a name, across all its occurrences, replaces
                // "true"; "-a -a y" stores "y".
                if (values.isEmpty() && "true".equals(switches.get(name)))
                    switches.put(name, arg);
                values.add(arg);
            }
        }
    }

    /** first value of a switch, "" when it was given without one */
    private String value(String name)
    {
        List<String> values = multiSwitches.get(name);
        // Gives "" for both an unknown name and a switch without values.
        return values == null || values.isEmpty() ? "" : values.get(0);
    }

    private String scriptSwitch(String installName, String uninstallName, String imageName)
    {
        if (getSwitch(installName) != null)
            return value(installName);
        // Uninstall names are ignored while installing.
        if (!install && getSwitch(uninstallName) != null)
            return value(uninstallName);
        if (imageName != null && getSwitch(imageName) != null)
            return value(imageName);
        return null;
    }

    public String[] getArgv() { return argv; }

    public String getSwitch(String name) { return switches.get(name); }

    /** a null value removes the switch */
    public void setSwitch(String name, String value)
    {
        // Only getSwitch is affected; getMultiSwitch still returns the parsed values.
        if (value == null)
            switches.remove(name);
        else
            switches.put(name, value);
    }

    /** "no" counts as 0 and "yes" as -1 (as for -scriptErrorInteract), anything else not a number as -1 */
    public int getIntSwitch(String name)
    {
        String value = getSwitch(name);
        // "false" also gives 0, and case is ignored: "NO" gives 0.
        if ("no".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value))
            return 0;
        try {
            // An absent switch makes trim throw NullPointerException, caught here, so it gives -1,
            // as does "true" from a switch given without a value.
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /**
     * Returns the stored list itself, or null for an unknown name, so changes a caller makes to it
     * change this object.
     */
    public List getMultiSwitch(String name) { return multiSwitches.get(name); }

    public void addMultiSwitch(String name, String value)
    {
        List<String> values = multiSwitches.get(name);
        if (values == null) {
            values = new ArrayList<String>();
            multiSwitches.put(name, values);
        }
        values.add(value);
    }

    public void deleteMultiSwitch(String name) { multiSwitches.remove(name); }

    /**
     * List.remove removes only the first equal value.
     */
    public void deleteMultiSwitch(String name, String value)
    {
        List<String> values = multiSwitches.get(name);
        if (values != null)
            values.remove(value);
    }

    public boolean validateUserInputInteger(String text, int min, int max)
    {
        try {
            // Both bounds are inclusive, so "5" passes for 1 to 5; null or non-numeric text gives
            // false.
            int value = Integer.parseInt(text.trim());
            return value >= min && value <= max;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public String getInstallDir() { return getSwitch("installDir"); }

    public boolean isConsoleInstall() { return isConsoleInstall; }

    public String getLanguage() { return getSwitch("language"); }

    public String getCountry() { return getSwitch("country"); }

    /** -debugLvl or -debug (a level name or number), -verbose for everything; 15 (info) by default */
    public int getDebugLevel()
    {
        // -verbose overrides both level switches.
        if (getSwitch("verbose") != null)
            return DebugLog.SEVERITY_INTERNAL;
        int level = DebugLog.DEFAULT_SEVERITY;
        String[] names = { "debugLvl", "debug" };
        // debug is read after debugLvl, so a valid -debug value wins when both are set. "" and
        // "true" (a switch without a value) are skipped, and an invalid value is logged and leaves
        // the earlier level.
        for (int i = 0; i < names.length; i++) {
            String value = getSwitch(names[i]);
            if (value == null || value.equals("") || value.equals("true"))
                continue;
            try {
                level = DebugLog.getSeverityFromString(value);
            } catch (NumberFormatException nfe) {
                DebugLog.debug(DebugLog.SEVERITY_WARNING, "CLA> ignoring -" + names[i] + " " + value);
            }
        }
        return level;
    }

    public boolean getDebugOut() { return getSwitch("debugOut") != null; }

    /**
     * Any -debug switch, with or without a level, also turns this on.
     */
    public boolean getDebugErr() { return getSwitch("debug") != null || getSwitch("debugErr") != null; }

    public String getDebugFile() { return getSwitch("debugFile"); }

    public String getSilentFilename() { return silentFilename; }

    public void setSilentFilename(String silentFilename) { this.silentFilename = silentFilename; }

    public String getRecordFile() { return recordFile; }

    public void setRecordFile(String recordFile) { this.recordFile = recordFile; }

    public boolean isWriteScript() { return recordFile != null; }

    /**
     * True only when the switch is present and reads as 0, that is "no", "false" or "0"; "yes" or
     * any other non-number reads as -1.
     */
    public boolean isScriptErrorExit() { return getSwitch("scriptErrorInteract") != null && getIntSwitch("scriptErrorInteract") == 0; }

    /**
     * Passing false removes the switch; setScriptErrorSeconds instead stores a count, which means
     * exit only when it is 0.
     */
    public void setScriptErrorExit(boolean scriptErrorExit) { setSwitch("scriptErrorInteract", scriptErrorExit ? "no" : null); }

    public void setScriptErrorSeconds(int seconds) { setSwitch("scriptErrorInteract", String.valueOf(seconds)); }

    public String getImageFile() { return imageFile; }

    public void setImageFile(String imageFile) { this.imageFile = imageFile; }

    public boolean isImageReaderInstall() { return imageReaderInstall; }

    public void setImageReaderInstall(boolean imageReaderInstall) { this.imageReaderInstall = imageReaderInstall; }

    public boolean isImageWriterInstall() { return imageWriterInstall; }

    public void setImageWriterInstall(boolean imageWriterInstall) { this.imageWriterInstall = imageWriterInstall; }

    public String getImagePlatform() { return getSwitch("imagePlatform"); }

    public void setImagePlatform(String imagePlatform) { setSwitch("imagePlatform", imagePlatform); }

    public String getCacheImages() { return getSwitch("cacheImages"); }

    public void setCacheImages(String cacheImages) { setSwitch("cacheImages", cacheImages); }

    public String getURLBase() { return getSwitch("server"); }

    public void setURLBase(String urlBase) { setSwitch("server", urlBase); }

    public NetworkProxy getHttpProxy() { return httpProxy; }

    public void setHttpProxy(NetworkProxy httpProxy) { this.httpProxy = httpProxy; }

    public NetworkProxy getSocksProxy() { return socksProxy; }

    public void setSocksProxy(NetworkProxy socksProxy) { this.socksProxy = socksProxy; }

    public String getSSLCert() { return getSwitch("sslCert"); }

    public String getSSLPrivKey() { return getSwitch("sslPrivKey"); }

    public String getSSLCaCert() { return getSwitch("sslCaCert"); }

    public String getTestProp() { return getSwitch("testProp"); }

    public String getLoadJar() { return getSwitch("loadJar"); }

    public void setLoadJar(String loadJar) { setSwitch("loadJar", loadJar); }

    public String getFakePlatform() { return getSwitch("fakePlatform"); }

    public void setFakePlatform(String fakePlatform) { setSwitch("fakePlatform", fakePlatform); }

    public boolean is32BitInstall() { return is32BitInstall; }

    public void set32BitInstall(boolean is32BitInstall) { this.is32BitInstall = is32BitInstall; }

    public boolean getSkipDiskCheck() { return getSwitch("skipDiskCheck") != null; }

    public boolean isForceExport() { return getSwitch("forceExport") != null; }

    public boolean isDummyInstall() { return isDummyInstall; }

    public void setIsDummyInstall(boolean isDummyInstall) { this.isDummyInstall = isDummyInstall; }

    public boolean isShowAll() { return getSwitch("showAll") != null; }

    public String getUpdateManagerRepository() { return getSwitch("updateManagerRepository"); }

    public void setUpdateManagerRepository(String repository) { setSwitch("updateManagerRepository", repository); }

    public String getBootstraperVersion() { return getSwitch("bootstrapperVersion"); }

    public String getFixes() { return getSwitch("fixes"); }

    public void setFixes(String fixes) { setSwitch("fixes", fixes); }

    public String getProducts() { return getSwitch("products"); }

    public void setProducts(String products) { setSwitch("products", products); }

    public void setAdminPassword(String adminPassword) { setSwitch("adminPassword", adminPassword); }

    public boolean isFailFast() { return getSwitch("failFast") != null; }

    /**
     * Passing false removes the switch, because isFailFast only tests whether it is present.
     */
    public void setFailFast(boolean failFast) { setSwitch("failFast", failFast ? "true" : null); }

    public boolean isDockeCreateImage() { return dockerCreateImage; }

    public void setDockerCreateImage(boolean dockerCreateImage) { this.dockerCreateImage = dockerCreateImage; }

    public String getDockerImageName() { return getSwitch("dockerImageName"); }

    public void setDockerImageName(String name) { setSwitch("dockerImageName", name); }

    public String getDockerBaseImage() { return getSwitch("dockerBaseImage"); }

    public void setDockerBaseImage(String image) { setSwitch("dockerBaseImage", image); }

    public String getDockerRegistryUser() { return getSwitch("dockerRegistryUser"); }

    public void setDockerRegistryUser(String user) { setSwitch("dockerRegistryUser", user); }

    public String getDockerRegistryPwd() { return getSwitch("dockerRegistryPwd"); }

    public void setDockerRegistryPwd(String pwd) { setSwitch("dockerRegistryPwd", pwd); }

    public String getDockerImageUser() { return getSwitch("dockerImageUser"); }

    public void setDockerImageUser(String user) { setSwitch("dockerImageUser", user); }

    public String getDockerImagePermissions() { return getSwitch("dockerImagePermissions"); }

    public void setDockerImagePermissions(String permissions) { setSwitch("dockerImagePermissions", permissions); }

    public String getConfiguration() { return getSwitch("configuration"); }

    public void setConfiguration(String configuration) { setSwitch("configuration", configuration); }

    public Path getDockerfileSnippet() { return dockerfileSnippet; }

    public void setDockerfileSnippet(Path dockerfileSnippet) { this.dockerfileSnippet = dockerfileSnippet; }

    public Path getDockerignore() { return dockerignore; }

    public void setDockerignore(Path dockerignore) { this.dockerignore = dockerignore; }
}
