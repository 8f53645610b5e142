/*
 * Adapts a plain SocketFactory to VSocketFactory: it opens a java.net Socket with the given
 * factory and wraps it in a VSocketImpl.
 */
package com.mivilin.rescuesdk.internal.comm.socket;

import com.mivilin.rescuesdk.internal.comm.VSocket;
import com.mivilin.rescuesdk.internal.comm.VSocketImpl;

import java.io.IOException;

import javax.net.SocketFactory;

public class VSocketFactoryImpl implements VSocketFactory {

    private SocketFactory socketFactory;

    public VSocketFactoryImpl(SocketFactory socketFactory) {
        this.socketFactory = socketFactory;
    }

    @Override
    public VSocket createSocket(String hostname, int port) throws IOException {
        // Whatever the supplied factory does while creating the socket, such as TLS verification
        // in VerifiedSSLSocketFactory, finishes before the socket is wrapped. Its exceptions
        // propagate unchanged.
        return new VSocketImpl(socketFactory.createSocket(hostname, port));
    }
}
