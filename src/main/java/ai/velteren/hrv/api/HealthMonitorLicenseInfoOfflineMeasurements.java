package ai.velteren.hrv.api;

/**
 * Offline measurement quota of the license, sent with info code 51000.
 */
public class HealthMonitorLicenseInfoOfflineMeasurements {

    private final long offlineMeasurements;
    private final long remainingMeasurements;
    private final long measurementsSecondsEnd;

    public HealthMonitorLicenseInfoOfflineMeasurements(long offlineMeasurements, long remainingMeasurements,
                                                       long measurementsSecondsEnd) {
        this.offlineMeasurements = offlineMeasurements;
        this.remainingMeasurements = remainingMeasurements;
        this.measurementsSecondsEnd = measurementsSecondsEnd;
    }

    public long getOfflineMeasurements() {
        return offlineMeasurements;
    }

    public long getRemainingMeasurements() {
        return remainingMeasurements;
    }
}
