/*
 * Multiplexes several VChannelItems over one Connection. The constructor registers the given items
 * plus the control item by id. It builds a sender task on the connection's output stream and a
 * receiver task that is given the id map. Both tasks share one stopped flag, and each is wrapped
 * in a StoppableTaskRunner. start runs both runners on the executor, starts the heartbeat through
 * the control item and hands this channel to every item. After that, send and flush go to the
 * sender task. Disconnecting stops both runners and the heartbeat, and dispatchDisconnected runs
 * once both runners report stopped.
 */
package com.mivilin.rescuesdk.internal.comm;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.mivilin.rescuesdk.internal.session.ws.Heartbeat;
import com.mivilin.rescuesdk.internal.util.StoppableTaskRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

public class VChannelImpl extends AbstractDisconnectable implements VChannel {

    private final InputStream inputStream;
    private final OutputStream outputStream;
    private final ExecutorService executor;
    private final StoppableTaskRunner receiverTaskRunner;
    private final StoppableTaskRunner senderTaskRunner;
    private final SenderTask senderTask;
    private final String name;
    private final Heartbeat heartbeat;
    /**
     * Passed to both tasks, so they see one shared stop flag.
     */
    private AtomicBoolean stopped = new AtomicBoolean();
    /**
     * Keyed by item id, so a later item with the same id replaces an earlier one, including the
     * control item.
     */
    private HashMap<Integer, VChannelItem> channelItems = new HashMap<>();
    private VChannelItem heartBeatItem;
    /**
     * Guarded by this object's monitor in start and isStarted.
     */
    private boolean started;
    private Connection connection;

    @Inject
    public VChannelImpl(
            final ExecutorService executor,
            final ReceiverTask.Factory receiverTaskFactory,
            final SenderTask.Factory senderTaskFactory,
            final Heartbeat heartbeat,
            @ControlChannelItem.ControlChannel VChannelItem heartBeatItem,
            @Assisted final Connection connection,
            @Assisted String threadName,
            @Assisted Collection<VChannelItem> items) {

        this.executor = executor;
        this.name = threadName;
        this.connection = connection;
        this.heartbeat = heartbeat;

        this.inputStream = connection.getInputStream();
        this.outputStream = connection.getOutputStream();
        this.heartBeatItem = heartBeatItem;

        // The control item is added to the caller's collection itself, so that collection must
        // accept add and afterwards contains the item.
        items.add(heartBeatItem);

        for (VChannelItem item : items) {
            channelItems.put(item.id(), item);
        }

        // Both tasks can request termination

        Terminateable terminateable = this::terminate;

        // Fires once both the sender and the receiver task have stopped
        Runnable allStoppedCallback = new Runnable() {

            private synchronized int decrementCounter() {
                return --counter;
            }

            public int counter = 2;

            @Override
            public void run() {
                // The counter goes 2 -> 1 -> 0, so onAllTasksStopped runs on the second stop
                // report. The decrement is synchronized so two concurrent reports cannot both see
                // 1.
                if(decrementCounter() == 0) {
                    onAllTasksStopped();
                }
            }
        };

        senderTask  = senderTaskFactory.create(stopped, outputStream, heartbeat, terminateable, threadName);
        senderTaskRunner = new StoppableTaskRunner(senderTask);
        senderTaskRunner.addStoppedCallback(allStoppedCallback);

        ReceiverTask receiverTask = receiverTaskFactory.create(stopped, inputStream, channelItems, terminateable, threadName);
        receiverTaskRunner = new StoppableTaskRunner(receiverTask);
        receiverTaskRunner.addStoppedCallback(allStoppedCallback);
    }

    @Override
    public void start() {
        synchronized (VChannelImpl.this) {
            // Check-and-set under the lock turns repeated calls into no-ops. Queuing the runners
            // happens outside the lock.
            if(started) { return; }
            started = true;
        }
        executor.execute(senderTaskRunner);
        executor.execute(receiverTaskRunner);

        // The heartbeat goes out through the control item, which is in channelItems and so also
        // receives onChannelStarted just below.
        heartbeat.start(new VChannelHeartbeatSender(heartBeatItem));

        // Items get this channel only here. VChannelItemImpl returns false from send until then.
        dispatchChannelStarted();
    }

    private synchronized boolean isStarted() {
        return started;
    }

    private void dispatchChannelStarted() {
        for (VChannelItem item : channelItems.values()) {
            item.onChannelStarted(this);
        }
    }

    @Override
    protected void requestDisconnect() {
        // Before start no runner has run, so the all-stopped callback would never fire and the
        // disconnect is dispatched directly. After start it comes from onAllTasksStopped.
        if(isStarted()) {
            terminate();
        } else {
            dispatchDisconnected();
        }
        // The connection is closed in both cases, on an executor thread, so this call does not
        // wait for the close.
        closeConnection();
    }

    /**
     * Also handed to both tasks as their Terminateable, so either task can shut the whole channel
     * down.
     */
    private void terminate() {
        senderTaskRunner.stop();
        receiverTaskRunner.stop();
        heartbeat.stop();
    }

    private void onAllTasksStopped() {
        dispatchDisconnected();
    }

    private void closeConnection() {
        executor.execute(() -> connection.close());
    }

    /**
     * Requests the packet to be sent.
     *
     * @param packet packet to send
     * @throws ChannelClosedException if the channel is closed (because of an error or an user
     *                                action)
     */
    @Override
    public void send(PrioritizedPacket packet) throws ChannelClosedException {
        // Delegates to the sender task, which owns the output stream.
        senderTask.send(packet);
    }

    @Override
    public void flush() {
        senderTask.flush();
    }
}
