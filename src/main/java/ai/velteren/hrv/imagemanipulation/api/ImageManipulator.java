package ai.velteren.hrv.imagemanipulation.api;

import android.graphics.Bitmap;
import android.media.Image;

/**
 * Turns a camera frame into an upright RGB bitmap.
 */
public interface ImageManipulator {

    /**
     * @param rotation clockwise rotation in degrees: 0, 90, 180 or 270
     */
    Bitmap yuvToRotatedRgb(Image image, int expectedWidth, int expectedHeight, int rotation);
}
