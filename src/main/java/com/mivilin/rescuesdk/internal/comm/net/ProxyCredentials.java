package com.mivilin.rescuesdk.internal.comm.net;

/**
 * Credentials for an authenticating proxy; either part may be null when none are set.
 */
public interface ProxyCredentials {

    String getUsername();

    String getPassword();
}
