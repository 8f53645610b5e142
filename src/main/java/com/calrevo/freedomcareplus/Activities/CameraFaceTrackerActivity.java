/*
 * Runs a camera screen that captures one photo and writes it as a JPEG to the path passed in
 * PHOTO_FILE_NAME. The photo is taken when the user taps the shutter button or, if automatic face
 * capture is on, when a face tracker reports a framed face. onCreate picks a camera and builds a
 * CameraSource whose face detector feeds per-face trackers made by GraphicFaceTrackerFactory, and
 * onResume starts the preview through startCameraSource. Both capture paths go through
 * takeThePicture, and pictureCallback decodes, downsamples, rotates, timestamps and saves the
 * image before finishing. Failures report RESULT_CANCELED with a string resource id under
 * ERROR_RES_ID, and a successful save returns RESULT_OK with no data.
 */
package com.calrevo.freedomcareplus.Activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import androidx.core.app.ActivityCompat;

import com.calrevo.freedomcareplus.Applications.MyApplication;
import com.calrevo.freedomcareplus.R;
import com.calrevo.freedomcareplus.camera.CameraSourcePreview;
import com.calrevo.freedomcareplus.camera.GraphicFaceTracker;
import com.calrevo.freedomcareplus.camera.GraphicOverlay;
import com.calrevo.freedomcareplus.utils.CameraExif;
import com.calrevo.freedomcareplus.utils.CameraUtils;
import com.calrevo.freedomcareplus.utils.SSS_Utils;
import com.calrevo.freedomcareplus.utils.SelectDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes a photo with the front or rear camera, optionally capturing it automatically when a face
 * is framed, and saves it to the file named in the intent.
 */
public final class CameraFaceTrackerActivity extends CommonActivity {

    // constants used to pass extra data in the intent
    public static final String PHOTO_FILE_NAME = "photo_fname";
    public static final String INITIAL_CAMERA = "initial_camera";
    public static final String ERROR_RES_ID = "error_res_id";

    /**
     * These values match the Vision library's facing constants (back 0, front 1), so currentCamera
     * is handed directly to setFacing in createCameraSource.
     */
    public static final int CAMERA_BACK = 0;
    public static final int CAMERA_FRONT = 1;

    private static final String AUTO = "auto";
    private static final String MANUAL = "on";
    private static final String OFF = "off";
    private static final String REDEYE = "red-eye";
    private static final String TORCH = "torch";

    /**
     * Request code passed to the Play Services error dialog in startCameraSource.
     */
    private static final int RC_HANDLE_GMS = 9001;
    /**
     * 640 × 480 = 307200 pixels, handed to every GraphicFaceTracker the factory creates.
     */
    private static final float PREVIEW_AREA = 640 * 480;
    private static final int JPEG_QUALITY = 100;
    private static final int PREVIEW_WIDTH = 480;
    private static final int PREVIEW_HEIGHT = 640;

    /**
     * Null until createCameraSource runs, and set back to null whenever stopCameraSource or a
     * failed start releases it; takeThePicture and startCameraSource both check for null.
     */
    private CameraSource mCameraSource = null;


    private CameraSourcePreview mPreview;
    private GraphicOverlay mGraphicOverlay;

    private String fileName;
    private boolean hasRearCamera;
    private boolean hasFrontCamera;
    /**
     * Facing of the current source; onCreate replaces this default with a camera the device has,
     * and the switch button flips it.
     */
    private int currentCamera = CAMERA_FRONT;
    /**
     * Set once a capture starts so that further taps and face callbacks are ignored; each instance
     * of this screen takes at most one picture.
     */
    private boolean pictureInProgress;
    private SSS_Utils mUtils;
    private ImageButton btnTakePhoto;
    private Paint mBoxPaint;
    private Activity mContext;

    private SelectDialog settingsDialog;

    /**
     * Initializes the UI and creates the mCameraSource.
     *
     * @param savedInstanceState If the activity is being re-initialized after
     *                           previously being shut down, then this contains the data it most
     *                           recently supplied in onSaveInstanceState(Bundle). Otherwise, it is null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Set before super.onCreate so the base class can resolve TAG and the analytics screen
        // name from these resources.
        classResourceID = R.string.camera_class;
        screenNameID = R.string.camera_name;

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_camera);

        mUtils = new SSS_Utils(this, this);

        pictureInProgress = false;

        PackageManager pm = getPackageManager();

        //right now we only support a front or rear camera.  Don't try and handle more.
        hasFrontCamera = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
        hasRearCamera = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);

        // The rear camera is preferred; with neither feature present the activity reports
        // no_camera_found and finishes.
        if (hasRearCamera) {
            currentCamera = CAMERA_BACK;
        } else if (hasFrontCamera) {
            currentCamera = CAMERA_FRONT;
        } else {
            Intent data = new Intent();
            data.putExtra(ERROR_RES_ID, R.string.no_camera_found);
            setResult(RESULT_CANCELED, data);
            finish();
        }

        fileName = null;
        Intent intent = getIntent();
        if (intent != null) {
            fileName = intent.getStringExtra(PHOTO_FILE_NAME);

            // The requested camera wins only if the device has it, and a missing extra means
            // CAMERA_BACK; e.g. INITIAL_CAMERA = CAMERA_BACK on a front-only device leaves
            // currentCamera at CAMERA_FRONT.
            int initialCamera = intent.getIntExtra(INITIAL_CAMERA, CAMERA_BACK);
            if ((initialCamera == CAMERA_BACK) && hasRearCamera) {
                currentCamera = CAMERA_BACK;
            }
            if ((initialCamera == CAMERA_FRONT) && hasFrontCamera) {
                currentCamera = CAMERA_FRONT;
            }
        }

        //no name was provided, we'll bail
        if (fileName == null) {
            Intent data = new Intent();
            data.putExtra(ERROR_RES_ID, R.string.missing_filename_msg);
            setResult(RESULT_CANCELED, data);
            finish();
        }
        mPreview = (CameraSourcePreview) findViewById(R.id.preview);
        mGraphicOverlay = (GraphicOverlay) findViewById(R.id.faceOverlay);

        mContext = this;

        // The permission is only checked here, not requested; without it the caller gets
        // camera_permission_needed back.
        int rc = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (rc != PackageManager.PERMISSION_GRANTED) {
            Intent data = new Intent();
            data.putExtra(ERROR_RES_ID, R.string.camera_permission_needed);
            setResult(RESULT_CANCELED, data);
            finish();
        }

        ImageButton btnSwitchCamera = findViewById(R.id.btnSwitchCamera);
        btnTakePhoto = findViewById(R.id.btnTakePhoto);

        btnSwitchCamera.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The old source is stopped and released before one is built for the other facing,
                // because stopCameraSource also nulls mCameraSource.
                stopCameraSource();
                if (currentCamera == CAMERA_BACK) {
                    currentCamera = CAMERA_FRONT;
                } else {
                    currentCamera = CAMERA_BACK;
                }
                createCameraSource(currentCamera);
                startCameraSource();
            }
        });

        // Switching only makes sense when both facings exist; INVISIBLE keeps the button's space
        // in the layout.
        if (hasFrontCamera && hasRearCamera) {
            btnSwitchCamera.setVisibility(View.VISIBLE);
        } else {
            btnSwitchCamera.setVisibility(View.INVISIBLE);
        }

        btnTakePhoto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                takeThePicture();
            }
        });
        mBoxPaint = new Paint();
        mBoxPaint.setColor(Color.RED);
        mBoxPaint.setStyle(Paint.Style.STROKE);
        mBoxPaint.setStrokeWidth(4.0f);

        // This only builds the source; the preview starts in onResume, which runs after onCreate.
        createCameraSource(currentCamera);

    }


    private void takeThePicture() {
        if (pictureInProgress || mCameraSource == null) {
            // a picture is already being taken, or there is no camera to take it
            return;
        }
        pictureInProgress = true;
        // Clearing the listener disables the shutter button for the rest of the capture; the face
        // callback is held off by pictureInProgress instead.
        btnTakePhoto.setOnClickListener(null);
        if (mCameraSource != null) {
            try {
                // No shutter callback is used; the JPEG bytes arrive in pictureCallback.
                mCameraSource.takePicture(null, pictureCallback);
            } catch (RuntimeException e) {
                // A RuntimeException from the camera ends the screen with picture_failure.
                Intent data = new Intent();
                data.putExtra(ERROR_RES_ID, R.string.picture_failure);
                setResult(RESULT_CANCELED, data);
                finish();
            }
        }
    }

    /**
     * Settings choices: stop using the internal camera, or toggle automatic capture when a face is framed
     */
    private SelectDialog.DialogChoiceSelectedListener selectedListener = new SelectDialog.DialogChoiceSelectedListener() {
            @Override
            public void onSelected(int index) {
                switch (index) {
                    // Turning off the internal camera closes this screen without setting a result,
                    // so the caller gets the default RESULT_CANCELED with no data.
                    case 0:
                        MyApplication.setUseInternalCameraFlag(false);
                        stopCameraSource();
                        finish();
                        break;
                    case 1:
                        // Toggle automatic capture and rebuild the camera source so the trackers pick it up
                        MyApplication.setAutoFaceCapture(!MyApplication.autoFaceCapture());
                        stopCameraSource();
                        createCameraSource(currentCamera);
                        startCameraSource();
                        break;

                    default:
                        break;
                }


            }
    };

    private CameraSource.PictureCallback pictureCallback = new CameraSource.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] bytes) {
            // The camera is stopped first so no more frames reach the trackers while the image is
            // decoded and saved.
            stopCameraSource();
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(fileName);
                // A positive value is applied below as a rotation in degrees.
                int orientation = CameraExif.getOrientation(bytes);

                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first pass reads only the JPEG's dimensions into options without allocating
                // pixels, so calculateInSampleSize can pick a sampling factor for the 342 by 512
                // target before the real decode.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

                options.inJustDecodeBounds = false;
                options.inSampleSize = mUtils.calculateInSampleSize(options, 342, 512);

                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                // E.g. orientation 90 turns a decoded 512 × 342 bitmap into 342 × 512; zero skips
                // the extra bitmap copy.
                if (orientation > 0) {
                    Matrix angle = new Matrix();
                    angle.preRotate(orientation);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                            angle, true);
                }
                // The timestamp is added after rotation, so it is drawn on the upright image.
                bitmap = CameraUtils.timestampPhoto(bitmap);
                bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, fos);
                fos.flush();
                fos.close();

                setResult(Activity.RESULT_OK);
                finish();
            } catch (Exception e) {
                // The stream is null if opening the output file itself threw.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
                Intent data = new Intent();
                data.putExtra(ERROR_RES_ID, R.string.photo_file_error_msg);
                setResult(Activity.RESULT_CANCELED, data);
                finish();
            }
        }
    };

    /**
     * Maps the standard EXIF orientation codes 1 to 8 to readable names; 0 means undefined and any
     * other value yields Unknown.
     */
    private String orientationAsString(int value) {
        switch (value) {
            case 0:
                return "Orientation Undefined";
            case 1:
                return "Normal";
            case 2:
                return "Flip Horizontal";
            case 3:
                return "Rotate 180";
            case 4:
                return "Flip Vertical";
            case 5:
                return "Transpose";
            case 6:
                return "Rotate 90";
            case 7:
                return "Transverse";
            case 8:
                return "Rotate 270";
        }
        return "Unknown";
    }

    /**
     * Creates the mCameraSource for the given camera, with a detector that tracks only the most
     * prominent face.
     */
    private void createCameraSource(int cameraType) {
        Context context = getApplicationContext();

        // The processor set below gives each detected face its own tracker from
        // GraphicFaceTrackerFactory.
        FaceDetector detector = new FaceDetector.Builder(context)
                .setClassificationType(FaceDetector.ALL_CLASSIFICATIONS)
                .setProminentFaceOnly(true)
                .build();
        detector.setProcessor(new MultiProcessor.Builder<Face>(new GraphicFaceTrackerFactory()).build());
        // A detector that is not operational is only logged; the camera source is still built
        // either way.
        if (!detector.isOperational()) {
            Log.w(TAG, "Face detector dependencies are not yet available.");
        }
        // Requests a 640 × 480 preview at 15 fps from the given facing.
        mCameraSource = new CameraSource.Builder(context, detector)
                .setRequestedPreviewSize(PREVIEW_HEIGHT, PREVIEW_WIDTH)
                .setFacing(cameraType)
                .setRequestedFps(15.0f)
                .build();
    }

    /**
     * Restarts the camera.
     */
    @Override
    protected void onResume() {
        super.onResume();

        startCameraSource();
    }

    /**
     * Stops the camera.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Only the preview stops here; the source is kept so onResume can start it again, and it
        // is released in onDestroy.
        mPreview.stop();
    }

    /**
     * Releases the resources associated with the camera source, the associated detector, and the
     * rest of the processing pipeline.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is null when stopCameraSource or a failed start has already released the
        // source, so it is not released twice here.
        if (mCameraSource != null) {
            mCameraSource.release();
        }
    }

    /**
     * Starts the camera source, if it exists, after offering an error dialog when Play Services
     * are not available.
     */
    private void startCameraSource() {

        // check that the device has play services available.
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
                getApplicationContext());
        // The dialog only informs the user; the code still goes on to try starting the camera.
        if (code != ConnectionResult.SUCCESS) {
            Dialog dlg =
                    GoogleApiAvailability.getInstance().getErrorDialog(this, code, RC_HANDLE_GMS);
            dlg.show();
        }

        if (mCameraSource != null) {
            try {
                mPreview.start(mCameraSource, mGraphicOverlay);
            } catch (IOException e) {
                // On failure the source is released and cleared, so takeThePicture ignores later
                // capture requests.
                Log.e(TAG, "Unable to start camera source.", e);
                mCameraSource.release();
                mCameraSource = null;
            }
        }
    }

    private void stopCameraSource() {
        // The preview is stopped before the source it displays is stopped and released.
        if (mPreview != null) {
            mPreview.stop();
        }
        if (mCameraSource != null) {
            mCameraSource.stop();
            mCameraSource.release();
            mCameraSource = null;
        }
    }

    /**
     * Factory for creating a face tracker to be associated with a new face.  The multiprocessor
     * uses this factory to create face trackers as needed.
     */
    private class GraphicFaceTrackerFactory implements MultiProcessor.Factory<Face> {
        @Override
        public Tracker<Face> create(Face face) {
            GraphicFaceTracker tracker = new GraphicFaceTracker(mGraphicOverlay, PREVIEW_AREA);
            // The setting is read once, when each tracker is created; a tracker made while it is
            // off never triggers a capture.
            if (MyApplication.autoFaceCapture()) {
                tracker.setOnFaceFramedCallback(myCallBack, true);
            }

            return tracker;
        }
    }


    /**
     * A tracker calls this when its face is framed; going through takeThePicture keeps the
     * single-capture guard.
     */
    private GraphicFaceTracker.FaceFramedCallback myCallBack = new GraphicFaceTracker.FaceFramedCallback() {

        @Override
        public void onFaceFramed() {
            takeThePicture();
        }
    };

}
