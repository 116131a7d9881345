/*
 * Connects an installer to a data server through HTTP POST requests that carry a Basic
 * Authorization header, fetches the install.prop properties and streams product files, or reads
 * them from an install image instead. initialConnect runs the protocol G handshake, which may
 * replace the default auth credentials. initInstallProps2 then opens the install.prop source,
 * readInstallPropsBytes spools it chunk by chunk into a temp file until EOF, and getInstallProps
 * parses the header and returns the property text. File transfers follow the same pattern:
 * openFileStream picks a source (image cache, image reader or server URL), and readFileStream is
 * called until it returns -1, copying bytes into the image writer when one is active. The buffer,
 * the streams and the streamInfo counters are shared across these calls, so each pair must run in
 * that order.
 */
package com.wm.distman.install;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.Base64;
import java.util.Enumeration;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.event.ChangeListener;

/**
 * Class to maintain connection to data server
 */

public class DSConnect2 extends DSConnect implements IDSConnect {
	
	/**
	 * Values for connectionState: the constructor sets INITIAL, an error response during the
	 * handshake resets it to INITIAL, and getInstallProps sets AUTHENTICATED after parsing
	 * succeeds.
	 */
	public static final int INITIAL = 0;
	public static final int GOT_SESSIONID = 1;
	public static final int AUTHENTICATED = 2;
    
    /**
     * Connection kinds; getConnectState reports HTTP_CONNECTION whatever the state.
     */
    public static final int HTTP_CONNECTION = 0;
    public static final int LOCAL_CONNECTION = 1;
    public static final int HTTPS_CONNECTION = 2;
    
	private int connectionState;
	/**
	 * Progress data for the current stream: streamSize is the expected total and streamCount is
	 * the progress so far; both are reset when a new stream is opened.
	 */
	private DSConnectStreamInfo streamInfo;
	IInstallerAccess installerService;
	/**
	 * Current file stream; readFileStream sets it to null at EOF, so openFileStream must run again
	 * before the next read.
	 */
	private BufferedInputStream bis;
	/**
	 * Selects how encodePassword derives its XOR mask: authPass digits when null, a hex tail for
	 * "s1" ids, otherwise the id parsed as a decimal.
	 */
	private String sessionID;	
	private String username;
	private String password;
	private String urlBase;
	private Exception lastException;
	/**
	 * Default credentials for the Authorization header when no username is set; a handshake reply
	 * containing "a=user:pass" overwrites both.
	 */
	private String authUser;
	private String authPass;
	private String buildNo;
	private boolean gProtocolServer;
	/**
	 * install.prop spool state: the temp file, its writer and the source stream are created by
	 * initInstallProps2 and cleared by getInstallProps.
	 */
	private File installPropFile;
	private FileOutputStream installPropFOS;
	private InputStream installPropBIS;
	private boolean installPropCompressed;
	private File downloadTargetFile;
	private FileOutputStream downloadTargetFOS;
	/**
	 * Allocated lazily at 16384 bytes and reused for every readInstallPropsBytes chunk.
	 */
	private byte[] buffer;
	private NetworkProxy socksProxy;
	private NetworkProxy httpProxy;
	private String localeString;
	/**
	 * When set, replaces the platform string that DistManUtils.pkgString() would otherwise send
	 * with the install.prop request.
	 */
	protected String imagePlatform = null;
	private DownloadStats ds;
	/**
	 * When non-null, openFileStream looks up large versioned jars here before using the network or
	 * the image.
	 */
	private InstallerCacheImages ici;
	private File deleteFile;
	/**
	 * When false, image-writer installs neither create an entry nor copy bytes into it.
	 */
	private boolean addToImage = true;
  private ZipManager zipManager;
	

	public DSConnect2(IInstallerAccess installerService) {
		super();
		this.installerService = installerService;
		this.connectionState = DSConnect2.INITIAL;
		this.sessionID = null;
		this.username = null;
		this.password = null;
		this.authUser = "install";
		this.authPass = "AUTH_PASS_PLACEHOLDER";
		this.socksProxy = null;
		this.httpProxy = null;
		this.streamInfo = new DSConnectStreamInfo();
		streamInfo.zipEntry=null;
		streamInfo.streamSize=0;
		streamInfo.streamCount=0;
		streamInfo.connectionState=connectionState;
		// the buildNo is passed to the data server with each request
		try {
		  // buildNo is read once here; an IllegalAccessException is rethrown unchecked, so
		  // construction fails.
		  buildNo = (String) installerService.getInstallVar("distman/install/buildNo");
	  } catch (IllegalAccessException iae) {
	    throw new RuntimeException(iae);
	  }
		Locale locale = installerService.getLocale();
		if (locale == null) {locale = Locale.getDefault();}
		if (locale == null) {locale = new Locale("en","US");}
		String language = locale.getLanguage();
		String country = locale.getCountry();
		// Produces for example "en-US", or just "fr" when the locale has no country.
		this.localeString = language + (country.equals("") ? "" : "-" + country);
		gProtocolServer = false;
		ds = new DownloadStats();
	}


	// Opens the install.prop stream, either from the install image or from the data server.
	// Returns null when reading from the install image.
	public ICommonConnect initInstallProps2()
		throws IOException, BadUserPassException, DSConnectException {
		
		
		// Resets progress so that a repeated call starts counting from zero.
		streamInfo.streamCount=0;
		streamInfo.zipEntry=null;
		installPropCompressed=false;
        
		if (buffer==null) {
            buffer = new byte[16384];
	    }
		
		// The spool file is registered for deletion both at JVM exit and with the installer
		// service, and getInstallProps also deletes it after parsing.
		installPropFile = File.createTempFile("install_prop",".txt");
		installPropFile.deleteOnExit();
		installerService.registerDeleteFile(installPropFile);
		installPropFOS = new FileOutputStream(installPropFile);

    // Image-reader installs read the entry straight from the image and return null;
    // installPropCompressed stays false, so getInstallProps reads the spooled file as plain text.
    if (installerService.isImageReaderInstall()) {
      InstallImageReader iir = installerService.getInstallImageReader();
      long size = iir.getImageEntrySize("install.prop");
      streamInfo.streamSize = (int) size;
      installPropBIS = new BufferedInputStream(iir.readEntry("install.prop"));
      return null;
    }
    
    ICommonConnect retval;
    String dataString;
   
		// A null password yields a null encoding, which the concatenation below sends as the text
		// "null".
		String encodedPassword = encodePassword(password);	
		String platform = imagePlatform==null?DistManUtils.pkgString():imagePlatform;
		String encryption = installerService.getEncryptionLevel();
    
		
		    // Use username if set, otherwise authUser
        String usrStr = username != null ? username : authUser;
                   
			  // construct POST data
			  dataString = "locale=" + localeString
					+ "&buildNo=" + buildNo
                    + "&str1=" + String.valueOf(usrStr).toLowerCase()
                    + "&str2=" + encodedPassword
					+ "&platform=" + platform
					+ "&encryption=" + encryption
					+ "&file=" + "install.prop"
					+ "&compressProp=true";
			  // The POST goes to the same "?G" endpoint as the handshake; str1 is the lower-cased
			  // user and str2 is the XOR-hex password, while the header below carries the raw
			  // password.
			  CommonConnect2 cc = new CommonConnect2(installerService, urlBase + "?G", NetworkProxy.getActive());
           // Builds the Basic credentials as "user:password", with the user lower-cased, then
           // Base64-encodes the platform-default bytes of that string.
           String creds = usrStr.toLowerCase() + ":" + password; 
           String encodedCreds = Base64.getEncoder().encodeToString(creds.getBytes());
           cc.setHeader("Authorization", "Basic " + encodedCreds);
			  cc.doPOST(dataString);
			  installPropBIS = new BufferedInputStream(cc.getInputStream());
			  retval = cc;
        ds.setCurrentItem("install.prop");
		    // Turns on byte recording so that readInstallPropsBytes chunks count toward the
		    // install.prop item in the download statistics.
		    ds.setRecordTheBytes(true);
     
    String contentEncoding = cc.getContentType();
		
		// A reported length of 0 is replaced by a 2000000-byte estimate, so progress meters have a
		// non-zero total; a "size=" header line can replace it later.
		streamInfo.streamSize = cc.getContentLength();
		if (streamInfo.streamSize == 0) {
			// no length reported, use a default size estimate
			streamInfo.streamSize = 2000000;
		}
		// An octet-stream reply marks the spool as a zip archive, and getInstallProps then opens
		// it with ZipFile instead of reading it as text.
		if (contentEncoding.equals("application/octet-stream")) {
			installPropCompressed = true;
		}
        return retval;
        
	}

	
	/**
	 * Obscures the password as uppercase hex, two digits per ASCII byte, each byte XORed with the
	 * low byte of a mask taken from sessionID or authPass; null or empty input returns null.
	 */
	@Override
	public String encodePassword(String password) {
		
		StringBuffer retVal = new StringBuffer();
		
		if (password == null) {
			return null;
		}
		
		int sessionMask=0;
		if (sessionID==null) {
			// no session id, derive the mask from authPass
			DebugLog.println("DSC> integer max value: " + Integer.MAX_VALUE);
			String subStr = authPass;
			// keep at most nine digits so the value fits in an int
			if (subStr.length()>9) {
				// Keeping the last nine digits caps the value at 999999999, below
				// Integer.MAX_VALUE (2147483647); a 12-digit string therefore loses its first
				// three digits.
				subStr = subStr.substring(subStr.length()-9);
			}
			sessionMask = Integer.parseInt(subStr);
			
		} else if (sessionID.startsWith("s1")) {
            // For "s1" ids, the last four characters are read as hex; an id ending in "01ff" gives
            // 511, whose low byte after the masking below is 0xff.
            sessionMask = Integer.parseInt(sessionID.substring(sessionID.length()-4),16);
        } else {
			// Any other id must be a decimal integer; otherwise NumberFormatException propagates
			// to the caller.
			sessionMask = Integer.parseInt(sessionID);
		}

		// only the low byte of the mask is used
		sessionMask &= 0xff;
		
		
		// Get the ASCII bytes of the password
		byte[] bytes;
		try {
			// String.getBytes replaces characters that are not ASCII with '?', so such passwords
			// encode a different byte.
			bytes = password.getBytes("ASCII");
		} catch (UnsupportedEncodingException uee) {
			return null;
		}
		// An empty password also returns null instead of an empty string.
		if (bytes == null || bytes.length == 0) {
			return null;
		}
		
				
		// Example with mask 0x0F: "ab" is 0x61 0x62, XOR gives 0x6E 0x6D, and the result is
		// "6E6D".
		for (int i = 0; i < bytes.length; i++) {
			Byte by = Byte.valueOf(bytes[i]);
			int intValue = by.intValue();
			// Masking undoes sign extension: byte 0x80 is -128 as an int and becomes 128 here.
			intValue &= 0xff;
			intValue = intValue ^ sessionMask;
			String encodedString = Integer.toHexString(intValue).toUpperCase();
			// Example: a byte of 0x05 with mask 0 gives "5", which is padded to "05" so every byte
			// takes exactly two characters.
			if (encodedString.length() == 1) {
				// always pad with a zero for a single digit hex value
				encodedString = "0" + encodedString;
			}
			retVal = retVal.append(encodedString);
		}
		
		return retVal.toString();
	}

    @Override
    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public void setPassword(String password) {
	    this.password = password;
    }

	@Override
	public void setURLBase(String urlBase) {
		this.urlBase = urlBase;
	}


	/**
	 * Both IOException and PatternSyntaxException are recorded in lastException and rethrown as
	 * DSConnectException, so callers handle only one failure type.
	 */
	@Override
	public void initialConnect() throws BadUserPassException, DSConnectException {
		try {
			connectToDataServer();
		} catch (IOException ioe) {
			Cleanup.printStackTrace(ioe, "DSC> ");
			lastException = ioe;
			throw new DSConnectException(ioe.toString());
		} catch (PatternSyntaxException pse) {
			lastException = pse;
			Cleanup.printStackTrace(pse, "DSC> ");
			throw new DSConnectException(pse.toString());
		}

	}


	// Extracts parameters of interest from a comma separated response such as the following:
	// OK,a=<username>:<password>,msg=warn:The package is busy,msg=info:Have a nice download
	// returns true if string was successfully extracted else returns false.
	private boolean extractString(String responseString, String key) {
		// Splitting on commas cuts any parameter text that itself contains a comma; a key other
		// than "a=" or "msg=" always yields false.
		StringTokenizer st = new StringTokenizer(responseString,",");
		while (st.hasMoreTokens()) {
			String param = st.nextToken();
			if (key.equals("a=") && param.startsWith(key)) {
				// extract authentication information
				try {
					// Both user and password must be word characters only; for example
					// "a=install:x9" sets authUser to "install" and authPass to "x9".
					Pattern authRE = Pattern.compile("a=(\\w+):(\\w+)");
					Matcher m = authRE.matcher(param);
					if (m.find()) {
						authUser = m.group(1);
						authPass = m.group(2);
						return true;
					}
				} catch (PatternSyntaxException pse) {}
			}
			if (key.equals("msg=") && param.startsWith(key)) {
				String msgType="";
				String msgText="";
				try {
					// The type runs up to the first colon and the text is the rest; the first
					// well-formed msg parameter makes the method return true.
					Pattern authRE = Pattern.compile("msg=([^:]+):(.+)");
					Matcher m = authRE.matcher(param);
					if (m.find()) {
						msgType = m.group(1);
						msgText = m.group(2);
						return true;
					}
				} catch (PatternSyntaxException pse) {}								
			}
		}
		return false;
	}

	// Handshake with the data server using protocol G; an OK response carrying
	// authentication data marks the server as a G protocol server.
	private void connectToDataServer()
		throws
			IOException,
			MalformedURLException,
			PatternSyntaxException,
      DSConnectException {
		// Success requires a first line starting with "OK" that also carries a valid a= parameter;
		// an OK without one falls through to the error report below.
		String[] response = testForProtocolG();
		String responseString = response == null ? null : response[0];
		if (responseString != null
			&& responseString.regionMatches(0, "OK", 0, 2)
			&& extractString(responseString, "a=")) {
			gProtocolServer = true;
			return;
		}
		// Parse the error number out of an error response.
		Pattern errorRE = Pattern.compile("ERROR:\\s+([0-9]+)");
		// A missing response is matched as an empty string, so it skips the error-number check and
		// is reported as a bad response containing null.
		Matcher m1 = errorRE.matcher(responseString == null ? "" : responseString);
		if (m1.find()) {
			String errorNo = m1.group(1);
            this.connectionState = DSConnect2.INITIAL;
            // Look for old versions that are no longer allowed to connect to the server.
			if (errorNo.equals("6")) {  // old version error
                // Error 6 gets its own message; any other error number falls through to the
                // generic bad-response message.
                throw new DSConnectException(DistManUtils.msg(installerService.getClientResourceBundle(),"DSConnect.oldVersion"));
			}
		}

		// Report the unexpected response, with a message depending on the server type.
		String rbKey = "DSConnect.badResponseFromServerLocal";
		// The message key depends on whether urlBase is a production server, so the user sees a
		// message suited to the server type.
		if (CommonConnect.isProductionServer(urlBase)) {
			rbKey = "DSConnect.badResponseFromServerProduction";
		}

		// Progress is cleared before throwing, so no stale counts remain from an earlier stream.
		streamInfo.zipEntry=null;
		streamInfo.streamSize=0;
		streamInfo.streamCount=0;

		throw new DSConnectException(DistManUtils.msg(installerService.getClientResourceBundle(),rbKey,responseString));
    
	}
    
	/**
	 * Unlike localeString, the locale is sent here in Locale.toString form, for example "en_US".
	 */
	@Override
	protected String[] testForProtocolG()
		throws
			IOException,
			MalformedURLException,
			PatternSyntaxException,
			DSConnectException {
		Locale locale = installerService.getLocale();
		if (locale == null)
			locale = Locale.getDefault();
		if (locale == null)
			locale = new Locale("en", "US");
		// construct URL string
		String urlString = urlBase + "?G";
		CommonConnect2 cc = new CommonConnect2(installerService, urlString, NetworkProxy.getActive());
        String creds = (username != null ? username : authUser).toLowerCase() + ":" + password; 
        String encodedCreds = Base64.getEncoder().encodeToString(creds.getBytes());
        cc.setHeader("Authorization", "Basic " + encodedCreds);
		cc.doPOST("locale=" + locale + "&buildNo=" + buildNo);
		String[] result = new String[2];

		// Reads at most two lines; the connection is closed after a successful read, and the
		// reader is closed in every case.
		BufferedReader br = new BufferedReader(new InputStreamReader(cc.getInputStream()));
		String line = null;
		try {
			line = br.readLine();
			result[0] = line;
			line = br.readLine();
			result[1] = line;
			cc.close();
		} finally {
			br.close();
		}
		
		// An empty body returns null instead of an array; the second element stays null when the
		// body has only one line.
		if (result[0] == null) {return null;}
		result[0] = result[0].trim();
		
		if (result[1] != null) {
            result[1] = result[1].trim();
		}
		return result;
	}

	
	@Override
	public String getURLBase() {
		return this.urlBase;
	}


	@Override
	public void closeOpenConnects() {
	}
	@Override
	public String getImagePlatform() {
		return (imagePlatform);
	}
	/**
	 * A proxy that is not of HTTP type is ignored and leaves the previous proxy in place.
	 */
	@Override
	public void setHttpProxy(NetworkProxy proxy) {
		// null clears the proxy; otherwise only an HTTP proxy is accepted
		if (proxy == null) {
			httpProxy = null;
			return;
		}
		if (proxy != null && proxy.getType()==NetworkProxy.TYPE_HTTP) {
			httpProxy = proxy;
			proxy.setAsActive();
		}
	}

	@Override
	public void setSocksProxy(NetworkProxy proxy) {
		return;
	}

	@Override
	public int getConnectState() {
		return HTTP_CONNECTION;
	}

	@Override
	public void resetConnectState(int level) {
		return;
	}

	@Override
	public String getUsername() {
		return this.username;
	}


	@Override
	public String getPassword() {
		return this.password;
	}

	@Override
	public void addChangeListener(ChangeListener listener) {
		return;
	}

	/**
	 * Moves up to 16384 bytes from the install.prop source into the spool file; callers loop until
	 * the result is -1, then call getInstallProps. initInstallProps2 must run first so that the
	 * buffer and streams exist.
	 */
	@Override
	public int readInstallPropsBytes(CommonConnect cc) throws IOException {

		int bytesRead = installPropBIS.read(buffer,0,buffer.length);
		if (bytesRead>0) {
			installPropFOS.write(buffer,0,bytesRead);
		    ds.addBytes(bytesRead);
		} else {
			// EOF
            if (DistMan.installerAccess != null && !DistMan.installerAccess.isImageReaderInstall()) {
                ClientLog.println("DSC> inputStream close");
            }
			// At EOF the source is closed, but the spool writer stays open until getInstallProps
			// closes it.
			if (installPropBIS != null) {
				installPropBIS.close();
			}
		}
		return bytesRead;

	}

	@Override
	public String getInstallProps()
		throws IOException, BadUserPassException, DSConnectException {
		
		ds.setRecordTheBytes(false);
		
		// Closing the spool first ensures every written byte is in the file before it is reopened
		// for reading.
		installPropFOS.close();

		// Create a BufferedReader on the downloaded (possibly zipped) install.prop
		BufferedReader		br = null;
		
		if (!installPropCompressed) {
			br = new BufferedReader(new FileReader(installPropFile));
		} else {
			// Only the first entry of the archive is read.
			ZipFile zf = new ZipFile(installPropFile);
			Enumeration e = zf.entries();
			ZipEntry ze = (ZipEntry)e.nextElement();
			br = new BufferedReader(new InputStreamReader(zf.getInputStream(ze)));
		}
		StringBuffer returnBuf = new StringBuffer();
		try {
			String line;
			line = br.readLine();
			DebugLog.println("DSC> first line in prop file is " + line);
			// nothing to read, no properties
			if (line==null) {
				DebugLog.println("DSC> Warning, readline on install.prop returns null");
				return null;
			}
			
			try {
				// Error 2 (bad user or password) and error 7 (license not accepted) both raise
				// BadUserPassException; error 6 and every other number raise DSConnectException.
				Pattern errorRE = Pattern.compile("ERROR:\\s+([0-9]+)");
				Matcher m = errorRE.matcher(line);
				if (m.find()) {
					String errorNo = m.group(1);
					DebugLog.print("DSC> Got Error#" + errorNo);

					if (errorNo.equals("2")) {  // bad user password error
						throw new BadUserPassException(DistManUtils.msg(DistMan.installerAccess.getClientResourceBundle(),"DSConnect.badUserPassError",username));
					}
						
					if (errorNo.equals("7")) {  // license agreement not accepted
						throw new BadUserPassException(DistManUtils.msg(DistMan.installerAccess.getClientResourceBundle(),"DSConnect.noLicenseAgreeError"));
					}
					
					if (errorNo.equals("6")) {  // old version failure
                        throw new DSConnectException(DistManUtils.msg(DistMan.installerAccess.getClientResourceBundle(),"DSConnect.oldVersion"));
                    }
					
					throw new DSConnectException(DistManUtils.msg(DistMan.installerAccess.getClientResourceBundle(),"DSConnect.fatalInternalError",line));
				}
			} catch (PatternSyntaxException rese) {
				throw new DSConnectException(DistManUtils.msg(DistMan.installerAccess.getClientResourceBundle(),"DSConnect.fatalInternalError",rese.toString()));
			}

			// Header lines are consumed one by one: "OK,a=" lines refresh the credentials, "size="
			// lines set the progress total, and blank lines are skipped; the first other line is
			// kept as the first property line.
			boolean inHeader = true;
			// Skip the header lines until the top of the properties is reached.
			while (inHeader) {
				DebugLog.println("DSC> line from server: " + line);
				if (line.startsWith("OK,a=")) {
					DebugLog.println("DSC> processing OK response");
					extractString(line, "a=");  // extracts anything of interest
					line = br.readLine();
				} else if (line.startsWith("size=")) {
					// Expected size hint ex: size=1911991 (used for progress meters)
					line = line.substring(5);
					line = line.trim();
                DebugLog.println("SDC> size is " + line);
					try {
						// For example, "size=1911991" sets streamSize to 1911991, while an
						// unparsable value leaves the earlier estimate in place.
						streamInfo.streamSize = Integer.parseInt(line);
						DebugLog.println("DSC> SIZE hint is=" + streamInfo.streamSize);
					} catch (NumberFormatException nfe) {
						DebugLog.println("DSC> bogus size hint, ignore " + line);
					}
					line = br.readLine();
				} else if (line.equals("")) {
					DebugLog.println("DSC> empty line, skip");
					line = br.readLine();
				} else {
					// assume we are at the top of properties
					DebugLog.println("\n\nDSC> READING INSTALL PROPS\n\n");
					DebugLog.println("DSC> l1=" + line);
					returnBuf.append(line + "\n");
                    						inHeader = false;
				}
			}
			DebugLog.println("DSC> stringbuf len1: " + returnBuf.length());
			while ((line = br.readLine()) != null) {
				DebugLog.println("DSC> l2=" + line);
				returnBuf.append(line + "\n");
				// Progress is set to twice the number of characters collected so far, and the
				// download statistics grow by each line's length without its newline.
				streamInfo.streamCount = returnBuf.length()*2;
        ds.addBytes(line.length());
			}
			DebugLog.println("\n\n");
		} finally {
			br.close();
		}
		// After parsing, the spool is deleted and its fields are cleared, so reading the
		// properties again needs a new initInstallProps2 call.
		connectionState = AUTHENTICATED;
		if (!installPropFile.delete()) {
				DebugLog.println("DSC> Cannot delete file: " + installPropFile.getName()
					);
		}

		installPropBIS=null;
		installPropFOS=null;
        installPropFile=null;
		return returnBuf.toString();
		
	}

	@Override
	public void removeChangeListener(ChangeListener listener) {
		super.removeChangeListener(listener);
	}
	@Override
	public boolean isProductionServer() {
		return super.isProductionServer();
	}
	@Override
	public void openFileStream(String string) throws IOException {
		super.openFileStream(string);
	}
  
  @Override
  public void openFileStream(String name, boolean jarFile) throws IOException {
    // Resets progress and byte recording so that statistics from the previous file do not carry
    // over.
    closeOpenConnects();
	  streamInfo.streamSize=0;
	  streamInfo.streamCount=0;
	  streamInfo.zipEntry=null;

	  String serverBMPath = null;
    
	  ipp = installerService.getInstallerProductProps();

	  bis = null;
    ds.setCurrentItemSize(0);
    ds.setRecordTheBytes(false);

	  // Non-jar items are addressed by a comma-separated path; for example, a joined path "a/b/c"
	  // becomes "a,b,c".
	  if (!jarFile) {
	    // build the entry path from the parent path and the node name
		  serverBMPath = ipp.getParent(name, 3) + "/" + ipp.getNodeName(name);
		  // reverse the slashes for the data server.
		  serverBMPath = serverBMPath.replace('/',',');
	  } else {
      // The cache is used only for jars whose version has a build number and whose size parses to
      // more than 50000 bytes; a size of "40000", or an unparsable size (kept as -1), goes to the
      // network or the image instead.
      if (ici!=null) {
        // look into image directory to see if this jar exists, if it does, just
        // open the file stream from that vs from the net.
        DebugLog.println("DSC> ici not null, look for jar path " + name);
        ipp = installerService.getInstallerProductProps();
        if (ipp != null) {
          DebugLog.println("DSC> ipp not null, continue");
          String jarName = name;
          if (name.endsWith(".jar")) {
            jarName = name.substring(0,jarName.length()-4);
          }
          String jarVersion = ipp.getProp(jarName,"jar_version");
          DebugLog.println("DSC> jar version of " + jarName + " is: " + jarVersion);
          // a jar version without a build number is not taken from the cache
          if (jarVersion!=null) {
            int[] versionInfo = DistManUtils.extractVersionInfo(jarVersion);
            if (versionInfo[4]<=0) {
              DebugLog.println("DSC> jar version " + jarVersion + " has no build number, reject for possible image caching");
              jarVersion=null;
            }
          }
          String jarSize = ipp.getProp(jarName,"size");
          long jarSizeLong = -1;
          if (jarSize!=null) {
            try {
              jarSizeLong = Long.valueOf(jarSize).longValue();
            } catch (NumberFormatException nfe) {}
          }
          if (jarVersion!=null && jarSize!=null && jarSizeLong>50000) {
            // small jars are not looked up in the cache
            DebugLog.println("DSC> looking for version " + jarVersion + " with size " + jarSize);
            // A cached jar is opened directly and marked for deletion at exit and with the
            // installer.
            File jFile = ici.getJar(ipp.getNodeName(name),jarVersion, jarSize);
            if (jFile != null) {
              DebugLog.println("DSC> ICI cache " + name);
              bis = new BufferedInputStream(new FileInputStream(jFile));
              deleteFile = jFile;
              jFile.deleteOnExit();
              installerService.registerDeleteFile(jFile);
            }
          }
        }
      }
	  }

	  // when writing an install image, download from the server and add the entry to the image
      if (installerService.isImageWriterInstall()) {
        // When writing an image, the URL is always the formatted base plus the formatted name,
        // whereas the plain download branch below also accepts names that already start with
        // "http".
        String apacheUrlBase = formatURLBase(urlBase);
        String newName = jarFile?formatJarFileName(name):formatZipFileName(name);
        String newURL = apacheUrlBase + newName;
        if (bis == null) {
          CommonConnect2 cc = new CommonConnect2(installerService, newURL, NetworkProxy.getActive());
          try {
            bis = new BufferedInputStream(cc.getInputStream());
          } catch (DSConnectException dsce) {
            lastException = cc.getLastException();
            throw new IOException(dsce.toString());
          }
          ds.setCurrentItem(name);
          ds.setRecordTheBytes(true);
	    }

        InstallImageWriter iiw = installerService.getInstallImageWriter();
        String entryName = jarFile?ipp.getNodeName(name):serverBMPath;
        // Each transferred item becomes one image entry; readFileStream writes the bytes into it
        // and closes it at EOF.
        if (addToImage) {
          iiw.putNextEntry(new ZipEntry(entryName));
          zipManager = new ZipManager(iiw, bis);
        }

      }
      else if (installerService.isImageReaderInstall()) {
        // read the entry from the install image
        String fileName;
        // Image entries are named by node name for jars and by the comma path for other items,
        // matching the names the writer branch uses.
        fileName = jarFile?ipp.getNodeName(name):serverBMPath;
        // If we were able to open up a cached file, we have that bis.
        if (bis == null) {
          bis = new BufferedInputStream(installerService.getInstallImageReader().readEntry(fileName));
        }
      } 
      else {
        // download from the server
			String apacheUrlBase = formatURLBase(urlBase);
			String newName = jarFile?formatJarFileName(name):formatZipFileName(name);
			String newURL = newName;
			// A name that is already a full URL is used as it is.
			if (!newURL.startsWith("http")) {
				newURL = apacheUrlBase + newName;
			}
			// If we were able to open up a cached file, we have that bis.
          if (bis == null) {
            CommonConnect2 cc = new CommonConnect2(installerService, newURL, NetworkProxy.getActive());
            try {
              bis = new BufferedInputStream(cc.getInputStream());
            } catch (DSConnectException dsce) {
              lastException = cc.getLastException();
              throw new IOException(dsce.toString());
            }
            ds.setCurrentItem(name);
            ds.setRecordTheBytes(true);
          }
      }
  }

	@Override
	public DSConnectStreamInfo getDSConnectStreamInfo() {
		return super.getDSConnectStreamInfo();
	}

	@Override
	public void setCurrentItemSize(String prop) {
		super.setCurrentItemSize(prop);
	}

	@Override
	public int readFileStream(byte[] buf, int offset, int bufsize)
		throws IOException {
		// At -1 this closes the image entry and releases the stream, except that in reader
		// installs the stream is not closed; otherwise bytes are counted and copied into the open
		// image entry.
		int bytesRead = bis.read(buf,offset,bufsize);
		if (bytesRead==-1) {
			// EOF
      if (installerService.isImageWriterInstall() && addToImage) {     
        InstallImageWriter iiw = installerService.getInstallImageWriter();
        iiw.closeEntry();
      }
			try {
				if (!installerService.isImageReaderInstall()) {
					bis.close();
				}
			} catch (IOException ioe) {
				DebugLog.println("DSC> close BufferedInputStream exception: " + ioe.toString());
			}
			bis = null;
		} else {
		  ds.addBytes(bytesRead);
			streamInfo.streamCount += bytesRead;
			if (installerService.isImageWriterInstall() && addToImage) {
        InstallImageWriter iiw = installerService.getInstallImageWriter();
        iiw.write(buf,offset,bytesRead);
			}
		}
		return bytesRead;
		
	}
	@Override
	public Exception getLastException() {
		return lastException;
	}

	@Override
	public void setImagePlatform(String imagePlatform) {
		this.imagePlatform=imagePlatform;
		return;
	}

	@Override
	public void initCachedImages() {
		super.initCachedImages();
	}
	@Override
	public void setAddToImage(boolean b) {
		// A local copy is kept because openFileStream and readFileStream test this field.
		super.setAddToImage(b);
		addToImage = b;
	}
	@Override
	public boolean getAddToImage() {
		return super.getAddToImage();
	}

  @Override
  public CommonConnect initInstallProps() throws IOException, BadUserPassException, DSConnectException {
    // In image-reader installs initInstallProps2 returns null, and that null is returned here.
    return (CommonConnect) initInstallProps2();
  }


  /**
   * Uses the length from the connection when one is given; otherwise it takes the image entry
   * size, and it falls back to 0 with a warning when there is no reader or the lookup throws
   * IOException.
   */
  @Override
  public long getContentLength(CommonConnect cc, String entryName) {
    // Get the value from the cc passed in, or try to read the entry to get a size for it.
    if (cc != null){
      return cc.getContentLength();
    }
    InstallImageReader iir = installerService.getInstallImageReader();
    if (iir != null) {
      try {
        return iir.getImageEntrySize(entryName);
      } catch (IOException ioe) {
        ClientLog.warning("DSC> getContentLength: IOException on ", entryName, ": ", ioe.toString());        
      }
    }
    ClientLog.warning("DSC> getContentLength: returning size 0 for installImage entry ", entryName);
    return 0;
  }
  
}
