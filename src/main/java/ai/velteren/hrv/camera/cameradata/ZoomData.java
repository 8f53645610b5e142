/*
 * Holds a zoom factor as a camera parameter, stored exactly as given.
 */
package ai.velteren.hrv.camera.cameradata;

public class ZoomData extends CameraParameter {
    private final float zoomFactor;

    public ZoomData(float zoomFactor) {
        this.zoomFactor = zoomFactor;
    }

    public float getZoomFactor() {
        return zoomFactor;
    }
}
