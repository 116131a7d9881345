/*
 * Keeps a list file named sagTempDirList in java.io.tmpdir, holding one absolute path per line of
 * files and directories to remove. storeCleanupInfo rewrites the list from the installer access's
 * delete files and temp directories. cleanupTempFiles reads it back and deletes each entry,
 * deferring to deleteOnExit when an immediate delete fails. runCleanupBatch turns the same list
 * into a batch script on Windows that waits, removes the entries and then itself.
 */
package com.zallador.plm.sd.introspect.internal;

import com.wm.distman.install.DebugLog;
import com.wm.distman.install.DistManUtils;
import com.wm.distman.install.InstallerAccessIntrospection;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

public class FilesHelper {

    private static final String JAVA_IO_TMPDIR = "java.io.tmpdir"; 
    private static final String SAG_TEMP_DIR_LIST = "sagTempDirList";

    /**
     * Resolved once at class load from java.io.tmpdir.
     */
    private static File tempFilesListFile = new File(System.getProperty(JAVA_IO_TMPDIR),SAG_TEMP_DIR_LIST);

    public static void cleanupTempFiles() {
        if(!tempFilesListFile.exists()) {
            return;
        }
        String[] files = getTempFilesAsStrings();
        if(files == null || files.length==0) {
            return;
        }
        List<File> directories = new ArrayList<File>();
        for (String s : files) {
            File f = new File(s);
            // Missing paths also go to deleteFile; their delete fails, so they are only registered
            // for deletion on exit.
            if ((!f.exists()) || (!f.isDirectory())) {
                deleteFile(f);
            } else {
                directories.add(f);
            }
        }
        for (File file : directories) {
            // Only the direct children are deleted before the directory. A child directory that is
            // itself non-empty fails File.delete and is deferred, so its parent stays until then
            // too.
            for (File child : file.listFiles()) {
                deleteFile(child);
            }
            deleteFile(file);
        }
    }

    public static void storeCleanupInfo(InstallerAccessIntrospection installerAccess) {
        // Creates the list when it is absent; if creation fails, nothing is recorded.
        if(!tempFilesListFile.exists()){
            tempFilesListFile = createTempFilesList();
        }
        if(!tempFilesListFile.exists()) {
            return;
        }
        List<File> files = null;
        try {
            // If this throws, only the temp directories are written.
            Vector<?> deleteFiles = installerAccess.getDeleteFiles();
            if(deleteFiles!=null) {
                files = Arrays.asList(deleteFiles.toArray(new File[deleteFiles.size()]));
            }
        } catch(IllegalAccessException e) {
            DebugLog.debug(DebugLog.SEVERITY_WARNING, "Cannot write to "+SAG_TEMP_DIR_LIST+" file!");
        }
        List<File> filesToDelete = new ArrayList<File>();
        if(files != null && !files.isEmpty()) {
            filesToDelete.addAll(files);
        }
        List<File> dirsToDelete = installerAccess.getTempFilesUtils().getTempDirList();
        if(dirsToDelete != null && !dirsToDelete.isEmpty()) {
            filesToDelete.addAll(dirsToDelete);
        }
        // PrintWriter truncates the file, so each call replaces the list instead of appending to
        // it.
        try (PrintWriter tempFilesWriter = new PrintWriter(tempFilesListFile)) {
            for (File f : filesToDelete)
            {
                tempFilesWriter.println(f.getAbsolutePath());
            }
        } catch(IOException e) {
            DebugLog.debug(DebugLog.SEVERITY_WARNING, "Cannot write to "+SAG_TEMP_DIR_LIST+" file!");
        }
    }

    private static File createTempFilesList() {
        try {
            Files.createFile(tempFilesListFile.toPath());
        } catch (java.io.IOException e) {
            DebugLog.debug(DebugLog.SEVERITY_WARNING, "Cannot create "+SAG_TEMP_DIR_LIST+" file!");
        }
        return tempFilesListFile;
    }

    /**
     * Every line is followed by "\n". A file holding "a\nb" yields "a\nb\n", and the split gives
     * ["a","b"] because trailing empties are dropped. An empty file gives [""].
     */
    private static String readFile(String fileName) throws IOException {
        try (BufferedReader br = 
                new BufferedReader(new FileReader(fileName))
                ) {
            StringBuilder sb = new StringBuilder();
            String line = br.readLine();
            while (line != null) {
                sb.append(line);
                sb.append("\n");
                line = br.readLine();
            }
            return sb.toString();
        }
    }

    private static String[] getTempFilesAsStrings() {
        String[] files = null;
        try {
            files = readFile(tempFilesListFile.getAbsolutePath()).split("\n");
        } catch (IOException e) {
            DebugLog.debug(DebugLog.SEVERITY_WARNING, "Cannot find "+SAG_TEMP_DIR_LIST+" file!");
        }    
        return files;
    }

    private static void deleteFile(File f) {
        // If the immediate delete fails, the path is deferred to JVM exit.
        if (!f.delete()) {
            f.deleteOnExit();
        }
    }

    public static void runCleanupBatch() {
        // The batch file is written even on non-Windows systems, where listed paths are instead
        // deleted directly in the loop.
        File batchFile = new File(System.getProperty(JAVA_IO_TMPDIR),"cleanupBatch.bat");
        try (PrintStream out = new PrintStream(new FileOutputStream(batchFile))) {
            if (DistManUtils.isAnyWindows()){
                out.println("@echo off");
                out.println("PING 127.0.0.1 -n 20 > nul"); // wait more than 10 secs        
            }
            String[] tempFilesAsStrings = getTempFilesAsStrings();
            for(int i=0; tempFilesAsStrings != null && i<tempFilesAsStrings.length; i++)
            {
                if (tempFilesAsStrings[i].isEmpty()) {
                    // Skips the [""] entry that an empty list file produces.
                    continue; // an empty list yields a single empty entry
                }
                File file = new File(tempFilesAsStrings[i]);
                if (DistManUtils.isAnyWindows()){
                    if (file.isDirectory()){
                        // RMDIR without /S removes only empty directories; its output and errors
                        // are discarded.
                        out.print("RMDIR ");
                        out.print("\"" + file.getAbsolutePath() + "\"");
                        out.println(" 1> nul 2> nul");
                    }else{
                        out.print("DEL ");
                        out.print("\"" + file.getAbsolutePath() + "\"");
                        out.println(" 1> nul 2> nul");
                    }
                } else {
                    file.delete();
                }
            }
            if (DistManUtils.isAnyWindows()){
                // The batch ends by deleting itself.
                out.print("DEL ");
                out.print("\"" + batchFile.getAbsolutePath() + "\"");
                out.println(" 1> nul 2> nul");
            }
            // Runs in the background through START /B. The working directory is set to the temp
            // directory, so the bare file name resolves.
            String[] commands = {"CMD.EXE","/C","START","/B", batchFile.getName()};
            if (DistManUtils.isAnyWindows()){
                Runtime.getRuntime().exec(commands, null, batchFile.getParentFile());
            }
        } catch (FileNotFoundException e) {
            DebugLog.debug(DebugLog.SEVERITY_WARNING, "Cannot write to "+batchFile+" file!");
        } catch (IOException e) {
            DebugLog.debug(DebugLog.SEVERITY_WARNING, "Cannot execute "+batchFile+" file!");
        }    
    }
}
