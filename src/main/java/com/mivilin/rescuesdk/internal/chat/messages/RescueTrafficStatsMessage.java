/*
 * Wraps a RescueTrafficStats value and serializes its transmitted and received counts, so 120 and
 * 45 become "TRAFFIC:120:45\n". Equality and hashing depend only on the wrapped stats, so two
 * messages with equal stats are equal.
 */
package com.mivilin.rescuesdk.internal.chat.messages;

import com.mivilin.rescuesdk.internal.session.RescueTrafficStats;

import java.util.Locale;

public final class RescueTrafficStatsMessage implements ProtocolMessage {
    private final RescueTrafficStats stats;

    public RescueTrafficStatsMessage(RescueTrafficStats stats) {
        this.stats = stats;
    }

    @Override
    public String asProtocolMessage() {
        return String.format(Locale.US, "TRAFFIC:%d:%d\n", stats.getTransmitted(), stats.getReceived());
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // With null stats the hash is 31 * 1 + 0 = 31; otherwise it is 31 plus the hash of the
        // stats.
        result = prime * result + ((stats == null) ? 0 : stats.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        RescueTrafficStatsMessage other = (RescueTrafficStatsMessage) obj;
        if (stats == null) {
            if (other.stats != null)
                return false;
        } else if (!stats.equals(other.stats))
            return false;
        return true;
    }
}
