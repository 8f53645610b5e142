package ai.velteren.hrv.api.v4.vitals;

/**
 * Oxygen saturation (SpO2) in percent.
 */
public class VitalSignOxygenSaturation extends VitalSign<Integer> {

    public VitalSignOxygenSaturation(Integer value) {
        super(VitalSignTypes.OXYGEN_SATURATION, value);
    }
}
