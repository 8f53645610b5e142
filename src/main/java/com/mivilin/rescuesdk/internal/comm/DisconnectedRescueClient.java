/*
 * Inert client that does nothing on start and completes disconnection immediately, notifying
 * listeners on the calling thread.
 */
package com.mivilin.rescuesdk.internal.comm;

public class DisconnectedRescueClient extends AbstractDisconnectable implements RescueClient {
    @Override
    public void start() {

    }

    @Override
    public void requestDisconnect() {
        dispatchDisconnected();
    }
}
