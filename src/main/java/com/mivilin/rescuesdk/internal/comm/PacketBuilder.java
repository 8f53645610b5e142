/*
 * Builds a fixed-size binary packet: a little-endian command int, then the total packet length,
 * then the payload written in order. The caller gives the payload size up front and must add
 * exactly that many bytes before build.
 */
package com.mivilin.rescuesdk.internal.comm;

import com.mivilin.rescuesdk.internal.util.EndianUtils;

public class PacketBuilder {
    private final byte[] packet;
    private int index;
    private final int packetLength;

    public PacketBuilder(int command, int dataLength) {
        // payload data + command + packet size (both int = 4 bytes)
        packetLength = dataLength + 4 + 4;
        packet = new byte[packetLength];
        add(command);
        // The length field counts the 8 header bytes as well as the payload.
        add(packetLength);
    }

    public PacketBuilder add(int... values) {
        for (int value : values) {
            add(value);
        }
        return this;
    }

    /**
     * Each int takes 4 bytes, little-endian, at the current index.
     */
    public PacketBuilder add(int value) {
        checkCapacity(4);
        EndianUtils.addIntLE(packet, value, index);
        index += 4;
        return this;
    }

    public PacketBuilder add(byte[] value) {
        return add(value, 0, value.length);
    }

    public PacketBuilder add(byte[] value, int offset, int length) {
        checkCapacity(length);
        System.arraycopy(value, offset, packet, index, length);
        index += length;
        return this;
    }

    private void checkCapacity(int dataLength) {
        // Checked before writing, so an overflowing add leaves the packet unchanged.
        if (index + dataLength > packet.length) {
            throw new IndexOutOfBoundsException();
        }
    }

    public byte[] build() {
        // The packet must be filled completely.
        if (index != packet.length) {
            throw new RuntimeException();
        }
        // Returns the internal array itself; once full, any further add of one or more bytes
        // throws.
        return packet;
    }
}
