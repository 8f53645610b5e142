/*
 * Runs one camera2 device as a continuous stream of YUV frames and hands each frame, with its
 * capture metadata and timing, to a HealthMonitorCameraListener. The constructor starts a
 * background handler thread, builds the ImageReader and reads the camera characteristics; open
 * then requests the device, and its onOpened callback builds a capture session with a repeating
 * request made from CameraPresetsSettings. Completed capture results are queued as metadata and
 * polled one per image, so frames and metadata pair up by arrival order. stateLock guards device,
 * session and state, cameraLock keeps an open and a close from overlapping, and close tears
 * everything down and stops the thread.
 */
package ai.velteren.hrv.camera;

import ai.velteren.hrv.api.HealthMonitorCodes;
import ai.velteren.hrv.api.HealthMonitorException;
import ai.velteren.hrv.camera.api.Camera;
import ai.velteren.hrv.camera.api.CameraOrientation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.ColorSpaceTransform;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Range;
import android.util.Size;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.math.MathUtils;

import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

class CameraImpl implements Camera {
    private final static String TAG = CameraImpl.class.getName();

    /**
     * Capture metadata waiting for its frame, filled by onCaptureCompleted and drained by
     * onImageAvailable, both under metadataLock. If a frame arrives before its metadata, poll
     * returns null and the frame carries null metadata.
     */
    private final Queue<CapturedImageMetadata> metadataQueue;
    private final String cameraId;
    private final Size previewSize;
    private final ImageRotationInfo rotationInfo;
    private final CameraPresetsSettings settings;
    /**
     * One permit, taken by openCamera and given back by a device callback or on a failed open;
     * closeResources takes it too, so teardown waits for a pending open to settle.
     */
    private final Semaphore cameraLock = new Semaphore(1);
    private final Object stateLock = new Object();
    private final Object metadataLock = new Object();
    /**
     * Sensor timestamp of the first frame since construction or resetTime; -1 means not yet set.
     * Frame times are reported relative to it.
     */
    private long timestampBase = -1;
    private HandlerThread backgroundThread;
    private CameraDevice cameraDevice;
    private CameraManager cameraManager;
    private CaptureRequest.Builder requestBuilder;
    private CameraCaptureSession.CaptureCallback captureCallback;
    private CameraCaptureSession captureSession;
    private HealthMonitorCameraListener listener;
    private CameraState state;
    private RefCountedAutoCloseable<ImageReader> imageReader;
    private SensorLuminanceChecker luminanceChecker;
    private Handler backgroundHandler;
    private CameraCharacteristics characteristics;
    /**
     * Last flash state requested through setFlashState, read again when the session is rebuilt and
     * by the torch callback.
     */
    private boolean flashOn;

    /**
     * Each callback releases cameraLock first, ending the hold taken in openCamera; onOpened then
     * stores the device and builds the session under stateLock.
     */
    private final CameraDevice.StateCallback deviceStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(@NonNull CameraDevice camera) {
            synchronized (stateLock) {
                cameraLock.release();
                cameraDevice = camera;

                createCaptureSession();
            }
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice camera) {
            synchronized (stateLock) {
                cameraLock.release();
                camera.close();
                cameraDevice = null;
            }
        }

        @Override
        public void onError(@NonNull CameraDevice camera, int error) {
            synchronized (stateLock) {
                cameraLock.release();
                if (listener != null)
                    listener.onCameraError(HealthMonitorCodes.CAMERA_CODE_CAMERA_OPEN_ERROR);

                camera.close();
                cameraDevice = null;
            }
        }
    };

    /**
     * Reports a torch shutdown only when the flash was requested on and the system reports the
     * torch off. The cameraId argument is not checked, so a change on any camera's torch reaches
     * this.
     */
    private final CameraManager.TorchCallback torchCallback = new CameraManager.TorchCallback() {
        @Override
        public void onTorchModeChanged(@NonNull String cameraId, boolean enabled) {
            if (flashOn && !enabled)
                listener.onCameraError(HealthMonitorCodes.DEVICE_CODE_TORCH_SHUT_DOWN_ERROR);
        }
    };

    private final ImageReader.OnImageAvailableListener imageAvailableListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            // The image is closed when this block exits, so the listener must not keep it after
            // onImageAvailable returns. acquireNextImage takes queued images in order, one per call.
            try (Image image = reader.acquireNextImage()) {
                if (image == null)
                    return;

                CapturedImageMetadata metadata;
                synchronized (metadataLock) {
                    metadata = metadataQueue.poll();
                }
                // Example: a first frame at 5,000,000,000 ns sets the base and gets 0.0 s; a frame
                // at 5,033,333,333 ns then gets about 0.0333 s.
                long timestampInNanoseconds = image.getTimestamp();
                if (timestampBase < 0)
                    timestampBase = timestampInNanoseconds;

                double timestampInSeconds = (timestampInNanoseconds - timestampBase)  / 1e9;

                if (timestampBase < 0) {
                    Log.w(TAG, "Frame was dropped due to illegal time calculation (probably due to context switch).");
                    return;
                }

                // Rotation is read per frame, so an accelerometer-based rotation can change
                // mid-stream.
                CameraOrientation cameraOrientation = CameraOrientation.fromAngle(rotationInfo.getRotation());
                CapturedImageData capturedImageData = new CapturedImageData(timestampInSeconds, cameraOrientation,
                        previewSize, metadata);

                listener.onImageAvailable(image, capturedImageData);
            } catch (BufferUnderflowException | BufferOverflowException | NullPointerException | IllegalStateException e) {
                // Buffer, null and illegal-state failures from the reader or listener are logged
                // and the frame is dropped instead of the exception leaving the background thread.
                Log.e(TAG, e.getMessage());
            }
        }
    };

    CameraImpl(Context context,
               String cameraId,
               Size previewSize,
               ImageRotationInfo rotationInfo,
               CameraPresetsSettings settings)
    {
        this.cameraId = cameraId;
        this.previewSize = previewSize;
        this.rotationInfo = rotationInfo;
        this.settings = settings;
        this.metadataQueue = new LinkedList<>();

        // No listener is set during construction, so INIT is recorded without any notification.
        initialize(context);
        setState(CameraState.INIT);
    }

    /**
     * Change the state of the camera.
     *
     * @param cameraState The state to set
     */
    private void setState(CameraState cameraState) {
        // Setting the current state again does nothing, so the listener is not told about repeats;
        // the listener is called outside stateLock.
        if (state == cameraState)
            return;

        synchronized (stateLock){
            state = cameraState;
        }

        if (listener != null)
            listener.onCameraStateChange(cameraState);
    }

    @Override
    public void setFlashState(boolean enabled) {
        // The flag is stored before applying it, so a session built later still turns the torch
        // on; with no session yet, setFlashMode swallows the failure and the flag alone carries
        // the request.
        this.flashOn = enabled;
        setFlashMode(enabled? CaptureRequest.FLASH_MODE_TORCH :
                CaptureRequest.FLASH_MODE_OFF);
    }

    @Override
    public void setListener(HealthMonitorCameraListener listener) {
        this.listener = listener;
    }

    @Override
    public CameraState getState() {
        synchronized (stateLock) {
            return state;
        }
    }

    /**
     * Initializes the camera manager.
     *
     * @param context The context to use
     * @throws HealthMonitorException if the camera manager cannot be initialized
     */
    private void initialize(Context context) throws HealthMonitorException {
        // The background thread must start before setupImageReader so the reader listener gets a
        // live handler. characteristics are needed later by openCamera, validateAfMode and
        // computeCropRegion.
        try {
            cameraManager = (CameraManager)context.getSystemService(Context.CAMERA_SERVICE);
            captureCallback = createCaptureCallback();

            startBackgroundThread();
            setupImageReader();

            characteristics = cameraManager.getCameraCharacteristics(cameraId);
            luminanceChecker = new SensorLuminanceChecker(context);

        } catch (CameraAccessException e) {
            throw new HealthMonitorException(1000, HealthMonitorCodes.CAMERA_CODE_CAMERA_OPEN_ERROR);
        }
    }

    @Override
    public void open() throws HealthMonitorException {
        // openCamera only starts an asynchronous open; device and session arrive later on the
        // background thread, and state becomes OPENED once the repeating request runs.
        openCamera();
        luminanceChecker.start();
        registerTorchCallback();
    }

    /**
     * Closes the opened camera resources.
     */
    private void closeResources() {
        // Blocks until any in-flight open has released cameraLock, then closes session, device and
        // reader in that order under stateLock; the finally gives the permit back so a later open
        // can take it.
        try {
            cameraLock.acquire();
            synchronized (stateLock) {
                if (captureSession != null) {
                    captureSession.close();
                    captureSession = null;
                }

                if (cameraDevice != null) {
                    cameraDevice.close();
                    cameraDevice = null;
                }

                if (imageReader != null) {
                    imageReader.close();
                    imageReader = null;
                }
            }
        } catch (InterruptedException e) {
            throw new RuntimeException("Interrupted while trying to lock camera closing.", e);
        } finally {
            cameraLock.release();
        }
    }

    @Override
    public void close() {
        // CLOSED is set first so the listener hears it before teardown. The background thread
        // stops only after the camera resources close, since device callbacks are delivered on it;
        // the torch callback is unregistered last.
        setState(CameraState.CLOSED);

        if (luminanceChecker != null)
            luminanceChecker.stop();

        rotationInfo.close();
        reset();
        closeResources();
        stopBackgroundThread();
        unregisterTorchCallback();
    }

    @Override
    public void reset() {
    }

    @Override
    public void resetTime() {
        // The next frame to arrive becomes time zero again.
        timestampBase = -1;
    }

    /**
     * Starts from the record template with the frame rate pinned to [rate, rate]. Each optional
     * preset applies only when set: the focus mode only if the camera lists it, a focus distance
     * only with autofocus off, and sensitivity only with auto-exposure off. Exposure time is given
     * in microseconds and sent in nanoseconds, e.g. 10,000 becomes 10,000,000.
     */
    private CaptureRequest.Builder createRequestBuilder() throws CameraAccessException {
        int requestedTemplate = CameraDevice.TEMPLATE_RECORD;
        CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(requestedTemplate);
        Range<Integer> targetFpsRange;
        targetFpsRange = new Range<>(settings.getFrameRate(), settings.getFrameRate());
        builder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, targetFpsRange);

        Integer afMode = validateAfMode(settings.getAutoFocusMode());
        if (afMode != null) {
            builder.set(CaptureRequest.CONTROL_AF_MODE, afMode);

            Float focusDistance = settings.getFocusDistance();
            if (afMode != null && afMode == CaptureRequest.CONTROL_AF_MODE_OFF)
                builder.set(CaptureRequest.LENS_FOCUS_DISTANCE, focusDistance);
        }

        Integer exposureMode = settings.getAutoExposureMode();
        if (exposureMode != null)
            builder.set(CaptureRequest.CONTROL_AE_MODE, exposureMode);

        Long exposureTime = settings.getExposureTimeMicros();
        if (exposureTime != null)
            builder.set(CaptureRequest.SENSOR_EXPOSURE_TIME, exposureTime * 1000);

        Integer sensitivity = settings.getSensitivity();
        if (sensitivity != null && exposureMode != null && exposureMode == CaptureRequest.CONTROL_AE_MODE_OFF)
            builder.set(CaptureRequest.SENSOR_SENSITIVITY, sensitivity);

        // Colour gains switch to manual white balance: AWB is turned off and colour correction
        // uses an explicit transform together with the given gains.
        if (settings.getColorGains() != null) {
            builder.set(CaptureRequest.CONTROL_AWB_MODE,
                    CaptureRequest.CONTROL_AWB_MODE_OFF);

            ColorSpaceTransform colorTransform = new ColorSpaceTransform(
                    new int[]{1, 1, 0, 1, 0, 1, 0, 1, 1, 1, 0, 1, 0, 1, 0, 1, 1, 1});

            builder.set(CaptureRequest.COLOR_CORRECTION_MODE, CaptureRequest.COLOR_CORRECTION_MODE_TRANSFORM_MATRIX);
            builder.set(CaptureRequest.COLOR_CORRECTION_TRANSFORM, colorTransform);
            builder.set(CaptureRequest.COLOR_CORRECTION_GAINS, settings.getColorGains());
        }

        Rect cropRegion = computeCropRegion(settings.getZoomFactor());
        if (cropRegion != null)
            builder.set(CaptureRequest.SCALER_CROP_REGION, cropRegion);

        return builder;
    }

    /**
     * Creates a capture callback which is used to receive metadata for the captured frame.
     *
     * @return A capture callback which can be used to receive metadata
     */
    private CameraCaptureSession.CaptureCallback createCaptureCallback() {
        // onCaptureCompleted runs on the background handler and appends one metadata entry per
        // completed capture, in completion order; partial results add nothing.
        return new CameraCaptureSession.CaptureCallback() {
            @Override
            public void onCaptureProgressed(@NonNull CameraCaptureSession session,
                                            @NonNull CaptureRequest request,
                                            @NonNull CaptureResult partialResult) {
                // Ignore tentative results
            }

            @Override
            public void onCaptureCompleted(@NonNull CameraCaptureSession session,
                                           @NonNull CaptureRequest request,
                                           @NonNull TotalCaptureResult result) {
                try {
                    synchronized (metadataLock) {
                        metadataQueue.add(buildCapturedMetadata(result));
                    }
                } catch (IllegalStateException e) {
                    // Ignored
                }
            }
        };
    }

    /**
     * The timestamp is made relative to timestampBase like frame times but kept in nanoseconds;
     * before the first frame the base is -1, so the value is the raw timestamp plus one. Luminance
     * is read from the light sensor when the result is handled.
     */
    private CapturedImageMetadata buildCapturedMetadata(@NonNull TotalCaptureResult captureResult) {
        return new CapturedImageMetadata(
                captureResult.get(TotalCaptureResult.COLOR_CORRECTION_GAINS),
                captureResult.get(TotalCaptureResult.COLOR_CORRECTION_TRANSFORM),
                captureResult.get(TotalCaptureResult.LENS_FOCUS_RANGE),
                captureResult.get(TotalCaptureResult.SENSOR_DYNAMIC_BLACK_LEVEL),
                captureResult.get(TotalCaptureResult.SENSOR_TIMESTAMP) - timestampBase,
                captureResult.get(TotalCaptureResult.CONTROL_AE_STATE),
                captureResult.get(TotalCaptureResult.CONTROL_AE_MODE),
                captureResult.get(TotalCaptureResult.CONTROL_AF_STATE),
                captureResult.get(TotalCaptureResult.CONTROL_AF_MODE),
                captureResult.get(TotalCaptureResult.CONTROL_AWB_STATE),
                captureResult.get(TotalCaptureResult.COLOR_CORRECTION_MODE),
                captureResult.get(TotalCaptureResult.SENSOR_FRAME_DURATION),
                captureResult.get(TotalCaptureResult.SENSOR_EXPOSURE_TIME),
                captureResult.get(TotalCaptureResult.SENSOR_SENSITIVITY),
                captureResult.get(TotalCaptureResult.CONTROL_AE_EXPOSURE_COMPENSATION),
                captureResult.get(TotalCaptureResult.LENS_FOCUS_DISTANCE),
                captureResult.get(TotalCaptureResult.LENS_FOCAL_LENGTH),
                captureResult.get(TotalCaptureResult.LENS_APERTURE),
                captureResult.get(TotalCaptureResult.SENSOR_DYNAMIC_WHITE_LEVEL),
                luminanceChecker != null ? luminanceChecker.getLuminance() : null);
    }

    /**
     * Computes a centered crop region of the active sensor array for the given zoom factor.
     *
     * @param zoomFactor The requested zoom factor, clamped to the supported range
     * @return The crop region, or {@code null} if no zoom factor or active array size is available
     */
    @Nullable
    private Rect computeCropRegion(@Nullable Float zoomFactor) {
        // Example: a 4000x3000 active array, zoom 2 and max digital zoom 4 give centre (2000,1500)
        // and half-sizes (1000,750), so the crop is (1000,750)-(3000,2250). Zoom below 1 is raised
        // to 1, giving the full array; a missing or sub-1 max zoom caps zoom at 1.
        Rect activeArrayRect = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);

        if ((activeArrayRect != null) & (zoomFactor != null)) {
                Float maxDigitalZoom = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);

                if (maxDigitalZoom == null || maxDigitalZoom < 1)
                    maxDigitalZoom = 1f;

                float newZoom = MathUtils.clamp(zoomFactor, 1.f, maxDigitalZoom);

                int centerX = activeArrayRect.width() / 2;
                int centerY = activeArrayRect.height() / 2;
                int deltaX = (int) (0.5f * activeArrayRect.width() / newZoom);
                int deltaY = (int) (0.5f * activeArrayRect.height() / newZoom);

            return new Rect(
                    centerX - deltaX,
                    centerY - deltaY,
                    centerX + deltaX,
                    centerY + deltaY
            );
        } else {
            return null;
        }
    }

    /**
     * Returns the requested mode only if the camera advertises it; otherwise null, which makes
     * createRequestBuilder keep the template focus mode and skip the focus distance.
     */
    private Integer validateAfMode(@Nullable Integer afMode) {
        if (afMode == null)
            return null;

        if (characteristics != null) {
            int[] availableAfModes = characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);

            for (int modeValue : availableAfModes) {
                if (modeValue == afMode)
                    return afMode;
            }
        }

        return null;
    }


    /**
     * The reader surface is the only output, so it is both the session's sole surface and the
     * request's sole target.
     */
    private List<Surface> buildSurfaces() {
        List<Surface> list = new ArrayList<>();
        Surface imageReaderSurface = imageReader.get().getSurface();
        list.add(imageReaderSurface);

        return list;
    }

    /**
     * Tries to open the camera device.
     *
     */
    @SuppressLint("MissingPermission")
    private void openCamera() {
        // Does nothing when the id or characteristics are missing. The permit stays held until a
        // device callback releases it, so the access and permission errors release it here. The
        // handler is read under stateLock because stopBackgroundThread clears it.
        if (cameraId != null && characteristics != null) {
            try {
                if (!cameraLock.tryAcquire(500, TimeUnit.MILLISECONDS)) {
                    throw new RuntimeException("Time out waiting to lock camera opening.");
                }


                Handler newHandler;
                synchronized (stateLock) {
                    newHandler = backgroundHandler;
                }

                cameraManager.openCamera(cameraId, deviceStateCallback, newHandler);
            } catch (InterruptedException e) {
                throw new HealthMonitorException(1000, HealthMonitorCodes.CAMERA_CODE_CAMERA_OPEN_ERROR);
            } catch (CameraAccessException e) {
                cameraLock.release();
                throw new HealthMonitorException(1000, HealthMonitorCodes.CAMERA_CODE_CAMERA_OPEN_ERROR);
            } catch (SecurityException e) {
                cameraLock.release();
                throw new HealthMonitorException(1000, HealthMonitorCodes.CAMERA_CODE_CAMERA_MISSING_PERMISSIONS_ERROR);
            }
        }
    }

    private void registerTorchCallback() {
        // Torch events are delivered on the background handler, alongside the camera callbacks.
        cameraManager.registerTorchCallback(torchCallback, backgroundHandler);
    }

    private void setFlashMode(int mode) {
        // Replaces the running repeating request with the same builder plus the new flash mode.
        // Before a session exists or after close, the failure is swallowed and nothing changes.
        try {
            requestBuilder.set(CaptureRequest.FLASH_MODE, mode);
            captureSession.setRepeatingRequest(requestBuilder.build(), captureCallback, backgroundHandler);
        } catch (CameraAccessException | IllegalStateException | NullPointerException e) {
            // do not throw illegal state or camera access exception when failed to set flash state
        }
    }

    private void setupImageReader()
    {
        synchronized (stateLock) {
            // A new reader is made only when none exists or the existing one has been fully
            // closed; a live reader instead has its reference count raised. At most two images are
            // held at once, at the preview size in YUV_420_888.
            if (imageReader == null || imageReader.acquire() == null) {

                imageReader = new RefCountedAutoCloseable<>(
                        ImageReader.newInstance(previewSize.getWidth(), previewSize.getHeight(), ImageFormat.YUV_420_888, 2));
            }
            imageReader.get().setOnImageAvailableListener(imageAvailableListener, backgroundHandler);
        }
    }

    private void startBackgroundThread()
    {
        // Frames, capture results, device, session and torch callbacks all post to this one
        // looper, so they run one at a time.
        backgroundThread = new HandlerThread("CameraBackground");
        backgroundThread.start();
        synchronized (stateLock) {
            backgroundHandler = new Handler(backgroundThread.getLooper());
        }
    }

    /**
     * Called from onOpened with stateLock held. The flash flag is applied here so a torch
     * requested before the device opened takes effect.
     */
    private void createCaptureSession() {
        try {
            requestBuilder = createRequestBuilder();
            if (flashOn)
                requestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
            List<Surface> surfaces =  buildSurfaces();
            for (Surface surface: surfaces)
                requestBuilder.addTarget(surface);

            cameraDevice.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(@NonNull CameraCaptureSession session) {
                    synchronized (stateLock) {
                        // close may have cleared the device while configuration was pending, in
                        // which case the session is dropped.
                        if (cameraDevice == null)
                            return;

                        try {
                            session.setRepeatingRequest(requestBuilder.build(), captureCallback, backgroundHandler);
                        } catch (CameraAccessException | IllegalStateException e) {
                            e.printStackTrace();
                            return;
                        }

                        // Only after the repeating request starts is the session stored and state
                        // set to OPENED; a configure failure is only logged and leaves state as it
                        // was.
                        captureSession = session;
                        setState(CameraState.OPENED);
                    }
                }

                @Override
                public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                    Log.e(TAG, "Failed to configure camera.");
                }
            }, backgroundHandler);
        } catch (CameraAccessException e) {
           e.printStackTrace();
        }
    }

    private void stopBackgroundThread()
    {
        try {
            // quitSafely lets callbacks already queued finish before the looper stops, and join
            // waits for the thread to end. A second call finds a null thread and does nothing; the
            // handler is cleared even if the wait is interrupted.
            backgroundThread.quitSafely();
            backgroundThread.join();
            backgroundThread = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (NullPointerException ignored) {
        } finally {
            synchronized (stateLock) {
                backgroundHandler = null;
            }
        }
    }

    private void unregisterTorchCallback() {
        cameraManager.unregisterTorchCallback(torchCallback);
    }

    /**
     * A wrapper for an {@link AutoCloseable} object that implements reference counting to allow for resource management.
     *
     * @param <T> The type of the object managed by this class.
     */
    static class RefCountedAutoCloseable<T extends AutoCloseable> implements AutoCloseable {
        private T resource;
        /**
         * Count of extra holders beyond the creator: 0 after construction, negative once the
         * resource is closed.
         */
        private long refCount = 0;

        /**
         * Constructs a new {@link RefCountedAutoCloseable} instance with the specified resource object.
         *
         * @param resource The resource object to manage.
         * @throws NullPointerException If the resource object is null.
         */
        RefCountedAutoCloseable(T resource) {
            if (resource == null)
                throw new NullPointerException();

            this.resource = resource;
        }

        /**
         * Returns the underlying resource object.
         *
         * @return The underlying resource object.
         */
        synchronized T get() {
            return resource;
        }

        /**
         * Increments the reference count of this object and returns the underlying resource object.
         *
         * @return The underlying resource object, or null if this object has been closed.
         */
        synchronized T acquire() {
            // Once the resource is closed, acquire returns null, which setupImageReader uses to
            // detect a dead reader.
            if (refCount < 0)
                return null;

            refCount++;

            return resource;
        }

        /**
         * Decrements the reference count of this object. If the reference count drops below zero, the resource is closed.
         *
         * @throws RuntimeException If an exception occurs while closing the resource.
         */
        @Override
        public synchronized void close() {
            // Example: with no acquire, one close takes the count from 0 to -1 and closes the
            // resource; after one acquire, the first close only brings it back to 0. Closes after
            // the resource is closed do nothing.
            if (refCount < 0)
                return;

            refCount--;

            if (refCount < 0) {
                try {
                    resource.close();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                } finally {
                    // The reference is dropped even if closing throws, so get returns null
                    // afterwards.
                    resource = null;
                }
            }
        }
    }
}
