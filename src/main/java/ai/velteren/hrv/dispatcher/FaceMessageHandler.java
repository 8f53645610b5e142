/*
 * Routes queued measurement messages to a face session listener that is held only through a weak
 * reference, and leaves the rest of the routing to MessageHandler. The base class reads that
 * listener through getSessionListener for vitals, reports and alerts. For message 400,
 * handleMessage first lets the base class give the ImageData to the image listener, then hands the
 * bitmap and the ROI rectangle to the face listener.
 */
package ai.velteren.hrv.dispatcher;

import ai.velteren.hrv.api.HealthMonitorFaceSessionListener;
import ai.velteren.hrv.api.HealthMonitorSessionListener;
import ai.velteren.hrv.api.v4.imagedata.ImageData;
import ai.velteren.hrv.api.v4.listeners.AlertsListener;
import ai.velteren.hrv.api.v4.listeners.ImageListener;
import ai.velteren.hrv.api.v4.listeners.VitalSignsListener;

import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

class FaceMessageHandler extends MessageHandler {

    /**
     * Stays null when no listener was given, and a collected reference also yields null, so every
     * use checks both.
     */
    private WeakReference<HealthMonitorFaceSessionListener> faceListener;

    public FaceMessageHandler(Looper looper, HealthMonitorFaceSessionListener listener, VitalSignsListener vitalSignsListener, ImageListener imageListener, AlertsListener alertsListener, boolean allowSevereAlerts) {
        super(looper, vitalSignsListener, imageListener, alertsListener, allowSevereAlerts);
        setFaceListener(listener);
    }

    private void setFaceListener(HealthMonitorFaceSessionListener listener) {
        if (listener != null) {
            faceListener = new WeakReference<>(listener);
        }
    }

    @Override
    HealthMonitorSessionListener getSessionListener() {
        return faceListener == null ? null : faceListener.get();
    }

    private void dispatchImage(ImageData imageData) {
        if (faceListener == null) {
            return;
        }
        HealthMonitorFaceSessionListener listener = faceListener.get();
        if (listener != null) {
            listener.onNewImage(imageData.getImage(), imageData.getRoiData().getRoi());
        }
    }


    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // 400: new image
        if (msg.what == 400) {
            dispatchImage((ImageData) msg.obj);
        }
    }
}
