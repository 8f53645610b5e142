package ai.velteren.hrv.api.v4.vitals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The container of the various measurement results.<br>
 * <br>
 * Note - to obtain a single result, one should use {@link #getResult(int)}.
 */
public class VitalSignsResults {
    /**
     * Keyed by vital sign type, so each type holds at most one result; set replaces an earlier one
     * of the same type.
     */
    private final Map<Integer, VitalSign> vitalSigns = new HashMap<>();

    /**
     * Returns the results of the single results, whose type is specified using {@link VitalSignTypes}, if available.
     *
     * @param vitalSignType The type of the results to retrieve, represented using an integer, which is defined under {@link VitalSignTypes}.
     *
     * @return the results of the requested type, if available, otherwise {@code null}.
     */
    public VitalSign getResult(@VitalSignType int vitalSignType)
    {
        // Also yields null when a null value was stored under the type.
        if (!vitalSigns.containsKey(vitalSignType))
            return null;

        return vitalSigns.get(vitalSignType);
    }

    /**
     * Returns a list of all the stored results.
     *
     * @return List of the stored results, or an empty list if no results were available.
     */
    public List<VitalSign> getResults()
    {
        // A copy, so callers may change it; its order follows the HashMap, not insertion or type
        // order.
        return new ArrayList<>(vitalSigns.values());
    }

    /**
     * Returns a Set of the stored single results types.
     *
     * @return Set of all the types of the stored single results.
     */
    public Set<Integer> getVitalSignTypes()
    {
        // This is the map's live key view, so it changes with later set calls.
        return vitalSigns.keySet();
    }

    /**
     * Sets the measurement results of the specified type in the container.
     *
     * @param vitalSignType The type of the measurement which is being contained
     * @param vitalSign The measurement results to store in the container
     */
    public void set(@VitalSignType int vitalSignType, VitalSign vitalSign)
    {
        vitalSigns.put(vitalSignType, vitalSign);
    }
}
