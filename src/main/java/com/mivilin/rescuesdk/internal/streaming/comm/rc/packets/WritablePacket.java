/*
 * Packets that can serialize themselves; write returns the full bytes for one packet.
 */
package com.mivilin.rescuesdk.internal.streaming.comm.rc.packets;

public interface WritablePacket extends Packet
{
    byte[] write();
}
