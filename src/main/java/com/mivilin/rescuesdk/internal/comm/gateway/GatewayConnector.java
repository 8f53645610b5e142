/*
 * Chooses a gateway host and opens a control socket to it.
 */
package com.mivilin.rescuesdk.internal.comm.gateway;

import com.mivilin.rescuesdk.internal.comm.VSocket;

public interface GatewayConnector
{
    String getAddress();
    VSocket createSocket() throws GatewayConnectFailedException;
}
