/*
 * Creates the service helper through the inherited createGenericHelper with no constructor
 * arguments, and only on Windows.
 */
package com.wm.distman.install;

import com.wm.distman.helpers.IServiceHelper;
import com.wm.distman.helpers.IServiceHelperFactory;

class ServiceHelperFactory extends GenericFactory implements IServiceHelperFactory {

	ServiceHelperFactory() {
		implClassPath = "com.wm.distman.helpers.ServiceHelper";
	}

	public IServiceHelper createServiceHelper() {
		// Off Windows null comes back after a debug message alone; on Windows a null from
		// createGenericHelper is logged as an error and still returned.
		if (!DistManUtils.isAnyWindows()) {
			DMLog.debug(this, new String[] {"ServiceHelper only exists on Windows"});
			return null;
		}
		IServiceHelper sh = (IServiceHelper) createGenericHelper(null, null);
		if (sh == null)
			DMLog.error(this, new String[] {"Cannot create ServiceHelper"});
		return sh;
	}
}
