package com.mivilin.rescuesdk.internal.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A connected socket as the SDK uses it.
 */
public interface VSocket {

    InputStream getInputStream() throws IOException;

    OutputStream getOutputStream() throws IOException;

    boolean isConnected();

    boolean isClosed();

    void close() throws IOException;

    /**
     * Names the socket in logs.
     */
    void setName(String name);
}
