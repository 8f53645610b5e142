package ai.velteren.hrv.api.v4.vitals;

/**
 * Stress index.
 */
public class VitalSignStressIndex extends VitalSign<Integer> {

    public VitalSignStressIndex(Integer value) {
        super(VitalSignTypes.STRESS_INDEX, value);
    }
}
