/*
 * Sums traffic across many counters, folding each closed counter's final figures into running
 * totals and dropping it, so the list holds only live counters while the totals keep closed
 * traffic. All access to the list and totals is under the instance lock.
 */
package com.mivilin.rescuesdk.internal.comm;

import com.mivilin.rescuesdk.internal.session.RescueTrafficStats;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AggregatingTrafficCounter implements TrafficCounter {
    private List<TrafficCounter> trafficCounters = new ArrayList<>();

    /**
     * Running totals from counters already removed as closed; added to the open counters' sums on
     * every read.
     */
    long transmittedOnClosedCounters = 0;
    long receivedOnClosedCounters = 0;

    public synchronized void add(TrafficCounter trafficCounter) {
        this.trafficCounters.add(trafficCounter);
    }

    @Override
    public synchronized RescueTrafficStats getTrafficStats() {
        long receivedFromOpenCounters = 0;
        long transmittedFromOpenCounters = 0;
        Iterator<TrafficCounter> iterator = trafficCounters.iterator();
        while (iterator.hasNext()) {
            TrafficCounter current = iterator.next();
            RescueTrafficStats trafficStats = current.getTrafficStats();
            // A closed counter is read one last time, its figures kept, then removed. Example:
            // open A sent 10 and closed B sent 5 gives 15; the next call still reports 15, from A
            // plus the kept 5, though B is gone.
            if (current.isClosed()) {
                transmittedOnClosedCounters += trafficStats.getTransmitted();
                receivedOnClosedCounters += trafficStats.getReceived();
                iterator.remove();
            } else {
                transmittedFromOpenCounters += trafficStats.getTransmitted();
                receivedFromOpenCounters += trafficStats.getReceived();
            }
        }

        long receivedFromAll = receivedFromOpenCounters + receivedOnClosedCounters;
        long transmittedFromAll = transmittedFromOpenCounters + transmittedOnClosedCounters;
        return new RescueTrafficStats(transmittedFromAll, receivedFromAll);
    }

    @Override
    public boolean isClosed() {
        // Never reports closed, so an aggregator nested in another is never folded and removed.
        return false;
    }
}
