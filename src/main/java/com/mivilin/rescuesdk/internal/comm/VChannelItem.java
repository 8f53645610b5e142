package com.mivilin.rescuesdk.internal.comm;

/**
 * One logical stream inside a VChannel, identified by id().
 */
public interface VChannelItem {

    int id();

    /** Send a binary format string
     *
     * @param binaryFormat binary code to send
     * @return true if the packet was succesfully queued for sending
     */
    boolean send(int... binaryFormat);

    /** Send an UTF-8 string. Sending happen on the same thread as sending packets.
     *
     * @param format String to send, format string if args are specified
     * @param args varargs replaceable arguments for the format string
     * @return true if the packet was succesfully queued for sending
     */
    boolean send(String format, Object... args);

    /**
     * The array may be split into several packets of at most VPacket.VCHANNEL_PACKET_SIZE bytes.
     */
    boolean send(byte[] binaryPacket);

    void onReceive(byte[] packet);

    void onChannelStarted(VChannel channel);

    /**
     * Flushes the buffer now.
     *
     * This method must flush VChannelItem buffering to VChannel buffering. The VChannel's
     * real flushing is out of the scope of this method.
     */
    void flush();
}
