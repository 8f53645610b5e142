package ai.velteren.hrv.api.v4.vitals;

/**
 * Standard deviation of the inter-beat intervals, in milliseconds.
 */
public class VitalSignSDNN extends VitalSign<Integer> {

    public VitalSignSDNN(Integer value) {
        super(VitalSignTypes.SDNN, value);
    }
}
