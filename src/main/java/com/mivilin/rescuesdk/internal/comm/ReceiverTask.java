/*
 * Reads framed packets from an input stream and hands each body to the VChannelItem registered
 * under the frame's channel id. Each frame is an 8-byte little-endian header, channel id then body
 * length, followed by that many bytes. The loop runs until the shared stopped flag is set or
 * reading fails. On either exit it asks the Terminateable to shut the connection down.
 */
package com.mivilin.rescuesdk.internal.comm;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.mivilin.rescuesdk.internal.util.EndianUtils;
import com.mivilin.rescuesdk.internal.util.StoppableTaskRunner;
import com.mivilin.rescuesdk.internal.util.log.InternalLoggerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;

/**
 * Asynchronous packet receiver from an input stream and distributing them to virtual channels.
 */
public class ReceiverTask implements StoppableTaskRunner.Task {

    private final Logger logger = InternalLoggerFactory.getLogger(getClass());
    private final BufferReader bufferReader;
    private final String name;
    private final InputStream inputStream;
    /**
     * Shared with the caller and set here on a read failure, so anything else watching the same
     * flag sees the stop.
     */
    private final AtomicBoolean stopped;
    private final Map<Integer, VChannelItem> channelItems;
    private final Terminateable terminateable;

    @Inject
    public ReceiverTask(
            BufferReader bufferReader,
            @Assisted AtomicBoolean stopped,
            @Assisted InputStream inputStream,
            @Assisted Map<Integer, VChannelItem> channelItems,
            @Assisted Terminateable terminateable,
            @Assisted String name) {
        this.name = name + "Receiver";
        this.stopped = stopped;
        this.bufferReader = bufferReader;
        this.inputStream = inputStream;
        this.channelItems = channelItems;
        this.terminateable = terminateable;
    }

    @Override
    public void doTask() {
        byte[] headerBuf = new byte[8];
        try {
            while (!stopped.get()) {
                // Parsing uses the array the buffer reader returns.
                headerBuf = fillBuffer(headerBuf);

                final int chId = EndianUtils.getIntLE(headerBuf, 0);
                final int dataLen = EndianUtils.getIntLE(headerBuf, 4);

                // A zero length means no body follows, so the next 8 bytes are read as a new
                // header.
                if (dataLen == 0) {
                    logger.debug("[{}] Zero sized packet", name);
                    continue;
                }

                // A length out of range means the stream can no longer be framed. Throwing leaves
                // the loop and terminates the connection.
                if (dataLen < 0 || dataLen > 5840) {
                    logger.debug("[{}] {} sized packet is too large. Closing broken connection.",
                            name, dataLen);
                    throw new IOException("broken connection detected");
                }
                // The check above bounds this allocation to at most 5840 bytes.
                byte[] dataBuf = new byte[dataLen];
                dataBuf = fillBuffer(dataBuf);
                // The body is read in full before the lookup, so frames for unknown channel ids
                // are dropped without breaking the framing of later frames.
                final VChannelItem item = channelItems.get(chId);
                if (item != null) {
                    item.onReceive(dataBuf);
                }
            }
        } catch (IOException e) {
            stopped.set(true);
        }
        logger.trace("[{}] receiver terminated.", name);
        terminate();
    }

    private void terminate() {
        terminateable.requestTermination();
    }

    private byte[] fillBuffer(byte[] headerBuf) throws IOException {
        headerBuf = bufferReader.read(inputStream, headerBuf);
        return headerBuf;
    }

    @Override
    public void requestStop() {
        // Only sets the flag. The loop checks it before each header read, so a frame being read is
        // finished first.
        stopped.set(true);
    }

    /**
     * Creates a new ReceiverTask; the given name is used as the prefix of the task name.
     */
    public interface Factory {
        ReceiverTask create(AtomicBoolean stopped,
                InputStream inputStream,
                Map<Integer, VChannelItem> channelItems,
                Terminateable terminateable,
                String name);
    }
}
