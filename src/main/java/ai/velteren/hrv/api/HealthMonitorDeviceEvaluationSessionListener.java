package ai.velteren.hrv.api;

import android.graphics.Bitmap;

/**
 * Data listener interface of a device evaluation session, set via
 * {@link DeviceEvaluationSessionBuilder#withListener(HealthMonitorDeviceEvaluationSessionListener)}.
 */
@Deprecated
public interface HealthMonitorDeviceEvaluationSessionListener {

    /**
     * Called with the result of the device evaluation process.
     *
     * @param resultSummary containing the final values and verdict of the device evaluation process
     */
    @Deprecated
    void onDeviceEvaluationResult(HealthMonitorEnabledVitalSigns resultSummary);

    /**
     * Get an image frame captured by the camera.
     * An instance of this interface can be also set in a call to {@code DeviceEvaluationSessionBuilder.withListener(HealthMonitorDeviceEvaluationSessionListener listener)}.
     * used for realtime display if needed
     *
     * @param img       image captured by the camera
     * @param reflector true if the image reflected across the y-axis
     */
    @Deprecated
    void onNewImage(Bitmap img, boolean reflector);
}
