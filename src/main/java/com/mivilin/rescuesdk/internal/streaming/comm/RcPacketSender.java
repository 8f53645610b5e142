package com.mivilin.rescuesdk.internal.streaming.comm;

import com.mivilin.rescuesdk.internal.streaming.comm.rc.packets.WritablePacket;

/**
 * Serializes a packet and writes it to the remote party.
 */
public interface RcPacketSender {
    /**
     * Writes a packet to the remote party
     *
     * @param packet
     */
    void sendPacket(WritablePacket packet);
}
