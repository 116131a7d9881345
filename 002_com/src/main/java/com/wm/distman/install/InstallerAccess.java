/*
 * Holds the shared state of an install or uninstall run and exposes it through IInstallerAccess:
 * UI widgets, mode flags, helper factories, collaborators handed in by other code, and a
 * string-keyed store of install variables. Install variables go through setInstallVar into three
 * parallel tables (value, permission, primitive marker) and come back through getInstallVar, whose
 * lookup also resolves the per-source install directory. A feature check consults a built-in name
 * set first, then prefixes registered with setFeatureEnabled, and last a server-side class loaded
 * reflectively through the installer class loader. JVM locations are kept per JVM version and
 * resolved against the default version and the install directory, so those and the command line
 * arguments should be set before such lookups.
 */
package com.wm.distman.install;

import com.zallador.installer.docker.DockerProgressPanel;
import com.zallador.installer.fixes.tree.FixTreePanel;
import com.zallador.installer.fixes.tree.IFixTree;
import com.zallador.installer.updatemanager.DownloadUMResult;
import com.zallador.installer.updatemanager.UpdatesInstallationSession;
import com.zallador.installer.utils.AdministratorPasswordUtil;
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
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.CompletionService;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;

/**
   Implement a set of "hooks" for the installer to access various
   aspects of the installer system
*/

public class InstallerAccess implements IInstallerAccess
{
  /**
   * Creates every table and list the other methods rely on, so no collection field is null after
   * construction; collaborators such as the class loader, product props, command line args and
   * DSConnect stay null until their setters run, and several methods return null or false while
   * they are.
   */
  public InstallerAccess() {
    hashtable = new Hashtable();
    permHash = new Hashtable();
    primitiveHash = new Hashtable();
    installerErrors = new Vector();
    exitListeners = new Vector();
    cancelListeners = new Vector();
    installJVMDirHash = new Hashtable();
    installJVMBinDirHash = new Hashtable();
    installJVMBinHash = new Hashtable();
    installJVMVerHash = new Hashtable();
    deleteFiles = new Vector();
    locationOverrideHash = new Hashtable();
    genericListenersHash = new Hashtable();
    defaultJVMVersionConfigured = false;
    pu = null;
    featureMap = new HashMap();
    panelModifiedListenersMap = new HashMap();
    dumpProductTree = false;
    validatingImage = false;
    windowsShortcutsList = new ArrayList();
    windowsShortcutProductsList = new ArrayList();
    isDevelopmentServer = false;
    isProvisioning = false;
  }

  /**
   * Selectors for getInstallJVM that pick which per-version table is read; any value other than 0,
   * 1 or 2 reads the version table.
   */
  private final int JVM_GET_DIR = 0;
  private final int JVM_GET_BINDIR = 1;
  private final int JVM_GET_BIN = 2;
  private final int JVM_GET_VER = 3;

  protected DMPanel panel = null;
  protected DMPanel titlePanel = null;
  protected DMProgressBar progressBar = null;
  protected ConsoleProgressBar consoleProgressBar = null;
  protected DMButton nextButton = null;
  protected DMButton prevButton = null;
  protected DMButton restoreDefaultsButton = null;
  protected DMButton finishButton = null;
  protected DMButton cancelButton = null;
  protected DMLabel bannerLabel = null;
  protected DMLabel footerLabel = null;
  /**
   * Install variable values keyed by the variable name, or by "classLoaderHash,name" when the
   * value's class came from a non-bootstrap class loader.
   */
  protected Hashtable hashtable = null;
  /**
   * Permission stored beside each key of hashtable, under the same full key; perms reads it back
   * and reports 0 for keys never stored.
   */
  protected Hashtable permHash = null;
  private DSConnect dsc = null;
  protected InstallerClassLoader installerClassLoader = null;
  protected InstallerPanelManager installerPanelManager = null;
  protected InstallerProductProps ipp = null;
  protected boolean silentInstall = false;
  protected boolean nonDefaultLocale = false;
  protected boolean scriptInstall = false;
  private boolean writeImageScriptInstall = false;
  protected boolean consoleInstall = false;
  protected boolean advancedInstall = false;
  protected boolean overwriteInstall = false;
  protected boolean isImageWriterInstall = false;
  protected boolean isImageReaderInstall = false;
  protected InstallImageWriter installImageWriter = null;
  protected InstallImageReader installImageReader = null;
  protected boolean isInstaller = false;
  protected boolean isFullUninstall = false;
  protected boolean isRevertLaunchInstall = false;
  protected boolean isRevertInstall = false;
  protected String encryptionLevel = null;
  protected IFileHelperFactory fileHelperFactory = null;
  protected IWindowsHelperFactory windowsHelperFactory = null;
  protected INetworkHelperFactory networkHelperFactory = null;
  protected IRegistryHelperFactory registryHelperFactory = null;
  protected IServiceHelperFactory serviceHelperFactory = null;
  protected IRCHelperFactory rCHelperFactory = null;
  protected IStartMenuHelperFactory startMenuHelperFactory = null;
  protected ILPUtilHelperFactory lpUtilHelperFactory = null;
  protected IStartMenuPropertiesHelperFactory startMenuPropHelperFactory = null;
  protected SilentInstallManager silentInstallManager = null;
  protected Locale locale = null;
  protected String imagePlatform = null;
  protected Vector installerErrors = null;
  protected Vector exitListeners = null;
  protected Vector cancelListeners = null;
  /**
   * Last bundle handed out and the locale it was loaded for; a request for the same locale returns
   * the cached bundle without another lookup.
   */
  protected ResourceBundle cachedDefaultResourceBundle = null;
  protected Locale cachedDefaultResourceBundleLocale = null;
  protected ResourceBundle cachedClientResourceBundle = null;
  protected Locale cachedClientResourceBundleLocale = null;
  protected InstallerPersist installerPersist = null;
  protected boolean isDummyInstall, is64BitJVM, is64BitJVMRequest;
  protected String registryKey;
  /**
   * JVM directory, bin directory, binary and internal version, each keyed by a JVM version string
   * such as "1.6".
   */
  protected Hashtable installJVMDirHash, installJVMBinDirHash, installJVMBinHash, installJVMVerHash;
  private String defaultJVMVersion;
  /**
   * True only after setDefaultJVMVersion got a non-null value; while false, getDefaultJVMVersion
   * works the version out again on every call.
   */
  private boolean defaultJVMVersionConfigured;
  protected String installerClientVersion, installerServerVersion;
  protected Set featureSet;
  /**
   * Feature names registered through setFeatureEnabled, grouped by prefix; the null key holds the
   * set used for names without a prefix.
   */
  private Map<String, Set<String>> featureMap;
  protected Vector jniFilesVector;
  private Vector deleteFiles;
  private String installerBranding;
  /**
   * Marks that getInstallerBranding has run, so a null installerBranding is cached as well as a
   * found one.
   */
  private boolean installerBrandingCalculated;
  private boolean skipDiskCheck = false;
  private IFileSaveManager iFileSaveManager;
  private ISudoActionsManager iSudoActionsManager;
  private SilentDialogTerminator sdt;  
  /**
   * Keyed by the variable object as passed to setInstallVar, not by the prefixed key; TRUE means
   * the last non-null value had a bootstrap class, FALSE a class from another loader.
   */
  Hashtable primitiveHash;
  private DownloadStats downloadStats;
  /**
   * Path overrides per standard location label, filled by setStandardLocation and checked first by
   * getStandardLocation.
   */
  private Hashtable locationOverrideHash;
  private ISAGEnvironmentManager iSagEnvironmentManager;
  private ChecksumTracker checksumTracker;
  private Hashtable genericListenersHash;
  private ExternalJavaFileScanner ejfs;
  private String hostName;
  private CommandLineArgs cla;
  /**
   * Optional progress updater; getProgressUpdater covers the case where none was set.
   */
  private ProgressUpdater pu;
  private TempFilesUtils tfu;
  
  private boolean dumpProductTree;
  
  public InstallerAccess(Properties props) {
      this();
  }

  public void setPanel(DMPanel panel) {
    this.panel = panel;
  }

  public DMPanel getPanel() {
    return panel;
  }

  public void setProgressBar(DMProgressBar progressBar) {
    this.progressBar = progressBar;
  }

  public DMProgressBar getProgressBar() {
    return progressBar;
  }

  public void setConsoleProgressBar(ConsoleProgressBar progressBar) {
    this.consoleProgressBar = progressBar;
  }

  public ConsoleProgressBar getConsoleProgressBar() {
    return consoleProgressBar;
  }

  public void setNextButton(DMButton nextButton) {
    this.nextButton = nextButton;
  }

  public DMButton getNextButton() {
    return nextButton;
  }

  public void setRestoreDefaultsButton(DMButton restoreDefaultsButton) {
    this.restoreDefaultsButton = restoreDefaultsButton;
  }

  public DMButton getRestoreDefaultsButton() {
    return restoreDefaultsButton;
  }

  public DMButton getPrevButton() {
    return prevButton;
  }

  public void setFinishButton(DMButton finishButton) {
    this.finishButton = finishButton;
  }

  public DMButton getFinishButton() {
    return finishButton;
  }

  public void setCancelButton(DMButton cancelButton) {
    this.cancelButton = cancelButton;
  }

  public DMButton getCancelButton() {
    return cancelButton;
  }

  public void setBannerLabel(DMLabel bannerLabel) {
    this.bannerLabel = bannerLabel;
  }

  public DMLabel getBannerLabel() {
    return bannerLabel;
  }

  public void setPrevButton(DMButton prevButton) {
    this.prevButton = prevButton;
  }

  public void setFooterLabel(DMLabel footerLabel) {
    this.footerLabel = footerLabel;
  }

  public DMLabel getFooterLabel() {
    return footerLabel;
  }

  /**
   * Builds a borderless, transparent button showing spin_blank.png from the icons folder under
   * this class's package path, for example "/com/wm/distman/install/icons/spin_blank.png". The
   * image is loaded through the class loader held by the static DistMan.installerAccess, not this
   * instance's, so that static instance must already be set up.
   */
  public DMButton makeSpinnerButton() {
    StringBuilder sbIconPath = new StringBuilder();
    sbIconPath.append('/').append(
      getClass().getPackage().getName().replace('.', '/'));
    sbIconPath.append("/icons/spin_blank.png");

    ImageIcon imageIcon = DistManUtils.loadImage(
      DistMan.installerAccess.getInstallerClassLoader(),
      sbIconPath.toString());
    DMButton button = new DMButton(imageIcon);
    button.setFocusPainted(false);
    button.setBorder(BorderFactory.createEmptyBorder());
    button.setContentAreaFilled(false);
    button.setName("spinnerImageButton");
    return button;
  }

  /**
   * Stores with permission 0; a null val removes the plain entry.
   */
  public void setInstallVar(Object var, Object val) {
      setInstallVar(var, val, 0);
  }
    
  /**
   * Only keys whose class has no class loader (bootstrap types such as String) are accepted; any
   * other key is dropped without a message. Values of bootstrap types are stored under the plain
   * name and marked TRUE in primitiveHash. Values of other types go under "hash,name", where hash
   * is the hash code of the value's class loader, and are marked FALSE. For example
   * setInstallVar("x", "a") writes key "x", while a value whose loader hash is 42 writes key
   * "42,x".
   */
  public void setInstallVar(Object var, Object val, int perms)
  {
    if (var == null) return;
    ClassLoader cL = var.getClass().getClassLoader();
    if (cL != null) {
        return;
    }
    if (notPassword(var)) {
    }
    // A null value clears only the plain key; an entry stored for the same name under a class
    // loader prefix stays in place.
    if (val == null) {
      setInstallVar(null, var, null, perms);
    } else {
      cL = val.getClass().getClassLoader();
      if (cL == null) {
        setInstallVar(null, var, val, perms);
        // remember that this var was set with a primitive value, so that
        // getInstallVar can tell it apart from a value stored under a
        // classloader hash key
        primitiveHash.put(var, Boolean.TRUE);
      } else {

        primitiveHash.put(var, Boolean.FALSE);
        // values whose class comes from a non-system class loader are
        // stored under that class loader's hash code
        setInstallVar(Integer.toString(cL.hashCode()), var, val, perms);
      }
    }
  }

  /**
   * Builds the final key from the name (toString for non-strings) plus the optional "hash,"
   * prefix. A null value removes the key from all three tables; otherwise value and permission are
   * stored, and primitiveHash is left to the two-argument form that called this one.
   */
  public void setInstallVar(String classLoaderHash, Object var, Object val, int perms)
  {
    String varKey = null;
    if (var instanceof String) varKey = (String) var;
    else varKey = var.toString();
    if (classLoaderHash != null) varKey = classLoaderHash + "," + varKey;
    if (notPassword(varKey)) {
    }
    if (val == null) {
      if (hashtable.containsKey(varKey)) {
        hashtable.remove(varKey);
      }
      if (permHash.containsKey(varKey)) {
          permHash.remove(varKey);
      }
      if (primitiveHash.containsKey(varKey)) {
          primitiveHash.remove(varKey);
      }
    } else {
      if(notPassword(varKey)) {
      }

      hashtable.put(varKey, val);
      permHash.put(varKey, perms);
      
    }
  }

  /**
   * Namespaces the variable by the package of refClass, so class com.a.B with var "v" uses the key
   * "com.a.v"; a null refClass keeps the plain name and a null var is ignored.
   */
  public void setPkgInstallVar(Class refClass, String var, String val) {
      var = calcPkgInstallVar(refClass, var); // adds pkg name to front of var if refclass is not null
      if (var == null) return;
      setInstallVar(var, val);
  }
  
  /**
   * Reads the key built by setPkgInstallVar; the cast assumes a String was stored there.
   */
  public String getPkgInstallVar(Class refClass, String var)
  {
      var = calcPkgInstallVar(refClass, var); 
      if (var == null) return null;
      return (String) getInstallVar(var);
  }
  
  private String calcPkgInstallVar(Class refClass, String var)
  {
      if (var == null) return null;
      StringBuilder sb = new StringBuilder();
      if (refClass != null) {
          String pkgName = refClass.getPackage().getName();
          sb.append(pkgName).append(".").append(var);
      } else sb.append(var);
      return sb.toString();
  }

  /**
   * With an installer class loader, the name is first looked up under that loader's hash prefix,
   * so values set from that loader take precedence. On a miss it falls back to the plain key,
   * unless primitiveHash records that the last value set for this name was not a bootstrap type;
   * then null is returned. Without an installer class loader only the plain key is read.
   */
  public Object getInstallVar(Object var)
  {
      InstallerClassLoader iCL = getInstallerClassLoader();
      if (iCL == null)  {
          return getInstallVar(null, var);
      } else {
          Object retVal = getInstallVar(Integer.toString(iCL.hashCode()), var);
          if (retVal == null) {
              Boolean bool = (Boolean) primitiveHash.get(var);
              if (bool != null && bool == false) return null;
              retVal = getInstallVar(null, var);
              if (notPassword(var)) {
              }
              return retVal;
          } else return retVal;
      }
  }
  
  /**
   * Reads the key directly except for the plain install directory key. A value stored directly
   * under that key wins. Otherwise, when directories are mapped per source (see
   * isMappedInstallDir), the lookup is redirected to that key with installDirKey appended. Every
   * other key is read straight from hashtable.
   */
  public Object getInstallVar(String classLoaderHash, Object var) 
  {
    if (var == null) return null;
    String varKey = null;
    if (var instanceof String) varKey = (String) var;
    else varKey = var.toString();
    if (classLoaderHash != null) varKey = classLoaderHash + "," + varKey;
    // Only the exact unprefixed key triggers the redirect; with a class loader prefix the key no
    // longer matches and a plain read happens.
    if (varKey.equals("com/wm/distman/custominstall/installDir")) {
        String plainInstallDir = (String) hashtable.get(varKey);
        if (plainInstallDir != null) return plainInstallDir;
        if (isMappedInstallDir()) {
            String installDirKey = installDirKey();
            // Goes back through the one-argument lookup, so the class-loader-prefixed form of the
            // mapped key is tried first as well.
            return getInstallVar("com/wm/distman/custominstall/installDir/" + installDirKey);
        }
    }
    if (notPassword(varKey)) {
    }
    return hashtable.get(varKey);
  }

  /**
   * Uses the same store as setInstallVar with permission 0; hasLocalStorage reports false, and no
   * separate local table exists.
   */
  public void setLocalInstallVar(Object var, Object val)
  {
      setInstallVar(var, val, 0);
  }

  public Object getLocalInstallVar(Object var)
  {
      return getInstallVar(var);
  }

  public void setDSConnect2(IDSConnect dsc) {
  }

  /**
   * Returns null whatever setDSConnect2 received; the connection given to setDSConnect is
   * available from getDSConnect.
   */
  public IDSConnect getDSConnect2() {
      return null;
  }

  public DSConnect getDSConnect() {
      return dsc;
  }

  public void setInstallerClassLoader(InstallerClassLoader installerClassLoader)
  {
    this.installerClassLoader = installerClassLoader;
  }

  public void setDebugLogFileWriter(FileWriter fileWriter) {
      // no-op: the debug log writer is managed by DebugLog
  }

  public FileWriter getDebugLogFileWriter() {
      return DebugLog.getDebugLogFileWriter();
  }

  public void setDebugLogFile(File debugFile) {
      // no-op: the debug log file is managed by DebugLog
  }

  public File getDebugLogFile() {
      return DebugLog.getDebugLogFile();
  }

  public File[] getDebugLogFiles() {
      return DebugLog.getDebugLogFiles();
  }
  
  public InstallerClassLoader getInstallerClassLoader() {
    return installerClassLoader;
  }

  public void setInstallerPanelManager(InstallerPanelManager installerPanelManager) {
    this.installerPanelManager = installerPanelManager;
  }

  public InstallerPanelManager getInstallerPanelManager() {
    return installerPanelManager;
  }

  public void setInstallerProductProps(InstallerProductProps ipp) {
    this.ipp = ipp;
  }

  public InstallerProductProps getInstallerProductProps() {
    return getInstallerProductProps(false);
  }

  /**
   * With reload true, builds a fresh InstallerProductProps, initializes it from this instance and
   * replaces the held one, so later plain calls see the new object; otherwise returns the held
   * object, which stays null until set.
   */
  public InstallerProductProps getInstallerProductProps(boolean reload) {
      if (reload) {
          InstallerProductProps ipp = new InstallerProductProps();
          ipp.initInstallerProductProps(this);
          this.ipp = ipp;
      }
      return this.ipp;
  }

  public Locale getLocale()
  {
      return locale;
  }

  /**
   * Marks the locale as explicitly chosen, so grabLocaleForBundle returns it instead of the
   * machine default from then on, even if null was passed.
   */
  public void setLocale(Locale locale)
  {
      this.locale = locale;
      nonDefaultLocale = true;
  }

  public String getImagePlatform()
  {
      return imagePlatform;
  }

  public void setImagePlatform(String imagePlatform)
  {
      this.imagePlatform = imagePlatform;
  }

  public boolean isNonDefaultLocale()
  {
      return nonDefaultLocale;
  }

  /**
   * When no platform was recorded the image counts as the default; otherwise the recorded platform
   * must equal DistManUtils.pkgString exactly.
   */
  public boolean isDefaultImagePlatform() {
      if (imagePlatform == null) return true;
      DebugLog.println("IA> isDefaultImagePlatform?");
      DebugLog.println("IA> pkgString is " + DistManUtils.pkgString());
      DebugLog.println("IA> imagePlatform is " + imagePlatform);
      return DistManUtils.pkgString().equals(imagePlatform);
  }

  public void setScriptInstall(boolean scriptInstall)
  {
      this.scriptInstall = scriptInstall;
  }

  /**
   * A run that writes an image script also counts as a script install.
   */
  public boolean isScriptInstall()
  {
    return scriptInstall || isWriteImageScriptInstall();
  }
  
  public void setWriteImageScriptInstall(boolean writeImageScriptInstall) 
  {
      this.writeImageScriptInstall = writeImageScriptInstall;
  }
  
  public boolean isWriteImageScriptInstall()
  {
      return writeImageScriptInstall;
  }

  /**
   * Tells whether values come from a script (reading) or go to one (writing): a silent install
   * qualifies when reading, a script install when writing. An edit-script run, where script and
   * silent are both set, counts as neither, so silent=true with script=true gives false in both
   * directions.
   */
  public boolean isScriptedInstall(boolean reading)
  {
      if (isEditScriptInstall()) return false;
      if (reading && isSilentInstall()) return true;
      if (!reading && isScriptInstall()) return true;
      return false;
  }

  public void setEditScriptInstall(boolean editScriptInstall)
      throws IllegalAccessException
  {
  }

  /**
   * Derived rather than stored: setEditScriptInstall changes nothing, and the mode comes from
   * setting both the script and the silent flags.
   */
  public boolean isEditScriptInstall()
  {
    return isScriptInstall() && isSilentInstall();
  }

  public void setSilentInstall(boolean silentInstall)
  {
      this.silentInstall = silentInstall;
  }

  public boolean getSilentInstall() {
      return silentInstall;
  }

  public boolean isSilentInstall()
  {
      return silentInstall;
  }

  /**
   * Logs this instance's identity on every set and get, so the debug log shows which object holds
   * the manager.
   */
  public void setSilentInstallManager(SilentInstallManager silentInstallManager) throws IllegalAccessException {
      DebugLog.println("IA> I am : " + this);
      DebugLog.println("IA> set silentinstallmanager to " + silentInstallManager);
      this.silentInstallManager = silentInstallManager;
  }

  public SilentInstallManager getSilentInstallManager() {
      DebugLog.println("IA> I am : " + this);
      DebugLog.println("IA> get silentinstallmanager, return : " + silentInstallManager);
      return silentInstallManager;
  }

  public void setOverwriteInstall(boolean overwriteInstall)
  {
      this.overwriteInstall = overwriteInstall;
  }

  public boolean isOverwriteInstall()
  {
    return overwriteInstall;
  }

  public void setAdvancedInstall(boolean advancedInstall)
  {
      this.advancedInstall = advancedInstall;
  }

  public boolean isAdvancedInstall()
  {
      return advancedInstall;
  }

  public void setConsoleInstall(boolean consoleInstall)
  {
      this.consoleInstall = consoleInstall;
  }

  public boolean getConsoleInstall() {
      return consoleInstall;
  }

  public boolean isConsoleInstall()
  {
    return consoleInstall;
  }

  public void setInstaller(boolean isInstaller)
  {
      this.isInstaller = isInstaller;
  }

  public boolean getInstaller() {
      return isInstaller;
  }

  public boolean isInstaller()
  {
      return isInstaller;
  }

  public void setFullUninstall(boolean isFullUninstall)
  {
      this.isFullUninstall = isFullUninstall;
  }
  
  /**
   * Computed from the product properties instead of a stored flag. An installer run is never a
   * full uninstall. Otherwise the run is full when no local products are listed or when every
   * local product is enabled in ipp, and the first product that is not enabled makes it partial.
   * ipp must be set before this is called outside an installer run.
   */
  public boolean getFullUninstall() {
      if (isInstaller()) return false;
      String[] localProducts = ipp.getLocalProducts();
      if (localProducts == null) return true;
      for (int i = 0; i < localProducts.length; i++) {
          if (!ipp.productIsEnabled(localProducts[i])) {
              ClientLog.println("IA> getFullUninstall, not full uninstall because this product is not going to be uninstalled: " + localProducts[i]);
              return false;
          }
      }
      ClientLog.println("IA> getFullUninstall: yes");
      return true;
  }

  public boolean isFullUninstall() {
      return getFullUninstall();
  }
  
  public void setImageWriterInstall(boolean isImageWriterInstall)
  {
      this.isImageWriterInstall = isImageWriterInstall;
  }

  /**
   * Unlike isImageWriterInstall, this also reports true for a run that writes an image script.
   */
  public boolean getImageWriterInstall()
  {
      return isImageWriterInstall || isWriteImageScriptInstall();
  }

  public boolean isImageWriterInstall()
  {
    return isImageWriterInstall;
  }

  public void setInstallImageWriter(InstallImageWriter installImageWriter)
  {
    this.installImageWriter = installImageWriter;
  }

  public InstallImageWriter getInstallImageWriter()
  {
    return installImageWriter;
  }

  public void setNoInstallDir(boolean isNoInstallDir) {}

  public boolean isNoInstallDir() {
      // no install dir when writing an image or an image script,
      // or when none has been set
      return isImageWriterInstall() || isWriteImageScriptInstall() || getInstallDir() == null;
  }

  public boolean getNoInstallDir() {
      return isNoInstallDir();
  }
    
 public void setImageReaderInstall(boolean isImageReaderInstall)
  {
      this.isImageReaderInstall = isImageReaderInstall;
  }

  public boolean getImageReaderInstall()
  {
    return isImageReaderInstall;
  }

  public boolean isImageReaderInstall()
  {
    return isImageReaderInstall;
  }

  public void setInstallImageReader(InstallImageReader installImageReader)
  {
    this.installImageReader = installImageReader;
  }

  public InstallImageReader getInstallImageReader()
  {
    return installImageReader;
  }

  public boolean getRevertLaunchInstall() {
      return isRevertLaunchInstall;
  }

  public boolean isRevertLaunchInstall() {
    return isRevertLaunchInstall;
  }

  public void setRevertLaunchInstall(boolean isRevertLaunchInstall) {
    this.isRevertLaunchInstall = isRevertLaunchInstall;
  }

  public boolean getRevertInstall() {
      return isRevertInstall;
  }

  public boolean isRevertInstall() {
    return isRevertInstall;
  }

  public void setRevertInstall(boolean isRevertInstall) {
    this.isRevertInstall = isRevertInstall;
  }

  public void setEncryptionLevel(String encryptionLevel)
  {
    this.encryptionLevel = encryptionLevel;
  }

  public String getEncryptionLevel()
  {
      return encryptionLevel;
  }

  public void setFileHelperFactory(IFileHelperFactory fileHelperFactory)
  {
    this.fileHelperFactory = fileHelperFactory;
  }

  public IFileHelperFactory getFileHelperFactory()
  {
    return fileHelperFactory;
  }

  public IFileHelper createFileHelper(File file)
  {
    if (fileHelperFactory == null) return null;
    return fileHelperFactory.createFileHelper(file);
  }

  public void setWindowsHelperFactory(IWindowsHelperFactory windowsHelperFactory)
  {
    this.windowsHelperFactory = windowsHelperFactory;
  }

  public IWindowsHelperFactory getWindowsHelperFactory()
  {
    return windowsHelperFactory;
  }

  public IWindowsHelper createWindowsHelper()
  {
    if (windowsHelperFactory == null) return null;
    return windowsHelperFactory.createWindowsHelper();
  }

  public void setNetworkHelperFactory(INetworkHelperFactory networkHelperFactory)
  {
    this.networkHelperFactory = networkHelperFactory;
  }

  public INetworkHelperFactory getNetworkHelperFactory()
  {
    return networkHelperFactory;
  }

  public INetworkHelper createNetworkHelper()
  {
    if (networkHelperFactory == null) return null;
    return networkHelperFactory.createNetworkHelper();
  }
  
  /**
   * Install directories are kept per source only in a non-silent installer run after
   * DistManUtils.resourceBundle has been loaded; in every other case a single plain key is used.
   */
  boolean isMappedInstallDir() {
      if (isInstaller && DistManUtils.resourceBundle != null && !silentInstall) return true;
      return false;
  }
  
  /**
   * Names the source an install directory belongs to: "uninstall" outside an installer run, the
   * absolute path of the image file when reading an image, otherwise the DSConnect URL base, or
   * null while no connection is set. An image reader run needs installImageReader set, because its
   * image file is read without a check.
   */
  String installDirKey() {
      if (!isInstaller()) return "uninstall";
      if (isImageReaderInstall) {
          File imageReader = installImageReader.getImageFile();
          return imageReader.getAbsolutePath();
      }
      if (dsc == null) return null;
      return dsc.getURLBase();
  }
  
  /**
   * In mapped mode the path is canonicalized (Windows only) and stored with permission 1 under the
   * key suffixed with the source. The plain key is then cleared so that getInstallVar falls
   * through to the mapped value. In any other mode, or while the source key is null, the path is
   * stored under the plain key. With source key K the path lands under ".../installDir/K", so each
   * source keeps its own choice.
   */
  public void setInstallDir(String installDir) {
      String installDirKey = installDirKey();
      DebugLog.println("IA> setInstallDir installDirKey: " + installDirKey);
      if (isMappedInstallDir() && installDirKey != null) {
          installDir = canonicalizePath(installDir);
          ClientLog.println(new String[] { "IA> set installDir to ", installDir });
          setInstallVar("com/wm/distman/custominstall/installDir/" + installDirKey, installDir, 1);
          setInstallVar("com/wm/distman/custominstall/installDir", null);
      } else {
          setInstallVar("com/wm/distman/custominstall/installDir", installDir, 1);
      }
  }

  /**
   * An image writer run always gets "/". Otherwise the plain key, with its mapped redirect, comes
   * first, then the key for the current source, and the result is null when neither is set.
   */
  public String getInstallDir() {
      if (isImageWriterInstall) {
          ClientLog.println("IA> getInstallDir: image writer: return: /");
          return "/";
      }
      String baseInstallDir = (String) getInstallVar("com/wm/distman/custominstall/installDir");
      if (baseInstallDir != null) return baseInstallDir;
      String installDirKey = installDirKey();
      String installDir = (String) getInstallVar("com/wm/distman/custominstall/installDir/" + installDirKey);
      ClientLog.println(new String[] { "IA> getInstallDir (2): return: ", installDir });
      return installDir;
  }

  public void setStartMenuFolder(String startMenuFolder) {
      DebugLog.println("IA> setting startMenuFolder=" + startMenuFolder);
      setInstallVar("com/wm/distman/custominstall/startMenuFolder", startMenuFolder, 1);
  }
  
  public String getStartMenuFolder() {
      String response = (String) getInstallVar("com/wm/distman/custominstall/startMenuFolder");
      DebugLog.println("IA> returning startMenuFolder=" + response);
      return response;
  }

  /**
   * Reads one key from install/etc/installconfig.prop under the install directory, or from an
   * override for installConfigInfoFile. Returns null when the file is missing or unreadable, when
   * the key is absent, or when loading fails; a load failure also logs the reason and the stack
   * trace.
   */
  public String getConfigurationProperty(String propertyKey) {
      String result = null;
      
      File installConfigPropFile = getStandardLocation("installConfigInfoFile");
      if (installConfigPropFile == null || !installConfigPropFile.exists() || !installConfigPropFile.canRead()) return result;

      Properties configProp = new Properties();
      try {
          configProp.load(new FileInputStream(installConfigPropFile));
          
          result = configProp.getProperty(propertyKey);
      } catch (IOException e) {
          DebugLog.println("Could not get value for property key " + propertyKey + ".\nReason: " + e.getMessage());
          e.printStackTrace();
      }
      
      return result;
  }
  
  public void setRegistryHelperFactory(IRegistryHelperFactory registryHelperFactory)
  {
    this.registryHelperFactory = registryHelperFactory;
  }

  public IRegistryHelperFactory getRegistryHelperFactory()
  {
    return registryHelperFactory;
  }

  public IRegistryHelper createRegistryHelper()
  {
    if (registryHelperFactory == null) return null;
    return registryHelperFactory.createRegistryHelper();
  }

  public void setServiceHelperFactory(IServiceHelperFactory serviceHelperFactory)
  {
    this.serviceHelperFactory = serviceHelperFactory;
  }

  public IServiceHelperFactory getServiceHelperFactory()
  {
    return serviceHelperFactory;
  }

  public void setLPUtilHelperFactory(ILPUtilHelperFactory lpUtilHelperFactory)
      throws IllegalAccessException
  {
    this.lpUtilHelperFactory = lpUtilHelperFactory;
  }

  public ILPUtilHelperFactory getLPUtilHelperFactory()
  {
      return lpUtilHelperFactory;
  }

  public IServiceHelper createServiceHelper()
  {
    if (serviceHelperFactory == null) return null;
    return serviceHelperFactory.createServiceHelper();
  }

  public void setStartMenuHelperFactory(IStartMenuHelperFactory factory)
  {
    startMenuHelperFactory = factory;
  }

  public IStartMenuHelperFactory getStartMenuHelperFactory()
  {
    return startMenuHelperFactory;
  }

  public IStartMenuHelper createStartMenuHelper()
  {
    if (startMenuHelperFactory == null) return null;
    return startMenuHelperFactory.createStartMenuHelper();
  }

  public void setRCHelperFactory(IRCHelperFactory rCHelperFactory) {
    this.rCHelperFactory = rCHelperFactory;
  }

  public IRCHelperFactory getRCHelperFactory() {
    return rCHelperFactory;
  }

  public IRCHelper createRCHelper(String[] keyValuePairs) {
    if (rCHelperFactory == null) return null;
    return rCHelperFactory.createRCHelper(keyValuePairs);
  }

  public boolean hasLocalStorage()
  {
    return false;
  }

  /**
   * Looks up by the full stored key, so a variable stored under a class loader prefix needs that
   * prefix here; keys never stored give 0.
   */
  public int perms(Object var)
  {
      Integer perms = (Integer) permHash.get(var);
      if (perms == null) return 0;
      return perms;
  }
  
    /**
     * Prefers the locale given to setLocale once any such call has been made.
     */
    protected Locale grabLocaleForBundle() 
    {
        if (isNonDefaultLocale()){
            return getLocale();
        }
        // fall back to the local machine's default locale
        return Locale.getDefault(); 
   } 

   /**
    * Uses the caller's class loader when one is given and the standard lookup otherwise; either
    * way a missing bundle throws MissingResourceException.
    */
   protected ResourceBundle getBundle(String bundleName, Locale loc, ClassLoader classLoader) 
      throws MissingResourceException 
  {
      if (classLoader == null) return ResourceBundle.getBundle(bundleName, loc);
      else return ResourceBundle.getBundle(bundleName, loc, classLoader);
  }

  /**
   * Tries the root-locale bundle and the requested-locale bundle separately, only logging each
   * miss, and prefers the requested one. When both lookups fail, the class is loaded by name and
   * instantiated directly as a ResourceBundle. If that fails too, null is returned, which callers
   * treat either as fatal or as a cue to fall back.
   */
  protected ResourceBundle getResourceBundle(String bundleName, Locale loc, ClassLoader classLoader)
  {
      ResourceBundle nullBundle = null;
      try {
          nullBundle = getBundle(bundleName, new Locale("", ""), classLoader);
      } catch (MissingResourceException mre) {
          DebugLog.println("IA> Cannot find the 'null' locale resource bundle for class " + bundleName + " using ResourceBundle.getBundle");
      }
      ResourceBundle locBundle = null;
      try {
          locBundle = getBundle(bundleName, loc, classLoader);
      } catch (MissingResourceException mre) {
          DebugLog.println("IA> Cannot find resource bundle! return the 'null' resource bundle");
      }
      
      if (locBundle != null) return locBundle;          
      if (nullBundle != null) {
          ClientLog.println("IA> return null Bundle: " + nullBundle.getClass().getName());
          return nullBundle;
      }          

      // try instantiating the bundle directly
      DebugLog.println("IA> ResourceBundle.getBundle can't find 'null' resource bundle, instantiate directly");
      Class bundleClass = null;
      try {
          if (classLoader != null) bundleClass = classLoader.loadClass(bundleName);
          else bundleClass = Class.forName(bundleName);
          return (ResourceBundle) bundleClass.newInstance();
      } catch (Exception e) {
          DebugLog.println("IA> Cannot instantiate " + bundleName + " giving up");
      }

      return null;
  }
  
  public ResourceBundle getDefaultResourceBundle() {
      return getDefaultResourceBundle(grabLocaleForBundle());
  }

  /**
   * Cached per locale: the same locale returns the stored bundle at once, and another locale
   * starts a new lookup that replaces the cache. The class name gets the branding suffix when a
   * branding was found, so branding "X" loads InstallerMessagesX. If no bundle can be found, the
   * process ends through Cleanup.exit(1).
   */
  public ResourceBundle getDefaultResourceBundle(Locale loc) {
      if (cachedDefaultResourceBundleLocale != null && cachedDefaultResourceBundleLocale.equals(loc)) {
          return cachedDefaultResourceBundle;
      }
      String className = "com.wm.distman.install.InstallerMessages";
      String branding = getInstallerBranding();
      if (branding != null) className += branding;
      ResourceBundle retVal = getResourceBundle(className, loc, null);
      if (retVal == null) {
          DebugLog.println("IA> Fatal error: cannot find the installer resource bundle " + className);
          Cleanup.exit(1);
      }
      // The cache is updated only after a successful lookup.
      cachedDefaultResourceBundleLocale = loc;
      cachedDefaultResourceBundle = retVal;
      return retVal;
  }

  public ResourceBundle getClientResourceBundle() {
      return getClientResourceBundle(grabLocaleForBundle());
  }

  /**
   * Same caching, branding and exit rules as getDefaultResourceBundle, applied to the client
   * message class.
   */
  public ResourceBundle getClientResourceBundle(Locale loc) {
      if (cachedClientResourceBundleLocale != null && cachedClientResourceBundleLocale.equals(loc)) {
          return cachedClientResourceBundle;
      }
      String className = "com.wm.distman.install.InstallerClientMessages";
      String branding = getInstallerBranding();
      if (branding != null) className += branding;
      ResourceBundle retVal = getResourceBundle(className, loc, null);
      if (retVal == null) {
          DebugLog.println(DebugLog.SEVERITY_CRITICAL, "IA> Fatal error: cannot find the installer resource bundle " + className);
          Cleanup.exit(1);
      }
      cachedClientResourceBundleLocale = loc;
      cachedClientResourceBundle = retVal;
      return retVal;
  }
    
  public ResourceBundle getResourceBundle() {
      return getResourceBundle(grabLocaleForBundle());
  }

  public ResourceBundle getResourceBundle(Locale loc)
  {
      return getResourceBundle(loc, null);
  }

  public ResourceBundle getResourceBundle(String resourceBundleName)
  {
      return getResourceBundle(grabLocaleForBundle(), resourceBundleName);
  }

  /**
   * Picks the bundle for the panel now shown. With no panel manager or no current panel store, it
   * returns getClientResourceBundle() for the locale from grabLocaleForBundle. If no name is
   * passed, the current panel's bundle name is used, and an empty name yields the client bundle
   * for loc. The named bundle is loaded through the installer class loader, and the client bundle
   * is the last resort when that fails.
   */
  public ResourceBundle getResourceBundle(Locale loc, String resourceBundleName)
  {
      if (installerPanelManager == null) {
          return getClientResourceBundle();
      }
      InstallerPanelStore currentInstallerPanelStore = installerPanelManager.currentInstallerPanelStore();
      if (currentInstallerPanelStore == null) {
          return getClientResourceBundle();
      }
      if (resourceBundleName == null) resourceBundleName = currentInstallerPanelStore.resourceBundleName;
      if (resourceBundleName == null || resourceBundleName.equals("")) {
          return getClientResourceBundle(loc);
      }
      
      // The branded variant needs both the branding feature and a detected branding: bundle "P"
      // with branding "X" tries "PX" first, then "P".
      if (isFeatureEnabled("branding")) {
          String branding = getInstallerBranding();
          if (branding != null) {
              ResourceBundle retVal = getResourceBundle(resourceBundleName + branding, loc, installerClassLoader);
              if (retVal != null) {
                  return retVal;
              }
          }
      }
      
      ResourceBundle retVal = getResourceBundle(resourceBundleName, loc, installerClassLoader);
      if (retVal != null) {
          return retVal;
      }
      
      DebugLog.println("IA> Cannot find resource bundle " + resourceBundleName);
      return getClientResourceBundle(loc);
  }

  public void setResourceBundleName(String resourceBundleName) {
  }
  
  /**
   * Without a panel manager or a current panel, reports the class name of the client bundle, which
   * loads that bundle if needed; otherwise returns the current panel's stored name, which may be
   * null or empty.
   */
  public String getResourceBundleName()
  {
    if (installerPanelManager == null) return getClientResourceBundle().getClass().getName();
    InstallerPanelStore currentInstallerPanelStore = installerPanelManager.currentInstallerPanelStore();
    if (currentInstallerPanelStore == null) return getClientResourceBundle().getClass().getName();
    return currentInstallerPanelStore.resourceBundleName;
  }

  /**
   * Keeps one entry per distinct message. A null error, an error without a message, and a repeat
   * of a message already held are only logged. Level 1 is logged as a warning, level 2 as
   * information and any other level as an error, each with the product name, before the error is
   * added to installerErrors. Every stored error has a non-null message, which the duplicate check
   * relies on.
   */
  public void registerError(InstallerError ie)
  {
      if (ie == null || ie.getMessage() == null) {
          DebugLog.println("IA> ignoring null error or error with null message");
          return;
      }
      Enumeration e = installerErrors.elements();
      while (e.hasMoreElements()) {
          InstallerError ie2 = (InstallerError) e.nextElement();
          if (ie2.getMessage().equals(ie.getMessage())) {
              DebugLog.println("IA> ignoring duplicate error " + ie.getMessage());
              return;
          }
      }
      String prepend = "APP_ERROR>";
      int severity = DebugLog.SEVERITY_ERROR;
      if (ie.getLevel() == 1) {
          prepend = "APP_WARNING>";
          severity = DebugLog.SEVERITY_WARNING;
      }
      if (ie.getLevel() == 2) {
          prepend = "APP_INFORMATION>";
          severity = DebugLog.SEVERITY_INFO;
      }
      DebugLog.debug(severity, prepend + " " + ie.getProductName() + ": " + ie.getMessage());
      installerErrors.add(ie);
  }

  public Vector getInstallerErrors()
  {
      return installerErrors;
  }

  // Features listed here are supported by the client; other features are
  // looked up in the prefix map set via setFeatureEnabled or on the server side

  public boolean isFeatureEnabled(Object feature)
  {
      // The client-side feature names are built on the first call and reused by later calls.
      if (featureSet == null) {
          featureSet = new HashSet();
          featureSet.add("fastJarLoad");
          featureSet.add("fixedGetMultiRootNo");
          featureSet.add("fixedDanglingIPPHandles");
          featureSet.add("archiving");
          featureSet.add("exitListeners");
          featureSet.add("setChildren");
          featureSet.add("jvmDir");
          featureSet.add("fixedVersionString");
          featureSet.add("installerVersion");
          featureSet.add("46check");
          featureSet.add("dependProductIndex");
          featureSet.add("byteDisplayString");
          featureSet.add("silentUninstallClient");
          featureSet.add("buildURL");
          featureSet.add("dumpStackTrace");
          featureSet.add("supplantClient");
          featureSet.add("settingChangeClient");
          featureSet.add("dialogTimer");
          featureSet.add("editScript");
          featureSet.add("installerPersist");
          featureSet.add("dummyInstall");
          featureSet.add("getProductDisplayDescriptUS");
          featureSet.add("registryKey");
          featureSet.add("cancelCopyClient");
          featureSet.add("factoryCleanup");
          featureSet.add("platformBits");
          featureSet.add("force64BitJVM");
          featureSet.add("64BitJVMInfo");
          featureSet.add("linuxType");
          featureSet.add("isRoot");
          featureSet.add("debugRedesign");
          featureSet.add("debugRedesign");
          featureSet.add("imageWriterFix");
          featureSet.add("jarVersioning");
          featureSet.add("guiUtils");
          featureSet.add("debugFile");
          featureSet.add("revertFreezeFix");
          featureSet.add("multipleJVM");
          featureSet.add("multiChmod");
          featureSet.add("revertFreezeFix");
          featureSet.add("anyWindows");
          featureSet.add("consoleSPFix");
          featureSet.add("newStringDialog");
          featureSet.add("cancelListeners");
          featureSet.add("ippNull");
          featureSet.add("branding");
          featureSet.add("gprotocol");
          featureSet.add("isInstallerPanel");
          featureSet.add("lastErrorFile");
          featureSet.add("productVersionString");
          featureSet.add("distmandialog");
          featureSet.add("registerdeletefiles");
          featureSet.add("noSetStartMenuFolder");
          
          featureSet.add("versionIdent");
          featureSet.add("displayException");
          featureSet.add("debugComponentTree");
          featureSet.add("loadJar");
          featureSet.add("diskSpaceFree");
          featureSet.add("updateLogs");
          featureSet.add("skipDiskCheck");
          featureSet.add("scalarToArray2");
          featureSet.add("execLimits");
          
          featureSet.add("defaultJVMVersionClient");
          featureSet.add("getJVMVersionKeys");
          featureSet.add("getLastRequestedEntry");
          featureSet.add("debugLogSovereignty");
          
          featureSet.add("jarVersion");
          featureSet.add("scriptErrorExit");
          featureSet.add("debugLogLocationType");
          featureSet.add("executeCommandFiles");
          featureSet.add("setDefaultFont");
          featureSet.add("getInstallerImage");
          featureSet.add("getProductResBundString");
          featureSet.add("reqInstallJVMVector");
          featureSet.add("is32BitInstall");
          featureSet.add("IFileSaveManager");
          featureSet.add("getRecordFilename");
          featureSet.add("calcMD5");
          featureSet.add("downloadDir"); 
          featureSet.add("ISudoActionsManager"); 
          featureSet.add("scriptErrorSeconds");
          featureSet.add("simGetFilename");
          featureSet.add("downloadStats"); 
          featureSet.add("calcDisplayVersionString");
          featureSet.add("scriptNoExit");
          featureSet.add("installerPanelSort");
          featureSet.add("invalidateProduct");
          featureSet.add("ISAGEnvironmentManagerClient");
          featureSet.add("replaceTilde");
          
          featureSet.add("adjustRelativePath");
          featureSet.add("getFileProductOwner");
          featureSet.add("panelManagerWithDisabled");
          featureSet.add("getStandardLocation");
          featureSet.add("getDummyJarFile");
          featureSet.add("browserPathArg");
          featureSet.add("checksumTracker");
          featureSet.add("testWrite");
          featureSet.add("startMenuDeleteEmptyOnly");
          featureSet.add("setCurrentItemSize");
          featureSet.add("loadJarFile");
          featureSet.add("getCurrentPanelStore");
          featureSet.add("getSAGProductCode");
          featureSet.add("isInteractiveInstall");
          featureSet.add("lastError");
          featureSet.add("writeProductPropFile2");
          featureSet.add("nativestart");
          featureSet.add("delayFilesClient");
          featureSet.add("textFilesNotModified");
          featureSet.add("copyFile");   
          
          featureSet.add("genericUpdates");  
          featureSet.add("getFileProductOwner2");  
          
          featureSet.add("getDebugLogFiles");
          featureSet.add("newProgressUpdater");
          
          featureSet.add("setDefaultJVMVersion");
          featureSet.add("insertObsoleteCustomPanels");
          featureSet.add("tempFilesUtils");
          
          featureSet.add("combinedScript");
          featureSet.add("tempFilesUtilsMove");
          featureSet.add("getProductHash");

          featureSet.add("externalJavaFileScanner");
          featureSet.add("generateResource");
          featureSet.add("newFilePerms");
          featureSet.add("multiSwitch");
          featureSet.add("wow6432RHDisableClient");
          featureSet.add("dscImageCacheJar");
          featureSet.add("buildModuleCompressedSize");
          featureSet.add("installerDialogFocus");
          featureSet.add("setFeatureEnabled");
          featureSet.add("clientListActivePorts");
          featureSet.add("installerDialogStrings");
          featureSet.add("makeSpinnerButton");
          featureSet.add("checkJavaVersion");
          featureSet.add("writeResourceFile");
          featureSet.add("hostName");
          featureSet.add("partialConfigClient");
          featureSet.add("isScriptedInstall");
          featureSet.add("packageGlobalVar");
          featureSet.add("ipp.buildModules");
          
          featureSet.add("getNewerLocalJars");
          
          featureSet.add("requiresPlatformExclude");
          featureSet.add("InstallerServers2");
          featureSet.add("SAGEnv");
          featureSet.add("productJars");
          
          featureSet.add("getAlwaysExecutePanels");
          featureSet.add("getStandardLocation2");
          featureSet.add("restoreDefaultsButton");
          
          featureSet.add("getDependProducts");
          featureSet.add("imageScript");
          featureSet.add("isSymLink");

          featureSet.add("dscSHA256");
          featureSet.add("panelModifiedListener");
          featureSet.add("sagpref");
          featureSet.add("windowsShortcutsClient");
          featureSet.add("installConfigInfo");
          featureSet.add("installerProductPropsCached");
          featureSet.add("inputStreamRunnable");
          featureSet.add("setEnvScript");
          featureSet.add("simpleSilentInstallManager");
          featureSet.add("executeStartMenuBatch");
          
          featureSet.add("ipProductConfiguration");
          featureSet.add("isDevelopmentServer");
          featureSet.add("execCommandWorkingDir");
          
          featureSet.add("imageAutoSelect");
          featureSet.add("createSymlinks");
          featureSet.add("addDelayFile");
          featureSet.add("cleanupAllTempDirs");
          
          featureSet.add("fullImageInstall");
          featureSet.add("bulkJarsDownloadClient");
          featureSet.add("isInstalling");
          featureSet.add("installConfigInfoRead");
          featureSet.add("warningFinishPopup");
          featureSet.add("scriptAllowLocalSelect");
          featureSet.add("optionalPlatformExclude");
          featureSet.add("jreCheck");
          
          featureSet.add("installerDownloadStatistics");
          
          featureSet.add("fullDisplayNames");
          
          featureSet.add("isFixTreeMethodAvailable");
          
          featureSet.add("dockerCreateImageEnabled");
          
      }
      // A feature that is not a String is never enabled, even if a server might accept it.
      if (!(feature instanceof String)) {
          return false;
      }
      
      String featString = (String) feature;
      // Client names are checked first, so a dotted name that is in the set, such as
      // "ipp.buildModules", is enabled without consulting featureMap.
      if (featureSet.contains(featString)) return true;
      
      // A dotted name is split at its first period and decided by featureMap alone, without asking
      // the server. "abc.x" is true exactly when setFeatureEnabled("abc", "x") was called since
      // the last clear of that prefix, and "a.b.c" checks feature "b.c" under prefix "a".
      int periodIndex = featString.indexOf(".");
      if (periodIndex != -1) {
          String prefix = featString.substring(0, periodIndex);
          String prefixFeature = featString.substring(periodIndex + 1);
          Set serverSet = (Set) featureMap.get(prefix);
          if (serverSet != null && serverSet.contains(prefixFeature)) return true;
          return false;
      } else {
          // A name without a period uses the null-prefix set when one exists, even an empty one
          // created by clearFeatureEnabled(null); only when no such set exists is the server
          // asked.
          Set serverSet = (Set) featureMap.get(null);
          if (serverSet != null) return (serverSet.contains(feature));
          
          return isServerFeatureEnabled(featString);
      }
  }

    /**
     * Drops every registered prefix, including the null one, so names without a period go back to
     * the server check.
     */
    public void clearAllFeatureEnabled() {
        featureMap = new HashMap();
    }
    
    /**
     * Replaces the prefix's set with an empty one; the prefix still counts as present, so for the
     * null prefix, names without a period stop reaching the server.
     */
    public void clearFeatureEnabled(String prefix) {
        featureMap.put(prefix, new HashSet());
    }
        
    /**
     * Creates the prefix's set on first use, even when feature is null and nothing ends up being
     * added.
     */
    public void setFeatureEnabled(String prefix, String feature) {
        Set prefixFeatureSet = (Set) featureMap.get(prefix);
        if (prefixFeatureSet == null) {
            clearFeatureEnabled(prefix);
            prefixFeatureSet = (Set) featureMap.get(prefix);
        }
        ClientLog.println(new String[] { "IA> setFeatureEnabled called with prefix ", prefix, " feature ", feature });
        if (feature == null) {
            ClientLog.println("IA> setFeatureEnabled called with null feature, ignore");
            return;
        }
        prefixFeatureSet.add(feature);
    }
    
    /**
     * Asks the server-side checker class, loaded through the installer class loader without
     * initialization (the bootstrap loader when none is set), by calling its static
     * isServerFeatureEnabled(Object). The name "serverSetFeatureEnabled" is refused outright,
     * which ends the recursion through isFeatureEnabled; when that feature is itself enabled,
     * server calls are skipped. Any reflection failure gives false, as does a null answer, which
     * fails on toString.
     */
    protected boolean isServerFeatureEnabled(Object feature) {
        if (!(feature instanceof String)) return false;
        
        String stringFeature = (String) feature;
        
        if ("serverSetFeatureEnabled".equals(stringFeature)) return false;
        if (isFeatureEnabled("serverSetFeatureEnabled")) return false;
        
        try {
            String serverClassName = "com.wm.distman.custominstall.FeatureEnabledChecker";
            Class c = Class.forName(serverClassName, false, installerClassLoader);
            if (c == null) ClientLog.println(new String[] {
                "IA> cannot load class ", serverClassName                    
            });
            ClientLog.println(new String[] {
                "IA> isServerFeatureEnabled class: ", c.toString()
            });
            Method m = c.getMethod("isServerFeatureEnabled", new Class[] { Class.forName("java.lang.Object")});
            ClientLog.println(new String[] {
                "IA> Invoking method on server side ",
                getInstallerVersion(false),
                " isFeatureEnabled (",
                (String) feature,
                ")"                    
            });
            Boolean bool = (Boolean) m.invoke(null, new Object[] { feature });
            ClientLog.println(new String[] {
                "IA> response: ",
                bool.toString()                    
            });
            return (bool.booleanValue());
        } catch (NoSuchMethodException nsme) {
            DebugLog.println("IA> isServerFeatureEnabled: NoSuchMethod " + nsme);
            return false;
        } catch (SecurityException se) {
            DebugLog.println("IA> isServerFeatureEnabled: Security " + se);
            return false;
        } catch (IllegalArgumentException iae) {
            DebugLog.println("IA> isServerFeatureEnabled: IllegalArgument " + iae);
            return false;
        } catch (ClassNotFoundException cnfe) {
            DebugLog.println("IA> isServerFeatureEnabled: ClassNotFound " + cnfe);
            return false;
        } catch (IllegalAccessException ilae) {
            DebugLog.println("IA> isServerFeatureEnabled: IllegalAccess " + ilae);
            return false;
        } catch (InvocationTargetException ite) {
            DebugLog.println("IA> isServerFeatureEnabled: InvocationTarget" + ite);
            return false;
        } catch (NullPointerException npe) {
            ClientLog.println(new String[] {
                "IA> isServerFeatureEnabled: NullPointer ",
                npe.getMessage()                    
            });
            Cleanup.printStackTrace(npe, "IA> ");
            return false;
        }
    }
    
    /**
     * Registering the same listener twice has no effect; getExitListeners returns the live Vector.
     */
    public void addExitListener(InstallerExitListener iel) {
        if (!exitListeners.contains(iel)) exitListeners.add(iel);
    }

    public void removeExitListener(InstallerExitListener iel) {
        exitListeners.remove(iel);
    }

    public Vector getExitListeners() {
        return exitListeners;
    }

    /**
     * Same rules as for exit listeners, kept in a separate list.
     */
    public void addCancelListener(InstallerExitListener iel) {
        if (!cancelListeners.contains(iel)) cancelListeners.add(iel);
    }

    public void removeCancelListener(InstallerExitListener iel) {
        cancelListeners.remove(iel);
    }

    public Vector getCancelListeners() {
        return cancelListeners;
    }

    /**
     * The single-argument forms apply to the default JVM version.
     */
    public void setInstallJVMDir(String installJVMDir) {
        setInstallJVMDir(null, installJVMDir);
    }

    public String getInstallJVMDir(boolean relative) {
        return getInstallJVMDir(null, relative);
    }

    public void setInstallJVMBinDir(String installJVMBinDir) {
        setInstallJVMBinDir(null, installJVMBinDir);
    }

    public String getInstallJVMBinDir(boolean relative) {
        return getInstallJVMBinDir(null, relative);
    }

    public void setInstallJVMBin(String installJVMBin) {
        setInstallJVMBin(null, installJVMBin);
    }

    public String getInstallJVMBin(boolean relative) {
        return getInstallJVMBin(null, relative);
    }

    /**
     * Stores the directory for jvmVersion, or for the default version when jvmVersion is null; the
     * call is dropped when no default version is known or the directory is null.
     */
    public void setInstallJVMDir(String jvmVersion, String installJVMDir) {
        if (jvmVersion == null) jvmVersion = getDefaultJVMVersion();
        if (jvmVersion == null) {
            ClientLog.println("IA> setInstallJVMDir: no default jvmVersion, call ignored");
            return;
        }
        if (installJVMDir == null) return;
        ClientLog.println("IA> setJVMDir " + jvmVersion + " = " + installJVMDir);
        installJVMDirHash.put(jvmVersion, installJVMDir);
    }
   
    /**
     * Reads one table for a version and substitutes the default version for null; returns null
     * when no default version exists, even if a version was named.
     */
    private String getInstallJVM(String jvmVersion, int what) {
        String defaultVersion = getDefaultJVMVersion();
        if (defaultVersion == null) {
            ClientLog.println("IA> no defaultJVMVersion");
            return null;
        }
        if (jvmVersion == null) jvmVersion = defaultVersion;
        String retval = null;
        if (what == JVM_GET_DIR) {
            retval = (String) installJVMDirHash.get(jvmVersion);
            ClientLog.println(new String[] { "IA> getInstallJVMDir on ", jvmVersion, "=", retval });
        } else if (what == JVM_GET_BINDIR) {
            retval = (String) installJVMBinDirHash.get(jvmVersion);
            ClientLog.println(new String[] { "IA> getInstallJVMBinDir on ", jvmVersion, "=", retval });
        } else if (what == JVM_GET_BIN) {
            retval = (String) installJVMBinHash.get(jvmVersion);
            ClientLog.println(new String[] { "IA> getInstallJVMBin on ", jvmVersion, "=", retval });
        } else {
            retval = (String) installJVMVerHash.get(jvmVersion);
            ClientLog.println(new String[] { "IA> getInstallJVMVer on ", jvmVersion, "=", retval });
        }
        return retval;
    }
    
    /**
     * Falls back from the requested version to the default version. When relative is false, a
     * relative stored path is made absolute by prefixing the install directory, and for the binary
     * also the bin directory. With install directory /opt/p, bin directory "jvm/bin" and binary
     * "java", the absolute binary is /opt/p/jvm/bin/java. Without an install directory, the
     * absolute form cannot be built and null is returned.
     */
    private String getInstallJVM(String jvmVersion, int what, boolean relative) {
        String answer = getInstallJVM(jvmVersion, what);
        // A version with no entry takes the default version's entry, so asking for "11" when only
        // "1.6" is set returns the 1.6 value.
        if (answer == null) answer = getInstallJVM(null, what);
        if (answer == null) return null;
        // Absolute stored paths are returned unchanged; only relative ones are joined.
        if (!relative && DistManUtils.isRelativePath(answer)) {
            String installDir = getInstallDir();
            if (installDir == null) return null;
            StringBuffer sb = new StringBuffer();
            sb.append(installDir);
            sb.append(File.separator);
            // Only the binary is placed inside the bin directory; the JVM directory and the bin
            // directory themselves are joined to the install directory alone.
            if (what == JVM_GET_BIN) {
                String binDir = getInstallJVM(jvmVersion, JVM_GET_BINDIR);
                if (binDir == null) binDir = getInstallJVM(null, JVM_GET_BINDIR);
                if (binDir != null) { 
                    sb.append(binDir);
                    sb.append(File.separator);
                }
            }
            sb.append(answer);
            return sb.toString();
        }
        return answer;
    }
    
    public String getInstallJVMDir(String jvmVersion, boolean relative) {
        String answer = getInstallJVM(jvmVersion, JVM_GET_DIR, relative);
        ClientLog.println(new String[] { "IA> getInstallJVMDir ", jvmVersion, "=", answer });
        return answer;
    }

    public void setInstallJVMBinDir(String jvmVersion, String installJVMBinDir) {
        if (jvmVersion == null) jvmVersion = getDefaultJVMVersion();
        if (jvmVersion == null) {
            ClientLog.println("IA> setInstallJVMBinDir: no default jvmVersion, call ignored");
            return;
        }
        if (installJVMBinDir == null) return;
        ClientLog.println("IA> setJVMBinDir " + jvmVersion + " = " + installJVMBinDir);
        installJVMBinDirHash.put(jvmVersion, installJVMBinDir);
    }

    public String getInstallJVMBinDir(String jvmVersion, boolean relative) {
        String answer = getInstallJVM(jvmVersion, JVM_GET_BINDIR, relative);
        ClientLog.println(new String[] { "IA> getInstallJVMBinDir ", jvmVersion, "=", answer });
        return answer;
    }

    public void setInstallJVMBin(String jvmVersion, String installJVMBin) {
        if (jvmVersion == null) jvmVersion = getDefaultJVMVersion();
        if (jvmVersion == null) {
            ClientLog.println("IA> setInstallJVMBin: no default jvmVersion, call ignored");
            return;
        }
        if (installJVMBin == null) return;
        ClientLog.println("IA> setJVMBin " + jvmVersion + " = " + installJVMBin);
        installJVMBinHash.put(jvmVersion, installJVMBin);
    }

    /**
     * A version is not a path, so the relative form is requested to skip the joining step.
     */
    public String getInstallJVMVer(String jvmVersion) {
        String answer = getInstallJVM(jvmVersion, JVM_GET_VER, true);
        ClientLog.println(new String[] { "IA> getInstallJVMVer ", jvmVersion, "=", answer });
        return answer;
    }

    public void setInstallJVMVer(String jvmVersion, String jvmInternalVersion) {
        if (jvmVersion == null) jvmVersion = getDefaultJVMVersion();
        if (jvmVersion == null) {
            ClientLog.println("IA> setInstallJVMVer: no default jvmVersion, call ignored");
            return;
        }
        if (jvmInternalVersion == null) return;
        ClientLog.println("IA> setJVMVer " + jvmVersion + " = " + jvmInternalVersion);
        installJVMVerHash.put(jvmVersion, jvmInternalVersion);
    }

    public String getInstallJVMBin(String jvmVersion, boolean relative) {
        String answer = getInstallJVM(jvmVersion, JVM_GET_BIN, relative);
        ClientLog.println(new String[] { "IA> getInstallJVMBin ", jvmVersion, "=", answer });
        return answer;
    }

    public void setInstallerVersion(boolean clientVersion, String versionString) throws IllegalAccessException {
        if (clientVersion) installerClientVersion = versionString; 
        else installerServerVersion = versionString;
    }
    
    /**
     * The client version is read once from InstallerVersion and kept. When present, the command
     * line switches cVersion and sVersion override the client and server answers on every call.
     * The server version stays null until setInstallerVersion(false, ...) supplies it.
     */
    public String getInstallerVersion(boolean clientVersion) {
        if (clientVersion) {
            if (installerClientVersion == null) {
                installerClientVersion = new InstallerVersion().getInstallerVersion();
            }
            String clientSwitch = null;
            if (cla != null) clientSwitch = cla.getSwitch("cVersion");
            if (clientSwitch != null) {
                ClientLog.println(new String[] { "IA> clientVersion override: ", clientSwitch });
                return clientSwitch;
            } else return installerClientVersion;
        } else {
            String serverSwitch = null;
            if (cla != null) serverSwitch = cla.getSwitch("sVersion");
            if (serverSwitch != null) {
                ClientLog.println(new String[] { "IA> serverVersion override: ", serverSwitch });
                return serverSwitch;
            } else return installerServerVersion;
        }
    }

    public void setInstallerPersist(InstallerPersist installerPersist) throws IllegalAccessException {
        this.installerPersist = installerPersist;
    }

    public InstallerPersist getInstallerPersist() {
        return installerPersist;
    }

    public void setDummyInstall(boolean isDummyInstall) throws IllegalAccessException {
        this.isDummyInstall = isDummyInstall;
    }

    public boolean getDummyInstall() {
        return isDummyInstall;
    }

    public boolean isDummyInstall() {
        return isDummyInstall;
    }
    
  public void set64BitJVMRequest(boolean is64BitJVMRequest) throws IllegalAccessException {
        this.is64BitJVMRequest = is64BitJVMRequest;
    }

    public boolean get64BitJVMRequest() {
        return is64BitJVMRequest;
    }

    public boolean is64BitJVMRequest() {
        return is64BitJVMRequest;
    }

    public void set64BitJVM(boolean is64BitJVM) throws IllegalAccessException {
        this.is64BitJVM = is64BitJVM;
    }

    public boolean get64BitJVM() {
        return is64BitJVM;
    }

    public boolean is64BitJVM() {
        return is64BitJVM;
    }

    public void setInstallerRegistryKey(String registryKey) {
        this.registryKey = registryKey;
    }

    public String getInstallerRegistryKey() {
        return registryKey;
    }
    
    public void setJNIFilesVector(Vector jniFilesVector) {
        this.jniFilesVector = jniFilesVector;
    }
    
    public Vector getJNIFilesVector() {
        return jniFilesVector;
    }
    
    /**
     * Computed once and cached, including a null result. The location of the jar holding this
     * class is taken from its code source, URL-decoded and stripped of its scheme: six characters
     * on Windows ("file:/C:/d/a.jar" becomes "C:/d/a.jar") and five elsewhere ("file:/opt/a.jar"
     * becomes "/opt/a.jar"). The manifest attribute Installer-Branding is accepted only when it
     * equals an entry of InstallerClientGlobals.BRANDINGS.
     */
    public String getInstallerBranding() {
        if (installerBrandingCalculated) return installerBranding;
        String[] brandings = InstallerClientGlobals.BRANDINGS;
        try {
            URL u = getClass().getProtectionDomain().getCodeSource().getLocation();
            String urlString = u.toString();
            String decodeString = null;
            try {
                decodeString = URLDecoder.decode(urlString, "UTF-8");
            } catch (UnsupportedEncodingException uee) {
                DebugLog.println("IA> WARNING: cannot deecode " + urlString + " Exception: " + uee);
                installerBrandingCalculated = true;
                return null;
            }
            if (DistManUtils.isAnyWindows()) {
                // for windows, the string is something like file:/C:/....
                urlString = decodeString.substring(6);
            } else {
                // for unix, the string is something like file:/export/home
                urlString = decodeString.substring(5);
            }
            DebugLog.println("IA> file location of jar: " + urlString);
            String val = DistManUtils.extractManifestValue(new File(urlString), "Installer-Branding");
            DebugLog.println("IA> Installer-Branding: >" + val + "<");
            // A missing attribute, a value outside the list, or any exception while reading leaves
            // the branding null.
            if (val != null) {
                for (int i = 0; i < brandings.length; i++) {
                    if (brandings[i].equals(val)) {
                        installerBrandingCalculated = true;
                        installerBranding = val;
                        return val;
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.println("DM> WARNING: problems reading main jar manifest: " + e);
        }
        installerBrandingCalculated = true;
        return null;
    }

    /**
     * Files are only collected here; getDeleteFiles hands the live Vector to whatever code
     * processes them.
     */
    public void registerDeleteFile(File deleteFile) {
        deleteFiles.add(deleteFile);
    }
    
    public Vector getDeleteFiles() {
        return deleteFiles;
    }

    public boolean getSkipDiskCheck() {
        return skipDiskCheck;
    }

    public void setSkipDiskCheck(boolean skipDiskCheck) throws IllegalAccessException {
        this.skipDiskCheck = skipDiskCheck;
    }

    /**
     * A non-null version pins the default. Null unpins it and also empties all four per-version
     * tables, so every JVM location has to be set again afterwards.
     */
    public void setDefaultJVMVersion(String defaultJVMVersion) throws IllegalAccessException {
        this.defaultJVMVersion = defaultJVMVersion;
        if (defaultJVMVersion != null) defaultJVMVersionConfigured = true;
        if (defaultJVMVersion == null) {
            ClientLog.println("IA> reset JVM hashtable");
            defaultJVMVersionConfigured = false;
            installJVMDirHash = new Hashtable();
            installJVMBinDirHash = new Hashtable();
            installJVMBinHash = new Hashtable();
            installJVMVerHash = new Hashtable();
        }
    }
    
    /**
     * While no version is pinned, the value is worked out again on every call. It is "1.6", or
     * "1.5" when compareVersions of the server version against "7.0" with two parts returns less
     * than 1, which the log describes as 7.0 or earlier; with no server version known it stays
     * "1.6". If the feature defaultJVMVersionServer is enabled, the static
     * ServerSideUtils.getDefaultJVMVersion result replaces that value. Reflection failures are
     * logged and keep the local value.
     */
    public String getDefaultJVMVersion() {
        if (defaultJVMVersionConfigured) return defaultJVMVersion;
        String retVal = "1.6";
        String installerServerVersion = getInstallerVersion(false);
        if (installerServerVersion != null) {
            if (DistManUtils.compareVersions(installerServerVersion, "7.0", 2) < 1) {
                ClientLog.println("IA> server version is 7.0 or earlier");
                retVal = "1.5";
            }
        }
        if (!isFeatureEnabled("defaultJVMVersionServer")) {
            DebugLog.debug(DebugLog.SEVERITY_DEBUG, "IA> defaultJVMVersionServer not supported on server side, returning " + retVal);
            return retVal;
        }
        try {
            Class c = Class.forName("com.wm.distman.custominstall.ServerSideUtils", false, installerClassLoader);
            retVal = (String) c.getMethod("getDefaultJVMVersion", (Class[]) null).invoke(null, (Object[]) null);
        } catch (ClassNotFoundException cnfe) {
            DebugLog.debug(DebugLog.SEVERITY_ERROR, "IA> ServerSideUtils not found: " + cnfe.getMessage());
        } catch (LinkageError le) {
            DebugLog.debug(DebugLog.SEVERITY_ERROR, "IA> cannot resolve ServerSideUtils.getDefaultJVMVersion: " + le.getMessage());
        } catch (SecurityException se) {
            DebugLog.debug(DebugLog.SEVERITY_ERROR, "IA> cannot access ServerSideUtils.getDefaultJVMVersion: " + se.getMessage());
        } catch (IllegalAccessException iae) {
            DebugLog.debug(DebugLog.SEVERITY_ERROR, "IA> illegal access to ServerSideUtils.getDefaultJVMVersion: " + iae.getMessage());
        } catch (IllegalArgumentException iae) {
            DebugLog.debug(DebugLog.SEVERITY_ERROR, "IA> illegal argument given to ServerSideUtils.getDefaultJVMVersion: " + iae.getMessage());
        } catch (InvocationTargetException ite) {
            DebugLog.debug(DebugLog.SEVERITY_ERROR, "IA> exception in ServerSideUtils.getDefaultJVMVersion: " + ite.getMessage());
        } catch (NoSuchMethodException nsme) {
            DebugLog.debug(DebugLog.SEVERITY_ERROR, "IA> no method ServerSideUtils.getDefaultJVMVersion: " + nsme.getMessage());
        }
        DebugLog.debug(DebugLog.SEVERITY_INTERNAL, "IA> default JVM version is " + retVal);
        return retVal;
    }

    /**
     * Merges the version keys of the directory, bin directory and binary tables (not the version
     * table) without duplicates. For example, directory keys {1.6, 1.8}, binary keys {1.8, 11} and
     * default 1.6 give [1.6, 1.8, 11]; the entries after the first follow Hashtable enumeration
     * order.
     */
    public Vector getJVMVersionKeys() {
        Vector retVector = new Vector();
        HashSet doneHash = new HashSet();
        String defaultJVMVersion = getDefaultJVMVersion();
        boolean foundDefault = false;
        Hashtable jvmHash = null;
        for (int i = 0; i < 3; i++) {
            if (i == 0) jvmHash = installJVMDirHash;
            else if (i == 1) jvmHash = installJVMBinDirHash;
            else jvmHash = installJVMBinHash;
            Enumeration e = jvmHash.keys();
            while (e.hasMoreElements()) {
                String key = (String) e.nextElement();
                // The default version is held back and reinserted at index 0 afterwards, so it
                // comes first whatever the Hashtable order is.
                if (defaultJVMVersion != null && defaultJVMVersion.equals(key)) {
                    foundDefault = true;
                    continue;
                }
                if (doneHash.contains(key)) continue;
                doneHash.add(key);
                retVector.add(key);
            }
        }
        if (foundDefault) {
            ClientLog.println(new String[] { "IA> foundDefault ", defaultJVMVersion });
            retVector.add(0, defaultJVMVersion);
        }
        Enumeration e = retVector.elements();
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            ClientLog.println(new String[] { "IA> jvmVersionKey: ", key });
        }
        return retVector;
    }

    /**
     * An edit-script run counts as interactive even though it is silent; a plain silent run, a
     * revert run and a product-tree dump do not.
     */
    public boolean isInteractiveInstall() {
        if (isEditScriptInstall()) return true;
        if (isSilentInstall() || isRevertInstall()) return false;
        if (getDumpProductTreeMode()) return false;
        else return true;
    }
    
    /**
     * Both the is and get forms read the flag from the command line args and report false without
     * them; the setter does nothing in that case.
     */
    public boolean isScriptErrorExit() {
        if (cla == null) return false;
        return cla.isScriptErrorExit();
    }
    
    public boolean getScriptErrorExit() {
        if (cla == null) return false;
        return cla.isScriptErrorExit();
    }
    
    public void setScriptErrorExit(boolean scriptErrorExit) {
        if (cla == null) return;
        cla.setScriptErrorExit(scriptErrorExit);
    }
    
    private void dumpHash(Hashtable hash, String txt) 
    {
        DebugLog.println("IA> Dumping hashtable " + txt);
        Enumeration e = hash.keys();
        while (e.hasMoreElements()) {
            Object nextKey = e.nextElement();
            DebugLog.println("IA> key " + nextKey + "=" + hash.get(nextKey));
        }
    }
    
    /**
     * Treats a name as password-related when it is a String containing "password" or "Password";
     * other capitalizations such as "PASSWORD" are not matched, and non-string names never count.
     */
    private boolean notPassword(Object var) {
        if (!(var instanceof String)) return true;
        String varString = (String) var;
        if (varString.indexOf("password") == -1 && varString.indexOf("Password") == -1) return true;
        return false;
    }

	/**
	 * Look up an installer image by name and return an ImageIcon which can be
	 * used in dialog boxes.  Allowable values for imageName are:
	 * icon (the installer icon)
	 * installBanner (the install banner image)
	 * uninstallBanner (the uninstall banner image)
	 */
	public ImageIcon getInstallerImage(String imageName) {
	    String rbKey = null;

            if (imageName == null) {
                DebugLog.println("WARNING: getInstallerImage called with null argument, ignoring");
                return null;
            }
        
	    if (imageName.equals("icon")) rbKey = "DistMan.iconImage";
	    if (imageName.equals("installBanner")) rbKey = "DistMan.installBannerImage";
	    if (imageName.equals("uninstallBanner")) rbKey = "DistMan.uninstallBannerImage";
	    
	    if (rbKey == null) {
	        DebugLog.println("WARNING: unknown argument " + imageName + " to routine getInstallerImage, ignoring");
	        return null;
	    }
	    
	    // The image path comes from the client bundle under the chosen key and is loaded through
	    // the class loader of this class, not through the installer class loader.
	    ClassLoader classLoader = getClass().getClassLoader();
	    ResourceBundle rb = getClientResourceBundle();
	    return DistManGUIUtils.loadImage(classLoader, DistManUtils.msg(rb, rbKey));
	}
	
	/**
	 * Rebuilds the panel list for the bootstrap phase. It removes panels from the last index down
	 * to 0, or down to 1 when the welcome panel is kept, walking backwards so each removal leaves
	 * the indices still to be visited unchanged. It then inserts the bootstrap panels and logs the
	 * resulting store. Without a panel manager, nothing happens.
	 */
	public void insertBootstrapPanels(boolean keepWelcomePanel) throws IllegalAccessException {
	    if (installerPanelManager == null) return;
	    int startPanelNum = 0;
	    if (keepWelcomePanel) startPanelNum = 1;
	    int numPanels = installerPanelManager.numPanels();
	    for (int i = numPanels - 1; i >= startPanelNum; i--) {
	        DebugLog.println("IA> insertBootstrapPanels> remove installer panel " + installerPanelManager.getPanelStoreAt(i).className);
	        installerPanelManager.removeInstallerPanel(i);
	    }
	    // All panels are created before any insert because the inserts refer to one another by
	    // class name; the welcome panel is created even when the existing one is kept, since the
	    // connection-check panel names its class.
	    WelcomeWizardPanel wP = new WelcomeWizardPanel();
	    CheckConnectWizardPanel ccP = new CheckConnectWizardPanel();
	    UserPassWizardPanel upP = new UserPassWizardPanel();
	    EmpowerLicenseAgreementWizardPanel ela = new EmpowerLicenseAgreementWizardPanel();
	    ServerChooserWizardPanel scP = new ServerChooserWizardPanel();
	    DLInitFilesProgressPanel dlP = new DLInitFilesProgressPanel();
	    JVMCheckWizardPanel jvmcwP = new JVMCheckWizardPanel();
            DownloadUpdateManagerPanel dump = new DownloadUpdateManagerPanel();
            FixInstallPanel fip = new FixInstallPanel();
            FixTreePanel ftp = new FixTreePanel();
            DownloadFixesMetadataPanel dfmp = new DownloadFixesMetadataPanel();
            DockerProgressPanel dpp = new DockerProgressPanel();
            
	    
	    // Inserted only when the welcome panel was removed above; a kept welcome panel stays at
	    // index 0.
	    if (!keepWelcomePanel) installerPanelManager.insertInstallerPanel((IInstallerAccess) null,
	        wP.getClass().getName(), (String) null, wP, 1, 1, 2, -1.0,
	        ccP.getClass().getName(), (String) null, (String) null, false);

            installerPanelManager.insertInstallerPanel((IInstallerAccess) null, 
                    dfmp.getClass().getName(), 
                    (String) null, 
                    dfmp, 
                    3, 
                    3, 
                    2, 
                    99, 
                    "com.wm.distman.custominstall.LangPackSelectCleanPanel", 
                    "com.wm.distman.custominstall.DLJarsProgressPanel", 
                    "CoreInstallerType", 
                    false);
            
            installerPanelManager.insertInstallerPanel((IInstallerAccess) null, 
                ftp.getClass().getName(), 
                (String) null, 
                ftp, 
                1, 
                3, 
                2, 
                99, 
                (String) null, 
                "com.wm.distman.custominstall.ImageWriterActionPanel,com.wm.distman.custominstall.LangPackSelectWizardPanel",
                "CoreInstallerType,SkipInstallConsoleOptions", 
                false);
            
            installerPanelManager.insertInstallerPanel((IInstallerAccess) null, 
                dump.getClass().getName(), 
                (String) null, 
                dump, 
                2, 
                13, 
                2,
                100,
                (String) null, 
                (String) null, 
                "CoreInstallerType",
                false);
            
            installerPanelManager.insertInstallerPanel((IInstallerAccess) null,
                fip.getClass().getName(),
                (String) null,
                fip,
                3,
                15,
                2,
                -1,
                (String) null,
                (String) null,
                "CoreInstallerType",
                false);
            
            installerPanelManager.insertInstallerPanel((IInstallerAccess) null,
                    dpp.getClass().getName(),
                    (String) null,
                    dpp,
                    3,
                    15,
                    2,
                    0,
                    (String) null,
                    "com.wm.distman.install.FixInstallPanel",
                    "CoreInstallerType",
                    false);
	    
            // The two class-name arguments after the numbers link panels by name: the connection
            // check names the user/password panel and the welcome panel, the user/password panel
            // names the server chooser and the connection check, and so on through the license,
            // download and JVM check panels.
            installerPanelManager.insertInstallerPanel((IInstallerAccess) null,
                ccP.getClass().getName(),
                (String) null,
                ccP,
                1,
                1,
                2,
                0.0,
                upP.getClass().getName(),
                wP.getClass().getName(),
                (String) null,
                false);
            
	    installerPanelManager.insertInstallerPanel((IInstallerAccess) null,
                upP.getClass().getName(),
                (String) null,
                upP,
                1,
                1,
                2,
                0.0,
                scP.getClass().getName(),
                ccP.getClass().getName(),
                (String) null,
                false);
	    
	    installerPanelManager.insertInstallerPanel((IInstallerAccess) null,
                    ela.getClass().getName(),
                    (String) null,
                    ela,
                    1,
                    1,
                    2,
                    0,
                    dlP.getClass().getName(),
                    upP.getClass().getName(),
                    (String) null,
                    false
                    );
                    
	    installerPanelManager.insertInstallerPanel((IInstallerAccess) null,
                scP.getClass().getName(),
                (String) null,
                scP,
                1,
                1,
                2,
                0.0,
                dlP.getClass().getName(),
                upP.getClass().getName(),
                (String) null,
                false);
                    
	    // This panel and the JVM check panel pass true as the last argument, unlike the other
	    // bootstrap panels.
	    installerPanelManager.insertInstallerPanel((IInstallerAccess) null,
                dlP.getClass().getName(),
                (String) null,
                dlP,
                3,
                1,
                2,
                0.0,
                jvmcwP.getClass().getName(),
                ela.getClass().getName(),
                (String) null,
                true);
                        
	    installerPanelManager.insertInstallerPanel((IInstallerAccess) null,
                jvmcwP.getClass().getName(),
                (String) null,
                jvmcwP,
                1,
                1,
                2,
                0.0,
                (String) null,
                dlP.getClass().getName(),
                (String) null,
                true);
	    
	    installerPanelManager.installerStoreDump();
	}


    public Vector getReqInstallJVMVector() {
        return null;
    }
    
    public void setReqInstallJVMVector(Vector reqVec) {
    }
    
    public boolean get32BitInstall() {
        return is32BitInstall();
    }
    
    /**
     * Delegates to the command line args; without them a 32-bit install is reported as false and
     * the setter does nothing.
     */
    public boolean is32BitInstall() {
        if (cla == null) return false;
        return cla.is32BitInstall();
    }

    public void set32BitInstall(boolean is32BitInstall) throws IllegalAccessException {
        if (cla == null) return;
        cla.set32BitInstall(is32BitInstall);
    }

    public void setFileSaveManager(IFileSaveManager iFileSaveManager) {
        this.iFileSaveManager = iFileSaveManager;
    }
    
    public IFileSaveManager getFileSaveManager() {
        return iFileSaveManager;
    }

    public String getRecordFilename() {
        if (cla == null) return null;
        return cla.getRecordFile();
    }

    public void setSudoActionsManager(ISudoActionsManager iSudoActionsManager) throws IllegalAccessException {
        this.iSudoActionsManager = iSudoActionsManager;
    }
    
    public ISudoActionsManager getSudoActionsManager() {
        return iSudoActionsManager;
    }
    
    public void setScriptErrorSeconds(int scriptErrorSeconds) throws IllegalAccessException {
        if (cla == null) return;
        cla.setScriptErrorSeconds(scriptErrorSeconds);
    }
    
    /**
     * Gives -1 when there are no command line args or the scriptErrorInteract switch is absent;
     * otherwise gives that switch's integer value.
     */
    public int getScriptErrorSeconds() {
        int result = -1;
        if (cla != null && cla.getSwitch("scriptErrorInteract") != null) result = cla.getIntSwitch("scriptErrorInteract");
        return result;
    }

    public void setSilentDialogTerminator(SilentDialogTerminator sdt) throws IllegalAccessException {
        this.sdt = sdt;
    }

    public SilentDialogTerminator getSilentDialogTerminator() {
        return sdt;
    }

    public void setDownloadStats(DownloadStats downloadStats) {
        this.downloadStats = downloadStats;
    }
    
    public DownloadStats getDownloadStats() {
        return downloadStats;
    }    

    /**
     * Records a startup or shutdown command for a product in its product properties. Returns false
     * when the stopStartProducts feature is off, when an uninstall is removing the product, when
     * the product is not an enabled remote product, or when cmd is empty; otherwise returns true.
     * A startup cmd {"a","b"} writes commands/startup/args=2, commands/startup/arg.0=a and
     * commands/startup/arg.1=b. Environment entries are stored the same way under envvars and
     * envvar.N.
     */
    public boolean registerProductScript(String productId, String[] cmd, String[] env, boolean isStartup, Properties modifiers) 
    {
        
        if (!isFeatureEnabled("stopStartProducts")) return false;

        if (!isInstaller()) 
        {
            String[] productsToUninstall = ipp.getEnabledLocalProducts();
            if (productsToUninstall != null)
            {
                for (int j=0; j<productsToUninstall.length; j++)
                {
                    if (productsToUninstall[j].equals(productId))
                    {
                        DebugLog.debug("IA> Skip to write prop file for product " + 
                                       productId + 
                                       " because it is being uninstalled.");
                        return false;
                    }
                }
            }
        }


        String[] products = ipp.getEnabledRemoteProducts();
        
        if (products == null) return false;

        // sanity check on productId, make sure it is in the list of products we are installing
        boolean found = false;
        for (int i = 0; i < products.length; i++)
        {
            if (products[i].equals(productId))
                found = true;
        }
        if (!found) return false;

        String mode = isStartup ? "startup" : "shutdown";
        
        if (cmd != null && cmd.length > 0)
        {
            ipp.setProp(productId, "commands/"+mode+"/args", ""+cmd.length);
            for (int i = 0; i < cmd.length; i++)
            {
                ipp.setProp(productId, "commands/"+mode+"/arg."+i, cmd[i]);
            }
            
            if (env != null && env.length > 0)
            {
                ipp.setProp(productId, "commands/"+mode+"/envvars", ""+env.length);
                for (int i = 0; i < env.length; i++)
                {
                    ipp.setProp(productId, "commands/"+mode+"/envvar."+i, env[i]);
                }
            }

            // ExecuteOnDependency is the only modifier understood. When its property is "true" and
            // localFlags does not already carry it as "true", the flag is added and the product's
            // prop file is rewritten in the install directory straight away; other modifier
            // properties are ignored.
            if (modifiers != null && !modifiers.isEmpty())
            {
                // a modifier is enabled by the value "true"
                String[] definedModifiers = {"ExecuteOnDependency"};
                for (int i=0; i<definedModifiers.length; i++) {
                    boolean isModifierEnabled = Boolean.valueOf(modifiers.getProperty(definedModifiers[i],"false")).booleanValue();
                    
                    if (isModifierEnabled) {
                        String flags = ipp.getProp(productId, "localFlags");
                        String value = InstallerProductFlags.getVal(flags, definedModifiers[i]);
                        if (value == null || !value.equals("true")) {
                            flags = InstallerProductFlags.setVal(flags,definedModifiers[i], "true");
                            ipp.setProp(productId, "localFlags", flags);
                            ipp.writeProductPropFile(getInstallDir(), productId);
                        }
                    }
                }
                return true;
            }
                
            return true;
        }
        else
            return false;

    }


    /**
     * Clears the product's sagPartialConfig property, then deletes install/products/<node
     * name>.prop under the install directory. Returns true when there is nothing to delete (null
     * product, no install directory, no file) as well as on success, and false only when the file
     * still exists after the delete attempt. For a non-null product the property is cleared even
     * when the file is never touched.
     */
    public boolean invalidateProduct(String product) {
        // passed product as canonical name
        if (product == null) {
            DebugLog.debug(DebugLog.SEVERITY_WARNING, "IA> invalidateProduct call with NULL product, ignoring");
            return true;
        }
        // clear the partial configuration flag
        ipp.setProp(product, "sagPartialConfig", null);
        String installDir = getInstallDir();
        if (installDir == null || "".equals(installDir)) {
            DebugLog.debug(DebugLog.SEVERITY_WARNING, "IA> invalidateProduct called with " + product + " but installDir is set to " + installDir + " aborting operation");
            return true;
        }
        
        // node name from canonical name
        product = ipp.getNodeName(product);
        
        // Construct the path of the .prop file to be deleted
        StringBuffer sb = new StringBuffer();
        sb.append(installDir).append(File.separator);
        sb.append("install");
        sb.append(File.separator);
        sb.append("products");
        sb.append(File.separator);
        sb.append(product).append(".prop");

        // remove the .prop file from disk
        ClientLog.println("IA> attempting to remove " + sb.toString());
        File propFile = new File(sb.toString());
        if (!propFile.exists()) {
            DebugLog.debug(DebugLog.SEVERITY_WARNING, "IA> invalidateProduct called for prop file " + sb.toString() + " but this file does not exist, ignored");
            return true;
        }            
        // Success is judged by checking again whether the file exists, not by the return value of
        // delete.
        propFile.delete();
        if (propFile.exists()) {
            DebugLog.debug(DebugLog.SEVERITY_WARNING, "IA> invalidateProduct tried to delete the prop file " + sb.toString() + " but was not able to");
            return false;
        }
        DebugLog.debug(DebugLog.SEVERITY_NOTICE, "IA> invalidateProduct successfully deleted prop file " + sb.toString());
        return true;
    }
    
    public void setHostName(String hostName) {
    	ClientLog.println(new String[] { "IA> setting hostname to ", hostName });
        this.hostName = hostName;
    }

    public String getHostName() {
        return hostName;
    }
    
    public void setCommandLineSwitch(String switchName, String switchValue) {
        if (cla == null) return;
        cla.setSwitch(switchName, switchValue);
    }
    
    public String getCommandLineSwitch(String switchName) {
        if (cla == null) return null;
        return cla.getSwitch(switchName);
    }
   
    /**
     * These multi-switch calls use the command line args without a null check, so
     * setCommandLineArgs must have been called before them.
     */
    public void addCommandLineMultiSwitch(String switchName, String switchValue) {
        cla.addMultiSwitch(switchName, switchValue);
    }
    
    public void deleteCommandLineMultiSwitch(String switchName) {
        cla.deleteMultiSwitch(switchName);
    }

    public void deleteCommandLineMultiSwitch(String switchName, String switchValue) {
        cla.deleteMultiSwitch(switchName, switchValue);
    }
    
    public List getCommandLineMultiSwitch(String switchName) {
        return cla.getMultiSwitch(switchName);
    }
    
    public ISAGEnvironmentManager getSAGEnvironmentManager() {
        return iSagEnvironmentManager;
    }
    
    public void setSAGEnvironmentManager(ISAGEnvironmentManager sem) throws IllegalAccessException {
        iSagEnvironmentManager = sem;
    }

    public File getStandardLocation(String label) {
        return getStandardLocation(label, null, null);
    }

    public File getStandardLocation(String label, String name) {
        return getStandardLocation(label, null, name);
    }

    public File getStandardLocation(String label, File installDirFile) {
        return getStandardLocation(label, installDirFile, null);
    }

    /**
     * Builds a well-known path under <install dir>/install for a label, optionally followed by a
     * child name; an image writer run has no such paths and gets null. When installDirFile is
     * null, an override set through setStandardLocation wins, so an override D for "logsDir" with
     * name "a.log" gives D/a.log. Otherwise "historyFile" under /opt/p gives
     * /opt/p/install/history/history.txt, and an unknown label gives null.
     */
    public File getStandardLocation(String label, File installDirFile, String name) {
        if (isImageWriterInstall()) {
            ClientLog.println(new String[] { "IA> getStandardLocation for ", label, " return null" });
            return null;
        }

        StringBuilder sb = new StringBuilder();

        if (installDirFile == null) {
            File overrideFile = (File) locationOverrideHash.get(label);
            if (overrideFile != null) {
                if (name == null) return overrideFile; 
                else {
                    sb.append(overrideFile.getAbsolutePath());
                    sb.append(File.separator);
                    sb.append(name);
                    return new File(sb.toString());
                }
            }
        }

        String installDir = getInstallDir();

        if (installDir == null) {
            ClientLog.println(new String[] { "IA> getStandardLocation for ", label, " return null" });
            return null;
        }

        // installDirFile replaces the directory only after the current install directory has been
        // found non-null, so a null current directory gives null even when installDirFile is
        // given.
        if (installDirFile != null) installDir = installDirFile.getAbsolutePath();

        sb.append(installDir).append(File.separator).append("install");
        if ("bmsDir".equals(label)) {
            sb.append(File.separator).append("bms");
        } else if ("etcDir".equals(label)) {
            sb.append(File.separator).append("etc");
        } else if ("historyDir".equals(label)) {
            sb.append(File.separator).append("history");
        } else if ("historyFile".equals(label)) {
            sb.append(File.separator).append("history");
            sb.append(File.separator).append("history.txt");
        } else if ("jarsDir".equals(label)) {
            sb.append(File.separator).append("jars");
        } else if ("clientJar".equals(label)) {
            sb.append(File.separator).append("jars");
            sb.append(File.separator).append("DistMan.jar");
        } else if ("logsDir".equals(label)) {
            sb.append(File.separator).append("logs");
        } else if ("productsDir".equals(label)) {
            sb.append(File.separator).append("products");
        } else if ("cleanupBatchFile".equals(label)) {
            sb.append(File.separator).append("sagcleanup.bat");
        } else if ("installConfigInfoFile".equals(label)) {
            sb.append(File.separator).append("etc");
            sb.append(File.separator).append("installconfig.prop");
        } else if ("setEnvScript".equals(label)) {
            sb.append(File.separator).append("bin");
            if (DistManUtils.isAnyWindows()) sb.append(File.separator).append("setenv.bat");
            else sb.append(File.separator).append("setenv.sh");
        } else if ("panelValuesProps".equals(label)) {
            sb.append(File.separator).append("etc");
            sb.append(File.separator).append("panelValues.prop");
        } else if ("dwnProgress".equals(label)) {
            sb.append(File.separator).append("profile");
            sb.append(File.separator).append("logs");
            sb.append(File.separator).append("dwnProgress.log");
        } else return null;

        if (name != null) sb.append(File.separator).append(name);

        ClientLog.println(new String[] { "IA> getStandardLocation for ", label, " : ", sb.toString() });
        return new File(sb.toString());
    }
    


    /**
     * A null file is ignored, so this call cannot remove an override once it is set.
     */
    public void setStandardLocation(String label, File locationFile) throws IllegalAccessException {
        if (locationFile == null) return;
        locationOverrideHash.put(label, locationFile);
    }
    
    /**
     * Created on the first request and kept from then on, unless setChecksumTracker replaces it.
     */
    public ChecksumTracker getChecksumTracker() {
        if (checksumTracker == null) checksumTracker = new ChecksumTracker(this);
        return checksumTracker;
    }
    
    public void setChecksumTracker(ChecksumTracker checksumTracker) {
        this.checksumTracker = checksumTracker;
    }

    /**
     * An index of -1 from the panel manager means that no panel is current.
     */
    public InstallerPanelStore getCurrentPanelStore() {
        if (installerPanelManager == null) return null;
        int currentPanelIndex = installerPanelManager.getCurrentInstallerPanelIndex();
        if (currentPanelIndex == -1) return null;
        InstallerPanelStore ips = installerPanelManager.getPanelStoreAt(currentPanelIndex);
        return ips;
    }
    
    /**
     * Always throws, so callers must not rely on this method in this class.
     */
    public IProvisioningSourceConnection connectToProvisioningSource(URL sourceUrl, String user, String pass) {
        throw new RuntimeException("not implemented");
    }

    /**
     * Listeners are grouped by type, and every method turns a null type into the empty type; a
     * given listener is added only once per type.
     */
    public void addGenericUpdateListener(String type, GenericUpdateListener listener) {
        if (type == null) type = "";
        List listenersList = (List) genericListenersHash.get(type);
        if (listenersList == null) {
            listenersList = new ArrayList();
            genericListenersHash.put(type, listenersList);
        }
        if (!listenersList.contains(listener)) {
            ClientLog.println(new String[] { "IA> add a generic update listener of type ", type });
            listenersList.add(listener);
        }
    }

    public void removeGenericUpdateListener(String type, GenericUpdateListener listener) {
        if (type == null) type = "";
        List listenersList = (List) genericListenersHash.get(type);
        if (listenersList == null) return;
        listenersList.remove(listener);
    }

    public List getGenericUpdateListeners(String type) {
        if (type == null) type = "";
        return (List) genericListenersHash.get(type);
    }

    /**
     * Delivers the event synchronously, in registration order, to the listeners of its type. The
     * list is iterated directly, so a listener that adds or removes listeners of the same type
     * during delivery causes a ConcurrentModificationException.
     */
    public void sendGenericUpdateEvent(GenericUpdateEvent event) {
        String type = event.type;
        if (type == null) type = "";
        List listenersList = getGenericUpdateListeners(type);
        if (listenersList == null) return;
        for (Iterator i = listenersList.iterator(); i.hasNext();) {
            GenericUpdateListener gul = (GenericUpdateListener) i.next();
            gul.actionPerformed(event);
        }
    }
    
    public void setDSConnect(DSConnect dsc) throws IllegalAccessException {
        this.dsc = dsc;
    }

    public void setCommandLineArgs(CommandLineArgs cla) {
        this.cla = cla;
    }
    
    public CommandLineArgs getCommandLineArgs() {
        return cla;
    }
    
    /**
     * When none was set, a new ProgressUpdater is built on each call and not stored, so state held
     * in one does not carry over to the next call.
     */
    public ProgressUpdater getProgressUpdater() {
        if (pu == null) return new ProgressUpdater(this);
        return pu;
    }
    
    public void setProgressUpdater(ProgressUpdater progressUpdater) {
        pu = progressUpdater;
    }
    
    public void setIsInstallerOverride(boolean isInstaller) {
    }

    public void setTempFilesUtils(TempFilesUtils tfu) {
        this.tfu = tfu;
    }
    
    public TempFilesUtils getTempFilesUtils() {
        return tfu;
    }
    
    public void setExternalJavaFileScanner(ExternalJavaFileScanner ejfs) {
        this.ejfs = ejfs;
    }

    public ExternalJavaFileScanner getExternalJavaFileScanner() {
        return ejfs;
    }
	 
    /**
     * Changes paths only on Windows; elsewhere, and for null, the input comes back as is. If
     * canonicalization fails, the original path is kept and a warning is logged; a path that does
     * change is logged at info level.
     */
    private String canonicalizePath(String path) {
        if (path == null) return path;
        if (!DistManUtils.isAnyWindows()) return path;
        String newPath = path;
        File pathFile = new File(path);
        try {
            newPath = pathFile.getCanonicalPath();
        } catch (IOException ioe) {
            ClientLog.warning("IA> getting canonical path for ", newPath, " resulted in an IO exception: ", ioe.toString());
        }
        if (!DistManUtils.safeEquals(path, newPath)) DMLog.info(new String[] { "IA> path ", path, " changed to canonical path ", newPath });
        return newPath;
    }
    
    public void setDumpProductTreeMode(boolean dump) {
        dumpProductTree = dump;
    }
    
    public boolean getDumpProductTreeMode() {
        return dumpProductTree;
    }
    
    private InstallerServers2 is2 = null;

    public void setInstallerServers2(InstallerServers2 is2) {
        this.is2 = is2;
    }
    
    public InstallerServers2 getInstallerServers2() {
        return is2;
    }

    private boolean validatingImage;

    public void setValidatingImage(boolean validatingImage) {
        this.validatingImage = validatingImage;
    }
    
    public boolean getValidatingImage() {
        return validatingImage;
    }

    public boolean isValidatingImage() {
        return validatingImage;
    }

    /**
     * Holds one listener per panel class name; registering again for the same class replaces the
     * earlier listener.
     */
    private Map<String, GenericUpdateListener> panelModifiedListenersMap;
    
    public void addPanelModifiedListener(IInstallerPanel myPanel, GenericUpdateListener listener) {
        if (listener == null || myPanel == null) return;
        String className = myPanel.getClass().getName();
        ClientLog.println(new String[] { "IA> adding listener for panel ", className });
        panelModifiedListenersMap.put(className, listener);
    }
    
    /**
     * Removes every panel entry whose listener equals the given one, using the iterator's remove
     * so the map can be changed while it is walked.
     */
    public void removePanelModifiedListener(GenericUpdateListener listener) {
        Set<String> mapSet = panelModifiedListenersMap.keySet();
        Iterator<String> i = mapSet.iterator();
        while (i.hasNext()) {
            String mapKey = i.next();
            GenericUpdateListener l = panelModifiedListenersMap.get(mapKey);
            if (l.equals(listener)) {
                ClientLog.println(new String[] { "IA> removing listener for panel ", mapKey });
                i.remove();
            }
        }
    }
    
    public Map<String, GenericUpdateListener> getPanelModifiedListeners() {
        return panelModifiedListenersMap;
    }
    
    /**
     * Fires only the listener registered for the class of the current panel, with an empty event;
     * a panel manager and a current panel store must exist.
     */
    public void notifyPanelModifiedListeners() {
        InstallerPanelManager ipm = getInstallerPanelManager();
        InstallerPanelStore ips = ipm.currentInstallerPanelStore();
        String currentPanel = ips.className;
        Map<String, GenericUpdateListener> listenersMap = getPanelModifiedListeners();
        Set<String> mapSet = listenersMap.keySet();
        Iterator<String> i = mapSet.iterator();
        while (i.hasNext()) {
            String mapKey = i.next();
            GenericUpdateListener gul = listenersMap.get(mapKey);
            ClientLog.println(new String[] { "IA> examine panel modified listener for ", mapKey });
            if (!mapKey.equals(currentPanel)) continue;
            gul.actionPerformed(new GenericUpdateEvent(null, 0, 0));
            ClientLog.println(new String[] { "IA> activate listener for ", mapKey });
        }
    }
 
    /**
     * Parallel lists: the products at index i belong to the shortcut at index i, so every change
     * has to update both lists at the same index.
     */
    private List<WindowsShortcut> windowsShortcutsList;
    private List<String[]> windowsShortcutProductsList;
    
    /**
     * A shortcut equal to one already registered replaces it, and the two product lists are merged
     * through a set, which drops duplicates and loses their order. A new shortcut is appended with
     * its products. Null arguments only produce warnings.
     */
    public void registerWindowsShortcut(WindowsShortcut shortcut, String[] products) {
        if (products == null) ClientLog.warning("IA> registerWindowsShortcut: no products given");
        if (shortcut == null) ClientLog.warning("IA> registerWindowsShortcut: no shortcut given");
        int shortcutIndex = windowsShortcutsList.indexOf(shortcut);
        
        if (shortcutIndex != -1) {
            WindowsShortcut existingShortcut = windowsShortcutsList.get(shortcutIndex);
            String[] existingProducts = windowsShortcutProductsList.get(shortcutIndex);
            
            // merge the products of the existing and the new registration
            Set<String> productSet = new HashSet<String>();
            for (int i = 0; i < existingProducts.length; i++) {
                ClientLog.println(new String[] { "IA> combining windows shortcut for existing product ", existingProducts[i] });
                productSet.add(existingProducts[i]);
            }
            for (int i = 0; i < products.length; i++) {
                ClientLog.println(new String[] { "IA> combining windows shortcut for existing product ", products[i] });
                productSet.add(products[i]);
            }
            String[] combinedProducts = productSet.toArray(new String[0]);
            
            ClientLog.println(new String[] { "IA> replace existing shortcut with shortcut ", shortcut.toString()  });
            windowsShortcutsList.set(shortcutIndex, shortcut);
            windowsShortcutProductsList.set(shortcutIndex, combinedProducts);
            return;
        }
        
        windowsShortcutsList.add(shortcut);
        windowsShortcutProductsList.add(products);
    }
    
    /**
     * Matches by shortcut name and target path rather than by equals. Removes the first match from
     * both lists, then calls itself again so every matching registration is removed, and returns
     * true when at least one was removed.
     */
    public boolean deregisterWindowsShortcut(WindowsShortcut shortcut) {
        if (shortcut == null) return false;
        
        WindowsShortcut matchShortcut = null;
        int shortcutIndex = 0;
        // The index is advanced in the loop's update clause, which break skips, so shortcutIndex
        // ends up at the position of the match.
        for (Iterator<WindowsShortcut> i = windowsShortcutsList.iterator(); i.hasNext(); shortcutIndex++) {
            WindowsShortcut existingShortcut = i.next();
            if (DistManUtils.safeEquals(shortcut.shortcutName, existingShortcut.shortcutName) &&
                DistManUtils.safeEquals(shortcut.targetPathFile, existingShortcut.targetPathFile)) {
                matchShortcut = existingShortcut;
                break;
            }
        }

        if (matchShortcut == null) return false;

        ClientLog.println(new String[] { "IA> deregisterWindowsShortcut: ", shortcut.toString() });
        windowsShortcutsList.remove(shortcutIndex);
        windowsShortcutProductsList.remove(shortcutIndex);
        // remove any further matching registrations
        deregisterWindowsShortcut(shortcut);
        return true;
    }
    
    public List<WindowsShortcut> getRegisteredWindowsShortcuts() {
        return windowsShortcutsList;
    }
    
    public List<String[]> getRegisteredWindowsShortcutProducts() {
        return windowsShortcutProductsList;
    }
    
    /**
     * Runs the batched start menu work through a new StartMenuBatchExecutor bound to this
     * instance.
     */
    public void executeStartMenuBatch() {
    	DMLog.debug(this, new String[] { "executeStartMenuBatch ()" });
    	
    	StartMenuBatchExecutor smbe = new StartMenuBatchExecutor(this);
    	
    	smbe.executeBatch();
    }
    
    private boolean isDevelopmentServer = false;
    
    public boolean isDevelopmentServer() {
        return isDevelopmentServer;
    }
    
    public void setDevelopmentServer(boolean isDevelopmentServer) {
        this.isDevelopmentServer = isDevelopmentServer;
    }    
    
    /**
     * Throws IllegalAccessError, an Error rather than the declared IllegalAccessException, so
     * catch blocks for the declared type do not catch it.
     */
    public void reloadProducts() throws IllegalAccessException {
        throw new IllegalAccessError("Cannot reload products from InstallerAccess");
    }
    
    private boolean isFullImageInstall;
    @Override
    public void setFullImageInstall(boolean isFullImageInstall) {
        this.isFullImageInstall = isFullImageInstall;
    }


    @Override
    public boolean isFullImageInstall() {
        return isFullImageInstall;
    }

    private boolean isProvisioning;
    @Override
    public void setProvisioning(boolean isProvisioning) {
        this.isProvisioning = isProvisioning;
        
    }

    @Override
    public boolean isProvisioning() {
        return isProvisioning;
    }

    private boolean isInstalling;

    @Override
    public void setInstalling(boolean isInstalling) {
        this.isInstalling = isInstalling;
    }

    /**
     * True only in an installer run with the installing flag set and no image being written.
     */
    @Override
    public boolean isInstalling() {
        return this.isInstaller && this.isInstalling && !this.isImageWriterInstall;
    }

    /**
     * Reads the internal version recorded for jvmVersion, or for the default version when
     * jvmVersion is null, with no fallback to the default for an unknown version. When a version
     * is recorded, its first part decides: a major part of 1 gives true and 11 gives false. A
     * first part that is not a number throws NumberFormatException.
     */
    public boolean hasJre(String jvmVersion) 
    {
        String jvmInternalVersion = getInstallJVM(jvmVersion, JVM_GET_VER);
        if (jvmInternalVersion == null) return true;   // no JVM version recorded, assume jre is present
        String[] version = DistManUtils.extractVersionStrings(jvmInternalVersion);
        if (Integer.parseInt(version[0]) > 1) return false;  // major versions above 1 report no jre
        return true;
    }
    
	private InstallerPasswordManager installerPasswordManager;

	private char[] masterPassword = null;

	private boolean hasMasterPassword = false;

	/**
	 * The array reference is stored as passed and hasMasterPassword becomes true;
	 * clearMasterPassword drops the array but leaves hasMasterPassword reporting true.
	 */
	@Override
	public void setMasterPassword(char[] masterPassword)
			throws IllegalAccessException {

		this.masterPassword = masterPassword;
		this.hasMasterPassword = true;
	}

	@Override
	public char[] getMasterPassword() {
		return masterPassword;
	}

	@Override
	public void setInstallerPasswordManager(
			InstallerPasswordManager installerPasswordManager) {
		this.installerPasswordManager = installerPasswordManager;

	}

	@Override
	public InstallerPasswordManager getInstallerPasswordManager() {
		return installerPasswordManager;
	}

	@Override
	public void clearMasterPassword() {
		masterPassword = null;
	}

	@Override
	public boolean hasMasterPassword() {
		return hasMasterPassword;
	}
	
	private String remoteProductProps;
	@Override
	public void setRemoteProductProps(String remoteProductProps) throws IllegalAccessException {
		this.remoteProductProps = remoteProductProps;
		
	}

	@Override
	public String getRemoteProductProps() {
		return remoteProductProps;
	}

	private String suiteVersion;

	public void setCurrentSuiteVersion(String suiteVersion)
			throws IllegalAccessException {
		this.suiteVersion = suiteVersion;

	}

	public String getCurrentSuiteVersion() {
		return suiteVersion;

	}
	
	/**
	 * True only while installing, with product properties loaded and no local products recorded in
	 * them.
	 */
	@Override
	public boolean isFirstInstallation() {
		return isInstalling() && getInstallerProductProps() != null && getInstallerProductProps().getLocalProductsSet().isEmpty();
	}

	public void setStartMenuPropHelperFactory(IStartMenuPropertiesHelperFactory factory) {
		
		startMenuPropHelperFactory = factory;
	}

	public IStartMenuPropertiesHelperFactory getStartMenuPropHelperFactory() {
		
		return startMenuPropHelperFactory;
	}

	/**
	 * On first use, creates a default factory, gives it this instance and keeps it, so later calls
	 * reuse it; a factory set earlier is used as it is.
	 */
	public IStartMenuPropertiesHelper createStartMenuPropertiesHelper() {
		if (startMenuPropHelperFactory == null) {
			startMenuPropHelperFactory = new StartMenuPropertiesHelperFactory();
			startMenuPropHelperFactory.setInstallerAccess(this);
			setStartMenuPropHelperFactory(startMenuPropHelperFactory);
		}
		return startMenuPropHelperFactory.createStartMenuPropertiesHelper();
	}	
	
        private CompletionService<DownloadUMResult> completionService;
        /**
         * Sets the completion service to be used.
         * 
         */
        public void setDownloadUpdateManagerThreadPool(CompletionService<DownloadUMResult> completionService) {
            this.completionService = completionService;
        }

        /**
         * Returns the completion service.
         * 
         * @return completion service
         */
        public CompletionService<DownloadUMResult> getDownloadUpdateManagerThreadPool() {
            return completionService;
        }

        /**
         * False when no fix tree is set; otherwise true only when at least one fix in the tree is
         * selected.
         */
        public boolean isAddFixes() {
            if (getFixTree() == null) return false;
            return getFixTree().isAtLeastOneFixSelected();
        }
        
        private IFixTree fixTree;

        /**
         * Returns FixTree model.
         * 
         * @return FixTree model
         */
        public IFixTree getFixTree() {
            return fixTree;
        }

        /**
         * Sets FixTree model.
         * 
         * @param fixTree
         *            the model
         */
        @Override
        public void setFixTree(IFixTree fixTree) {
            this.fixTree = fixTree;
        }
        
        private UpdatesInstallationSession updatesInstallationSession;
        
        /**
         * Sets the updates installation session.
         * 
         * @param updatesInstallationSession
         *            the session
         */
        public void setUpdatesInstallationSession(UpdatesInstallationSession updatesInstallationSession) {
            this.updatesInstallationSession = updatesInstallationSession;
        }

        /**
         * Returns the updates installation session.
         * 
         * @return the updates installation session
         */
        public UpdatesInstallationSession getUpdatesInstallationSession() {
            return updatesInstallationSession;
        }

        private DownloadStatistic downloadStatistic;

        /**
         * Sets download statistic; a new one is created if null is given.
         * 
         * @param statistic
         *            the download statistic
         */
        public void setDownloadStatistic(DownloadStatistic statistic) {
            this.downloadStatistic = statistic;

            if (downloadStatistic == null) {
                downloadStatistic = new DownloadStatistic();
            }
        }

        /**
         * Returns download statistic.
         * 
         * @return the download statistic
         */
        public DownloadStatistic getDownloadStatistic() {
            return downloadStatistic;
        }
                
        private boolean isDockerCreateImage = false;

        public void setDockerCreateImage(boolean isDockerCreateImage) {
            this.isDockerCreateImage = isDockerCreateImage;
        }
        
        /**
         * The flag set here wins when it is true; otherwise the command line args decide, so they
         * must be set before this is called while the flag is false.
         */
        public boolean isDockerCreateImage() {
            if (!isDockerCreateImage)
                return cla.isDockeCreateImage();
            return isDockerCreateImage;
        }
        
		private AdministratorPasswordSession adminPasswordSession;

        @Override
        public void setAdminPasswordSession(
                AdministratorPasswordSession adminPasswordSession)
                throws IllegalAccessException {
            this.adminPasswordSession = adminPasswordSession;
        }

        @Override
        public AdministratorPasswordSession getAdminPasswordSession() {
            return adminPasswordSession;
        }

        /**
         * Passes the product ids and password data, together with this instance, to
         * AdministratorPasswordUtil, which runs the scripts.
         */
        @Override
        public void executeAdminPasswordProductScripts(
               Set<String> productCanonicalIds, String encryptedAdminPassword,
                boolean isChangeAdminPasswordAtFirstLogin, String encryptKey) {      
            AdministratorPasswordUtil.executeScripts(this, productCanonicalIds,
                    encryptedAdminPassword, isChangeAdminPasswordAtFirstLogin,
                    encryptKey);
        }
}
