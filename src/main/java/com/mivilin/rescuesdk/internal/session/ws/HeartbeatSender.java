/*
 * Sends one heartbeat message when Heartbeat calls it.
 */
package com.mivilin.rescuesdk.internal.session.ws;

public interface HeartbeatSender {

    public void sendBeat();
}
