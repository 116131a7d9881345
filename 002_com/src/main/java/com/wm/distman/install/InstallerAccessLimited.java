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
import java.io.FileWriter;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;

import javax.swing.ImageIcon;

public class InstallerAccessLimited implements IInstallerAccess
{
    protected Hashtable localHashtable;

    protected Hashtable permHash;

    protected IInstallerAccess installerAccess;
    
    private String resourceBundleName;

    // requested JVM versions that override programmatic JVM requests
    private Vector installJVMVector;
    private Boolean overrideIsInstall;

    /**
     * public constructor
     *
     * @param   installerAccess
     * The install we want to limit access to
     */
    public InstallerAccessLimited(IInstallerAccess installerAccess)
    {
        this.installerAccess = installerAccess;
        localHashtable = new Hashtable();
        permHash = new Hashtable();
    }

    public void setPanel(DMPanel panel)
    throws IllegalAccessException
    {
        throw new IllegalAccessException();
    }
    
    public DMPanel getPanel()
    {
        return (installerAccess.getPanel());
    }
    
    public void setProgressBar(DMProgressBar progressBar)
    throws IllegalAccessException
    {
        throw new IllegalAccessException();
    }
    
    public DMProgressBar getProgressBar()
    {
        return (installerAccess.getProgressBar());
    }
    
    public void setConsoleProgressBar(ConsoleProgressBar progressBar)
    throws IllegalAccessException
    {
        throw new IllegalAccessException();
    }
    
    public ConsoleProgressBar getConsoleProgressBar()
    {
        return (installerAccess.getConsoleProgressBar());
    }
    
    public void setNextButton(DMButton nextButton)
    throws IllegalAccessException
    {
        throw new IllegalAccessException();
    }
    
    public DMButton getNextButton()
    {
        return (installerAccess.getNextButton());
    }
    
    public void setRestoreDefaultsButton(DMButton restoreDefaultsButton)
    throws IllegalAccessException
    {
        throw new IllegalAccessException();
    }

    public DMButton getRestoreDefaultsButton()
    {
        return (installerAccess.getRestoreDefaultsButton());
    }


    public void setPrevButton(DMButton prevButton)
    throws IllegalAccessException
    {
        throw new IllegalAccessException();
    }
    
    public DMButton getPrevButton()
    {
        return (installerAccess.getPrevButton());
    }
    
    public void setFinishButton(DMButton finishButton)
    throws IllegalAccessException
    {
        throw new IllegalAccessException();
    }
    
    public DMButton getFinishButton()
    {
        return (installerAccess.getFinishButton());
    }
    
    public void setCancelButton(DMButton cancelButton)
    throws IllegalAccessException
    {
        throw new IllegalAccessException();
    }
    
    public DMButton getCancelButton()
    {
        return (installerAccess.getCancelButton());
    }
    
    public void setBannerLabel(DMLabel bannerLabel)
    throws IllegalAccessException
    {
        throw new IllegalAccessException();
    }
    
    public DMLabel getBannerLabel()
    {
        return (installerAccess.getBannerLabel());
    }
    
    public void setFooterLabel(DMLabel footerLabel)
    throws IllegalAccessException
    {
        throw new IllegalAccessException();
    }
    
    public DMLabel getFooterLabel()
    {
        return (installerAccess.getFooterLabel());
    }

    public DMButton makeSpinnerButton()
    {
        return (installerAccess.makeSpinnerButton());
    }
    
    /* operations to set/get install configuration variables. */
    public void setInstallVar(final Object var, final Object val)
    throws IllegalAccessException
    {
        setInstallVar(var, val, 0x0);
    }
    
    public void setInstallVar(final Object var, 
            final Object val, final int perms)
    throws IllegalAccessException
    {
        // Limited access may not mark a variable as not gettable...
        int limitedPerms = perms & (~2);
        // Make sure the variable isn't read-only...
        if ((installerAccess.perms(var) & 1) > 0)
        {
            throw new IllegalAccessException();
        }
        installerAccess.setInstallVar(var, val, limitedPerms);
    }
    
    public Object getInstallVar(final Object var)
    throws IllegalAccessException
    {
        // Make sure gettable...
        if ((installerAccess.perms(var) & 2) > 0)
        {
            throw new IllegalAccessException();
        }
        return (installerAccess.getInstallVar(var));
    }
    
    /* operations to set/get Product specific install configuration variables. */ 
    public void setPkgInstallVar(Class refClass, final String var, 
                                        final String val)
    {
        installerAccess.setPkgInstallVar(refClass, var, val);
    }
    
    public String getPkgInstallVar(final Class refClass, final String var)
    {
        return (installerAccess.getPkgInstallVar(refClass, var));
    }

    
    /* 
     * Operations to set/get variables kept locally in this limited access object.
     */
    public void setLocalInstallVar(final Object var, final Object val)
    {
        localHashtable.put(var, val);
    }
    
    public Object getLocalInstallVar(final Object var) 
    {
        return (localHashtable.get(var));
    }
    
    /** 
     * setting DSConnect is restricted
     */
    public void setDSConnect(IDSConnect dsc) throws IllegalAccessException
    {
        throw new IllegalAccessException();
    }
    
    public DSConnect getDSConnect()
    throws IllegalAccessException
    {
        return (installerAccess.getDSConnect());
    }

    /** 
     * setting the installerClassLoader is restricted
     */
    public void setInstallerClassLoader(InstallerClassLoader installerClassLoader)
    throws IllegalAccessException
    {
        throw new IllegalAccessException();
    }
    
    public InstallerClassLoader getInstallerClassLoader()
    {
        return (installerAccess.getInstallerClassLoader());
    }
    

    /* 
     * Sets a pointer to the installer's panel manager.  Restricted.
     */
    public void setInstallerPanelManager(InstallerPanelManager installerPanelManager)
    throws IllegalAccessException
    {
        throw new IllegalAccessException();
    }
    
    /*
     * Retrieves a pointer to the installer's panel manager.
     */
    public InstallerPanelManager getInstallerPanelManager() 
    throws IllegalAccessException
    {
        return (installerAccess.getInstallerPanelManager());
    }
    

    /**
     * set  InstallerProductProps object is global only
     * but can only be called by Installer itself
     */
    public void setInstallerProductProps(InstallerProductProps ipp) 
    throws IllegalAccessException
    {
        throw new IllegalAccessException();
    }
    
    /**
     * retrieves the global InstallerProductProps object
     */ 
    public InstallerProductProps getInstallerProductProps()
    {
        return (installerAccess.getInstallerProductProps());
    }
    
    /**
     * retrieves the global InstallerProductProps object, optionally reloading it.
     */ 
    public InstallerProductProps getInstallerProductProps(boolean reload)
    {
        return (installerAccess.getInstallerProductProps(reload));
    }
    
    
    /**
     * for indicating if it is a script install or not.
     */
    public void setScriptInstall(boolean scriptInstall)
    throws IllegalAccessException
    {
        throw new IllegalAccessException();
    }
    
    /**
     * for getting the indication of whether it is a script install or not.
     */
    public boolean isScriptInstall()
    {
        return (installerAccess.isScriptInstall());
    }
    
    /**
     * for getting the indication of whether it is a script install or not and whether you are reading the script, or executing it.
     */
    public boolean isScriptedInstall(boolean reading)
    {
        return(installerAccess.isScriptedInstall(reading));
    }
    
    /**
     * for indicating if it is an edit script install or not.
     */
    public void setEditScriptInstall(boolean editScriptInstall)
    throws IllegalAccessException
    {
        throw new IllegalAccessException();
    }
    
    /**
     * for getting the indication of whether it is a edit script install or not.
     */
    public boolean isEditScriptInstall()
    {
        return (installerAccess.isEditScriptInstall());
    }
    
    /**
     * for indicating if it is a writer of an image script.
     */
    public void setWriteImageScriptInstall(boolean writeImageScriptInstall)
    throws IllegalAccessException
    {
        throw new IllegalAccessException("InstallerAccessLimited may not set imageScriptInstall");
    }
    
    /**
     * for determining if it is a writer of an image script.
     */
    public boolean isWriteImageScriptInstall()
    {
        return (installerAccess.isWriteImageScriptInstall());
    }
    
    /**
     * for setting the installer image platform
     */
    public void setImagePlatform(String imagePlatform)
    throws IllegalAccessException
    {
        throw new IllegalAccessException();
    }
    
    /**
     * for setting the installer locale
     */
    public void setLocale(Locale locale)
    throws IllegalAccessException
    {
        throw new IllegalAccessException();
    }
    
    /**
     * for getting the installer image platform
     */
    public String getImagePlatform()
    {
        return (installerAccess.getImagePlatform());
    }
    
    /**
     * for getting the installer locale
     */
    public Locale getLocale()
    {
        return (installerAccess.getLocale());
    }
    
    public boolean isNonDefaultLocale()
    {
        return (installerAccess.isNonDefaultLocale());
    }
    
    public boolean isDefaultImagePlatform()
    {
        return (installerAccess.isDefaultImagePlatform());
    }
    
    /**
     * for getting the indication of whether it is a silent install or not.
     */
    public boolean getSilentInstall()
    {
        return (installerAccess.getSilentInstall());
    }
    
    /**
     * for indicating if it is a silent install or not.
     */
    public void setSilentInstall(boolean silentInstall)
    throws IllegalAccessException
    {
        throw new IllegalAccessException();
    }
    
    /**
     * for getting the indication of whether it is a silent install or not.
     */
    public boolean isSilentInstall()
    {
        return(installerAccess.isSilentInstall());
    }
    
    /**
     * setting the silent install manager is restricted
     */
    public void setSilentInstallManager(SilentInstallManager silentInstallManager)
    throws IllegalAccessException
    {
        throw new IllegalAccessException();
    }
    
    public SilentInstallManager getSilentInstallManager()
    {
        return (installerAccess.getSilentInstallManager());
    }
    
    /**
     * for indicating if it is an overwrite install or not.
     */
    public void setOverwriteInstall(boolean installType)
    {
        installerAccess.setOverwriteInstall(installType);
    }
    
    /**
     * for getting the indication of whether it is an overwrite install or not.
     */
    public boolean isOverwriteInstall()
    {
        return (installerAccess.isOverwriteInstall());
    }
    
    /**
     * for indicating if it is an advanced install or not.
     */
    public void setAdvancedInstall(boolean installType)
    {
        installerAccess.setAdvancedInstall(installType);
    }
    
    /**
     * for getting the indication of whether it is an advanced install or not.
     */
    public boolean isAdvancedInstall()
    {
        return (installerAccess.isAdvancedInstall());
    }
    
    /**
     * for indicating if it is a console install or not.
     */
    public void setConsoleInstall(boolean consoleInstall)
    throws IllegalAccessException
    {
        throw new IllegalAccessException();
    }
    
    /**
     * for getting the indication of whether it is a console install or not.
     */
    public boolean getConsoleInstall()
    {
        return (installerAccess.getConsoleInstall());
    }
    
    /**
     * for getting the indication of whether it is a console install or not.
     */
    public boolean isConsoleInstall()
    {
        return (installerAccess.isConsoleInstall());
    }
    
    /**
     * for indicating whether we are doing a plain install or not.
     */
    public void setInstaller(boolean isInstaller)
    throws IllegalAccessException
    {
        throw new IllegalAccessException();
    }
    
    public boolean getInstaller()
    {
        if (this.overrideIsInstall != null)
        {
            ClientLog.println(new String[] {"IAL> overrideInstall is set to ", this.overrideIsInstall.toString()});
            return(this.overrideIsInstall.booleanValue());
        }
        return (installerAccess.getInstaller());
    }
    
    public boolean isInstaller()
    {
        return(getInstaller());
    }

    public void setFullUninstall(boolean isFullUninstall)
    throws IllegalAccessException
    {
        throw new IllegalAccessException();
    }
    /**
     * for getting the indication of whether we are doing a full uninstall or not.
     */
    
    public boolean getFullUninstall()
    {
        return(installerAccess.getFullUninstall());
    }
    
    public boolean isFullUninstall()
    {
        return(installerAccess.isFullUninstall());
    }
    
    /**
     * for indicating whether we are doing a image writer install or not.
     */
        public void setImageWriterInstall(boolean isImageWriterInstall)
    throws IllegalAccessException
    {
        throw new IllegalAccessException();
    }
    
    public boolean getImageWriterInstall()
    {
        return (installerAccess.getImageWriterInstall());
    }
    
    public boolean isImageWriterInstall()
    {
        return (installerAccess.isImageWriterInstall());
    }
    
    /**
     * for setting the manager to the writable Image File
     */
    public void setInstallImageWriter(InstallImageWriter installImageWriter)
    throws IllegalAccessException
    {
        throw new IllegalAccessException();
    }

    /**
     * for getting the manager to the writable Image File
     */
    public InstallImageWriter getInstallImageWriter()
    {
        return (installerAccess.getInstallImageWriter());
    }
    
    /**
     * for indicating if this is a NoInstallDir 
     */
    public void setNoInstallDir(boolean isNoInstallDir)
    {
    }
    
    /**
     * for getting the indication of whether it is a NoInstallDir 
     */
    public boolean isNoInstallDir()
    {
        return (installerAccess.isNoInstallDir());
    }
    
    /**
     * for getting the indication of whether it is a NoInstallDir
     */
    public boolean getNoInstallDir()
    {
        return (installerAccess.getNoInstallDir());
    }
    
    public void setImageReaderInstall(boolean isImageReaderInstall)
    throws IllegalAccessException
    {
        throw new IllegalAccessException();
    }
    public boolean getImageReaderInstall()
    {
        return (installerAccess.getImageReaderInstall());
    }
    
    public boolean isImageReaderInstall()
    {
        return (installerAccess.isImageReaderInstall());
    }
    
    /**
     * for setting the manager to the readable Image file
     */
    public void setInstallImageReader(InstallImageReader iir)
    throws IllegalAccessException
    {
        throw new IllegalAccessException();
    }
    
    /** 
     * get the InstallImageReader manager
     */
    public InstallImageReader getInstallImageReader()
    {
        return (installerAccess.getInstallImageReader());
    }
    
    /** 
     * get the revert Launch Install indicator
     */
    public boolean getRevertLaunchInstall()
    {
        return (installerAccess.getRevertLaunchInstall());
    }
    /** 
     * determine if the revert Launch Install indicator results in true
     */
    public boolean isRevertLaunchInstall()
    {
        return(installerAccess.isRevertLaunchInstall());
    }
    /** 
     * Set the revert Launch Install indicator
     */
    public void setRevertLaunchInstall(boolean isRevertLaunchInstall)
    throws IllegalAccessException
    {
        throw new IllegalAccessException();
    }
    
    /**
     * get the revert Install indicator
     */
    public boolean getRevertInstall()
    {
        return (installerAccess.isRevertInstall());
    }
    
    /**
     * get the revert Install indicator
     */
    public boolean isRevertInstall()
    {
        return (installerAccess.isRevertInstall());
    }
    
    /**
     * set the revert Install indicator
     */
    public void setRevertInstall(boolean isRevertInstall)
    throws IllegalAccessException
    {
        throw new IllegalAccessException();
    }
    
    /**
     * set the encryption level indicator
     */
    public void setEncryptionLevel(String encryptionLevel)
    throws IllegalAccessException
    {
        throw new IllegalAccessException();
    }
    
    /**
     * get the encryption level indicator
     */
    public String getEncryptionLevel()
    {
        return(installerAccess.getEncryptionLevel());
    }
    
    /**
     * set IFileHelperFactory
     */
    public void setFileHelperFactory(IFileHelperFactory fileHelperFactory)
    throws IllegalAccessException
    {
        throw new IllegalAccessException();
    }
    
    /** 
     * get the IFileHelperFactory
     */
    public IFileHelperFactory getFileHelperFactory()
    {
        return(installerAccess.getFileHelperFactory());
    }
    
    /** 
     * get an IFileHelper
     */
    public IFileHelper createFileHelper(File file)
    {
        return(installerAccess.getFileHelperFactory().createFileHelper(file));
    }
    
    /**
     * set IWindowsHelperFactory
     */
    public void setWindowsHelperFactory(IWindowsHelperFactory windowsHelperFactory)
    throws IllegalAccessException
    {
        throw new IllegalAccessException();
    }
    
    /** 
     * get the IWindowsHelperFactory
     */
    public IWindowsHelperFactory getWindowsHelperFactory()
    {
        return(installerAccess.getWindowsHelperFactory());
    }
    
    /** 
     * get an IWindowsHelper
     */
    public IWindowsHelper createWindowsHelper()
    {
        return(installerAccess.getWindowsHelperFactory().createWindowsHelper());
    }
    
    /**
     * set INetworkHelperFactory
     */
    public void setNetworkHelperFactory(INetworkHelperFactory networkHelperFactory)
    throws IllegalAccessException
    {
        throw new IllegalAccessException();
    }
    
    /** 
     * get the INetworkHelperFactory
     */
    public INetworkHelperFactory getNetworkHelperFactory()
    {
        return(installerAccess.getNetworkHelperFactory());
    }
    
    /** 
     * get an INetworkHelper
     */
    public INetworkHelper createNetworkHelper()
    {
        return(installerAccess.getNetworkHelperFactory().createNetworkHelper());
    }
    
    /**
     * set install dir
     */
    public void setInstallDir(String installDir)
    throws IllegalAccessException
    {
        throw new IllegalAccessException(); 
    }
    /**
     * get install dir
     */
    public String getInstallDir()
    {
        return(installerAccess.getInstallDir());
    }
    
    /**
     * set start menu folder
     */
    public void setStartMenuFolder(String startMenuFolder)
    throws IllegalAccessException
    {
        throw new IllegalAccessException();
    }
    /**
     * get start menu folder
     */
    public String getStartMenuFolder()
    {
        return(installerAccess.getStartMenuFolder());
    }
    
    /**
     * get property value that matches propertyKey
     */
    public String getConfigurationProperty(String propertyKey)
    {
        return(installerAccess.getConfigurationProperty(propertyKey));
    }
    
    /**
     * set the FileWriter -- restricted
     */
    public void setDebugLogFileWriter(FileWriter fileWriter)
    throws IllegalAccessException
    {
        throw new IllegalAccessException();
    }
    
    /**
     * get the FileWriter -- use getDebugLogFile
     */
    public FileWriter getDebugLogFileWriter()
    {
        return(installerAccess.getDebugLogFileWriter());
    }
    
    /**
     * set the debug log file
     */
    public void setDebugLogFile(File debugFile)
    throws IllegalAccessException
    {
        throw new IllegalAccessException();
    }
    
    /**
     * get the debugLogFile
     */
    public File getDebugLogFile()
    {
        return(installerAccess.getDebugLogFile());
    }
    
    /**
     * get array of debug log files
     */
    public File[] getDebugLogFiles()
    {
        return(installerAccess.getDebugLogFiles());
    }
    
    /**
     * set the IRegistryHelperFactory
     */
    public void setRegistryHelperFactory(IRegistryHelperFactory factory)
    throws IllegalAccessException
    {
        throw new IllegalAccessException();
    }
    
    /**
     * get the IRegistryHelperFactory
     */
    public IRegistryHelperFactory getRegistryHelperFactory()
    {
        return(installerAccess.getRegistryHelperFactory());
    }
    
    /**
     * create a new RegistryHelper
     */
    public IRegistryHelper createRegistryHelper()
    {
        return(installerAccess.getRegistryHelperFactory().createRegistryHelper());
    }
    
    public void setServiceHelperFactory(IServiceHelperFactory serviceHelperFactory)
    throws IllegalAccessException
    {
        throw new IllegalAccessException();
    }
    
    public IServiceHelperFactory getServiceHelperFactory()
    {
        return(installerAccess.getServiceHelperFactory());
    }
    
    public void setLPUtilHelperFactory(ILPUtilHelperFactory lpuHelperFactory)
    throws IllegalAccessException
    {
        throw new IllegalAccessException();
    }
    
    public ILPUtilHelperFactory getLPUtilHelperFactory()
    {
        return(installerAccess.getLPUtilHelperFactory());
    }
    
    public IServiceHelper createServiceHelper()
    {
        return(installerAccess.getServiceHelperFactory().createServiceHelper());
    }
    
    public void setStartMenuHelperFactory(IStartMenuHelperFactory serviceHelperFactory)
    throws IllegalAccessException
    {
        throw new IllegalAccessException();
    }
    
    public IStartMenuHelperFactory getStartMenuHelperFactory()
    {
        return(installerAccess.getStartMenuHelperFactory());
    }

    public IStartMenuHelper createStartMenuHelper()
    {
        return(installerAccess.getStartMenuHelperFactory().createStartMenuHelper());
    }
    
     public void setRCHelperFactory(IRCHelperFactory rcHelperFactory)
    throws IllegalAccessException
    {
        throw new IllegalAccessException();
    }
    
    public IRCHelperFactory getRCHelperFactory()
    {
        return(installerAccess.getRCHelperFactory());
    }
    
    public IRCHelper createRCHelper(String keyValuePairs[])
    {
        return(installerAccess.getRCHelperFactory().createRCHelper(keyValuePairs));
    }
      
    /**
     * get the permission bits of an install variable
     */
    public int perms(final Object var)
    {
        return (installerAccess.perms(var));
    }

    public ResourceBundle getDefaultResourceBundle()
    {
        return (installerAccess.getDefaultResourceBundle());
    }
    
    public ResourceBundle getDefaultResourceBundle(Locale loc)
    {
        return (installerAccess.getDefaultResourceBundle(loc));
    }
        
    public ResourceBundle getClientResourceBundle()
    {
        return (installerAccess.getClientResourceBundle());
     }
    
    public ResourceBundle getClientResourceBundle(Locale loc)
    {
        return (installerAccess.getClientResourceBundle(loc));
     }
    
    /**
     * This method will call the installerAccess resource bundle if none here
     * has been defined via the setResourceBundleName call
     */
    public ResourceBundle getResourceBundle()
    {
        // anything here?
        if(resourceBundleName  != null)
        {
            //use it
            return( installerAccess.getResourceBundle(resourceBundleName));
        }
        // get the default (calling that resource bundle's default)
        return(installerAccess.getResourceBundle());
    }

    /**
     * This method will call the installerAccess resource bundle if none here
     * has been defined via the setResourceBundleName call
     */
    public ResourceBundle getResourceBundle(Locale loc)
    {
        // anything here?
        if(resourceBundleName  != null)
        {
            //use it
            return( installerAccess.getResourceBundle(loc, resourceBundleName));
        }
        // get the default (calling that resource bundle's default)
        return(installerAccess.getResourceBundle(loc));
    }

    
    /**
     * This method will call the installerAccess resource bundle with the
     * given name
     */
    public ResourceBundle getResourceBundle(String resourceBundleName)
    {
        return(installerAccess.getResourceBundle(resourceBundleName));
    }

    
    /**
     * This method will call the installerAccess resource bundle with the
     * given locale and name
     */
    public ResourceBundle getResourceBundle(Locale loc, String resourceBundleName)
    {
        return(installerAccess.getResourceBundle(loc, resourceBundleName));
    }

    /** 
     * Sets the name of the resource bundle used by getResourceBundle()
     * and getResourceBundle(Locale)
     */
    public void setResourceBundleName(String resourceBundleName)
    {
        DebugLog.println("IAL> set resource bundlename to " +resourceBundleName);
        this.resourceBundleName = resourceBundleName;
    }
    
    /* 
     * getResourceBundleName() Method which returns the resource bundle name
     */
    public String getResourceBundleName()
    {
        return(resourceBundleName);
    }

    
    
    /** 
     * registerError records an installer error
     */
    public void registerError(InstallerError ie)
    {
        installerAccess.registerError(ie);
    }
    
    /**
     * getInstallerErrors returns a Vector of the registered InstallerErrors
     */
    public Vector getInstallerErrors()
    {
        return(installerAccess.getInstallerErrors());
    }

    /**
     * interface to determine if a specific feature is enabled by the
     * installer  
     */
    public boolean isFeatureEnabled(Object feature)
    {
        return(installerAccess.isFeatureEnabled(feature));
    }

    /**
     * Interface to clear all of the Features that may be enabled by an Installer
     * but only the Installer itself can do this.
     */
    public void clearAllFeatureEnabled()
    throws IllegalAccessException
    {
        throw new IllegalAccessException("Cannot call clearAllFeatureEnabled");
    }
    
    /**
     * interface to clear an explicit feature enabled by the Installer
     * for a prefix
     */
    public void clearFeatureEnabled(String prefix)
    {
        installerAccess.clearFeatureEnabled(prefix);
    }
    
    /**
     * interface to specify a specific feature to enable and a prefix 
     * for the feature.  
     */
    public void setFeatureEnabled(String prefix, String feature)
    {
        installerAccess.setFeatureEnabled(prefix, feature);
    }


    /**
     * register an exit listener
     */
    public void addExitListener(InstallerExitListener iea)
    {
        installerAccess.addExitListener(iea);
    }
    
    /**
     * remove an exit listener from the list
     */
    public void removeExitListener(InstallerExitListener iea)
    {
        installerAccess.removeExitListener(iea);
    }
    
    /**
     * Get the ExitListener Vector
     */
    public Vector getExitListeners()
    {
        return(installerAccess.getExitListeners());
    }

    /**
     * register a cancel listener
     */
    public void addCancelListener(InstallerExitListener iea)
    {
        installerAccess.addCancelListener(iea);
    }
    
    /**
     * remove a cancel listener from the list
     */
    public void removeCancelListener(InstallerExitListener iel)
    {
        installerAccess.removeCancelListener(iel);
    }
    
    /**
     * Get the CancelListener Vector
     */
    public Vector getCancelListeners()
    {
        return(installerAccess.getCancelListeners());
    }
    
    /**
     * setInstallJVMDir -- restricted
     */
    public void setInstallJVMDir(String installJVMDir)
    throws IllegalAccessException
    {
        throw new IllegalAccessException();
    }
    /**
     * getInstallJVMDir
     */
    public String getInstallJVMDir(boolean localJVM)
    {
        return(getInstallJVMDir(null, localJVM));
    }
    /**
     * setInstallJVMBinDir - restricted
     */
    public void setInstallJVMBinDir(String installJVMBinDir)
    throws IllegalAccessException
    {
        throw new IllegalAccessException();
    }
    /**
     * getInstallJVMBinDir
     */
    public String getInstallJVMBinDir(boolean localJVM)
    {
        return(getInstallJVMBinDir(null, localJVM));
    }
    /**
     * setInstallJVMBin - restricted
     */
    public void setInstallJVMBin(String installJVMBin)
    throws IllegalAccessException
    {
        throw new IllegalAccessException();
    }
    /**
     * getInstallJVMBin
     */
    public String getInstallJVMBin(boolean localJVM)
    {
        return(getInstallJVMBin(null, localJVM));
    }

    public void setInstallJVMDir(String jvmVer, String installJVMDir)
    throws IllegalAccessException
    {
        throw new IllegalAccessException();
    }
    
    /**
     * getInstallJVMDir
     */
    public String getInstallJVMDir(String jvmVer, boolean localJVM)
    {
        String newJVMVersion = adjustJVMVersion(jvmVer);
        ClientLog.println(new String[] { "IAL> getInstallJVMDir on ", jvmVer, "=", newJVMVersion});
        return(installerAccess.getInstallJVMDir(newJVMVersion, localJVM));
    }

    /**
     * setInstallJVMBinDir -- restricted
     */
    public void setInstallJVMBinDir(String jvmVer, String installJVMDir)
    throws IllegalAccessException
    {
        throw new IllegalAccessException();
    }

    /**
     * getInstallJVMBinDir
     */
    public String getInstallJVMBinDir(String jvmVer, boolean localJVM)
    {
        String newJVMVersion = adjustJVMVersion(jvmVer);
        ClientLog.println(new String[] { "IAL> getInstallJVMBinDir on ", jvmVer, "=", newJVMVersion});
        return(installerAccess.getInstallJVMBinDir(newJVMVersion, localJVM));
    }
    
    /**
     * setInstallJVMBin -- restricted
     */
    public void setInstallJVMBin(String jvmVer, String installJVMDir)
    throws IllegalAccessException
    {
        throw new IllegalAccessException();
    }
    
    /**
     * getInstallJVMBin
     */
    public String getInstallJVMBin(String jvmVer, boolean localJVM)
    {
        String newJVMVersion = adjustJVMVersion(jvmVer);
        ClientLog.println(new String[] { "IAL> getInstallJVMBin on ", jvmVer, "=", newJVMVersion});
        return(installerAccess.getInstallJVMBin(newJVMVersion, localJVM));
    }

    /**
     * setInstallJVMVer -- restricted
     */
    public void setInstallJVMVer(String jvmVer, String jvmVersionForMessaging)
    throws IllegalAccessException
    {
        throw new IllegalAccessException();
    }
    
    /**
     * getInstallJVMVer
     */
    public String getInstallJVMVer(String jvmVer)
    {
        return(installerAccess.getInstallJVMVer(jvmVer));
    }
    
    /**
     * set the installer version for the installer (or client)
     */
    public void setInstallerVersion(boolean installer,String iVersion)
    throws IllegalAccessException
    {
        throw new IllegalAccessException();
        
    }

    /**
     * get the installer version for the installer (or client)
     */
    public String getInstallerVersion(boolean installer)
    {
        return(installerAccess.getInstallerVersion(installer));
    }
    
    public void setInstallerPersist(InstallerPersist installerPersist)
    throws IllegalAccessException
    {
        throw new IllegalAccessException();
    }
    
    public InstallerPersist getInstallerPersist()
    {
        return(installerAccess.getInstallerPersist());
    }

    public void setDummyInstall(boolean isDummyInstall)
    throws IllegalAccessException
    {
        throw new IllegalAccessException();
    }
    
    public boolean getDummyInstall()
    {
        return(installerAccess.isDummyInstall());
    }
    
    public boolean isDummyInstall()
    {
        return(installerAccess.isDummyInstall());
    }

    public void set64BitJVMRequest(boolean is64BitVM)
    throws IllegalAccessException
    {
        throw new IllegalAccessException();
    }
    
    public boolean get64BitJVMRequest()
    {
        return(installerAccess.is64BitJVMRequest());
    }
    
    public boolean is64BitJVMRequest()
    {
        return(installerAccess.is64BitJVMRequest());
    }

    public void set64BitJVM(boolean is64BitVM)
    throws IllegalAccessException
    {
        throw new IllegalAccessException();
    }
    
    public boolean get64BitJVM()
    {
        return(installerAccess.is64BitJVM());
    }
    
    public boolean is64BitJVM()
    {
        return(installerAccess.is64BitJVM());
    }

    /**
     * Set the Unique Installer Registry Key
     */
    public void setInstallerRegistryKey(String registryKey)
    throws IllegalAccessException
    {
        throw new IllegalAccessException();
    }
    
    /**
     * Get the Unique Key stored in the Registry for this specific installer
     */
    public String getInstallerRegistryKey()
    {
        return(installerAccess.getInstallerRegistryKey());
    }
    
    /**
     * Set the JNIFilesList
     */
    public void setJNIFilesVector(Vector jniFilesVector)
    throws IllegalAccessException
    {
        throw new IllegalAccessException();
    }
    
    /**
     * Get the JNIFilesList 
     */
    public Vector getJNIFilesVector()
    {
        return(installerAccess.getJNIFilesVector());
    }
    
    /**
     * Return the branding for the installer
     */
    public String getInstallerBranding()
    {
        return(installerAccess.getInstallerBranding());
    }
    
    /**
     * Register a file for deletion.
     */
    public void registerDeleteFile(File deleteFile)
    {
        installerAccess.registerDeleteFile(deleteFile);
    }
    
    /**
     * This function should only be invoked by Install to get the 
     * vector to check and delete files during install
     */
    public Vector getDeleteFiles()
    throws IllegalAccessException
    {
        throw new IllegalAccessException();
    }

    public boolean getSkipDiskCheck()
    {
        return(installerAccess.getSkipDiskCheck());
    }
    
    public void setSkipDiskCheck(boolean skipDiskCheck)
    throws IllegalAccessException
    {
        throw new IllegalAccessException();
    }
    
    public void setDefaultJVMVersion(String defaultJVMVersion)
    throws IllegalAccessException
    {
        throw new IllegalAccessException("Cannot call setDefaultJVMVersion");
    }
    public String getDefaultJVMVersion()
    {
        return(installerAccess.getDefaultJVMVersion());
    }

    public Vector getJVMVersionKeys()
    {
        return(installerAccess.getJVMVersionKeys());
    }
    
    /**
     * isInteractiveInstall returns whether the installer runs interactively
     */
    public boolean isInteractiveInstall()
    {
        return(installerAccess.isInteractiveInstall());
    }
    public boolean isScriptErrorExit()
    {
        return(installerAccess.isScriptErrorExit());
    }
    public boolean getScriptErrorExit()
    {
        return(installerAccess.getScriptErrorExit());
    }

    public void setScriptErrorExit(boolean scriptErrorExit)
    {
        installerAccess.setScriptErrorExit(scriptErrorExit);
    }

    public ImageIcon getInstallerImage(String imageName)
    {
        return(installerAccess.getInstallerImage(imageName));
    }

	public void insertBootstrapPanels(boolean keepWelcomePanel) 
	throws IllegalAccessException
    {
        throw new IllegalAccessException();
    }
    
    /**
     * get InstallJVMVector
     */
    public Vector getReqInstallJVMVector()
    {
        return (this.installJVMVector);
    }
    
    /**
     * set the Requested JVM Vector to be of a specific set of values
     */
    public void setReqInstallJVMVector(Vector reqVec)
    {
        this.installJVMVector = reqVec;
    }

    /**
	 * Maps a programmatic JVM version request onto the first requested
	 * JVM version that is available, if any.
	 */
	private String adjustJVMVersion(String jvmVersion) 
	{
		if (this.installJVMVector != null && installJVMVector.size() != 0) 
		{
			DebugLog.println("IAL> adjustJVMVersion: installJVMVector is set");
			Vector keysVec = getJVMVersionKeys();
			if (keysVec != null && keysVec.size() != 0) {
				// collect the available JVM keys
				HashSet validKeys = new HashSet();
				Enumeration e = keysVec.elements();
				while (e.hasMoreElements()) {
					validKeys.add(e.nextElement());
				}
                // iter through to see if one is valid
				Enumeration e1 = this.installJVMVector.elements();
                while(e1.hasMoreElements())
                {
                    String reqVersion = (String) e1.nextElement();
					if (validKeys.contains(reqVersion)) 
                    {
                        ClientLog.println(new String[] {"IAL> adjustJVMVersion: request ", reqVersion, " maps to a valid available JVM, so ", "override programmatic request of ", jvmVersion});
						return (reqVersion);
					}
				}
                // build to string in case we need it
                StringBuffer sb = new StringBuffer();
                Enumeration e2 = this.installJVMVector.elements();
                while(e2.hasMoreElements())
                {
                    sb.append((String) e2.nextElement());
                    sb.append(" ");
                }
				// we are not replaced
                ClientLog.println(new String[] {"IAL> adjustJVMVersion: request ", sb.toString(), "does not map to anything valid, so keep ", "programmatic request of ", jvmVersion});
				return (jvmVersion);
			}
			ClientLog.println(new String[] {"IAL> null so return ", (String) installJVMVector.elementAt(0)});
			return ((String) installJVMVector.elementAt(0));
		}
		DebugLog.println("IAL> adjustJVMVersion: installJVMVector is not set");
		return (jvmVersion);
	}


    public boolean get32BitInstall()
    {
        return(is32BitInstall());
    }

    public boolean is32BitInstall()
    {
        return(installerAccess.is32BitInstall());
    }

    public void set32BitInstall(boolean is32BitInstall)
    throws IllegalAccessException
    {
        throw new IllegalAccessException();
    }
    
    public void setFileSaveManager(IFileSaveManager iFileSaveManager)
    throws java.lang.IllegalAccessException
    {
        throw new IllegalAccessException();
    }
    
    /**
     * getFileSaveManager
     * 
     * @return IFileSaveManager which is the manager for what files should be
     * saved
     */
    public IFileSaveManager getFileSaveManager()
    {
        return(installerAccess.getFileSaveManager());
    }
    
    /**
     * get the Installer Record File Name
     */
    public String getRecordFilename()
    {
        return(installerAccess.getRecordFilename());
    }
    
    public void setSudoActionsManager (ISudoActionsManager iSudoActionsManager)
    throws java.lang.IllegalAccessException
    {
        throw new IllegalAccessException( "The SudoActionsManager can be set by the installer only." );
    }
    
    public ISudoActionsManager getSudoActionsManager ()
    {
        return( this.installerAccess.getSudoActionsManager() );
    }

    public void setScriptErrorSeconds ( int scriptErrorSeconds )
    throws java.lang.IllegalAccessException
    {
        throw new IllegalAccessException( "The scriptErrorSeconds can only be set by the installer core" );
    }
    
    public int getScriptErrorSeconds ()
    {
        return( this.installerAccess.getScriptErrorSeconds() );
    }
    
    public void setSilentDialogTerminator ( SilentDialogTerminator silentDialogTerminatpr )
    throws java.lang.IllegalAccessException
    {
        throw new IllegalAccessException( "The silentDialogTerminator can only be set by the installer core" );
    }
    
    public SilentDialogTerminator getSilentDialogTerminator()
    {
        return (this.installerAccess.getSilentDialogTerminator());
    }
    
    public void setDownloadStats( DownloadStats downloadStats )
    throws java.lang.IllegalAccessException
    {
        throw new IllegalAccessException();
    }
    
    public DownloadStats getDownloadStats()
    {
        return (this.installerAccess.getDownloadStats());
    }
    
    public boolean registerProductScript(String productShortName, String[] scriptCmd,
            String[] scriptEnv, boolean executeAtStart, Properties attribs) {
        return this.installerAccess.registerProductScript(productShortName, 
        	scriptCmd, scriptEnv, executeAtStart, attribs);
    }    
    
    public boolean invalidateProduct(String productShortName) {
        return this.installerAccess.invalidateProduct(productShortName);
    }

	public void setHostName(String hostName) {
    	this.installerAccess.setHostName(hostName);
    }

	public String getHostName() {
        return (this.installerAccess.getHostName());
    }

	public void setCommandLineSwitch(String switchName, String switchValue)
    throws IllegalAccessException {
        throw new IllegalAccessException();
    }

    public String getCommandLineSwitch(String switchName) {
        return (this.installerAccess.getCommandLineSwitch(switchName));
    }
    
    public void addCommandLineMultiSwitch(String switchName, String switchValue) {
    	this.installerAccess.addCommandLineMultiSwitch(switchName, switchValue);
    }
    
    public void deleteCommandLineMultiSwitch(String switchName) {
    	this.installerAccess.deleteCommandLineMultiSwitch(switchName);
    }

    public void deleteCommandLineMultiSwitch(String switchName, String switchValue) {
    	this.installerAccess.deleteCommandLineMultiSwitch(switchName, switchValue);
    }

    public List getCommandLineMultiSwitch(String switchName) {
        return (this.installerAccess.getCommandLineMultiSwitch(switchName));
    }
    
    public ISAGEnvironmentManager getSAGEnvironmentManager() {
        return (this.installerAccess.getSAGEnvironmentManager());
    }
    
    public void setSAGEnvironmentManager(ISAGEnvironmentManager sem) 
    throws IllegalAccessException {
        throw new IllegalAccessException("The SAGEnvironmentManager can be set by the installer only.");
    }

    public File getStandardLocation(String name) {
        return this.installerAccess.getStandardLocation(name);
    }

    public File getStandardLocation(String name, String filename) {
        return this.installerAccess.getStandardLocation(name, filename);
    }

    public File getStandardLocation(String name, File installDir) {
        return this.installerAccess.getStandardLocation(name, installDir);
    }

    public File getStandardLocation(String name, File installDir, String filename) {
        return this.installerAccess.getStandardLocation(name, installDir, filename);
    }

    public void setStandardLocation(String name, File location) 
    throws IllegalAccessException {
        throw new IllegalAccessException("Only installer core may call setStandardLocation");
    }
    
    public ChecksumTracker getChecksumTracker() {
        return this.installerAccess.getChecksumTracker();
    }
    
    public void setChecksumTracker( ChecksumTracker checksumTracker ) 
    throws IllegalAccessException {
        throw new IllegalAccessException("Only installer core may call setChecksumTracker");
    }

	public InstallerPanelStore getCurrentPanelStore() {
        return this.installerAccess.getCurrentPanelStore();
    }
	public IProvisioningSourceConnection connectToProvisioningSource( URL imageUrl, String user, String password ) {
	    throw new RuntimeException( "not im-plemented" );
	}

    /**
     * add an event listener of the named type.
     * @param typeDetailString
     * @param listener
     */
    public void addGenericUpdateListener ( String typeDetailString,
            GenericUpdateListener listener )
    {
        this.installerAccess.addGenericUpdateListener( typeDetailString, listener );
    }
    
    public void removeGenericUpdateListener ( String typeDetailString,
            GenericUpdateListener listener )
    {
        this.installerAccess.removeGenericUpdateListener( typeDetailString, listener );
    }
    
    public List getGenericUpdateListeners ( String typeDetailString )
    {
        return( this.installerAccess.getGenericUpdateListeners( typeDetailString ) );
    }

    
    /**
     * send an event to the listeners registered for its type.
     */
    public void sendGenericUpdateEvent ( GenericUpdateEvent event )
    {
        this.installerAccess.sendGenericUpdateEvent( event );
    }

    /**
     * set DSConnect -- ignored
     */
    public void setDSConnect(DSConnect dsc) 
    throws IllegalAccessException
    {
        // ignored
    }
    
	public IDSConnect getDSConnect2() 
    throws IllegalAccessException
    {
		return(null);
	}
    
	public void setDSConnect2(IDSConnect dsc)
    throws IllegalAccessException
    {
	}
    
    public void setCommandLineArgs(CommandLineArgs cla)
    throws IllegalAccessException
    {
        throw new IllegalAccessException("Cannot set CommandLineArgs structure from InstallerAccessLimited");
    }
    
    public CommandLineArgs getCommandLineArgs()
    {
        return(this.installerAccess.getCommandLineArgs());
    }
    
    public ProgressUpdater getProgressUpdater()
    {
        return(this.installerAccess.getProgressUpdater());
    }

    public void setProgressUpdater(ProgressUpdater pu)
    {
        this.installerAccess.setProgressUpdater(pu);
    }

    /** 
     * allow overriding of the isInstaller result
     */
    public void setIsInstallerOverride(boolean isInstaller)
    {
        this.overrideIsInstall = new Boolean(isInstaller);
        ClientLog.println(new String[] {"IAL> setIsInstallerOverride to ", this.overrideIsInstall.toString()});
    }

    public void setTempFilesUtils(TempFilesUtils tfu)
    throws IllegalAccessException {
        throw new IllegalAccessException("Cannot set TempFilesUtils from InstallerAccessLimited");
    }

    public TempFilesUtils getTempFilesUtils() {
        return(this.installerAccess.getTempFilesUtils());
    }

    public void setExternalJavaFileScanner(ExternalJavaFileScanner ejfs)
    throws IllegalAccessException {
        throw new IllegalAccessException("Cannot set ExternalJavaFileScanner from InstallerAccessLimited");
    }

    public ExternalJavaFileScanner getExternalJavaFileScanner() {
        return(this.installerAccess.getExternalJavaFileScanner());
    }

    public void setDumpProductTreeMode(boolean dump)
    throws IllegalAccessException{
        throw new IllegalAccessException("Cannot set setDumpProductTreeMode from InstallerAccessLimited");
    }

    public boolean getDumpProductTreeMode() {
        return(this.installerAccess.getDumpProductTreeMode());
    }

    public void setInstallerServers2(InstallerServers2 is2)
    throws IllegalAccessException {
        throw new IllegalAccessException("Cannot set setInstallerServers2 from InstallerAccessLimited");
        
    }

    public InstallerServers2 getInstallerServers2() {
        return(this.installerAccess.getInstallerServers2());
    }

    public void setValidatingImage(boolean validatingImage)
    throws IllegalAccessException {
        throw new IllegalAccessException("Cannot set setValidatingImage from InstallerAccessLimited");
    }

    public boolean getValidatingImage() {
        return(this.installerAccess.getValidatingImage());
    }

    public boolean isValidatingImage() {
        return(this.installerAccess.getValidatingImage());
    }

    public void addPanelModifiedListener(IInstallerPanel myPanel, GenericUpdateListener genericUpdateListener) {
        this.installerAccess.addPanelModifiedListener(myPanel, genericUpdateListener);
        
    }

    public void removePanelModifiedListener(GenericUpdateListener genericUpdateListenerToRemove) {
        this.installerAccess.removePanelModifiedListener(genericUpdateListenerToRemove);
        
    }
    
    public Map<String,GenericUpdateListener> getPanelModifiedListeners() {
        return this.installerAccess.getPanelModifiedListeners();
    }
    
    public void notifyPanelModifiedListeners() {
        this.installerAccess.notifyPanelModifiedListeners();
    }

    public void registerWindowsShortcut(WindowsShortcut windowsShortcut, String[] wrapperScriptsToKeep) {
        this.installerAccess.registerWindowsShortcut(windowsShortcut, wrapperScriptsToKeep);
        
    }

    public boolean deregisterWindowsShortcut(WindowsShortcut windowsShortcutToRemove) {
        return(this.installerAccess.deregisterWindowsShortcut(windowsShortcutToRemove));
    }

    public List<WindowsShortcut> getRegisteredWindowsShortcuts() {
        return(this.installerAccess.getRegisteredWindowsShortcuts());
    }

    public List<String[]> getRegisteredWindowsShortcutProducts() {
        return(this.installerAccess.getRegisteredWindowsShortcutProducts());
    }

    public void executeStartMenuBatch() {
    }

    public boolean isDevelopmentServer() {
        return(this.installerAccess.isDevelopmentServer());
    }

    public void setDevelopmentServer(boolean isDevelopmentServer) throws IllegalAccessException {
        throw new IllegalAccessException("Cannot set isDevelopmentServer from InstallerAccessLimited");
    }

    public void reloadProducts() throws IllegalAccessException {
        throw new IllegalAccessError("Cannot reloadProducts from InstallerAccessLimited");
    }

    public void setFullImageInstall(boolean isFullImageInstall) {
    }

    public boolean isFullImageInstall() {
        return(this.installerAccess.isFullImageInstall());
    }

    public void setProvisioning(boolean isProvisioning) {
    }

    public boolean isProvisioning() {
        return(this.installerAccess.isProvisioning());
    }

    public void setInstalling(boolean isInstalling) {
    }

    public boolean isInstalling() {
        return(this.installerAccess.isInstalling());
    }

    public boolean hasJre(String jvmVersion) {
        return(this.installerAccess.hasJre(jvmVersion));
    }

    public void setMasterPassword(char[] masterPassword) throws IllegalAccessException {
        throw new IllegalAccessException("Cannot set master password.");
    }

    public char[] getMasterPassword() {
        return(null);
    }

    public void setInstallerPasswordManager(InstallerPasswordManager installerPasswordManager) throws IllegalAccessException {
        throw new IllegalAccessException("Cannot set InstallerPasswordManager.");
        
    }

    public InstallerPasswordManager getInstallerPasswordManager() {
        return(this.installerAccess.getInstallerPasswordManager());
    }
    
    public void clearMasterPassword() throws IllegalAccessException{
    	throw new IllegalAccessException("Cannot clean the master password.");
    }
    
    public boolean hasMasterPassword(){
    	return(this.installerAccess.hasMasterPassword());
    }

    public void setRemoteProductProps(String remoteProductProps) throws IllegalAccessException {
        throw new IllegalAccessException();
        
    }

    public String getRemoteProductProps() {
        return(this.installerAccess.getRemoteProductProps());
    }

    public void setCurrentSuiteVersion(String suiteVersion) throws IllegalAccessException {
        throw new IllegalAccessException();
        
    }

    public String getCurrentSuiteVersion() {
        return(this.installerAccess.getCurrentSuiteVersion());
    }

    public void setStartMenuPropHelperFactory(IStartMenuPropertiesHelperFactory propHelperFactory) {
        this.installerAccess.setStartMenuPropHelperFactory(propHelperFactory);
        
    }

    public IStartMenuPropertiesHelperFactory getStartMenuPropHelperFactory() {
        return(this.installerAccess.getStartMenuPropHelperFactory());
    }

    public IStartMenuPropertiesHelper createStartMenuPropertiesHelper() {
        return(this.installerAccess.createStartMenuPropertiesHelper());
    }

    public void setDownloadStatistic(DownloadStatistic downloadStatistic) {
        this.installerAccess.setDownloadStatistic(downloadStatistic);  
        
    }
    public DownloadStatistic getDownloadStatistic() {
        return(this.installerAccess.getDownloadStatistic());
    }

    public boolean isDockerCreateImage() {
        return(this.installerAccess.isDockerCreateImage());
    }

    public void setAdminPasswordSession(AdministratorPasswordSession adminPasswordSession)
    throws IllegalAccessException {
        throw new IllegalAccessException("Cannot set administrator password session.");        
    }
    
    public AdministratorPasswordSession getAdminPasswordSession() {
        return(this.installerAccess.getAdminPasswordSession());
    }
    
    public void executeAdminPasswordProductScripts(
            Set<String> productCanonicalIds, String encryptedAdminPassword,
            boolean isChangeAdminPasswordAtFirstLogin, String encryptKey) {
        this.installerAccess.executeAdminPasswordProductScripts(
                productCanonicalIds, encryptedAdminPassword, 
                isChangeAdminPasswordAtFirstLogin, encryptKey);
    }

}
