/*
 * Declares one factory method returning an IStartMenuHelper from no arguments.
 */
package com.wm.distman.helpers;

public interface IStartMenuHelperFactory {

	public IStartMenuHelper createStartMenuHelper();
}
