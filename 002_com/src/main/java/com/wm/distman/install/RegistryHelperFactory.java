/*
 * Creates the registry helper through the inherited createGenericHelper with no constructor
 * arguments, and only on Windows.
 */
package com.wm.distman.install;

import com.wm.distman.helpers.IRegistryHelper;
import com.wm.distman.helpers.IRegistryHelperFactory;

class RegistryHelperFactory extends GenericFactory implements IRegistryHelperFactory {

	RegistryHelperFactory() {
		implClassPath = "com.wm.distman.helpers.RegistryHelper";
	}

	public IRegistryHelper createRegistryHelper() {
		// Off Windows no creation is tried and the caller gets null with only a debug message; a
		// failed creation on Windows logs an error and also yields null.
		if (!DistManUtils.isAnyWindows()) {
			DMLog.debug(this, new String[] {"RegistryHelper only exists on Windows"});
			return null;
		}
		IRegistryHelper rh = (IRegistryHelper) createGenericHelper(null, null);
		if (rh == null)
			DMLog.error(this, new String[] {"Cannot create RegistryHelper"});
		return rh;
	}
}
