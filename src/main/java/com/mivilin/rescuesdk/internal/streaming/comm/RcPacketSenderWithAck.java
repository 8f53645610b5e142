/*
 * Sends each packet's bytes on one VChannelItem and then records an ack with the given Acker.
 */
package com.mivilin.rescuesdk.internal.streaming.comm;

import com.mivilin.rescuesdk.internal.comm.VChannelItem;
import com.mivilin.rescuesdk.internal.streaming.comm.rc.packets.WritablePacket;

public class RcPacketSenderWithAck implements RcPacketSender {

    private final VChannelItem channelItem;
    private final Acker acker;

    public RcPacketSenderWithAck(VChannelItem channelItem, Acker acker) {
        this.channelItem = channelItem;
        this.acker = acker;
    }

    @Override
    public void sendPacket(final WritablePacket packet) {
        final byte[] bytes = packet.write();
        channelItem.send(bytes);
        // Runs after the send; with AckerImpl this uses one of three open acks, and at zero it
        // makes waitForAck block until one returns.
        acker.sendAck();
    }
}
