package com.mivilin.rescuesdk.internal.comm.socket;

import com.mivilin.rescuesdk.internal.comm.net.HttpProxyConfiguration;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

/**
 * Selects the configured HTTP proxy for every URI, raw socket URIs included, so that sockets are
 * tunnelled through it. Without a configured proxy the fallback selector decides, and without a
 * fallback the connection is direct.
 */
public class ProxySelectorWithHttpProxySocket extends ProxySelector {

    private final ProxySelector fallback;
    private final HttpProxyConfiguration proxyConfiguration;

    public ProxySelectorWithHttpProxySocket(ProxySelector fallback, HttpProxyConfiguration proxyConfiguration) {
        this.fallback = fallback;
        this.proxyConfiguration = proxyConfiguration;
    }

    @Override
    public List<Proxy> select(URI uri) {
        final String host = proxyConfiguration.getHost();
        if (host != null) {
            return Collections.singletonList(new Proxy(Proxy.Type.HTTP,
                    InetSocketAddress.createUnresolved(host, proxyConfiguration.getPort())));
        }
        if (fallback != null) {
            return fallback.select(uri);
        }
        return Collections.singletonList(Proxy.NO_PROXY);
    }

    @Override
    public void connectFailed(URI uri, SocketAddress address, IOException e) {
        if (fallback != null) {
            fallback.connectFailed(uri, address, e);
        }
    }
}
