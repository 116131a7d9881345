/*
 * Wraps an IInstallerAccess so that code typed against the InstallerAccess class can use it. Each
 * method here forwards to the single delegate held in ia with the same arguments and returns the
 * delegate's result unchanged. The adapter caches nothing, so every getter reflects the delegate
 * at the moment of the call, and every setter changes only the delegate. Where a delegate method
 * throws the checked IllegalAccessException and the method here declares no checked exception, the
 * exception is rethrown as an IllegalStateException carrying it as cause. Methods that declare
 * throws IllegalAccessException let it pass through unchanged.
 */
package com.wm.distman.install;

import com.zallador.installer.exception.InvalidPasswordException;
import com.zallador.installer.fixes.tree.IFixTree;
import com.zallador.installer.updatemanager.DownloadUMResult;
import com.zallador.installer.updatemanager.UpdatesInstallationSession;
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

/**
 * Adapts an IInstallerAccess to InstallerAccess for the legacy code that
 * needs the latter (DistMan.installerAccess) by delegating the calls to it.
 */
public class LegacyInstallerAccessAdapter extends InstallerAccess {

	/**
	 * The only field, assigned once in the constructor and read by every method below. It is
	 * private and nothing in this class reassigns it, so one adapter instance forwards to the same
	 * delegate for its whole life.
	 */
	private IInstallerAccess ia;

	/**
	 * Builds the adapter around an existing IInstallerAccess. The argument is stored without a
	 * null check, so a null delegate is accepted here and fails only later, as a
	 * NullPointerException on the first forwarded call.
	 */
	public LegacyInstallerAccessAdapter(IInstallerAccess ia) {
		// Runs the no-argument InstallerAccess constructor before the field is assigned, as Java
		// requires; the overrides in this class read only ia, never superclass state that
		// constructor may set up.
		super();
		this.ia = ia;
	}

	/**
	 * Returns the delegate's connection object as is; url, username and password are not checked
	 * or altered on the way through, and any failure comes from the delegate.
	 */
	public IProvisioningSourceConnection connectToProvisioningSource(URL url, String username, String password) { return ia.connectToProvisioningSource(url, username, password); }
	/**
	 * First of many setters that catch the delegate's IllegalAccessException and rethrow it
	 * wrapped, because this signature declares no checked exception. For example, if ia.setPanel
	 * throws IllegalAccessException, the caller receives an IllegalStateException whose getCause()
	 * returns that original exception.
	 */
	public void setPanel(DMPanel dmPanel) { try { ia.setPanel(dmPanel); } catch (IllegalAccessException e) { throw new IllegalStateException(e); } }
	/**
	 * Plain getters like this one need no try block: the call compiles unhandled, so the
	 * delegate's getter declares no checked exception, and whatever it returns, null included, is
	 * passed back unchanged.
	 */
	public DMPanel getPanel() { return ia.getPanel(); }
	public void setProgressBar(DMProgressBar dmProgressBar) { try { ia.setProgressBar(dmProgressBar); } catch (IllegalAccessException e) { throw new IllegalStateException(e); } }
	public DMProgressBar getProgressBar() { return ia.getProgressBar(); }
	public void setConsoleProgressBar(ConsoleProgressBar progressBar) { try { ia.setConsoleProgressBar(progressBar); } catch (IllegalAccessException e) { throw new IllegalStateException(e); } }
	public ConsoleProgressBar getConsoleProgressBar() { return ia.getConsoleProgressBar(); }
	public void setNextButton(DMButton dmButton) { try { ia.setNextButton(dmButton); } catch (IllegalAccessException e) { throw new IllegalStateException(e); } }
	public DMButton getNextButton() { return ia.getNextButton(); }
	public void setRestoreDefaultsButton(DMButton dmButton) { try { ia.setRestoreDefaultsButton(dmButton); } catch (IllegalAccessException e) { throw new IllegalStateException(e); } }
	public DMButton getRestoreDefaultsButton() { return ia.getRestoreDefaultsButton(); }
	public void setPrevButton(DMButton dmButton) { try { ia.setPrevButton(dmButton); } catch (IllegalAccessException e) { throw new IllegalStateException(e); } }
	public DMButton getPrevButton() { return ia.getPrevButton(); }
	public void setFinishButton(DMButton dmButton) { try { ia.setFinishButton(dmButton); } catch (IllegalAccessException e) { throw new IllegalStateException(e); } }
	public DMButton getFinishButton() { return ia.getFinishButton(); }
	public void setCancelButton(DMButton dmButton) { try { ia.setCancelButton(dmButton); } catch (IllegalAccessException e) { throw new IllegalStateException(e); } }
	public DMButton getCancelButton() { return ia.getCancelButton(); }
	public void setFooterLabel(DMLabel dmLabel) { try { ia.setFooterLabel(dmLabel); } catch (IllegalAccessException e) { throw new IllegalStateException(e); } }
	public DMLabel getFooterLabel() { return ia.getFooterLabel(); }
	/**
	 * A factory call rather than an accessor; the button comes from the delegate, and whether a
	 * new instance is made on each call is decided there, not in this class.
	 */
	public DMButton makeSpinnerButton() { return ia.makeSpinnerButton(); }
	public void setBannerLabel(DMLabel dmLabel) { try { ia.setBannerLabel(dmLabel); } catch (IllegalAccessException e) { throw new IllegalStateException(e); } }
	public DMLabel getBannerLabel() { return ia.getBannerLabel(); }
	/**
	 * Keys and values are untyped Objects passed straight through; this overload leaves the
	 * permission value to the delegate, while the next one forwards an explicit perm.
	 */
	public void setInstallVar(Object key, Object value) { try { ia.setInstallVar(key, value); } catch (IllegalAccessException e) { throw new IllegalStateException(e); } }
	/**
	 * The int perm is forwarded without a range check; perms(key) below reports what the delegate
	 * holds for a key, so any value given here is interpreted only by the delegate.
	 */
	public void setInstallVar(Object key, Object value, int perm) { try { ia.setInstallVar(key, value, perm); } catch (IllegalAccessException e) { throw new IllegalStateException(e); } }
	/**
	 * Unlike most getters here, reading an install variable can throw IllegalAccessException from
	 * the delegate, so the read is wrapped too; a refused read reaches the caller as
	 * IllegalStateException and never as a null result.
	 */
	public Object getInstallVar(Object key) { try { return ia.getInstallVar(key); } catch (IllegalAccessException e) { throw new IllegalStateException(e); } }
	/**
	 * Package-scoped variables are keyed by a Class plus a String; both go to the delegate
	 * unchanged, and unlike setInstallVar this path has no exception translation.
	 */
	public void setPkgInstallVar(Class packageClass, String key, String value) { ia.setPkgInstallVar(packageClass, key, value); }
	public String getPkgInstallVar(Class packageClass, String key) { return ia.getPkgInstallVar(packageClass, key); }
	public int perms(Object key) { return ia.perms(key); }
	/**
	 * The local variant also forwards without a try block, so these two calls cannot raise
	 * IllegalStateException from this class.
	 */
	public void setLocalInstallVar(Object key, Object value) { ia.setLocalInstallVar(key, value); }
	public Object getLocalInstallVar(Object key) { return ia.getLocalInstallVar(key); }
	/**
	 * This setter declares throws IllegalAccessException, so the delegate's exception reaches the
	 * caller unchanged and must be handled as a checked exception, while the matching getter on
	 * the next line wraps it instead.
	 */
	public void setDSConnect(DSConnect dsConnect) throws IllegalAccessException { ia.setDSConnect(dsConnect); }
	/**
	 * Both connection getters wrap the delegate's IllegalAccessException, so reading a connection
	 * can fail with IllegalStateException even where the setter passes the checked form through.
	 */
	public DSConnect getDSConnect() { try { return ia.getDSConnect(); } catch (IllegalAccessException e) { throw new IllegalStateException(e); } }
	public IDSConnect getDSConnect2() { try { return ia.getDSConnect2(); } catch (IllegalAccessException e) { throw new IllegalStateException(e); } }
	/**
	 * The IDSConnect setter and the DSConnect setter above go to separate delegate methods; this
	 * adapter does not link the two, so setting one here leaves the other to the delegate.
	 */
	public void setDSConnect2(IDSConnect dsProvider) { try { ia.setDSConnect2(dsProvider); } catch (IllegalAccessException e) { throw new IllegalStateException(e); } }
	public void setInstallerClassLoader(InstallerClassLoader newClassloader) { try { ia.setInstallerClassLoader(newClassloader); } catch (IllegalAccessException e) { throw new IllegalStateException(e); } }
	public InstallerClassLoader getInstallerClassLoader() { return ia.getInstallerClassLoader(); }
	public void setInstallerPanelManager(InstallerPanelManager pManager) { try { ia.setInstallerPanelManager(pManager); } catch (IllegalAccessException e) { throw new IllegalStateException(e); } }
	/**
	 * Reading the panel manager can be refused by the delegate, so this getter is one of the few
	 * that wraps.
	 */
	public InstallerPanelManager getInstallerPanelManager() { try { return ia.getInstallerPanelManager(); } catch (IllegalAccessException e) { throw new IllegalStateException(e); } }
	public void setInstallerProductProps(InstallerProductProps props) { try { ia.setInstallerProductProps(props); } catch (IllegalAccessException e) { throw new IllegalStateException(e); } }
	public InstallerProductProps getInstallerProductProps() { return ia.getInstallerProductProps(); }
	/**
	 * The reload flag is forwarded untouched; the no-argument overload above is its own delegate
	 * call, not this one with a fixed flag.
	 */
	public InstallerProductProps getInstallerProductProps(boolean reload) { return ia.getInstallerProductProps(reload); }
	/**
	 * Declares the checked exception, so a refused reload reaches the caller as
	 * IllegalAccessException, not as IllegalStateException.
	 */
	public void reloadProducts() throws IllegalAccessException { ia.reloadProducts(); }
	public void setScriptInstall(boolean scriptInstall) { try { ia.setScriptInstall(scriptInstall); } catch (IllegalAccessException e) { throw new IllegalStateException(e); } }
	public boolean isScriptInstall() { return ia.isScriptInstall(); }
	/**
	 * Separate from isScriptInstall above; the allow flag is passed unchanged and its effect is
	 * decided by the delegate.
	 */
	public boolean isScriptedInstall(boolean allow) { return ia.isScriptedInstall(allow); }
	/**
	 * Passes IllegalAccessException through, while the neighbouring setScriptInstall and
	 * setWriteImageScriptInstall wrap it; callers must handle the two styles differently.
	 */
	public void setEditScriptInstall(boolean editScriptInstall) throws IllegalAccessException { ia.setEditScriptInstall(editScriptInstall); }
	public boolean isEditScriptInstall() { return ia.isEditScriptInstall(); }
	public void setWriteImageScriptInstall(boolean flag) { try { ia.setWriteImageScriptInstall(flag); } catch (IllegalAccessException e) { throw new IllegalStateException(e); } }
	public boolean isWriteImageScriptInstall() { return ia.isWriteImageScriptInstall(); }
	public void setLocale(Locale locale) { try { ia.setLocale(locale); } catch (IllegalAccessException e) { throw new IllegalStateException(e); } }
	public Locale getLocale() { return ia.getLocale(); }
	public boolean isNonDefaultLocale() { return ia.isNonDefaultLocale(); }
	public void setImagePlatform(String platform) { try { ia.setImagePlatform(platform); } catch (IllegalAccessException e) { throw new IllegalStateException(e); } }
	public String getImagePlatform() { return ia.getImagePlatform(); }
	public boolean isDefaultImagePlatform() { return ia.isDefaultImagePlatform(); }
	public void setSilentInstall(boolean silentInstall) { try { ia.setSilentInstall(silentInstall); } catch (IllegalAccessException e) { throw new IllegalStateException(e); } }
	/**
	 * Boolean modes come in getX and isX pairs that each forward to their own delegate method; the
	 * adapter does not derive one from the other, so any agreement between them depends on the
	 * delegate.
	 */
	public boolean getSilentInstall() { return ia.getSilentInstall(); }
	public boolean isSilentInstall() { return ia.isSilentInstall(); }
	/**
	 * The silent-install manager setter passes IllegalAccessException through, unlike
	 * setSilentInstall two lines above, which wraps it.
	 */
	public void setSilentInstallManager(SilentInstallManager silentInstallManager) throws IllegalAccessException { ia.setSilentInstallManager(silentInstallManager); }
	public SilentInstallManager getSilentInstallManager() { return ia.getSilentInstallManager(); }
	/**
	 * setOverwriteInstall and setAdvancedInstall have no try block, so their delegate methods
	 * throw no checked exception and these calls cannot surface IllegalStateException from this
	 * class.
	 */
	public void setOverwriteInstall(boolean overwriteInstall) { ia.setOverwriteInstall(overwriteInstall); }
	public boolean isOverwriteInstall() { return ia.isOverwriteInstall(); }
	public void setAdvancedInstall(boolean advancedInstall) { ia.setAdvancedInstall(advancedInstall); }
	public boolean isAdvancedInstall() { return ia.isAdvancedInstall(); }
	public void setConsoleInstall(boolean consoleInstall) { try { ia.setConsoleInstall(consoleInstall); } catch (IllegalAccessException e) { throw new IllegalStateException(e); } }
	public boolean getConsoleInstall() { return ia.getConsoleInstall(); }
	public boolean isConsoleInstall() { return ia.isConsoleInstall(); }
	public void setInstaller(boolean installer) { try { ia.setInstaller(installer); } catch (IllegalAccessException e) { throw new IllegalStateException(e); } }
	public boolean getInstaller() { return ia.getInstaller(); }
	public boolean isInstaller() { return ia.isInstaller(); }
	public void setFullUninstall(boolean fullUninstall) { try { ia.setFullUninstall(fullUninstall); } catch (IllegalAccessException e) { throw new IllegalStateException(e); } }
	public boolean getFullUninstall() { return ia.getFullUninstall(); }
	public boolean isFullUninstall() { return ia.isFullUninstall(); }
	public void setImageWriterInstall(boolean imageWriter) { try { ia.setImageWriterInstall(imageWriter); } catch (IllegalAccessException e) { throw new IllegalStateException(e); } }
	public boolean getImageWriterInstall() { return ia.getImageWriterInstall(); }
	public boolean isImageWriterInstall() { return ia.isImageWriterInstall(); }
	public void setInstallImageWriter(InstallImageWriter iw) { try { ia.setInstallImageWriter(iw); } catch (IllegalAccessException e) { throw new IllegalStateException(e); } }
	public InstallImageWriter getInstallImageWriter() { return ia.getInstallImageWriter(); }
	/**
	 * setNoInstallDir is forwarded without exception handling, unlike the image reader and writer
	 * setters around it.
	 */
	public void setNoInstallDir(boolean noInstallDir) { ia.setNoInstallDir(noInstallDir); }
	public boolean isNoInstallDir() { return ia.isNoInstallDir(); }
	public boolean getNoInstallDir() { return ia.getNoInstallDir(); }
	public void setImageReaderInstall(boolean imageReader) { try { ia.setImageReaderInstall(imageReader); } catch (IllegalAccessException e) { throw new IllegalStateException(e); } }
	public boolean getImageReaderInstall() { return ia.getImageReaderInstall(); }
	public boolean isImageReaderInstall() { return ia.isImageReaderInstall(); }
	public void setInstallImageReader(InstallImageReader imageReader) { try { ia.setInstallImageReader(imageReader); } catch (IllegalAccessException e) { throw new IllegalStateException(e); } }
	public InstallImageReader getInstallImageReader() { return ia.getInstallImageReader(); }
	public void setRevertLaunchInstall(boolean revertInstall) { try { ia.setRevertLaunchInstall(revertInstall); } catch (IllegalAccessException e) { throw new IllegalStateException(e); } }
	public boolean getRevertLaunchInstall() { return ia.getRevertLaunchInstall(); }
	public boolean isRevertLaunchInstall() { return ia.isRevertLaunchInstall(); }
	public void setRevertInstall(boolean revertInstall) { try { ia.setRevertInstall(revertInstall); } catch (IllegalAccessException e) { throw new IllegalStateException(e); } }
	public boolean getRevertInstall() { return ia.getRevertInstall(); }
	public boolean isRevertInstall() { return ia.isRevertInstall(); }
	/**
	 * The encryption level is an unvalidated String; an empty or unknown value reaches the
	 * delegate as given.
	 */
	public void setEncryptionLevel(String encryptionLevel) { try { ia.setEncryptionLevel(encryptionLevel); } catch (IllegalAccessException e) { throw new IllegalStateException(e); } }
	public String getEncryptionLevel() { return ia.getEncryptionLevel(); }
	/**
	 * Helper factories follow one pattern: a wrapping setter, a plain getter and a create method;
	 * the create methods ask the delegate directly, so which factory they use is decided there,
	 * not here.
	 */
	public void setFileHelperFactory(IFileHelperFactory fileHelperFactory) { try { ia.setFileHelperFactory(fileHelperFactory); } catch (IllegalAccessException e) { throw new IllegalStateException(e); } }
	public IFileHelperFactory getFileHelperFactory() { return ia.getFileHelperFactory(); }
	/**
	 * The File argument is handed on as is; this class does not check that it exists or is
	 * non-null.
	 */
	public IFileHelper createFileHelper(File file) { return ia.createFileHelper(file); }
	public void setWindowsHelperFactory(IWindowsHelperFactory windowsHelperFactory) { try { ia.setWindowsHelperFactory(windowsHelperFactory); } catch (IllegalAccessException e) { throw new IllegalStateException(e); } }
	public IWindowsHelperFactory getWindowsHelperFactory() { return ia.getWindowsHelperFactory(); }
	public IWindowsHelper createWindowsHelper() { return ia.createWindowsHelper(); }
	public void setNetworkHelperFactory(INetworkHelperFactory networkHelperFactory) { try { ia.setNetworkHelperFactory(networkHelperFactory); } catch (IllegalAccessException e) { throw new IllegalStateException(e); } }
	public INetworkHelperFactory getNetworkHelperFactory() { return ia.getNetworkHelperFactory(); }
	public INetworkHelper createNetworkHelper() { return ia.createNetworkHelper(); }
	public void setRegistryHelperFactory(IRegistryHelperFactory registryHelperFactory) { try { ia.setRegistryHelperFactory(registryHelperFactory); } catch (IllegalAccessException e) { throw new IllegalStateException(e); } }
	public IRegistryHelperFactory getRegistryHelperFactory() { return ia.getRegistryHelperFactory(); }
	public IRegistryHelper createRegistryHelper() { return ia.createRegistryHelper(); }
	public void setServiceHelperFactory(IServiceHelperFactory serviceHelperFactory) { try { ia.setServiceHelperFactory(serviceHelperFactory); } catch (IllegalAccessException e) { throw new IllegalStateException(e); } }
	public IServiceHelperFactory getServiceHelperFactory() { return ia.getServiceHelperFactory(); }
	/**
	 * The only helper-factory setter here that declares throws IllegalAccessException instead of
	 * wrapping it, and the LPUtil factory has no create method in this class.
	 */
	public void setLPUtilHelperFactory(ILPUtilHelperFactory lpUtilHelperFactory) throws IllegalAccessException { ia.setLPUtilHelperFactory(lpUtilHelperFactory); }
	public ILPUtilHelperFactory getLPUtilHelperFactory() { return ia.getLPUtilHelperFactory(); }
	public IServiceHelper createServiceHelper() { return ia.createServiceHelper(); }
	public void setStartMenuHelperFactory(IStartMenuHelperFactory startMenuHelperFactory) { try { ia.setStartMenuHelperFactory(startMenuHelperFactory); } catch (IllegalAccessException e) { throw new IllegalStateException(e); } }
	public IStartMenuHelperFactory getStartMenuHelperFactory() { return ia.getStartMenuHelperFactory(); }
	public IStartMenuHelper createStartMenuHelper() { return ia.createStartMenuHelper(); }
	public void setRCHelperFactory(IRCHelperFactory rcHelperFactory) { try { ia.setRCHelperFactory(rcHelperFactory); } catch (IllegalAccessException e) { throw new IllegalStateException(e); } }
	public IRCHelperFactory getRCHelperFactory() { return ia.getRCHelperFactory(); }
	/**
	 * The argument array is passed by reference; this class makes no copy before handing it to the
	 * delegate.
	 */
	public IRCHelper createRCHelper(String[] cmdLineArgs) { return ia.createRCHelper(cmdLineArgs); }
	public void setInstallDir(String installDir) { try { ia.setInstallDir(installDir); } catch (IllegalAccessException e) { throw new IllegalStateException(e); } }
	public String getInstallDir() { return ia.getInstallDir(); }
	public void setStartMenuFolder(String startMenuFolder) { try { ia.setStartMenuFolder(startMenuFolder); } catch (IllegalAccessException e) { throw new IllegalStateException(e); } }
	public String getStartMenuFolder() { return ia.getStartMenuFolder(); }
	public String getConfigurationProperty(String name) { return ia.getConfigurationProperty(name); }
	/**
	 * A FileWriter set here is only handed over; the adapter neither flushes nor closes it.
	 */
	public void setDebugLogFileWriter(FileWriter debugLogFileWriter) { try { ia.setDebugLogFileWriter(debugLogFileWriter); } catch (IllegalAccessException e) { throw new IllegalStateException(e); } }
	public FileWriter getDebugLogFileWriter() { return ia.getDebugLogFileWriter(); }
	public void setDebugLogFile(File debugLogFile) { try { ia.setDebugLogFile(debugLogFile); } catch (IllegalAccessException e) { throw new IllegalStateException(e); } }
	public File getDebugLogFile() { return ia.getDebugLogFile(); }
	public File[] getDebugLogFiles() { return ia.getDebugLogFiles(); }
	public ResourceBundle getDefaultResourceBundle() { return ia.getDefaultResourceBundle(); }
	public ResourceBundle getDefaultResourceBundle(Locale locale) { return ia.getDefaultResourceBundle(locale); }
	public ResourceBundle getClientResourceBundle() { return ia.getClientResourceBundle(); }
	public ResourceBundle getClientResourceBundle(Locale locale) { return ia.getClientResourceBundle(locale); }
	/**
	 * The four getResourceBundle overloads cover each mix of optional Locale and base name; each
	 * maps to the same-shaped delegate overload, so any omitted argument is filled in by the
	 * delegate.
	 */
	public ResourceBundle getResourceBundle() { return ia.getResourceBundle(); }
	public ResourceBundle getResourceBundle(Locale locale) { return ia.getResourceBundle(locale); }
	public ResourceBundle getResourceBundle(String baseName) { return ia.getResourceBundle(baseName); }
	public ResourceBundle getResourceBundle(Locale locale, String baseName) { return ia.getResourceBundle(locale, baseName); }
	public void setResourceBundleName(String bundleName) { ia.setResourceBundleName(bundleName); }
	public String getResourceBundleName() { return ia.getResourceBundleName(); }
	/**
	 * Errors are registered on the delegate; getInstallerErrors returns the Vector the delegate
	 * gives back, and this class makes no copy of it.
	 */
	public void registerError(InstallerError error) { ia.registerError(error); }
	public Vector getInstallerErrors() { return ia.getInstallerErrors(); }
	public boolean isFeatureEnabled(Object featureName) { return ia.isFeatureEnabled(featureName); }
	/**
	 * Clearing all features can be refused and is then wrapped, while clearing or setting a single
	 * feature on the next lines has no exception translation.
	 */
	public void clearAllFeatureEnabled() { try { ia.clearAllFeatureEnabled(); } catch (IllegalAccessException e) { throw new IllegalStateException(e); } }
	public void clearFeatureEnabled(String name) { ia.clearFeatureEnabled(name); }
	public void setFeatureEnabled(String name, String value) { ia.setFeatureEnabled(name, value); }
	/**
	 * Exit and cancel listeners share the InstallerExitListener type but go to separate delegate
	 * methods; adding one as an exit listener here does not add it as a cancel listener.
	 */
	public void addExitListener(InstallerExitListener listener) { ia.addExitListener(listener); }
	public void removeExitListener(InstallerExitListener listener) { ia.removeExitListener(listener); }
	public Vector getExitListeners() { return ia.getExitListeners(); }
	public void addCancelListener(InstallerExitListener listener) { ia.addCancelListener(listener); }
	public void removeCancelListener(InstallerExitListener listener) { ia.removeCancelListener(listener); }
	public Vector getCancelListeners() { return ia.getCancelListeners(); }
	/**
	 * JVM location accessors come in two families, one without a version and one with a leading
	 * jvmVersion String; every setter in both families wraps IllegalAccessException, and each
	 * fullPath flag is forwarded unchanged with its meaning settled by the delegate.
	 */
	public void setInstallJVMDir(String installJVMDir) { try { ia.setInstallJVMDir(installJVMDir); } catch (IllegalAccessException e) { throw new IllegalStateException(e); } }
	public String getInstallJVMDir(boolean fullPath) { return ia.getInstallJVMDir(fullPath); }
	public void setInstallJVMBinDir(String installJVMBinDir) { try { ia.setInstallJVMBinDir(installJVMBinDir); } catch (IllegalAccessException e) { throw new IllegalStateException(e); } }
	public String getInstallJVMBinDir(boolean fullPath) { return ia.getInstallJVMBinDir(fullPath); }
	public void setInstallJVMBin(String installJVMBin) { try { ia.setInstallJVMBin(installJVMBin); } catch (IllegalAccessException e) { throw new IllegalStateException(e); } }
	public String getInstallJVMBin(boolean fullPath) { return ia.getInstallJVMBin(fullPath); }
	public void setInstallJVMDir(String jvmVersion, String installJVMDir) { try { ia.setInstallJVMDir(jvmVersion, installJVMDir); } catch (IllegalAccessException e) { throw new IllegalStateException(e); } }
	public String getInstallJVMDir(String jvmVersion, boolean fullPath) { return ia.getInstallJVMDir(jvmVersion, fullPath); }
	public void setInstallJVMBinDir(String jvmVersion, String installJVMBinDir) { try { ia.setInstallJVMBinDir(jvmVersion, installJVMBinDir); } catch (IllegalAccessException e) { throw new IllegalStateException(e); } }
	public String getInstallJVMBinDir(String jvmVersion, boolean fullPath) { return ia.getInstallJVMBinDir(jvmVersion, fullPath); }
	public void setInstallJVMBin(String jvmVersion, String installJVMBin) { try { ia.setInstallJVMBin(jvmVersion, installJVMBin); } catch (IllegalAccessException e) { throw new IllegalStateException(e); } }
	public String getInstallJVMBin(String jvmVersion, boolean fullPath) { return ia.getInstallJVMBin(jvmVersion, fullPath); }
	/**
	 * getInstallJVMVer is the one versioned getter without a fullPath flag.
	 */
	public String getInstallJVMVer(String jvmVersion) { return ia.getInstallJVMVer(jvmVersion); }
	public void setInstallJVMVer(String jvmVersion, String installJVMVer) { try { ia.setInstallJVMVer(jvmVersion, installJVMVer); } catch (IllegalAccessException e) { throw new IllegalStateException(e); } }
	/**
	 * The full flag selects which version the delegate sets and reads; the getter below takes the
	 * same flag.
	 */
	public void setInstallerVersion(boolean full, String version) throws IllegalAccessException { ia.setInstallerVersion(full, version); }
	public String getInstallerVersion(boolean full) { return ia.getInstallerVersion(full); }
	public void setInstallerPersist(InstallerPersist persist) throws IllegalAccessException { ia.setInstallerPersist(persist); }
	public InstallerPersist getInstallerPersist() { return ia.getInstallerPersist(); }
	/**
	 * The dummy-install setter passes IllegalAccessException through; its getX and isX readers are
	 * separate delegate calls.
	 */
	public void setDummyInstall(boolean dummy) throws IllegalAccessException { ia.setDummyInstall(dummy); }
	public boolean getDummyInstall() { return ia.getDummyInstall(); }
	public boolean isDummyInstall() { return ia.isDummyInstall(); }
	/**
	 * set64BitJVMRequest and set64BitJVM are distinct delegate calls, as are their getters;
	 * setting one through this adapter does not touch the other here.
	 */
	public void set64BitJVMRequest(boolean use64BitJVM) throws IllegalAccessException { ia.set64BitJVMRequest(use64BitJVM); }
	public boolean get64BitJVMRequest() { return ia.get64BitJVMRequest(); }
	public boolean is64BitJVMRequest() { return ia.is64BitJVMRequest(); }
	public void set64BitJVM(boolean install64BitJVM) throws IllegalAccessException { ia.set64BitJVM(install64BitJVM); }
	public boolean get64BitJVM() { return ia.get64BitJVM(); }
	public boolean is64BitJVM() { return ia.is64BitJVM(); }
	public void setInstallerRegistryKey(String key) { try { ia.setInstallerRegistryKey(key); } catch (IllegalAccessException e) { throw new IllegalStateException(e); } }
	public String getInstallerRegistryKey() { return ia.getInstallerRegistryKey(); }
	/**
	 * The Vector is passed by reference, and getJNIFilesVector returns the delegate's Vector as
	 * is.
	 */
	public void setJNIFilesVector(Vector jniFilesVect) { try { ia.setJNIFilesVector(jniFilesVect); } catch (IllegalAccessException e) { throw new IllegalStateException(e); } }
	public Vector getJNIFilesVector() { return ia.getJNIFilesVector(); }
	public String getInstallerBranding() { return ia.getInstallerBranding(); }
	/**
	 * registerDeleteFile forwards without exception handling, but reading the collected list back
	 * may be refused and is then wrapped as IllegalStateException.
	 */
	public void registerDeleteFile(File file) { ia.registerDeleteFile(file); }
	public Vector getDeleteFiles() { try { return ia.getDeleteFiles(); } catch (IllegalAccessException e) { throw new IllegalStateException(e); } }
	/**
	 * This flag has a getter but no isX twin here; the setter's skipSpaceCheck argument goes to
	 * the delegate's setSkipDiskCheck unchanged.
	 */
	public boolean getSkipDiskCheck() { return ia.getSkipDiskCheck(); }
	public void setSkipDiskCheck(boolean skipSpaceCheck) throws IllegalAccessException { ia.setSkipDiskCheck(skipSpaceCheck); }
	public void setDefaultJVMVersion(String version) throws IllegalAccessException { ia.setDefaultJVMVersion(version); }
	public String getDefaultJVMVersion() { return ia.getDefaultJVMVersion(); }
	public Vector getJVMVersionKeys() { return ia.getJVMVersionKeys(); }
	public boolean isInteractiveInstall() { return ia.isInteractiveInstall(); }
	/**
	 * isScriptErrorExit and getScriptErrorExit are separate delegate calls, and the setter below
	 * has no exception translation.
	 */
	public boolean isScriptErrorExit() { return ia.isScriptErrorExit(); }
	public boolean getScriptErrorExit() { return ia.getScriptErrorExit(); }
	public void setScriptErrorExit(boolean scriptErrorExit) { ia.setScriptErrorExit(scriptErrorExit); }
	public ImageIcon getInstallerImage(String imageFile) { return ia.getInstallerImage(imageFile); }
	/**
	 * Declares the checked exception, so a refusal to insert bootstrap panels reaches the caller
	 * unwrapped.
	 */
	public void insertBootstrapPanels(boolean insert) throws IllegalAccessException { ia.insertBootstrapPanels(insert); }
	public Vector getReqInstallJVMVector() { return ia.getReqInstallJVMVector(); }
	public void setReqInstallJVMVector(Vector vect) { ia.setReqInstallJVMVector(vect); }
	public boolean get32BitInstall() { return ia.get32BitInstall(); }
	public boolean is32BitInstall() { return ia.is32BitInstall(); }
	/**
	 * set32BitInstall passes IllegalAccessException through, while its two readers forward
	 * plainly.
	 */
	public void set32BitInstall(boolean is32Bit) throws IllegalAccessException { ia.set32BitInstall(is32Bit); }
	public void setFileSaveManager(IFileSaveManager fileSaveManager) { try { ia.setFileSaveManager(fileSaveManager); } catch (IllegalAccessException e) { throw new IllegalStateException(e); } }
	public IFileSaveManager getFileSaveManager() { return ia.getFileSaveManager(); }
	public String getRecordFilename() { return ia.getRecordFilename(); }
	public void setSudoActionsManager(ISudoActionsManager sudoActionsManager) throws IllegalAccessException { ia.setSudoActionsManager(sudoActionsManager); }
	public ISudoActionsManager getSudoActionsManager() { return ia.getSudoActionsManager(); }
	/**
	 * The seconds value is forwarded without a range check, so zero or negative values reach the
	 * delegate as given.
	 */
	public void setScriptErrorSeconds(int seconds) throws IllegalAccessException { ia.setScriptErrorSeconds(seconds); }
	public int getScriptErrorSeconds() { return ia.getScriptErrorSeconds(); }
	public void setSilentDialogTerminator(SilentDialogTerminator terminator) throws IllegalAccessException { ia.setSilentDialogTerminator(terminator); }
	public SilentDialogTerminator getSilentDialogTerminator() { return ia.getSilentDialogTerminator(); }
	public void setDownloadStats(DownloadStats downloadStats) { try { ia.setDownloadStats(downloadStats); } catch (IllegalAccessException e) { throw new IllegalStateException(e); } }
	public DownloadStats getDownloadStats() { return ia.getDownloadStats(); }
	/**
	 * Both String arrays and the Properties object are handed over by reference, and the boolean
	 * result is the delegate's answer; nothing is validated or copied in between.
	 */
	public boolean registerProductScript(String ccrProductName, String[] script, String[] args, boolean required, Properties ccrProductProps) { return ia.registerProductScript(ccrProductName, script, args, required, ccrProductProps); }
	public boolean invalidateProduct(String productName) { return ia.invalidateProduct(productName); }
	public void setHostName(String hostName) { ia.setHostName(hostName); }
	public String getHostName() { return ia.getHostName(); }
	/**
	 * Single-valued switches go through this wrapping setter, while the multi-valued ones below
	 * are added and deleted without exception handling; the two-argument delete names a value as
	 * well and is a separate delegate call from the one-argument form.
	 */
	public void setCommandLineSwitch(String name, String value) { try { ia.setCommandLineSwitch(name, value); } catch (IllegalAccessException e) { throw new IllegalStateException(e); } }
	public String getCommandLineSwitch(String name) { return ia.getCommandLineSwitch(name); }
	public void addCommandLineMultiSwitch(String name, String value) { ia.addCommandLineMultiSwitch(name, value); }
	public void deleteCommandLineMultiSwitch(String name) { ia.deleteCommandLineMultiSwitch(name); }
	public void deleteCommandLineMultiSwitch(String name, String value) { ia.deleteCommandLineMultiSwitch(name, value); }
	public List getCommandLineMultiSwitch(String name) { return ia.getCommandLineMultiSwitch(name); }
	public void setSAGEnvironmentManager(ISAGEnvironmentManager sagEnvironmentManager) throws IllegalAccessException { ia.setSAGEnvironmentManager(sagEnvironmentManager); }
	public ISAGEnvironmentManager getSAGEnvironmentManager() { return ia.getSAGEnvironmentManager(); }
	/**
	 * The four getStandardLocation overloads differ only in which of defaultFile and
	 * nonStandardMessageKey they supply; each maps to the delegate overload of the same shape.
	 */
	public File getStandardLocation(String propertyName) { return ia.getStandardLocation(propertyName); }
	public File getStandardLocation(String propertyName, String nonStandardMessageKey) { return ia.getStandardLocation(propertyName, nonStandardMessageKey); }
	public File getStandardLocation(String propertyName, File defaultFile) { return ia.getStandardLocation(propertyName, defaultFile); }
	public File getStandardLocation(String propertyName, File defaultFile, String nonStandardMessageKey) { return ia.getStandardLocation(propertyName, defaultFile, nonStandardMessageKey); }
	/**
	 * Unlike the getters above, setting a standard location declares IllegalAccessException and
	 * passes it through.
	 */
	public void setStandardLocation(String propertyName, File location) throws IllegalAccessException { ia.setStandardLocation(propertyName, location); }
	public ChecksumTracker getChecksumTracker() { return ia.getChecksumTracker(); }
	public void setChecksumTracker(ChecksumTracker checksumTracker) { try { ia.setChecksumTracker(checksumTracker); } catch (IllegalAccessException e) { throw new IllegalStateException(e); } }
	public InstallerPanelStore getCurrentPanelStore() { return ia.getCurrentPanelStore(); }
	/**
	 * Generic update listeners are grouped by a String identifier on the delegate;
	 * sendGenericUpdateEvent takes only the event, so choosing which listeners receive it is left
	 * to the delegate.
	 */
	public void addGenericUpdateListener(String identifier, GenericUpdateListener listener) { ia.addGenericUpdateListener(identifier, listener); }
	public void removeGenericUpdateListener(String identifier, GenericUpdateListener listener) { ia.removeGenericUpdateListener(identifier, listener); }
	public List getGenericUpdateListeners(String identifier) { return ia.getGenericUpdateListeners(identifier); }
	public void sendGenericUpdateEvent(GenericUpdateEvent event) { ia.sendGenericUpdateEvent(event); }
	public void setCommandLineArgs(CommandLineArgs args) { try { ia.setCommandLineArgs(args); } catch (IllegalAccessException e) { throw new IllegalStateException(e); } }
	public CommandLineArgs getCommandLineArgs() { return ia.getCommandLineArgs(); }
	public ProgressUpdater getProgressUpdater() { return ia.getProgressUpdater(); }
	public void setProgressUpdater(ProgressUpdater progressUpdater) { ia.setProgressUpdater(progressUpdater); }
	/**
	 * This override flag has only a setter in this class and forwards without exception handling.
	 */
	public void setIsInstallerOverride(boolean isInstallerOverride) { ia.setIsInstallerOverride(isInstallerOverride); }
	public void setTempFilesUtils(TempFilesUtils tempFilesUtils) { try { ia.setTempFilesUtils(tempFilesUtils); } catch (IllegalAccessException e) { throw new IllegalStateException(e); } }
	public TempFilesUtils getTempFilesUtils() { return ia.getTempFilesUtils(); }
	public void setExternalJavaFileScanner(ExternalJavaFileScanner scanner) { try { ia.setExternalJavaFileScanner(scanner); } catch (IllegalAccessException e) { throw new IllegalStateException(e); } }
	public ExternalJavaFileScanner getExternalJavaFileScanner() { return ia.getExternalJavaFileScanner(); }
	public void setDumpProductTreeMode(boolean mode) { try { ia.setDumpProductTreeMode(mode); } catch (IllegalAccessException e) { throw new IllegalStateException(e); } }
	public boolean getDumpProductTreeMode() { return ia.getDumpProductTreeMode(); }
	/**
	 * The servers object is stored on the delegate through a wrapping setter; the getter returns
	 * it as is.
	 */
	public void setInstallerServers2(InstallerServers2 installerServers2) { try { ia.setInstallerServers2(installerServers2); } catch (IllegalAccessException e) { throw new IllegalStateException(e); } }
	public InstallerServers2 getInstallerServers2() { return ia.getInstallerServers2(); }
	public void setValidatingImage(boolean mode) { try { ia.setValidatingImage(mode); } catch (IllegalAccessException e) { throw new IllegalStateException(e); } }
	public boolean getValidatingImage() { return ia.getValidatingImage(); }
	public boolean isValidatingImage() { return ia.isValidatingImage(); }
	/**
	 * Adding a panel-modified listener takes the calling panel, but removal takes only the
	 * listener; the returned Map is whatever the delegate exposes.
	 */
	public void addPanelModifiedListener(IInstallerPanel callingPanel, GenericUpdateListener panelModifiedListener) { ia.addPanelModifiedListener(callingPanel, panelModifiedListener); }
	public void removePanelModifiedListener(GenericUpdateListener panelModifiedListener) { ia.removePanelModifiedListener(panelModifiedListener); }
	public Map<String, GenericUpdateListener> getPanelModifiedListeners() { return ia.getPanelModifiedListeners(); }
	public void notifyPanelModifiedListeners() { ia.notifyPanelModifiedListeners(); }
	/**
	 * Shortcuts are registered together with their product-name array; the boolean from
	 * deregistration and both lists come straight from the delegate.
	 */
	public void registerWindowsShortcut(WindowsShortcut windowsShortcut, String[] productNames) { ia.registerWindowsShortcut(windowsShortcut, productNames); }
	public boolean deregisterWindowsShortcut(WindowsShortcut windowsShortcut) { return ia.deregisterWindowsShortcut(windowsShortcut); }
	public List<WindowsShortcut> getRegisteredWindowsShortcuts() { return ia.getRegisteredWindowsShortcuts(); }
	public List<String[]> getRegisteredWindowsShortcutProducts() { return ia.getRegisteredWindowsShortcutProducts(); }
	public void executeStartMenuBatch() { ia.executeStartMenuBatch(); }
	public boolean isDevelopmentServer() { return ia.isDevelopmentServer(); }
	/**
	 * setDevelopmentServer wraps IllegalAccessException, while the mode setters just after it
	 * forward with no exception handling.
	 */
	public void setDevelopmentServer(boolean developmentServer) { try { ia.setDevelopmentServer(developmentServer); } catch (IllegalAccessException e) { throw new IllegalStateException(e); } }
	public void setFullImageInstall(boolean mode) { ia.setFullImageInstall(mode); }
	public boolean isFullImageInstall() { return ia.isFullImageInstall(); }
	public void setProvisioning(boolean provisioning) { ia.setProvisioning(provisioning); }
	public boolean isProvisioning() { return ia.isProvisioning(); }
	public void setInstalling(boolean installing) { ia.setInstalling(installing); }
	public boolean isInstalling() { return ia.isInstalling(); }
	public boolean hasJre(String jreVersion) { return ia.hasJre(jreVersion); }
	/**
	 * The password array is passed by reference, and getMasterPassword returns the delegate's
	 * array; this class makes no copy in either direction.
	 */
	public void setMasterPassword(char[] pw) throws IllegalAccessException { ia.setMasterPassword(pw); }
	public char[] getMasterPassword() { return ia.getMasterPassword(); }
	public void setInstallerPasswordManager(InstallerPasswordManager installerPasswordManager) { try { ia.setInstallerPasswordManager(installerPasswordManager); } catch (IllegalAccessException e) { throw new IllegalStateException(e); } }
	public InstallerPasswordManager getInstallerPasswordManager() { return ia.getInstallerPasswordManager(); }
	/**
	 * Clearing the master password can be refused by the delegate and is then wrapped, unlike
	 * setMasterPassword, which passes the checked exception through.
	 */
	public void clearMasterPassword() { try { ia.clearMasterPassword(); } catch (IllegalAccessException e) { throw new IllegalStateException(e); } }
	public boolean hasMasterPassword() { return ia.hasMasterPassword(); }
	/**
	 * A path String handed to the delegate; the getter below returns what the delegate holds, and
	 * this class does not load or check the path.
	 */
	public void setRemoteProductProps(String pathToLoad) throws IllegalAccessException { ia.setRemoteProductProps(pathToLoad); }
	public String getRemoteProductProps() { return ia.getRemoteProductProps(); }
	/**
	 * The suite version setter passes IllegalAccessException through; the String version is not
	 * checked here.
	 */
	public void setCurrentSuiteVersion(String version) throws IllegalAccessException { ia.setCurrentSuiteVersion(version); }
	public String getCurrentSuiteVersion() { return ia.getCurrentSuiteVersion(); }
	public boolean isFirstInstallation() { return ia.isFirstInstallation(); }
	public boolean isAddFixes() { return ia.isAddFixes(); }
	/**
	 * The CompletionService is typed to DownloadUMResult and returned or stored by reference; this
	 * class submits no work to it.
	 */
	public CompletionService<DownloadUMResult> getDownloadUpdateManagerThreadPool() { return ia.getDownloadUpdateManagerThreadPool(); }
	public void setDownloadUpdateManagerThreadPool(CompletionService<DownloadUMResult> threadPool) { ia.setDownloadUpdateManagerThreadPool(threadPool); }
	/**
	 * The fix tree, update session and download statistic accessors forward with no exception
	 * handling.
	 */
	public void setFixTree(IFixTree fixTree) { ia.setFixTree(fixTree); }
	public IFixTree getFixTree() { return ia.getFixTree(); }
	public void setUpdatesInstallationSession(UpdatesInstallationSession session) { ia.setUpdatesInstallationSession(session); }
	/**
	 * The only helper-factory setter here with no exception handling at all, neither wrapping nor
	 * a throws clause.
	 */
	public void setStartMenuPropHelperFactory(IStartMenuPropertiesHelperFactory startMenuPropHelperFactory) { ia.setStartMenuPropHelperFactory(startMenuPropHelperFactory); }
	public IStartMenuPropertiesHelperFactory getStartMenuPropHelperFactory() { return ia.getStartMenuPropHelperFactory(); }
	public IStartMenuPropertiesHelper createStartMenuPropertiesHelper() { return ia.createStartMenuPropertiesHelper(); }
	public void setDownloadStatistic(DownloadStatistic downloadStatistic) { ia.setDownloadStatistic(downloadStatistic); }
	public DownloadStatistic getDownloadStatistic() { return ia.getDownloadStatistic(); }
	public UpdatesInstallationSession getUpdatesInstallationSession() { return ia.getUpdatesInstallationSession(); }
	public boolean isDockerCreateImage() { return ia.isDockerCreateImage(); }
	/**
	 * The three license methods declare LicenseAgreementException and pass it through unchanged;
	 * the key String is not checked here.
	 */
	public boolean isLicenseAccepted(String licenseKey) throws LicenseAgreementException { return ia.isLicenseAccepted(licenseKey); }
	public void acceptLicenseAgreement(String licenseKey) throws LicenseAgreementException { ia.acceptLicenseAgreement(licenseKey); }
	public String getEmpowerLicenseAgreementText() throws LicenseAgreementException { return ia.getEmpowerLicenseAgreementText(); }
	/**
	 * The admin password session setter passes IllegalAccessException through, while its getter
	 * forwards plainly.
	 */
	public void setAdminPasswordSession(AdministratorPasswordSession adminPassSession) throws IllegalAccessException { ia.setAdminPasswordSession(adminPassSession); }
	public AdministratorPasswordSession getAdminPasswordSession() { return ia.getAdminPasswordSession(); }
	/**
	 * All four arguments, including the skip flag and the forDebugging String, reach the delegate
	 * unchanged, and the Set is passed by reference.
	 */
	public void executeAdminPasswordProductScripts(Set<String> productDeleteCandidates, String mode, boolean skipAdminPasswordCheck, String forDebugging) { ia.executeAdminPasswordProductScripts(productDeleteCandidates, mode, skipAdminPasswordCheck, forDebugging); }
	/**
	 * A failed check reaches the caller as the delegate's InvalidPasswordException, unwrapped;
	 * there is no boolean result, so returning normally is the only success signal.
	 */
	public void validateAdministratorPassword(char[] password) throws InvalidPasswordException { ia.validateAdministratorPassword(password); }
}
