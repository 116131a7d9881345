/*
 * Builds the Windows start-menu helper by reflection from the class name in implClassPath. It can
 * wrap that helper in a StartMenuHelperWrapper, which receives the plain helper and the installer
 * access. The plain helper is returned as is when the wrapper feature is off, during an
 * image-writer install, when the helper could not be built, or when the user is an admin and no
 * startMenuBatch switch was given. Otherwise the wrapper is returned, and that covers both the
 * batch-processing run and a non-admin user.
 */
package com.wm.distman.install;

import com.wm.distman.helpers.IStartMenuHelper;
import com.wm.distman.helpers.IStartMenuHelperFactory;
import com.wm.distman.helpers.IWindowsHelper;

class StartMenuHelperFactory
		extends GenericFactory
		implements IStartMenuHelperFactory {

	StartMenuHelperFactory() {
		implClassPath = "com.wm.distman.helpers.StartMenuHelper";
	}
	
    public IStartMenuHelper createStartMenuHelper() {

        // Calling this on a non-Windows platform throws UnsupportedOperationException.
        if (!DistManUtils.isAnyWindows())
            throw new UnsupportedOperationException();
        
	    // The plain helper is always built first, because the wrapper needs it as its constructor
	    // argument.
	    IStartMenuHelper smh = (IStartMenuHelper) createGenericHelper(null, null);
	    if (!installerAccess.isFeatureEnabled("startMenuHelperWrapper")) {
	        DMLog.debug(this, new String[]{
			        "startMenuHelperWrapper not supported on server side"});
            return smh;

    	} else if (installerAccess.isImageWriterInstall()) {
            DMLog.error(this, new String[]{
                    "StartMenuHelperFactory code run during image createion"});
            return smh;

    	} else if (smh == null) {

            DMLog.error(this, new String[]{"Cannot create StartMenuHelper"});
            return smh;

    	} else {
            
            IWindowsHelper iwh = installerAccess.createWindowsHelper();
            
            String claSwitch = installerAccess.getCommandLineSwitch("startMenuBatch");
            boolean claBool = claSwitch != null;

            // When no Windows helper can be created, the user is treated as a non-admin, so the
            // wrapper is used.
            boolean isAdmin = iwh != null
                                    && iwh.isUserAnAdmin();
            
            if (isAdmin
                    && !claBool) {
                
                DMLog.debug(this, new String[]{"User admin rights available"});
                return smh;
                
            } else if (claBool) {
                
                DMLog.debug(this, new String[]{"Process start menu batch script"});
                
            } else {
                DMLog.debug(this, new String[]{
                        "No user admin rights available -- batch start menu requests"});                
            }
            
            // createGenericHelper reads implClassPath, so the field is pointed at the wrapper
            // class only for this call and then restored; a later call therefore builds the plain
            // helper again.
            String tmp = implClassPath;
            implClassPath = "com.wm.distman.helpers.StartMenuHelperWrapper";
            IStartMenuHelper smhw = (IStartMenuHelper)
                        createGenericHelper(new Class[] { IStartMenuHelper.class, IInstallerAccess.class },
                                     new Object[] { smh, installerAccess});
            implClassPath = tmp;
            DMLog.debug(this, new String[]{"StartMenuHelperWrapper instantiated"});

            if (smhw == null) {
                DMLog.error(this, new String[]{"Could not create StartMenuHelperWrapper"});
            } else
                DMLog.debug(this, new String[] {"helper object hash code is ",
                                    Integer.toString(smhw.hashCode())});
            // When the wrapper cannot be built, this returns null rather than the plain helper.
            return smhw;
    	}
    }
}
