/*
 * Bundles Android helpers used through one instance per screen: message dialogs, image decoding
 * and resizing, dp-to-pixel conversion, cache file naming, camera and gallery intents, mail
 * intents, keyboard control, and package and service queries. The two constructor arguments are
 * kept for the object's life. The context supplies resources, system services and activity starts,
 * while the activity decides whether a dialog may be shown. Image loading runs as a bounds-only
 * decode, then a sample size calculation, an EXIF orientation read and a full decode. Files named
 * by getOutputMediaFileName are turned into shareable URIs by getUriForEmail before they go to a
 * camera or mail app.
 */
package com.calrevo.freedomcareplus.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.FileProvider;

import com.calrevo.freedomcareplus.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SSS_Utils {

    /**
     * Checked before any dialog is shown, so a dialog is never attached to a finishing or
     * destroyed screen; also the fallback context for the dialog builder.
     */
    private Activity mActivity;
    /**
     * Used for resources, system services and activity starts; most methods use it without a null
     * check, and isContextAvailable reports whether one was supplied.
     */
    private Context mContext;

    public SSS_Utils(Activity activity, Context context ) {
        mActivity = activity;
        mContext = context;
    };

    public boolean isContextAvailable() {
        return mContext != null ? true : false;
    }

    /**
     * Both string resources are resolved through mContext, which must be non-null here, before
     * delegating to the String overload.
     */
    public void showMessageDlg(int titleId, int msgId) {
        Resources resources = mContext.getResources();
        showMessageDlg(resources.getString(titleId), resources.getString(msgId));
    }

    public void showMessageDlg(int titleId, String message) {
        Resources resources = mContext.getResources();
        showMessageDlg(resources.getString(titleId), message);
    }

    /**
     * Shows a simple message dialog with title and message.
     */
    public void showMessageDlg(String title, String message) {
        // The builder is themed from the context when there is one, otherwise from the activity.
        MaterialAlertDialogBuilder builder;
        if (mContext != null) {
            builder = new MaterialAlertDialogBuilder(mContext, R.style.DialogTheme);
        } else {
            builder = new MaterialAlertDialogBuilder(mActivity, R.style.DialogTheme);
        }
        builder.setTitle(title);
        builder.setMessage(message);
        // The listener does nothing, so pressing OK only dismisses the dialog.
        builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User clicked OK button
            }
        });
        // Make sure the activity is ok before trying to show a dialog
        // Namely, the activity may be null or be in the process of finishing or already destroyed.
        if (mActivity != null && !mActivity.isFinishing() && !mActivity.isDestroyed() ) {
            try {
                builder.show();
            } catch (WindowManager.BadTokenException exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Shows a simple message dialog with title, message and a custom on click action listener
     *
     * @param title message box title
     * @param message message box text
     * @param listener on click listener action
     */
    public void showMessageDlg(String title, String message, DialogInterface.OnClickListener listener) {
        MaterialAlertDialogBuilder builder;
        if (mContext != null) {
            builder = new MaterialAlertDialogBuilder(mContext, R.style.DialogTheme);
        } else {
            builder = new MaterialAlertDialogBuilder(mActivity, R.style.DialogTheme);
        }
        builder.setTitle(title);
        builder.setMessage(message);
        // Back presses and outside touches cannot dismiss this dialog, so it closes only through
        // OK, which runs the listener.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.btn_ok,listener);
        // When the activity is missing or closing, nothing is shown and the listener is never
        // called.
        if (mActivity != null && !mActivity.isFinishing() && !mActivity.isDestroyed() ) {
            try {
                builder.show();
            } catch (WindowManager.BadTokenException exception) {
                exception.printStackTrace();
            }
        }
    }

    public void showMessageDlg(int titleId, int msgId, DialogInterface.OnClickListener listener) {
        Resources resources = mContext.getResources();
        showMessageDlg(resources.getString(titleId), resources.getString(msgId),listener);
    }

    public void showMessageDlg(int titleId, String message, DialogInterface.OnClickListener listener) {
        Resources resources = mContext.getResources();
        showMessageDlg(resources.getString(titleId), message,listener);
    }

    /**
     * Works from the bounds already stored in options by getImageOptions and uses the smaller of
     * the rounded height and width ratios. Example: a 4000x2000 image with a 1000x1000 request
     * gives heightRatio 2 and widthRatio 4, so the result is 2.
     */
    public int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // The factor stays 1 unless a side exceeds its requested size, so small images are decoded
        // at full resolution.
        if (height > reqHeight || width > reqWidth) {
            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height/(float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // Choose the smallest ratio as inSampleSize value, this will guarantee
            // a final image with both dimensions larger than or equal to the
            // requested height and width.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        return inSampleSize;
    }

    /**
     * With inJustDecodeBounds set, BitmapFactory only reads the header and fills outWidth and
     * outHeight; no pixels are allocated.
     */
    public BitmapFactory.Options getImageOptions(String f) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(f, options);
        return options;
    }

    /**
     * Returns the raw EXIF orientation value, or 1 (ORIENTATION_NORMAL) when the tag is absent or
     * the file can't be read, because the IOException is swallowed.
     */
    public int getImageRotation(String f) {
        int orientation = 1;
        try {
            ExifInterface exif = new ExifInterface(f);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException err) {
        }
        return orientation;
    }

    @SuppressWarnings("deprecation")
    public Bitmap resizeBitmap(String f, int reqWidth, int reqHeight, boolean rotate) {
         // The file is decoded twice: first for bounds to size the sample, then for the pixels at
         // that sample size.
         BitmapFactory.Options options = getImageOptions(f);
        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;
        int orientation = getImageRotation(f);

        // The requested box is turned to match the image. Example: a 3000x4000 portrait photo with
        // 800x600 requested is measured against 600 wide and 800 high, which gives ratios of 5 and
        // 5 and a sample size of 5.
        if (imageWidth > imageHeight){
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        }
        else {
            options.inSampleSize = calculateInSampleSize(options, reqHeight, reqWidth);
        }

        // Must be cleared before the real decode, or decodeFile would again read only the bounds
        // and return no bitmap.
        options.inJustDecodeBounds = false;

        // Images are normally stored in landscape (horizontal) orientation, so it won't
        //  need to be rotated for display, but images from outside of the app like the
        //  camera program may not have the correct orientation tag.

        //  This only works if the input is rotated 90 deg clockwise.
        if (rotate && (orientation == 6)){

            Matrix matrix = new Matrix();
            matrix.preRotate(90);
            Bitmap rotatedBitmap = BitmapFactory.decodeFile(f,options);

            // Copies the decoded image through the 90 degree matrix with filtering on, so the
            // result has its width and height swapped.
            return  Bitmap.createBitmap(rotatedBitmap, 0, 0, rotatedBitmap.getWidth(), rotatedBitmap.getHeight(), matrix, true);
        } else {
            return BitmapFactory.decodeFile(f,options);
        }
    }

    @SuppressWarnings("deprecation")
    /**
     * This method converts dp unit to equivalent pixels, depending on device density.
     *
     * @param dp A value in dp (density independent pixels) unit which we need to convert into pixels
     * @return An int value to represent px equivalent to dp depending on device density
     */
    public int convertDpToPixel(float dp){

            // The scale is densityDpi over the 160 dpi baseline, and the product is truncated
            // rather than rounded: 10 dp at 240 dpi gives 15 px, and 10 dp at 213 dpi gives 13.31,
            // returned as 13.
            DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();

            float fpixels = metrics.densityDpi / 160f;
            fpixels = dp * fpixels;
            return (int)fpixels;

        }

    /**
     * Shorthand for a timestamped name, in the external cache when that is available.
     */
    public File getOutputMediaFile(final String prefix) {
        return getOutputMediaFile(prefix, true, true);
    }

    public File getOutputMediaFile(final String prefix,boolean addTimeStamp, boolean dirIsExternal) {
        // Only builds a File for the path; nothing is created on disk.
        return new File(getOutputMediaFileName(prefix,addTimeStamp,dirIsExternal));
    }

    /**
     * Generate an absolute filename for use in temporary application caches.
     * @param prefix A prefix for the file name
     * @return The file name, optionally suffixed with the current time in milliseconds,
     * ending in MEDIA_FILE_TYPE
     */
    public String getOutputMediaFileName(final String prefix, boolean addTimeStamp, boolean dirIsExternal) {

        // Uses the external cache when asked for and present, otherwise the internal files
        // directory; getExternalCacheDir returns null when shared storage is unavailable, which is
        // why there is a second check.
        String files = dirIsExternal ?mContext.getExternalCacheDir() != null?
                mContext.getExternalCacheDir().getAbsolutePath():mContext.getFilesDir().getAbsolutePath():mContext.getFilesDir().getAbsolutePath();
        // Example: prefix "photo" with a timestamp gives photo_ plus the current milliseconds plus
        // .jpg; without the timestamp, repeated calls return the same path.
        String filename = files + File.separator + prefix;
        if (addTimeStamp)
            filename += "_" + Long.toString(Calendar.getInstance().getTimeInMillis());
        filename += MEDIA_FILE_TYPE;

        return filename;
    }

    //Variables for openImageIntent
    public static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
    /**
     * Appended to every generated media file name.
     */
    public static final String MEDIA_FILE_TYPE = ".jpg";

    /**
     * Starts either the camera alone or a chooser that offers a file picker plus each camera app.
     * Both paths report back to the given activity with CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE, and a
     * camera writes its picture into media.
     */
    public void openImageIntent(File media,Activity activity, boolean isCamera) {

        Uri outputFileUri = getUriForEmail(media);
        // Camera.
        if (isCamera){
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            // The grant flags let the camera app write to and read the URI for this one request.
            takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivityForResult(takePictureIntent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
        }
        else {
            final List<Intent> cameraIntents = new ArrayList<Intent>();
            final Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            final PackageManager packageManager = activity.getPackageManager();
            // One explicit intent is built for each camera activity found, so each one appears as
            // its own entry in the chooser.
            final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
            for (ResolveInfo res : listCam) {
                final String packageName = res.activityInfo.packageName;
                final Intent intent = new Intent(captureIntent);
                intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                intent.setPackage(packageName);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Each camera package is also granted read and write access to the URI directly,
                // on top of the flags on its intent.
                activity.grantUriPermission(packageName, outputFileUri,
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                cameraIntents.add(intent);
            }
            // Filesystem.
            final Intent galleryIntent = new Intent();
            // The picker accepts any MIME type, not only images.
            galleryIntent.setType("*/*");
            galleryIntent.setAction(Intent.ACTION_PICK);

            // Chooser of filesystem options.
            final Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source");

            // Add the camera options.
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));
            activity.startActivityForResult(chooserIntent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public void hideKeyboard(View view) {
        // The view must be attached to a window, because its token identifies whose keyboard to
        // close.
        InputMethodManager mgr = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void showKeyboard() {
        InputMethodManager im = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the current state, so calling it while the keyboard is visible can
        // hide it.
        im.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * Reads the MediaStore DATA column for the URI and returns the value in the first row.
     */
    public String getRealPathFromURI(Uri contentUri, Activity activity) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = activity.managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    private static final String CHOOSER_TITLE = "Send mail...";

    /**
     * From API 23 this gives a content URI through the FileProvider with this authority; before
     * that, a plain file URI. FileProvider throws IllegalArgumentException for files outside the
     * paths it is configured to share.
     */
    private Uri getUriForEmail(File mediaFile) {
        // From API 23 on, files are shared through the app's FileProvider
        return (23 <= Build.VERSION.SDK_INT) ? FileProvider.getUriForFile(mContext,
                "com.calrevo.freedomcareplus.provider", mediaFile) : Uri.fromFile(mediaFile);
    }

    private Uri getUriForEmail(String mediaPathName) {
        return getUriForEmail(new File(mediaPathName));
    }

    /**
     * Opens a chooser of apps that handle message/rfc822. Null arguments are left out of the
     * intent, and an ActivityNotFoundException from startActivity reaches the caller.
     */
    public void sendEmail( String[] email, String subject, String text) throws ActivityNotFoundException {

        Intent sendMail = new Intent(Intent.ACTION_SEND);
        sendMail.setType("message/rfc822");

        if (email != null)
            sendMail.putExtra(Intent.EXTRA_EMAIL, email);
        if(subject != null)
            sendMail.putExtra(Intent.EXTRA_SUBJECT, subject);
        if(text != null)
            sendMail.putExtra(Intent.EXTRA_TEXT, text);
        mContext.startActivity(Intent.createChooser(sendMail, CHOOSER_TITLE));
    }

    /**
     * Same as sendEmail, but the file is attached as EXTRA_STREAM through getUriForEmail.
     */
    public void sendEmailWithTextFile( String[] email, String subject, String text, String mediaPathName) {
        Intent sendMail = new Intent(Intent.ACTION_SEND);

        if (email != null)
            sendMail.putExtra(Intent.EXTRA_EMAIL, email);
        if (subject != null)
            sendMail.putExtra(Intent.EXTRA_SUBJECT, subject);
        if (text != null)
            sendMail.putExtra(Intent.EXTRA_TEXT, text);

        sendMail.setType("message/rfc822");
        sendMail.putExtra(Intent.EXTRA_STREAM, getUriForEmail(mediaPathName));
        mContext.startActivity(Intent.createChooser(sendMail, CHOOSER_TITLE));
    }

    /**
     * Returns versionName, or "?" if the package lookup fails; getAppVersionCode returns 0 in that
     * case.
     */
    public String getAppVersion(){
        String version;
        try {
            PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "?";
        }
        return version;
    }

    public int getAppVersionCode(){
        int version;
        try {
            PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            version = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            version = 0;
        }
        return version;
    }

    /**
     * Opens the URL in whatever app handles ACTION_VIEW for it; returns false only when no app can
     * do so.
     */
    public  boolean gotoTheWeb( String url){
        Uri uri = Uri.parse (url);
        Intent intent = new Intent(Intent.ACTION_VIEW );
        try {
            intent.setData(uri);
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            return false;
        }
            return true;
    }

    /**
     * Scans the running services, with Integer.MAX_VALUE as the limit, and matches on the fully
     * qualified class name.
     */
    public boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager)  mContext.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
