package com.mivilin.rescuesdk.internal.streaming.comm;

import com.mivilin.rescuesdk.internal.streaming.comm.rc.packets.Packet;

/**
 * Handlers return false to let a packet go to other handlers.
 */
public interface RcPacketHandler {
    /**
     * Handles a decoded RC packet.
     *
     * @param packet The decoded RC packets
     * @return true if the packet was handled
     */
    boolean handleRcPacket(Packet packet);
}
