/*
 * Serializes an ID_RESUMED frame with an empty body; the class holds no state and has no parser.
 */
package com.mivilin.rescuesdk.internal.streaming.comm.rc.packets;

import com.mivilin.rescuesdk.internal.comm.PacketBuilder;

public class RcResumedPacket implements WritablePacket
{
    @Override
    public byte[] write()
    {
        return new PacketBuilder(ID_RESUMED, 0).build();
    }
}
