/*
 * Wraps a single luminance reading as a camera parameter, stored unchanged.
 */
package ai.velteren.hrv.camera.cameradata;

public class LuminanceData extends CameraParameter {

    private final float luminance;

    public LuminanceData(float luminance) {
        this.luminance = luminance;
    }

    public float getLuminance() {
        return luminance;
    }
}
