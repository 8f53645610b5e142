/*
 * Carries a focus mode code and a focus distance exactly as passed in, with no conversion or
 * validation.
 */
package ai.velteren.hrv.camera.cameradata;

public class FocusData extends CameraParameter {
    private final int focusMode;
    private final float focusDistance;

    public FocusData(int focusMode, float focusDistance) {
        this.focusMode = focusMode;
        this.focusDistance = focusDistance;
    }

    public float getFocusDistance() {
        return focusDistance;
    }

    public int getFocusMode() {
        return focusMode;
    }
}
