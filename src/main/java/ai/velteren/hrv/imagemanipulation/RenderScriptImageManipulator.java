package ai.velteren.hrv.imagemanipulation;

import ai.velteren.hrv.imagemanipulation.api.ImageManipulator;
import ai.velteren.hrv.scripts.ImageProcessingScript;

import android.graphics.Bitmap;
import android.media.Image;

/**
 * Wraps any ImageProcessingScript. Despite the field name, the factory passes it both the PPG and
 * the RPPG scripts.
 */
class RenderScriptImageManipulator implements ImageManipulator {

    private final ImageProcessingScript yuvToRotatedRgbRPPG;

    RenderScriptImageManipulator(ImageProcessingScript yuvToRotatedRgbRPPG) {
        this.yuvToRotatedRgbRPPG = yuvToRotatedRgbRPPG;
    }

    /**
     * Turns a YUV based {@link Image} object to a {@link Bitmap} object using the processing script.
     * @param image {@link Image} object to turn to RGBA Bitmap.
     * @param expectedWidth The expected image width after processing.
     * @param expectedHeight The expected image height after processing.
     * @param rotation The rotation angle to apply to the image.
     * @return RGBA {@link Bitmap} image, or null when no image is given
     */
    @Override
    public Bitmap yuvToRotatedRgb(Image image, int expectedWidth, int expectedHeight, int rotation) {
        // A null image returns null without reaching the script.
        if (image == null) {
            return null;
        }
        return yuvToRotatedRgbRPPG.process(image, expectedWidth, expectedHeight, rotation);
    }
}
