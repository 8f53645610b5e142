/*
 * Carries one integer control event in either direction. The nested Parser reads it as a single
 * int from a PacketReader, and write packs it into an ID_SPECIAL frame. Equality and hash code
 * depend only on that event value, so two packets with the same code are interchangeable as map
 * keys.
 */
package com.mivilin.rescuesdk.internal.streaming.comm.rc.packets;

import com.mivilin.rescuesdk.internal.comm.PacketBuilder;
import com.mivilin.rescuesdk.internal.comm.PacketReader;

public class ControlEventPacket implements WritablePacket
{
    private int event;

    private ControlEventPacket(PacketReader source)
    {
        this.event = source.readInt();
    }

    public ControlEventPacket(int event)
    {
        this.event = event;
    }

    public int getEvent()
    {
        return this.event;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (!(o instanceof ControlEventPacket))
        {
            return false;
        }

        ControlEventPacket other = (ControlEventPacket) o;
        return event == other.event;
    }

    @Override
    public int hashCode()
    {
        return event;
    }

    @Override
    public byte[] write()
    {
        // The declared body length of 4 covers exactly the one int added on the next line.
        PacketBuilder builder = new PacketBuilder(ID_SPECIAL, 4);
        builder.add(event);
        return builder.build();
    }

    public static class Parser implements PacketParser
    {
        @Override
        public ControlEventPacket parse(PacketReader source)
        {
            return new ControlEventPacket(source);
        }
    }
}
