package com.wm.distman.install;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.filechooser.FileSystemView;

public class DistManUtils {

  /*
   * Static class to provide utility functions.
   */

  static ResourceBundle resourceBundle = null;

  private static Object[] downloadList = null;

  public static ImageIcon loadImage(ClassLoader classLoader, String imagePath) {
    InputStream imageStream = null;

    try {
      imageStream = classLoader.getResourceAsStream(imagePath);

      if (imageStream == null) {
        imageStream = DistManUtils.class.getResourceAsStream(imagePath);
      }

      if (imageStream == null) {
        readingImageError(imagePath);
      }

      byte[] buffer = new byte[16384];
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      int streamBytesRead;

      while ((streamBytesRead = imageStream.read(buffer, 0, buffer.length))
        > -1) {
        baos.write(buffer, 0, streamBytesRead);
      }

      // --- Close the stream.
      imageStream.close();

      imageStream = null;

      return new ImageIcon(baos.toByteArray());
    } catch (IOException e) {
      // --- Anything at all happens, abort.
      DebugLog.println(
        0,
        "Can't read " + imagePath + ":" + e.getMessage());
      readingImageError(imagePath);

      return null;
    } finally {
      safeClose(imageStream);
    }
  }

  public static ImageIcon loadImage(
    ClassLoader classLoader,
    InputStream in,
    String imagePath) {
    InputStream imageStream = in;

    try {
      imageStream = classLoader.getResourceAsStream(imagePath);

      if (imageStream == null) {
        imageStream = DistManUtils.class.getResourceAsStream(imagePath);
      }

      if (imageStream == null) {
        readingImageError(imagePath);
      }

      byte[] buffer = new byte[16384];
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      int streamBytesRead;

      while ((streamBytesRead = imageStream.read(buffer, 0, buffer.length))
        > -1) {
        baos.write(buffer, 0, streamBytesRead);
      }

      // --- Close the stream.
      imageStream.close();

      imageStream = null;

      return new ImageIcon(baos.toByteArray());
    } catch (IOException e) {
      // --- Anything at all happens, abort.
      DebugLog.println(
        0,
        "Can't read " + imagePath + ":" + e.getMessage());
      readingImageError(imagePath);

      return null;
    } finally {
      safeClose(imageStream);
    }
  }

  protected static void readingImageError(String imagePath) {
    DistManGUIUtils.readingImageError(imagePath);
    Cleanup.exit(1);
  }

  public static byte[] loadResource(ClassLoader classLoader, String path) {
    String defaultMsg =
      msg(
        resourceBundle,
        "DistManUtils.ResourceNotFoundDefaultMessage",
        path);

    ByteArrayOutputStream baos = null;
    InputStream resourceStream = null;
    try {
      resourceStream = classLoader.getResourceAsStream(path);

      if (resourceStream == null) {
        DebugLog.println("DMU> WARNING: loadResource (" + path + ")");
        DebugLog.println("DMU> refers to a resource that does not exist.");
        DebugLog.println(
          "DMU> If called from a resource bundle, this could");
        DebugLog.println("DMU> invalidate the resource bundle!");
        // A stack trace so we can see who is calling us.
        Cleanup.printStackTrace("DMU> ");

        return defaultMsg.getBytes();      
      }

      byte[] bin = new byte[16384];
      baos = new ByteArrayOutputStream();

      int streamBytesRead;

      while ((streamBytesRead = resourceStream.read(bin, 0, 16384)) > -1) {
        baos.write(bin, 0, streamBytesRead);
      }

      resourceStream.close();
      resourceStream = null;
    } catch (IOException io) {
      DebugLog.println(
        "DMU> WARNING: loadResource ("
          + path
          + ")\nDMU> generated an IOException: "
          + io
          + "\nDMU> If called from a resource bundle, this could invalidate the resource bundle!");

      // A stack trace so we can see who is calling us.
      Cleanup.printStackTrace("DMU> ");

      return defaultMsg.getBytes();
    } finally {
      safeClose(resourceStream);
    }

    if (baos != null) {
      return baos.toByteArray();
    } else {
      DebugLog.println(
        "DMU> WARNING: loadResource ("
          + path
          + ")\nDMU> refers to a resource that does not exist.\nDMU> If called from a resource bundle, this could invalidate the resource bundle!");

      Cleanup.printStackTrace("DMU> ");
      return defaultMsg.getBytes();
    }
  }

  public static boolean versionMatch(String expr, String compareVersion) {
    DebugLog.println("DMU> versionMatch: " + expr + " vs. " + compareVersion);
    if ((expr == null)
      || (expr.equals(""))
      || (compareVersion == null)
      || (compareVersion.equals(""))) {
      DebugLog.println("DMU> version match is false");
      return false;
    }

    int findAnd = expr.indexOf("&&");
    if (findAnd != -1) {
      boolean tmpVal1 = versionMatch(expr.substring(0, findAnd), compareVersion);
      boolean tmpVal2 =
        versionMatch(
          expr.substring(findAnd + 2, expr.length()),
          compareVersion);
      DebugLog.println("DMU> val1: " + tmpVal1 + " and val2: " + tmpVal2);
      return (tmpVal1 && tmpVal2);
    }

    int findOr = expr.indexOf("||");
    if (findOr != -1) {
      return (
        versionMatch(expr.substring(0, findOr), compareVersion)
          || versionMatch(
            expr.substring(findOr + 2, expr.length()),
            compareVersion));
    }

    if (expr.startsWith("eq")) {
      String version = expr.substring(2);
      int compare = compareVersions(compareVersion, version);
      if (compare == 0) {
        DebugLog.println("DMU> version match true");
        return true;
      }
    } else if (expr.startsWith("gt")) {
      if (expr.startsWith("gte")) {
        String version = expr.substring(3);
        int compare = compareVersions(compareVersion, version);
        if ((compare == 0) || (compare == 1)) {
          DebugLog.println("DMU> version match true");
          return true;
        }
      } else {
        String version = expr.substring(2);
        int compare = compareVersions(compareVersion, version);
        if (compare == 1) {
          DebugLog.println("DMU> version match true");
          return true;
        }
      }
    } else if (expr.startsWith("lt")) {
      if (expr.startsWith("lte")) {
        String version = expr.substring(3);
        int compare = compareVersions(compareVersion, version);
        if ((compare == 0) || (compare == -1)) {
          DebugLog.println("DMU> version match true");
          return true;
        }
      } else {
        String version = expr.substring(2);
        int compare = compareVersions(compareVersion, version);
        if (compare == -1) {
          DebugLog.println("DMU> version match true");
          return true;
        }
      }
    } else {
	    try {
	      Pattern exprRE = Pattern.compile(expr);
	      Matcher m = exprRE.matcher(compareVersion);
	      if (m.find()) {
	        return true;
	      }

        /*
         The compare version may start with the word "Version ".
         Strip it off and try the match again.
        */
	      if (compareVersion.startsWith("Version ")) {
	        compareVersion = compareVersion.substring(8); 
	      }
	      m = exprRE.matcher(compareVersion);
	      if (m.find()) {
	        DebugLog.println("DMU> version match true");
	        return true;
	      }
	    } catch (PatternSyntaxException patternEx) {
	      DebugLog.println(
	        2,
	        "PatternSyntaxException in ProductDependencyConditionPanel ("
	          + expr
	          + "): "
	          + patternEx.getMessage());
	      DebugLog.println("DMU> version match false");
	      return false;
	    }
    }
    DebugLog.println("DMU> version match false");
    return false;
  }

  // We support * as wild-card for any particular field in the taxonomy
  public static String[] productsMatch(String expr, String[] productList) {

    Vector matchProducts = new Vector();

    if (productList == null) {
      return null;
    }

    for (int i = 0; i < productList.length; i++) {
      StringTokenizer exprTokenize = new StringTokenizer(expr, "/", false);
      StringTokenizer productTokenize =
        new StringTokenizer(productList[i], "/", false);

      if (exprTokenize.countTokens() != productTokenize.countTokens()) {
        continue;
      }

      boolean match = true;
      while (exprTokenize.hasMoreTokens()) {
        String exprToken = exprTokenize.nextToken();
        String productToken = productTokenize.nextToken();

        if (((exprToken.equals("*")) || (exprToken.equals(".*")))
          || (exprToken.equals(productToken))) {
        } else {
          match = false;
          break;
        }
      }

      if (match) {
        matchProducts.add(productList[i]);
      }
    }

    return vectorToArray(matchProducts);
  }

  public static String absolutePath(String outDir, String filename) {
    String base;
    if (isRelativePath(outDir)) {
      base = DistMan.installerAccess.getInstallDir() + File.separator + outDir;
    } else {
      base = outDir;
    }

    if (filename != null) {
      base = base + File.separator + filename;
    }

    try {
      return new File(base).getCanonicalPath();
    } catch (IOException ioe) {

      // Assume it's OK
      return base;
    }
  }

  public static boolean isRelativePath(String outDir) {
    if (outDir == null) {
      return false;
    }

    if (!isAnyWindows()) {
      if (outDir.startsWith("/")) { 
        // Paths starting at root are absolute.
        return false;
      } else {
        return true;
      }
    }

    if (outDir.startsWith("\\\\")) {
      return false;
    }

    if (outDir.length() < 3) {
      return true;
    }

    char firstChar = outDir.charAt(0);
    if (!(((firstChar >= 'a') && (firstChar <= 'z'))
      || (firstChar >= 'A') || (firstChar <= 'Z'))) {
      return true;
    }

    if ((outDir.charAt(1) == ':')
      && ((outDir.charAt(2) == '\\') || (outDir.charAt(2) == '/'))) {
      return false;
    }

    return true;
  }

  public static File makeAbsoluteFile(File relativeFile, boolean javaDefault) {
    if (relativeFile == null) {
      return null;
    }

    File absoluteFile = makeAbsoluteFileInternal(relativeFile, javaDefault);
    ClientLog.println(
      new String[] {
        "DMU> makeAbsolute, in: ",
        relativeFile.getPath(),
        " out: ",
        absoluteFile.getPath()});
    return absoluteFile;
  }

  public static File makeAbsoluteFileInternal(
    File relativePath,
    boolean javaDefault) {
    // We don't want relative paths, please.  Try to convert it.
    if (relativePath.isAbsolute()) {
      return relativePath;
    }

    if (DistMan.installerAccess != null) {
      // Skipped for native starts.
      if (!"true"
        .equals(DistMan.installerAccess.getCommandLineSwitch("nativestart"))) {
        // See if this path with user.dir as a base exists.  If so, use it.
        File newFile =
          buildFile(
            System.getProperty("user.dir"),
            relativePath.getPath());
        DMLog.debug(
          DistManUtils.class,
          new String[] {"checking to see if ",
          newFile.getAbsolutePath(), " exists" });
        if (newFile.exists()) {
          return newFile;
        }
      }
    }

    if (isAnyWindows() && !javaDefault) {
      String relPath = relativePath.getPath();
      String adjustedPath = adjustSEPath(relPath);

      if (!relPath.equals(adjustedPath)) {
        return new File(adjustedPath);
      }

      JFileChooser fch = new JFileChooser();
      FileSystemView fsv = fch.getFileSystemView();

      String myDocumentsLocation =
        fsv.getDefaultDirectory().getAbsolutePath();

      if ((myDocumentsLocation == null) || (myDocumentsLocation.equals(""))) {
        return new File(relativePath.getAbsolutePath());
      }

      return new File(absolutePath(myDocumentsLocation, relativePath.getPath()));
    } else {
      return new File(relativePath.getAbsolutePath());
    }
  }

  /**
   * This convenience method is used to set the download list to the specified
   * list.
   */
  public static void setDownloadList(Object[] list) {
    downloadList = list;
  }

  /**
   * This convenience method is used to get the download list.
   */
  public static Object[] getDownloadList() {
    return downloadList;
  }

  /**
   * Filters the character stream from in to out, reading it as ISO8859_1
   * and writing it in the default string encoding.
   */
  
  public static void filterCharStream(InputStream in, OutputStream out) throws IOException, UnsupportedEncodingException {
    String defaultOutputEncoding = "ISO8859_1";
    if (isLinuxS390() || isLinuxS390X()) {
      defaultOutputEncoding = "8859_1";
    }

    filterCharStream(
        in,
        new OutputStream[] { out },
        "ISO8859_1",
        defaultStringEncoding(),
        true);
  }
  
  public static String defaultStringEncoding() {
    String defaultOutputEncoding = "ISO8859_1";
    if (isLinuxS390() || isLinuxS390X()) {
      defaultOutputEncoding = "8859_1";
    }
    return defaultOutputEncoding;
  }

  public static void filterCharStream(
    InputStream in,
    OutputStream out,
    String inencoding,
    String outencoding)
    throws IOException, UnsupportedEncodingException {
    filterCharStream(
      in,
      new OutputStream[] { out },
      inencoding,
      outencoding,
      true);
  }

  public static void filterCharStream(
    InputStream in,
    OutputStream out,
    String inencoding,
    String outencoding,
    boolean closeInputStream)
    throws IOException, UnsupportedEncodingException {
    filterCharStream(
      in,
      new OutputStream[] { out },
      inencoding,
      outencoding,
      closeInputStream);
  }

  public static void filterCharStream(InputStream in, OutputStream[] out)
    throws IOException, UnsupportedEncodingException {
    filterCharStream(
      in,
      out,
      "ISO8859_1",
      defaultStringEncoding(),
      true);
  }

  public static void filterCharStream(
    InputStream in,
    OutputStream[] out,
    String inencoding,
    String outencoding)
    throws IOException, UnsupportedEncodingException {
    filterCharStream(in, out, inencoding, outencoding, true);
  }

  public static void filterCharStream(
    InputStream in,
    OutputStream[] out,
    String inencoding,
    String outencoding,
    boolean closeInputStream)
    throws IOException, UnsupportedEncodingException {
    filterCharStream(
      in,
      out,
      inencoding,
      outencoding,
      closeInputStream,
      true);
  }

  /**
   * Copies the input stream to every output stream, dropping '\r' and,
   * if filterUnprintable is set, control characters other than newline and
   * tab. Newlines are written as the line separator.
   *
   * @param in InputStream
   * @param out OutputStream[]
   * @param inencoding String
   * @param outencoding String
   * @param closeInputStream boolean
   * @param filterUnprintable boolean
   * @throws IOException
   * @throws UnsupportedEncodingException
   */
  public static void filterCharStream(
    InputStream in,
    OutputStream[] out,
    String inencoding,
    String outencoding,
    boolean closeInputStream,
    boolean filterUnprintable)
    throws IOException, UnsupportedEncodingException {

    BufferedReader reader =
      new BufferedReader(new InputStreamReader(in, inencoding));
    BufferedWriter[] writers = new BufferedWriter[out.length];
    for (int i = 0; i < writers.length; i++) {
      writers[i] =
        new BufferedWriter(new OutputStreamWriter(out[i], outencoding));
    }

    int c = 0;
    while (c
      != -1) { // stop when reader hits EOF and returns -1
      c = reader.read();
      if (c != -1 && c != '\r') { // filter out '\r'
        if (c < 31 && c != '\n' && c != '\t'
          && filterUnprintable) {
          continue;
        } else if (c
          == '\n') { // write the newline as the line separator
          for (int i = 0; i < writers.length; i++) {
            writers[i].write(getLineSeparator());
          }
        } else {
          for (int i = 0; i < writers.length; i++) {
            writers[i].write(c);
          }
        }
      }
    }
    for (int i = 0; i < writers.length; i++) {
      writers[i].flush();
      writers[i].close();
      writers[i] = null;
    }

    if (closeInputStream) {
      reader.close();
      reader = null;
    }
  }

  public static File writeReadmeFile(byte[] readmeBytes, String inencoding, String outencoding) 
    throws IOException, UnsupportedEncodingException
  {
    DebugLog.println("DMU> write out readmeFile using in encoding" + inencoding + " and out encoding " + outencoding);
    File tempFile =
      File.createTempFile("ReadMe", ".txt");
    ByteArrayInputStream in = new ByteArrayInputStream(readmeBytes);
    FileOutputStream out = new FileOutputStream(tempFile);
    filterCharStream(
        in,
        out,
        inencoding,
        outencoding);
    return tempFile;
  }
  
  public static void showError(Component parent, String errMessage, String exceptionText) {
    DistManDialog.errorMessage(parent, msg(resourceBundle, "DistManUtils.messageDialogFormat", errMessage, exceptionText));
  }
  
  public static void productDocsWizardPanelAction(JTable productDocsTable, Vector selectedComponentsAndDocsText, Component parent,
      int row, int col, int numberOfColumns) {
    String tempFilename = null;
    String execCommand = null;
    File tempFile = null;

    if (((JLabel)productDocsTable.getModel().getValueAt(row, col)).getText()
      .equals(""))
      return;

    try {
      tempFile =
        writeReadmeFile((byte[])selectedComponentsAndDocsText
          .elementAt((row * numberOfColumns) + col), "ISO8859_1", defaultStringEncoding());
      tempFilename = tempFile.getAbsolutePath();

    } catch (IOException ioe) {
      DebugLog.printStackTrace(10, ioe);
      showError(parent, msg(resourceBundle, "ProductDocsWizardPanel.fileIOException"), ioe.toString());
    } catch (SecurityException se) {
      DebugLog.printStackTrace(10, se);
      showError(parent, msg(resourceBundle, "ProductDocsWizardPanel.systemPropertyAccessError"), se.toString());
    } catch (Exception ex) {
      DebugLog.printStackTrace(10, ex);
      showError(parent, msg(resourceBundle, "ProductDocsWizardPanel.fileException"), ex.toString());
    }

    if (tempFile == null)
      return;

    tempFile.deleteOnExit();

    try {
      DebugLog.println("******************** bc.displayURL(); tempFilename value is:"+tempFilename);
      BrowserControl.displayURL("file://" + tempFilename);

    } catch (IOException ioe) {
      browserNotFound(parent, selectedComponentsAndDocsText, row, col, numberOfColumns);

    } catch (InterruptedException ie) {
      browserNotFound(parent, selectedComponentsAndDocsText, row, col, numberOfColumns);

    } catch (Exception runtimeEx) {
      DebugLog.printStackTrace(10, runtimeEx);
      showError(parent, msg(resourceBundle, "AdvancedInstallPanel.browserException") + tempFilename + ".", runtimeEx.toString());
    }
  }
  
  public static void browserNotFound(Component parent, Vector selectedComponentsAndDocsText, int row, int col, int numberOfColumns) {
    int choice = DMOptionPane.showConfirmDialog(parent,msg(resourceBundle,"ProductDocsWizardPanel.cantLaunchBrowser"),
        DistManGUIUtils.defaultTitle(), 0);
    if (choice != 0)
      return;

    JFileChooser fc = new JFileChooser();
    int returnVal = fc.showSaveDialog(parent);
    if (returnVal != JFileChooser.APPROVE_OPTION)
      return;

    File selectedFile = fc.getSelectedFile();
    DebugLog.println(
        "Saving ReadMe, Release Notes, or GSS file to:" + selectedFile.getAbsolutePath());
    FileOutputStream outFile = null;
    try {
      outFile = new FileOutputStream(selectedFile);

      outFile.write(
          (byte[]) selectedComponentsAndDocsText.elementAt(
              (row * numberOfColumns) + col));
      outFile.close();
      outFile = null;
    } catch (IOException ioex) {
      DebugLog.printStackTrace(10, ioex);
      showError(parent, msg(resourceBundle, "ProductDocsWizardPanel.fileIOException"), ioex.toString());
    } catch (Exception exc) {
      DebugLog.printStackTrace(10, exc);
      showError(parent, msg(resourceBundle, "ProductDocsWizardPanel.fileException"), exc.toString());
    } finally {
      DistManUtils.safeClose(outFile);
    }
  }
  
  public static void browserNotFound(Component parent, byte[] docToBeDisplayed) {
    int choice = DMOptionPane.showConfirmDialog(parent,msg(resourceBundle,"ProductDocsWizardPanel.cantLaunchBrowser"),
        DistManGUIUtils.defaultTitle(), 0);
    if (choice == 0) {
      JFileChooser fc = new JFileChooser();
      int returnVal = fc.showSaveDialog(parent);
      if (returnVal == JFileChooser.APPROVE_OPTION) {
        File selectedFile = fc.getSelectedFile();
        DebugLog.println("Saving docToBeDisplayed file to:"+selectedFile.getAbsolutePath());
        FileOutputStream outFile = null;
        try {
          outFile = new FileOutputStream(selectedFile);
          
          outFile.write(docToBeDisplayed);
          outFile.close();          
          outFile = null;
        } catch (IOException ioex) {
          DebugLog.printStackTrace(10, ioex);
          showError(parent, msg(resourceBundle, "ProductDocsWizardPanel.fileIOException"), ioex.toString());
        } catch (Exception exc) {
          DebugLog.printStackTrace(10, exc);
          showError(parent, msg(resourceBundle, "ProductDocsWizardPanel.fileException"), exc.toString());                    
        } finally {
          DistManUtils.safeClose(outFile);
        }
      }
    }
  }

  public static Object[] executeCommand(String command, String[] envp, boolean waitFor) {
    return executeCommand(new String[] {command}, envp, waitFor);
  }
  
  public static Object[] executeCommand(String[] command, String[] envp, boolean waitFor) {
    try {
      return execCommand(command, envp, waitFor);
    } catch (IOException ioe) {
      DebugLog.println("DMU> executeCommand IO Exception: " + ioe);
    } catch (InterruptedException ie) {
      DebugLog.println("DMU> executeCommand InterruptedException: " + ie);
    }
    return null;
  }
  
  /**
   * Logs used, total and free memory.
   */
  static void logMemoryUsage() {
       long freeMemory = Runtime.getRuntime().freeMemory();
       long totalMemory = Runtime.getRuntime().totalMemory(); 
       DebugLog.println("Memory Usage, used:" + byteDisplayString(totalMemory-freeMemory) + " / total: " + byteDisplayString(totalMemory) + " / free: " + byteDisplayString(freeMemory));
  }
  
  /**
   * true if we're installing or uninstalling 4.6, false otherwise.
   */
  public static boolean is46Install() {
    if (DistMan.installerAccess.isInstaller()) {
        String cSWPPanel46 =
            "com.wm.distman.custominstall.ProductSelectWizardPanel";

        try {
          Class c =
            Class.forName(
              cSWPPanel46,
              true,
	              DistMan.installerAccess.getInstallerClassLoader());

      if (c != null) {
        DebugLog.println("DMU> is 4.6 install");
        return true;
      }

      DebugLog.println("DMU> is > 4.6 install");
      return false;
    } catch (ClassNotFoundException cnfe) {
      }
      DebugLog.println("DMU> is > 4.6 install");
      return false;
    } else {
      InstallerProductProps ipp = DistMan.installerAccess.getInstallerProductProps();
      String[] products = ipp.getLocalProducts();
      if (products == null) {
        // probably not 4.6
        DebugLog.println("DMU> is > 4.6 uninstall, assuming, can't tell");
        return false;
      }
      for (int i=0; i<products.length; i++) {
        if (ipp.productIsUninstallType(products[i])) {
          if (products[i].equals("e2ei/11/Installer46/Infrastructure/CustomInstall")) {
            DebugLog.println("DMU> is 4.6 uninstall");
            return true;
          } else {
            DebugLog.println("DMU> is > 4.6 uninstall");
            return false;
          }
        }
      }
      DebugLog.println("DMU> is > 4.6 uninstall, assuming, can't tell");
      return false;
      
    }
  }
  
} /* class DistManUtils */
