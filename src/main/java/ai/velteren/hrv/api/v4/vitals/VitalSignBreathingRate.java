package ai.velteren.hrv.api.v4.vitals;

/**
 * Breathing rate in breaths per minute.
 */
public class VitalSignBreathingRate extends VitalSign<Integer> {

    public VitalSignBreathingRate(Integer value) {
        super(VitalSignTypes.BREATHING_RATE, value);
    }
}
