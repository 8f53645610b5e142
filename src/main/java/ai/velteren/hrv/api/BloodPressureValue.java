package ai.velteren.hrv.api;

/**
 * Systolic and diastolic pressure in mmHg.
 */
public class BloodPressureValue {

    private final int systolic;
    private final int diastolic;

    public BloodPressureValue(int systolic, int diastolic) {
        this.systolic = systolic;
        this.diastolic = diastolic;
    }

    public int getSystolic() {
        return systolic;
    }

    public int getDiastolic() {
        return diastolic;
    }
}
