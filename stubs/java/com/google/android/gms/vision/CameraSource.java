/*
 * Stand-in for Google Play Services vision (not served on Maven Central): the camera is a device
 * that is not rebuilt, so this source opens no camera and delivers no frames: start() and
 * takePicture() fail as they would on a device without a usable camera. It keeps the settings
 * asked for and the (always empty) camera field that callers look up by reflection.
 */
package com.google.android.gms.vision;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.google.android.gms.common.images.Size;

import java.io.IOException;

public class CameraSource {

    public static final int CAMERA_FACING_BACK = 0;
    public static final int CAMERA_FACING_FRONT = 1;

    /** The open camera; none is ever opened here. */
    private Camera camera;

    private Detector<?> detector;
    private int facing = CAMERA_FACING_BACK;
    private Size requestedPreviewSize = new Size(1024, 768);
    private float requestedFps = 30.0f;

    private CameraSource() {
    }

    /** Opens the camera and shows its preview on the holder's surface. */
    public CameraSource start(SurfaceHolder holder) throws IOException {
        throw new IOException("No camera is available");
    }

    public void stop() {
        camera = null;
    }

    /** Stops the source and releases its detector. */
    public void release() {
        stop();
        if (detector != null) {
            detector.release();
        }
    }

    /** The preview size in use: null, since no camera is open. */
    public Size getPreviewSize() {
        return null;
    }

    public int getCameraFacing() {
        return facing;
    }

    public void takePicture(ShutterCallback shutter, PictureCallback jpeg) {
        throw new RuntimeException("Camera is not started");
    }

    public interface ShutterCallback {
        void onShutter();
    }

    public interface PictureCallback {
        void onPictureTaken(byte[] data);
    }

    public static class Builder {
        private final CameraSource source = new CameraSource();

        public Builder(Context context, Detector<?> detector) {
            source.detector = detector;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            source.requestedPreviewSize = new Size(width, height);
            return this;
        }

        public Builder setFacing(int facing) {
            source.facing = facing;
            return this;
        }

        public Builder setRequestedFps(float fps) {
            source.requestedFps = fps;
            return this;
        }

        public CameraSource build() {
            return source;
        }
    }
}
