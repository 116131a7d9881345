package com.wm.io.comm;

/**
 * Stands in for the Integration Server comm link listener: told when the link fails.
 */
public interface ILinkListener {

	void linkError(CommException err);
}
