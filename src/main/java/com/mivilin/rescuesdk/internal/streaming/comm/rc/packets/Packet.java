package com.mivilin.rescuesdk.internal.streaming.comm.rc.packets;

/**
 * A remote control packet. It extends the constant holder so packets use the wire constants
 * unqualified.
 */
public interface Packet extends RcPacketConstants {
}
