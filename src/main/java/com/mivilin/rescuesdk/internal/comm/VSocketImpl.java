package com.mivilin.rescuesdk.internal.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * VSocket over a connected java.net.Socket (plain or TLS, as the socket factory made it).
 */
public class VSocketImpl implements VSocket {

    private final Socket socket;
    private String name;

    public VSocketImpl(Socket socket) {
        this.socket = socket;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return socket.getInputStream();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return socket.getOutputStream();
    }

    @Override
    public boolean isConnected() {
        return socket.isConnected();
    }

    @Override
    public boolean isClosed() {
        return socket.isClosed();
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }

    /**
     * Only a label for logs; the socket itself is unchanged.
     */
    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "VSocket{" + name + ", " + socket + '}';
    }
}
