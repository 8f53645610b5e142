/*
 * Reports a fixed rotation chosen at construction by turning the enum constant into its angle in
 * degrees; there is no sensor to release, so close does nothing.
 */
package ai.velteren.hrv.camera;

public class ImageConstantRotationInfo implements ImageRotationInfo {
    private final ImageRotation rotation;

    ImageConstantRotationInfo(ImageRotation rotation) {
        this.rotation = rotation;
    }

    @Override
    public void close() {
    }

    @Override
    public int getRotation() {
        switch (rotation) {
            case ROTATION_0: return 0;
            case ROTATION_90: return 90;
            case ROTATION_180: return 180;
            case ROTATION_270: return 270;
            default: return 0;
        }
    }
}
