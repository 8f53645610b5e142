/*
 * Shows a timesheet for a caregiver and patient, either for a single visit or for a week of
 * visits, and submits it. Each visit becomes one row in tbDays, where the user can include the
 * visit and edit its times. The user then answers the live-in questions, confirms duty codes and
 * captures signatures and, in week mode, photos. Any edit to a row or an answer discards the
 * patient captures, and every capture must fall within a five-minute window of the others. On save
 * the code gets a location and may verify faces; it then writes times and GPS data into the visit
 * records, builds a PDF and shows it. Once the PDF is accepted it submits through
 * SubmitTimesheetTask, may run a survey, and then returns a success flag to the caller.
 */
package com.calrevo.freedomcareplus.Activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.StringRes;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;

import com.calrevo.freedomcareplus.Applications.MyApplication;
import com.calrevo.freedomcareplus.R;
import com.calrevo.freedomcareplus.TableRows.NumberPickerTableRow;
import com.calrevo.freedomcareplus.TableRows.QuestionTableRow;
import com.calrevo.freedomcareplus.TableRows.YesNoTableRow;
import com.calrevo.freedomcareplus.database.DatabaseHelper;
import com.calrevo.freedomcareplus.database.PersonRecord;
import com.calrevo.freedomcareplus.database.SavedVisitInfo;
import com.calrevo.freedomcareplus.database.TimesheetRecord;
import com.calrevo.freedomcareplus.database.VisitRecord;
import com.calrevo.freedomcareplus.location.LocationSingleton;
import com.calrevo.freedomcareplus.location.LocationUtils;
import com.calrevo.freedomcareplus.reports.TimesheetReport;
import com.calrevo.freedomcareplus.reports.TimesheetReportDC;
import com.calrevo.freedomcareplus.server.SurveyQuestion;
import com.calrevo.freedomcareplus.server.SurveyQuestionRequest;
import com.calrevo.freedomcareplus.tasks.GetSurveyQuestionTask;
import com.calrevo.freedomcareplus.tasks.SubmitTimesheetTask;
import com.calrevo.freedomcareplus.tasks.VerifyFaceCmd;
import com.calrevo.freedomcareplus.tasks.VerifyFaceResult;
import com.calrevo.freedomcareplus.tasks.VerifyFaceTask;
import com.calrevo.freedomcareplus.utils.CameraUtils;
import com.calrevo.freedomcareplus.utils.DateTimeTextView;
import com.calrevo.freedomcareplus.utils.DontShowAgainDialog;
import com.calrevo.freedomcareplus.utils.SSSDateUtils;
import com.calrevo.freedomcareplus.utils.SSS_Utils;
import com.calrevo.freedomcareplus.utils.SelectDialog;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Implements SubmitCompleteListener so that SubmitTimesheetTask can report back through
 * onSubmitComplete, which stores the error message (null on success) before the survey check.
 */
public class TimesheetActivity extends CommonActivity implements SubmitTimesheetTask.SubmitCompleteListener{
    /**
     * Base name of a stored caregiver signature; checkCgSignatureFile appends "_" + caregiverId +
     * ".png", so caregiver 42 maps to caregiver_signature_42.png in the app files directory.
     */
    private static final String CAREGIVER_SIGNATURE_FILENAME = "caregiver_signature";

    /**
     * Request codes for startActivityForResult; onActivityResult dispatches on them in a switch,
     * so every code in 20 to 30 must stay distinct.
     */
    private static final int GET_PATIENT_PHOTO_INTENT = 21;
    private static final int GET_CAREGIVER_PHOTO_INTENT = 22;
    private static final int GET_SIGNATURE_INTENT = 20;
    private static final int VIEW_PDF_INTENT = 23;
    private static final int FACE_VERIFY_INTENT = 24;
    /**
     * Bundle keys written by saveInstanceData and read back by restoreInstanceData; each key must
     * be used in both places with the same value type.
     */
    private static final String INSTANCE_VISIT_INFO = "instance_visit_info";
    private static final String INSTANCE_Q_13HOURS = "instance_q_13hours";
    private static final String INSTANCE_Q_BREAKS = "instance_q_breaks";
    private static final String INSTANCE_Q_ON_CALL = "instance_q_on_call";
    private static final String INSTANCE_CG_PHOTO_TS = "instance_cg_photo_ts";
    private static final String INSTANCE_CG_SIG_TS = "instance_cg_sig_ts";
    private static final String INSTANCE_CG_SIGNATURE = "instance_cg_signature";
    private static final String INSTANCE_CG_PHOTO = "instance_cg_photo";
    private static final String INSTANCE_PAT_PHOTO_TS = "instance_pat_photo_ts";
    private static final String INSTANCE_PAT_SIG_TS = "instance_pat_sig_ts";
    private static final String INSTANCE_PAT_SIGNATURE = "instance_pat_signature";
    private static final String INSTANCE_PAT_PHOTO = "instance_pat_photo";
    private static final String INSTANCE_FILE_PATH = "instance_file_path";
    private static final String INSTANCE_IS_SOC = "instance_is_soc";
    private static final String INSTANCE_ERROR_MSG = "instance_error_msg";
    /**
     * 10 * 60 * 1000 = 600,000 ms; a login photo older than this is not reused as the caregiver
     * photo. The product is computed in int and then widened, which is fine because it fits.
     */
    private static final long MAX_AGE_OF_LOGIN_PHOTO = (long)( 10 * 60 * 1000);
    private static final int PATIENT_CLOCK_OUT_FACE_CHECK_PROMPT_INTENT = 25;
    private static final int PATIENT_TIMESHEET_FACE_CHECK_PROMPT_INTENT = 26;
    private static final int CAREGIVER_TIMESHEET_FACE_CHECK_PROMPT_INTENT = 27;
    private static final int DUTY_CODE_INTENT = 28;
    private static final int DUTY_CODE_CONFIRM_INTENT = 29;
    private static final int SURVEY_INTENT = 30;
    /**
     * 300,000 ms; outOfWindow discards any signature or photo whose capture time is more than this
     * far from the newest capture.
     */
    private static final long MAX_TIME_BETWEEN_CAPTURE_IN_MS = 5 * 60 * 1000; // 5 minutes
    /**
     * 86,400,000 ms; createTableRow marks the timesheet live-in when a visit's scheduled length is
     * at least this long.
     */
    public static final long ONE_DAY_IN_MS = 24 * 60 * 60 * 1000;
    /**
     * 120,000 ms; visitTimesAreValid rejects an included visit this short or shorter unless the
     * caregiver is in SOC mode.
     */
    public static final long TWO_MIN_IN_MS = 2 * 60 * 1000;
    /**
     * 90,000,000 ms, which still fits in int arithmetic; visitTimesAreValid rejects an included
     * visit longer than this.
     */
    public static final long TWENTY_FIVE_HOURS_IN_MS = 25 * 60 * 60 * 1000;
    /**
     * Number of rows the user can act on, counted by createTableRow; zero switches the screen to
     * view-only, with a Close button and no signatures, photos or cancel prompt.
     */
    private int rowsEnabled;
    /**
     * Taken from the caregiver record and carried across rotation; when true, the two-minute
     * minimum visit length is not enforced.
     */
    private boolean isSOC;

    private DatabaseHelper db;
    /**
     * Posts and removes timeoutHandler for the face-verification timer.
     */
    private Handler handler;

    /**
     * TABLE LAYOUTS
     */

    private TableLayout tbDays;
    /**
     * Holds one inflated row per visit; each row's tag is its visit id as a Long, which every
     * row-walking method uses to find the matching VisitRecord.
     */
    private TableLayout tbQuestions;

    /**
     * Live-in question rows
     */

    private QuestionTableRow daysOver13Hours;
    /**
     * Week-mode live-in questions; they are created only when the timesheet is live-in and has
     * enabled rows, and liveinAnswersOk treats a null row as answered.
     */
    private QuestionTableRow daysWithoutBreak;
    private QuestionTableRow daysOnCall;

    /**
     * One-visit live-in questions; hoursOver13 is a picker limited to 0 through 11.
     */
    private NumberPickerTableRow hoursOver13;
    private YesNoTableRow requiredBreaks;
    private YesNoTableRow onCall;

    private TextView tvChangePatientPhoto;
    private TextView tvChangeCaregiverPhoto;
    private ImageView ivPatientPhoto;
    private ImageView ivCaregiverPhoto;
    private ImageView ivCaregiverSignature;
    private ImageView ivPatientSignature;
    private ImageButton btnBack;
    private Button btnSave;

    private TextView tvPatientName;
    private LayoutInflater inflater = null;
    /**
     * Path of the latest camera capture; startCamera sets it before launching, and it is swapped
     * for the resized copy when resizing succeeds. In one-visit mode it becomes the PDF's patient
     * photo.
     */
    private String mImageFilePath;
    /**
     * Location used for the GPS classification and the PDF; it is set either straight from
     * LocationSingleton or through locationCallback.
     */
    private Location mCurrentLocation;
    /**
     * Set by createTableRow when any visit is scheduled for a day or more; it decides whether
     * live-in questions are built, saved and checked.
     */
    private boolean isLiveIn;
    /**
     * Set when any row still has a highlighted (unfilled) time, which triggers the fill-in
     * reminder in onCreate.
     */
    private boolean hasHighlightedFields;
    /**
     * True only in week mode when every visit is already confirmed; with BlockManualConfirm it
     * chooses which blocking message is shown.
     */
    private boolean allConfirmed;

    /**
     * Timestamps for photos/signatures
     * Defined as the SystemClock.elapsedRealtime() when deemed valid
     * Set to zero if invalid
     */
    private long patientSignatureTimestamp = 0;
    private long patientPhotoTimestamp = 0;
    private long caregiverSignatureTimestamp = 0;
    private long caregiverPhotoTimestamp = 0;

    /**
     * saved photos/signatures for persistence
     */
    private String patientSignature;
    /**
     * File paths of the captures; null means not captured yet, and saving requires both signatures
     * and, in week mode, both photos.
     */
    private String caregiverSignature;
    private String patientPhoto;
    private String caregiverPhoto;

    /**
     * NON-PERSISTED DATA
     */
    private PersonRecord patient;
    /**
     * Names offered when the patient needs an LRI; lriSelected indexes into it when the PDF record
     * is built.
     */
    private List<String> lriNames;
    /**
     * Visit that opened the timesheet; in week mode its row is the clock-out visit, which always
     * counts as enabled and gets the "Punch" confirmation type.
     */
    private long visitId = -1;
    private long patientId = -1;
    /**
     * Collection id sent with patient face checks; it falls back to the patient id as text when
     * the patient record is missing.
     */
    private String mPatientAdmissionID = null;
    private long caregiverId = -1;
    /**
     * Collection id for caregiver face checks; it falls back to caregiverId when the caregiver
     * record is missing.
     */
    private long mCaregiverCode = -1;
    private VisitRecord visit = null;
    private List<VisitRecord> visitList = null;
    private long weekStart = -1;
    private long weekEnd = -1;
    /**
     * When greater than zero, used as the end time of the visitId row instead of the scheduled
     * end.
     */
    private long clockOutTime;
    private boolean oneVisit;
    /**
     * Selects the "PriorWeekTS" or "CurrentWeekTS" labels for face-check events and confirmation
     * types, and is passed to SubmitTimesheetTask.
     */
    private boolean mPriorWeek = false;
    /**
     * Built by generateAndShowPDF and submitted only after the PDF viewer returns RESULT_OK.
     */
    private TimesheetRecord timesheetRecord = null;
    /**
     * Remember the pending camera request and file name so that the camera can be started once a
     * face-check prompt returns OK.
     */
    private int startCameraIndent;
    private String startCameraFileName;
    private boolean needDC;
    private int requiredDCCount;
    private TextView tvDutyCodeConfirm;
    /**
     * Set only by a RESULT_OK from the duty-code confirm screen; toggling a row or changing duty
     * codes resets it, and the patient signature and save both require it when needDC is set.
     */
    private boolean dutyCodesConfirmed;
    private boolean patientPhotoWasTapped;
    private SSS_Utils mUtils;
    private boolean patientSignatureTapped;
    /**
     * Starts from the stored preference; once the warning dialog closes it is false for the rest
     * of this activity, whatever the user chose.
     */
    private boolean showSigPicWarning;
    private boolean isLRINeeded;
    private int lriSelected;
    private TimesheetActivity mActivity;
    /**
     * Error text from submission; null means success, and returnToCaller reports success from
     * that.
     */
    private String mErrorMsg;
    private ProgressDialog pd;

    /**
     * Updates the row's total time whenever a start or end time is changed
     */
    private DateTimeTextView.DateTimeChangeListener mDateTimeListener = new DateTimeTextView.DateTimeChangeListener() {
        @Override
        public void onDateTimeChanged(View view, Calendar oldDateTime, Calendar newDateTime) {
            clearSignaturesAndPhotos();
            // The changed field's tag is its row view, and the row view's tag is the visit id,
            // both set in createTableRow.
            View rowView = (View) ((DateTimeTextView) view).getTag();
            DateTimeTextView startDate = (DateTimeTextView) rowView.findViewById(R.id.tvStartTime);
            DateTimeTextView endDate = (DateTimeTextView) rowView.findViewById(R.id.tvEndTime);
            TextView totalTime = (TextView) rowView.findViewById(R.id.tvTotalTime);
            // While either field is still highlighted the total keeps its red scheduled value; it
            // turns green only once both are filled.
            if (!startDate.isHighlighted() && !endDate.isHighlighted()) {
                String prefix = getResources().getString(R.string.total_confirmed_time) + " ";
                long rounded = SSSDateUtils.getRoundedDiffInMS(startDate.getDateTime().getTimeInMillis(),
                        endDate.getDateTime().getTimeInMillis());
                Long vid = (Long) rowView.getTag();
                // Reloads the record from the database to read its schedule; the row's visit is
                // expected to still exist.
                VisitRecord vr = db.getVisitRecord(vid);
                long diff = SSSDateUtils.getDiffInMS(vr.getScheduleStartTime(), vr.getScheduleEndTime());
                // Caps the confirmed time at the scheduled length, so time past the schedule is
                // never shown.
                if (rounded > diff) {
                    totalTime.setText(prefix + SSSDateUtils.getDiffAsString(diff));
                } else {
                    totalTime.setText(prefix + SSSDateUtils.getDiffAsString(rounded));
                }
                totalTime.setTextColor(getResources().getColor(R.color.visit_green));
            }
        }
    };

    /*
        After the signature/photo warning is closed, either ask which LRI signs (patient signature
        with more than one LRI) or go straight to signature capture.
    */
    private DontShowAgainDialog.OnDialogCloseListener dialogCloseListener = new DontShowAgainDialog.OnDialogCloseListener() {
        @Override
        public void onDialogClose(boolean doNotShowAgain) {
            // Only the stored flag keeps the user's "don't show again" choice for later sessions;
            // within this instance the warning is shown at most once.
            showSigPicWarning = false;
            MyApplication.setSignaturePhotoWarningFlag(!doNotShowAgain);
            // The LRI chooser appears only for the patient signature and only with more than one
            // name; with a single name lriSelected stays 0, which picks that name.
            if (patientSignatureTapped && isLRINeeded && lriNames != null && lriNames.size() > 1) {

                    // Defaults to the first name until LRIListener stores the user's choice; no
                    // signature is requested unless a choice is made.
                    lriSelected = 0;

                    // shows dialog to select LRI list.
                    SelectDialog selectDialog = new SelectDialog(mActivity, R.string.select_lri, lriNames);
                    selectDialog.setDialogChoiceSelectedListener(LRIListener);
                    selectDialog.show();

            } else {
                getSignature();
            }
        }
    };

    /*
        Validates the visit rows before a signature is captured
    */

    private View.OnClickListener signatureListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A tap on either the patient signature image or its label counts as the patient; any
            // other view registered here means the caregiver.
            patientSignatureTapped = v.getId() == R.id.ivPatientSignature ||
                    v.getId() == R.id.tvPatientSignatureLabel;
            // The checks run in order; each one shows its own dialog and stops at the first
            // failure, so the user fixes one problem at a time.
            if (!atLeastOneChecked()) {
                return;
            }
            if (!noHighlightedVisits()) {
                return;
            }
            if (!visitTimesAreValid()) {
                return;
            }
            if(!liveinAnswersOk()) {
                return;
            }
            // Only the patient signature waits for confirmed duty codes; the caregiver may sign
            // before they are confirmed.
            if (needDC && patientSignatureTapped && !dutyCodesConfirmed) {
                mUtils.showMessageDlg(R.string.dc_not_confirmed_title,
                                      R.string.patient_signature_needs_dc_confirm);
                return;
            }

            // After the warning, dialogCloseListener repeats the LRI-or-signature choice below, so
            // both branches must stay in step.
            if (showSigPicWarning) {
                DontShowAgainDialog dontShowAgainDialog = new DontShowAgainDialog(mActivity);
                dontShowAgainDialog.setTitle(R.string.dialog_sigpic_title);
                dontShowAgainDialog.setMessage(R.string.dialog_sigpic_msg);
                dontShowAgainDialog.setOnDialogCloseListener(dialogCloseListener);
                dontShowAgainDialog.show();
            }

            else if (patientSignatureTapped && isLRINeeded && lriNames != null && lriNames.size() > 1) {

                lriSelected = 0;

                // shows dialog to select LRI list.
                SelectDialog selectDialog = new SelectDialog(mActivity, R.string.select_lri, lriNames);
                selectDialog.setDialogChoiceSelectedListener(LRIListener);
                selectDialog.show();

            } else {
                getSignature();
            }
        }
    };

    private SelectDialog.DialogChoiceSelectedListener LRIListener = new SelectDialog.DialogChoiceSelectedListener() {
        @Override
        public void onSelected(int which) {

            // which is an index into lriNames; generateAndShowPDF ignores it if it is out of
            // range.
            lriSelected = which;
            getSignature();

        }
    };

    private View.OnClickListener backButtonOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            confirmCancel();
        }
    };

    /**
     * Checks times, signatures, photos (week mode only, since one-visit mode hides the photo
     * cards), duty codes, live-in answers, location permission and high-accuracy mode, in that
     * order, stopping at the first failure. Only then does it ask for a location.
     */
    private View.OnClickListener saveButtonOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!noHighlightedVisits()) {
                return;
            }
            if (!visitTimesAreValid()) {
                return;
            }
            if (patientSignature == null || caregiverSignature == null) {

                mUtils.showMessageDlg(R.string.timesheet_not_ready_title, R.string.signatures_not_ready_msg);

            } else if (!oneVisit && (patientPhoto == null || caregiverPhoto == null)) {

                mUtils.showMessageDlg(R.string.timesheet_not_ready_title, R.string.photos_not_ready_msg);

            } else if (needDC && !dutyCodesConfirmed) {

                mUtils.showMessageDlg(R.string.dc_not_confirmed_title, R.string.dc_not_confirmed_msg);

            }else if(!liveinAnswersOk()) {

                // to do nothing
            }
            else if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                mUtils.showMessageDlg(R.string.location_permission_title, R.string.location_permission_msg);

            }else if(!LocationUtils.isLocationHighAccuracy(mActivity)) {
                LocationUtils.showLocationSettingsDialog(mActivity);

            } else {
                // When a location is available now, submission continues at once; a null result
                // leaves submission to locationCallback.
                mCurrentLocation = LocationSingleton.getInstance().getUpdatedLocation(mActivity, locationCallback, true);
                if (mCurrentLocation != null) {
                    submitAfterLocation();
                }
            }
        }
    };

    private LocationSingleton.LocationCallback locationCallback = new LocationSingleton.LocationCallback() {
        @Override
        public void onLocationAvailable(Location aLocation) {
            // Stores the delivered location so that submitAfterLocation and the later result
            // handlers all use it.
            mCurrentLocation = aLocation;
            submitAfterLocation();
        }
    };


    private DontShowAgainDialog.OnDialogCloseListener changePhotoListener = new DontShowAgainDialog.OnDialogCloseListener() {
        @Override
        public void onDialogClose(boolean doNotShowAgain) {

            // Same handling as dialogCloseListener, but continues to the photo picker chosen by
            // patientPhotoWasTapped.
            showSigPicWarning = false;
            MyApplication.setSignaturePhotoWarningFlag(!doNotShowAgain);
            if (patientPhotoWasTapped) {
                changePatientPhoto();
            } else {
                changeCaregiverPhoto();
            }
        }
    };

    /**
     * if there is no sigpic warning, go directly to the indicated photo picker. In any case, the
     * photo will be saved between rotations
     */
    private View.OnClickListener changePhotoButtonOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A tap on the patient photo image or its change link means the patient photo;
            // otherwise the caregiver photo is changed.
            patientPhotoWasTapped = v.getId() == R.id.tvChangePatientPhoto ||
                    v.getId() == R.id.ivPatientPhoto;
            // Same gate as the signature taps, except duty-code confirmation is not required
            // before a photo.
            if (!atLeastOneChecked()) {
                return;
            }
            if (!noHighlightedVisits()) {
                return;
            }
            if (!visitTimesAreValid()) {
                return;
            }
            if(!liveinAnswersOk()) {
                return;
            }

            if (showSigPicWarning) {
                DontShowAgainDialog dontShowAgainDialog = new DontShowAgainDialog(mActivity);
                dontShowAgainDialog.setTitle(R.string.dialog_sigpic_title);
                dontShowAgainDialog.setMessage(R.string.dialog_sigpic_msg);
                dontShowAgainDialog.setOnDialogCloseListener(changePhotoListener);
                dontShowAgainDialog.show();
            }
            else {
                if (patientPhotoWasTapped) {
                    changePatientPhoto();
                } else {
                    changeCaregiverPhoto();
                }
            }
        }
    };

    private DontShowAgainDialog.OnDialogCloseListener highlightFieldListener = new DontShowAgainDialog.OnDialogCloseListener() {
        @Override
        public void onDialogClose(boolean doNotShowAgain) {
            /**
             * only records the case where the user asked not to see the message again
             */
            if (doNotShowAgain) {
                // Closing without the box ticked leaves the preference unchanged, so the reminder
                // appears again next time.
                MyApplication.setHighlightFieldMsgFlag(false);
            }
        }
    };

    /**
     * Opens the signature capture screen for the patient or the caregiver
     */
    private void getSignature() {

        Intent i = new Intent(mActivity, GetSignatureActivity.class);
        i.putExtra("patient_flag_key", patientSignatureTapped);
        i.putExtra("lri_signature_key", isLRINeeded);
        // A patient signature sends -1 and a caregiver signature sends caregiverId; the result
        // returns to GET_SIGNATURE_INTENT with patient_flag_key and the image path.
        i.putExtra("save_with_cg_id_key", patientSignatureTapped ? -1L : caregiverId);
        startActivityForResult(i, GET_SIGNATURE_INTENT);
    }

    /**
     * Non-live-in timesheets always pass. One visit passes only with zero hours over 13 and the
     * positive choice selected on both yes/no rows. A week passes only when every question row is
     * absent or at button 0, so daysWithoutBreak at 2 fails. Any failure shows the live-in
     * discussion message.
     */
    private boolean liveinAnswersOk() {
        boolean rval = false;
        if (isLiveIn) {
            if (oneVisit) {
                if (hoursOver13.getValue() > 0 ||
                        !requiredBreaks.positiveChoiceSelected() ||
                        !onCall.positiveChoiceSelected()) {
                    rval = false;
                } else {
                    rval = true;
                }
            } else {
                if ( daysOver13Hours == null || daysOver13Hours.getSelectedButton() <= 0) {
                    if ( daysWithoutBreak == null || daysWithoutBreak.getSelectedButton() <= 0) {
                        if ( daysOnCall == null ||  daysOnCall.getSelectedButton() <= 0) {
                            rval = true;
                        } else {
                            rval = false;
                        }
                    } else {
                        rval = false;
                    }
                } else {
                    rval = false;
                }
            }
        } else {
            rval = true;
        }
        if (!rval) {
            mUtils.showMessageDlg(R.string.time_input_error, R.string.live_in_discussion_required);
        }
        return rval;
    }

    /**
     * Returns -1 when the location or the patient's coordinates are missing; otherwise the
     * distance in feet rounded to the nearest whole foot, so 152.6 becomes 153.
     */
    private int getDistance(Location aLocation) {
        int distanceaway = -1;
        if (aLocation != null && patient != null && patient.getLatitude() != null && patient.getLongitude() != null) {
            double distance = LocationUtils.calcDistanceInFeet(patient.getLatitude().doubleValue(), patient.getLongitude().doubleValue(), aLocation);
            distanceaway = (int) Math.round(distance);
        }
        return distanceaway;
    }

    /**
     * Classifies the distance: -1 gives UnknownRange, above GPSLocationLimit gives OutOfRange, and
     * anything else, including exactly the limit, gives InRange. It relies on saveData having
     * already set each visit's included flag.
     */
    private void addLocationInfo(Location aLocation) {
        String gpsString;

        int distanceaway = getDistance(aLocation);
        if (distanceaway < 0) {
            gpsString = "UnknownRange";
        } else if (distanceaway > MyApplication.GPSLocationLimit) {
            gpsString = "OutOfRange";
        } else {
            gpsString = "InRange";
        }
        // In week mode the clock-out visit is tagged "Punch", included unconfirmed visits get the
        // week label, and other visits keep their GPS and type; each visit in the list gets the
        // distance as additional data.
        if (!oneVisit) {
            for (VisitRecord vr: visitList) {
                if (vr.getId() == visitId) {
                    vr.setClockOutGPS(gpsString);
                    vr.setConfirmationTypeOut("Punch");
                } else {
                    if (vr.isIncluded() && !vr.isConfirmed()) {
                        if (mPriorWeek) {
                            vr.setClockOutGPS(gpsString);
                            vr.setConfirmationTypeOut("PriorWeekTS");
                        } else {
                            vr.setClockOutGPS(gpsString);
                            vr.setConfirmationTypeOut("CurrentWeekTS");
                        }
                    }
                }
                vr.setClockOutAdditionalData(distanceaway);
            }
        } else {
            visit.setClockOutGPS(gpsString);
            visit.setConfirmationTypeOut("Punch");
            visit.setClockOutAdditionalData(distanceaway);
        }
    }

    private void generateAndShowPDF (Location aLocation) {
        // A new record is built on each attempt, so a retry after a failed face check or a failed
        // PDF starts fresh.
        timesheetRecord = new TimesheetRecord();
        /**
         * Set common values
         */
        timesheetRecord.setCaregiverId(caregiverId);
        timesheetRecord.setPatientId(patientId);
        timesheetRecord.setCaregiverSignature(caregiverSignature);
        timesheetRecord.setPatientSignature(patientSignature);
        // Location and distance are written only when both the current location and the patient's
        // coordinates are known.
        if (aLocation != null && patient != null && patient.getLatitude() != null &&
                patient.getLongitude() != null) {
            timesheetRecord.setCurrentLocLat(aLocation.getLatitude());
            timesheetRecord.setCurrentLocLon(aLocation.getLongitude());
            double distance = LocationUtils.calcDistanceInFeet(patient.getLatitude().doubleValue(), patient.getLongitude().doubleValue(), aLocation);
            int distanceaway = (int) Math.round(distance);
            timesheetRecord.setDistance(distanceaway);
        }
        // The three live-in day counts are written as zero on every record.
        timesheetRecord.setDaysOnCall(0);
        timesheetRecord.setDaysOver13Hours(0);
        timesheetRecord.setDaysWithoutBreak(0);
        if (isLRINeeded && lriNames != null && lriNames.size() > 0) {
            // Guards against an index outside lriNames; in that case no LRI name is set.
            if (lriSelected < lriNames.size()) {
                timesheetRecord.setLRIName(lriNames.get(lriSelected));
            }
        }

        /**
         * Some things depend on whether we are 1-visit or weekly
         */
        if (oneVisit) {
            timesheetRecord.setVisit(visit);
            // One-visit mode uses the scheduled start as the week-ending value, while week mode
            // uses weekEnd.
            timesheetRecord.setWeekEnding(visit.getScheduleStartTime());
            String loginPhotoPath = MyApplication.getLoginPhotoPath();

            // only use the login photo if it still exists
            if (loginPhotoPath != null && new File(loginPhotoPath).exists()) {
                timesheetRecord.setCaregiverPhoto(loginPhotoPath);
            }


            // mImageFilePath holds the face-verification capture when the out-of-range path ran,
            // and may be null otherwise.
            if (mImageFilePath != null) {
                timesheetRecord.setPatientPhoto(mImageFilePath);
            }


        } else {
            timesheetRecord.setVisitList(visitList);
            timesheetRecord.setWeekEnding(weekEnd);
            timesheetRecord.setCaregiverPhoto(caregiverPhoto);
            timesheetRecord.setPatientPhoto(patientPhoto);
            timesheetRecord.setClockOutVisitId(visitId);
        }


        try {
            File file;
            // The duty-code report variant is used whenever duty codes are needed; both variants
            // expose the generated file.
            if (needDC) {
                TimesheetReportDC timesheetReport = new TimesheetReportDC(mActivity, false);
                timesheetReport.generatePdfReport(timesheetRecord);
                file = timesheetReport.getReportFile();
            } else {
                TimesheetReport timesheetReport = new TimesheetReport(mActivity, false);
                timesheetReport.generatePdfReport(timesheetRecord);
                file = timesheetReport.getReportFile();
            }
            // The path is stored on the record before viewing, so SubmitTimesheetTask can find the
            // PDF after VIEW_PDF_INTENT returns OK.
            timesheetRecord.setPDFFilePath(file.getAbsolutePath());
            Intent intent = new Intent(mActivity, ShowPDFActivity.class);
            intent.putExtra("pdf_file_path",file.getAbsolutePath());
            mActivity.startActivityForResult(intent, VIEW_PDF_INTENT);
        } catch (Exception error) {
            FirebaseCrashlytics.getInstance().recordException(error);
            error.printStackTrace();
            mUtils.showMessageDlg(R.string.pdf_timesheet_failure_title, R.string.pdf_timesheet_failure_msg);
        }
    }

    private void submitAfterLocation () {
        /**
         * One visit: submit directly if the caregiver is clocked in within GPS range or no face
         * check is configured, otherwise verify the patient's face first.
         */
        if (oneVisit) {
            // Example: a clocked-in visit 80 feet away, with a limit of at least 80, skips the
            // face check. A visit that is not clocked in always needs the check unless both
            // face-check settings are 0.
            int distanceaway = getDistance(mCurrentLocation);
            boolean gpsInRange;
            boolean photosDoNotNeedVerify = (MyApplication.FaceSpoofCheck == 0 &&  MyApplication.FaceReqCheck == 0);
            gpsInRange =  ((visit.isClockedInNotOut() && distanceaway >=0 && distanceaway <= MyApplication.GPSLocationLimit) || photosDoNotNeedVerify);
            if (!gpsInRange) {
                // Out of range, the patient prompt runs first when enabled, and its OK result
                // starts the same camera; the capture continues in FACE_VERIFY_INTENT.
                if (MyApplication.showPatientFaceCheckTimesheetDialog()) {
                    showFaceVerifyDlg(1, PATIENT_CLOCK_OUT_FACE_CHECK_PROMPT_INTENT);
                } else {
                    startCamera("face_verify_photo", FACE_VERIFY_INTENT, false);
                }
            } else {
                // Order matters: saveData sets the included flags and times that addLocationInfo
                // reads and that the PDF prints.
                saveData();
                addLocationInfo(mCurrentLocation);
                generateAndShowPDF(mCurrentLocation);
            }
        } else {
            // verify the patient photo and, unless the login photo is used, the caregiver photo
            VerifyFaceCmd cmds[];
            // caregiverPhoto is non-null here because Save already required both photos in week
            // mode; a reused login photo needs no caregiver check, so only the patient command is
            // sent.
            boolean photoOfficeVerify = caregiverPhoto.contains("login_verify_photo") || caregiverPhoto.contains("login_photo_small");
            if (photoOfficeVerify) {
                cmds = new VerifyFaceCmd[1];
            } else {
                cmds = new VerifyFaceCmd[2];
            }
            List<Long> rangeIDS = getSelectedVisitIDS();
            cmds[0] = new VerifyFaceCmd();
            // faceType 0 marks the patient and 1 the caregiver; verifyComplete uses the same
            // values to name the failing person.
            cmds[0].faceType = 0;
            cmds[0].photoFilePath = patientPhoto;
            cmds[0].collectionID = mPatientAdmissionID;
            cmds[0].personID = patientId;
            if (mPriorWeek) {
                cmds[0].eventType = "PriorWeekTS";
            } else {
                cmds[0].eventType = "CurrentWeekTS";
            }
            // Both commands carry the checked, unconfirmed visit ids from getSelectedVisitIDS.
            cmds[0].visits = rangeIDS;
            if (!photoOfficeVerify) {
                cmds[1] = new VerifyFaceCmd();
                cmds[1].faceType = 1;
                cmds[1].photoFilePath = caregiverPhoto;
                cmds[1].collectionID = Long.toString(mCaregiverCode);
                cmds[1].personID = caregiverId;
                if (mPriorWeek) {
                    cmds[1].eventType = "PriorWeekTS";
                } else {
                    cmds[1].eventType = "CurrentWeekTS";
                }
                cmds[1].visits = rangeIDS;
            }
            // Results arrive at verifyComplete, which finishes the submission; verifyTimer runs
            // the timeout.
            VerifyFaceTask verifyFaceTask = new VerifyFaceTask(mActivity, true);
            verifyFaceTask.setVerifyFaceCompleteInterface(verifyComplete);
            verifyFaceTask.setVerifyFaceTimerInterface(verifyTimer);
            verifyFaceTask.execute(cmds);
        }
    }

    /**
     * Confirmed visits show as checked but cannot be changed, so only a checked, unconfirmed row
     * counts; rows whose visit is no longer in the database are skipped.
     */
    private boolean atLeastOneChecked() {
        boolean anyChecked = false;
        for (int i = 0; i < tbDays.getChildCount(); i++) {
            View view = tbDays.getChildAt(i);
            Long vid = (Long)view.getTag();
            VisitRecord vr = db.getVisitRecord(vid);
            if (vr == null) {
                continue;
            }
            ToggleButton tb = (ToggleButton) view.findViewById(R.id.tbIncludeInSheet);
            if (tb.isChecked() && !vr.isConfirmed()) {
                anyChecked = true;
                break;
            }
        }
        if (!anyChecked) {
            mUtils.showMessageDlg(R.string.no_entries_checked_title, R.string.no_entries_checked_msg);
        }
        return anyChecked;
    }

    private boolean changePhoto(String filename, int intent) {
        boolean rval = false;
        // Stored first, so that the face-check prompt's result handler can start the camera with
        // the same file name and request code.
        startCameraIndent = intent;
        startCameraFileName = filename;
        if (intent == GET_CAREGIVER_PHOTO_INTENT) {
            if (MyApplication.showCaregiverFaceCheckTimesheetDialog()) {
                /**
                 * show the caregiver face check prompt before the camera
                 */
                showFaceVerifyDlg(3, CAREGIVER_TIMESHEET_FACE_CHECK_PROMPT_INTENT);
                // Returns true once the prompt is shown, even though the camera starts only after
                // the prompt returns OK.
                rval = true;
            } else {
                rval = startCamera(filename, intent, true);
            }
        } else {
            if (MyApplication.showPatientFaceCheckTimesheetDialog()) {
                /**
                 * show the patient face check prompt before the camera
                 */
                showFaceVerifyDlg(2, PATIENT_TIMESHEET_FACE_CHECK_PROMPT_INTENT);
                rval = true;
            } else {
                rval = startCamera(filename, intent, false);
            }
        }
        return rval;
    }

    private boolean startCamera(String filename, int intent, boolean caregiverCamera) {
        boolean rval = true;
        // The path is recorded before launch because onActivityResult reads mImageFilePath to find
        // the capture.
        mImageFilePath = mUtils.getOutputMediaFileName(filename, false, true);
        // Removes any earlier file at this path before the camera writes to it.
        CameraUtils.deletePhotoFile(mImageFilePath);
        rval = CameraUtils.startCameraIntent(mActivity, mImageFilePath, intent, mUtils, caregiverCamera);
        return rval;
    }

    /**
     * Modes used here are 1 for the patient at clock-out, 2 for the patient photo and 3 for the
     * caregiver photo; the person record is expected to exist, since its initials are read.
     */
    private void showFaceVerifyDlg(int checkMode, int intent) {
        PersonRecord pr;
        // check modes 0 and 3 are for the caregiver, the others for the patient
        boolean caregiverSelected = checkMode == 0 ||
                                    checkMode == 3;
        if (caregiverSelected) {
            pr = db.getCaregiver(caregiverId);
        } else {
            pr = db.getPatient(patientId);
        }
        Intent i = new Intent(mActivity, FaceCheckPromptActivity.class);
        i.putExtra("for_caregiver", caregiverSelected);
        i.putExtra("check_mode", checkMode);
        i.putExtra("initials", pr.getInitials());
        startActivityForResult(i, intent);
    }

    private void changePatientPhoto () {
        // The flag changes only when the camera or prompt actually launched, so a failed launch
        // keeps the previous choice.
        if (changePhoto("patient_photo", GET_PATIENT_PHOTO_INTENT) == true) {
            patientPhotoWasTapped = true;
        }
    }

    private void changeCaregiverPhoto() {
        if (changePhoto("caregiver_photo", GET_CAREGIVER_PHOTO_INTENT) == true) {
            patientPhotoWasTapped = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        classResourceID = R.string.timesheet_class;
        screenNameID = R.string.timesheet_weekly_name;
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mUtils = new SSS_Utils(this, this);

        // The layout depends on the office id; every layout must provide the view ids looked up
        // below, as each lookup is used without a null check.
        if (MyApplication.getOfficeID().equals("7211")) {
            setContentView(R.layout.activity_timesheet_nv);
        } else if (MyApplication.getOfficeID().equals("5902")) {
            setContentView(R.layout.activity_timesheet_mo);
        } else if (MyApplication.getOfficeID().equals("6668")) {
            setContentView(R.layout.activity_timesheet_pa);
        } else if (MyApplication.getOfficeID().equals("10465")) {
            setContentView(R.layout.activity_timesheet_az);
        } else if (MyApplication.getOfficeID().equals("3231") || MyApplication.getOfficeID().equals("12970") || MyApplication.getOfficeID().equals("13366")) {
            setContentView(R.layout.activity_timesheet_lhcsa);
        } else {
            setContentView(R.layout.activity_timesheet);
        }
        mActivity = this;
        db = new DatabaseHelper(this);
        handler = new Handler();
        dutyCodesConfirmed = false;
        needDC = MyApplication.areDutyCodesNeeded();
        requiredDCCount = db.getRequiredDCCount();

        Intent intent = getIntent();

        // Without the extra the screen defaults to one-visit mode; week mode reads patient,
        // caregiver and week range from the intent instead.
        oneVisit = intent.getBooleanExtra("timesheet_one_visit", true);
        visitId = intent.getLongExtra("timesheet_id", -1);
        clockOutTime = intent.getLongExtra("timesheet_clock_out_time", -1);
        mPriorWeek = intent.getBooleanExtra("timesheet_prior_week", false);
        if (oneVisit) {
            visit = db.getVisitRecord(visitId);
            // A missing visit leaves both ids at 0, so the later lookups find no person and fall
            // back to the id-based defaults.
            caregiverId = visit != null ? visit.getCaregiverId() : 0;
            patientId = visit != null ? visit.getPatientId() : 0;
            screenName = getResources().getString(R.string.timesheet_daily_name);
        } else {
            patientId = intent.getLongExtra("timesheet_patient", -1);
            caregiverId = intent.getLongExtra("timesheet_caregiver", -1);
            weekStart = intent.getLongExtra("timesheet_week_start", -1);
            weekEnd = intent.getLongExtra("timesheet_week_end", -1);
            visitList = db.getVisitsInRange(caregiverId, patientId, weekStart, weekEnd);
            if (mPriorWeek) {
                screenName = getResources().getString(R.string.timesheet_past_name);
            }
        }
        // Without a caregiver record, its id doubles as the face-collection code and SOC mode is
        // off.
        PersonRecord caregiver = db.getCaregiver(caregiverId);
        if (caregiver == null) {
            mCaregiverCode = caregiverId;
            isSOC = false;
        } else {
            mCaregiverCode = caregiver.getCaregiverCode();
            isSOC = caregiver.isSOCMode();
        }
        patient = db.getPatient(patientId);
        // Without a patient record, LRI handling is off and the patient id as text is used as the
        // collection id.
        if (patient == null) {
            mPatientAdmissionID = Long.toString(patientId);
            isLRINeeded = false;
            lriNames = null;
        } else {
            mPatientAdmissionID = patient.getPatientAdmissionID();
            isLRINeeded = patient.isLRINeeded();
            if (isLRINeeded) {
                lriNames = patient.getLRIList();
            } else {
                lriNames = null;
            }
        }
        tvPatientName = (TextView) findViewById(R.id.tvPatientName);
        tbDays= (TableLayout) findViewById(R.id.tbDays);
        tbQuestions= (TableLayout) findViewById(R.id.tbQuestions);
        ivCaregiverSignature = (ImageView) findViewById(R.id.ivCaregiverSignature);
        ivPatientSignature = (ImageView) findViewById(R.id.ivPatientSignature);
        ivPatientPhoto = (ImageView) findViewById(R.id.ivPatientPhoto);
        ivCaregiverPhoto = (ImageView) findViewById(R.id.ivCaregiverPhoto);
        btnBack= (ImageButton) findViewById(R.id.btnBack);
        btnSave= (Button) findViewById(R.id.btnSave);
        tvChangePatientPhoto = (TextView) findViewById(R.id.tvChangePatientPhoto);
        tvChangeCaregiverPhoto = (TextView) findViewById(R.id.tvChangeCaregiverPhoto);
        CardView cvDutyCode = null;
        // The confirm card first collects the included unconfirmed visits. It reports when none
        // are included or when duty codes are incomplete; for the listed offices it also requires
        // at least one selected duty code per visit. Only then does it open
        // DutyCodeConfirmActivity.
        if (needDC) {
            cvDutyCode = (CardView) findViewById(R.id.cvDutyCodeConfirm);
            tvDutyCodeConfirm = (TextView) findViewById(R.id.tvDutyCodeConfirm);
            cvDutyCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Boolean dc_rows_ok = false;
                    ArrayList<DCIncludedVisitInfo> visitIDS = new ArrayList<>();
                    dc_rows_ok = dutyCodesDispositioned(visitIDS);
                    // An empty list is checked before dc_rows_ok because dutyCodesDispositioned
                    // also returns false when there are no rows.
                    if (visitIDS.size() == 0) {
                        // no dc info needed if 0 rows
                        mUtils.showMessageDlg(R.string.no_entries_checked_title, R.string.no_entries_checked_msg);
                    } else if (!dc_rows_ok) {
                        mUtils.showMessageDlg(R.string.dc_not_all_selected_title, R.string.dc_not_all_selected_msg_no_required);
                    } else {
                        if (MyApplication.getOfficeID().equals("7211") || MyApplication.getOfficeID().equals("10465") || MyApplication.getOfficeID().equals("12970") || MyApplication.getOfficeID().equals("13366")) {
                            boolean allrequired = true;
                            for (DCIncludedVisitInfo dcInfo: visitIDS) {
                                if (dcInfo.selectedDCCount == 0) {
                                    allrequired = false;
                                    break;
                                }
                            }
                            if (!allrequired) {
                                mUtils.showMessageDlg(R.string.error_title, R.string.must_select_dc_msg);
                                return;
                            }
                        }
                        Intent i = new Intent(mActivity, DutyCodeConfirmActivity.class);
                        i.putParcelableArrayListExtra("dc_visit_id_array", visitIDS);
                        startActivityForResult(i, DUTY_CODE_CONFIRM_INTENT);
                    }
                }
            });
        }
        tvPatientName.setText(String.format(getResources().getString(R.string.patient_label_and_name), patient != null ? patient.getFullName() : getResources().getString(R.string.data_error_title)));
        inflater = LayoutInflater.from(this);
        // Must run before the question rows below, since it sets isLiveIn and rowsEnabled, which
        // decide whether those rows exist.
        fillWeekdayTable();
        if (isLiveIn && rowsEnabled > 0) {
            tbQuestions= (TableLayout) findViewById(R.id.tbQuestions);
            if (oneVisit) {
                hoursOver13 = new NumberPickerTableRow(this, inflater, tbQuestions, 0, 11);
                hoursOver13.setQuestionLabel(R.string.hour_over_13_label);
                hoursOver13.setQuestionStatement(R.string.hours_over_13_statement);
                requiredBreaks = new YesNoTableRow(this, inflater, tbQuestions, R.string.required_break_yes, R.string.required_break_no);
                requiredBreaks.setQuestionLabel(R.string.days_without_break_label);
                requiredBreaks.setQuestionStatement(R.string.required_break_statement);
                onCall = new YesNoTableRow(this, inflater, tbQuestions, R.string.required_on_call_no, R.string.required_on_call_yes);
                onCall.setQuestionLabel(R.string.required_on_call_label);
                onCall.setQuestionStatement(R.string.required_on_call_statement);
            } else {
                daysOver13Hours = new QuestionTableRow(this, inflater, tbQuestions);
                daysOver13Hours.setQuestionLabel(R.string.hour_13_label);
                daysOver13Hours.setQuestionStatement(R.string.hour_13_statement);
                // Each week question starts at button 0, the only answer liveinAnswersOk accepts;
                // any change also clears the captures.
                daysOver13Hours.setSelectedButton(0);
                daysOver13Hours.setOnSwitchChangeListener(mQuestionButtonListener);
                daysWithoutBreak = new QuestionTableRow(this, inflater, tbQuestions);
                daysWithoutBreak.setQuestionLabel(R.string.days_without_break_label);
                daysWithoutBreak.setQuestionStatement(R.string.days_without_break_statement);
                daysWithoutBreak.setSelectedButton(0);
                daysWithoutBreak.setOnSwitchChangeListener(mQuestionButtonListener);
                daysOnCall = new QuestionTableRow(this, inflater, tbQuestions);
                daysOnCall.setQuestionLabel(R.string.days_on_call_label);
                daysOnCall.setQuestionStatement(R.string.days_on_call_statement);
                daysOnCall.setSelectedButton(0);
                daysOnCall.setOnSwitchChangeListener(mQuestionButtonListener);
            }
        }

        TextView patSigLabel = (TextView) findViewById(R.id.tvPatientSignatureLabel);
        TextView cgSigLabel = (TextView) findViewById(R.id.tvCaregiverSignatureLabel);
        TextView accuracyStatement = (TextView) findViewById(R.id.tvAccuracyStatement);

        // The accuracy statement text depends on the office id; an LRI patient overrides it
        // further down.
        if (MyApplication.getOfficeID().equals("1018")) {

            accuracyStatement.setText(mActivity.getResources().getString(R.string.accuracy_confirmation_statement_ny));

        } else if (MyApplication.getOfficeID().equals("6668")) {

            accuracyStatement.setText(mActivity.getResources().getString(R.string.accuracy_confirmation_statement_pa));

        }else {

            accuracyStatement.setText(mActivity.getResources().getString(R.string.accuracy_confirmation_statement));

        }

        // View-only mode: signatures, the accuracy text and the duty-code card are hidden, and
        // Save becomes Close. Close goes to confirmCancel, which finishes at once because
        // rowsEnabled is 0.
        if (rowsEnabled == 0) {
            patSigLabel.setVisibility(View.GONE);
            ivPatientSignature.setVisibility(View.GONE);
            cgSigLabel.setVisibility(View.GONE);
            ivCaregiverSignature.setVisibility(View.GONE);
            TextView accuracyLabel = (TextView) findViewById(R.id.tvAccuracyLabel);
            accuracyLabel.setVisibility(View.GONE);
            accuracyStatement.setVisibility(View.GONE);
            if (cvDutyCode != null) {
                cvDutyCode.setVisibility(View.GONE);
                cvDutyCode.setOnClickListener(null);
            }
            btnSave.setText(R.string.btn_close);
            btnSave.setOnClickListener(backButtonOnClick);
        } else {
            patSigLabel.setOnClickListener(signatureListener);
            cgSigLabel.setOnClickListener(signatureListener);
            ivCaregiverSignature.setOnClickListener(signatureListener);
            ivPatientSignature.setOnClickListener(signatureListener);
            btnSave.setOnClickListener(saveButtonOnClick);
            if( isLRINeeded) {

                accuracyStatement.setText(R.string.accuracy_confirmation_statement_nv);
                if (patSigLabel != null) {
                    patSigLabel.setText(R.string.pcr_lri_signature_label);
                }

                if (patient != null && patient.isLRINeeded()) {

                    CardView cvLRIAffirmation = (CardView) findViewById(R.id.cvLRIAffirm);
                    if (cvLRIAffirmation != null) {
                        cvLRIAffirmation.setVisibility(View.VISIBLE);
                    }

                }
            }
        }
        // Starts with no captures, except that a stored caregiver signature is picked up. This
        // must follow the visibility setup, because checkCgSignatureFile uses the file only when
        // the caregiver signature view is visible.
        patientSignature = null;
        patientPhoto = null;
        caregiverSignature = checkCgSignatureFile();
        caregiverPhoto = null;
        // Photos are collected only in week mode with enabled rows; one-visit and view-only modes
        // hide both photo cards.
        if (oneVisit || rowsEnabled == 0) {
            TextView patPhotoLabel = (TextView) findViewById(R.id.tvPatientPhotoLabel);
            TextView cgPhotoLabel = (TextView) findViewById(R.id.tvCaregiverPhotoLabel);
            CardView patPhotoCard = (CardView) findViewById(R.id.cvPatientPhoto);
            CardView cgPhotoCard = (CardView) findViewById(R.id.cvCaregiverPhoto);
            patPhotoLabel.setVisibility(View.GONE);
            cgPhotoLabel.setVisibility(View.GONE);
            patPhotoCard.setVisibility(View.GONE);
            cgPhotoCard.setVisibility(View.GONE);
        } else {
            tvChangePatientPhoto.setOnClickListener(changePhotoButtonOnClick);
            tvChangeCaregiverPhoto.setOnClickListener(changePhotoButtonOnClick);
            ivPatientPhoto.setOnClickListener(changePhotoButtonOnClick);
            ivCaregiverPhoto.setOnClickListener(changePhotoButtonOnClick);
            long currentCaregiverTime = Calendar.getInstance().getTimeInMillis();
            // A login photo taken 7 minutes ago (420,000 ≤ 600,000 ms) becomes the caregiver
            // photo; one taken 11 minutes ago does not. Its timestamp is set to now, so the
            // five-minute capture window starts here.
            if (MyApplication.getLoginPhotoPath() != null &&
                    (currentCaregiverTime - MyApplication.getLoginPhotoTime()) <= MAX_AGE_OF_LOGIN_PHOTO) {
                caregiverPhoto = MyApplication.getLoginPhotoPath();
                setPhoto(caregiverPhoto, ivCaregiverPhoto);
                caregiverPhotoTimestamp = SystemClock.elapsedRealtime();
            }
        }
        btnBack.setOnClickListener(backButtonOnClick);
        // Read after the rows are built; from here on, taps on signatures and photos show the
        // warning first while this is true.
        showSigPicWarning = MyApplication.showSignaturePhotoWarning();
        if (hasHighlightedFields && MyApplication.showHighlightFieldMsg()) {
            DontShowAgainDialog highlightFieldDialog = new DontShowAgainDialog(mActivity);
            highlightFieldDialog.setTitle(R.string.dialog_sigpic_title);
            highlightFieldDialog.setMessage(R.string.fill_in_highlight_fields);
            highlightFieldDialog.setOnDialogCloseListener(highlightFieldListener);
            highlightFieldDialog.show();
        }
        // With manual confirmation blocked, the user is told why: everything is locked when no row
        // is enabled, or only the clock-out visit can be submitted when the week has several
        // visits.
        if (MyApplication.BlockManualConfirm) {
            if (!allConfirmed) {
                if (rowsEnabled == 0) {
                    mUtils.showMessageDlg(R.string.manual_confirm_blocked_title, R.string.block_manual_confirm_all);
                } else if (visitList != null && visitList.size() > 1) {
                    mUtils.showMessageDlg(R.string.manual_confirm_blocked_title, R.string.block_manual_confirm_submit);
                }
            }
        }
        mErrorMsg = null;
    }

    /**
     * Returns the stored signature file for this caregiver (and shows it) when it exists and the
     * caregiver signature is visible, otherwise null.
     */
    private String checkCgSignatureFile() {
        String path = null;
        // The signature is looked up per caregiver, so another caregiver's stored signature is
        // never shown.
        File file = new File(mActivity.getApplicationContext().getFilesDir(), CAREGIVER_SIGNATURE_FILENAME + "_" + caregiverId + ".png");
        if (file.exists() && ivCaregiverSignature.getVisibility() == View.VISIBLE) {
            path = file.getAbsolutePath();
            setSignature(path, ivCaregiverSignature);
        }
        return path;
    }

    /**
     * Resets the flags and the counter that createTableRow raises for each row; an empty week
     * leaves allConfirmed true and rowsEnabled 0, which makes the screen view-only.
     */
    private void fillWeekdayTable() {
        isLiveIn = false;
        hasHighlightedFields = false;
        rowsEnabled = 0;
        if (oneVisit) {
            if (visit != null) {
                createTableRow(tbDays, visit);
            }
            allConfirmed = false;
        } else {
            allConfirmed = true;
            for (int i = 0; i < visitList.size(); i++) {
                VisitRecord vr = visitList.get(i);
                if (!vr.isConfirmed()) {
                    allConfirmed = false;
                }
                createTableRow(tbDays, vr);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        saveInstanceData(outState);
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle outState) {
        // Always call the superclass so it can restore the view hierarchy
        super.onRestoreInstanceState(outState);
        restoreInstanceData(outState);
    }

    /**
     * Saves only unconfirmed rows, since confirmed rows are rebuilt read-only from the database.
     * Live-in answers are saved only when their rows exist; one-visit yes/no answers are stored as
     * 1 or 0.
     */
    private void saveInstanceData(Bundle b) {
        ArrayList<SavedVisitInfo> visitInfo = new ArrayList<>();
        for (int i = 0; i < tbDays.getChildCount(); i++) {
            View view = tbDays.getChildAt(i);
            Long vid = (Long)view.getTag();
            VisitRecord vr;
            if (!oneVisit) {
                vr = null;
                for (int j = 0; j < visitList.size(); j++) {
                    if (visitList.get(j).getId() == vid) {
                        vr = visitList.get(j);
                        break;
                    }
                }
            } else {
                vr = visit;
            }
            if (vr == null || vr.isConfirmed()) {
                continue;
            }
            ToggleButton tb = (ToggleButton) view.findViewById(R.id.tbIncludeInSheet);
            SavedVisitInfo savedVisitInfo = new SavedVisitInfo();
            savedVisitInfo.visitId = vid;
            savedVisitInfo.included = tb.isChecked();
            DateTimeTextView startDate = (DateTimeTextView)view.findViewById(R.id.tvStartTime);
            DateTimeTextView endDate = (DateTimeTextView)view.findViewById(R.id.tvEndTime);
            savedVisitInfo.startDate = startDate.getDateTime().getTimeInMillis();
            savedVisitInfo.endDate = endDate.getDateTime().getTimeInMillis();
            savedVisitInfo.startHighlighted = startDate.isHighlighted();
            savedVisitInfo.endHighlighted = endDate.isHighlighted();
            visitInfo.add(savedVisitInfo);
        }
        b.putSerializable(INSTANCE_VISIT_INFO, visitInfo);
        if (isLiveIn && rowsEnabled > 0) {
            if (oneVisit) {
                b.putInt(INSTANCE_Q_13HOURS, hoursOver13.getValue());
                b.putInt(INSTANCE_Q_BREAKS, requiredBreaks.positiveChoiceSelected() ? 1 : 0);
                b.putInt(INSTANCE_Q_ON_CALL, onCall.positiveChoiceSelected() ? 1 : 0);
            } else {
                b.putInt(INSTANCE_Q_13HOURS, daysOver13Hours.getSelectedButton());
                b.putInt(INSTANCE_Q_BREAKS, daysWithoutBreak.getSelectedButton());
                b.putInt(INSTANCE_Q_ON_CALL, daysOnCall.getSelectedButton());
            }
        }
        b.putString(INSTANCE_CG_SIGNATURE, caregiverSignature);
        b.putString(INSTANCE_CG_PHOTO, caregiverPhoto);
        b.putString(INSTANCE_PAT_SIGNATURE, patientSignature);
        b.putString(INSTANCE_PAT_PHOTO, patientPhoto);
        b.putLong(INSTANCE_CG_PHOTO_TS, caregiverPhotoTimestamp);
        b.putLong(INSTANCE_CG_SIG_TS, caregiverSignatureTimestamp);
        b.putLong(INSTANCE_PAT_PHOTO_TS, patientPhotoTimestamp);
        b.putLong(INSTANCE_PAT_SIG_TS, patientSignatureTimestamp);
        b.putString(INSTANCE_FILE_PATH, mImageFilePath);
        b.putBoolean(INSTANCE_IS_SOC, isSOC);
        b.putString(INSTANCE_ERROR_MSG, mErrorMsg);
    }

    /**
     * Runs after onCreate has rebuilt the rows from the database, and overwrites each saved row's
     * inclusion, times and highlights by matching visit ids. Rows missing from the saved list keep
     * their rebuilt values.
     */
    private void restoreInstanceData(Bundle b) {
        ArrayList<SavedVisitInfo> visitInfo = (ArrayList<SavedVisitInfo>) b.getSerializable(INSTANCE_VISIT_INFO);
        if (visitInfo != null) {
            for (int i = 0; i < visitInfo.size(); i++) {
                for (int j = 0; j < tbDays.getChildCount(); j++) {
                    View view = tbDays.getChildAt(j);
                    Long vid = (Long)view.getTag();
                    SavedVisitInfo info = visitInfo.get(i);
                    if (info.visitId != vid.longValue()) {
                        continue;
                    }
                    ToggleButton tb = (ToggleButton) view.findViewById(R.id.tbIncludeInSheet);
                    tb.setChecked(info.included);
                    DateTimeTextView startDate = (DateTimeTextView)view.findViewById(R.id.tvStartTime);
                    DateTimeTextView endDate = (DateTimeTextView)view.findViewById(R.id.tvEndTime);
                    startDate.setDateTime(info.startDate);
                    startDate.setHighlight(info.startHighlighted);
                    endDate.setDateTime(info.endDate);
                    endDate.setHighlight(info.endHighlighted);
                    break;
                }
            }
        }
        if (isLiveIn && rowsEnabled > 0) {
            if (oneVisit) {
                hoursOver13.setValue(b.getInt(INSTANCE_Q_13HOURS, 0));
                requiredBreaks.setSelectedChoice(b.getInt(INSTANCE_Q_BREAKS, 0) > 0);
                onCall.setSelectedChoice(b.getInt(INSTANCE_Q_ON_CALL, 0) > 0);
            } else {
                daysOver13Hours.setSelectedButton(b.getInt(INSTANCE_Q_13HOURS, 0));
                daysWithoutBreak.setSelectedButton(b.getInt(INSTANCE_Q_BREAKS, 0));
                daysOnCall.setSelectedButton(b.getInt(INSTANCE_Q_ON_CALL, 0));
            }
        }
        caregiverPhotoTimestamp = b.getLong(INSTANCE_CG_PHOTO_TS, 0);
        caregiverSignatureTimestamp = b.getLong(INSTANCE_CG_SIG_TS, 0);
        patientPhotoTimestamp = b.getLong(INSTANCE_PAT_PHOTO_TS, 0);
        patientSignatureTimestamp = b.getLong(INSTANCE_PAT_SIG_TS, 0);
        caregiverSignature = b.getString(INSTANCE_CG_SIGNATURE);
        caregiverPhoto = b.getString(INSTANCE_CG_PHOTO);
        patientSignature = b.getString(INSTANCE_PAT_SIGNATURE);
        patientPhoto = b.getString(INSTANCE_PAT_PHOTO);
        // Capture images are shown again only when there are enabled rows, and photos only in week
        // mode, matching which views onCreate left visible.
        if (rowsEnabled > 0) {
            setSignature(caregiverSignature, ivCaregiverSignature);
            setSignature(patientSignature, ivPatientSignature);
            if (!oneVisit) {
                setPhoto(caregiverPhoto, ivCaregiverPhoto);
                setPhoto(patientPhoto, ivPatientPhoto);
            }
        }
        mImageFilePath = b.getString(INSTANCE_FILE_PATH);
        isSOC = b.getBoolean(INSTANCE_IS_SOC, false);
        mErrorMsg = b.getString(INSTANCE_ERROR_MSG);
    }

    /**
     * Collects the ids of checked rows whose visit is unconfirmed or no longer in the database;
     * these go with face-check commands to identify the affected visits.
     */
    private List<Long> getSelectedVisitIDS() {
        List<Long> rval = new ArrayList<>();
        for (int i = 0; i < tbDays.getChildCount(); i++) {
            View view = tbDays.getChildAt(i);
            Long vid = (Long) view.getTag();
            VisitRecord vr = db.getVisitRecord(vid);
            if (vr == null || !vr.isConfirmed()) {
                ToggleButton tb = (ToggleButton) view.findViewById(R.id.tbIncludeInSheet);
                if (tb.isChecked()) {
                    rval.add(vid);
                }
            }
        }
        return rval;
    }

    private boolean dutyCodesDispositioned(List<DCIncludedVisitInfo> visitIDS) {
        /**
         * Adds every included, unconfirmed visit to visitIDS and returns true only if there is
         * at least one and every one of them has its duty codes completed
         */
        boolean rval = true;
        for (int i = 0; i < tbDays.getChildCount(); i++) {
            View view = tbDays.getChildAt(i);
            Long vid = (Long)view.getTag();
            VisitRecord vr;
            if (!oneVisit) {
                vr = null;
                for (int j = 0; j < visitList.size(); j++) {
                    if (visitList.get(j).getId() == vid) {
                        vr = visitList.get(j);
                        break;
                    }
                }
            } else {
                vr = visit;
            }
            if (vr == null) {
                continue;
            }
            ToggleButton tb = (ToggleButton) view.findViewById(R.id.tbIncludeInSheet);
            if (tb.isChecked() && !vr.isConfirmed()) {
                DCIncludedVisitInfo visitInfo = new DCIncludedVisitInfo();
                visitInfo.visitID = vr.getId();
                DateTimeTextView startDate = (DateTimeTextView)view.findViewById(R.id.tvStartTime);
                DateTimeTextView endDate = (DateTimeTextView)view.findViewById(R.id.tvEndTime);
                visitInfo.visitStart = startDate.getDateTime().getTimeInMillis();
                visitInfo.visitEnd = endDate.getDateTime().getTimeInMillis();
                // Stored per visit so that the confirm card can require at least one selected duty
                // code for the listed offices.
                visitInfo.selectedDCCount = db.getSelectedDCCountForVisit(visitInfo.visitID);
                visitIDS.add(visitInfo);
                Boolean dcComplete;
                TextView tvDCEntry = (TextView) view.findViewById(R.id.tvDutyCodeEntry);
                // The tag is set to false by createTableRow and to true when DUTY_CODE_INTENT
                // returns OK for that row.
                dcComplete = (Boolean) tvDCEntry.getTag(R.id.duty_code_complete_tag);
                if (dcComplete == false) {
                    rval = false;
                    // Stops at the first incomplete row, so later rows are not added; the caller
                    // then shows the incomplete message.
                    break;
                }
            }
        }
        if (visitIDS.size() == 0) {
            rval = false;
        }
        return rval;
    }

    /**
     * Copies the screen into the in-memory visit records. Every row gets its included flag, but
     * times only for included unconfirmed visits. These records are the ones later placed on the
     * timesheet record.
     */
    private void saveData() {
        for (int i = 0; i < tbDays.getChildCount(); i++) {
            View view = tbDays.getChildAt(i);
            Long vid = (Long)view.getTag();
            VisitRecord vr;
            if (!oneVisit) {
                vr = null;
                for (int j = 0; j < visitList.size(); j++) {
                    if (visitList.get(j).getId() == vid) {
                        vr = visitList.get(j);
                        break;
                    }
                }
            } else {
                vr = visit;
            }
            if (vr == null) {
                continue;
            }
            ToggleButton tb = (ToggleButton) view.findViewById(R.id.tbIncludeInSheet);
            vr.setIncluded(tb.isChecked());
            if (tb.isChecked() && !vr.isConfirmed()) {
                DateTimeTextView startDate = (DateTimeTextView)view.findViewById(R.id.tvStartTime);
                DateTimeTextView endDate = (DateTimeTextView)view.findViewById(R.id.tvEndTime);
                long start = startDate.getDateTime().getTimeInMillis();
                long end = endDate.getDateTime().getTimeInMillis();
                vr.setVisitStartTime(start);
                vr.setVisitEndTime(end);
            }
        }
    }

    /**
     * Falls back to the blank signature image when the path is null or the file is gone.
     */
    private void setSignature(String filePath, ImageView image) {
        Bitmap bmSig;
        if (filePath != null) {
            File file = new File(filePath);
            if (file.exists()) {
                bmSig = BitmapFactory.decodeFile(filePath);
                image.setImageBitmap(bmSig);
            } else {
                image.setImageResource(R.drawable.signature);
            }
        } else {
            image.setImageResource(R.drawable.signature);
        }
    }

    private void setPhoto(String photoPath, ImageView image) {
        if (photoPath != null) {
            File file = new File(photoPath);
            if (file.exists()) {
                // Clearing first makes a new photo at the same path reload, because ImageView
                // ignores setImageURI with an unchanged URI.
                image.setImageDrawable(null);
                image.setImageURI(Uri.fromFile(file));
            } else {
                image.setImageResource(R.drawable.unknown_photo);
            }
        } else {
            image.setImageResource(R.drawable.unknown_photo);
        }
    }

    private void appendToMsg(StringBuilder sb, int person, int type) {
        Resources res = getResources();
        // Adds one indented line per expired capture, such as "   --Patient Signature", under the
        // timeout heading.
        sb.append("   --" + res.getString(person) + " " + res.getString(type) + "\n");
    }

    /**
     * Called right after each new capture. Any other capture older than five minutes is dropped: a
     * patient signature at 0 and a caregiver photo at 6 minutes gives an age of 360,000 > 300,000,
     * so the signature is cleared. A timestamp of 0 means no capture and is skipped.
     */
    private boolean outOfWindow() {
        boolean outOfWindow = false;
        long now = SystemClock.elapsedRealtime();
        StringBuilder sb;
        Resources res = getResources();
        sb = new StringBuilder(res.getString(R.string.sigpic_timeout_msg));
        if (patientSignatureTimestamp > 0 &&  (now - patientSignatureTimestamp) > MAX_TIME_BETWEEN_CAPTURE_IN_MS) {
            patientSignatureTimestamp = 0;
            patientSignature = null;
            setSignature(patientSignature, ivPatientSignature);
            appendToMsg(sb, R.string.patient, R.string.signature);
            outOfWindow = true;
        }
        if (patientPhotoTimestamp > 0 &&  (now - patientPhotoTimestamp) > MAX_TIME_BETWEEN_CAPTURE_IN_MS) {
            patientPhotoTimestamp = 0;
            patientPhoto = null;
            setPhoto(patientPhoto, ivPatientPhoto);
            appendToMsg(sb, R.string.patient, R.string.photo);
            outOfWindow = true;
        }
        if (caregiverSignatureTimestamp > 0 &&  (now - caregiverSignatureTimestamp) > MAX_TIME_BETWEEN_CAPTURE_IN_MS) {
            caregiverSignatureTimestamp = 0;
            // An expired caregiver signature falls back to the stored signature file, if any,
            // rather than to null.
            caregiverSignature = checkCgSignatureFile();
            setSignature(caregiverSignature, ivCaregiverSignature);
            appendToMsg(sb, R.string.caregiver, R.string.signature);
            outOfWindow = true;
        }
        if (caregiverPhotoTimestamp > 0 &&  (now - caregiverPhotoTimestamp) > MAX_TIME_BETWEEN_CAPTURE_IN_MS) {
            caregiverPhotoTimestamp = 0;
            caregiverPhoto = null;
            setPhoto(caregiverPhoto, ivCaregiverPhoto);
            appendToMsg(sb, R.string.caregiver, R.string.photo);
            outOfWindow = true;
        }
        if (outOfWindow) {
            final MaterialAlertDialogBuilder msgDlg = new MaterialAlertDialogBuilder(this, R.style.DialogTheme);
            msgDlg.setTitle(R.string.sigpic_timeout_title);
            msgDlg.setMessage(sb.toString());
            msgDlg.setCancelable(false);
            msgDlg.setPositiveButton(R.string.btn_ok, null);
            // The timeout dialog is posted 300 ms later instead of being shown at once.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    msgDlg.show();
                }
            }, 300);
        }
        return outOfWindow;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case GET_SIGNATURE_INTENT:
                if (resultCode == RESULT_OK) {
                    boolean isPatient = data.getBooleanExtra("patient_flag_key", false);
                    String filePath = data.getStringExtra("image_path_key");
                    if (isPatient) {
                        // The timestamp is set before outOfWindow runs, so the new capture has age
                        // 0 and only older ones can expire.
                        patientSignatureTimestamp = SystemClock.elapsedRealtime();
                        setSignature(filePath, ivPatientSignature);
                        patientSignature = filePath;
                        outOfWindow();
                    } else {
                        caregiverSignatureTimestamp = SystemClock.elapsedRealtime();
                        setSignature(filePath, ivCaregiverSignature);
                        caregiverSignature = filePath;
                        outOfWindow();
                    }
                }
                break;

            case GET_CAREGIVER_PHOTO_INTENT:
            case GET_PATIENT_PHOTO_INTENT:
                if (resultCode == RESULT_OK) {
                    String limitedPhotoPath = null;
                    // If no path was recorded, the capture path is rebuilt from the same file name
                    // startCamera would use.
                    if (mImageFilePath == null) {
                        String filename;
                        if (requestCode == GET_CAREGIVER_PHOTO_INTENT) {
                            filename = "caregiver_photo";
                        } else {
                            filename = "patient_photo";
                        }
                        mImageFilePath = mUtils.getOutputMediaFileName(filename, false, true);
                    }
                    // With an external camera, a duplicate copy is removed and the photo is shrunk
                    // into a "small_" file, which is used only if the resize succeeded.
                    if (!MyApplication.useInternalCamera()) {
                        CameraUtils.deleteDupPicture(mActivity, mImageFilePath);
                        String filename;
                        if (requestCode == GET_CAREGIVER_PHOTO_INTENT) {
                            filename = "small_caregiver_photo";
                        } else {
                            filename = "small_patient_photo";
                        }
                        limitedPhotoPath = mUtils.getOutputMediaFileName(filename, false, true);
                        CameraUtils.deletePhotoFile(limitedPhotoPath);
                        boolean resized = CameraUtils.resizePhoto(mImageFilePath, limitedPhotoPath);
                        if (resized) {
                            mImageFilePath = limitedPhotoPath;
                        }
                    }
                    if (requestCode == GET_PATIENT_PHOTO_INTENT) {
                        setPhoto(mImageFilePath, ivPatientPhoto);
                        patientPhoto = mImageFilePath;
                        patientPhotoTimestamp = SystemClock.elapsedRealtime();
                        outOfWindow();
                    } else {
                        setPhoto(mImageFilePath, ivCaregiverPhoto);
                        caregiverPhoto = mImageFilePath;
                        caregiverPhotoTimestamp = SystemClock.elapsedRealtime();
                        outOfWindow();
                    }
                } else if (data != null){
                    int resID = data.getIntExtra("error_res_id", 0);
                    if (resID != 0) {
                        mUtils.showMessageDlg(R.string.picture_file_error_title, resID);
                    }
                }
                break;

            case VIEW_PDF_INTENT:
                // Submission starts only when the viewer returns OK and a record exists; mErrorMsg
                // is cleared so that only this attempt's result is reported.
                if (resultCode == RESULT_OK && timesheetRecord != null) {
                    mErrorMsg = null;
                    SubmitTimesheetTask submitTimesheetTask = new SubmitTimesheetTask(mActivity, mPriorWeek);
                    submitTimesheetTask.setOnSubmitCompleteListener(mActivity);
                    submitTimesheetTask.execute(timesheetRecord);
                }
                break;

            case FACE_VERIFY_INTENT:
                if (resultCode == RESULT_OK) {
                    String limitedPhotoPath = null;
                    if (!MyApplication.useInternalCamera()) {
                        CameraUtils.deleteDupPicture(mActivity, mImageFilePath);
                        limitedPhotoPath = mUtils.getOutputMediaFileName("face_verify_photo_small", false, true);
                        CameraUtils.deletePhotoFile(limitedPhotoPath);
                        boolean resized = CameraUtils.resizePhoto(mImageFilePath, limitedPhotoPath);
                        if (resized) {
                            mImageFilePath = limitedPhotoPath;
                        }
                    }
                    // The clock-out capture is checked as the patient's face with event type
                    // "ClockOut"; verifyComplete then finishes the save.
                    VerifyFaceCmd cmd = new VerifyFaceCmd();
                    cmd.faceType = 0;
                    cmd.photoFilePath = mImageFilePath;
                    cmd.collectionID = mPatientAdmissionID;
                    cmd.visits = getSelectedVisitIDS();
                    cmd.personID = patientId;
                    cmd.eventType = "ClockOut";
                    VerifyFaceTask verifyFaceTask = new VerifyFaceTask(mActivity, true);
                    verifyFaceTask.setVerifyFaceCompleteInterface(verifyComplete);
                    verifyFaceTask.setVerifyFaceTimerInterface(verifyTimer);
                    verifyFaceTask.execute(cmd);
                } else {
                    // A cancelled capture forgets the path, so no stale file is used as the
                    // patient photo.
                    mImageFilePath = null;
                    if (data != null){
                        int resID = data.getIntExtra("error_res_id", 0);
                        if (resID != 0) {
                            mUtils.showMessageDlg(R.string.picture_file_error_title, resID);
                        }
                    }
                }
                break;

            case PATIENT_CLOCK_OUT_FACE_CHECK_PROMPT_INTENT:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        // The prompt can ask not to be shown again; the stored flag is its
                        // inverse.
                        boolean doNotShow = data.getBooleanExtra("do_not_show", false);
                        MyApplication.setShowPatientFaceCheckTimesheetFlag(!doNotShow);
                    }
                    startCamera("face_verify_photo", FACE_VERIFY_INTENT, false);
                } else if (data != null) {
                    if (data.getBooleanExtra("show_policy", false)) {
                        showPrivacyPolicy();
                    }
                }
                break;

            case PATIENT_TIMESHEET_FACE_CHECK_PROMPT_INTENT:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        boolean doNotShow = data.getBooleanExtra("do_not_show", false);
                        MyApplication.setShowPatientFaceCheckTimesheetFlag(!doNotShow);
                    }
                    // Starts the camera saved by changePhoto, since this prompt only delays that
                    // launch.
                    startCamera(startCameraFileName, startCameraIndent, false);
                } else if (data != null) {
                    if (data.getBooleanExtra("show_policy", false)) {
                        showPrivacyPolicy();
                    }
                }
                break;

            case CAREGIVER_TIMESHEET_FACE_CHECK_PROMPT_INTENT:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        boolean doNotShow = data.getBooleanExtra("do_not_show", false);
                        MyApplication.setShowCaregiverFaceCheckTimesheetFlag(!doNotShow);
                    }
                    startCamera(startCameraFileName, startCameraIndent, true);
                } else if (data != null) {
                    if (data.getBooleanExtra("show_policy", false)) {
                        showPrivacyPolicy();
                    }
                }
                break;

            case DUTY_CODE_INTENT:
                // Defaults to treating duty codes as changed when the result carries no data.
                boolean dcDataChanged = true;
                if (resultCode == RESULT_OK && data != null) {
                    long vid = data.getLongExtra("dc_visit_id", -1);
                    for (int i = 0; i < tbDays.getChildCount(); i++) {
                        View view = tbDays.getChildAt(i);
                        // The row tag is unboxed directly, so each row must carry a visit id.
                        long rowVisitId = (long)view.getTag();
                        if (rowVisitId == vid) {
                            TextView tvDCEntry = (TextView) view.findViewById(R.id.tvDutyCodeEntry);
                            tvDCEntry.setText(R.string.duty_code_done_title);
                            tvDCEntry.setTextColor(getResources().getColor(R.color.visit_green));
                            tvDCEntry.setTag(R.id.duty_code_complete_tag, true);
                            break;
                        }
                    }
                }
                if (data != null) {
                    dcDataChanged = data.getBooleanExtra("dc_data_changed", true);
                }
                // Changed duty codes invalidate the earlier confirmation and the patient
                // signature, which was taken for the old codes.
                if( dcDataChanged ) {
                    dutyCodesConfirmed = false;
                    tvDutyCodeConfirm.setText(R.string.dc_tap_to_confirm);
                    tvDutyCodeConfirm.setTextColor(getResources().getColor(R.color.text_blue));
                    patientSignature = null;
                    setSignature(patientSignature, ivPatientSignature);
                }
                break;

            case DUTY_CODE_CONFIRM_INTENT:
                if (resultCode == RESULT_OK) {
                    dutyCodesConfirmed = true;
                    tvDutyCodeConfirm.setText(R.string.dc_are_confirmed);
                    tvDutyCodeConfirm.setTextColor(getResources().getColor(R.color.visit_green));
                }
                break;

            case SURVEY_INTENT:
                // Whatever the survey returns, the timesheet finishes and reports its result.
                returnToCaller();
                break;

            default:
                break;
        }

    }

    private void showPrivacyPolicy() {
        String url = getResources().getString(R.string.privacy_policy_url);
        Intent intent = new Intent(mActivity, WebViewActivity.class);
        intent.putExtra("the_url", url);
        intent.putExtra("title_res_id", R.string.webview_title_privacy_policy);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {

        confirmCancel();
    }

    /**
     * Zero enabled rows means nothing can be lost, so it finishes without asking; otherwise the
     * user must confirm, and only Yes returns RESULT_CANCELED.
     */
    private void confirmCancel() {
        if (rowsEnabled == 0) {
            /**
             * zero enabled rows means the timesheet is view only, so there is no need to
             * confirm the cancellation
             */
            finish();
        } else {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this, R.style.DialogTheme);
            builder.setTitle(R.string.timesheet_cancel_confirm_title);
            builder.setMessage(R.string.timesheet_cancel_confirm_msg);
            builder.setPositiveButton(R.string.btnYes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
            builder.setNegativeButton(R.string.btnNo, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    /**
                     * do nothing for a no response
                     */
                }
            });
            builder.show();
        }
    }

    /**
     * Stops at the first result that fails a check set to 2: a completed spoof check that did not
     * pass, a completed recognition that did not pass, or a recognition error mentioning a
     * collection id. Any other outcome lets the submission continue.
     */
    private VerifyFaceTask.VerifyFaceCompleteInterface verifyComplete = new VerifyFaceTask.VerifyFaceCompleteInterface() {
        @Override
        public void onVerifyFaceComplete(List<VerifyFaceResult> results) {
            for (VerifyFaceResult aResult : results) {
                String faceTypeName;
                if (aResult.faceType == 0) {
                    faceTypeName = getResources().getString(R.string.patient) + " ";
                } else {
                    faceTypeName = getResources().getString(R.string.caregiver) + " ";
                }
                String errorMsg;
                if ( aResult.spoofResult.APISuccess == 1 && !aResult.spoofResult.checkPassed && MyApplication.FaceSpoofCheck == 2) {
                    errorMsg = faceTypeName + getResources().getString(R.string.ts_face_verify_fail);
                    mUtils.showMessageDlg(R.string.face_verify_error_title, errorMsg);
                    return;
                } else if( aResult.recognitionResult.APISuccess == 1 && !aResult.recognitionResult.checkPassed && MyApplication.FaceReqCheck == 2) {
                    errorMsg = faceTypeName + getResources().getString(R.string.ts_face_verify_fail);
                    mUtils.showMessageDlg(R.string.face_verify_error_title, errorMsg);
                    return;
                } else if (aResult.recognitionResult.APISuccess == 0 && aResult.recognitionResult.errorString != null &&
                           aResult.recognitionResult.errorString.toLowerCase().contains("collection id") &&
                           MyApplication.FaceReqCheck == 2) {
                    errorMsg = faceTypeName + getResources().getString(R.string.face_check_network_failure);
                    errorMsg += aResult.recognitionResult.errorString;
                    mUtils.showMessageDlg(R.string.face_verify_error_title, errorMsg);
                    return;
                }
            }
            // Same save, location and PDF sequence as the in-range one-visit path.
            saveData();
            addLocationInfo(mCurrentLocation);
            generateAndShowPDF(mCurrentLocation);
        }
    };

    private VerifyFaceTask.VerifyFaceTimerInterface verifyTimer = new VerifyFaceTask.VerifyFaceTimerInterface() {
        @Override
        public void onStartTimer(final int timeMsec) {
            // If the timer fires before onStopTimer removes it, every network call is killed.
            handler.postDelayed(timeoutHandler, timeMsec);
        }

        @Override
        public void onStopTimer() {
            handler.removeCallbacks(timeoutHandler);
        }
    };

    private Runnable timeoutHandler = new Runnable() {
        @Override
        public void run() {
            MyApplication.killAllNetCalls();
        }
    };

    /**
     * Drops the patient captures; the caregiver signature reverts to the stored file or null. The
     * caregiver photo survives only if it is a login photo still within ten minutes of being
     * taken.
     */
    private void clearSignaturesAndPhotos() {
        patientSignature = null;
        patientPhoto = null;
        caregiverSignature = checkCgSignatureFile();
        setSignature(patientSignature, ivPatientSignature);
        setSignature(caregiverSignature, ivCaregiverSignature);
        setPhoto(patientPhoto, ivPatientPhoto);
        if (caregiverPhoto != null) {
            if ((caregiverPhoto.contains("login_verify_photo") ||
                    caregiverPhoto.contains("login_photo_small")) &&
                    ((Calendar.getInstance().getTimeInMillis() - MyApplication.getLoginPhotoTime()) <= MAX_AGE_OF_LOGIN_PHOTO)) {
                // keep a recent login photo
            } else {
                caregiverPhoto = null;
                setPhoto(caregiverPhoto, ivCaregiverPhoto);
            }
        }
    }

    /**
     * Including a row lets the start time be edited only when no actual start is recorded, and the
     * end time only when the visit is unconfirmed. Duty-code entry follows the toggle, and
     * duty-code confirmation is reset.
     */
    private CompoundButton.OnCheckedChangeListener mToggleButtonListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            clearSignaturesAndPhotos();
            View rowView = (View) compoundButton.getTag();
            Long visitId = (Long)rowView.getTag();
            VisitRecord visit = db.getVisitRecord(visitId);
            DateTimeTextView startDate = (DateTimeTextView) rowView.findViewById(R.id.tvStartTime);
            DateTimeTextView endDate = (DateTimeTextView) rowView.findViewById(R.id.tvEndTime);
            boolean startReadOnly = !b || visit.getVisitStartTime() > 0;
            startDate.setReadOnly(startReadOnly);
            boolean endReadOnly = !b || visit.isConfirmed();
            endDate.setReadOnly(endReadOnly);
            if (needDC) {
                TextView dcEntry = (TextView) rowView.findViewById(R.id.tvDutyCodeEntry);
                if (b) {
                    dcEntry.setOnClickListener(dutyCodeListener);
            } else {
                    dcEntry.setOnClickListener(null);
                }
                dutyCodesConfirmed = false;
                tvDutyCodeConfirm.setText(R.string.dc_tap_to_confirm);
            }
        }
    };

    private QuestionTableRow.OnButtonChangeListener mQuestionButtonListener = new QuestionTableRow.OnButtonChangeListener() {
        @Override
        public void onButtonChanged(int newValue) {
            // Any change to a live-in answer invalidates the signatures and photos.
            clearSignaturesAndPhotos();
        }
    };

    private View.OnClickListener dutyCodeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(mActivity, DutyCodeListActivity.class);
            // The entry view's tag is its visit id, set in createTableRow for unconfirmed visits
            // only.
            long vid = (long) view.getTag();
            intent.putExtra("dc_visit_id",vid);
            intent.putExtra("dc_patient_id", patientId);
            // For the listed offices the visit's service code is also passed to the duty-code
            // list.
            if( MyApplication.getOfficeID().equals("10465") || MyApplication.getOfficeID().equals("12970") || MyApplication.getOfficeID().equals("13366")) {
                //we need to find Service Code for matching visit
                VisitRecord sVisit = db.getVisitRecord((Long) view.getTag());
                if (sVisit != null) {
                    intent.putExtra("dc_service_code", sVisit.getServiceCodeID());
                }
            }
            startActivityForResult(intent, DUTY_CODE_INTENT);
        }
    };

    /**
     * Builds one row per visit and sets its editability, highlights, total time and duty-code
     * entry. It also raises isLiveIn, hasHighlightedFields and rowsEnabled, which onCreate reads
     * after the table is filled.
     */
    private void createTableRow(TableLayout tbDays, final VisitRecord vr) {
        SimpleDateFormat df = new SimpleDateFormat("EEEE MMM dd, yyyy", Locale.US);
        View rowView;
        if (needDC) {
            rowView = inflater.inflate(R.layout.timesheet_day_table_row_dc, tbDays, false);
        } else {
            rowView = inflater.inflate(R.layout.timesheet_day_table_row, tbDays, false);
        }
        TextView dayOfWeek = rowView.findViewById(R.id.tvWeekDayLabel);
        DateTimeTextView startDate = rowView.findViewById(R.id.tvStartTime);
        DateTimeTextView endDate = rowView.findViewById(R.id.tvEndTime);
        ToggleButton enable = rowView.findViewById(R.id.tbIncludeInSheet);
        enable.setTag(rowView);
        startDate.setTimeChooser();
        startDate.setIs24Hour(false);
        Calendar checkTime = Calendar.getInstance();
        // The start shows the actual start when one is recorded, otherwise the scheduled start.
        if (vr.getVisitStartTime() > 0) {
            checkTime.setTimeInMillis(vr.getVisitStartTime());
        } else {
            checkTime.setTimeInMillis(vr.getScheduleStartTime());
        }
        startDate.setDateTime(checkTime);
        // Uses the toggle's state from the layout; the mode-specific branches below then override
        // read-only and highlight as needed.
        boolean startReadOnly = !enable.isChecked() || vr.getVisitStartTime() > 0;
        startDate.setReadOnly(startReadOnly);
        startDate.setHighlight(!startReadOnly);
        startDate.setClearHighlightOnChange(true);
        startDate.setDialogTitleId(R.string.set_start_time_title);
        startDate.setOnDateTimeChangeListener(mDateTimeListener);
        startDate.setTag(rowView);

        endDate.setDateTimeChooser();
        endDate.setIs24Hour(false);
        checkTime = Calendar.getInstance();
        // The opening visit ends at clockOutTime when it was given; a visit already clocked out
        // ends at its actual end; anything else ends at its scheduled end.
        if (vr.getId() == visitId) {
            if (clockOutTime > 0) {
                checkTime.setTimeInMillis(clockOutTime);
            } else {
                checkTime.setTimeInMillis(vr.getScheduleEndTime());
            }
        } else if (vr.getVisitEndTime() > 0 && !vr.isClockedInNotOut()) {
            checkTime.setTimeInMillis(vr.getVisitEndTime());
        } else {
            checkTime.setTimeInMillis(vr.getScheduleEndTime());
        }
        endDate.setDateTime(checkTime);
        endDate.setDialogTitleId(R.string.set_end_date_time_title);
        endDate.setOnDateTimeChangeListener(mDateTimeListener);
        endDate.setTag(rowView);

        TextView dutyCodeEntry = null;

        if (needDC) {
            dutyCodeEntry = rowView.findViewById(R.id.tvDutyCodeEntry);
            // Confirmed visits hide the duty-code entry. Unconfirmed ones start red with the
            // completion tag false, which dutyCodesDispositioned reads.
            if (vr.isConfirmed()) {
                dutyCodeEntry.setVisibility(View.GONE);
            } else {
                dutyCodeEntry.setTag(vr.getId());
                dutyCodeEntry.setText(R.string.duty_code_req_title);
                dutyCodeEntry.setTextColor(getResources().getColor(R.color.visit_red));
                dutyCodeEntry.setTag(R.id.duty_code_complete_tag, false);
            }
        }

        // One visit is always included; its toggle is hidden and the start is editable only when
        // no actual start is recorded.
        if (oneVisit) {
            enable.setChecked(true);
            enable.setVisibility(View.GONE);

            startDate.setReadOnly(vr.getVisitStartTime() > 0);
            startDate.setHighlight(vr.getVisitStartTime() <= 0);
            endDate.setReadOnly(true);

            if (dutyCodeEntry != null) {
                dutyCodeEntry.setOnClickListener(dutyCodeListener);
            }
        } else {
            if (!vr.isConfirmed()) {

                // A visit still clocked in is included with its start fixed. The opening visit is
                // locked, while any other such visit needs its end time entered and can be
                // excluded.
                if (vr.isClockedInNotOut()) {
                    enable.setChecked(true);
                    startDate.setReadOnly(true);
                    if (vr.getId() == visitId) {
                        endDate.setReadOnly(true);
                        enable.setEnabled(false);
                        enable.setVisibility(View.GONE);
                    } else {
                        endDate.setHighlight(true);
                        endDate.setClearHighlightOnChange(true);
                        enable.setEnabled(true);
                        enable.setOnCheckedChangeListener(mToggleButtonListener);
                    }
                    if (dutyCodeEntry != null) {
                        dutyCodeEntry.setOnClickListener(dutyCodeListener);
                    }
                } else {
                    // A clocked-out opening visit is always included and its start must be
                    // entered. Other clocked-out visits start excluded, with both times
                    // highlighted until the row is included.
                    if (vr.getId() == visitId) {
                        enable.setChecked(true);
                        enable.setEnabled(false);
                        startDate.setReadOnly(false);
                        startDate.setHighlight(true);
                        startDate.setClearHighlightOnChange(true);
                        endDate.setReadOnly(true);
                        endDate.setHighlight(false);
                        if (dutyCodeEntry != null) {
                            dutyCodeEntry.setOnClickListener(dutyCodeListener);
                        }
                    } else {
                        enable.setChecked(false);
                        enable.setEnabled(true);
                        enable.setOnCheckedChangeListener(mToggleButtonListener);

                        startDate.setReadOnly(true);
                        startDate.setHighlight(true);
                        startDate.setClearHighlightOnChange(true);

                        endDate.setReadOnly(true);
                        endDate.setHighlight(true);
                        endDate.setClearHighlightOnChange(true);
                    }
                }

            } else {

                enable.setChecked(true);
                enable.setEnabled(false);
                /**
                 * a grey check marks an already confirmed visit
                 */
                enable.setBackgroundResource(R.drawable.white_with_grey_check);
                startDate.setReadOnly(true);
                endDate.setReadOnly(true);
                /**
                 * we don't do the dc stuff because it is already confirmed
                 */
            }
        }

        Calendar thisDay = Calendar.getInstance();
        thisDay.setTimeInMillis(vr.getScheduleStartTime());
        dayOfWeek.setText(df.format(thisDay.getTime()));
        rowView.setTag(vr.getId());
        tbDays.addView(rowView);

        // A scheduled length of at least 86,400,000 ms, such as 24 or 26 hours, makes the whole
        // timesheet live-in.
        if (SSSDateUtils.getDiffInMS(vr.getScheduleStartTime(), vr.getScheduleEndTime()) >= ONE_DAY_IN_MS) {
            isLiveIn = true;
        }

        TextView totalTime = rowView.findViewById(R.id.tvTotalTime);
        String prefix;
        // With both times filled, the total is the rounded actual length capped at the schedule,
        // in green; otherwise it is the scheduled length in red.
        if (!startDate.isHighlighted() && !endDate.isHighlighted()) {
            prefix = getResources().getString(R.string.total_confirmed_time) + " ";
            long diff = SSSDateUtils.getDiffInMS(vr.getScheduleStartTime(), vr.getScheduleEndTime());
            long rounded = SSSDateUtils.getRoundedDiffInMS(vr.getVisitStartTime(), checkTime.getTimeInMillis());
            if (rounded > diff) {
                totalTime.setText(prefix + SSSDateUtils.getDiffAsString(diff));
            } else {
                totalTime.setText(prefix + SSSDateUtils.getDiffAsString(rounded));
            }
            totalTime.setTextColor(getResources().getColor(R.color.visit_green));
        } else {
            prefix = getResources().getString(R.string.total_scheduled_time) + " ";
            totalTime.setText(prefix + SSSDateUtils.getDiffAsString(SSSDateUtils.getDiffInMS(vr.getScheduleStartTime(), vr.getScheduleEndTime())));
            totalTime.setTextColor(getResources().getColor(R.color.visit_red));
        }

        // In week mode with manual confirmation blocked, every row except a clocked-in opening
        // visit is excluded and locked, with no duty-code entry.
        if (MyApplication.BlockManualConfirm && !oneVisit) {
            if ((vr.getId() != visitId) || !vr.isClockedInNotOut()) {
                enable.setChecked(false);
                enable.setEnabled(false);
                startDate.setReadOnly(true);
                startDate.setHighlight(false);
                endDate.setReadOnly(true);
                endDate.setHighlight(false);
                if (dutyCodeEntry != null) {
                    dutyCodeEntry.setOnClickListener(null);
                }
            }
        }

        // remember highlighted fields so the user is told to fill them in
        if (startDate.isHighlighted() || endDate.isHighlighted()) {
            hasHighlightedFields = true;
        }

        // A row counts as enabled when its toggle can be changed, when it is the opening visit, or
        // when it is included with a hidden toggle. A fully confirmed week without the opening
        // visit therefore counts 0.
        if (enable.isEnabled() ||
            (vr.getId() == visitId) ||
            enable.isChecked() && enable.getVisibility() != View.VISIBLE
           ) {
            rowsEnabled +=1;
        }
    }

    /**
     * Stops at the first included row with a highlighted time and shows one message; excluded rows
     * are ignored.
     */
    private boolean
    noHighlightedVisits() {
        boolean fail = false;

        // a checked row must not have any highlighted field
        for (int i = 0; !fail && i < tbDays.getChildCount(); i++) {
            View view = tbDays.getChildAt(i);
            ToggleButton checkbox = (ToggleButton) view.findViewById(R.id.tbIncludeInSheet);
            if (checkbox.isChecked()) {
                DateTimeTextView startDate = (DateTimeTextView) view.findViewById(R.id.tvStartTime);
                DateTimeTextView endDate = (DateTimeTextView) view.findViewById(R.id.tvEndTime);
                if (startDate.isHighlighted() || endDate.isHighlighted()) {
                    fail = true;
                    mUtils.showMessageDlg(R.string.time_entry_error_title, R.string.fill_in_highlighted_fields);
                }
            }
        }
        return !fail;
    }

    /**
     * For each included row, rejects a start after the end, a length of two minutes or less
     * (unless SOC), and a length over 25 hours. Example: 9:00 to 9:02 is 120,000 ms and is
     * rejected; exactly 25 hours is allowed.
     */
    private boolean visitTimesAreValid() {
        boolean valid = true;
        DateFormatSymbols symbols = DateFormatSymbols.getInstance();
        String[] weekdayNames = symbols.getWeekdays();
        Resources res = getResources();
        for (int i = 0; valid && i < tbDays.getChildCount(); i++) {
            View view = tbDays.getChildAt(i);
            ToggleButton tb = (ToggleButton) view.findViewById(R.id.tbIncludeInSheet);
            if (!tb.isChecked()) {
                continue;
            }
            DateTimeTextView startDate = (DateTimeTextView) view.findViewById(R.id.tvStartTime);
            DateTimeTextView endDate = (DateTimeTextView) view.findViewById(R.id.tvEndTime);
            long interval = SSSDateUtils.getDiffInMS(startDate.getDateTime(), endDate.getDateTime());
            if (startDate.getDateTime().after(endDate.getDateTime())) {
                valid = false;
                String title = res.getString(R.string.start_before_end_title);
                String message = String.format(res.getString(R.string.start_before_end_msg),
                        weekdayNames[startDate.getDateTime().get(Calendar.DAY_OF_WEEK)]);
                mUtils.showMessageDlg(title, message);
            } else if (!isSOC && interval <= TWO_MIN_IN_MS) {
                valid = false;
                String title = res.getString(R.string.too_soon_error_title);
                String message = String.format(res.getString(R.string.too_soon_error_msg),
                        weekdayNames[startDate.getDateTime().get(Calendar.DAY_OF_WEEK)]);
                mUtils.showMessageDlg(title, message);
            } else if (interval > TWENTY_FIVE_HOURS_IN_MS) {
                valid = false;
                String title = res.getString(R.string.time_entry_error_title);
                String message = String.format(res.getString(R.string.time_entry_error_msg),
                        weekdayNames[startDate.getDateTime().get(Calendar.DAY_OF_WEEK)]);
                mUtils.showMessageDlg(title, message);
            }
        }
        return valid;
    }

    private void returnToCaller() {
        Intent intent = new Intent();
        // Always returns RESULT_OK; the caller tells success from failure by timesheet_success,
        // and the message is added only on failure.
        intent.putExtra("timesheet_success", mErrorMsg == null);
        if (mErrorMsg != null) {
            intent.putExtra("timesheet_error_msg", mErrorMsg);
        }
        mActivity.setResult(RESULT_OK, intent);
        mActivity.finish();
    }

    @Override
    public void onSubmitComplete(String errorMsg) {
        mErrorMsg = errorMsg;
        // Skips the survey when the activity is already finishing, so no dialog or screen opens on
        // a closing activity.
        if (mActivity != null && !mActivity.isFinishing()) {
            checkForSurvey();
        }
    }

    /**
     * Caregivers in SOC mode skip the clock-out survey
     */
    private void checkForSurvey() {
        PersonRecord caregiver = db.getCaregiver(caregiverId);
        if (caregiver != null && caregiver.isSOCMode()) {
            returnToCaller();
        } else {
            showPD(R.string.retrieve_survey_question);
            GetSurveyQuestionTask task = new GetSurveyQuestionTask();
            task.setGetQuestionCompleteInterface(surveyListener );
            // Asks for clock-out survey questions for this caregiver and patient; the result
            // arrives at surveyListener.
            task.execute(caregiverId, patientId, -1L, SurveyQuestionRequest.CLOCKOUT_LONG);
        }
    }

    private GetSurveyQuestionTask.GetQuestionCompleteInterface surveyListener
            = new GetSurveyQuestionTask.GetQuestionCompleteInterface() {
        @Override
        public void onGetQuestionComplete(String error, ArrayList<SurveyQuestion> questions) {
            // The progress dialog is dismissed quietly; an exception here does not stop the result
            // handling.
            try {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
            } catch (Exception e) {

            }
            // An error is shown and the screen closes after the user taps OK; with questions the
            // survey runs first; with none it closes at once.
            if (error != null) {
                mUtils.showMessageDlg(R.string.error_title, error, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        returnToCaller();
                    }
                });
            } else if (questions != null && questions.size() > 0) {
                Intent i = new Intent(mActivity, SurveyActivity.class);
                Bundle b = new Bundle();
                b.putLong("caregiver_id_key", caregiverId);
                b.putLong("patient_id_key", patientId);
                b.putParcelableArrayList("questions_key", questions);
                b.putString("question_event_key", "clockout");
                i.putExtras(b);
                startActivityForResult(i, SURVEY_INTENT);
            } else {
                returnToCaller();
            }
        }
    };

    /**
     * Reuses one progress dialog for the activity; it is created only while the activity is not
     * finishing, and any failure to show it is ignored.
     */
    private void showPD(@StringRes int msg) {
        try {
            if (pd == null && mActivity != null && !mActivity.isFinishing()) {
                pd = new ProgressDialog(mActivity, R.style.DialogTheme);
            }
            pd.setMessage(getResources().getString(msg));
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.show();
        } catch (Exception e) {

        }
    }

}
