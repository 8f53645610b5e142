package com.mivilin.rescuesdk.internal.comm.net;

/**
 * Proxy credentials from the "http.proxyUser" and "http.proxyPassword" system properties, read on
 * each call; null when not set.
 */
public class SystemPropertyProxyCredentials implements ProxyCredentials {

    @Override
    public String getUsername() {
        return System.getProperty("http.proxyUser");
    }

    @Override
    public String getPassword() {
        return System.getProperty("http.proxyPassword");
    }
}
