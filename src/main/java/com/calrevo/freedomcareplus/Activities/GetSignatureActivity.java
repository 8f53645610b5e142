/*
 * Collects a drawn signature on a FreeDrawView, which replaces a layout placeholder and draws with
 * a blue, round-stroked paint. On save, a non-empty drawing is written as a PNG into the app's
 * files directory through storeImage. The callback then either returns the path, the patient flag
 * and the caregiver id with RESULT_OK, or shows the returned error text and stays on the screen.
 * Intent extras choose the title and the file name, and the back button cancels.
 */
package com.calrevo.freedomcareplus.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calrevo.freedomcareplus.R;
import com.calrevo.freedomcareplus.tasks.WriteBitmapTask;
import com.calrevo.freedomcareplus.utils.FreeDrawView;
import com.calrevo.freedomcareplus.utils.SSS_Utils;

import java.io.File;
import java.util.Calendar;

public class GetSignatureActivity extends CommonActivity {

    private static final String TAG = "GetSignatureActivity";

    /**
     * Keys shared by the intent extras and the result extras.
     */
    public static final String PATIENT_FLAG_KEY = "patient_flag_key";
    public static final String LRI_SIGNATURE_KEY = "lri_signature_key";
    public static final String SAVE_WITH_CG_ID_KEY = "save_with_cg_id_key";
    public static final String TIMESHEET_ID_KEY = "timesheet_id_key";
    public static final String ERROR_RES_ID = "error_res_id";
    public static final String IMAGE_PATH_KEY = "image_path_key";

    public static final String PHOTO_FILE_NAME = "photo_fname";

    private ImageButton ibBack;
    private Button btnSave;
    private Button btnClear;
    private TextView tvSignatureTitle;
    private FreeDrawView vSignature;
    private SSS_Utils mUtils;

    private Context mContext;


    private boolean isPatient = false;
    private boolean isLRINeeded = false;
    /**
     * A value of -1 means no caregiver id, which gives the saved file a "_temp" suffix.
     */
    private long saveWithCgId = -1;
    private long timesheetId = -1;

    private String mImageFilePath;
    private Paint mPaint;

    /**
     * Called when storeImage finishes: a null argument means the write succeeded, and a non-null
     * one is an error message for the dialog. On success it returns mImageFilePath, the path built
     * in the save handler.
     */
    private WriteBitmapTask.WriteBitmapCompleteInterface callback =
            new WriteBitmapTask.WriteBitmapCompleteInterface() {
                @Override
                public void onWriteBitmapComplete(String filePath) {
                    if (filePath == null) {
                        Intent result = new Intent();
                        result.putExtra(IMAGE_PATH_KEY, mImageFilePath);
                        result.putExtra(PATIENT_FLAG_KEY, isPatient);
                        result.putExtra(SAVE_WITH_CG_ID_KEY, saveWithCgId);

                        setResult(Activity.RESULT_OK, result);
                        finish();
                    }
                    else {
                        // show error and remain on the screen
                        mUtils.showMessageDlg(R.string.input_error, filePath);
                    }
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.classResourceID = R.string.get_signature_class;
        super.screenNameID = R.string.get_signature_name;
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_get_signature);

        mUtils = new SSS_Utils(this, this);
        mContext = this;

        ibBack = findViewById(R.id.ibBack);
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });



        btnSave = findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // save the signature image into a file and
                // return path to file
                mImageFilePath = null;

                // check if draw area is empty
                if (vSignature.isEmpty()) {
                    // show error
                    mUtils.showMessageDlg(R.string.input_error, R.string.signature_empty);
                    // Stops here so no file is written for an empty drawing.
                    return;
                }

                String nameVar;
                String nameExt;
                if (isPatient) {
                    nameVar = "patient_signature";
                }
                else {
                    nameVar = "caregiver_signature";
                }
                // Example: a patient with saveWithCgId 42 gets patient_signature_42.png, while a
                // caregiver with no id gets caregiver_signature_temp.png.
                if (saveWithCgId > 0) {
                    nameExt = "_" + saveWithCgId + ".png";
                }
                else {
                    nameExt = "_temp.png";
                }

                // The full path is kept in mImageFilePath so the callback can return it.
                mImageFilePath = mContext.getFilesDir().getAbsolutePath() +
                        File.separator + nameVar + nameExt;
                vSignature.storeImage(mImageFilePath, callback);
            }
        });

        btnClear = findViewById(R.id.btnClear);
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vSignature.clear();
            }
        });

        // The stroke paint is built before the FreeDrawView, which receives it in its constructor.
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(Color.BLUE);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(12.0F);

        tvSignatureTitle = findViewById(R.id.tvSignatureTitle);

        // Swaps the placeholder for the drawing view at the same child index, keeping its place
        // among its siblings.
        View vPlaceholder = findViewById(R.id.vSignature);
        ViewGroup parent =(ViewGroup)vPlaceholder.getParent();
        int index = parent.indexOfChild(vPlaceholder);
        parent.removeView(vPlaceholder);
        vSignature = new FreeDrawView(this, mPaint);
        parent.addView(vSignature, index);

        Intent extras = getIntent();
        // Defaults to the current time in milliseconds when no timesheet id is passed.
        timesheetId = Calendar.getInstance().getTimeInMillis();
        if (extras != null) {
            isPatient = extras.getBooleanExtra(PATIENT_FLAG_KEY, false);
            isLRINeeded = extras.getBooleanExtra(LRI_SIGNATURE_KEY, false);
            // The current field values serve as defaults, so a missing extra keeps -1.
            saveWithCgId = extras.getLongExtra(SAVE_WITH_CG_ID_KEY, saveWithCgId);
            timesheetId = extras.getLongExtra(TIMESHEET_ID_KEY, timesheetId);
        }

        // The LRI title takes priority over both the patient and the caregiver titles.
        if (isLRINeeded) {
            tvSignatureTitle.setText(R.string.pcr_lri_signature_label);
        }
        else {
            if (isPatient) {
                tvSignatureTitle.setText(R.string.patient_signature_label);
            }
            else {
                tvSignatureTitle.setText(R.string.caregiver_signature_label);
            }
        }
    }

}
