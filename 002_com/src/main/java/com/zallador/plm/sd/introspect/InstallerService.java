package com.zallador.plm.sd.introspect;

import com.zallador.installer.exception.InvalidPasswordException;
import com.wm.distman.install.IInstallerAccess;
import com.wm.distman.install.InstallImageReader;
import com.wm.distman.install.LicenseAgreementException;
import com.wm.distman.install.MagicNumbers;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.Collection;
import java.util.Set;

/**
 * The Introspection Server Bundle API to query Installed Assets and Installer Settings
 * 
 */
public interface InstallerService {
	
	/**
	 * service unique name for registry
	 */
	public static final String SERVICE_NAME = InstallerService.class.getName();

    // Information methods 

	String[] getServerSuiteVersions();
    
	String[] getServers(String suite);
    
	String[] getReleasesFromServer(String server);
    
	String getCurrentOSPlatformString();

	String[] getKnownOSPlatformStrings();
    
	String getOSPlatformDescription(String platform);
	
	/**
	 * Takes a local file, unlike createInstaller, which takes a URI.
	 */
	InstallImageReader getImageReader(File file);

	/**
	 * Activator also registers an IInstallerAccess service of its own next to this one.
	 */
	IInstallerAccess getInstallerAccess();

	String getInstallVar(String varname) throws IllegalAccessException;
	
	String calcMd5(File file, boolean readFileIfExists) throws IOException;
	
	// Installer Objects methods - to be used in the Installer context

    /**
     * Create an an Installer Object of type IInstallerAccess for the provided image URI (SDC/Server) and Software AG Runtime Installation Target directory
     * @param imageURI
     * 		URI pointing to a Software AG Runtime (OSGI File Repository) or a reference to an SDC server catalog that contains at least one SDC Software AG Runtime Release 
     * @param installTarget
     * 		File pointing to the Software AG Runtime directory in which the assets are or will be installed
     * @return
     * 		The Installer object
     */
    IInstallerAccess createInstaller(URI imageURI, File installTarget);
    
	/**
	 * Generate an install script for a given set of product ids.
	 * 
	 * @param products
	 * @param targetRoot
	 * @return
	 */
	String generateInstallScript(Collection<String> products, String targetRoot);

	/**
	 * Generate an install script for a given set of product ids and feature ids.
	 * 
	 * @param products
	 * @param features
	 * @param targetRoot
	 * @return
	 */
	String generateInstallScript(Collection<String> products, Collection<String> features, String targetRoot);

	MagicNumbers getMagicNumbersHelper();

	/**
	 * forces the Introspection Service to post an event to EventAdmin indicating
	 * that the inventory has changed (for example, on product install or uninstall)
	 */
	void sendInventoryChangeEvent();

	/**
	 * Execute the provided suite administrator password update/validation/authorization product scripts for the given set of provided installed products. 
	 * @param products
	 * 		set of specified products's script
	 * @param action
	 * 		the script action to execute
	 * @param adminPassword
	 * 		the administrator password
	 * @param quiet
	 * 		if true, does not show any ui window (silent mode)
	 */
	void executeAdminPasswordProductScripts(Set<String> products, String action, boolean quiet, String adminPassword);

	/**
	 * Check if the provided password is a valid admin password for the suite or not
	 * 
	 * @param password
	 * 		password to check
	 * @throws InvalidPasswordException if not valid
	 */
	void validateAdministratorPassword(char[] password) throws InvalidPasswordException;

	/**
	 * Check if license identified by acceptCDId is accepted or not
	 * 
	 * @param acceptCDId
	 * @throws LicenseAgreementException
	 */
	boolean isLicenseAccepted(String acceptCDId) throws LicenseAgreementException;

	/**
	 * Accept license identified by acceptCDId
	 * 
	 * @param acceptCDId
	 * @throws LicenseAgreementException
	 */
	void acceptLicenseAgreement(String acceptCDId) throws LicenseAgreementException;

	/**
	 * Return EmPower License Agreement 
	 * @return
	 * @throws LicenseAgreementException
	 */
	String getEmpowerLicenseAgreementText() throws LicenseAgreementException;

}
