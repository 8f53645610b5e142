/*
 * Control-connection contract used by GatewayClientImpl: open with login, line-oriented input,
 * flushed writes, close, and swapping the chosen gateway.
 */
package com.mivilin.rescuesdk.internal.comm.gateway;

import com.mivilin.rescuesdk.internal.util.io.RescueInputStream;

import java.io.IOException;
import java.io.OutputStreamWriter;

public interface GatewayConnection
{
    void open() throws GatewayConnectFailedException;
    RescueInputStream getInputStream();
    void close();
    void sendMessage(String message) throws IOException;
    String getGatewayAddress();
    void resetSelectedGateway();
    boolean isClosed();
    OutputStreamWriter getWriter();
    
}
