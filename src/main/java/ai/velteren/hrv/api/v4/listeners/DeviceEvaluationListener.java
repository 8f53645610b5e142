package ai.velteren.hrv.api.v4.listeners;

import ai.velteren.hrv.api.HealthMonitorEnabledVitalSigns;

/**
 * A listener that is invoked after the evaluation of all values is complete.
 */
public interface DeviceEvaluationListener {
    /**
     * Invoked when the evaluation of allowed vital signs results are ready.
     *
     * @param vitalSigns the vital signs which are enabled. See {@link HealthMonitorEnabledVitalSigns}.
     */
    void onEvaluationResult(HealthMonitorEnabledVitalSigns vitalSigns);
}
