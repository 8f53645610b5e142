package ai.velteren.hrv.scripts;

import android.graphics.Bitmap;
import android.media.Image;

import java.nio.ByteBuffer;

/**
 * Converts a YUV_420_888 frame to ARGB_8888 and rotates it clockwise by a quarter-turn multiple,
 * on the CPU. The tree holds no compiled RenderScript kernel for this, so the GPU scripts share
 * this conversion.
 */
abstract class YuvToRotatedRgbScript implements ImageProcessingScript {

    /**
     * @param width    frame width
     * @param height   frame height
     * @param rotation 0, 90, 180 or 270; for 90 and 270 the bitmap is height x width
     */
    @Override
    public Bitmap process(Image image, int width, int height, int rotation) {
        Image.Plane[] planes = image.getPlanes();
        ByteBuffer yPlane = planes[0].getBuffer();
        ByteBuffer uPlane = planes[1].getBuffer();
        ByteBuffer vPlane = planes[2].getBuffer();
        int yRowStride = planes[0].getRowStride();
        int yPixelStride = planes[0].getPixelStride();
        int uvRowStride = planes[1].getRowStride();
        int uvPixelStride = planes[1].getPixelStride();

        int angle = ((rotation % 360) + 360) % 360;
        boolean swap = angle == 90 || angle == 270;
        int outWidth = swap ? height : width;
        int outHeight = swap ? width : height;
        int[] pixels = new int[width * height];

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int luma = yPlane.get(y * yRowStride + x * yPixelStride) & 0xff;
                // U and V are subsampled 2x2, so four neighbouring pixels share one pair.
                int uvIndex = (y >> 1) * uvRowStride + (x >> 1) * uvPixelStride;
                int u = (uPlane.get(uvIndex) & 0xff) - 128;
                int v = (vPlane.get(uvIndex) & 0xff) - 128;

                int r = clamp(Math.round(luma + 1.402f * v));
                int g = clamp(Math.round(luma - 0.344136f * u - 0.714136f * v));
                int b = clamp(Math.round(luma + 1.772f * u));

                int outX;
                int outY;
                switch (angle) {
                    case 90:
                        outX = height - 1 - y;
                        outY = x;
                        break;
                    case 180:
                        outX = width - 1 - x;
                        outY = height - 1 - y;
                        break;
                    case 270:
                        outX = y;
                        outY = width - 1 - x;
                        break;
                    default:
                        outX = x;
                        outY = y;
                        break;
                }
                pixels[outY * outWidth + outX] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(pixels, outWidth, outHeight, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }
}
