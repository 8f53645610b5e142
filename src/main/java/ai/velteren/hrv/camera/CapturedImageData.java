/*
 * Holds what accompanies each camera frame: a timestamp, the camera orientation, the frame width
 * and height, and the capture metadata, all fixed at construction and read back through getters.
 */
package ai.velteren.hrv.camera;

import ai.velteren.hrv.camera.api.CameraOrientation;

import android.util.Size;

public class CapturedImageData {

    private final double timestamp;
    private final CameraOrientation orientation;
    private final int width;
    private final int height;
    private final CapturedImageMetadata metadata;

    /**
     * Width and height are copied out of the Size here, so the Size object itself is not kept; a
     * null size throws a NullPointerException at this point.
     */
    public CapturedImageData(double timestamp, CameraOrientation orientation, Size size, CapturedImageMetadata metadata) {
        this.timestamp = timestamp;
        this.orientation = orientation;
        this.width = size.getWidth();
        this.height = size.getHeight();
        this.metadata = metadata;
    }

    public CapturedImageMetadata getCameraMetadata() {
        return metadata;
    }

    public int getHeight() {
        return height;
    }

    public CameraOrientation getOrientation() {
        return orientation;
    }

    public double getTimestamp() {
        return timestamp;
    }

    public int getWidth() {
        return width;
    }
}
