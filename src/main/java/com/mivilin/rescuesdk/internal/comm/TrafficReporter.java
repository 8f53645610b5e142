/*
 * Sends the TrafficCounter's current stats over a ChatConnection as a RescueTrafficStatsMessage,
 * at a fixed period on a scheduled executor. start begins reporting, with the first report sent
 * immediately. stop shuts the executor down so no further reports are scheduled.
 */
package com.mivilin.rescuesdk.internal.comm;

import com.mivilin.rescuesdk.internal.chat.ChatConnection;
import com.mivilin.rescuesdk.internal.chat.messages.RescueTrafficStatsMessage;
import com.mivilin.rescuesdk.internal.session.RescueTrafficStats;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Updater for current traffic stats.
 */
public class TrafficReporter {

    /**
     * Period in milliseconds used by the two-argument constructor.
     */
    private static final int DEFAULT_PERIOD = 5000;
    private final ChatConnection connection;
    private final TrafficCounter counter;
    private final int period;
    private final ScheduledExecutorService executor;

    public TrafficReporter(final ChatConnection connection, final TrafficCounter counter,
            final int period, final ScheduledExecutorService executor) {
        this.connection = connection;
        this.counter = counter;
        this.period = period;
        this.executor = executor;
    }

    public TrafficReporter(final ChatConnection connection, final TrafficCounter counter) {
        this(connection, counter, DEFAULT_PERIOD, Executors.newSingleThreadScheduledExecutor());
    }

    public void start() {
        // Each call schedules another repeating task, so calling start twice doubles the reports.
        executor.scheduleAtFixedRate(new Task(), 0, period, TimeUnit.MILLISECONDS);
    }

    public void stop() {
        // When the executor was passed in, this shuts down that executor too, including anything
        // else scheduled on it.
        executor.shutdown();
    }

    private class Task implements Runnable {

        @Override
        public void run() {
            sendTraffic();
        }

        private void sendTraffic() {
            final RescueTrafficStats stats = counter.getTrafficStats();

            final RescueTrafficStatsMessage msg = new RescueTrafficStatsMessage(stats);
            // If this throws, the executor suppresses all later runs of the task.
            connection.send(msg);
        }

    }

}
