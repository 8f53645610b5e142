package ai.velteren.hrv.api;

/**
 * Stress level of a report. The ordinal is the level number the core reports, so
 * fromInt(level.ordinal()) gives the level back; 0 means no level was determined.
 */
public enum HealthMonitorStressLevel {
    UNKNOWN,
    LOW,
    NORMAL,
    MILD,
    HIGH,
    VERY_HIGH;

    /**
     * Numbers outside the known levels give UNKNOWN.
     */
    public static HealthMonitorStressLevel fromInt(int level) {
        HealthMonitorStressLevel[] levels = values();
        if (level < 0 || level >= levels.length) {
            return UNKNOWN;
        }
        return levels[level];
    }
}
