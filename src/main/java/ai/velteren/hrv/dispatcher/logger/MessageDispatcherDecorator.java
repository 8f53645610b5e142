/*
 * Forwards every callback of two dispatcher interfaces unchanged to the wrapped instances.
 * Subclasses can override single methods, do their own work and call super to keep the chain
 * intact. Vital-sign values, frames, detection events, final results, reports and processor alerts
 * all go to the processor dispatcher. Only the two session alerts go to the session dispatcher.
 */
package ai.velteren.hrv.dispatcher.logger;

import ai.velteren.hrv.api.BloodPressureValue;
import ai.velteren.hrv.api.HealthMonitorReport;
import ai.velteren.hrv.api.v4.alerts.ErrorData;
import ai.velteren.hrv.api.v4.alerts.WarningData;
import ai.velteren.hrv.api.v4.vitals.VitalSignsResults;
import ai.velteren.hrv.camera.cameradata.CameraParameters;
import ai.velteren.hrv.dispatcher.processor.VitalSignsProcessorMessageDispatcher;
import ai.velteren.hrv.processor.BitmapImageData;
import ai.velteren.hrv.session.api.SessionMessageDispatcher;

import android.graphics.RectF;

public class MessageDispatcherDecorator implements VitalSignsProcessorMessageDispatcher, SessionMessageDispatcher {

    /**
     * Receives every call except the two session alerts.
     */
    private final VitalSignsProcessorMessageDispatcher processorDispatcher;
    /**
     * Receives only onSessionError and onSessionWarning, and is not closed by this class.
     */
    private final SessionMessageDispatcher sessionDispatcher;

    public MessageDispatcherDecorator(final VitalSignsProcessorMessageDispatcher processorDispatcher,
                                      final SessionMessageDispatcher sessionDispatcher) {
        this.processorDispatcher = processorDispatcher;
        this.sessionDispatcher = sessionDispatcher;
    }

    @Override
    public void close() {
        // Only the processor dispatcher is closed; close is not passed on to the session
        // dispatcher.
        processorDispatcher.close();
    }

    @Override
    public void onBloodPressure(final BloodPressureValue bloodPressure) {
        processorDispatcher.onBloodPressure(bloodPressure);
    }

    @Override
    public void onBreathingRate(Double breathingRate) {
        processorDispatcher.onBreathingRate(breathingRate);
    }

    @Override
    public void onFaceDetected(final RectF boundingBox) {
        processorDispatcher.onFaceDetected(boundingBox);
    }

    @Override
    public void onFaceUndetected() {
        processorDispatcher.onFaceUndetected();
    }

    /**
     * Final results pass straight through, since MeasurementsLoggerDecorator does not override
     * this method.
     */
    @Override
    public void onFinalResults(final VitalSignsResults vitalSignsResults) {
        processorDispatcher.onFinalResults(vitalSignsResults);
    }

    @Override
    public void onFingerDetected() {
        processorDispatcher.onFingerDetected();
    }

    @Override
    public void onFingerUndetected() {
        processorDispatcher.onFingerUndetected();
    }

    @Override
    public void onHeartRate(Double heartRate) {
        processorDispatcher.onHeartRate(heartRate);
    }

    /**
     * Each image overload forwards to its own counterpart, so a subclass must override every
     * overload it wants to observe.
     */
    @Override
    public void onImageAvailable(final BitmapImageData bitmapImageData, final RectF boundingBox, final boolean isLandscape) {
        processorDispatcher.onImageAvailable(bitmapImageData, boundingBox, isLandscape);
    }

    @Override
    public void onImageAvailable(final BitmapImageData bitmapImageData, final RectF boundingBox, final boolean isLandscape, final CameraParameters cameraParameters) {
        processorDispatcher.onImageAvailable(bitmapImageData, boundingBox, isLandscape, cameraParameters);
    }

    @Override
    public void onMeasuringStart(final String velterenLogsPath) {
        // An override that skips super means the wrapped dispatcher never receives the start of
        // the measurement.
        processorDispatcher.onMeasuringStart(velterenLogsPath);
    }

    @Override
    public void onOxygenSaturation(Double oxygenSaturation) {
        processorDispatcher.onOxygenSaturation(oxygenSaturation);
    }

    @Override
    public void onProcessorError(ErrorData error) {
        // Errors and warnings are forwarded as given, including null.
        processorDispatcher.onProcessorError(error);
    }

    @Override
    public void onProcessorWarning(WarningData warning) {
        processorDispatcher.onProcessorWarning(warning);
    }

    @Override
    public void onReport(HealthMonitorReport report) {
        processorDispatcher.onReport(report);
    }

    @Override
    public void onSessionError(ErrorData error) {
        // Session alerts never reach the processor dispatcher.
        sessionDispatcher.onSessionError(error);
    }

    @Override
    public void onSessionWarning(WarningData warning) {
        sessionDispatcher.onSessionWarning(warning);
    }
}
