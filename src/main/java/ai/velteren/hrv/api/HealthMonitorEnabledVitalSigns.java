package ai.velteren.hrv.api;

/**
 * Which vital signs may be measured, either by the license or by the device evaluation. The
 * no-argument form has every flag false.
 */
public class HealthMonitorEnabledVitalSigns {

    private final boolean heartRate;
    private final boolean breathingRate;
    private final boolean oxygenSaturation;
    private final boolean sdnn;
    private final boolean bloodPressure;
    private final boolean stressLevel;

    public HealthMonitorEnabledVitalSigns() {
        this(false, false, false, false, false, false, false, false);
    }

    /**
     * Blood pressure is seventh, so a finger (PPG) evaluation, which has no blood pressure, always
     * passes false there.
     */
    public HealthMonitorEnabledVitalSigns(boolean perfusionLevel, boolean heartRate, boolean fingerPlacement,
                                          boolean breathingRate, boolean oxygenSaturation, boolean sdnn,
                                          boolean bloodPressure, boolean stressLevel) {
        this.heartRate = heartRate;
        this.breathingRate = breathingRate;
        this.oxygenSaturation = oxygenSaturation;
        this.sdnn = sdnn;
        this.bloodPressure = bloodPressure;
        this.stressLevel = stressLevel;
    }

    public boolean isHeartRateEnabled() {
        return heartRate;
    }

    public boolean isBreathingRateEnabled() {
        return breathingRate;
    }

    public boolean isOxygenSaturationEnabled() {
        return oxygenSaturation;
    }

    public boolean isSdnnEnabled() {
        return sdnn;
    }

    public boolean isStressLevelEnabled() {
        return stressLevel;
    }

    public boolean isBloodPressureEnabled() {
        return bloodPressure;
    }
}
