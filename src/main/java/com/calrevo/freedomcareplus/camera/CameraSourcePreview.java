/*
 * Shows a camera preview in a SurfaceView child and sizes it to keep the preview's aspect ratio
 * within this view. Starting is deferred: start stores the source and sets a request flag, and the
 * camera starts only once the surface callback has also reported a created surface. That check
 * runs again from surfaceCreated and from every onLayout pass. On start it reads the source's
 * Camera through reflection to adjust flash, frame rate and exposure lock, and passes the preview
 * size to an optional overlay.
 */
package com.calrevo.freedomcareplus.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.android.gms.common.images.Size;
import com.google.android.gms.vision.CameraSource;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

public class CameraSourcePreview extends ViewGroup {

    private static final String TAG = "CameraSourcePreview";

    private Context mContext;
    private SurfaceView mSurfaceView;
    /**
     * Set by start and cleared only after a start succeeds, so a start that throws stays pending
     * and is retried on the next surface creation or layout.
     */
    private boolean mStartRequested;
    /**
     * Starting waits for this flag because the source renders into the holder of this surface.
     */
    private boolean mSurfaceAvailable;
    private CameraSource mCameraSource;

    private GraphicOverlay mOverlay;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mStartRequested = false;
        mSurfaceAvailable = false;

        mSurfaceView = new SurfaceView(context);
        mSurfaceView.getHolder().addCallback(new SurfaceCallback());
        // The SurfaceView is the only child added here, and onLayout gives every child the same
        // bounds.
        addView(mSurfaceView);
    }

    public void start(CameraSource cameraSource) throws IOException {
        // A null source stops the previous one and leaves no source set, so nothing starts.
        if (cameraSource == null) {
            stop();
        }

        mCameraSource = cameraSource;

        if (mCameraSource != null) {
            mStartRequested = true;
            startIfReadyWithCatch();
        }
    }

    public void start(CameraSource cameraSource, GraphicOverlay overlay) throws IOException {
        // The overlay is stored before starting so startIfReady can give it the preview size.
        mOverlay = overlay;
        start(cameraSource);
    }

    /**
     * Stops the preview but keeps the source, so start can use it again; release frees it and
     * clears the field.
     */
    public void stop() {
        if (mCameraSource != null) {
            mCameraSource.stop();
        }
    }

    public void release() {
        if (mCameraSource != null) {
            mCameraSource.release();
            mCameraSource = null;
        }
    }

    /**
     * Every start path goes through here, so failures are logged instead of thrown into surface
     * callbacks or layout. SecurityException is a RuntimeException subclass, so its catch must
     * come before the RuntimeException one or the code would not compile.
     */
    private void startIfReadyWithCatch() {

        try {

            startIfReady();

        } catch (IOException e) {

            Log.e(TAG, "IOException, could not start camera source.");

        } catch (SecurityException e) {

            Log.e(TAG, "SecurityException, could not start camera source.");

        } catch (RuntimeException e) {

            Log.e(TAG, "Runtime exception, could not start camera");

        }
    }

    private void startIfReady() throws IOException, SecurityException, RuntimeException {

        if (mStartRequested && mSurfaceAvailable) {

            mCameraSource.start(mSurfaceView.getHolder());
            // If no Camera is found, parameters are left as the source set them.
            Camera camera = getCamera(mCameraSource);


            if (camera != null) {
                setCameraParameters();
            }

            if (mOverlay != null) {
                Size size = mCameraSource.getPreviewSize();

                // Using min and max makes the result independent of how the source reports its
                // size: a 640x480 preview gives the overlay 480x640 in portrait and 640x480 in
                // landscape.
                int min = Math.min(size.getWidth(), size.getHeight());
                int max = Math.max(size.getWidth(), size.getHeight());

                if (isPortraitMode()) {
                    // Swap width and height sizes when in portrait, since it will be rotated by
                    // 90 degrees
                    mOverlay.setCameraInfo(min, max, mCameraSource.getCameraFacing());
                } else {
                    mOverlay.setCameraInfo(max, min, mCameraSource.getCameraFacing());
                }

                // Removes any graphics already on the overlay before detections for the new
                // preview size arrive.
                mOverlay.clear();
            }

            mStartRequested = false;
        }
    }

    private class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder surface) {
            mSurfaceAvailable = true;
            startIfReadyWithCatch();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surface) {
            // Only the flag is cleared; the camera source is not stopped here.
            mSurfaceAvailable = false;
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format,
                int width, int height) {

        }
    }

    /**
     * Returns the value of the first field declared on CameraSource whose type is Camera, after
     * making it accessible. Only that first match is read: a null value or an
     * IllegalAccessException ends the search with null, as does having no such field.
     */
    private Camera getCamera(CameraSource cameraSource) {
        Field[] declaredFields = CameraSource.class.getDeclaredFields();

        for (Field field : declaredFields) {
            if (field.getType() == Camera.class) {
                field.setAccessible(true);
                Camera camera = null;
                try {
                    camera = (Camera) field.get(cameraSource);
                    if (camera != null) {
                        return camera;
                    }

                    return null;

                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }

        return null;
    }

    /**
     * Any exception from reading or applying parameters is printed and ignored, leaving the
     * camera's parameters as they were.
     */
    private void setCameraParameters() {

        Camera camera = getCamera(mCameraSource);

        if (camera != null) {

            try {

                Camera.Parameters parameters = camera.getParameters();

                // Auto flash is requested only for the back camera.
                if (mCameraSource.getCameraFacing() == CameraSource.CAMERA_FACING_BACK) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                }

                // The Camera API gives preview fps ranges as frames per second times 1000, so this
                // start value means 30 fps for both bounds.
                int[] lowerFPSRange = {30000, 30000};

                List<int[]> fpsRangeList = parameters.getSupportedPreviewFpsRange();

                if (fpsRangeList != null && fpsRangeList.size() > 0) {
                    for (int[] range : fpsRangeList) {
                        int lower = range[0];
                        int higher = range[1];
                        // Fixed ranges (lower equal to higher) are skipped, and a range replaces
                        // the current pick when either of its bounds is lower. Example:
                        // [15000,30000], [24000,24000], [7000,30000] pick [15000,30000], skip the
                        // second, then pick [7000,30000]. If every range is fixed, 30000,30000 is
                        // applied.
                        if (lower < higher) {
                            if (lower < lowerFPSRange[0] || higher < lowerFPSRange[1]) {
                                lowerFPSRange[0] = lower;
                                lowerFPSRange[1] = higher;
                            }
                        }
                    }
                }

                parameters.setPreviewFpsRange(lowerFPSRange[0], lowerFPSRange[1]);

                // The lock is turned off only where supported, so auto exposure keeps adjusting.
                if (parameters.isAutoExposureLockSupported()) {
                    parameters.setAutoExposureLock(false);
                }

                camera.setParameters(parameters);

            } catch (Exception e) {

                e.printStackTrace();
            }

        } else {
            Log.e(TAG, "COULD NOT GET CAMERA");
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // A 4:3 fallback until a source reports its preview size.
        int width = 320;
        int height = 240;
        if (mCameraSource != null) {
            Size size = mCameraSource.getPreviewSize();
            if (size != null) {
                width = size.getWidth();
                height = size.getHeight();
            }
        }

        // Swap width and height sizes when in portrait, since it will be rotated 90 degrees
        if (isPortraitMode()) {
            int tmp = width;
            width = height;
            height = tmp;
        }

        final int layoutWidth = right - left;
        final int layoutHeight = bottom - top;

        // Computes height and width for potentially doing fit width.
        int childWidth = layoutWidth;
        // Example: a 480x640 portrait preview in a 1080x1920 view gives 1080 by 1440, which fits.
        int childHeight = (int)(((float) layoutWidth / (float) width) * height);

        // If height is too tall using fit width, does fit height instead.
        if (childHeight > layoutHeight) {
            childHeight = layoutHeight;
            // Example: a 640x480 landscape preview in a 1920x1080 view first gives height 1440,
            // too tall, so this gives 1080 high by 1440 wide.
            childWidth = (int)(((float) layoutHeight / (float) height) * width);
        }

        for (int i = 0; i < getChildCount(); ++i) {
            // Children are anchored at the top-left, so any unused space is on the right or at the
            // bottom.
            getChildAt(i).layout(0, 0, childWidth, childHeight);
        }

        // Retries a pending start on every layout pass; it does nothing unless a start is
        // requested and the surface exists.
        startIfReadyWithCatch();
    }

    /**
     * True only for ORIENTATION_PORTRAIT; landscape and undefined orientations both count as not
     * portrait.
     */
    private boolean isPortraitMode() {
        int orientation = mContext.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return false;
        }
        return orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
