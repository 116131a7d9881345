/*
 * Drives the start-up of an installer or uninstaller session and its walk through the panels. The
 * constructor loads the command-line arguments into a static InstallerAccess shared by every
 * instance. It first runs any one-shot mode that ends the process: start menu batch, queries,
 * uninstalling every installation, or image validation. It then checks the environment and sets up
 * the script, image and network helpers before inserting the bootstrap panels. The panel methods
 * move through the InstallerPanelManager and keep the current panel store in a field. The enable
 * checks, silent record and replay, and config-step completion all read that field. Most fatal
 * conditions end the process through Cleanup.exit instead of throwing.
 */
package com.wm.distman.install;

import com.zallador.installer.services.ProductInventoryFacade;
import com.wm.distman.install.props.Flags;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * Holds the state of one installer or uninstaller session. The InstallerAccess and the
 * command-line arguments are static, so a second instance shares them with the first.
 */
public class DistMan
{
  /**
   * Shared by every instance and by the static accessors. The constructor creates one only when
   * none is set, so a value stored earlier through setInstallerAccess is kept and configured
   * instead.
   */
  static InstallerAccess          installerAccess;

  protected InstallerPanelManager installerPanelManager;
  /**
   * The panel the session is on. grabNextPanel writes it, and the enable checks, silent record and
   * replay, config-step completion and isInstallerLimited read it. isInstallerLimited needs it to
   * be non-null.
   */
  protected InstallerPanelStore   currentInstallerPanelStore = null;
  /**
   * Created only when constructing an installer, so it stays null in the uninstaller.
   */
  protected DSConnect             dsc;
  protected int                   numWorkUnits               = 0;
  protected boolean               inProgressGroup            = false;
  protected int                   progressBarProgress        = 0;
  protected double                workProgressGroupUnitSize  = 0;

  // The client resource bundle
  protected ResourceBundle        resourceBundle             = null;
  // Set up the local boolean for if this is the Installer or Uninstaller.
  protected boolean               isInstaller                = false;
  /**
   * Starts from -installDir. An uninstaller without that switch fills it later from the read
   * script's InstallDir property.
   */
  protected String                installDir                 = null;
  /**
   * Null until a script is read or written. The constructor and panelSetSilentOptions fill it on
   * demand, while panelGetSilentOptions fetches it from installerAccess every time.
   */
  protected SilentInstallManager  silentInstallManager       = null;

  protected boolean               isConsoleInstall           = false;

  // local part of what panel are we on
  protected boolean               firstPanel, lastPanel;

  /**
   * Fetched from installerAccess the first time a config-step method needs it, then reused.
   */
  private InstallerProductProps   ipp                        = null;

  /**
   * Static, so the constructor's assignment replaces the arguments for every instance.
   */
  static CommandLineArgs          cla                        = null;

  /**
   * Direction codes taken by grabNextPanel and silentBackwardsCheck. Any value other than
   * PREV_PANEL and NEXT_PANEL leaves grabNextPanel on the current panel and returns true.
   */
  static final int                PREV_PANEL                 = 0;     // Go to
                                                                       // previous
                                                                       // panel
  static final int                NEXT_PANEL                 = 1;     // Go to
                                                                       // next
                                                                       // panel
  static final int                REPEAT_PANEL               = 2;     // Stay
                                                                       // on
                                                                       // current
                                                                       // panel
  public void start()
  {
  }

  /**
   * The body is empty, so calling it changes no state in this class.
   */
  void nextInstallerPanel(int panelDirection)
  {
  }

  // constructor
  // ===========================================================
  //
  public DistMan(boolean isInstaller, CommandLineArgs cla)
  {
    // Declared but never read.
    boolean isNULL = false;

    // An access object set earlier is reused, and only the first construction without one creates
    // it.
    if (installerAccess == null)
    {
      installerAccess = new InstallerAccess();
    }

    if (isInstaller)
    {
      // Installing is only switched on here. The edit-script, image-writing and write-image-script
      // branches further down switch it off again.
      installerAccess.setInstalling(true);
    }
    // The temp-file helper is created once and reused by later constructions sharing the same
    // access object.
    if (installerAccess.getTempFilesUtils() == null)
    {
      TempFilesUtils tfu = new TempFilesUtils(installerAccess);
      installerAccess.setTempFilesUtils(tfu);
    }
    // always instantiate ejfs, not just for the installer
    ExternalJavaFileScanner ejfs = new ExternalJavaFileScanner(installerAccess);
    installerAccess.setExternalJavaFileScanner(ejfs);
    // Each construction registers a new shutdown hook, so the cleanup hook runs once for every
    // DistMan built.
    Runtime.getRuntime().addShutdownHook(new Cleanup.CleanupShutdownHook());

    // Assigning through this sets the static field, so the arguments become visible to static code
    // and to every other instance.
    this.cla = cla;

    installDir = cla.getInstallDir();
    this.isConsoleInstall = cla.isConsoleInstall();

    // Logging is configured from the arguments before the debug header is written below, so the
    // header already honours the requested level and outputs.
    DebugLog.setDebugLevel(cla.getDebugLevel());
    DebugLog.setDebugToOut(cla.getDebugOut());
    DebugLog.setDebugToErr(cla.getDebugErr());

    this.isInstaller = isInstaller;
    installerAccess.setInstaller(isInstaller);
    installerAccess.setInstallerClassLoader(new InstallerClassLoader());
    installerAccess.setCommandLineArgs(cla);

    // Only an explicit -installDir is pushed here. A missing one stays unset on the access object
    // until the uninstaller branch further down fills it.
    if (installDir != null)
    {
      installerAccess.setInstallDir(installDir);
    }

    installerAccess.setConsoleInstall(this.isConsoleInstall);
    DistManUtils.writeDebugHeader("DM> ", -1, -1, true);

    // Dump the product tree if we are being asked to.
    if (installerAccess.getCommandLineMultiSwitch("dumpProductTree") != null)
    {
      // Any non-null result turns dump mode on, including an empty list; only a null result leaves
      // it off.
      installerAccess.setDumpProductTreeMode(true);
    }

    // Start menu batch mode works on an existing installation and then ends the process. It exits
    // 1 when there is no install dir or the location cannot be stored, and exits 0 after the
    // introspection object is built.
    String startMenuBatch = installerAccess
        .getCommandLineSwitch("startMenuBatch");
    String smbInstallDir = installerAccess.getInstallDir();
    if (startMenuBatch != null)
    {
      if (smbInstallDir == null)
      {
        DMLog.error(new String[] { "-installDir argument missing" });
        Cleanup.exit(1);
      }
      DMLog.debug(this, new String[] { " Writing out start menu entries in batch mode" });

      try
      {
        installerAccess.setStandardLocation("startMenuBatch", new File(
            startMenuBatch));
      } catch (java.lang.IllegalAccessException iae)
      {
        DMLog.error(this, new String[] { "Cannot set startMenuBatch location" });
        Cleanup.exit(1);
      }
      // Building this object with the install directory and true is the entire batch step; the
      // reference is not kept.
      InstallerAccessIntrospection iai = new InstallerAccessIntrospection(
          new File(smbInstallDir), true, installerAccess);
      Cleanup.exit(0);
    }
    // Set before query mode and before every later error message, which format their text from
    // this bundle. DistManUtils keeps its own static copy.
    resourceBundle = installerAccess.getClientResourceBundle();
    DistManUtils.resourceBundle = resourceBundle;

    // Query mode: display installations or products, then exit
    if (installerAccess.getCommandLineSwitch("queryInstall") != null)
    {
      ClientLog.println("DM> -queryInstall used");
      SAGEnv sage = new SAGEnv(installerAccess);
      // The number of values picks the query. None lists the installations, one names a file or
      // location, and two name a location and a product. Three or more values display nothing
      // before the exit.
      List switchesList = installerAccess.getCommandLineMultiSwitch("queryInstall");
      if (switchesList == null || switchesList.size() == 0)
      {
        sage.displayInstallations();
      }
      else if (switchesList.size() == 1)
      {
        String cmdSwitch = (String) switchesList.get(0);
        File switchFile = new File(cmdSwitch);
        // A path that is missing, unreadable or not a regular file, such as a directory, goes to
        // displayProducts. A readable regular file goes to displayFileProducts.
        if (!switchFile.exists() || !switchFile.canRead() || !switchFile.isFile())
        {
          sage.displayProducts(switchFile);
        }
        else
        {
          sage.displayFileProducts(switchFile);
        }
      }
      else if (switchesList.size() == 2)
      {
        String cmdSwitch = (String) switchesList.get(0);
        File switchFile = new File(cmdSwitch);
        String productSwitch = (String) switchesList.get(1);
        sage.displayProduct(switchFile, productSwitch);
      }

      Cleanup.exit(0);
    }
    // Runs the uninstaller of each listed installation one after another in console mode, reading
    // its uninstall script, then exits 0 whatever the results.
    if (installerAccess.getCommandLineSwitch("uninstallEveryInstall") != null)
    {
      SAGEnv sage = new SAGEnv(installerAccess);
      Map<String, String> installMap = sage.listInstallations();
      Iterator<String> i = installMap.keySet().iterator();
      while (i.hasNext())
      {
        // This local hides the installDir field inside the loop. Each key of the installation map
        // is used as an installation directory.
        String installDir = i.next();
        System.out.println();
        System.out.print("Uninstall installation in ");
        System.out.println(installDir);
        System.out.println();
        List<String> cmdList = new ArrayList<String>();
        // On Windows the uninstaller is started as a Java class from that installation's jar. For
        // example C:\x gives java.exe -cp C:\x\install\jars\DistMan.jar
        // com.wm.distman.install.DistManUninstallMain. On other systems the installation's
        // bin/uninstall is run directly.
        if (DistManUtils.isAnyWindows())
        {
          cmdList.add("java.exe");
          cmdList.add("-cp");
          StringBuilder sb = new StringBuilder();
          sb.append(installDir);
          sb.append(File.separator);
          sb.append("install");
          sb.append(File.separator);
          sb.append("jars");
          sb.append(File.separator);
          sb.append("DistMan.jar");
          cmdList.add(sb.toString());
          cmdList.add("com.wm.distman.install.DistManUninstallMain");
        }
        else
        {
          StringBuilder sb = new StringBuilder();
          sb.append(installDir);
          sb.append(File.separator);
          sb.append("bin");
          sb.append(File.separator);
          sb.append("uninstall");
          cmdList.add(sb.toString());
        }
        // Both platforms get the same trailing arguments: -scriptErrorInteract no,
        // -readUninstallScript, -console and -installDir with the target directory.
        cmdList.add("-scriptErrorInteract");
        cmdList.add("no");
        cmdList.add("-readUninstallScript");
        cmdList.add("-console");
        cmdList.add("-installDir");
        cmdList.add(installDir);
        String args[] = cmdList.toArray(new String[0]);
        // The whole command is echoed, one argument per line, before it runs.
        for (int j = 0; j < args.length; j++)
        {
          System.out.println(args[j]);
        }
        System.out.println();
        Object[] retObj = null;
        // Failures to start or wait for the command are dropped, so one broken installation does
        // not stop the loop. retObj then stays null and nothing is printed for it.
        try
        {
          retObj = DistManUtils.execCommand(args, null, true);
        } catch (IOException e)
        {
          //catch nothing
        } catch (InterruptedException e)
        {
          //catch nothing
        }
        if (retObj != null)
        {
          // Element 0 of the result is printed to standard output and element 1 to standard error.
          System.out.println((String) retObj[0]);
          System.err.println((String) retObj[1]);
        }
      }
      Cleanup.exit(0);
    }

    // check for revert directories.
    // If found set installerAccess into a revert install mode
    if (installDir != null)
    {
      // Any file ending in .prop under install/revert/products puts the session into revert mode,
      // and other files there are ignored. The flag is only checked after the loop, so several
      // matches have the same effect as one.
      File revertDir = new File(installDir + File.separator + "install"
          + File.separator + "revert" + File.separator + "products");
      if (revertDir.exists())
      {
        String[] contents = revertDir.list();
        if (contents != null)
        {
          for (int i = 0; i < contents.length; i++)
          {
            if (contents[i].endsWith(".prop"))
            {
              DebugLog.println("DM> Found .prop file, setting installer into revert mode");
              installerAccess.setRevertInstall(true);
            }
          }
        }
      }
    }

    DebugLog.println("DM> branding: " + installerAccess.getInstallerBranding());

    // Check for supported Java version
    if (!DistManUtils.checkJavaVersion() && isInstaller
        && !installerAccess.isRevertInstall())
    {
      // Only the installer outside revert mode is stopped by an unsupported Java version, so the
      // uninstaller and a revert run go on. The message shows in console or GUI form and the run
      // exits 1.
      String jdkMessage = DistManUtils.msg(
          installerAccess.getClientResourceBundle(), "DistMan.javaVersion",
          System.getProperty("java.version"), "1.7");
      DistManUtils.msg(installerAccess.getClientResourceBundle(),
          "DistMan.installMainTitle");
      if (installerAccess.isConsoleInstall())
      {
        Console.OkQuery(jdkMessage);
      }
      else
      {
        DistManGUIUtils.displayError(jdkMessage);
      }
      Cleanup.exit(1);
    }

    // uninstaller with revert directories: launch the revert install
    // or clean up the revert directories
    if (!isInstaller && installerAccess.isRevertInstall())
    {
      DebugLog.println("DM> problem: uninstaller and there are revert directories");
      // Answer 0 of the yes/no dialog launches the revert install and ends the process. Any other
      // answer removes the revert data and carries on as a plain uninstall.
      int response = DistManGUIUtils.confirmDialog(DistManUtils.msg(
          installerAccess.getClientResourceBundle(),
          "DistMan.uninstallRevertError", DistManGUIUtils.installerName(),
          installerAccess.getInstallDir()), DistManGUIUtils.defaultTitle(),
          null, "yes_no");
      if (response == 0)
      {
        try
        {
          // If the launch throws, the process exits 1. Otherwise Cleanup.exit() without an
          // argument ends it.
          Cleanup.launchRevertInstall();
        } catch (IOException io)
        {
          DebugLog
              .println(
                  1,
                  "DM> ERROR: exception trying to launch revert install: " + io);
          Cleanup.exit(1);
        }
        Cleanup.exit();
      }
      else
      {
        // Only .prop files in products and .zip files in bms are removed. File.delete fails on a
        // non-empty directory, so any other file left there keeps bms, products or revert in
        // place, which is only logged.
        String revertDir = installerAccess.getInstallDir() + File.separator
            + "install" + File.separator + "revert";
        File props = new File(revertDir + File.separator + "products");
        File[] revertFiles = props.listFiles();

        if (revertFiles != null)
        {
          for (int i = 0; i < revertFiles.length; i++)
          {
            if (revertFiles[i].getName().endsWith(".prop"))
            {
              if (!revertFiles[i].delete())
              {
                DebugLog.println("DM> cannot delete file "
                    + revertFiles[i].getName());
              }
            }
          }
        }
        File bms = new File(revertDir + File.separator + "bms");
        revertFiles = bms.listFiles();
        if (revertFiles != null)
        {
          for (int i = 0; i < revertFiles.length; i++)
          {
            if (revertFiles[i].getName().endsWith(".zip"))
            {
              if (!revertFiles[i].delete())
              {
                DebugLog.println("DM> cannot delete file "
                    + revertFiles[i].getName());
              }
            }
          }
        }
        if (!new File(revertDir + File.separator + "bms").delete())
        {
          DebugLog.println("DM> cannot delete directory 'bms'");
        }
        if (!new File(revertDir + File.separator + "products").delete())
        {
          DebugLog.println("DM> cannot delete directory 'products'");
        }

        if (!new File(revertDir).delete())
        {
          DebugLog.println("DM> cannot delete revert directory");
        }
        // Cleared even when some deletes failed, so the rest of the constructor treats this as a
        // plain uninstall.
        installerAccess.setRevertInstall(false);
      }
    }
    DistManUtils.check4Fake32Bit(cla);

    DebugLog.println("DM> the platform string is " + DistManUtils.pkgString());
    // An operating system and architecture pair outside the supported list shows both values and
    // exits 1.
    if (!DistManUtils.checkSupportedPlatform())
    {
      DistManGUIUtils.displayError(DistManUtils.msg(installerAccess
          .getClientResourceBundle(), "DistMan.unsupportedOSArchError", System
          .getProperty("os.name"), System.getProperty("os.arch")));
      Cleanup.exit(1);
    }

    // if Windows, prevent installation if
    // java.io.tmpdir contains certain characters
    if (DistManUtils.isAnyWindows())
    {
      // The forbidden characters come from the resource bundle. The first one found in
      // java.io.tmpdir ends the scan, and the run exits 1 with the path and the full character
      // list in the message.
      String illegalChars = DistManUtils.msg(resourceBundle,
          "Distman.illegalTmpDirChars");
      String tmpDir = System.getProperty("java.io.tmpdir");
      boolean illegal = false;
      char[] chars = illegalChars.toCharArray();
      for (int i = 0; i < chars.length; i++)
      {
        if (tmpDir.indexOf(chars[i]) != -1)
        {
          illegal = true;
          break;
        }
      }
      if (illegal)
      {
        DistManGUIUtils.displayError(DistManUtils.msg(resourceBundle,
            "Distman.illegalTmpDirCharsError", tmpDir, illegalChars));
        Cleanup.exit(1);
      }
    }

    // Only install if at least 100MB free in temp folder
    File javaTmpFileDir = new File(System.getProperty("java.io.tmpdir"));
    // The limit is 100L * 1024L * 1024L = 104857600 bytes. A result of -1 skips the check, and so
    // do -skipDiskCheck and revert mode. With 52428800 bytes free, the message reports 50 free of
    // the 100 needed.
    long diskSpaceFree = DistManUtils.diskSpaceFree(javaTmpFileDir);
    DebugLog.println("DM> free space in " + javaTmpFileDir.getAbsolutePath()
        + " : " + diskSpaceFree + " bytes");
    if (diskSpaceFree < 100L * 1024L * 1024L && diskSpaceFree != -1
        && !cla.getSkipDiskCheck() && !installerAccess.isRevertInstall())
    {
      long mbFree = diskSpaceFree / (1024L * 1024L);
      DistManGUIUtils.displayError(DistManUtils.msg(resourceBundle,
          "DistMan.tempDiskSpace", javaTmpFileDir.getAbsolutePath(), String
              .valueOf(mbFree), String.valueOf(100)));
      Cleanup.exit(1);
    }
    try
    {
      // Stored after the check above, which reads the argument directly. A failure to store it is
      // only logged.
      installerAccess.setSkipDiskCheck(cla.getSkipDiskCheck());
    }
    catch(IllegalAccessException iae)
    {
      DebugLog.println(0,"DM> WARNING: could not set skipDiskCheck");
    }

    // check for heap space at least 230 MB
    long maxMemory = Runtime.getRuntime().maxMemory();
    DebugLog.println("DM> maxMemory set at " + maxMemory);
    // Integer division by 1015808 gives the figure that is logged and compared. A maxMemory of
    // 240000000 gives 236, which passes, and 200000000 gives 196, which stops the installer. The
    // uninstaller is never stopped by this check.
    maxMemory = maxMemory / 1015808;
    DebugLog.println("DM> maxMemory set at " + maxMemory + " MB");
    DebugLog.println("DM> this value must be greater than 230");
    if (maxMemory < 230 && isInstaller)
    {
      DistManGUIUtils.displayError(DistManUtils.msg(resourceBundle,
          "DistMan.notEnoughHeapSpace", String.valueOf(maxMemory)));
      Cleanup.exit(1);
    }
    DistManUtils.logMemoryUsage();

    cla.getSilentFilename();

    // auto-fill install dir based on script
    if (!isInstaller && installDir == null)
    {
      // The uninstaller needs a target directory. A non-empty script name is read once, only for
      // its InstallDir property, and if neither source gives a directory the run exits 1.
      String silentFile = cla.getSilentFilename();
      ClientLog
          .println("DM> No -installDir, try extracting the value from script file "
              + silentFile);
      if (silentFile != null && !silentFile.equals(""))
      {
        SilentInstallManager tmpSim = new SilentInstallManager(true, silentFile);
        Properties props = tmpSim.getSilentProperties();
        installDir = props.getProperty("InstallDir");
        tmpSim = null;
      }
      if (installDir == null)
      {
        DistManGUIUtils.displayError(DistManUtils.msg(resourceBundle,
            "DistMan.installDirMissingError"));
        Cleanup.exit(1);
      }
      installerAccess.setInstallDir(installDir);
    }

    // Load local defaults from the properties file into a
    // java.util.Properties object and set the InstallVars with the values
    // from this object.
    loadLocalProperties();
    // Runs after the local properties are loaded. When -validateImage is given it never returns,
    // because the process exits.
    checkCommandLineValidateImage();

    // Initialize the InstallerPanelManager
    installerPanelManager = new InstallerPanelManager();
    installerAccess.setInstallerPanelManager(installerPanelManager);

    // Set the encryption level for the installation
    installerAccess.setEncryptionLevel("Domestic");

    // check for silent mode invocation and get the read script name, possibly
    // adjusted
    String silentFilename = cla.getSilentFilename();
    // Both script names may be rewritten by adjustSEPath. Only a non-null name that actually
    // changed is written back to the arguments, so later getters return the adjusted path.
    String adjustedEXEFilename = DistManUtils.adjustSEPath(silentFilename);
    if (silentFilename != null && !adjustedEXEFilename.equals(silentFilename))
    {
      silentFilename = adjustedEXEFilename;
      cla.setSilentFilename(silentFilename);
    }
    // write script name: possibly adjusted
    String recordFilename = cla.getRecordFile();
    adjustedEXEFilename = DistManUtils.adjustSEPath(recordFilename);
    if (recordFilename != null && !adjustedEXEFilename.equals(recordFilename))
    {
      recordFilename = adjustedEXEFilename;
      cla.setRecordFile(recordFilename);
    }
    ClientLog.println("DM> readScript: silentFilename: " + silentFilename);
    ClientLog.println("DM> writeScript: recordFilename: " + recordFilename);

    // if we're doing silent mode, record that fact in our installerAccess
    if (silentFilename != null)
    {

      // set up anticipation that we want to do a silent install
      installerAccess.setSilentInstall(true);

      // full image install: -server, -imagePlatform, -user and -pass
      // are required
      if (silentFilename.equals("") && installerAccess.isInstaller()
          && cla.isImageWriterInstall())
      {
        // An empty script name in installer image-writer mode means a full image install. Each of
        // -server, -imagePlatform, -user and -pass that is missing gets its own error before the
        // single exit.
        boolean exit = false;
        if (cla.getURLBase() == null)
        {
          DistManGUIUtils.displayError(DistManUtils.msg(installerAccess
              .getClientResourceBundle(), "DistMan.fullImageParamMissing",
              "-server"));
          exit = true;
        }
        if (cla.getImagePlatform() == null)
        {
          DistManGUIUtils.displayError(DistManUtils.msg(installerAccess
              .getClientResourceBundle(), "DistMan.fullImageParamMissing",
              "-imagePlatform"));
          exit = true;
        }
        if (cla.getSwitch("user") == null)
        {
          DistManGUIUtils.displayError(DistManUtils.msg(installerAccess
              .getClientResourceBundle(), "DistMan.fullImageParamMissing",
              "-user"));
          exit = true;
        }
        if (cla.getSwitch("pass") == null)
        {
          DistManGUIUtils.displayError(DistManUtils.msg(installerAccess
              .getClientResourceBundle(), "DistMan.fullImageParamMissing",
              "-pass"));
          exit = true;
        }
        if (exit)
        {
          Cleanup.exit(1);
        }
      }
    }

    // record file set: turn on script install
    if (recordFilename != null)
    {
      // warn if the script already exists
      // and cancel recording if user hits no
      boolean setScript = true;
      // Only an interactive run asks about overwriting an existing script. Answer 1 cancels
      // recording by clearing the name both in the arguments and locally, so every later step sees
      // a run that is not recording.
      if (new File(recordFilename).exists() && installerAccess.isInteractiveInstall())
      {
        int response = DistManGUIUtils.confirmDialog(DistManUtils.msg(
            installerAccess.getClientResourceBundle(),
            "AdvancedInstallPanel.scriptExistsWarning", recordFilename), null,
            "yes_no");
        if (response == 1)
        {
          // bail on this, if yes, go on
          setScript = false;
          cla.setRecordFile(null);
          recordFilename = null;
        }
      }
      if (setScript)
      {
        installerAccess.setScriptInstall(true);
      }
    }
    // edit script mode: read and write a script
    if (silentFilename != null && recordFilename != null)
    {
      DebugLog.println("DM> editScript mode ... IA is set to "
          + installerAccess.isEditScriptInstall());
      // Edit mode reads one script and writes another. When both names denote the same file, a
      // missing file is allowed and only an existing invalid one fails. With different files, the
      // read script must be valid. isScriptValid returns null when a script passes.
      File silentFile = new File(silentFilename);
      File recordFile = new File(recordFilename);
      boolean editProblem = false;
      if (silentFile.equals(recordFile))
      {
        if (silentFile.exists()
            && DistManUtils.isScriptValid(silentFile) != null)
        {
          editProblem = true;
        }
      }
      else
      {
        if (DistManUtils.isScriptValid(silentFile) != null)
        {
          editProblem = true;
        }
      }
      if (editProblem)
      {
        DistManGUIUtils.displayError(DistManUtils.msg(installerAccess
            .getClientResourceBundle(), "AdvancedInstallPanel.scriptInvalidError",
            silentFilename));
        Cleanup.exit(1);
      }
      // Built here so the record-file block below reuses it instead of creating another. A failure
      // to register it is ignored.
      silentInstallManager = initSilentInstallManager(silentFilename, recordFilename);
      try
      {
        installerAccess.setSilentInstallManager(silentInstallManager);
      }
      catch(IllegalAccessException iae)
      {}
      // Editing a script does not install anything.
      installerAccess.setInstalling(false);
    }
    // read script only
    if (silentFilename != null && recordFilename == null)
    {
      // A non-null result is the message shown before exit 1.
      String scriptNotValidMsg = DistManUtils.isScriptValid(new File(
          silentFilename));
      if (scriptNotValidMsg != null)
      {
        DistManGUIUtils.displayError(scriptNotValidMsg);
        Cleanup.exit(1);
      }
      silentInstallManager = initSilentInstallManager(silentFilename, recordFilename);
      // cannot read encrypted script
      // if no master password specified
      String password = silentInstallManager.getSilentProperties().getProperty(
          "Password");
      // A Password value starting with @secure@ cannot be read without a master password, so the
      // run records an error and exits 1.
      if (password != null && password.startsWith("@secure@")
          && installerAccess.getMasterPassword() == null)
      {
        installerAccess
            .registerError(new InstallerError(
                "Installer",
                0,
                "Install script contains encrypted data, but master password is not provided. Installer is exiting."));
        Cleanup.exit(1);
      }
      try
      {
        installerAccess.setSilentInstallManager(silentInstallManager);
      }
      catch(IllegalAccessException iae)
      {}
      // check to see if we are doing a silent image writer
      // installation
      Properties silentProps = silentInstallManager.getSilentProperties();
      // A script with imageFile and imagePlatform but no InstallDir describes writing an image.
      // Values already on the command line win over the script's, and installing is switched off.
      // Any other script installs.
      String imageFile = silentProps.getProperty("imageFile");
      String imagePlatform = silentProps.getProperty("imagePlatform");
      String installDir = silentProps.getProperty("InstallDir");
      if (imageFile != null && imagePlatform != null && installDir == null)
      {
        if (cla.getImageFile() == null)
        {
          cla.setImageFile(imageFile);
        }
        if (cla.getImagePlatform() == null)
        {
          cla.setImagePlatform(imagePlatform);
        }
        cla.setImageWriterInstall(true);
        installerAccess.setImageWriterInstall(true);
        installerAccess.setInstalling(false);
      }
      else
      {
        installerAccess.setInstalling(true);
      }
    }

    // Initialize the language if necessary
    String language = cla.getLanguage();
    String country = cla.getCountry();
    // A language alone gives a locale with an empty country. A country without a language is
    // ignored.
    if (country != null && language != null)
    {
      Locale locale = new Locale(language, country);
      installerAccess.setLocale(locale);
    }
    else if (language != null)
    {
      Locale locale = new Locale(language, "");
      installerAccess.setLocale(locale);
    }

    // explicitly set the image platform being used
    String imagePlatform = cla.getImagePlatform();
    if (imagePlatform != null)
    {
      DebugLog.println("DM> Setting image platform to " + imagePlatform);
      // Only an explicitly given platform is stored; otherwise the access object keeps its own
      // value.
      installerAccess.setImagePlatform(imagePlatform);
    }

    // check to see whether we are writing an image script
    if (cla.getSwitch("writeImageScript") != null)
    {
      // Writing an image script turns installing off and also skips the image-writer setup below,
      // which tests for the same switch.
      installerAccess.setWriteImageScriptInstall(true);
      installerAccess.setInstalling(false);
    }

    // image writer install: check that the image file can be written
    // and set up the image writer
    if (cla.isImageWriterInstall() && cla.getSwitch("writeImageScript") == null)
    {
      // The image name gets the same path adjustment as the script names, written back to the
      // arguments only when it changed.
      String imageFilename = cla.getImageFile();
      adjustedEXEFilename = DistManUtils.adjustSEPath(imageFilename);
      if (!adjustedEXEFilename.equals(imageFilename))
      {
        imageFilename = adjustedEXEFilename;
        cla.setImageFile(imageFilename);
      }
      File imageFile = new File(imageFilename);
      // Delete the image if it exists for a non-interactive install.
      if (!installerAccess.isInteractiveInstall() && imageFile.exists())
      {
        // Without interaction an existing image is deleted without asking. The delete result is
        // not checked here; the exists test below catches a failed delete.
        ClientLog.println("DM> image " + imageFile.getAbsolutePath()
            + " already exists, delete");
        imageFile.delete();
      }
      // offer to overwrite an existing image when interactive
      if (installerAccess.isInteractiveInstall() && imageFile.exists())
      {
        // In an interactive run, answer 0 deletes the old image and any other answer exits 1.
        int response = DistManGUIUtils.confirmDialog(DistManUtils.msg(
            resourceBundle, "DistMan.imageExistsOverwriteError", cla.getImageFile()), null, null,
            "yes_no");
        DebugLog.println("DM> imageFile exists ... overwrite? " + response
            + " NO would be: " + 0);
        if (response == 0)
        {
          if (!imageFile.delete())
          {
            DebugLog.println("DM> Cannot delete the imageFile!");
          }
        }
        else
        {
          Cleanup.exit(1);
        }
      }

      // Reached only when a delete above failed. The image must not exist before writing starts.
      if (imageFile.exists())
      {
        DistManGUIUtils.displayError(DistManUtils.msg(resourceBundle,
            "DistMan.imageExistsError", cla.getImageFile()));
        Cleanup.exit(1);
      }
      try
      {
        // Creating and deleting an empty file proves the location is writable. Only an IOException
        // is fatal; false results are just logged.
        if (!imageFile.createNewFile())
        {
          DebugLog.println("Can't create the image file: " + imageFile.getName());
        }
        if (!imageFile.delete())
        {
          DebugLog.println("Can't delete the image file: " + imageFile.getName());
        }
      }
      catch (IOException io)
      {
        DebugLog.println("Error while opening " + cla.getImageFile());
        DebugLog.println("Error: " + io);

        DistManGUIUtils.displayError(DistManUtils.msg(resourceBundle,
            "DistMan.imageIsUnwritableError", cla.getImageFile()));
        Cleanup.exit(1);
      }

      // The writer is built over the now absent file. A checksum tracker is registered alongside
      // it before the writer is stored.
      InstallImageWriter installImageWriter = new InstallImageWriter(imageFile);
      // create the checksum tracker
      ChecksumTracker cT = new ChecksumTracker(installerAccess);
      installerAccess.setChecksumTracker(cT);

      installerAccess.setImageWriterInstall(true);
      installerAccess.setInstallImageWriter(installImageWriter);

      // an empty script name means a full image install
      if (silentFilename != null && silentFilename.equals(""))
      {
        // An empty script name marks a full image install, matching the switch check earlier in
        // the constructor.
        installerAccess.setFullImageInstall(true);
      }

      // open and close the image to test it, then remove it again
      try
      {
        // A trial open and close catches a location that accepts plain files but not an image, and
        // the trial file is removed again.
        installImageWriter.openImage();
        installImageWriter.closeImage();
        imageFile.delete();
      }
      catch(IOException io)
      {
        DistManGUIUtils.displayError(DistManUtils.msg(resourceBundle,
            "DistMan.imageIsUnwritableError", cla.getImageFile()));
        Cleanup.exit(1);
      }
    }

    // check if we're doing an ImageReader install
    if (cla.isImageReaderInstall())
    {
      // The reader path is adjusted like the other file names; processImageReaderFile exits on any
      // problem, so returning here means the image is usable.
      String imageFilename = cla.getImageFile();
      adjustedEXEFilename = DistManUtils.adjustSEPath(imageFilename);
      if (!adjustedEXEFilename.equals(imageFilename))
      {
        imageFilename = adjustedEXEFilename;
        cla.setImageFile(imageFilename);
      }
      processImageReaderFile(imageFilename);
    }

    // Prepares the record file and makes sure a silent install manager exists to write it.
    if (recordFilename != null)
    {
      File recordFile = new File(recordFilename);
      // A directory can never be written as a script, whether or not a script is also being read.
      if (recordFile.isDirectory())
      {
        DistManGUIUtils.displayError(DistManUtils.msg(resourceBundle,
            "AdvancedInstallPanel.scriptIsUnwritableError", recordFilename));
        Cleanup.exit(1);
      }
      // When editing, an existing script is kept and only needs to be writable. When only
      // recording, any old file is replaced by a new empty one, and a failed delete or create is
      // only logged.
      if (silentFilename != null)
      {
        if (recordFile.exists())
        {
          if (!recordFile.canWrite())
          {
            DistManGUIUtils.displayError(DistManUtils.msg(resourceBundle,
                "AdvancedInstallPanel.scriptIsUnwritableError", recordFilename));
            Cleanup.exit(1);
          }
        }
      }
      else
      {
        try
        {
          if (!recordFile.delete())
          {
            DebugLog.println("DM> Can't delete file "
                + recordFile.getAbsolutePath());
          }
          if (!recordFile.createNewFile())
          {
            DebugLog.println("DM> Can't create new file "
                + recordFile.getAbsolutePath());
          }
        }
        catch (IOException io)
        {
          DebugLog.println("DM> Error while opening " + recordFilename + io);

          DistManGUIUtils.displayError(DistManUtils.msg(resourceBundle,
              "AdvancedInstallPanel.scriptIsUnwritableError", recordFilename));
          Cleanup.exit(1);
        }
      }
      // Create a silent install manager unless already done above
      if (silentInstallManager == null)
      {
        // Reached when recording without reading a script, so the new manager only writes.
        silentInstallManager = initSilentInstallManager(silentFilename, recordFilename);
      }

      if (cla.isImageReaderInstall())
      {
        // In an image reader install the image path is stored in the script's properties, so it
        // becomes part of what gets recorded.
        Properties silentProps = silentInstallManager.getSilentProperties();
        silentProps.setProperty("imageFile", cla.getImageFile());
      }
      try
      {
        installerAccess.setSilentInstallManager(silentInstallManager);
      }
      catch(IllegalAccessException iae)
      {
        DebugLog.println("Horrible exception: " + iae);
      }
    }
    // In a silent installer, an image named inside the script is adjusted, written back and
    // processed, but only when the script also sets InstallDir. An imageFile without InstallDir
    // was already handled above as image writing.
    if (installerAccess.isSilentInstall() && isInstaller)
    {
      if (silentInstallManager == null)
      {
        silentInstallManager = installerAccess.getSilentInstallManager();
      }
      Properties silentProps = silentInstallManager.getSilentProperties();
      String silentImage = silentProps.getProperty("imageFile");
      // the image may be given in the script file
      if (silentImage != null)
      {
        String adjustedSilentImage = DistManUtils.adjustSEPath(silentImage);
        if (!adjustedSilentImage.equals(silentImage))
        {
          silentImage = adjustedSilentImage;
          silentProps.setProperty("imageFile", silentImage);
        }
        // only process the image if the script also sets InstallDir
        if (silentProps.getProperty("InstallDir") != null)
        {
          processImageReaderFile(silentImage);
        }
      }
    }
    // use the log file and severity from the script unless a debug file
    // was given on the command line
    if (cla.getDebugFile() == null && silentFilename != null
        && silentInstallManager != null
        && !"true".equals(installerAccess
            .getCommandLineSwitch("ignoreScriptDebugLog")))
    {
      // Applied only when no debug file came from the command line, a script is being read, and
      // -ignoreScriptDebugLog is not true. Both script keys must be present. A command-line level
      // other than 15 wins: level 15 takes the script's severity, and level 8 stays 8.
      Properties simProps = silentInstallManager.getSilentProperties();
      String sagLog = simProps.getProperty("sagInstallerLogFile");
      String sagLogLevel = simProps.getProperty("sagInstallerLogLevel");
      if (null != sagLog && null != sagLogLevel)
      {
        ClientLog.println(new String[] { "DM> log file and severity set in the script,",
            "set it to: ", sagLog, " severity: ", sagLogLevel });
        int debugLvl = DebugLog.getSeverityFromString(sagLogLevel);
        if (cla.getDebugLevel() != 15)
        {
          debugLvl = cla.getDebugLevel();
        }
        DebugLog.setDebugLevel(debugLvl);
        DebugLog.setDebugLogFile(new File(sagLog));
      }
    }

    // Set up the DSConnect if this is being done by the Installer instead of
    // the Uninstaller and then set that class for use eventually by
    // the InstallerPanels being dynamically loaded into the
    // InstallerPanelManager.

    if (isInstaller)
    {
      // The connection takes each SSL file, proxy and server URL only when one is given; otherwise
      // its own defaults stay.
      dsc = new DSConnect();
      if (cla.getSSLCert() != null)
        dsc.setSSLCert(cla.getSSLCert());
      if (cla.getSSLPrivKey() != null)
        dsc.setSSLPrivKey(cla.getSSLPrivKey());
      if (cla.getSSLCaCert() != null)
        dsc.setSSLCaCert(cla.getSSLCaCert());

      NetworkProxy proxy = cla.getSocksProxy();
      if (proxy != null)
      {
        dsc.setSocksProxy(proxy);
      }
      proxy = cla.getHttpProxy();
      if (proxy != null)
      {
        dsc.setHttpProxy(proxy);
      }
      String urlBase = cla.getURLBase();
      if (urlBase != null)
      {
        dsc.setURLBase(urlBase);
      }

      try
      {
        installerAccess.setDSConnect(dsc);
      }
      catch(IllegalAccessException iae)
      {
        // Unlike the other setter failures, this one is rethrown instead of logged.
        throw new RuntimeException(iae);
      }
    }

    try
    {
      // Persistence is set up for both installer and uninstaller, and a failure exits 1.
      installerAccess.setInstallerPersist(new InstallerPersist());
    }
    catch(IllegalAccessException iae)
    {
      DebugLog.println("Horrible exception");
      Cleanup.exit(1);
    }
    // dummy install
    if (cla.isDummyInstall())
    {
      try
      {
        // A failure to set dummy mode is only logged, and the run continues as a normal install.
        installerAccess.setDummyInstall(true);
      }
      catch(IllegalAccessException iae)
      {
        DebugLog.println("Horrible exception");
      }
    }

    // Insert the bootstrap panels
    try
    {
      // The last step of construction, after every mode flag above is set. An exception here exits
      // 1.
      installerAccess.insertBootstrapPanels(false);
    }
    catch(java.lang.IllegalAccessException iae)
    {
      DebugLog.println(1,"DM> Illegal Exception inserting bootstrap panels");
      Cleanup.exit(1);
    }
  }

  // end public DistMan
  //
  //

  //
  // -----------------------------------------------------------------------------------
  //

  protected void processImageReaderFile(String imageFilename)
  {
    // Opens and tests the named image and registers its reader on the shared access. It exits 1 on
    // any failure, so returning means the image passed both tests and matches a supported
    // platform.
    File imageFile = new File(imageFilename);
    String titleString = DistManUtils.msg(resourceBundle,
        "DistMan.installMainTitle");
    String errorString = null;

    // A missing, unreadable or zero-length file fails before any reader is created.
    if (!imageFile.exists() || !imageFile.canRead() || imageFile.length() == 0)
    {
      ClientLog.println("DM> image test failure1: cannot read image");
      DistManGUIUtils.readingImageError(imageFilename);
      Cleanup.exit(1);
    }

    InstallImageReader installImageReader = new InstallImageReader(imageFile);

    // The reader is registered before the tests, so it is already in place even though a failed
    // test ends the run.
    installerAccess.setImageReaderInstall(true);
    installerAccess.setInstallImageReader(installImageReader);

    String testErrorString = null;
    // Check the image for errors and open the reader streamed
    try
    {
      installImageReader.openImage();
      ClientLog.println("DM> image test 2");
      // A null result means the test passed. The second test, with different flags, runs only
      // after the first passes, so at most one message is shown.
      testErrorString = installImageReader.testImage(true, false, false);
      // next, if there are no problems, run the second test
      if (testErrorString == null) {
        ClientLog.println("DM> image test 3");
        testErrorString = installImageReader.testImage(false, false, true);
      }
    }
    catch (IOException io)
    {
      ClientLog.println("DM> image test 4 failure");
      errorString = DistManUtils.msg(resourceBundle,
          "DistMan.readingImageError2", imageFilename, io
              .getLocalizedMessage());
      DistManGUIUtils.displayError(errorString, titleString);
      Cleanup.exit(1);
    }

    if (testErrorString != null)
    {
      DistManGUIUtils.displayError(testErrorString, titleString);
      Cleanup.exit(1);
    }

    String platform = installImageReader.getImagePlatform();

    // A missing platform, or one that is not supported, stops the run. The message names the
    // image's platform and this machine's, or only the file when the image gives no platform.
    if (platform == null || !DistManUtils.pkgSupported(platform))
    {
      StringBuffer debugBuf = new StringBuffer();
      debugBuf.append("DM> problem: platform is defined as ").append(platform);
      debugBuf.append(" and is it supported? ").append(
          Boolean.toString(DistManUtils.pkgSupported(platform)));
      ClientLog.println(debugBuf.toString());
      debugBuf = null;

      String thisPlatformDescription;
      String thatPlatformDescription;

      if (platform == null)
      {
        errorString = DistManUtils.msg(resourceBundle,
            "AdvancedInstallPanel.installImageBadPlatformError", imageFilename);
      }
      else
      {
        // W32 is looked up under WNT when getting the platform description.
        if (platform.equals("W32"))
        {
          platform = "WNT";
        }
        thisPlatformDescription = DistManUtils
            .getPlatformDescription(DistManUtils.pkgString());
        thatPlatformDescription = DistManUtils
            .getPlatformDescription(platform);
        errorString = DistManUtils
            .msg(resourceBundle,
                "AdvancedInstallPanel.installImageWrongPlatformError",
                imageFilename, thatPlatformDescription, thisPlatformDescription);
      }
      DistManGUIUtils.displayError(errorString, titleString);
      	Cleanup.exit(1);
    }
  }

  // processImageReaderFile
  //
  //

  /**
   * Return whether the install is a console install.
   *
   */
  public static boolean isConsoleInstall()
  {
    // Reads the shared access object, so installerAccess must be set first by a constructor or
    // setInstallerAccess.
    return DistMan.installerAccess.isConsoleInstall();
  }

  // isConsoleInstall
  //
  //

  // Load the (branded) local properties and store them as install variables.
  public void loadLocalProperties()
  {
    // Initialize variables
    String propertiesFile = "/com/wm/distman/install/distmanlocal";
    // A branding string is added to the base name. Branding X gives
    // /com/wm/distman/install/distmanlocalX.properties, and null gives distmanlocal.properties.
    String branding = installerAccess.getInstallerBranding();
    if (branding != null)
      propertiesFile += branding;
    propertiesFile += ".properties";
    Properties localProperties = null;

    // load up the local properties
    try
    {
      // try the class loader first, then the class itself
      ClassLoader classLoader = this.getClass().getClassLoader();
      localProperties = new Properties();
      // The class loader is tried first, then Class.getResourceAsStream, which treats the leading
      // slash as the classpath root.
      InputStream iS = classLoader.getResourceAsStream(propertiesFile);
      if (iS == null)
      {
        iS = DistMan.class.getResourceAsStream(propertiesFile);
      }
      // A missing file shows an error and exits 1. A read error is only logged, and the loop below
      // then copies whatever was loaded.
      if (iS == null)
      {
        DebugLog.println("Cannot find the file: " + propertiesFile);
        DistManDialog
            .errorMessage(
                installerAccess.getPanel(),
                DistManUtils.msg(resourceBundle,
                    "DistMan.missingPropertiesError", propertiesFile));
        Cleanup.exit(1);
      }
      else
      {
        // load up the file into the java properties object
        localProperties.load(iS);
        iS.close();
      }
    }
    catch (IOException e)
    {
      DebugLog.println("DM> Can't read " + propertiesFile);
    }

    // Add entries found into installer variables
    Enumeration e = localProperties.propertyNames();

    // Every key becomes an install variable with the same value, passing 1 as the third argument.
    while (e.hasMoreElements())
    {
      String key = (String) e.nextElement();
      installerAccess.setInstallVar(key, localProperties.getProperty(key),
          1);
    }
  }

  // loadLocalProperties
  //
  //
  void silentBackwardsCheck(int panelDirection)
  {
    // Without a user, any direction except NEXT_PANEL ends the run with exit 1. That includes
    // REPEAT_PANEL as well as PREV_PANEL.
    if (!installerAccess.isInteractiveInstall() && panelDirection != NEXT_PANEL)
    {
      ClientLog
          .println("DM> Install without user input, not going forward so exit");
      Cleanup.exit(1);
    }
  }

  // silentBackwardsCheck
  //
  //

  // When recording silent installs, record a InstallerPanel
  void panelGetSilentOptions()
  {
    // Record the options
    if (installerAccess.isScriptInstall())
    {
      // Fetched each time, so the manager registered last is used. The current panel's values are
      // read into the script being recorded.
      silentInstallManager = installerAccess.getSilentInstallManager();
      DebugLog.println(6, "DM> silent install, get properties: "  + silentInstallManager);
      silentInstallManager.getSilentPanelOptions(currentInstallerPanelStore.installerPanel);
    }
  }

  // When doing a silent install, play back a InstallerPanel
  void panelSetSilentOptions()
  {
    // Play back the options
    if (installerAccess.isSilentInstall())
    {
      // Fetched once and then kept. The manager pushes the script's values into the current panel.
      if (silentInstallManager == null)
      {
        silentInstallManager = installerAccess.getSilentInstallManager();
      }
      DebugLog.println(6, "DM> silent install, set properties");
      silentInstallManager.setSilentPanelOptions(currentInstallerPanelStore.installerPanel);
    }
  }

  // If the type returned in the InstallerPanelStore is not of the type desired,
  // (aka don't show disabled panels in the GUI) have the logic to loop until
  // a panel that is desired is found.

  boolean grabNextPanel(int panelDirection)
  {
    ClientLog.println(new String[] { "DM> grabNextPanel ",
        Integer.toString(panelDirection) });

    if (panelDirection == NEXT_PANEL)
    {
      // Moving forward first completes config steps for the panel being left. It then asks the
      // manager whether the next panel is first or last before taking it. Arriving on the last
      // panel runs completion again with all set to true, against the new current panel.
      completeConfigSteps(false);
      firstPanel = installerPanelManager.nextInstallerPanelIsFirst();
      lastPanel = installerPanelManager.nextInstallerPanelIsLast();
      currentInstallerPanelStore = installerPanelManager
          .nextInstallerPanelStore(); // grab next panel
      if (lastPanel)
      {
        completeConfigSteps(true);
      }
    }
    else if (panelDirection == PREV_PANEL)
    { // if previous panel
      // Going back never lands on the last panel. A null previous store means there is none, so
      // the session stays on the current panel and reports success.
      firstPanel = installerPanelManager.prevInstallerPanelIsFirst();
      lastPanel = false;
      currentInstallerPanelStore = installerPanelManager
          .prevInstallerPanelStore(); // grab previous panel
      // if null, stay on current panel
      if (currentInstallerPanelStore == null)
      {
        currentInstallerPanelStore = installerPanelManager.currentInstallerPanelStore();
        return true;
      }

      // Check the panel just recovered is enabled
      if (currentInstallerPanelStore.type != 1)
      {
        // A panel whose type is not 1 is reported as skipped by returning false. Forward and
        // repeat moves always return true.
        ClientLog.println(new String[] { "DM> SKIP panel:",
            currentInstallerPanelStore.toString() });
        return false;
      }
    }

    return true;
  }

  // grabNextPanel
  //
  //

  boolean panelIsEnabledCheck()
  {
    boolean panelIsEnabled = false;
    try
    {
      // Any exception from the checks is shown in a dialog with the exception class, version ident
      // and panel names, and the panel counts as disabled.
      panelIsEnabled = panelIsEnabledCheckInternal();
    }
    catch (Exception e)
    {
      String[] args = { e.getClass().getName(),
          DistManUtils.versionIdent(installerAccess),
          currentInstallerPanelStore.canonicalName,
          currentInstallerPanelStore.className };
      StringListDialog.showStringListDialog(null, args, e, false);
      panelIsEnabled = false;
    }
    return panelIsEnabled;
  }

  //
  // -----------------------------------------------------------------------------------
  //

  /**
   * <CODE>panelIsEnabledCheckInternal</CODE>: tests whether the panel store is enabled.
   * To be an enabled panel, the following must be true:
   * <ul>
   * <li>In console install mode, it must be console enabled
   * <li>In silent install mode, it must be silent enabled
   * <li>If in the Installer, the install panel enabled indicator must be true
   * <li>If in the Uninstaller, the uninstall panel enabled indicator must be
   * true
   * <li>When creating a docker image in a scripted install, it must be docker
   * enabled, unless other conditions exempt it
   * </ul>
   */

  boolean panelIsEnabledCheckInternal()
  {
    DebugLog.println("DM> Check to make sure the panel is enabled: "
        + currentInstallerPanelStore.className);

    // In console install mode, skip this panel if it's not console enabled
    if (installerAccess.isConsoleInstall()
        && !currentInstallerPanelStore.installerPanel.isConsoleEnabled())
    {
      DebugLog.println(6,
          "Skipping panel: " + currentInstallerPanelStore.className
              + " because it is not console enabled");
      return false;
    }
    // In silent install mode, skip this panel if it's not silent enabled
    else if (installerAccess.isSilentInstall()
        && !currentInstallerPanelStore.installerPanel.isSilentEnabled())
    {
      // Reached only when the console rule did not skip the panel, so a console install that is
      // also silent is still tested here.
      DebugLog.println(6,
          "Skipping panel: " + currentInstallerPanelStore.className
              + " because it is not silent enabled");
      return false;
    }

    // In the installer check the install panel enabled flag,
    // in the uninstaller the uninstall panel enabled flag.
    if (isInstallerLimited())
    {
      // The flag tested depends on whether the current panel's own access object is an installer,
      // not on the session's isInstaller field.
      DebugLog.println("DM> Check to make sure the install panel is enabled");
      if (currentInstallerPanelStore.installerPanel == null)
      {
        return false;
      }
      if (!currentInstallerPanelStore.installerPanel.isInstallPanelEnabled())
      {
        DMLog.debug(this, new String[] {"Skipping disabled panel: ",
            currentInstallerPanelStore.toString() });
        return false;
      }
    }
    else
    {
      DebugLog.println("DM> Check to make sure the uninstall panel is enabled");
      if (!currentInstallerPanelStore.installerPanel.isUninstallPanelEnabled())
      {
        DebugLog.println("DM> Skipping panel: " + currentInstallerPanelStore);
        return false;
      }
    }
    // check for whether the panel is disabled
    // under docker mode
    if (installerAccess.isDockerCreateImage()
        && installerAccess.isScriptedInstall(true)
        && !currentInstallerPanelStore.installerPanel.isDockerModeEnabled()
        && (!(currentInstallerPanelStore.installerPanel.getInstallerAccess() instanceof InstallerAccess) || 
            currentInstallerPanelStore.stage == 12)
        && installerAccess.isInstaller())
    {
      // A panel is skipped only when every one of these holds: docker image creation is on, the
      // install is scripted, the panel is not docker enabled, the session is an installer, and
      // either the panel's access object is not an InstallerAccess or the panel is at stage 12.
      DebugLog.println(6,
          "Skipping panel: " + currentInstallerPanelStore.className
          + " because it is not docker enabled");
      return false;
    }

    DebugLog.println("DM> panel is enabled: "
        + currentInstallerPanelStore.className);
    return true;
  }

  //
  // -----------------------------------------------------------------------------------
  //

  /**
   * <CODE>calculateProgressGroupUnitSize</CODE> returns a <CODE>double</CODE>
   * representing the size of a unit of work.
   *
   * @param numWorkUnits -
   *           an <CODE>int</CODE> representing the total number of work units
   *           to be done
   */

  protected double calculateProgressGroupUnitSize(int numWorkUnits)
  {
    // Splits 100 into equal parts, so 8 units give 12.5 each. Zero or negative counts give 0.0
    // instead of dividing.
    if (numWorkUnits > 0)
    {
      return (100.0 / Integer.valueOf(numWorkUnits).doubleValue());
    }
    return 0.0;
  }

  //
  // -----------------------------------------------------------------------------------
  //

  /**
   * <CODE>calculateWorkUnits</CODE> calculates the number of work units that
   * will be done by the number of progress group panels. If a progress group
   * panel is disabled, then no work units from it are included.
   *
   * @return - an <CODE>int</CODE> representing the total number of work units
   *         to be done
   */

  protected int calculateWorkUnits()
  {
    int workUnits = 0;
    // Counts from the current panel onward through consecutive type 4 panels. The first panel of
    // another type, or the end of the list, stops the scan. The index is read again at the top of
    // the loop, so the first panel is fetched twice.
    int panelIndex = installerPanelManager.getCurrentInstallerPanelIndex();
    InstallerPanelStore peekPanelStore = installerPanelManager
        .getPanelStoreAt(panelIndex);

    while (peekPanelStore != null)
    {
      peekPanelStore = installerPanelManager.getPanelStoreAt(panelIndex);
      DebugLog.println("DM> Examine potential PG panel:"
          + (peekPanelStore == null ? "none" : peekPanelStore.className));

      // if there are no more panels then get out
      if (peekPanelStore == null)
      {
        DebugLog.println("DM> Found a 'null' panel!");
        break;
      }

      if (peekPanelStore.type != 4)
      {
        DebugLog.println("DM> Found a non PG panel!");
        // Setting the store to null ends the loop through its condition, and continue skips the
        // index step.
        peekPanelStore = null;
        continue;
      }

      // A disabled store still moves the index on but adds nothing. For example, two enabled
      // install panels with 30 and 70 initial units give a total of 100.
      if (peekPanelStore.enabled)
      {
        IInstallerProgressGroupPanel iPGP = (IInstallerProgressGroupPanel) peekPanelStore.installerPanel;
        if (isInstallerLimited())
        {
          if (iPGP.isInstallPanelEnabled())
          {
            int panelWorkUnits = iPGP.getInstallInitialWorkUnits();
            workUnits += panelWorkUnits;
            DebugLog.println("DM> workUnits is now: " + workUnits);
            // A zero count is allowed but logged, because that panel adds nothing to the progress
            // total.
            if (panelWorkUnits == 0)
            {
              DebugLog.println(DebugLog.SEVERITY_DEBUG, "DM> WARNING: initial install work units for panel " + peekPanelStore.className + " is 0!");
            }
          }
        }
        else
        {
          if (iPGP.isUninstallPanelEnabled())
          {
            workUnits += iPGP.getUninstallInitialWorkUnits();
            DebugLog.println("workUnits is now: " + workUnits);
          }
        }
      }
      panelIndex++;
    }
    return workUnits;
  }

  // calculateWorkUnits
  //
  //

  //
  // -----------------------------------------------------------------------------------
  //

  /**
   * <CODE>initSilentInstallManager</CODE> initializes or creates a silent
   * install manager based on the filenames.
   *
   * @param readFilename -
   *           a <CODE>String</CODE> representing the filename of the install
   *           script to read from
   *
   * @param writeFilename -
   *           a <CODE>String</CODE> representing the filename of the install
   *           script file to write to
   */

  protected SilentInstallManager initSilentInstallManager(
      String readFilename, String writeFilename)
  {
    // The read script is loaded here only to look for encrypted values. Any value that starts with
    // @secure@ and ends with == stops the run when no master password exists.
    if (readFilename != null)
    {
      try
      {
        Properties props = new Properties();
        try (FileInputStream scriptIn = new FileInputStream(readFilename))
        {
          props.load(scriptIn);
        }
        for (Object propVal : props.values())
        {
          if (((String)propVal).startsWith("@secure@")
              && ((String)propVal).endsWith("==")
              && !installerAccess.hasMasterPassword())
          {
            installerAccess
                .registerError(new InstallerError(
                    "Installer",
                    0,
                    "Install script "
                        + readFilename
                        + " contains encrypted passwords, but no master password is provided for decryption."));
            Cleanup.exit(1);
          }
        }
      }
      catch (IOException e)
      {
        // An unreadable script counts as an error only if the file exists and edit mode is off. A
        // missing file, or any file in edit mode, passes on to the manager without an error.
        if (new File(readFilename).exists() && !installerAccess.isEditScriptInstall())
        {
          installerAccess.registerError(new InstallerError("Installer",
              0, "Installer script " + readFilename
                  + " cannot be read. Message: " + e.toString()));
        }
      }
    }
    // only if there is a script to read or write
    if ((readFilename != null || writeFilename != null)
        && installerAccess.getMasterPassword() != null)
    {
      // The password manager is prepared only when a master password exists. It is told whether a
      // script is read, written or both.
      DistManUtils.initPasswordManager(true, readFilename != null, writeFilename != null);
    }
    // The constructor is chosen by which names are given. (a, b) reads a and writes b, (a, null)
    // reads a, and (null, b) writes b.
    if (readFilename != null && writeFilename != null)
    {
      return new SilentInstallManager(readFilename, writeFilename);
    }
    else if (readFilename != null)
    {
      return new SilentInstallManager(true, readFilename);
    }
    else
    {
      return new SilentInstallManager(false, writeFilename);
    }
  }

  // initSilentInstallManager
  //
  //

  //
  // -----------------------------------------------------------------------------------
  //

  /**
   * <CODE>checkOkToPrevious</CODE> runs the panel's okToPrevious method
   * depending on whether it is an install or uninstall panel.
   *
   * @param currentInstallerPanelStore
   *          an <CODE>InstallerPanelStore</CODE> of the panel to check
   */

  protected boolean checkOkToPrevious(
      InstallerPanelStore currentInstallerPanelStore)
  {
    // The method name is chosen by the current panel's access object and called reflectively. A
    // null or non-Boolean result allows going back; only a Boolean false blocks it.
    String methodName = null;
    if (isInstallerLimited())
    {
      methodName = "installOkToPrevious";
    }
    else
    {
      methodName = "uninstallOkToPrevous";
    }
    Object retObj = DistManUtils.invokeMethod(methodName, null,
        currentInstallerPanelStore.installerPanel, null, true);
    if (retObj == null)
    {
      return true;
    }
    else if (!(retObj instanceof Boolean))
    {
      DebugLog.println("DMG> WARNING: " + methodName + " on "
          + currentInstallerPanelStore.className
          + " returns the wrong type of object, ignored!");
      return true;
    }
    else
    {
      Boolean retBool = (Boolean) retObj;
      return retBool.booleanValue();
    }
  }

  // checkOkToPrevious
  //
  //
  private void completeConfigSteps(boolean all)
  {
    // Only a compareVersions result of -1 takes the old path. For example 9.5.1.0.50 uses the old
    // code, while 9.5.1.0.77 itself, a later version or a null version uses the new code.
    String serverVersion = installerAccess.getInstallerVersion(false);
    // servers older than 9.5.1.0.77 use the backwards compatible code
    if (serverVersion != null
        && DistManUtils.compareVersions(serverVersion, "9.5.1.0.77") == -1)
    {
      ClientLog
          .println(new String[] {
            "DM> completeConfigSteps: pre-9.5.1.0.77 server side (",
              serverVersion, "), use backwards compatible code" });
      completeConfigStepsOld(all);
    }
    else
    {
      completeConfigStepsNew(all);
    }
  }

  private void completeConfigStepsOld(boolean all)
  {
    // Works only for an installer that is not writing an image, on a panel at stage 14 or 15.
    if (!installerAccess.isInstaller() || installerAccess.isImageWriterInstall()) return;

    if (currentInstallerPanelStore == null) return;
    int currentStage = currentInstallerPanelStore.stage;
    if (currentStage != 14
        && currentStage != 15)
    {
      return;
    }
    if (ipp == null)
    {
      ipp = installerAccess.getInstallerProductProps();
    }
    String[] remoteProducts = ipp.getRemoteProducts();
    if (remoteProducts == null) return;
    for (int i = 0; i < remoteProducts.length; i++)
    {
      String remoteProduct = remoteProducts[i];
      File productPropFile = ipp.getProductPropFile(remoteProduct, ".newprop");
      // A null prop file for any product returns from the whole method, so the products after it
      // are not examined.
      if (productPropFile == null) return;
      if (productPropFile.exists())
      {

        ClientLog.println("DM> examine " + productPropFile.getAbsolutePath()
            + " for product " + remoteProduct);
        String[] panelClassNames = ipp.getInstallerPanelClassNames(remoteProduct);
        // A product counts as finished when it names no panels, when all is true, or when none of
        // its panels are left to run. Its .newprop file is then renamed to the regular prop file
        // name.
        if (panelClassNames == null || all
            || installerPanelManager.noPanelsLeftToExecute(panelClassNames))
        {
          File renamePropFile = ipp.getProductPropFile(remoteProduct);
          DebugLog.println("DM> rename " + productPropFile.getAbsolutePath()
              + " to " + renamePropFile.getAbsolutePath()
              + " since product " + remoteProduct + " executed all panels");
          if (!DistManUtils.renameTo(productPropFile, renamePropFile))
          {
            DebugLog.println("DM> renaming failed!");
          }
        }
      }
    }
  }

  private void completeConfigStepsNew(boolean all)
  {
    ClientLog
        .println(new String[] { "DM> completeConfigSteps all: ",
          Boolean.toString(all) });
    // Besides the stage check, the install directory must exist, because prop files are written
    // into it.
    if (!installerAccess.isInstaller() || installerAccess.isImageWriterInstall()) return;
    String iDir = installerAccess.getInstallDir();
    if (iDir == null || !new File(iDir).exists()) return;

    if (currentInstallerPanelStore == null) return;
    int currentStage = currentInstallerPanelStore.stage;
    if (currentStage != 14
        && currentStage != 15)
    {
      return;
    }
    if (ipp == null)
    {
      ipp = installerAccess.getInstallerProductProps();
    }
    String[] remoteProducts = ipp.getRemoteProducts();
    if (remoteProducts == null) return;
    for (int i = 0; i < remoteProducts.length; i++)
    {
      String remoteProduct = remoteProducts[i];
      // Only products still marked with sagPartialConfig are considered; the rest are skipped.
      if ("true".equals(ipp.getProp(remoteProduct, "sagPartialConfig")))
      {
        // A new facade is built for each marked product and queried with the provisioning core
        // flag. The answer decides both the early clearing below and whether a prop file is
        // written.
        ProductInventoryFacade productInventory = new ProductInventoryFacade(installerAccess);
        boolean isProvisioningCoreInstalled =
          productInventory.hasFlagInstalledSelectedProduct(Flags.PROVISIONINGCORETYPE_FLAG);
        // A ProvisioningDownload product with that flag present has its mark cleared in memory
        // only, and no prop file is written for it.
        if(ipp.productIsOfType(remoteProduct, "ProvisioningDownload") && isProvisioningCoreInstalled)
        {
          // ProvisioningDownload products lose sagPartialConfig when
          // ProvisioningCore is installed
          ClientLog.println(new String[] {"DM> remove sagPartialConfig on ",
                                          "ProvisioningDownoad product ",
                                          remoteProduct } );
          ipp.setProp(remoteProduct, "sagPartialConfig", null);
          continue;
        }
        // Disabled products keep their mark and are left untouched.
        if (!ipp.productIsEnabled(remoteProduct))
        {
          continue;
        }
        ClientLog
            .println(new String[] { "DM> sagPartialConfig set for installed product ",
              remoteProduct, " check if config steps are done" });
        String[] panelClassNames = ipp.getInstallerPanelClassNames(remoteProduct);
        // no panel class names, all steps requested or no panels left to execute
        if (panelClassNames == null || all
            || installerPanelManager.noPanelsLeftToExecute(panelClassNames))
        {
          // Clearing the mark and writing the prop file finishes the product. The file is written
          // in every case that reaches here, because a ProvisioningDownload product with the core
          // present was handled above.
          ClientLog.println(new String[] { "DM> remove sagPartialConfig on ",
            remoteProduct });
          ipp.setProp(remoteProduct, "sagPartialConfig", null);
          // ProvisioningDownload prop files are only written without ProvisioningCore
          if(!ipp.productIsOfType(remoteProduct, "ProvisioningDownload"))
          {
            ipp.writeProductPropFile(iDir, remoteProduct);
          }
          else if(!isProvisioningCoreInstalled)
          {
            ipp.writeProductPropFile(iDir, remoteProduct);
          }
        }
      }
    }
  }

  //
  // -----------------------------------------------------------------------------------
  //

  /**
   * Validate the image given with the validateImage switch, if any, and exit.
   *
   */
  private void checkCommandLineValidateImage()
  {
    // Without -validateImage this returns at once. With it the process always exits, so the
    // constructor goes no further.
    String imageName = cla.getSwitch("validateImage");
    if (imageName == null)
    {
      return;
    }
    File imageFile = new File(imageName);

    InstallImageDisplay iid = new InstallImageDisplay(imageFile, isConsoleInstall);

    int logLevel = DebugLog.getDebugLevel();
    // Debug levels 10, 11 and 12 exit without validating. Otherwise a true validation result exits
    // with 1 and false with 0.
    if (logLevel == 10 ||
        logLevel == 11 ||
        logLevel == 12)
    {
      Cleanup.exit();
    }

    // Exit with the status derived from the image validation.
    Cleanup.exit(iid.validateImage() ? 1 : 0);
  }

  static InstallerAccess getInstallerAccess()
  {
    return installerAccess;
  }

  /**
   * Replaces the shared access object for every instance. A later constructor keeps a non-null
   * value set here instead of creating its own.
   */
  static void setInstallerAccess(InstallerAccess installerAccess)
  {
    DistMan.installerAccess = installerAccess;
  }
  
  boolean isInstallerLimited()
  {
    // Requires a current panel store. The answer comes from that store's own access object.
    return currentInstallerPanelStore.installerAccess.isInstaller();
  }
  
  @SuppressWarnings("unused")
  private void insertLangPanels(InstallerPanelManager panelManager,
      InstallerPanelStore panelStore)
  {
    // Each language panel is first removed by name, then inserted again with a freshly
    // instantiated panel and the panel's resource bundle name. Product props are fetched again at
    // the end. Any exception registers an error and logs its stack trace.
    String resourceBundleName = panelStore.installerAccess.getResourceBundleName();
    try
    {
      DebugLog.debug(DebugLog.SEVERITY_INFO,
          "PT> Removing panel:com.wm.distman.custominstall.LangPackSelectWizardPanel");
      panelManager.removeInstallerPanel("com.wm.distman.custominstall.LangPackSelectWizardPanel");
      DebugLog.debug(DebugLog.SEVERITY_INFO,
          String.format("PT> %s is removed from the panel manager",
              "com.wm.distman.custominstall.LangPackSelectWizardPanel"));
      DebugLog.debug(DebugLog.SEVERITY_INFO,
          "PT> Inserting panel:com.wm.distman.custominstall.LangPackSelectWizardPanel");
      // The wizard panel's insertion names the download progress panel and the clean panel. The
      // clean panel's insertion names the wizard panel, so the two inserted panels refer to each
      // other.
      panelManager.insertInstallerPanel(null,
          "com.wm.distman.custominstall.LangPackSelectWizardPanel",
          resourceBundleName,
          panelManager.instantiateInstallerPanel("com.wm.distman.custominstall.LangPackSelectWizardPanel"),
          1,
          3,
          2,
          50.0,
          "com.wm.distman.custominstall.DLJarsProgressPanel",
          "com.wm.distman.custominstall.LangPackSelectCleanPanel",
          null, true);
      DebugLog.debug(DebugLog.SEVERITY_INFO,
          String.format("PT> %s is inserted into the panel manager",
              "com.wm.distman.custominstall.LangPackSelectWizardPanel"));
      DebugLog.debug(DebugLog.SEVERITY_INFO,
          "PT> Removing panel:com.wm.distman.custominstall.LangPackSelectCleanPanel");
      panelManager.removeInstallerPanel("com.wm.distman.custominstall.LangPackSelectCleanPanel");
      DebugLog.debug(DebugLog.SEVERITY_INFO,
          String.format("PT> %s is removed from the panel manager",
              "com.wm.distman.custominstall.LangPackSelectCleanPanel"));
      DebugLog.debug(DebugLog.SEVERITY_INFO,
          "PT> Inserting panel:com.wm.distman.custominstall.LangPackSelectCleanPanel");
      panelManager.insertInstallerPanel(null,
          "com.wm.distman.custominstall.LangPackSelectCleanPanel",
          resourceBundleName,
          panelManager.instantiateInstallerPanel("com.wm.distman.custominstall.LangPackSelectCleanPanel"),
          1,
          3,
          2,
          50.0,
          "com.wm.distman.custominstall.LangPackSelectWizardPanel",
          null, null, true);
      DebugLog.debug(DebugLog.SEVERITY_INFO,
          String.format("PT> %s is inserted into the panel manager",
              "com.wm.distman.custominstall.LangPackSelectWizardPanel"));
      panelManager.fetchInstallerProductProps();
    }
    catch(Exception e)
    {
      installerAccess
          .registerError(new InstallerError("DM", 0,
              "Failed insertion of language panels!"));
      DebugLog.printStackTrace(e);
    }
  }
}
//end of file DistMan.java
//
//
