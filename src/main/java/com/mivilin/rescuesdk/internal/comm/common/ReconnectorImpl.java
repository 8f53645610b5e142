/*
 * Runs reconnect attempts on a scheduled executor. startReconnectAttempts schedules a task that
 * calls reconnect on every registered Reconnectable, with this object as the listener. It runs
 * once at once and again after each delay. The first onReconnected cancels the repeating task
 * without interrupting it. Failures are ignored, so attempts go on until a success or cancel.
 */
package com.mivilin.rescuesdk.internal.comm.common;

import com.google.inject.Inject;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class ReconnectorImpl implements Reconnector, ReconnectListener {
    private final ScheduledExecutorService scheduledExecutor;
    /**
     * A HashSet, so registering the same reconnectable twice keeps one entry.
     */
    private final Set<Reconnectable> reconnectables;

    private ReconnectTask reconnectTask;
    private ScheduledFuture<?> reconnectAttemptFuture;

    @Inject
    public ReconnectorImpl(ScheduledExecutorService scheduledExecutor) {
        this.scheduledExecutor = scheduledExecutor;
        reconnectables = new HashSet<>();
    }

    @Override
    public void addReconnectable(Reconnectable reconnectable) {
        reconnectables.add(reconnectable);
    }

    @Override
    public void removeReconnectable(Reconnectable reconnectable) {
        reconnectables.remove(reconnectable);
    }

    @Override
    public synchronized void startReconnectAttempts(long delayMillis) {
        reconnectTask = new ReconnectTask(reconnectables, this);
        // An initial delay of 0 starts the first round at once. Each later round starts
        // delayMillis after the previous round ends.
        reconnectAttemptFuture =
            scheduledExecutor.scheduleWithFixedDelay(reconnectTask, 0, delayMillis, TimeUnit.MILLISECONDS);
    }

    @Override
    public synchronized void onReconnected() {
        // Relies on startReconnectAttempts having set the future. Passing false lets a round
        // already in progress finish.
        reconnectAttemptFuture.cancel(false);
    }

    @Override
    public void onReconnectFailed(Exception cause) {
    }

    @Override
    public boolean cancel() {
        if (reconnectAttemptFuture != null) {
            // Passing true interrupts a running round. The result is false if attempts were never
            // started or were already cancelled.
            return reconnectAttemptFuture.cancel(true);
        }
        return false;
    }

    public final class ReconnectTask implements Runnable {

        private final Collection<Reconnectable> reconnectables;
        private final ReconnectListener reconnectListener;

        ReconnectTask(Collection<Reconnectable> reconnectables, ReconnectListener reconnectListener) {
            this.reconnectables = reconnectables;
            this.reconnectListener = reconnectListener;
        }

        @Override
        public void run() {
            // Every reconnectable in the current round is still asked, even after one of them
            // reports success.
            for (Reconnectable reconnectable : reconnectables) {
                reconnectable.reconnect(reconnectListener);
            }
        }
    }
}
