/*
 * Keeps installer key/value settings for an installation directory in install/etc/persist.prop.
 * For each canonical directory path it caches two Properties objects: the values as first read
 * from disk, and a working copy that setters change. The first get or set for a directory reads
 * the file once into inPropHash and copies it into outPropHash; later calls use only these caches.
 * A set with the IMMEDIATE flag rewrites the whole file from the working copy, so earlier delayed
 * changes go out with it, while writeOutProps() flushes only the current install dir. Product
 * configurations are stored as ordinary keys under a prefix that combines a marker with the
 * product name.
 */
package com.wm.distman.install;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Stores persistent installer values per installation directory in
 * install/etc/persist.prop.
 */
public class InstallerPersist
{
  /**
   * Bit values so flags can be OR-ed together. setPersist tests only the IMMEDIATE bit, so DELAYED
   * (2 & 1 == 0) simply means no write. getPersist tests only ORIGINAL, so LATEST is any flags
   * value without bit 8.
   */
  public static final int IMMEDIATE = 1;
  public static final int DELAYED   = 2;
  public static final int LATEST    = 4; // flag for calls to getPersist()
  public static final int ORIGINAL  = 8; // flag for calls to getPersist()

  // Constants pertaining to product configuration
  private static final String CONFIG_PROPS_PREFIX =
                   "__INSTALLER_PERSIST_PREFIX__";
  /**
   * Shown in log output instead of the value whenever the key contains the lowercase substring
   * pass, as in db.password; the match is case-sensitive.
   */
  private static final String MASKED_PASSWORD     = "******";

  // hashtable, {filename, Properties}
  // we keep a Properties structure in memory to eliminate
  // reading the props from disk each time
  private Hashtable<String, Properties> inPropHash;
  /**
   * Working copies keyed the same way. Each starts as a copy of the inPropHash entry and is
   * changed by setPersist; these copies, not inPropHash, are what get written to disk.
   */
  private Hashtable<String, Properties> outPropHash;

  public InstallerPersist()
  {
    inPropHash = new Hashtable<String, Properties>();
    outPropHash = new Hashtable<String, Properties>();
  }


  //////////////////////////////////////////////////////////////////////////
  // P u b l i c   S e t t e r s ,   G e t t e r s
  //////////////////////////////////////////////////////////////////////////
  public void setPersist(String baseDirStr, long flags,
                         String keyStr, String valueStr) throws InstallerPersistException
  {
    // If no baseDirStr if supplied, assume that this persist
    // operation refers to persist values for the current installation
    if (baseDirStr == null)
    {
      baseDirStr = DistMan.installerAccess.getInstallDir();
      if (baseDirStr == null)
        throw new InstallerPersistException(1);
    }

    // The cache key is the canonical path, so different spellings of one directory share a single
    // working copy.
    File propsFile = propsFile(baseDirStr);
    String canonFilename = canonFilename(baseDirStr);
    Properties outProps = outProperties(canonFilename);

    ClientLog.println(new String[] {"IP> setPersist canonFilename ", canonFilename});

    // The working copy changes before the flag and isWrite checks, so getPersist sees the new
    // value even when nothing reaches the disk.
    setProperty(outProps, keyStr, valueStr);
    DebugLog.println("IP> flags & IMMEDIATE == " + (flags & IMMEDIATE));
    String printValueStr = valueStr;
    // Added check if the key is passoword then mask the password
    if (keyStr.contains("pass") && valueStr != null)
    {
      printValueStr = MASKED_PASSWORD;
    }
    // For example, DELAYED gives 2 & 1 = 0, so the change stays in memory until a later IMMEDIATE
    // set or writeOutProps().
    if ((flags & IMMEDIATE) == 0)
    {
      DebugLog.println("IP> Delay store in " + canonFilename + "," +
                       keyStr + "=" + printValueStr);
      return;
    }

    // Store changes immediately in the persist file
    ClientLog.println(new String[] {"IP> IMMEDIATE store in ", canonFilename,
      ",", keyStr, "=", printValueStr});

    if (!isWrite())
      return;

    try
    {
      // Writes every key of the working copy, not only keyStr, so delayed changes made earlier for
      // this directory are flushed too.
      writeOutProps(outProps, propsFile);
    }
    catch (IOException ioe)
    {
      throw new InstallerPersistException(ioe);
    }
  }

  /**
   * Always targets the current install dir; when that is null, the four-argument overload throws
   * InstallerPersistException(1).
   */
  public void setPersist(long flags, String keyStr, String valueStr) throws InstallerPersistException
  {
    String printValueStr = valueStr;
    // Mask the value in the log if the key looks like a password
    if (keyStr != null && keyStr.contains("pass") && valueStr != null)
    {
      printValueStr = MASKED_PASSWORD;
    }
    ClientLog.println(new String[] {"IP> 3 arg setPersist ", Long.toString(flags), " .. ",
       keyStr, "=", printValueStr});
    setPersist(DistMan.installerAccess.getInstallDir(), flags,
               keyStr, valueStr);
  }

  public void setPersist(String baseDirStr, String keyStr, String valueStr) throws InstallerPersistException
  {
    setPersist(baseDirStr, DELAYED, keyStr, valueStr);
  }

  public void setPersist(String keyStr, String valueStr) throws InstallerPersistException
  {
    setPersist(DistMan.installerAccess.getInstallDir(), DELAYED,
               keyStr, valueStr);
  }

  public String getPersist(String baseDirStr, long flags,
                           String keyStr) throws InstallerPersistException
  {
    baseDirStr = installDir(baseDirStr);

    // Both caches are loaded before the null-key check, so even a null key reads and canonicalizes
    // the directory and can throw.
    Properties inProps = inProperties(baseDirStr);
    Properties outProps = outProperties(baseDirStr);

    if (keyStr == null)
      return null;

    // Only the ORIGINAL bit matters. Flags 12 (LATEST|ORIGINAL) give 12 & 8 = 8 and return the
    // value as read from disk, ignoring later sets. Any other flags return the working value,
    // which is null for a removed key.
    if ((flags & ORIGINAL) != 0)
      return inProps.getProperty(keyStr);

    return outProps.getProperty(keyStr);
  }

  public String getPersist(String baseDirStr, String keyStr) throws InstallerPersistException
  {
    return getPersist(baseDirStr, LATEST, keyStr);
  }

  public String getPersist(long flags, String keyStr) throws InstallerPersistException
  {
    return getPersist(DistMan.installerAccess.getInstallDir(),
                      flags, keyStr);
  }

  public String getPersist(String keyStr) throws InstallerPersistException
  {
    return getPersist(DistMan.installerAccess.getInstallDir(),
                      LATEST, keyStr);
  }

  public Enumeration getPersistVars(String baseDirStr, long flags) throws InstallerPersistException
  {
    baseDirStr = installDir(baseDirStr);

    Properties inProps = inProperties(baseDirStr);
    Properties outProps = outProperties(baseDirStr);

    // With the ORIGINAL bit, keys removed since loading are still listed and keys added since
    // loading are not.
    if ((flags & ORIGINAL) != 0)
      return inProps.propertyNames();

    return outProps.propertyNames();
  }

  public Enumeration getPersistVars(long flags) throws InstallerPersistException
  {
    return getPersistVars(DistMan.installerAccess.getInstallDir(), flags);
  }

  public Enumeration getPersistVars() throws InstallerPersistException
  {
    return getPersistVars(DistMan.installerAccess.getInstallDir(), LATEST);
  }

  public void setProductConfiguration(String productStr, Properties productProperties)
      throws InstallerPersistException
  {
    setProductConfiguration(null, productStr, productProperties);
  }

  /**
   * Replaces a product's stored settings in two passes: first remove every current key for the
   * product, then add each given property. The stored key for property k of product p is the
   * prefix, a comma, p, a comma and k.
   */
  public void setProductConfiguration(String baseDirStr, String productStr,
                                      Properties productProperties)
  throws InstallerPersistException
  {
    if (productProperties == null || productStr == null)
      return;

    if (baseDirStr == null)
    {
      baseDirStr = DistMan.installerAccess.getInstallDir();
      if (baseDirStr == null)
        throw new InstallerPersistException(1);
    }

    // 1) delete the old properties for this component
    int action = DELAYED;

    // getProductConfiguration returns a new Properties, so removing keys from the working copy
    // below does not disturb this enumeration.
    Properties oldProperties = getProductConfiguration(baseDirStr, productStr);
    Enumeration e = oldProperties.propertyNames();
    String key = null;
    while (e.hasMoreElements())
    {
      key = (String) e.nextElement();
      // We want to store in persist *now* only on the very
      // last property
      if (!e.hasMoreElements())
        action = IMMEDIATE;

      StringBuffer keyStrBuff = new StringBuffer(CONFIG_PROPS_PREFIX);
      keyStrBuff.append(",").append(productStr).append(",");
      keyStrBuff.append(key);

      // A null value makes setProperty remove the key.
      this.setPersist(baseDirStr, action, keyStrBuff.toString(), null);
    }

    // 2) add each property from the given product
    action = DELAYED;
    e = productProperties.propertyNames();
    key = null;
    while (e.hasMoreElements())
    {
      key = (String) e.nextElement();

      // We want to store in persist *now* only on the very
      // last property
      if (!e.hasMoreElements())
        action = IMMEDIATE;

      String value = productProperties.getProperty(key);

      StringBuffer keyStrBuff = new StringBuffer(CONFIG_PROPS_PREFIX);
      keyStrBuff.append(",").append(productStr).append(",");
      keyStrBuff.append(key);

      this.setPersist(baseDirStr, action, keyStrBuff.toString(), value);
    }
  }

  public Properties getProductConfiguration(String productStr)
      throws InstallerPersistException
  {
    return getProductConfiguration(null, productStr);
  }

  /**
   * Collects each working-copy key that begins with the prefix, a comma, productStr and a comma,
   * and strips that part off. The trailing comma keeps product a from matching keys of product ab.
   */
  public Properties getProductConfiguration(String baseDirStr, String productStr)
      throws InstallerPersistException
  {
    if (baseDirStr == null)
    {
      baseDirStr = DistMan.installerAccess.getInstallDir();
      if (baseDirStr == null)
        throw new InstallerPersistException(1);
    }

    Properties retProps = new Properties();

    StringBuffer keyStrBuff = new StringBuffer(CONFIG_PROPS_PREFIX);
    keyStrBuff.append(",").append(productStr).append(",");
    String productPrefix = keyStrBuff.toString();

    Enumeration<String> variables = this.getPersistVars(baseDirStr, LATEST);
    while (variables.hasMoreElements())
    {
      String variable = variables.nextElement();
      if (!variable.startsWith(productPrefix))
        continue;

      String key = variable.substring(productPrefix.length());
      // Reads through LATEST, so keys already removed in this session are not returned.
      String value = this.getPersist(baseDirStr, LATEST, variable);
      retProps.setProperty(key, value);
    }

    return retProps;
  }


  /**
   * Creates the parent directory and deletes any old file first; failures there are only logged. A
   * file that still cannot be opened makes the FileOutputStream constructor throw an IOException.
   */
  private void writeOutProps(Properties props, File propsFile) throws IOException
  {
    File pFile = propsFile.getParentFile();
    if (pFile != null)
    {
      pFile.mkdirs();
      if (!pFile.exists())
      {
        ClientLog.warning("IP> Failed to create directory: ",
            pFile.getAbsolutePath());
      }
    }
    if (propsFile.exists())
    {
      propsFile.delete();
      if (propsFile.exists())
      {
        ClientLog.warning("IP> Failed to delete file: ",
            propsFile.getAbsolutePath());
      }
    }

    FileOutputStream fos = new FileOutputStream(propsFile);
    try
    {
      props.store(fos,
       "This property file stores persistent values for this installation's installer.");
    }
    finally
    {
      // Closed in finally so the handle is released even when store throws.
      fos.close();
    }
  }

  /**
   * Flushes pending updates to the persist file of the current install dir.
   * @throws IOException if we cannot write properties to the install dir
   */
  public void writeOutProps() throws IOException
  {
    // The same isWrite gate as for immediate sets applies, so nothing is flushed for image or
    // script-editing installs.
    if (!isWrite())
      return;

    ClientLog.println("IP> Write out persist keys");

    String installerInstallDir = DistMan.installerAccess.getInstallDir();
    File installerInstallDirFile = new File(installerInstallDir);

    // Keys of outPropHash are canonical paths. Each is compared with the canonical current install
    // dir and only a match is written, so working copies for other directories stay in memory.
    Enumeration<String> keys = outPropHash.keys();
    while (keys.hasMoreElements())
    {
      String installDir = keys.nextElement();

      // We do not write the persist file to any location other than
      // the current one.
      File installDirFile = new File(installDir);
      String installDirCanon1 = installDirFile.getCanonicalPath();
      String installDirCanon2 = installerInstallDirFile.getCanonicalPath();
      if (!installDirCanon1.equals(installDirCanon2))
      {
        ClientLog.println(new String[] {"IP> Skip writing out persist file to ",
            installDirCanon1, " -- not current install dir, which is ",
            installDirCanon2});

        continue;
      }

      ClientLog.println(new String[] {"IP> Write out persist keys to ", installDir});

      File propsFile = propsFile(installDir);
      Properties outProps = outPropHash.get(installDir);

      writeOutProps(outProps, propsFile);
    }
  }


  //////////////////////////////////////////////////////////////////////////
  // I n t e r n a l    H e l p e r   M e t h o d s
  //////////////////////////////////////////////////////////////////////////
  protected String canonFilename(String baseDirStr)
    throws InstallerPersistException
  {
    // The canonical path is the key of both caches; an IOException from the file system becomes
    // InstallerPersistException.
    String canonFilename;

    try
    {
      canonFilename = new File(baseDirStr).getCanonicalPath();
    }
    catch (IOException ioe)
    {
      throw new InstallerPersistException(ioe);
    }

    return canonFilename;
  }

  protected File propsFile(String baseDirStr)
  {
    // Builds baseDir/install/etc/persist.prop with the platform separator; the directories need
    // not exist yet.
    StringBuilder sb = new StringBuilder();
    sb.append(baseDirStr).append(File.separator);
    sb.append("install").append(File.separator);
    sb.append("etc").append(File.separator);
    sb.append("persist.prop");
    return new File(sb.toString());
  }

  protected Properties readProps(File propsFile)
    throws InstallerPersistException
  {
    // Stays null when the file does not exist, so callers must supply their own empty Properties.
    // A read failure is wrapped in InstallerPersistException, while a failure to close is only
    // logged.
    Properties p = null;

    ClientLog.println("IP> reading persist file " + propsFile);

    if (propsFile.exists())
    {
      FileInputStream fis = null;

      try
      {
        fis = new FileInputStream(propsFile);
        p = new Properties();
        p.load(fis);
      }
      catch (IOException ioe)
      {
        throw new InstallerPersistException(ioe);
      }
      finally
      {
        if (fis != null)
        {
          try
          {
            fis.close();
          }
          catch (IOException e)
          {
            DebugLog.println("IP> Failed to close a stream!");
          }
        }
      }
    }

    return p;
  }

  protected String installDir(String baseDirStr)
    throws InstallerPersistException
  {
    // Falls back to the current install dir and throws InstallerPersistException(1) when there is
    // none.
    if (baseDirStr == null)
    {
      baseDirStr = DistMan.installerAccess.getInstallDir();
      if (baseDirStr == null)
        throw new InstallerPersistException(1);
    }
    return baseDirStr;
  }

  protected void setProperty(Properties props, String keyStr, String valueStr)
  {
    // A null key is ignored. Removal through a null value is how setPersist callers delete
    // entries.
    if (keyStr == null)
      return;

    // If the value is null, then simply remove this property
    if (valueStr == null)
    {
      props.remove(keyStr);
    }
    else
    {
      props.put(keyStr, valueStr);
    }
  }

  /**
   * Logs every entry with the same password masking as setPersist; a null props logs only the
   * header line.
   */
  protected void dumpProps(Properties props)
  {
    DebugLog.println("IP> dumpProps");

    if (props == null)
      return;

    Enumeration e = props.propertyNames();

    String key;
    while (e.hasMoreElements())
    {
      key = (String) e.nextElement();
      String value = props.getProperty(key);
      // Mask the value in the log if the key looks like a password
      if (key.contains("pass") && value != null)
        value = MASKED_PASSWORD;
      ClientLog.println(new String[] {"IP> ", key, ": ", value});
    }
  }

  /**
   * The file is read only on the first call for a directory, so later edits made on disk are not
   * seen by this instance. A missing file is cached as an empty Properties so it is not looked up
   * again.
   */
  private Properties inProperties(String baseDirStr) throws InstallerPersistException
  {
    String canonFilename = canonFilename(baseDirStr);
    File propsFile = propsFile(baseDirStr);

    Properties inProps = inPropHash.get(canonFilename);
    if (inProps == null)
    {
      ClientLog.println("IP> 1) inPropHash null, read props: " + propsFile.getAbsolutePath());
      inProps = readProps(propsFile);
      if (inProps != null)
      {
        DebugLog.println("IP> 1) store inPropHash");
      }
      else
      {
        // no input props to load, just load an empty properties object
        inProps = new Properties();
        DebugLog.println("IP> 2) empty properties");
      }

      inPropHash.put(canonFilename, inProps);
    }

    return inProps;
  }

  /**
   * Copying the entries on first use means later sets change only the working copy, leaving the
   * ORIGINAL values intact.
   */
  private Properties outProperties(String baseDirStr) throws InstallerPersistException
  {
    String canonFilename = canonFilename(baseDirStr);

    // The output properties start as a copy of the input properties
    Properties out;
    Properties outProps = outPropHash.get(canonFilename);
    if (outProps != null)
    {
      out = outProps;
    }
    else
    {
      Properties inProps = inProperties(baseDirStr);

      out = new Properties();
      Enumeration e = inProps.propertyNames();
      while (e.hasMoreElements())
      {
        String key = (String) e.nextElement();
        String value = inProps.getProperty(key);
        out.setProperty(new String(key), new String(value));
      }

      outPropHash.put(canonFilename, out);
    }

    return out;
  }

  private boolean isWrite()
  {
    // Checked on every call, so writes start once the installer has an install dir and is not
    // writing an image or editing a script.
    String installerInstallDir = DistMan.installerAccess.getInstallDir();
    // Nothing is written for image or script-editing installs, or
    // when there is no install dir yet.
    if (DistMan
        .installerAccess.isImageWriterInstall())
    {
      ClientLog.println("IP> Do not write out persist keys, writing out image");
      return false;
    }

    if (DistMan
        .installerAccess.isEditScriptInstall())
    {
      ClientLog.println("IP> Do not write out persist keys, editing a script");
      return false;
    }

    if (installerInstallDir == null || installerInstallDir.equals(""))
    {
      ClientLog.println("IP> Do not write out persist keys, no install dir");
      return false;
    }
    return true;
  }

}
