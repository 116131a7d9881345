/*
 * Declares the installer engine: setters configure the base URI, public credentials, progress
 * updater, product props, server connection and class loader, and the engine then reads
 * install.prop and adds jars, the remote loads taking a begin and end progress value.
 */
package com.wm.distman.install;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;

/**
 * Reads install.prop and loads the installer's jars from the installer
 * server or an install image.
 */
public interface InstallerEngine {

	public void setBaseUri(URI uri);
	public void setPublicCredentials(String user, char[] pass);

	public String getInstallProps() throws DSConnectException, BadUserPassException, IOException;
	/**
	 * Returns a String and declares no checked exception, unlike getInstallProps.
	 */
	public String readRemoteInstallProps(int beginProgress, int endProgress);
	public boolean checkImagePlatformAs400();

	public String[] loadRemoteCustomInstallJars(boolean compatible, int progressBegin, int progressEnd) throws IllegalAccessException;
	public String[] loadRemoteResourceJars(boolean compatible, int progressBegin, int progressEnd) throws IllegalAccessException;
	public void loadRemoteJars(String[] jars, int progressBegin, int progressEnd, boolean compatible) throws IllegalAccessException;
	public void addJar2(File jarFile, String jarName, int timestamp, boolean compatible) throws IOException;
	/**
	 * downloadFile declares only InstallerEngineException, which carries just a cause.
	 */
	public void downloadFile(URL url, File local) throws InstallerEngineException;

	public ProgressUpdater getProgressUpdater();
	public void setProgressUpdater(ProgressUpdater val);
	public InstallerProductProps getInstallerProductProps();
	public void setInstallerProductProps(InstallerProductProps val);
	public IDSConnect getDSConnect();
	public void setDSConnect(IDSConnect val);
	public InstallerClassLoader getInstallerClassLoader();
	/**
	 * Of the setters, only this one declares IllegalAccessException, as the remote jar loads do.
	 */
	public void setInstallerClassLoader(InstallerClassLoader val) throws IllegalAccessException;
}
