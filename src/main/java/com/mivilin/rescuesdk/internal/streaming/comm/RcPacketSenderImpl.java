/*
 * Serializes each packet with write() and hands the bytes to one VChannelItem, with no ack
 * bookkeeping.
 */
package com.mivilin.rescuesdk.internal.streaming.comm;

import com.mivilin.rescuesdk.internal.comm.VChannelItem;
import com.mivilin.rescuesdk.internal.streaming.comm.rc.packets.WritablePacket;

public class RcPacketSenderImpl implements RcPacketSender {

    private final VChannelItem channelItem;

    public RcPacketSenderImpl(VChannelItem channelItem) {
        this.channelItem = channelItem;
    }

    @Override
    public void sendPacket(final WritablePacket packet) {
        final byte[] bytes = packet.write();
        channelItem.send(bytes);
    }
}
