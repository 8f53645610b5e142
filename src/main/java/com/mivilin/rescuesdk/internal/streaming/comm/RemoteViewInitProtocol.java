package com.mivilin.rescuesdk.internal.streaming.comm;

import java.io.IOException;

/**
 * Negotiates optional initialization parameters.
 */
public interface RemoteViewInitProtocol {

    /**
     * Negotiate the optional initialization parameters with the client.
     *
     * @return the negotiated options
     * @throws IOException on I/O error
     */
    Options negotiateOptions() throws IOException;

    /**
     * Sends a denied message to the client.
     *
     * @throws IOException on I/O error
     */
    void sendDeniedMessage() throws IOException;
}
