/*
 * Builds the RC helper by handing one String array constructor argument to the inherited
 * createGenericHelper; a failed creation is logged as an error and null is returned.
 */
package com.wm.distman.install;

import com.wm.distman.helpers.IRCHelper;
import com.wm.distman.helpers.IRCHelperFactory;

class RCHelperFactory extends GenericFactory implements IRCHelperFactory {

	RCHelperFactory() {
		implClassPath = "com.wm.distman.helpers.RCHelper";
	}

	public IRCHelper createRCHelper(String[] keyValuePairs) {
		IRCHelper rch = (IRCHelper) createGenericHelper(new Class[] {String[].class},
				new Object[] {keyValuePairs});
		if (rch == null)
			DMLog.error(this, new String[] {"Cannot create RCHelper"});
		return rch;
	}
}
