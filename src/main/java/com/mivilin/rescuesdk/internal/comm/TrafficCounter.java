package com.mivilin.rescuesdk.internal.comm;

import com.mivilin.rescuesdk.internal.session.RescueTrafficStats;

/**
 * Internal data transfer counter.
 */
public interface TrafficCounter {

    /**
     * Supply current traffic stats.
     *
     * @return traffic stats
     */
    RescueTrafficStats getTrafficStats();

    /**
     * Tells if the communication link with the server was terminated.
     *
     * @return true if communication is closed
     */
    boolean isClosed();

}
