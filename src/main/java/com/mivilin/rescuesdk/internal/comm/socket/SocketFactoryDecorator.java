/*
 * Base SocketFactory that forwards each of the four address-taking createSocket overloads to a
 * wrapped factory. Subclasses override only the overloads whose behaviour they change.
 */
package com.mivilin.rescuesdk.internal.comm.socket;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.SocketFactory;

abstract public class SocketFactoryDecorator extends SocketFactory {
    /**
     * This field is protected so subclasses can reach the wrapped factory directly.
     * VerifiedSSLSocketFactory does this to open the plain connection before layering TLS over it.
     */
    protected SocketFactory decoratedSocketFactory;

    public SocketFactoryDecorator(SocketFactory decoratedSocketFactory) {
        this.decoratedSocketFactory = decoratedSocketFactory;
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        return decoratedSocketFactory.createSocket(host,port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port) throws IOException {
        return decoratedSocketFactory.createSocket(address,port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
        return decoratedSocketFactory.createSocket(host,port, localHost, localPort);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return decoratedSocketFactory.createSocket(address, port, localAddress, localPort);
    }
}
