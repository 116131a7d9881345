package com.wm.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The Files class provides some simple utility functions for processing files
 */
public class Files {
    /**
     * Determine whether a given child file is under the given root directory
     *
     * @param root  root directory
     * @param child file to test
     * @return true if child is under the root. Otherwise returns false
     */
    public static boolean isChildOf(File root, File child) {

        try {
            // Canonical paths resolve ".." and links before comparing. Any failure to resolve them
            // gives false.
            String rootPath = root.getCanonicalPath();
            String childPath = child.getCanonicalPath();
            if (childPath.equals(rootPath)) {
                return true;
            }
            // compare whole path segments only
            if (!rootPath.endsWith(File.separator)) {
                rootPath = rootPath + File.separator;
            }
            return childPath.startsWith(rootPath);
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Read the contents of the file into a byte array
     *
     * @param file file to read
     * @return bytes read
     * @throws IOException
     */
    public static byte[] readFully(File file) throws IOException {
        FileInputStream fis = new FileInputStream(file);
        byte[] img = null;
        try {
            img = Streams.readFully(fis);
        } finally {
            // A failure while closing is swallowed so it cannot hide an exception from the read.
            try {
                fis.close();
            } catch (Throwable th) {
            }
        }
        return img;
    }

    /**
     * Write the data into the file
     *
     * @param file file to write
     * @throws IOException
     */
    public static void write(File file, byte[] data) throws IOException {

        // Null data leaves the file untouched. An empty array truncates it to zero bytes.
        if (data != null) {
            OutputStream w = new FileOutputStream(file);
            w.write(data);
            w.flush();
            w.close();
        }

    }

    /**
     * Append the data to the file
     *
     * @param file file to append to
     * @throws IOException
     */

    public static void append(File file, byte[] data) throws IOException {

        if (data != null) {
            // The file is created if it does not exist yet.
            OutputStream w = new FileOutputStream(file.getAbsolutePath(), true);
            w.write(data);
            w.flush();
            w.close();
        }

    }

    /**
     * Create a backup copy of the file named after the file with ".bak" appended.
     * An already existing backup is itself backed up first, e.g.:
     * <p/>
     * myfile.txt.bak
     * myfile.txt.bak.bak
     *
     * @param trg file that needs to be backed up
     * @throws IOException
     */

    public static File backup(File trg) throws IOException {

        // A missing target is returned unchanged and no copy is made.
        if (trg == null) return null;
        if (!trg.exists()) return trg;

        String parent = trg.getParent();
        String oldname = trg.getName();
        String newname = oldname + ".bak";

        File bak = new File(parent, newname);
        // Before x is copied over x.bak, any existing x.bak is first copied to x.bak.bak,
        // recursing until a free name is found.
        Files.backup(bak);
        Files.copy(trg, bak);
        return bak;

    }

    /**
     * Copy a file or whole directory recursively
     *
     * @param src source directory/file
     * @param dst target directory/file
     * @throws IOException
     */

    public static boolean copy(File src, File dst) throws IOException {

        boolean dirs = src.isDirectory();

        // If src and dst are of different kinds (file versus directory), nothing is copied and
        // false is returned. The results of nested copies are ignored.
        if (dst.exists() && dirs != dst.isDirectory())
            return false;

        if (dirs) {
            // directory
            if (!dst.exists())
                dst.mkdirs();
            String files[] = src.list();
            for (int i = 0; i < files.length; i++) {
                File src1 = new File(src, files[i]);
                File dst1 = new File(dst, files[i]);
                copy(src1, dst1);
            }
        } else {
            //file
            InputStream in = new FileInputStream(src);
            OutputStream out = new FileOutputStream(dst);
            Streams.pipe(in, out, 8192, -1, false);
            in.close();
            out.close();
        }

        return true;

    }

    /**
     * Copy a file or directory, optionally including its subdirectories
     *
     * @param src       source directory/file
     * @param dst       target directory/file
     * @param recursive also copy subdirectories
     * @throws IOException
     */

    public static boolean copy(File src, File dst, boolean recursive) throws IOException {

        boolean dirs = src.isDirectory();

        if (dst.exists() && dirs != dst.isDirectory())
            return false;

        if (dirs) {
            // directory
            if (!dst.exists())
                dst.mkdirs();
            String files[] = src.list();
            for (int i = 0; i < files.length; i++) {
                File src1 = new File(src, files[i]);
                File dst1 = new File(dst, files[i]);
                // Without recursive, only the files directly inside src are copied, and
                // subdirectories are not even created.
                if (!src1.isDirectory() || recursive)
                    copy(src1, dst1, recursive);
            }
        } else {
            //file
            InputStream in = new FileInputStream(src);
            OutputStream out = new FileOutputStream(dst);
            Streams.pipe(in, out, 8192, -1, false);
            in.close();
            out.close();
        }

        return true;

    }

    /**
     * Delete a file/directory and any files underneath it.
     *
     * @param root file or directory to delete
     * @return true if successful, otherwise false
     */

    public static boolean rmrf(File root) {
        return rmrf(root, false);


    }

    /**
     * Delete a file/directory and any files underneath it.
     *
     * @param root         file or directory to delete
     * @param ignoreErrors continue even if an error occurred while deleting
     * @return true if the root was deleted, otherwise false
     */
    public static boolean rmrf(File root, boolean ignoreErrors) {

        // A missing root gives false.
        if (!root.exists()) {
            return false;
        }

        if (root.isDirectory()) {
            String[] f = root.list();
            if (f != null && f.length > 0) {
                for (int i = 0; i < f.length; i++) {
                    // Without ignoreErrors, this stops at the first child that cannot be deleted.
                    // With it, deletion continues, but the final delete still fails if anything
                    // remains inside.
                    if (!Files.rmrf(new File(root, f[i]), ignoreErrors) && !ignoreErrors)
                        return false;
                }
            }
        }
        return root.delete();
    }

    /**
     * Extract the contents of the zip stream into the directory
     *
     * @param zipStream a zip file InputStream
     * @param destDir   directory to the contents
     * @throws IOException
     */
    public static void unzip(InputStream zipStream, File destDir) throws IOException {

        destDir.mkdirs();

        ZipInputStream zi = new ZipInputStream(zipStream);
        ZipEntry e;
        File f;

        while ((e = zi.getNextEntry()) != null) {
            f = new File(destDir, e.getName().replace('/', File.separatorChar));

            // refuse entries that would be extracted outside the target directory
            if (!isChildOf(destDir, f)) {
                zi.close();
                throw new IOException("Zip entry outside of target directory: " + e.getName());
            }

            if (e.isDirectory()) {
                f.mkdirs();
                continue;
            }

            String p = f.getParent();

            // Parents are created here because a file entry may arrive without any preceding
            // directory entry. Existing files are overwritten.
            if (p != null) {
                File pf = new File(p);
                if (!pf.exists()) {
                    pf.mkdirs();
                }
            }

            byte[] bytes = new byte[1024];
            FileOutputStream dest = new FileOutputStream(f);
            int read = 0;

            while ((read = zi.read(bytes, 0, bytes.length)) > 0) {
                dest.write(bytes, 0, read);
            }

            dest.flush();
            dest.close();
        }

        zi.close();

    }

}
