package com.wm.distman.helpers;

/**
 * Native network queries of the server side helpers.
 */
public interface INetworkHelper {
}
