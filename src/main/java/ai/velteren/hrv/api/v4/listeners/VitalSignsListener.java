package ai.velteren.hrv.api.v4.listeners;

import ai.velteren.hrv.api.v4.vitals.VitalSign;
import ai.velteren.hrv.api.v4.vitals.VitalSignsResults;

/**
 * Receives each vital sign while measuring and the final results when the measurement ends.
 */
public interface VitalSignsListener {
    void onVitalSign(VitalSign vitalSign);

    void onFinalResults(VitalSignsResults vitalSignsResults);
}
