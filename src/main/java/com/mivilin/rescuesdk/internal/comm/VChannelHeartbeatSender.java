/*
 * Sends periodic heartbeats over one VChannelItem. The constructor builds the heartbeat control
 * packet once, and every beat passes that same byte array to the item.
 */
package com.mivilin.rescuesdk.internal.comm;

import com.mivilin.rescuesdk.internal.session.ws.HeartbeatSender;

public class VChannelHeartbeatSender implements HeartbeatSender {

    private static final int VCHANNEL_CTRL_HEARTBEAT = 0x0005;

    private final byte[] heartbeatPacket;
    private VChannelItem channel;

    public VChannelHeartbeatSender(VChannelItem channel) {
        this.channel = channel;

        PacketBuilder builder = new PacketBuilder(VCHANNEL_CTRL_HEARTBEAT, 0);
        heartbeatPacket = builder.build();
    }

    @Override
    public void sendBeat() {
        channel.send(heartbeatPacket);
    }
}
