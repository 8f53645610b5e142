package ai.velteren.hrv.processor.api;

/**
 * Defines the minimal times before each measurement is reported
 */
public interface ReportTimeThresholds {
    /**
     * One minimal time per reported measurement; DefaultMinimalReportTimeThresholds supplies fixed
     * values.
     */
    long getHeartRateMinimalTime();

    long getStressLevelMinimalTime();

    long getStressIndexMinimalTime();

    long getSdnnMinimalTime();

    long getBreathingRateMinimalTime();

    long getOxygenRateMinimalTime();

    long getBloodPressureMinimalTime();
}
