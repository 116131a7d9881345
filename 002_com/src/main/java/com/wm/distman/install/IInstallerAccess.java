/*
 * Declares the access surface through which installer components share install-wide state: UI
 * widgets, install variables with permission flags, mode flags, helper factories, JVM locations,
 * resource bundles, errors, listeners and credentials. Most state comes as setter and getter
 * pairs, and many setters plus a few getters are declared to throw the checked
 * IllegalAccessException, so callers must catch or declare it. The default methods either return a
 * fixed false or null, throw IllegalStateException unless overridden, or delegate to license and
 * password utility classes. GetClassThread reaches this interface through DistMan.installerAccess
 * to test a feature flag and register errors.
 */
package com.wm.distman.install;

import com.zallador.installer.exception.InvalidPasswordException;
import com.zallador.installer.fixes.tree.IFixTree;
import com.zallador.installer.updatemanager.DownloadUMResult;
import com.zallador.installer.updatemanager.UpdatesInstallationSession;
import com.zallador.installer.utils.AdministratorPasswordUtil;
import com.zallador.installer.utils.LicenseAgreementUtil;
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
import java.io.FileWriter;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.CompletionService;

import javax.swing.ImageIcon;

public interface IInstallerAccess {
	
	/* These constants specify what special perms a distman variable has by
	 * default. Some install vars are read only and some can be blocked from
	 * being modified outside the manager for that var.
	 */
	public static final int READONLY = 1;
	/**
	 * The values 1 and 2 occupy separate bits, so READONLY | HIDDEN gives 3 and each flag can be
	 * tested on its own with a bitwise AND.
	 */
	public static final int HIDDEN = 2;

	/**
	 * Takes the source URL and a username and password pair and returns a connection object;
	 * nothing in the signature declares a checked failure.
	 */
	public IProvisioningSourceConnection connectToProvisioningSource(URL url, String username, String password);
	
	/**
	 * Each UI widget setter below is declared to throw IllegalAccessException while its getter is
	 * not, so only the writes need a try block.
	 */
	public void setPanel(DMPanel dmPanel) throws IllegalAccessException;
	public DMPanel getPanel();
	
	public void setProgressBar(DMProgressBar dmProgressBar) throws IllegalAccessException;
	public DMProgressBar getProgressBar();
	
	public void setConsoleProgressBar(ConsoleProgressBar progressBar) throws IllegalAccessException;
	public ConsoleProgressBar getConsoleProgressBar();
	
	public void setNextButton(DMButton dmButton) throws IllegalAccessException;
	public DMButton getNextButton();
	
	public void setRestoreDefaultsButton(DMButton dmButton) throws IllegalAccessException;
	public DMButton getRestoreDefaultsButton();
	
	public void setPrevButton(DMButton dmButton) throws IllegalAccessException;
	public DMButton getPrevButton();
	
	public void setFinishButton(DMButton dmButton) throws IllegalAccessException;
	public DMButton getFinishButton();
	
	public void setCancelButton(DMButton dmButton) throws IllegalAccessException;
	public DMButton getCancelButton();
	
	public void setFooterLabel(DMLabel dmLabel) throws IllegalAccessException;
	public DMLabel getFooterLabel();
	
	/**
	 * Unlike the other buttons, the spinner button has no setter or getter pair here, only this
	 * factory-style method.
	 */
	public DMButton makeSpinnerButton();
	
	public void setBannerLabel(DMLabel dmLabel) throws IllegalAccessException;
	public DMLabel getBannerLabel();

	public void setInstallVar(Object key, Object value) throws IllegalAccessException;
	/**
	 * The perm argument takes the READONLY and HIDDEN bits above, alone or combined; the
	 * two-argument form gives no perm of its own.
	 */
	public void setInstallVar(Object key, Object value, int perm) throws IllegalAccessException;
	/**
	 * Unlike most getters here, reading an install var is also declared to throw
	 * IllegalAccessException, so a read can be refused as well as a write.
	 */
	public Object getInstallVar(Object key) throws IllegalAccessException;

	/**
	 * Package install vars are keyed by a class plus a string key and hold only strings, and
	 * neither method declares a checked exception, unlike the install vars above.
	 */
	public void setPkgInstallVar(Class packageClass, String key, String value);
	public String getPkgInstallVar(Class packageClass, String key);

	/**
	 * Returns the permission bits for a key; test the result with & READONLY or & HIDDEN rather
	 * than comparing for equality, since both bits can be set.
	 */
	public int perms(Object key);	
	
	/**
	 * Local install vars take Object keys and values like install vars but carry no perm argument
	 * and no checked exception.
	 */
	public void setLocalInstallVar(Object key, Object value);
	public Object getLocalInstallVar(Object key);

	public void setDSConnect(DSConnect dsConnect) throws IllegalAccessException;
	public DSConnect getDSConnect() throws IllegalAccessException;
	/**
	 * Two connection accessors live side by side, one typed to the DSConnect class and one to the
	 * IDSConnect interface, and all four are declared to throw IllegalAccessException.
	 */
	public IDSConnect getDSConnect2() throws IllegalAccessException;
	public void setDSConnect2(IDSConnect dsProvider) throws IllegalAccessException;
	public void setInstallerClassLoader(InstallerClassLoader newClassloader) throws IllegalAccessException;
	public InstallerClassLoader getInstallerClassLoader();
	/**
	 * The panel manager getter, like the DSConnect getters, declares IllegalAccessException, so
	 * even reading it needs handling.
	 */
	public void setInstallerPanelManager(InstallerPanelManager pManager) throws IllegalAccessException;
	public InstallerPanelManager getInstallerPanelManager() throws IllegalAccessException;
		
	public void setInstallerProductProps(InstallerProductProps props) throws IllegalAccessException;
	public InstallerProductProps getInstallerProductProps();
	/**
	 * The boolean overload lets a caller ask for the product properties to be reloaded;
	 * reloadProducts, unlike it, declares IllegalAccessException.
	 */
	public InstallerProductProps getInstallerProductProps(boolean reload);
	public void reloadProducts() throws IllegalAccessException;

	public void setScriptInstall(boolean scriptInstall) throws IllegalAccessException;
	public boolean isScriptInstall();
	
	/**
	 * Differs from isScriptInstall by taking an allow argument, so the two cannot be swapped
	 * without passing a value.
	 */
	public boolean isScriptedInstall(boolean allow);

	public void setEditScriptInstall(boolean editScriptInstall) throws IllegalAccessException;
	public boolean isEditScriptInstall();

	public void setWriteImageScriptInstall(boolean flag) throws IllegalAccessException;
	public boolean isWriteImageScriptInstall();
	
	public void setLocale(Locale locale) throws IllegalAccessException; 
	public Locale getLocale();
	public boolean isNonDefaultLocale();
	
	public void setImagePlatform(String platform) throws IllegalAccessException;
	public String getImagePlatform();
	public boolean isDefaultImagePlatform();
	
	public void setSilentInstall(boolean silentInstall) throws IllegalAccessException;
	/**
	 * Several mode flags declare both a get and an is form; an implementation must provide both.
	 */
	public boolean getSilentInstall();
	public boolean isSilentInstall();
	
	public void setSilentInstallManager(SilentInstallManager silentInstallManager) throws IllegalAccessException;
	public SilentInstallManager getSilentInstallManager();
	/**
	 * The overwrite and advanced flags have setters without a throws clause, unlike the silent and
	 * console mode setters around them.
	 */
	public void setOverwriteInstall(boolean overwriteInstall);
	public boolean isOverwriteInstall();
	
	public void setAdvancedInstall(boolean advancedInstall);
	public boolean isAdvancedInstall();

	public void setConsoleInstall(boolean consoleInstall) throws IllegalAccessException;
	public boolean getConsoleInstall();
	public boolean isConsoleInstall();
	
	public void setInstaller(boolean installer) throws IllegalAccessException;
	public boolean getInstaller();
	public boolean isInstaller();
	
	public void setFullUninstall(boolean fullUninstall) throws IllegalAccessException; 
	public boolean getFullUninstall();
	public boolean isFullUninstall();
	
	public void setImageWriterInstall(boolean imageWriter) throws IllegalAccessException;
	public boolean getImageWriterInstall();
	public boolean isImageWriterInstall();
	
	public void setInstallImageWriter(InstallImageWriter iw) throws IllegalAccessException;
	public InstallImageWriter getInstallImageWriter();

	/**
	 * setNoInstallDir declares no exception, and here the is form is declared before the get form,
	 * the reverse of the other flag groups.
	 */
	public void setNoInstallDir(boolean noInstallDir);
	public boolean isNoInstallDir();
	public boolean getNoInstallDir();
	
	public void setImageReaderInstall(boolean imageReader) throws IllegalAccessException;
	public boolean getImageReaderInstall();
	public boolean isImageReaderInstall();
	
	public void setInstallImageReader(InstallImageReader imageReader) throws IllegalAccessException;
	public InstallImageReader getInstallImageReader();
	
	public void setRevertLaunchInstall(boolean revertInstall) throws IllegalAccessException;
	public boolean getRevertLaunchInstall();
	public boolean isRevertLaunchInstall();
	
	public void setRevertInstall(boolean revertInstall) throws IllegalAccessException;
	public boolean getRevertInstall();
	public boolean isRevertInstall();
	
	public void setEncryptionLevel(String encryptionLevel) throws IllegalAccessException;
	public String getEncryptionLevel();
	
	/**
	 * Each helper kind has a factory setter and getter; the create methods take what the helper
	 * needs, such as a File here or the command-line array for the RC helper.
	 */
	public void setFileHelperFactory(IFileHelperFactory fileHelperFactory) throws IllegalAccessException;
	public IFileHelperFactory getFileHelperFactory();
	public IFileHelper createFileHelper(File file);
	
	public void setWindowsHelperFactory(IWindowsHelperFactory windowsHelperFactory) throws IllegalAccessException;
	public IWindowsHelperFactory getWindowsHelperFactory();
	public IWindowsHelper createWindowsHelper();
	
	public void setNetworkHelperFactory(INetworkHelperFactory networkHelperFactory) throws IllegalAccessException;
	public INetworkHelperFactory getNetworkHelperFactory();
	public INetworkHelper createNetworkHelper();
	
	public void setRegistryHelperFactory(IRegistryHelperFactory registryHelperFactory) throws IllegalAccessException;
	public IRegistryHelperFactory getRegistryHelperFactory();
	public IRegistryHelper createRegistryHelper();
	
	public void setServiceHelperFactory(IServiceHelperFactory serviceHelperFactory) throws IllegalAccessException;
	public IServiceHelperFactory getServiceHelperFactory();
	
	public void setLPUtilHelperFactory(ILPUtilHelperFactory lpUtilHelperFactory) throws IllegalAccessException;
	public ILPUtilHelperFactory getLPUtilHelperFactory();
	
	/**
	 * The service helper's create method is declared after the LPUtil factory pair; the LPUtil
	 * factory itself has no create method in this interface.
	 */
	public IServiceHelper createServiceHelper();
	
	public void setStartMenuHelperFactory(IStartMenuHelperFactory startMenuHelperFactory) throws IllegalAccessException;
	public IStartMenuHelperFactory getStartMenuHelperFactory();
	public IStartMenuHelper createStartMenuHelper();
	
	public void setRCHelperFactory(IRCHelperFactory rcHelperFactory) throws IllegalAccessException;
	public IRCHelperFactory getRCHelperFactory();
	public IRCHelper createRCHelper(String[] cmdLineArgs);
	
	public void setInstallDir(String installDir) throws IllegalAccessException;
	public String getInstallDir();
	
	public void setStartMenuFolder(String startMenuFolder) throws IllegalAccessException;
	public String getStartMenuFolder();
	
	/**
	 * Configuration properties are read by name only; no setter for them is declared here.
	 */
	public String getConfigurationProperty(String name);

	public void setDebugLogFileWriter(FileWriter debugLogFileWriter) throws IllegalAccessException;
	public FileWriter getDebugLogFileWriter();
	
	public void setDebugLogFile(File debugLogFile) throws IllegalAccessException;
	public File getDebugLogFile();
	/**
	 * Besides the single debug log file, an array form is also declared.
	 */
	public File[] getDebugLogFiles();

	/**
	 * Resource bundles come in default, client and general kinds; the general kind has overloads
	 * by locale, by base name, or by both.
	 */
	public ResourceBundle getDefaultResourceBundle();
	public ResourceBundle getDefaultResourceBundle(Locale locale);
	public ResourceBundle getClientResourceBundle();
	public ResourceBundle getClientResourceBundle(Locale locale);
	public ResourceBundle getResourceBundle();
	public ResourceBundle getResourceBundle(Locale locale);
	public ResourceBundle getResourceBundle(String baseName);
	public ResourceBundle getResourceBundle(Locale locale, String baseName);

	public void setResourceBundleName(String bundleName);
	public String getResourceBundleName();

	/**
	 * GetClassThread calls registerError with an InstallerError when a class or its methods cannot
	 * be loaded and errorOnMissingClass is enabled; errors come back as a raw Vector.
	 */
	public void registerError(InstallerError error);
	public Vector getInstallerErrors();
	
	/**
	 * The query takes an Object name while setFeatureEnabled takes String name and value, and only
	 * clearAllFeatureEnabled declares IllegalAccessException.
	 */
	public boolean isFeatureEnabled(Object featureName);
	public void clearAllFeatureEnabled() throws IllegalAccessException;
	public void clearFeatureEnabled(String name);
	public void setFeatureEnabled(String name, String value);
	
	/**
	 * Exit and cancel listeners share the InstallerExitListener type but are registered and listed
	 * through separate methods.
	 */
	public void addExitListener(InstallerExitListener listener);
	public void removeExitListener(InstallerExitListener listener);
	public Vector getExitListeners();
	
	public void addCancelListener(InstallerExitListener listener);
	public void removeCancelListener(InstallerExitListener listener);
	public Vector getCancelListeners();
	
	/**
	 * These overloads work on the default JVM; the fullPath flag on each getter selects which form
	 * of the path is returned.
	 */
	public void setInstallJVMDir(String installJVMDir) throws IllegalAccessException;
	public String getInstallJVMDir(boolean fullPath);
	public void setInstallJVMBinDir(String installJVMBinDir) throws IllegalAccessException;
	public String getInstallJVMBinDir(boolean fullPath);
	public void setInstallJVMBin(String installJVMBin) throws IllegalAccessException;
	public String getInstallJVMBin(boolean fullPath);
	
	/**
	 * The same settings keyed by a jvmVersion string; getInstallJVMVer takes no fullPath flag, and
	 * its setter puts the version key first.
	 */
	public void setInstallJVMDir(String jvmVersion, String installJVMDir) throws IllegalAccessException;
	public String getInstallJVMDir(String jvmVersion, boolean fullPath);
	public void setInstallJVMBinDir(String jvmVersion, String installJVMBinDir) throws IllegalAccessException;
	public String getInstallJVMBinDir(String jvmVersion, boolean fullPath);
	public void setInstallJVMBin(String jvmVersion, String installJVMBin) throws IllegalAccessException;
	public String getInstallJVMBin(String jvmVersion, boolean fullPath);
	public String getInstallJVMVer(String jvmVersion);
	public void setInstallJVMVer(String jvmVersion, String installJVMVer) throws IllegalAccessException;
	
	public void setInstallerVersion(boolean full, String version) throws IllegalAccessException;
	public String getInstallerVersion(boolean full);
	
	public void setInstallerPersist(InstallerPersist persist) throws IllegalAccessException;
	public InstallerPersist getInstallerPersist();
	
	public void setDummyInstall(boolean dummy) throws IllegalAccessException;
	public boolean getDummyInstall();
	public boolean isDummyInstall();
	
	/**
	 * Two separate 64-bit flags exist, one for the request and one for the JVM itself, each with
	 * set, get and is forms.
	 */
	public void set64BitJVMRequest(boolean use64BitJVM) throws IllegalAccessException;
	public boolean get64BitJVMRequest();
	public boolean is64BitJVMRequest();
	
	public void set64BitJVM(boolean install64BitJVM) throws IllegalAccessException ;
	public boolean get64BitJVM();
	public boolean is64BitJVM();
	
	public void setInstallerRegistryKey(String key) throws IllegalAccessException;
	public String getInstallerRegistryKey();
	
	public void setJNIFilesVector(Vector jniFilesVect) throws IllegalAccessException;
	public Vector getJNIFilesVector();
	
	public String getInstallerBranding();
	
	/**
	 * Registering a file for deletion declares no exception, while reading the list back declares
	 * IllegalAccessException.
	 */
	public void registerDeleteFile(File file);
	public Vector getDeleteFiles() throws IllegalAccessException;

	/**
	 * The getter has no is form, and the setter's parameter is named skipSpaceCheck.
	 */
	public boolean getSkipDiskCheck();
	public void setSkipDiskCheck(boolean skipSpaceCheck) throws IllegalAccessException;

	public void setDefaultJVMVersion(String version) throws IllegalAccessException;
	public String getDefaultJVMVersion();
	public Vector getJVMVersionKeys();
	
	public boolean isInteractiveInstall();

	/**
	 * setScriptErrorExit declares no exception, while the related setScriptErrorSeconds does.
	 */
	public boolean isScriptErrorExit();
	public boolean getScriptErrorExit();
	public void setScriptErrorExit(boolean scriptErrorExit);
	
	public ImageIcon getInstallerImage(String imageFile);

	public void insertBootstrapPanels(boolean insert) throws IllegalAccessException;
	
	/**
	 * The required-JVM list is a raw Vector, and neither method declares IllegalAccessException.
	 */
	public Vector getReqInstallJVMVector();	
	public void setReqInstallJVMVector(Vector vect);	
	
	public boolean get32BitInstall();
	public boolean is32BitInstall();	
	public void set32BitInstall(boolean is32Bit) throws IllegalAccessException ;

	public void setFileSaveManager(IFileSaveManager fileSaveManager) throws IllegalAccessException;
	public IFileSaveManager getFileSaveManager();
	/**
	 * The record file name is only read here; no matching setter is declared.
	 */
	public String getRecordFilename();

	public void setSudoActionsManager(ISudoActionsManager sudoActionsManager) throws IllegalAccessException;
	public ISudoActionsManager getSudoActionsManager();

	/**
	 * The seconds count is a plain int, and this interface places no bound on it.
	 */
	public void setScriptErrorSeconds(int seconds) throws IllegalAccessException;
	public int getScriptErrorSeconds();

	public void setSilentDialogTerminator(SilentDialogTerminator terminator) throws IllegalAccessException;
	public SilentDialogTerminator getSilentDialogTerminator();

	public void setDownloadStats(DownloadStats downloadStats) throws IllegalAccessException;
	public DownloadStats getDownloadStats();

	/**
	 * Registers a script for a product with its arguments, a required flag and product properties,
	 * and reports the outcome as a boolean.
	 */
	public boolean registerProductScript(String ccrProductName, String[] script, String[] args, boolean required, Properties ccrProductProps);

	/**
	 * Returns a boolean for the product name given; callers that ignore it cannot tell whether
	 * anything was invalidated.
	 */
	public boolean invalidateProduct (String productName);

	
	public void setHostName(String hostName);
	public String getHostName();

	/**
	 * Single-value switches are set and read by name, and the setter declares
	 * IllegalAccessException.
	 */
	public void setCommandLineSwitch(String name, String value) throws IllegalAccessException;
	public String getCommandLineSwitch(String name);
	/**
	 * Multi-value switches gather several values under one name and are read back as a List; none
	 * of these methods declares a checked exception.
	 */
	public void addCommandLineMultiSwitch(String name, String value);
	public void deleteCommandLineMultiSwitch(String name);
	/**
	 * The name-only overload and this name-plus-value overload both delete multi-switch entries;
	 * pick the one that matches the scope you mean.
	 */
	public void deleteCommandLineMultiSwitch(String name, String value);
	public List getCommandLineMultiSwitch(String name);

	public void setSAGEnvironmentManager(ISAGEnvironmentManager sagEnvironmentManager)  throws IllegalAccessException;
	public ISAGEnvironmentManager getSAGEnvironmentManager();

	/**
	 * Four overloads combine a property name with an optional default File and an optional message
	 * key for non-standard locations.
	 */
	public File getStandardLocation(String propertyName);
	public File getStandardLocation(String propertyName, String nonStandardMessageKey);
	public File getStandardLocation(String propertyName, File defaultFile);
	public File getStandardLocation(String propertyName, File defaultFile, String nonStandardMessageKey);
	public void setStandardLocation(String propertyName, File location) throws IllegalAccessException;

	public ChecksumTracker getChecksumTracker();
	public void setChecksumTracker(ChecksumTracker checksumTracker) throws IllegalAccessException;

	public InstallerPanelStore getCurrentPanelStore();
	
	/**
	 * Listeners are grouped by an identifier string, while sendGenericUpdateEvent takes only the
	 * event.
	 */
	public void addGenericUpdateListener(String identifier, GenericUpdateListener listener);
	public void removeGenericUpdateListener(String identifier, GenericUpdateListener listener);
	public List getGenericUpdateListeners(String identifier);
	public void sendGenericUpdateEvent(GenericUpdateEvent event);

	public void setCommandLineArgs(CommandLineArgs args) throws IllegalAccessException;
	public CommandLineArgs getCommandLineArgs(); 

	public ProgressUpdater getProgressUpdater();
	public void setProgressUpdater(ProgressUpdater progressUpdater);

	/**
	 * Only a setter is declared for this flag, and it declares no exception.
	 */
	public void setIsInstallerOverride(boolean isInstallerOverride);

	public void setTempFilesUtils(TempFilesUtils tempFilesUtils) throws IllegalAccessException;

	public TempFilesUtils getTempFilesUtils();

	public void setExternalJavaFileScanner(ExternalJavaFileScanner scanner) throws IllegalAccessException;
	public ExternalJavaFileScanner getExternalJavaFileScanner();

	public void setDumpProductTreeMode(boolean mode) throws IllegalAccessException;
	public boolean getDumpProductTreeMode();

	public void setInstallerServers2(InstallerServers2 installerServers2) throws IllegalAccessException;
	public InstallerServers2 getInstallerServers2();

	public void setValidatingImage(boolean mode) throws IllegalAccessException;
	public boolean getValidatingImage();	
	public boolean isValidatingImage();	

	/**
	 * Adding takes the calling panel as well as the listener, while removing takes the listener
	 * alone; the listing is a Map keyed by String.
	 */
	public void addPanelModifiedListener(IInstallerPanel callingPanel, GenericUpdateListener panelModifiedListener);
	public void removePanelModifiedListener(GenericUpdateListener panelModifiedListener);
	public Map<String, GenericUpdateListener> getPanelModifiedListeners();
	public void notifyPanelModifiedListeners();

	/**
	 * Each shortcut is registered with an array of product names, and the shortcuts and their name
	 * arrays are read back through two separate lists.
	 */
	public void registerWindowsShortcut(WindowsShortcut windowsShortcut, String[] productNames);
	public boolean deregisterWindowsShortcut(WindowsShortcut windowsShortcut);
	public List<WindowsShortcut> getRegisteredWindowsShortcuts();
	public List<String[]> getRegisteredWindowsShortcutProducts();

	/**
	 * Takes no arguments and declares no exception.
	 */
	public void executeStartMenuBatch();

	public boolean isDevelopmentServer();
	public void setDevelopmentServer(boolean developmentServer) throws IllegalAccessException;

	public void setFullImageInstall(boolean mode);	
	public boolean isFullImageInstall();	

	public void setProvisioning(boolean provisioning);
	public boolean isProvisioning();

	public void setInstalling(boolean installing);
 	public boolean isInstalling();

	public boolean hasJre(String jreVersion);

	/**
	 * The master password travels as a char array, which, unlike a String, can be overwritten in
	 * place once used.
	 */
	public void setMasterPassword (char[] pw) throws IllegalAccessException;

	public char[] getMasterPassword();

	public void setInstallerPasswordManager(InstallerPasswordManager installerPasswordManager) throws IllegalAccessException;

	public InstallerPasswordManager getInstallerPasswordManager();
	
	/**
	 * Clearing the master password declares IllegalAccessException, while hasMasterPassword does
	 * not.
	 */
	public void clearMasterPassword() throws IllegalAccessException;
	
	public boolean hasMasterPassword();
	
	public void setRemoteProductProps(String pathToLoad) throws IllegalAccessException;
	
	public String getRemoteProductProps();
	
	public void setCurrentSuiteVersion(String version) throws IllegalAccessException;
	
	public String getCurrentSuiteVersion();
	
	/**
	 * Returns false unless an implementation overrides it.
	 */
	default boolean isFirstInstallation() {
		return false;
	}
	
	/**
	 * Determine if additional payload is being/has been added to the image
	 * @return true if the payload has additional fixes
	 */
	default boolean isAddFixes() {
		return false;
	}
	
	/**
	 * get access to thread pool
	 * @return thread pool for downloading using update manager
	 */
	default CompletionService<DownloadUMResult> getDownloadUpdateManagerThreadPool() {
		// Returns null unless overridden, so callers must check for null before submitting
		// downloads; the matching default setter does nothing.
		return null;
	}
	
	/**
	 * set access to thread pool
	 * @param threadPool used to download using update manager
	 */
	default void setDownloadUpdateManagerThreadPool(CompletionService<DownloadUMResult> threadPool) {
		
	}

	/**
	 * This method and the next throw IllegalStateException by default, so only an implementation
	 * that overrides them can use the fix tree.
	 */
	public default void setFixTree(IFixTree fixTree) {
		throw new IllegalStateException("This method is only for internal use!");
	}
	
	public default IFixTree getFixTree() {
		throw new IllegalStateException("This method is only for internal use!");
	}
	
	/**
	 * Like the matching getter below, this throws IllegalStateException unless an implementation
	 * overrides it.
	 */
	public default void setUpdatesInstallationSession(UpdatesInstallationSession session) {
		throw new IllegalStateException("This method is intended to be used only from InstallerAccess!");
	}
	
	public void setStartMenuPropHelperFactory(IStartMenuPropertiesHelperFactory startMenuPropHelperFactory);

	public IStartMenuPropertiesHelperFactory getStartMenuPropHelperFactory();

	public IStartMenuPropertiesHelper createStartMenuPropertiesHelper();

	/**
	 * DownloadStatistic is a separate type from the DownloadStats pair above, and these accessors
	 * declare no exception.
	 */
	public void setDownloadStatistic(DownloadStatistic downloadStatistic);

	public DownloadStatistic getDownloadStatistic();
	
	public default UpdatesInstallationSession getUpdatesInstallationSession() {
		throw new IllegalStateException("This method is intended to be used only from InstallerAccess!");
	}
	
	/**
	 * Returns false unless an implementation overrides it.
	 */
	public default boolean isDockerCreateImage() {
		return false;
	}
	
	/**
	 * Both license defaults pass this instance and the license key to LicenseAgreementUtil, so any
	 * LicenseAgreementException it raises reaches the caller.
	 */
	public default boolean isLicenseAccepted (String licenseKey) throws LicenseAgreementException {
		return LicenseAgreementUtil.isLicenseAccepted(this, licenseKey);
	}
	
	public default void acceptLicenseAgreement (String licenseKey) throws LicenseAgreementException {
		LicenseAgreementUtil.acceptLicenseAgreement(this, licenseKey);
	}
	
	/** get the Empower agreement text
	 * 
	 * @return Empower agreement text
	 */
	public default String getEmpowerLicenseAgreementText() throws LicenseAgreementException  {
		// Delegates to LicenseAgreementUtil with this instance.
		return LicenseAgreementUtil.getEmpowerLicenseAgreementText(this);
	}
	
	public void setAdminPasswordSession(AdministratorPasswordSession adminPassSession) throws IllegalAccessException;

	public AdministratorPasswordSession getAdminPasswordSession();
	
	/**
	 * Takes the product delete candidates, a mode string, a flag to skip the password check and a
	 * string for debugging.
	 */
	public void executeAdminPasswordProductScripts(Set<String> productDeleteCandidates, String mode, boolean skipAdminPasswordCheck, String forDebugging);
	
	/**
	 * Delegates to AdministratorPasswordUtil.validatePassword without using this instance, so an
	 * InvalidPasswordException from it reaches the caller.
	 */
	public default void validateAdministratorPassword (char[] password) throws InvalidPasswordException {
		AdministratorPasswordUtil.validatePassword(password);
	}
};
