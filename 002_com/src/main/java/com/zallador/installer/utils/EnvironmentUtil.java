/*
 * Reads the version property from bin/config.properties under a given update-manager directory.
 */
package com.zallador.installer.utils;

import com.wm.distman.install.DebugLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class EnvironmentUtil
{
	private EnvironmentUtil()
	{

	}

	/**
	 * Returns an empty string when the file cannot be read or has no version property, logging
	 * which case occurred.
	 */
	public static String getUpdateManagerVersion(File updateManagerDir)
	{
		String version = "";
		File configProperties = new File(updateManagerDir, "bin" + File.separator + "config.properties");

		try (InputStream input = new FileInputStream(configProperties))
		{
			Properties prop = new Properties();
			prop.load(input);
			String versionProperty = prop.getProperty("version");
			if (versionProperty != null)
			{
				version = versionProperty;
			}
			else
			{
				DebugLog.debug("version property does not exists in file " + configProperties.getAbsolutePath());
			}
		}
		catch (IOException e)
		{
			DebugLog.debug("Cannot read update manager config.properties file because " + e);
		}
		return version;
	}
}
