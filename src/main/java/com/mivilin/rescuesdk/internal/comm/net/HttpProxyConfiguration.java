package com.mivilin.rescuesdk.internal.comm.net;

/**
 * The HTTP proxy to tunnel sockets through; the host is null when none is set.
 */
public interface HttpProxyConfiguration {

    String getHost();

    int getPort();
}
