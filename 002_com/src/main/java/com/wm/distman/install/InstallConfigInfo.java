package com.wm.distman.install;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Reads and writes the installation's config info properties file
 * (the installConfigInfoFile standard location).
 */
public class InstallConfigInfo
{
  /**
   * Shared by writeConfigInfo and readConfigProp and replaced on every write. readConfigProp only
   * loads it while it is null, so later reads return the values held here.
   */
  private IInstallerAccess installerAccess;
  private Properties       configProps;

  /**
   * Constructor which creates the object
   */
  public InstallConfigInfo(IInstallerAccess distManInstallerAccess) {
    this.installerAccess = distManInstallerAccess;
  }
   
  /**
   * 
   * Used to write out config information that belongs in the
   * installConfigInfoFile.
   *
   * <p> Currently we read it in first and then re-write it.  This seems
   * easiest.
   *
   * @param writeJVMInfo whether the absolute and relative JVM home
   * properties are written as well.
   */
  public void writeConfigInfo(boolean writeJVMInfo)
    throws IOException 
  {
    
    // guard code
    if(this.installerAccess.isImageWriterInstall()) {
      // Image-writer installs return before anything is read, so neither the file nor configProps
      // is touched.
      return;
    }
    String installDir = this.installerAccess.getInstallDir();
    if(installDir == null) {
      return;
    }

    File propsFile = this.installerAccess.getStandardLocation("installConfigInfoFile"); 
    // The file is read first because writeOutProps deletes it before writing. Any property not
    // loaded here would be lost.
    this.configProps = readInProps(propsFile);

    /*
     * The properties read in are kept; the ones set below replace them,
     * and a null value removes the property.
     */
    set("installDir",    this.installerAccess.getInstallDir());
    set("startMenuFolder", this.installerAccess.getStartMenuFolder());

    // Only worry about hostname if we don't have one.
    if(this.configProps.getProperty("hostname") == null)
    {
      set("hostname", this.installerAccess.getHostName());
    }
    
    // we overwrite the versions
    set("installerClientVersion", this.installerAccess.getInstallerVersion(true));  // as stored in the installer
    set("installerServerVersion", this.installerAccess.getInstallerVersion(true));  // as stored in the installer

    // we overwrite the dataModel
    int dataModelInt = DistManUtils.getJVMDataModel();
    set("dataModel", Integer.toString(dataModelInt));    
        
    // When false, the JVMHome values already in the file are kept as they were.
    if (writeJVMInfo) {
      set("JVMHomeAbs", this.installerAccess.getInstallJVMDir(null, false));  // absolute JVM Home
      set("JVMHomeRel", this.installerAccess.getInstallJVMDir(null, true));  // relative JVM Home          
    }
    
    this.writeOutProps(this.configProps, propsFile);
  }


  /**
   * 
   * Set the specified property in the config properties.
   *
   * @param key the key of the property to set
   * @param val the (new) value of the property; null removes the property.
   */
  private void set(String key, String val)
  {
      // Properties is a Hashtable and throws on a null key, so a null key is ignored.
      if(key == null)
      {
          return;
      }

      // Properties cannot hold a null value, so null means remove the property.
      if(val == null)
      {
          this.configProps.remove(key);
          return;
      }

      this.configProps.setProperty(key, val);
  }


  /**
   * 
   * Write out a properties object.
   *
   * @param props the properties to write out
   * @param propsFile the file we are writing to
   */
  private void writeOutProps(Properties props, File propsFile)
    throws IOException
  {    
    ClientLog.println(new String[]{"ICI2> write out ", propsFile.getAbsolutePath()});
    File parentDir = propsFile.getParentFile();
    if(parentDir != null) {      
      parentDir.mkdirs();
      // A failed mkdirs is only logged. The FileOutputStream below then fails and throws an
      // IOException to the caller.
      if(!parentDir.exists()) {
        ClientLog.warning("ICI2> Failed to create directory: ", parentDir.getAbsolutePath());
      }
    }      

    // we delete the file first, just in case it exists.
    if(propsFile.exists()) {
      // A failed delete is only logged. Opening the output stream truncates the existing file
      // anyway.
      propsFile.delete();
      if(propsFile.exists()) {
        ClientLog.warning("ICI2> Failed to delete file: ", propsFile.getAbsolutePath());
      }
    }

    // Now just write it out (yes we really rewrite a file of same name).
    FileOutputStream out = new FileOutputStream(propsFile);
    try {
      props.store(out, "This property file stores properties for this installation");
    } finally {
      out.close();
    }
 }


  /**
   * 
   * Read in a properties file and return it.  Note we do not
   * cache the properties.
   *
   * @param propsFile the file where we read in the properties         
   * @return a properties object containing the properties in the file,
   * empty if the file does not exist
   * @exception IOException thrown if there was a problem reading in the properties.
   */
  private Properties readInProps (File propsFile)
    throws IOException
  {

    ClientLog.println(new String[]{"ICI2> read in ", propsFile.getAbsolutePath()});

    Properties props = new Properties();

    // A missing file gives an empty set, so the first write creates a file holding only the
    // properties set here.
    if (!propsFile.exists()) {
        return props;
    }
                        
    FileInputStream in = new FileInputStream(propsFile);
    props.load(in);
    in.close();

    return props;        

  }
  /**
   * 
   * Reads a specific config property
   *
   * @param property the property to read
   */
  public String readConfigProp(String property)
    throws IOException
  {
    if (this.configProps == null) {
        File propsFile = this.installerAccess.getStandardLocation("installConfigInfoFile");
        this.configProps = readInProps(propsFile);
    }
    return this.configProps.getProperty(property);
  }
  
}
