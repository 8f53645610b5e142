package ai.velteren.hrv.dispatcher;

import ai.velteren.hrv.api.HealthMonitorDeviceEvaluationSessionListener;
import ai.velteren.hrv.api.HealthMonitorFaceSessionListener;
import ai.velteren.hrv.api.HealthMonitorFingerSessionListener;
import ai.velteren.hrv.api.v4.listeners.AlertsListener;
import ai.velteren.hrv.api.v4.listeners.DeviceEvaluationListener;
import ai.velteren.hrv.api.v4.listeners.ImageListener;
import ai.velteren.hrv.api.v4.listeners.VitalSignsListener;
import ai.velteren.hrv.dispatcher.processor.DeviceEvaluationProcessorMessageDispatcher;

import android.os.Looper;

/**
 * Builds the message handlers of the three session kinds. They run on the main looper, so every
 * listener is called on the main thread.
 */
public final class MessageDispatcherFactory {

    private MessageDispatcherFactory() {
    }

    /**
     * @param reportDevErrors also deliver alerts with codes from 40000 up
     */
    public static MessageHandler createFaceDispatcher(HealthMonitorFaceSessionListener listener,
                                                      VitalSignsListener vitalSignsListener,
                                                      ImageListener imageListener,
                                                      AlertsListener alertsListener,
                                                      boolean reportDevErrors) {
        return new FaceMessageHandler(Looper.getMainLooper(), listener, vitalSignsListener, imageListener,
                alertsListener, reportDevErrors);
    }

    /**
     * @param reportDevErrors also deliver alerts with codes from 40000 up
     */
    public static MessageHandler createFingerDispatcher(HealthMonitorFingerSessionListener listener,
                                                        VitalSignsListener vitalSignsListener,
                                                        ImageListener imageListener,
                                                        AlertsListener alertsListener,
                                                        boolean reportDevErrors) {
        return new FingerMessageHandler(Looper.getMainLooper(), listener, vitalSignsListener, imageListener,
                alertsListener, reportDevErrors);
    }

    public static DeviceEvaluationProcessorMessageDispatcher createFingerEvaluationDispatcher(
            HealthMonitorDeviceEvaluationSessionListener listener,
            DeviceEvaluationListener evaluationListener,
            ImageListener imageListener) {
        return new FingerEvaluationMessageHandler(Looper.getMainLooper(), listener, evaluationListener, imageListener);
    }
}
