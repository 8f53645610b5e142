package ai.velteren.hrv.scripts;

import android.graphics.Bitmap;
import android.media.Image;

/**
 * A conversion of a YUV_420_888 camera frame into a rotated ARGB_8888 bitmap.
 */
public interface ImageProcessingScript {

    Bitmap process(Image image, int width, int height, int rotation);
}
