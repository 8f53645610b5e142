package com.mivilin.rescuesdk.internal.comm;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.mivilin.rescuesdk.internal.session.ws.Heartbeat;
import com.mivilin.rescuesdk.internal.util.StoppableTaskRunner;
import com.mivilin.rescuesdk.internal.util.log.InternalLoggerFactory;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;

/**
 * Separate stream writer thread with the task of writing into the output stream all that comes out
 * of the OrderedPriorityBlockingQueue. Reschedules the heartbeat after every written packet.
 */
public class SenderTask implements StoppableTaskRunner.Task {

    private final Logger logger = InternalLoggerFactory.getLogger(getClass());
    /**
     * Fast packets leave before slow ones because compareTo puts the higher priority first.
     */
    private final OrderedPriorityBlockingQueue<PrioritizedPacket> outgoingPackets =
            new OrderedPriorityBlockingQueue<>();
    private final String name;
    private final OutputStream outputStream;
    private final AtomicBoolean stopped;
    private final Heartbeat heartBeat;
    private final Terminateable terminateable;
    private final Waiter waiter;

    @Inject
    public SenderTask(
            Waiter waiter,
            @Assisted AtomicBoolean stopped,
            @Assisted OutputStream outputStream,
            @Assisted Heartbeat heartBeat,
            @Assisted Terminateable terminateable,
            @Assisted String name) {
        this.name = name + "Sender";
        this.stopped = stopped;
        this.outputStream = outputStream;
        this.heartBeat = heartBeat;
        this.waiter = waiter;
        this.terminateable = terminateable;
    }

    @Override
    public void doTask() {
        try {
            while (!stopped.get()) {
                // The poll times out after one second and returns null, so the stop flag is
                // rechecked at least once a second even when nothing is queued.
                final VPacket packet = getNextPacket();

                if (packet != null) {
                    try {
                        // header: channel id and data length, little endian
                        ByteBuffer buf = ByteBuffer.allocate(8);
                        buf.order(ByteOrder.LITTLE_ENDIAN);
                        buf.putInt(packet.getChannelId());
                        // The length is the payload byte count only. It does not include this
                        // 8-byte header.
                        buf.putInt(packet.getBytes());
                        outputStream.write(buf.array());
                        outputStream.write(packet.getData(), packet.getOffset(), packet.getBytes());
                        // The flush comes after both the header and the payload are written, so
                        // each packet is pushed out in full.
                        outputStream.flush();
                        // The next heartbeat is pushed back only after a successful write.
                        heartBeat.rescheduleNextBeat();
                    } catch (IOException e) {
                        logger.debug("[{}] Failed to write stream: {}", name, e);
                        // Setting the flag makes send() reject new packets from now on.
                        stopped.set(true);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // An interrupt during poll, or any other exception, lands here. The flag is set and
            // execution falls through to terminate.
            stopped.set(true);
            // We will terminate anyway
        }
        logger.trace("[{}] Finished writing to stream.", name);
        // Termination is requested on every exit path.
        terminate();
    }

    private void terminate() {
        terminateable.requestTermination();
    }

    private VPacket getNextPacket() throws InterruptedException {
        return outgoingPackets.poll(1, TimeUnit.SECONDS);
    }

    public void send(final PrioritizedPacket packet) throws VChannel.ChannelClosedException {
        // Once the task has stopped, no new packets are accepted.
        if(stopped.get()) {
            throw new VChannel.ChannelClosedException();
        }
        outgoingPackets.offer(packet);
    }

    /**
     * Waits until all the remaining packets are sent out or the task is stopped.
     */
    public void flush() {
        // The wait grows by 1 ms per round up to a cap of 100 ms. The first 100 rounds wait 1 + 2
        // + ... + 100 = 5050 ms in total, and each round after that waits 100 ms.
        int i = 0;
        // This returns as soon as the queue is empty. That happens when the last packet is taken,
        // which can be before it has been fully written.
        while (hasPacket() && !stopped.get()) {
            if (i < 100) {
                i++;
            }
            waiter.waitMillis(i);
        }
    }

    /**
     * Tells when there are packets in the outgoingPackets.
     *
     * @return true if outgoingPacket is not empty
     */
    private boolean hasPacket() {
        return !(outgoingPackets.isEmpty());
    }

    @Override
    public void requestStop() {
        stopped.set(true);
    }

    /**
     * Creates a new SenderTask; the given name is used as the prefix of the task name.
     */
    public interface Factory {
        SenderTask create(AtomicBoolean stopped,
                OutputStream outputStream,
                Heartbeat heartBeat,
                Terminateable terminateable,
                String name);
    }
}
