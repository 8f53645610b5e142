package ai.velteren.hrv.api;

import android.graphics.Bitmap;
import android.graphics.RectF;

/**
 * Listener interface of a face session.
 */
@Deprecated
public interface HealthMonitorFaceSessionListener extends HealthMonitorSessionListener {

    /**
     * @deprecated: Get an image frame captured by the camera.
     * An instance of this interface can be also set in a call to {@code FaceSessionBuilder.withListener(HealthMonitorFaceSessionListener listener)}.
     * @param img          image captured by the camera
     * @param detectedFace a {@link RectF} object with the rect (in the camera frame coordinates system)
     *                     of the face area used for detecting the facial ROI
     */
    @Deprecated
    void onNewImage(Bitmap img, RectF detectedFace);
}
