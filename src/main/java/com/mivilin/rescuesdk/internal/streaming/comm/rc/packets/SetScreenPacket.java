/*
 * Represents a received set-screen packet. The Parser builds an instance without reading anything
 * from the source, so the packet's type alone conveys the information.
 */
package com.mivilin.rescuesdk.internal.streaming.comm.rc.packets;

import com.mivilin.rescuesdk.internal.comm.PacketReader;

public class SetScreenPacket implements Packet
{
    private SetScreenPacket(PacketReader source)
    {

    }

    public static class Parser implements PacketParser
    {
        @Override
        public SetScreenPacket parse(PacketReader source)
        {
            return new SetScreenPacket(source);
        }
    }
}
