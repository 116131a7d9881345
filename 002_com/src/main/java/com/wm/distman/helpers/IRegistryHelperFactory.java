/*
 * Declares one factory method returning an IRegistryHelper from no arguments.
 */
package com.wm.distman.helpers;

public interface IRegistryHelperFactory {

	public IRegistryHelper createRegistryHelper();
}
