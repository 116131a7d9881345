package com.wm.distman.install;

import com.wm.distman.helpers.ILPUtilHelper;
import com.wm.distman.helpers.ILPUtilHelperFactory;

public class LPUtilHelperFactory extends GenericFactory implements ILPUtilHelperFactory {

	// package-private; instances are only created from within this package
	LPUtilHelperFactory () {
		implClassPath = "com.wm.distman.helpers.LPUtilHelper";
	}

	/**
	 * Returns null when the feature is disabled, so callers must check the result.
	 */
	public ILPUtilHelper createLPUtilHelper () {
		// the helper is only created when the lpUtilHelperWrapper feature is enabled
		if (!installerAccess.isFeatureEnabled ("lpUtilHelperWrapper")) {
			DMLog.debug (this, "lpUtilHelper not supported on server side");
			return null;
		}

		DMLog.debug (this, "ILPUtilHelper will be instantiated");
		// The class and argument arrays must match one to one. The helper receives this factory's
		// installerAccess.
		ILPUtilHelper lpUtilHelper = (ILPUtilHelper) createGenericHelper (new Class[] { IInstallerAccess.class }, new Object[] { installerAccess });
		DMLog.debug (this, "ILPUtilHelper instantiated");

		return lpUtilHelper;
	}

}
