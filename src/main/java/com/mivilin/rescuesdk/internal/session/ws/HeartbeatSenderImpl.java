/*
 * Sends a heartbeat payload through a Comm2, so beats get sequence numbers and are dropped while
 * the socket is closed.
 */
package com.mivilin.rescuesdk.internal.session.ws;

import com.google.inject.Inject;

import rescueProtocol.Payload;

public final class HeartbeatSenderImpl implements HeartbeatSender {

    private final Comm2 comm;

    @Inject
    public HeartbeatSenderImpl(Comm2 comm) {
        this.comm = comm;
    }

    @Override
    public void sendBeat() {
        comm.sendMessage(Payload.asPayload(new rescueProtocol.Heartbeat.Builder()));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        HeartbeatSenderImpl that = (HeartbeatSenderImpl) o;

        // Two senders are equal when they wrap equal Comm2 instances, which matches hashCode.
        return comm != null ? comm.equals(that.comm) : that.comm == null;

    }

    @Override
    public int hashCode() {
        return comm != null ? comm.hashCode() : 0;
    }
}
