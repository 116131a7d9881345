/*
 * Integer exit codes for distinct installer failure cases, spaced in steps of ten from 10 to 60.
 */
package com.zallador.installer.utils;

public class InstallerExitCodes
{
	public static final int LICENSE_NOT_ACCEPTED=10;
	public static final int CONNECTION_ERROR=20;
	public static final int SILENT_INSTALL_MISSING_PARAMETER=30;
	public static final int INVALID_PASSWORD = 40;
	public static final int ADMINISTRATOR_PASSWORD_ERROR = 50;
	public static final int NOT_ENOUGH_FREE_SPACE=60;
}
