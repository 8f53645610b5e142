package ai.velteren.hrv.api.v4.vitals;

import ai.velteren.hrv.api.RRIValue;

import java.util.List;

/**
 * Inter-beat intervals of the measurement.
 */
public class VitalSignRRI extends VitalSign<List<RRIValue>> {

    public VitalSignRRI(List<RRIValue> value) {
        super(VitalSignTypes.RRI, value);
    }
}
