package com.mivilin.rescuesdk.internal.comm.gateway;

import com.mivilin.rescuesdk.internal.comm.gateway.messages.GatewayMessage;

import java.io.IOException;

/**
 * Receives the control lines read from the gateway.
 */
public interface MessageReceiverListener {

    void onMessageReceived(GatewayMessage message) throws IOException;

    /**
     * Reading ended; called once.
     */
    void onReceiverEnded();
}
