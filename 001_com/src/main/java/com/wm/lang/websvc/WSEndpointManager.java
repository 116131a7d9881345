package com.wm.lang.websvc;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.lang.websvc.WSEndpoint.HTTPSTransportInfo;
import com.wm.lang.websvc.WSEndpoint.HTTPTransportInfo;
import com.wm.lang.websvc.WSEndpoint.JMSEndpointInfo;
import com.wm.lang.websvc.WSEndpoint.MessageAddressingProperties;
import com.wm.lang.websvc.WSEndpoint.MessageInfo;
import com.wm.lang.websvc.WSEndpoint.TransportInfo;
import com.wm.lang.websvc.WSEndpoint.TransportInfo.TransportType;
import com.wm.lang.websvc.WSEndpoint.WSEndpointAliasType;
import com.wm.util.EncUtil;
import com.wm.util.ServerException;
import com.wm.util.Strings;
import com.wm.util.Values;
import com.wm.util.ValuesRegistry;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class is used to manage the WSEndpoints at runtime.
 */
public class WSEndpointManager {

	/**
	 * The stores for the different endpoint types and transports (consumer,
	 * JMS). Each maps endpoint aliases to their stored properties.
	 */
	private ValuesRegistry _consumerEndpointsHTTP, _consumerEndpointsHTTPS,
			_consumerEndpointsJMS, _messageAddressingEndpointsHTTP,
			_messageAddressingEndpointsHTTPS, _messageAddressingEndpointsJMS,
			_providerEndpointsHTTP, _providerEndpointsHTTPS, _providerEndpointsJMS;

	/**
	 * The fields providing runtime caches of WSEndpoint information of
	 * different types (consumer, JMS). Each is a map of endpoint aliases to
	 * their WSEndpoint objects.
	 */
	private Map<String, WSEndpoint> _consumerEndpointsCacheHTTP = new ConcurrentHashMap<String, WSEndpoint>(), _consumerEndpointsCacheHTTPS = new ConcurrentHashMap<String, WSEndpoint>(), _consumerEndpointsCacheJMS = new ConcurrentHashMap<String, WSEndpoint>(), _messageAddressingEndpointsCacheHTTP = new ConcurrentHashMap<String, WSEndpoint>(), _messageAddressingEndpointsCacheHTTPS = new ConcurrentHashMap<String, WSEndpoint>(), _messageAddressingEndpointsCacheJMS = new ConcurrentHashMap<String, WSEndpoint>(), _providerEndpointsCacheHTTP = new ConcurrentHashMap<String, WSEndpoint>(), _providerEndpointsCacheHTTPS = new ConcurrentHashMap<String, WSEndpoint>(), _providerEndpointsCacheJMS = new ConcurrentHashMap<String, WSEndpoint>();

	/**
	 * Backs current() while the store type is PERSIST or not yet set. It stays null until
	 * createWSEndpointManager runs.
	 */
	private static WSEndpointManager _persistEndpointManager;

	/**
	 * Backs current() once the store type is INMEMORY. It stays null until
	 * createInMemoryWSEndpointManager runs.
	 */
	private static WSEndpointManager _inMemoryEndpointManager;

	/**
	 * Static, so both managers share one store type. It decides which manager current() returns
	 * and whether getEndpointStore hands out a file store. Null until a create method runs.
	 */
	private static StoreType _storeType = null;

	/**
	 * The designated store type
	 * 
	 */
	public enum StoreType {
		PERSIST, INMEMORY
	}

	/**
	 * Reads the shared static field, so both instances report the same value: whatever the last
	 * create method set.
	 */
	public StoreType getStoreType() {
		return _storeType;
	}

	/**
	 * Get the current WSEndpointManager
	 * 
	 * @return the current WSEndpointManager
	 */
	public static WSEndpointManager current() {
		// While the store type is still null, this falls through and returns the persist manager,
		// which may itself still be null.
		if (StoreType.INMEMORY.equals(_storeType))
			return _inMemoryEndpointManager;

		return _persistEndpointManager;
	}

	/**
	 * Create the WSEndpointManager for persist store if it does not exist
	 * 
	 * @return the WSEndpointManager for persist store created
	 */
	public static WSEndpointManager createWSEndpointManager() {
		// Double-checked creation. The outer test skips the lock once the instance exists, and the
		// inner test keeps two racing callers from each building one.
		if (_persistEndpointManager == null) {
			synchronized (WSEndpointManager.class) {
				if (_persistEndpointManager == null)
					_persistEndpointManager = new WSEndpointManager();
			}
		}
		WSEndpointManager manager = _persistEndpointManager;
		// Runs on every call, not only the first. Calling this after
		// createInMemoryWSEndpointManager switches current() and all store writes back to the
		// persist store, for both instances.
		_storeType = StoreType.PERSIST;
		return _persistEndpointManager;
	}

	/**
	 * Create the WSEndpointManager for in-memory store if it does not exist
	 * 
	 * @return the WSEndpointManager for in-memory store created
	 */
	public static WSEndpointManager createInMemoryWSEndpointManager() {
		if (_inMemoryEndpointManager == null) {
			synchronized (WSEndpointManager.class) {
				if (_inMemoryEndpointManager == null)
					_inMemoryEndpointManager = new WSEndpointManager();
			}
		}
		WSEndpointManager manager = _inMemoryEndpointManager;
		// Runs on every call as well. Afterwards getEndpointStore returns null, so adds and
		// deletes touch only the caches, on the persist manager too.
		_storeType = StoreType.INMEMORY;
		return _inMemoryEndpointManager;
	}

	/**
	 * Constructs a new WSEndpointManager.
	 * 
	 * <p>
	 * This constructor is private so that instances are only created through
	 * the factory methods.
	 */
	private WSEndpointManager() {
	}

	/**
	 * Initializes the file store. This method is <b>not</b> thread safe and
	 * should only be called during intialization.
	 * 
	 * @param consumerHTTPAliasesFile
	 *            The File holding the HTTP endpoint consumer aliases
	 * @param consumerHTTPSAliasesFile
	 *            The File holding the HTTPS endpoint consumer aliases
	 * @param consumerJMSAliasesFile
	 *            The File holding the JMS endpoint consumer aliases
	 * @param messageAddressingHTTPAliasesFile
	 *            The File holding the HTTP endpoints used for message-level
	 *            addressing
	 * @param messageAddressingHTTPSAliasesFile
	 *            The File holding the HTTPS endpoints used for message-level
	 *            addressing
	 * @param messageAddressingJMSAliasesFile
	 *            The File holding the JMS endpoints used for message-level
	 *            addressing
	 * @param providerHTTPAliasesFile
	 *            The File holding the HTTP endpoint provider aliases
	 * @param providerHTTPSAliasesFile
	 *            The File holding the HTTPS endpoint provider aliases
	 * @param providerJMSAliasesFile
	 *            The File holding the JMS endpoint provider aliases
	 * 
	 * @exception ServerException
	 *                when an error occurs while reading the files or when the
	 *                data is not as expected
	 */
	public void initializeFileStore(File consumerHTTPAliasesFile,
			File consumerHTTPSAliasesFile, File consumerJMSAliasesFile,
			File messageAddressingHTTPAliasesFile,
			File messageAddressingHTTPSAliasesFile,
			File messageAddressingJMSAliasesFile,
			File providerHTTPAliasesFile, File providerHTTPSAliasesFile,
			File providerJMSAliasesFile) throws ServerException {
		// CONSUMER Endpoints
		_consumerEndpointsHTTP = new ValuesRegistry(consumerHTTPAliasesFile);
		// Each store is loaded into its cache right after it is opened. A ServerException from any
		// file stops here, so the later store fields stay unassigned and their caches stay empty.
		loadEndpoints(_consumerEndpointsHTTP, WSEndpoint.CONSUMER,
				TransportInfo.HTTP);

		_consumerEndpointsHTTPS = new ValuesRegistry(consumerHTTPSAliasesFile);
		loadEndpoints(_consumerEndpointsHTTPS, WSEndpoint.CONSUMER,
				TransportInfo.HTTPS);

		_consumerEndpointsJMS = new ValuesRegistry(consumerJMSAliasesFile);
		loadEndpoints(_consumerEndpointsJMS, WSEndpoint.CONSUMER,
				TransportInfo.JMS);

		// MESSAGE_ADDRESSING Endpoints
		_messageAddressingEndpointsHTTP = new ValuesRegistry(
				messageAddressingHTTPAliasesFile);
		loadEndpoints(_messageAddressingEndpointsHTTP,
				WSEndpoint.MESSAGE_ADDRESSING, TransportInfo.HTTP);

		_messageAddressingEndpointsHTTPS = new ValuesRegistry(
				messageAddressingHTTPSAliasesFile);
		loadEndpoints(_messageAddressingEndpointsHTTPS,
				WSEndpoint.MESSAGE_ADDRESSING, TransportInfo.HTTPS);

		_messageAddressingEndpointsJMS = new ValuesRegistry(
				messageAddressingJMSAliasesFile);
		loadEndpoints(_messageAddressingEndpointsJMS,
				WSEndpoint.MESSAGE_ADDRESSING, TransportInfo.JMS);

		// PROVIDER Endpoints
		_providerEndpointsHTTP = new ValuesRegistry(providerHTTPAliasesFile);
		loadEndpoints(_providerEndpointsHTTP, WSEndpoint.PROVIDER,
				TransportInfo.HTTP);

		_providerEndpointsHTTPS = new ValuesRegistry(providerHTTPSAliasesFile);
		loadEndpoints(_providerEndpointsHTTPS, WSEndpoint.PROVIDER,
				TransportInfo.HTTPS);

		_providerEndpointsJMS = new ValuesRegistry(providerJMSAliasesFile);
		loadEndpoints(_providerEndpointsJMS, WSEndpoint.PROVIDER,
				TransportInfo.JMS);
	}

	/**
	 * Returns the consumer web service endpoint, if any, associated with the
	 * specified endpoint alias name.
	 * 
	 * @param alias
	 *            Name of the endpoint alias
	 * @param transportType
	 *            the transport type (HTTP, HTTPS or JMS)
	 * 
	 * @return WSEndpoint for endpoint alias, or null if no such endpoint alias
	 *         exists
	 * 
	 */
	public WSEndpoint getConsumerEndpoint(String alias, TransportType transportType) {
		return getEndpoint(alias, WSEndpoint.CONSUMER, transportType);
	}

	/**
	 * Returns the consumer message-level addressing endpoint, if any,
	 * associated with the specified endpoint alias name.
	 * 
	 * @param alias
	 *            Name of the endpoint alias
	 * @param transportType
	 *            the transport type (HTTP, HTTPS or JMS)
	 * 
	 * @return WSEndpoint for message-level addressing endpoint alias, or null if
	 *         no such endpoint alias exists
	 * 
	 */
	public WSEndpoint getMessageAddressingEndpoint(String alias, TransportType transportType) {
		return getEndpoint(alias, WSEndpoint.MESSAGE_ADDRESSING, transportType);
	}

	/**
	 * Returns the provider web service endpoint, if any, associated with the
	 * specified endpoint alias name.
	 * 
	 * @param alias
	 *            Name of the endpoint alias
	 * @param transportType
	 *            the transport type (HTTP, HTTPS or JMS)
	 * 
	 * @return WSEndpoint for endpoint alias, or null if no such endpoint alias
	 *         exists
	 * 
	 */
	public WSEndpoint getProviderEndpoint(String alias, TransportType transportType) {
		return getEndpoint(alias, WSEndpoint.PROVIDER, transportType);
	}

	/**
	 * Returns the proper web service endpoint, if any, associated with the
	 * specified endpoint alias name.
	 * 
	 * @param alias
	 *            Name of the endpoint alias
	 * @param endpointType
	 *            type point provider endpoint, consume endpoint or
	 *            message-addressing endpoint
	 * @param transportType
	 *            the transport type (HTTP, HTTPS or JMS)
	 * 
	 * @return WSEndpoint for endpoint alias, or null if no such endpoint alias
	 *         exists
	 * 
	 */
	public WSEndpoint getEndpoint(String alias, WSEndpointAliasType endpointType,
			TransportType transportType) {
		Map<String, WSEndpoint> endpointsCache = getEndpointsCache(
				endpointType, transportType);
		// ConcurrentHashMap rejects a null key, so a null alias throws NullPointerException
		// instead of returning null. A null transportType throws earlier, in the switch of
		// getEndpointsCache.
		return endpointsCache.get(alias);
	}

	private void loadEndpoints(ValuesRegistry endpointStore,
			WSEndpointAliasType endpointType, TransportType transportType)
			throws ServerException {
		// A null or empty key set loads nothing. Existing cache entries are never cleared here, so
		// loading again only adds or overwrites.
		String[] keys = endpointStore.getValueKeys();
		if (keys != null && keys.length > 0) {
			for (String alias : keys) {
				Values aliasProps = (Values) endpointStore.get(alias);
				loadEndpoint(alias, aliasProps, endpointType, transportType);
			}
		}
	}

	private void loadEndpoint(String alias, Values aliasProps,
			WSEndpointAliasType endpointType, TransportType transportType)
			throws ServerException {
		Values transportProps = aliasProps.getValues("transportInfo");
		TransportInfo transportInfo = null;
		// A transport constant outside these three leaves transportInfo null, and the endpoint is
		// built without one.
		switch (transportType) {
		case HTTP:
			transportInfo = new HTTPTransportInfo(transportProps);
			break;
		case HTTPS:
			transportInfo = new HTTPSTransportInfo(transportProps);
			break;
		case JMS:
			transportInfo = new JMSEndpointInfo(transportProps);
			break;
		}

		Values messageProps = aliasProps.getValues("messageInfo");
		MessageInfo messageInfo = null;

		// A missing messageInfo block becomes an empty one, so every loaded endpoint has a
		// MessageInfo. The addressing properties below get the same treatment.
		if (messageProps != null) {
			messageInfo = new MessageInfo(messageProps, endpointType);
		} else {
			messageInfo = new MessageInfo(IDataFactory.create(), endpointType);
		}

		Values messageAddressingProps = aliasProps.getValues("messageAddressingProperties");
		MessageAddressingProperties messageAddressingProperties = null;

		if (messageAddressingProps != null) {
			messageAddressingProperties = new MessageAddressingProperties(messageAddressingProps, endpointType);
		} else {
			messageAddressingProperties = new MessageAddressingProperties(IDataFactory.create(), endpointType);
		}

		Values rmProps = aliasProps.getValues("reliableMessagingProperties");
		// Always created, so a loaded endpoint never has a null reliable-messaging configuration.
		// Stored values are applied only when present.
		ReliableMessagingConfiguration rmInfo = new ReliableMessagingConfiguration();
		if (rmProps != null) {
			rmInfo.setIData(rmProps);
		}
		
		String executeACL = aliasProps.getString("executeACL");
		// A blank ACL falls back to "Internal", so every loaded endpoint carries an ACL.
		// addEndpoint applies no such default.
		if (Strings.isBlank(executeACL)) {
			executeACL = "Internal";
		}

		String description = aliasProps.getString("description");

		WSEndpoint ept = new WSEndpoint(alias, description, endpointType, transportInfo, messageInfo, messageAddressingProperties, rmInfo, executeACL);

		Map<String, WSEndpoint> endpointCache = getEndpointsCache(endpointType, transportType);
		// Replaces any endpoint already cached under the same alias, endpoint type and transport.
		endpointCache.put(alias, ept);
	}

	/**
	 * Returns a list of all the WSEndpoints in the specified endpointType. The
	 * caller should assume this list can change at any time.
	 * 
	 * @param endpointType
	 *            the type of the endpoints (CONSUMER or PROVIDER)
	 * @param transportType
	 *            the transport type (HTTP, HTTPS or JMS), or null for all
	 * 
	 * @return list of all WSEndpoints matching the endpointType, empty array if
	 *         none are found
	 * 
	 */
	public WSEndpoint[] listEndpoints(WSEndpointAliasType endpointType, TransportType transportType) {
		// Make sure we grab the transport types that should be checked
		TransportType[] transportTypes = null;
		// Null means every TransportType constant. Each constant must map to a cache in
		// getEndpointsCache, or addAll below fails on null.
		if (transportType == null) {
			// all transports
			transportTypes = TransportType.values();
		} else {
			// just the single type
			transportTypes = new TransportType[] { transportType };
		}

		// List to hold all the endpoints we return
		List<WSEndpoint> epts = new ArrayList<WSEndpoint>();
		for (TransportType tranType : transportTypes) {
			// we need to find all the endpoints with the corresponding
			// transport type
			Map<String, WSEndpoint> ceptsHash = getEndpointsCache(endpointType, tranType);
			// The values view of a ConcurrentHashMap is weakly consistent. Endpoints added or
			// removed concurrently may or may not appear, and no ConcurrentModificationException
			// is thrown.
			epts.addAll(ceptsHash.values());
		}

		// A new array is returned, so later cache changes do not show up in it.
		return epts.toArray(new WSEndpoint[0]);
	}

	/**
	 * Get a String array of endpoint aliases which have a jmsTriggerName
	 * matching the triggerName passed in.
	 * 
	 * @param triggerName
	 *            the name of the JMS Trigger to match
	 * 
	 * @return a list of all the WSEndpoints that are providers which are using
	 *         the JMS trigger as their call. Null if triggerName is null, or if
	 *         no matching endpoints are found.
	 * 
	 */
	public String[] getTriggerDependencies(String triggerName) {
		if (triggerName == null) {
			return null;
		}
		Collection<WSEndpoint> jmsEndpoints = getEndpointsCache(
				WSEndpoint.PROVIDER, TransportType.JMS).values();
		// The values view of the cache is never null, so only the empty test matters here.
		if (jmsEndpoints != null && !jmsEndpoints.isEmpty()) {
			// Collection to hold all the affected endpoints
			ArrayList<String> wseList = new ArrayList<String>();
			for (Iterator<WSEndpoint> i = jmsEndpoints.iterator(); i.hasNext();) {
				WSEndpoint jmsEndpoint = i.next();
				JMSEndpointInfo info = jmsEndpoint.getJMSEndpointInfo();
				// Matching is exact and case-sensitive. Endpoints without JMS info are skipped.
				if (info != null && triggerName.equals(info.getJmsTriggerName())) {
					wseList.add(jmsEndpoint.getAliasName());
				}

			}
			// No match yields null rather than an empty array, the same as when there are no
			// provider JMS endpoints.
			if (!wseList.isEmpty()) {
				String[] returnNames = new String[wseList.size()];
				return wseList.toArray(returnNames);
			}
		}
		return null;
	}

	/**
	 * Get a List of the IData JMS Trigger definitions being used by endpoints
	 * defined.
	 * 
	 * @return a list of all the trigger definitions being used by endpoints as
	 *         IData. Null if there are no provider JMS endpoints.
	 * 
	 */
	public List<IData> getEndpointTriggersAsData() {
		Collection<WSEndpoint> jmsEndpoints = getEndpointsCache(
				WSEndpoint.PROVIDER, TransportType.JMS).values();
		if (jmsEndpoints != null && !jmsEndpoints.isEmpty()) {
			// Collection to hold all the affected endpoints
			List<IData> triggerArray = new ArrayList<IData>();
			for (Iterator<WSEndpoint> i = jmsEndpoints.iterator(); i.hasNext();) {
				WSEndpoint jmsEndpoint = i.next();
				JMSEndpointInfo info = jmsEndpoint.getJMSEndpointInfo();
				if (info != null) {
					IData triggerData = info.getEndpointTriggerData();
					String triggerName = info.getJmsTriggerName();
					// Only endpoints with both trigger data and a trigger name are listed. If none
					// qualify, the result is an empty list; null means there are no provider JMS
					// endpoints at all.
					if (triggerData != null && triggerName != null) {
						triggerArray.add(triggerData);
					}
				}

			}
			return triggerArray;
		}
		return null;
	}

	/**
	 * Adds a new WebService endpoint alias using arguments passed. If an old
	 * alias different from the new one is specified, the old one is removed.
	 * 
	 * @param alias
	 *            Name of the endpoint alias. This alias is required (the
	 *            method will return null if this parameter is not
	 *            specified).
	 * @param oldAlias
	 *            Old name of the endpoint that we are replacing. If there is no
	 *            old alias you can set this to null.
	 * @param description
	 *            description of the endpoint
	 * @param endpointType
	 *            type of endpoint, CONSUMER or PROVIDER or
	 *            MESSAGE_ADDRESSING
	 * @param tInfo
	 *            Transport-specific data.
	 * @param mInfo
	 *            Alias specific data for formatting and processing a message
	 * @param messageAddressingProperties
	 *            Alias specific configuration data for message-level
	 *            addressing; for a provider endpoint; used to specify how WS-*
	 *            packaging is applied to a request
	 * @param rmInfo
	 *            Alias specific configuration data for reliable messaging; used
	 *            to specify reliable messaging related configuration applied to
	 *            a provider endpoint
	 * @param executeACL
	 *            ACL controlling access to operations
	 * 
	 * @return WSEndpoint object created from the fields passed in, null if
	 *         alias is null
	 * 
	 */
	public WSEndpoint addEndpoint(String alias, String oldAlias, String description,
			WSEndpointAliasType endpointType, TransportInfo tInfo,
			MessageInfo mInfo, MessageAddressingProperties messageAddressingProperties,
			ReliableMessagingConfiguration rmInfo, String executeACL) {

		// A null alias is rejected before anything is stored. An empty alias is not rejected.
		if (alias == null)
			return null;

		Values v = new Values();
		if (description != null) {
			v.put("description", description);
		}
		if (tInfo != null) {
			// The password removal below covers HTTP and HTTPS transport data only. JMS transport
			// data is stored as getAsData returns it.
			IData tData = tInfo.getAsData(endpointType);
			// passwords are kept out of the stored properties
			if(tInfo.isTransportTypeHTTP() || tInfo.isTransportTypeHTTPS())
			{
				IDataCursor tDataCursor = tData.getCursor();
				if(tDataCursor.first("password"))
				{
					tDataCursor.delete();
				}
				tDataCursor.destroy();
			}
			v.put("transportInfo", tData);
		}
		if (mInfo != null){
			IData messageInfo = mInfo.getAsData(endpointType);
			// passwords are kept out of the stored properties
			IDataCursor messageInfoC = messageInfo.getCursor();
			if(messageInfoC.first("password"))
			{
				messageInfoC.delete();
			}
			// Only clientPassword is dropped from the nested Kerberos block; its other settings
			// are stored.
			if(messageInfoC.first("kerberosSettings"))
			{
				IData kerbInfo = (IData)messageInfoC.getValue();
				if(kerbInfo != null)
				{
					IDataCursor krbInfoCur = kerbInfo.getCursor();
					if(krbInfoCur.first("clientPassword"))
					{
						krbInfoCur.delete();
					}
				}
			}
			messageInfoC.destroy();
			v.put("messageInfo", messageInfo);
		}
		if (messageAddressingProperties != null)
			v.put("messageAddressingProperties", messageAddressingProperties.getAsData(endpointType));
		if (rmInfo != null)
			v.put("reliableMessagingProperties", rmInfo.getIData());
		if (executeACL != null)
			v.put("executeACL", executeACL);

		// Create endpoint
		WSEndpoint wse = new WSEndpoint(alias, description, endpointType, tInfo,
				mInfo, messageAddressingProperties, rmInfo, executeACL);

		// Check to make sure we don't have a null here
		if (tInfo != null) {
			// Here we are only looking for the correct file
			Map<String, WSEndpoint> endpointsCache = getEndpointsCache(endpointType, tInfo.getTransportType());
			// Null in INMEMORY mode, and also in PERSIST mode before initializeFileStore has set
			// the stores. In both cases only the cache is updated.
			ValuesRegistry endpointStore = getEndpointStore(endpointType, tInfo.getTransportType());
			if (endpointStore != null) {
				// On a rename the old entry is dropped first, so the endpoint is not kept under
				// both names. An update under the same alias simply overwrites.
				if (oldAlias != null && !oldAlias.equals(alias)) {
					endpointStore.remove(oldAlias);
				}
				endpointStore.putWithWrite(EncUtil.normalize(alias), v);
			}
			if (endpointsCache != null) {
				if (oldAlias != null && !oldAlias.equals(alias)) {
					endpointsCache.remove(oldAlias);
				}
				// The cache is updated after the store, and it is updated even when no store
				// exists.
				endpointsCache.put(alias, wse);
			}
			
			// Only an update under the same alias refreshes dependents. On a rename, the
			// providers' responseTo maps keep the previous instance under the old alias.
			if (endpointType == WSEndpoint.MESSAGE_ADDRESSING
					&& oldAlias != null && oldAlias.equals(alias)) {
				// In this case, the endpoint node updated has been referred by
				// some providerEPs even on non-JMS transport
				// it's necessary to reload those affected providerEPs using
				// this new node

				updateDependentProviderEndpointAliasesFromCache(alias,
						endpointType, tInfo.getTransportType());
			}
		}

		// With a null tInfo the endpoint is returned but is neither stored nor cached. The
		// returned endpoint is built from the info objects passed in, not from the
		// password-stripped data written to the store.
		return wse;
	}

	/**
	 * Update an existing WSEndpoint's endpoint trigger definition with the
	 * passed in data. Does nothing if no such provider JMS endpoint exists.
	 * 
	 * @param alias
	 *            the name of the WSEndpoint to be updated
	 * @param endpointTriggerData
	 *            the trigger data as IData
	 * 
	 */
	public synchronized void updateJMSEndpointTrigger(String alias,
			IData endpointTriggerData) {
		// Grab the JMS endpoint first

		WSEndpoint endpoint = getEndpoint(alias, WSEndpoint.PROVIDER,
				TransportType.JMS);
		// Only a provider endpoint on JMS is looked up. Any other alias makes this a no-op.
		if (endpoint == null) {
			return;
		}

		JMSEndpointInfo transportInfo = endpoint
				.getJMSEndpointInfo();

		// set the new data and then re-add to the store

		transportInfo.setEndpointTriggerData(endpointTriggerData);
		// The trigger data was set on the cached endpoint's own JMS info, so the cache sees it
		// before this call. Passing alias as oldAlias keeps the entry in place. The method's lock
		// guards only against other calls of this method, since addEndpoint takes no lock itself.
		addEndpoint(alias, alias, endpoint.getDescription(),
				endpoint.getAliasType(), endpoint.getJMSEndpointInfo(),
				endpoint.getMessageInfo(),
				endpoint.getMessageAddressingProperties(),
				endpoint.getReliableMessagingConfiguration(),
				endpoint.getExecuteACL());
	}

	/**
	 * Attempt to remove a WebService endpoint alias from the repository.
	 * 
	 * @param alias
	 *            the name of the endpoint for removal
	 * @param endpointType
	 *            the type of endpoint (CONSUMER or PROVIDER or
	 *            MESSAGE_ADDRESSING)
	 * @param transportType
	 *            the transport type (HTTP, HTTPS or JMS)
	 * 
	 * @return The WSEndpoint that was removed, or null if none was cached
	 * 
	 * @exception ServerException
	 *                if removing the alias from the store fails
	 * 
	 */
	public WSEndpoint deleteEndpoint(String alias, WSEndpointAliasType endpointType,
			TransportType transportType) throws ServerException {
		if (alias == null)
			return null;

		ValuesRegistry endpointStore = this.getEndpointStore(endpointType, transportType);
		if (endpointStore != null) {
			// The store is changed first. If removeWithWrite throws, the cache still holds the
			// endpoint, so store and cache stay alike.
			endpointStore.removeWithWrite(alias);
		}

		// Null when the alias was not cached, even if it was just removed from the store.
		WSEndpoint deletedEndpoint = getEndpointsCache(endpointType,
				transportType).remove(alias);

		return deletedEndpoint;
	}

	/**
	 * Find out who refers to a given MESSAGE_ADDRESSING-type WS Endpoint It is
	 * for WS Endpoint dependency checking
	 * 
	 * @param alias
	 *            the name of the message addressing endpoint
	 * @param endpointType
	 *            the type of the endpoint; only MESSAGE_ADDRESSING is checked
	 * @param transportType
	 *            the transport type of the message addressing endpoint
	 * @return the referring provider endpoints as alias@transportType, empty
	 *         if there are none
	 */
	public Set<String> findDependentProviderEndpointAliases(String alias,
			WSEndpointAliasType endpointType, TransportType transportType) {
		// Any other endpoint type yields an empty set, never null.
		if (endpointType == WSEndpoint.MESSAGE_ADDRESSING) {
			WSEndpoint[] providerEndpoints = this.listEndpoints(
					WSEndpoint.PROVIDER, null);

			Set<String> referringEndpointAliases = new HashSet<String>();
			for (WSEndpoint oneProviderEndpoint : providerEndpoints) {
				MessageAddressingProperties messageAddressingProperties = oneProviderEndpoint
						.getMessageAddressingProperties();
				if (messageAddressingProperties == null) {
					continue;
				}
				Map<String, WSEndpoint> responseToMap = messageAddressingProperties
						.getResponseToMap();
				if (responseToMap == null) {
					continue;
				}
				for (WSEndpoint addressingEndpoint : responseToMap.values()) {
					// A match needs both the same transport type and the same alias, because an
					// alias reused on another transport is a different endpoint. A provider that
					// names this endpoint under several response URLs is reported once, since the
					// set drops duplicates.
					if ((addressingEndpoint.getTransportInfo()
							.getTransportType() == transportType)
							&& (addressingEndpoint.getAliasName().equals(alias))) {
						// just peek, we don't modify here
						referringEndpointAliases.add(oneProviderEndpoint
								.getAliasName()
								+ "@"
								+ oneProviderEndpoint.getTransportInfo()
										.getTransportType());
					}
				}
			}
			return referringEndpointAliases;
		} else {
			return new HashSet<String>();
		}
	}

	/**
	 * Update the provider endpoints using the renewed message addressing
	 * EndpointReference nodes
	 * 
	 * @param alias
	 *            the name of the updated message addressing endpoint
	 * @param endpointType
	 *            the type of the endpoint; only MESSAGE_ADDRESSING is handled
	 * @param transportType
	 *            the transport type of the message addressing endpoint
	 */
	private void updateDependentProviderEndpointAliasesFromCache(String alias,
			WSEndpointAliasType endpointType, TransportType transportType) {
		if (endpointType != WSEndpoint.MESSAGE_ADDRESSING) {
			return;
		}

		WSEndpoint[] providerEndpoints = this.listEndpoints(
				WSEndpoint.PROVIDER, null);

		for (WSEndpoint oneProviderEndpoint : providerEndpoints) {
			MessageAddressingProperties messageAddressingProperties = oneProviderEndpoint
					.getMessageAddressingProperties();
			if (messageAddressingProperties == null) {
				continue;
			}
			Map<String, WSEndpoint> responseToMap = messageAddressingProperties
					.getResponseToMap();
			if (responseToMap == null) {
				continue;
			}

			Set<String> keyset = responseToMap.keySet();
			// Only values are replaced, under keys already present, so the key set being iterated
			// keeps its size.
			for (String responseURL : keyset) {
				WSEndpoint addressingEndpoint = responseToMap.get(responseURL);
				if ((addressingEndpoint.getTransportInfo().getTransportType() == transportType)
						&& (addressingEndpoint.getAliasName().equals(alias))) {
					// replace the old instance with the one now in the cache
					WSEndpoint updatedAddressingEndpoint = this
							.getEndpointsCache(endpointType, transportType)
							.get(alias);
					// The replacement is read from the cache, so addEndpoint must cache the new
					// instance before calling this. If the alias is not cached, null is put.
					responseToMap.put(responseURL, updatedAddressingEndpoint);
				}
			}
		}
	}

	/**
	 * Retrieves the hash table of endpoints with the given
	 * <code>endpointType</code> and <code>transportType</code>.
	 */
	private Map<String, WSEndpoint> getEndpointsCache(WSEndpointAliasType endpointType,
			TransportType transportType) {
		// Any endpoint type other than CONSUMER or MESSAGE_ADDRESSING, null included, selects the
		// provider caches. A null transportType throws NullPointerException in the switch.
		if (endpointType == WSEndpoint.CONSUMER) {
			switch (transportType) {
			case HTTP:
				return _consumerEndpointsCacheHTTP;
			case HTTPS:
				return _consumerEndpointsCacheHTTPS;
			case JMS:
				return _consumerEndpointsCacheJMS;
			}
		} else if (endpointType == WSEndpoint.MESSAGE_ADDRESSING) {
			switch (transportType) {
			case HTTP:
				return _messageAddressingEndpointsCacheHTTP;
			case HTTPS:
				return _messageAddressingEndpointsCacheHTTPS;
			case JMS:
				return _messageAddressingEndpointsCacheJMS;
			}
		} else {
			switch (transportType) {
			case HTTP:
				return _providerEndpointsCacheHTTP;
			case HTTPS:
				return _providerEndpointsCacheHTTPS;
			case JMS:
				return _providerEndpointsCacheJMS;
			}
		}

		// Reached only for a transport constant that none of the switches name.
		return null;
	}

	/**
	 * Retrieves the store of endpoints with the given
	 * <code>endpointType</code> and <code>transportType</code>, or null for
	 * the in-memory store type.
	 */
	private ValuesRegistry getEndpointStore(WSEndpointAliasType endpointType,
			TransportType transportType) {
		// The in-memory test comes first, so in that mode no store is returned even after
		// initializeFileStore has run.
		if (StoreType.INMEMORY.equals(_storeType))
			return null;

		if (endpointType == WSEndpoint.CONSUMER) {
			switch (transportType) {
			case HTTP:
				return _consumerEndpointsHTTP;
			case HTTPS:
				return _consumerEndpointsHTTPS;
			case JMS:
				return _consumerEndpointsJMS;
			}
		} else if (endpointType == WSEndpoint.MESSAGE_ADDRESSING) {
			switch (transportType) {
			case HTTP:
				return _messageAddressingEndpointsHTTP;
			case HTTPS:
				return _messageAddressingEndpointsHTTPS;
			case JMS:
				return _messageAddressingEndpointsJMS;
			}
		} else {
			switch (transportType) {
			case HTTP:
				return _providerEndpointsHTTP;
			case HTTPS:
				return _providerEndpointsHTTPS;
			case JMS:
				return _providerEndpointsJMS;
			}
		}

		return null;
	}
}
