/*
 * Builds recursive directory listings, packs them into zip archives, and copies, backs up and
 * deletes files. The static block probes once whether the working directory's file system treats
 * names case-sensitively. getDirectoryContents walks a tree into a Hashtable that maps each
 * relative directory path ("" for the root) to the File entries directly inside it. The three zip
 * builders turn that table into entry names, apply an optional include/exclude list, and write to
 * a byte array, a destination file or a TemporaryOutputStream. TemporaryOutputStream backs the
 * archive with a temp file, and the input stream it later hands out deletes that file on close.
 */
package com.wm.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.file.DirectoryNotEmptyException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.FileVisitOption;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributeView;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * the FileUtil class provides some simple utility functions for processing files
 *
 * @see java.io.File
 */

public class FileUtil {

    // Configuration of file and folder patterns to ignore during createPackage
    public static final String WATT_SERVER_CREATEPACKAGE_IGNOREPATTERN = "watt.server.createPackage.ignorePattern";

    /**
     * Set only by the static block below; it keeps the false default when the probe file name is
     * already taken or any step of the probe throws.
     */
    public static boolean isFileSystemCaseSensitive = false; //default

    static {

        // The probe creates a file in the current working directory and checks whether its
        // upper-cased name also exists. For example, millis ending in 427 gives "btwob427.tst",
        // tested as "BTWOB427.TST"; if both resolve to the same file, the file system is
        // case-insensitive.
        RandomAccessFile raf = null;

        try {

            String time = String.valueOf(System.currentTimeMillis());
            String testFile = "btwob" + time.substring(time.length() - 3) + ".tst";

            //only test if no file of that name exists yet
            File temp = new File(testFile);
            // A file that already has the probe name is never opened or deleted; the flag then
            // keeps its default.
            if (!temp.exists()) {
                // Mode "rw" creates the file when it is absent, so the upper-case lookup has
                // something to find.
                raf = new RandomAccessFile(testFile, "rw");

                //convert mixed case to recognize
                File caseTest = new File(testFile.toUpperCase());

                //case-sensitive if the all uppercase file version
                // is actually considered a different file (doesn't exist)
                isFileSystemCaseSensitive = !caseTest.exists();

                // The handle is closed before the delete and raf is nulled, so the finally block
                // does not close it a second time.
                if (raf != null) {
                    raf.close();
                    temp.delete();
                    raf = null;
                }

                temp = null;
                caseTest = null;
            }

            testFile = null;
            time = null;

        } catch (Exception e) {

        } finally {

            // Reached with a non-null raf only when an exception came after the open; close errors
            // are swallowed, as is the probe's own exception.
            if (raf != null) {

                try {
                    raf.close();
                } catch (IOException e) {
                }

                raf = null;

            }

        }

    }

    /**
     * Passes useFilterForChild as false, so dirFilter applies to dir's own listing only and
     * subdirectories are listed unfiltered.
     */
    public Hashtable getDirectoryContents(Hashtable h, String pathinfo, FilenameFilter dirFilter, File dir) {
        return getDirectoryContents(h, pathinfo, dirFilter, dir, false);
    }

    /**
     * Starts a fresh walk: with a null table and a null path, dir's own entries are stored under
     * the key "".
     */
    public Hashtable getDirectoryContents(File dir, FilenameFilter filter) {
        return getDirectoryContents(null, null, filter, dir);
    }

    public Hashtable getDirectoryContents(File dir) {
        return getDirectoryContents(null, null, dir);

    }

    /**
     * A null h marks the top call, which creates the table and keeps pathinfo as given; nested
     * calls extend the path. For example, root /pkg containing dir "code" with "code/sub" yields
     * keys "", "code" and "code/sub", each holding that directory's direct children.
     */
    public Hashtable getDirectoryContents(Hashtable h, String pathinfo, FilenameFilter dirFilter, File dir, boolean useFilterForChild) {

        if (h == null) {
            h = new Hashtable(11);
        } else if (pathinfo == null) {
            pathinfo = dir.getName();
        } else {
            pathinfo = Strings.cat(pathinfo, "/", dir.getName());
        }

        List wrklst = new List();
        String files[];
        // The filter sees only names within this one directory; whether it reaches deeper levels
        // depends on useFilterForChild.
        if (dirFilter == null) {
            files = dir.list();
        } else {
            files = dir.list(dirFilter);
        }

        // list() returns null when dir is not a readable directory. An empty directory adds no key
        // of its own, but it still appears as an entry in its parent's array.
        if ((files != null) && (files.length > 0)) {

            for (int i = 0; i < files.length; i++) {
                File infile = new File(dir, files[i]);
                wrklst.addElement(infile);
                // Anything that is not a regular file is recursed into; a child that cannot be
                // listed adds nothing.
                if (!infile.isFile()) {
                    if (useFilterForChild) {
                        getDirectoryContents(h, pathinfo, dirFilter, infile, useFilterForChild);
                    } else {
                        // This overload passes no filter, so levels below the first are not
                        // filtered.
                        getDirectoryContents(h, pathinfo, infile);
                    }
                }
            }
            if (!wrklst.isEmpty()) {
                File[] items = new File[wrklst.size()];
                wrklst.copyInto(items);
                // Only a top call with a null path gets here with pathinfo null; it is stored
                // under "" so that the zip builders can tell root entries apart.
                if (pathinfo == null) {
                    pathinfo = "";
                }

                h.put(pathinfo, items);

            }
        }

        return h;
    }

    public Hashtable getDirectoryContents(Hashtable h, String pathinfo, File dir) {
        return getDirectoryContents(h, pathinfo, null, dir);
    }

    /**
     * Only the configured ignore patterns apply; no include/exclude list is used.
     */
    public byte[] createZipByteArray(File dir) throws IOException {
        return createZipByteArray(dir, null, null);
    }

    /**
     * Uses the configured property when it is set and not blank, otherwise defaultPattern; with
     * neither there are no patterns, and every name is accepted.
     */
    private FilenameFilter getCommonIgnorePatternFilter(String defaultPattern) {
        String ignoreFilePattern = Config.getProperty(WATT_SERVER_CREATEPACKAGE_IGNOREPATTERN);
        if (ignoreFilePattern == null || ignoreFilePattern.trim().length() == 0) {
            ignoreFilePattern = defaultPattern != null ? defaultPattern : "";
        }

        //Capture list of items after parsing with ';'
        StringTokenizer tokensList = new StringTokenizer(ignoreFilePattern, ";");
        final ArrayList<String> tokens = new ArrayList<String>();
        while (tokensList.hasMoreTokens()) {
            tokens.add(tokensList.nextToken());
        }


        FilenameFilter ignoreFilter = new FilenameFilter() {
            @Override
            public boolean accept(File d, String name) {
                boolean accept = true;
                //reject names matching any of the ignore patterns
                for (String thisPattern : tokens) {
                    if (name.matches(thisPattern)) {
                        accept = false;
                        break;
                    }
                }
                return accept;
            }
        };
        return ignoreFilter;
    }

    /**
     * filteropt "include" keeps only the entries listed in filter, and "exclude" drops them; null
     * or any other value keeps everything. Filter items are compared case-insensitively against
     * the full entry name, so a listed "code/a.java" does not bring in its "code/" directory entry
     * unless that is listed too.
     */
    public byte[] createZipByteArray(File dir, String filteropt, String[] filter) throws IOException {

        boolean include = false;
        boolean includeall = true;

        if (filteropt != null && filteropt.equalsIgnoreCase("include")) {
            include = true;
            includeall = false;
        } else if (filteropt != null && filteropt.equalsIgnoreCase("exclude")) {
            includeall = false;
        }

        FilenameFilter ignoreFilter = getCommonIgnorePatternFilter(null);

        // useFilterForChild is true, so the ignore patterns apply at every depth.
        Hashtable ziplist = getDirectoryContents(null, null, ignoreFilter, dir, true);

        // An empty or unreadable dir returns null instead of an empty archive.
        if ((ziplist != null) && (!(ziplist.isEmpty()))) {

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ZipOutputStream zos = new ZipOutputStream(bos);

            String pathinfo;

            // Hashtable key order is unspecified, so a directory's files may be written before its
            // own "dir/" entry.
            Enumeration en = ziplist.keys();

            String zeid;
            while (en.hasMoreElements()) {
                pathinfo = (String) en.nextElement();
                File[] files = (File[]) ziplist.get(pathinfo);
                for (int i = 0; i < files.length; i++) {

                    boolean addFile = true;

                    // Root entries use the bare name; deeper ones are prefixed with their key.
                    // Directories get a trailing "/", which is how ZipEntry marks a directory: dir
                    // "sub" under key "code" becomes "code/sub/".
                    if (pathinfo.equals("")) {
                        if (!files[i].isDirectory()) {
                            zeid = files[i].getName();
                        } else {
                            zeid = files[i].getName() + "/";
                        }
                    } else {
                        if (!files[i].isDirectory()) {
                            zeid = pathinfo + "/" + files[i].getName();
                        } else {
                            zeid = pathinfo + "/" + files[i].getName() + "/";
                        }
                    }

                    // With a null filter, nothing is dropped even in include mode.
                    if ((!includeall) && (filter != null)) {

                        boolean hit = false;
                        for (int j = 0; j < filter.length; j++) {
                            if (zeid.equalsIgnoreCase(filter[j])) {
                                hit = true;
                                break;
                            }
                        }

                        // The four branches amount to addFile = (hit == include).
                        if ((hit) && (include)) {
                            addFile = true;
                        } else if ((hit) && (!include)) {
                            addFile = false;
                        } else if ((!hit) && (include)) {
                            addFile = false;
                        } else if ((!hit) && (!include)) {
                            addFile = true;
                        }
                    }

                    if (addFile) {

                        ZipEntry ze = new ZipEntry(zeid);
                        zos.putNextEntry(ze);

                        if (!files[i].isDirectory()) {
                            // Each file is read whole into memory, and the archive itself is
                            // buffered in bos, so memory use grows with the total size.
                            byte[] filedata = readFile(files[i]);
                            zos.write(filedata, 0, filedata.length);
                        }
                        zos.closeEntry();
                    }
                }

            }

            // Closing zos writes the zip's central directory; the bytes are taken only after that,
            // or the archive would be incomplete.
            zos.close();
            bos.close();

            return bos.toByteArray();

        }

        return null;

    }

    public void createZip(File dir, String filteropt, String[] filter, File dest) throws IOException {
        createZip(dir, filteropt, filter, dest, null);
    }

    /**
     * Works like createZipByteArray, but streams each file to dest in 4096-byte chunks and accepts
     * includeDirs. An unrecognised filteropt also means include all.
     */
    public void createZip(File dir, String filteropt, String[] filter, File dest, final java.util.List<String> includeDirs)
            throws IOException {

        boolean include = false;
        boolean includeall = true;

        if (filteropt != null && filteropt.equalsIgnoreCase("include")) {
            include = true;
            includeall = false;
        } else if (filteropt != null && filteropt.equalsIgnoreCase("exclude")) {
            includeall = false;
        } else if (filteropt != null && filteropt.equalsIgnoreCase("includeall")) {
            includeall = true;
        }
        Hashtable ziplist = null;
        // With includeDirs set, the filter is used through the overload that does not pass it
        // down, so it selects top-level directories only, accepts every root-level file, and skips
        // the ignore patterns. For example, ["code"] over "code", "doc" and "readme.txt" keeps
        // readme.txt and the whole code tree, and nothing from doc.
        if (includeDirs == null) {
            FilenameFilter ignoreFilter = getCommonIgnorePatternFilter(null);
            ziplist = getDirectoryContents(null, null, ignoreFilter, dir, true);
        } else {
            FilenameFilter dirFilter = new FilenameFilter() {
                public boolean accept(File d, String name) {
                    File dir = new File(d, name);
                    if (dir.isDirectory()) {
                        return includeDirs.contains(name);
                    }
                    return true;
                }
            };
            ziplist = getDirectoryContents(dir, dirFilter);
        }

        // When nothing is listed, dest is never created.
        if ((ziplist != null) && (!(ziplist.isEmpty()))) {
            FileOutputStream fos = new FileOutputStream(dest);
            ZipOutputStream zos = new ZipOutputStream(fos);

            String pathinfo;

            Enumeration en = ziplist.keys();

            String zeid;
            while (en.hasMoreElements()) {
                pathinfo = (String) en.nextElement();
                File[] files = (File[]) ziplist.get(pathinfo);
                for (int i = 0; i < files.length; i++) {

                    boolean addFile = true;

                    if (pathinfo.equals("")) {
                        if (!files[i].isDirectory()) {
                            zeid = files[i].getName();
                        } else {
                            zeid = files[i].getName() + "/";
                        }
                    } else {
                        if (!files[i].isDirectory()) {
                            zeid = pathinfo + "/" + files[i].getName();
                        } else {
                            zeid = pathinfo + "/" + files[i].getName() + "/";
                        }
                    }

                    if ((!includeall) && (filter != null)) {

                        boolean hit = false;
                        for (int j = 0; j < filter.length; j++) {
                            if (zeid.equalsIgnoreCase(filter[j])) {
                                hit = true;
                                break;
                            }
                        }

                        if ((hit) && (include)) {
                            addFile = true;
                        } else if ((hit) && (!include)) {
                            addFile = false;
                        } else if ((!hit) && (include)) {
                            addFile = false;
                        } else if ((!hit) && (!include)) {
                            addFile = true;
                        }
                    }

                    if (addFile) {

                        ZipEntry ze = new ZipEntry(zeid);
                        zos.putNextEntry(ze);

                        if (!files[i].isDirectory()) {
                            FileInputStream fis = new FileInputStream(files[i]);
                            byte[] b = new byte[4096];
                            int read = 0;
                            for (; (read = fis.read(b, 0, b.length)) > 0; ) {
                                zos.write(b, 0, read);
                            }
                            fis.close();
                        }
                        zos.closeEntry();
                    }
                }

            }
            // Closing zos finishes the archive and also closes fos.
            fos.flush();
            zos.close();
            fos.close();
        }

    }

    /**
     * Follows the same selection and naming as createZip, but writes into a temp file under
     * temporaryFolderForStoringZipFile. With includeDirs null and no configured property, the
     * ignore pattern defaults to ".svn", a regex that also matches any four-character name ending
     * in "svn". The caller reads the result through getInputStream.
     */
    public TemporaryOutputStream createZipStream(File dir, String filteropt, String[] filter, final java.util.List<String> includeDirs ,File temporaryFolderForStoringZipFile)
            throws IOException {

        boolean include = false;
        boolean includeall = true;

        TemporaryOutputStream tos = TemporaryOutputStream.create(temporaryFolderForStoringZipFile);
        ZipOutputStream zos = null;
        try {
            if (filteropt != null && filteropt.equalsIgnoreCase("include")) {
                include = true;
                includeall = false;
            } else if (filteropt != null && filteropt.equalsIgnoreCase("exclude")) {
                includeall = false;
            } else if (filteropt != null && filteropt.equalsIgnoreCase("includeall")) {
                includeall = true;
            }
            Hashtable ziplist = null;
            if (includeDirs == null) {
                FilenameFilter ignoreFilter = this.getCommonIgnorePatternFilter(".svn");
                ziplist = this.getDirectoryContents(null, null, ignoreFilter, dir, true);
            } else {
                FilenameFilter dirFilter = new FilenameFilter() {
                    public boolean accept(File d, String name) {
                        File dir = new File(d, name);
                        if (dir.isDirectory()) {
                            return includeDirs.contains(name);
                        }
                        return true;
                    }
                };
                ziplist = getDirectoryContents(dir, dirFilter);
            }

            if ((ziplist != null) && (!(ziplist.isEmpty()))) {
                // When nothing is listed, zos stays null and the returned stream's file is left
                // empty.
                zos = new ZipOutputStream(tos);

                String pathinfo;

                Enumeration en = ziplist.keys();

                String zeid;
                while (en.hasMoreElements()) {
                    pathinfo = (String) en.nextElement();
                    File[] files = (File[]) ziplist.get(pathinfo);
                    for (int i = 0; i < files.length; i++) {

                        boolean addFile = true;

                        if (pathinfo.equals("")) {
                            if (!files[i].isDirectory()) {
                                zeid = files[i].getName();
                            } else {
                                zeid = files[i].getName() + "/";
                            }
                        } else {
                            if (!files[i].isDirectory()) {
                                zeid = pathinfo + "/" + files[i].getName();
                            } else {
                                zeid = pathinfo + "/" + files[i].getName() + "/";
                            }
                        }

                        if ((!includeall) && (filter != null)) {

                            boolean hit = false;
                            for (int j = 0; j < filter.length; j++) {
                                if (zeid.equalsIgnoreCase(filter[j])) {
                                    hit = true;
                                    break;
                                }
                            }

                            if ((hit) && (include)) {
                                addFile = true;
                            } else if ((hit) && (!include)) {
                                addFile = false;
                            } else if ((!hit) && (include)) {
                                addFile = false;
                            } else if ((!hit) && (!include)) {
                                addFile = true;
                            }
                        }

                        if (addFile) {

                            ZipEntry ze = new ZipEntry(zeid);
                            zos.putNextEntry(ze);

                            if (!files[i].isDirectory()) {
                                FileInputStream fis = new FileInputStream(files[i]);
                                byte[] b = new byte[4096];
                                int read = 0;
                                for (; (read = fis.read(b, 0, b.length)) > 0; ) {
                                    zos.write(b, 0, read);
                                }
                                fis.close();
                            }
                            zos.closeEntry();
                        }
                    }

                }
            }
        } finally {
            // This runs even after a failure, so the temp file's handle is released; closing zos
            // also closes tos.
            if (zos != null) {
                zos.flush();
                zos.close();
            }
            if (tos != null) {
                tos.close();
            }
        }
        // The returned stream is already closed; only getInputStream is meant to be used on it.
        return tos;

    }

    public byte[] readBytes(InputStream is, long size) throws IOException {
        return Streams.readBytes(is, size);
    }

    /**
     * Files.readFully opens the file, reads it whole and closes the stream even when reading
     * fails.
     */
    public byte[] readFile(File f) throws IOException {
        return Files.readFully(f);
    }

    /**
     * A null data array writes nothing and leaves f untouched; otherwise f is overwritten.
     */
    public void writeFile(File f, byte[] data) throws IOException {
        Files.write(f, data);
    }

    /**
     * Copy file from src to dst.
     *
     * @param src source file
     * @param dst destination file
     */
    public static boolean copyTo(File src, File dst) throws IOException {
        // Files.copy returns false when dst exists and only one of src and dst is a directory;
        // directories are copied recursively, and timestamps are not kept.
        return Files.copy(src, dst);
    }

    /**
     * Copy file from src to dst recursively. It preserves the timestamp of files and folders as well
     *
     * @param src source file
     * @param dst destination file
     * @throws IOException
     */
    public static void copyPreservingTimestamp(File src, File dst) throws IOException {
        // The walk follows symbolic links with no depth limit. Each directory is copied, without
        // its contents, before its children are visited, and its times are set only after them.
        // Writing files into a directory changes its modification time, so setting the times
        // earlier would be undone.
        final Path sourceDir = Paths.get(src.getPath());
        final Path targetDir = Paths.get(dst.getPath());
        java.nio.file.Files.walkFileTree(sourceDir, EnumSet.of(FileVisitOption.FOLLOW_LINKS),Integer.MAX_VALUE, new SimpleFileVisitor<Path>() {

            @Override
            public FileVisitResult preVisitDirectory(
                    Path dir, BasicFileAttributes attrs) throws IOException {
                //Copying the directory first and then copying its contents
                Path target = targetDir.resolve(sourceDir.relativize(dir));
                try {
                    // With REPLACE_EXISTING, a non-empty target directory raises
                    // DirectoryNotEmptyException; it is ignored so that copying into an existing
                    // tree goes on.
                    java.nio.file.Files.copy(dir, target, StandardCopyOption.COPY_ATTRIBUTES, StandardCopyOption.REPLACE_EXISTING);
                } catch (DirectoryNotEmptyException | FileAlreadyExistsException e) {
                }
                return FileVisitResult.CONTINUE;
            }

            // All directories are visited by now, so apply the timestamp at the end
            @Override
            public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
                Path target = targetDir.resolve(sourceDir.relativize(dir));
                BasicFileAttributes srcattr = java.nio.file.Files.readAttributes(dir, BasicFileAttributes.class);
                // The times are set even if the walk reported an error for this directory in exc.
                java.nio.file.Files.getFileAttributeView(target, BasicFileAttributeView.class).setTimes(srcattr.lastModifiedTime(), srcattr.lastAccessTime(), srcattr.creationTime());
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException{
                // Existing target files are overwritten; the next call also sets creation time,
                // which COPY_ATTRIBUTES does not carry over on every platform.
                java.nio.file.Files.copy(file, targetDir.resolve(sourceDir.relativize(file)), StandardCopyOption.COPY_ATTRIBUTES, StandardCopyOption.REPLACE_EXISTING);
                //Copy the timestamp from the source to the copied file
                java.nio.file.Files.getFileAttributeView(targetDir.resolve(sourceDir.relativize(file)), BasicFileAttributeView.class).setTimes(attrs.lastModifiedTime(), attrs.lastAccessTime(), attrs.creationTime());
                return FileVisitResult.CONTINUE;
            }
        }
        );
    }
    /**
     * Create a backup copy of the file named after the file with ".bak" appended.
     * An already existing backup is itself backed up first, e.g.:
     * <p/>
     * myfile.txt.bak
     * myfile.txt.bak.bak
     *
     * @param trg file that needs to be backed up
     */
    public static void backup(File trg) throws IOException {
        // Files.backup first pushes any existing "name.bak" to "name.bak.bak" recursively, then
        // copies trg; it does nothing when trg is missing, and the File it returns is discarded
        // here.
        Files.backup(trg);
    }

    public static boolean rmDir(File d) throws IOException {
        // Files.rmrf returns false when d does not exist, and it stops at the first child that
        // fails to delete.
        return Files.rmrf(d);
    }

    /**
     * With b false, this is a single delete, which fails on a non-empty directory. With b true,
     * children are deleted depth-first and their results are ignored, so the return value reflects
     * only whether d itself went away.
     */
    public static boolean rmDir(File d, boolean b) throws IOException {

        if (d == null) return false;

        if (!b) {
            return d.delete();
        } else {
            String[] l = d.list();
            if (l != null)
                for (int i = 0; i < l.length; i++)
                    FileUtil.rmDir(new File(d, l[i]), true);
            return d.delete();
        }
    }

    @SuppressWarnings("serial")
    public static class TemporaryOutputStream extends FileOutputStream {

        private File temporaryFile = null;

        /**
         * The folder is created when missing, and a null folder places the file in the system temp
         * directory. A null suffix gives a ".tmp" name, and deleteOnExit removes the file at JVM
         * exit if no reader deletes it first.
         */
        public static final TemporaryOutputStream create(File temporaryFolder) throws IOException {
            if (temporaryFolder != null && !temporaryFolder.exists()) {
                temporaryFolder.mkdirs();
            }
            File tempFile = File.createTempFile("_IS_", null, temporaryFolder);
            tempFile.deleteOnExit();
            return new TemporaryOutputStream(tempFile);
        }

        public TemporaryOutputStream(File temporaryFile) throws FileNotFoundException {
            super(temporaryFile);
            this.temporaryFile = temporaryFile;
        }

        /**
         * Flushes and closes the writer so that every byte is on disk before reading. Closing the
         * returned stream deletes the temp file and then its parent folder if that is now empty,
         * so a second call fails because the file is gone.
         */
        public InputStream getInputStream() throws IOException {
            super.flush();
            super.close();

            return new FileInputStream(temporaryFile) {
                public void close() throws IOException {
                    super.close();
                    if (TemporaryOutputStream.this.temporaryFile.exists()) {
                        TemporaryOutputStream.this.temporaryFile.delete();

                        File parentFile = TemporaryOutputStream.this.temporaryFile.getParentFile();
                        String[] children = parentFile.list();
                        if (children == null || children.length == 0) {
                            parentFile.delete();
                        }
                    }
                }
            };
        }
    }
}
