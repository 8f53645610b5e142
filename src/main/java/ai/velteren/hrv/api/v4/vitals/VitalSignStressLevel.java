package ai.velteren.hrv.api.v4.vitals;

import ai.velteren.hrv.api.HealthMonitorStressLevel;

/**
 * Stress level.
 */
public class VitalSignStressLevel extends VitalSign<HealthMonitorStressLevel> {

    public VitalSignStressLevel(HealthMonitorStressLevel value) {
        super(VitalSignTypes.STRESS_LEVEL, value);
    }
}
