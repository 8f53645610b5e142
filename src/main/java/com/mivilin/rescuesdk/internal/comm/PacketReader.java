/*
 * Parses one packet held in a byte array: an 8-byte header of two little-endian ints, a type and a
 * total length that counts the header, then data read in order through a cursor. Each read checks
 * the cursor against the data length before advancing it, so values must be read in the order they
 * were written.
 */
package com.mivilin.rescuesdk.internal.comm;

import com.mivilin.rescuesdk.internal.util.EndianUtils;

import java.nio.charset.Charset;

public class PacketReader {

    private final byte[] packet;
    private final int offset;
    private final int type;
    private final int dataLength;
    private int index;

    public PacketReader(final byte[] packet, final int offset) {
        this.packet = packet;
        this.type = EndianUtils.getIntLE(packet, offset);
        // The stored length includes the header, so a length field of 20 leaves 12 data bytes.
        // Offset is then moved past the header.
        this.dataLength = EndianUtils.getIntLE(packet, offset + 4) - 8;
        this.offset = offset + 8;
    }

    public int getType() {
        return type;
    }

    public int getPacketLength() {
        return dataLength + 8;
    }

    public int getDataLength() {
        return dataLength;
    }

    public int readInt() {
        checkIndex(4);
        final int value = EndianUtils.getIntLE(packet, offset + index);
        index += 4;
        return value;
    }

    public String readString(final int len) {
        checkIndex(len);
        final String value = new String(packet, offset + index, len, Charset.forName("UTF-8"));
        index += len;
        return value;
    }

    public float readFloat() {
        int intValue = readInt();
        return Float.intBitsToFloat(intValue);
    }

    private void checkIndex(final int len) {
        if (index + len > dataLength) {
            throw new IndexOutOfBoundsException();
        }
    }
}
