package com.wm.io.comm;

/**
 * Stands in for the Integration Server comm link parameters: the peer's address.
 */
public interface ILinkParameters {

	String getHost();

	int getPort();
}
