/*
 * Serializes an ID_FOREGROUND frame with an empty body; the class holds no state and has no
 * parser.
 */
package com.mivilin.rescuesdk.internal.streaming.comm.rc.packets;

import com.mivilin.rescuesdk.internal.comm.PacketBuilder;

public class ForegroundPacket implements WritablePacket
{
    @Override
    public byte[] write()
    {
        return new PacketBuilder(ID_FOREGROUND, 0).build();
    }
}
