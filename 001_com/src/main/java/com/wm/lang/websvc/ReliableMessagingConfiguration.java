package com.wm.lang.websvc;

import com.wm.data.IData;
import com.wm.util.Values;
import com.wm.util.coder.IDataCodable;

/**
 * The WS-ReliableMessaging settings of an endpoint alias (retransmission
 * interval, acknowledgement interval, ...), kept as they are stored.
 */
public class ReliableMessagingConfiguration implements IDataCodable {

	private Values _props = new Values();

	public IData getIData() {
		return WSEndpoint.copy(_props);
	}

	public void setIData(IData data) {
		_props = WSEndpoint.copy(data);
	}
}
