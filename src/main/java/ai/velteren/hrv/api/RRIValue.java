package ai.velteren.hrv.api;

/**
 * One inter-beat interval: when the beat occurred and its length, both in milliseconds.
 */
public class RRIValue {

    private final long timestamp;
    private final int interval;

    public RRIValue(long timestamp, int interval) {
        this.timestamp = timestamp;
        this.interval = interval;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getInterval() {
        return interval;
    }
}
