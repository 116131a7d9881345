package com.wm.distman.install;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.zip.ZipEntry;

import javax.net.ssl.SSLException;

/**
 * <code>InstallerEngine</code> implementation that this class depends upon
 * in order to isolate legacy code and place interfaces in front of it.
 *
 */
public class LegacyInstallerEngine implements InstallerEngine {
	
	public interface AuthenticationHandler {
		/**
		 * 
		 * @param url the URL
		 * @return the URL to use
		 */
		String authenticate(String url);
	}
	
	private static final String IMAGE_PLATFORM_AS400 = "AS400";
	// how often the installer retries the download of a failed jar, for all the jars of one load
	private static final int MAX_JAR_RETRIES = 3;
	
	IInstallerAccess ia;
	LegacyInstallerAccessAdapter iaa;
	
	AuthenticationHandler authHandler = null;
	
	/** Cache for <code>getInstallProps()</code>. This will save you from 
	 * going over the network again. */
	String installPropsCache = null;
	
	/** downloaded jars by name
	  * if there is already a downloaded jar, there is no need to download it again.
	 */
	private Hashtable<String,File> downloadedJars = null;
	
	/**
	 * Sets the base URI from which all expressions will be found
	 * @param uri never null
	 * @throws IllegalArgumentException if null
	 */
	public void setBaseUri(URI uri) {
		if (uri == null) 
			throw new IllegalArgumentException();
		
		IDSConnect dsc = getDSConnect();
		dsc.setURLBase(uri.toString());
	}
	
	/**
	 * Sets the public credentials to be used for accessing machine expressions.
	 * 
	 * @param user the non-null username
	 * @param pass the non-null password
	 */
	public void setPublicCredentials(String user, char[] pass) {
		IDSConnect dsc = getDSConnect();
		dsc.setUsername(user);
		dsc.setPassword(new String(pass));
	}

	/**
	 * Sets an <code>AuthenticationHandler</code> for this class to use
	 * when it needs to acquire a password or login user.
	 * @param val the new value
	 */
	public void setAuthenticationHandler(AuthenticationHandler val) {
		this.authHandler = val;
	}
	

	/**
	 * Sometimes, we just want to use an Installer to read the 
	 * install.props.
	 * @return the content of install.props, as a String
	 * @throws DSConnectException
	 * @throws BadUserPassException
	 * @throws IOException
	 */
	public String getInstallProps() throws DSConnectException, BadUserPassException, IOException {
		if(installPropsCache != null)
			return this.installPropsCache;

		IDSConnect dsc = getDSConnect();
		dsc.initialConnect();
		CommonConnect cc = dsc.initInstallProps();
		
		int bytesRead;
		while ((bytesRead = dsc.readInstallPropsBytes(cc)) != -1) {
			System.out.println(String.format("%d byte(s) read", bytesRead));
		}
		
		this.installPropsCache = dsc.getInstallProps();
		return this.installPropsCache;
	}
	
	/**
	 * Sorry, no more AS400 image writer install support.
	 * @return true if a warning has been issued to the user
	 */
	public boolean checkImagePlatformAs400() {
		if (ia.isImageWriterInstall() && IMAGE_PLATFORM_AS400.equals(ia.getImagePlatform())) {
			DebugLog.debug(DebugLog.SEVERITY_ERROR, "DLJPP> error: Creating an image for platform \"IBM AS/400\" is not supported since version 8.0.");
			return true;
		}
		return false;
	}
	
	/**
	 * Constructor.
	 * @param ia Mechanism for accessing installer.
	 */
	public LegacyInstallerEngine(IInstallerAccess ia) throws IllegalAccessException {
		this(ia, null);
	}
	
	/**
	 * Constructor.
	 * @param ia Mechanism for accessing installer
	 * @param ipp optional
	 * @throws IllegalAccessException 
	 */
	public LegacyInstallerEngine(IInstallerAccess ia, InstallerProductProps ipp) throws IllegalAccessException {
		if (ia == null) 
			throw new IllegalArgumentException("argument cannot be null");
		
		this.ia = ia; 
		this.iaa = new LegacyInstallerAccessAdapter(ia);
		
		DistMan.installerAccess = iaa;
		
		// there are times when an InstallerAccess 
		// will not yet have an InstallerClassLoader in place, and thus
		// this code will install the one from InstallerClassLoaderTracker
		if (getInstallerClassLoader() == null) {
			InstallerClassLoader icl = InstallerClassLoaderTracker.getInstallerClassLoader();
			if (icl != null)
				ia.setInstallerClassLoader(icl);
		}
	}
	


    /************************************************************
     * Fields
     ***********************************************************/
    protected byte[] buf;
    
    protected ProgressUpdater progressUpdater;
    
    /* (non-Javadoc)
	 * @see com.wm.distman.install.InstallerEngine#getProgressUpdater()
	 */
    public ProgressUpdater getProgressUpdater() {
		return progressUpdater;
	}
	/* (non-Javadoc)
	 * @see com.wm.distman.install.InstallerEngine#setProgressUpdater(com.wm.distman.install.ProgressUpdater)
	 */
	public void setProgressUpdater(ProgressUpdater val) {
		this.progressUpdater = val;
	}
    
    
    /**
     * Load remote custom jars.
     * @return String[] of all jars loaded
     */
    public String[] loadRemoteCustomInstallJars(boolean compatible, int progressBegin, int progressEnd) throws IllegalAccessException {
        InstallerProductProps ipp = getInstallerProductProps();

        String customInstallJars[] = ipp.getCustomInstallJars(ia.getEncryptionLevel(), true);
        if (customInstallJars != null) {
            loadRemoteJars(customInstallJars, progressBegin, progressEnd, compatible);
        }
        return customInstallJars;
    }

	/**
	 * Load remote resource jars.
	 * @param progressBegin Use when updating GUI.
	 * @param progressEnd Use when updating GUI.
	 * @return the resource jars, or null if there are none
	 */
	public String[] loadRemoteResourceJars(boolean compatible, int progressBegin, int progressEnd) throws IllegalAccessException {
        InstallerProductProps ipp = getInstallerProductProps(); //get from InstallProps

        DebugLog.println("DLIFPP> Getting list of resourceJars");

        String[] resourceJars = ipp.getResourceJars("Domestic", true);
        boolean resourceJarsExist = (resourceJars != null);

        if (resourceJarsExist) { //this gets jars
            loadRemoteJars(resourceJars, progressBegin, progressEnd, compatible);
        }
        return resourceJars;
    }

    /**
     * Actually get remote jars.
     */
    public void loadRemoteJars(String[] jars, int progressBegin, int progressEnd, boolean compatible) throws IllegalAccessException {
        long numBytesToRead = 0;
        long numBytesRead = 0;
        long currSize = 0;
        long lastSize = 0;
        
        InstallerProductProps ipp = getInstallerProductProps();
        HashSet ignoreExceptionJars = ipp.getIgnoreJars();
        InstallImageReader iir = ia.getInstallImageReader();
        if (iir != null) {
        	iir.setIgnoreExceptionJars(ignoreExceptionJars);
        }

        for (int i = 0; i < jars.length; i++) {
            currSize = 0;
            DebugLog.println("DLIFPP> loadRemoteJar1 " + i + ": loadJars processing " + jars[i] + " TS= " + ipp.jarTimestamp(jars[i]));
            String tmp;
            if ((tmp = ipp.getProp(jars[i], "size")) == null)
                currSize = lastSize;
            else
                currSize = Long.parseLong(tmp);
            lastSize = currSize;
            numBytesToRead += currSize;
        }

        //now, load in the jars
        int retries = 0;
        for (int i = 0; i < jars.length; i++) {
        	boolean doneWritingJar = false;
        	boolean doneOpeningURL = false;
        	File jarFile = null;
        	try {
	            DebugLog.println("DLIFPP> loadRemoteJar2 " + i +": loading in " + jars[i]);
	
	        	if (alreadyDownloadedJar(jars[i], compatible)) {
	        		doneWritingJar = true;
	        		continue;
	        	}
	            
	            // add to checksum tracker
	            if (ia.isFeatureEnabled("checksumTracker")) {
	            	ia.getChecksumTracker().addChecksum(jars[i]);
	            }
	            
	            InstallerClassLoader icl = getInstallerClassLoader();
	            
	            if (ia.isRevertInstall()) {
	            	boolean bootStrapFlag = true; // always bootstrap for revert
                    DebugLog.println("DLIFPP> revertInstall jar load");
                    
	                icl.addJar2(new File( ia.getInstallDir() + File.separator + "install" + File.separator + "jars" + File.separator + ipp.getNodeName(jars[i]) + ".jar" ), ipp.getNodeName(jars[i]), 0, bootStrapFlag);
	            } else {
	        		TempFilesUtils tfu = DistMan.installerAccess.getTempFilesUtils();
	        		// use jar file name as hint
	        		jarFile = tfu.nameFile(ipp.getNodeName(jars[i]) + ".jar");
	                File loadJarFile = icl.loadJarFile(jarFile, ipp.getNodeName(jars[i]));
	                
	                if(loadJarFile != null && ! loadJarFile.equals(jarFile)) {
	                	// DLJ read the jar file from local client machine path
	                	if(!jarFile.delete()) {
	                		DebugLog.println("DLIFPP> cannot delete JAR file");
	                	}
	                	
	                	StringBuffer dBuf = new StringBuffer();
	                	dBuf.append("DLIFPP> -loadJar: load up ");
	                	dBuf.append(loadJarFile.getAbsolutePath());
	                	ClientLog.println(dBuf.toString());
	                	icl.addJar2(loadJarFile, ipp.getNodeName(jars[i]), 0, compatible);
	                } else {
		                // DLJ read the jar file from server  
		                
		                /* 
		                 * 1st, check and see whether it has been downloaded previously,
		                 * 2nd, if not, download the jar file from the server
		                 */
		                String targetSize = ipp
								.getProp(jars[i], "size");
		                String targetMD5 = ipp	.getProp(jars[i], "md5");
		                
		                ClientLog.println(new String[]{
		                		"LIE> try to find a previously downloaded jar ", 
		                		"with size of ", 
		                		targetSize, " and MD5 of ", targetMD5
		                		
		                });
		                
		                // jar files are stored in temp directory and under temp control
		                File cachedFile = tfu.findTempFile(targetSize, targetMD5);
		                
		                if (cachedFile != null) {
		                	ClientLog.println(
		                			new String[] {
		                					"LIE> jar file ", ipp.getNodeName(jars[i]), " was previously downloaded"
		                			
		                			});
		                	
		                	icl.addJar2(cachedFile, ipp.getNodeName(jars[i]), 0, compatible);
		                } else {
		            	
		                	IDSConnect dsc = ia.getDSConnect2();
		                	
		                	String urlBase = dsc.getURLBase();
		                	if ((urlBase.toLowerCase().indexOf(".cgi") != -1) ) {
		                		urlBase = urlBase.replace(".cgi", ""); // cgi style url
		                		urlBase = urlBase.replace("cgi-bin/", ""); // cgi style url
		                	}  
		                	// previous logic will reduce cgi style URL to match webapp way
		                	String jarUrl = urlBase + "/" + jars[i] + ".jar"; // the actual URL for the jar file
		                	
		                	
		                	if (authHandler != null) {
		                		jarUrl = authHandler.authenticate(jarUrl);
		                	}
		                	
		                	// for the ability to handle more than one file per open-close operation
		                	dsc.openFileStream(jarUrl); 
		                	
		                    /**
		                     * This method will set the size on the file for percent computing purposes
		                     */
		                	dsc.setCurrentItemSize(ipp.getProp(jars[i], "size"));
		                	doneOpeningURL = true;
			                // we must delete the temp JAR file in the future
			                ia.registerDeleteFile(jarFile);
		                	// DLJ always delete the temporary file in JVM exit
		                    jarFile.deleteOnExit();
		                    
		                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(jarFile));
		                    DebugLog.println("DLIFPP> OPEN " + jars[i] + ".jar");
		                    DebugLog.println("DLIFPP> writing out to temp jar file " +
		                                       jarFile.getAbsolutePath());
		                    
		                    dsc.openFileStream(jars[i] + ".jar");
		
		                    if (buf == null) {
		                        buf = new byte[16384];
		                    }
		                    int bufWrite = 0;
		                    while ((bufWrite = dsc.readFileStream(buf, 0, 16384)) > -1) {
		                        bos.write(buf, 0, bufWrite);
		                        
		                        if(progressUpdater != null) {
		                        	progressUpdater.addVal(bufWrite);
		                        }
		                        numBytesRead += bufWrite;
		                        
		                        if (progressUpdater != null && progressUpdater.getProgressChanged()) {
		                        }
		                    }
		
		                    // file was written up correctly--add to checksum tracker now
		                    ia.getChecksumTracker().addChecksum(jars[i]);

		                    bos.close();
		                    doneWritingJar = true;
		
		                    icl.addJar2(jarFile, ipp.getNodeName(jars[i]), 0, compatible);

		                    // track the downloaded jar
			        		downloadedJars.put(jars[i], jarFile);
		                } // jar was not previously downloaded
	                } // begin downloading from remote server
	            
	            
	            } // not revert install -- actually load jar now
        	} catch (IOException io) {
            	Exception e = io;
            	
            	// ignore exceptions on loading ignore jars
            	if (ignoreExceptionJars != null && ignoreExceptionJars.contains(jars[i])) {
            		DebugLog.println("DLIFPP> exception downloading " + jars[i] + " -- optional jar, ignore exception, which is: " + e.getMessage());
            		continue;
            	}
            	
        		if( !doneWritingJar && doneOpeningURL ) {
        			if (jarFile == null) {
        				jarFile = new File(System.getProperty("java.io.tmpdir"));
        			}
        			// we downloaded the jar, but we didn't actually write it
        			String msg = DistManUtils.msg(DistMan.installerAccess.getClientResourceBundle(), "InstallerClassLoader.jarException", io.getLocalizedMessage(),  jarFile.getAbsolutePath());
        			e = new Exception(msg);
        		}
        		else {
    	            IDSConnect dsc = ia.getDSConnect2();
    	            
    	            Exception e2 = dsc.getLastException();
    	            if (e2 != null)
    	            	e = e2;
        		}
            	
            	if (ia.isInstaller() && retries++ < MAX_JAR_RETRIES) {
            		// retry the same jar
            		i--;
            		continue;
            	}
            	DebugLog.println("DLIFPP> exception downloading " + jars[i] + ": " + e.getMessage());
            	throw new RuntimeException(e);
            }
        } // for list of jars
        
    }

    /**
     * Check the list of already downloaded jars.  This make it unnecessary to re-download one that
     * is already available.
     * @param jarCanonical
     * @return true if a jar file matching the values has already been downloaded
     * @throws IOException
     * @throws IllegalAccessException 
     */
    protected boolean alreadyDownloadedJar(String jarCanonical, boolean compatible) throws IOException, IllegalAccessException {
    	
    	// short circuit, never a jar on the first call
    	if (downloadedJars == null) {
    		downloadedJars = new Hashtable<String, File>();
    		return false;
    	}
    	
		InstallerProductProps ipp = getInstallerProductProps();

    	File jarFile = downloadedJars.get(jarCanonical);	
    	if (jarFile == null) {
    		return false;
    	}
    	ClientLog.println("DLIFPP> alreadyDownloadedJar: " + jarCanonical + " so do not download it again");
    	
    	if (compatible) {
    		// add jar to classloader memory
    		ClientLog.println("DLIFPP> alreadyDownloadedJar: " + jarCanonical + " load into memory");
        	try {
				InstallerClassLoader icl = getInstallerClassLoader();
				icl.addJar2(jarFile, ipp.getNodeName(jarCanonical), 0, compatible);
			} catch (IOException ioe) {
				ClientLog.println("DLIFPP> ioexception in alreadyDownloadedJar: " + ioe);
				return false;
			}
    	}
    	

    	// check for add to image
    	IDSConnect dsc = ia.getDSConnect2();
    	if (ia.isImageWriterInstall()
				&& dsc != null
				&& dsc.getAddToImage()) {
    		// actually add the jar to the image
        	InstallImageWriter iiw = ia.getInstallImageWriter();
        	ClientLog.println("DLIFPP> add to image: " + jarCanonical);
        	ZipEntry ze = new ZipEntry(ipp.getNodeName(jarCanonical));
        			
            iiw.putNextEntry(ze, jarFile);
            ia.getChecksumTracker().addChecksum(jarCanonical);
    	}
    	
    	return true;
    }
    
public void addJar2(File jarFile, String jarName, int timestamp, boolean compatible)
			throws IOException {
		InstallerClassLoader icl = getInstallerClassLoader();
		icl.addJar2(jarFile, jarName, timestamp, compatible);
	}

	protected String bytesLeftString(long numBytesToRead, long numBytesRead, int progress) {
        return DistManUtils.msg(ia.getClientResourceBundle(),
                                "DLInitFilesProgressPanel.bytesLeft",
                                DistManUtils.byteDisplayString(numBytesToRead -
                                                               numBytesRead),
                                DistManUtils.byteDisplayString(numBytesToRead),
                                String.valueOf(progress)
        );
    }

	/**
	 * @return the current unreferenced instance
	 */
	public InstallerProductProps getInstallerProductProps() {
		return ia.getInstallerProductProps();
	}

	/**
	 * @param val the new instance of install props 
	 */
	public void setInstallerProductProps(InstallerProductProps val) {
		try {
			ia.setInstallerProductProps(val);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * 
	 * @return the current instance, created if there is none yet
	 */
	public IDSConnect getDSConnect() {
		try {
			IDSConnect dsc = ia.getDSConnect2();
			if (dsc == null) {
				dsc = new DSConnect2(ia);
				ia.setDSConnect2(dsc);
			}
			return dsc;
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * @param val the new instance of this object
	 */
	public void setDSConnect(IDSConnect val) {
		try {
			ia.setDSConnect2(val);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * @return the current unreferenced instance
	 */
	public InstallerClassLoader getInstallerClassLoader() {
		return ia.getInstallerClassLoader();
	}
	
	/**
	 * @param val the new instance of this object
	 */
	public void setInstallerClassLoader(InstallerClassLoader val) throws IllegalAccessException {
		ia.setInstallerClassLoader(val);
	}
	
	

    /**
     * This method builds up the information needed for the initial install -- gets the install.props
     */
    public String readRemoteInstallProps(int beginProgress, int endProgress) {
		IDSConnect dsc = getDSConnect();
        ClientLog.println("DLFPP> set downloadStats startMillis");
        DebugLog.println("DLIFPP> readRemoteInstallProps");

        InstallerProductProps oldIpp=null;
        String installProps = null;    		
    		
		boolean success = true;
        try {
        	ClientLog.println("DLIFPP> init sdc install props");
    		CommonConnect cc = dsc.initInstallProps();
            
    		int totalSize = (int)dsc.getContentLength(cc, "install.prop");
    		ClientLog.println(new String[] {
    				"DLIFPP> install.prop total size is ",
    				Integer.toString(totalSize)
    		});
            ClientLog.println("DLIFPP> read sdc install props");
    		int bytesRead;
    		while ((bytesRead = dsc.readInstallPropsBytes(cc)) != -1) {
    			ClientLog.println(new String[] {
    					"DLIFPP> read in ",
    					Integer.toString(bytesRead)
    			});
    		}
    		ClientLog.println("DLIFPP> done reading in bytes");
    		
    		// read install.props from remote server
    		installProps = dsc.getInstallProps();

       } catch (BadUserPassException bupe) {
    	   DistManGUIUtils.displayError(bupe.getLocalizedMessage());
           success = false; 
    	   return null;
       } catch (DSConnectException dsce) {
           DistManGUIUtils.displayError(dsce.getLocalizedMessage());
           success = false;
    	   return null;
       } catch (SSLException ssle) {
           String msg = null;
           
    	   if (dsc.isProductionServer()) {
    		   msg = DistManUtils.msg(ia.getClientResourceBundle(), "DSConnect.sslFailedProduction", ssle.getLocalizedMessage());
    	   } else {
    		   msg = DistManUtils.msg(ia.getClientResourceBundle(), "DSConnect.sslFailedLocal", ssle.getLocalizedMessage());
    	   }
    	   DistManGUIUtils.displayError(msg);
           success = false;
    	   return null;
       } catch (Exception e) {
            DebugLog.println("DLIFPP> Exception: " + e);
            if (e instanceof NullPointerException) {
                Cleanup.printStackTrace(e, "DLIFPP> ");
            }
            success = false;
       }
	   if (installProps == null) {
		   success = false;
	   }
	   if (!success) {
		   boolean imageReader = ia.isImageReaderInstall();
	       if (!imageReader) {
	           DistManGUIUtils.displayError(DistManUtils.msg(ia.getClientResourceBundle(), "DLInitFilesProgressPanel.noInstallPropsNet"));
	           DebugLog.println("DLIFPP> Unable to connect to: " + dsc.getURLBase());
	       } else {
	    	   String imageFilename = ia.getInstallImageReader().getImageFile().getAbsolutePath();
	           DistManGUIUtils.displayError(DistManUtils.msg(ia.getClientResourceBundle(), "DLInitFilesProgressPanel.noInstallPropsReader", imageFilename));
	       }
	       return null;
	   }
	   DebugLog.println("DLIFPP> end readRemoteInstallProps");
       
       InstallerProductProps ipp = new InstallerProductProps();
       
       oldIpp = ia.getInstallerProductProps();
       if (oldIpp == null) {
    	   ipp.initInstallerProductProps(installProps);
       } else {
    	   ipp.initInstallerProductProps(new LegacyInstallerAccessAdapter(ia));
    	   ipp.initInstallerProductProps(oldIpp, installProps);
       }
       
       DebugLog.println("DLIFPP> processed the props");
       iaa.setInstallerProductProps(ipp);
       
       return installProps;
    }

	public void downloadFile(URL url, File local) throws InstallerEngineException  {
		int BUFFER_SIZE = 1024;
		DataInputStream dis;
		InputStream is = null;
		try {
			
			if (authHandler != null) {
				url = new URL(authHandler.authenticate(
						url.toString()));
			}
			
			is = url.openStream();
			
			dis = new DataInputStream(new BufferedInputStream(is));
			byte[] buffer = new byte[BUFFER_SIZE];
			DataOutputStream file = new DataOutputStream(new FileOutputStream(
					local));
			for (int read = dis.read(buffer); read > 0; read = dis.read(buffer)) {
				file.write(buffer, 0, read);
			}
			file.flush();
			file.close();
		} catch (MalformedURLException mue) { 
			throw new InstallerEngineException(mue);
		} catch (IOException ioe) { 
			throw new RuntimeException(ioe);
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				
			}
		}
	}

}
