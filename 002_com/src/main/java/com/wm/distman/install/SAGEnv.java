package com.wm.distman.install;

import com.wm.distman.helpers.IRegistryHelper;
import com.wm.distman.helpers.IWindowsHelper;
import com.wm.distman.helpers.RegistryHelperException;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

/** Keeps track of the various local SAG installations, etc.
  */
public class SAGEnv {

  // Registry entries where SAG environments are stored on Windows.
  // Each value name is an environment ID, its data an installation directory.
  private final String envKey =
    "\"HKEY_LOCAL_MACHINE\\SOFTWARE\\Software AG\\Installer\\Environments\"";
  // The same key in the Wow6432Node view of the registry on x64 Windows.
  private final String wow6432EnvKey =
    "\"HKEY_LOCAL_MACHINE\\SOFTWARE\\Wow6432Node\\Software AG\\Installer\\Environments\"";
  private final String prefNativeKey = "SOFTWARE\\Software AG\\Installer\\Preferences";
  private final String prefKey = "\"HKEY_LOCAL_MACHINE\\SOFTWARE\\Software AG\\Installer\\Preferences\"";

  private IInstallerAccess installerAccess;
  /** A map from a SAG installation directory on one side to an environment ID
      on the other.
    */
  private Map<String, String> installsMap;
  /** Maps server URLs used by earlier installs to their install directories.
    */
  private Map<String, String> lastInstallMap;
  private URL lastServerURL;
  private NetworkProxy lastProxy;

  /** Reads and writes the sagconf.xml files on Unix.
    */
  private SAGEnvUNIX sageu;

  public SAGEnv(IInstallerAccess installerAccess) {
    this.installerAccess = installerAccess;
    // On Windows sageu stays null, and every Unix branch uses it. Those branches are only reached
    // when isAnyWindows() is false, and initSAGEU() has then run here.
    if (DistManUtils.isAnyWindows()) {
      // Windows.
      listInstallations();
      readRegistryPreferences();
    }
    else {
      // Unix.
      initSAGEU();
    }
  }

  /** Supply a map relating the root of any SAG installation with a numeric
    * environment id.
    */
  public Map<String, String> listInstallations() {
    // This replaces the cached map on every call, so a map given to setInstallations is lost on
    // the next listInstallations or displayInstallations.
    if (DistManUtils.isAnyWindows())
      installsMap = listWindowsInstallations();
    else
      installsMap = sageu.getInstallations();
    // If we have an installDir given to us, add that one in too (if it exists)
    // and associate it with env id -1:
    String installDir = installerAccess.getInstallDir();
    // The given install directory is added only if it exists and is not already listed, so a
    // registry or sagconf ID always takes precedence over -1.
    if (installDir != null && (new File(installDir)).exists()
        && !installsMap.containsKey(installDir)) {
      ClientLog.println(new String[]{"SAGE> add installDir ", installDir, " with env ID -1"});
      installsMap.put(installDir, "-1");
    }
    return installsMap;
  }

  /**
   * On Windows these values come from the registry read in the constructor; on Unix they come from
   * the sagconf files.
   */
  public URL getLastServerURL() {
    if (DistManUtils.isAnyWindows())
      return lastServerURL;
    else
      return sageu.getLastServerURL();
  }

  public NetworkProxy getLastProxy() {
    if (DistManUtils.isAnyWindows())
      return lastProxy;
    else
      return sageu.getLastProxy();
  }

  public Map<String, String> getLastInstallDirs() {
    if (DistManUtils.isAnyWindows())
      return lastInstallMap;
    else
      return sageu.getLastInstallMap();
  }

  public void setInstallations(Map<String, String> installsMap) {
    this.installsMap = installsMap;
  }

  public Map<String, String> getInstallations() {
    return installsMap;
  }

  /** Display all products seen in an installation.
    */
  public void displayProducts(File installDirFile) {
    InstallerProductProps ipp = initIPP(installDirFile);
    if (ipp == null)
      return;
    String []localProducts = ipp.getLocalProducts();
    if (localProducts == null)
      return;
    for (int i = 0; i < localProducts.length; i++) {
      String product = localProducts[i];
      String productVersion =
        ipp.productVersionString(product,installerAccess.getEncryptionLevel());
      String sagCode = ipp.getSAGProductCode(product);
      String []buildModules = ipp.supportedBuildModules(product,installerAccess.getEncryptionLevel());
      if (buildModules == null) {
          displayLine(false,product,sagCode,productVersion,"","");
      }
      else
        for (int j = 0; j < buildModules.length; j++)
          displayLine(false,
                      product,
                      sagCode,
                      productVersion,
                      ipp.getNodeName(buildModules[j]),
                      ipp.buildModuleVersion(buildModules[j]));
    }
  }

  /** Display the files associated to a certain product under a certain install dir.
    */
  public void displayProduct(File installDirFile, String product) {
    InstallerProductProps ipp = initIPP(installDirFile);
    if (ipp == null)
      return;
    String []localProducts = ipp.getLocalProducts();
    if (localProducts == null)
      return;
    // The product is given as a node name and replaced by the matching local product entry. If
    // none matches, the given string is used as is.
    for (int i = 0; i < localProducts.length; i++)
      if (ipp.getNodeName(localProducts[i]).equals(product)) {
        product = localProducts[i];
        break;
      }
    String []buildModules = ipp.supportedBuildModules(product,installerAccess.getEncryptionLevel());
    if (buildModules == null)
      return;
    for (int i = 0; i < buildModules.length; i++) {
      String bmName =
        ipp.getNodeName(buildModules[i]);
      String bmVersion = ipp.buildModuleVersion(buildModules[i]);
      List<String> fileList = buildModuleFiles(ipp,buildModules[i]);
      Iterator<String> it = fileList.iterator();
      while (it.hasNext())
        displayLine(false,bmVersion,it.next());
    }
  }

  /** Display any products that contain a certain file, found by locating the
      installation the file sits in.
    */
  public void displayFileProducts(File file) {
    ClientLog.println(new String[]{"SAGE> displayFileProducts for ",file.getAbsolutePath()});
    File installDirFile =file;
    // This walks up from the file until a directory with a readable install/bms is found. If the
    // root is passed without one, installDirFile becomes null and nothing is shown.
    while (true) {
      if (installDirFile == null)
        break;
      File bmsDir = bmsDir(installDirFile.getAbsolutePath());
      // Must be an installation directory, ie. be the source of a bmsDir that is readable.
      if (!bmsDir.exists() || !bmsDir.canRead())
        installDirFile = installDirFile.getParentFile();
      else
        break;
    }
    if (installDirFile == null)
      return;
    ClientLog.println(new String[]{"SAGE> found install dir ",
                                   installDirFile.getAbsolutePath()});

    // Look through all locally installed products, their version, and their build modules:
    InstallerProductProps ipp = initIPP(installDirFile);
    if (ipp == null)
      return;
    String []localProducts = ipp.getLocalProducts();
    if (localProducts == null)
      return;
    for (int i = 0; i < localProducts.length; i++) {
      String product = localProducts[i];
      String sagCode = ipp.getSAGProductCode(localProducts[i]);
      String productVersion =
        ipp.productVersionString(product,installerAccess.getEncryptionLevel());
      String []buildModules = ipp.supportedBuildModules(product,installerAccess.getEncryptionLevel());
      if (buildModules != null)
        for (int j = 0; j < buildModules.length; j++) {
          String bmName =
            ipp.getNodeName(buildModules[j]);
          String bmVersion = ipp.buildModuleVersion(buildModules[j]);
          List<String> fileList = buildModuleFiles(ipp,buildModules[j]);
          Iterator<String> it = fileList.iterator();
          while (it.hasNext()) {
            String filename = it.next();
            File checkFile = new File(filename);
            // File.equals compares path names, not resolved files. A relative or differently
            // spelled argument does not match the absolute paths built from the install directory.
            if (file.equals(checkFile)) {
              displayLine(false,
                          product,
                          sagCode,
                          productVersion,
                          ipp.getNodeName(bmName),
                          bmVersion);
            }
          }
        }
    }
  }

  private InstallerProductProps initIPP(File installDirFile) {
    if (installDirFile == null)
      return null;
    // Require there be an install/bms dir, else this is not a valid installation:
    File bmsDir = bmsDir(installDirFile.getAbsolutePath());
    if (!bmsDir.exists())
      return null;
    // Point the installer access at this installation before reading its product properties.
    try {
      // This repoints installerAccess at the inspected installation as a side effect.
      // buildModuleFiles later reads getInstallDir() and relies on it, so initIPP must run before
      // it.
      installerAccess.setInstallDir(installDirFile.getAbsolutePath());
    }
    catch (IllegalAccessException iae) {
      // SHOULD NOT GET HERE!
    }
    InstallerProductProps ipp = new InstallerProductProps();
    ipp.initInstallerProductProps(installerAccess);
    return ipp;
  }

  /** Reads the installer preferences from the registry: last install
      locations per server URL, the proxy and the last server URL.
    */
  public void readRegistryPreferences() {
    Map<String, String> prefMap = pureReadRegistry(null, prefKey, false);
    lastInstallMap = new HashMap<String, String>();
    Iterator<String> i = prefMap.keySet().iterator();
    while (i.hasNext()) {
      String valName = i.next();
      String val = prefMap.get(valName);
      ClientLog.println(new String[]{"SAGE> scan ", valName, "=", val});
      // "Url" with no suffix is skipped, and a Url without a matching Path of the same suffix is
      // ignored. For example, Url2 and Path2 together give one map entry from the URL to the path.
      if (valName.startsWith("Url") && valName.length() > 3) {
        String numberString = valName.substring(3);
        String pathVal = prefMap.get("Path"+numberString);
        if (pathVal != null) {
          ClientLog.println(new String[]{"SAGE> add lastInstall URL ",val, " to ",pathVal});
          lastInstallMap.put(val,pathVal);
        }
      }
    }
    // Also try and find out about any proxy:
    String proxyType = prefMap.get("ProxyType");
    lastProxy = null;
    if (proxyType != null) {
      // ProxyType=HttpProxy or SocksProxy. SocksProxy implies no user,pass concept.
      String proxyHost = prefMap.get("ProxyHost");
      String proxyPort = prefMap.get("ProxyPort");
      String proxyUser = prefMap.get("ProxyUser");
      // Any ProxyType other than these two leaves lastProxy null. A SOCKS proxy carries no user.
      if (proxyType.equals("HttpProxy"))
        lastProxy =
          new NetworkProxy(2,
                           proxyHost,
                           proxyPort,
                           proxyUser,
                           null); // ###how to pick up password?
      else if (proxyType.equals("SocksProxy"))
        lastProxy = new NetworkProxy(1, proxyHost, proxyPort);
    }
    String lastServer = prefMap.get("LastServerURL");
    if (lastServer != null) {
      ClientLog.println(new String[]{"SAGE> found LastServerURL in the registry: ", lastServer});
      try {
        // A malformed value is only logged, and lastServerURL keeps its previous value.
        lastServerURL = new URL(lastServer);
      }
      catch (MalformedURLException murle) {
        ClientLog.warning("SAGE> cannot create URL from ", lastServer, " : ", murle.getMessage());
      }
    }
  }

  public void writeRegistryEntries() {
    try {
      writeRegistryEntriesInternal();
    }
    catch (RegistryHelperException rhe) {
      ClientLog.warning("SAGE> problem writing out preferences to the registry: ", rhe.getMessage());
    }
  }

  /** Write out the preferences used (last server URL, proxy and last install
      locations) to the registry. Only on Windows.
    */
  public void writeRegistryEntriesInternal() throws RegistryHelperException {
    if (!DistManUtils.isAnyWindows())
      return;
    if (installerAccess.isImageWriterInstall())
      // do not write in an image writer mode
      return;
    ClientLog.println("SAGE> write out preferences to the registry");
    if (installsMap == null)
      installsMap = new HashMap<String, String>();
    // This re-reads installsMap through listInstallations and logs it, so the map is current
    // before writing.
    displayInstallations(true);
    IRegistryHelper registryHelper = installerAccess.createRegistryHelper();
    if (registryHelper == null) {
      ClientLog.warning("SAGE> cannot create registry helper");
      return;
    }
    // -2147483646 is HKEY_LOCAL_MACHINE
    registryHelper.createKey(-2147483646,prefNativeKey);
    DSConnect dsConnect = DistMan.installerAccess.getDSConnect();
    // For an image reader install LastServerURL and the UrlN/PathN pairs are not written, but the
    // proxy still is.
    if (!DistMan.installerAccess.isImageReaderInstall()) {
      if (dsConnect != null) {
        String baseURL = dsConnect.getURLBase();
        ClientLog.println(new String[]{"SAGE> write out baseURL ",baseURL," as a preference"});
        if (baseURL != null)
          registryHelper.setStringValue(-2147483646,prefNativeKey,"LastServerURL",baseURL);
      }
    }
    if (dsConnect != null) {
      NetworkProxy httpProxy = dsConnect.getHttpProxy();
      NetworkProxy socksProxy = dsConnect.getSocksProxy();
      String proxyString=null;
      String host=null;
      String port=null;
      String user=null;
      if (httpProxy != null) {
        proxyString = "HttpProxy";
        host = httpProxy.getHost();
        port = httpProxy.getPort();
        user = httpProxy.getUser();
      }
      else if (socksProxy != null) {
        proxyString = "SocksProxy";
        host = socksProxy.getHost();
        port = socksProxy.getPort();
      }
      // Values are only set, never removed, so when no proxy is configured now the registry keeps
      // any proxy values from an earlier run.
      if (proxyString != null)
        registryHelper.setStringValue(-2147483646,prefNativeKey,"ProxyType",proxyString);
      if (host != null) {
        registryHelper.setStringValue(-2147483646,prefNativeKey,"ProxyHost",host);
        registryHelper.setStringValue(-2147483646,prefNativeKey,"ProxyPort",port);
        if (user != null)
          registryHelper.setStringValue(-2147483646,prefNativeKey,"ProxyUser",user);
      }
    }
    if (!DistMan.installerAccess.isImageReaderInstall()) {
      if (dsConnect != null) {
        if (lastInstallMap == null)
          lastInstallMap = new HashMap<String, String>();
        String baseURL = dsConnect.getURLBase();
        String installDir = DistMan.installerAccess.getInstallDir();
        if ((baseURL != null) &&
            (installDir != null)) {
          lastInstallMap.put(baseURL,installDir);
        }
        // add the last installations to the list written out as UrlN/PathN pairs:
        int idCount = 1;
        // Numbering starts at 1 and follows HashMap iteration order, so a URL's number can differ
        // between writes. Readers pair UrlN with PathN by the suffix only.
        Iterator<String> i = lastInstallMap.keySet().iterator();
        while (i.hasNext()) {
          String url = i.next();
          String path = lastInstallMap.get(url);
          StringBuilder urlSB = new StringBuilder("Url");
          urlSB.append(Integer.toString(idCount));
          StringBuilder pathSB = new StringBuilder("Path");
          pathSB.append(Integer.toString(idCount));
          registryHelper.setStringValue(-2147483646,
                                        prefNativeKey,
                                        urlSB.toString(),
                                        url);
          registryHelper.setStringValue(-2147483646,
                                        prefNativeKey,
                                        pathSB.toString(),
                                        path);
          idCount++;
        }
      }
    }
  }

  /** Save the environments to the user's sagconf.xml file. Only on Unix.
    */
  public void writeXML() {
    if (DistManUtils.isAnyWindows())
      return;
    if (installerAccess.isImageWriterInstall())
      // no XML write in an image writer mode
      return;
    if (installsMap == null)
      installsMap = new HashMap<String, String>();
    displayInstallations(true);
    File xmlFile = sagconfFile(false);
    try {
      sageu.writeXML(xmlFile);
    }
    catch (ParserConfigurationException pce) {
      ClientLog.warning("SAGE> ParserConfigurationException while writing ",xmlFile.getAbsolutePath(),
                        " :",pce.getMessage());
    }
    catch (TransformerException te) {
      ClientLog.warning("SAGE> TransformerException while writing ",xmlFile.getAbsolutePath(),
                        " :",te.getMessage());
    }
  }

  public void displayInstallations() {
    displayInstallations(false);
  }

  /** Displays installations found, sorted by environment ID.
    */
  public void displayInstallations(boolean debug) {
    // update cached installsMap
    installsMap = listInstallations();
    // Sort the installations according to their environment IDs
    List <String>envList = new ArrayList<String>();
    envList.addAll(installsMap.keySet());
    // Sorting is by numeric environment ID, not by directory name.
    Collections.sort(envList,new ByNumberValueComparator(installsMap));
    Iterator<String> i = envList.iterator();
    while (i.hasNext()) {
      String envFilename = i.next();
      // envFile should be used as an IS root dir, bmsDir should be where we find
      // the product installation components.
      File bmsDir = bmsDir(envFilename);
      if (!bmsDir.exists())
        continue; // sanity check
      displayLine(debug, installsMap.get(envFilename),envFilename);
    }
  }

  /** Supply a mapping from installation directories to IDs unique in the host,
      read from the Environments registry key.
    */
  private Map<String, String> listWindowsInstallations() {
    // The main key is read first so its IDs win over the Wow6432Node view for a directory listed
    // in both.
    Map<String, String> installsMap = listWindowsInstallations(null, envKey);
    // On x64 Windows also read the Wow6432Node view of the registry:
    if (DistManUtils.wow6432NodeKeys()) {
      listWindowsInstallations(installsMap, wow6432EnvKey);
    }
    return installsMap;
  }

  /** Supply a mapping from installation directories to IDs unique in the host.
    */
  private Map<String, String> listWindowsInstallations(Map<String, String> installsMap, String envKey) {
    if (installsMap == null) {
      installsMap = new HashMap<String, String>();
    }
    installsMap = pureReadRegistry(installsMap, envKey, true);
    return installsMap;
  }

  private void readXML(SAGEnvUNIX sageu, File xmlFile, boolean checkDir, boolean overwrite) {
    try {
      sageu.readXML(xmlFile, checkDir, overwrite);
    }
    catch (IOException ioe) {
      ClientLog.warning("SAGE> IOException while reading ", xmlFile.getAbsolutePath(), " :",
                        ioe.getMessage());
    }
    catch (SAXException saxe) {
      ClientLog.warning("SAGE> SAXException while reading ", xmlFile.getAbsolutePath(), " :",
                        saxe.getMessage());
    }
    catch (ParserConfigurationException pce) {
      ClientLog.warning("SAGE> ParserConfigurationException while reading ",xmlFile.getAbsolutePath(),
                        " :",pce.getMessage());
    }
  }

  private void displayLine(boolean debug, String... strings) {
    for (int i = 0; i < strings.length; i++) {
      if (i > 0) {
        if (debug)
          ClientLog.print(",");
        else
          System.out.print(",");
      }
      String string = strings[i];
      // Fields are written comma separated, so commas inside a field become %2C; "a,b" prints as
      // "a%2Cb". The newline is written after the last field, so a call with no strings prints
      // nothing.
      string = string.replaceAll(",","%2C");
      if (debug)
        ClientLog.print(string);
      else
        System.out.print(string);
      if (i == strings.length-1) {
        if (debug)
          ClientLog.println("");
        else
          System.out.println("");
      }
    }
  }

  /**
   * The user file is the hidden ".sagconf.xml" in the home directory, while the system file has no
   * leading dot.
   */
  private File sagconfFile(boolean etcDir) {
    if (etcDir)
      return new File("/etc/sagconf.xml");
    else
      return new File(DistManUtils.concatLines(false,
                                               System.getProperty("user.home")
                                               , File.separator
                                               , ".sagconf.xml"));
  }

  /**
   * For example, "/opt/sag" gives "/opt/sag/install/bms". The existence of this directory is what
   * marks a directory as an installation throughout this class.
   */
  private File bmsDir(String installDir) {
    StringBuilder sb = new StringBuilder();
    sb.append(installDir);
    sb.append(File.separator);
    sb.append("install");
    sb.append(File.separator);
    sb.append("bms");
    return new File(sb.toString());
  }

  /** Lists the absolute paths of the files belonging to a build module,
      as given in its contents file.
    */
  private List<String> buildModuleFiles(InstallerProductProps ipp, String buildModule) {
    boolean isWindows = DistManUtils.isAnyWindows();
    List<String> fileList = new ArrayList<String>();
    String product = ipp.getParent(buildModule,1);
    File contentsFile = ipp.contentsFile(ipp.getNodeName(buildModule),ipp.getMultiRootNo(product));
    if (!contentsFile.exists() || !contentsFile.canRead()) {
      return fileList;
    }
    String[][] bmFiles = ipp.extractBMFiles(contentsFile);
    // Only row 1 of the extracted table is used, as the list of file names.
    if (bmFiles == null || bmFiles[1] == null) {
      return fileList;
    }
    String installDir = installerAccess.getInstallDir();
    // A product may be installed into a subdirectory of the install dir
    String subDir = ipp.getProp(product, "installDir");
    for (int i = 0; i < bmFiles[1].length; i++) {
      String filename = bmFiles[1][i];
      if (isWindows) {
        // Entries are converted from '/' to '\' on Windows so the built paths match Windows File
        // paths.
        filename=filename.replace('/','\\');
      }
      if (subDir == null)
        fileList.add(DistManUtils.concatLines(false, installDir, File.separator, filename));
      else
        fileList.add(DistManUtils.concatLines(false,
                                              installDir, File.separator,
                                              subDir, File.separator,
                                              filename));
    }
    return fileList;
  }

  private class ByNumberValueComparator implements Comparator<String> {
    private Map<String, String> map;

    public ByNumberValueComparator(Map<String, String> map) {
      this.map = map;
    }

    public int compare(String s1, String s2) {
      // A null or non-numeric ID sorts as -1, together with the install directory added with ID
      // -1. Comparing numbers puts "10" after "9", unlike string order.
      Integer num1 = new Integer(-1);
      Integer num2 = new Integer(-1);
      String value1 = map.get(s1);
      String value2 = map.get(s2);
      try {
        num1 = new Integer(Integer.parseInt(value1));
      }
      catch (NumberFormatException nfe) { }
      try {
        num2 = new Integer(Integer.parseInt(value2));
      }
      catch (NumberFormatException nfe) { }
      return num1.compareTo(num2);
    }
  }

  private void initSAGEU() {
    sageu = new SAGEnvUNIX();
    // System wide /etc/sagconf.xml file first, read it if available.
    readXML(sageu,sagconfFile(true),false,false);
    // Then the user's own .sagconf.xml file.
    readXML(sageu,sagconfFile(false),true,false);
  }

  /** Runs REG QUERY on the given key and parses the value name/data pairs
      of its output. With checkBMSDir, only numeric value names pointing to
      existing installations are kept, mapped from directory to ID.
    */
  private Map<String, String> pureReadRegistry(Map<String, String> theMap, String key, boolean checkBMSDir) {
    if (theMap == null) {
      theMap = new HashMap<String, String>();
    }
    // The key strings carry their own double quotes because they contain spaces; CMD.EXE would
    // otherwise split the key into several REG arguments.
    String[] command = {"CMD.EXE", "/C", "REG", "QUERY", key};
    Object []retData = null;
    try {
      retData = DistManUtils.execCommand(command,null,true);
    }
    catch (Exception e) {
      ClientLog.warning("SAGE> Exception running reg query: ",e.getMessage());
      return theMap;
    }
    // Index 2 of the result is read as the exit status and index 0 as the output text. On any
    // failure the map is returned as passed in, so entries already collected survive.
    if (((Integer)retData[2]).intValue() != 0) {
      ClientLog.warning("SAGE> reg query failed");
      return theMap;
    }
    String output = (String)retData[0];
    if (output == null) {
      return theMap;
    }
    // Each character of the separator is a delimiter, so "\r\n" splits lines and empty lines are
    // skipped.
    StringTokenizer tokenizer = new StringTokenizer(output,DistManUtils.getLineSeparator(),false);
    String line;
    while (tokenizer.hasMoreTokens()) {
      line = tokenizer.nextToken();
      ClientLog.println(new String[]{"SAGE> process ", line});
      Pattern pattern = null;
      if (checkBMSDir)
        // Only numeric value names are environment IDs:
        pattern = Pattern.compile("^\\s*([0-9]+)\\s+[A-Z_0-9]+\\s+(.*)");
      else
        pattern = Pattern.compile("^\\s*([A-Za-z_0-9]+)\\s+[A-Z_0-9]+\\s+(.*)");
      Matcher matcher = pattern.matcher(line);
      if (matcher.matches()) {
        String valName = matcher.group(1);
        String val = matcher.group(2);
        // A value given as a file: URI is converted to a plain path:
        try {
          // A plain Windows path such as "C:\SAG" is not a valid URI, and "C:/SAG" parses with
          // scheme "C"; both are kept unchanged. Only file: URIs are turned into paths.
          URI valUri = new URI(val);
          if (valUri.getScheme() != null && valUri.getScheme().equals("file"))
            val = (new File(valUri)).getAbsolutePath();
        }
        catch (URISyntaxException urise) { }
        File iDirFile ;
        if (checkBMSDir) {
          iDirFile = new File(val);
          File bmsDir = bmsDir(val);
          ClientLog.println(new String[]{"SAGE> checking possible installation dir ",val});
          if (!bmsDir.exists()) {
            ClientLog.println(new String[]{"SAGE> ",bmsDir.getAbsolutePath()," doesn't exist, ignore"});
            continue;
          }
          // The first ID read for a directory wins and later IDs for the same directory are
          // ignored. Because listWindowsInstallations reads the main key before the Wow6432Node
          // key, the main key's ID is kept when both views list a directory.
          if (!theMap.containsKey(iDirFile.getAbsolutePath())) {
            theMap.put(iDirFile.getAbsolutePath(),valName);
          }
        }
        else {
          // Without checkBMSDir the map is value name to data, and a repeated name keeps the last
          // data read.
          theMap.put(valName,val);
        }
      }
    }
    return theMap;
  }

  public void cleanupUnusedEnvironments() {
    if (DistManUtils.isAnyWindows()) {
      cleanupUnusedEnvironmentsWindows();
    }
    else {
      cleanupUnusedEnvironmentsUnix();
    }
  }

  /** Removes the registry environment entries that do not belong to
      an existing installation.
    */
  private void cleanupUnusedEnvironmentsWindows() {
    // if isUserAdminJNI try and make the check proactively.
    if (installerAccess.isFeatureEnabled("isUserAdminJNI")) {
      IWindowsHelper windowsHelper = installerAccess.createWindowsHelper();
      // check whether this can be done as an admin user
      boolean isAdmin = false;
      try {
        isAdmin = windowsHelper.isUserAnAdmin();
      }
      catch (Exception e1) {
      }
      // A failed admin check leaves isAdmin false, so nothing is deleted and only the message is
      // shown.
      if (!isAdmin) {
        System.out.println(DistManUtils.msg(installerAccess.getResourceBundle(),"SagEnv.windowsAdminError"));
        return;
      }
    }

    Map<String, String> envMap = listInstallations();
    cleanupEnvWin(envMap, envKey);
    // Windows x64
    if (DistManUtils.wow6432NodeKeys()) {
      // A fresh map is used so the Wow6432Node cleanup keeps only IDs found under that key.
      envMap = null;
      envMap = listWindowsInstallations(envMap, wow6432EnvKey);
      cleanupEnvWin(envMap, wow6432EnvKey);
    }

  }

  private void cleanupEnvWin(Map<String, String> usedMap, String environmentKey) {
    Map<String, String> allMap = null;
    // allMap maps every value name under the key to its data (ID to directory), while usedMap maps
    // directory to ID. Removing usedMap's values leaves exactly the IDs that do not point to a
    // listed installation, and those are deleted. A second ID naming a directory already listed
    // under another ID is not in usedMap either, so it is deleted too.
    allMap = pureReadRegistry(allMap, environmentKey, false);
    Collection<String> values = usedMap.values();
    Iterator<String> iter = values.iterator();
    while (iter.hasNext()) {
      allMap.remove(iter.next());
    }
    Set<String> keys = allMap.keySet();
    for(String id : keys) {
      deleteEnvWin(id, environmentKey);
    }
  }

  private void deleteEnvWin(String id, String environmentKey) {
      // /v deletes just the named value and /f suppresses the confirmation prompt. The exit status
      // is not checked.
      String[] command = {"CMD.EXE", "/C", "REG", "DELETE", environmentKey, "/v", id, "/f"};
      Object []retData = null;
      try {
        retData = DistManUtils.execCommand(command,null,true);
      }
      catch (Exception e) {
        System.out.println("Exception running reg delete: "+e.getMessage());
        return;
      }
  }

  /** Rewrites the system and user sagconf.xml files without the environments
      whose installations are no longer there.
    */
  private void cleanupUnusedEnvironmentsUnix() {
    Map<String, String> envMap = null;
    // System level sagconfFile
    File xmlFile = sagconfFile(true);
    // Each file is handled on its own, so a failure on the system file still lets the user file be
    // cleaned.
    try {
      envMap = sageu.readXML(xmlFile, true);
      sageu.writeXML(xmlFile, envMap);
    }
    catch (ParserConfigurationException | SAXException | IOException | TransformerException e) {
      System.out.println("Exception while processing file " + xmlFile + ": " + e.getMessage());
    }
    // User level sagconfFile
    xmlFile = sagconfFile(false);
    try {
      envMap = sageu.readXML(xmlFile, true);
      sageu.writeXML(xmlFile, envMap);
    }
    catch (ParserConfigurationException | SAXException | IOException | TransformerException e) {
      System.out.println("Exception while processing file " + xmlFile + ": " + e.getMessage());
    }
  }
}
