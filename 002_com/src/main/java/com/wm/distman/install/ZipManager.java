/*
 * Extracts a zip stream entry by entry into one or more output directories or, when built with an
 * InstallImageWriter, copies the raw stream into that writer instead. Callers call unzipNext
 * repeatedly until it returns -1; each call handles one entry, and the special entries
 * "___comment_block" and "___symlinks" fill permHash and symLinkHash instead of being written.
 * Afterwards fixPerms, fixDirTimestamps, fixFileTimestamps, renameFiles and createSymLinks apply
 * the collected data. When the "cancelCopyServer" feature is on, files land in temp files first
 * and renameFiles moves them into place; fixPerms must run before that rename. The synchronized
 * cancelInstall and unzipping flags let another thread cancel the unzip loop and wait for the
 * current step to finish.
 */
package com.wm.distman.install;

import com.wm.distman.helpers.IFileHelper;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * This is ZIP file/stream manager.
 *
 */
public class ZipManager {
    /**
     * Entry most recently returned by getNextEntry in unzipNextInternal; null once the stream is
     * exhausted.
     */
    private ZipEntry zipEntry;
    /**
     * Maps a slash-separated entry path to its octal permission string, as read from the comment
     * block; a path listed twice keeps the later value.
     */
    private Hashtable permHash;
    private ZipInputStream zipInputStream=null;
    /**
     * Only set by the image-writer constructor; in that mode raw bytes are read from here rather
     * than through zipInputStream.
     */
    protected InputStream inputStream=null;
    /**
     * Size reported for the most recent unzip step; it is reset to 0 at the start of every step.
     */
    private int bytesRead=0;
    /**
     * When non-null, unzipNextInternal streams raw bytes to this writer and performs no
     * extraction.
     */
    protected InstallImageWriter iiw = null;
    protected boolean closeStuff = true;
    /**
     * Modification time in milliseconds applied to written files and their directories; 0 means
     * timestamps are left alone. It is also the version value compared in newerFileAlreadyCopied
     * and stored into fileVersionHash.
     */
    protected long timestamp;
    /**
     * Directories to stamp in fixDirTimestamps; each key is stored with itself as value, so the
     * table works as a set.
     */
    protected Hashtable timestampDirHash;
    /**
     * Maps an absolute target path to the decimal timestamp string of the copy already placed
     * there; null turns version checks off.
     */
    protected Hashtable fileVersionHash;
    protected String bmVersion;
    protected String bmTimestamp;
    /**
     * Every regular entry and directory is created once under each of these roots.
     */
    protected String[] outDirs;
    /**
     * Maps an absolute target path to the temp file holding its contents until renameFiles moves
     * it.
     */
    protected Hashtable tempFileHash;
    /**
     * Maps an entry name to its zip time as a Long; ZipEntry.getTime gives -1 when the archive
     * does not record one.
     */
    protected Hashtable timestampFileHash;
    /**
     * Read from the "cancelCopyServer" feature; when true, files are written to temp files and
     * only placed by renameFiles.
     */
    protected boolean serverCancelCopyFeature;
    /** the name of the installer variable that will be optionally
     * set to hold a java.util.regex.Pattern instance that hold
     * a Pattern that matches all the files that should not be transformed for charset conversion
     * during the install process.
     */
    public static final String INSTALLER_VAR_TEXT_FILES_NOT_MODIFIED = "com/wm/distman/custominstall/currentCopiedProduct.filesNotModified";

    // True if we should stop unzipping (user canceled install)
    protected boolean cancelInstall = false;
    // True if we are in the middle of unzipping
    protected boolean unzipping = false;

    /**
     * Message for the last failed content comparison, set by fileContentsSame.
     */
    private Exception lastError;
    /**
     * File that caused the last failure of unzipNext or renameFiles, for the caller's error
     * message.
     */
    private File lastErrorFile;
    /**
     * Target path of the entry being processed, copied into lastErrorFile when unzipNext catches
     * an IOException.
     */
    private File currentFile;
    private Set<String> doneFileSet; // hashset of file that we know have been overwritten
                                     // in format relative local filename

    private byte[] byteBuf;

    /**
     * Shared 16384-byte copy buffer used by both the image path and writeBinaryFile.
     */
    private byte[] readBuf;

    /**
     * Canonical "install" directory under the install dir; temp files are created here.
     */
    private File installDirFile;

    /**
     * Cache of saveFiles rule vectors keyed by slash-separated directory path relative to the
     * install dir.
     */
    private Hashtable saveFileHash;

    private IFileSaveManager fsm;

    /**
     * Created lazily on the first fixPerms call and used to detect executables.
     */
    private MagicNumbers mn;

    /**
     * The number of files written to temp files (does not include directories).
     */
    private int fileCount;

    /**
     * Per-manager properties; fileNeedsTextProcessing reads "textExtensions" from here.
     */
    private Properties zipProps;

    /**
     * Lowercase suffixes that mark an entry as text; a "textExtensions" property replaces this
     * array for the rest of the manager's life.
     */
    private String[] textFileSuffixes = new String[] {".txt",".html",".xml",
                                                      ".c", ".h", ".java",
                                                      ".sh", ".bat", ".sql"
                                                   };

    /**
     * Maps a link path, relative to the install dir, to the link target text from the ___symlinks
     * entry.
     */
    private HashMap<String, String> symLinkHash = new HashMap<String, String>();

    /**
     * Constructor
     */
    public ZipManager(String outDir, InputStream inputStream) {
        // Wraps a single output directory in a one-element array and delegates.
        this(new String[] {outDir}, inputStream);
    }

    /**
     * Builds a manager that extracts into every given directory, wrapping the plain stream in a
     * ZipInputStream.
     */
    public ZipManager(String[] outDirs, InputStream inputStream) {
        DebugLog.print ("ZM> Create a new InputStream zipmanager for dirs: ");
        for (int i = 0; i < outDirs.length; i++) {
            DebugLog.println ("ZM> dir " + i + ": " + outDirs[i]);
        }
        // init runs before outDirs is assigned; it does not touch outDirs, so the order is
        // harmless.
        init();
        this.zipInputStream = new ZipInputStream (inputStream);
        this.outDirs = outDirs;
    }

    public ZipManager(String outDir, ZipInputStream inputStream) {
        this(new String[] {outDir}, inputStream);
    }

    /**
     * Same as the InputStream variant but reuses a ZipInputStream the caller already opened, so
     * its current position is kept.
     */
    public ZipManager(String[] outDirs, ZipInputStream inputStream) {
        DebugLog.print ("ZM> Create a new InputStream zipmanager for dirs: ");
        for (int i = 0; i < outDirs.length; i++) {
            DebugLog.println ("ZM> dir " + i + ": " + outDirs[i]);
        }
        init();
        this.zipInputStream = inputStream;
        this.outDirs = outDirs;
    }

    /**
     * Image-writer mode: outDirs stays null and the raw stream is copied to iiw by
     * unzipNextInternal.
     */
    public ZipManager(InstallImageWriter iiw, InputStream inputStream) {
        this.iiw = iiw;
        this.inputStream = inputStream;
        // initImage is used here because init would reset iiw to null and would also resolve the
        // temp-file directory, which this mode never needs.
        initImage();
        this.zipInputStream = new ZipInputStream (inputStream);
    }

    public int getBytesRead() { return this.bytesRead; }

    public void setBytesRead(int bytesRead) { }

    public ZipEntry getZipEntry() { return this.zipEntry; }

    public void setZipEntry(ZipEntry zipEntry) { }

    /**
     * Returns null for paths the comment block did not list.
     */
    public String getFilePerm(String fileName) {
        return (String) this.permHash.get(fileName);
    }

    public void setTimestamp(long timestamp) {
        DebugLog.println ("ZM> Setting timestamp to " + (timestamp/1000));
        this.timestamp = timestamp;
    }

    public long getTimestamp() { return this.timestamp; }

    public void setFileVersionHash(Hashtable fileVersionHash) {
        this.fileVersionHash = fileVersionHash;
    }

    public Hashtable getFileVersionHash() { return fileVersionHash; }

    public void setProperty(String key, String value) {
        zipProps.setProperty(key, value);
    }

    public String getProperty(String key) {
        return zipProps.getProperty(key);
    }


    /**
     * Process the zip comment block, which includes permissions
     * informations.
     */
    private int processCommentBlock() throws IOException {
        // Reads the rest of the current entry as text in the platform default charset, splits it
        // on newlines and records each "digits path" line in permHash. Example: the line "0644
        // conf\app.cfg" stores "conf/app.cfg" mapped to "0644". The return value counts
        // characters, not bytes.
        int totalCharsRead = 0;
        char[] inBuf = new char[16384];
        StringBuffer buf = new StringBuffer();
        Pattern permRE = null;
        Pattern nullRE = null;

        try {
            // Three or four digits, whitespace, then the path, so "755 bin/run" and "0755 bin/run"
            // both match but "55 bin/run" does not.
            permRE = Pattern.compile("^([0-9][0-9][0-9][0-9]?)\\s+(.*)");
            nullRE = Pattern.compile("^null\\s+(.*)");
        }catch (PatternSyntaxException e) {
            DebugLog.println(0, "ZM> Internal error: PatternSyntaxException in ZipManager.java");
        }

        // The reader is left open on purpose: closing it would close zipInputStream and end
        // reading of every later entry.
        BufferedReader in = new BufferedReader(new InputStreamReader(zipInputStream));
        int charsRead;
        while ((charsRead = in.read(inBuf, 0, 16384)) != -1) {
            buf.append(inBuf, 0, charsRead);
            totalCharsRead += charsRead;
        }
        StringTokenizer tokenizer =
            new StringTokenizer(buf.toString(), "\n", false);

        // StringTokenizer collapses consecutive newlines, so blank lines never reach the matchers;
        // a trailing carriage return is removed by trim.
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken().trim();
            Matcher m = permRE.matcher(token);
            Matcher m2 = nullRE.matcher(token);
            if (m.find()) {
                String perm, file, newFile;
                perm = m.group(1);
                file = m.group(2);

                // On windows, people sometimes generate zips where
                // directories are separated with \, rather than /
                newFile = file.replace('\\', '/');
                if (!newFile.equals(file)) {
                    DebugLog.println("ZM> fix " + file + " ==> " + newFile);
                    file = newFile;
                }
                permHash.put (file, perm);
            } else if (m2.find()) {
                // "null" entries carry no permissions and are ignored
            }
        }

        return totalCharsRead;
    }

    /**
     * Applies the collected permissions under each output root in turn.
     */
    public void fixPerms(IFileHelper fH) {
        for(int i = 0; i < outDirs.length; i++) {
            fixPerms(outDirs[i], fH);
        }
    }

    /**
     * For each permHash entry, resolves the target (the temp file in cancel-copy mode), parses the
     * octal mode and chmods it, either at once or, when both multiChmod features are on, batched
     * by mode after the loop. The exact string "0755" is dropped and only reapplied when
     * MagicNumbers reports the file as executable.
     */
    public void fixPerms(String outDir, IFileHelper fH) {

        Hashtable storedHash = new Hashtable();
        Enumeration e = this.permHash.keys();
        while(e.hasMoreElements()) {
            String key = (String)e.nextElement();
            String fileName = DistManUtils.absolutePath(outDir, key);
            String permString = (String)this.permHash.get(key);
            int perm = 0;
            if (mn == null) {
                mn = new MagicNumbers();
            }

            try {
                // Parsed as octal: "0644" gives 420 and "755" gives 493. A value such as "0855"
                // throws and the entry is skipped. Only the exact text "0755" triggers the
                // executable check below, so a three-digit "755" is applied as written.
                perm = Integer.parseInt(permString,8);
            }catch (NumberFormatException nfe) {
                DebugLog.println("ZM> ZipManager: " + permString + " is an illegal chmod value");
                continue;
            }

            // 0755 is only applied to files detected as executables below
            if (permString.equals("0755")) {
                permString = null;
                perm = 0;
            }

            File currentFile = null;
            // The lookup works because tempFileHash keys are built with the same
            // absolutePath(outDir, name) call as fileName here.
            File tempFile = (File) tempFileHash.get(fileName);
            if (serverCancelCopyFeature && tempFile != null) {
                currentFile = tempFile; // must operate on temp file because rename is called after this method
            } else {
                currentFile = new File(fileName);
            }
            DebugLog.println ("ZM> FN: " + fileName);

            // A file whose executable check fails with IOException is treated as not executable,
            // and the entry is then skipped.
            if (permString == null) {
                boolean isExec=false;
                try {
                    isExec=mn.isExecutable(currentFile);
                } catch (IOException ioe) {
                    // ignore, isExec will be false and we'll continue;
                }

                if (isExec) {
                    ClientLog.println ("ZM> detect executable, set to 0755");
                    permString = "0755";
                    perm = 0755; // 493 dec
                }
            }

            if (permString == null)
                continue;

            // Names are collected in every case, but storedHash is only read in the batched branch
            // below.
            addPermStorehash(storedHash, perm, currentFile.getAbsolutePath());
            fH.setFile (currentFile);
            DebugLog.println ("ZM> CHMOD "+permString+" "+currentFile.getAbsolutePath());
            // Immediate per-file chmod unless both the client and server multiChmod features are
            // enabled.
            if(!(DistMan.installerAccess.isFeatureEnabled ("multiChmod") && DistMan.installerAccess.isFeatureEnabled ("multiChmodServer")))
                fH.chmod(perm);
        }

        // One chmod call per distinct mode. Keys are decimal strings, so "420" goes through
        // Integer.valueOf back to 420, which is 0644.
        if(DistMan.installerAccess.isFeatureEnabled ("multiChmod") && DistMan.installerAccess.isFeatureEnabled ("multiChmodServer")) //we have been storing stuff, now chmod
        {
            //stored stuff in hash on format of permstring = "file1,file2,file..."
            // (no spaces)
            e = storedHash.keys();
            while (e.hasMoreElements()) {
                String key = (String) e.nextElement();
                // Splits the comma-joined name list that addPermStorehash built for this mode.
                String[] names = DistManUtils.scalarToArray((String) storedHash.get(key));
                File[] files = new File[names.length];
                for(int i = 0; i < names.length; i++)
                {
                    DebugLog.println ("ZM> add name "+names[i]+" to list");
                    files[i] = new File(names[i]);
                }
                fH.setFiles(files);
                // Clears the single-file target left over from the loop above, so only the file
                // array remains set.
                fH.setFile (null);
                fH.chmod (Integer.valueOf(key));
            }
        }
    }

    //this method will update the storedHash which maps from permissions to filenames
    // (actually to a String representation of the int perm)
    public void addPermStorehash(Hashtable storedHash,int perm, String name)
    {
        // Keys are decimal mode strings. Example: adding 493 with "/a" and then with "/b" leaves
        // "493" mapped to "/a,/b".
        String permString = Integer.toString(perm);
        String entry = (String)storedHash.get(permString);
        if(entry == null)
            storedHash.put (permString, name);
        else
            storedHash.put (permString, entry+","+name);
    }

    /**
     * Writing files into a directory updates its modification time, so this has to run after all
     * entries are extracted. Failures are only logged.
     */
    public void fixDirTimestamps() {
        Enumeration e = this.timestampDirHash.keys();
        while (e.hasMoreElements()) {
            File dir = (File) e.nextElement();
            if (!dir.setLastModified(this.timestamp)) {
                DebugLog.println("ZM> Setting timestamp failed: " + dir.getAbsolutePath());
            }
        }
    }

    /**
     * Stamps each file recorded in timestampFileHash under every output root with its zip entry
     * time. On UNIX, and on Windows unless "fixFileTimestamps" is enabled, setLastModified is
     * used; otherwise a UTC field string is built for each file and logged. Only cancel-copy mode
     * fills timestampFileHash.
     */
    public void fixFileTimestamps(IFileHelper fH) {
        boolean lastModifiedOnly=false;
        if(DistManUtils.isWindows() && !DistMan.installerAccess.isFeatureEnabled ("fixFileTimestamps"))
            lastModifiedOnly=true;

        if (DistManUtils.isUNIX())
            lastModifiedOnly=true;

        long time;
        Calendar cal;
        long dstThen;
        long dstNow;
        // files[j] and timestamps[j] are paired by position, which relies on the table's key and
        // value views following the same order with no change in between.
        String[] files = (String[]) Collections.list(timestampFileHash.keys()).toArray(new String[0]);
        Long[] timestamps = (Long[]) timestampFileHash.values().toArray(new Long[0]);
        String[] times = new String[timestamps.length];
        StringBuffer timebuf=new StringBuffer();
        File file=null;

        for(int i = 0; i<outDirs.length; i++){
            for (int j = 0; j < files.length; j++) {
                time = timestamps[j].longValue();
                // roll back to the manager's timestamp if we could not
                // discover the timestamp for the current file...
                if (time < 0) time = timestamp;

                if (lastModifiedOnly) {
                    file = new File(DistManUtils.absolutePath(outDirs[i],files[j]));
                    if (file.isFile()) {
                        // Compensate for the difference between the DST offset
                        // at the file's date and the current DST offset
                        if (DistManUtils.isAnyWindows()) {
                            cal = Calendar.getInstance();
                            cal.setTimeInMillis(time);
                            dstThen = cal.get(Calendar.DST_OFFSET);
                            dstNow = Calendar.getInstance().get(Calendar.DST_OFFSET);
                            time = time + dstThen - dstNow;
                        }

                        if(!file.setLastModified(time)) //UTC time
                            DebugLog.println("ZM> Setting timestamp failed: " + file.getAbsolutePath());
                        DebugLog.debug(DebugLog.SEVERITY_DEBUG, "ZM> fixFileTimestamps (lastModifiedOnly): " +
                            "filename=" + files[j] + " " +
                            "tstamp=" + DateFormat.getDateInstance(DateFormat.LONG).format(new Date(time)));
                    }
                } else {
                    cal = Calendar.getInstance();
                    // Subtracting the raw zone offset makes the local calendar fields show the UTC
                    // wall clock, ignoring DST; at UTC+1, 12:00 UTC is shown as 12:00.
                    cal.setTime(new Date(time - TimeZone.getDefault().getRawOffset()));
                    timebuf.setLength (0);

                    // month is zero based (0 for January)
                    timebuf.append(cal.get(Calendar.YEAR)).append(" ");
                    timebuf.append(cal.get(Calendar.MONTH)).append(" ");
                    timebuf.append(cal.get(Calendar.DAY_OF_MONTH)).append(" ");
                    timebuf.append(cal.get(Calendar.HOUR_OF_DAY)).append(" ");
                    timebuf.append(cal.get(Calendar.MINUTE)).append(" ");
                    timebuf.append(cal.get(Calendar.SECOND)).append(" ");
                    timebuf.append(cal.get(Calendar.MILLISECOND));

                    times[j] = timebuf.toString();
                    DebugLog.debug(DebugLog.SEVERITY_DEBUG, "ZM> fixFileTimestamps: filename=" + files[j] + " tstamp=" + timebuf.toString());
                }
            }
        }
    }

    /**
     * In cancel-copy mode, moves each temp file onto its target, honoring doneFileSet, newer
     * versions and saveFiles rules. It returns false, with lastErrorFile set, on the first target
     * that cannot be replaced. With interrupted set, it cancels the unzip loop, waits for it,
     * deletes every temp file and returns true.
     */
    public boolean renameFiles(boolean interrupted) {
        lastErrorFile = null;
        if (tempFileHash == null) return false;

        ClientLog.println(new String [] {"ZM> renameFiles (", Boolean.toString (interrupted), ") number of files: ", Integer.toString (tempFileHash.size())});

        boolean success = true;
        // Image-writer managers have no output roots, so there is nothing to rename.
        if (outDirs == null) return true;

        // If we are not doing the temp thing for files just return
        if (!serverCancelCopyFeature)
            return true;

        if (interrupted)
        {
            // Makes the next unzipNextInternal call return -1 at once, so no new temp files appear
            // while they are being deleted.
            setGetCancelInstall(true, true);
        }
        // wait until any running unzip step is done before touching the temp files
        waitForIt();

        Enumeration e = this.tempFileHash.keys();
        while (e.hasMoreElements()) {
            String targetFilename = (String)e.nextElement();
            File targetFile = new File(targetFilename);
            File tempFile = (File) tempFileHash.get(targetFilename);

            if(interrupted) { //if we abort, just delete the temp files, then return gracefully.
                //Need to apply this to all temp files.
                DebugLog.println ("ZM> Delete: "+tempFile.getAbsolutePath());
                if (!tempFile.delete()) {
                    DebugLog.println("ZM> Deleting file failed: " + tempFile.getAbsolutePath());
                }
                continue; //we don't want to rename any files
            }

            // skip files already placed and files for which a newer version was copied
            if (doneFileSet.contains(targetFilename))
                continue;

            else if (newerFileAlreadyCopied(targetFilename))
                continue;

            // An existing target is only replaced if no saveFiles rule for its directory matches
            // its file name.
            if (targetFile.exists()) {
                ClientLog.println ("ZM> targetFile exists");
                // honor the saveFiles rules: matching existing files are not overwritten

                File relativeFile = targetFile.getParentFile();
                File installDirFile = new File(DistMan.installerAccess.getInstallDir());
                Vector saveRules = null;
                if (fsm != null && relativeFile != null) {
                    if (!relativeFile.equals(installDirFile)) {
                        // find out the path of the parent dir relative to the install dir
                        int levels = 0;
                        File scanPath = new File(targetFile.getParentFile().getAbsolutePath());
                        do {
                            levels++;
                            scanPath = scanPath.getParentFile();
                        } while (scanPath != null && !scanPath.equals(installDirFile));
                        scanPath = new File(targetFile.getParentFile().getAbsolutePath());
                        String relativePath = null;
                        while (levels != 0) {
                            if (relativePath == null) {
                                relativePath = scanPath.getName();
                            } else {
                                relativePath = scanPath.getName() + File.separator + relativePath;
                            }
                            scanPath = scanPath.getParentFile();
                            levels--;
                        }

                        // change the file separator from \ to /
relativePath = relativePath.replace ('\\', '/');

                        // Only non-null rule vectors are cached, so a directory without rules is
                        // asked again on every file.
                        saveRules = (Vector) saveFileHash.get(relativePath);
                        if (saveRules == null) {
                            saveRules = fsm.getSaveRules(relativePath);
                            if (saveRules != null) {
                                //only store non-null saveRules
                                saveFileHash.put(relativePath, saveRules);
                            }
                        }
                    } else {
                        // Files directly in the install dir use the rules returned for a null
                        // path.
                        saveRules = fsm.getSaveRules(null);
                    }
                    if (saveRules != null) {
                        boolean skipFile = false;
                        Enumeration e2 = saveRules.elements();
                        while (e2.hasMoreElements()) {
                            Pattern p = (Pattern) e2.nextElement();
                            Matcher m = p.matcher(targetFile.getName());
                            // Rules are matched against the whole file name only, never the
                            // directory path.
                            if (m.matches()) {
                                DebugLog.println ("ZM> file " + targetFile.getPath() +
                                                  " matches saveFiles rule, do not overwrite");
                                skipFile = true;
                                break; // no need to process more regexs
                            }
                        }
                        if (skipFile) {
                            continue;
                        }
                    }
                } else {
                    DebugLog.println ("ZM> fsm is NULL");
                }

                // A failed delete is only logged here; the existence check below decides what
                // happens next.
                if (!targetFile.delete()) {
                    DebugLog.println("ZM> Failed to delete file: " + targetFile.getAbsolutePath());
                }
            }

            // Still there after delete, typically because it is locked; identical contents are
            // accepted as already placed.
            if (targetFile.exists()) {
                // file may be locked, make sure the files are really the same
                if (fileContentsSame(tempFile, targetFile)) {
                    DebugLog.println("ZM> Can't replace " + targetFile.getAbsolutePath() +
                                     " with contents of " + tempFile.getAbsolutePath() +
                                     " but they are the same so it's ok");
                    doneFileSet.add(targetFilename);
                    continue;
                }
                else { // Not the same
                    // Returning here leaves the remaining temp files in place; a later call
                    // resumes after the ones recorded in doneFileSet.
                    lastErrorFile = targetFile; // So the action can warn w/ lock message
                    return false;
                }
            }


            ClientLog.println (new String [] {"ZM> renameTo ", tempFile.getAbsolutePath(), " to ", targetFile.getAbsolutePath()});
            if (!DistManUtils.renameTo(tempFile, targetFile)) {
                ClientLog.warning ("ZM> renameTo ", tempFile.getAbsolutePath(), " to ", targetFile.getAbsolutePath(), " FAILED");
                lastErrorFile = targetFile;
                return false;
            }
            // Records the version so newerFileAlreadyCopied can skip older copies of this target,
            // including in another manager given the same table through setFileVersionHash.
            if (fileVersionHash != null) {
                fileVersionHash.put(targetFilename, Long.toString(this.timestamp));
            }
            doneFileSet.add(targetFilename);
        }
        // Reaching the end means every entry was renamed, skipped or accepted as identical.
        return success;
    }

    /**
     * Runs one unzip step and, on IOException, records the current file in lastErrorFile before
     * rethrowing.
     */
    public int unzipNext() throws IOException {
        /* If we get an IOException from unzipNextInternal() we want
         * to remember that file that was in error (in case we need
         * to tell the user).  lastErrorFile allows use to stash
         * this piece of state inside ZipManager */
        lastErrorFile = null;
        int retVal = 0;
        try {
            retVal = unzipNextInternal();
        } catch (IOException ioe) {
            lastErrorFile = this.currentFile;
            DebugLog.println ("ZM> ioexception, lastErrorFile is " + (lastErrorFile == null ? "null" : lastErrorFile.getAbsolutePath()));
            throw ioe;
        }
        return retVal;
    }

    /**
     * Performs one step and returns the bytes handled, 0 for entries that report no size, or -1
     * when the archive is exhausted or the install was canceled. The unzipping flag is raised for
     * the step so that waitForIt can wait for it to finish.
     */
    public int unzipNextInternal() throws IOException {
        int streamBytesRead = 0;

        if (setGetCancelInstall(false, false)) {
            return -1;
        }
        setGetUnzipping(true, true);
        bytesRead = 0;

        // Image mode copies up to 16384 raw bytes per call; at end of stream it closes the
        // writer's entry and returns -1.
        if (this.iiw != null) {
            if (this.readBuf == null)
                this.readBuf = new byte[16384];

            streamBytesRead = this.inputStream.read(readBuf, 0, 16384);
            if (streamBytesRead == -1) {
                iiw.closeEntry();
            } else {
                iiw.write(readBuf, 0, streamBytesRead);
            }
            setGetUnzipping(true, false);
            return streamBytesRead;
        }

        if ((this.zipEntry = this.zipInputStream.getNextEntry()) != null) {
            String name = this.zipEntry.getName();
            if (this.zipEntry.isDirectory()) {
                processDirectory (zipEntry);
            } else if (name.equals ("___comment_block") && this.iiw == null) {
                this.bytesRead = processCommentBlock();
            } else if (name.equals ("___symlinks") && this.iiw == null && !DistManUtils.isAnyWindows()) {
                bytesRead = processSymLinks();
            } else { // regular file, process
                File files[] = new File[outDirs.length];
                FileOutputStream fOSs[] = new FileOutputStream[outDirs.length];
                File parentFile=null;
                for (int i=0; i< outDirs.length; i++) {
                    // Builds the target path under every root and makes sure its parent directory
                    // exists before opening an output stream.
                    files[i] = new File(DistManUtils.absolutePath(outDirs[i], name));
                    parentFile = new File(files[i].getParent());
                    if (! parentFile.exists())
                        if (! parentFile.mkdirs())
                            DebugLog.println("ZM> Failed to create directory: " + parentFile.getAbsolutePath());

                    // We may have permission problems when doing the mkdirs
                    // so let's double check here.
                    if (!parentFile.exists())
                    {
                            // mkdirs can fail without creating anything, so a parent that still
                            // does not exist ends the step with an IOException.
                            throwFileCreateException(parentFile);
                    }

                    // In cancel-copy mode the real target is remembered and the data goes to a new
                    // temp file in installDirFile instead.
                    if (serverCancelCopyFeature) {
                        currentFile = new File(DistManUtils.absolutePath(outDirs[i],name));
                        fileCount++;
                        files[i] = File.createTempFile( "sag", null, installDirFile );
                        // Abandoned temp files are removed when the JVM exits; after a successful
                        // rename the temp path no longer exists.
                        files[i].deleteOnExit();
                        if (DistManUtils.isHPUX() || DistManUtils.isHPUXIT()) {
                            //don't check result
                            files[i].setExecutable(false, false);
                        }
                        tempFileHash.put (DistManUtils.absolutePath(outDirs[i], name), files[i] );
                        // Keyed by entry name, so all roots share one entry time.
                        timestampFileHash.put (name, new Long(zipEntry.getTime()));
                    }

                    // Tries up to five times to open the stream, deleting the file between
                    // attempts so a stale file cannot keep blocking the open.
                    final int OPEN_FOS_MAX_ATTEMPTS=5;
                    int fosAttempts = OPEN_FOS_MAX_ATTEMPTS;
                    while(fosAttempts > 0) {
                        try {
                            ClientLog.println(new String[] { "ZM> open FileOutputStream for ", files[i].getAbsolutePath() });
                            fOSs[i] = new FileOutputStream (files[i]);
                            break;
                        } catch (IOException ioe) {
                            DebugLog.println("ZM> Unable to write: " + files[i] +
                                             ".  Attempting to delete it and try again :" + ioe.getMessage());
                            if (!files[i].delete()) {
                                DebugLog.println("ZM> Deleting file failed: " + files[i].getName());
                            }
                            fosAttempts--;
                        }
                    }
                }
                if (fileNeedsTextProcessing(zipEntry)) {
                    writeTextFile(zipEntry, zipInputStream, fOSs, files);
                    // the size may be unknown (-1) if the zipping algorithm
                    // could not determine it at the time of zipping
                    if (zipEntry.getSize() > -1)
                        bytesRead = (int)zipEntry.getSize();
                }
                else {
                    // The long byte count from writeBinaryFile is narrowed to int for the return
                    // value.
                    bytesRead = (int) writeBinaryFile(zipEntry, zipInputStream, fOSs, files);
                }
            }
            // Skips any unread remainder of the entry so the next getNextEntry starts at the
            // following header.
            this.zipInputStream.closeEntry();
            setGetUnzipping(true, false);
            return bytesRead;
        }
        ClientLog.println ("ZM> closing entry and done");
        setGetUnzipping(true, false);
        return -1;
    }


    /**
     * Reads the ___symlinks entry, where each line is "linkPath target" separated by whitespace.
     * Example: "lib/libx.so libx.so.1" maps "lib/libx.so" to "libx.so.1". A line with fewer than
     * two tokens throws, is logged, and ends the reading of all remaining lines. Returns 0 so the
     * step reports no bytes.
     */
    private int processSymLinks() {
        BufferedReader in = new BufferedReader(new InputStreamReader(zipInputStream));
        String line = null;
        try {
            // Each line: <link path> <link target>
            while ((line = in.readLine()) != null) {
                StringTokenizer tokenizer = new StringTokenizer(line);
                String source = tokenizer.nextToken().trim();
                String target = tokenizer.nextToken().trim();
                if (source == null || source.length() <= 0 ||
                    target == null || target.length() <= 0 ) {
                    ClientLog.error("Incorrect ___symlinks entry. line=", line);
                } else {
                    symLinkHash.put(source, target);
                }
            }
        } catch (IOException e) {
            ClientLog.error("Incorrect ___symlinks entry. line=", line);
        } catch (NoSuchElementException e) {
            ClientLog.error("Incorrect ___symlinks entry. line=", line);
        }
        return 0;
    }

    /**
     * Runs "ln -s target name" for each entry in symLinkHash, from the link's own directory under
     * the install dir. Example: source "lib/libx.so" gives slashIndex 3, runs in <installDir>/lib
     * and creates "libx.so". Failures are logged, not thrown, and the same map is returned.
     */
    public Map<String, String> createSymLinks() {
        Iterator<String> iter = symLinkHash.keySet().iterator();
        String source = null;
        String target = null;
        while(iter.hasNext()) {
            source = iter.next();
            target = symLinkHash.get(source);
            
            //execute command in the directory where the symbolic link is intended.
            int slashIndex = source.lastIndexOf('/');
            String targetDir = slashIndex >= 0 ? source.substring(0, slashIndex) : "";
            String[] command = new String[4];
            command[0] = "ln";
            command[1] = "-s";
            command[2] = target;
            command[3] = source.substring(slashIndex+1);
            Object[] result = null;
            try {
                result = DistManUtils.execCommand(command, null, true, new File(DistMan.installerAccess.getInstallDir() + "/" + targetDir));
                // result[2] holds the exit code; result[0] and result[1] hold the output and error
                // text written to the log.
                if ((Integer) result[2] != 0) {
                    ClientLog.error("Failed execution of external command with exit code: ", ((Integer) result[2]).toString(),
                                    ". Output:", (String) result[0], " Error:", (String) result[1]);
                }
            }
            catch (IOException e) {
                ClientLog.error("Failed execution of external command with exception. Exception:", e.getMessage());
            }
            catch (InterruptedException e) {
                ClientLog.error("Failed execution of external command with exception. Exception:", e.getMessage());
            }
        }
        return symLinkHash;
    }

    /**
     * Decides whether the entry is processed as text (by
     * DistManUtils.filterCharStream): its name has to end with one of the
     * text file suffixes (overridable with the "textExtensions" property),
     * and it must not match the Pattern stored in the installer variable
     * INSTALLER_VAR_TEXT_FILES_NOT_MODIFIED, if one is set.
     */
    private boolean fileNeedsTextProcessing(ZipEntry zipEntry) {
        boolean result = false;
        String filePath = zipEntry.getName();
        String filePathLowerCase = filePath.toLowerCase();

        // Suffixes are compared against the lowercased entry name, so a "textExtensions" override
        // only matches if its suffixes are lowercase.
        String textFileSuffixesProp = getProperty("textExtensions");

        if (textFileSuffixesProp != null) {

            DMLog.debug (this, new String [] {"override textExtensions with ", textFileSuffixesProp});
            textFileSuffixes = DistManUtils.scalarToArray2(textFileSuffixesProp);
        }
        for (int i = 0; i < textFileSuffixes.length; i++) {
            if (filePathLowerCase.endsWith(textFileSuffixes[i])) {
                result = true;
                break;
            }
        }

        if (!result) {
            return result;
        }

        // The pattern must match the whole entry path, not just its file name, to exclude a file
        // from text processing.
        Object nonModifiableFilesRaw = DistMan.installerAccess.getInstallVar(INSTALLER_VAR_TEXT_FILES_NOT_MODIFIED);

        if ( nonModifiableFilesRaw != null && nonModifiableFilesRaw instanceof Pattern ) {
            Pattern nonModifiableFilesPattern = (Pattern) nonModifiableFilesRaw;
            Matcher fileNameMatcher = nonModifiableFilesPattern.matcher(filePath);

            result = ! fileNameMatcher.matches();

            DebugLog.debug(DebugLog.SEVERITY_INTERNAL, "ZM> matching '" + nonModifiableFilesPattern.pattern () + "' and '" + filePath + "' = " + !result);
        }
        return result;
    }

    /**
     * This method will unpack text files
     *
     */
    protected void writeTextFile(ZipEntry zipEntry, ZipInputStream zipInputStream, FileOutputStream fos[], File files[])
        throws IOException, UnsupportedEncodingException {
        // Passes the entry through DistManUtils.filterCharStream into all output streams at once,
        // then stamps each file and records its parent directory for fixDirTimestamps.
        ClientLog.println(new String[] { "ZM> ", zipEntry.getName(), " is a TEXT file, process it" });
        if (fos.length > 1) {
            ClientLog.println(new String[] { "ZM> writing out ", Integer.toString(fos.length), " text files at once"});
        }

        String outputFormat = "ISO8859_1";
        // use the 8859_1 alias on Linux S/390
        if (DistManUtils.isLinuxS390()) {
            // Same Latin-1 charset under another name.
            outputFormat = "8859_1";
        }

        // A missing parent only produces a warning here; the write itself then fails.
        for (int i=0; i < files.length; i ++) {
            if (! files[i].getParentFile().exists()) {
                ClientLog.println (new String [] {"ZM> writeTextFile: warning: parent dir ", files[i].getParentFile().getAbsolutePath(), " doesn't exist!"});
            }
        }
        DistManUtils.filterCharStream(zipInputStream, fos, "ISO8859_1", outputFormat, false, false);
        for (int i=0; i < files.length; i ++) {
            // Zero is the "leave timestamps alone" marker.
            if (!(this.timestamp == 0)) { //nonzero
                DebugLog.println ("ZM> Setting timestamp to " + (this.timestamp/1000));
                if(!files[i].setLastModified(this.timestamp)) {
                    DebugLog.println("ZM> Setting timestamp failed!");
                }
                File parentFile = files[i].getParentFile();
                if (parentFile != null) {
                    this.timestampDirHash.put (parentFile, parentFile);
                }
            }
        }
    }

    /**
     * If set is true, sets cancelInstall to val and answers false.
     * Otherwise answers the value of cancelInstall.
     */
    protected synchronized boolean setGetCancelInstall(boolean set, boolean val) {

        // Synchronized, because the unzip thread reads this flag while renameFiles may set it from
        // another thread.
        if (set) {
            cancelInstall = val;
            return false;
        }
        return cancelInstall;
    }

    /**
     * Same get-or-set pattern for the unzipping flag that waitForIt polls.
     */
    protected synchronized boolean setGetUnzipping(boolean set, boolean val) {
        if (set) {
            unzipping = val;
            return false;
        }
        return unzipping;
    }

    /**
     * Polls every 100 ms for at most 20000 ms (200 polls) and returns even if the unzip step is
     * still running.
     */
    protected void waitForIt() {
        // Wait for the current unzip step to be done, at most 20 seconds
        int totalTimeout=0;
        while (totalTimeout < 20000 && setGetUnzipping(false, false)) {
            DebugLog.println ("ZM> installerExiting: waiting "+100+" msec for unzipping to be done, max "+20000/1000+" seconds ("+totalTimeout+"/"+20000+")");
            DistManUtils.sleep(100);
            totalTimeout += 100;
        }
    }

    /**
     * If we have tracked what version of each file we have already copied
     * based on targetfile, compare the timestamp value that is already
     * copied with this one.  If the copied value is greater, the file
     * should not be copied.
     * If fileVersionHash == null, we're not doing versions, always copy.
     *
     */
    protected boolean newerFileAlreadyCopied(String file) {
        // Example: a stored "2000" with timestamp 1500 returns true, so the target is not touched;
        // equal values return false and the copy goes ahead.
        if (fileVersionHash == null)
            return false;

        String existingTimestampString = (String) fileVersionHash.get(file);
        if (existingTimestampString == null)
            return false;

        long newTimestamp = timestamp;
        long existingTimestamp = Long.parseLong(existingTimestampString);

        if (existingTimestamp > newTimestamp) {
            DebugLog.println ("ZM> file "+file+" has already been copied, and its timestamp value ("+existingTimestamp+") is newer than "+newTimestamp+" so do not touch");
            return true;
        }
        return false;
    }

    public Exception getLastError() {
        return lastError;
    }

    public File getLastErrorFile() {
        if (lastErrorFile == null && iiw != null) {
            return iiw.getTempFile();
        }
        return lastErrorFile;
    }

    public void setLastErrorFile(File file) {
        lastErrorFile = file;
    }

    /** Called when a file is locked...we want to make sure we can go on even with the file locked
        if the contents of both files are identical bytewise.
    **/
    boolean fileContentsSame(File file1, File file2) {
        // Sets lastError to the locked-file message before checking, so any false result without
        // an IOException leaves that message for the caller. Different lengths return false at
        // once; otherwise both files are read fully through MD5 digests and the digests are
        // compared.
        DebugLog.println ("ZM> file " + file1.getAbsolutePath() + " or " + file2.getAbsolutePath() +
                          " is locked, checking to see if they have the same contents");
        lastError = new Exception(DistManUtils.msg(DistMan.installerAccess.getClientResourceBundle(), "ZipManager.errorLockedFile"));
        if (file1.length() != file2.length()) {
            DebugLog.println("ZM> file " + file1.getAbsolutePath() + " has size " + file1.length() +
                             " and file " + file2.getAbsolutePath() + " has size " + file2.length() +
                             " so they cannot be the same file");
            return false; // Different size, they cannot be the same
        }
        // Same file?
        if (file1.equals(file2)) {
            return true;
        }
        // If not, then compare contents
        if (byteBuf == null) {
            byteBuf = new byte[16384];
        }
        MessageDigest dig1 = null;  // Use MD5
        MessageDigest dig2 = null;
        DigestInputStream dis1;
        DigestInputStream dis2;
        try {
            dig1 = MessageDigest.getInstance("MD5");
            dig2 = MessageDigest.getInstance("MD5");
            dis1 = null;
            dis2 = null;
        } catch (NoSuchAlgorithmException nsae) {
            DebugLog.println("ZM> Can't check files, NoSuchAlgorithmException: " + nsae);
            return false;
        }

        try {
            dis1 = new DigestInputStream(new BufferedInputStream(new FileInputStream(file1)), dig1);
            dis2 = new DigestInputStream(new BufferedInputStream(new FileInputStream(file2)), dig2);

            // The bytes are discarded; reading only drives the data through each digest.
            while (dis1.read(byteBuf, 0, 16384) != -1) {}
            while (dis2.read(byteBuf, 0, 16384) != -1) {}
        } catch (IOException ioe) {
            lastError = ioe;
            DebugLog.debug(DebugLog.SEVERITY_ERROR, "ZM> IOException trying to compare " + file1.getAbsolutePath() + " and " + file2.getAbsolutePath() + " " + ioe);
            return false;
        } finally {
            if (dis1 != null) {try {dis1.close();}catch (IOException ioe){}}
            if (dis2 != null) {try {dis2.close();}catch (IOException ioe){}}
        }
        if (MessageDigest.isEqual(dig1.digest(), dig2.digest())) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Resets all extraction state for a directory-writing manager and resolves the temp-file
     * directory to "install" under the install dir.
     */
    private void init() {
        this.readBuf = new byte[16384];
        this.permHash = new Hashtable();
        this.iiw = null;
        this.closeStuff = true;
        this.timestamp = 0;
        this.timestampDirHash = new Hashtable();
        this.tempFileHash = new Hashtable();
        this.timestampFileHash = new Hashtable();
        this.fileVersionHash = null;
        this.saveFileHash = new Hashtable();
        fsm = DistMan.installerAccess.getFileSaveManager();
        fileCount = 0;
        this.serverCancelCopyFeature = DistMan.installerAccess.isFeatureEnabled ("cancelCopyServer");

        lastErrorFile = null;
        doneFileSet = new HashSet<String>();

        try
        {
            installDirFile = new File (DistMan.installerAccess.getInstallDir() + File.separator + "install");
            DebugLog.println ("ZM> place for temp files being downloaded is "+installDirFile.getAbsolutePath());
            // The canonical form keeps temp files on the resolved path; if resolving fails, the
            // absolute path is used instead.
            installDirFile = new File (installDirFile.getCanonicalPath());
            DebugLog.println ("ZM> place for temp files being downloaded canonical path is "+installDirFile.getCanonicalPath());
        }
        catch (IOException ioe)
        {
            DebugLog.println ("ZM> IOException, cannot create canonical path for "+DistMan.installerAccess.getInstallDir() + File.separator + "install : "+ioe);
            installDirFile = new File (installDirFile.getAbsolutePath());
        }

        //create so we don't need to do a null check every time
        zipProps = new Properties();
    }

    /**
     * Same reset as init, but it leaves iiw as the constructor set it and skips the temp-file
     * directory.
     */
    private void initImage() {
        this.readBuf = new byte[16384];
        this.permHash = new Hashtable();
        this.closeStuff = true;
        this.timestamp = 0;
        this.timestampDirHash = new Hashtable();
        this.tempFileHash = new Hashtable();
        this.timestampFileHash = new Hashtable();
        this.fileVersionHash = null;
        this.saveFileHash = new Hashtable();
        fsm = DistMan.installerAccess.getFileSaveManager();
        fileCount = 0;
        this.serverCancelCopyFeature = DistMan.installerAccess.isFeatureEnabled ("cancelCopyServer");

        lastErrorFile = null;
        doneFileSet = new HashSet<String>();

        zipProps = new Properties();
   }

    /** A place to throw all the code that throws out a "File Create Exception"
     *
     */
    private void throwFileCreateException (File file) throws IOException {
        // Builds an IOException with a localized message; the directory message is chosen only
        // when the path is an existing directory at the time of the throw.
        ResourceBundle rb = DistMan.installerAccess.getClientResourceBundle();
        String key = "DistManUtils.fileCreateError";
        if(file.isDirectory())
            key="DistManUtils.dirCreateError";
        throw new IOException(DistManUtils.msg(rb, key, file.getAbsolutePath()));
    }

    /**
     * Creates the directory entry under every root, setting currentFile for error reporting;
     * directories are recorded for restamping only when a timestamp is set.
     */
    private void processDirectory(ZipEntry zipEntry) throws IOException {
        for (int i=0; i < outDirs.length; i++) {
            String fileName = DistManUtils.absolutePath(outDirs[i], zipEntry.getName ());
            File dir = new File (fileName);
            currentFile = dir;
            if (!(this.timestamp == 0)) { //nonzero
                this.timestampDirHash.put (dir, dir);
            }

            // The mkdirs result is ignored because an existing directory also returns false; the
            // exists check below covers both cases.
            dir.mkdirs ();
            if(!dir.exists()) {
                ClientLog.warning("ZM> Creating directory failed: ", dir.getAbsolutePath() );
                throwFileCreateException (dir);
            }
        }
     }

     /**
      * Writes out a file that does NOT need text extraction/processing (i.e.
      * a "binary" file, whereby DistManUtils.filterCharStream() won't get called
      *
      *
      * @return the number of bytes that were processed
      */
    private long writeBinaryFile(ZipEntry zipEntry, ZipInputStream zipInputStream, OutputStream fOSs[], File files[])
        throws IOException {
        // Copies the entry in chunks of up to 16384 bytes to every output stream, then closes
        // each, stamps it and checks it exists. Returns the number of bytes read from the entry,
        // counted once, not once per root.
        long bytesRead = 0;
        int streamBytesRead = 0;
        long lastTimeMillis;
        long newTimeMillis;
        while ((streamBytesRead = zipInputStream.read(readBuf, 0, 16384)) > -1) {
            lastTimeMillis = System.currentTimeMillis ();
            for (int j = 0; j < outDirs.length; j++) {
                fOSs[j].write(readBuf, 0, streamBytesRead);
                newTimeMillis = System.currentTimeMillis ();
                // lastTimeMillis is reset per chunk, so this only logs when writing one chunk to
                // the outputs takes over a minute.
                if (newTimeMillis > lastTimeMillis+(1000*60)) {
                    DebugLog.println ("ZM> read in "+streamBytesRead+" bytes, "+((newTimeMillis-lastTimeMillis)/1000)+" seconds have gone by");
                    lastTimeMillis = newTimeMillis;
                }

            }
            bytesRead += streamBytesRead;
        }
        for (int j = 0; j < outDirs.length; j++) {
                fOSs[j].flush();
                fOSs[j].close();
                if (timestamp != 0) { //nonzero
                    DebugLog.println ("ZM> Setting timestamp to " + (timestamp/1000));
                    if(!files[j].setLastModified(timestamp)) {
                        DebugLog.println("ZM> Setting timestamp failed!");
                    }
                    File parentFile2 = files[j].getParentFile();
                    if (parentFile2 != null) {
                        timestampDirHash.put (parentFile2, parentFile2);
                    }
                }
                if (!files[j].exists()) {
                    throwFileCreateException (files[j]);
                }
         }
        return bytesRead;
     }

    /**
     * Returns the live map, so callers see and can change the manager's own data.
     */
    public Map<String, String> getSymLinkHash() {
        return symLinkHash;
    }

}
