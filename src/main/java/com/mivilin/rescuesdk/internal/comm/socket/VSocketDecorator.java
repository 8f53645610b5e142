/*
 * Pass-through VSocket that forwards stream access, connection state, close and naming to a
 * wrapped VSocket. Subclasses can intercept selected calls and inherit the rest.
 */
package com.mivilin.rescuesdk.internal.comm.socket;

import com.mivilin.rescuesdk.internal.comm.VSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VSocketDecorator implements VSocket {
    /**
     * Final, so the wrapped socket never changes after construction, though subclasses can call it
     * directly.
     */
    protected final VSocket decoratedSocket;

    public VSocketDecorator(VSocket decoratedSocket) {
        this.decoratedSocket = decoratedSocket;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return decoratedSocket.getInputStream();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return decoratedSocket.getOutputStream();
    }

    @Override
    public boolean isConnected() {
        return decoratedSocket.isConnected();
    }

    @Override
    public boolean isClosed() {
        return decoratedSocket.isClosed();
    }

    @Override
    public void close() throws IOException {
        decoratedSocket.close();
    }

    @Override
    public void setName(String name) {
        decoratedSocket.setName(name);
    }
}
