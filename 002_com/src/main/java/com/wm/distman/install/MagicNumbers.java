/*
 * Decides whether a file looks executable by comparing its first 32 bytes with lists of hex
 * prefixes kept per platform, and can walk directory trees to report on or set the execute
 * permission. The constructor builds each platform list by putting the shared script prefixes in
 * front of that platform's binary prefixes. isExecutable(File) loads the leading bytes into the
 * shared buffer through readBytes. It then picks the list for fakePlatform when that is set and
 * recognised, otherwise for the running platform, and falls back to defaultExecutable. main parses
 * the arguments and hands each directory to the recursive scanExecutables, which also counts files
 * in scanCount.
 */
package com.wm.distman.install;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MagicNumbers {
  /**
   * Number of leading bytes read and compared; it equals the size of buf, so no prefix can match
   * if it is longer than 32 bytes (64 hex characters).
   */
  private final int MAGIC_BYTES = 32;
  /**
   * Counts the non-empty files this instance has examined across all scans; it is used only to
   * print progress on every 1000th file.
   */
  private int scanCount = 0;
  /**
   * Checked with a plain startsWith on absolute paths, so any directory whose path begins with
   * these characters is not descended into, e.g. /home2 as well as /home/x.
   */
  private final String[] SKIP_DIRS = { "/home", "/net", "/active", "/proc", "/sys", "/usr/bin/X11" };
  
  /**
   * Each entry is a string of two-digit hex byte values compared from the first byte onward;
   * initMnArrays puts these ahead of every platform's binary list.
   */
  private final String[] MN_ALL_SCRIPTS = { "23", "2020", "0a" };
  
  private final String[] MN_LNX32_BIN = { "7f454c46", "4d5a90" };
  /**
   * Filled by initMnArrays from MN_ALL_SCRIPTS followed by MN_LNX32_BIN; each later non-final MN_
   * field pairs with the _BIN field above it in the same way.
   */
  private String[] MN_LNX32;
  private final String[] MN_LNXAMD64_BIN = { "7f454c46" };
  private String[] MN_LNXAMD64;
  private final String[] MN_MACOSX_BIN = { "cafebabe", "cffaedfe07", "cefaedfe07" };
  private String[] MN_MACOSX;
  private final String[] MN_SOLAMD64_BIN = { "7f454c46" };
  private String[] MN_SOLAMD64;
  private final String[] MN_AIX_BIN = {"01df", "01f7"};
  private String[] MN_AIX;
  private final String[] MN_AS400_BIN = {"01df", "01f7"};
  private String[] MN_AS400;
  private final String[] MN_HP11_BIN = {"021001","021401","020b01","7f454c46"};
  private String[] MN_HP11;
  private final String[] MN_HP11IT_BIN = {"7f454c460102010101","7f454c460202010101","02100108051240","0210010e051240","02140107051240","02140108051240","0214010e051240","020b010e051240"};
  private String[] MN_HP11IT;
  private final String[] MN_LNXS390X_BIN = { "7f454c46010201", "7f454c46020201", "4d5a90" };
  private String[] MN_LNXS390X;
  private final String[] MN_SOL_BIN = { "7f454c46010201", "7f454c46020201" };
  private String[] MN_SOL;
  
  /**
   * Shared by every readBytes call and returned as-is, so each read overwrites the bytes an
   * earlier caller was given.
   */
  private byte[] buf = new byte[32];
  private boolean defaultExecutable = true;
  /**
   * Static, so a value set by main through -fakePlatform applies to every instance in the process.
   */
  private static String fakePlatform = null;

  public MagicNumbers() {
    // Must run before any isExecutable call, because the combined MN_ arrays stay null until it
    // does.
    initMnArrays();
  }
  
  private void initMnArrays() {
    MN_LNX32 = concatArrays(MN_ALL_SCRIPTS, MN_LNX32_BIN);
    MN_LNXAMD64 = concatArrays(MN_ALL_SCRIPTS, MN_LNXAMD64_BIN);
    MN_MACOSX = concatArrays(MN_ALL_SCRIPTS, MN_MACOSX_BIN);
    MN_SOLAMD64 = concatArrays(MN_ALL_SCRIPTS, MN_SOLAMD64_BIN);
    MN_AS400 = concatArrays(MN_ALL_SCRIPTS, MN_AS400_BIN);
    MN_AIX = concatArrays(MN_ALL_SCRIPTS, MN_AIX_BIN);
    MN_HP11IT = concatArrays(MN_ALL_SCRIPTS, MN_HP11IT_BIN);
    MN_HP11 = concatArrays(MN_ALL_SCRIPTS, MN_HP11_BIN);
    MN_LNXS390X = concatArrays(MN_ALL_SCRIPTS, MN_LNXS390X_BIN);
    MN_SOL = concatArrays(MN_ALL_SCRIPTS, MN_SOL_BIN);
  }

  /**
   * copyOf yields an array of the first array's runtime type sized for both inputs, and arraycopy
   * fills the tail, e.g. the three script entries plus one binary entry give four entries with the
   * binary one at index 3.
   */
  private static <T> T[] concatArrays(T[] anArray1, T[] anArray2) {
    T[] result = Arrays.copyOf(anArray1, anArray1.length + anArray2.length);
    System.arraycopy(anArray2, 0, result, anArray1.length, anArray2.length);
    return result;
  }
  
  /**
   * The first test that matches wins, so the order of the branches matters. A fakePlatform that
   * none of the tests recognise falls through to the checks on the real platform, and
   * defaultExecutable is returned only when no platform test matches.
   */
  private boolean isExecutable(byte[] byteArray) {
    if (fakePlatform != null) {
      if (DistManUtils.isAS400(fakePlatform)) {
        return isExecutable(byteArray, MN_AS400);
      } else if (DistManUtils.isAIX(fakePlatform)) {
        return isExecutable(byteArray, MN_AIX);
      } else if (DistManUtils.isHPUX(fakePlatform)) {
        return isExecutable(byteArray, MN_HP11);
      } else if (DistManUtils.isHPUXIT(fakePlatform)) {
        return isExecutable(byteArray, MN_HP11IT);
      } else if (DistManUtils.isLinux(fakePlatform)) {
        return isExecutable(byteArray, MN_LNX32);
      } else if (DistManUtils.isLinuxAMD64(fakePlatform)) {
        return isExecutable(byteArray, MN_LNXAMD64);
      } else if (DistManUtils.isLinuxS390X(fakePlatform)) {
        return isExecutable(byteArray, MN_LNXS390X);
      } else if (DistManUtils.isMacOSX(fakePlatform)) {
        return isExecutable(byteArray, MN_MACOSX);
      } else if (DistManUtils.isSolaris(fakePlatform)) {
        return isExecutable(byteArray, MN_SOL);
      } else if (DistManUtils.isSolarisAMD64(fakePlatform)) {
        return isExecutable(byteArray, MN_SOLAMD64);
      }
    }
    if (DistManUtils.isAS400()) {
      return isExecutable(byteArray, MN_AS400);
    } else if (DistManUtils.isAIX()) {
      return isExecutable(byteArray, MN_AIX);
    } else if (DistManUtils.isHPUX()) {
      return isExecutable(byteArray, MN_HP11);
    } else if (DistManUtils.isHPUXIT()) {
      return isExecutable(byteArray, MN_HP11IT);
    } else if (DistManUtils.isLinux()) {
      return isExecutable(byteArray, MN_LNX32);
    } else if (DistManUtils.isLinuxAMD64()) {
      return isExecutable(byteArray, MN_LNXAMD64);
    } else if (DistManUtils.isLinuxS390X()) {
      return isExecutable(byteArray, MN_LNXS390X);
    } else if (DistManUtils.isMacOSX()) {
      return isExecutable(byteArray, MN_MACOSX);
    } else if (DistManUtils.isSolaris()) {
      return isExecutable(byteArray, MN_SOL);
    } else if (DistManUtils.isSolarisAMD64()) {
      return isExecutable(byteArray, MN_SOLAMD64);
    }
    return defaultExecutable;
  }

  public void setDefaultExecutable(boolean value) {
    this.defaultExecutable = value;
  }
  
  public boolean getDefaultExecutable() {
    return this.defaultExecutable;
  }

  /**
   * A pattern matches only when every hex pair equals the byte at the same position; the byte is
   * masked to 0..255 because Java bytes are signed, e.g. 0xfe is read as -2 and masked back to
   * 254. Patterns must be non-empty, have an even length and hold valid hex, or they never match
   * or throw while being parsed.
   */
  private boolean isExecutable(byte[] byteArray, String[] mnArray) {
    for (int i = 0; i < mnArray.length; i++) {
      boolean match = false;
      for (int j = 0; j < mnArray[i].length() && j/2 < byteArray.length; j += 2) {
        int byteInt = ((int)byteArray[j/2]) & 0x000000FF;
        int mnInt = Integer.parseInt(mnArray[i].substring(j, j+2), 16);
        if (byteInt != mnInt) break;
        // The match flag is set only after the final pair has been compared, so running out of
        // bytes early leaves it false.
        if (j+2 >= mnArray[i].length()) {
          match = true;
          break;
        }
      }
      if (match) return true;
    }
    return false;
  }

  /**
   * read may return fewer bytes than asked, so this loops, asking each time only for the remainder
   * up to MAGIC_BYTES, until 32 bytes are in or the stream ends.
   */
  public byte[] readBytes(File file) throws IOException {
    int bytesRead = 0;
    int bytesTotal = 0;
    FileInputStream fis = new FileInputStream(file);
    while ((bytesRead = fis.read(buf, bytesTotal, MAGIC_BYTES - bytesTotal)) != -1) {
      bytesTotal += bytesRead;
      if (bytesTotal >= MAGIC_BYTES) break;
    }
    fis.close();
    // Zero-fills the tail so a short file does not inherit bytes from the previous file, e.g. a
    // 10-byte file leaves positions 10..31 as 0.
    for (int i = bytesTotal; i < MAGIC_BYTES; i++) buf[i] = (byte)0;
    return buf;
  }
  
  /**
   * A null path, a non-regular file or an unreadable file gives false without opening it; an
   * IOException from reading reaches the caller.
   */
  public boolean isExecutable(File file) throws IOException {
    if (file == null) return false;
    if (!file.isFile()) return false;
    if (!file.canRead()) return false;
    boolean isExec = isExecutable(readBytes(file));
    return isExec;
  }
  
  /**
   * Depth-first walk; listFiles returns null for a directory it cannot list, and that directory is
   * then skipped silently.
   */
  private void scanExecutables(File dir, boolean setExec) throws IOException {
    if (!dir.isDirectory()) return;
    File[] children = dir.listFiles();
    if (children == null) return;
    for (int i = 0; i < children.length; i++) {
      File file = children[i];
      if (!file.canRead()) continue;
      if (file.isDirectory()) {
        String absPath = file.getAbsolutePath();
        boolean skipDir = false;
        for (int j = 0; j < SKIP_DIRS.length; j++) {
          if (absPath.startsWith(SKIP_DIRS[j])) {
            skipDir = true;
            break;
          }
        }
        if (!skipDir) scanExecutables(file, setExec);
      } else {
        // Empty files are neither tested nor counted in scanCount.
        if (file.length() == 0) continue;
        scanCount++;
        if (scanCount % 1000 == 0) System.out.println("Scanning " + file.getAbsolutePath());
        boolean mnExec = isExecutable(file);
        // canExecute reports the OS permission for the current user, which is compared with the
        // byte-based result.
        boolean osExec = file.canExecute();
        if (setExec && mnExec && !osExec) {
          // The false ownerOnly argument sets the execute bit for all users, not only the owner.
          file.setExecutable(true, false);
          System.out.print("chmod +x ");
          System.out.println(file.getAbsolutePath());
        } else if (!setExec && mnExec != osExec && osExec) {
          byte[] byteArray = readBytes(file);
          System.out.print("FILE: " + file.getAbsolutePath() + " OS: " + osExec + " MN: " + mnExec + " BYTES:");
          for (int j = 0; j < byteArray.length; j++) {
            // The hex dump stops at the first zero byte, so padding and real zero bytes both end
            // it, e.g. bytes 0a 41 00 print as " 0a 41".
            if (byteArray[j] == 0) break;
            System.out.print(" ");
            System.out.print(String.format("%02x", byteArray[j]));
          }
          System.out.println("");
        }
      }
    }
  }
  
  /**
   * Arguments are -chmod, -fakePlatform followed by a name, or a directory; with no directories
   * the working directory from user.dir is scanned. defaultExecutable is false here, so files on
   * an unrecognised platform never count as executable.
   */
  public static void main(String[] argv) {
    MagicNumbers mn = new MagicNumbers();
    mn.setDefaultExecutable(false);
    File[] dirs = null;
    boolean chmod = false;
    if (argv != null && argv.length > 0) {
      List<File> dirList = new ArrayList<File>();
      for (int i = 0; i < argv.length; i++) {
        if (argv[i].equals("-chmod")) chmod = true;
        else if (argv[i].equals("-fakePlatform")) {
          // the platform value is consumed here and not treated as a directory
          fakePlatform = argv[++i];
        } else dirList.add(new File(argv[i]));
      }
      if (dirList.size() > 0) dirs = dirList.toArray(new File[0]);
    }
    if (dirs == null) {
      dirs = new File[1];
      dirs[0] = new File(System.getProperty("user.dir"));
    }
    for (int i = 0; i < dirs.length; i++) {
      try {
        mn.scanExecutables(dirs[i], chmod);
      } catch (IOException ioe) {
        System.out.println("IOEXCEPTION: " + ioe.toString());
      }
    }
  }
}
