package ai.velteren.hrv.dispatcher.processor;

import ai.velteren.hrv.api.BloodPressureValue;
import ai.velteren.hrv.api.HealthMonitorReport;
import ai.velteren.hrv.api.v4.vitals.VitalSignsResults;

import android.graphics.RectF;

/**
 * Callbacks of a measuring processor: detection changes, vital signs as they come, the final
 * report and results.
 */
public interface VitalSignsProcessorMessageDispatcher extends ProcessorMessageDispatcher {

    void onMeasuringStart(String velterenLogsPath);

    void onFaceDetected(RectF boundingBox);

    void onFaceUndetected();

    void onFingerDetected();

    void onFingerUndetected();

    void onHeartRate(Double heartRate);

    void onOxygenSaturation(Double oxygenSaturation);

    void onBreathingRate(Double breathingRate);

    void onBloodPressure(BloodPressureValue bloodPressure);

    void onReport(HealthMonitorReport report);

    void onFinalResults(VitalSignsResults vitalSignsResults);
}
