/*
 * Shows a notice before a face check, titled by the check mode and labelled for a caregiver or a
 * patient, both read from the launching intent. Tapping the understand button returns RESULT_OK
 * with the state of the do-not-show toggle. Depending on flags in MyApplication, onCreate may also
 * open a PhotoPermissionDialog, and its close status decides what happens next. The dialog can
 * keep the screen open and record the permission, or it can finish the screen with
 * RESULT_CANCELED, adding a show-policy flag when the status is 0. Back presses are ignored, so
 * the screen is left through the button or the dialog.
 */
package com.calrevo.freedomcareplus.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.calrevo.freedomcareplus.Applications.MyApplication;
import com.calrevo.freedomcareplus.R;
import com.calrevo.freedomcareplus.utils.PhotoPermissionDialog;
import com.calrevo.freedomcareplus.utils.SSS_Utils;

public class FaceCheckPromptActivity extends CommonActivity {
    /**
     * Keys for the extras read from the launching intent.
     */
    public static final String FOR_CAREGIVER = "for_caregiver";
    public static final String CHECK_MODE = "check_mode";
    public static final String INITIALS = "initials";

    /**
     * Keys for the extras put into the result intent.
     */
    public static final String RETURN_SHOW_POLICY = "show_policy";
    public static final String RETURN_DO_NOT_SHOW = "do_not_show";

    /**
     * Check mode values passed under CHECK_MODE; both timesheet modes share one title.
     */
    public static final int MODE_LOGIN = 0;
    public static final int MODE_CLOCK_IN = 1;
    public static final int MODE_PATIENT_TIMESHEET = 2;
    public static final int MODE_CAREGIVER_TIMESHEET = 3;
    public static final int MODE_PATIENT_DAILY_NOTES = 4;

    private Context context;
    private SSS_Utils mUtils;

    private ToggleButton tbDoNotShow;
    private String mInitials;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so they are in place when the base class's onCreate runs.
        super.classResourceID = R.string.face_check_perm_class;
        super.screenNameID = R.string.face_check_perm_name;
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        context = this;
        setContentView(R.layout.activity_face_check_prompt);
        mUtils = new SSS_Utils(this, this);

        // Defaults used when there is no intent or an extra is missing: a caregiver and the login
        // mode.
        boolean forCaregiver = true;
        int checkMode = MODE_LOGIN;
        Intent extras = getIntent();
        if (extras == null) {
            mInitials = null;
        }
        else {
            forCaregiver = extras.getBooleanExtra(FOR_CAREGIVER, true);
            checkMode = extras.getIntExtra(CHECK_MODE, MODE_LOGIN);
            mInitials = extras.getStringExtra(INITIALS);
        }

        TextView tvCheckTitle = findViewById(R.id.tvFaceCheckTitle);
        // Any value not listed falls to default and shows the login title; for example, a mode of
        // 7 gets the login title.
        switch (checkMode) {
            case MODE_LOGIN:
            default:
                tvCheckTitle.setText(R.string.face_check_login);
                break;
            case MODE_CLOCK_IN:
                tvCheckTitle.setText(R.string.face_check_clock_in);
                break;
            case MODE_PATIENT_TIMESHEET:
            case MODE_CAREGIVER_TIMESHEET:
                tvCheckTitle.setText(R.string.face_check_timesheet);
                break;
            case MODE_PATIENT_DAILY_NOTES:
                tvCheckTitle.setText(R.string.face_check_daily_notes);
                break;
        }

        TextView tvWho = findViewById(R.id.tvWho);
        if (forCaregiver) tvWho.setText(R.string.caregiver);
        else tvWho.setText(R.string.patient);

        tbDoNotShow = findViewById(R.id.tbDoNotShow);

        Button btnUnderstand = findViewById(R.id.btnUnderstand);
        btnUnderstand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent result = new Intent();
                // Lets the caller learn whether the user asked not to see this notice again.
                result.putExtra(RETURN_DO_NOT_SHOW, tbDoNotShow.isChecked());
                setResult(Activity.RESULT_OK, result);
                finish();
            }
        });

        // check if permission is needed from caregiver
        if (forCaregiver) {
            // The caregiver dialog depends only on needCarevierPhotoPerm, while the patient dialog
            // also needs FaceReqCheck or FaceSpoofCheck to equal 2.
            if (MyApplication.needCarevierPhotoPerm()) {
                // show the dialog to confirm caregiver's reading of the face check policy
                showPermissionDialog(false);
            }
        }
        else {
            if (MyApplication.needPatientPhotoPerm()) {
                // check if face checking policy is needed
                if ((MyApplication.FaceReqCheck == 2) ||
                        (MyApplication.FaceSpoofCheck == 2)) {
                    // show the dialog to confirm patient verbally agree to take his/her picture
                    showPermissionDialog(true);
                }
            }
        }
    }


    /**
     * Opens the dialog and maps its close status to an outcome. Status 1 compares the typed
     * initials with mInitials: a mismatch or a null on either side shows an error, and dismissing
     * it cancels. A match records the permission and leaves the screen open for the understand
     * button. Status 0 cancels with RETURN_SHOW_POLICY set to true, and any other status cancels
     * with no extras.
     */
    private void showPermissionDialog(final boolean forPatient) {
        PhotoPermissionDialog ppDialog = new PhotoPermissionDialog(context, forPatient);
        ppDialog.setOnDialogCloseListener(new PhotoPermissionDialog.OnDialogCloseListener() {
            @Override
            public void onDialogClose(int closeStatus, String entryText) {
                switch (closeStatus) {
                    case 1:
                        // check if initials match
                        if ((entryText == null) || (mInitials == null) || !mInitials.equals(entryText)) {
                            // initials do not match, show error and exit
                            String errorMsg = getResources().getString(R.string.initials_mismatch) + " " + mInitials;
                            mUtils.showMessageDlg(R.string.input_error, errorMsg, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // quit if initials do not match
                                    setResult(Activity.RESULT_CANCELED);
                                    finish();
                                }
                            });
                        }
                        else {
                            if (forPatient) {
                                // The permission is recorded only after the initials match, so a
                                // cancelled dialog records nothing.
                                MyApplication.receivedPatientPhotoPermission();
                            }
                            else {
                                MyApplication.receivedCaregiverPhotoPermission();
                            }
                        }
                        break;

                    default:
                        // quit if caregiver does not agree to know about the policy
                        setResult(Activity.RESULT_CANCELED);
                        finish();
                        break;

                    case 0:
                        Intent result = new Intent();
                        result.putExtra(RETURN_SHOW_POLICY, true);
                        setResult(Activity.RESULT_CANCELED, result);
                        finish();
                        break;
                }
            }
        });
        // The dialog is shown over the already built screen, and its listener runs only when it
        // closes.
        ppDialog.show();
    }


    /**
     * Left empty so the system back action does not finish the screen.
     */
    @Override
    public void onBackPressed() {}
}
