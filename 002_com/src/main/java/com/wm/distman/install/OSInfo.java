package com.wm.distman.install;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Retrieves extra OS Information
 */
public class OSInfo {
  /**
   * max size of the platform info string and of the command output read
   */
  private final int MAX_SIZE = 2048;

  /**
   * Order sets priority: each name is tried in turn against the whole /etc listing, so os-release
   * wins over any later name whatever order the directory lists them in.
   */
  private String[] linuxEtc = {
      "os-release",
      "redhat-release",
      "SuSE-release",
      "redhat_version",
      "sles-release",
      "centos-release",
      "annvix-release",
      "arch-release" ,
      "arklinux-release" ,
      "aurox-release" ,
      "blackcat-release" ,
      "cobalt-release" ,
      "conectiva-release" ,
      "debian_version" ,
      "debian_release" ,
      "fedora-release" ,
      "gentoo-release" ,
      "immunix-release" ,
      "knoppix_version" ,
      "lfs-release" ,
      "linuxppc-release" ,
      "mandrake-release" ,
      "mandriva-release" ,
      "mandrake-release" ,
      "mandrakelinux-release" ,
      "mklinux-release" ,
      "nld-release" ,
      "pld-release" ,
      "slackware-version" ,
      "slackware-release" ,
      "e-smith-release" ,
      "novell-release" ,
      "tinysofa-release" ,
      "turbolinux-release" ,
      "lsb-release" ,
      "ultrapenguin-release" ,
      "UnitedLinux-release",
      "va-release" ,
      "yellowdog-release",
  };

  /**
   * Cache for getMoreInfo; once set non-null it is returned without running commands or reading
   * files again. A null result is not cached and is recomputed on every call.
   */
  private String platformInfo = null;

  /**
   * the DistManUtils.pkgString().
   */
  private String platform = null;


  public OSInfo () {
    this.platform = DistManUtils.pkgString();
  }

  /**
   * Return the platformInfo which is the original platform string
   * followed by a semi colon and additional information about the OS.
   * The combined string is truncated to MAX_SIZE characters.
   * @return - the combined platform information string
   */
  public String getPlatformInfoString() {
    // getMoreInfo dereferences platform, so a null platform has to stop here.
    if (platform == null) {
      return null;
    }

    platformInfo = getMoreInfo();

    if (platformInfo == null) {
      return platform;
    }

    StringBuffer sb = new StringBuffer();
    sb.append(platform).append(";").append(platformInfo);
    // Only the combined string is capped, e.g. "LNX" + ";" + 2100 characters of info is 2104
    // characters, cut to the first 2048.
    if (sb.length() > MAX_SIZE ) {
      return sb.substring(0, MAX_SIZE);
    }

    return sb.toString();


  }

  /**
   * Return a string that contains more information about the platform
   * of the install machine.
   * @return description or null
   */
  public String getMoreInfo() {

    if (platformInfo != null) {
      return platformInfo;
    }

    String moreInfo = null;

    // Codes not listed here leave moreInfo null, so the result is null.
    if ((platform.equals("WNT")) || (platform.equals("W64")) ||
        (platform.equals("W32"))) {
      moreInfo = windowsInfo();
    } else if ((platform.equals("SOL")) || (platform.equals("SOLAMD64"))) {
      moreInfo = unameInfo("-srp");
    } else if (platform.equals("AIX")) {
      moreInfo = unameInfo("-svp");
    } else if ((platform.equals("HP11")) || (platform.equals("HP11IT"))) {
      moreInfo = unameInfo("-smr");
    } else if (platform.equals("OSX")) {
      moreInfo = unameInfo("-srp");      
    } else if (platform.equals("AS400")) {
      moreInfo = unameInfo("-svp");
    } else if ((platform.equals("LNX")) || (platform.equals("LNXAMD64")) ||
               (platform.equals("LNXS390X"))) {
      debug("OSI> get linuxReleaseInfo");
      moreInfo = linuxReleaseInfo();
      if (moreInfo == null) {
        // try uname
        return unameInfo("-srp");
      }
    }

    // will be null unless one of the above if got a value
    if (moreInfo == null) {
      debug("OSI> could not determine OS info, just return platform string");
      return null;
    }

    // replace any new lines with a ' ' so the result is a single line
    moreInfo = replaceNewLines(moreInfo);

    // Replace any '=' signs with '-' signs so the string cannot be
    // mistaken for key=value pairs.
    moreInfo = moreInfo.replaceAll("=", "-");

    // similary for semicolon: replace with colon so it cannot be mistaken
    // for a pair separator
    moreInfo = moreInfo.replaceAll(";", ":");

    // tabs and multiple spaces are converted to one space character
    moreInfo = moreInfo.replaceAll("\\s+"," ");

    moreInfo = moreInfo.trim();

    return moreInfo;
  }

  /**
   * Run the uname command with the given flags and return the output
   * @param flags  the flags passed to uname
   * @return  the output of running uname with the specified flags
   */
  private String unameInfo(String flags) {

    String [] command = null;

    // look for uname in /bin or /usr/bin
    String unameLocs[] = {"/bin/uname", "/usr/bin/uname"};

    String retStr = null;
    // The first existing path wins; with neither present there is no info and null is returned.
    for (int i = 0; i < unameLocs.length; i++) {
      File uname = new File(unameLocs[i]);
      if (uname.exists()) {
        retStr = unameLocs[i];
        break;
      }
    }
    if (retStr == null) {
      return null;
    }

    // The flags go as one argument, e.g. "-srp", with no shell in between.
    command = new String[] {retStr, flags};

    return execCommand(command);

  } // unameInfo


  /**
   * For windows we run the command
   *     WMIC OS GET CAPTION,VERSION
   * @return  the stdout output
   */
  private String windowsInfo() {
    // WMIC is run through CMD.EXE /C rather than started directly.
    String[] command = {"CMD.EXE", "/C", "WMIC", "OS", "GET",
                        "CAPTION,VERSION"};

    String windowsInfo = execCommand(command);

    String procIdent = DistManUtils.getWindowsProcArch();
    String procArch = DistManUtils.getWindowsEnvVarVal("PROCESSOR_ARCHITECTURE");

    // checking for null strings
    StringBuffer sb = null;
    // Parts are joined as procIdent, procArch, WMIC output, with a space only between parts that
    // are present; if all three are null the result is null.
    if (procIdent != null) {
      sb =new StringBuffer();
      sb.append(procIdent);
    }
    if (procArch != null) {
      if (sb == null) {
        sb =new StringBuffer();
      } else {
        sb.append(" ");
      }
      sb.append(procArch);
    }
    if (windowsInfo != null) {
      if (sb ==null) {
        sb =new StringBuffer();
      } else {
        sb.append(" ");
      }
      // Removes the column header words from the WMIC output; only their first occurrence, which
      // is the header line.
      windowsInfo = windowsInfo.replaceFirst("Caption", "");
      windowsInfo = windowsInfo.replaceFirst("Version", "");
      sb.append(windowsInfo);
    }
    if (sb == null) {
      return null;
    }

    return sb.toString();

  } // windowsInfo

  /**
   * Execute the given command and return the stdout
   * @param command  the array of parts of the command to run.
   * @return stdout of command or null if the command failed to run
   */
  private String execCommand(String[] command) {

    Object[] retVal = null;
    try {
      retVal = DistManUtils.execCommand(command, null, true, MAX_SIZE, MAX_SIZE);
    } catch (IOException ioe) {
      debug("OSI> errors running command: ", ioe.toString());
    } catch (InterruptedException ie) {
      debug("OSI> errors running command: ", ie.toString());
    }

    if (retVal == null) {
      debug("OSI> could not run command no additional OS info");
      return null;
    }

    // Element 2 is read as the exit code and element 0 as stdout; any non-zero exit gives null
    // even if output was produced.
    Integer retCode = (Integer) retVal[2];
    if (retCode.intValue() != 0) {
      return null;
    }

    return (String) retVal[0];
  } // execCommand


  /**
   * for linux look for the files /etc/*-release
   * search for one of the files in linuxEtc[] and return the contents
   * @return description or null if not found or something goes wrong
   */
  private String linuxReleaseInfo() {

    File etcDir = new File("/etc");

    // listFiles returns null when /etc is not a readable directory.
    File[] etcFiles = etcDir.listFiles();

    if (etcFiles == null) {
      debug("OSI> could not read /etc");
      return null;
    }

    File releaseFile = null;

    // try using the items in the linuxEtc array to find a
    // *-release file
    for (int i = 0; i < linuxEtc.length && releaseFile == null; i++) {
      for (int j = 0; j < etcFiles.length; j++) {
        File etcFile = etcFiles[j];

        if (etcFile.getName().equals(linuxEtc[i]) && etcFile.canRead() &&
            etcFile.isFile()) {
          debug("OSI> release file with info in it is ", etcFile.getAbsolutePath());
          releaseFile = etcFile;
          break;
        }
      }
    }
    // if still not a release file found look for any *-release or *-version
    // file that is a file
    if (releaseFile == null) {
      // Directory listing order is not guaranteed, so with several matches which one is used can
      // differ between systems.
      for (int i = 0; i < etcFiles.length; i++) {
        File etcFile = etcFiles[i];

        if ((etcFile.getName().endsWith("-release") ||
             etcFile.getName().endsWith("_release") ||
             etcFile.getName().endsWith("-version") ||
             etcFile.getName().endsWith("_version")) &&
            etcFile.canRead() && etcFile.isFile()) {
          debug("OSI> alternate release file with info in it is ",
                etcFile.getAbsolutePath());
          releaseFile = etcFile;
          break;
        }
      }
    }

    if (releaseFile == null) {
      debug("OSI> could not find /etc/*-release file");
      return null;
    }

    int fileSize = 0;
    StringBuffer sb = new StringBuffer();
    BufferedReader bR = null;
    try {
      bR = new BufferedReader(new FileReader(releaseFile));

      String line = null;
      // Lines are joined with single spaces. fileSize counts line characters only, and reading
      // stops after the line that passes MAX_SIZE, so the text can run past MAX_SIZE by up to one
      // line.
      while ((line = bR.readLine()) != null) {
        if (fileSize > 0) {
          sb.append(" ");
        }
        sb.append(line);
        fileSize += line.length();
        if (fileSize > MAX_SIZE) {
          // no need to read in more if more than MAX_SIZE
          break;
        }
      }
      bR.close();
    } catch (IOException ioe) {
      debug("OSI> cannot read ", releaseFile.getAbsolutePath(), " : ",
            ioe.toString());
      // Returning null makes getMoreInfo fall back to uname.
      return null;
    }

    return sb.toString();


  } // linuxReleaseInfo

  /**
   * Replace the new line characters in inString with a space
   * @param inString  string to replace new lines in. will accept a null value
   * @return - inString with the new lines replace or null
   *           if inString is null
   */
  private String replaceNewLines(String inString) {
    if (inString == null) {
      return null;
    }
    // \r\n is matched before \r and \n so a CRLF pair becomes one space, not two.
    return inString.replaceAll("\\r\\n|\\r|\\n", " ");
  }


  private void debug(String... messages) {
    ClientLog.println(messages);
  }

} // OSInfo
