/*
 * Enforces administrator privileges at installer start-up. check() skips the test when the server
 * side lacks the isUserAdminJNI feature or when a whitelisted command-line switch is present.
 * Otherwise it asks a Windows helper whether the user is an admin, and for a non-admin it
 * registers an error and calls Cleanup.exit(1). This happens for interactive installs unless they
 * write an image or edit a script, and for non-interactive installs unless they write an image.
 */
package com.wm.distman.install;

import com.wm.distman.helpers.IWindowsHelper;

public class AdminPrivilegesPermission
{
	IInstallerAccess installerAccess;
	

	/**
	 * Each constant names a command-line switch that lets a non-admin user bypass the check, and
	 * toString yields that switch name for the lookup.
	 */
	public enum NonAdminAllowedSwitch {
		DUMP_PRODUCT_TREE("dumpProductTree");
		
		private final String switchName;
		
		private NonAdminAllowedSwitch(String switchName) {
			this.switchName = switchName;
		}
		
		@Override
		public String toString() {
			return this.switchName;
		}
	}
	
	public AdminPrivilegesPermission(IInstallerAccess installerAccess) {
		this.installerAccess = installerAccess;
	}
	
	public void check()
	{
		
		if ( shouldSkipAdminCheck() )
		{
			return;
		}
		
        if ( isWindowsAdmin() ) 
        {
            DebugLog.debug(DebugLog.SEVERITY_INFO, "DLIFPP> We are running with local admin privileges." );
        } 
        else 
        {
            DebugLog.debug(DebugLog.SEVERITY_ALERT, "DLIFPP> We are NOT running with local admin privileges!");
			// A non-admin may continue only for an image-writer install or for an interactive
			// edit-script install.
			if (  installerAccess.isInteractiveInstall() && ! installerAccess.isImageWriterInstall() && ! installerAccess.isEditScriptInstall()) {
				installerAccess.registerError( new InstallerError( "Installer", 0, "User does not have administrator privileges.")); 
				Cleanup.exit(1);
			}
			
			if ( (! installerAccess.isInteractiveInstall() && ! installerAccess.isImageWriterInstall()) ) { 
				installerAccess.registerError( new InstallerError( "Installer", 0, "User does not have administrator privileges."));
				Cleanup.exit(1);
			}
		}
	}

	private boolean shouldSkipAdminCheck()
	{
		return isUserAdminJNIFeatureDisabled() || isNonAdminAllowedSwitchUsed();
	}

	/**
	 * Returns true at the first listed switch found on the command line.
	 */
	private boolean isNonAdminAllowedSwitchUsed()
	{
		for ( NonAdminAllowedSwitch allowedSwitch : NonAdminAllowedSwitch.values() )
		{
			if ( installerAccess.getCommandLineMultiSwitch( allowedSwitch.toString() ) != null )
			{
				DebugLog.debug(DebugLog.SEVERITY_DEBUG, 
						"DLIFPP> " + allowedSwitch.toString() + " switch is allowed to be executed by a non-admin user. Skip admin check. " );			
				return true;
			}
		}
		return false;
	}

	private boolean isUserAdminJNIFeatureDisabled()
	{
		if ( ! installerAccess.isFeatureEnabled( "isUserAdminJNI" ) )
		{
			DebugLog.debug(DebugLog.SEVERITY_DEBUG, "DLIFPP> server side doesn't support isUserAdminJNI, skip admin check");
			return true;
		}
		return false;
	}
	


	/**
	 * Any exception thrown by the helper is logged and treated as not being an admin.
	 */
	private boolean isWindowsAdmin()
	{
		IWindowsHelper iWH = installerAccess.createWindowsHelper();
		boolean isAdmin = false;
        try
        {
        	isAdmin = iWH.isUserAnAdmin();
        }
        catch( Exception e )
        {
        	DebugLog.debug(DebugLog.SEVERITY_ALERT, "DLIFPP> Check for local admin privileges failed: {0}", new String[]{e.getMessage( )}, true);
        }
		return isAdmin;
	}

}
