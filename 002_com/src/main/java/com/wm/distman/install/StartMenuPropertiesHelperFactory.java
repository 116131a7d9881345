/*
 * Builds a start-menu properties helper by reflection, gives it the factory's installer access,
 * and keeps it so getStartMenuPropertiesHelper can return it later.
 */
package com.wm.distman.install;

import com.wm.distman.helpers.IStartMenuPropertiesHelper;
import com.wm.distman.helpers.IStartMenuPropertiesHelperFactory;

public class StartMenuPropertiesHelperFactory extends GenericFactory implements
        IStartMenuPropertiesHelperFactory {

    private IStartMenuPropertiesHelper startMenuPropHelper;
    
    StartMenuPropertiesHelperFactory() {
        this.implClassPath = "com.wm.distman.helpers.StartMenuPropertiesHelper";
    }

    @Override
    public IStartMenuPropertiesHelper createStartMenuPropertiesHelper() {
        // Each call builds a new instance and overwrites the cached one, even when creation fails
        // and the result is null.
        this.startMenuPropHelper = (IStartMenuPropertiesHelper) createGenericHelper(null,
                                                                                    null);
        if (startMenuPropHelper == null) {
            DMLog.error(this, new String[] {
                    "Cannot create StartMenuHelper"});
        } else
            this.startMenuPropHelper.setInstallerAccess(this.installerAccess);
        return this.startMenuPropHelper;
    }

    @Override
    public IStartMenuPropertiesHelper getStartMenuPropertiesHelper() {
        // the helper made by the last create call, if any
        return this.startMenuPropHelper;
    }

    @Override
    public void setInstallerAccess(IInstallerAccess installerAccess) {
        super.setInstallerAccess(installerAccess);
    }

}
