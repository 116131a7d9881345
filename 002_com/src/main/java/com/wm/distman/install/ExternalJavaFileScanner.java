package com.wm.distman.install;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;

/**
 * Scan external jars, system properties and environment variable for references
 *  to class files or jars located outside of the appropriate java home directory.
 *
 *  Paths found in the platform library path environment variables are compared
 *  with java.home, the system property pointing to the current java installation.
 *  Classes found in external class path entries are compared against the entries
 *  loaded by the installer class loader.
 *
 *  Warnings include the external path or java class found and the expected java.home
 *  path.
 */
public class ExternalJavaFileScanner extends GenericClientSide
{
  private static final String WINDOWS_LIB_ENV = "PATH";
  private static final String SOLARIS_LIB_ENV = "LD_LIBRARY_PATH";
  private static final String LINUX_LIB_ENV = "LD_LIBRARY_PATH"; //same as solaris
  private static final String AIX_LIB_ENV = "LIBPATH";
  private static final String HP_LIB_ENV = "SHLIB_PATH";
  private static final String OSX_LIB_ENV1 = "DYLD_LIBRARY_PATH";
  private static final String OSX_LIB_ENV2 = "DYLD_FALLBACK_LIBRARY_PATH";

  private static final String[] WINDOWS_ENVS =
    new String[]
    {
      WINDOWS_LIB_ENV
    };
  private static final String[] SOLARIS_ENVS =
    new String[]
    {
      SOLARIS_LIB_ENV
    };
  private static final String[] LINUX_ENVS =
    new String[]
    {
      LINUX_LIB_ENV
    };
  private static final String[] AIX_ENVS =
    new String[]
    {
      AIX_LIB_ENV
    };
  private static final String[] HP_ENVS =
    new String[]
    {
      HP_LIB_ENV
    };
  /**
   * Both variables are checked, in this order.
   */
  private static final String[] OSX_ENVS =
    new String[]
    {
      OSX_LIB_ENV1, OSX_LIB_ENV2
    };

  //everything that, by default, we should be checking
  private static final String[] STANDARD_SYSPROPS = new String[]
  {
    "java.class.path",
    "java.ext.dirs",
    "sun.boot.class.path"
  };

  //anything we'd like to check for jar existence
  private static final String[] THIRDPARTY_SYSPROPS = new String[]
  {
    "java.class.path",
    "java.ext.dirs"
  };

  // class packages ignored when looking for conflicting classes in external jars
  private static final String[] IGNORE_PACKAGES = new String[]
  {
    "com.wm.distman",
    "org.apache.regexp",
    "ch.enterag.utils",
    "javax",
    "com.sun"
  };
  
  private IInstallerAccess installerAccess;
  private File javaHomeFile;
  private String javaHomeVersion;

  private HashArray externalJarHash;

  private ArrayList jvmProblemFileList;
 
  private byte[] buf;

  /** 
   * Create an external java file scanner
   */
  public ExternalJavaFileScanner(IInstallerAccess installerAccess)
  {
    this.installerAccess = installerAccess;
    // Fixed at construction; every path comparison and every warning uses this java.home.
    this.javaHomeFile = new File(System.getProperty("java.home"));
    // Scratch buffer reused by every inputStreamZipEntry call on this instance.
    this.buf = new byte[16384];
  }

  // == java file scanning ==
 
  /**
   * getExternalJarProblemFiles
   * @param detectPackages packages to detect (not used)
   * @param displayMessage display message on the first found problem
   * @return List of problem external java file paths (i.e., jars)
   */
  public List getExternalJarProblemFiles(String[] detectPackages, boolean displayMessage)
  {
    // detectPackages is ignored; IGNORE_PACKAGES alone decides what is skipped.
    return getExternalJarProblemFiles(displayMessage);
  }
   
  /**
   * getExternalJarProblemFiles
   * @return List of problem external java file paths (i.e., jars)
   */
  public List getExternalJarProblemFiles()
  {
    return getExternalJarProblemFiles(false);
  }
  
  /**
   * getExternalJarProblemFiles
   * @param displayMessage divorce recording warnings from displaying messages
   * @return List of problem external java file paths (i.e., jars)
   */
  public List getExternalJarProblemFiles(boolean displayMessage)
  {
    ClientLog.println("EJFS> getExternalJarProblemFiles");   
 
    // Jars are scanned once per instance; class path changes made after the first call are not
    // seen.
    if (externalJarHash == null)
      externalJarHash = scanExternalJars();

    InstallerClassLoader icl = DistMan.installerAccess.getInstallerClassLoader();
    ArrayList retList = new ArrayList();
 
    //the first problem found is reported last, the others are only logged
    String firstClassName = null;
    File firstProblemFile = null;

    //for each class in an external jar, check whether the installer class loader
    //loaded an entry with the same crc/size

    for (Iterator it = externalJarHash.iterator(); it.hasNext(); )
    {
      File jarFile = (File)it.next();
      List zipEntries = externalJarHash.get(jarFile);


      for (Iterator it2 = zipEntries.iterator(); it2.hasNext(); )
      {
        ZipEntry ze = (ZipEntry)it2.next();
        String name = ze.getName();

        if (!name.endsWith(".class"))
          continue;

        // Six is the length of ".class"; "com/x/A.class" becomes "com.x.A", with either slash
        // style turned into dots.
        String cName = name.substring(0, name.length()-6); //skip over ".class"
        cName = cName.replace('/', '.');
        cName = cName.replace('\\', '.');

        boolean ignore = false;
         
        // ignoring some packages
        for (int i = 0; i < IGNORE_PACKAGES.length; i++)
        {
          // This is a plain prefix test with no dot boundary, so "javax" also covers any package
          // whose name starts with those letters.
          if (cName.startsWith(IGNORE_PACKAGES[i]))
          {
            ignore = true;
            break;
          }
        }

        if (ignore)
          continue;

        // No loaded entries means there is nothing to compare for this class.
        List iclEntriesList = icl.getLoadedZipEntries(cName);

        if (iclEntriesList == null || iclEntriesList.size() == 0)
          continue;

        boolean match = false;
        for (Iterator it3 = iclEntriesList.iterator(); it3.hasNext(); )
        {
          ZipEntry iclZE = (ZipEntry)it3.next();
          if (iclZE.getCrc() == ze.getCrc() && iclZE.getSize() == ze.getSize())
          {
            match = true;
            break;
          }
        }

        //if we found an exact match to at least one entry in one classloader, move on
        if (match)
          continue;

        //otherwise, let's reload the file entry in memory and check crc/size

        InputStream is = (icl).getResourceAsStream(name);
        
        if (is == null)
          continue;

        ZipEntry loadedZE = null;
        try
        {
          // On an IOException loadedZE stays null, and the class is skipped below.
          loadedZE = DistManUtils.inputStreamZipEntry(cName, is, buf);
        }
        catch (IOException ioe)
        { }

        if (loadedZE == null)
          continue;

        // A match here means the installer class loader resolves this name to content with the
        // same crc and size as the external jar's entry, so the jar is reported as a problem.
        if (loadedZE.getCrc() == ze.getCrc() && loadedZE.getSize() == ze.getSize())
        {
          if (!retList.contains(jarFile))
            retList.add(jarFile);
          // Only the first conflict is held back so that it alone can be displayed after the loop;
          // every later one is only logged.
          if (firstClassName == null) //caching first one
          {
            firstClassName = cName;
            firstProblemFile = jarFile;
          }
          else //otherwise, warn
            recordWarning(null, null, name, jarFile, false);
        }
      }
    }

    if (firstClassName != null)
      recordWarning(null, null, firstClassName, firstProblemFile, displayMessage);

    return retList;
  }

  private HashArray scanExternalJars()
  {
    // Only the class path and extension dirs are read here; the boot class path is not scanned for
    // jars.
    HashArray retHash = new HashArray();

    for (int i = 0; i < THIRDPARTY_SYSPROPS.length; i++)
      scanExternalJars(retHash, THIRDPARTY_SYSPROPS[i]);

    return retHash;
  }

  private HashArray scanExternalJars(HashArray retHash, String sysProp)
  {
    List filesList = extractPathsFromSysProp(sysProp);

    for (Iterator it = filesList.iterator(); it.hasNext(); )
    {
      File scanFile = (File)it.next();
      List entriesList = DistManUtils.jarFileEntries(scanFile, true);

      for (Iterator it2 = entriesList.iterator(); it2.hasNext(); )
      {
        ZipEntry ze = (ZipEntry)it2.next();
        retHash.add(scanFile, ze); 
      }
    }
    return retHash;
  }
  
  // == java home scanning ==

  /**
   * scanForJVMProblems claims (T)rue if the jvm path points to the wrong java installation, F(alse) otherwise
   * @param displayMessage divorce recording warnings from displaying messages
   * @return true if there is a problem, false if no problem occurred or if we're on windows
   */
  public boolean scanForJVMProblems(boolean displayMessage)
  {
    // On Windows no check is made and no problem is ever reported.
    if (DistManUtils.isAnyWindows())
      return false;
    
    // linux variants
    else if (DistManUtils.isPlatform("LNX") ||
             DistManUtils.isPlatform("LNXAMD64") ||
             DistManUtils.isPlatform("LNXS390X"))
    {
      return scanForJVMProblems(LINUX_ENVS, STANDARD_SYSPROPS, displayMessage);
    }

    // sol variants
    else if (DistManUtils.isPlatform("SOL") ||
             DistManUtils.isPlatform("SOLAMD64"))
    {
      return scanForJVMProblems(SOLARIS_ENVS, STANDARD_SYSPROPS, displayMessage);
    }
    else if (DistManUtils.isPlatform("AIX"))
    {
      return scanForJVMProblems(AIX_ENVS, STANDARD_SYSPROPS, displayMessage);
    }
    else if (DistManUtils.isPlatform("HP11") ||
             DistManUtils.isPlatform("HP11IT"))
    {
      return scanForJVMProblems(HP_ENVS, STANDARD_SYSPROPS, displayMessage);
    }
    else if (DistManUtils.isPlatform("OSX"))
    {
      return scanForJVMProblems(OSX_ENVS, STANDARD_SYSPROPS, displayMessage);
    }
    else
      return false; //don't know and cant guess
  }

  private boolean scanForJVMProblems(String[] envvars, String[] sysProps, boolean displayMessage)
  {
    if (envvars != null)
    {
      for (int i = 0; i < envvars.length; i++)
      {
        List envList = extractPathsFromEnvVar(envvars[i]);
        // Variables are checked in array order, and the first one showing a problem ends the scan.
        if (scanForJVMProblems(envvars[i], null, envList, displayMessage))
          return true;
      }
    }

    // the system properties are not checked here

    return false;
  }

  private boolean scanForJVMProblems(String envvar, String sysProp, List pathList, boolean displayMessage)
  {
    File firstPathFile = null;
    boolean retVal = false;

    for (Iterator it = pathList.iterator(); it.hasNext(); )
    {
      File pathFile = (File)it.next();

      // don't check if file doesn't exist
      if (!pathFile.exists())
        continue;

      ClientLog.println(new String[] {"EJFS> scanForJVMProblems ",pathFile.getAbsolutePath()});
      
      // nulls are returned if no decisions can be reached
      Boolean wrongJavaBool = pathWrongJava(pathFile, this.javaHomeFile);
     
      // Inconclusive entries neither clear nor raise a problem.
      if (wrongJavaBool == null)
        continue;

      // The first conclusive entry decides: if it resolves to the current java, no problem is
      // reported for this variable.
      if (retVal == false && wrongJavaBool == false)
        return false;

      retVal = true;

      //caching first path considered
      if (firstPathFile == null)
        firstPathFile = pathFile;
      else
        recordWarning(envvar, sysProp, null, pathFile, false);
    }
   
    if (displayMessage && firstPathFile != null)
      recordWarning(envvar, sysProp, null, firstPathFile, displayMessage);
    
    return retVal;
  }

  private Boolean pathWrongJava(File scanPath, File javaPath)
  {
    // On Windows only entries whose last name is "bin" are examined.
    if (DistManUtils.isAnyWindows() && !"bin".equals(scanPath.getName()))
      return null;
 
    File parentPathFile = null;

    // Walks from the path entry up toward the root, testing each level for "<dir>/bin/java". For
    // /j/jre/lib/sparc it tries /j/jre/lib/sparc/bin/java, then /j/jre/lib/bin/java, then
    // /j/jre/bin/java.
    for (; scanPath != null && scanPath.exists(); scanPath = scanPath.getParentFile())
    {
      // construct java file path and check if we got a match to a java executable
      // using the current java version
      StringBuffer sb = new StringBuffer(scanPath.getAbsolutePath());
      sb.append(File.separator);
      sb.append("bin");
      sb.append(File.separator);

      if (DistManUtils.isAnyWindows())
        sb.append("java.exe");
      else
        sb.append("java");
      
      parentPathFile = new File(sb.toString());

      ClientLog.println(new String[] {
        "EJFS> pathWrongJava, check: ",parentPathFile.getAbsolutePath(),
        " vs. java dir of ",javaPath.getAbsolutePath()
      });

      // matched the file, checked parent directory, returning immediately on match/check
      if (parentPathFile.exists() &&  scanPath.equals(javaPath))
      {
        ClientLog.println("EJFS> found the proper Java directory");
        return new Boolean(false);
      }

      // found a java executable under another directory, check its version
      if (parentPathFile.exists())
        break;
    }

    // exhausted search

    // cannot check java version, returning null (inconclusive)
    if (scanPath == null || !scanPath.exists())
      return null;

    String myVersion, version;

    myVersion = System.getProperty("java.version");
    version = DistManUtils.javaVersion(parentPathFile);

    // we have something but it could not be parsed, give up
    if (version == null)
      return null;

    String[] myVersions = DistManUtils.extractVersionStrings(myVersion);
    String[] versions = DistManUtils.extractVersionStrings(version);
    
    // no mismatch on major/minor
    if (myVersions[0].equals(versions[0]) && myVersions[1].equals(versions[1]))
    {
      ClientLog.println(new String[] {
        "EJFS> java version maj.min match ",myVersion," == ",version
      });

      return new Boolean(false);
    }

    // version mismatch, the path points to a different java
    ClientLog.println(new String[] {
      "EJFS> wrong java path: ", parentPathFile.getAbsolutePath()
    });

    ClientLog.println(new String[] {
      "EJFS> java version mismatch ",myVersion," != ",version
    });
    
    return new Boolean(true);
  }

  // == Low-level methods ==

  private List pathToFileList(String path)
  {
    ArrayList retList = new ArrayList();

    if (path == null)
      return retList;

    // path.separator is ":" or ";", neither of which is special in a regex, so split treats it
    // literally.
    String[] paths = path.split(System.getProperty("path.separator"));

    if (paths == null)
      return retList;

    for (int i = 0; i < paths.length; i++)
    {
      String wildCardDir = null;
      
      // An empty entry comes from adjacent separators or a leading separator, as in "a::b".
      if (paths[i].equals("")) //empty entries are permitted
        continue;
      
      // A lone "*" expands in the current working directory.
      if (paths[i].equals("*"))
        wildCardDir = System.getProperty("user.dir");
      else if (paths[i].endsWith("*"))
        wildCardDir = paths[i].substring(0, paths[i].length()-2);

      if (wildCardDir == null)
        retList.add(new File(paths[i]));
      else
      {
        //implement wildcard expansion logic
        File wildCardFile = new File(wildCardDir);
        if (wildCardFile.exists() && wildCardFile.canRead())
        {
          File[] jarFiles = wildCardFile.listFiles();
          // listFiles returns null on an I/O error; the entry then adds nothing.
          if (jarFiles != null)
          {
            for (int j = 0; j < jarFiles.length; j++)
            {
              if (jarFiles[j].canRead())
              {
                String fileName = jarFiles[j].getName();
                // Expansion is one level deep and keeps only names ending in ".jar" or ".JAR".
                if (fileName.endsWith(".jar") || fileName.endsWith(".JAR"))
                {
                  ClientLog.println(new String[] {"EJFS> add wildcard file ",fileName});
                  retList.add(jarFiles[j]);
                }
              }
            }
          }
        }
      }
    }
  
    return retList;
  }

  private List extractPathsFromSysProp(String sysProp)
  {
    return pathToFileList(System.getProperty(sysProp));
  }

  private List extractPathsFromEnvVar(String envvar)
  {
    String env = System.getenv(envvar);
    ClientLog.println(new String[] {"EJFS> extract path from ", envvar, ": ",env});
    return pathToFileList(env);
  }

  private void recordWarning(String envvar, String sysProp, String javaClass, File theFile, boolean displayMessage)
  {
    if (javaClass != null)
      ClientLog.warning("EJFS> warning: java class ",javaClass,
        " was found in file ",theFile.getAbsolutePath(),
        " which may conflict with the classes the ",
        "installer tries to load up ");
    else
      ClientLog.warning("EJFS> warning: ",(envvar != null ? "environment variable ":"system property "),
        (envvar != null ? envvar:sysProp),
        " lists file ",theFile.getAbsolutePath(),
        " which is under a different version of java",
        " than we are running under ", this.javaHomeFile.getAbsolutePath(), ".");

    // The warning is logged before this point whether or not a message is displayed.
    if (!displayMessage)
      return;

    //platform-specific resource key describing the library path variable
    String envKey = "ExternalJavaFileScanner.defaultEnv";

    if (DistManUtils.isAnyWindows())
      envKey = "ExternalJavaFileScanner.windowsEnv";
    else if (DistManUtils.isPlatform("LNX") ||
             DistManUtils.isPlatform("LNXAMD64") ||
             DistManUtils.isPlatform("LNXS390X"))
    {
      envKey = "ExternalJavaFileScanner.linuxEnv";
    }
    else if (DistManUtils.isPlatform("SOL") ||
             DistManUtils.isPlatform("SOLAMD64"))
    {
      envKey = "ExternalJavaFileScanner.solarisEnv";
    }
    else if (DistManUtils.isPlatform("AIX"))
      envKey = "ExternalJavaFileScanner.aixEnv";
    else if (DistManUtils.isPlatform("HP11") ||
             DistManUtils.isPlatform("HP11IT"))
    {
      envKey = "ExternalJavaFileScanner.hpEnv";
    }
    else if (DistManUtils.isPlatform("OSX"))
      envKey = "ExternalJavaFileScanner.osxEnv";

    String envMsg = msg(envKey);
    String msg = null;

    if (javaClass != null)
    {
      // The wording depends on whether the run installs or uninstalls.
      msg =
        msg(
          (installerAccess.isInstaller()) ?
            "ExternalJavaFileScanner.installJarWarningText" : "ExternalJavaFileScanner.uninstallJarWarningText",
            javaClass,theFile.getAbsolutePath(),envMsg);
    }
    else
    {
      msg =
        msg(
          (installerAccess.isInstaller()) ?
            "ExternalJavaFileScanner.installWarningText" : "ExternalJavaFileScanner.uninstallWarningText",
            javaHomeFile.getAbsolutePath(), envMsg);
    }

    DistManGUIUtils.displayWarning(msg);
  }
}
