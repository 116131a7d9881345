package com.wm.distman.helpers;

public interface IRCHelperFactory {

	/**
	 * @param keyValuePairs the settings of the rc script, as key=value strings
	 */
	public IRCHelper createRCHelper(String[] keyValuePairs);
}
