/*
 * Contract for turning what a PacketReader holds into one Packet; each nested Parser class
 * implements it.
 */
package com.mivilin.rescuesdk.internal.streaming.comm.rc.packets;

import com.mivilin.rescuesdk.internal.comm.PacketReader;

public interface PacketParser
{
    Packet parse(PacketReader source);
}
