package com.mivilin.rescuesdk.internal.session;

import com.google.inject.Inject;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Completes the session parameter map sent to the technician: every available feature key that
 * the map lacks is added with the disabled value, so the console sees each feature as either
 * enabled or disabled.
 */
public class MissingKeyDisablerSessionParameterMapEnricher {

    private final Set<String> availableFeatures;
    private final String disabledValue;

    @Inject
    public MissingKeyDisablerSessionParameterMapEnricher(@AvailableFeatureSet Set<String> availableFeatures,
                                                         @DisabledValue String disabledValue) {
        this.availableFeatures = availableFeatures;
        this.disabledValue = disabledValue;
    }

    /**
     * Returns a new map; the given one is not changed. Keys already present keep their value.
     */
    public Map<String, String> newEnrichedMap(Map<String, String> existing) {
        final Map<String, String> result = new HashMap<>(existing);
        for (String feature : availableFeatures) {
            if (!result.containsKey(feature)) {
                result.put(feature, disabledValue);
            }
        }
        return result;
    }
}
