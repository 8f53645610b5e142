package com.mivilin.rescuesdk.internal.session;

/**
 * Bytes transmitted and received, as a value.
 */
public final class RescueTrafficStats {
    private final long transmitted;
    private final long received;

    public RescueTrafficStats(long transmitted, long received) {
        this.transmitted = transmitted;
        this.received = received;
    }

    public long getTransmitted() {
        return transmitted;
    }

    public long getReceived() {
        return received;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RescueTrafficStats)) return false;
        RescueTrafficStats that = (RescueTrafficStats) o;
        return transmitted == that.transmitted && received == that.received;
    }

    @Override
    public int hashCode() {
        return 31 * Long.hashCode(transmitted) + Long.hashCode(received);
    }

    @Override
    public String toString() {
        return String.format("transmitted = %d, received = %d", transmitted, received);
    }
}
