/*
 * Holds one set of measurement results in final fields and returns them through getters. Any value
 * may be null except the stress level, which is converted from an int code in the constructor.
 */
package ai.velteren.hrv.api;

import java.util.List;

public class HealthMonitorReport {
    private final Double heartRate;
    private final Double oxygenSaturation;
    private final Double breathingRate;
    private final HealthMonitorStressLevel stressLevel;
    private final Double sdnn;
    private final List<RRIValue> rriValues;
    private final Double stressIndex;

    private final BloodPressureValue bloodPressure;

    /**
     * The parameter order differs from the field order: sdnn comes before the int stressLevel, so
     * callers must pass them in this order.
     */
    public HealthMonitorReport(Double heartRate, Double oxygenSaturation, Double breathingRate, Double sdnn, int stressLevel,
                               List<RRIValue> rriValues, Double stressIndex, BloodPressureValue bloodPressure){
        this.heartRate = heartRate;
        this.oxygenSaturation = oxygenSaturation;
        this.breathingRate = breathingRate;
        // The int code is converted once here, and the getter returns the stored enum.
        this.stressLevel = HealthMonitorStressLevel.fromInt(stressLevel);
        this.sdnn = sdnn;
        // The list is kept as passed, not copied, so later changes by the caller show through
        // getRRI.
        this.rriValues = rriValues;
        this.stressIndex = stressIndex;
        this.bloodPressure = bloodPressure;
    }

    public BloodPressureValue getBloodPressure() {
        return bloodPressure;
    }
    public Double getBreathingRate() {
        return breathingRate;
    }
    public Double getHeartRate() {
        return heartRate;
    }

    public Double getOxygenSaturation() { return oxygenSaturation;}

    public List<RRIValue> getRRI(){
        return this.rriValues;
    }

    /**
     * SDNN: The standard deviation of the NN (R-R peak to R-R peak) intervals.
     *
     * @return SDNN value
     */
    public Double getSdnn() {return this.sdnn;}
    public Double getStressIndex() { return  this.stressIndex;}

    /**
     * @return the stress level
     *  @see HealthMonitorStressLevel
     */
    public HealthMonitorStressLevel getStressLevel() {return this.stressLevel;}
}
