/*
 * Base class for a channel item that sends data on a shared VChannel. It turns ints, formatted
 * text or raw bytes into VPackets tagged with its id and passes them to the VChannel it receives
 * in onChannelStarted. Sending returns false until that call. Subclasses implement onReceive and
 * call close to disconnect the shared channel.
 */
package com.mivilin.rescuesdk.internal.comm;

import com.mivilin.rescuesdk.internal.util.EndianUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Locale;

public abstract class VChannelItemImpl implements VChannelItem {

    private final int id;
    private final boolean hasLargePackets;
    /**
     * Set only by onChannelStarted, and null until then.
     */
    private VChannel channel;

    public VChannelItemImpl(boolean hasLargePackets, int id) {
        this.hasLargePackets = hasLargePackets;
        this.id = id;
    }

    @Override
    public final int id() {
        return id;
    }

    @Override
    public void onChannelStarted(VChannel channel) {
        this.channel = channel;
    }

    @Override
    public boolean send(int... binaryFormat) {
        // Each int takes four little-endian bytes. For example, send(1, 2) gives an 8-byte packet
        // with 1 at offset 0 and 2 at offset 4.
        byte[] packet = new byte[binaryFormat.length * 4];
        // data needs to be transmitted as LE
        for (int i = 0; i < binaryFormat.length; ++i) {
            EndianUtils.addIntLE(packet, binaryFormat[i], i * 4);
        }
        return send(packet);
    }

    @Override
    public boolean send(String format, Object... args) {
        String packagedText;

        // With no args the format is sent unchanged, so a '%' in it is never parsed as a format
        // specifier.
        if (args == null || args.length == 0) {
            packagedText = format;
        } else {
            // Locale.US keeps number formatting the same whatever the device locale.
            packagedText = String.format(Locale.US, format, args);
        }

        byte[] packet;
        try {
            packet = packagedText.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            // very unlikely
            return false;
        }
        return send(packet);
    }

    @Override
    public boolean send(byte[] binaryPacket) {
        if(channel == null) { return false; }

        // Splits the data into chunks of at most VPacket.VCHANNEL_PACKET_SIZE bytes.
        List<VPacket> packets = VPacket.create(id, binaryPacket);
        // Any IOException, including ChannelClosedException, becomes a false return.
        try {
            sendPackets(packets);
        } catch(IOException ex) {
            return false;
        }
        return true;
    }

    /**
     * Synchronized so the chunks of one message reach the channel with no chunks from another send
     * on this item in between.
     */
    private synchronized void sendPackets(List<VPacket> packets) throws VChannel.ChannelClosedException {
        for(VPacket packet : packets) {
            // Items built with hasLargePackets mark every chunk slow; all others mark them fast.
            if(hasLargePackets)
                channel.send(PrioritizedPacket.createSlowPacket(packet));
            else
                channel.send(PrioritizedPacket.createFastPacket(packet));
        }
    }

    @Override
    abstract public void onReceive(byte[] packet);

    @Override
    public void flush() {
        channel.flush();
    }


    /**
     * This method must be called by the child classes when:
     *
     * <ul>
     *     <li>A protocol-level error occurs, or</li>
     *     <li>A normal shutdown of the connection is done.</li>
     * </ul>
     *
     * <p>The method makes sure that all other VChannelItem and SessionCommunicator
     * instances sharing the same connection are closed also.</p>
     */
    protected void close() {
        // Reads the field once so the null check and the disconnect use the same reference.
        VChannel channel = this.channel;
        if (channel != null) {
            channel.disconnect();
        }
    }

}
