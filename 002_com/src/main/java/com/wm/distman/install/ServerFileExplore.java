/*
 * Computes MD5 or SHA-256 sums of files. It either hashes one path given on the command line, or
 * runs a long-lived loopback TCP service that keeps per-file sums cached in memory and in two text
 * files. In service mode, multiHash takes an exclusive lock on a lock file, loads both cache
 * files, then accepts connections and gives each one to a HashThread that reads line commands and
 * answers on the same socket. A cached sum is reused only while the file's modification time and
 * size still equal those recorded with the sum. Jar manifests, zip comment blocks and cache dumps
 * are produced on worker threads that write into a pipe, which the client thread copies to the
 * socket.
 */
package com.wm.distman.install;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PipedReader;
import java.io.PipedWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ServerFileExplore {
    /**
     * Defaults for every setting the constructor can override from the command line; DEFAULT_PORT
     * stays in effect when -server_fexplore_port is absent or its value is not an integer.
     */
    private final String DEFAULT_MD5_CACHE_PATH = "/var/www/etc/md5cache_v4";
    private final String DEFAULT_SHA256_CACHE_PATH = "/var/www/etc/sha256cache_v1";
    private final String DEFAULT_LOCK_PATH = "/tmp/.md5sum_lock";
    private final String DEFAULT_LOG_PATH = "/var/www/etc/server_fexplore.log";
    private final int DEFAULT_PORT = 1999;

    /**
     * The full argument array and the position of the optional positional filename that calcHash
     * inspects; the constructor scans all of argv for options regardless of argvIndex.
     */
    private String[] argv;
    private int argvIndex;

    private int serverPort;
    private String cacheLockPath;
    private String md5CachePath; 
    private String sha256CachePath;
    private String serverLogPath;
    
    /**
     * Set by a client's SHUTDOWN. singleHash reads it to refuse new work, and the accept loop
     * reads it to tell a deliberate socket close from a real accept error.
     */
    private boolean shutdown;
    /**
     * Three parallel maps per algorithm, all keyed by the same filename: the sum, plus the
     * modification time and length the file had when the sum was made. Every writer puts all three
     * together, so a present sum means the timestamp and size entries exist and can be unboxed
     * without a null check.
     */
    private Map<String,String> md5Hash;
    private Map<String,Long> md5TSHash;
    private Map<String,Long> md5SizeHash;
    private Map<String,String> sha256Hash;
    private Map<String,Long> sha256TSHash;
    private Map<String,Long> sha256SizeHash;

    /**
     * Throttle for periodic cache writes: the time of the last write and the number of sums
     * computed since then. Both are reset by every writeOutCacheInternal, including client dumps.
     */
    private long cacheWriteTimestamp;
    private long cacheWriteSumCount;
    private boolean debugging = false;


    /**
     * Options may appear anywhere in argv, and each takes the following token as its value. An
     * option given as the last token with no value is skipped, and unknown tokens advance by one,
     * so the positional filename is passed over here. Example:
     * {"-server_fexplore_port","abc","/x"} leaves the port at 1999 and moves on to "/x".
     */
    public ServerFileExplore(String[] argv, int argvIndex) {
        this.argv = argv;
        this.argvIndex = argvIndex;

        debugging = false;
        serverPort = DEFAULT_PORT;
        cacheLockPath = DEFAULT_LOCK_PATH;
        serverLogPath = DEFAULT_LOG_PATH;
        md5CachePath = DEFAULT_MD5_CACHE_PATH;
        sha256CachePath = DEFAULT_SHA256_CACHE_PATH;
        int i = 0;
        while (i < argv.length) {
	    if (argv[i].equals("-server_fexplore_port")) {
                i++;
                if (i < argv.length) {
                    try {
                        serverPort = Integer.parseInt(argv[i]);
                    }
                    catch (NumberFormatException nfe) {
                        // Ignore, keep default port
                    }
                    i++;
                }
            }
	    else if (argv[i].equals("-server_fexplore_lock")) {
                i++;
                if (i < argv.length) {
                    cacheLockPath = argv[i];
                    i++;
                }
            }
	    else if (argv[i].equals("-server_fexplore_log")) {
                i++;
                if (i < argv.length) {
                    serverLogPath = argv[i];
                    i++;
                }
            }
	    else if (argv[i].equals("-md5sum_cache")) {
                i++;
                if (i < argv.length) {
                    md5CachePath = argv[i];
                    i++;
                }
            }
	    else if (argv[i].equals("-sha256sum_cache")) {
                i++;
                if (i < argv.length) {
                    sha256CachePath = argv[i];
                    i++;
                }
            }
	    else {
                i++;
            }
        }
        md5Hash = new Hashtable();
        md5TSHash = new Hashtable();
        md5SizeHash = new Hashtable();
        sha256Hash = new Hashtable();
        sha256TSHash = new Hashtable();
        sha256SizeHash = new Hashtable();
        // Starting the throttle clock at construction means no periodic write can happen until an
        // hour after start-up.
        cacheWriteTimestamp = new GregorianCalendar().getTimeInMillis();
    }

    /**
     * Appends one line to the log file: the current date, a colon and the concatenated messages.
     * The file is opened in append mode on each call. Does nothing unless debugging is on, and
     * nothing if the log cannot be opened.
     */
    private void debug(String... messages) {
        if (messages == null) {
            return;
        }
        if (!debugging) {
            return;
        }
        StringBuffer sb = new StringBuffer();
        sb.append(new GregorianCalendar().getTime().toString()).append(": ");
        for (int i = 0; i < messages.length; i++) {
            sb.append(messages[i]);
        }
        FileWriter fw = getLogWriter();
        if (fw != null) {
            PrintWriter pw = new PrintWriter(fw);
            pw.println(sb.toString());
            pw.close();
        }
    }

    public String calcMD5() {
        return calcHash(true);
    }

    public String calcSHA256() {
        return calcHash(false);
    }

    /**
     * Chooses the mode from the token at argvIndex. If there is none, or it starts with a dash,
     * the process runs the hash service. If it is a path followed by nothing or by an option, that
     * one file is hashed without the cache and its sum is returned. Example: argv {"/opt/a.jar"}
     * with argvIndex 0 makes calcMD5 return singleHash(false, "MD5", "/opt/a.jar"). Two positional
     * tokens in a row match neither branch, so control goes straight to Cleanup.exit(0), the same
     * call reached after the service loop ends.
     */
    public String calcHash(boolean md5) {
        if (argv == null) {
            return null;
        }
        if (argv.length == argvIndex || argv[argvIndex].startsWith("-")) {
            multiHash(serverPort);
        }
        else {
            if (argv.length == (argvIndex + 1) ||
                argv[argvIndex + 1].startsWith("-")) {
                return singleHash(false,
                                  (md5 ? "MD5" : "SHA256"),
                                  argv[argvIndex]);
            }
        }
        Cleanup.exit(0);
        return null;
    }

    /**
     * Synchronized on this object, so client threads compute one sum at a time and share the cache
     * maps without interleaving. Returns null when shutting down, when the name is null, when the
     * file is absent, or when reading fails. A fresh sum is stored in the cache only when useCache
     * is true.
     */
    private synchronized String singleHash(boolean useCache,
                                           String algorithm,
                                           String filename) {
        if (getShutdown()) {
            return null;
        }
        if (filename == null) {
            return null;
        }
        File file = new File(filename);
        if (!file.exists()) {
            return null;
        }
        // Time and size are read before hashing; these are the values stored with the sum and
        // later compared against the file.
        long fileTimestamp = file.lastModified();
        long fileSize = file.length();
        debug("singleHash, file ",
              filename,
              " has timestamp of ",
              englishTimestamp(fileTimestamp),
              " (",
              Long.toString(fileTimestamp),
              ") with size of ",
              Long.toString(fileSize));
        String sum = null;
        if (useCache) {
            if (algorithm.equals("MD5")) {
                sum = getCachedHash(filename, true,
                                    fileTimestamp, fileSize);
            }
            else {
                sum = getCachedHash(filename, false,
                                    fileTimestamp, fileSize);
            }
        }
        // A cache hit returns without touching cacheWriteSumCount, so only computed sums count
        // toward the periodic write.
        if (sum != null) {
            debug(algorithm, " return cached value ", sum);
            return sum;
        }
        try {
            if (algorithm.equals("MD5")) {
                // Jar and zip files are recognized by file extension alone, and only for MD5; for
                // them the flag passed to DistManUtils.calcMD5 is true.
                if (filename.endsWith(".jar") || filename.endsWith(".zip")) {
                    sum = DistManUtils.calcMD5(file, true);
                }
                else {
                    sum = DistManUtils.calcMD5(file, false);
                }
            }
            else {
                sum = DistManUtils.calcSHA256(file);
            }
            // Counted even for uncached single-file runs; writeOutCaches uses this count to decide
            // whether a periodic write is due.
            cacheWriteSumCount ++;
            debug(algorithm, " return calculated value ", sum);
            if (useCache) {
                if (algorithm.equals("MD5")) {
                    addCachedHash(file, true, sum, fileTimestamp, fileSize);
                }
                else {
                    addCachedHash(file, false, sum, fileTimestamp, fileSize);
                }
            }
        }
        catch (IOException ioe) {
            System.err.print(
                "ServerFileExplore: IOException: ");
            System.err.println(ioe.toString());
            sum = null;
        }
        return sum;
    }

    /**
     * Reads a cache file whose lines hold timestamp, size, sum and filename separated by single
     * spaces. Only entries whose file still exists with the same time and size are loaded. Loaded
     * entries overwrite in-memory ones with the same name and leave the others in place. An I/O
     * error stops reading but keeps the entries already loaded.
     */
    synchronized void readInCache(boolean md5Cache) {
        File cacheFile = new File(md5Cache ? md5CachePath : sha256CachePath);
        if (!cacheFile.exists()) {
            return;
        }
        debug("readInCache ", cacheFile.getAbsolutePath());
        BufferedReader br = null;
        int linesRead = 0;
        int linesAdded = 0;
        try {
            br = new BufferedReader(new FileReader(cacheFile));
            String line = null;
            while ((line = br.readLine()) != null) {
                linesRead ++;
                // The limit of 4 keeps spaces inside the filename: "1000 2048 abc /opt/my app.jar"
                // splits into "1000", "2048", "abc" and "/opt/my app.jar". A line with fewer than
                // four fields is skipped.
                String[] splitLine = line.split(" ", 4);
                if (splitLine.length < 4) {
                    continue;
                }
                File file = new File(splitLine[3]);
                if (!file.exists()) {
                    continue;
                }
                long hashTimestamp = 0L;
                long hashSize = 0L;
                try {
                    hashTimestamp = Long.valueOf(splitLine[0]).longValue();
                    hashSize = Long.valueOf(splitLine[1]).longValue();
                }
                catch (NumberFormatException nfe) {
                    // Ignore, 0 timestamp/size won't match naturally
                }
                debug("call matchInfo during readInCache");
                long fileTimestamp = file.lastModified();
                long fileSize = file.length();
                if (!matchInfo(splitLine[3],
                               hashTimestamp,
                               hashSize,
                               fileTimestamp,
                               fileSize)) {
                    continue;
                }
                linesAdded ++;
                // The filename is used as written in the cache file, not made absolute. The sum
                // goes to the MD5 or SHA-256 maps according to md5Cache.
                addHashInfo(splitLine[3],
                            splitLine[0],
                            splitLine[1],
                            (md5Cache ? splitLine[2] : null),
                            (md5Cache ? null : splitLine[2]));
            }
        } catch (IOException ioe) {
            // Keep whatever was read before the error
        } finally {
            debug("lines read ", Integer.toString(linesRead));
            debug("lines added ", Integer.toString(linesAdded));
            if (br != null) {
                try { br.close(); } catch (IOException ioe2) { }
            }
        }
    }

    /**
     * The message is logged before the flag changes, so turning debugging off records the change,
     * while turning it on writes nothing for this call.
     */
    synchronized void setDebugging(boolean debugging) {
        debug("set debugging to ", Boolean.toString(debugging));
        this.debugging = debugging;
    }

    synchronized boolean getDebugging() {
        return debugging;
    }

    /**
     * A cached sum is valid only if both the recorded modification time and the recorded length
     * equal the file's current ones; the filename is used only for logging.
     */
    private boolean matchInfo(String filename,
                              long hashTimestamp,
                              long hashSize,
                              long fileTimestamp,
                              long fileSize) {
        debug("matchInfo on ", filename);
        debug("compare fileTimestamp ", 
              englishTimestamp(fileTimestamp),
              " (",
              Long.toString(fileTimestamp),
              ") with hashTimestamp ",
              englishTimestamp(hashTimestamp),
              " (",
              Long.toString(hashTimestamp),
              ")");
        if (fileTimestamp != hashTimestamp) {
            debug("cached value can't be used");
            return false;
        }
        debug("compare fileSize ",
              Long.toString(fileSize),
              " with hashSize ",
              Long.toString(hashSize));
        if (fileSize != hashSize) {
            debug("cached value can't be used");
            return false;
        }
        debug("cached value is legitimate, MD5: ", md5Hash.get(filename),
              " SHA256: ", sha256Hash.get(filename));
        return true;
    }
   
    private void addHashInfo(File file,
                             long timestamp,
                             long size,
                             String md5,
                             String sha256) {
        String filename = file.getAbsolutePath();
        if (md5 != null) {
            md5Hash.put(filename, md5);
            md5TSHash.put(filename, new Long(timestamp));
            md5SizeHash.put(filename, new Long(size));
        }
        if (sha256 != null) {
            sha256Hash.put(filename, sha256);
            sha256TSHash.put(filename, new Long(timestamp));
            sha256SizeHash.put(filename, new Long(size));
        }
    }
    
    /**
     * Stores parsed cache-file fields under the given name; each non-null sum updates all three
     * maps of its algorithm, keeping them parallel.
     */
    private void addHashInfo(String filename,
                             String timestamp,
                             String size,
                             String md5,
                             String sha256) {
        if (md5 != null) {
            md5Hash.put(filename, md5);
            md5TSHash.put(filename, Long.valueOf(timestamp));
            md5SizeHash.put(filename, Long.valueOf(size));
        }
        if (sha256 != null) {
            sha256Hash.put(filename, sha256);
            sha256TSHash.put(filename, Long.valueOf(timestamp));
            sha256SizeHash.put(filename, Long.valueOf(size));
        }
    }
    
    /**
     * Runs the query on a new thread so the caller can read the other end of the pipe at the same
     * time, since piped streams are meant to be written and read by different threads. This method
     * returns as soon as the thread starts, releasing the object lock that the worker then takes
     * in queryJarOrZipInternal.
     */
    synchronized void queryJarOrZip(final String filename,
                                    final PipedWriter pw,
                                    final boolean jar) {
        Thread t = new Thread(new Runnable() {
            public void run() {
                queryJarOrZipInternal(filename, new PrintWriter(pw), jar);
            }
        });
        t.start();
    }

    /**
     * Writes the answer to pw and closes it on each return path, which is what ends the reader's
     * loop in HashThread. A missing file yields a single ERROR line.
     */
    synchronized void queryJarOrZipInternal(String filename,
                                            PrintWriter pw,
                                            boolean jar) {
        debug("QRJI: ", filename);
        File file = new File(filename);
        if (!file.exists()) {
            pw.print("ERROR: file ");
            pw.print(filename);
            pw.println(" does not exist");
            pw.close();
            return;
        }
        if (!file.exists()) {
            pw.print("ERROR: file ");
            pw.print(filename);
            pw.println(" does not exist");
            pw.close();
            return;
        }
        if (!jar) {
            queryZip(filename, pw);
            return;
        }
        queryJar(filename, pw);
    }

    private void queryJar(String filename, PrintWriter pw) {
        JarFile jarFile = null;
        try {
            jarFile = new JarFile(filename);
        }
        catch (IOException ioe) {
            pw.print("ERROR: IOException opening up file ");
            pw.print(filename);
            pw.print(" :");
            pw.println(ioe.toString());
            pw.close();
            return;
        }
        queryJarFile(filename, jarFile, pw);
        try { jarFile.close(); } catch (IOException ioe2) { }
        jarFile = null;
    }

    /**
     * Answers with a count line "manifest N", then N lines of name=value, then "EOL". Main
     * attributes come first; each named section adds a "Name=section" line followed by its
     * attributes. Example: two main attributes plus one section with one attribute give "manifest
     * 4". A manifest that is absent or cannot be read gives "manifest 0".
     */
    private void queryJarFile(String filename, JarFile jarFile, PrintWriter pw) {
        File file = new File(filename);
        Manifest manifest = null;
        try {
            manifest = jarFile.getManifest();
        }
        catch (IOException ioe) {
        }
        if (manifest != null) {
            ArrayList outputList = new ArrayList();
            outputList.addAll(extractAttribData(null,
                                                manifest.getMainAttributes()));
            Map entriesMap = manifest.getEntries();
            Set entriesSet = entriesMap.keySet();
            Iterator i = entriesSet.iterator();
            while (i.hasNext()) {
                String key = (String)i.next();
                outputList.addAll(extractAttribData(key,
                                                    manifest.getAttributes(
                                                        key)));
            }
            pw.print("manifest ");
            pw.println(outputList.size());
            for (int i1 = 0; i1 < outputList.size(); i1++) {
                pw.println((String)outputList.get(i1));
            }
        }
        else {
            pw.println("manifest 0");
        }
        pw.println("EOL");
        pw.close();
    }

    private void queryZip(String filename, PrintWriter pw) {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(filename);
        }
        catch (IOException ioe) {
            pw.print("ERROR: IOException opening up file ");
            pw.print(filename);
            pw.print(" :");
            pw.println(ioe.toString());
            pw.close();
            return;
        }
        queryZipFile(filename, zipFile, pw);
        try { zipFile.close(); } catch (IOException ioe2) { }
        zipFile = null;
    }

    /**
     * Reads VERSION: and FLAGS: lines from the archive entry named ___comment_block; when a line
     * repeats, the last value wins. It then sums the uncompressed sizes of all entries, skipping
     * sizes that are unknown (reported as -1) or zero. The reply is "properties 2" with
     * expanded_size and version, or "properties 3" with flags added when a FLAGS line was present.
     * Unlike the jar reply, there is no trailing EOL line.
     */
    private void queryZipFile(String filename, ZipFile zipFile, PrintWriter pw) {
        String versionString = null;
        String flagsString = null;
        BufferedReader br = null;
        try {
            ZipEntry ze = zipFile.getEntry("___comment_block");
            if (ze == null) {
                pw.print("ERROR: zip file ");
                pw.print(filename);
                pw.println(" has no ___comment_block");
                pw.close();
                return;
            }
            InputStream in = zipFile.getInputStream(ze);
            br = new BufferedReader(new InputStreamReader(in));
            String line = null;
            while ((line = br.readLine()) != null) {
                if (line.startsWith("VERSION: ")) {
                    versionString = line.substring(
                        new String("VERSION: ").length());
                }
                if (line.startsWith("FLAGS: ")) {
                    flagsString = line.substring(
                        new String("FLAGS: ").length());
                }
            }
        }
        catch (IOException ioe) {
            pw.print("ERROR: IOException reading zip file ");
            pw.print(filename);
            pw.print(" :");
            pw.println(ioe.toString());
            pw.close();
            return;
        }
        finally {
            if (br != null) {
                try { br.close(); } catch (IOException ioe2) { }
            }
        }
        // Example: entries of 100, -1 and 50 bytes give expanded_size=150. Without a VERSION line,
        // version is printed as null.
        long totalSize = 0L;
        Enumeration e = zipFile.entries();
        while (e.hasMoreElements()) {
            ZipEntry ze = (ZipEntry)e.nextElement();
            long entrySize = ze.getSize();
            if (entrySize > 0) {
                totalSize += entrySize;
            }
        }
        if (flagsString == null) {
            pw.println("properties 2");
        }
        else {
            pw.println("properties 3");
        }
        pw.print("expanded_size=");
        pw.println(totalSize);
        pw.print("version=");
        pw.println(versionString);
        if (flagsString != null) {
            pw.print("flags=");
            pw.println(flagsString);
        }
        pw.close();
    }
    
    private String englishTimestamp(long timestamp) {
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTimeInMillis(timestamp);
        return gc.getTime().toString();
    }
   
    /**
     * Writes both cache files when forced, or when more than an hour has passed since the last
     * write and over 1000 sums have been computed since then. Example: last write at time T,
     * called at T plus 3,600,001 ms with 1001 sums computed, writes both files; with 1000 sums
     * nothing is written.
     */
    synchronized void writeOutCaches(boolean force) {
        boolean oneHourPassed = false;
        long nowTime = new GregorianCalendar().getTimeInMillis();
        if (cacheWriteTimestamp > -1 &&
            (cacheWriteTimestamp + (3600 * 1000)) < nowTime) {
            oneHourPassed = true;
        }
        if (force ||
                (oneHourPassed && cacheWriteSumCount > 1000)) {
            writeOutCache(true);
            writeOutCache(false);
        }
    }
    
    synchronized void writeOutCache(boolean md5Cache) {
        writeOutCacheInternal(null, md5Cache);
    }

    /**
     * Streams the chosen cache, in file format, into a pipe from a new thread so the calling
     * client thread can read it at the same time. writeOutCacheInternal closes the pipe when done,
     * which ends the reader's loop.
     */
    synchronized void writeOutCache(final PipedWriter pw, final boolean md5Cache) {
        Thread t = new Thread(new Runnable() {
            public void run() {
                writeOutCacheInternal(new PrintWriter(pw), md5Cache);
            }
        });
        t.start();
    }
    
    /**
     * With pw null, overwrites the cache file for the chosen algorithm; otherwise writes to pw.
     * Only entries whose file still exists and still matches the recorded time and size are
     * written, so stale entries drop out of the file while staying in memory. The finally block
     * restarts the throttle clock and count even when the file could not be opened.
     */
    synchronized private void writeOutCacheInternal(PrintWriter pw,
                                                    boolean md5Cache) {
        try {
            if (pw == null) {
                pw = new PrintWriter(new FileWriter(
                    md5Cache ? md5CachePath : sha256CachePath));
            }
            // Every map write happens in a method synchronized on this object, which this method
            // also holds, so the key set does not change during iteration.
            Set<String> keySet = md5Hash.keySet();
            if (!md5Cache) {
                keySet = (Set<String>)sha256Hash.keySet();
            }
            Iterator<String> i = keySet.iterator();
            while (i.hasNext()) {
                String filename = i.next();
                File file = new File(filename);
                if (!file.exists()) {
                    continue;
                }
                long fileTimestamp = file.lastModified();
                long fileSize = file.length();
                String hashSum = null;
                long hashTimestamp = 0L;
                long hashSize = 0L;
                if (md5Cache) {
                    hashSum = md5Hash.get(filename);
                    hashTimestamp = md5TSHash.get(filename).longValue();
                    hashSize = md5SizeHash.get(filename).longValue();
                }
                else {
                    hashSum = sha256Hash.get(filename);
                    hashTimestamp = sha256TSHash.get(filename).longValue();
                    hashSize = sha256SizeHash.get(filename).longValue();
                }
                if (!matchInfo(filename,
                               hashTimestamp,
                               hashSize,
                               fileTimestamp,
                               fileSize)) {
                    continue;
                }
                // Fields are written in the order readInCache parses them, with the filename last
                // so it may contain spaces.
                pw.print(hashTimestamp); // Timestamp
                pw.print(" ");
                pw.print(hashSize); // File Size
                pw.print(" ");
                pw.print(hashSum); // Sum
                pw.print(" ");
                pw.println(filename); // Filename
            }
        }
        catch (IOException ioe) {
            // Ignore - nowhere to write info to
        }
        finally {
            long nowTime = new GregorianCalendar().getTimeInMillis();
            cacheWriteTimestamp = nowTime;
            cacheWriteSumCount = 0L;
            if (pw != null) {
                pw.close();
            }
        }
    }
    
    /**
     * Returns the cached sum only when its recorded time and size match the values passed in. A
     * missing entry or a mismatch gives null, which makes the caller recompute. The lookup uses
     * the filename exactly as given.
     */
    private String getCachedHash(String filename,
                                 boolean md5Cache,
                                 long fileTimestamp,
                                 long fileSize) {
        String hashSum = (md5Cache ? md5Hash.get(filename) : sha256Hash.get(filename));
        if (hashSum == null) {
            return hashSum;
        }
        long hashTimestamp = -1L;
        long hashSize = -1L;
        if (md5Cache) {
            hashTimestamp = md5TSHash.get(filename).longValue();
            hashSize = md5SizeHash.get(filename).longValue();
        }
        else {
            hashTimestamp = sha256TSHash.get(filename).longValue();
            hashSize = sha256SizeHash.get(filename).longValue();
        }
        debug("call matchInfo during getCachedHash");
        if (!matchInfo(filename,
                       hashTimestamp,
                       hashSize,
                       fileTimestamp,
                       fileSize)) {
            return null;
        }
        return hashSum;
    }
    
    /**
     * Keys the three maps by the file's absolute path rather than by the name the client sent.
     */
    private void addCachedHash(File file,
                               boolean md5Cache,
                               String sum,
                               long fileTimestamp,
                               long fileSize) {
        String filename = file.getAbsolutePath();
        if (md5Cache) {
            md5Hash.put(filename, sum);
            md5TSHash.put(filename, new Long(fileTimestamp));
            md5SizeHash.put(filename, new Long(fileSize));
        }
        else {
            sha256Hash.put(filename, sum);
            sha256TSHash.put(filename, new Long(fileTimestamp));
            sha256SizeHash.put(filename, new Long(fileSize));
        }
    }

    synchronized void setShutdown(boolean shutdown) {
        this.shutdown = shutdown;
    }

    synchronized boolean getShutdown() {
        return shutdown;
    }

    /**
     * Runs the service: creates the lock file if needed, takes an exclusive lock on it, loads both
     * caches, binds the port on the loopback address only, and prints "socket ok" to standard
     * output once listening. Each connection gets its own HashThread sharing this object.
     */
    private void multiHash(int serverPort) {
        boolean wrotePID = false;
	File lockFile = new File(cacheLockPath);
	if (!lockFile.exists()) {
            writeLockFile(lockFile);
	}
        FileLock fileLock = null;
        try {
            // tryLock returns null rather than waiting when another process holds the lock, so a
            // second instance started with the same lock path reaches the exit call below.
            fileLock = tryLock(lockFile);
        } catch (IOException ioe) {
            System.err.print("IO ERROR locking lock file: ");
            System.err.println(ioe.toString());
            fileLock = null;
        }

        // No point continuing if we couldn't get the lock file
        if (fileLock == null) {
            System.err.print("Lock file ");
            System.err.print(lockFile.getAbsolutePath());
            System.err.println(" locked");
            Cleanup.exit(0);
        }

        // Read in the cache files
        readInCache(true); // MD5
        readInCache(false); // SHA256

        // Open up the server socket, wait for requests
        ServerSocket serverSocket = null;
        try {
            // Backlog of 50; binding to the loopback address means only local clients can connect.
            serverSocket = new ServerSocket(serverPort, 50, InetAddress.getLoopbackAddress());
        } catch (IOException ioe) {
            System.err.print(
                "ServerFileExplore: ERROR: cannot listen on port ");
            System.err.println(Integer.toString(serverPort));
            Cleanup.exit(1);
        }
        System.out.println("socket ok");
        // The five-second accept timeout lets the loop wake up regularly to check whether the lock
        // file still exists.
        try { serverSocket.setSoTimeout(5 * 1000); } catch (SocketException se) {}
        // The loop leaves only through the break: after a timeout with the lock file gone, or
        // after an accept error once shutdown is set. A SHUTDOWN client sets shutdown before
        // closing the server socket, so the resulting accept failure is taken as a stop, not an
        // error.
        while (true) {
            Socket clientSocket = null;
            try {
                clientSocket = serverSocket.accept();
                HashThread st = new HashThread(clientSocket, serverSocket, this);
                st.start();
                continue;
            }
            catch (SocketTimeoutException ste) {
                // Keep waiting while the lock file exists
                if (lockFile.exists()) {
                    continue;
                }
            }
            catch (IOException ioe) {
                // Don't report IOExceptions if we're shutting down
                // They could be caused by forced cleanups
                if (!getShutdown()) {
                    System.err.print(
                        "ServerFileExplore: ERROR: accept failed on port ");
                    System.err.print(Integer.toString(serverPort));
                    System.err.print(" :");
                    System.err.println(ioe.toString());
                    Cleanup.exit(1);
                    continue;
                }
            }
            // Either the lock file is gone, or we're in shutdown mode
            try { fileLock.release(); } catch (IOException ioe) { }
            break;
        }
    }

    /**
     * Serves one client connection by reading commands line by line and answering each on the same
     * socket; auto-flush sends each reply line at once. Most commands are matched ignoring case,
     * but QUERY_JAR and QUERY_ZIP must be upper case, and MD5 and SHA256 accept only all-upper or
     * all-lower case.
     */
    private class HashThread extends Thread {
        private Socket clientSocket;
        private ServerSocket serverSocket;
        private ServerFileExplore sfe;
        private int exitCode;

        public HashThread(Socket clientSocket, ServerSocket serverSocket, ServerFileExplore sfe) {
            this.clientSocket = clientSocket;
            this.serverSocket = serverSocket;
            this.sfe = sfe;
        }

        public void run() {
            PrintWriter pw = null;
            BufferedReader br = null;
            boolean shutdown = false;
            try {
                pw = new PrintWriter(clientSocket.getOutputStream(), true);
                br = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
                String inputLine;
                while ((inputLine = br.readLine()) != null) {
                    if (inputLine.equalsIgnoreCase("HELP")) {
                        printCommands(pw);
                        continue;
                    }
                    else if (inputLine.equalsIgnoreCase("PING")) {
                        pw.print("OK VERSION ");
                        pw.println(new InstallerVersion().getInstallerVersion());
                        continue;
                    }
                    else if (inputLine.equalsIgnoreCase("QUIT") || inputLine.equalsIgnoreCase("EXIT")) {
                        break;
                    }
                    else if (inputLine.equalsIgnoreCase("READ_CACHE")) {
                        // Reloads both cache files on top of the in-memory maps; entries not
                        // present in the files are kept.
                        sfe.readInCache(true);
                        sfe.readInCache(false);
                        continue;
                    }
                    else if (inputLine.equalsIgnoreCase("WRITE_CACHE")) {
                        // Forces both cache files to be written now, regardless of the hourly
                        // throttle.
                        sfe.writeOutCaches(true);
                        continue;
                    }
                    else if (inputLine.startsWith("QUERY_JAR ") ||
                             inputLine.startsWith("QUERY_ZIP ")) {
                        try {
                            // The filename is everything after the first space, so names
                            // containing spaces are kept whole. The reply is copied to the client
                            // until the worker closes the pipe.
                            String filename = inputLine.substring(inputLine.indexOf(" ") + 1);
                            PipedReader pr2 = new PipedReader();
                            PipedWriter pw2 = new PipedWriter(pr2);
                            BufferedReader br2 = new BufferedReader(pr2);
                            // The worker writes into pw2 while this thread reads br2; doing both
                            // on one thread could block once the pipe's buffer filled.
                            sfe.queryJarOrZip(filename, pw2, inputLine.startsWith("QUERY_JAR "));
                            String line = null;
                            while ((line = br2.readLine()) != null) {
                                pw.println(line);
                            }
                            br2.close();
                        } catch (IOException ioe) {
                            ioe.printStackTrace(new PrintStream(System.err));
                        }
                        continue;
                    }
                    else if (inputLine.equalsIgnoreCase("DUMP_CACHE") ||
                        inputLine.equalsIgnoreCase("DUMP_MD5_CACHE")) {
                        PipedReader pr2 = new PipedReader();
                        PipedWriter pw2 = new PipedWriter(pr2);
                        BufferedReader br2 = new BufferedReader(pr2);
                        sfe.writeOutCache(pw2, true);
                        String line = null;
                        while ((line = br2.readLine()) != null) {
                            pw.println(line);
                        }
                        br2.close();
                        // The cache dump has no terminator of its own, so EOL is added here to
                        // mark its end for the client.
                        pw.println("EOL");
                        continue;
                    }
                    else if (inputLine.equalsIgnoreCase("DUMP_SHA256_CACHE")) {
                        PipedReader pr2 = new PipedReader();
                        PipedWriter pw2 = new PipedWriter(pr2);
                        BufferedReader br2 = new BufferedReader(pr2);
                        sfe.writeOutCache(pw2, false);
                        String line = null;
                        while ((line = br2.readLine()) != null) {
                            pw.println(line);
                        }
                        br2.close();
                        pw.println("EOL");
                        continue;
                    }
                    else if (inputLine.startsWith("MD5 ") || inputLine.startsWith("md5 ")) {
                        // substring(4) drops "MD5 " and substring(7) below drops "SHA256 ". The
                        // reply is the sum, a space and the filename, with "null" in place of the
                        // sum when none could be made, e.g. "null /missing/file".
                        String filename = inputLine.substring(4);
                        String md5sum = sfe.singleHash(true, "MD5", filename);
                        if (md5sum == null) {
                            md5sum = "null";
                        }
                        StringBuffer answer = new StringBuffer();
                        answer.append(md5sum).append(" ");
                        answer.append(filename);
                        pw.println(answer);
                        continue;
                    }
                    else if (inputLine.startsWith("SHA256 ") || inputLine.startsWith("sha256 ")) {
                        String filename = inputLine.substring(7);
                        String sha256sum = sfe.singleHash(true, "SHA256", filename);
                        if (sha256sum == null) {
                            sha256sum = "null";
                        }
                        StringBuffer answer = new StringBuffer();
                        answer.append(sha256sum).append(" ");
                        answer.append(filename);
                        pw.println(answer);
                        continue;
                    }
                    else if (inputLine.equalsIgnoreCase("SHUTDOWN") ||
                             !new File(cacheLockPath).exists()) {
                        // Shutdown requested or lock file removed
                        shutdown = true;
                        break;
                    }
                    else if (inputLine.equalsIgnoreCase("THREADS_INFO")) {
                        logInfo(true, false, false, pw);
                        continue;
                    }
                    else if (inputLine.equalsIgnoreCase("DATA_INFO")) {
                        logInfo(false, true, false, pw);
                        continue;
                    }
                    else if (inputLine.equalsIgnoreCase("ALL_INFO")) {
                        // ALL_INFO sends the full report to the client and also appends the same
                        // report to the log file.
                        logInfo(true, true, true, pw);
                        FileWriter fw = getLogWriter();
                        if (fw != null) {
                            PrintWriter logPW = new PrintWriter(new BufferedWriter(fw));
                            logInfo(true, true, true, logPW);
                            logPW.close();
                        }
                        continue;
                    }
                    else if (inputLine.equalsIgnoreCase("DEBUG ON")) {
                        pw.println("DEBUG ON");
                        sfe.setDebugging(true);
                        continue;
                    }
                    else if (inputLine.equalsIgnoreCase("DEBUG OFF")) {
                        pw.println("DEBUG OFF");
                        sfe.setDebugging(false);
                        continue;
                    }
                    else if (inputLine.equalsIgnoreCase("DEBUG")) {
                        if (sfe.getDebugging()) {
                            pw.println("DEBUG ON");
                        }
                        else {
                            pw.println("DEBUG OFF");
                        }
                        continue;
                    }
                    pw.print("ERROR: unknown command ");
                    pw.println(inputLine);
                    printCommands(pw);
                }
            } catch (IOException ioe) {
                // Connection problem, fall through to cleanup
            } finally {
                // On shutdown the state is logged and the shared flag is set before the server
                // socket is closed, so the accept loop sees the flag when accept fails. Caches are
                // written on every disconnect if forced by shutdown; otherwise they are written
                // only when the hourly threshold is met.
                if (shutdown) {
                    FileWriter fw = getLogWriter();
                    if (fw != null) {
                        PrintWriter logPW = new PrintWriter(new BufferedWriter(fw));
                        logInfo(true, true, true, logPW);
                        logPW.println("SHUTTING DOWN");
                        logPW.close();
                    }
                    sfe.setShutdown(true);
                }
                sfe.writeOutCaches(shutdown);
                try {
                    if (shutdown) { serverSocket.close(); }
                    if (pw != null) { pw.close(); }
                    if (br != null) { br.close(); }
                    clientSocket.close();
                } catch (IOException ioe) {}
            }
        }
    }

    /**
     * Locks the whole current length of the file exclusively without waiting, and returns null
     * when another process holds a conflicting lock. The file is left open, because closing its
     * channel would release the lock.
     */
    private FileLock tryLock(File lockFile)
            throws IOException {
        RandomAccessFile randomAccessFile = new RandomAccessFile(lockFile, "rw");
        FileChannel fileChannel = randomAccessFile.getChannel();
        return fileChannel.tryLock(0, fileChannel.size(), false);
    }

    /**
     * Creates the lock file only if it does not exist yet and writes the running JVM's runtime
     * name into it. If another process created it first, createNewFile returns false and nothing
     * is written. Errors are reported but not fatal, since multiHash still goes on to try the
     * lock.
     */
    private void writeLockFile(File lockFile) {
        try {
            if (!lockFile.createNewFile()) {
                return;
            }
            PrintWriter pw = new PrintWriter(new FileWriter(lockFile), true);
            pw.println(ManagementFactory.getRuntimeMXBean().getName());
            pw.close();
        } catch (IOException ioe) {
            System.err.print(
                "ServerFileExplore: ERROR: cannot write out ");
            System.err.print(lockFile.getAbsolutePath());
            System.err.print(" :");
            System.err.println(ioe.toString());
        }
    }
    
    /**
     * Turns one attribute set into name=value lines, headed by a Name= line when a section key is
     * given; a null value leaves the right-hand side empty.
     */
    private List extractAttribData(String attribKey, Attributes attrib) {
        ArrayList outputList = new ArrayList();
        StringBuffer sb = new StringBuffer();
        if (attribKey != null) {
            sb.append("Name=").append(attribKey);
            outputList.add(sb.toString());
        }
        Set keySet = attrib.keySet();
        Iterator i = keySet.iterator();
        while (i.hasNext()) {
            Attributes.Name attribName = (Attributes.Name)i.next();
            String attribVal = attrib.getValue(attribName);
            sb = new StringBuffer();
            sb.append(attribName.toString()).append("=");
            if (attribVal != null) {
                sb.append(attribVal);
            }
            outputList.add(sb.toString());
        }
        return outputList;
    }

    /**
     * Prints the entry count and an estimated byte size for one map and returns the estimate;
     * exactly one of stringMap and longMap is expected. Example: key "/a" in a Long map costs
     * 2*2+38+24 = 66; the same key with a 32-character sum in a string map costs 42 + 32*2+38 =
     * 144.
     */
    private synchronized long printInfo(String name, Map<String,String> stringMap, Map<String,Long> longMap, PrintWriter pw) {
        Set<String> keySet = (stringMap != null ? stringMap.keySet() : longMap.keySet());
        int count = 0;
        long totalSize = 0L;
        Iterator<String> i = keySet.iterator();
        while (i.hasNext()) {
            count ++;
            String key = i.next();
            // Rough per-entry memory estimate: the key string plus a Long or a value string
            totalSize += (key.length() * 2) + 38;
            if (longMap != null) {
                totalSize += 24;
                continue;
            }
            String val = stringMap.get(key);
            totalSize += (val.length() * 2) + 38;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(name).append(": ");
        sb.append(Integer.toString(count));
        sb.append(" items for a total of ");
        sb.append(Long.toString(totalSize) + " bytes");
        pw.println(sb.toString());
        return totalSize;
    }

    /**
     * Writes the chosen parts of a status report: every live thread, the six cache maps with
     * estimated sizes and their total, and heap use. A blank line and the date head the report
     * only when all three parts are requested, as ALL_INFO and shutdown do.
     */
    private synchronized void logInfo(boolean threads, boolean dataStructures, boolean memory, PrintWriter pw) {
        if (threads && memory && dataStructures) {
            pw.println("");
            pw.println(new Date().toString());
        }
        if (threads) {
            Set<Thread> threadSet = Thread.getAllStackTraces().keySet();
            StringBuffer answer = new StringBuffer();
            answer.append(Integer.toString(threadSet.size()));
            answer.append(" threads:");
            pw.println(answer);
            Iterator<Thread> i = threadSet.iterator();
            while (i.hasNext()) {
                pw.println(i.next().toString());
            }
        }
        if (dataStructures) {
            long totalSize = 0;
            totalSize = printInfo("md5Hash", md5Hash, null, pw);
            totalSize += printInfo("md5TSHash", null, md5TSHash, pw);
            totalSize += printInfo("md5SizeHash", null, md5SizeHash, pw);
            totalSize += printInfo("sha256Hash", sha256Hash, null, pw);
            totalSize += printInfo("sha256TSHash", null, sha256TSHash, pw);
            totalSize += printInfo("sha256SizeHash", null, sha256SizeHash, pw);
            StringBuilder sb = new StringBuilder();
            sb.append("Total size: ");
            sb.append(Long.toString(totalSize));
            sb.append(" bytes");
            pw.println(sb.toString());
        }
        if (memory) {
            // Used memory is the JVM's total heap minus its free heap: 256 MB total with 64 MB
            // free counts as 192 MB used.
            long freeMemory = Runtime.getRuntime().freeMemory();
            long totalMemory = Runtime.getRuntime().totalMemory();
            pw.print("Memory Usage, used:");
            pw.print(DistManUtils.byteDisplayString(totalMemory - freeMemory));
            pw.print(" / total: ");
            pw.print(DistManUtils.byteDisplayString(totalMemory));
            pw.print(" / free: ");
            pw.println(DistManUtils.byteDisplayString(freeMemory));
        }
    }

    /**
     * Opens the log in append mode and returns null instead of failing; each caller skips logging
     * in that case and must close the writer it receives.
     */
    private FileWriter getLogWriter() {
        try {
            return new FileWriter(serverLogPath, true);
        }
        catch (IOException ioe) {
            return null;
        }
    }

    /**
     * Sent for HELP and again after an unknown command.
     */
    private void printCommands(PrintWriter pw) {
        pw.println("COMMANDS: HELP,PING,QUIT,EXIT,SHUTDOWN");
        pw.println("WRITE_CACHE,READ_CACHE,DUMP_CACHE (DUMP_MD5_CACHE),DUMP_SHA256_CACHE");
        pw.println("MD5 filename,SHA256 filename,QUERY_JAR filename,QUERY_ZIP filename");
        pw.println("THREADS_INFO,DATA_INFO,ALL_INFO");
        pw.println("DEBUG ON,DEBUG OFF,DEBUG");
    }
}
