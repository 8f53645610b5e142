package com.calrevo.freedomcareplus.Activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;

import com.calrevo.freedomcareplus.R;
import com.calrevo.freedomcareplus.database.DailyNoteAnswer;
import com.calrevo.freedomcareplus.database.DailyNoteQuestion;
import com.calrevo.freedomcareplus.database.DatabaseHelper;
import com.calrevo.freedomcareplus.database.PersonRecord;
import com.calrevo.freedomcareplus.database.VisitRecord;
import com.calrevo.freedomcareplus.location.LocationSingleton;
import com.calrevo.freedomcareplus.location.LocationUtils;
import com.calrevo.freedomcareplus.reports.DailyNotesReport;
import com.calrevo.freedomcareplus.reports.DailyNotesReportData;
import com.calrevo.freedomcareplus.tasks.PostDailyNotesTask;
import com.calrevo.freedomcareplus.utils.SSSDateUtils;
import com.calrevo.freedomcareplus.utils.SSS_Utils;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.List;

/**
 * 
 * DailyNotesActivity.java
 *
 * This displays a series of questions to the caregiver for them to fill out.
 * Based on the answer, some questions may be skipped, and others asked instead.
 *
 */
public class DailyNotesActivity extends CommonAndroidxActivity {

    // Logcat tag
    @SuppressWarnings("unused")
    private static final String TAG = "DailyNotesActivity";
	// Instance state
	private static final String INSTANCE_Q_INDEX = "instance_q_index";
	private static final String INSTANCE_SUB_Q_INDEX = "instance_sub_q_index";
    private static final String INSTANCE_DISTANCE = "instance_distance";
    private static final String INSTANCE_LOCATION = "instance_location";
    private static final String INSTANCE_PDF_PATH = "instance_pdf_path";
    // Date formats
    @SuppressWarnings("FieldCanBeLocal")
    private static final String DATE_FORMAT = "MM/dd/yyyy";
    @SuppressWarnings("FieldCanBeLocal")
    private static final String DATE_TIME_FORMAT = "MM/dd/yyyy hh:mm a";
    // Intent extra keys
    public static final String CAREGIVER_ID_KEY = "dn_cg_id_key";
    public static final String PATIENT_ID_KEY = "dn_pat_id_key";
    public static final String VISIT_ID_KEY = "dn_visit_id_key";
    public static final String CG_PHOTO_KEY = "dn_cg_photo_key";
    public static final String PAT_PHOTO_KEY = "pat_photo_key";
    /**
     * Return codes of saveCurrentAnswer. Only SAVE_SUCCESSFUL lets the Next button advance.
     */
    private static final int SAVE_INVALID_ANSWER = 0;
    private static final int SAVE_SUCCESSFUL = 1;
    private static final int SAVE_EMPTY_TEXT = -1;

	// Class variables
    private Context mContext;
    private Location mCurrentLocation;
    /**
     * Distance in feet between the patient's stored position and the current fix, or -1 when no
     * fix was available. The launcher sends -1 to the post task as null.
     */
    private int mDistance;
    private PersonRecord patient;
    private Long visitID;
    private Long caregiverID;
    private Long patientID;
    private String cg_photo_path;
    private String pat_photo_path;
    private DatabaseHelper db;
    private DailyNoteQuestion activeQuestion;
    private DailyNoteAnswer mainAnswer;
    private DailyNoteAnswer mainAnswerExtraText;
    private List<DailyNoteQuestion> questions;
    private DailyNoteAnswer subAnswer;
    private DailyNoteAnswer subAnswerExtraText;
    private List<DailyNoteQuestion> subQuestions;
    /**
     * Starts at -1 so the first forward move lands on index 0.
     */
    private int questionIndex;
    /**
     * -1 while a main question is showing, and 0 or more while stepping through a main question's
     * sub-question list. saveCurrentAnswer uses this to decide whether the saved record is the
     * main or the sub answer.
     */
    private int subQuestionIndex;

    // UI elements
    private Button btnDNBack;
    private LinearLayout llComments;
    private EditText edtComments;
    private TextView tvQuestionText;
    private RadioGroup rgAnswer;
    private RadioButton rbYes;
    private RadioButton rbNo;
    private RadioButton rbUnsure;
    private TextView tvComments;
    private ProgressDialog pd;

    // Utilities
    private SSS_Utils mUtils;

    /**
     * Kept in the instance state so the post after the PDF screen still has the file if the
     * activity is recreated.
     */
    private String pdfPath;

    /**
     * Implementation of the LocationCallback interface
     */
    private LocationSingleton.LocationCallback locationCallback = new LocationSingleton.LocationCallback() {

        @Override
        public void onLocationAvailable(Location location) {
            // Reached when getUpdatedLocation in moveToNextQuestion returned null and the fix
            // arrives later.
            DailyNotesActivity.this.mCurrentLocation = location;
            continueAfterLocation();
        }
    };

    /**
     * The call back from the asynchronous call to save the daily notes
     */
    private final PostDailyNotesTask.PostDailyNotesCompleteInterface postCompleteInterface = new PostDailyNotesTask.PostDailyNotesCompleteInterface() {

        @Override
        public void onPostDailyNotesComplete(String errorMessage) {

            // Stop the progress dialog
            cancelProgressDialog();
            // Prepare the return intent
            Intent returnIntent = new Intent();
            if (errorMessage != null) {
                returnIntent.putExtra("timesheet_success", false);
                returnIntent.putExtra("timesheet_error_msg", errorMessage);
            } else {
                returnIntent.putExtra("timesheet_success", true);
            }
            // RESULT_OK is returned even when the post failed. The caller must read
            // "timesheet_success" to tell the outcome.
            setResult(RESULT_OK, returnIntent);
            finish();
        }

    };

    /**
     * Registered as a field initializer because result launchers must be registered before the
     * activity is started.
     */
    ActivityResultLauncher<Intent> showPDFLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        // Any other result from the PDF screen leaves this activity open without
                        // posting.
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            // -1 marks an unknown distance and is passed to the task as null.
                            Integer distance = mDistance < 0 ? null : mDistance;
                            PostDailyNotesTask task = new PostDailyNotesTask(mContext, mCurrentLocation, distance, pdfPath);
                            task.setPostDailyNotesCompleteInterface(postCompleteInterface);
                            // Prepare the progress dialog
                            pd.show();
                            // Submit the daily notes for the caregiver, patient and visit
                            Long[] caregiverInfo = new Long[3];
                            // The task reads the ids by position: caregiver, then patient, then
                            // visit.
                            caregiverInfo[0] = caregiverID;
                            caregiverInfo[1] = patientID;
                            caregiverInfo[2] = visitID;
                            task.execute(caregiverInfo);
                        }
                    });

    /**
     * Figure out if you need to display a sub-question or not
     *
     * @param question The question currently being asked
     * @param answer   The answer to the question currently being asked
     * @return true: Show the sub-question
     * false: skip the sub-question
     */
    private boolean showSubQ(DailyNoteQuestion question, DailyNoteAnswer answer) {
        boolean showSub = false;
        // showOpenOn holds the answer code (1 yes, 2 no, 3 unsure) that opens the branch. Any
        // other value never shows sub-questions.
        switch (question.showOpenOn) {
            case 1:
                // Show comments if a yes answer
                if (answer.answer == 1) showSub = true;
                break;
            case 2:
                // Show comments if a no answer
                if (answer.answer == 2) showSub = true;
                break;
            case 3:
                // Show comments if an unsure answer
                if (answer.answer == 3) showSub = true;
                break;
        }
        return showSub;
    }


    /**
     * Check to see if the current answer is OK and, if so, save it
     *
     * @return an int. 0: not a valid answer
     * 1: answer succesfully saved
     * -1: no comment entered
     */
    private int saveCurrentAnswer() {
        // Get the answer from the UI
        int answerInt = getAnswer(rgAnswer.getCheckedRadioButtonId());

        // If no answer then skip the rest of the function and alert the user
        if (answerInt == 0) return SAVE_INVALID_ANSWER;

        // Save the answer to the database
        DailyNoteAnswer answerRecord = new DailyNoteAnswer();
        if (activeQuestion != null) {
            answerRecord.id = activeQuestion.id;
        } else {
            // TODO: figure out if we need to set this as error if there is no active question
            answerRecord.id = 0L;

        }
        answerRecord.visitID = visitID;
        answerRecord.answer = answerInt;
        answerRecord.answerText = null;
        // The choice is written before the comment text is checked, so a SAVE_EMPTY_TEXT return
        // still leaves the radio choice stored.
        db.createOrUpdateDNA(answerRecord);

        // If the user answered the question in a way that calls for an text response, save it also
        String extraText = null;

        // If the answer to the question triggers a text entry, make sure it was entered
        if (answerRecord.answer.equals(activeQuestion.showOpenOn)) {
            // Empty input counts as no text.
            extraText = edtComments.getText().toString();
            if (extraText.length() == 0) {
                extraText = null;
            }
            // If the question triggered text but no text entered, return now with the appropriate code
            if (extraText == null) return SAVE_EMPTY_TEXT;

        }

        // Save the extra text in the appropriate format based on the type of question
        if (extraText != null) {
            DailyNoteAnswer extraTextRecord = new DailyNoteAnswer();
            // The comment text lives in its own record keyed by the answer id plus one. For an
            // answer id of 300, the text is stored under 301 with a null answer.
            extraTextRecord.id = answerRecord.id + 1;
            extraTextRecord.answer = null;
            extraTextRecord.visitID = answerRecord.visitID;
            extraTextRecord.answerText = extraText;
            db.createOrUpdateDNA(extraTextRecord);
        } else {
            // Otherwise, just make sure that there isn't an existing DNA record with this number
            db.deleteDNAWithIDs(answerRecord.id + 1, visitID);
        }

        // Store the answer as the main or sub answer
        if (subQuestionIndex < 0) {
            mainAnswer = answerRecord;
        } else {
            subAnswer = answerRecord;
        }

        return SAVE_SUCCESSFUL;
    }

    /**
     * Confirm the user wants to cancel
     */
    private void confirmCancel() {
        // Prepare the dialog box
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(mContext, R.style.DialogTheme);
        builder.setTitle(R.string.timesheet_cancel_confirm_title);
        builder.setMessage(R.string.confirm_exit_dn);
        builder.setPositiveButton(R.string.btnYes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Save the values before exiting.
                saveCurrentAnswer();
                // Return a cancelled result to the calling activity
                // TODO: figure out if we need to a flag here
                setResult(RESULT_CANCELED);
                // Exit
                finish();
            }
        });

        builder.setNegativeButton(R.string.btnNo, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User selected No, so just let them continue with the dialog
            }
        });

        // Show the dialog
        builder.show();

    }

    /**
     * Set up the activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // first set the resource ID's to tell the CommonAndroidxActivity what string to use
        classResourceID = R.string.daily_notes_class;
        screenNameID = R.string.daily_notes_name;

        // now call the superclass onCreate method
        super.onCreate(savedInstanceState);

        // And finally continue the specific onCreate method
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_daily_notes);

        mUtils = new SSS_Utils(this, this);

        mContext = DailyNotesActivity.this;

        // Retrieve the intent info
        final Bundle bundle = getIntent().getExtras();
        // Missing ids default to 0.
        caregiverID = bundle.getLong(CAREGIVER_ID_KEY, 0);
        patientID = bundle.getLong(PATIENT_ID_KEY, 0);
        visitID = bundle.getLong(VISIT_ID_KEY, 0);
        cg_photo_path = bundle.getString(CG_PHOTO_KEY);
        pat_photo_path = bundle.getString(PAT_PHOTO_KEY);

        // Initialize the question list
        db = new DatabaseHelper(this);
        patient = db.getPatient(patientID);
        this.questions = db.getAllDNQ();
        // -1 so moveToNextQuestion increments to the first question.
        this.questionIndex = -1;
        pdfPath = null;

        // Set up button listeners
        Button btnDNCancel = findViewById(R.id.btnDNCancel);
        btnDNCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Close the keyboard if it is open
                mUtils.hideKeyboard(edtComments);
                // Confirm the user wants to cancel, and cancel if they do
                confirmCancel();
            }

        });
        Button btnDNNext = findViewById(R.id.btnDNNext);
        btnDNNext.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Close the keyboard if it is open
                mUtils.hideKeyboard(edtComments);

                // Try to save current answer to the database and if successful move on to the next question
                int saveStatus = saveCurrentAnswer();
                // Only a successful save moves on. The other codes keep the user on the same
                // question and show a message.
                switch (saveStatus) {
                    case SAVE_EMPTY_TEXT:
                        // User answer is valid, but they didn't enter text
                        mUtils.showMessageDlg(R.string.input_error, R.string.must_enter_text);
                        break;
                    case SAVE_INVALID_ANSWER:
                        // User didn't select an answer
                        mUtils.showMessageDlg(R.string.input_error, R.string.must_select_rb);
                        break;
                    case SAVE_SUCCESSFUL:
                        // Answer has been successfully recorded. Move on.
                        moveToNextQuestion();
                        break;
                }
            }

        });

        btnDNBack = findViewById(R.id.btnDNBack);
        btnDNBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Close the keyboard if it is open
                mUtils.hideKeyboard(edtComments);
                // Save the current value and move back one stop
                saveCurrentAnswer();
                moveToPreviousQuestion();
            }

        });
        llComments = findViewById(R.id.llComments);
        tvComments = findViewById(R.id.tvComments);
        edtComments = findViewById(R.id.edtComments);
        tvQuestionText = findViewById(R.id.tvQuestionText);
        rgAnswer = findViewById(R.id.rgAnswer);
        rbYes = findViewById(R.id.rbYes);
        rbNo = findViewById(R.id.rbNo);
        rbUnsure = findViewById(R.id.rbUnsure);

        // Set the initial checked state to false and set up an on change listener
        rgAnswer.clearCheck();
        rgAnswer.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int answerInt = getAnswer(checkedId);
                // Shows the comment box as soon as the choice matches the branch-opening answer,
                // before Next is pressed.
                if (activeQuestion != null && answerInt == activeQuestion.showOpenOn) {
                    // Answering this question requires additional comments from the user.
                    llComments.setVisibility(LinearLayout.VISIBLE);
                } else {
                    llComments.setVisibility(LinearLayout.GONE);
                }
            }

        });

        // Prepare the progress dialog
        pd = new ProgressDialog(this, R.style.DialogTheme);
        // Not cancelable, so the user cannot leave while the report is built or the notes are
        // posted.
        pd.setCancelable(false);
        pd.setMessage(getResources().getString(R.string.saving_daily_notes));
        pd.setIndeterminate(true);

        // Set the sub questions to null and move to the first question
        this.subQuestions = null;
        // With an empty question list this goes straight to the location and report step, because
        // -1 >= size - 1.
        moveToNextQuestion();

    }

    /**
     * Check to see if you need to save anything in the bundle and then save it
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle bundle) {
        // Save current values if they exist
        bundle.putInt(INSTANCE_Q_INDEX, questionIndex);
        bundle.putInt(INSTANCE_SUB_Q_INDEX, subQuestionIndex);
        bundle.putInt(INSTANCE_DISTANCE, mDistance);
        bundle.putParcelable(INSTANCE_LOCATION, mCurrentLocation);
        bundle.putString(INSTANCE_PDF_PATH, pdfPath);

        super.onSaveInstanceState(bundle);
    }

    /**
     * Restore the saved instance state
     */
    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        // Retrieve saved index values for the main and sub-question
        questionIndex = bundle.getInt(INSTANCE_Q_INDEX, -1);
        subQuestionIndex = bundle.getInt(INSTANCE_SUB_Q_INDEX, -1);
        mDistance = bundle.getInt(INSTANCE_DISTANCE, -1);
        mCurrentLocation = bundle.getParcelable(INSTANCE_LOCATION);
        pdfPath = bundle.getString(INSTANCE_PDF_PATH);

        // The list of questions is not dynamic. Just get the current pointer based on the indices
        if (this.questions != null && this.questions.size() > 0 && questionIndex >= 0
                && questionIndex < this.questions.size()) {
            if (subQuestionIndex < 0) {
                // A main question was showing: load it and its saved answer again
                questionIndex--;
                getMainQuestion(true);
                showQuestion();
            } else if (this.questions.get(questionIndex).subQuestions == null
                    || subQuestionIndex >= this.questions.get(questionIndex).subQuestions.size()) {
                activeQuestion = this.questions.get(questionIndex);
            } else {
                activeQuestion = this.questions.get(questionIndex).subQuestions.get(subQuestionIndex);
            }
        }
    }


    private void continueAfterLocation() {

        // Delete any sub-question answers that have not been hit
        for (DailyNoteQuestion mainQuestion : questions) {
            if (mainQuestion.subQuestions != null) {
                DailyNoteAnswer answer = db.getDNAWithIDs(mainQuestion.id, visitID);
                if (answer != null && !answer.answer.equals(mainQuestion.showOpenOn)) {
                    for (DailyNoteQuestion subQuestion : mainQuestion.subQuestions) {
                        db.deleteDNAWithIDs(subQuestion.id, visitID);
                        db.deleteDNAWithIDs(subQuestion.id + 1, visitID);
                    }
                }
            }
        }

        // Get the PDF file name using visit start time
        VisitRecord visit = db.getVisitRecord(this.visitID);
        DailyNotesReportData reportData = new DailyNotesReportData();
        reportData.setCaregiverId(caregiverID);
        reportData.setPatientId(patientID);
        reportData.setVisitId(visitID);
        reportData.setCaregiverPhoto(cg_photo_path);
        reportData.setPatientPhoto(pat_photo_path);
        if (visit != null) {
            // The report day is the start of the visit's scheduled day, or of today when the visit
            // record is not found.
            reportData.setDay(SSSDateUtils.startOfDay(visit.getScheduleStartTime()).getTimeInMillis());
        } else {
            reportData.setDay(SSSDateUtils.startOfToday().getTimeInMillis());
        }

        if (mCurrentLocation != null) {
            reportData.setCurrentLocLat(mCurrentLocation.getLatitude());
            reportData.setCurrentLocLon(mCurrentLocation.getLongitude());
            // Distance is in feet, rounded to the nearest whole foot.
            if (patient != null) {
                mDistance = (int) Math.round(LocationUtils.calcDistanceInFeet(patient.getLatitude(), patient.getLongitude(), mCurrentLocation));
                reportData.setDistance(mDistance);
            } else {
                mDistance = -1;
            }
        } else {
            // -1 marks "no fix". The launcher turns it into a null distance.
            mDistance = -1;
        }

        DailyNotesReport report = new DailyNotesReport(mContext);
        try {
            report.generatePdfReport(reportData);
            pdfPath = report.getReportFile().getAbsolutePath();
            Intent intent = new Intent(mContext, ShowPDFActivity.class);
            intent.putExtra("pdf_file_path",
                    pdfPath);
            intent.putExtra("daily_pdf", true);

            // Turn off the processing dialog now that we no longer block users from moving around
            cancelProgressDialog();

            // Display the report on the screen for the user
            showPDFLauncher.launch(intent);
        } catch (Exception e) {
            // On failure the error is logged and the progress dialog closed. No PDF screen is
            // launched and nothing is posted.
            Log.e(TAG, "Exception generating the daily notes report: " + e.getMessage());
            cancelProgressDialog();
        }

    }

    /**
     * Retrieves the next/previous question to display to the user
     */
    private void getMainQuestion(boolean forward) {

        // Figure out the proper question index
        if (forward) {
            questionIndex++;
        } else {
            questionIndex--;
            // Going back from the first question stays on it.
            if (questionIndex < 0) questionIndex = 0;
        }

        activeQuestion = this.questions.get(questionIndex);
        // -1 marks that a main question is active.
        subQuestionIndex = -1;

        // A null result means this question has no saved answer for the visit yet.
        mainAnswer = db.getDNAWithIDs(activeQuestion.id, visitID);
        if (mainAnswer != null) {
            mainAnswerExtraText = db.getDNAWithIDs(activeQuestion.id + 1, visitID);
        }
        // Reset the sub-question values
        subAnswer = null;

    }

    /**
     * Retrieves the next/previous sub-question to display to the user
     */
    private void getSubQuestion(boolean forward) {
        // Figure out the proper subquestion index
        if (forward) {
            subQuestionIndex++;
        } else {
            subQuestionIndex--;
        }
        // Forward from -1 lands on 0. Backward from the list size lands on the last sub-question.
        activeQuestion = subQuestions.get(subQuestionIndex);
        subAnswer = db.getDNAWithIDs(activeQuestion.id, visitID);
        // Reset the main answer
        mainAnswer = null;
        if (subAnswer != null) {
            subAnswerExtraText = db.getDNAWithIDs(activeQuestion.id + 1, visitID);
        }
    }

    /**
     * Check to see if there are sub-questions for the current question and, if so, display the first one
     */
    private boolean subQuestionsNeeded(DailyNoteQuestion mainQuestion, DailyNoteAnswer ans) {
        // Null question then return false
        if (mainQuestion == null) return false;

        // A sub-question is showing
        if (mainQuestion.id % 100 > 0) {
            // Ids with a non-zero remainder modulo 100 are sub-questions: 300 is a main question
            // and 305 a sub-question. The branch continues while a later sub-question remains. At
            // the last one the branch is cleared, so the caller moves to the next main question.
            if (subQuestions != null) {
                if (subQuestionIndex < subQuestions.size() - 1) {
                    // User can keep going
                    return true;
                } else {
                    // User has reached the end
                    subQuestions = null;
                    subQuestionIndex = -1;
                }
            }
            // No more sub-questions, move on to the next main question
            return false;
        }

        // Without sub-questions or a saved answer there is no branch to enter.
        if (mainQuestion.subQuestions == null || ans == null) return false;

        boolean showSub = showSubQ(mainQuestion, ans);
        // User has moved on IN the question branch. Keep track of where they've been
        if (showSub) {
            subQuestions = mainQuestion.subQuestions;
            // -1 so getSubQuestion(true) starts at the first sub-question.
            subQuestionIndex = -1;
        }

        return showSub;

    }

    /**
     * Check to see if the current question has sub-questions and, if so, display the last one
     * sub-question
     */
    private boolean previousSubQuestionNeeded(DailyNoteQuestion mainQuestion, DailyNoteAnswer ans) {
        if (mainQuestion == null) return false;

        // Same rule as in subQuestionsNeeded: a non-zero remainder modulo 100 marks a
        // sub-question.
        if (mainQuestion.id % 100 > 0) {
            // User is currently on a sub-question
            if (subQuestions != null) {
                // From the first sub-question the branch is closed, and the caller steps back
                // through main questions instead.
                if (subQuestionIndex == 0) {
                    // User has moved from first to main question. Reset indexes and forward that to user
                    subQuestions = null;
                    subQuestionIndex = -1;
                    // the caller steps back one main question: land on this branch's own question
                    questionIndex++;
                } else {
                    // User can keep going
                    return true;
                }
            }
            return false;
        }

        // The main question is being asked. See if the previous question's sub-questions are needed
        if (questionIndex <= 0) return false;

        // From a main question, going back enters the previous main question's branch only if its
        // stored answer opened it.
        DailyNoteQuestion previousQuestion = questions.get(questionIndex - 1);
        DailyNoteAnswer previousAnswer = db.getDNAWithIDs(previousQuestion.id, visitID);
        boolean showSub = false;

        if (previousQuestion.subQuestions != null && previousAnswer != null) {
            showSub = showSubQ(previousQuestion, previousAnswer);
        }

        if (showSub) {
            // Move the sub-question pointer to the end
            subQuestions = previousQuestion.subQuestions;
            // Set to the list size so getSubQuestion(false) lands on the last sub-question.
            subQuestionIndex = previousQuestion.subQuestions.size();
            // the branch's own question is the current main question again
            questionIndex--;
        }

        return showSub;
    }

    private void cancelProgressDialog() {
        try {
            // Dismiss can throw once the window is gone, for example while the activity finishes.
            // Such failures are ignored.
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
        } catch (Exception e) {
            // Ignore failures dismissing the dialog
        }
    }


    /**
     * Display the next question
     */
    private void moveToNextQuestion() {
        // Enter or continue a sub-question branch first, even on the last main question
        if (activeQuestion != null && subQuestionsNeeded(activeQuestion, mainAnswer)) {
            getSubQuestion(true);
            showQuestion();
            return;
        }

        // If there are no more questions, get the location and generate the report
        if (questionIndex >= questions.size() - 1) {
            pd.setMessage(getResources().getString(R.string.dn_report_progress_msg));
            pd.show();
            // A location returned at once is used directly. Otherwise locationCallback continues
            // later, and the progress dialog stays up meanwhile.
            mCurrentLocation = LocationSingleton.getInstance().getUpdatedLocation(mContext, locationCallback, true);
            if (mCurrentLocation != null)
                continueAfterLocation();
            return;
        }

        getMainQuestion(true);

        showQuestion();
    }

    /**
     * Display the previous question
     */
    private void moveToPreviousQuestion() {

        // Find the previous question
        if (activeQuestion == null) {
            // Reset the index to -1 since it will be incremented in getMainQuestion
            questionIndex = -1;
            getMainQuestion(true);
        } else if (previousSubQuestionNeeded(activeQuestion, mainAnswer)) {
            getSubQuestion(false);
        } else {
            getMainQuestion(false);
        }

        showQuestion();

    }

    /**
     * Displays the active question
     */
    private void showQuestion() {

        // Looked up again here in case the lookup in onCreate returned null.
        if (patient == null) {
            // Retrieve the patient, which will be used to set the question text
            patient = db.getPatient(patientID);
        }

        // Replace the patient name placeholder in the question text if it exists
        String questionText = patient == null ? activeQuestion.mainText.replace("[patientname]", "your patient") : activeQuestion.mainText.replace("[patientname]", patient.getFullName());

        // "[patientname]" in the text is replaced with the patient's full name, or with "your
        // patient" when no patient record is found.
        tvQuestionText.setText(questionText);
        // Show the unsure button if it is a yes/no/unsure question
        if (activeQuestion.qType == 2) {
            // qType 2 is a yes/no/unsure question. Every other type hides Unsure.
            rbUnsure.setVisibility(View.VISIBLE);
        } else {
            rbUnsure.setVisibility(View.GONE);
        }

        // Show the appropriate response label if need be, otherwise, show the default
        if (activeQuestion.openTextLabel != null) {
            // Without a label, tvComments keeps whatever text it had before.
            tvComments.setText(activeQuestion.openTextLabel);
        }

        // Hide the text comment box until otherwise needed
        llComments.setVisibility(LinearLayout.GONE);

        // Grab the appropriate answer info to populate the screen (most likely blank)
        DailyNoteAnswer theAnswer;
        DailyNoteAnswer extraTextAnswer;
        if (subAnswer != null) {
            theAnswer = subAnswer;
            extraTextAnswer = subAnswerExtraText;
        } else if (mainAnswer != null) {
            theAnswer = mainAnswer;
            extraTextAnswer = mainAnswerExtraText;
        } else {
            theAnswer = null;
            extraTextAnswer = null;
        }

        // Set the screen values based on if there is a prior answer or not
        rgAnswer.clearCheck();
        // Cleared first so the previous question's choice and text do not carry over.
        edtComments.setText("");
        if (theAnswer != null) {
            switch (theAnswer.answer) {
                case 1:
                    // Checking a button also fires the change listener, which sets the comment box
                    // visibility. The check below sets it again from the saved answer.
                    rbYes.setChecked(true);
                    break;
                case 2:
                    rbNo.setChecked(true);
                    break;
                case 3:
                    rbUnsure.setChecked(true);
                    break;
            }
            // If there is saved extra text, display it
            if (extraTextAnswer != null && extraTextAnswer.answerText != null && extraTextAnswer.answerText.length() > 0) {
                edtComments.setText(extraTextAnswer.answerText);
            } else {
                edtComments.setText("");
            }
            // If the answer to this question was on openOn, then display the text box on the UI
            boolean showAnswerText = false;
            switch (activeQuestion.showOpenOn) {

                case 1:
                    // Show comments if a yes answer
                    if (theAnswer.answer == 1) showAnswerText = true;
                    break;
                case 2:
                    // Show comments if a no answer
                    if (theAnswer.answer == 2) showAnswerText = true;
                    break;
                case 3:
                    // Show comments if an unsure answer
                    if (theAnswer.answer == 3) showAnswerText = true;
                    break;
            }
            if (showAnswerText) llComments.setVisibility(LinearLayout.VISIBLE);
            else llComments.setVisibility(LinearLayout.GONE);
        } else {
            llComments.setVisibility(LinearLayout.GONE);
        }

        // Disable back button if on the first question
        if (questions != null && questions.size() > 0 && activeQuestion.id == questions.get(0).id) {
            // The first question is recognised by its id, and Back is hidden there.
            btnDNBack.setVisibility(View.GONE);
        } else btnDNBack.setVisibility(View.VISIBLE);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Get the current question's answer
     *
     * @param id the radio button checked
     * @return 1 for Yes, 2 for No, 3 for Unsure. 0 for error
     */
    private int getAnswer(int id) {
        // Any other id, including -1 when nothing is checked, gives 0.
        int answer = 0;
        if (id == R.id.rbYes) {
            answer = 1;
        } else if (id == R.id.rbUnsure) {
            answer = 3;
        } else if (id == R.id.rbNo) {
            answer = 2;
        }
        return answer;

    }

    /**
     * Disable the back button
     */
    @Override
    public void onBackPressed() {
    }

}
