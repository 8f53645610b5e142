/*
 * Models the acknowledgement packet, which has no payload. The Parser builds an instance without
 * reading anything from the source, and write emits an ID_ACK frame with a zero-length body.
 */
package com.mivilin.rescuesdk.internal.streaming.comm.rc.packets;

import com.mivilin.rescuesdk.internal.comm.PacketBuilder;
import com.mivilin.rescuesdk.internal.comm.PacketReader;

public class AckPacket implements WritablePacket
{
    private AckPacket(PacketReader source)
    {

    }

    public AckPacket()
    {

    }

    @Override
    public byte[] write()
    {
        return new PacketBuilder(ID_ACK, 0).build();
    }

    public static class Parser implements PacketParser
    {
        @Override
        public AckPacket parse(PacketReader source)
        {
            return new AckPacket(source);
        }
    }
}
