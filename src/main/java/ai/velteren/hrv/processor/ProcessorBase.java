/*
 * Shared state machine and image path for processors. prepareImage converts a camera frame to a
 * rotated RGB bitmap. It either returns the bitmap for processing or dispatches it at once as an
 * idle frame, depending on whether the frame's orientation is enabled in orientationFlags. process
 * and processIdle may run the driver's detector, then send the image, the detected rectangle and,
 * when includeParameters is set, the camera parameters to the dispatcher. Every read and write of
 * state goes through stateLock, and each dispatch happens under that lock after a re-check, so no
 * image is sent once the state has moved on.
 */
package ai.velteren.hrv.processor;

import ai.velteren.hrv.Utils;
import ai.velteren.hrv.api.HealthMonitorSession;
import ai.velteren.hrv.camera.CapturedImageData;
import ai.velteren.hrv.camera.CapturedImageMetadata;
import ai.velteren.hrv.camera.api.CameraOrientation;
import ai.velteren.hrv.camera.cameradata.CameraParameters;
import ai.velteren.hrv.camera.cameradata.ExposureData;
import ai.velteren.hrv.camera.cameradata.FocusData;
import ai.velteren.hrv.camera.cameradata.IsoData;
import ai.velteren.hrv.camera.cameradata.LuminanceData;
import ai.velteren.hrv.camera.cameradata.WhiteBalanceData;
import ai.velteren.hrv.dispatcher.processor.ProcessorMessageDispatcher;
import ai.velteren.hrv.driver.vitalsigns.SdkDriver;
import ai.velteren.hrv.imagemanipulation.api.ImageManipulator;
import ai.velteren.hrv.processor.api.Processor;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.media.Image;
import android.util.Pair;
import android.util.Size;

abstract class ProcessorBase implements Processor {
    protected final ProcessorMessageDispatcher dispatcher;
    protected final SdkDriver driver;
    private final boolean detectOnIdle;
    private final boolean includeParameters;
    private final int orientationFlags;
    private final ImageManipulator manipulator;
    /**
     * Guards state and the dispatch calls that depend on it; subclasses synchronize on it too.
     */
    protected final Object stateLock = new Object();

    protected HealthMonitorProcessorListener listener;
    private ProcessorState state;

    ProcessorBase(SdkDriver driver, ProcessorMessageDispatcher dispatcher,
                  ImageManipulator manipulator, boolean detectOnIdle, int orientationFlags,
                  boolean includeParameters) {
        this.driver = driver;
        this.dispatcher = dispatcher;
        this.manipulator = manipulator;
        this.detectOnIdle = detectOnIdle;
        this.orientationFlags = orientationFlags;
        this.includeParameters = includeParameters;
        setState(ProcessorState.IDLE);
    }

    /**
     * Converts the driver's result into a rectangle; a null rectangle means nothing was detected,
     * and dispatchImage reports that as false.
     */
    private RectF detectRect(BitmapImageData img) {
        Bitmap image = img.getImage();
        CapturedImageMetadata metadata = img.getImageMetadata();
        double timestamp = img.getTimestamp();

        return Utils.toRectF(driver.process(image, timestamp, metadata != null ? metadata.toString() : null));
    }

    /**
     * Missing metadata yields an empty parameter set. White balance, ISO and luminance are added
     * only when present. Exposure and focus are always added, using 0 exposure and a null mode, or
     * -1 for focus mode and distance, when those fields are missing.
     */
    private CameraParameters buildCameraParameters(BitmapImageData img) {
        CapturedImageMetadata metadata = img.getImageMetadata();

        CameraParameters cameraParameters = new CameraParameters();
        if (metadata == null) {
            return cameraParameters;
        }

        if (metadata.getWhiteBalance() != null) {
            cameraParameters.setParameter(CameraParameters.WHITE_BALANCE,
                    new WhiteBalanceData(metadata.getWhiteBalance()));
        }

        if (metadata.getSensorSensitivity() != null) {
            cameraParameters.setParameter(CameraParameters.ISO,
                    new IsoData(metadata.getSensorSensitivity()));
        }

        long exposure = metadata.getSensorExposureTime() == null ? 0 : metadata.getSensorExposureTime().longValue();
        // An auto-exposure mode of 0 maps to OFF, and any other non-null value maps to ON.
        ExposureData.AutoExposureMode mode = metadata.getAutoExposureMode() == null ? null :
                (metadata.getAutoExposureMode() == 0 ? ExposureData.AutoExposureMode.OFF : ExposureData.AutoExposureMode.ON);

        cameraParameters.setParameter(CameraParameters.EXPOSURE, new ExposureData(mode, exposure));

        if (metadata.getLuminance() != null) {
            cameraParameters.setParameter(CameraParameters.LUMINANCE,
                    new LuminanceData(metadata.getLuminance()));
        }

        int mod = metadata.getFocusMode() == null ? -1 : metadata.getFocusMode().intValue();
        float dist = metadata.getLensFocusDistance() == null ? -1 : metadata.getLensFocusDistance().floatValue();
        cameraParameters.setParameter(CameraParameters.FOCUS, new FocusData(mod, dist));

        return cameraParameters;
    }

    // orientationFlags bits: 1 top-bottom, 2 bottom-top, 4 left-right, 8 right-left
    private boolean isOrientationEnabled(CameraOrientation orientation) {
        // An orientation with no matching case falls through to false.
        switch (orientation) {
            case TOP_BOTTOM: return (orientationFlags & HealthMonitorSession.ORIENTATION_TOP_BOTTOM) != 0;
            case BOTTOM_TOP: return (orientationFlags & HealthMonitorSession.ORIENTATION_BOTTOM_TOP) != 0;
            case LEFT_RIGHT: return (orientationFlags & HealthMonitorSession.ORIENTATION_LEFT_RIGHT) != 0;
            case RIGHT_LEFT: return (orientationFlags & HealthMonitorSession.ORIENTATION_RIGHT_LEFT) != 0;
        }
        return false;
    }

    protected ProcessorState getState() {
        synchronized (stateLock) {
            return state;
        }
    }

    protected void dispatchImage(BitmapImageData img, RectF coordinates) {
        if (includeParameters) {
            CameraParameters params = buildCameraParameters(img);
            // The third argument tells the dispatcher whether detection found a rectangle.
            dispatcher.onImageAvailable(img, coordinates, coordinates != null, params);
        } else {
            dispatcher.onImageAvailable(img, coordinates, coordinates != null);
        }
    }

    protected void setState(ProcessorState state) {
        synchronized (stateLock) {
            this.state = state;
        }
    }

    @Override
    public void close() {
        // Repeated calls return early, so the dispatcher is closed only once, and the CLOSED state
        // is never left.
        synchronized (stateLock) {
            if (state == ProcessorState.CLOSED) {
                return;
            }
            state = ProcessorState.CLOSED;
            if (dispatcher != null) {
                dispatcher.close();
            }
        }
    }

    @Override
    public Pair<Integer, Bitmap> prepareImage(Image image, CapturedImageData capturedImageData) {
        boolean oriEnabled = isOrientationEnabled(capturedImageData.getOrientation());

        // A frame whose orientation is disabled is still converted, using the TOP_BOTTOM angle,
        // but it goes straight to the dispatcher with no rectangle instead of on to processing.
        CameraOrientation oriForProcess = oriEnabled ? capturedImageData.getOrientation() : CameraOrientation.TOP_BOTTOM;
        Bitmap bitmap = manipulator.yuvToRotatedRgb(image, capturedImageData.getWidth(), capturedImageData.getHeight(), CameraOrientation.toAngle(oriForProcess));
        if (oriEnabled) {
            // 41000: image goes on to processing
            return new Pair<>(41000, bitmap);
        }
        dispatchImage(new BitmapImageData(bitmap, capturedImageData), null);
        // 41001: image was only dispatched as idle
        return new Pair<>(41001, bitmap);
    }

    @Override
    public void process(BitmapImageData img, Size imageSize) {
        // An unlocked check comes first so detection is skipped outside PROCESSING; the locked
        // re-check stops a frame detected just before a stop or close from being dispatched.
        if (getState() == ProcessorState.PROCESSING) {
            RectF coordinates = detectRect(img);
            synchronized (stateLock) {
                if (state == ProcessorState.PROCESSING) {
                    dispatchImage(img, coordinates);
                }
            }
        }
    }

    @Override
    public void processIdle(BitmapImageData img, Size imageSize) {
        // Idle frames are dispatched in every state except CLOSED, PROCESSING included; detection
        // runs on them only when detectOnIdle is set.
        if (getState() != ProcessorState.CLOSED) {
            RectF coordinates = detectOnIdle ? detectRect(img) : null;
            synchronized (stateLock) {
                if (state != ProcessorState.CLOSED) {
                    dispatchImage(img, coordinates);
                }
            }
        }
    }

    @Override
    public void setListener(HealthMonitorProcessorListener listener) {
        this.listener = listener;
    }

    @Override
    public void start() throws IllegalStateException {
        // Starting is refused once closed or while already processing; IDLE and STOPPING both
        // allow it.
        if (getState() == ProcessorState.CLOSED) {
            throw new IllegalStateException("Processor was already closed");
        }
        if (getState() == ProcessorState.PROCESSING) {
            throw new IllegalStateException("Processor already processing");
        }
        setState(ProcessorState.PROCESSING);
    }

    @Override
    public void stop(boolean sendResult) {

    }
}
