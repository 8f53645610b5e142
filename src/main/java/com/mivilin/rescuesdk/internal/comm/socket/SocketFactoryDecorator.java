package com.mivilin.rescuesdk.internal.comm.socket;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.SocketFactory;

/**
 * Base SocketFactory that forwards each overridden createSocket overload unchanged to the wrapped
 * factory. Subclasses override only the overloads whose behaviour they change.
 */
abstract public class SocketFactoryDecorator extends SocketFactory {
    protected SocketFactory decoratedSocketFactory;

    public SocketFactoryDecorator(SocketFactory decoratedSocketFactory) {
        this.decoratedSocketFactory = decoratedSocketFactory;
    }

    @Override
    public Socket createSocket(String s, int i) throws IOException, UnknownHostException {
        return decoratedSocketFactory.createSocket(s,i);
    }

    @Override
    public Socket createSocket(InetAddress inetAddress, int i) throws IOException {
        return decoratedSocketFactory.createSocket(inetAddress,i);
    }

    @Override
    public Socket createSocket(String s, int i, InetAddress inetAddress, int i1) throws IOException, UnknownHostException {
        return decoratedSocketFactory.createSocket(s,i, inetAddress, i1);
    }

    @Override
    public Socket createSocket(InetAddress inetAddress, int i, InetAddress inetAddress1, int i1) throws IOException {
        return decoratedSocketFactory.createSocket(inetAddress, i, inetAddress1, i1);
    }
}
