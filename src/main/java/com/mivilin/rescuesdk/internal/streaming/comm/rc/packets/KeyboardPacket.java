/*
 * Read-only keyboard input packet. The nested Parser hands a PacketReader to the private
 * constructor, which fills four int fields, and the getters expose them; there is no write method.
 */
package com.mivilin.rescuesdk.internal.streaming.comm.rc.packets;

import com.mivilin.rescuesdk.internal.comm.PacketReader;

public class KeyboardPacket implements Packet
{
    private int event;
    private int keycode;
    private int character;
    private int mods;

    /**
     * Reads event, keycode, character and mods in that fixed order; reordering these reads would
     * shift every field's value.
     */
    private KeyboardPacket(PacketReader source)
    {
        event = source.readInt();
        keycode = source.readInt();
        character = source.readInt();
        mods = source.readInt();
    }

    public int getEvent()
    {
        return event;
    }

    public int getKeycode()
    {
        return keycode;
    }

    public int getCharacter()
    {
        return character;
    }

    public int getMods()
    {
        return mods;
    }

    public static class Parser implements PacketParser
    {
        @Override
        public KeyboardPacket parse(PacketReader source)
        {
            return new KeyboardPacket(source);
        }
    }
}
