/*
 * Declares one factory method returning an IServiceHelper from no arguments.
 */
package com.wm.distman.helpers;

public interface IServiceHelperFactory {

	public IServiceHelper createServiceHelper();
}
