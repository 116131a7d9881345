/*
 * Builds a ZIP install image from entries that callers stream in one at a time: each entry is
 * first written to a temp file and then copied into the image when closeEntry runs. Callers open
 * the image with openImage, call putNextEntry, the write methods and closeEntry for each entry,
 * and finish with closeImage. addToImage puts an in-memory byte array straight into the open image
 * instead. While files delay is on, which the constructor sets, closeEntry only records the entry
 * name and its file, and writeDelayEntries later copies them out. Output starts as a plain
 * ZipOutputStream, and checkLimits swaps it for a Zip64File on the same path once the entry count
 * or byte total would pass set thresholds.
 */
package com.wm.distman.install;

import ch.enterag.utils.zip.EntryOutputStream;
import ch.enterag.utils.zip.Zip64File;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

public class InstallImageWriter extends InstallImageCommon {
    private File imageFile = null;
    private String imageFilename = null;
    /**
     * Entry-count threshold for the ZIP64 switch, kept below the 65535 entries a classic ZIP
     * directory can count.
     */
    private static final int NUM_LIMIT = 65000;
    /**
     * Byte threshold for the same switch, kept below the 4 GiB a classic ZIP can address;
     * checkLimits compares imageBytes plus the incoming entry's size against it.
     */
    private static final long SIZE_LIMIT = 3500000000L;
    /**
     * Bytes counted by write(byte[], int, int) since openImage, read by checkLimits.
     */
    private long imageBytes = 0L;

    /**
     * zos and bos are the plain ZIP streams, while zip64File and eos are the ZIP64 ones. openImage
     * sets zos only when both are null, and checkLimits nulls zos before setting zip64File, so at
     * most one of the two is open.
     */
    private ZipOutputStream zos = null;
    private BufferedOutputStream bos = null;
    private Zip64File zip64File = null;
    private EntryOutputStream eos = null;
    /**
     * Names as given, used for the entry count and the empty-image check; lcEntriesSet holds the
     * same names lower-cased for the case-insensitive duplicate check.
     */
    private HashSet entries = null;
    private HashSet lcEntriesSet = null;
    /**
     * Set when the current entry's name is already taken; while set, write, flush and closeEntry
     * skip their work.
     */
    private boolean dupeEntry = false;

    // Temp storage for image files
    private File tempFile = null;
    private BufferedOutputStream tempBos = null;
    /**
     * Copy buffer of 16 KiB, allocated on the first copy and reused for every later entry.
     */
    private byte[] buffer = null;

    // zip entry that we are working on
    private ZipEntry zipEntry = null;

    /**
     * Taken once at construction and given as the time of every ZIP64 entry.
     */
    private java.util.Date nowTime;

    // Temp files should be deleted on close, but
    // not when we are switching to ZIP64. This flag
    // helps us to know what to do.
    private boolean deleteTempFile = true;

    private boolean filesDelay;
    /**
     * Delayed entry names in the order they were recorded; filesDelayHash maps each name to the
     * file to copy later.
     */
    private Vector filesDelayVec;
    private Hashtable filesDelayHash;
    /**
     * The value -1 means the delayed sizes have not been summed yet; writeDelayEntries computes
     * the sum once and then counts it down.
     */
    private long filesDelayBytes = -1;

    public InstallImageWriter(File imgFile) {
        super();
        nowTime = new java.util.Date();
        setImageFile(imgFile);
        entries = new HashSet();
        lcEntriesSet = new HashSet();
        filesDelayVec = new Vector();
        filesDelayHash = new Hashtable();
        filesDelayBytes = -1;
        filesDelay = true;
    }

    // -- methods for dealing with the current state of the image file we are writing to
    public void setImageFile(File imgFile) {
        imageFile = imgFile;

        if (imgFile == null) {
            imageFilename = null;
            DebugLog.println("IIW> set ImageFile to NULL");
        } else {
            imageFilename = imageFile.getPath();
            DebugLog.println("IIW> set ImageFile to " + imageFilename);
        }
    }

    public File getImageFile() {
        return imageFile;
    }

    public void setFilesDelay(boolean setFilesDel) {
        ClientLog.println("IIW> setFilesDelay to: ", Boolean.toString(setFilesDel));
        filesDelay = setFilesDel;
    }

    public boolean getFilesDelay() {
        return filesDelay;
    }

    /**
     * Returns null when the image can be written or no image file is set, otherwise a message. Any
     * writer already registered with installerAccess is closed and unregistered first, so the old
     * image is no longer held open.
     */
    public String testImage(boolean overwriteOK) {
        String err = null;

        if (imageFile == null) {
            return null;
        }

        // if there was an image already opened, close it
        if (DistMan.installerAccess != null) {
            InstallImageWriter iiw = DistMan.installerAccess.getInstallImageWriter();
            if (iiw != null) {
                try {
                    iiw.closeImage();
                } catch (IOException ioe) {
                    ClientLog.println("IIW> testImage: exception trying to close existing image: " + ioe.toString());
                }
                DistMan.installerAccess.setInstallImageWriter(null);
            }
        }

        err = testImage(imageFile);
        if (err != null) {
            return err;
        }

        // additional checks for writer (read- and writeability etc.)
        if (imageFile.exists() && !overwriteOK) {
            return msg("DistMan.imageExistsOverwriteError", imageFilename);
        }
        int fileTest = DistManUtils.fileTest(imageFile, false, false, false, true, true);
        // A result with the bit of value 4 set is rejected, reported as existing or as unwritable
        // depending on whether the file exists.
        if ((fileTest & 4) > 0) {
            String errorMessageKey =
                    imageFile.exists() ? "DistMan.imageExistsError" : "DistMan.imageIsUnwritableError";
            return msg(errorMessageKey, imageFilename);
        }

        return null;
    }

    /**
     * Does nothing when an image is already open. In writeImageScriptInstall mode nothing is
     * opened, so addToImage returns at once and closeEntry logs a warning.
     */
    public void openImage() throws IOException {
        ClientLog.println("IIW> openImage");
        if ((zos == null) && (zip64File == null)) {
            if (DistMan.installerAccess.isWriteImageScriptInstall()) {
                // when writeImageScriptInstall property is passed,
                // do not write out an image
                ClientLog.println("IIW> wrtiteImageScriptInstall, do not write out an image");
                return;
            }
            imageBytes = 0;
            // FileOutputStream truncates any existing file at imageFile.
            bos = new BufferedOutputStream(new java.io.FileOutputStream(imageFile));
            // we start as a regular Zip
            zos = new ZipOutputStream(bos);
        }
    }

    public void closeImage() throws IOException {
        if (tempFile != null) {
            if (deleteTempFile) {
                try {
                    ClientLog.println("IIW> delete tempFile ", tempFile.getPath());
                    tempFile.delete();
                } catch (Exception e) {
                    // ignored
                }
            }
        }

        if (zos != null) {
            // ZipOutputStream throws a ZipException when closed with no entries, so an empty image
            // closes only the underlying stream.
            if (entries.size() > 0) {
                ClientLog.println("IIW> closeImage, close zos");
                zos.close();
            } else {
                ClientLog.println("IIW> closeImage (empty), close bos");
                bos.close();
            }
            // Clearing both streams lets openImage open again and lets checkLimits open the ZIP64
            // file on the same path.
            bos = null;
            zos = null;
        }

        if (zip64File != null) {
            ClientLog.println("IIW> closeImage, close zip64File");
            zip64File.close();
            zip64File = null;
        }
    }

    /**
     * Adds an existing file as an entry without going through the write methods, running
     * closeEntry immediately. writeDelayEntries uses it after turning the delay off, so the file
     * is copied. If the delay is still on, closeEntry only records the file instead.
     */
    public void putNextEntry(ZipEntry zipE, File tempFile2) throws IOException {
        if (tempFile2 == null || zipE == null) {
            ClientLog.println("IIW> null sourceFile or ZipEntry");
            return;
        }
        DebugLog.println("IIW> putNextEntry2 name=" + zipE.getName());

        dupeEntry = false;
        // check for unique entry names
        if (lcEntriesSet.contains(zipE.getName().toLowerCase())) {
            ClientLog.println("IIW> duplicate entry ", zipE.getName(), " ignore");
            dupeEntry = true;
            return;
        }

        DebugLog.println("IIW> add file " + tempFile2.getAbsolutePath() + " to image");
        zipEntry = zipE;
        // With no temp stream, closeEntry has nothing to close and any write calls are ignored.
        tempBos = null;
        tempFile = tempFile2;
        // The source file belongs to the caller or the delay queue, so closeImage must not delete
        // it.
        deleteTempFile = false;
        closeEntry();
        return;
    }

    /**
     * Starts a streamed entry whose bytes go to a fresh temp file until closeEntry. For a
     * duplicate name it still cleans up the previous temp file but opens no new one.
     */
    public void putNextEntry(ZipEntry zipE) throws IOException {
        DebugLog.println("IIW> putNextEntry name=" + zipE.getName() + " size=" + zipE.getSize());

        // for duplicates, we skip the entire entry
        dupeEntry = false;
        if (lcEntriesSet.contains(zipE.getName().toLowerCase())) {
            ClientLog.println("IIW> duplicate entry ", zipE.getName(), " ignore");
            dupeEntry = true;
        }

        if (tempFile != null) {
            if (deleteTempFile) {
                try {
                    ClientLog.println("IIW> delete tempFile: " + tempFile.getAbsolutePath());
                    boolean deleted = tempFile.delete();
                    if (!deleted) {
                        ClientLog.println("IIW> failed to delete tempFile: " + tempFile.getAbsolutePath());
                    }
                } catch (Exception ex) {
                    DebugLog.println("IIW> Exception occurred: " + ex);
                }
            }
        }

        // if dupeEntry don't try to put files to files/ on temp
        if (dupeEntry) {
            return;
        }

        zipEntry = zipE;

        // open a new temp file for writing to
        TempFilesUtils tfu = DistMan.installerAccess.getTempFilesUtils();
        tempFile = tfu.createTempFile("sagdownload", ".zip");
        DebugLog.println("IIW> creating temp file " + tempFile.getAbsolutePath());

        tempBos = new BufferedOutputStream(new java.io.FileOutputStream(tempFile));
        tempFile.deleteOnExit();
        // when files are delayed, keep the temp file for the later write
        deleteTempFile = !filesDelay;

        DistMan.installerAccess.registerDeleteFile(tempFile);
    }

    // TODO: implement own version of delegated methods to seperate
    // temp file into real image
    public void write(byte[] b) throws IOException {
        if (tempBos == null) {
            return;
        }
        if (!dupeEntry) {
            tempBos.write(b);
        }
    }

    /**
     * Only this overload adds to imageBytes.
     */
    public void write(byte[] b, int off, int len) throws IOException {
        if (tempBos == null) {
            return;
        }
        if (!dupeEntry) {
            imageBytes += len;
            tempBos.write(b, off, len);
        }
    }

    public void flush() throws IOException {
        if (tempBos == null) {
            return;
        }
        if (!dupeEntry) {
            tempBos.flush();
        }
    }

    /**
     * Closes the temp stream, then either queues the entry (delay on) or runs checkLimits with the
     * temp file's length and copies it into the image in 16 KiB chunks. Only the copy path records
     * the name in both entry sets.
     */
    public void closeEntry() throws IOException {
        if (!dupeEntry) {

            try {
                if (tempBos != null) {tempBos.close();}
                tempBos = null;

                if (filesDelay) {
                    // if we are supposed to delay let's check if this filename and corresponding
                    // jar already was added
                    if (filesDelayHash.get(zipEntry.getName()) == null) {
                        ClientLog.println("IIW> do not add entry ", zipEntry.getName(), " yet, delay file ", tempFile.getAbsolutePath());

                        // check if we need to address classloader issues, will return possibly
                        // replaced jar
                        InstallerClassLoader icl = DistMan.installerAccess.getInstallerClassLoader();
                        // The class loader may return a different file, and that file is what
                        // writeDelayEntries will copy.
                        File replaceJarFile = icl.loadJarFile(tempFile, zipEntry.getName());
                        if (!tempFile.equals(replaceJarFile)) {
                            ClientLog.println("IIW> replace delay file entry with ", replaceJarFile.getAbsolutePath());
                        }

                        // now add to vec and hash
                        filesDelayVec.add(zipEntry.getName());
                        filesDelayHash.put(zipEntry.getName(), replaceJarFile);
                    }
                    // Returning here skips the entry sets, so a delayed name is not counted or
                    // checked for duplicates until writeDelayEntries writes it.
                    return;
                }

                // This may close the plain ZIP and open the Zip64File, which is why zos is tested
                // again afterwards.
                checkLimits(tempFile.length());
                if (zos != null) {
                    DebugLog.println("IIW> ADD TO ZIP IMAGE:" + zipEntry.getName());
                    zos.putNextEntry(zipEntry);
                } else {
                    // Both are null when the image was never opened, for example in script-install
                    // mode.
                    if (zip64File == null) {
                        ClientLog.warning("IIW> something is wrong, both zos and zip64File are null");
                        Cleanup.printStackTrace(13, "IIW> ");
                        return;
                    }
                    DebugLog.println("IIW> ADD TO ZIP64 IMAGE:" + zipEntry.getName());
                    eos = zip64File.openEntryOutputStream(zipEntry.getName(), ZipEntry.DEFLATED, nowTime);
                }

                // now pull the bytes from tempFile into the actual current zip file
                if (buffer == null) {
                    buffer = new byte[16384];
                }

                BufferedInputStream bis = new BufferedInputStream(new FileInputStream(tempFile));
                int readBytes = 0;

                DebugLog.println("IIW> reading in " + tempFile.getAbsolutePath());
                DebugLog.println("IIW> tempFile size is: " + tempFile.length() + " bytes");

                while ((readBytes = bis.read(buffer)) != -1) {
                    if (zos != null) {
                        zos.write(buffer, 0, readBytes);
                    } else {
                        eos.write(buffer, 0, readBytes);
                    }
                }

                bis.close();
                ClientLog.println("IIW> DONE");
                DebugLog.println("IIW> tempFile size is: " + tempFile.length() + " bytes");

                tempFile = null;

                // finish up the zip entry
                if (zos != null) {
                    zos.closeEntry();
                } else {
                    eos.close();
                    eos = null;
                }

            } catch (IOException ioe) {
                // On failure the active stream is closed and the error rethrown. If that close
                // also fails, an error is shown and the process exits with status 1.
                try {
                    if (zos != null) {
                        zos.close();
                        zos = null;
                    } else {
                        eos.close();
                        eos = null;
                    }
                } catch (Exception ee) {
                    DistManGUIUtils.displayError(DistManUtils.msg(DistMan.installerAccess.getClientResourceBundle(), "InstallerImageWriter.ioerror", DistManGUIUtils.installerName(), imageFile.getAbsolutePath(), ioe.toString()));
                    Cleanup.exit(1);
                }
                throw ioe;
            }
            entries.add(zipEntry.getName());
            lcEntriesSet.add(zipEntry.getName().toLowerCase());
        }
    }

    /**
     * Queues a file directly, skipping closeEntry's name check and class-loader step.
     * filesDelayBytes is not changed here.
     */
    public void addDelayFile(String key, File jarFile) {
        filesDelayVec.add(key);
        filesDelayHash.put(key, jarFile);
    }

    /**
     * Does nothing when no image is open. A name already present, in any case, sets dupeEntry just
     * as putNextEntry does.
     */
    public void addToImage(byte[] bytes, String zipEntryPath) throws IOException, ZipException {
        if ((zos == null) && (zip64File == null)) {
            return;
        }

        if (bytes == null) {
            DebugLog.println("IIW> addToImage: Ignoring null data for " + zipEntryPath);
            Cleanup.printStackTrace("IIW> ");
            return;
        }

        // check for unique entry names
        if (lcEntriesSet.contains(zipEntryPath.toLowerCase())) {
            ClientLog.println("IIW> duplicate entry ", zipEntryPath, " ignore");
            dupeEntry = true;
            return;
        }

        // Checked before writing so that any ZIP64 switch happens before this entry is added.
        checkLimits(bytes.length);
        dupeEntry = false;
        if (zos != null) {
            zipEntry = new ZipEntry(zipEntryPath);
            DebugLog.println("IIW> ADD BYTES TO ZIP IMAGE:" + zipEntryPath);

            zos.putNextEntry(zipEntry);
            zos.write(bytes);
            zos.closeEntry();
        } else {
            DebugLog.println("IIW> ADD BYTES TO ZIP64 IMAGE:" + zipEntryPath);

            eos = zip64File.openEntryOutputStream(zipEntryPath, ZipEntry.DEFLATED, nowTime);
            eos.write(bytes);
            eos.close();
            eos = null;

        }
        entries.add(zipEntryPath);
        lcEntriesSet.add(zipEntryPath.toLowerCase());
        zipEntry = null;
    }

    public void resetImage() throws IOException {
        // nothing to reset
    }

    public File getTempFile() {
        return tempFile;
    }

    // -- private methods for physical writing, bumping thresholds
    private void checkLimits(long br) {
        DebugLog.println("IIW> checkLimits: entries number is " + entries.size());
        if (zip64File != null) {
            return;
        }

        boolean changeIt = false;

        if (entries.size() + 1 > NUM_LIMIT) {
            DebugLog.println("IIW> we are exceeding " + NUM_LIMIT +
                    " entries in the zip file " + imageFile.getAbsolutePath() + " switching to Zip64");
            changeIt = true;
        }

        if (imageBytes + br > SIZE_LIMIT) {
            DebugLog.println("IIW> we are exceeding " + SIZE_LIMIT +
                    " bytes in the zip file " + imageFile.getAbsolutePath() + " switching to Zip64");
            changeIt = true;
        }

        if (!changeIt) {
            return;
        }

        // When calling through closeImage(), it will also delete
        // files/ temp if deleteTempFile is true
        deleteTempFile = false;

        try {
            closeImage();
            // Reopens the same path as a Zip64File; later entries go through
            // openEntryOutputStream.
            zip64File = new Zip64File(imageFile);
        } catch (IOException ioe) {
            DistManGUIUtils.displayError(msg("InstallerImageWriter.ioerror", DistManGUIUtils.installerName(), imageFile.getAbsolutePath(), ioe.toString()));
            Cleanup.printStackTrace(ioe, "IIW> ");
            Cleanup.exit(1);
        }
    }

    /**
     * Turns the delay off, then writes the oldest queued entry unless total is true, and returns
     * the delayed bytes still unwritten. Example: queued files of 100 and 300 bytes give a sum of
     * 400; the first call writes 100 and returns 300, the next returns 0. With total true nothing
     * is written and the current sum is returned.
     */
    public long writeDelayEntries(boolean total) throws IOException {
        ClientLog.println("IIW> writeDelayEntries, files stored:", Integer.toString(filesDelayVec.size()), " bytes: ", Long.toString(filesDelayBytes));
        if (getFilesDelay()) {
            setFilesDelay(false);
        }

        // let's calculate filesDelayBytes first
        if (filesDelayBytes == -1) {
            filesDelayBytes = 0;
            for (Enumeration e = filesDelayVec.elements(); e.hasMoreElements();) {
                String entryName = (String) e.nextElement();
                File entryFile = (File) filesDelayHash.get(entryName);
                filesDelayBytes += entryFile.length();
                ClientLog.println("IIW> write out delayed entry: ", entryName, " size: ", Long.toString(entryFile.length()));
            }
        }

        // write entries
        if (!total && filesDelayVec.size() != 0) {
            if (filesDelayVec.size() == 0) {
                return 0;
            }
            String entryName = (String) filesDelayVec.elementAt(0);
            filesDelayVec.removeElementAt(0);
            File entryFile = (File) filesDelayHash.get(entryName);

            putNextEntry(new ZipEntry(entryName), entryFile);
            filesDelayBytes -= entryFile.length();
            ClientLog.println("IIW> number of delayed bytes left: " + filesDelayBytes);
            return filesDelayBytes;
        }

        return filesDelayBytes;
    }
}
