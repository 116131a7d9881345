/*
 * Declares one factory method returning an INetworkHelper from no arguments.
 */
package com.wm.distman.helpers;

public interface INetworkHelperFactory {

	public INetworkHelper createNetworkHelper();
}
