/*
 * Defines a source of image rotation in degrees that must be closed after use, together with an
 * enum of the four quarter-turn rotations.
 */
package ai.velteren.hrv.camera;

public interface ImageRotationInfo {
    void close();

    int getRotation();

    enum ImageRotation {
        ROTATION_0,
        ROTATION_90,
        ROTATION_180,
        ROTATION_270;

        /**
         * Only exactly 0, 90, 180 or 270 map to a constant; null, 45 or 360 all return null, so
         * callers must handle a null result.
         */
        public static ImageRotation byAngle(Integer angle) {
            if (angle == null) {
                return null;
            }
            switch (angle) {
                case 0: return ROTATION_0;
                case 90: return ROTATION_90;
                case 180: return ROTATION_180;
                case 270: return ROTATION_270;
            }
            return null;
        }
    }
}
