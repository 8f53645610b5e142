package com.calrevo.freedomcareplus.utils;

import android.media.ExifInterface;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Reads the rotation of a JPEG from its EXIF orientation tag.
 */
public class CameraExif {

    private static final String TAG = "CameraExif";

    /**
     * Returns the clockwise rotation in degrees (0, 90, 180 or 270) that the EXIF orientation tag
     * of the JPEG asks for. 0 when the tag is missing, mirrored or the data can't be read.
     */
    public static int getOrientation(byte[] jpeg) {
        if (jpeg == null || jpeg.length == 0) {
            return 0;
        }
        try {
            ExifInterface exif = new ExifInterface(new ByteArrayInputStream(jpeg));
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            Log.e(TAG, "Cannot read the EXIF data: " + e.getMessage());
            return 0;
        }
    }
}
