package com.wm.distman.install;

import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;
import java.util.zip.ZipEntry;

/** 
* Class loader for the installer. Jars handed to it are written to
* temporary files on disk (when not already there) and added to the
* class path via addURL.
*/
public class InstallerClassLoader extends URLClassLoader {


  static URL[] dummyURL = null;

  protected Vector listeners;
  protected int currentByte = 0;
  protected String currentFile = null;

  /** {key = String (jar name) , value = Integer (time stamp)}
  */
  protected Hashtable jarTable;

  /** {key = String (jar name), value = JarByteStorage (reads the jar from disk on demand)}
  */
  protected Hashtable jarByteTable;

  /** {key = String (jar name), value = File object of the jar on disk}
  */
  protected Hashtable jarFileTable;

  /** fileJarTable: {key = File object, value = String (jar name related to File object) }
  reverse mapping of jarFileTable
  */
  protected Hashtable fileJarTable;

  protected Hashtable diskJarTable;
  protected IInstallerAccess installerAccess;
  protected byte[] buf;
  protected final int BUF_SIZE = 16 * 1024;


  protected Hashtable java4Hash;

  protected File java4File;

  protected JarFile java4JarFile;

  private String javaClassVersion;
  private int javaClassVersionInt;

  private Hashtable loadJarHash;

  private HashArray classHash;

  private static Set<File> fileLoadedSet;

  /**
   * {key = String (java class name), value = String (JAR being loaded)}
   */
  private Map<String, String> classJarMap;

  public InstallerClassLoader(ClassLoader parent){
    super(new URL[] {DistManUtils.createDummyJar() }, parent);
    init();
  }

  public InstallerClassLoader(){
    super(new URL[] {DistManUtils.createDummyJar() }, Thread.currentThread().getContextClassLoader());
    init();
  }

  public InstallerClassLoader(IInstallerAccess ia){
    super(new URL[] {DistManUtils.createDummyJar() }, Thread.currentThread().getContextClassLoader());
    installerAccess = ia;
    init();
  }

  private void init() {
    listeners = new Vector();
    jarTable = new Hashtable();
    jarByteTable = new Hashtable();
    fileJarTable = new Hashtable();
    jarFileTable = new Hashtable();
    diskJarTable = new Hashtable();
    buf = new byte[BUF_SIZE];
    classHash = new HashArray();
    classJarMap = new HashMap<String, String>();

    // The IInstallerAccess constructor sets the field before init, so this fallback applies only
    // to the other constructors.
    if (installerAccess == null)
      installerAccess = DistMan.installerAccess;
  }


  /** 
   * aL: action listener notified by updateListeners()
   */
  public void addListener(ActionListener aL) {
    listeners.add(aL);
  }

  
  /** 
   * aL: action listener to remove
   */ 
  public void removeListener(ActionListener aL) {
    Enumeration e = listeners.elements();    
    while(e.hasMoreElements()){
      if( ( (ActionListener) e.nextElement()) == aL){
        listeners.remove(aL);
      }
    }
  }


  public int getCurrentByte() {
    return currentByte;
  }


  public String getCurrentFile() {
    return currentFile;
  }


  protected void updateListeners(){
    Enumeration e = listeners.elements();
    while(e.hasMoreElements()){
      ( (ActionListener) e.nextElement() ).actionPerformed(null);
    }
  }


  public int jarTimeStamp(String jarName) {
    Integer i = (Integer) jarTable.get(jarName);
    // -1 marks a jar name that was never recorded.
    if(i == null)
      return -1;
    return i.intValue();
  }


  public Hashtable getJarFileTable() {
    return jarFileTable;
  }


  public Hashtable getJarTable()
  {
    return jarTable;
  }


  /** 
  * @param jarFile File where to write this file
  * @param jarStream inputstream of where to read data from
  */
  protected void writeJarFile(File jarFile, InputStream jarStream) throws IOException {

    DebugLog.println("ICL> new writeJarFile " + jarFile.getAbsolutePath());

    InputStream jis = jarStream;
    BufferedOutputStream bos = new BufferedOutputStream (new FileOutputStream(jarFile));

    int bytesRead = 0;
    // read returns -1 only at end of stream. A zero-byte read just loops again.
    while ( (bytesRead = jis.read(buf, 0, BUF_SIZE) ) > -1)  {
      bos.write(buf, 0, bytesRead);
    }

    // The streams are closed only when copying succeeds; an IOException leaves them open.
    jis.close();
    bos.close();
    ClientLog.println("ICL> writeJarFile size of jar is " + jarFile.length());
  }

  /**
   * Writes the streamed jar to a temporary file and loads it from there.
   */
  public void addJar2(InputStream jarStream, String jarName, int timestamp, boolean compatible) throws IOException {
    DebugLog.println("ICL> (addJar2 #2) : load up " + jarName);
    DistManUtils.logMemoryUsage();
    if( !compatible ) {
      DebugLog.println("ICL> not compatible");
    }

    File jarFile = null;
    TempFilesUtils tfu = installerAccess.getTempFilesUtils();
    if(tfu == null) {
      jarFile = File.createTempFile("jar", ".jar");
    } else {
      jarFile = tfu.createTempFile("jar", ".jar");
    }

    try {
      writeJarFile(jarFile, jarStream);
      // The temporary file is removed at JVM exit and is also registered with installerAccess for
      // its own cleanup.
      jarFile.deleteOnExit();
      installerAccess.registerDeleteFile(jarFile);
      addJar2(jarFile, jarName, timestamp, compatible);
      return;
    } catch (IOException ioe) {
      String msg = DistManUtils.msg(
        installerAccess.getClientResourceBundle(),
        "InstallerClassLoader.jarException",
        ioe.getLocalizedMessage(),
        jarFile.getAbsolutePath());
      throw new IOException(msg);
    }
  }

  /**
   * Gives access to the bytes of a jar kept on disk
   */
  public static class JarByteStorage {

    InstallerClassLoader loader;
    File jarFile;


    public JarByteStorage (byte[] b){
    }

    /**
     * @param l this jar belongs to this installer classloader
     * @param f points to the jar file directly on disk
     */
    public JarByteStorage (InstallerClassLoader l, File f) {
      loader = l;
      jarFile = f;
    }

    public void setBytes (byte [] b){
    }

    public byte[] getBytes (){
      try {
        return loader.readJarFile(jarFile);
      }catch (IOException io){
        DebugLog.println(1,
          "ICL> IO Exception in InstallerClassLoader.JarByteStorage: " +
          "getBytes (), file " +
          jarFile.getName() +
          ":" + io);
        // Read failures are logged and reported as null, so callers must check for null.
        return null;
      }

    }

    /**
     * @param f points to the jar file directly on disk
     */
    public void setJarFile(File f) {
      jarFile = f;
    }

    /**
     * Returns file points to the jar file
     */
    public File getJarFile() {
      return jarFile;
    }

    public void setInstallerClassLoader(InstallerClassLoader l) {
      loader = l;
    }

    public InstallerClassLoader getInstallerClassLoader() {
      return loader;
    }
  }

  protected boolean lowMemory() {
    long freeMemory = Runtime.getRuntime().freeMemory();
    long totalMemory = Runtime.getRuntime().totalMemory();
    long usedMemory = totalMemory - freeMemory;

    // count at least 64 MB as total, report low memory
    // if less than 5 MB is left over
    totalMemory = ( totalMemory > 67108864L ?
      totalMemory : 67108864L);

    if( (totalMemory - usedMemory) < 5242880L) {
      DebugLog.println("ICL> Low memory detected ...");
      return true;
    }
    return false;
  }


  protected void debugPrintJarByteTable() {
    DebugLog.println("ICL> jarByteTable now contains:");
    Enumeration e = jarByteTable.keys();
    while (e.hasMoreElements()) {
      String key = (String) e.nextElement();
      DebugLog.println("ICL> key: " + key);
    }
  }



  /** 
  Debug jar file contents 
  */
  public void debugJarFileContents(File jarFile) throws IOException {
    addFile(jarFile, false);
  }


  /**
   * Scans the jar's entries and, if compatible, adds it to the class path.
   * @param jarFile file containing this jar that we'll add to the classpath
   * @param compatible if false the jar is only scanned, not added
   */ 
  private void addFile(File jarFile, boolean compatible) throws IOException {
    JarFile jFile = null;

    ClientLog.println(new String [] {
      "ICL> addFile ",
      Integer.toString( this.hashCode() )
      });

    /* Track class to JAR assignments. This doesn't do anything
     * other than let the installer tell us something isn't correct here
     */
    Map<String, String> jarMap = new HashMap<String, String>();

    try {

      jFile = new JarFile(jarFile);
      Enumeration e = jFile.entries();

      while (e.hasMoreElements()) {
        JarEntry je = (JarEntry) e.nextElement();

        if(compatible) {
          ClientLog.println( new String[] {
            "ICL> entry: ",
            je.getName(),
            " (size ",
            Long.toString( je.getSize() ),
            ")" });
        }

        String name = je.getName();

        // get rid of .class to build up our HashArray
        if(!name.endsWith(".class") || !compatible)
          continue;

        // 6 is the length of ".class"; for example "a/b/C.class" becomes "a/b/C" here and "a.b.C"
        // after the replacements.
        String cName = name.substring(0, name.length() - 6);

        // .class -> class names, use "." not "\" or "/"
        cName = cName.replace('/', '.');
        cName = cName.replace('\\', '.');

        // Every class entry of a compatible jar is indexed, even when several jars hold the same
        // class. getLoadedZipEntries returns all of them.
        classHash.add(cName, je);
        
        // The jar is not on the class path yet, so a non-null stream means this class is already
        // visible through the parent or through a jar added earlier.
        InputStream is = getResourceAsStream(name);
        
        if (is == null) {
          // Only the first jar that supplies a class is recorded. A class already in classJarMap
          // keeps its original owner.
          if( classJarMap.get(cName) == null ) {
            jarMap.put( cName, jarFile.getName() );
          }
          continue; // no information to overwrite/check, will get to it later
          
        } 
        
        ZipEntry loadedZE = null;
        
        try {
          loadedZE = DistManUtils.inputStreamZipEntry(cName, is, buf);
        } catch (IOException ioe) { 
          ClientLog.println( new String[] {
              "ICL> IO Exception while reading in ", 
              name, 
              ioe.getMessage()
          });
          
        }

        is = null;
        
        if( loadedZE != null ) {
          
          // A mismatch is only logged. The jar is still added, and the earlier copy of the class
          // stays first on the class path.
          if( loadedZE.getCrc() != je.getCrc() ||
              loadedZE.getSize() != je.getSize() ) {

            String jarName = classJarMap.get(cName);
            
            String msg = DistManUtils.concat( 
                "class ",
                cName,
                " in jar ",
                jarFile.getName(),
                " was previously loaded from jar ",
                jarName,
                " into the class",
                " loader with size ",
                Long.toString( loadedZE.getSize() ),
                " and CRC32 ",
                DistManUtils.padString( Long.toHexString( loadedZE.getCrc() ), 8),
                " versus what we are attempting",
                " to load (size ",
                Long.toString( je.getSize() ),
                " and CRC32 ",
                DistManUtils.padString( Long.toHexString( je.getCrc() ), 8),
                ")" );
            
            if( installerAccess.isDevelopmentServer() ) {
             
              DMLog.warning( 
                  this, 
                  new String[] { msg });
              
            } else {

              DMLog.debug( 
                  this, 
                  new String[] { msg });
            }
          }
        }

      }
    } finally {
      if(jFile != null){
        try {
          jFile.close();
        } catch (IOException e) {
        }
      }
    }

    
    if(compatible)
    {
      ClientLog.println(new String [] {
        "ICL> Calling addURL ... addJar2 (File ",
        jarFile.getName(),
        ") hashCode: ",
        Integer.toString( this.hashCode() )
        });
      
      
      // The file must be swapped for a copy before addURL. Otherwise a file already added by any
      // loader would be added again under the same path.
      jarFile = preventDoubleDipping(jarFile);
      // setDefaultUseCaches changes the default for all URLConnections created afterwards, not
      // just this one. This turns off caching of the opened jar.
      jarFile.toURL().openConnection().setDefaultUseCaches(false);
      addURL(jarFile.toURL());  

      // Track the jars and the classes already in those jars. Only add
      // things once the jar has been added to the class path.
      Set<String> keySet = jarMap.keySet(); 
      // classJarMap is filled only after addURL succeeds, so it names only jars that are actually
      // on the class path.
      Iterator<String> i = keySet.iterator();
      String key;
      
      while( i.hasNext() ) {
        key = i.next();    
        classJarMap.put(key, jarMap.get(key));
      }
      
    }
  }
  


  /**
   *
   * @param name class name
   * @return List (from zipEntries)
   */
  public List getLoadedZipEntries(String name) {
    return classHash.get(name);
  }

  public Hashtable getJarByteTable() {
    return jarByteTable;
  }


  public byte[] getJar(String jarName) {
    try {
      return getJar2(jarName);
    } catch (IOException io) {
      DebugLog.println(0,
       "ICL> WARNING: getJar2 io exception: " + io);
      return null;
    }
  }



  /**
  Reads the jar's bytes from disk.
  If jarName is null or not loaded, returns null.
  */
  public byte[] getJar2(String jarName) throws IOException {
    // An unknown name also yields null, because readJarFile returns null for a null file.
    if ( jarName == null) return null;

    // read this in whenever we need it
    return readJarFile( (File) jarFileTable.get(jarName) );
  }


  /** Removes the jar from the jarByteTable only.
   */
  public void removeJar(String jarName) {
    // Only the byte table entry is dropped. jarFileTable still holds the name, so the jar cannot
    // be added again and getJar2 can still read it.
    if(jarByteTable != null)
      jarByteTable.remove(jarName);
  }

  protected void writeJarFile(File jarFile, byte[] b) throws IOException {
      DebugLog.println("ICL> old writeJarFile");
      FileOutputStream fos = null;

      try{
        fos = new FileOutputStream(jarFile);
        fos.write(b);
      } finally {
        if (fos != null) {
          fos.close();
        }
      }
  }

  /* @param jarFile file containing this jar
  * @return byte array containing the jar file
  */
  public byte[] readJarFile(File jarFile) throws IOException {

    if (jarFile == null)
      return null;
    BufferedInputStream bis =
      new BufferedInputStream(
          new FileInputStream(jarFile)
        );

    ByteArrayOutputStream baos = new ByteArrayOutputStream(BUF_SIZE);
    int bytesRead = 0;

    // buf is shared with writeJarFile and addFile, so these methods must not run at the same time
    // on one loader.
    while ( (bytesRead = bis.read(buf, 0, BUF_SIZE) ) > -1 )  {
      baos.write(buf, 0, bytesRead);
    }
    bis.close();
    baos.close();

    return baos.toByteArray();
  }



  /** adds a jar that is compatible with this JVM */
  public void addJar(byte[] jar, String jarName, int timestamp) {
    addJar(jar, jarName, timestamp, true);
  }


  public void addJar(byte[] jar, String jarName, int timestamp, boolean compatible) {
    try{
      DebugLog.println("ICL> addJar (" + jarName + ")");
      addJar2(jar, jarName, timestamp, compatible);
    }catch (IOException io){
      DebugLog.println(0, "ICL> WARNING: io exception: " + io);
    }
  }


  /** assumes:
      jar is in valid jar format (not a raw class)
      timestamp is properly set
      @param jar: bytes of the jar
      @param timestamp: timestamp when the jar was created
      @param compatible: if the jar is compatible with java

  */
  public void addJar2(byte[] jar, String jarName, int timestamp, boolean compatible) throws IOException {
    DebugLog.println("ICL> old addJar2");
    File jarFile = null;
    DebugLog.println("ICL> InstallerClassLoader: load up " + jarName);
    if( !compatible )  {
      DebugLog.println("ICL> InstallerClassLoader: NOT COMPAT");
    }


    TempFilesUtils tfu = installerAccess.getTempFilesUtils();
    if(tfu == null) {
      jarFile = File.createTempFile("jar", ".jar");
    } else {
      jarFile = tfu.createTempFile("jar", ".jar");
    }

    try{
      writeJarFile(jarFile, jar);
      jarFile.deleteOnExit(); 
      installerAccess.registerDeleteFile(jarFile);
      addJar2(jarFile, jarName, timestamp, compatible);
    }catch (IOException io){
      // The exception is rethrown unchanged. Unlike the stream variant, the message is not wrapped
      // with the file path.
      throw io;
    }
  }


  /** 
  @param jarFile jar file on disk to load
   */
  public void addJar2(File jarFile, String jarName, int timestamp,
   boolean compatible) throws IOException {
    // Allow the -loadJar command line argument to modify which jars
    // we actually load up
    jarFile = loadJarFile(jarFile, jarName);

    try {
      DebugLog.println(
      "ICL> (addJar2 #3) : load up " + jarName + " from " +
      jarFile.getAbsolutePath());
      DistManUtils.logMemoryUsage();

        // A jar name is loaded at most once per loader. A second add under the same name is
        // ignored even when its file or timestamp differs.
        if (jarFileTable.get(jarName) != null) {
          DebugLog.println("ICL> " +
          jarName + " already loaded in, don't load it in again");
          return;
        }

      boolean success = false;

      /* Compatible jars are checked for class files too new for this JVM
       * before they are added
       */
      if( compatible && checkJarClassVersion(jarFile)) {
        success = true;
        addFile(jarFile, true);
        DistManUtils.logMemoryUsage();
      } else if( !compatible ) {
        success = true;
        addFile(jarFile, false);
      }


      // The tables are updated only when a jar was added or scanned. A jar rejected by the version
      // check is not recorded, so a later add under the same name is tried again.
      if(success) {
        jarFileTable.put(jarName, jarFile);

        // fileJarTable is keyed by the file actually used, which may be a -loadJar file or a
        // double-dipping copy.
        fileJarTable.put(jarFile, jarName);
        jarByteTable.put(jarName, new JarByteStorage(this, jarFile));
        jarTable.put(jarName, timestamp);
      }

    }catch (Exception e) {

      String msg = DistManUtils.msg(
        installerAccess.getClientResourceBundle(),
        "InstallerClassLoader.jarException2",
        e.getLocalizedMessage(),
        jarName,
        jarFile.getAbsolutePath());
      throw new IOException(msg);
    }
  }

  /**
   * Checks that no class in the jar has a class version newer than this JVM supports.
   * @return false if an incompatible class was found or the jar could not be read
   */
  private boolean checkJarClassVersion(File theFile) {
    if(javaClassVersion==null) {
      javaClassVersionInt = -1;
      javaClassVersion = System.getProperty("java.class.version");
      try {
          double d = Double.parseDouble(javaClassVersion);
          // The property looks like "52.0". Casting the parsed double keeps the major part, so
          // "52.0" becomes 52, which is compared against each class file's major version.
          javaClassVersionInt = (int) d;
      } catch(java.lang.NumberFormatException e){
      }
    }

    // -1 means the property could not be parsed. Then every compatible jar is accepted without
    // looking at its entries.
    if(javaClassVersionInt==-1) {
      ClientLog.println("ICL> InstallerClassLoader doesn't understand the java.class.version of " +
          javaClassVersion +
          " skip checking jars for incompatible version" );
      return true;
   }

    ClientLog.println( new String[] {
        "ICL> InstallerClassLoader checking file ",
        theFile.getAbsolutePath(),
        " with size ",
        Long.toString( theFile.length() ),
        " for java compatiblity problems with this JVM" } );


    JarFile jarFile = null;
    DataInputStream dis = null;
   
    try {
      jarFile = new JarFile(theFile);
     
      Enumeration e = jarFile.entries();

      while(e.hasMoreElements()) {
        JarEntry jE = (JarEntry) e.nextElement();

        // Entries under META-INF and non-class entries are not version checked.
        if(!jE.getName().endsWith(".class")||
            jE.getName().startsWith("META-INF")) {
           continue;
        }

        int maj = -1;

        try {
          dis = new DataInputStream( jarFile.getInputStream(jE) );

          maj = getMajorVersion(dis);

        } catch (EOFException e1){
          // truncated class header, skip the version check for this entry
        }

        dis = null;

        // maj stays -1 after a truncated header or a wrong magic number, so such entries never
        // fail the check.
        if(maj > javaClassVersionInt) {
          
          StringBuffer sb = new StringBuffer();
          sb.append("ICL> The InstallerClassLoader cannot load up the jar file ");
          sb.append( theFile.getAbsolutePath() );
          sb.append(" because it contains the class file ");
          sb.append( jE.getName() );
          
          String thisClassVersion = classToJava(maj);
          if (thisClassVersion != null) {
            sb.append(" compiled with ");
            sb.append(thisClassVersion);
          } else {
            sb.append(" with a class version of ");
            sb.append(Integer.toString(maj));          
          }
          
          sb.append(" which is too new for the java version ");
          sb.append( System.getProperty("java.specification.version") );
          sb.append(" running this installer");

          InstallerError ie = new InstallerError("Installer", 0, sb.toString());
          // The jar is rejected by returning false after the error is registered. addJar2 then
          // neither adds it to the class path nor records it in the tables.
          installerAccess.registerError(ie);
          return false;
        }


      }
    } catch(IOException ioe) {
      ClientLog.warning(
        "ICL> IOException checking file ",
        theFile.getAbsolutePath(),
        " : ", ioe.getMessage() );
      // An unreadable jar is treated like an incompatible one.
      return false;
    } finally {
      if(jarFile!=null) {
        try {
          jarFile.close();
        } catch (IOException e) {
        }
      }
      if(dis!=null){
        try {
          dis.close();
        } catch(IOException e ){

        }
      }
    }

    return true; // all past the gauntlet, so that means we're compatible
  }

  /**
   * @return the class file's major version, or -1 if the magic number doesn't match
   * @throws IOException if the class header cannot be read
   */
  private int getMajorVersion(DataInputStream dis) throws IOException {
    int magicNumber = dis.readInt();
    // -889275714 is the class file magic number 0xCAFEBABE read as a signed int. Any other header
    // returns -1, which the caller treats as "no version to check".
    if(magicNumber != -889275714)
      return -1;

    dis.readUnsignedShort(); // minor version
    int maj = dis.readUnsignedShort();
    // This closes the entry stream on the success path only; the caller then nulls its reference,
    // so its finally block does not close it again.
    dis.close();

    return maj;
  }

  public File getDummyJarFile() {
    return Cleanup.dummyJarFile;
  }

  public File loadJarFile(File jarFile, String jarName) {
     // if -loadJar names a file for this jar, use that file instead,
     // otherwise return the same file
     CommandLineArgs cla = null;

      if(installerAccess != null) {
         cla = installerAccess.getCommandLineArgs();
      }

      if( cla == null) {
        return jarFile;
      }

      String loadJar = cla.getLoadJar();

      if( loadJar == null) {
        return jarFile;
      }

      // The -loadJar table is built once, on the first call. Later calls reuse it even if the
      // argument changes.
      if(loadJarHash == null){
        ClientLog.println( "ICL> loadJarFile setup loadJarHash because loadJar set to: " + 
           loadJar);
        loadJarHash = new Hashtable();

        // allow multiple jars to be loaded
        String loadJars[] = DistManUtils.scalarToArray2(loadJar);
        for(int i = 0; i < loadJars.length; i++ ) {
          ClientLog.println("ICL> loadJarFile :: " + loadJars[i] );

          File loadJarFile = new File(loadJars[i]);

          Vector jarFilesVec = new Vector();

          if(!loadJarFile.exists()) {
            ClientLog.println("ICL> loadJarFile:" +
                loadJars[i] +
                " does not exist skip");
            continue;
          } else if(loadJarFile.isDirectory()) {
            // Subdirectories are not searched; every file directly in the directory is added,
            // whatever its extension.
            File dirFiles[] = loadJarFile.listFiles();

            // only the files directly inside the directory are used

            if(dirFiles != null) {

              for(int j = 0; j < dirFiles.length; j++) {
                jarFilesVec.add( dirFiles[j] );
              }

            }

          } else {
            jarFilesVec.add(loadJarFile);
          }

          Enumeration e = jarFilesVec.elements();
          while(e.hasMoreElements() ) {
            File jarHashFile = (File) e.nextElement();

            String name = jarHashFile.getName();

            // A name such as "foo.jar" becomes the key "foo", which is matched against the jarName
            // passed to addJar2.
            if(name.indexOf(".jar")!=-1) {
              name = name.substring(0,name.length() - 4);
            }

            ClientLog.println("ICL> loadJarFile: hash add " +
                name +
                " which points to " +
                jarHashFile.getAbsolutePath());
            loadJarHash.put(name, jarHashFile);
          }
        }
      }

      // Jars not named in -loadJar keep the file they were given.
      File newJarFile = (File) loadJarHash.get(jarName);
      if(newJarFile == null) {
         ClientLog.println("ICL> loadJarFile: " + jarName + " was not found in -loadJar");
         return jarFile;
      }

      ClientLog.println("ICL> loadJarFile: load up " +
        newJarFile.getAbsolutePath() );

      return newJarFile;
  }

  public List getPackagesList() {
    return null;
  }


  /**
   * If this file was already loaded, copy it to a new temp file
   * and return the copy
   * @param jarFile to check for
   */
  private File preventDoubleDipping(File jarFile) throws IOException {

    
    // The set is static, so it is shared by every InstallerClassLoader. A file added by one loader
    // is copied when another loader adds it.
    if(fileLoadedSet == null) {
      fileLoadedSet = new HashSet<File>();
    }
    
    // Files are compared by path, so two different File objects for the same path count as the
    // same file.
    if(!fileLoadedSet.contains(jarFile)) {
      fileLoadedSet.add(jarFile);
      return jarFile;
    }
    
    /* Copy the file to a new spot so we can get around
     * the class loader lock on the jar
     */
    File oldJarFile = jarFile;
    
    ClientLog.println( new String[] {
        "ICL> trying to load ",
        jarFile.getAbsolutePath(),
        " twice, create a new temp dir" } );
    
    TempFilesUtils tfu = installerAccess.getTempFilesUtils();

    if(tfu == null) {
      tfu = new TempFilesUtils(installerAccess);

      // make existing installer Access the new temp files utils
      try {
        installerAccess.setTempFilesUtils(tfu);
      } catch(IllegalAccessException e){
        ClientLog.println( new String [] {
            "ICL> cannot set TempFilesUtils. Message: ",
            e.getMessage() } );
      }
    }
    GenericFactory.setJNILibraryInitialized(false);
    // The copy keeps the original file name in a location chosen by tfu. It is registered for
    // deletion like the other temporary jars.
    jarFile = tfu.nameFile( jarFile.getName() );

    DistManUtils.copyFile(oldJarFile, jarFile, true);
    installerAccess.registerDeleteFile(jarFile);
    return jarFile;
  }
  
  private String classToJava(int classVersion) {
      if (classVersion == 45) {
          return "Java 1.1";
      } else if (classVersion == 46) {
          return "Java 1.2";
      } else if (classVersion == 47) {
          return "Java 1.3";
      } else if (classVersion == 48) {
          return "Java 1.4";
      } else if (classVersion == 49) {
          return "Java 1.5";
      } else if (classVersion == 50) {
          return "Java 1.6";
      } else if (classVersion == 51) {
          return "Java 1.7";
      } else if (classVersion == 52) {
          return "Java 1.8";
      } else { 
          StringBuilder guessSB = new StringBuilder();
          guessSB.append("Java 1");
          guessSB.append(".");
          // Versions past 52 are guessed by subtracting 44; for example 53 gives "Java 1.9
          // (projected)".
          guessSB.append(Integer.toString(classVersion - 44));
          guessSB.append(" (projected)");

          return guessSB.toString();
      }
  }

}
