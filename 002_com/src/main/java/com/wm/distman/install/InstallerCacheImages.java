/*
 * Builds a list of zip archives to use as a local cache of installer resources, then looks up BM
 * and JAR resources in them by path and exact size. For JARs, the manifest's
 * Implementation-Version must also match. initCacheFiles walks the comma-separated cache string:
 * directories are expanded to their files, and non-zip files are read as lists of more paths.
 * Whether an entry is a zip is decided by a helper thread given three seconds to open it. getBM
 * and getJar share getResource, which consults a per-kind hit table and miss set before searching
 * with findZipResource, then extracts the entry with extractResourceFromZip.
 */
package com.wm.distman.install;

import ch.enterag.utils.zip.FileEntry;
import ch.enterag.utils.zip.Zip64File;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

public class InstallerCacheImages
{
	/**
	 * Scratch buffer for the copy loop in extractResourceFromZip, shared by every extraction on
	 * this instance.
	 */
	byte[] buffer = new byte[16384];
	/**
	 * Maps a BM resource path to the cache archive it was found in, so later getBM calls skip the
	 * search; keyed by path alone, so a hit is reused whatever size is asked next.
	 */
	Hashtable bmFileHash;
	Hashtable jarFileHash;
	/**
	 * Paths searched for without success, keyed by path alone: once a path is recorded, every
	 * later request for it returns null, whatever size or version it asks for.
	 */
	HashSet bmMissingSet;
	HashSet jarMissingSet;
	/**
	 * Archives to search, in the order the scan accepted them; stays null when the cache string is
	 * null or no entry opened as a non-empty zip.
	 */
	File[] cacheFiles;
	
	public InstallerCacheImages(IInstallerAccess installerAccess, 
								String cacheString)
	{
		initCacheFiles(cacheString);
	}

	/**
	 * Replaces both hit tables and both miss sets with empty ones before scanning, so calling this
	 * again forgets every earlier lookup.
	 */
	public void initCacheFiles(String cacheString)
	{
		bmFileHash = new Hashtable();
		jarFileHash = new Hashtable();
		bmMissingSet = new HashSet();
		jarMissingSet = new HashSet();
		cacheFiles = null;
		
		if (cacheString == null)
			return;

		/*
		 * The cache string is a comma separated list of cached images.
		 * An entry may also be a directory whose files are used as cached
		 * images, or a text file listing further entries, one per line.
		 * Each file is looked at only once.
		 */

		Vector fileVector = new Vector();
		// Entries are pushed in order and popped last first, so "a.zip,b.zip" pops b.zip first and
		// b.zip is searched before a.zip later.
		Stack fileStack = new Stack();
		StringTokenizer tokenizer = new StringTokenizer(cacheString, ",", false);
		while(tokenizer.hasMoreTokens())
		{
			String cacheEntry = tokenizer.nextToken();
			fileStack.push(cacheEntry);
		}
		// Guards against a list file that names itself through other lists; File.equals compares
		// pathnames, so one file reached under two different spellings is still looked at twice.
		HashSet doneSet = new HashSet();

		while (! fileStack.empty())
		{
			String cacheEntry = (String)fileStack.pop();
			DebugLog.println("ICI> looking at " + cacheEntry);
			File poppedFile = new File(cacheEntry);
			
			
			// we've already looked at this one.  ignore it
			if (doneSet.contains(poppedFile))
			{
				continue;
			}
			doneSet.add(poppedFile);
			
			if (! poppedFile.exists())
			{
				DebugLog.println("ICI> " + cacheEntry + " cannot be read, ignore");
				continue;				
			}

			if (poppedFile.isDirectory())
			{
				/* it's a directory, read its contents, these are legit
				 * cache files.
				 */
				DebugLog.println("ICI> read contents of directory " + poppedFile.getAbsolutePath());
				// listFiles gives null when the directory cannot be read; only plain files are
				// pushed, so subdirectories are not descended into.
				File theFiles[] = poppedFile.listFiles();
				
				if (theFiles == null)
					continue;

				for (int i=0; i < theFiles.length; i++)
				{
					if (theFiles[i].isFile())
					{
						fileStack.push(theFiles[i].getAbsolutePath());
					}
				}
				continue;
			}	
			
			/* if we are using image reader to install, we need to check if the
			 * current file is also the file we are installing from.  If so,
			 * it doesn't make sense to use it as an image to search for files.
			 * so skip it.
			 */
			if (DistMan.installerAccess.isImageReaderInstall())
			{
				InstallImageReader imageReader = DistMan.installerAccess.getInstallImageReader();
				File imageFile = imageReader.getImageFile();
				// Compared by pathname through File.equals, so the image is skipped only when the
				// entry is spelled the same way as the image file.
				File compareFile = new File(cacheEntry);
				if ((imageFile != null) && (imageFile.equals(compareFile)))
				{
					ClientLog.println(new String[] {"ICI> skip image file ", imageFile.getAbsolutePath(),
												" because we're installing from it"});
					continue;
				}
			}

			//If this is a zip
			Zip64File zip = null;
			// The thread notifies on the same String object this block waits on, which is what
			// wakes the wait early; if the zip has not been opened within 3000 ms, getZip64File
			// gives null and the entry is read as a list file below.
			OpenZipThread openThread = new OpenZipThread(cacheEntry);
			openThread.start();
			synchronized(cacheEntry) 
			{
				try 
				{
					// give the opening thread up to 3 seconds
					cacheEntry.wait(3000);
				} 
				catch (InterruptedException e) 
				{
				}
			}
			zip = openThread.getZip64File();
			// A zip with no entries is not accepted as a cache image and falls through to being
			// read as a text list.
			if ((zip != null) && (zip.getFileEntries() > 0))
			{
				DebugLog.println("ICI> " + cacheEntry + " is a zip file and has "  + zip.getFileEntries() + " entries");
				try
				{
					zip.close();
				}
				catch(Exception e)
				{
					DebugLog.println("ICI> couldn't close the ZIP file.");
				}
				fileVector.add(cacheEntry);
				continue;
			}

			//If this is not a zip
			// Read each line and add it to the list
			BufferedReader reader = null;
			int lineNumber = 0;

			try
			{
				reader = new BufferedReader(new FileReader(poppedFile));
				String line = null;

				// Reads at most 1025 lines; each line naming an existing, readable file other than
				// this one is pushed as-is, so a list can name zips, directories or further lists.
				while (((line = reader.readLine()) != null) && (lineNumber < 1025))
				{
					lineNumber++;
					File newFile = new File(line);
					if (newFile.exists() && (newFile.canRead()) && ! newFile.equals(poppedFile))
					{
						DebugLog.println("ICI> adding " + line + " to list of files to read");
						fileStack.push(line);
					}
				}
			}
			catch(java.io.IOException ex)
			{
			}
			if (reader != null)
			{
				try
				{
					reader.close();
				}
				catch(Exception e)
				{
					DebugLog.println("ICI> couldn't close the reader.");
				}
				reader = null;
			}				
		} 

		if (fileVector.isEmpty())
		{
			DebugLog.println("ICI> found no valid zip files to use as cache");
			return;
		}

		// Copies the accepted entries in acceptance order, which becomes the search order in
		// findZipResource.
		cacheFiles = new File[fileVector.size()];
		
		int i = 0;
		for (Enumeration e = fileVector.elements(); e.hasMoreElements(); )
		{
			cacheFiles[i] = new File((String)e.nextElement());
			i++;
		}

		return;
	}
	
	public File getBM(String path, String size)
	{
		return getResource(path, null, size, bmFileHash, bmMissingSet);
	}

	public File getJar(String path, String version, String size)
	{
		return getResource(path, version, size, jarFileHash, jarMissingSet);
	}

	/**
	 * Order of checks: miss set, then hit table, then a full search; a search miss is recorded so
	 * the archives are not reopened for that path.
	 */
	File getResource(String path, String version, String requestSize, Hashtable fileHash, HashSet missingSet)
	{
		if (path == null)
			return null;
		
		File foundFile = null;
		
		DebugLog.println("ICI> looking for resource " + path + " with size " + requestSize);
		if (version != null)
			DebugLog.println("ICI> version " + version);

		if (missingSet.contains(path))
		{
			DebugLog.println("ICI> we already know it doesn't exist give up");
			return null;
		}
		
		foundFile = (File)fileHash.get(path);
		
		if (foundFile == null)
		{
			DebugLog.println("ICI> searching");
			// Not found, need to try search the zip cacheFiles.
			foundFile = findZipResource(path, version, requestSize);
			if (foundFile == null)
			{
				DebugLog.println("ICI> doesn't exist in any cached images");
				missingSet.add(path);

				return null;
			}

			DebugLog.println("ICI> found it in " + foundFile.getAbsolutePath());
			fileHash.put(path, foundFile);
		}
		
		// Extracts on every call, even on a table hit, so each caller receives its own temp file.
		File resourceFile = extractResourceFromZip(foundFile, path);
		if ((resourceFile == null) || (! resourceFile.exists()))
		{
			ClientLog.println(new String[] {"ICI> had problems extracting resource ", path});
			return null;
		}

		long resourceSize = resourceFile.length();

		// Long.valueOf throws NumberFormatException for a non-numeric size; a copy cut short by an
		// IOException shows up here, for example 1990 bytes extracted against a requested 2048.
		if (resourceSize != Long.valueOf(requestSize).longValue())
		{
			ClientLog.println(new String[] {"ICI> had problems extracting resource ", path,
				" size is not correct; source zip may be corrupted"});

			return null;
		}
		return resourceFile;
	}

	/**
	 * Returns the first archive, in cacheFiles order, holding an entry at this path with exactly
	 * the requested size and, when a version is given, a matching Implementation-Version.
	 */
	public File findZipResource(String path, String version, String requestSize)
	{
		if (cacheFiles == null)
		{
			DebugLog.println("ICI> no cache files to look through findZipResource returning null");
			return null;
		}

		// A null size yields null, and getResource then records the path as missing.
		if (requestSize == null)
		{
			DebugLog.println("ICI> size is set to null, ignore this request");
			return null;
		}
		
		for (int i = 0; i < cacheFiles.length; i++)
		{
			Zip64File zip = null;
			
			try
			{
				zip = new Zip64File(cacheFiles[i], true);
			}
			catch(Exception ex)
			{
				//This file was not a zip file
				DebugLog.println("ICI> skip file " + cacheFiles[i].getAbsolutePath() + " cannot open as zip file: " + ex);
				continue;
			}
				
			FileEntry fileEntry = zip.getFileEntry(path);
			if (fileEntry == null)
			{
				try
				{
					zip.close();
				}
				catch(Exception e)
				{
				}				
				continue;
			}
			
			DebugLog.println("ICI> compare requested size " + requestSize + " with zipEntry size " + fileEntry.getSize() +
							" they must match");
			// Compares the entry's uncompressed size from the zip directory, before any extraction
			// is done.
			if (Long.parseLong(requestSize) != fileEntry.getSize())
			{
				try
				{
					zip.close();
				}
				catch(Exception e)
				{
				}				
				continue;
			}
									
			// Only JAR lookups carry a version; anything else matches on size alone
			if (version == null)
			{
				try
				{
					zip.close();
				}
				catch(Exception e)
				{
				}				

				DebugLog.println("ICI> found resource " + path + " in " + cacheFiles[i].getAbsolutePath());

				return cacheFiles[i];
			}


			// See if Implementation-Version matches the one passed
			File returnFile = extractResourceFromZip(cacheFiles[i], path);
			String ver = DistManUtils.extractManifestValue(returnFile, "Implementation-Version");
			if (! returnFile.delete())
			{
				DebugLog.println("ICI> couldn't delete the JAR file.");
			}

			if (ver == null)
			{
				DebugLog.println("ICI> ignore jar file " + path + " in zip file " + cacheFiles[i].getAbsolutePath() + " not versioned");
				try
				{
					zip.close();
				}
				catch(Exception e)
				{
				}				
				
				continue;
			}

			// Normalised before comparison, and compareVersions returning 0 counts as a match, so
			// the found version must equal the requested one.
			ver = DistManUtils.convertToStandardVersion(ver);

			DebugLog.println("ICI> want version: " + version + " -- jar has version " + ver);
			if (DistManUtils.compareVersions(version, ver) == 0)
			{
				try
				{
					zip.close();
				}
				catch(IOException e)
				{
				}				

				DebugLog.println("ICI> found resource " + path + " version " + version + " in " + cacheFiles[i].getAbsolutePath());

				return cacheFiles[i];
			}
			
			try
			{
				zip.close();
			}
			catch(Exception e)
			{
			}				
		}

		return null;
	}
	
	/**
	 * Copies one entry into a temp file named after the resource and returns that file, or null if
	 * the temp name, the archive or the entry cannot be had.
	 */
	File extractResourceFromZip(File fileToExtractFrom, String resourceName)
	{
		File returnFile = null;
		Zip64File zip = null;
		InputStream is = null;
		String suffix = ".zip";
		
		if (resourceName.endsWith(".jar"))
			suffix = ".jar";

		try
		{
			TempFilesUtils tempFilesUtils = DistMan.installerAccess.getTempFilesUtils();
			// From here on every early return deletes this temp file first.
			returnFile = tempFilesUtils.nameFile(resourceName);
		}
		catch(Exception ex)
		{
			DebugLog.println("ICI> couldn't create temp file: " + ex);
			return null;
		}
		
		DebugLog.println("ICI> extract " + resourceName + " from " + fileToExtractFrom.getAbsolutePath());
		try
		{
			zip = new Zip64File(fileToExtractFrom, true);
		}
		catch(Exception e)
		{
			DebugLog.println("ICI> cannot open zip file " + fileToExtractFrom.getAbsolutePath() + " : " + e);
			if (! returnFile.delete())
			{
			 	DebugLog.println("ICI> couldn't delete the file.");
			}			 
			return null;
		}
		
		FileEntry fileEntry = zip.getFileEntry(resourceName);
		
		if (fileEntry == null)		
		{
			DebugLog.println("ICI> couldn't find entry");
			try
			{
				zip.close();
				zip = null;
			}
			catch(Exception e)
			{
				DebugLog.println("ICI> couldn't close the ZIP file.");
			}				
			if (! returnFile.delete())
			{
			 	DebugLog.println("ICI> couldn't delete the ZIP file.");
			}
			return null;
		}
			
		DebugLog.println("ICI> got ZipEntry: " + fileEntry.getName());

		try
		{
			is = zip.openEntryInputStream(resourceName);
		}
		catch(Exception ex)
		{
			DebugLog.println("ICI> couldn't read entry: " + ex);
			try
			{
				zip.close();
				zip = null;
			}
			catch(Exception e)
			{
				DebugLog.println("ICI> couldn't close the ZIP file.");
			}				
			if (! returnFile.delete())
			{
			 	DebugLog.println("ICI> couldn't delete the ZIP file.");
			}
			return null;
		}

		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		try
		{
			int bytesRead = 0;
			bis = new BufferedInputStream(is);
			bos = new BufferedOutputStream(new FileOutputStream(returnFile));
		
			// read returns -1 only at end of stream, so the loop copies every chunk, including any
			// zero-length read.
			while ((bytesRead = bis.read(buffer, 0, buffer.length)) > -1)
			{
				bos.write(buffer, 0, bytesRead);
			}
		} 
		catch (java.io.IOException ex)
		{
			DebugLog.println("ICI> IO Exception: " + ex);
		}
		finally
		{
			try
			{
				if (bis != null)
				{
					bis.close();
					bis = null;
				}

				if (bos != null)
				{
					bos.close();
					bos = null;
				}

				if (zip != null)
				{
					zip.close();
					zip = null;
				}
			}
			catch(IOException ex)
			{
			}
		}

			
		DebugLog.println("ICI> successfully created " + returnFile.getAbsolutePath());
		if (returnFile.exists())
			DebugLog.println("ICI> the file exists, size: " + returnFile.length());
		DistManUtils.testFileRead(returnFile);

		return returnFile;
	}

	/**
	 * Opens a zip on its own thread, so that a slow or hanging open cannot block the scan beyond
	 * the caller's timeout.
	 */
	private class OpenZipThread extends Thread
	{
		private String zipFileName;
		private Zip64File zip;
		private boolean stopThread;

		public OpenZipThread(String aZipFileName) 
		{
			zipFileName = aZipFileName;
		}

		public synchronized void setZip64FileName(String aZipFileName)
		{
			zipFileName = aZipFileName;
		}

		public synchronized String getZip64FileName()
		{
			return zipFileName;
		}

		public synchronized void setZip64File(Zip64File aZip)
		{
			zip = aZip;
		}

		public synchronized Zip64File getZip64File()
		{
			return zip;
		}

		public synchronized void setStopThread(boolean aStopThread)
		{
			stopThread = aStopThread;
		}

		public synchronized boolean getStopThread()
		{
			return stopThread;
		}

		/**
		 * Clears the result first, so a failed open leaves null; the notify runs whether the open
		 * succeeded or failed.
		 */
		public void run() 
		{
			this.setZip64File(null);
			try 
			{
				this.setZip64File(new Zip64File(zipFileName, true));
			} 
			catch (Exception e) 
			{
				ClientLog.println(new String[] {"ICI> cannot open as a zip file: ", zipFileName, " : ", e.getMessage()});
			}
			synchronized(zipFileName) 
			{
				zipFileName.notify();
			}
		}
	}
}
