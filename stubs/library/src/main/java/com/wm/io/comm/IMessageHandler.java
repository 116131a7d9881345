package com.wm.io.comm;

/**
 * Stands in for the Integration Server comm message handler.
 */
public interface IMessageHandler {

	void handleMessage(ILink link, IMessage msg);
}
