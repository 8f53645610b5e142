/*
 * Supplies fixed minimal report times: heart rate earliest at 20, blood pressure and oxygen at 35,
 * breathing rate at 40, and SDNN, stress index and stress level latest at 50. No unit is given
 * here, and each getter returns a constant with no state.
 */
package ai.velteren.hrv.session;

import ai.velteren.hrv.processor.api.ReportTimeThresholds;

/**
 * Implementation of the {@link ReportTimeThresholds} interface
 */
public class DefaultMinimalReportTimeThresholds implements ReportTimeThresholds {

    @Override
    public long getBloodPressureMinimalTime() {
        return 35;
    }

    @Override
    public long getBreathingRateMinimalTime() {
        return 40;
    }

    @Override
    public long getHeartRateMinimalTime() {
        return 20;
    }

    @Override
    public long getOxygenRateMinimalTime() {
        return 35;
    }

    @Override
    public long getSdnnMinimalTime() {
        return 50;
    }

    @Override
    public long getStressIndexMinimalTime() {
        return 50;
    }

    @Override
    public long getStressLevelMinimalTime() {
        return 50;
    }
}
