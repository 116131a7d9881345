/*
 * Declares one factory method returning an IWindowsHelper from no arguments.
 */
package com.wm.distman.helpers;

public interface IWindowsHelperFactory {

	public IWindowsHelper createWindowsHelper();
}
