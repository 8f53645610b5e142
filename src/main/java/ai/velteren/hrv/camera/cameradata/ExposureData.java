/*
 * Holds an auto-exposure mode and a raw exposure duration.
 */
package ai.velteren.hrv.camera.cameradata;

public class ExposureData extends CameraParameter {

    public enum AutoExposureMode {
        OFF, ON
    }

    private final long duration;
    private final AutoExposureMode mode;

    public ExposureData(AutoExposureMode mode, long duration) {
        this.mode = mode;
        this.duration = duration;
    }

    public double getDuration() {
        return duration;
    }

    /**
     * Divides the raw duration by 1000, so 33000 gives 33.0; getDuration returns the same raw
     * value widened to double.
     */
    public double getDurationMilliseconds() {
        return duration / 1000d;
    }

    public AutoExposureMode getMode() {
        return mode;
    }
}
