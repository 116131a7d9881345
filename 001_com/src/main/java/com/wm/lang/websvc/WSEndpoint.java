package com.wm.lang.websvc;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.lang.websvc.WSEndpoint.TransportInfo.TransportType;
import com.wm.util.Values;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A web service endpoint alias: its name, its type (consumer, provider or
 * message addressing), its transport and the settings applied to the
 * messages sent through it.
 */
public class WSEndpoint {

	/**
	 * The kinds of endpoint alias.
	 */
	public enum WSEndpointAliasType {
		CONSUMER, PROVIDER, MESSAGE_ADDRESSING
	}

	public static final WSEndpointAliasType CONSUMER = WSEndpointAliasType.CONSUMER;
	public static final WSEndpointAliasType PROVIDER = WSEndpointAliasType.PROVIDER;
	public static final WSEndpointAliasType MESSAGE_ADDRESSING = WSEndpointAliasType.MESSAGE_ADDRESSING;

	private String _aliasName, _description, _executeACL;
	private WSEndpointAliasType _aliasType;
	private TransportInfo _transportInfo;
	private MessageInfo _messageInfo;
	private MessageAddressingProperties _messageAddressingProperties;
	private ReliableMessagingConfiguration _rmConfig;

	public WSEndpoint(String aliasName, String description, WSEndpointAliasType aliasType,
			TransportInfo transportInfo, MessageInfo messageInfo,
			MessageAddressingProperties messageAddressingProperties,
			ReliableMessagingConfiguration rmConfig, String executeACL) {
		_aliasName = aliasName;
		_description = description;
		_aliasType = aliasType;
		_transportInfo = transportInfo;
		_messageInfo = messageInfo;
		_messageAddressingProperties = messageAddressingProperties;
		_rmConfig = rmConfig;
		_executeACL = executeACL;
	}

	public String getAliasName() {
		return _aliasName;
	}

	public String getDescription() {
		return _description;
	}

	public WSEndpointAliasType getAliasType() {
		return _aliasType;
	}

	public TransportInfo getTransportInfo() {
		return _transportInfo;
	}

	/**
	 * @return the transport settings if this is a JMS endpoint, else null
	 */
	public JMSEndpointInfo getJMSEndpointInfo() {
		return _transportInfo instanceof JMSEndpointInfo ? (JMSEndpointInfo) _transportInfo : null;
	}

	public MessageInfo getMessageInfo() {
		return _messageInfo;
	}

	public MessageAddressingProperties getMessageAddressingProperties() {
		return _messageAddressingProperties;
	}

	public ReliableMessagingConfiguration getReliableMessagingConfiguration() {
		return _rmConfig;
	}

	public String getExecuteACL() {
		return _executeACL;
	}

	/**
	 * Returns a copy of the data in which nested records and record lists are
	 * copied too, so that the copy can be changed without touching the source.
	 */
	static Values copy(IData data) {
		Values v = new Values();
		if (data != null) {
			IDataCursor c = data.getCursor();
			while (c.next()) {
				Object o = c.getValue();
				if (o instanceof IData) {
					o = copy((IData) o);
				} else if (o instanceof IData[]) {
					IData[] a = (IData[]) o, b = new IData[a.length];
					for (int i = 0; i < a.length; i++) {
						b[i] = a[i] == null ? null : copy(a[i]);
					}
					o = b;
				}
				v.put(c.getKey(), o);
			}
			c.destroy();
		}
		return v;
	}

	/**
	 * The transport-specific settings of an endpoint.
	 */
	public abstract static class TransportInfo {

		public enum TransportType {
			HTTP, HTTPS, JMS
		}

		public static final TransportType HTTP = TransportType.HTTP;
		public static final TransportType HTTPS = TransportType.HTTPS;
		public static final TransportType JMS = TransportType.JMS;

		Values _props;

		TransportInfo(IData props) {
			_props = props == null ? new Values() : Values.use(props);
		}

		public abstract TransportType getTransportType();

		public boolean isTransportTypeHTTP() {
			return getTransportType() == HTTP;
		}

		public boolean isTransportTypeHTTPS() {
			return getTransportType() == HTTPS;
		}

		/**
		 * @return a copy of the settings, to be stored with an alias of the given type
		 */
		public IData getAsData(WSEndpointAliasType endpointType) {
			return copy(_props);
		}
	}

	/**
	 * HTTP settings: host, port, user and password, ...
	 */
	public static class HTTPTransportInfo extends TransportInfo {

		public HTTPTransportInfo(IData props) {
			super(props);
		}

		public TransportType getTransportType() {
			return HTTP;
		}
	}

	/**
	 * HTTPS settings: the HTTP ones plus the keystore and truststore aliases.
	 */
	public static class HTTPSTransportInfo extends HTTPTransportInfo {

		public HTTPSTransportInfo(IData props) {
			super(props);
		}

		public TransportType getTransportType() {
			return HTTPS;
		}
	}

	/**
	 * JMS settings, with the JMS trigger that receives the requests of a
	 * provider endpoint ("jmsTriggerName", "endpointTriggerData").
	 */
	public static class JMSEndpointInfo extends TransportInfo {

		public JMSEndpointInfo(IData props) {
			super(props);
		}

		public TransportType getTransportType() {
			return JMS;
		}

		public String getJmsTriggerName() {
			return _props.getString("jmsTriggerName");
		}

		public IData getEndpointTriggerData() {
			return _props.getValues("endpointTriggerData");
		}

		public void setEndpointTriggerData(IData endpointTriggerData) {
			_props.put("endpointTriggerData", endpointTriggerData);
		}
	}

	/**
	 * The settings for formatting and processing the messages of an alias
	 * (WS-Security user and password, keystores, "kerberosSettings", ...).
	 */
	public static class MessageInfo {

		Values _props;

		public MessageInfo(IData props, WSEndpointAliasType endpointType) {
			_props = props == null ? new Values() : Values.use(props);
		}

		public IData getAsData(WSEndpointAliasType endpointType) {
			return copy(_props);
		}
	}

	/**
	 * The WS-Addressing settings of an alias. For a provider alias, the list
	 * "responseMap" of {address, endpointAlias, transportType} names the
	 * message addressing alias used to send the responses addressed to each
	 * address.
	 */
	public static class MessageAddressingProperties {

		Values _props;
		Map<String, WSEndpoint> _responseToMap;

		public MessageAddressingProperties(IData props, WSEndpointAliasType endpointType) {
			_props = props == null ? new Values() : Values.use(props);
			Values[] map = _props.getValuesArray("responseMap");
			WSEndpointManager manager = WSEndpointManager.current();
			if (endpointType == PROVIDER && map != null && manager != null) {
				_responseToMap = new LinkedHashMap<String, WSEndpoint>();
				for (Values entry : map) {
					String transport = entry.getString("transportType");
					WSEndpoint ept = transport == null ? null : manager.getMessageAddressingEndpoint(
							entry.getString("endpointAlias"), TransportType.valueOf(transport));
					if (ept != null) {
						_responseToMap.put(entry.getString("address"), ept);
					}
				}
			}
		}

		/**
		 * @return the response addresses mapped to their message addressing
		 *         endpoints, or null if this is not a provider alias with a
		 *         response map
		 */
		public Map<String, WSEndpoint> getResponseToMap() {
			return _responseToMap;
		}

		public IData getAsData(WSEndpointAliasType endpointType) {
			return copy(_props);
		}
	}
}
