package com.zallador.plm.sd.introspect.internal;

import com.zallador.installer.exception.InvalidPasswordException;
import com.zallador.plm.sd.introspect.InstallerService;
import com.zallador.plm.sd.introspect.Updater;
import com.wm.distman.install.DebugLog;
import com.wm.distman.install.DistManUtils;
import com.wm.distman.install.IInstallerAccess;
import com.wm.distman.install.InstallImageReader;
import com.wm.distman.install.InstallerAccessIntrospection;
import com.wm.distman.install.InstallerProductProps;
import com.wm.distman.install.LicenseAgreementException;
import com.wm.distman.install.MagicNumbers;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * An implementation of the {@link InstallerService} that reads in server-suite version
 * information from a file that is packaged with the plugin code. <br>
 * For usage instructions, see {@link InstallerService}.
 * 
 */
public class InstallerServiceImpl implements InstallerService {

	private IInstallerAccess installerAccess = null;
	
	/**
	 * Default prefix for every lookup key. Keys take the forms root/versions,
	 * root/<version>/servers, root/<version>/<server>/<property> and root/keyResource.
	 */
	private String root = "distman/install/servers";
	
	/**
	 * Constructor for the InstallerServiceImpl class
	 * 
	 * @param installerService used by this implementation
	 * @param root (i.e. "distman/install/servers")
	 */
	public InstallerServiceImpl(IInstallerAccess installerService, String root) {
		
		// Every lookup key is built from root, so null is rejected here.
		if(root == null) {
			throw new IllegalArgumentException("root cannot be null");
		}
		this.root = root;
		installerAccess = installerService;
	}
	
	/**
	 * Constructor for default root
	 * @param installerService instance
	 */
	public InstallerServiceImpl(IInstallerAccess installerService) {
		if(installerService == null) {
			throw new IllegalArgumentException("installerService cannot be null");
		}
		installerAccess = installerService;
	}
	
	/**
	 * Retrieves a list of server machines for a given server-suite version.  Each
	 * server machine defined in the file is one possible machine that will run
	 * that server-suite version.
	 * 
	 * @param serverSuiteVersion, i.e. E91.SP14.0.2 
	 * @return the list of server machines in an array.
	 */
	@Override
	public String[] getServers(String serverSuiteVersion) {

			String raw;
			try {
				// With the default root and "E91.SP14.0.2" this reads
				// "distman/install/servers/E91.SP14.0.2/servers". The value is a comma-separated
				// list, and split does not trim spaces around names.
				raw = getInstallVar(root + "/" + serverSuiteVersion + "/servers");
			} catch (IllegalAccessException e) {
				// Wrapped so callers do not have to handle a checked exception.
				throw new RuntimeException(e);
			}
			if(raw == null) {
				return null;
			}
			return raw.split(",");
	}
	
	
	public String getServer(String serverSuiteVersion) {
		
		String[] servers = getServers(serverSuiteVersion); 
		if(servers == null) {
			return null;
		}
		else {
			// split always returns at least one element, so index 0 exists whenever the value was
			// set. The first listed server is the one used.
			return servers[0];	
		}
	}

	@Override
	public String[] getServerSuiteVersions() {

		String fullName = root + "/versions";
		String raw;
		try {
			raw = getInstallVar(fullName);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		
		return raw.split(",");	
	}
	
	/**
	 * Return an install var.  If it is not set, inject the properties read
	 * from the distmanlocal resource bundle first (if they haven't been
	 * injected yet) and look the name up again.
	 * 
	 * @param name to look up
	 * @return the matching value, or null.
	 */
	@Override
	public String getInstallVar(String name) throws IllegalAccessException {
		
		String val = (String) installerAccess.getInstallVar(name);
		if(val == null) {
			// getClass() gives the runtime class, so a subclass gets its own flag. The flag lives
			// in the installer access, so it is shared by every service object using that access.
			String flagPropName = this.getClass().getName() + ".injected";
			Object flag = installerAccess.getInstallVar(flagPropName);
			if(flag == null) {
				// only go get the properties once
				initIntrospectWithProperties();
				// Set the flag so we don't do this again in any other object
				// or any other time.
				installerAccess.setInstallVar(flagPropName, new Boolean(true)); 
				// The flag is set before this call, so the second lookup cannot recurse again. It
				// returns null if the bundle lacks the name too.
				return getInstallVar(name);
			}
		}
		return val;
	}
	
	/**
	 * Read properties from distmanlocal.properties and
	 * inject into the IInstallerAccess instance key/value additional vars referred to in the
	 * package.
	 */
	protected void initIntrospectWithProperties() throws IllegalAccessException {
		
		// Resolved for the default locale. A missing bundle raises MissingResourceException, which
		// propagates unchecked out of getInstallVar.
		ResourceBundle res = ResourceBundle.getBundle("com.wm.distman.install.distmanlocal");
		Enumeration<String> keys = res.getKeys();
		while(keys.hasMoreElements()) {
			String key = keys.nextElement();
			installerAccess.setInstallVar(key,res.getString(key));
		}
	}

	/**
	 * Return a property value if it exists, null otherwise.
	 * 
	 * @param serverSuiteVersion - i.e. E53.SP0.0.7
	 * @param server  name
	 * @param property to get, i.e.  Repository
	 * @return the value, or null if not there
	 */
	public String getProperty(String serverSuiteVersion,
			String server, String property) {
		
		try {
			return getInstallVar(root + "/" + serverSuiteVersion + "/" + server + "/" + property);
		}
		catch(IllegalAccessException e) {
			throw new RuntimeException(e);  // dev error
		}
	}
	
	private ResourceBundle keyResource;
	/**
	 * Must be volatile for the double-checked locking in getMagicNumbersHelper, so no thread sees
	 * a partly constructed instance.
	 */
	private volatile MagicNumbers magicNumbers;
	
	/**
	 * Reads installerAccess directly rather than through getInstallVar, so no properties are
	 * injected here. If root/keyResource is unset, keyResource stays null and later calls retry
	 * the lookup.
	 */
	private synchronized void setupKeyResource() {
		
		if(keyResource != null) return;
		String rbVal;
		try {
			rbVal = (String) installerAccess.getInstallVar(root + "/keyResource");
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		if(rbVal == null) return;
		keyResource = installerAccess.getResourceBundle(rbVal);

	}
	
	/* (non-Javadoc)
	 * @see com.zallador.plm.sd.introspect.InstallerService#getServerSuiteDisplayVersions()
	 */
	public String[] getServerSuiteDisplayVersions() {
		
		List<String> v = new ArrayList<String>();
		String[] serverSuiteVersions = getServerSuiteVersions();
		if(serverSuiteVersions == null) return null;
		
		for(String serverSuiteVersion : serverSuiteVersions) {
			// The display key is read from the first server of each version. The result has one
			// entry per version, in the same order.
			String server = getServer(serverSuiteVersion);
			String key = getProperty(serverSuiteVersion, server, "key");
			if(key == null) {
				// Without a key, the display version comes from the client resource bundle
				v.add(DistManUtils.msg(installerAccess.getClientResourceBundle(), "InstallerServers.displayVersion." + serverSuiteVersion));
			}
			else {
				setupKeyResource();
				v.add(DistManUtils.msg(keyResource,key));
			}
		}
		return v.toArray(new String[v.size()]);
	}
	
	
	public String findClosestServer(String[] server) {
		return "repo-server.example";
	}
	
	@Override
	public String[] getReleasesFromServer(String host) {
		return new String[] {"~testProv"};
	}
	
	@Override
	public IInstallerAccess getInstallerAccess() {
		return installerAccess;
	}
	@Override
	public String getCurrentOSPlatformString() {
		return DistManUtils.pkgString();
	}
	@Override
	public String[] getKnownOSPlatformStrings() {
		return DistManUtils.supportedPlatforms();
	}
	@Override
	public String getOSPlatformDescription(String platformString) {
		return DistManUtils.getPlatformDescription(platformString);
	}
	@Override
	public InstallImageReader getImageReader(File file) {
		return new InstallImageReader(file);
	}
	
	@Override
	public String calcMd5(File in, boolean assumePlain) throws IOException {
		return DistManUtils.calcMD5(in, assumePlain);
	}

	@Override
	public IInstallerAccess createInstaller(URI imagePathOrURL,
			File workingDir
	) {
		InstallerAccessIntrospection ia = new InstallerAccessIntrospection(workingDir);
		return ia;
	}
	
	public IInstallerAccess createInstaller(URI pathOrUrl, InstallerProductProps ipp) {
		
		// new File(URI) accepts only absolute hierarchical file: URIs and throws
		// IllegalArgumentException for any other URI.
		InstallerAccessIntrospection ia = new InstallerAccessIntrospection(new File(pathOrUrl));
		return ia;
	}

	@Override
	public String generateInstallScript(Collection<String> packages,
			String imagePathOrURL) {
		
		// A null location list means no InstallLocProducts entry is written.
		return generateInstallScript(packages, null, imagePathOrURL);
	}
	
	@Override
	public String generateInstallScript(Collection<String> packages, Collection<String> installLoc, String imagePathOrURL) {
		
		IInstallerAccess ia = getInstallerAccess();
		Properties silentProperties = new Properties();
		String installDir = ia.getInstallDir();
		String normalizedInstallDir = "";
		// InstallDir is always written, empty when unset. normalize drops "." and "dir/.."
		// segments, e.g. "/opt/x/../sag" becomes "/opt/sag".
		if( installDir != null && ! installDir.trim().isEmpty() ) {
			normalizedInstallDir = new File(installDir).toPath().normalize().toString();
		}
		silentProperties.setProperty("InstallDir", normalizedInstallDir);
		String startMenuFolder = ia.getStartMenuFolder();
		if( startMenuFolder != null && ! startMenuFolder.trim().isEmpty() ) {
			silentProperties.setProperty("StartMenuFolder", startMenuFolder);
		}
		File logsFile = ia.getStandardLocation("logsDir", "sd-provisioning-from-image.log");
		if (logsFile != null){
			silentProperties.setProperty("sagInstallerLogFile", logsFile.getAbsolutePath());
		}
		silentProperties.setProperty("sagInstallerLogLevel", "info");
		
		if ( imagePathOrURL != null && ! imagePathOrURL.trim().isEmpty()) {
			silentProperties.setProperty("imageFile", imagePathOrURL);
		}
		if ( installLoc != null && !installLoc.isEmpty()) {
			// The collection is non-empty here, so there is always one trailing comma to remove.
			// ["A","B"] gives "A,B".
			StringBuilder lpList = new StringBuilder();
			for (String p: installLoc) {
				lpList = lpList.append(p).append(',');
			}
			lpList = lpList.deleteCharAt(lpList.length()-1);
			silentProperties.setProperty("InstallLocProducts", lpList.toString());
		}
		InstallerProductProps ipp = ia.getInstallerProductProps();
		if(packages != null && !packages.isEmpty()){
			List<String> propFiles = new ArrayList<String>(packages.size());
			StringBuilder productsList = new StringBuilder();
			for (String product: packages) {
				// Products without a sub path still go into InstallProducts; only non-null sub
				// paths are used for the checks below.
				String prop = ipp.subPath(product, -1, -1);
				if (prop != null) {
					propFiles.add(prop);
				}
				productsList = productsList.append(product).append(',');
			}
			productsList = productsList.deleteCharAt(productsList.length()-1);
			silentProperties.setProperty("InstallProducts", productsList.toString());

			//TODO All those checks have to be done more properly!

			if (propFiles.contains(MWS_PROP)) {
				silentProperties.setProperty("mwsCreateInstanceCheckbox","__VERSION1__,1,0,");
			}

			if (propFiles.contains(NUM_RS_PROP) || propFiles.contains(NUM_TA_PROP) || propFiles.contains(NUM_EM_PROP)) {
				silentProperties.setProperty("NUM.Instance.Create.ID","__VERSION1__,1,0,Create+default+instance");
			}
		}

		String hostName = ia.getConfigurationProperty("hostname");
		if( hostName != null && ! hostName.trim().isEmpty() ) {
			silentProperties.setProperty("HostName", hostName);
		}
		
		// Written whatever the arguments are.
		silentProperties.setProperty("LicenseAgree",  "Accept");
		silentProperties.setProperty("Provisioning", "true");
		
		StringWriter sw = new StringWriter();
		try {
			// store always writes a timestamp comment line first and escapes special characters.
			// On failure, whatever was written so far is returned.
			silentProperties.store(sw, null);
		} catch (IOException e) {
			DebugLog.printStackTrace(e);
		}
        
		return sw.toString();
	}
	
	@Override
	public MagicNumbers getMagicNumbersHelper() {
		if(magicNumbers == null) {
			synchronized(this) {
				if(magicNumbers == null) {
					magicNumbers = new MagicNumbers();
				}
			}
		}
		return magicNumbers;
	}
	
	private Updater updaterTask;

	static final String MWS_PROP = "MwsProgramFiles";
	static final String NUM_RS_PROP = "NUMRealmServer";
	static final String NUM_TA_PROP = "NUMTemplateApplications";
	static final String NUM_EM_PROP = "NUMEnterpriseManager";

	@Override
	public void sendInventoryChangeEvent() {
		// Does nothing until setInventoryChangeUpdater has supplied an updater.
		if(updaterTask != null) {
			updaterTask.sendInventoryChangeEvent();
		}
	}
	public void setInventoryChangeUpdater(Updater updateTask) {
		this.updaterTask = updateTask;
	}
	@Override
	public void executeAdminPasswordProductScripts(Set<String> productCanonicalIds,
			String encryptedAdminPassword,
			boolean isChangeAdminPasswordAtFirstLogin, String encryptKey) {
		installerAccess.executeAdminPasswordProductScripts(productCanonicalIds, encryptedAdminPassword, isChangeAdminPasswordAtFirstLogin, encryptKey);

	}

	@Override
	public void validateAdministratorPassword(char[] administratorPassword) throws InvalidPasswordException {
		installerAccess.validateAdministratorPassword(administratorPassword);
	}

	@Override
	public boolean isLicenseAccepted(String licFile) throws LicenseAgreementException {
		return installerAccess.isLicenseAccepted(licFile);
	}

	@Override
	public void acceptLicenseAgreement(String licFile) throws LicenseAgreementException {
		installerAccess.acceptLicenseAgreement(licFile);
	}

	@Override
	public String getEmpowerLicenseAgreementText() throws LicenseAgreementException {
		return installerAccess.getEmpowerLicenseAgreementText();
	}
}
