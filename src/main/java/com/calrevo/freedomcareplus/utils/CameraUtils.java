package com.calrevo.freedomcareplus.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.calrevo.freedomcareplus.Activities.CameraFaceTrackerActivity;
import com.calrevo.freedomcareplus.Applications.MyApplication;
import com.calrevo.freedomcareplus.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Starts the camera for a photo written to a given file (the in-app face tracker camera or the
 * system camera app) and post-processes the photos.
 */
public class CameraUtils {

    private static final String TAG = "CameraUtils";

    private static final String FILE_PROVIDER_AUTHORITY = "com.calrevo.freedomcareplus.provider";
    // unofficial extras that many camera apps read to open the front camera
    private static final String EXTRA_CAMERA_FACING = "android.intent.extras.CAMERA_FACING";
    private static final String EXTRA_USE_FRONT_CAMERA = "android.intent.extras.USE_FRONT_CAMERA";

    // a resized photo fits into 1024 x 768 (either orientation)
    private static final int RESIZED_LONG_SIDE = 1024;
    private static final int RESIZED_SHORT_SIDE = 768;
    private static final int RESIZED_JPEG_QUALITY = 90;

    // a gallery picture added this recently may be the duplicate of the camera's photo
    private static final long DUP_PICTURE_WINDOW_SECONDS = 120;

    /**
     * Builds the intent that takes a photo into path: CameraFaceTrackerActivity when the internal
     * camera is on (front camera for the caregiver, rear otherwise), else the system camera with
     * a FileProvider uri for the file. Returns null (after telling the user) when the file can't be
     * shared with the camera app.
     */
    public static Intent getCameraIntent(Activity activity, String path, SSS_Utils utils, boolean caregiver) {
        Intent intent;
        if (MyApplication.useInternalCamera()) {
            intent = new Intent(activity, CameraFaceTrackerActivity.class);
            intent.putExtra(CameraFaceTrackerActivity.PHOTO_FILE_NAME, path);
            intent.putExtra(CameraFaceTrackerActivity.INITIAL_CAMERA,
                    caregiver ? CameraFaceTrackerActivity.CAMERA_FRONT : CameraFaceTrackerActivity.CAMERA_BACK);
            return intent;
        }

        Uri photoUri;
        try {
            photoUri = FileProvider.getUriForFile(activity, FILE_PROVIDER_AUTHORITY, new File(path));
        } catch (Exception e) {
            Log.e(TAG, "Cannot share the photo file " + path + ": " + e.getMessage());
            if (utils != null) {
                utils.showMessageDlg(R.string.picture_file_error_title, R.string.photo_file_error_msg);
            }
            return null;
        }
        intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (caregiver) {
            intent.putExtra(EXTRA_CAMERA_FACING, CameraFaceTrackerActivity.CAMERA_FRONT);
            intent.putExtra(EXTRA_USE_FRONT_CAMERA, true);
        }
        return intent;
    }

    /**
     * Starts the camera for a result with requestCode. Returns false when no intent could be
     * built or no camera app is there (the user is told so).
     */
    public static boolean startCameraIntent(Activity activity, String path, int requestCode, SSS_Utils utils, boolean caregiver) {
        Intent intent = getCameraIntent(activity, path, utils, caregiver);
        if (intent == null) {
            return false;
        }
        try {
            activity.startActivityForResult(intent, requestCode);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "No camera activity: " + e.getMessage());
            if (utils != null) {
                utils.showMessageDlg(R.string.error_title, R.string.no_camera_found);
            }
            return false;
        }
    }

    /**
     * Deletes the file at path, if any.
     */
    public static void deletePhotoFile(String path) {
        if (path == null) {
            return;
        }
        File file = new File(path);
        if (file.exists() && !file.delete()) {
            Log.e(TAG, "Cannot delete " + path);
        }
    }

    /**
     * Some camera apps also put the photo into the gallery. The newest gallery picture added in
     * the last DUP_PICTURE_WINDOW_SECONDS with the same size as the photo at path is removed.
     */
    public static void deleteDupPicture(Context context, String path) {
        if (context == null || path == null) {
            return;
        }
        File photo = new File(path);
        if (!photo.exists()) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.SIZE};
        String since = Long.toString(System.currentTimeMillis() / 1000 - DUP_PICTURE_WINDOW_SECONDS);
        Cursor cursor = null;
        try {
            cursor = resolver.query(images, projection, MediaStore.Images.Media.DATE_ADDED + " >= ?",
                    new String[]{since}, MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor != null && cursor.moveToFirst() && cursor.getLong(1) == photo.length()) {
                resolver.delete(ContentUris.withAppendedId(images, cursor.getLong(0)), null, null);
            }
        } catch (Exception e) {
            // the gallery may not be readable or the picture not ours to delete
            Log.e(TAG, "Cannot remove the gallery copy: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Writes a smaller JPEG copy of the photo at srcPath (rotated upright when the EXIF tag says
     * 90 degrees) to dstPath. Returns true on success.
     */
    public static boolean resizePhoto(String srcPath, String dstPath) {
        if (srcPath == null || dstPath == null || !new File(srcPath).exists()) {
            return false;
        }
        FileOutputStream fos = null;
        try {
            Bitmap bitmap = new SSS_Utils(null, null).resizeBitmap(srcPath, RESIZED_LONG_SIDE, RESIZED_SHORT_SIDE, true);
            if (bitmap == null) {
                return false;
            }
            fos = new FileOutputStream(dstPath);
            boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, RESIZED_JPEG_QUALITY, fos);
            fos.flush();
            return written;
        } catch (Exception e) {
            Log.e(TAG, "Cannot resize " + srcPath + ": " + e.getMessage());
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    Log.e(TAG, "Cannot close " + dstPath);
                }
            }
        }
    }

    /**
     * Prints the current date and time into the lower left corner of the photo. Returns the
     * stamped bitmap (a mutable copy when the original can't be drawn on).
     */
    public static Bitmap timestampPhoto(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Bitmap stamped = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (stamped == null) {
            return bitmap;
        }
        String text = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US).format(new Date());
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.YELLOW);
        paint.setTextSize(Math.max(12f, stamped.getWidth() / 20f));
        paint.setShadowLayer(2f, 1f, 1f, Color.BLACK);
        float margin = paint.getTextSize() / 2;
        new Canvas(stamped).drawText(text, margin, stamped.getHeight() - margin, paint);
        return stamped;
    }
}
