/*
 * Sends a beat five seconds after start and again five seconds after each beat, on the injected
 * scheduler. rescheduleNextBeat pushes the pending beat back, and stop shuts the scheduler down
 * for good.
 */
package com.mivilin.rescuesdk.internal.session.ws;

import com.google.inject.Inject;
import com.mivilin.rescuesdk.internal.util.NoOp;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

public class HeartbeatImpl implements Heartbeat {

    private final ScheduledExecutorService executorService;
    private HeartbeatSender sender;
    /**
     * Starts as NoOp.forClass, so stop or rescheduleNextBeat called before start have something to
     * cancel.
     */
    private ScheduledFuture<?> currentBeat = NoOp.forClass(ScheduledFuture.class);
    private Runnable heartbeat = this::heartbeat;

    @Inject
    public HeartbeatImpl(ScheduledExecutorService executorService) {
        this.executorService = executorService;
    }

    @Override
    public void start(HeartbeatSender sender) {
        this.sender = sender;
        scheduleNextBeat();
    }

    @Override
    public void stop() {
        // cancel(false) lets a beat that is already running finish; after shutdown, no further
        // beat is scheduled.
        currentBeat.cancel(false);
        executorService.shutdown();
    }

    @Override
    public void rescheduleNextBeat() {
        currentBeat.cancel(false);
        scheduleNextBeat();
    }

    private void scheduleNextBeat() {
        if (!executorService.isShutdown())
            currentBeat = executorService
                    .schedule(heartbeat, INTERVAL, INTERVAL_UNIT);
    }

    private void heartbeat() {
        if (!executorService.isShutdown()) {
            sender.sendBeat();
            scheduleNextBeat();
        }
    }
}
