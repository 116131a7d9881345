/*
 * Holds proxy settings as plain strings for Update Manager. They are filled either through the
 * setters or copied once from a NetworkProxy. toString prints them with the password masked.
 */
package com.zallador.installer.updatemanager;

import com.wm.distman.install.NetworkProxy;

/**
 * Proxy settings handed to Update Manager
 */
public class FixProxyData {

    private String host;
    private String port;
    private String protocol;
    private String userId;
    private String password;
    private String nonProxyHosts;

    public FixProxyData() {
    }

    public FixProxyData(NetworkProxy proxy) {
        this.host = proxy.getHost();
        this.port = proxy.getPort();
        // protocol becomes "SOCKS" only for TYPE_SOCKS, and every other proxy type becomes "HTTP".
        // LauncherParameterConstruct.getProxyParameters compares the protocol against "SOCKS"
        // ignoring case to choose socks or http/https options.
        this.protocol = proxy.getType() == NetworkProxy.TYPE_SOCKS ? "SOCKS" : "HTTP";
        this.userId = proxy.getUser();
        this.password = proxy.getPass();
        // The non-proxy hosts do not come from the NetworkProxy. They come from this JVM's
        // http.nonProxyHosts property, and stay null when that property is unset.
        this.nonProxyHosts = System.getProperty("http.nonProxyHosts");
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNonProxyHosts() {
        return nonProxyHosts;
    }

    public void setNonProxyHosts(String nonProxyHosts) {
        this.nonProxyHosts = nonProxyHosts;
    }

    @Override
    public String toString() {
        // The password never appears. A null userId drops the whole user part and a null
        // nonProxyHosts drops its part, so host h and port 8080 over HTTP print as "Proxy HTTP
        // h:8080".
        return "Proxy " + protocol + " " + host + ":" + port + (userId == null ? "" : " user " + userId + " password <SECRET>")
                + (nonProxyHosts == null ? "" : " non-proxy hosts " + nonProxyHosts);
    }
}
