package com.wm.net;

import com.wm.util.Config;
import com.wm.util.ISProxyManager;
import com.wm.util.StringMatcher;
import com.wm.util.Values;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * ProxySelector implementation for IS.
 * 
 * This implementation provides :
 * 1) ability to bypassProxy for a set of hosts. 
 * By default, only "localhost" will be bypassed. This skip list can be configured by setting 
 * <code>watt.net.proxySkipList</code>.
 * This skip list may also contain '*' as a wild card character.
 * 
 * Following is an example of a skip list
 * watt.net.proxySkipList=*.corp.example,*.internal.example,localhost
 * 
 * 2) ability to read System Properties to setup an HTTP or an HTTPS proxy
 * Following properties are used:
 * For HTTP :
 *		watt.net.proxyHost (Mandatory if you want to setup an HTTP proxy through System Properties)
 *		watt.net.proxyPort (optional)
 *		watt.net.proxyPass (optional)
 *		watt.net.proxyUser (optional)
 *
 *For HTTPS :
 *		watt.net.secureProxyHost (Mandatory if you want to setup HTTPS proxy through System Properties)
 *		watt.net.secureProxyPort (optional)
 *		watt.net.secureProxyPass (optional)
 *		watt.net.secureProxyUser (optional)
 */
public class ISProxySelector extends ProxySelector {

	/**
	 * Proxies keyed by alias, one map per protocol. loadProxies clears and refills them.
	 */
	Map<String, ISProxy> configuredHTTPProxies;
	Map<String, ISProxy> configuredHTTPSProxies;
	Map<String, ISProxy> configuredFTPProxies;
	Map<String, ISProxy> configuredSOCKSProxies;
		
	/**
	 * Null when no alias of that protocol is marked default. If several are marked, the last one
	 * in alias order wins.
	 */
	ISProxy defaultHTTPProxy;
	ISProxy defaultHTTPSProxy;
	ISProxy defaultFTPProxy;
	ISProxy defaultSOCKSProxy;
	
	//system property key names
	public static final String OVERRIDE_SYSTEM_PROXYSELCECTOR_PROP = "watt.net.overrideSystemProxyselector";
	public static final String USE_NON_DEFAULT_PROXIES = "watt.net.proxy.useNonDefaultProxies";
	
	//map of hostnames that we should never proxy for
	private static HashMap<String, String> bypassHosts;
	
	//map of wildcard hostnames that we should never proxy for
	private static HashMap<String, String> bypassWilcardHosts;
	
    
	static {
		// Static so the static bypassProxy can read them. setProxyBypassList replaces both maps
		// whole rather than editing them.
		bypassHosts = new HashMap<String, String>();
		bypassWilcardHosts = new HashMap<String, String>();
	}
	
	/**
	 * The maps must exist before loadProxies, which clears them. The bypass list is loaded after
	 * localhost is put. loadProxyBypassList swaps in new maps, so localhost stays bypassed only if
	 * the property lists it; when the property is unset, its value defaults to "localhost".
	 */
	private ISProxySelector(){
		configuredHTTPProxies = new HashMap<String, ISProxy>();
		configuredHTTPSProxies = new HashMap<String, ISProxy>();
		configuredFTPProxies = new HashMap<String, ISProxy>();
		configuredSOCKSProxies = new HashMap<String, ISProxy>();
		
		loadProxies();
        //always add localhost to skip list
        bypassHosts.put("localhost", "localhost");
		//load default skip list
		loadProxyBypassList();
		// Runs on the first getDefault() call. When true, every JVM-wide proxy lookup goes through
		// this instance from then on.
		boolean override = Config.getBooleanProperty(false,
							OVERRIDE_SYSTEM_PROXYSELCECTOR_PROP);
		if(override){
			ProxySelector.setDefault(this);
		}
	}
	
	/**
	 * Holder idiom: class loading builds the instance lazily and only once, on the first
	 * getDefault().
	 */
	private static class ISProxySelectorInstanceHolder {
		private static final ISProxySelector instance = new ISProxySelector();
    }
	
	public static ISProxySelector getDefault() {
        return ISProxySelectorInstanceHolder.instance;
    }
	
	/**
	 * Tokens are split on comma or space and lowercased. Entries containing '*' become wildcard
	 * patterns. "*.corp.example, localhost" gives wildcards {*.corp.example} and hosts
	 * {localhost}. An empty list bypasses nothing, not even localhost. Both maps are filled before
	 * being assigned.
	 */
	public static final void setProxyBypassList(String bypassList){
        HashMap<String,String> hosts = new HashMap<String,String>();
        HashMap<String,String> wildcardHosts = new HashMap<String, String>();

        StringTokenizer st = new StringTokenizer(bypassList, ", ");
        while(st.hasMoreTokens()) {
            String host = st.nextToken().toLowerCase();
            if(host.indexOf('*') >= 0) {
                // save this as a wildcard pattern
            	wildcardHosts.put(host, host);
            }
            else {
                hosts.put(host, host);
            }
        }

        bypassHosts = hosts;
        bypassWilcardHosts = wildcardHosts;
	}
	
	/**
     * load the proxy bypass list from the 'watt.net.proxySkipList' Jvm property
     * localhost will be part of bypass list by default
     */
	public static final void loadProxyBypassList() {
		// Defaults to "localhost" when the property is unset.
		String bypassList = System.getProperty("watt.net.proxySkipList", "localhost");
		if (bypassList != null) {
			setProxyBypassList(bypassList);
		}
	}
	
	/**
     * determines whether to bypass the proxy for this hostname
     *
     * @param host the name of the host to check
     * @return true if the proxy should be bypassed, false otherwise
     */
    public static final boolean bypassProxy(String host) {
        // A null or empty host (a URI without an authority) always gets a direct connection. An
        // exact match is tried before the wildcard patterns.
        boolean bypass = false;

        if (host == null || host.length() == 0) {
           bypass = true;
        }
        else {
	        // Lowercased to match the keys, which setProxyBypassList stores lowercased.
	        host = host.toLowerCase();
	        if (!bypass && !bypassHosts.containsKey(host)) {
	            for (Iterator iter = bypassWilcardHosts.keySet().iterator(); iter.hasNext(); ) {
	                String wcHost = (String)iter.next();
	
	                if (new StringMatcher(wcHost).match(host)) {
	                    return true;
	                }
	            }
	        }
	        else {
	        	bypass = true;
	        }
        }

        return bypass;
    }
    
    /**
     * Everything is reset first, so aliases that were removed, or are no longer default, don't
     * linger after a reload.
     */
    public void loadProxies(){  
    	configuredHTTPProxies.clear();
    	configuredHTTPSProxies.clear();
    	configuredFTPProxies.clear();
    	configuredSOCKSProxies.clear();
    	defaultHTTPProxy = null;
    	defaultHTTPSProxy = null;
    	defaultFTPProxy = null;
    	defaultSOCKSProxy = null;
    	
    	Values proxies = ISProxyManager.getProxyServers();
    	if(proxies != null){
    		String[] aliases = proxies .getValueKeys();
    		ISProxy proxy = null;
    		if(aliases != null){
    			for(int i=0; i<aliases.length; i++){
    				Values proxyDetail = (Values)proxies.get(aliases[i]);
    				String protocol = (String) proxyDetail.get("protocol");
    				String hostname = (String) proxyDetail.get("host");
    				// A missing port falls back to the protocol default. For an unknown protocol
    				// the port is -1.
    				int port = getValidPort((Integer) proxyDetail.get("port"), protocol);
    				// Unresolved: no DNS lookup happens while loading.
    				InetSocketAddress isa = InetSocketAddress.createUnresolved(hostname, port);
    				String username = (String) proxyDetail.get("username");
    				String handle = (String) proxyDetail.get("handle");
    				String password = ISProxyManager.getProxyPassword(handle);
    				// Any value other than "Y" (ignoring case) means not default. Any status other
    				// than "Enabled" means disabled.
    				boolean isDefault = ((String) proxyDetail.get("isDefault")).equalsIgnoreCase("Y");;
    				boolean enabled = ((String) proxyDetail.get("status")).equalsIgnoreCase("Enabled");
    				
    				String ftpType = null;
    				String socksVersion = null;
    				
    				if("ftp".equalsIgnoreCase(protocol)){
    					//ftp proxies can have a type
    					ftpType = proxyDetail.getString("ftpType");
    				}
    				if("socks".equalsIgnoreCase(protocol)){
    					//socks proxies can have a version
    					socksVersion = proxyDetail.getString("socksVersion");
    				}
    				
    				// http, https and ftp proxies all use Proxy.Type.HTTP. Only socks gets
    				// Proxy.Type.SOCKS.
    				if(protocol.equalsIgnoreCase("http") || protocol.equalsIgnoreCase("https") || protocol.equalsIgnoreCase("ftp")){
    					proxy = new ISProxy(Proxy.Type.HTTP, isa, protocol, username, password, ftpType, socksVersion, enabled);
    				}else if(protocol.equalsIgnoreCase("socks")){
    					proxy = new ISProxy(Proxy.Type.SOCKS, isa, protocol, username, password, ftpType, socksVersion, enabled);
    				}
    				
    				if(protocol.equalsIgnoreCase("http")){
    					configuredHTTPProxies.put(aliases[i], proxy);
    					if(isDefault){
    						defaultHTTPProxy = proxy;
    					}
    				}else if(protocol.equalsIgnoreCase("https")){
    					configuredHTTPSProxies.put(aliases[i], proxy);
    					if(isDefault){
    						defaultHTTPSProxy = proxy;
    					}
    				}else if(protocol.equalsIgnoreCase("ftp")){
    					configuredFTPProxies.put(aliases[i], proxy);
    					if(isDefault){
    						defaultFTPProxy = proxy;
    					}
    				}else if(proxy.getProtocol().equalsIgnoreCase("socks")){
    					configuredSOCKSProxies.put(aliases[i], proxy);
    					if(isDefault){
    						defaultSOCKSProxy = proxy;
    					}
    				}
    			}
    		}
    	}
    }
    
    /**
     * Determine a valid port number to use when creating unresolved InetSocketAddresses.
     * @param port - as configured 
     * @param protocol - the network protocol: http, https, ftp, socks
     * @return port - if given, otherwise a port number based off the protocol 80, 443, 21 or 1080
     */
    private int getValidPort(Integer port, String protocol){
    	// Stays -1 when no port is given and the protocol is none of the four.
    	int validPort = -1;
    	
    	if (port != null) {
    		try{
    			validPort = port.intValue();
    		}catch(NumberFormatException nfe){
        		//user didn't provide a valid port so set it from the protocol
        		if(protocol.equalsIgnoreCase("http")){
        			//http defaults to port 80
        			validPort = 80;
        		}else if(protocol.equalsIgnoreCase("https")){
        			//https defaults to port 443
        			validPort = 443;
        		}else if(protocol.equalsIgnoreCase("ftp")){
        			//ftp defaults to port 21
        			validPort = 21;
        		}else if(protocol.equalsIgnoreCase("socks")){
        			//socks defaults to port 1080
        			validPort = 1080;
        		}
        	}
    	} else {
    		//user didn't provide a valid port so set it from the protocol
    		if(protocol.equalsIgnoreCase("http")){
    			//http defaults to port 80
    			validPort = 80;
    		}else if(protocol.equalsIgnoreCase("https")){
    			//https defaults to port 443
    			validPort = 443;
    		}else if(protocol.equalsIgnoreCase("ftp")){
    			//ftp defaults to port 21
    			validPort = 21;
    		}else if(protocol.equalsIgnoreCase("socks")){
    			//socks defaults to port 1080
    			validPort = 1080;
    		}
    	}
    	return validPort;
    }
    
    /**
     * Disabled proxies are skipped. Order follows HashMap iteration, so it is not defined.
     */
    private void addProxies(List<Proxy> proxyList, Map<String, ISProxy> configuredProxies){
    	Iterator<ISProxy> iter = configuredProxies.values().iterator();
		while(iter.hasNext()){
			ISProxy proxy = iter.next();
			// Only add the proxy to the list if its enabled
			if(proxy.isEnabled()){
				proxyList.add(proxy);
			}
		}
    }
    
    /**********
     * Proxy selection rules
     * 	1. if the host name contained in the URI is one of those to be skipped from proxy
     * 		eg. localhost or other host name to skip, then a direct connection is returned
     *  2. if the system properties are set, follow what's set here
     *  3. if there's no enabled 'default' proxy for the protocol, use the other configured proxies
     *  	unless watt.net.proxy.useNonDefaultProxies is false
     *  4. based on the protocol in the URI
     *  	"http" - HTTP proxy or SOCKS
     *  	"https" - HTTPS proxy or SOCKS
     *  	"ftp" - FTP proxy or SOCKS
     *  	"sftp" - HTTP, HTTPS or SOCKS proxy
     *  5. in any other case, return a direct connection in the list
     **********/
	@Override
	public List<Proxy> select(URI uri) {
    	// ProxySelector's contract requires IllegalArgumentException for a null URI.
    	if(uri == null){
    		throw new IllegalArgumentException("URI can't be null.");
    	}
    	
    	List<Proxy> selectedProxies = new ArrayList<Proxy>();
    	// The bypass list is checked before system properties and configured proxies.
    	if(bypassProxy(uri.getHost())){
    		//see if the host has to be skipped
        	selectedProxies.add(Proxy.NO_PROXY);
    	}else{
    		
	    	String protocol = uri.getScheme();
	    	
	    	//look for jvm properties
	    	if(checkSystemProperties(protocol)){
	    		readSystemProperties(selectedProxies, protocol);
	        	// Empty when the host property is blank. That gives a direct connection, not the
	        	// configured proxies.
	        	if(selectedProxies.size() > 0){
	        		return selectedProxies;
	        	}else{
	        		//no properties found
	    			selectedProxies.add(Proxy.NO_PROXY);
	        	}
	    	}else if("http".equalsIgnoreCase(protocol)){
	    		// The protocol's own proxies come before SOCKS, so callers trying the list in
	    		// order use them first. Each select call may add NO_PROXY, so a direct entry can
	    		// come before a SOCKS one.
	    		select(uri, defaultHTTPProxy, configuredHTTPProxies, selectedProxies);
	    		select(uri, defaultSOCKSProxy, configuredSOCKSProxies, selectedProxies);
	    	}else if("https".equalsIgnoreCase(protocol)){
	    		select(uri, defaultHTTPSProxy, configuredHTTPSProxies, selectedProxies);
	    		select(uri, defaultSOCKSProxy, configuredSOCKSProxies, selectedProxies);
	    	}else if("ftp".equalsIgnoreCase(protocol)){
	    		select(uri, defaultFTPProxy, configuredFTPProxies, selectedProxies);
	    		select(uri, defaultSOCKSProxy, configuredSOCKSProxies, selectedProxies);
	    	}else if("sftp".equalsIgnoreCase(protocol)){
	    		// sftp tries HTTP, then HTTPS, then SOCKS proxies.
	    		select(uri, defaultHTTPProxy, configuredHTTPProxies, selectedProxies);
	    		select(uri, defaultHTTPSProxy, configuredHTTPSProxies, selectedProxies);
	    		select(uri, defaultSOCKSProxy, configuredSOCKSProxies, selectedProxies);
	    	}else{	//any other protocol
	    		selectedProxies.add(Proxy.NO_PROXY);
	    	}
    	}
		//if no proxy is detected...just go directly
		if(selectedProxies.size()==0){
			// Reached when every candidate proxy is disabled.
			selectedProxies.add(Proxy.NO_PROXY);
		}
    	return selectedProxies;
    }
	
	/**
	 * An enabled default is added alone. Otherwise, either a direct connection or every enabled
	 * configured proxy is added.
	 */
	private void select(URI uri, ISProxy defaultProxy, Map<String, ISProxy> configuredProxies, List<Proxy> selectedProxies){
		if(defaultProxy != null && defaultProxy.isEnabled()){
			//for this protocol, if default proxy is defined, return just that one
			selectedProxies.add(defaultProxy);
		}else{
			//see if we want to go with other configured proxies
			boolean useNonDefaultProxies = Config.getBooleanProperty(true, USE_NON_DEFAULT_PROXIES);
			
			if(!useNonDefaultProxies){
				//return a direct connection
				selectedProxies.add(Proxy.NO_PROXY);
	    	}else{
	    		//we want to go with all other configured proxies
	    		//just add all of them
	    		addProxies(selectedProxies, configuredProxies);
	    	}
		}
	}
	
	/**
	 * Only the host property decides. Port, user and password are optional.
	 */
	private boolean checkSystemProperties(String protocol){
		if(protocol.equalsIgnoreCase("http") && System.getProperties().getProperty("watt.net.proxyHost") != null ||
    			(protocol.equalsIgnoreCase("https") && System.getProperties().getProperty("watt.net.secureProxyHost") != null ||
    			(protocol.equalsIgnoreCase("ftp") && System.getProperties().getProperty("watt.net.ftpProxyHost")!= null))){
    		return true;
    	}else{
    		return false;
    	}
	}
	
	private void readSystemProperties(List<Proxy> proxyList, String protocol){
		String pHost = null;
		String pPort = null;
		String pUser = null;
		String pPass = null;
		
		
		if(protocol.equalsIgnoreCase("http")){
			pHost = System.getProperty("watt.net.proxyHost");
			pPort = System.getProperty("watt.net.proxyPort");
			pUser = System.getProperty("watt.net.proxyUser");
			pPass = System.getProperty("watt.net.proxyPass");
		}else if(protocol.equalsIgnoreCase("https")){
			pHost = System.getProperty("watt.net.secureProxyHost");
			pPort = System.getProperty("watt.net.secureProxyPort");
			pUser = System.getProperty("watt.net.secureProxyUser");
			pPass = System.getProperty("watt.net.secureProxyPass");
		}else if(protocol.equalsIgnoreCase("ftp")){
			pHost = System.getProperty("watt.net.ftpProxyHost");
			pPort = System.getProperty("watt.net.ftpProxyPort");
			pUser = System.getProperty("watt.net.ftpProxyUser");
			pPass = System.getProperty("watt.net.ftpProxyPass");
		}
		
		if(pHost != null && pHost.trim().length() > 0){
			Integer port = null;
			try{
				// A missing port also throws NumberFormatException here (Integer.valueOf(null)),
				// so it gets the protocol default too.
				port = Integer.valueOf(pPort);
			}catch(NumberFormatException nfe){
				//missing or malformed port falls back to the protocol default
			}
			InetSocketAddress host_port = InetSocketAddress.createUnresolved(pHost, getValidPort(port, protocol));
			// Property-based proxies are always HTTP type and enabled, with no ftp type or socks
			// version.
			ISProxy proxy = new ISProxy(Proxy.Type.HTTP, host_port, protocol, pUser, pPass, null, null, true);
			proxyList.add(proxy);
		}
	}
	
	@Override
    /**
     * Only validates the arguments; failures are not recorded.
     */
	public void connectFailed(URI uri, SocketAddress socketAddress, IOException exception) {
		// Rejects null arguments as ProxySelector's contract requires. Nothing else is done.
		if(uri==null || socketAddress==null || exception==null){
			throw new IllegalArgumentException("Arguments can't be null.");
		}
	}
}
