package com.mivilin.rescuesdk.internal.comm.gateway;

import com.mivilin.rescuesdk.internal.comm.Disconnectable;

/**
 * The control connection to a gateway.
 */
public interface GatewayClient extends Disconnectable, GatewayPing.GatewayPingListener, MessageReceiverListener {

    void connect() throws GatewayConnectFailedException;
}
