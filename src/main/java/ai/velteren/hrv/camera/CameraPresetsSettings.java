package ai.velteren.hrv.camera;

import android.hardware.camera2.params.RggbChannelVector;

/**
 * Capture settings of a camera preset, resolved by the native core. Every value except the frame
 * rate may be null, which leaves the device default in place.
 */
public class CameraPresetsSettings {

    private final Integer autoExposureMode;
    private final Long exposureTimeMicros;
    private final Float focusDistance;
    private final Integer autoFocusMode;
    private final int frameRate;
    private final Integer sensitivity;
    private final RggbChannelVector colorGains;
    private final Float zoomFactor;

    public CameraPresetsSettings(Integer autoExposureMode, Long exposureTimeMicros, Float focusDistance,
                                 Integer autoFocusMode, int frameRate, Integer sensitivity,
                                 RggbChannelVector colorGains, Float zoomFactor) {
        this.autoExposureMode = autoExposureMode;
        this.exposureTimeMicros = exposureTimeMicros;
        this.focusDistance = focusDistance;
        this.autoFocusMode = autoFocusMode;
        this.frameRate = frameRate;
        this.sensitivity = sensitivity;
        this.colorGains = colorGains;
        this.zoomFactor = zoomFactor;
    }

    /** Auto exposure mode (CONTROL_AE_MODE). */
    public Integer getAutoExposureMode() {
        return autoExposureMode;
    }

    /** Exposure time in microseconds. */
    public Long getExposureTimeMicros() {
        return exposureTimeMicros;
    }

    /** Lens focus distance, used when auto focus is off. */
    public Float getFocusDistance() {
        return focusDistance;
    }

    /** Auto focus mode (CONTROL_AF_MODE). */
    public Integer getAutoFocusMode() {
        return autoFocusMode;
    }

    /** Fixed frame rate in frames per second. */
    public int getFrameRate() {
        return frameRate;
    }

    /** Sensor sensitivity (ISO), used when auto exposure is off. */
    public Integer getSensitivity() {
        return sensitivity;
    }

    /** Color correction gains; when set, auto white balance is turned off. */
    public RggbChannelVector getColorGains() {
        return colorGains;
    }

    /** Digital zoom factor. */
    public Float getZoomFactor() {
        return zoomFactor;
    }
}
