package com.mivilin.rescuesdk.internal.comm;

/**
 * Handles incoming data socket requests and takes part in disconnecting through Disconnectable.
 */
public interface DataSocketHandler extends Disconnectable {
    /**
     * For incoming data sockets. Starts processing the request based on the dataSockInfo and handing over
     * the incoming socket to the corresponding handler.
     *
     * @param dataSockInfo holds all requested information
     */
    void processDataSocketRequest(DataSockInfo dataSockInfo);
}
