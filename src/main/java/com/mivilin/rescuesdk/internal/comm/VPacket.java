/*
 * Describes one chunk of a channel message as a view into a byte array: channel id, start offset
 * and length. create slices a message into such chunks, all sharing the caller's array without
 * copying it.
 */
package com.mivilin.rescuesdk.internal.comm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VPacket {

	/**
	 * This is the maximum payload size of a single packet.
	 */
	public static final int VCHANNEL_PACKET_SIZE = 5840;

    private final int channelId;
	private final byte[] data;
	private final int offset;
	private final int bytes;

    public static List<VPacket> create(int channelId, byte[] data) {
		List<VPacket> packets = new ArrayList<VPacket>();
		// For example, 12000 bytes gives chunks of 5840 at offset 0, 5840 at 5840 and 320 at
		// 11680. An empty array gives an empty list.
		for (int offset = 0; offset < data.length;) {
			int bytes = data.length - offset;
			if (bytes > VCHANNEL_PACKET_SIZE) {
				bytes = VCHANNEL_PACKET_SIZE;
			}
			packets.add(new VPacket(channelId, data, offset, bytes));
			offset += bytes;
		}
        return packets;
	}

	protected VPacket(int channelId, byte[] data, int offset, int bytes) {
        this.channelId = channelId;
        // The array is stored as given, so later changes to it change what every chunk of that
        // message holds.
        this.data = data;
        this.offset = offset;
        this.bytes = bytes;
    }

    @Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + getBytes();
		result = prime * result + getChannelId();
		// Hash and equality use the whole array's contents, not just this chunk's slice, together
		// with offset, length and channel id.
		result = prime * result + Arrays.hashCode(getData());
		result = prime * result + getOffset();
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		VPacket other = (VPacket) obj;
		if (getBytes() != other.getBytes())
			return false;
		if (getChannelId() != other.getChannelId())
			return false;
		if (!Arrays.equals(getData(), other.getData()))
			return false;
		if (getOffset() != other.getOffset())
			return false;
		return true;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("VPacket");
		sb.append("[ bytes=");
		sb.append(this.getBytes());
		sb.append(", channelId=");
		sb.append(this.getChannelId());
		sb.append(", offset=");
		sb.append(this.getOffset());
		sb.append(", data=");
		// Prints at most the first 20 bytes of the slice, as signed decimals.
		for (int i = 0; i < this.getBytes() && i < 20; ++i) {
			sb.append(this.getData()[this.getOffset() + i]);
			sb.append(" ");
		}
		sb.append("]");
		return sb.toString();
	}

	public int getChannelId() {
		return channelId;
	}

	public byte[] getData() {
		return data;
	}

	public int getOffset() {
		return offset;
	}

	public int getBytes() {
		return bytes;
	}
}
