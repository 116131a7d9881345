package com.wm.distman.install;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

public class DistManUtils {

	static ResourceBundle resourceBundle = null;

	/**
	 * Creates a digital signature to MD5 algorithm for a file passed in as a param.
	 * 
	 * @param fileToChecksum
	 * @return String containing the hex signature
	 */
	public static String calcMD5(File fileToChecksum) throws IOException {
			
		BufferedInputStream bis = new BufferedInputStream(new FileInputStream(fileToChecksum));
		MessageDigest md = null;
		try {
		  md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException nsae) {
		  ClientLog.println("DMU> WARNING: no MD5 algorithm ... " + nsae);
		  return "0";
		}
		
		md.reset();

		int bytesRead;
		int debugCount = 0;
		byte[] buffer = new byte[16384];

		try {
			
			while ((bytesRead = bis.read(buffer, 0, buffer.length)) != -1) {
			
				md.update(buffer, 0, bytesRead);
			}
				
		} finally {
			safeClose(bis);
			bis = null;
		}
		
		byte[] md5Bytes = md.digest();

		StringBuffer sb = new StringBuffer();
		
		for (int i = 0; i < md5Bytes.length; i++) {
			String hex = Integer.toHexString(0xff & md5Bytes[i]);
			if (hex.length() == 1) {
				sb.append('0');
			}
			sb.append(hex);
		}
		
	  ClientLog.println(new String[] {"DMU> file md5 sig for ",fileToChecksum.getAbsolutePath(), " with size ", Long.toString(fileToChecksum.length()), " is ", sb.toString()});
		return sb.toString();
		
	}
	
	/**
	 * Creates a digital signature for a stream passed in as a param.
	 * 
	 * @param is
	 * @return String containing the hex signature
	 */
	public static String calcSHA256(InputStream is) 
		throws IOException {

		MessageDigest md = null;
		try {
	  	md = MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException nsae) {
		  ClientLog.warning("DMU> WARNING: no SHA-256 algorithm ... ", nsae.toString());
		  return "0";
		}
		
		md.reset();

		int bytesRead;
		int debugCount = 0;
		byte[] buffer = new byte[16384];

		while ((bytesRead = is.read(buffer, 0, buffer.length)) != -1) {
				md.update(buffer, 0, bytesRead);
		}
		
		byte[] sha256Bytes = md.digest();

		StringBuffer sb = new StringBuffer();
				
		for (int i = 0; i < sha256Bytes.length; i++) {
			String hex = Integer.toHexString(0xff & sha256Bytes[i]);
			if (hex.length() == 1) {
				sb.append('0');
			}
			sb.append(hex);
		}
		
 		ClientLog.println(new String[] {"DMU> file SHA256 sig is ", sb.toString()});
		return sb.toString();
		
	}

	/**
	 * Creates a digital signature for a file passed in as a param.
	 * 
	 * @param fileToChecksum
	 * @return String containing the hex signature
	 */
	public static String calcSHA256(File fileToChecksum) 
		throws IOException {
			
		BufferedInputStream bis = null;
		
		try {
		  bis = new BufferedInputStream(new FileInputStream(fileToChecksum));
			return calcSHA256(bis);
		} finally {
			safeClose(bis);
		}

	}

	/**
	 * Pads the string with padCharacter up to targetLength, at the front if prepend is set, else at the end
	 * 
	 */
	public static String padString(String sourceString, int targetLength, char padCharacter, boolean prepend) {
		if (sourceString == null) {
			return sourceString;
		}
		StringBuffer sb = new StringBuffer();
		sb.append(sourceString);
		while (sb.length() < targetLength) {
			if (prepend) {
				sb.insert(0, padCharacter);
			} else {
				sb.append(padCharacter);
			}
		}

		return sb.toString();
	}

	/**
	 * Takes integer passed in as String and pads it with leading 0s
	 * 
	 */
	public static String padString(String hexString, int targetLength) {
		return padString(hexString, targetLength, '0', true);
	}
	
	/**
	 * Returns the download dir next to the image file: the image name without extension plus "_files"
	 * 
	 */
	public static File imageDownloadDir(File imageFile) {
		
			if (imageFile == null) {
				//Calculate downloadDir from imageFile
				InstallImageWriter iiw = DistMan.installerAccess.getInstallImageWriter();
				
				if (iiw == null) {
					return null;
				}
			
				imageFile = iiw.getImageFile();
				
				if (imageFile == null) {
					return null;
				}
				
			}
			
			String imageName = imageFile.getName();
			
			//Now calculate the name of the directory
			if (imageName.indexOf(".") != -1) {
				//find the last period in the name
				int lastPeriod = imageName.indexOf(".");
				int newLastPeriod = lastPeriod;
				
				do {
					newLastPeriod = imageName.indexOf(".", lastPeriod+1);
					if (newLastPeriod != -1) {
						lastPeriod = newLastPeriod;
					}
				} while (newLastPeriod != -1);
				
				imageName = imageName.substring(0, lastPeriod);
			}
			
			imageName += "_files";
			
			//Calculate parent dir name:
			//a relative path is made absolute first
			if (isRelativePath(imageFile.getPath())) {
        String imagePath = imageFile.getPath();
        ClientLog.println("DMU> path "+imageFile.getName() + " is relative, adjust it");
        imagePath = adjustRelativePath(imagePath);
       
        ClientLog.println("DMU> new path is "+imagePath);
        imageFile = new File(imagePath);

       
      }
			String parentDir = imageFile.getParentFile().getAbsolutePath();
			
			//Calculate new imageDownloadDir
			String downloadDir = parentDir + File.separator + imageName;
			DebugLog.println("IIW> imageDownloadDir is " + downloadDir);
			return new File(downloadDir);
	
	}
	
	/**
	 * returns the number of values null, either 0, 1 or 2
	 */
	public static int nullCount(Object o1, Object o2) {
	  int retVal = 0;
	  if (o1 == null) {
	    retVal ++;
	  }
    if (o2 == null) {
      retVal ++;
    }
    return retVal;
	}
	
	/**
	 * compare two objects that could be null
	 */
	public static boolean safeEquals(Object o1, Object o2) {
	  if (o1 == null && o2 == null) {
	    return true;
	  }
	  if ((o1 == null && o2 != null) || (o1 != null && o2 == null)) {
	    return false;
	  }
	  return o1.equals(o2);
	}
	
	public static String calcDisplayVersionString(boolean client) {
    //get the version parts
    String versionString = null;
    if (client) {
      versionString = DistMan.installerAccess.getInstallerVersion(true);
    } else {
      versionString = DistMan.installerAccess.getInstallerVersion(false);
    }
    if (versionString == null) {
      return null;
    }
    if (versionString.startsWith("Version ")) {
      versionString=versionString.substring(8);
    }
    String vInfo[] = extractVersionStrings(versionString);
    StringBuffer vSB = new StringBuffer();
    vSB.append(vInfo[0]).append(".").append(vInfo[1]).append(".");
    vSB.append(vInfo[2]).append(".").append(vInfo[3]).append(".");
    vSB.append(vInfo[4]);
    return msg(resourceBundle, "DistManUtils.calcDisplayVersionString.versionFormat", vInfo[5], vInfo[6], vSB.toString());
	}
	
	public static URL buildURL(String urlString, String debugHint) {
	  if (urlString == null) {
	    ClientLog.println("DMU> DistManUtils.buildURL: given a null array of urlStrings (" + debugHint + ")");
	    return null;
	  }
    URL url = null;
    try {
      url = new URL(urlString);
    } catch (MalformedURLException murle) {
      DebugLog.debug(12, "DMU> error trying to create URL " + urlString + ": " + murle + " ,ignoring (" + debugHint + ")");
    }
	  return url;
	}
	
	public static String replaceTilde(String path) {
	  ClientLog.println("DMU> replaceTilde called with: " + path);
	  if (path == null) {
	    return null;
	  }
	  if (!path.startsWith("~")) {
	    //no tilde so return asis
	    return path;
	  }
	  if (isAnyWindows()) {
	    //not processing ~ on windows
	    return path;
	  }
	  
	  String uname = System.getProperty("user.name");
	  String uhome = System.getProperty("user.home");
	  StringBuffer utilde = new StringBuffer();
	  utilde.append("~").append(uname);

	  if (path.equals("~")) {
	    ClientLog.println("DMU> replaceTilde: ~ -> " + uhome);
	    return uhome;
	  }
	  StringBuffer sb = new StringBuffer();
	  if (path.startsWith("~/")) {
	    sb.append(uhome).append(path.substring(1));
	    ClientLog.println("DMU> replaceTilde: " + path + " -> " + sb.toString());
	    return sb.toString();
	  }
	  if (path.equals(utilde.toString())) {
      ClientLog.println("DMU> replaceTilde: " + utilde.toString() + " -> " + uhome);
	    return uhome;
	  }
	  if (path.startsWith(utilde.toString())) {
	    sb.append(uhome).append(path.substring(utilde.length()));
      ClientLog.println("DMU> replaceTilde: " + utilde.toString() + " -> " + sb.toString());
      return sb.toString();
	  }
	  //the only other way to do this is to exec echo and process the result
	  //user home will not be known to java if this is a NIS/LDAP user,
	  //its only setup locally but not known to the nss info
	  String shells[] = { "/bin/csh", "/bin/bash", "/bin/ksh",
	                      "/usr/bin/csh", "/usr/bin/bash", "/usr/bin/ksh" };
	  String shell = null;
	  for (int i=0; i<shells.length; i++) {
      if (new File(shells[i]).exists()) {
        shell = shells[i];
        ClientLog.println("DMU> replaceTilde: use shell " + shell);
        break;
      }
    }
	  if (shell == null) {
	    ClientLog.println("DMU> replaceTilde: could not find shell, abort tilde expansion");
	    return path;
	  }
	  //only the ~user prefix is left to the shell, the rest of the path is quoted
	  int slashIndex = path.indexOf('/');
	  String tildePrefix = slashIndex == -1 ? path : path.substring(0, slashIndex);
	  if (!tildePrefix.matches("~[\\w.@\\-]*")) {
	    ClientLog.println("DMU> replaceTilde: invalid user name after tilde, abort tilde expansion");
	    return path;
	  }
	  StringBuffer echoSB = new StringBuffer();
	  echoSB.append("echo ").append(tildePrefix);
	  if (slashIndex != -1) {
	    echoSB.append("'").append(path.substring(slashIndex).replace("'", "'\\''")).append("'");
	  }
	  Object retVal[] = null;
	  try {
	    retVal = execCommand(new String[] {shell, "-c", echoSB.toString()}, null, true);
	  } catch (Exception e) {
	    ClientLog.println("DMU> replaceTilde: could not exec command to expand tilde, abort" + (e==null? "" : ", exception was: "+e));
	    return path;
	  }
	  Integer retCode = (Integer)retVal[2];
	  if (retCode.intValue() != 0) {
      ClientLog.println("DMU> replaceTilde: could not exec command to expand tilde, abort");
      return path;
    }
	  String retPath = (String)retVal[0];
	  retPath = retPath.trim(); //strip the trailing newline
	  ClientLog.println("DMU> replaceTilde: " + path + " -> " + retPath);
	  return retPath;
	}
	
	public static int fileTest(File file, boolean isFile, boolean isDir, boolean canRead, boolean canWrite, boolean testCreate) {
	  return fileTest(file, isFile, isDir, canRead, canWrite, testCreate, false);
  }
	
	/**
	 * check a path and return an int retVal
	 * @param file File object to check
	 * @param isFile flag means given a directory that will be considered wrong 
	 * @param isDir flag means given a file that will be considered wrong
	 * @param canRead flag checks if readable
	 * @param canWrite if not testCreate then just checks if writable if the file exists
	 * @param testCreateFile if true means attempt to create the file, then write, read back and delete it
	 * @param testCreateDir means attempt to create the dir if it does not exist, deletes it again
	 * @return int retVal -- 6 for a null file, else bit flags: 1 exists, 2 cannot read, 4 cannot write,
	 *         8 is a dir, 0x10 is a file, 0x20 wrong type
	 */
	public static int fileTest(File file, boolean isFile, boolean isDir, boolean canRead, boolean canWrite, boolean testCreateFile, boolean testCreateDir) {
	  int retVal = 0;
	  if (file == null) {
	    return 6; //no file given
	  }
	  if (file.exists()) {
	    retVal |= 1; //FCHECK_EXISTS
	    if (file.isFile()) {
	      retVal |= 0x10; //FCHECK_IS_FILE
	      if (isDir) {
	        retVal |= 0x20; //FCHECK_IS_WRONG_TYPE
	      }
	    }
	    if (file.isDirectory()) {
	      retVal |= 8; //FCHECK_IS_DIR
        if (isFile) {
          retVal |= 0x20; //FCHECK_IS_WRONG_TYPE
        }
	    }
	    if (canRead) {
	      if (!file.canRead()) {
	        retVal |= 2; //FCHECK_CANNOT_READ
	      }
	    }
	    if (canWrite) {
	      if (!file.canWrite()) {
	        ClientLog.println("DMU> testFile: FCHECK_CANNOT_WRITE because file.canWrite () returns false");
	        retVal |= 4; //FCHECK_CANNOT_WRITE
	      }
	    }
	  } else {
	    if (canRead) {
        retVal |= 2;
      }
	  }
	  
	  if (testCreateFile || testCreateDir) {
      DMLog.debug(DistManUtils.class, new String[] {"testFile: test creating a file or dir"});

      //createNewFile fails if the parent dir does not exist, so check this
      File parentFile = file.getParentFile();
	    if (parentFile == null || parentFile.exists()) {
	      
	      //an existing file is deleted first so creating it can be tested
	      if (file.exists()) {
	        file.delete();
	        if (file.exists()) {
	          ClientLog.println("DMU> testFile: tried to delete file "+file.getAbsolutePath() + " and failed");
	        }
	      }
    
        if (testCreateDir) {
          //mkdir, not mkdirs: missing parent directories are not created
          if (!file.mkdir()) {
            ClientLog.println("DMU> cannot create directory");
          }
          if (!file.exists()) {
            ClientLog.println("DMU> testFile: FCHECK_CANNOT_WRITE because I tried to create dir "+file.getAbsolutePath() + " and I cannot");
            retVal |= 4;
          }
          
          ClientLog.println("DMU> testFile: tried to delete file "+file.getAbsolutePath() + " and failed");
          if (file.exists() && !file.delete()) {
            ClientLog.println("DMU> testFile: tried to delete dir "+file.getAbsolutePath() + " and failed");
          }
        } else {
          DMLog.debug(DistManUtils.class, new String[] {"Try writing to ",file.getAbsolutePath()});
          try {  
            boolean success = file.createNewFile();  
            if (!success) {
              ClientLog.println("DMU> testFile: FCHECK_CANNOT_WRITE because I tried to create file "+file.getAbsolutePath() + " and I cannot");
              retVal |= 4;
            }    
          }catch (IOException io) {
            ClientLog.println("DMU> IO Exception trying to write to file "+file.getAbsolutePath() + " : "+io.toString());
              retVal |= 4;
          }
          
                if (file.exists()) {
                  if (!file.delete()) {
                    ClientLog.println("DMU> testFile: tried to delete file "+file.getAbsolutePath() + " and failed");
                  }

                }
                //write a test line, read it back and delete the file again
                FileWriter fw = null;
                BufferedReader br = null;
                try {
                  fw = new FileWriter(file);
                  fw.write("TEST");
                  fw.close();
                  fw = null;
                  br = new BufferedReader(new FileReader(file));
                  String line = br.readLine();
                  br.close();
                  br = null;
                  if (!file.delete()) {
                    ClientLog.println("DMU> cannot delete file (1)");
                  }
                  if (line == null) {
                    ClientLog.println("DMU> could not read test file after writing it out "+file.getAbsolutePath());
                    retVal |= 4;
                  } else if (!line.equals("TEST")){
                    ClientLog.println("DMU> could not read test file after writing it out, it had invalid contents "+file.getAbsolutePath());
                    retVal |= 4;
                  }
                } catch (IOException io) {
                  ClientLog.println("DMU> IO Exception trying to write to file "+file.getAbsolutePath() + " : "+io.toString());
                    retVal |= 4;
                }finally {
                   safeClose(fw);
                   safeClose(br);
                } 
        } //file write
            
      } else {
        if (canWrite && !file.canWrite()) {
          ClientLog.println("DMU> testFile: FCHECK_CANNOT_WRITE because parent dir "+parentFile.getAbsolutePath() + " does not exist");
          retVal |= 4;
        }
      }
	  }
    
    StringBuffer debugBuf = new StringBuffer();
    debugBuf.append(file.getAbsolutePath()).append(" >");
    if ((retVal&1)!=0) {
      debugBuf.append(" FCHECK_EXISTS");
    }
	  if ((retVal&2)!=0) {
      debugBuf.append(" FCHECK_CANNOT_READ");
	  }
    if ((retVal&4)!=0) {
      debugBuf.append(" FCHECK_CANNOT_WRITE");
    }
    if ((retVal&8)!=0) {
      debugBuf.append(" FCHECK_IS_DIR");
    }
    if ((retVal&0x10)!=0) {
      debugBuf.append(" FCHECK_IS_FILE");
    }
    if ((retVal&0x20)!=0) {
      debugBuf.append(" FCHECK_IS_WRONG_TYPE");
    }
	
    ClientLog.println("DMU> fileCheck: " + debugBuf.toString());

	  return retVal;
	}

	public static String adjustRelativePath(String oldPath) {
	  if (oldPath == null) {
	    return null;
	  }

    if (!isRelativePath(oldPath)) return oldPath;

	  if (isAnyWindows() && (DistMan.installerAccess == null || "true".equals(DistMan.installerAccess.getCommandLineSwitch("nativestart")))) {
	    //add to the user profile dir
      String userProfile = getWindowsEnvVarVal("UserProfile");
      if (userProfile == null || userProfile.equals("")) {
        //no user profile, fall back to the temp dir
        userProfile = getWindowsEnvVarVal("TMP");
      } else {
        userProfile = userProfile + File.separator + msg(resourceBundle, "AdvancedInstallPanel.userProfileSubdir");
      }
      //oldPath could be .\sag or just sag for example
      String newPath = userProfile + File.separator + oldPath;
      return newPath;
	  } else {
	    //otherwise add user.dir to path
      return System.getProperty("user.dir") + File.separator + oldPath;
	  }

	}
	
	public static boolean testWrite(File file, boolean testDir, boolean exitFailure) {
    if (file == null) {
      return false;
    }
    IInstallerAccess installerAccess = DistMan.installerAccess;
    if (installerAccess != null &&  "true".equals(installerAccess.getCommandLineSwitch("skipWriteCheck"))) {
	    ClientLog.println("DMU> -skipWriteCheck used, always return true when checking if we can write");
	    return true;
	  }

		boolean failure = false;
		int result = fileTest(file, false, false, false, true, !testDir, testDir);
		if ((result & 4) > 1) { //FCHECK_CANNOT_WRITE
      failure = true;
      Hashtable dialogHash = new Hashtable();
      if (!DistMan.installerAccess.isInteractiveInstall()) {
        dialogHash.put("timeout", "30000");
      }
      DistManGUIUtils.displayError(msg(resourceBundle, (testDir?"DistManUtils.dirCreateError":"DistManUtils.fileCreateError"),file.getAbsolutePath()), dialogHash);

      StringBuffer sb = new StringBuffer();
      sb.append(testDir? "Could not create directory " : "Could not create file ");
      sb.append(file.getAbsolutePath());
      DistMan.installerAccess.registerError(new InstallerError("Installer", 0, sb.toString()));
      if (!DistMan.installerAccess.isInteractiveInstall() || exitFailure) {
        Cleanup.exit(-1);
      }
      return false;
		}
		return true;
	}

  public static String convertToStandardVersion(String versionString) {
    if (versionString == null) {
      return null;
    }
    //take away leading non-digit stuff
    versionString = regexpGroupExtract(versionString, "^[^0-9]+([0-9].*)", 1);
    //take away trailing -s
    versionString = regexpGroupExtract(versionString, "^(.*?)[\\-]+$", 1);
    //take away trailing white space behind the version number
    versionString = regexpGroupExtract(versionString, "^(.*?)[\\s]+$", 1);
    if (versionString.matches("^[0-9]*[\\.]*[0-9]*[\\.]*[0-9]*[\\.]*[0-9]+\\.[0-9]+$")) {
      //already a plain dotted version number, done.
      return versionString;
    }
    //split into major.minor, the rest up to the first -, the part behind it and anything after a further -
    //the digits of the part behind the first - are appended after a ".", its text after a space
    Pattern p1 = Pattern.compile("^([0-9]+\\.[0-9]+)([^\\-]*)\\-([^\\-]+)[\\-]*(.*)$");
    Matcher m1 = p1.matcher(versionString);
    if (m1.matches()) {
      StringBuffer buf = new StringBuffer();
      String dig1_dig2 = m1.group(1);
      String dig3_dig4 = m1.group(2);
      String end = m1.group(3);
      StringBuffer endDigitsBuf = new StringBuffer();
      StringBuffer endTextBuf = new StringBuffer();
      String veryEnd = m1.group(4);
      //split out digits and string parts
      for (int numIndex=0; numIndex<end.length(); numIndex ++) {
        char c = end.charAt(numIndex);
        if (Character.isDigit(c)) {
          endDigitsBuf.append(c);
        } else {
          endTextBuf.append(c);
        }
      }
      buf.append(dig1_dig2);
      if (dig3_dig4 != null && dig3_dig4.length()>0) {
        buf.append(dig3_dig4);
      }
      if (endDigitsBuf.length()>0) {
        buf.append(".");
        buf.append(endDigitsBuf.toString());
      }
      if (endTextBuf.length()>0) {
        buf.append(" ");
        buf.append(endTextBuf.toString());
      }
      if (veryEnd != null && veryEnd.length()>0) {
        buf.append(" ");
        buf.append(veryEnd);
      }
      return buf.toString();
      
    }
    return versionString;
  }

  public static String regexpGroupExtract(String inputString, String regexp, int groupNum) {
    if (inputString == null) {
      return null;
    }
    if (regexp == null) {
      return inputString;
    }
    Pattern p = Pattern.compile(regexp);
    Matcher m = p.matcher(inputString);
    if (m.matches()) {
      inputString = m.group(groupNum);
    }
    return inputString;
  }
  
  public static boolean safeClose(InputStream is) {
	  if (is == null) {
	    return true;
	  }
	  try {
	    is.close();	    
	    return true;
	  } catch (IOException ioe) {
	    ClientLog.println("DMU> safeClose: failed to close the InputStream");
	    DebugLog.printStackTrace(ioe, "DMU> ");
	  }
	  return false;
	}

	public static boolean safeClose(OutputStream os) {
	  if (os == null) {
	    return true;
	  }
    try {
      os.close();     
      return true;
    } catch (IOException ioe) {
      ClientLog.println("DMU> safeClose: failed to close the OutputStream");
      DebugLog.printStackTrace(ioe, "DMU> ");
    }
    return false;
  }
  
	public static boolean safeClose(Writer wr) {
	  if (wr == null) {
	    return true;
	  }
    try {
      wr.close();     
      return true;
    } catch (IOException ioe) {
      ClientLog.println("DMU> safeClose: failed to close the Writer");
      DebugLog.printStackTrace(ioe, "DMU> ");
    }
    return false;
  }
	
  public static boolean safeClose(Reader rd) {
    if (rd == null) {
      return true;
    }
    try {
      rd.close();     
      return true;
    } catch (IOException ioe) {
      ClientLog.println("DMU> safeClose: failed to close the Reader");
      DebugLog.printStackTrace(ioe, "DMU> ");
    }
    return false;
  }
  
  public static boolean safeClose(ZipFile zf) {
    if (zf == null) {
      return true;
    }
    try {
      zf.close();     
      return true;
    } catch (IOException ioe) {
      ClientLog.println("DMU> safeClose: failed to close the ZipFile");
      DebugLog.printStackTrace(ioe, "DMU> ");
    }
    return false;
  }
  
  
  public static File copyFile(File sourceFile, File destFile, boolean overwrite) 
    throws IOException {
    ClientLog.println(new String[] {"DMU> copyFile ", sourceFile.getAbsolutePath(), " to  ", destFile.getAbsolutePath()});
    
    if (compareVersions(System.getProperty("java.specification.version"), "1.6") != 1) {
      ClientLog.println("DMU> java is 1.6 or less, use copyFileSlowly");
      return copyFileSlowly(sourceFile, destFile, overwrite);
    }
    
    if (!destFile.exists()) {
      destFile.createNewFile();
    } else if (!overwrite) {
      throw new IOException("IO Exception: copyFile failure: "+destFile.getAbsolutePath() + " exists already");
    }

    FileChannel sourceFC = null;
    FileChannel destFC =null;

    try {
      sourceFC = (new FileInputStream(sourceFile)).getChannel();
      destFC = (new FileOutputStream(destFile)).getChannel();
      long size = sourceFC.size();

      long bytesCopied = 0;
      long bytesTotal = 0;
      long maxXfer = 64 * 1024 * 1024 - 32 * 1024; // transfer a bit less than 64 M at a time

      while (bytesTotal < size) {
        bytesCopied = sourceFC.transferTo(bytesTotal, maxXfer, destFC);
        bytesTotal += bytesCopied;
      }

    } finally {
      if (sourceFC != null) {
        sourceFC.close();
      }
      sourceFC = null;
      if (destFC != null) {
        destFC.close();
      }
      destFC = null;
    }

    return destFile;
  }
  
  public static File copyFileSlowly(File sourceFile, File destFile, boolean overwrite) 
      throws IOException {
    if (!destFile.exists()) {
      destFile.createNewFile();
    } else if (!overwrite) {
      throw new IOException("IO Exception: copyFile failure: "+destFile.getAbsolutePath() + " exists already");
    }
    
  	InputStream is = null;
  	OutputStream os = null;
  	try {
  		is = new FileInputStream(sourceFile);
  		os = new FileOutputStream(destFile);
  		
  		byte[] buf = new byte[16384];
  		int bytesRead = 0;
  		
  		while ((bytesRead = is.read(buf)) > 0) {
  			os.write(buf, 0, bytesRead);
  		}
  		
  	}  finally {
  		safeClose(is);
  		is = null;
  		safeClose(os);
  		os = null;
  	}
  	return destFile;
  }
}
