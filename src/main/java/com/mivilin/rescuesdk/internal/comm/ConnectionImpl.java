package com.mivilin.rescuesdk.internal.comm;

import com.mivilin.rescuesdk.internal.util.io.RescueInputStream;
import com.mivilin.rescuesdk.internal.util.log.InternalLoggerFactory;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.slf4j.Logger;

/**
 * One connection over a VSocket. The streams are taken once, when the connection is made, so the
 * line reader, the raw output and the writer share the socket's streams.
 */
class ConnectionImpl implements Connection {

    private final Logger logger = InternalLoggerFactory.getLogger(getClass());
    private final VSocket socket;
    private final RescueInputStream inputStream;
    private final OutputStream outputStream;
    private final OutputStreamWriter outputStreamWriter;

    ConnectionImpl(VSocket socket) throws IOException {
        this.socket = socket;
        this.inputStream = new RescueInputStream(socket.getInputStream());
        this.outputStream = socket.getOutputStream();
        this.outputStreamWriter = new OutputStreamWriter(outputStream);
    }

    @Override
    public RescueInputStream getInputStream() {
        return inputStream;
    }

    @Override
    public OutputStream getOutputStream() {
        return outputStream;
    }

    @Override
    public OutputStreamWriter getOutputStreamWriter() {
        return outputStreamWriter;
    }

    /**
     * Closing the socket ends both streams; a close error is only logged.
     */
    @Override
    public void close() {
        try {
            socket.close();
        } catch (IOException e) {
            logger.debug("Failed to close connection: {}", e.getMessage());
        }
    }

    @Override
    public void setName(String threadName) {
        socket.setName(threadName);
    }
}
