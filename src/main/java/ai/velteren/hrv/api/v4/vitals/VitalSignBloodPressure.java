package ai.velteren.hrv.api.v4.vitals;

import ai.velteren.hrv.api.BloodPressureValue;

/**
 * Systolic and diastolic blood pressure.
 */
public class VitalSignBloodPressure extends VitalSign<BloodPressureValue> {

    public VitalSignBloodPressure(BloodPressureValue value) {
        super(VitalSignTypes.BLOOD_PRESSURE, value);
    }
}
