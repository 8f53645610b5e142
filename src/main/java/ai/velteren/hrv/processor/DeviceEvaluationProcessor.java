/*
 * Judges from a short run of camera frames whether finger-on-lens readings look usable, and
 * reports the outcome as a set of enabled vital signs. Each frame goes through the driver's
 * detector and is dispatched. After a warm-up of 45 detected frames, the mean RGB of each frame is
 * folded into running per-channel means. Once the frame budget is used up, red, green and blue are
 * compared against thresholds, and the processor calls stop(true) on itself to dispatch the result
 * and pass it to the native side. A frame with no detection restarts the whole count.
 */
package ai.velteren.hrv.processor;

import ai.velteren.hrv.NativeAdapter;
import ai.velteren.hrv.Utils;
import ai.velteren.hrv.api.HealthMonitorEnabledVitalSigns;
import ai.velteren.hrv.camera.CapturedImageMetadata;
import ai.velteren.hrv.dispatcher.processor.DeviceEvaluationProcessorMessageDispatcher;
import ai.velteren.hrv.driver.vitalsigns.SdkDriver;
import ai.velteren.hrv.imagemanipulation.api.ImageManipulator;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.Size;

class DeviceEvaluationProcessor extends ProcessorBase {
    private static final int COLOR_CHANNELS = 3;
    private static final int RED_CHANNEL = 0;
    private static final int GREEN_CHANNEL = 1;
    private static final int BLUE_CHANNEL = 2;

    private final int maxFrames;
    private final int maxRedValue;
    private final int minBlueValue;
    private final DeviceEvaluationProcessorMessageDispatcher evaluationDispatcher;

    private int[] rgbMeans;
    private int frameCount;
    private int sampleCount;
    private HealthMonitorEnabledVitalSigns vitalSigns;

    DeviceEvaluationProcessor(SdkDriver driver, DeviceEvaluationProcessorMessageDispatcher dispatcher,
                              ImageManipulator manipulator, boolean detectOnIdle, int orientationFlags,
                              int maxFramesFactor, int maxRedValue, int minBlueValue) {
        super(driver, dispatcher, manipulator, detectOnIdle, orientationFlags, false);

        this.evaluationDispatcher = dispatcher;

        // Negative arguments select defaults: a factor of -1 becomes 2, giving maxFrames = 2*30+45
        // = 105, so frames 46 to 105 supply 60 samples and frame 106 triggers evaluation. Zero is
        // kept as given.
        maxFramesFactor = (maxFramesFactor < 0) ? 2 : maxFramesFactor;
        // the first 45 frames are skipped before sampling starts
        this.maxFrames = (maxFramesFactor * 30) + 45;

        this.maxRedValue = (maxRedValue < 0) ? 240 : maxRedValue;
        this.minBlueValue = (minBlueValue < 0) ? 10 : minBlueValue;

        setState(ProcessorState.IDLE);
    }

    private void resetState() {
        frameCount = 0;
        sampleCount = 0;
        rgbMeans = new int[COLOR_CHANNELS];
    }

    @Override
    public void process(BitmapImageData img, Size imageSize) {
        if (getState() != ProcessorState.PROCESSING) {
            return;
        }
        Bitmap image = img.getImage();
        CapturedImageMetadata metadata = img.getImageMetadata();
        double timestamp = img.getTimestamp();
        RectF resultCoordinates = Utils.toRectF(driver.process(image, timestamp, metadata != null ? metadata.toString() : null));
        synchronized (stateLock) {
            // The state is checked again under the lock, so a frame is not dispatched if a
            // concurrent stop or close changed the state after the first check.
            if (getState() == ProcessorState.PROCESSING) {
                dispatchImage(img, resultCoordinates);
            }
        }
        // Losing detection resets the counters and means, so the warm-up and sampling start over
        // from the next detected frame.
        if (resultCoordinates == null) {
            resetState();
            return;
        }

        frameCount++;
        if (frameCount <= 45) {
            return;
        }

        if (frameCount > maxFrames) {
            // Red must be below maxRedValue (240 by default) and higher than both green and blue;
            // fingerPlacement also needs blue above minBlueValue (10 by default).
            boolean perfusionLevel = rgbMeans[RED_CHANNEL] < maxRedValue &&
                    rgbMeans[RED_CHANNEL] > rgbMeans[GREEN_CHANNEL] &&
                    rgbMeans[RED_CHANNEL] > rgbMeans[BLUE_CHANNEL];

            boolean fingerPlacement = (rgbMeans[BLUE_CHANNEL] > minBlueValue) && perfusionLevel;

            vitalSigns = new HealthMonitorEnabledVitalSigns(
                    perfusionLevel,
                    perfusionLevel, fingerPlacement, perfusionLevel,
                    perfusionLevel, perfusionLevel, false, perfusionLevel);
            stop(true);
            return;
        }

        int[] rgb = NativeAdapter.meanRgb(image, metadata != null ? metadata.toString() : null);
        // The running mean uses integer arithmetic and truncates at each step: a mean of 100 over
        // one sample plus a new red of 103 gives (100*1+103)/2 = 101.
        rgbMeans[RED_CHANNEL] = (rgbMeans[RED_CHANNEL] * sampleCount + rgb[RED_CHANNEL]) / (sampleCount + 1);
        rgbMeans[GREEN_CHANNEL] = (rgbMeans[GREEN_CHANNEL] * sampleCount + rgb[GREEN_CHANNEL]) / (sampleCount + 1);
        rgbMeans[BLUE_CHANNEL] = (rgbMeans[BLUE_CHANNEL] * sampleCount + rgb[BLUE_CHANNEL]) / (sampleCount + 1);

        sampleCount++;
    }

    @Override
    public void start() throws IllegalStateException {
        resetState();
        // A default-constructed result is in place from the start, so a stop(true) before
        // evaluation completes sends that object.
        vitalSigns = new HealthMonitorEnabledVitalSigns();
        setState(ProcessorState.PROCESSING);
    }

    @Override
    public void stop(boolean sendResult) throws IllegalStateException {
        if (getState() != ProcessorState.PROCESSING) {
            return;
        }
        setState(ProcessorState.STOPPING);
        if (sendResult) {
            evaluationDispatcher.onDeviceEvaluationInfo(vitalSigns);
            NativeAdapter.setHardwareEnabledVitalSigns(driver.getAlgoType(), vitalSigns);
        }
        setState(ProcessorState.IDLE);
        listener.onProcessorStopped();
    }
}
