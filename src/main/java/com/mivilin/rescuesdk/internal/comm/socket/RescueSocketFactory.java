package com.mivilin.rescuesdk.internal.comm.socket;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.SocketFactory;

/**
 * Outermost factory of the socket chain. Sockets come from the wrapped factory and get Nagle's
 * algorithm switched off, since the gateway protocols trade short lines (PING/PONG, chat) that
 * should leave at once.
 */
public class RescueSocketFactory extends SocketFactoryDecorator {

    public RescueSocketFactory(SocketFactory decoratedSocketFactory) {
        super(decoratedSocketFactory);
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return configure(super.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port) throws IOException {
        return configure(super.createSocket(address, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return configure(super.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return configure(super.createSocket(address, port, localAddress, localPort));
    }

    private static Socket configure(Socket socket) throws IOException {
        socket.setTcpNoDelay(true);
        return socket;
    }
}
