/*
 * Routes queued measurement messages to a finger session listener that is held only through a weak
 * reference, and uses MessageHandler for everything else. getSessionListener gives that listener
 * to the base class for routing vitals, reports and alerts. For message 400, handleMessage lets
 * the base class give the ImageData to the image listener first, then passes the bitmap and the
 * ROI validity flag to the finger listener.
 */
package ai.velteren.hrv.dispatcher;

import ai.velteren.hrv.api.HealthMonitorFingerSessionListener;
import ai.velteren.hrv.api.HealthMonitorSessionListener;
import ai.velteren.hrv.api.v4.imagedata.ImageData;
import ai.velteren.hrv.api.v4.listeners.AlertsListener;
import ai.velteren.hrv.api.v4.listeners.ImageListener;
import ai.velteren.hrv.api.v4.listeners.VitalSignsListener;

import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

class FingerMessageHandler extends MessageHandler {

    /**
     * Left null when the constructor gets no listener; once the listener is collected, get()
     * returns null and dispatches are skipped.
     */
    private WeakReference<HealthMonitorFingerSessionListener> fingerListener;

    FingerMessageHandler(Looper looper, HealthMonitorFingerSessionListener listener, VitalSignsListener vitalSignsListener, ImageListener imageListener, AlertsListener alertsListener, boolean allowSevereAlerts) {
        super(looper, vitalSignsListener, imageListener, alertsListener, allowSevereAlerts);
        setFingerListener(listener);
    }

    private void setFingerListener(HealthMonitorFingerSessionListener listener) {
        if (listener != null) {
            fingerListener = new WeakReference<>(listener);
        }
    }

    @Override
    HealthMonitorSessionListener getSessionListener() {
        return fingerListener == null ? null : fingerListener.get();
    }

    private void dispatchImage(ImageData imageData) {
        if (fingerListener == null) {
            return;
        }
        HealthMonitorFingerSessionListener listener = fingerListener.get();
        if (listener != null) {
            listener.onNewImage(imageData.getImage(), imageData.getRoiData().isRoiValid());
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
