/*
 * Reassembles length-prefixed RC packets from byte chunks that may split or join packets in any
 * way, then turns each complete packet into a Packet through the parser registered for its type
 * and offers it to the handlers in list order. Bytes accumulate in callbackBuffer across onReceive
 * calls. Complete packets are consumed from the front, and any incomplete tail is shifted to index
 * 0 to wait for more data. A packet with no parser, or one that no handler accepts, is logged and
 * skipped.
 */
package com.mivilin.rescuesdk.internal.streaming.comm;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.mivilin.rescuesdk.internal.comm.PacketReader;
import com.mivilin.rescuesdk.internal.comm.VChannelItemImpl;
import com.mivilin.rescuesdk.internal.streaming.comm.rc.packets.Packet;
import com.mivilin.rescuesdk.internal.streaming.comm.rc.packets.PacketParser;
import com.mivilin.rescuesdk.internal.util.log.InternalLoggerFactory;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

/**
 * Remote Control packet parser and dispatcher for the {@code CHAN_REMOTECONTROL} RC packets.
 */
public class RemoteControlChannelItem extends VChannelItemImpl {

    /** Remote Control channel ID. */
    public static final int CHAN_REMOTECONTROL = 'R' << 24 | 'C' << 16 | 'T' << 8 | 'L';

    private final Logger logger = InternalLoggerFactory.getLogger(getClass());

    /**
     * Holds received bytes not yet consumed as whole packets; after each onReceive the valid data
     * starts at index 0 and runs for callbackLength bytes.
     */
    private byte[] callbackBuffer = new byte[64000];
    private int callbackLength;

    private final List<RcPacketHandler> packetHandlers;
    private final Map<Integer, PacketParser> packetParsersByType;

    /**
     * Factory for {@link RemoteControlChannelItem}.
     */
    public interface Factory {
        /**
         * Create a channel item.
         *
         * @param packetHandlers RC packet handlers
         * @return the created channel item.
         */
        @SuppressWarnings("AssistedInjectScanning")
        RemoteControlChannelItem create(List<RcPacketHandler> packetHandlers);
    }

    /**
     * Constructor.
     *
     * @param packetParsersByType RC packet parser instances keyed by packet type
     * @param packetHandlers RC packet handler instances
     */
    @Inject
    public RemoteControlChannelItem(
            Map<Integer, PacketParser> packetParsersByType,
            @Assisted List<RcPacketHandler> packetHandlers) {
        super(false, CHAN_REMOTECONTROL);
        this.packetHandlers = packetHandlers;
        this.packetParsersByType = packetParsersByType;
    }

    @Override
    public void onReceive(byte[] packet) {
        // Growing first means the copy below fits whatever the chunk size.
        ensureCapacity(callbackLength + packet.length);
        System.arraycopy(packet, 0, callbackBuffer, callbackLength, packet.length);
        callbackLength += packet.length;

        int i = 0;
        if (callbackLength >= 8) {
            // Loops while at least 8 unconsumed bytes remain, the smallest size a packet may
            // declare; a shorter tail stays buffered.
            for (; callbackLength - i >= 8; ) {
                PacketReader packetReader = new PacketReader(callbackBuffer, i);
                int packetSize = packetReader.getPacketLength();
                // A declared length below 8 ends parsing for this call, and the bytes from i
                // onward are discarded.
                if (packetSize < 8) {
                    logger.debug("RCCB: invalid size.");
                    i = callbackLength;
                    break;
                }
                // A packet that runs past the buffered data is left in place. For example, 20
                // buffered bytes hold a 12-byte packet and then a header declaring 16: the first
                // packet is handled, i becomes 12, 8 bytes remain, and 16 > 8 stops the loop.
                if (packetSize > callbackLength - i) {
                    logger.debug("RCCB: insufficient data, wait for next chunk");
                    break;
                }

                Packet parsedPacket = parsePacket(packetReader);
                // A missing parser or a packet no handler accepts only logs; i still advances by
                // the declared size, so the next packet is read at the right offset.
                if (parsedPacket == null || !handlePacket(parsedPacket)) {
                    logger.warn("Unhandled RC Packet: {}", packetReader.getType());
                }

                i += packetSize;
            }

            // Compaction: in the example above, the 8 leftover bytes move to index 0 and
            // callbackLength drops from 20 to 8.
            System.arraycopy(callbackBuffer, i, callbackBuffer, 0, callbackLength - i);
            callbackLength -= i;
            if (callbackLength > 0) {
                logger.info("RCCB: remaining {}.", callbackLength);
            }
        } else {
            // With fewer than 8 bytes in total nothing is consumed, and they stay buffered for the
            // next chunk.
            logger.debug("RCCB: insufficient data.");
        }
    }

    /**
     * Grows to double the current size, or to exactly the required size when doubling is not
     * enough. With 64000 bytes, a requirement of 70000 gives 128000 and one of 200000 gives
     * 200000; existing bytes are copied over.
     */
    private void ensureCapacity(int required) {
        if (required > callbackBuffer.length) {
            int grown = callbackBuffer.length * 2;
            callbackBuffer = Arrays.copyOf(callbackBuffer, grown >= required ? grown : required);
        }
    }

    /**
     * Returns null when no parser is registered for the type read from the header, which onReceive
     * treats like an unhandled packet.
     */
    private Packet parsePacket(PacketReader packetReader) {
        PacketParser packetParser = packetParsersByType.get(packetReader.getType());
        if (packetParser == null) {
            return null;
        }

        return packetParser.parse(packetReader);
    }

    /**
     * Stops at the first handler returning true, so list order decides which handler gets a packet
     * that several would accept.
     */
    private boolean handlePacket(Packet packet) {
        for (RcPacketHandler handler : packetHandlers) {
            if (handler.handleRcPacket(packet)) {
                return true;
            }
        }
        return false;
    }

}
