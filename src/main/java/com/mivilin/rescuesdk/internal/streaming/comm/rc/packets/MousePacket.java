/*
 * Holds one pointer event as five ints: position, action, pointer mask and click count. It can be
 * built directly or parsed from a PacketReader by the nested Parser, but it implements only
 * Packet, so nothing here serializes it.
 */
package com.mivilin.rescuesdk.internal.streaming.comm.rc.packets;

import com.mivilin.rescuesdk.internal.comm.PacketReader;

public class MousePacket implements Packet
{
    private int x;
    private int y;
    private int action;
    private int ptrMask;
    private int clickCount;

    public MousePacket(int x, int y, int action, int ptrMask, int clickCount)
    {
        this.x = x;
        this.y = y;
        this.action = action;
        this.ptrMask = ptrMask;
        this.clickCount = clickCount;
    }

    /**
     * Wire order is x, y, action, ptrMask, clickCount, and each readInt consumes the next value,
     * so this sequence must match what the sender wrote.
     */
    private MousePacket(PacketReader source)
    {
        x = source.readInt();
        y = source.readInt();
        action = source.readInt();
        ptrMask = source.readInt();
        clickCount = source.readInt();
    }

    public int getX()
    {
        return x;
    }

    public int getY()
    {
        return y;
    }

    public int getAction()
    {
        return action;
    }

    public int getPtrMask()
    {
        return ptrMask;
    }

    public int getClickCount()
    {
        return clickCount;
    }

    public static class Parser implements PacketParser
    {
        @Override
        public MousePacket parse(PacketReader source)
        {
            return new MousePacket(source);
        }
    }
}
