/*
 * Client side of an installer's exchange with a download server. It checks the user's credentials,
 * fetches and prepares the install.prop file, and then streams zipped modules and jars from one of
 * several sources: the server, a local revert area, an install image or an image cache. A typical
 * order of calls is initialConnect, then readInstallProps (or initInstallProps,
 * readInstallPropsBytes until -1, then getInstallProps), then for each item openZipStreams or
 * openFileStream, read calls until -1, and finishZipStream or closeOpenConnects. One instance
 * holds a single open input stream, ZipManager and SHA-256 digest at a time, and every open call
 * first tears down the previous ones. The static authUser and authPass are shared by all instances
 * and by the default Authenticator, and are replaced whenever a server reply carries an a= field.
 */
package com.wm.distman.install;

import com.zallador.installer.fixes.tree.IFixTree;
import com.wm.distman.helpers.IFileHelper;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.Authenticator;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DSConnect
{
    // connection states
    public static final int INITIAL = 0;
    /**
     * Only INITIAL and AUTHENTICATED are assigned in the shown code; resetConnectState can only
     * lower the stored value.
     */
    public static final int GOT_SESSIONID = 1;
    public static final int AUTHENTICATED = 2;
    
    // connection types
    public static final int HTTP_CONNECTION = 0;
    public static final int LOCAL_CONNECTION = 1;
    public static final int HTTPS_CONNECTION = 2;
    
    // member variables
    private int connectionState;
    private String sessionID;
    /**
     * Static, so every DSConnect and the default Authenticator see the same pair; both
     * constructors reset them to the default install account, and extractString overwrites them
     * from a server reply.
     */
    private static String authUser;
    private static String authPass;
    private String username;
    private String password;
    private String urlBase;
    /**
     * Progress record returned by getDSConnectStreamInfo; the read methods update its entry, size
     * and count fields in place, so holders of the reference see live values.
     */
    private DSConnectStreamInfo streamInfo;
    /**
     * The one input stream behind whichever item is open; zip, file, revert and cached reads all
     * go through it, and closeOpenConnects drops it.
     */
    private BufferedInputStream bis;
    protected ZipInputStream zis;
    private ZipManager zipManager;
    /**
     * Handed to each ZipManager for normal and image-reader unzips, so one table is shared by all
     * modules read through this instance.
     */
    protected Hashtable fileVersionHash;
    protected IFileHelper fH;
    protected InstallerProductProps ipp;
    protected String imagePlatform = null;
    protected Vector changeListeners = null;
    private String buildNo;
    private String localeString;
    private InstallerCacheImages ici;
    /**
     * Temporary copy currently being streamed; closeOpenConnects deletes it and clears the field,
     * so it lives only until the next open or close.
     */
    private File deleteFile;
    private boolean gProtocolServer;
    private Exception lastError;
    private File lastErrorFile;
    /**
     * When set, openZipStreams either saves the raw module to this file (if it does not exist yet,
     * through downloadTargetFOS) or unzips from it (if it exists).
     */
    private File downloadTargetFile;
    private FileOutputStream downloadTargetFOS;
    /**
     * Shared 16384-byte buffer, allocated lazily by the raw-download and install.prop paths.
     */
    private byte [] buffer;
    private NetworkProxy socksProxy;
    private NetworkProxy httpProxy;
    private DownloadStats ds;
    private boolean addToImage;
    /**
     * install.prop download state: temp file, its writer and the source stream, set by
     * initInstallProps and cleared at the end of getInstallProps.
     */
    private File installPropFile;
    private FileOutputStream installPropFOS;
    private InputStream installPropBIS;
    private boolean installPropCompressed;
    private Exception lastException;
    private TempFilesUtils tfu;
    /**
     * Earlier install.prop copies listed by appendPrevInstallProps; findTempPropFile searches this
     * same list when the server names a cached copy.
     */
    private List prevPropsList;
    /**
     * When true, openFileStream hands a matching cached jar back through getImageCacheJar instead
     * of opening a stream on a copy of it.
     */
    private boolean imageCacheJars;
    private File imageCacheJar;
	/**
	 * Running SHA-256 over the bytes read; created by each open call, null when the platform lacks
	 * the algorithm, and cleared by closeOpenConnects.
	 */
	private MessageDigest sha256MD;
	
	/**
	 * In bulk mode openFileStream records each jar in the two maps below instead of opening a
	 * stream for it.
	 */
	private boolean isBulkDownload;
	private Map<String, String> bulkJarsMap;
	private Map<String, String> bulkJarIdsMap;

    /** Creates a new instance of DSConnect */
    public DSConnect()
    {
        addToImage = true;
        connectionState = INITIAL;
        sessionID = null;
        username = null;
        password = null;
        DebugLog.println("DSC> Init URLConnectionReader");
        bis = null;
        zipManager = null;
        // These are static, so resetting them here also resets the credentials seen by every other
        // instance.
        authUser = "install";
        authPass = "AUTH_PASS_PLACEHOLDER";
        socksProxy = null;
        httpProxy = null;
        streamInfo = new DSConnectStreamInfo();
        streamInfo.zipEntry = null;
        streamInfo.streamSize = 0;
        streamInfo.streamCount = 0;
        streamInfo.connectionState = connectionState;
        changeListeners = new Vector();
        // Installs a JVM-wide default authenticator; any later HTTP authentication challenge in
        // the process is answered with whatever authUser and authPass hold at that moment.
        Authenticator.setDefault(new MyAuthenticator());
        fileVersionHash = new Hashtable();
        imageCacheJars = false;

        // fetch buildNo and locale
        buildNo = (String)DistMan.installerAccess.getInstallVar("distman/install/buildNo");
        Locale la = DistMan.installerAccess.getLocale();
        if (la == null) la = Locale.getDefault();
        if (la == null) la = new Locale("en","US");
        String language = la.getLanguage();
        String country = la.getCountry();
        // Builds the locale tag sent to the server: language en with country US gives en-US, and
        // an empty country gives just en.
        localeString = language + (!country.equals("")?"-"+country:"");

        // not known to be a protocol G server until connected
        gProtocolServer = false;
        
        // create a downloader statistics object
        ds = new DownloadStats();
        // Registers a fresh statistics object globally, replacing any earlier one; the alternate
        // constructor reuses an existing one instead.
        DistMan.installerAccess.setDownloadStats(ds);
        
        tfu = DistMan.installerAccess.getTempFilesUtils();

		ClientLog.println("DSC> clear SHA256MD");
		sha256MD = null;
		
		this.bulkJarsMap = new HashMap<String, String>();
		this.bulkJarIdsMap = new HashMap<String, String>();
    }
    
    /**
     * Image-cache lookups in cachedBM and openFileStream stay off unless this runs and the command
     * line names cache images, because both check ici for null first.
     */
    public void initCachedImages()
    {
        CommandLineArgs cla = DistMan.installerAccess.getCommandLineArgs();
        if (cla != null)
        {
            String cacheImages = cla.getCacheImages();
            DebugLog.println("DSC> initCacheImages: " + cacheImages);
            if (cacheImages != null) ici = new InstallerCacheImages(DistMan.installerAccess, cacheImages);
        }
    }
    
    /* Simple bean-type get/set methods */
    public String getURLBase() { return urlBase; }
    public void setURLBase(String urlBase) { 
        this.urlBase = urlBase; 
        // make urlBase stand out a bit in the text messages
        DebugLog.println("DSC> ***");
        DebugLog.println("DSC> *** URLBase is: " + urlBase );
        DebugLog.println("DSC> ***");
    }
    
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }

    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }

    public IFileHelper getFileHelper() { return fH; }
    public void setFileHelper(IFileHelper fH) { this.fH = fH; }
    
    // may either specify platform explicitly or rely on default from DistManUtils.pkgString()
    public void setImagePlatform(String imagePlatform) { this.imagePlatform = imagePlatform; }
    public String getImagePlatform() { return imagePlatform; }
    
    // SSL settings; only the CA cert is applied
    public void setSSLCert(String SSLCert) {
        if (SSLCert == null) return;
    }
    
    public void setSSLPrivKey(String SSLPrivKey) {
        if (SSLPrivKey == null) return;
    }
    
    public void setSSLCaCert(String SSLCaCert) {
        if (SSLCaCert == null) return;
        DebugLog.println("DSC> javax.net.ssl.trustStore=" + SSLCaCert);
        // Sets the trust store for the whole JVM, so it applies to every later SSL connection in
        // the process and not only to this object's.
        System.setProperty("javax.net.ssl.trustStore", SSLCaCert);
    }
    
    public void setSocksProxyHost(String socksProxyHost)
    { 
        if (socksProxyHost == null) return;
        // The first call creates the SOCKS proxy with only a host; later calls just change the
        // host. Either way the proxy is marked active.
        if (socksProxy == null) socksProxy = new NetworkProxy(1, socksProxyHost, null);
        else socksProxy.setHost(socksProxyHost);
        socksProxy.setAsActive();
    }
    
    public void setSocksProxyPort(String socksProxyPort)
    {
        if (socksProxyPort == null) return;
        // A proxy created from the port alone has no host yet. For an existing proxy, setPort
        // validates the text, and an invalid value is logged and the old port kept.
        if (socksProxy == null) socksProxy = new NetworkProxy(1, null, socksProxyPort);
        else
        {
            try {
                socksProxy.setPort(socksProxyPort);
            } catch (NumberFormatException nfe) {
                DebugLog.debug(DebugLog.SEVERITY_WARNING,"DSC> invalid port string: " + nfe.getMessage());
            } catch (IllegalArgumentException iae)
            {
                DebugLog.debug(DebugLog.SEVERITY_WARNING,"DSC> invalid port number: " + iae.getMessage());
            }
        } 
        // The proxy settings are copied into system properties even when the new port was
        // rejected.
        socksProxy.toSystemProperties();
    }
    
    public void setSocksProxy( NetworkProxy proxy )
    {
        // Only a SOCKS-type proxy is accepted; a proxy of another type is ignored and the current
        // one kept, while null clears it.
        if ( proxy == null )
        {
            socksProxy = null;
        } else if ( proxy != null && proxy.getType() == NetworkProxy.TYPE_SOCKS )
        {
            socksProxy = proxy;
            proxy.setAsActive();
        }
    }
    
    public NetworkProxy getSocksProxy()
    {
    	return socksProxy;
    }
    
    public void setProxyHost(String proxyHost)
    {
        DebugLog.println("DSC> setProxyHost=" + proxyHost);
        if (proxyHost == null) return;
        // Creates the HTTP proxy on first use or updates its host, then marks it active; a null
        // host changes nothing.
        if (httpProxy == null) httpProxy = new NetworkProxy(2, proxyHost, null);
        else httpProxy.setHost(proxyHost);
        httpProxy.setAsActive();
    }
    
    public void setProxyPort(String proxyPort)
    {
        if (proxyPort == null) return;
        // As for the SOCKS port: invalid port text is logged and the old port kept, and system
        // properties are then refreshed either way.
        if (httpProxy == null) httpProxy = new NetworkProxy(2, null, proxyPort);
        else
        {
            try {
                httpProxy.setPort(proxyPort);
            } catch (NumberFormatException nfe) {
                DebugLog.debug(DebugLog.SEVERITY_WARNING, "DSC> invalid port string: " + nfe.getMessage());
            } catch (IllegalArgumentException iae)
            {
                DebugLog.debug(DebugLog.SEVERITY_WARNING, "DSC> invalid port number: " + iae.getMessage());
            }
        }
        httpProxy.toSystemProperties();
    }
    
    public void setProxyUser(String proxyUser)
    {
        // User and password may be set before host and port; a missing proxy is then created
        // holding only that value.
        if (httpProxy == null) httpProxy = new NetworkProxy(2, null, null, proxyUser, null);
        else httpProxy.setUser(proxyUser);
    }
    
    public void setProxyPass(String proxyPass)
    {
        if (httpProxy == null) httpProxy = new NetworkProxy(2, null, null, null, proxyPass);
        else httpProxy.setPass(proxyPass);
    }

    public void setHttpProxy( NetworkProxy proxy )
    {
        // Only an HTTP-type proxy is accepted; any other type is ignored and null clears the
        // current one.
        if ( proxy == null )
        {
            httpProxy = null;
        } else if ( proxy != null && proxy.getType() == NetworkProxy.TYPE_HTTP )
        {
            httpProxy = proxy;
            proxy.setAsActive();
        }
    }
    
    public NetworkProxy getHttpProxy()
    {
    	return httpProxy;
    }
    
    /**
     * Releases per-item state before each open and after a successful finish. In image-reader
     * installs the stream is only dropped, not closed. Because the digest is cleared here,
     * getSHA256Checksum must be called before this runs.
     */
    public void closeOpenConnects()
    {
        try {
        	if (DistMan.installerAccess.isImageReaderInstall() == false)
        	{
        		if (bis != null) {
        			bis.close();
        		}
        	}
            if (downloadTargetFOS != null) downloadTargetFOS.close();
        } catch (IOException ioe) {
            DebugLog.println("DSC> closeOpenConnects exception: " + ioe.toString());
        }
        downloadTargetFOS = null;
        bis = null;
        zis = null;
        zipManager = null;
        //no longer needed ... make sure it is cleared
		ClientLog.println("DSC> clear SHA256MD");
		sha256MD = null;

		// if deleteFile is non-null, delete it
        if (deleteFile != null)
        {
            ClientLog.println(new String [] {"DSC> delete file ", deleteFile.getAbsolutePath()});
            // A file that cannot be deleted is only logged; the field is cleared anyway, so it is
            // not tried again.
            if (!(deleteFile.delete())) DebugLog.println("DSC> Cannot delete file: " + deleteFile.getName());
            deleteFile = null;
        }
    }
    
    public void openZipStream(String outDir, String name) throws MalformedURLException,
        IOException, SecurityException
    {
        // Single-target form of openZipStreams.
        openZipStreams(new String[] {outDir}, name);
    }
	
    protected long buildModuleTimestamp(String canonPath)
    {
        // Returns 0 for a null path. A trailing .zip is stripped before the lookup, so a.zip and a
        // give the same result.
        if (canonPath == null) return 0;

        if (canonPath.endsWith(".zip")) canonPath = canonPath.substring(0,canonPath.length()-4);
        DebugLog.println("DSC> CANONPATH=" + canonPath);
        
        ipp = DistMan.installerAccess.getInstallerProductProps();
        Long timestamp = new Long( ipp.buildModuleTimestamp(canonPath) );
    	// values beyond 32 bits are taken as milliseconds
    	if ( timestamp > 4294967295L )
    	{
    		return timestamp/1000;
    	}
    	else 
    		return timestamp;
    }
    
    public void openZipStreams(String[] outDirs, String name)
       throws MalformedURLException, IOException, SecurityException
    {
    	String newURL = null;
    	
    	// In image-writer installs a module marked as not added to the image is skipped entirely,
    	// and no stream is opened.
    	if (DistMan.installerAccess.isImageWriterInstall() && !this.addToImage) return;
    	
    	// Byte counting stays off until a network stream is actually opened below, so cached and
    	// local reads are not counted as downloaded.
    	ds.setRecordTheBytes(false);
    	
    	DebugLog.println("DSC> Open ZIP stream for " + name);
    	// Releases the previous item first; this also deletes its temp copy and clears any old
    	// digest before the new one is created.
    	closeOpenConnects();
        
        ipp = DistMan.installerAccess.getInstallerProductProps();
        
		try
		{
			sha256MD = MessageDigest.getInstance("SHA-256");
			ClientLog.println("DSC> create SHA256MD");
		}
		catch (NoSuchAlgorithmException nsae)
		{
			ClientLog.warning("DSC> WARNING: no SHA-256 algorithm ... ", nsae.toString());
		}

        // Server-side key of the module: the name's ancestor three levels up joined with its node
        // name, with every slash turned into a comma. It names both cache files and image entries.
        String serverBMPath = ipp.getParent(name, 3) + "/" + ipp.getNodeName(name);
        serverBMPath = serverBMPath.replace('/', ',');
        
        // May open a cached copy from the image cache; a non-null bis makes the branches below
        // skip their network or image fetch.
        bis = cachedBM( name, serverBMPath );
                    
        // The download URL is needed only when the module may come from the server, that is, in
        // neither revert nor image-reader installs.
        if (!DistMan.installerAccess.isRevertInstall() && !DistMan.installerAccess.isImageReaderInstall())
    	{
       		String apacheUrlBase = formatURLBase(urlBase);
			String newName = formatZipFileName(name);
			StringBuffer urlBuf = new StringBuffer();
			urlBuf.append(apacheUrlBase).append(newName);
			newURL = urlBuf.toString();
    	}
        
    	//case where we are revert installing and we do not need to establish a connection
        if ( DistMan.installerAccess.isRevertInstall() )
        {
        	// Revert installs read the saved module from install/revert/bms under the install
        	// directory, under the module's full name.
        	File sourceFile = new File( DistMan.installerAccess.getInstallDir() + File.separator + "install" + File.separator + "revert" + File.separator + "bms" + File.separator + name );
            
        	DebugLog.println("DSC> revertInstall: " + sourceFile.getAbsolutePath());
        	bis = new BufferedInputStream( new FileInputStream( sourceFile ) );
        	
        	zipManager = new ZipManager(outDirs, bis);
        }
        else if ( DistMan.installerAccess.isImageReaderInstall() )
        {
        	DebugLog.println("DSC> install image read " + serverBMPath);

        	// Image-reader installs take the entry named by the comma key unless the cache already
        	// supplied the bytes.
        	if ( bis == null )
        	{
        		bis = new BufferedInputStream( DistMan.installerAccess.getInstallImageReader().readEntry( serverBMPath ) );
        	}
        	
        	zipManager = new ZipManager(outDirs, bis);
        	zipManager.setFileVersionHash(fileVersionHash);
        }
        else if (downloadTargetFile != null)
        {
            // special case -- downloading to a file
            if (downloadTargetFile.exists())
            {
                DebugLog.println("DSC> download target file defined and exists: "
                    + downloadTargetFile.getAbsolutePath());
                // load downloaded file into the bis
                bis = new BufferedInputStream(new FileInputStream(downloadTargetFile));
                DebugLog.println("DSC> load up downloaded file: " + downloadTargetFile.getAbsolutePath());
                // In an image build, the saved file goes into a new image entry rather than being
                // unpacked.
                if (DistMan.installerAccess.isImageWriterInstall())
                {
                    InstallImageWriter iiw = DistMan.installerAccess.getInstallImageWriter();
                    iiw.putNextEntry(new ZipEntry(serverBMPath));
                    zipManager = new ZipManager(iiw, bis);
                }
                else zipManager = new ZipManager(outDirs, bis);
            } else {
                DebugLog.println("DSC> download target file defined and does not exist");    
                if ( bis == null )
                {
                  	DebugLog.println("DSC> openZipStreams (download target file) url=" + newURL);
                  
                  	bis = new BufferedInputStream(getZipURLStream(newURL));
                	ds.setCurrentItem(name);
                	ds.setRecordTheBytes(true);
                }
                // pipe downloaded bytes to the downloadTargetFile
                downloadTargetFOS = new FileOutputStream(downloadTargetFile);
                // A null ZipManager together with a non-null downloadTargetFOS makes
                // readZipStreamInternal copy raw bytes instead of unzipping them.
                zipManager = null;
            }
        } else {
            // In image-writer installs the zipped bytes are stored under the comma key as an image
            // entry and are not unpacked on disk.
            if (DistMan.installerAccess.isImageWriterInstall())
            {
            	DebugLog.println("DSC> openZipStreams (image install) url=" + newURL);

                if ( bis == null )
                {
                	bis = new BufferedInputStream(getZipURLStream(newURL));
                	ds.setCurrentItem(name);
                	ds.setRecordTheBytes(true);
	                DebugLog.println("DSC> DSConnect.openZipStream() zipNode=" + serverBMPath);

	                DebugLog.println("DSC> SERVER BM is " + serverBMPath);
	                DebugLog.println("DSC> DSConnect.openZipStream() entering iiw.putNextEntry()");
                }
                
                InstallImageWriter iiw = DistMan.installerAccess.getInstallImageWriter();
                iiw.putNextEntry(new ZipEntry(serverBMPath));
                zipManager = new ZipManager(iiw, bis);
            }
            else
            {
            	if ( bis == null )
                {
                  	DebugLog.println("DSC> openZipStreams (non image install) url=" + newURL);
                  
                  	bis = new BufferedInputStream(getZipURLStream(newURL));
                	ds.setCurrentItem(name);
                	ds.setRecordTheBytes(true);
                }
                
                zipManager = new ZipManager(outDirs, bis);
                
                // Stamps extracted files with the module's build time: buildModuleTimestamp gives
                // seconds, and the factor 1000 turns them back into milliseconds.
                zipManager.setTimestamp(1000*buildModuleTimestamp(name));
                zipManager.setFileVersionHash(fileVersionHash);
            }
        }
	
    	// set the text-extensions property on the zipManager
    	applyTextExtensions(zipManager, ipp, name);
    }
    
    public void openZipStreams2(String[] outDirs, String name)
       throws MalformedURLException, IOException, SecurityException, DSConnectException
    {
    	// Same as openZipStreams; only the declared exceptions differ.
    	openZipStreams(outDirs, name);
    }
    
    public String formatURLBase(String urlBase) throws MalformedURLException {
        String newURL = null;
    	// Builds the data directory URL from the base. For a base on port 8080 whose last path
    	// segment is abc.cgi, the result is protocol, host, :8080 and then /abc/. Without an
    	// explicit port (getPort returns -1) the port is left out, and the rest of the original
    	// path is dropped.
    	URL u = new URL(urlBase);
    	int indexSlash = urlBase.lastIndexOf('/');
    	int indexDot = urlBase.lastIndexOf('.');
    	// Text between the last slash and the last dot, that is, the script name without its
    	// extension.
    	String dataserve = urlBase.substring(indexSlash+1,indexDot);
    	if(u.getPort() == -1){
            newURL = u.getProtocol() + "://" + u.getHost() +"/"+ dataserve +"/";
        }else{
            newURL = u.getProtocol() + "://" + u.getHost() + ":" + u.getPort() + "/" + dataserve + "/";
        }    
    	return newURL;
    }

    public String formatJarFileName(String name) {
        // Keeps the first three path segments and everything from the jars segment on, so
        // a/b/c/d/e/jars/x.jar becomes a/b/c/jars/x.jar. The name needs at least five slashes
        // before jars; otherwise null is returned.
        String newName = null;
        try {
            DebugLog.println("DSC> examine " + name);
            Pattern part1 = Pattern.compile("^(.+/.+/.+/).+/.+/jars");
            Pattern part2 = Pattern.compile("/(jars/.*)$");
            Matcher m1 = part1.matcher(name);
            Matcher m2 = part2.matcher(name);
            if (m1.find() && m2.find()) {
                String first = m1.group(1);
                String second = m2.group(1);
                newName = first + second;
                DebugLog.println("DSC> *** Jar name is: " + newName);
            }
            else DebugLog.println("DSC> *** Malformed jar name: " + name);
        }
        catch (PatternSyntaxException rese) 
    	{
    		DebugLog.println(0, "DSC> *** Caught an RE exception!");
    		DebugLog.println(0, "DSC> *** " + rese.toString());
    	}
        return newName;
    }
    
    public String formatZipFileName(String name) {
    	// Keeps the first three segments, inserts bms and appends the file name: a/b/c/d/e/f/g.zip
    	// becomes a/b/c/bms/g.zip. Names with fewer than six slashes give null.
    	String newName = null;
	    try {
	        Pattern part1 = Pattern.compile("^(.+/.+/.+/).+/.+/.+/.+zip");
	        Pattern part2 = Pattern.compile("^.+/.+/.+/.+/.+/(.+zip)");
	        Matcher m1 = part1.matcher(name);
	        Matcher m2 = part2.matcher(name);
	        if (m1.find() && m2.find()) {
	            String first = m1.group(1);
	            String second = m2.group(1);
	            newName = first + "bms/" + second;
	        }
	        else DebugLog.println("DSC> *** Malformed jar name: " + name);
	    }
	    catch (PatternSyntaxException rese) 
		{
			DebugLog.println(0, "DSC> *** Caught an RE exception!");
			DebugLog.println(0, "DSC> *** " + rese.toString());
		}
	    return newName;
	    
    }
    
    public boolean finishZipStream(boolean interrupted)
    {
        DebugLog.println("DSC> finishZipStream (" + interrupted + ") zipManager==" + zipManager);
        // false means nothing was open to finish.
        if (zipManager == null) return false;
        // On success ZipManager.renameFiles has moved the extracted files into place and all
        // per-item state is released. On failure the ZipManager's error and failing file are kept
        // for getLastError and getLastErrorFile, and the stream stays open.
        boolean retVal = zipManager.renameFiles(interrupted);
        if (retVal)
        {
            if (!DistMan.installerAccess.isImageWriterInstall())
            {
            DebugLog.println("DSC> Fixing file time stamps.");
            }
            closeOpenConnects();
            return true;
        }
        lastError = zipManager.getLastError();
        lastErrorFile = zipManager.getLastErrorFile();
        return false;
    }
    
    public int readZipStream()
    	throws IOException
    {
    	int retVal = 0;
    	try {
    		retVal = readZipStreamInternal();
    	} catch (IOException ioe) {
            // Called for its side effect: it copies the failing file from the ZipManager into
            // lastErrorFile before the exception is rethrown.
            getLastErrorFile();
            DebugLog.println("DSC> io exception lastErrorFile: " + 
                (this.lastErrorFile == null? "null" : this.lastErrorFile.getAbsolutePath()));
    		throw ioe;
    	}
    	return retVal;
    }
    
    public Map<String, String> createSymLinks() {
    	// null when no module is open. It must run before a finish or close drops the ZipManager.
    	if (zipManager == null) return null;
    	
    	return zipManager.createSymLinks();
    }

    public int readZipStreamInternal()
    	throws IOException
    {   
        // Raw-download mode: each call copies up to 16384 bytes from the network to the target
        // file and returns the count; the digest covers only this mode here.
        if (downloadTargetFOS != null)
        {
            if (this.buffer == null) this.buffer = new byte[16384];
            int bytesRead = bis.read(this.buffer, 0, this.buffer.length);
            if (bytesRead == -1)
            {
                // After the writer is closed, later calls find downloadTargetFOS null and, with
                // zipManager null, return -1 again.
                downloadTargetFOS.close();
                downloadTargetFOS = null;
                return -1;
            }
            ds.addBytes(bytesRead);
    		if (sha256MD != null)
    		{
    			sha256MD.update(buffer, 0, bytesRead);
    		}
            
        	downloadTargetFOS.write(this.buffer, 0, bytesRead);
        	return bytesRead;
        }
        if (zipManager == null) return -1;
        
        // Otherwise one step of unzipping; a result of -1 marks the end of the archive.
        int retVal = zipManager.unzipNext();
        // Cleared before each step so that a finished stream reports no entry and no count.
        streamInfo.zipEntry = null;
        streamInfo.streamCount = 0;
        if (retVal >= 0)
        {
            streamInfo.zipEntry = zipManager.getZipEntry();
            streamInfo.streamCount = zipManager.getBytesRead();
            ds.addBytes(retVal);
        }
        if (streamInfo.zipEntry != null)
        {
            streamInfo.perm = zipManager.getFilePerm(streamInfo.zipEntry.getName());
        } else streamInfo.perm = null;
        // At the end of the stream, permissions are fixed on UNIX and AS400 hosts and directory
        // timestamps everywhere, but neither is done in image-writer installs, where nothing is
        // unpacked on disk.
        if ((retVal == -1) && (DistManUtils.isUNIX() || DistManUtils.isAS400())
        	&& !DistMan.installerAccess.isImageWriterInstall())
        {
            zipManager.fixPerms(fH);
        }
        // fix directory time stamps once the stream is done
        if ((retVal == -1) && !DistMan.installerAccess.isImageWriterInstall())
        {
	        zipManager.fixDirTimestamps();
        }
        
        // null out zipManager if we've past the end of the stream
        if ((retVal == -1) && DistMan.installerAccess.isImageWriterInstall())
        {
            // Only image-writer installs drop it here; other modes keep it so that finishZipStream
            // can still rename the extracted files and report errors.
            zipManager = null;
        }
        return retVal;
    }
    
    // get DSConnectStreamInfo information
    public DSConnectStreamInfo getDSConnectStreamInfo()
    {
        return streamInfo;
    }
    
    // sets up the connection for reading the install.prop and returns it
    // (null for image reader installs)
    public CommonConnect initInstallProps()
       throws IOException, BadUserPassException, DSConnectException
    {
        //reset stream info properties ...
        streamInfo.streamCount = 0;
        streamInfo.zipEntry    = null;
        installPropCompressed = false;

        // The buffer must exist before readInstallPropsBytes runs, because that method always
        // reads into it with length 16384.
        if ( this.buffer == null) this.buffer = new byte[16384];
        
        TempFilesUtils tfu = DistMan.installerAccess.getTempFilesUtils();
        // The reply is written to a temp file first; getInstallProps later renames, unpacks and
        // trims it.
        installPropFile = tfu.createFile("install_prop.tmp");
        ClientLog.println(new String [] {"DSC> IP: writing out to ", installPropFile.getAbsolutePath()});
        installPropFOS = new FileOutputStream(installPropFile);
        
        // if this is an imaging read install, do the special case ...
        if ( DistMan.installerAccess.isImageReaderInstall() )
        {
	        // just return the install prop from the reader
	        InstallImageReader iir = DistMan.installerAccess.getInstallImageReader();
	        // Image-reader installs read the stored install.prop and skip both server requests,
	        // which is why null is returned instead of a connection.
	        long size = iir.getImageEntrySize("install.prop");
	        streamInfo.streamSize = (int)size;
	        installPropBIS = new BufferedInputStream( iir.readEntry( "install.prop" ) );
            return null;
        }

        // otherwise continue on ...

        // encode password
        String encodedPassword = encodePassword(this.password);
        String dataString = null;
        
        String platform = (imagePlatform == null? DistManUtils.pkgString() : imagePlatform);
        String encryption = DistMan.installerAccess.getEncryptionLevel();
        
        StringBuffer dataBuf = new StringBuffer();
        dataBuf.append("locale=").append(localeString);
        dataBuf.append("&buildNo=").append(buildNo);
        // str1 and str2 are sent only when the server has assigned an account other than the
        // default install account; otherwise the credentials go only in the Authorization header.
        // username must be non-null here.
        if ((authUser != null) && !authUser.equals("install"))
        {
            // if this is not the default install user, encode username and password
            dataBuf.append("&str1=").append(username.toLowerCase());
            dataBuf.append("&str2=").append(encodedPassword);
        }
        dataBuf.append("&platform=").append(platform);
        dataBuf.append("&encryption=").append(encryption);
        dataBuf.append("&file=").append("install.prop");
        // only do compressProp code for G protocol
        dataBuf.append("&compressProp=true");
        // add suitecode if it is non-null
        String suitecode = (String)DistMan.installerAccess.getInstallVar("distman/install/suitecode");
        // suitecode is added only when the install variable is set.
        if ( suitecode != null ) dataBuf.append("&suitecode=").append(suitecode);
        // if install.prop file exists for a previous download attempt, send the size + md5sum
        appendPrevInstallProps(dataBuf);
        DebugLog.println("DSC> read using G protocol");
        
        dataString = dataBuf.toString();
        
        // credential check: validates the credentials entered by the user
        // before the install.prop itself is requested
        
        CommonConnect cc = null;
        
        ZipFile zip = null;
        BufferedInputStream in = null;
        FileOutputStream out = null;
        try{
        	// The first request asks the server only to check the credentials. checkForError turns
        	// error lines in its reply into exceptions before the real download starts.
        	String dataCheckOnly = dataString+"&credential_check_only=1";
        	cc = new CommonConnect( urlBase+"?G", NetworkProxy.getActive() );
	        // Basic authentication from the lower-cased username and the password as entered; both
	        // fields must be set before this call.
	        cc.setHeader("Authorization", "Basic " + java.util.Base64.getEncoder().encodeToString((username.toLowerCase() + ":" + password).getBytes()));
			cc.doPOST(dataCheckOnly, false);
			in = new BufferedInputStream(cc.getInputStream());
			// The reply is saved to a temp file so it can be read both as text lines and, below,
			// as a zip archive.
			File tmpFile = DistMan.installerAccess.getTempFilesUtils().createTempFile("install", "prop");
			out = new FileOutputStream(tmpFile);
			byte[] bytes = new byte[8192];
			int i = -1;
			while((i = in.read(bytes)) != -1)
				out.write(bytes,0,i);

			BufferedReader br = new BufferedReader(new FileReader(tmpFile));
			String line = null;
			while( (line = br.readLine()) != null)
				checkForError(br,line);

			br.close();//closing out handled in finally block.

			//checking to see if this is a compressed file. An old server sends the uncompressed install.prop
			try {
				// A zipped reply may carry a user_credentials entry whose positive_message and
				// negative_message properties are stored as install variables. A plain-text reply
				// makes ZipFile throw ZipException and is accepted as it is.
				zip = new ZipFile(tmpFile);
				Enumeration<? extends ZipEntry> entries = zip.entries();
				while(entries.hasMoreElements()) {
				    ZipEntry next = entries.nextElement();
					if(next.getName().contains("user_credentials")) {
						Properties props = new Properties();
						props.load(zip.getInputStream(next));
						String msg = null;
						msg = props.getProperty("positive_message");
						if(msg != null)	DistMan.installerAccess.setInstallVar("distman/install/msgAllowed", msg);
						msg = null;
						msg = props.getProperty("negative_message");
						if(msg != null)	DistMan.installerAccess.setInstallVar("distman/install/msgNotAllowed", msg);
					}
				}
			} catch (ZipException e) {
				DebugLog.println("DSC> install.prop is not compressed. We connected to an old server.");
			}
        }
        finally
        {
        	if(in != null) in.close();
        	if(out != null) out.close();
        	if(zip != null) zip.close();
        }
		cc.close();
        
        // The second request sends the same data without the check-only flag and fetches the
        // install.prop itself.
        cc = new CommonConnect(urlBase + "?G",NetworkProxy.getActive());
        cc.setHeader( "Authorization" , "Basic " + java.util.Base64.getEncoder().encodeToString((username.toLowerCase() + ":" + password).getBytes()));
        cc.doPOST(dataString, true);
        installPropBIS = new BufferedInputStream(cc.getInputStream());
        ds.setCurrentItem("install.prop");
        ds.setRecordTheBytes(true);
        String contentEncoding = cc.getContentType();
        // The content length sets the progress total; processPropFile may replace it later with a
        // size= hint from the header.
        streamInfo.streamSize = cc.getContentLength();
        streamInfo.streamCount = 0;
        // it's possible the streamSize could be 0, in that case we set it to 2Mb
        ClientLog.println(new String [] {"DSC> stream size is ", Integer.toString(streamInfo.streamSize)});
        if (streamInfo.streamSize == 0)
        {
            ClientLog.println("DSC> guessing 2M for install prop stream size");
            streamInfo.streamSize = 2000000;
        }
        ClientLog.println("DSC> content-type is: " + contentEncoding);
        // Only the exact content type application/octet-stream marks the body as zipped;
        // getInstallProps then unpacks it.
        if (contentEncoding.equals("application/octet-stream"))
        {
            ClientLog.println("DSC> stream is compressed");
            installPropCompressed = true;
        }

        return cc;
    }
    
    public int readInstallPropsBytes(CommonConnect cc) throws IOException
    {
    	// Copies one chunk to the temp file and notifies listeners; the caller repeats until -1.
    	// On a zero or negative read the source is closed, except in image-reader installs.
    	int bytesRead = installPropBIS.read(this.buffer, 0, 16384);
    	if (bytesRead > 0)
    	{
    		installPropFOS.write(this.buffer, 0, bytesRead);
    		ds.addBytes(bytesRead);
    		updateListeners();
    	} else if (DistMan.installerAccess.isImageReaderInstall() == false)
    	{
    		ClientLog.println("DSC> inputStream close");
    		installPropBIS.close();
    	}
    	return bytesRead;
    }
    
    // process the downloaded install.prop file on disk and return a string
    // containing the contents
    public String getInstallProps()
       throws IOException, BadUserPassException, DSConnectException
    {
        // Stops byte counting, then finishes the download: close, rename, unzip if needed, strip
        // header lines or swap in a cached copy, and read the body.
        ds.setRecordTheBytes(false);
        ClientLog.println(new String [] {"DSC> IP: close file ", installPropFile.getAbsolutePath()});
        installPropFOS.close();

        // Any leftover file of that name is deleted first so the rename has a free target; if the
        // rename still fails, work goes on with the original file.
        File newInstallPropFile = tfu.nameFile("install_prop2.tmp");
        // rename the downloaded install.prop to a temp file to avoid conflicts
        if (newInstallPropFile.exists()) {
            ClientLog.warning("DSC: IP: delete ", newInstallPropFile.getAbsolutePath());
            newInstallPropFile.delete();
        }
        if (!installPropFile.renameTo(newInstallPropFile))
        {
            ClientLog.warning("DSC: IP: WARNING: could not rename ", installPropFile.getAbsolutePath(), " to ", newInstallPropFile.getAbsolutePath());
        } else {
            ClientLog.println(new String [] {"DSC> IP: rename ", installPropFile.getAbsolutePath(), " to ", newInstallPropFile.getAbsolutePath()});
            installPropFile = newInstallPropFile;
        }
        
        // if file is compressed, decompress it
        if (installPropCompressed) uncompressPropFile(installPropFile);
        
        File currentFile = installPropFile;
        
        // next process the file for multiple install.prop / headers etc.
        installPropFile = processPropFile(installPropFile);
        
        // if the file name hasn't changed, then we need to rename it to the "install.prop" name
        if (installPropFile.equals(currentFile))
        {
            File renamePropFile = tfu.nameFile("install.prop");
            if (renamePropFile.exists()) {
                ClientLog.println(new String [] {"DSC> IP: delete ", renamePropFile.getAbsolutePath()});
                renamePropFile.delete();
            }
            if (!currentFile.renameTo(renamePropFile))
            {
                ClientLog.warning("DSC> IP: could not rename ", currentFile.getAbsolutePath(), " to ", renamePropFile.getAbsolutePath());
            } else {
                ClientLog.println(new String [] {"DSC> IP: install.prop not cached, so rename ", currentFile.getAbsolutePath(), " to ", renamePropFile.getAbsolutePath()});
                installPropFile = renamePropFile;
            }
        } else {
            // in this case, we used a cached file, so get rid of the one we pulled down
            ClientLog.println(new String [] {"DSC> install.prop cached, so erase ", currentFile.getAbsolutePath()});
            currentFile.delete();
        }
        
        // next read the properties body and return its contents
        StringBuffer returnBuf = processPropBody(installPropFile);

        // Getting here means every error line passed checkForError, so the session is marked
        // authenticated.
        connectionState = AUTHENTICATED;
        
        // Clearing these ends the install.prop download; a new one needs initInstallProps again.
        installPropBIS = null;
        installPropFOS = null;
        installPropFile = null;
        
        return returnBuf.toString();
    }
    
    // calls the various routines to setup the connection and read in the install.prop,
    // returning the install props data
    public String readInstallProps()
       throws IOException, BadUserPassException, DSConnectException
    {
    	// Runs the three steps with no progress control between chunks; in image-reader installs
    	// cc is null, which readInstallPropsBytes does not use.
    	CommonConnect cc = initInstallProps();
    	while(readInstallPropsBytes(cc) != -1) {}
    	return getInstallProps();
    }
    
    public void openFileStream(String name, boolean jarFile)
    	throws IOException
    {
    	// close open just to be safe ...
    	closeOpenConnects();
    	
		try
		{
			// Each open starts a fresh SHA-256 over the bytes that readFileStream returns.
			sha256MD = MessageDigest.getInstance("SHA-256");
			ClientLog.println("DSC> create SHA256MD");
		}
		catch (NoSuchAlgorithmException nsae)
		{
			ClientLog.warning("DSC> WARNING: no SHA-256 algorithm ... ", nsae.toString());
		}
    	
    	// Cleared so that a jar handed over by an earlier call is not reported again.
    	imageCacheJar = null;
    	
    	streamInfo.streamSize = 0;
        streamInfo.streamCount = 0;
        streamInfo.zipEntry = null;
        String serverBMPath = null;
        
        ipp = DistMan.installerAccess.getInstallerProductProps();
    	
    	bis = null;
    	
        ds.setCurrentItemSize(0);
    	ds.setRecordTheBytes(false);
    	
		// Non-jar items use the same comma key as modules; jars use only their node name as the
		// image entry, as chosen below.
		if ( !jarFile )
		{
			serverBMPath = ipp.getParent(name, 3) + "/" + ipp.getNodeName(name);
			serverBMPath = serverBMPath.replace('/', ',');
		} else
		{
	        if (ici != null)
	        {
	        	//jar file -- look for the associated jar
	        	DebugLog.println("DSC> ici not null, look for jar path " + name);
		        
		        ipp = DistMan.installerAccess.getInstallerProductProps();
		        if ( ipp != null )
		        {
		        	DebugLog.println("DSC> ipp not null, continue");
					String jarName = name;
					// Item properties are looked up by the name without .jar.
					if ( name.endsWith(".jar") ) jarName = name.substring(0, jarName.length() - 4);
					String jarVersion = ipp.getProp(jarName, "jar_version");
					DebugLog.println("DSC> jar version of " + jarName + " is: " + jarVersion);
					
					//if there is no build number, reject it from image caching
					if ( jarVersion != null )
					{
						int[] versionInfo = DistManUtils.extractVersionInfo( jarVersion );
						
						if ( versionInfo[4] <= 0 ) //if there is no build number in this version
						{
							DebugLog.println("DSC> jar version " + jarVersion + " has no build number, reject for possible image caching");
							jarVersion = null;
						}
					}
					
					String jarSize = ipp.getProp(jarName, "size");
					long jarSizeLong = -1;
					if ( jarSize != null )
						try {
							jarSizeLong = Long.valueOf( jarSize );
						} catch (NumberFormatException nfe) 
						{
							//unable to parse the jar size, so the cached jar is not used
						}
					
					// The cache is tried only with a known build number and a parsable size above
					// 50000 bytes; smaller or unversioned jars skip the lookup.
					if ( jarVersion != null && jarSize != null && jarSizeLong > 50000 )
					{
						DebugLog.println("DSC> looking for version " + jarVersion + " with size " + jarSize);
						File jFile = ici.getJar(ipp.getNodeName(name), jarVersion, jarSize);
						if (jFile != null)
						{
			                ClientLog.println("DSC> ICI jar cache " + name);
							if (this.imageCacheJars)
							{
								//hand the cached jar to the caller instead of opening a stream
				                ClientLog.println("DSC> image cache jars is true");
								imageCacheJar = jFile;
								return;
							}
							else
							{
								// The cached jar is copied so the cache file stays intact; the
								// copy is streamed and deleted at the next closeOpenConnects, or
								// at JVM exit.
								File tmpFile = tfu.createTempFile("jar", ".jar");
								DistManUtils.copyFile(jFile, tmpFile, true);
								ClientLog.println(new String [] {
									"DSC> calling code cannot deal with ICI jars ",
									" copy ", jFile.getAbsolutePath(), " to ", tmpFile.getAbsolutePath()});
				                
				                bis = new BufferedInputStream(new FileInputStream(tmpFile));
				                deleteFile = tmpFile;
				                tmpFile.deleteOnExit();
							}
			        	}
					}
		        }
	        }
		}
        
    	if (DistMan.installerAccess.isImageWriterInstall())
    	{
    		if ( isBulkDownload )
    		{
    			//bulk download: collect the jar ids per key
    			
				String key = name.substring( "e2ei/11/".length() );
				// The name must start with the eight-character e2ei/11/ prefix. For
				// e2ei/11/p1/x/abc.jar the key is p1, bulkJarIdsMap maps abc to e2ei/11/p1/x/abc,
				// and bulkJarsMap maps p1 to abc, which grows to abc,def when def arrives for the
				// same key. No stream is opened, so bis stays null.
				key = key.substring(0,key.indexOf('/'));
				String value = name.substring(name.lastIndexOf("/")+1);
				value = value.substring(0,value.length() - ".jar".length() );
		
	
				bulkJarIdsMap.put(value, name.substring(0,name.length() - ".jar".length()) );	
				
				String oldValue = bulkJarsMap.get(key);
				if ( oldValue != null ) value = oldValue + ',' + value;
				bulkJarsMap.put(key, value);
    		}
    		else
    		{
	    		//take care of getting things copied into image
	        	String apacheUrlBase = formatURLBase(urlBase);
				// Jars and zipped modules live under different server paths; see formatJarFileName
				// and formatZipFileName.
				String newName = (jarFile ? formatJarFileName(name) : formatZipFileName(name));
				String newURL = apacheUrlBase + newName;
				
				// A cached jar copy opened above replaces the download.
				if ( bis == null )
				{
					CommonConnect cc = new CommonConnect( newURL , NetworkProxy.getActive() );
					try
					{
						bis = new BufferedInputStream( cc.getInputStream() );
					}
					catch(DSConnectException dsce)
					{
						lastException = cc.getLastException();
			        	throw new IOException(dsce.toString());
					}
		        	ds.setCurrentItem(name);
		        	ds.setRecordTheBytes(true);
				}
				
				InstallImageWriter iiw = DistMan.installerAccess.getInstallImageWriter();
				String entryName = (jarFile ? ipp.getNodeName(name) : serverBMPath);
				
				// When addToImage is false the bytes are still read but no image entry is opened;
				// readFileStream checks the same flag before writing.
				if ( addToImage )
				{
					iiw.putNextEntry(new ZipEntry(entryName));
					
					zipManager = new ZipManager(iiw, bis);
				}
    		}
    	}
    	else if (DistMan.installerAccess.isImageReaderInstall())
    	{
    		// Image-reader installs read the entry for the jar's node name or the module's comma
    		// key, unless a cached copy is already open.
    		String fileNode = (jarFile ? ipp.getNodeName(name) : serverBMPath);
    		
            if ( bis == null )
            {
            	bis = new BufferedInputStream( DistMan.installerAccess.getInstallImageReader().readEntry(fileNode) );
            }
    	}
    	else
    	{
    		//do client side delivery ...
    		if ( isBulkDownload )
    		{
    			//bulk download: collect the jar ids per key
    			
				String key = name.substring( "e2ei/11/".length() );
				// Same bookkeeping as in the image-writer branch above.
				key = key.substring(0,key.indexOf('/'));
				String value = name.substring(name.lastIndexOf("/")+1);
				value = value.substring(0,value.length() - ".jar".length() );
		
	
				bulkJarIdsMap.put(value, name.substring(0,name.length() - ".jar".length()) );	
				
				String oldValue = bulkJarsMap.get(key);
				if ( oldValue != null ) value = oldValue + ',' + value;
				bulkJarsMap.put(key, value);
    		}
    		else
    		{
	        	String apacheUrlBase = formatURLBase(urlBase);
				String newName = (jarFile ? formatJarFileName(name) : formatZipFileName(name));
				String newURL = apacheUrlBase + newName;
				
				if ( bis == null )
				{
					CommonConnect cc = new CommonConnect( newURL , NetworkProxy.getActive() );
					try
					{
						bis = new BufferedInputStream( cc.getInputStream() );
					}
					catch(DSConnectException dsce)
					{
						lastException = cc.getLastException();
			        	throw new IOException(dsce.toString());
					}
		        	ds.setCurrentItem(name);
		        	ds.setRecordTheBytes(true);
				}
    		}
    	}
    }
    
    public void openFileStream(String name)
    	throws IOException
    {
    	// Treats the name as a jar.
    	openFileStream(name, true);
    }
    
    public int readFileStream(byte [] buffer, int offset, int bufsize)
    	throws IOException
    {
        // Requires a stream opened by openFileStream; its bulk path and its cached-jar handover
        // leave bis null.
        int bytesRead = bis.read(buffer, offset, bufsize);

        // The digest covers only positive counts, so the end-of-stream -1 is not fed to it.
        if (sha256MD != null && bytesRead > 0) sha256MD.update(buffer, offset, bytesRead);
        
        if (bytesRead == -1)
        {
        	// At the end of the stream the image entry is closed, but only when the open call
        	// started one (image writer and addToImage).
        	if (DistMan.installerAccess.isImageWriterInstall() && addToImage)
        	{
        		InstallImageWriter iiw = DistMan.installerAccess.getInstallImageWriter();
        		iiw.closeEntry();
        	}
        	try {
                // Image-reader streams are left open and only dropped.
                if (DistMan.installerAccess.isImageReaderInstall() == false)
            		bis.close();
            } catch (IOException ioe) {
                DebugLog.println("DSC> close BufferedInputStream exception: " + ioe.toString());
            }
            bis = null;
        } else
        {
            ds.addBytes(bytesRead);
            // The progress count adds up the bytes of this item; openFileStream resets it to 0.
            streamInfo.streamCount += bytesRead;
        	if (DistMan.installerAccess.isImageWriterInstall() && addToImage)
        	{
        		InstallImageWriter iiw = DistMan.installerAccess.getInstallImageWriter();
        		// Image builds copy each chunk into the open image entry as it is read.
        		iiw.write(buffer, offset, bytesRead);
        	}
        }
         
        return bytesRead;
    }
	
    private void connectToDataServer()
        throws IOException, MalformedURLException, PatternSyntaxException, DSConnectException
    {
        // The reply counts as a protocol-G server only if its first line starts with OK and
        // carries an a=user:pass field, which also replaces the static credentials.
        String [] response = testForProtocolG();
        
        String responseString = (response == null ? null : response[0]); //the first line from the ?G request
        if (responseString != null && responseString.regionMatches(0,"OK",0,2) && extractString(responseString, "a=") )
        {
            DebugLog.println("DSC> Talking to a protocol G server");
            gProtocolServer = true;
            return;
        }
        else
        {
	        // Otherwise an ERROR: n line is mapped: 8 gives a maintenance message built from the
	        // second reply line, and 6 an old-version message, with a link when the second line
	        // contains one. Unknown numbers, empty replies and other text end in a bad-response
	        // error whose wording depends on whether urlBase is a production server.
	        Pattern errorRE = Pattern.compile("ERROR:\\s+([0-9]+)");
	        ClientLog.println(new String [] {"DSC> ERROR ", responseString});
	        Matcher m1 = errorRE.matcher(responseString == null ? "" : responseString);
	        if (m1.find())
	        {
	            String errorNo = m1.group(1);
	            ClientLog.println(new String [] {"DSC> ERROR ", errorNo});
	            connectionState = INITIAL;
	            if (errorNo.equals("8"))
	            {
	                // message is in the next line
	                throw new DSConnectException(generateMaintenanceMessage(null, (response[1] == null? "" : response[1])));
	            }
	            else if (errorNo.equals("6"))
	            {
	                // old version: the second line of the response may hold a link
	                if (response[1] != null && response[1].indexOf("http") != -1)
	                {
	                    // The link runs from the first occurrence of http to the end of the second
	                    // line.
	                    int sUrl = response[1].indexOf("http");
	                    String url = response[1].substring(sUrl);
	                    String message = DistManUtils.msg(
	                        DistMan.installerAccess.getClientResourceBundle(),
	                        "DSConnect.oldVersion2", "<a href=\"" + url +"\">" + url + "</a>");
	                    throw new DSConnectException(message);
	                } else {
	                    throw new DSConnectException(
	                        DistManUtils.msg(
	                            DistMan.installerAccess.getClientResourceBundle(),
	                            "DSConnect.oldVersion"));
	                }
	            }
	        }
	        // any other response is bogus
	        String rbKey = "DSConnect.badResponseFromServerLocal";
	        if (CommonConnect.isProductionServer(urlBase))
	        {
	            rbKey = "DSConnect.badResponseFromServerProduction";
	        }
	        // Progress data is reset so the user interface shows no partial item after the
	        // failure.
	        streamInfo.zipEntry   = null;
	        streamInfo.streamSize = 0;
	        streamInfo.streamCount= 0;
	        
	        throw new DSConnectException(
	            DistManUtils.msg(
	                DistMan.installerAccess.getClientResourceBundle(),
	                rbKey, responseString));
        }
    }
    
    private void messageDialogSDC(String msgType, String msgText)
    {
        DebugLog.println("DSC> " + msgType + ":" + msgText);
        // The text is URL-decoded as UTF-8, with the raw text as fallback. MSG_ERROR is fatal:
        // after DistManDialog.warningMessage, Cleanup.exit(-1) is called; any other type only
        // shows the warning.
        String msgTextDecoded = "";
        try {
            msgTextDecoded = URLDecoder.decode(msgText,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            DebugLog.println("DSC> exception decoding msgText: " + e.toString());
            msgTextDecoded = msgText;
        }
        if (msgType.equals("MSG_ERROR")) {
            // fatal error message
    		DistManDialog.warningMessage(DistMan.installerAccess.getPanel(), msgTextDecoded);
    		Cleanup.exit(-1);
        } else {
            DistManDialog.warningMessage(DistMan.installerAccess.getPanel(), msgTextDecoded);
        }
    }
    
    public void logSession(Object [] log)
    {
        DebugLog.println("DSC> logSession -- G protocol server");
        // Every session report uses the protocol-G format.
        logGProtocolSession(log);
    }
    
    public void initialConnect()
        throws BadUserPassException, DSConnectException
    {
        try
        {
            // I/O and regex failures are wrapped as DSConnectException, and the original is kept
            // for getLastException.
            connectToDataServer();
        }
        catch (IOException ioe)
        {
            Cleanup.printStackTrace(ioe, "DSC> ");
        	lastException = ioe;
            throw new DSConnectException(ioe.toString());
        }
        catch (PatternSyntaxException pse)
        {
        	lastException = pse;
            Cleanup.printStackTrace(pse, "DSC> ");
            throw new DSConnectException(pse.toString());
        }

    }
    
    public int getConnectState()
    {
        return connectionState;
    }
    
    public void resetConnectState(int newConnectionState)
    {
        // Only lowers the state: from AUTHENTICATED (2), reset(1) gives 1, while reset(2) at state
        // 1 leaves 1.
        if (connectionState > newConnectionState)
        {
            connectionState = newConnectionState;
        }
    }
    
    public InputStream getZipURLStream(String urlString)
        throws IOException, MalformedURLException
    {	
    	DebugLog.println("DSC> getZipURLStream url=" + urlString);
        // A DSConnectException from the connection is rethrown as IOException; the connection's
        // own last exception is kept for getLastException.
        CommonConnect cc = new CommonConnect( urlString, NetworkProxy.getActive() );
        
        try {
        	return cc.getInputStream();
        } catch (DSConnectException dsce) {
			lastException = cc.getLastException();
        	throw new IOException(dsce.toString());
        }
    }
    
    public InputStream getURLStream(String urlString)
            throws IOException, MalformedURLException
    {    
        // Same behaviour as getZipURLStream, without the log line.
        CommonConnect cc = new CommonConnect( urlString, NetworkProxy.getActive() );
    
		try {
			return cc.getInputStream();
		} catch (DSConnectException dsce) {
			lastException = cc.getLastException();
			throw new IOException(dsce.toString());
		}
    }
    
    public boolean isProductionServer()
    {
        return CommonConnect.isProductionServer(getURLBase());
    }
    
    public boolean isSSL()
    {
        String urlBase = getURLBase();
        if (urlBase == null) return false;
        
        // The check is case-sensitive, so only a lower-case https: prefix counts.
        return urlBase.startsWith("https:");
    }
    
    public String encodePassword(String password)
    {
        StringBuffer retVal = new StringBuffer();
        // A null password, an empty one or one that cannot be turned into UTF-8 gives null.
        if (password == null) return null;
        int sessionMask = 0;
        DebugLog.println("DSC> integer max value: " + Integer.MAX_VALUE);
        
        String subStr = authPass; 
        // The last nine characters are used because nine digits always fit in an int: 999999999 is
        // below Integer.MAX_VALUE. authPass must therefore end in digits for parseInt to succeed.
        if (subStr.length() > 9)
            subStr = subStr.substring(subStr.length() - 9);
        
        sessionMask = Integer.parseInt(subStr);
        // Only the low byte is kept: 300 & 0xFF gives 44, or 0x2C.
        sessionMask &= 0x000000FF;
        byte [] bytes;
        try {
            bytes = password.getBytes("UTF-8");
        } catch (UnsupportedEncodingException uee) {
            DebugLog.println(0,"DSC> UTF-8 encoding is not supported on this platform?" + uee.getMessage());
            return null;
        }
        if (bytes == null || bytes.length == 0) return null;
        
        // Each UTF-8 byte is XORed with the mask and written as two upper-case hex digits: with
        // mask 0x2C, the letter a (0x61) becomes 0x4D, so the password a encodes as 4D.
        for (int i=0; i<bytes.length; i++)
        {
            int intValue = Byte.valueOf(bytes[i]).intValue();
            
            intValue &= 0x000000FF;
            
            int encodedValue = intValue ^ sessionMask;
            String encodedString = Integer.toHexString(encodedValue).toUpperCase();
            if (encodedString.length() == 1) encodedString = "0" + encodedString;
 
            retVal = retVal.append(encodedString);
        }
        DebugLog.println("DSC> PW> password encoded");
        return retVal.toString();
    }
    
    class MyAuthenticator extends Authenticator
    {
        protected PasswordAuthentication getPasswordAuthentication()
        {
            // Reads the statics at each challenge, so values later set by extractString are used
            // without reinstalling the authenticator.
            return new PasswordAuthentication(authUser, authPass.toCharArray());
        }
    }

    public void addChangeListener(ChangeListener listener)
    {
        // A listener that is already registered is not added twice.
        if (!changeListeners.contains(listener))
        {
            changeListeners.add(listener);
        }
    }
    
    public void removeChangeListener(ChangeListener listener)
    {
        changeListeners.remove(listener);
    }
    
    protected void updateListeners()
    {
        // Each listener gets its own ChangeEvent with this object as source; readInstallPropsBytes
        // and processPropBody call this after each chunk or line.
        Enumeration e = changeListeners.elements();
        while(e.hasMoreElements())
        {
            ChangeListener cL = (ChangeListener)e.nextElement();
            cL.stateChanged(new ChangeEvent(this));
        }
    }
    
    public boolean isProtocolGSupported() { return gProtocolServer; }
    
    protected String [] testForProtocolG()
        throws IOException, MalformedURLException, PatternSyntaxException, DSConnectException
    {
        Locale locale=DistMan.installerAccess.getLocale();
        if (locale == null) locale = Locale.getDefault();
        if (locale == null) locale = new Locale("en","US");

        DebugLog.println("DSC> test for protocol-G");
        
        // Posts the locale and build number with Basic authentication and returns the first two
        // reply lines, trimmed, or null for an empty reply. The locale is sent in Locale.toString
        // form such as en_US, unlike the hyphenated localeString used by initInstallProps.
        String urlString = urlBase + "?G";
        CommonConnect cc = new CommonConnect(urlString, NetworkProxy.getActive() );
        
        cc.setHeader("Authorization", "Basic " + java.util.Base64.getEncoder().encodeToString((username.toLowerCase() + ":" + password).getBytes()));
        cc.doPOST("locale="+locale+"&buildNo="+buildNo, false);
        String [] result = new String[2];
        BufferedReader br = new BufferedReader(new InputStreamReader(cc.getInputStream()));
        String line = null;
    	try
    	{   
	        line = br.readLine();
	        DebugLog.println("DSC> (3) line from server: " + line);
	        result[0] = line;
	        line = br.readLine();
            // we may have this 2nd line in the case of errors
	        DebugLog.println("DSC> (3) second line from server: " + line);
	        result[1] = line;
        
	        // The connection is closed before the reader, and the reader is closed in finally even
	        // if reading fails.
	        cc.close();
        }
        finally
        {
        	br.close();
        }
        
        if (result[0] == null)
        {
            DebugLog.println("DSC> line from server is NULL!");
            return null;
        }
        
        result[0] = result[0].trim();
        // The second line is often missing, so only a non-null value is trimmed.
        if (result[1] != null) result[1] = result[1].trim();
        
        DebugLog.println("DSC> string 1 from server: " + result[0]);
        DebugLog.println("DSC> string 2 from server: " + result[1]);
        return result;
    }
    
    private boolean extractString(String responseString, String key)
    {
        // Scans the comma-separated fields of a reply line for the requested key and returns true
        // at the first field it handles.
        StringTokenizer st = new StringTokenizer(responseString, ",");
		String param = null;
		while ( st.hasMoreTokens())
		{
			param = st.nextToken();
			
			if ( key.equals("a=") && param.startsWith(key) )
			{
				try {
				
	    			// Word characters are required on both sides of the colon: OK,a=u1:p2 sets
	    			// authUser u1 and authPass p2 for every instance.
	    			Pattern authRE = Pattern.compile("a=(\\w+):(\\w+)");
		    		Matcher m = authRE.matcher(param);
		    		if (m.find())
		    		{
	                    authUser = m.group(1);
	                    authPass = m.group(2);
		    		    DebugLog.println("DSC> authUser=" + authUser);
		    		    return true;
		    		}
		    	} catch (PatternSyntaxException ree) {
		            DebugLog.println("DSC> exception parsing 'a' field: " + ree.toString());
	    		}
			}
		    
			if (key.equals("msg=") && param.startsWith(key))
			{
			    String msgType = "";
			    String msgText = "";
				try {
	    			// The type runs up to the first colon and the rest is the text, which
	    			// messageDialogSDC may treat as fatal.
	    			Pattern authRE = Pattern.compile("msg=([^:]+):(.+)");
		    		Matcher m = authRE.matcher(param);
		    		if (m.find())
		    		{
		                msgType = m.group(1);
		                msgText = m.group(2);
		    		    DebugLog.println("DSC> msgType:MsgText=" + msgType + ":" + msgText);
		    		    messageDialogSDC(msgType, msgText);
		    		    return true;
		    		}
		    	} catch (PatternSyntaxException ree) {
		            DebugLog.println("DSC> exception parsing 'msg' field: " + ree.toString());
	    		}
			}
		}
		return false;   
    }
    
    private void logGProtocolSession(Object [] log)
    {
        // Sends a session report to urlBase?F with username, platform, encryption level, start and
        // stop times, byte total, whether any fix was selected, and the log. I/O and connection
        // failures are only logged.
        if (log == null)
        {
            DebugLog.println("DSC> problem, null log to send to server -- ignoring");
            return;
        }

        try {
	        // generate the log
	        StringBuffer logBuffer = new StringBuffer();
	        
	        for (int i=0; i<log.length; i++)
	        {
	            // Each element must be a String. Existing vertical bars become spaces so that a
	            // bar can separate lines: elements x|y and z give x y|z.
	            String logLine = (String)log[i];
	            // replace vbars in logLine, they separate the lines
	            logLine = logLine.replace('|',' ');
	
	            if (i == 0) logBuffer.append(logLine);
	            else logBuffer.append("|" + logLine);
	        }
	        
	        // generate the POST data
	        StringBuffer dataBuffer = new StringBuffer();
	        
	        // username
	        dataBuffer.append("&str1=").append(this.username);
	        
	        // platform
	        dataBuffer.append("&platform=");
	        // Platform priority: the explicit image platform, then OSInfo's string, then
	        // DistManUtils.pkgString.
	        if (imagePlatform != null) dataBuffer.append(imagePlatform);
	        else
	        {
	            OSInfo osi = new OSInfo();
	            String osInfo = osi.getPlatformInfoString();
	            if (osInfo == null) dataBuffer.append(DistManUtils.pkgString());
	            else dataBuffer.append(osInfo);
	        }
	        
	        // include encryption level
	        String encryption = DistMan.installerAccess.getEncryptionLevel();
	        dataBuffer.append("&encryption=").append(encryption);
	        
	        // add startTime and stopTime
	        long startMillis = ds.getStartMillis();
	        dataBuffer.append("&startMillis=").append(String.valueOf(startMillis));
	        long stopMillis  = ds.getStopMillis();
	        // -1 means the download has not stopped yet, so the current time is sent.
	        if (stopMillis == -1) stopMillis = (new Date()).getTime();
	        dataBuffer.append("&stopMillis=").append(String.valueOf(stopMillis));

	        long bytesDownloaded = ds.getTotalBytes();
	        dataBuffer.append("&downloadBytes=").append(String.valueOf(bytesDownloaded));

	        // add isFixInstalled
	        boolean isFixInstalled = false;
	        IFixTree fixTree = DistMan.installerAccess.getFixTree();
	        if (fixTree != null)
	        {
	            // true when any fix is selected in the fix tree; false when there is no tree.
	            isFixInstalled = (fixTree.getAllSelectedFixes().size() > 0);
	        }
	        dataBuffer.append("&isFixInstalled=").append(isFixInstalled);
	        
	        // add log string
	        dataBuffer.append("&log=").append(logBuffer);
	        
	        CommonConnect cc = new CommonConnect(urlBase + "?F", NetworkProxy.getActive() );
	        cc.setHeader("Authorization", "Basic " + java.util.Base64.getEncoder().encodeToString((username.toLowerCase() + ":" + password).getBytes()));
	        cc.doPOST(dataBuffer.toString());
	        
	        
	        BufferedReader br = new BufferedReader(new InputStreamReader(cc.getInputStream()));
	        String line = null;
	        while ((line = br.readLine()) != null)
	        {
	            DebugLog.println("DSC> logGProtocolSession server response: " + line);
	        }
	        br.close();
	        return;
	        
        } catch (IOException ioe) {
            DebugLog.println("DSC> IO Exception in logGProtocolSessions: " + ioe);
        } catch (DSConnectException dsce) {
            DebugLog.println("DSC> DSConnectException in logGProtocolSessions: " + dsce);
        }
        
    }
    
    public Exception getLastError()
    {
        return lastError;
    }
    
    public File getLastErrorFile()
    {
        // Filled in lazily from the current ZipManager when no error file was recorded yet.
        if (lastErrorFile == null && zipManager != null)
        {
            lastErrorFile = zipManager.getLastErrorFile();
        }
        return lastErrorFile;
    }
    
    public void setLastErrorFile(File file)
    {
        lastErrorFile = file;
    }
    
    private BufferedInputStream cachedBM(String name, String serverBMPath) throws FileNotFoundException
    {
    	
        // Needs ici from initCachedImages, and ipp already loaded by the caller; without a
        // compressed_size property no lookup is made.
        if (ici == null) return null;
        
        String bmPath = name;
        if (bmPath.endsWith(".zip")) bmPath = bmPath.substring(0,bmPath.length()-4);

        String bmSize = ipp.getProp(bmPath, "compressed_size");
        
        DebugLog.println("DSC> ici not null, look for path " + serverBMPath +
            " with size " + bmSize);
        
        if (bmSize == null) return null;

        File bmFile = ici.getBM(serverBMPath, bmSize);
        if (bmFile != null)
        {
            ClientLog.println(new String [] { "DSC> ICI BM cache ", serverBMPath, " from ICI file ", bmFile.getAbsolutePath()});
            // A hit also sets bis and deleteFile, so the cached file is deleted at the next
            // closeOpenConnects, with deleteOnExit and the installer's delete registry as backups.
            bis = new BufferedInputStream(new FileInputStream(bmFile));
            deleteFile = bmFile;
            bmFile.deleteOnExit();
            DistMan.installerAccess.registerDeleteFile(bmFile);
            
            return bis;
        }

        return null;
    }
    
    public void setDownloadTargetFile(File downloadTargetFile)
    {
        this.downloadTargetFile = downloadTargetFile;
    }
    
    public File getDownloadTargetFile()
    {
        return this.downloadTargetFile;
    }
    
    public void setAddToImage(boolean addToImage)
    {
        this.addToImage = addToImage;
    }

    public boolean getAddToImage()
    {
        return this.addToImage;
    }

    // set expected item size based on a string
    public void setCurrentItemSize(String sizeString)
    {
        // Null or unparsable text sets 0; surrounding blanks are trimmed, so " 2048 " sets 2048.
        if (sizeString == null)
        {
            setCurrentItemSize(0);
            return;
        }
        try {
            Long l = Long.valueOf(sizeString.trim());
            setCurrentItemSize(l.longValue());
        } catch (NumberFormatException nfe) {
            setCurrentItemSize(0);
        }
    }
    
    // set current item for additional download stats
    public void setCurrentItemSize(long size)
    {
        // Does nothing when there is no statistics object.
        if (ds != null) ds.setCurrentItemSize(size);
    }
        
    public long getCurrentItemSize()
    {
        if (ds != null) return ds.getCurrentItemSize();
        else return 0;
    }
    
    public Exception getLastException()
    {
    	return lastException;
    }
    
    // returns the content length of the connection, or else the entry size
    // from the install image reader
    public long getContentLength(CommonConnect cc, String entryName)
    {
        // An open connection's length takes priority; otherwise the image reader's entry size is
        // used, and 0 when there is no reader or the lookup failed.
        if (cc != null) return cc.getContentLength();
        
        InstallImageReader iir = DistMan.installerAccess.getInstallImageReader();
        if (iir != null)
        {
            try {
                return iir.getImageEntrySize(entryName);
            } catch (IOException ioe) {
                ClientLog.warning("DSC> getContentLength: IOException on ", entryName, ": ", ioe.toString());
            }
        }
        ClientLog.warning("DSC> getContentLength: returning size 0 for installImage entry ", entryName);
        return 0;
    }
    
    static String getAuthUser() throws IllegalAccessException {    
         return authUser;  
    }    
    /**
     * Although these are instance methods, the setters change the shared statics, so they affect
     * every instance and the authenticator.
     */
    protected void setAuthUser(String val) throws IllegalAccessException {    
        authUser = val;
    }    
        
    static String getAuthPass() throws IllegalAccessException {    
        return authPass;  
    }    
    protected void setAuthPass(String val) throws IllegalAccessException {    
        authPass = val;
    }    
    
    // alternate constructor; the boolean only distinguishes the signature
    protected DSConnect(boolean dummy)
    {
        addToImage = true;
        connectionState = INITIAL;
        sessionID = null;
        username = null;
        password = null;
        DebugLog.println("DSC> Init URLConnectionReader");
        bis = null;
        zipManager = null;
        // As in the main constructor, this resets the shared credentials for all instances.
        authUser = "install";
        authPass = "AUTH_PASS_PLACEHOLDER";
        ClientLog.println("DSC> alt DSConnect constructor");
        // Logs the current call stack so the use of this constructor can be traced.
        Cleanup.printStackTrace("DSC> ");
        socksProxy = null;
        httpProxy = null;
        streamInfo = new DSConnectStreamInfo();
        streamInfo.zipEntry = null;
        streamInfo.streamSize = 0;
        streamInfo.streamCount = 0;
        streamInfo.connectionState = connectionState;
        changeListeners = new Vector();
        fileVersionHash = new Hashtable();

        // fetch buildNo and locale
        buildNo = (String)DistMan.installerAccess.getInstallVar("distman/install/buildNo");
        Locale la = DistMan.installerAccess.getLocale();
        if (la == null) la = Locale.getDefault();
        if (la == null) la = new Locale("en","US");
        String language = la.getLanguage();
        String country = la.getCountry();
        localeString = language + (!country.equals("")?"-"+country:"");

        // not known to be a protocol G server until connected
        gProtocolServer = false;
        
        tfu = DistMan.installerAccess.getTempFilesUtils();

        // Unlike the main constructor, this reuses existing statistics and installs no default
        // Authenticator.
        ds = DistMan.installerAccess.getDownloadStats();
        if (ds == null)
        {
            ds = new DownloadStats();
            DistMan.installerAccess.setDownloadStats(ds);
        }

		this.bulkJarsMap = new HashMap<String, String>();
		this.bulkJarIdsMap = new HashMap<String, String>();
    }
    
    private void appendPrevInstallProps(StringBuffer dataBuf)
    {
        // Tells the server which earlier install.prop copies exist. Up to eight of the newest
        // matching temp files are searched, and the ones kept are sent as md5_size pairs joined by
        // commas, such as <md5a>_1200,<md5b>_980. The list is kept for findTempPropFile.
        prevPropsList = tfu.searchNewestTempFiles("^install\\.prop$", 8);
        if (prevPropsList == null) return;
        
        boolean firstEntry = true;
        
        dataBuf.append("&prevInstallProp=");
        
        Iterator i = prevPropsList.iterator();
        while (i.hasNext())
        {
            File propFile = (File)i.next();
            
            // Files in the current temp directory, missing or empty files, and files whose MD5
            // cannot be computed are skipped; if all are skipped, the parameter is sent empty.
            if (propFile.getParentFile().equals(tfu.getTempFilesDir())) continue;
            if (!propFile.exists() || propFile.length() == 0) continue;
            
            String md5 = null;
            try {
                md5 = DistManUtils.calcMD5(propFile);
            } catch (IOException ioe) {
                // md5 remains null
            }
            if (md5 == null) continue;
            
            if (!firstEntry) dataBuf.append(",");
            
            dataBuf.append(md5);
            dataBuf.append("_");
            dataBuf.append(Long.toString(propFile.length()));
                
            firstEntry = false;
        }
    }

    private File processPropFile(File propFile)
        throws IOException, BadUserPassException, DSConnectException
    {
        // Reads header lines until the first body line. Every line is checked for server errors
        // first. OK,a= lines refresh the credentials, size= lines set the progress total, blank
        // lines are skipped, and cachedProducts= lines may swap in a cached copy.
        BufferedReader br = new BufferedReader(new FileReader(propFile));
        boolean inHeader  = true;
        String line = null;
        while (inHeader)
        {
            line = br.readLine();
            ClientLog.println("DSC> read in prop file line: " + line);
            if (line == null)
            {
                ClientLog.println("DSC> Warning, readline on install.prop returns null");
                // A file made only of header lines is returned unchanged.
                return propFile;
            }
            checkForError(br, line);
            if (line.startsWith("OK,a="))
            {
                ClientLog.println("DSC> processing OK response");
                extractString(line,"a=");
                continue;
            }
            if (line.startsWith("size="))
            {
            	line=line.substring(5);
            	line=line.trim();
           		ClientLog.println(new String [] {"SDC> size is ", line});
   
                try {
                    // A non-numeric hint is ignored and the previous total kept.
                    streamInfo.streamSize = Integer.parseInt(line);
                    ClientLog.println(new String [] {"DSC> SIZE hint is=", line});
                }
                catch (NumberFormatException nfe)
                {
	       			ClientLog.println(new String [] {"DSC> bogus size hint, ignore ",line});
                }
                continue;
            }
            if (line.equals(""))
            {
                ClientLog.println("DSC> empty line, skip");
                continue;
            }
            if (!line.startsWith("cachedProducts="))
            {
                ClientLog.println(new String [] {"DSC> hit first non header line:", line});
                inHeader = false;
                break;
            }
            // look for a cached file based on hash/size
            ClientLog.println(new String [] {"DSC> cachedProducts line: ", line});
            // The hash must be lower-case letters and digits, followed by an underscore and the
            // size in bytes.
            Pattern cacheRE = Pattern.compile("cachedProducts=([a-z0-9]+)_([0-9]+)");
            Matcher m = cacheRE.matcher(line);
            if (m.find())
            {
                String md5  = m.group(1);
                String size = m.group(2);
                File cachedFile = findTempPropFile(md5, size);
                // On a match the downloaded file is discarded and the cached copy is moved into
                // place as install.prop; getInstallProps detects the different file and deletes
                // the download.
                if (cachedFile != null)
                {
                    br.close();
                    propFile.delete();
                    ClientLog.println(new String [] {"DSC> IP: movefile from ", cachedFile.getAbsolutePath(), " to ", "install.prop"});
                    return tfu.moveFile(cachedFile, "install.prop");
                }
            }
        }

        // if we got to here, we need to output the remaining non-header lines
        // to a new file, delete the old file, and rename the new file
        File tempFile = appendFile(propFile, "2");
        ClientLog.println(new String [] {"DSC> IP: writing out processed output to ", tempFile.getAbsolutePath()});
        FileWriter fw = null;
        try {
            fw = new FileWriter(tempFile);
            
            // write out the current line
            fw.write(line);
            fw.write("\n");
            
            // now drain out the rest of the input
            while ((line = br.readLine()) != null)
            {
                fw.write(line);
                fw.write("\n");
            }
        } finally {
            DistManUtils.safeClose(br);
            br = null;
            DistManUtils.safeClose(fw);
            fw = null;
        }
        
        ClientLog.println(new String [] {"DSC> IP: delete ", propFile.getAbsolutePath()});
        //		delete
        propFile.delete();
        if (propFile.exists()) { ClientLog.println(new String [] {"DSC> IP: could not delete ", propFile.getAbsolutePath()}); }

        //		rename
        if (!tempFile.renameTo(propFile))
        {
            ClientLog.warning("DSC> could not rename ", tempFile.getAbsolutePath(), " to ", propFile.getAbsolutePath());
        } else {
            ClientLog.println(new String [] {"DSC> IP: rename ", tempFile.getAbsolutePath(), " to ", propFile.getAbsolutePath()});
            return propFile;
        }
        return tempFile;
    }
    
    private StringBuffer processPropBody(File propFile)
        throws IOException
    {
        ClientLog.println(new String [] {"DSC> IP: processPropBody, read ", propFile.getAbsolutePath()});
        // Returns the body text with \n line ends and reports progress per line.
        BufferedReader br = new BufferedReader(new FileReader(propFile));
        StringBuffer returnBuf = new StringBuffer();
        String line = null;
        try
        {
            while ( (line = br.readLine()) != null)
            {
                ClientLog.println(new String [] {"DSC> ", line});
                returnBuf.append(line);
                returnBuf.append("\n");
                // stream count is twice the length of the string buffer
                streamInfo.streamCount = 2 * returnBuf.length();
                // Counts characters of the line without its newline.
                ds.addBytes(line.length());
                updateListeners();
            }
        }
        finally
        {
        	DistManUtils.safeClose(br);
            br = null;
        }
        ClientLog.println("\n\n");
        return returnBuf;
    }
    
    private void checkForError(BufferedReader br, String line)
        throws BadUserPassException, DSConnectException, IOException
    {
        Pattern errorRE = null;
        try {
            errorRE = Pattern.compile("ERROR:\\s+([0-9]+)");
        } catch (PatternSyntaxException rese)
        {
            throw new DSConnectException(
                DistManUtils.msg(
                    DistMan.installerAccess.getClientResourceBundle(),
                    "DSConnect.fatalInternalError", rese.toString()));
        }
        Matcher m = errorRE.matcher(line);
        
        // Lines without ERROR: followed by digits pass; the match may sit anywhere in the line.
        if (!m.find()) return;
        
        String errorNo = m.group(1);
        ClientLog.warning("DSC> Got Error#", errorNo);
        // Mapping: 2 is bad user or password, 7 is no license, 6 is old version, 8 is maintenance
        // with times on the next line, and any other number is a fatal internal error.
        if (errorNo.equals("2"))
        {
            // bad user/pass
            throw new BadUserPassException(
                DistManUtils.msg(
                    DistMan.installerAccess.getClientResourceBundle(),
                    "DSConnect.badUserPassError",
                    username));
        }
        else if (errorNo.equals("7"))
        {
            // no current license
            throw new BadUserPassException(
                DistManUtils.msg(
                    DistMan.installerAccess.getClientResourceBundle(),
                    "DSConnect.noLicenseAgreeError"));
        }
        else if (errorNo.equals("6"))
        {
            // old version
            throw new DSConnectException(
                DistManUtils.msg(
                    DistMan.installerAccess.getClientResourceBundle(),
                    "DSConnect.oldVersion"));
        }
        else if (errorNo.equals("8"))
        {
            // read next line from BufferedReader
            throw new DSConnectException(generateMaintenanceMessage(br, null));
        }

        // unknown error
        throw new DSConnectException(
            DistManUtils.msg(
                DistMan.installerAccess.getClientResourceBundle(),
                "DSConnect.fatalInternalError", line));
    }
    
    private File appendFile(File baseFile, String appendString)
    {
        // Appends text to the whole path: install_prop2.tmp with 2 becomes install_prop2.tmp2 in
        // the same directory.
        StringBuffer sb = new StringBuffer(baseFile.getAbsolutePath());
        sb.append(appendString);
        return new File(sb.toString());
    }
    
    private void uncompressPropFile(File propFile)
        throws IOException
    {
        BufferedReader br = null;
        FileWriter     fw = null;
        File           outFile = null;
        ZipFile        zf = null;
        
        try {
            // Replaces a zipped install.prop with the text of its first entry, rewritten line by
            // line with \n endings.
            outFile = appendFile(propFile, "2"); 
            ClientLog.println(new String [] {"DSC> IP: uncompressing ", propFile.getAbsolutePath(), " into ", outFile.getAbsolutePath()});
            // Opens this.installPropFile, not propFile; getInstallProps passes the same file, and
            // other callers must do the same.
            zf = new ZipFile(this.installPropFile);
            Enumeration e = zf.entries();
            ZipEntry ze = (ZipEntry)e.nextElement();
            br = new BufferedReader(new InputStreamReader(zf.getInputStream(ze)));
            fw = new FileWriter(outFile);
            
            String line = null;
            while ((line = br.readLine()) != null)
            {
                fw.write(line);
                fw.write("\n");
            }
            
        } finally {
            if (br != null) br.close();
            if (fw != null) fw.close();
            if (zf != null) zf.close();
        }
        ClientLog.println(new String [] {"DSC> erase ", propFile.getAbsolutePath()});
        propFile.delete();
        if (propFile.exists()) ClientLog.warning("DSC> could not erase ", propFile.getAbsolutePath());
        if (!outFile.renameTo(propFile)) ClientLog.warning("DSC> could not rename ", outFile.getAbsolutePath(), " to ", propFile.getAbsolutePath());
        else ClientLog.println(new String [] {"DSC> IP: renamed ", outFile.getAbsolutePath(), " into ", propFile.getAbsolutePath()});
    }
    
    private File findTempPropFile(String md5, String size)
    {
        ClientLog.println(new String [] {"DSC> looking for file with md5 sig of ", md5, " and size of ", size});
        
        // The list comes from appendPrevInstallProps, so nothing can match unless that ran during
        // initInstallProps.
        if (this.prevPropsList == null)
        {
            ClientLog.println("DSC> we don't have any install.prop files, return null");
            return null;
        }
        
        long targetSize = 0;
        try {
            // An unparsable size stays 0.
            targetSize = Long.parseLong(size);
        } catch (NumberFormatException nfe) {
            // targetSize remains 0
        }
        
        Iterator i = prevPropsList.iterator();
        while (i.hasNext())
        {
            File file = (File)i.next();
            if (!file.exists())
            {
            	ClientLog.println(new String [] {"DSC> file ", file.getAbsolutePath(), " no longer exists, skip"});
                continue;
            }
            long fileSize = file.length();
            ClientLog.println(new String [] {"DSC> looking at file ", file.getAbsolutePath(), " with size ", Long.toString(fileSize)});
            // Size is compared first because it is cheap; the MD5 is computed only for files of
            // the same length.
            if (fileSize != targetSize) continue;
            String fileMD5 = null;
            try {
                fileMD5 = DistManUtils.calcMD5(file);
            } catch (IOException ioe) {
                // fileMD5 remains null
            }
            if (fileMD5 != null && fileMD5.equals(md5))
            {
                ClientLog.println(new String [] {"DSC> findTempPropFile found match: ", file.getAbsolutePath()});
                return file;
            }
        }
        ClientLog.println("DSC> findTempPropFile: could not find match!");
        return null;
    }

    public void setImageCacheJars(boolean imageCacheJars)
    {
        this.imageCacheJars = imageCacheJars;
    }
    
    public boolean getImageCacheJars()
    {
        return this.imageCacheJars;
    }

    public void setImageCacheJar(File cacheJar)
    {
        this.imageCacheJar = cacheJar;
    }
    
    public File getImageCacheJar()
    {
        return this.imageCacheJar;
    }
    
    private String generateMaintenanceMessage(BufferedReader br, String maintLine)
    	throws IOException
    {
        // read the next line if not given, it holds the outage times
        if (maintLine == null) maintLine = br.readLine();
        // the line looks like:
        //   outageStartTime=%ld&outageStopTime=%ld&ok=0
        String [] splitLine = maintLine.split("&");
        // Outage times arrive in seconds and are stored in milliseconds; an unparsable value
        // leaves 0.
        long startTime = 0L;
        long stopTime = 0L;
        for (int i=0; i<splitLine.length; i++)
        {
            // parse everything here
            String decodeString = "";
            try {
                decodeString = URLDecoder.decode(splitLine[i],"UTF-8");
            } catch (UnsupportedEncodingException uee) {
                // skip this encoding attempt
            }
            ClientLog.println(new String [] {"DSC> decodeString: ", decodeString});
            String startTimeKey = "outageStartTime=";
            String stopTimeKey  = "outageStopTime=";
            
            if (decodeString.startsWith(startTimeKey))
            {
                String startTimeString = decodeString.substring(startTimeKey.length());
                try {
                    startTime = Long.parseLong(startTimeString) * 1000;
                } catch (NumberFormatException nfe) {
                    // startTime left unmodified ...
                }
            }
            if (decodeString.startsWith(stopTimeKey))
            {
                String stopTimeString = decodeString.substring(stopTimeKey.length());
                try {
                    stopTime = Long.parseLong(stopTimeString) * 1000;
                } catch (NumberFormatException nfe) {
                    // stopTime left unmodified
                }
            }
        }
        Date nowDate = new Date();
        long nowMillis = nowDate.getTime();
        
        // Whole minutes until the outage ends: a stop time 5400000 ms ahead gives 90, and a stop
        // time already past gives 0.
        long minutesLeft = (stopTime - nowMillis) / (1000 * 60);
        if (minutesLeft < 0) minutesLeft = 0;
        // print out using the FULL/FULL DateFormat
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.FULL,DateFormat.FULL);
        String startString = df.format(new Date(startTime));
        String stopString  = df.format(new Date(stopTime));

        // The message is built twice, once from the default bundle and once from the current one.
        // Different texts mean a translation exists, and it is used with dates formatted for the
        // current locale.
        ResourceBundle defaultBundle = DistMan.installerAccess.getClientResourceBundle(new Locale("",""));
        
        String defaultMsg = DistManUtils.msg(defaultBundle, "DSConnect.sandboxMaintenanceError", startString, stopString, Long.toString(minutesLeft));
        
        String localizedMsg = DistManUtils.msg(DistMan.installerAccess.getClientResourceBundle(), "DSConnect.sandboxMaintenanceError", startString, stopString, Long.toString(minutesLeft));
        
        // a localized message differs from the default one, so use it
        if (!defaultMsg.equals(localizedMsg))
        {
    	        ClientLog.println(new String [] {"DSC> messages ", defaultMsg, " and ", localizedMsg, " differ, so return the latter"});
    	        return localizedMsg;
        }
        
        // use DateFormat from Locale.US to generate the date rather than the messages date format
        ClientLog.println("DSC> Locale.US date/time format");
        // With no translation, the dates are formatted in Locale.US form so they fit the
        // untranslated text.
        df = DateFormat.getDateTimeInstance(DateFormat.FULL,DateFormat.FULL, Locale.US);
        startString = df.format(new Date(startTime));
        stopString  = df.format(new Date(stopTime));
        
        return DistManUtils.msg(DistMan.installerAccess.getClientResourceBundle(), "DSConnect.sandboxMaintenanceError", startString, stopString, Long.toString(minutesLeft));
    }
    
    public String getSHA256Checksum()
    {
    	if (sha256MD == null) return null;
    	
    	// digest() resets the MessageDigest, so a second call without further reads gives the hash
    	// of no data.
    	byte [] sha256Bytes = sha256MD.digest();
    	StringBuffer sb = new StringBuffer();
    	for (int i=0; i<sha256Bytes.length; i++)
    	{
    		// Each byte becomes two lower-case hex digits: 0x0A gives 0a.
    		String hex = Integer.toHexString(0xFF & sha256Bytes[i]);
    		if (hex.length() == 1) sb.append('0');
    		sb.append(hex);
    	}
    	ClientLog.println(new String [] {"DSC> SHA256 checksum is ", sb.toString()});
		return sb.toString();
    }

    private void applyTextExtensions(ZipManager zipManager, InstallerProductProps ipp, String name)
    {
    	// Does nothing when any argument is null, such as the null ZipManager of the raw-download
    	// case.
    	if (zipManager == null || ipp == null || name == null) return;
		
    	//extract the product out of the name
		String product = ipp.getParent(name, 1);
		
		// The product is the name's direct parent, and its textExtensions property, when present,
		// overrides the ZipManager default.
		String textOverride = ipp.getProp(product, "textExtensions");
		if (textOverride != null) zipManager.setProperty("textExtensions", textOverride);
    }
    
    public ZipManager getZipManager()
    {
    	return this.zipManager;
    }
    
    public void setBulkDownload( boolean isBulkDownload )
    {
    	this.isBulkDownload = isBulkDownload;
    }
    
    public Map<String, String> getBulkJarsMap()
    {
    	// Returns the live maps, so callers see later additions and clearBulkMaps empties them
    	// too.
    	return this.bulkJarsMap;
    }

    public Map<String, String> getBulkJarIdsMap()
    {
    	return this.bulkJarIdsMap;
    }

    public void clearBulkMaps()
    {
    	this.bulkJarsMap.clear();
    	this.bulkJarIdsMap.clear();
    }
    
    //For Aquarius: the URL base up to "cgi-bin"
    public String getAquariusServerURL()
    {
    	// Everything before cgi-bin, including the slash before it; urlBase must contain cgi-bin,
    	// or substring throws.
    	return getURLBase().substring(0,getURLBase().indexOf("cgi-bin"));
    }
    
    //For Aquarius: the host of the URL base
    public String getAquariusServer()
    {
    	String hostname = null;
    	URL url = null;
    	String urlBaseLocal = getURLBase();
        try
		{
			// Returns null, after logging, when urlBase is not a valid URL.
			url = new URL(urlBaseLocal);
			hostname = url.getHost();
		}
		catch (MalformedURLException e)
		{
			DebugLog.printStackTrace(DebugLog.SEVERITY_ERROR, e);
		}
		
        return hostname;
    }
    
    //For Aquarius
    public String getAquariusDataserveSandbox()
    {
    	// For a base ending in cgi-bin/dataserve_s1.cgi this gives dataserve_s1: the text after
    	// cgi-bin/ up to the last four characters.
    	return getURLBase().substring(getURLBase().indexOf("cgi-bin")+"cgi-bin/".length(),getURLBase().length() - ".cgi".length());
    }
    
    //For Aquarius
    public String getAquariusSandbox()
    {
    	// Drops the first nine characters, the length of dataserve, so dataserve_s1 gives _s1.
    	return getAquariusDataserveSandbox().substring("dataserve".length());
    }
    
}
