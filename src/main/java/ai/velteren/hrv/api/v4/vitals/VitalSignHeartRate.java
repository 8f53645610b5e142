package ai.velteren.hrv.api.v4.vitals;

/**
 * Heart rate in beats per minute.
 */
public class VitalSignHeartRate extends VitalSign<Integer> {

    public VitalSignHeartRate(Integer value) {
        super(VitalSignTypes.HEART_RATE, value);
    }
}
