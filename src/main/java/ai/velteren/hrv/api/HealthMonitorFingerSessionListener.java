package ai.velteren.hrv.api;

import android.graphics.Bitmap;

/**
 * Listener interface of a finger session.
 */
@Deprecated
public interface HealthMonitorFingerSessionListener extends HealthMonitorSessionListener {

    /**
     * @param img      image captured by the camera
     * @param roiValid true if the finger was detected in the frame
     */
    @Deprecated
    void onNewImage(Bitmap img, boolean roiValid);
}
