/*
 * Pairs a converted bitmap with the capture data it came from, and exposes that data's camera
 * metadata, orientation and timestamp to processors. The metadata lookup accepts a null capture
 * object and returns null, while orientation and timestamp need it to be non-null.
 */
package ai.velteren.hrv.processor;

import ai.velteren.hrv.camera.CapturedImageData;
import ai.velteren.hrv.camera.CapturedImageMetadata;
import ai.velteren.hrv.camera.api.CameraOrientation;

import android.graphics.Bitmap;

public class BitmapImageData {
    private final Bitmap image;
    private final CapturedImageData imageData;

    public BitmapImageData(Bitmap image, CapturedImageData imageData) {
        this.image = image;
        this.imageData = imageData;
    }

    public Bitmap getImage() {
        return image;
    }

    public CapturedImageMetadata getImageMetadata() {
        return imageData != null ? imageData.getCameraMetadata() : null;
    }

    public CameraOrientation getOrientation() {
        return imageData.getOrientation();
    }

    public double getTimestamp() {
        return imageData.getTimestamp();
    }
}
