package com.wm.distman.install;

import com.zallador.installer.utils.Util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.jar.JarOutputStream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class DistManUtils {

    private static Hashtable md5Hash = null;            // keys to checksum files, values to checksums
    private static Hashtable md5TSHash = null;          // keys to checksum files, values to timestamps
    private static Hashtable sha256Hash = null;         // keys to checksum files, values to checksums
    private static Hashtable sha256TSHash = null;       // keys to checksum files, values to timestamps

    //build a file from path pieces joined by the file separator
    public static File buildFile(String... pieces)  {
        if (pieces == null)
            return null;

        StringBuffer pathBuf = new StringBuffer();
        for (int i = 0; i < pieces.length; i++)  {
            if (i != 0)
                 pathBuf.append(File.separator);

            pathBuf.append(pieces[i]);
        }
        return new File(pathBuf.toString());
    }

    public static void centerWindow(final Component c) {
        Toolkit tk = Toolkit.getDefaultToolkit();
        Dimension screenSize = tk.getScreenSize();
        Dimension windowSize = c.getSize();

        int winPosX = (screenSize.width - windowSize.width)/2;
        int winPosY = (screenSize.height - windowSize.height)/2;

        if (winPosX < 0)
            winPosX = 0;
        if (winPosY < 0)
            winPosY = 0;

        c.setLocation(winPosX,winPosY);
    }


    //given an installdir, get back the "installer version" version for this installation.
    public static String installedVersion(File installDir)  {
        if (installDir == null)  {
            ClientLog.println("DMU> installDirVersion: installDir null");
            return null;
        }

        File customFile = null;
        if (isAnyWindows())   {
            customFile = customInstallJar(installDir, pkgString());
            if (!customFile.exists())
                 customFile = customInstallJar(installDir, "W32");
        }   else
                  customFile = customInstallJar(installDir, "ALL");

        if (!customFile.exists())   {
            ClientLog.println(new String[]{"DMU> installDirVersion: file ", customFile.getAbsolutePath(), " does not exist"});
            return null;
        }
        URLClassLoader urlcl = null;
        try {
            urlcl = new URLClassLoader(new URL[] {customFile.toURL()});
        } catch (SecurityException se)  {
            ClientLog.println(new String[]{"DMU> installDirVersion: security exception: ", se.toString()});
            return null;
        } catch (MalformedURLException murle) {
            ClientLog.println(new String[]{"DMU> installDirVersion: MalformedURL exception: ", murle.toString()});
            return null;
        }
        Object installerVersionObject = constructObject(urlcl,
                                                          "com.wm.distman.custominstall.InstallerVersion",
                                                          null, //Class[] argClasses,
                                                          null, //Object[] args,
                                                          false); //boolean ignoreException)
        if (installerVersionObject == null)   {
            ClientLog.println(new String[]{"DMU> installDirVersion: cannot create ", "InstallerVersion object"});
            return null;
        }
        String installerVersion = (String) invokeMethod("getInstallerVersion",
                                                        null, //Class[] argClasses,
                                                        installerVersionObject,
                                                        null, //Object[] args,
                                                        false); //boolean ignoreException)
        if (installerVersion == null)   {
            ClientLog.println(new String[]{"DMU> installDirVersion: cannot execute ", "getInstallerVersion ()"});
            return null;
        }
        return installerVersion;
    }

    //given a install dir  and a platform, get the CustomInstall.jar file
    public static File customInstallJar(File installDir, String platform)  {
        StringBuffer pathBuf = new StringBuffer();
        pathBuf.append(installDir.getAbsolutePath());
        pathBuf.append(File.separator);  pathBuf.append("install");
        pathBuf.append(File.separator);  pathBuf.append("jars");
        pathBuf.append(File.separator);  pathBuf.append("CustomInstall-");
        pathBuf.append(platform);
        pathBuf.append("-Any.jar");
        return new File(pathBuf.toString());
    }

    private static void cacheChecksum(File file,String algorithm, String checksum)  {
        if (file == null || !file.exists())  {
            return;
        }

        if (md5Hash == null)  {
            md5Hash = new Hashtable();
            md5TSHash = new Hashtable();
            sha256Hash = new Hashtable();
            sha256TSHash = new Hashtable();
        }

        if(algorithm.equals( "md5" )) {
            md5Hash.put(file, checksum);
            md5TSHash.put(file, new Long(file.lastModified()));
        }else   {
            sha256Hash.put(file, checksum);
            sha256TSHash.put(file, new Long(file.lastModified()));
        }
    }

    private static String cachedChecksum(File file,String algorithm)  {
        Hashtable hash = md5Hash;
        Hashtable tsHash = md5TSHash;

        if(!algorithm.equals( "md5" )) {
            hash = sha256Hash;
            tsHash = sha256TSHash;
        }

        if (tsHash == null)
            return null;

        Long ts = (Long) tsHash.get(file);
        if (ts == null)
            return null;
        if (ts.longValue() !=  file.lastModified())  {
            return null;
        }
        return (String) hash.get(file);
    }

    //creates a dummy jar, returns the URL
    public static URL createDummyJar() {
        URL dummyURL = null;
        File jarFile = null;
        TempFilesUtils tfu = null;
        if (DistMan.installerAccess != null)
            tfu = DistMan.installerAccess.getTempFilesUtils();
        if (tfu == null)
            tfu = new TempFilesUtils(DistMan.installerAccess);
        if (DistMan.installerAccess != null && DistMan.installerAccess.getTempFilesUtils() == null)
            DistMan.installerAccess.setTempFilesUtils(tfu);

        try {
            jarFile = tfu.createTempFile("jar", ".jar");
            ClientLog.println(new String[] {"DMU> creating dummy jar ", jarFile.getAbsolutePath()});
            JarOutputStream jos = new JarOutputStream(new FileOutputStream(jarFile));
            //make new zip entry
            ZipEntry ze = new ZipEntry("dummyEntry/");
            ze.setSize(0);
            ze.setTime(0);
            jos.putNextEntry(ze);
            jos.close();
            dummyURL = jarFile.toURL();
            if (DistMan.installerAccess != null)
                DistMan.installerAccess.registerDeleteFile(jarFile);
        }   catch (Exception e) { //catch both IOException and MalformedURLException
            StringBuffer errBuf = new StringBuffer("DMU> Catastrophic error, cannot write out tmp jar ");
            if (jarFile == null)  {
                errBuf.append("in directory "); errBuf.append(tfu.getTempFilesDir().getAbsolutePath());
            }  else
                errBuf.append(jarFile.getAbsolutePath());
            errBuf.append(" : "); errBuf.append(e.toString());
            ClientLog.error(errBuf.toString());
            Cleanup.exit(1);
        }
        return dummyURL;
    }

    public static String getParent(String child, int generations) {
        return subPath(child, 0, -2-generations);
    }
    public static String getParent(String child) {
        return subPath(child, 0, -2);
    }
    public static String getNodeName(String node){
        return subPath(node, -1, -1);
    }
    /**
     * Takes in a path and returns a String of the path from the start index to
     * the end index.
     *
     * If start and/or end are negative, they each count the path's depth
     * backwards with -1 being the last (bottom) element.
     *
     * @param path
     * @param start, inclusive index to start with
     * @param end, inclusive index to end with
     */
    public static String subPath(String path, int start, int end) {
        if (path == null || path.compareTo("/") == 0 || path.compareTo("") == 0)
            return null;
        StringTokenizer sT = new StringTokenizer(path, "/", false);
        StringBuffer retVal = new StringBuffer();
        int numTokens = sT.countTokens();
        boolean begun = false;

        int index = 0;
        while (sT.hasMoreTokens()) {
            String token = sT.nextToken();

            boolean addToken = true;
            // adjust / check the starting bound
            if (start < 0) {
                if (index < (start + numTokens))
                    addToken = false;
            }
            else {
                if (index < start)
                    addToken = false;
            }

            // adjust / check the ending bound
            if (end < 0) {
                if (index > (end + numTokens))
                    addToken = false;
            }
            else {
                if (index > end)
                    addToken = false;
            }

            if (addToken) {
                if (! begun) {
                    retVal.append(token);
                    begun = true;
                }
                else
                    retVal.append("/" + token);
            }
            // increment the index
            ++index;
        }

        return retVal.toString();
    }


    //given a file, return a list representing the entries in that file that are class files
    public static List jarFileEntries(File jarFile, boolean jarsOnly)  {
        ArrayList entryList = new ArrayList();
        String fileName = jarFile.getName();
        if (jarsOnly && !fileName.endsWith(".JAR") && !fileName.endsWith(".jar"))
            return entryList;
        if (!jarFile.exists() || !jarFile.canRead() || !jarFile.isFile())
            return entryList;
        ClientLog.println(new String[] {"DMU> scan for entries in jar ", jarFile.getAbsolutePath()});

        // scan the JarFile for all class files
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(jarFile);
            Enumeration e = zipFile.entries();

            while(e.hasMoreElements()) {
                ZipEntry ze = (ZipEntry)e.nextElement();
                String name = ze.getName();
                // we are only concerned with class files
                if (!name.endsWith(".class"))
                    continue;
                entryList.add(ze);
            }
        }   catch (IOException ioe)  {
        }   finally  {
           try {
               if (zipFile != null)
                 zipFile.close();
           }
           catch (IOException ioe) {}
        }  //try .. finally
        return entryList;
    }

    // No-op: always returns an empty list
    public static List jarFilePackages(File jarFile, boolean jarsOnly)  {

        List packageList = new ArrayList();
        return packageList;
    }

    //from a file, fill in the ZipEntry
    //reads the input stream to its end and closes it
    public static ZipEntry inputStreamZipEntry(String name, InputStream is, byte[] buffer)  throws IOException {
        if (is == null)
            return null;
        if (buffer == null)
            buffer = new byte[16*1024];

        ZipEntry ze = new ZipEntry(name);
        // read through entire file
        CRC32 crc32 = new CRC32();
        int bytesRead = 0, totalBytesRead = 0;

        while ((bytesRead = is.read(buffer, 0, buffer.length)) > -1) {
            crc32.update(buffer, 0, bytesRead);
            totalBytesRead += bytesRead;
        }
        is.close();

        ze.setCrc(crc32.getValue());
        ze.setSize(totalBytesRead);
        return ze;
    }

    private static Object[] generateExtractInfo(String description, int expectedSize) {
        String [] infoString = scalarToArray(description);
        if (infoString == null)
            return null;

        if (infoString.length != expectedSize) {
            ClientLog.println(new String[] {"DMU> expected size ",
                                               Integer.toString(expectedSize),
                                               " but got size ", Integer.toString(infoString.length),
                                               " for resource: ", description,
                                               " extracted from the incorrect string ", description});
            return null;
        }

        // attempt to detect if the information should be treated as a string or an integer
        Object [] retVal = new Object[infoString.length];
        for (int i = 0; i < infoString.length; ++i) {
            String valString = infoString[i].trim();
            // shorthand values for plain, bold and italic
            if (valString.equals("p"))
                retVal[i] = new Integer(0);
            else if (valString.equals("b"))
                retVal[i] = new Integer(1);
            else if (valString.equals("i"))
                retVal[i] = new Integer(2);
            else if (valString.matches("^[0-9]+$")) {
                int number = -1;
                try {
                    number = Integer.parseInt(valString);
                }
                // a number too large to parse is kept as a string
                catch (NumberFormatException nfe) {}

                if (number == -1)
                    retVal[i] = valString;
                else
                    retVal[i] = new Integer(number);
            }
            else
                retVal[i] = valString;
        }
        return retVal;
    }

    //takes a colour description from a properties file and generates a color object
    //a color description consists of 3 integers denoting red green blue in that order
    public static Color generateColorResource(String colorDescription, boolean defaultIfMissing) {
        Object [] colorInfo = generateExtractInfo(colorDescription, 3);
        if (colorInfo != null && colorInfo.length == 3 && colorInfo[0] instanceof Integer &&
                colorInfo[1] instanceof Integer && colorInfo[2] instanceof Integer)
            return new Color(((Integer) colorInfo[0]).intValue(), ((Integer) colorInfo[1]).intValue(),
                                 ((Integer) colorInfo[2]).intValue());
        else {
            ClientLog.println(new String[] {"DMU> improper value for generateColorResource: ", colorDescription});
            if (defaultIfMissing)
                return Color.RED;
            else
                return null; //may cause NPEs down the line, but that is life
        }
    }
    public static Color generateColorResource(ResourceBundle rb, String rbKey, boolean defaultIfMissing)  {
        return generateColorResource(msg(rb, rbKey), defaultIfMissing);
    }
    public static Color generateColorResource(IInstallerAccess installerAccess, String rbKey, boolean defaultIfMissing)  {
        return generateColorResource(resourceString(installerAccess, rbKey), defaultIfMissing);
    }

    //takes an insets description from a properties file and generates a insets object
    //an insets description consists of 4 integers denoting the insets top, left, bottom right
    public static Insets generateInsetsResource(String insetsDescription, boolean defaultIfMissing) {
        Object [] insetsInfo = generateExtractInfo(insetsDescription, 4);
        if (insetsInfo != null && insetsInfo.length == 4 && insetsInfo[0] instanceof Integer &&
                insetsInfo[1] instanceof Integer  && insetsInfo[2] instanceof Integer &&
                insetsInfo[3] instanceof Integer)
            return new Insets(((Integer) insetsInfo[0]).intValue(), ((Integer) insetsInfo[1]).intValue(),
                                  ((Integer) insetsInfo[2]).intValue(), ((Integer) insetsInfo[3]).intValue());
        else {
            ClientLog.println(new String[] {"DMU> improper value for generateInsetsResource: ", insetsDescription});
            if (defaultIfMissing)
                return new Insets(0, 0, 0, 0);
            else
                return null; //may cause NPEs down the line, but that is life
        }
    }
    public static Insets generateInsetsResource(ResourceBundle rb, String rbKey, boolean defaultIfMissing)  {
        return generateInsetsResource(msg(rb, rbKey), defaultIfMissing);
    }
    public static Insets generateInsetsResource(IInstallerAccess installerAccess, String rbKey, boolean defaultIfMissing)  {
        return generateInsetsResource(resourceString(installerAccess, rbKey), defaultIfMissing);
    }

    //takes a dimension description from a properties file and generates a dimension object
    //a dimension description consists of 2 integers denoting the width and height
    public static Dimension generateDimensionResource(String dimensionDescription, boolean defaultIfMissing) {
        Object [] dimensionInfo = generateExtractInfo(dimensionDescription, 2);
        if (dimensionInfo != null && dimensionInfo.length == 2 && dimensionInfo[0] instanceof Integer &&
                dimensionInfo[1] instanceof Integer)
            return new Dimension(((Integer) dimensionInfo[0]).intValue(), ((Integer) dimensionInfo[1]).intValue());
        else {
            ClientLog.println(new String[] {"DMU> improper value for generateDimensionResource: ", dimensionDescription});
            if (defaultIfMissing)
                return new Dimension(1,1);
            else
                return null; //may cause NPEs down the line, but that is life
        }
    }
    public static Dimension generateDimensionResource(ResourceBundle rb, String rbKey, boolean defaultIfMissing)  {
        return generateDimensionResource(msg(rb, rbKey), defaultIfMissing);
    }
    public static Dimension generateDimensionResource(IInstallerAccess installerAccess, String rbKey, boolean defaultIfMissing)  {
        return generateDimensionResource(resourceString(installerAccess, rbKey), defaultIfMissing);
    }

    //takes a font description from a properties file and generates a Font object
    //a font description consists of font name (string), face (flag) and size (integer)
    public static Font generateFontResource(String fontDescription, boolean defaultIfMissing) {
        Object [] fontInfo = generateExtractInfo(fontDescription, 3);
        if (fontInfo != null && fontInfo.length == 3 && fontInfo[0] instanceof String &&
                fontInfo[1] instanceof Integer && fontInfo[2] instanceof Integer)
            return new Font((String) fontInfo[0],
                                ((Integer) fontInfo[1]).intValue(),
                                ((Integer) fontInfo[2]).intValue());
        else {
            ClientLog.println(new String[] {"DMU> improper value for generateFontResource: ", fontDescription});
            if (defaultIfMissing)
                return new Font("Default", Font.PLAIN, 10);
            else
                return null; //may cause NPEs down the line, but that is life
        }
    }

    public static Font generateFontResource(ResourceBundle rb, String rbKey, boolean defaultIfMissing)  {
        return generateFontResource(msg(rb, rbKey), defaultIfMissing);
    }

    public static Font generateFontResource(IInstallerAccess installerAccess, String rbKey, boolean defaultIfMissing)  {
        return generateFontResource(resourceString(installerAccess, rbKey), defaultIfMissing);
    }


    private static String resourceString(IInstallerAccess installerAccess, String rbKey)  {
        // first try to get the key using the default locale
        Locale locale = DistMan.installerAccess.getLocale();
        if (locale == null)
                locale = new Locale("", "");
        ResourceBundle rb = installerAccess.getResourceBundle();
        String retString = null;
        try {
                retString = DistManUtils.msg(rb, rbKey, null, false);
        }
        catch (MissingResourceException mre) {}
        catch (NullPointerException npe) {}
        catch (java.lang.ClassCastException cce) {}

        if (retString != null)
            return retString;

        // in the event that we could not find the key in the normal manner
        // scan for the key in the root locale's resource bundle
        rb = installerAccess.getResourceBundle(new Locale("", ""));
        return DistManUtils.msg(rb, rbKey, (String[])null);
    }//resourceString(IInstallerAccess installerAccess, String rbKey)

    //method to test that a file can be read completely
    public static boolean testFileRead(File file)  {
        if (file == null)  {
            ClientLog.println("DMU> testFileIntegrity: file is null");
            Cleanup.printStackTrace("DMU> ");
            return false;
        }
        if (file.length() == 0)  {
            ClientLog.println(new String[] {"DMU> testFileIntegrity: file ", file.getAbsolutePath(), " has zero size"});
            Cleanup.printStackTrace("DMU> ");
            return false;
        }

        BufferedInputStream bis = null;
        long totalBytesRead = 0;
        byte [] buffer = new byte [16834];
        try {
            bis = new BufferedInputStream(new FileInputStream(file));
            int bytesRead;
            while ((bytesRead = bis.read(buffer, 0, buffer.length)) != -1)
                totalBytesRead += bytesRead;
        } catch (IOException ioe) {
            ClientLog.println(new String[] {"DMU> testFileIntegrity: file ",
                                                file.getAbsolutePath(),
                                                " IOException reading file ",
                                                ioe.getMessage()});
            Cleanup.printStackTrace(ioe, "DMU> ");
            return false;
        } finally {
           try {
               if (bis != null)
                   bis.close();
               bis = null;
           } catch (IOException ioe) {
               ClientLog.println(new String[] {"DMU> testFileIntegrity: file ",
                                                   file.getAbsolutePath(),
                                                   " IOException closing file ",
                                                   ioe.getMessage()});
               Cleanup.printStackTrace(ioe, "DMU> ");
               return false;
           }
        }

        if (totalBytesRead != file.length())  {
            ClientLog.println(new String[] {"DMU> testFileIntegrity: file ",
                                                file.getAbsolutePath(),
                                                " has size ",
                                                Long.toString(file.length()),
                                                " but we can only read ",
                                                Long.toString(totalBytesRead),
                                                " bytes"});
           Cleanup.printStackTrace("DMU> ");
           return false;
        }
        ClientLog.println(new String[] {"DMU> testFileIntegrity: file ", file.getAbsolutePath(), " passed"});
        return true;
    }

    /**
      * Concatenate every string in a string array, with an optional newline inserted
      * inbetween each element of the array.
      */
    public static String concatLines(boolean newline, String ... lines) {
        return concat(newline, lines);
    }

    public static String concat(String ... lines) {
        return concat(false, lines);
    }

    public static String concat(boolean newline, String [] lines) {
        if (lines == null)
            return null;
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < lines.length; i++) {
            sb.append(lines[i]);
            if (newline && i != lines.length - 1)
                sb.append(getLineSeparator());
        }
        return sb.toString();
    }

    /**
     * Given a resource and a application class loader
     * write out the resource to the given file, or to a tmp file if none is given
     * returns the written file
     */
    public static File writeResourceFile(File outputFile, String prefix, String suffix,
                                              ClassLoader classLoader, String resource,
                                              boolean textFile) {

        if (outputFile == null)
            ClientLog.println(new String[] {"DMU> writeResourceFile, resource ", resource,
                                                " out to tmp file prefix ", prefix, " suffix ", suffix});
        else
            ClientLog.println(new String[] {"DMU> writeResourceFile, resource ", resource,
                                                " out to file ", outputFile.getAbsolutePath()});
        InputStream is = classLoader.getResourceAsStream(resource);
        if (is == null) {
            ClientLog.println(new String[] {"DMU> writeResourceFile cannot load resource ", resource});
            return null;
        }

        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            if (outputFile == null)
                outputFile = File.createTempFile(prefix, suffix);
            bis = new BufferedInputStream(is);
            bos = new BufferedOutputStream(new FileOutputStream(outputFile));

            if (textFile){
            filterCharStream(bis, new OutputStream[] {bos}, "ISO8859_1",
                    isLinuxS390() ? "8859_1": "ISO8859_1", false, false);
            }
            else {
                byte[] buf = new byte[16384];
                int len;
                while ((len = bis.read(buf)) > 0)
                    bos.write(buf, 0, len);
            }
        }  catch (IOException ioe) {
            ClientLog.println(new String[] {"DMU> exception while writing resource ", resource, " to file ",
                              outputFile.getAbsolutePath(), " : ", ioe.getMessage()});
            outputFile.delete();
            return null;
        } finally {
            safeClose(bis);
            safeClose(bos);
        }

        return outputFile;
    } //writeResourceFile

    //Resolves a relative path parameter that does not point to an existing file:
    //on Windows against $DIR_Current, elsewhere against the installer script home.
    public static String adjustSEPath(String path) {
        ClientLog.println(new String[]{"DMU> adjustSEPath: ", path});
        // check parameter
        if (path == null) {
            return path;
        }
        // check if path is relative or absolute
        if (isRelativePath(path) == false) {
            return path;
        }
        // check if relative path points to existing file, is so no need to adjust path
        File oldPathFile = new File(path);
        if (oldPathFile.exists()) {
            ClientLog.println(new String[]{"DMU> relative path ", oldPathFile.getPath(), " points to a file no need to alter the path"});
            return path;
        }
        String dirCurrentEnv = null;
        if (isAnyWindows() == false) {  // unix, give the installer script home as backup base
            if ("".equals(path) == false){
                dirCurrentEnv = Util.getInstallerScriptHome().toString();
            }
        } else {  								// Windows
            dirCurrentEnv = System.getenv("DIR_Current");
        }
        if (dirCurrentEnv == null) {
            ClientLog.println("DMU> DIR_Current not set, do not adjust path");
            return path;
        } else {
            StringBuilder sb = new StringBuilder(dirCurrentEnv);
            sb.append(File.separator).append(path);
            File newPathFile = new File(sb.toString());
            ClientLog.println(new String[]{"DMU> we're using the EXE, change relative path ", path, " to ", newPathFile.getAbsolutePath()});
            return newPathFile.getAbsolutePath();
        }
    } //adjustSEPath

}//DistManUtils
