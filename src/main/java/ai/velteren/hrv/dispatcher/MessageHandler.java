/*
 * Moves vital sign, image, report and alert callbacks from the processing side onto the looper
 * thread given to the constructor, then fans each one out to a session listener and up to three v4
 * listeners. Each callback packs its value into a pooled Message under a numeric what code.
 * handleMessage switches on that code and calls the session listener, which subclasses supply
 * through getSessionListener, before the matching v4 listener. Alerts are screened on the calling
 * thread before queuing, so null or suppressed ones never enter the queue, and subclasses extend
 * handleMessage for their own image callbacks.
 */
package ai.velteren.hrv.dispatcher;

import ai.velteren.hrv.Utils;
import ai.velteren.hrv.api.BloodPressureValue;
import ai.velteren.hrv.api.HealthMonitorReport;
import ai.velteren.hrv.api.HealthMonitorSessionListener;
import ai.velteren.hrv.api.v4.alerts.AlertData;
import ai.velteren.hrv.api.v4.alerts.ErrorData;
import ai.velteren.hrv.api.v4.alerts.WarningData;
import ai.velteren.hrv.api.v4.imagedata.ImageData;
import ai.velteren.hrv.api.v4.imagedata.RoiData;
import ai.velteren.hrv.api.v4.listeners.AlertsListener;
import ai.velteren.hrv.api.v4.listeners.ImageListener;
import ai.velteren.hrv.api.v4.listeners.VitalSignsListener;
import ai.velteren.hrv.api.v4.vitals.VitalSignBreathingRate;
import ai.velteren.hrv.api.v4.vitals.VitalSignHeartRate;
import ai.velteren.hrv.api.v4.vitals.VitalSignOxygenSaturation;
import ai.velteren.hrv.api.v4.vitals.VitalSignsResults;
import ai.velteren.hrv.camera.cameradata.CameraParameters;
import ai.velteren.hrv.camera.cameradata.ImageDataWithParameters;
import ai.velteren.hrv.dispatcher.processor.VitalSignsProcessorMessageDispatcher;
import ai.velteren.hrv.processor.BitmapImageData;
import ai.velteren.hrv.session.api.SessionMessageDispatcher;

import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Base Message Handler.
 * Handles analyser results and errors
 */
public abstract class MessageHandler extends Handler implements VitalSignsProcessorMessageDispatcher, SessionMessageDispatcher {

    private final VitalSignsListener vitalSignsListener;
    private final ImageListener imageListener;
    private final AlertsListener alertsListener;
    /**
     * Only isSuppressedAlert reads this flag, and it is fixed at construction, so the screening
     * rule cannot change during a session.
     */
    private final boolean allowSevereAlerts;

    MessageHandler(Looper looper, VitalSignsListener listener, ImageListener imageListener, AlertsListener alertsListener, boolean allowSevereAlerts) {
        super(looper);
        this.vitalSignsListener = listener;
        this.imageListener = imageListener;
        this.alertsListener = alertsListener;
        this.allowSevereAlerts = allowSevereAlerts;
    }

    /**
     * Posts only a code with no payload.
     */
    private void postSignal(int msgType) {
        Message msg = Message.obtain();
        msg.what = msgType;
        sendMessage(msg);
    }

    private void postMessage(int msgType, Object obj) {
        Message msg = Message.obtain();
        msg.what = msgType;
        msg.obj = obj;
        sendMessage(msg);
    }

    /**
     * Closes the Handler and its resources
     */
    @Override
    public void close() {
        // A null token removes every pending callback and message, so values that are queued but
        // not yet delivered are lost; later posts are still accepted.
        removeCallbacksAndMessages(null);
    }

    /**
     * Subclasses return their weakly held listener, or null once it is gone; handleMessage fetches
     * it once per message and skips the session callbacks when it is null.
     */
    abstract HealthMonitorSessionListener getSessionListener();


    @Override
    public void handleMessage(Message msg) {
        // Handler's default handleMessage does nothing, so this call adds no behaviour.
        super.handleMessage(msg);
        HealthMonitorSessionListener listener = getSessionListener();
        switch (msg.what) {

            // heart rate
            case 1:
                if (listener != null) {
                    listener.onHealthMonitorMessage(1, msg.obj);
                }
                if (vitalSignsListener != null) {
                    // msg.obj is the Double posted by onHeartRate; the session listener receives
                    // it unchanged, while the v4 listener gets it converted by
                    // Utils.doubleToInteger.
                    VitalSignHeartRate value = new VitalSignHeartRate(Utils.doubleToInteger((Double) msg.obj));
                    vitalSignsListener.onVitalSign(value);
                }
                break;

            // oxygen saturation
            case 2:
                if (listener != null) {
                    listener.onHealthMonitorMessage(2, msg.obj);
                }
                if (vitalSignsListener != null) {
                    VitalSignOxygenSaturation value = new VitalSignOxygenSaturation(Utils.doubleToInteger((Double) msg.obj));
                    vitalSignsListener.onVitalSign(value);
                }
                break;

            // breathing rate
            case 3:
                if (listener != null) {
                    listener.onHealthMonitorMessage(3, msg.obj);
                }
                if (vitalSignsListener != null) {
                    VitalSignBreathingRate value = new VitalSignBreathingRate(Utils.doubleToInteger((Double) msg.obj));
                    vitalSignsListener.onVitalSign(value);
                }
                break;


            // report, forwarded to the session listener as message 100
            case 7:
                if (listener != null) {
                    // The report goes only to the session listener; no v4 listener receives it.
                    listener.onHealthMonitorMessage(100, (HealthMonitorReport) msg.obj);
                }
                break;

            // processor error
            case 301:
                ErrorData error = (ErrorData) msg.obj;
                if (listener != null) {
                    // The session listener gets only the numeric code, while the alerts listener
                    // gets the whole ErrorData.
                    listener.onHealthMonitorError(error.getCode());
                }
                if (alertsListener != null) {
                    alertsListener.onError(error);
                }

                break;
            // processor warning
            case 302:
                WarningData warning = (WarningData) msg.obj;
                if (listener != null) {
                    // Warnings reach the session listener through the same error callback as
                    // errors, so it can tell them apart only by their code.
                    listener.onHealthMonitorError(warning.getCode());
                }
                if (alertsListener != null) {
                    alertsListener.onWarning(warning);
                }
                break;
            // session error
            case 1001:
                ErrorData sessionError = (ErrorData) msg.obj;
                if (listener != null) {
                    listener.onHealthMonitorError(sessionError.getCode());
                }
                if (alertsListener != null) {
                    alertsListener.onError(sessionError);
                }

                break;
            // session warning
            case 1002:
                WarningData sessionWarning = (WarningData) msg.obj;
                if (listener != null) {
                    listener.onHealthMonitorError(sessionWarning.getCode());
                }
                if (alertsListener != null) {
                    alertsListener.onWarning(sessionWarning);
                }
                break;

            // new image
            case 400:
                if (imageListener != null) {
                    imageListener.onImage((ImageData) msg.obj);
                }
                break;
            // final results
            case 600:
                if (vitalSignsListener != null) {
                    vitalSignsListener.onFinalResults((VitalSignsResults) msg.obj);
                }

                break;

        }
    }

    @Override
    public void onMeasuringStart(String eventId) {
        // dont need to implement
    }

    @Override
    public void onFaceDetected(RectF face) {
        postMessage(100, face);
    }

    @Override
    public void onFaceUndetected() {
        postSignal(101);
    }

    @Override
    public void onFingerDetected() {
        postSignal(102);
    }

    @Override
    public void onFingerUndetected() {
        postSignal(103);
    }


    @Override
    public void onHeartRate(Double hr) {
        // Each vital is queued as the raw Double; conversion for the v4 listener happens later, on
        // the looper thread, in handleMessage.
        postMessage(1, hr);
    }

    @Override
    public void onOxygenSaturation(Double o2) {
        postMessage(2, o2);
    }

    @Override
    public void onBloodPressure(BloodPressureValue bp) {

    }

    @Override
    public void onBreathingRate(Double br) {
        postMessage(3, br);
    }

    @Override
    public void onReport(HealthMonitorReport report) {
        postMessage(7, report);
    }

    @Override
    public void onImageAvailable(BitmapImageData image, RectF roi, boolean isRoiValid) {
        Message msg = Message.obtain();
        msg.what = 400;
        // Wraps the frame, its ROI rectangle and the validity flag in one object, so handleMessage
        // and the subclass handlers can read all of them from msg.obj.
        msg.obj = new ImageData(image.getImage(), new RoiData(roi, isRoiValid));
        sendMessage(msg);
    }

    @Override
    public void onImageAvailable(BitmapImageData image, RectF roi, boolean isRoiValid, CameraParameters cameraParameters) {
        Message msg = Message.obtain();
        msg.what = 400;
        // Same as the overload above, except that the frame is wrapped together with the camera
        // parameters.
        msg.obj = new ImageDataWithParameters(image.getImage(), new RoiData(roi, isRoiValid), cameraParameters);
        sendMessage(msg);
    }

    @Override
    public void onProcessorError(ErrorData error) {
        // The null check comes first so that isSuppressedAlert never calls getCode on null; a null
        // or suppressed error is dropped without notice and nothing is queued.
        if ((error != null) && !isSuppressedAlert(error)) {
            postMessage(301, error);
        }
    }

    // Alerts with codes from 40000 up are dropped unless severe alerts are allowed
    private boolean isSuppressedAlert(AlertData message) {
        int code = message.getCode();
        // For example, with allowSevereAlerts false, code 40000 is suppressed and 39999 passes;
        // with allowSevereAlerts true, nothing is suppressed.
        return code >= 40000 && !allowSevereAlerts;
    }

    @Override
    public void onProcessorWarning(WarningData warning) {
        // Warnings get the same screening as errors, applied before queuing, so suppressed
        // warnings never reach either listener.
        if ((warning != null) && !isSuppressedAlert(warning)) {
            postMessage(302, warning);
        }
    }

    @Override
    public void onSessionError(ErrorData error) {
        // Session alerts get their own codes, 1001 and 1002, but handleMessage routes them exactly
        // like processor alerts 301 and 302.
        if ((error != null) && !isSuppressedAlert(error)) {
            postMessage(1001, error);
        }
    }

    @Override
    public void onSessionWarning(WarningData warning) {
        if ((warning != null) && !isSuppressedAlert(warning)) {
            postMessage(1002, warning);
        }
    }

    @Override
    public void onFinalResults(VitalSignsResults vitalSignsResults) {
        // Final results are delivered only to the v4 vital signs listener; the session listener
        // gets nothing for code 600.
        postMessage(600, vitalSignsResults);
    }


}
