package com.mivilin.rescuesdk.internal.comm;

import java.io.IOException;
import java.util.Collection;

public interface VChannel extends Disconnectable {

    /**
     * Extends IOException, so callers that catch IOException, as VChannelItemImpl.send does, also
     * treat a closed channel as a failed send.
     */
    class ChannelClosedException extends IOException {
    }

    /**
     * Notifies VChannelImpl to start sending data
     */
    void start();

    /**
     * Sends the packet, even if there is an active fragmentation
     *
     * @param packet packet to send
     * @throws ChannelClosedException if the channel is closed (because of an error or an user
     *                                action)
     */
    void send(PrioritizedPacket packet) throws ChannelClosedException;

    /**
     * Flushes the buffers.
     *
     * This method must flush VChannel "input->output" buffering to Connection "input->output"
     * buffering. The Connection's real flushing is out of the scope of this method.
     */
    void flush();

    /**
     * Creates the channel over one Connection; the items collection is modified, because the
     * implementation adds its heartbeat item to it.
     */
    interface Factory {

        VChannelImpl create(Connection connection, String threadName, Collection<VChannelItem> items);

    }

}
