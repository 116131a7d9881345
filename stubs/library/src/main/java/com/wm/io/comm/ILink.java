package com.wm.io.comm;

import java.util.Properties;

/**
 * Stands in for the Integration Server comm link: a two-way channel of messages, each with a
 * UUID, a command (null for a reply), properties and a data document (an IData).
 */
public interface ILink {

	void send(String uuid, String cmd, Properties prop, Object data) throws CommException;

	/** The next message; with poll, null at once when none has arrived. */
	IMessage receive(boolean poll) throws CommException;

	void setLinkListener(ILinkListener listener);

	ILinkParameters getLinkInfo();

	void disconnect();
}
