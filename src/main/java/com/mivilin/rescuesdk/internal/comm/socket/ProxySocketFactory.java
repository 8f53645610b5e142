package com.mivilin.rescuesdk.internal.comm.socket;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.Socket;
import java.net.URI;
import java.util.List;

import javax.net.SocketFactory;

/**
 * Opens plain sockets the way the proxy selector says: directly, through a SOCKS proxy, or tunnelled
 * through an HTTP proxy by the handshaker. The proxies are tried in the selector's order until one
 * connects; the last failure is thrown. Local address and port arguments are ignored.
 */
public class ProxySocketFactory extends SocketFactory {

    private final ProxySelector proxySelector;
    private final ProxyHandshaker proxyHandshaker;

    public ProxySocketFactory(ProxySelector proxySelector, ProxyHandshaker proxyHandshaker) {
        this.proxySelector = proxySelector;
        this.proxyHandshaker = proxyHandshaker;
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        final URI uri = URI.create("socket://" + host + ":" + port);
        IOException lastFailure = new IOException("No proxy to connect to " + host + ":" + port);
        for (Proxy proxy : proxySelector.select(uri)) {
            try {
                return connect(proxy, host, port);
            } catch (IOException e) {
                lastFailure = e;
                if (proxy.address() != null) {
                    proxySelector.connectFailed(uri, proxy.address(), e);
                }
            }
        }
        throw lastFailure;
    }

    private Socket connect(Proxy proxy, String host, int port) throws IOException {
        switch (proxy.type()) {
            case HTTP:
                return proxyHandshaker.connect(host, port, proxy.address());
            case SOCKS: {
                final Socket socket = new Socket(proxy);
                try {
                    socket.connect(InetSocketAddress.createUnresolved(host, port));
                } catch (IOException e) {
                    socket.close();
                    throw e;
                }
                return socket;
            }
            default:
                return new Socket(host, port);
        }
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return createSocket(host.getHostAddress(), port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return createSocket(address.getHostAddress(), port);
    }
}
