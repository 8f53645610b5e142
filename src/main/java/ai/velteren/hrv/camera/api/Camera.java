/*
 * Declares the contract for a camera source: open, close and reset it, restart its timing, switch
 * the flash, and report to a listener, which receives error codes, state changes, each image with
 * its CapturedImageData, and preview size changes.
 */
package ai.velteren.hrv.camera.api;

import ai.velteren.hrv.camera.CapturedImageData;

import android.media.Image;
import android.util.Size;

public interface Camera {

    enum CameraFacing {
        FRONT, BACK
    }

    enum CameraState {
        INIT, OPENED, CLOSED
    }

    void close();

    CameraState getState();

    void open();

    void reset();

    void resetTime();

    void setFlashState(boolean newState);

    void setListener(HealthMonitorCameraListener listener);

    interface HealthMonitorCameraListener {
        void onCameraError(int errorReason);

        void onCameraStateChange(Camera.CameraState newCameraState);

        void onImageAvailable(Image image, CapturedImageData data);

        void onPreviewSizeChanged(Size previewSize);
    }
}
