package ai.velteren.hrv.camera.api;

/**
 * Direction in which the frame is read from top to bottom, tied to the clockwise rotation in
 * degrees that turns the camera frame upright: TOP_BOTTOM 0, LEFT_RIGHT 90, BOTTOM_TOP 180,
 * RIGHT_LEFT 270.
 */
public enum CameraOrientation {
    TOP_BOTTOM,
    BOTTOM_TOP,
    LEFT_RIGHT,
    RIGHT_LEFT;

    /**
     * The angle is taken modulo 360 and rounded to the nearest quarter turn, so -90 gives
     * RIGHT_LEFT and 100 gives LEFT_RIGHT.
     */
    public static CameraOrientation fromAngle(int angle) {
        int quarter = Math.round((((angle % 360) + 360) % 360) / 90f) % 4;
        switch (quarter) {
            case 1: return LEFT_RIGHT;
            case 2: return BOTTOM_TOP;
            case 3: return RIGHT_LEFT;
            default: return TOP_BOTTOM;
        }
    }

    public static int toAngle(CameraOrientation orientation) {
        switch (orientation) {
            case LEFT_RIGHT: return 90;
            case BOTTOM_TOP: return 180;
            case RIGHT_LEFT: return 270;
            case TOP_BOTTOM:
            default: return 0;
        }
    }
}
