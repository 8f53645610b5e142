/*
 * Holds one frame's camera capture settings and results as nullable values, and renders them as a
 * single line of fields separated by a semicolon and a tab. Every field is set once by the
 * package-private constructor and exposed through a getter, and boxed types let a missing value
 * stay null. toString turns each null into an empty field, either inline or through the private
 * *Text helpers, so every field keeps its position whatever is absent.
 */
package ai.velteren.hrv.camera;

import android.hardware.camera2.params.ColorSpaceTransform;
import android.hardware.camera2.params.RggbChannelVector;
import android.util.Pair;

public class CapturedImageMetadata {
    private final RggbChannelVector whiteBalance;
    private final ColorSpaceTransform colorSpaceTransform;
    private final Pair<Float, Float> lensFocusRange;
    /**
     * The array is stored as passed, and getSensorDynamicBlackLevel returns that same array, so a
     * write through either reference changes the stored value and what toString prints.
     */
    private final float[] sensorDynamicBlackLevel;
    private final Long timestamp;
    private final Integer autoExposureState;
    private final Integer autoExposureMode;
    private final Integer autoFocusState;
    private final Integer focusMode;
    private final Integer autoWhiteBalanceState;
    private final Integer colorCorrectionMode;
    private final Long sensorFrameDuration;
    private final Long sensorExposureTime;
    private final Integer sensorSensitivity;
    private final Integer controlAutoExposureCompensation;
    private final Float lensFocusDistance;
    private final Float lensFocalLength;
    private final Float lensAperture;
    private final Integer sensorDynamicWhiteLevel;
    private final Float luminance;

    /**
     * Arguments are assigned in the same order as the fields are declared. Several neighbouring
     * parameters share a type, such as autoFocusState and focusMode, so swapping two of them
     * compiles without complaint.
     */
    CapturedImageMetadata(RggbChannelVector whiteBalance, ColorSpaceTransform colorSpaceTransform, Pair<Float, Float> lensFocusRange, float[] sensorDynamicBlackLevel,
                          Long timestamp, Integer autoExposureState, Integer autoExposureMode, Integer autoFocusState, Integer focusMode,
                          Integer autoWhiteBalanceState, Integer colorCorrectionMode, Long sensorFrameDuration,
                          Long sensorExposureTime, Integer sensorSensitivity, Integer controlAutoExposureCompensation,
                          Float lensFocusDistance, Float lensFocalLength, Float lensAperture, Integer sensorDynamicWhiteLevel,
                          Float luminance) {
        this.whiteBalance = whiteBalance;
        this.colorSpaceTransform = colorSpaceTransform;
        this.lensFocusRange = lensFocusRange;
        this.sensorDynamicBlackLevel = sensorDynamicBlackLevel;
        this.timestamp = timestamp;
        this.autoExposureState = autoExposureState;
        this.autoExposureMode = autoExposureMode;
        this.autoFocusState = autoFocusState;
        this.focusMode = focusMode;
        this.autoWhiteBalanceState = autoWhiteBalanceState;
        this.colorCorrectionMode = colorCorrectionMode;
        this.sensorFrameDuration = sensorFrameDuration;
        this.sensorExposureTime = sensorExposureTime;
        this.sensorSensitivity = sensorSensitivity;
        this.controlAutoExposureCompensation = controlAutoExposureCompensation;
        this.lensFocusDistance = lensFocusDistance;
        this.lensFocalLength = lensFocalLength;
        this.lensAperture = lensAperture;
        this.sensorDynamicWhiteLevel = sensorDynamicWhiteLevel;
        this.luminance = luminance;
    }

    /**
     * A null transform gives an empty field. Otherwise the first 19 characters of the transform's
     * own toString are dropped and the rest is kept, so that string must be at least 19 characters
     * long or substring throws.
     */
    private String colorSpaceTransformText() {
        if (colorSpaceTransform == null) {
            return "";
        }
        String str = colorSpaceTransform.toString();
        return str.substring(19, str.length());
    }

    /**
     * The loop appends every element but the last with a trailing comma, and the last element is
     * added after the loop so the text does not end in a comma; {64f, 64f, 65f, 64f} gives
     * "[64.0,64.0,65.0,64.0]".
     */
    private String sensorBlackLevelText() {
        if (sensorDynamicBlackLevel == null) {
            return "";
        }
        StringBuilder text = new StringBuilder("[");
        for (int i = 0; i < sensorDynamicBlackLevel.length - 1; i++) {
            text.append(sensorDynamicBlackLevel[i]);
            text.append(",");
        }
        return text.append(sensorDynamicBlackLevel[sensorDynamicBlackLevel.length - 1]).append("]").toString();
    }

    /**
     * A null range gives an empty field; otherwise the first four characters of the pair's
     * toString are dropped.
     */
    private String lensFocusRangeText() {
        if (lensFocusRange == null) {
            return "";
        }
        String str = lensFocusRange.toString();
        return str.substring(4, str.length());
    }

    /**
     * Channels are written in the vector's RGGB order (red, even green, odd green, blue) using
     * Java float formatting, so gains of 1.8, 1.0, 1.0 and 2.1 print as "[1.8,1.0,1.0,2.1]".
     */
    private String whiteBalanceText() {
        if (whiteBalance == null) {
            return "";
        }
        return "[" +
                whiteBalance.getRed() + "," +
                whiteBalance.getGreenEven() + "," +
                whiteBalance.getGreenOdd() + "," +
                whiteBalance.getBlue() +
                "]";
    }

    public Integer getAutoExposureMode() {
        return autoExposureMode;
    }

    public Integer getAutoExposureState() {
        return autoExposureState;
    }

    public Integer getAutoFocusState() {
        return autoFocusState;
    }

    public Integer getAutoWhiteBalanceState() {
        return autoWhiteBalanceState;
    }

    public Integer getColorCorrectionMode() {
        return colorCorrectionMode;
    }

    public ColorSpaceTransform getColorSpaceTransform() {
        return colorSpaceTransform;
    }

    public Integer getControlAutoExposureCompensation() {
        return controlAutoExposureCompensation;
    }

    public Integer getFocusMode() {
        return focusMode;
    }

    public Float getLensAperture() {
        return lensAperture;
    }

    public Float getLensFocalLength() {
        return lensFocalLength;
    }

    public Float getLensFocusDistance() {
        return lensFocusDistance;
    }

    public Pair<Float, Float> getLensFocusRange() {
        return lensFocusRange;
    }

    public Float getLuminance() {
        return luminance;
    }

    public float[] getSensorDynamicBlackLevel() {
        return sensorDynamicBlackLevel;
    }

    public Integer getSensorDynamicWhiteLevel() {
        return sensorDynamicWhiteLevel;
    }

    public Long getSensorExposureTime() {
        return sensorExposureTime;
    }

    public Long getSensorFrameDuration() {
        return sensorFrameDuration;
    }

    public Integer getSensorSensitivity() {
        return sensorSensitivity;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public RggbChannelVector getWhiteBalance() {
        return whiteBalance;
    }

    /**
     * Writes 18 fields in this order: timestamp, the three auto states, colour correction mode,
     * white balance, colour transform, frame duration, exposure time, sensitivity, exposure
     * compensation, focus distance, focal length, aperture, focus range, black level, white level
     * and luminance. autoExposureMode and focusMode are not written. A null value leaves two
     * separators side by side, as in ";\t;\t".
     */
    @Override
    public String toString() {
        return (timestamp == null ? "" : timestamp) + ";\t" +
                (autoExposureState == null ? "" : autoExposureState) + ";\t" + (autoFocusState == null ? "" : autoFocusState) + ";\t" + (autoWhiteBalanceState == null ? "" : autoWhiteBalanceState) + ";\t" +
                (colorCorrectionMode == null ? "" : colorCorrectionMode) + ";\t" + whiteBalanceText() + ";\t" + colorSpaceTransformText() + ";\t" +
                (sensorFrameDuration == null ? "" : sensorFrameDuration) + ";\t" + (sensorExposureTime == null ? "" : sensorExposureTime) + ";\t" + (sensorSensitivity == null ? "" : sensorSensitivity) + ";\t" +
                (controlAutoExposureCompensation == null ? "" : controlAutoExposureCompensation) + ";\t" + (lensFocusDistance == null ? "" : lensFocusDistance) + ";\t" + (lensFocalLength == null ? "" : lensFocalLength) + ";\t" + (lensAperture == null ? "" : lensAperture) + ";\t" +
                lensFocusRangeText() + ";\t" +
                sensorBlackLevelText() + ";\t" + (sensorDynamicWhiteLevel == null ? "" : sensorDynamicWhiteLevel) + ";\t" +
                (luminance == null ? "" : luminance);
    }

}
