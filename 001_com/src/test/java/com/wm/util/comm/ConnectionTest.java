/*
 * Runs a request and reply between two Connection objects over a loopback socket, then checks the
 * errors seen after disconnecting. The server registers its handler before setLinkReady. The
 * handler answers by sending with the request's UUID, and that reply is what client.sendReceive
 * returns. After disconnect, waiting on an unknown UUID throws BasisRuntimeException and sending
 * throws CommException.
 */
package com.wm.util.comm;

import static org.junit.Assert.*;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.io.comm.CommException;
import com.wm.io.comm.ILink;
import com.wm.io.comm.IMessage;
import com.wm.io.comm.IMessageHandler;
import com.wm.io.comm.SocketLink;
import com.wm.util.BasisRuntimeException;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class ConnectionTest {

	@Test
	public void requestAndReply() throws Exception {
		// Port 0 takes any free port, with a backlog of 1, bound to loopback only.
		ServerSocket ss = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		// The client socket is created before accept, since accept blocks until a connection
		// arrives.
		Connection client = new Connection(new SocketLink(new Socket("127.0.0.1", ss.getLocalPort())), true);
		Connection server = new Connection(new SocketLink(ss.accept()));
		server.registerMessageHandler("upper", new IMessageHandler() {
			public void handleMessage(ILink link, IMessage m) {
				IData in = m.getData();
				try {
					// Sending back with m.getUUID() is how the reply reaches the waiting
					// sendReceive; a CommException here is dropped, leaving the client without a
					// reply.
					link.send(m.getUUID(), null, null, IDataFactory.create(new Object[][] { { "out", IDataUtil.getString(in.getCursor(), "in").toUpperCase() } }));
				} catch (CommException e) {
				}
			}
		});
		server.setLinkReady();
		client.setLinkReady();
		IData reply = client.sendReceive("upper", IDataFactory.create(new Object[][] { { "in", "abc" } }));
		assertEquals("ABC", IDataUtil.getString(reply.getCursor(), "out"));
		client.registerUUIDHandler("h", new IMessageHandler() {
			public void handleMessage(ILink link, IMessage m) {
			}
		});
		client.disconnect();
		server.disconnect();
		ss.close();
		try {
			client.waitReply("nope", 1);
			fail();
		} catch (BasisRuntimeException e) {
			assertTrue(e.getMessage().contains("No request is waiting for uuid:nope"));
		}
		try {
			client.send("upper", null, null);
			fail();
		} catch (CommException e) {
		}
	}
}
