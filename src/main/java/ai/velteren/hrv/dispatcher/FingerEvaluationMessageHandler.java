/*
 * Carries device evaluation output from the processor side onto this Handler's looper thread and
 * on to the session and v4 listeners. Each dispatcher callback wraps its data in a pooled Message
 * whose what code gives its kind, then queues it. handleMessage then runs on the looper thread in
 * queue order. Image frames (400) and evaluation results (500) go first to the weakly held session
 * listener, then to the strongly held listener for that kind. Errors and warnings are queued
 * unfiltered under the same codes MessageHandler uses.
 */
package ai.velteren.hrv.dispatcher;

import ai.velteren.hrv.api.HealthMonitorDeviceEvaluationSessionListener;
import ai.velteren.hrv.api.HealthMonitorEnabledVitalSigns;
import ai.velteren.hrv.api.v4.alerts.ErrorData;
import ai.velteren.hrv.api.v4.alerts.WarningData;
import ai.velteren.hrv.api.v4.imagedata.ImageData;
import ai.velteren.hrv.api.v4.imagedata.RoiData;
import ai.velteren.hrv.api.v4.listeners.DeviceEvaluationListener;
import ai.velteren.hrv.api.v4.listeners.ImageListener;
import ai.velteren.hrv.camera.cameradata.CameraParameters;
import ai.velteren.hrv.dispatcher.processor.DeviceEvaluationProcessorMessageDispatcher;
import ai.velteren.hrv.processor.BitmapImageData;

import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

class FingerEvaluationMessageHandler extends Handler implements DeviceEvaluationProcessorMessageDispatcher {
    /**
     * Held weakly so that queued messages do not keep the session listener alive; it stays null
     * when none was given.
     */
    private WeakReference<HealthMonitorDeviceEvaluationSessionListener> evaluationSessionListener;
    /**
     * The v4 listeners are held strongly and may be null, and each use is guarded.
     */
    private final DeviceEvaluationListener evaluationListener;
    private final ImageListener imageListener;

    FingerEvaluationMessageHandler(Looper looper, HealthMonitorDeviceEvaluationSessionListener evaluationSessionListener, DeviceEvaluationListener evaluationListener, ImageListener imageListener) {
        super(looper);
        setEvaluationSessionListener(evaluationSessionListener);
        this.evaluationListener = evaluationListener;
        this.imageListener = imageListener;
    }

    private void setEvaluationSessionListener(HealthMonitorDeviceEvaluationSessionListener listener) {
        if (listener != null) {
                evaluationSessionListener = new WeakReference<>(listener);
        }
    }

    /**
     * Message.obtain takes a message from the Android pool instead of allocating one, and
     * sendMessage adds it to the end of this Handler's queue, so callbacks are delivered in the
     * order they were posted.
     */
    private void postMessage(int type, Object value) {
        Message msg = Message.obtain();
        msg.what = type;
        msg.obj = value;
        sendMessage(msg);
    }

    private void notifyEvaluationResult(HealthMonitorEnabledVitalSigns result) {
        if (evaluationSessionListener == null) {
            return;
        }
        HealthMonitorDeviceEvaluationSessionListener listener = evaluationSessionListener.get();
        if (listener != null) {
            listener.onDeviceEvaluationResult(result);
        }
    }


    private void notifyNewImage(ImageData imageData) {
        if (evaluationSessionListener == null) {
            return;
        }
        HealthMonitorDeviceEvaluationSessionListener listener = evaluationSessionListener.get();
        if (listener != null) {
            // The finger session listener gets only the ROI validity flag, not the rectangle.
            listener.onNewImage(imageData.getImage(), imageData.getRoiData().isRoiValid());
        }
    }

    @Override
    public void close(){
        // A null token matches every pending callback and message, so anything queued but not yet
        // handled is discarded; messages posted afterwards are still queued.
        removeCallbacksAndMessages(null);
    }

    @Override
    public void handleMessage(Message msg) {
        // 400: new image, 500: device evaluation result
        if (msg.what == 400) {
            ImageData imageData = (ImageData) msg.obj;
            notifyNewImage(imageData);
            if(imageListener != null){
                imageListener.onImage(imageData);
            }
        } else if (msg.what == 500) {
            HealthMonitorEnabledVitalSigns enabledVitalSigns =  (HealthMonitorEnabledVitalSigns)msg.obj;
            notifyEvaluationResult(enabledVitalSigns);
            if (evaluationListener != null) {
                evaluationListener.onEvaluationResult(enabledVitalSigns);
            }
        }
    }

    @Override
    public void onDeviceEvaluationInfo(HealthMonitorEnabledVitalSigns vitalSigns) {
        postMessage(500, vitalSigns);
    }

    @Override
    public void onImageAvailable(BitmapImageData image, RectF rect, boolean roiValid) {
        Message msg = Message.obtain();
        msg.what = 400;
        msg.obj = new ImageData(image.getImage(), new RoiData((rect), roiValid));
        sendMessage(msg);
    }

    @Override
    public void onImageAvailable(BitmapImageData image, RectF rect, boolean roiValid, CameraParameters cameraParameters) {
        // The camera parameters are dropped, so the image listener receives a plain ImageData
        // either way.
        onImageAvailable(image, rect, roiValid);
    }

    @Override
    public void onProcessorError(ErrorData error) {
        postMessage(301, error);
    }

    @Override
    public void onProcessorWarning(WarningData warning) {
        postMessage(302, warning);
    }

    @Override
    public void onSessionError(ErrorData error) {
        postMessage(1001, error);
    }

    @Override
    public void onSessionWarning(WarningData warning) {
        postMessage(1002, warning);
    }

}
