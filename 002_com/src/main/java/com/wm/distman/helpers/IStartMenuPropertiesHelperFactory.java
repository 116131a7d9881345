/*
 * Factory contract that creates or returns start menu properties helpers and accepts an installer
 * access object.
 */
package com.wm.distman.helpers;

import com.wm.distman.install.IInstallerAccess;

public interface IStartMenuPropertiesHelperFactory {
    
    public IStartMenuPropertiesHelper createStartMenuPropertiesHelper();

    public IStartMenuPropertiesHelper getStartMenuPropertiesHelper();
    
    public void setInstallerAccess(IInstallerAccess installerAccess);


}
