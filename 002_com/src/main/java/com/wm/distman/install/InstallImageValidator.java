package com.wm.distman.install;

import ch.enterag.utils.zip.FileEntry;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * InstallImageValidator is the class that validates an install image
 * file.
 * 
 * It checks the comparability of platforms and checks that all of the
 * files are present in the image.
 * 
 * It also validates the checksums and sizes of the files against
 * the values recorded in the image's install.prop.
 */

public class InstallImageValidator extends Thread {
	private File imageFile;
	private InstallImageValidatorListener listener;
	private boolean stop;
	private ProgressUpdater progressUpdater;
	
	private ResourceBundle rb;
	private InstallerProductProps ipp;
	private InstallImageReader iir;
	
	private String imagePlatform; 
    /**
     * Holds the per-entry values collected from install.prop, keyed "<name>/props/<kind>".
     */
    private Hashtable propTable;
    private long currentSize;

	private String finalText;
	
	private int missingFileCount;
	/**
	 * A missing file and a mismatch are counted separately. A BM missing from the image can add to
	 * both.
	 */
	private int checksumOrSizeMismatchCount;
	private int checksumServerCount;
	/**
	 * Number of BMs and jars whose checksum or size was checked. It is compared with
	 * checksumServerCount for the final message.
	 */
	private int entryCount;
	private boolean jarPropCheck;
	
	/**
	 * Set when validation found missing files, mismatches or an exception.
	 */
	private boolean problem;
	
	public InstallImageValidator(InstallImageReader iir,
								 InstallImageValidatorListener listener) {
		ClientLog.println("IIV> init");
	
		this.iir = iir;
		this.listener = listener;
		
		imageFile = iir.getImageFile();
		stop = false;
		problem = false;
		
		rb = DistMan.installerAccess.getClientResourceBundle();
        propTable = new Hashtable();

	}
	
	public void run() {	

		// Returns before the validating flag is set, so there is nothing to reset.
		if(imageFile == null) {
			return;
		}
		// Every return after this point resets the validating flag, so the installer does not stay
		// marked as busy.
		DistMan.installerAccess.setValidatingImage(true);

		ClientLog.println("IIV> run");

		String imageFilename = imageFile.getAbsolutePath();
		checkTmpSpace(imageFilename);

		// Each getStop check lets another thread cancel between steps. Its setStop(true) also
		// closes the image.
		if(getStop()) {
			DistMan.installerAccess.setValidatingImage(false);
			return;
		}
		ClientLog.println("IIV> step 1");
		
		// inform the AdvancedInstallPanel that we are starting..
		// and extract and load the install.prop file:
		setValidateText(msg("AdvancedInstallPanel.validateTextStart",
							imageFilename),
						0);

		try {

			String installProp = zipEntryToString("install.prop");			
			ipp = new InstallerProductProps();
			ipp.initInstallerProductProps(installProp);			
		} catch(IOException ioe) {
			ClientLog.println("IIV> exception");
			reportException(ioe);
			setProblem(true);
			setStop(true);
			DistMan.installerAccess.setValidatingImage(false);
			return;
		}
		ClientLog.println("IIV> step 1.5");

		// for image versions smaller than 8.2.1.0.80, the jar properties are not checked
		String imageVersion = "0.0";
		Vector contentsVec = iir.getOrderedContents();
		Enumeration e = contentsVec.elements();
        
        while(e.hasMoreElements()) {
            String entry = (String)e.nextElement();
			// The third comma-separated field of a matching entry starts with the prefix's last
			// four characters, and substring(4) drops them. For example,
			// "e2ei,11,WIR_9.12.0.0.0,x" gives "9.12.0.0.0". The loop does not break, so the last
			// matching entry wins. If no entry matches, "0.0" stays and jar checks are turned off.
			if(entry.startsWith("e2ei,11,WIR_")) {
				String[] split = entry.split(",+");
				if (split.length >= 3) {
					imageVersion = split[2];
					imageVersion = imageVersion.substring(4);
					ClientLog.println("IIV> extract server version "+imageVersion+" from image");
				}
			}
		}
		if (DistManUtils.compareVersions(imageVersion, "8.2.1.0.80") == -1) {
			ClientLog.println("IIV> image version is less than 8.2.1.0.80 do not check jar properties");
			jarPropCheck = false;
		}
		else {
			ClientLog.println("IIV> image version is greater or equal than 8.2.1.0.80 check jar properties");
			jarPropCheck = true;
		}
		
		
		if(getStop()) {
			DistMan.installerAccess.setValidatingImage(false);
			return;
		}
		ClientLog.println("IIV> step 2");


		// read the image platform and set it in
		// the installer:
		setValidateText(msg("AdvancedInstallPanel.validateTextStart",
							imageFilename),
						10);				
		imagePlatform = iir.getImagePlatform();
		ClientLog.println(new String[]{"IIV> setImagePlatform to ",imagePlatform});
		DistMan.installerAccess.setImagePlatform(imagePlatform);

		if(getStop()) {
			DistMan.installerAccess.setValidatingImage(false);
			return;
		}
		ClientLog.println("IIV> step 3");

		// Entry point of code to validate the image contents

		try {
			validateImageContents();
		} catch(IOException io) {
			ClientLog.println("IIV> IO Exception in validateImageContents");						
			reportException(io);
			setProblem(true);
			setStop(true);
			DistMan.installerAccess.setValidatingImage(false);
			return;
		}

		// at this point, we have done our level best, so we declare
		// validation done:
		
		ClientLog.println("IIV> report");						

		String missingString = Integer.toString(missingFileCount);
		String checksumString = Integer.toString(checksumOrSizeMismatchCount);
		

        boolean isImageOk = false;
		// Both counts together get one combined message, checked before either alone.
		if((missingFileCount > 0) &&
			(checksumOrSizeMismatchCount > 0)) {
			setProblem(true);
			setFinalText(msg("AdvancedInstallPanel.validateTextCompleteMissingChecksums",
							 imageFilename,
							 missingString,
							 checksumString,
							 debugInfoString()));
		} else if(missingFileCount > 0) {
			setProblem(true);
			setFinalText(msg("AdvancedInstallPanel.validateTextCompleteMissing",
							 imageFilename,
							 missingString,
							 debugInfoString()));
		} else if(checksumOrSizeMismatchCount > 0) {
			setProblem(true);
			setFinalText(msg("AdvancedInstallPanel.validateTextCompleteChecksums",
							 imageFilename,
							 checksumString,
							 debugInfoString()));
		} else {
            isImageOk = true;
            // report checksum verification only if every entry had a server checksum
            // to be compared against
            if (entryCount == checksumServerCount) {
                if(!DistManUtils.pkgSupported(imagePlatform)) {
                    String platform = DistManUtils.pkgString();
                    setFinalText(msg("AdvancedInstallPanel.validateTextCompleteOKOtherPlatform",
                                     imageFilename,
                                     DistManUtils.getPlatformDescription(imagePlatform),
                                     DistManUtils.getPlatformDescription(platform)));
                }
                else {
                    setFinalText(msg(
                        "AdvancedInstallPanel.validateTextCompleteOKChecksums",
                        imageFilename));
                }
            }
            else {
				ClientLog.println("IIV> no bad stuff, but entryCount == "+entryCount+" and server count is "+checksumServerCount);
                if(!DistManUtils.pkgSupported(imagePlatform)) {
                    String platform = DistManUtils.pkgString();
                    setFinalText(msg("AdvancedInstallPanel.validateTextCompleteOKOtherPlatform",
                                     imageFilename,
                                     DistManUtils.getPlatformDescription(imagePlatform),
                                     DistManUtils.getPlatformDescription(platform)));
                }
                else {
                    setFinalText(msg(
                        "AdvancedInstallPanel.validateTextCompleteOK",
                        imageFilename));
                }
            }
		}

		try {
			FileEntry distManEntry = iir.getImageEntry("DistMan.jar");
			// Warn only when DistMan.jar is absent and the image is older than 9.9 on AIX or Linux
			// s390x, or older than 9.8 on any platform. This runs after the final text is chosen.
			if (distManEntry == null && 
				(((DistManUtils.compareVersions(imageVersion, "9.9.0.0.0") == -1) && (DistManUtils.isAIX()||DistManUtils.isLinuxS390X())) || (DistManUtils.compareVersions(imageVersion, "9.8.0.0.0") == -1))) {
				// Only the first two version parts name the installer to use. For example,
				// "9.7.0.0.0" gives "9.7".
				String[] split = imageVersion.split("\\.");
				String version = split[0] + "." + split[1];
				// An image that is otherwise OK has its success text replaced by the warning. A
				// problem text is kept, and the warning is appended after a blank line.
				setFinalText((isImageOk?"":getFinalText() + "\n\n") + "Warning: Image file " + imageFilename + " is missing entry DistMan.jar.\nYou cannot use this installer to install Java Package 1.7 or older.\nPlease, use installer version " + version + " instead.");
			}			
		}
		catch(IOException e1) {
			ClientLog.error("IIV> IOException while reading image. Message: "+e1.getMessage());
		}	
		 		
		setValidateText(null, 0);
		// stop and close the iir, then
		// set the validating image flag to false:
		
		setStop(true);
		DistMan.installerAccess.setValidatingImage(false);
	} 

	/**
	 * Stop, problem and final text are read by other threads while run works, hence synchronized.
	 */
	public synchronized boolean getStop() {
		return stop;
	}
 
	/**
	 * Any call closes the image, whatever the value, so the reader cannot be used after this.
	 */
	public synchronized void setStop(boolean stop) {
		this.stop = stop;

		try {
			if(iir != null) {
				iir.closeImage();
			}
		} catch (IOException ioe) {
			ClientLog.println("IIV> IOException upon stopping: \""+ioe.getMessage() + "\"");
		}
	} 
 
	public synchronized String getFinalText() {
		return finalText;
	}

	public synchronized void setFinalText(String finalText) {
		this.finalText = finalText;
	}


	// performs message formatting with the resource bundle:

	private String msg(String key) {
		return DistManUtils.msg(rb, key);
	}

	private String msg(String key, String arg1) {
		return DistManUtils.msg(rb, key, arg1);
	}

	private String msg(String key, String arg1, String arg2, String arg3)  {
		return DistManUtils.msg(rb, key, arg1, arg2, arg3);
	}	

	private String msg(String key, String arg1, String arg2, String arg3, String arg4)  {
		return DistManUtils.msg(rb, key, arg1, arg2, arg3, arg4);
	}	


	// reports an exception to the install panel:	

	private void reportException(Exception e) {
		String imageFilename = imageFile.getAbsolutePath();
		DebugLog.debug(DebugLog.SEVERITY_ERROR, "Exception while reading " +
					   imageFilename + ": " + e.toString());

		Cleanup.printStackTrace(e, 12, "IIV> ");

		setFinalText(msg("AdvancedInstallPanel.validateException",
						 imageFilename,
						 e.getClass().toString(),
						 e.toString()));
		setValidateText(null, 0);

		// With the reader cleared, a later setStop has no image to close, and the validation steps
		// must not run again.
		iir = null;
		ipp = null;
	}
 

	// extracts an entry of the install image into a string:
	
	private String zipEntryToString(String entryName) throws IOException {
		File tmpFile = null;
		TempFilesUtils tfu = null;
		if(DistMan.installerAccess != null) {
			tfu = DistMan.installerAccess.getTempFilesUtils();
		}
		if(tfu == null) {
			tmpFile = File.createTempFile("install_prop", ".txt");
		} else {
			tmpFile = tfu.createTempFile("install_prop", ".txt");
		}

		Files.copy(iir.readEntry(entryName), tmpFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
	
		BufferedReader br = new BufferedReader(new FileReader(tmpFile));
		StringBuffer sb = new StringBuffer();
		String line;

		while ((line = br.readLine()) != null) {
			ClientLog.println("IIV> install.prop line: " + line);
			sb.append(line+"\n");
		}

		br.close();
		tmpFile.delete();

		return sb.toString();
	}

	/**
	 * Counts missing files and checksum or size mismatches for all BMs and jars of supported
	 * components. totalFilesSize is the sum of the found entry sizes and drives the progress bar.
	 */
	private void validateImageContents() throws IOException {
		// perform some basic verification:
		long totalFilesSize = 0;
        long processFilesSize = 0;

		HashSet bmSet = new HashSet();
        HashSet jarSet = new HashSet();
		Vector bmZipEntryVec = new Vector();

		// from the "product" line, each component line:
		// get the list of bms
        Vector bmVec = this.getImageJarsOrZips(false);

		Vector bmFilterVec = new Vector();

        // from the "product" line, each component line:
		// get the list of jars
        Vector jarVec = this.getImageJarsOrZips(true);
        
        Vector jarFilterVec = new Vector();

		// this loop removes duplicated BMs;
		// for this enumeration, we add any file size that we find to total
		for(Enumeration e = bmVec.elements(); e.hasMoreElements() ; ) {
			String bmNameLong = (String)e.nextElement();

			ipp.getNodeName(bmNameLong);
			
			ClientLog.println("IIV> check bm "+bmNameLong);
			String bmPath = bmPath(bmNameLong);
			// BMs are deduplicated by their path, the parent three levels up plus the node name,
			// not by the full name.
			if(bmSet.contains(bmPath)) {
				continue;
			}
			bmSet.add(bmPath);
			bmFilterVec.add(bmNameLong);
			

			// for this bm convert the forward slashes into commas
			// to form the image entry path:
			
			String bmZipPath = bmPath.replace('/', ',');		

			ClientLog.println("IIV> check bm path "+bmZipPath);

			bmZipPath = bmZipPath + ".zip";

			ClientLog.println("IIV> check bm path "+bmZipPath);

			// store the computed path we'll need this later to
			// get the file's actual size if need be when we dump the image:
			bmZipEntryVec.add(bmZipPath);
		
			FileEntry fe = null;
	
			try {
				fe = iir.getImageEntry(bmZipPath);
			} catch(IOException ioe) {
			}			
			
			// A lookup failure is treated as a missing file. The BM stays in bmFilterVec and is
			// still checked in the checksum loop.
			if(fe != null) {
				totalFilesSize += fe.getSize();
				ClientLog.println("IIV> size of entry " + bmZipPath + " :: " + fe.getSize());
			} else {
				ClientLog.error("IIV> install image ",imageFile.getAbsolutePath()," is missing the file: ",bmZipPath);
				missingFileCount++;
			}
		}

        for(Enumeration e = jarVec.elements(); e.hasMoreElements() ; ) {
            // store the jar name here..
            String jarName = (String)e.nextElement();            

            ClientLog.println("IIV> check jar "+ jarName);

            // The literal "null" marks a jar with no name and is skipped.
            if(jarName.equals("null")) {
                continue;
            }
            String jarPath = jarName+".jar";
            // A jar is added to jarSet only after its entry is found or it is counted missing. A
            // jar whose absence is allowed is never added, and a repeat of it is looked up again.
            if(jarSet.contains(jarPath)) {
                continue;
            }
          
            FileEntry fe = null;

            try {
                fe = iir.getImageEntry(jarPath);            
            } catch(IOException ioe) {
                //check if this is a platform that we cannot extract
                if (okIfWrong(jarName, true)) {
                    // An IOException is treated like a missing entry. If the jar is not excused,
                    // fe stays null and it is counted missing below.
                    continue;
                }
            }
			// A missing jar is excused only by okIfWrong's platform rules, because okMissing is
			// true here.
			if (fe == null) {
				if (okIfWrong(jarName, true)) {
                    continue;
                }
			}
   
            jarSet.add(jarPath);
            jarFilterVec.add(jarName);
                 
            if(fe != null) {
                totalFilesSize += fe.getSize();
                ClientLog.println("IIV> size of jar entry " + jarPath + " :: " + fe.getSize());
            } else {
                DebugLog.debug(DebugLog.SEVERITY_DEBUG, "IIV> install image " +
                               imageFile.getAbsolutePath() +
                               " is missing the file: " +
                               jarPath);
                missingFileCount++;
            }
        }

        // A console install has no updater, so setValidateText shows no byte progress there.
        if(!DistMan.installerAccess.isConsoleInstall()) {
			// leave 10 percent free
            progressUpdater = new ProgressUpdater(0, totalFilesSize, 10, 100);
        }

		// now, if we have our basic files,
		// verify their checksums and sizes:
		
		entryCount = 0;
		for(int i = 0 ; i < bmFilterVec.size() ; i++) {
			entryCount++;
			currentSize = 0;

			String bmNameLong = (String)bmFilterVec.elementAt(i);
			// bmFilterVec and bmZipEntryVec are filled together and only for the first occurrence
			// of each BM path, so index i refers to the same BM in both.
			String bmZipPath = (String)bmZipEntryVec.elementAt(i);

			// if the checksum does not check out, we make a note
			// of it and skip the size check:

			boolean skipSizeCheck = false;
			// get the checksum from the server:
			String serverMD5 = (String)propTable.get(bmNameLong +
													   "/props/md5");
			String serverSHA256 = (String)propTable.get(bmNameLong +
													   "/props/sha256");
			// first, do the checksum:
			if((serverSHA256 != null) && (!"null".equals(serverSHA256))) {
				checksumServerCount++;
				String zipSHA256 = DistManUtils.calcSHA256(iir.readEntry(bmZipPath));
				if(!zipSHA256.equals(serverSHA256)) {
					ClientLog.error("IIV> Entry ", bmZipPath, " in install image has non-matching SHA256 checksum, install server reports ", serverSHA256, " but is ", zipSHA256, " inside install image");
					checksumOrSizeMismatchCount++;
					skipSizeCheck = true;
				}
			}
			else if((serverMD5 != null) && (!"null".equals(serverMD5))) {
				checksumServerCount++;
				Object[] md5RetVal = DistManUtils.calcMD5(iir.readEntry(bmZipPath));
				String zipMD5 = (String)md5RetVal[0];
				// Only the MD5 path returns the byte count. After a SHA256 check, currentSize
				// stays 0 and is taken from the entry below.
				currentSize = ((Long)md5RetVal[1]).longValue();

				if(!zipMD5.equals(serverMD5)) {
					ClientLog.error("IIV> Entry ", bmZipPath, " in install image has non-matching MD5 checksum, install server reports ", serverMD5, " but is ", zipMD5, " inside install image");
					checksumOrSizeMismatchCount++;
					skipSizeCheck = true;
				}
			}				
			
			// get the size from the server:
			String serverSize = (String)propTable.get(bmNameLong +
											 "/props/size");

			// if the checksum did not give us the size,
			// take it from the image entry:

			if(currentSize == 0) {
				FileEntry fe = null;
			
				try {
					fe = iir.getImageEntry(bmZipPath);						
				} catch(IOException ioe) {
				}
								
				if(fe != null) {
					currentSize = fe.getSize();
				}
			} 
			
			// A size of "0" means no size is recorded. A checksum mismatch was already counted, so
			// the size check is skipped to avoid counting the entry twice.
			if ((!skipSizeCheck) && (serverSize != null) && (!serverSize.equals("0"))) {
				String zipSize = Long.toString(currentSize);
				if(!zipSize.equals(serverSize))	{
					DebugLog.debug(DebugLog.SEVERITY_WARNING, "IIV> Entry " + bmZipPath + " in install image has incorrect size, should be " + serverSize + " but is " + zipSize);
					checksumOrSizeMismatchCount++;
				}
			}
			
			processFilesSize += currentSize;

			if((serverMD5 != null) && (!"null".equals(serverMD5))) {
				setValidateText(null, 100, processFilesSize, totalFilesSize);
			}
		}

        // jar properties (md5, sha256, size) are only checked for newer images
        for(int i = 0 ; i < jarFilterVec.size() && jarPropCheck ; i++) {
                entryCount++;

                currentSize = 0;
                String jarName = (String)jarFilterVec.elementAt(i);
                // if the checksum does not check out, we make a note
                // of it and skip the size check:
                boolean skipSizeCheck = false;    
                        
                // get the checksum from the server:                                   
                String serverMD5 = (String)propTable.get(jarName + "/props/md5");                                        
                String serverSHA256 = (String)propTable.get(jarName + "/props/sha256");
                // first, do the checksum:
                if((serverSHA256 != null) && (!"null".equals(serverSHA256))) {
						checksumServerCount++;
						
						String jarSHA256 = null;
						try {
							jarSHA256 = DistManUtils.calcSHA256(iir.readEntry(jarName + ".jar"));
						}
						catch(IOException ioe) {
							ClientLog.println(new String[]{"IIV> io exception from calcSHA256: ", ioe.getMessage()});
							// A read failure is counted as a mismatch unless it is a
							// FileNotFoundException or okIfWrong allows it. Either way the size
							// check and progress update are skipped for this jar.
							if (!(ioe instanceof FileNotFoundException) && !okIfWrong(jarName,false)) {
								checksumOrSizeMismatchCount++;
							}
							continue;
						}

	                    // server SHA256 may be a list, compare jarSHA256 with each value;
                        // a mismatch is only reported if it is not ok for this jar to be wrong
                        List<String> list = DistManUtils.scalarToList(serverSHA256);
                        boolean matched = false;
                        if(list.contains(jarSHA256)) {
                        	ClientLog.println(new String[]{"IIV> matched SHA256 sigs for jar ", jarName, " SHA256 server and image is both ", jarSHA256});
                        	matched = true;
                        }
                        if ((!matched) && (!okIfWrong(jarName,false))) {
                        	DebugLog.debug(DebugLog.SEVERITY_ERROR, "IIV> Entry " + jarName + ".jar in install image has non-matching SHA256 checksum, install server reports one of " + serverSHA256 + " but is " + jarSHA256 + " inside install image");
					        checksumOrSizeMismatchCount++;
					        skipSizeCheck = true;
                        }
                }
                else if((serverMD5 != null) && (!"null".equals(serverMD5))) {
                        checksumServerCount++;
                		Object[] md5RetVal = null;
						try {
                			md5RetVal = DistManUtils.calcMD5(iir.readEntry(jarName + ".jar"));
						}
						catch(IOException ioe) {
							ClientLog.println(new String[]{"IIV> io exception from calcMD5: ", ioe.getMessage()});
							if (!(ioe instanceof FileNotFoundException) && !okIfWrong(jarName,false)) {
								checksumOrSizeMismatchCount++;
							}
							continue;
						}
                        String jarMD5 = (String)md5RetVal[0];
                        currentSize = ((Long)md5RetVal[1]).longValue();

                        // convert to array because server MD5 might be a list, we compare jarMD5 to each element of serverMD5Array 
                        // if jar MD5 does not match any element of MD5 array, and it is not ok for this jar to be wrong, then report a problem
                        String[] serverMD5Array = DistManUtils.scalarToArray(serverMD5);
                        boolean matched = false;
                        for(int i2 = 0; i2 < serverMD5Array.length; i2++) {
                                if(serverMD5Array[i2].equals(jarMD5)) {
                                	ClientLog.println("IIV> matched MD5 sigs for jar " + jarName + " MD5 server and image is both " + jarMD5);
                                        matched = true;
                                        break;
                                }
                        }
                        if ((!matched) && (!okIfWrong(jarName,false))) {
                        	DebugLog.debug(DebugLog.SEVERITY_ERROR, "IIV> Entry " + jarName + ".jar in install image has non-matching MD5 checksum, install server reports one of " + serverMD5 + " but is " + jarMD5 + " inside install image");
                        	checksumOrSizeMismatchCount++;
                        	skipSizeCheck = true;
                        }
                }
                // get the size from the server:                                                    
                String serverSize = (String)propTable.get(jarName + "/props/size");
                // to do this, we're going to have to find the entry in the image itself to get the size

                if(currentSize == 0) {
                        FileEntry fe = null;                               
                        try {
                                fe = iir.getImageEntry(jarName + ".jar");
                        } catch(IOException ioe) {
                        }

                        if(fe != null) {
                                currentSize = fe.getSize();
                                ClientLog.println("IIV> jar entry size for " + jarName + " is " + currentSize);
                        }
                } 
                
                if ((!skipSizeCheck) && (serverSize != null) && (!serverSize.equals("0"))) {
                        String zipSize = Long.toString(currentSize);
                        // convert to array because server size might be a list, we compare zipSize to each element of serverSizeArray 
                        String[] serverSizeArray = DistManUtils.scalarToArray(serverSize);
                        boolean matched = false;
                        for(int i2 = 0; i2 < serverSizeArray.length; i2++) {
                                if(serverSizeArray[i2].equals(zipSize)) {
                                        matched = true;
                                        break;
                                }
                        }
                        if ((!matched) && (!okIfWrong(jarName,false))) {
                                DebugLog.debug(DebugLog.SEVERITY_WARNING, "IIV> Entry " + jarName + ".jar in install image has incorrect size, should be one of " + serverSize + " but is " + zipSize);
                                checksumOrSizeMismatchCount++;
                        }
                }

                processFilesSize += currentSize;
                if((serverMD5 != null) && (!"null".equals(serverMD5))) {
                        setValidateText(null, 100, processFilesSize, totalFilesSize);
                }
        }
	}

	/**
	 * Returns BM paths or jar names of the remote products, with repeats, and fills propTable with
	 * keys of the form "<name>/props/<size|md5|sha256|version>". Returns an empty vector when no
	 * remote products are defined.
	 */
	private Vector getImageJarsOrZips(boolean getJars) {
		Vector vec = new Vector();

        // collect the jars or bms of the remote products and store their props
        String[] products = ipp.getRemoteProducts();
		if(products == null) {
			return vec;
		}

		for(int i = 0 ; i < products.length ; i++) {
			String product = products[i];

			// not all products are defined in the install.prop file
			String[] comps = ipp.getChildren(product);
			if(comps == null) {
				continue;
			}

			if (getJars) {
				ClientLog.println("IIV> get jars for product:" + product);
				for(int j = 0 ; j < comps.length ; j++) {
					if(!isSupported(comps[j])) {
						continue;
					}
					// getJars takes the product, not the component, so the same jars are added
					// once per supported component. jarSet removes the repeats before checking.
					String[] jars = ipp.getJars(product);
					if(jars == null) {
						continue;
					}
					for(int k = 0 ; k < jars.length ; k++) {
						ClientLog.println("IIV> look at jar: " + jars[k]);
						vec.add(jars[k]);
					
                        String jarVersion = ipp.getProp(product+"/jars/"+jars[k],"jar_version");
                        if (jarVersion != null) {
							String existVersionString = (String)propTable.get(jars[k] +
												  "/props/version");
							// When several products list the same jar, the lowest jar_version is
							// kept. okIfWrong later compares that version against 8.2.
							if ((existVersionString != null) && (DistManUtils.compareVersions(jarVersion,existVersionString) == 1)) {
								jarVersion = existVersionString;
							}
							ClientLog.println("IIV> store version "+jarVersion+" for jar "+jars[k]);
                            propTable.put(jars[k] + "/props/version",jarVersion);
                        }

						String sizeString= ipp.getProp(product+"/jars/"+jars[k],
									 "size");
					
						ClientLog.println("IIV> Get props for size from "+product+"/jars/"+jars[k]+" :: "+sizeString);

						if(sizeString != null) {
							String existSizeString = (String)propTable.get(jars[k] +
												  "/props/size");
							// Sizes, MD5s and SHA256s from every product listing this jar are
							// merged into one scalar list. Any value in the list is accepted
							// later.
							sizeString = DistManUtils.addToScalar(existSizeString,sizeString,true);
							ClientLog.println("IIV> store jar size "+sizeString+" in "+jars[k]+"/props/size");
							propTable.put(jars[k] + "/props/size", sizeString);
						}

						String md5String= ipp.getProp(product+"/jars/"+jars[k],
									 "md5");
					

						if(md5String != null) {
							String existMD5String = (String)propTable.get(jars[k] +
												  "/props/md5");
							md5String = DistManUtils.addToScalar(existMD5String,md5String,true);
							propTable.put(jars[k] + "/props/md5",
										  md5String);
						}
					
						ClientLog.println("IIV> look at JAR "
									  + jars[k] + " size: " + sizeString +
									  " MD5: " + md5String);

                        String sha256String= ipp.getProp(product+"/jars/"+jars[k],"sha256");

                        if(sha256String != null) {
                                String existSHA256String = (String)propTable.get(jars[k] + "/props/sha256");						  
								sha256String = DistManUtils.addToScalar(existSHA256String,sha256String,true);
								propTable.put(jars[k] + "/props/sha256", sha256String);
                        }

						ClientLog.println("IIV> look at JAR "
                                      + jars[k] + " size: " + sizeString +
                                      " MD5: " + sha256String);
					}
                }
			} else {
				ClientLog.println("IIV> get BMS");
				
				for(int j = 0 ; j < comps.length ; j++) {
					
					if(!isSupported(comps[j])) {
						continue;
					}

					ClientLog.println("IIV> check comp: "+comps[j]);
					String[] bms =
						ipp.getChildren(product + "/" + comps[j]);
					if(bms == null) {
						continue;
					}
					
					for(int k = 0 ; k < bms.length ; k++) {
						// add the BM path to the vector:
						String bmPath = product + "/" + comps[j] + "/" + bms[k];
						ClientLog.println("IIV> look at BM " + bmPath);
						vec.add(bmPath);
						
						String sizeString =
							ipp.getProp(bmPath, "compressed_size");
						if(sizeString != null) {
							// BM props are overwritten, not merged, so only the last definition of
							// a BM path counts.
							propTable.put(bmPath + "/props/size",
										  sizeString);
						}

						String md5String =
							ipp.getProp(bmPath, "md5");
						if(md5String != null) {
							propTable.put(bmPath + "/props/md5",
										  md5String);
						}						

						String sha256String = ipp.getProp(bmPath, "sha256");
						if(sha256String != null) {
							propTable.put(bmPath + "/props/sha256", sha256String);
						}
					}
				}

			}

        }
        return vec;	
	}	


	private void setValidateText(String text, int percent) {
		 setValidateText(text, percent, 0, 0);
	}

	private void setValidateText(String text, int percent,
								 long bytesDone, long totalBytes) {

		ClientLog.println("IIV> setValidateText " + text + " :: percent: " + percent + " bytesDone: " + bytesDone + " totalBytes: " + totalBytes);

		if(listener == null) {
			return;
		}
		
		// Values up to 10 are passed straight to the listener, including a null text that clears
		// the panel.
		if(percent <= 10) {
			// meaning: we are just doing initialization stuff..
			listener.setValidateText(text, percent);
			return;
		}

		// Without a total or an updater, no percentage can be computed, so nothing is sent.
		if((totalBytes == 0) || (progressUpdater == null)) {
			// we can't compute values with these..
			return;
		} 

		progressUpdater.setVal(bytesDone);
		percent = progressUpdater.getProgress();

		String percentString = Integer.toString(percent);
		// For example, a total of 1000 with 250 done leaves 750.
		long bytesLeft = totalBytes - bytesDone;

		String leftString = DistManUtils.byteDisplayString(bytesLeft, false, true, false);
		String totalString = DistManUtils.byteDisplayString(totalBytes, false, true, false);
	
		text = msg("AdvancedInstallPanel.validateTextProgress",
				   leftString,
				   totalString,
				   percentString);
		
		ClientLog.println("IIV> call listener with TEXT " + text + " :: percent :: " + percent);
		listener.setValidateText(text, percent);
	}
	
	/**
	 * Joins the ancestor three levels up with the node name. For example, a parent "p/c" and a
	 * node "b" give "p/c/b".
	 */
	private String bmPath(String bmNameLong) {
		String bmName = ipp.getNodeName(bmNameLong);
		String bmZipPath = ipp.getParent(bmNameLong, 3);
		return bmZipPath+"/"+bmName;
	}

	private void checkTmpSpace(String imageFilename) {
	}


	/* okIfWrong returns whether it is ok if this jar is missing or,
	 * unless okMissing is set, has a wrong checksum or size
	 */

	private boolean okIfWrong(String jarName, boolean okMissing) {

		// if this jar refers to a platform not supported by the image platform, return ok
        if(!DistManUtils.pkgSupported(DistManUtils.pkgOS(jarName),imagePlatform)) {
                ClientLog.println("IIV> problem with "+jarName+" is ok");
                return true;
        }
        
        // if jar name is CustomInstall-ALL-Any and imagePlatform is windows then it is ok
        if ((jarName.equals("CustomInstall-ALL-Any"))&&((imagePlatform.equals("WNT"))||(imagePlatform.equals("W32"))||(imagePlatform.equals("W64")))) {
                ClientLog.println(new String[]{"IIV> problem with ",jarName," is ok because imagePlatform is ",imagePlatform});
                return true;
        }

        // if jar name is CustomInstall-W32-Any and imagePlatform is not 32-bit windows then it is ok
        if ((jarName.equals("CustomInstall-W32-Any"))&&(!imagePlatform.equals("WNT"))&&(!imagePlatform.equals("W32"))) {
                ClientLog.println(new String[]{"IIV> problem with ",jarName," is ok because imagePlatform is ",imagePlatform});
                return true;
        }

        // if jar name is CustomInstall-W64-Any and imagePlatform is not 64-bit windows then it is ok
        if ((jarName.equals("CustomInstall-W64-Any"))&&(!imagePlatform.equals("W64"))) {
                ClientLog.println(new String[]{"IIV> problem with ",jarName," is ok because imagePlatform is ",imagePlatform});
                return true;
        }

		// no more error that are deemed ok at this point if MISSING
		if (okMissing) {
			return false;
		}
		
		// a wrong CustomInstall jar is ok if its version is < 8.2
		String jarVersion = (String)propTable.get(jarName + "/props/version");
		// Versions below 8.2 pass.
		if ((jarName.startsWith("CustomInstall-"))&&(DistManUtils.compareVersions(jarVersion,"8.2") == -1)) {
			ClientLog.println("IIV> MD5/SHA256/size problem with " + jarName + " is ok because the version of the CustomInstall jar is" + jarVersion + " which is < 8.2");
			return true;
		}

        return false;
    }


	private String debugInfoString() {
		// if the log level is at least at the
		// level we could do something about it..
		
		int logLevel = DebugLog.getDebugLevel();
		// At these log levels the user gets instructions. Otherwise the user is pointed to the
		// debug log file.
		if((logLevel == 10) ||
		   (logLevel == 11) ||
		   (logLevel == 12)) {
			
			return msg("AdvancedInstallPanel.validateDebugInstructions");
		}
		
		// otherwise show the debug file:
		
		return msg("AdvancedInstallPanel.validateDebugInfo",
			DebugLog.getDebugLogFile().getAbsolutePath());
	}

	public synchronized boolean getProblem() {
		return problem;
	}
	public synchronized void setProblem(boolean problem) {
		this.problem = problem;
	}


	/** 
	 * Returns false if compString indicates an item that is not supported on the image platform
	 */ 
	private boolean isSupported(final String compString) {
		// A null component is treated as unsupported and skipped.
		if (compString == null) {
			return false;
		}

		if (!DistManUtils.pkgSupported(DistManUtils.pkgOS(compString), imagePlatform)) {
			ClientLog.println(new String[]{"IIV> item ", compString, " is not supported on image platform ", imagePlatform, " ignore"});
			return false;
		}

		return true;
	}
}
