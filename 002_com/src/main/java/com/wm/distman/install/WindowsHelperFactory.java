/*
 * Creates the Windows helper through the inherited createGenericHelper with no constructor
 * arguments, and only on Windows.
 */
package com.wm.distman.install;

import com.wm.distman.helpers.IWindowsHelper;
import com.wm.distman.helpers.IWindowsHelperFactory;

class WindowsHelperFactory extends GenericFactory implements IWindowsHelperFactory {

	WindowsHelperFactory() {
		implClassPath = "com.wm.distman.helpers.WindowsHelper";
	}

	public IWindowsHelper createWindowsHelper() {
		// Off Windows null comes back after a debug message alone; on Windows a null from
		// createGenericHelper is logged as an error and still returned.
		if (!DistManUtils.isAnyWindows()) {
			DMLog.debug(this, new String[] {"WindowsHelper only exists on Windows"});
			return null;
		}
		IWindowsHelper wh = (IWindowsHelper) createGenericHelper(null, null);
		if (wh == null)
			DMLog.error(this, new String[] {"Cannot create WindowsHelper"});
		return wh;
	}
}
