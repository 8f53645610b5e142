/*
 * Captures the screen through a media projection into a virtual display that renders into an image
 * reader, and converts the newest image into an int-array screenshot on request. The projection
 * arrives through the permission requestor, and initialize then records the display density and
 * creates the reader and display. Image callbacks on the main thread keep only the latest image,
 * and screenshot converts it only when a newer one has arrived. A rotation or quality change
 * rebuilds the reader and display, and imageReaderLock guards the reader and the held image
 * between the callback and the capture path.
 */
package com.mivilin.rescuesdk.internal.streaming.mediaprojection;

import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.google.inject.Inject;
import com.mivilin.rescuesdk.internal.streaming.DeviceScreenshotProvider;
import com.mivilin.rescuesdk.internal.streaming.Quality;
import com.mivilin.rescuesdk.internal.streaming.QualityBasedScaler;
import com.mivilin.rescuesdk.internal.streaming.RcPermissionRequestor;
import com.mivilin.rescuesdk.internal.streaming.Screenshot;
import com.mivilin.rescuesdk.internal.streaming.ScreenshotProvider;
import com.mivilin.rescuesdk.internal.streaming.screenstreaming.pixelformat.InputPixelFormat;
import com.mivilin.rescuesdk.internal.util.log.InternalLoggerFactory;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;

public class MediaProjectionScreenProvider extends DeviceScreenshotProvider implements ImageReader.OnImageAvailableListener {
    private static final String SCREENCAPTURE_VIRTUAL_DISPLAY_NAME = "com.mivilin.rescuesdk.devicescreenstreaming.ScreenCapture";
    private static final int MAX_IMAGES = 3; // Needs to be at least two for acquireLatestImage()

    private final Logger logger = InternalLoggerFactory.getLogger(getClass());

    /**
     * A fair lock grants waiting threads the lock in arrival order; the image callback only tries
     * it and never waits.
     */
    public final Lock imageReaderLock = new ReentrantLock(true);

    private int densityDpi;

    private final Display display;

    /**
     * Image-available callbacks are posted to the main looper.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final MediaProjectionUserConsentRequestor.Factory mediaProjectionUserConsentRequestorFactory;

    private MediaProjection mediaProjection;

    // imageReader and image are guarded by 'imageReaderLock'
    private ImageReader imageReader;
    private VirtualDisplay virtualDisplay;
    private int width;
    private int height;
    private Image image;

    /**
     * Set by the image callback when it stores a new image and cleared once that image is
     * converted, so repeated screenshot calls return null until a new frame arrives.
     */
    private boolean changed;
    private int[] frame;
    private MediaProjection.Callback mediaProjectionCallback;
    private ScreenshotProvider.OnStopListener onStopListener;
    /**
     * Starts at 0, so the first screenshot call with a non-zero rotation rebuilds the reader and
     * display.
     */
    private int lastKnownRotation;
    private Quality lastKnownQuality = Quality.DEFAULT();
    private QualityBasedScaler scaler = new QualityBasedScaler();

    @Inject
    public MediaProjectionScreenProvider(WindowManager windowManager,
                                         MediaProjectionUserConsentRequestor.Factory mediaProjectionUserConsentRequestorFactory) {
        this.mediaProjectionUserConsentRequestorFactory = mediaProjectionUserConsentRequestorFactory;
        this.display = windowManager.getDefaultDisplay();
    }

    @Override
    public Screenshot screenshot(Quality quality) {
        Screenshot result;
        int rotation = display.getRotation();
        // Quality is compared by reference, so only the same instance counts as unchanged.
        if (rotation != lastKnownRotation || quality != lastKnownQuality) {
            lastKnownRotation = rotation;
            lastKnownQuality = quality;
            scaler.setQuality(quality);

            releaseReaderAndVirtualDisplay();
            createReaderAndVirtualDisplay();
            // This call returns null; the rebuilt reader delivers images that later calls convert.
            result = null;
        } else {
            result = createLastScreenShotIfChanged();
        }
        return result;
    }

    @Override
    public Screenshot screenshot() {
        return screenshot(Quality.DEFAULT());
    }

    private void createReaderAndVirtualDisplay() {
        Point realSize = new Point();
        display.getRealSize(realSize);

        // The scaler's quality sets the capture size, and the reader, the virtual display and the
        // frame all use this scaled size.
        Point scaledSize = scaler.scaleDown(realSize);

        width = scaledSize.x;
        height = scaledSize.y;

        // Cleared so that the next screenshot call waits for an image from the new reader.
        changed = false;

        imageReaderLock.lock(); // Guard imageReader use with imageReaderLock.
        try {
            imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, MAX_IMAGES);
            imageReader.setOnImageAvailableListener(this, handler);
        } finally {
            imageReaderLock.unlock();
        }

        // Needs mediaProjection, which initialize sets; the auto-mirror flag makes the virtual
        // display mirror the default display onto the reader's surface.
        virtualDisplay = mediaProjection.createVirtualDisplay(SCREENCAPTURE_VIRTUAL_DISPLAY_NAME,
                width, height, densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                imageReader.getSurface(), null, null);
    }

    private void releaseReaderAndVirtualDisplay() {
        // The display is released before the reader is closed, so the reader is never closed while
        // it is still the display's output surface.
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }

        imageReaderLock.lock(); // Guard imageReader use with imageReaderLock.
        try {
            try {
                if (image != null) {
                    image.close();
                    image = null;
                }
            } catch (IllegalStateException ignored) {
            }
            //noinspection ConstantConditions
            if (imageReader != null) {
                imageReader.close();
                imageReader = null;
            }
        } finally {
            imageReaderLock.unlock();
        }
    }

    private Screenshot createLastScreenShotIfChanged() {
        imageReaderLock.lock(); // Guard imageReader and image use with imageReaderLock.
        Screenshot result = null;
        try {
            if (changed) {
                changed = false;

                final Image.Plane[] planes = image.getPlanes();
                final ByteBuffer buffer = planes[0].getBuffer();
                int pixelStride = planes[0].getPixelStride();
                int rowStride = planes[0].getRowStride();
                // Extra bytes at the end of each row; for example, width 720 with pixelStride 4
                // and rowStride 2944 gives 2944 - 2880 = 64 padding bytes, which is 16 ints.
                int rowPadding = rowStride - pixelStride * width;
                // A new array is allocated each time, so arrays handed to earlier screenshots are
                // not overwritten.
                frame = new int[width * height];

                // Rearrange image data as an array of ints; may contain padding, but frame is set to correct width and height.
                IntBuffer intb = buffer.asIntBuffer();
                for (int y = 0; y < height; y++) {
                    intb.get(frame, y * width, width); // Read one row, then skip its padding
                    // Padding is counted in bytes, so it is divided by 4 to skip whole ints; the
                    // position is moved only below capacity, so skipping after the final row
                    // cannot run past the buffer.
                    int pos = intb.position() + rowPadding / 4;
                    if (pos < intb.capacity()) {
                        intb.position(pos);
                    }
                }

                result = new Screenshot(width, height, frame, 0);
            }
        } catch (Exception e) {
            logger.debug("Exception in creating screnshot: {}", e.toString());
        } finally {
            imageReaderLock.unlock();
        }
        return result;
    }

    @Override
    public InputPixelFormat getSourcePixelFormat() {
        // Matches the RGBA_8888 format the reader is created with.
        return InputPixelFormat.RGBA32_LOWENDIAN;
    }

    @Override
    public void destroy() {
        // Capture resources are released first, and the projection callback is unregistered before
        // stop, so stopping here does not reach the stop listener.
        releaseReaderAndVirtualDisplay();

        if (mediaProjection != null) {
            if (mediaProjectionCallback != null) {
                mediaProjection.unregisterCallback(mediaProjectionCallback);
            }
            mediaProjection.stop();
            mediaProjection = null;
        }

        frame = null;
    }

    @Override
    public void setOnStopListener(ScreenshotProvider.OnStopListener onStopListener) {
        this.onStopListener = onStopListener;
    }

    @Override
    public void onImageAvailable(final ImageReader imageReader) { // Callback, runs on handler
        if (imageReader != this.imageReader) {
                /*
                 * Can happen if screen resolution changed and new imageReader was generated but the updates still coming.
                 * By ignoring these  the system can acquire the image asap.
                 */
            return;
        }

        if (imageReaderLock.tryLock()) { // Try to guard imageReader and image use, but don't block if not.
            try {
                Image image = imageReader.acquireLatestImage();
                if (image != null) {
                    // The previously held image is closed before it is replaced, so this provider
                    // holds at most one image from the reader at a time.
                    if (this.image != null) {
                        this.image.close();
                        this.image = null;
                    }
                    changed = true;
                    this.image = image;
                }
            } catch (IllegalStateException e) {
                logger.error("acquireLatestImage() tried to acquire more than maxImages");
            } finally {
                imageReaderLock.unlock();
            }
        } else {
            // If lock was busy, try to empty queue in hope to prevent ImageReader accumulating frames
            try {
                Image image = imageReader.acquireLatestImage();
                if (image != null) {
                    image.close();
                }
            } catch (RuntimeException ignore) {
            }
        }
    }

    /**
     * Once permission is granted, the returned requestor passes the projection to initialize,
     * which starts capture.
     */
    public RcPermissionRequestor createPermissionRequestor() {
        return mediaProjectionUserConsentRequestorFactory.create(new MediaProjectionUserConsentRequestor.ScreenCaptureIntentCallback() {
            @Override
            public void onMediaProjectionCreated(final MediaProjection projection) {
                initialize(projection);
            }
        });
    }

    private void initialize(MediaProjection projection) {
        mediaProjection = projection;
        // The callback forwards stops of the projection to the listener set through
        // setOnStopListener, if there is one.
        mediaProjection.registerCallback(mediaProjectionCallback = new MediaProjection.Callback() {
            @Override
            public void onStop() {
                super.onStop();
                if (onStopListener != null) {
                    onStopListener.onStop();
                }
            }
        }, null);

        final DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getRealMetrics(displayMetrics);
        // The real display's density is used for the virtual display.
        densityDpi = displayMetrics.densityDpi;

        createReaderAndVirtualDisplay();
    }

    @Override
    public QualityBasedScaler getScaler() {
        // Returns the same scaler whose quality screenshot updates.
        return scaler;
    }
}
