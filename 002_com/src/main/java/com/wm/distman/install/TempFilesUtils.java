package com.wm.distman.install;

import com.wm.distman.helpers.IWindowsHelper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Allows access to 
 *  - the temporary directory and creating files in it,
 *  - the files left behind in other sag*_tmp directories below java.io.tmpdir.
 *
 * <br><br>
 *  <strong>Trap:</strong> the files of the sag*_tmp directories are scanned lazily, on the first lookup
 *      (or on an explicit call of populateFileDirs()). Files created later by other installers are not seen
 *      unless populateFileDirs is called again.
 *
 * <br><br>
 *  <strong>Best practice: </strong>
 *  Keep a TempFilesUtils object existing within the code of the caller. 
 *  Call cleanup() when it is good to do so.
 *
 * <br><br>
 *  <strong>Threading: </strong>
 *  TempFilesUtils itself is not synchronized.
 *  If you access the same TempFilesUtils object from threads, ensure that these threads synchronize access on the TempFilesUtils object.
 */
public class TempFilesUtils extends GenericClientSide
{
    /** The installer access */
    private IInstallerAccess installerAccess;
    // internal part.
    // myTempDir is where the install* functions store the downloaded files. It is typically the directory in the users TEMP directory.
    private File myTempDir;
    // Hash of files keyed by their length.
    private HashArray fileHash;                                          // starts out null, filled on the first scan.
    /**
     * Static, so the list is shared by every TempFilesUtils in the JVM. deleteActiveFiles and
     * deleteTempDirs act on directories made by any instance, not just this one.
     */
    private static List<File> tmpDirList;                                        //!< List of type java.io.File to keep track of tmp dirs.

    /** Construct a TemFilesUtils object, there should only be one for one client */
    public TempFilesUtils( IInstallerAccess inInstallAccess ) 
    {
        this.installerAccess = inInstallAccess;
    }

    /**
     * Creates a new, empty temporary directory with prefix "sag" and suffix "_tmp".
     *
     * <br><br>
     * Sets the <code>TempFilesUtils</code> object with the particular <code>TempFilesUtils</code> object's temporary directory for the new directory.
     *
     * @return the created <code>File</code> object.
     * @throws IOException if an I/O error occurred.
     *
     */
    public File newTempFilesDir ()
        throws java.io.IOException
    {
        // The unique name from createTempFile is reused as a directory: the empty file is deleted
        // and a directory of the same name is made in its place. If mkdir fails, for example
        // because another process took the name in between, the method tries again with a fresh
        // name.
        File tmpfile = File.createTempFile("sag","_tmp");

        tmpfile.delete();
        if (tmpfile.mkdir())
        {
            myTempDir = tmpfile;
            ClientLog.println(new String[] {"TFU> new temp dir is ", tmpfile.getAbsolutePath() });

    		// keep track of the tmp dirs created here
                if(tmpDirList==null) tmpDirList = new ArrayList<File>();
                tmpDirList.add(tmpfile);

            //  mark the dir as used by a running installation, so that other installers do not use its files
            File activeFile = nameFile ( "active.txt" );
            FileWriter fw = null;
            try
            {
                fw= new FileWriter ( activeFile );
                SimpleDateFormat sdf = new SimpleDateFormat ();

                fw.write ( sdf.format (new java.util.Date()));
                fw.write ( "\n" );
            }
            catch ( IOException e )
            {
                // it is not possible for us to write the file, but we just ignore that.
            }
            finally 
            {
                DistManUtils.safeClose(fw);
            }

            // File.delete, and so deleteOnExit, removes a directory only if it is empty at that
            // moment.
            activeFile.deleteOnExit();
            tmpfile.deleteOnExit();
            return tmpfile;
        } else {
            //is there ever a condition in which we spin forever because we can never make the directory?
            return(newTempFilesDir()); 
        }
    }


    /**
     * Asks for a temp file with the specified size and md5 sum.
     * <br><br>
     * All sag*_tmp directories below java.io.tmpdir are searched.
     *
     * @param size    Length of the file (expressed as a String)
     * @param md5     MD5 sum of the requested file. Only a file with the correct MD5 sum is returned;
     *                if null, no file matches.
     *
     * @return null if no such file exists. Otherwise a File object is returned.
     *
     * <br><br>
     * To make sure that the function works even if the hash of files is not yet initialized,
     * populateFileDirs is called from here.
     *
     */
    public File findTempFile ( String size, String md5 )
    {
        long lv = 0;
        try
        {
            // An unparsable size becomes 0, so only zero-length files are candidates then.
            lv = Long.parseLong ( size );
        }
        catch ( NumberFormatException e )
        {
            // an unparsable size is treated as 0
        }

        return findTempFile ( lv, md5 );
    }


    /**
     * Asks for a temp file with the specified size and md5 sum.
     * <br><br>
     * All sag*_tmp directories below java.io.tmpdir are searched.
     *
     * @param size    Length of the file
     * @param md5     MD5 sum of the requested file. Only a file with the correct MD5 sum is returned;
     *                if null, no file matches.
     *
     * @return null if no such file exists. Otherwise a File object is returned.
     *
     * <br><br>
     * To make sure that the function works even if the hash of files is not yet initialized,
     * populateFileDirs is called from here.
     *
     */
    public File findTempFile ( long size, String md5 )
    {
        if ( fileHash == null )
        {
            populateFileDirs (  null );
        }

        // A null iterator means no scanned file has this length, so no MD5 work is done at all.
        Iterator i = fileHash.iterator ( new Long ( size ));
        if ( i == null )
        {
            return ( null );
        }

        while ( i.hasNext())
        {
            File matchFile  = (File)i.next();

            // With a null md5, verifyFileMD5 returns false for every file, so the result is null.
            if ( verifyFileMD5 ( matchFile, md5 ))
            {
                ClientLog.println(new String[] {"TFU> found temporary file ", matchFile.getAbsolutePath(), " which matches MD5 ", md5 });
                return ( matchFile );
            }
        } // while over matchin files

        // well, no file found?
        return ( null );
    }

    
    /**
     * Scan the java java.io.tmpdir directory for sag*_tmp dirs and scan those for files.
     */
    public void populateFileDirs ( )
    {
        populateFileDirs ( null );
    }


    /**
     * Scan the specified directory for all files in there and store them.
     *
     * @param scanDir   Directory to add to the internal file hash.
     */
    public void populateFileDirs(File scanDir)
    {
        ClientLog.println(new String[] {"TFU> populateFileDirs, dir: ", (scanDir == null) ? "null" : scanDir.getAbsolutePath()});

        if (fileHash == null)
        {
            fileHash = new HashArray();
        }

        // no particular directory given -> find the candidates first.
        if (scanDir == null)
        {
            File tmpDir = new File(System.getProperty("java.io.tmpdir"));
            File[] tmpdirfiles = tmpDir.listFiles();
            if (tmpdirfiles == null)
            {
                // can't read files in that dir.
                return;
            }

            StringBuffer sagTmpBuf = new StringBuffer();
            sagTmpBuf.append("sag");
            sagTmpBuf.append(".*");
            sagTmpBuf.append("_tmp");

            // matches() needs the whole name to fit. "sag123_tmp" and "sag_tmp" match;
            // "sag123_tmp.old" does not.
            Pattern p = Pattern.compile(sagTmpBuf.toString());
            for (int i = 0; i < tmpdirfiles.length; i++)
            {
                Matcher m = p.matcher(tmpdirfiles[i].getName());

                if (m.matches() && tmpdirfiles[i].isDirectory())
                {
                    ClientLog.println(new String[] {"TFU> scan ", tmpdirfiles[i].getAbsolutePath()});
                    // Once myTempDir is set, only our own directory is scanned. Other sag*_tmp
                    // directories are never scanned; they are only removed when they are empty.
                    if ((myTempDir == null) || (myTempDir.equals(tmpdirfiles[i])))
                    {
                        // this dir has to be scanned.
                        // It is myTempDir, or myTempDir is not yet set.
                        populateFileDirs (tmpdirfiles[i]);
                    }
                    else
                    {
                        // tmpdirfiles[i] is not the temp dir where something was downloaded to.
                        // check whether it is empty. If it is empty -> got leftover from a killed installer
                        // remove it.
                        File[] listFiles = tmpdirfiles[i].listFiles();
                        // A null listing means the directory could not be read, so it is left
                        // alone. Only a confirmed empty directory is removed.
                        if ((listFiles != null) && (listFiles.length == 0))
                        {
                            ClientLog.println(new String[] {"TFU> clean up empty tmp dir ", tmpdirfiles[i].getAbsolutePath()});
                            tmpdirfiles[i].delete();
                        }
                    }
                } // if tmp dir
            } // for all files in java.io.tmpdir

            return;
        }

        // if there is a file called active.txt, do not process files in this dir.
        // reason: active.txt marks a directory that is used by a running installation,
        // whose files may still be incomplete.
        File[]           files = scanDir.listFiles();
        if ( files == null )
        {
            return;                     //dir doesn't exist anymore. eventually the deleteOnExit will delete the dir anyway.
        }
        for ( int i = 0; i < files.length; i++ )
        {
            // This also applies to myTempDir itself. newTempFilesDir writes active.txt there, so
            // our own downloads only become searchable after deleteActiveFiles or the removal of
            // active.txt.
            if ("active.txt".equals(files[i].getName()))
            {
                ClientLog.println(new String[] {"TFU> do not scan files in ", scanDir.getAbsolutePath(), " a live installation is using that directory"});
                return; // we don't need to scan the rest of the dir, active.txt found there.
            }
        } // for

        // store all files there.
        for (int i = 0; i < files.length; i++)
        {
            // ignore directories, unaccessible files and hidden files.
            if (files[i].isFile() && files[i].canRead() && (files[i].isHidden() == false))
            {
                // Files are grouped by their length at scan time. findTempFile therefore computes
                // MD5 only for files of the requested size. A file that grows or shrinks later
                // stays under its old length.
                fileHash.add(new Long(files[i].length()), files[i]);
            }
        } // for all files in the actual tmp dir
    } // populateFileDirs

    
    /**
     * search all temporary files for a file name that matches the argument.
     * The argument is a regex string.
     *
     * @param fileSpec	regex to search for.
     *
     * @return null if no such file exists. Otherwise a list of File objects is returned.
     */
    public List searchTempFiles ( String fileSpec )
    {
        // Unlike findTempFile, this does not trigger a scan. Before the first populateFileDirs or
        // findTempFile, it returns null.
        if ( fileHash == null )
        {
            return  ( null );
        }

        ArrayList retList = new ArrayList();
        // fileSpec is a regex matched against the whole file name, not the path. An invalid
        // pattern throws PatternSyntaxException.
        Pattern p = Pattern.compile ( fileSpec );

        Iterator keyIterator = fileHash.keySet() .iterator();

        while ( keyIterator.hasNext() )
        {
            Object keyEntry =  keyIterator.next();
            List keyList = fileHash.get (keyEntry);

            Iterator keyListIterator = keyList.iterator();
            while (keyListIterator.hasNext())
            {
                File ff = (File)(keyListIterator.next());
                // Entries are kept from the last scan. Files deleted since then are filtered out
                // here.
                if ( ff.exists() )
                {
                    Matcher m = p.matcher( ff.getName() );
                    if ( m.matches() )
                    {
                        retList.add ( ff );
                    }
                }
            } // while in one hash slot.
        } // while over all hash slots.

        if ( retList.size() > 0 )
        {
            return ( retList );
        }

        return ( null );
    }


    /**
     * search the <code>numNewest</code> newest temporary files for a file name that matches the argument.
     *
     * @param fileSpec      A regex string to search  for.
     * @param numNewest     The maximum number of files to return
     *
     * @return null if no such file exists. Otherwise a list of File objects is returned.
     */
    public List searchNewestTempFiles ( String fileSpec, int numNewest )
    {
        List retList = searchTempFiles ( fileSpec );

        if ( retList == null )
        {
            return ( null );
        }

        // retList contains all matching files.
        Collections.sort ( retList, new ByFileTimestampComparator () );
        // The comparator sorts oldest first. Reversing puts the newest file at index 0.
        Collections.reverse ( retList );
        if ( retList.size() < numNewest )
        {
            // If numNewest is at least the number of matches, all matches are returned. Otherwise
            // the result is a subList view of the sorted list.
            return ( retList );
        }

        // after sorting and reversing, the newest files are in front.
        return ( retList.subList ( 0, numNewest ));
    } // searchNewestTempFiles


    /**
     * Search all temporary files for a file name that matches the first argument and has the specified MD5 checksum,
     * i.e. the second argument.
     *
     * @param fileSpec 	 regex to search for.
	 * @param md5        the required MD5 check sum as a hex encoded string.
     *
     * @return null if no such file exists. Otherwise a File object is returned.
     */
    public File searchTempFiles ( String fileSpec, String md5 )
    {
        List matchList = searchTempFiles ( fileSpec );
        if ( matchList == null )
        {
            return ( null );
        }

        // iterate and verify the md5 signature
        Iterator i = matchList.iterator();
        while ( i.hasNext() )
        {
            File f = (File)(i.next());
            if ( verifyFileMD5 ( f, md5 ) )
            {
                return ( f );
            }
        }

        // no matching file found.
        return ( null );
    }


    /**
     * Verifies the MD5 check sum of a file with the given MD5 check sum.
     *<br><br>
     * Does not throw an exception, does not write an error message if it fails to open or read the file, 
     * i.e. it takes this as 'that file is not the one we are looking for'. In fact,
     * if that file cannot be opened, false is returned.
     *
     * @param file      the file to be verified
     * @param md5       the MD5 check sum it should have.
     *
     * @return true if the file exists and is readable and its MD5 sum matches the one supplied in <code>md5</code>, false else.
     */
    public boolean verifyFileMD5 ( File file, String md5 )
    {
        File verifyFile = verifyFileMD5 ( new File[] {file}, md5 );
        if (verifyFile == null)
        {
            return false;
        }
        return true;
    } // verifyFileMD5


    /**
     * Searches the specified files for the  MD5 check sum of a file with the given MD5 check sum in <code>md5</code>.
     * Returns the first one that matches the MD5 check sum.
     *
     * Does not throw an exception, does not write an error message if it fails to open or read the file, i.e. it takes this as 'that file
     * is not the one we are looking for'. In fact, if that file cannot be opened, NO file is returned!
     *
     * @param files     the files to be verified. 
	 *
     * @param md5       the MD5 check sum it should have.
     *
     * @return the file if the file exists and is readable and its MD5 sum matches the one supplied in <code>md5</code>. null else.
     */
    public File verifyFileMD5 ( File[] files, String md5 )
    {
        String calcMD5;

        if ( files == null || md5 == null )
        {
            return ( null );             // can't return anything meaningful here
        }

        for (int i = 0; i < files.length; i++)
        {
            calcMD5 = null;
            try
            {
                calcMD5 = DistManUtils.calcMD5 ( files[i], true );
            }
            catch ( IOException e )
            {
                // didn't work, well, err, ok, so this file did not match.
            }

            // A file that cannot be read gives no checksum and is skipped. The loop goes on with
            // the remaining files.
            if ( calcMD5 != null )
            {
                // This is an exact, case-sensitive string comparison. md5 must use the same hex
                // case as DistManUtils.calcMD5 produces.
                if ( calcMD5.equals ( md5 ) )
                {
                    return  ( files[i] );
                }
            }
        } // for all files

        return ( null );                // can't read the file?
    } // verifyFileMD5


    /**
     * Creates a new, empty temporary file in the temporary directory with the given prefix and suffix for generating its name.
     * Creates the temporary directory if there is currently none.
     *
     * @param prefix    prefix the prefix string to be used in generating the file's name; must be at least three characters long
     * @param suffix    suffix the suffix string to be used in generating the file's name; may be null, in which case the suffix ".tmp" will be used
     * 
     * @return The newly created File object.
     * @throws IOException Is thrown if the actual operating system interface code fails.
     */
    public File createTempFile(String prefix, String suffix) throws java.io.IOException
    {
        // This recreates the directory if it was removed, for example by cleanup().
        if ( myTempDir == null || myTempDir.exists() == false)
        {
            newTempFilesDir();
        }

        return ( File.createTempFile (prefix, suffix, myTempDir) ); 
    }


    /**
     * Return a File object for the supplied name in the temporary files directory so that the caller can write to it.
     * <br><br>
     * The file itself is not created.
     * <br><br>
     * If there is no temporary files directory yet, one is created.
     *
     *
     * @param name          The file name to assign. Must not be null.
     * @return File 		File object to write to.
     * @throws IOException thrown in case of I/O failures.
     */
    public File nameFile (String name ) throws java.io.IOException
    {
        // Only a null myTempDir leads to a new directory here. A myTempDir that was deleted from
        // disk is still used, so the returned path may lie in a missing directory.
        if (myTempDir == null)
        {
            newTempFilesDir();
        }

        StringBuffer filePath = new StringBuffer ( myTempDir.getAbsolutePath());
        filePath.append ( File.separator );
        filePath.append ( name );
        File retFile = new File ( filePath.toString() );

        return ( retFile );
    } // nameFile


    /**
     * Returns a new file object with the specified name which is empty.
     *
     * @param name String with the file name.
     */
    public File createFile ( String name ) throws java.io.IOException
    {
        File newFile = nameFile ( name );
        if ( newFile.exists() )
        {
            newFile.delete();
        }

        newFile.createNewFile();

        return ( newFile );
    } // createFile



    /**
     * Wrapper around moveFile (File sourceFile, String name)
     * Keeps the source file name for the destination file
     *
     * @param sourceFile   Source file.
     * @return             A File object referring to the moved file.
     *                     If sourceFile is null, null is returned.
     * @throws IOException
     */
    public File moveFile ( File sourceFile )
        throws java.io.IOException
    {
        if ( sourceFile == null )
        {
            return ( null );
        }
        else
        {
            return ( moveFile ( sourceFile, sourceFile.getName() ) );
        } 
    }


    /**
     *<pre>
     * Moves a file into the temporary files directory given a source file and a file name.
     * If name is null, the source file's name is kept.
     * For example, if sourceFile is <tt>C.txt</tt> and name is <tt>xxx.txt</tt>,
     *  -  the temporary files directory will be your destination directory,
     *  -  the destination file name will be <tt>xxx.txt</tt>.
     * </pre>
     *
     * @note  Attention!!
     * The file sourceFile must be located in one of the temporary files directories,
     * otherwise it is not touched.
     *
     *
     * @param name        Name of the file to be created in the directory of the temporary files.
     *                    Can be null, in which case the file keeps its name.
     *
     * @param sourceFile   File object referring to the file to be moved.
     *
     * @return             A File object referring to the moved file.
     *                     If sourceFile is null, null is returned. If the move is not done, the source File object is returned.
     *
     * @throws IOException thrown in case of I/O failures.
     */
    public File moveFile ( File sourceFile, String name )
        throws java.io.IOException
    {
        if (sourceFile == null)
        {
            return (null);
        }

        if (myTempDir == null)
        {
            newTempFilesDir();
        }
        ClientLog.println(new String[] {"TFU> moveFile ", sourceFile.getAbsolutePath(), " name will be ", name});

        // create a full path name from myTempDir, name. Its final location is in the temp files directory.
        StringBuffer targetBuf = new StringBuffer(myTempDir.getAbsolutePath());
        targetBuf.append(File.separator);
        if ( name == null )
        {
            targetBuf.append ( sourceFile.getName() );
        }
        else
        {
            targetBuf.append(name);
        }
        File targetFile = new File(targetBuf.toString());
        if (sourceFile.equals(targetFile))
        {
            ClientLog.println("TFU> moveFile sourceFile==targetFile");
            return (sourceFile);
        }

        // both sourceFile and targetFile must be located relative to the same temporary files directory.
        // myTempDir.parent is the directory where all the different temp dirs are below.
        File myTmpParentFile = myTempDir.getParentFile();
        if (myTmpParentFile == null)
        {
            return (sourceFile);
        } // should never happen.

        // the grandparent directory of the source file must exist and be the parent of the temp dir!
        File sourceParentFile = sourceFile.getParentFile();
        if (sourceParentFile == null)
        {
            return (sourceFile);
        }

        // From here on, sourceParentFile holds the grandparent of the source, not its own
        // directory.
        sourceParentFile = sourceParentFile.getParentFile();
        if (sourceParentFile == null)
        {
            return (sourceFile);
        } // should never happen.

        if (myTmpParentFile.equals ( sourceParentFile) == false )
        {
            ClientLog.println(new String[] {"TFU> moveFile: ", sourceFile.getAbsolutePath(), " and ", targetFile.getAbsolutePath(), 
                                            " are not both in the temporary directories,", " do not touch source file"});

            return (sourceFile);
        }

        ClientLog.println(new String[] {"TFU> move temp file ", sourceFile.getAbsolutePath(), " to ", targetFile.getAbsolutePath()});

        // if the target file does already exist, forget this thing.
        if ( targetFile.exists() )
        {
            ClientLog.println(new String[] {"TFU> moveFile ", sourceFile.getAbsolutePath(), " to ", targetFile.getAbsolutePath(), " aborted because target file exists"});
            return ( sourceFile );
        }

        // This copies rather than renames. The source is removed only after the copy is confirmed
        // to exist.
        DistManUtils.copyFile ( sourceFile, targetFile, true );

        // make sure that the target file exists
        if ( !targetFile.exists() )
        {
            ClientLog.println ( new String[] { "TFU> COULD not copy ", sourceFile.getAbsolutePath(), " TO ", targetFile.getAbsolutePath()}  );

            return sourceFile;
        }

        // add the moved file to the internal structures of this temporary file's dir.
        if (fileHash != null)
        {
            // The copy is registered so that later findTempFile calls see it without a new scan.
            // This is skipped while nothing has been scanned yet.
            fileHash.add(new Long(targetFile.length()), targetFile);
        }

        // look for active.txt in the grandparent directory of the source file
        StringBuffer filePath = new StringBuffer(sourceParentFile.getAbsolutePath());
        filePath.append(File.separator);
        filePath.append("active.txt");
        File activeFile = new File(filePath.toString());
        // only delete the source if there is no active.txt there
        if (! activeFile.exists())
        {
            sourceFile.delete();
        }

        return ( targetFile );
    } // moveFile


    /**
     * Returns the temporary files dir
     */
    public File getTempFilesDir()
    {
        return (myTempDir);
    }


    /**
     * The Comparator used to sort the files by time stamp.
     */
    private class ByFileTimestampComparator implements Comparator
    {
        @Override
        public int compare ( Object o1, Object o2 )
        {
            if (( ( o1 instanceof File ) == false ) || ( ( o2 instanceof File ) == false ))
            {
                throw new ClassCastException ( "ByFileTimestampComparator: can only compare File types" );
            }

            File f1 = (File)o1;
            File f2 = (File)o2;

            // File.lastModified returns 0 for a missing or unreadable file, so such files sort as
            // the oldest.
            long ts1 = f1.lastModified();
            long ts2 = f2.lastModified();

            if ( ts1 < ts2 )
            {
                return ( -1 );
            }
            if ( ts1 > ts2 )
            {
                return ( 1 );
            }

            return ( 0 );
        } // compare
    } // class


    /**
     * Return the directory list of all temp directories.
     *
     * @return a list with the directories, or null if no temp dir was created.
     */
    public List<File> getTempDirList()
    {
        return tmpDirList;
    }


    /**
     * Deletes the active.txt files from all temp dirs.
     * This function can be called if the caller decided to stop the further processing.
     * POST: All directories from the tmp dir list are still stored.
     * POST: The temp directories are all still filled with files, the active.txt file is deleted, though.
     */
    public void deleteActiveFiles()
    {
        if (tmpDirList == null)
        {
            // the list was not instantiated, so we don't have any temp dir.
            return;
        }

        // work on a copy of the list
        CopyOnWriteArrayList<File> tmpDirs = new CopyOnWriteArrayList<File>(tmpDirList);
        for (File tmpDir : tmpDirs)
        {
            StringBuffer filePath = new StringBuffer(tmpDir.getAbsolutePath());
            filePath.append(File.separator).append("active.txt");
            File activeFile = new File(filePath.toString());

            activeFile.delete();
        }
    }


    /**
     * Performs a deletion of all files in the argument, trying delete and deleteOnExit as appropriate.
     *
     * @param files the files to be deleted
     */
    public void deleteFiles(List<File> files)
    {
        if ((files == null) || (files.isEmpty()))
        {
            return;
        }

        for (File f : files)
        {
            deleteFile(f);
        }
    }

    /**
     * Deletes all the temporary directories previously created by this distman instance except the active one (myTempDir)
     */
    public void deleteTempDirs()
    {
        if (tmpDirList == null)
        {
            // the list was not instantiated, so we don't have any temp dir.
            return;
        }

        File tmp = getTempFilesDir();
        CopyOnWriteArrayList<File> tmpDirs = new CopyOnWriteArrayList<File>(tmpDirList);
        for (File dir : tmpDirs)
        {
            if (dir != tmp)
            {
                deleteFile(dir);
            }
        }
    }

    private void deleteFile(File f)
    {
        // A failed delete, such as a non-empty directory or a locked file, is retried once at JVM
        // exit through deleteOnExit.
        boolean result = f.delete();

        if (!result)
        {
            // make sure the file is deleted at exit
            f.deleteOnExit();
        }
    }

    /**
     * Make best effort to delete the temporary working directories from temp.
     *
     * @todo Consider changing this so that all temporary file utilities are included in the installer access object
     */
    public static void cleanupAllTempDirs()
    {
        String prefix = "sag";
        String suffix = "_tmp";

        File tmpDir = new File(System.getProperty("java.io.tmpdir"));
        File[] tmpdirfiles = tmpDir.listFiles();

        if (tmpdirfiles == null)
        {
            return;
        }

        // for all files in java.io.tmpdir
        for (int i = 0; i < tmpdirfiles.length; i++)
        {
            File tmpFile = tmpdirfiles[i];

            // Unlike populateFileDirs, active.txt is not checked here. Every matching directory is
            // emptied, including those of running installations.
            if (tmpFile.isDirectory() && tmpFile.getName().startsWith(prefix) && tmpFile.getName().endsWith (suffix))
            {
                // delete files in the directory
                File files[] = tmpFile.listFiles();

                if (files != null)
                {
                    for (int j = 0; j < files.length; j++)
                    {
                        File fileToDelete = files[j];

                        // don't delete the sagcleanup batch file that cleanup() may have created
                        if ( ! (fileToDelete.getName().startsWith("sagcleanup") && fileToDelete.getName().endsWith(".bat")) )
                        {
                            fileToDelete.delete();
                        }
                    }
                }

                // Delete the directory
                tmpFile.delete();
            }
        } // for all files in the actual tmp dir
    }


    /**
     * Cleanup the temporary files directory.
     * Files that cannot be deleted now are deleted on exit; on Windows, a batch file is
     * started that removes the remaining files and the directory.
     *
     */
    public void cleanup()
    {
        File tempDir = getTempFilesDir();
        if (tempDir == null)
        {
            return;
        }
        File[] files = tempDir.listFiles();

        if (files != null)
        {
            // delete files in the directory
            for (File file : files)
            {
                if (file.delete() == false)
                {
                    file.deleteOnExit();
                }
            }
        }

        if (tempDir.delete() == false)
        {
            tempDir.deleteOnExit();
        }

        // On Windows, delete the directory via a batch file
        if (DistManUtils.isAnyWindows() == false)
        {
            return;
        }

        // on Windows, just create a simple bat file and execute it asynchronously
        files = tempDir.listFiles();
        if (files != null)
        {

            File batFile = null;
            File batTmpFile = null;
            IWindowsHelper iwH = DistMan.installerAccess.createWindowsHelper();

            try
            {
                // Create an equivalent actual temporary file to use for cleanup purposes:
                if (installerAccess.isFeatureEnabled("tempFilesUtils"))
                {
                    TempFilesUtils tfu = installerAccess.getTempFilesUtils();
                    batTmpFile = tfu.createTempFile("sagcleanup", ".bat");
                }
                else
                {
                    batTmpFile = File.createTempFile("sagcleanup", ".bat");
                }
            }
            catch (IOException ioe)
            {
                DebugLog.debug("WC> could not generate a temporary file for cleanup: " + ioe);
                return;
            }

            if (installerAccess.isFeatureEnabled("getStandardLocation"))
            {
                batFile = (installerAccess.getStandardLocation("cleanupBatchFile"));
            }
            else
            {
                batFile = new File(installerAccess.getInstallDir() + File.separator + "install" + File.separator + "sagcleanup.bat");
            }

            // The standard or install location is preferred. The temp batch file is used when no
            // location is given or its parent directory does not exist.
            if (batFile != null)
            {
                File parentDir = batFile.getParentFile();

                if ((parentDir != null) && (!parentDir.exists()))
                {
                    batFile = batTmpFile;
                }
            }
            else
            {
                batFile = batTmpFile;
            }

            // try-with-resources closes, and so flushes, the writer before the batch is checked
            // and started below.
            try (FileWriter batWriter = new FileWriter(batFile))
            {
                String shortBat = makeShort(batFile.getAbsolutePath(), iwH, installerAccess);

                batWrite("@echo off", batWriter, batFile, true);
                batWrite("", batWriter, batFile, true);

                // Set the loop index variable (count) to zero
                batWrite("set /a count=0", batWriter, batFile, true);
                batWrite(":before_loop", batWriter, batFile, true);

                // Loop until..
                // 1. active.txt file is gone
                // 2. 10 seconds is up
                batWrite("REM max 10 seconds of waiting", batWriter, batFile, true);
                batWrite("", batWriter, batFile, true);
                // The counter caps the wait. Each pass sleeps about one second, so the loop gives
                // up after about ten seconds even if active.txt remains.
                batWrite("if \"%count%\" == \"10\" ( goto after_loop )", batWriter, batFile, true);

		// sleep 1 second
                batWrite("REM sleep 1 ", batWriter, batFile, true);
		// Two pings to the local address are one second apart, which serves as a one-second sleep.
		// Output is discarded.
		batWrite("PING 127.0.0.1 -n 2 > nul", batWriter, batFile, true);
                batWrite("", batWriter, batFile, true);

                // This block leaves the loop as soon as active.txt is gone.
                TempFilesUtils tfu = installerAccess.getTempFilesUtils();
                File activeTxtFile = null;
                try
                {
                    // If active.txt cannot be named, the batch just waits out the full ten
                    // seconds.
                    activeTxtFile = tfu.nameFile("active.txt");
                }
                catch (IOException e)
                {
                    // no active.txt check then
                }

                if (activeTxtFile != null)
                {
                    String shortActiveTxt = makeShort(activeTxtFile.getAbsolutePath(), iwH, installerAccess);

                    batWrite("", batWriter, batFile, true);
                    batWrite("REM see if active.txt is gone", batWriter, batFile, true);
                    // These three writes form one batch line. Only the last one adds the line
                    // separator.
                    batWrite("if not exist ", batWriter, batFile, false);
                    batWrite(shortActiveTxt, batWriter, batFile, false);
                    batWrite(" ( goto after_loop )", batWriter, batFile, true);
                }

                batWrite("set /a count=count+1", batWriter, batFile, true);
                batWrite("goto before_loop", batWriter, batFile, true);
                batWrite("", batWriter, batFile, true);
                batWrite(":after_loop", batWriter, batFile, true);
                batWrite("", batWriter, batFile, true);

                // Delete the files first
                for (File file : files)
                {
                    // Paths are quoted because they may contain spaces. Errors are sent to nul so
                    // a missing file does not stop the batch.
                    batWrite("DEL \"" + file.getAbsolutePath() + "\" 1> nul 2> nul", batWriter, batFile, true);
                }

                // Delete the temporary batch file if it exists
                if (batTmpFile.exists())
                {
                    batWrite("DEL \"" + batTmpFile.getAbsolutePath() + "\" 1> nul 2> nul", batWriter, batFile, true);
                }

                // TempFilesDir removal
                batWrite("RMDIR \"" + tempDir.getAbsolutePath() + "\" 1> nul 2> nul", batWriter, batFile, true);

                // For a non-recurring task, we delete the BAT file
                batWrite("DEL " + shortBat + " 1> nul 2> nul", batWriter, batFile, true);
                batWrite("", batWriter, batFile, true);

                batWrite("EXIT /B 0", batWriter, batFile, true);
            }
            catch (IOException io)
            {
                DebugLog.debug(1, "WC> Cannot create " + batFile + ": "+ io.getMessage());
                return;
            }

            if ((batFile == null) || (!batFile.exists()))
            {
                // no bat file to run, bail
                return;
            }

            String shortBat = makeShort(batFile.getAbsolutePath(), iwH, installerAccess);

            if (shortBat == null)
            {
                shortBat = batFile.getAbsolutePath();
            }

            ClientLog.println("C> execute batch file " + shortBat);
            StringBuffer sb = new StringBuffer();
            // START treats its first quoted argument as the window title. This quoted title keeps
            // shortBat, which may itself be quoted, from being taken as the title. The random
            // number keeps titles of separate runs apart.
            sb.append("\"")
            .append("sagcleanup")
            .append(Integer.toString(new java.util.Random().nextInt(1000000)))
            .append("\"");

            String commands[] =
            {
                "CMD.EXE", "/C", "START", sb.toString(), "/B", shortBat
            };

            // Issue command
            DebugLog.debug("WC> Launch ");

            for (int i = 0; i < commands.length; i++)
            {
                DebugLog.debug(commands[i] + " ");
            }

            DebugLog.debug("");

            try
            {
                // Run the cleanup batch file asynchronously.
                Runtime.getRuntime().exec(commands, null, new File("C:\\"));
            }
            catch (IOException e)
            {
                DebugLog.debug(1, "WC> IOException when running command: "  + e);
            }
        }
    } // cleanup


    /**
     * Try to get a Windows short path name so we can execute path names with spaces.
     */
    public static String makeShort(String path, IWindowsHelper iwH, IInstallerAccess installerAccess)
    {
        if (iwH == null)
        {
            iwH = installerAccess.createWindowsHelper();
        }

        String shortPath = null;

        if (iwH != null)
        {
            shortPath = iwH.getShortPathName(path);
        }

        // A short path contains no spaces and can be used unquoted. Otherwise the full path is
        // wrapped in quotes.
        if (shortPath != null)
        {
            return shortPath;
        }

        // guard with quotes if no short path name is available
        StringBuilder fakeSB = new StringBuilder();
        fakeSB.append("\"");
        fakeSB.append(path);
        fakeSB.append("\"");
        return fakeSB.toString();
    }


    /**
     * Write a string to the batchfile writer, print complaints to the debug log on errors.
     *
     * @param str    string to be written
     * @param batWriter    open writer
     * @param batFile      the target file of the writer.
     * @param addLinesep    <code>boolean</code> indicating whether to print a line separator after <code>str</code> or not.
     */
    void batWrite(String str, FileWriter batWriter, File batFile, boolean addLinesep)
    {
        String lineSeparator = DistManUtils.getLineSeparator();

        try
        {
            // Write errors are only logged. The caller goes on, so the batch file may end up
            // incomplete.
            batWriter.write(str);

            if (addLinesep)
            {
                batWriter.write(lineSeparator);
            }
        }
        catch (IOException io)
        {
            DebugLog.debug(1, "WC> Cannot write to " + batFile + ": " + io.getMessage());
        }
    }
}
