/*
 * Walks a caregiver through a survey one question at a time, where each answer brings back the
 * next question. onCreate reads the caregiver id, the patient id, a list of questions and an event
 * string from the intent extras, then shows the first question. Continue checks the answer against
 * the current question type and builds a SurveyAnswer and a SurveyQuestionRequest for
 * nextquestionid. It posts both through PostSurveyAnswerTask. The task's callback either finishes
 * the activity on error or passes the returned question to showNextQuestion, which rebuilds the
 * answer table or, when endofsurvey is "1", shows a completion dialog and finishes.
 */
package com.calrevo.freedomcareplus.Activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.calrevo.freedomcareplus.R;
import com.calrevo.freedomcareplus.database.DatabaseHelper;
import com.calrevo.freedomcareplus.database.PersonRecord;
import com.calrevo.freedomcareplus.server.SurveyAnswer;
import com.calrevo.freedomcareplus.server.SurveyQuestion;
import com.calrevo.freedomcareplus.server.SurveyQuestionRequest;
import com.calrevo.freedomcareplus.tasks.PostSurveyAnswerTask;
import com.calrevo.freedomcareplus.utils.DateTimeTextView;
import com.calrevo.freedomcareplus.utils.SSS_Utils;
import com.calrevo.freedomcareplus.utils.ToggleButtonTableView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.text.SimpleDateFormat;
import java.util.List;

public class SurveyActivity extends CommonActivity
{

    /**
     * Intent extra keys the caller must supply. Both ids are read as longs that default to 0L.
     * QUESTIONS_KEY must hold a parcelable list with at least one element, since onCreate calls
     * get(0). QUESTION_EVENT_KEY is sent as DisplayOnEvent and compared with "RPM" when the survey
     * ends.
     */
    public static final String PATIENT_ID_KEY = "patient_id_key";
    public static final String CAREGIVER_ID_KEY = "caregiver_id_key";
    public static final String QUESTIONS_KEY = "questions_key";
    public static final String QUESTION_EVENT_KEY = "question_event_key";

    private static final String TAG = "SurveyActivity";
    /**
     * Keeps a second Skip tap from opening another confirm dialog. Every way out of that dialog
     * (yes, no, cancel) clears it again.
     */
    private boolean isDialogShowing = false;

    /**
     * Values of SurveyQuestion.answertype. Each one selects both the widget that showNextQuestion
     * builds and the check Continue runs. A type matching none of these builds no widget, and
     * Continue posts without assigning Answer.
     */
    private static final int SCALE_QUESTION = 0;
    private static final int RADIO_BUTTON_QUESTION = 1;
    private static final int CHECKBOX_QUESTION = 2;
    private static final int DATE_PICKER_QUESTION = 3;
    private static final int DATETIME_PICKER_QUESTION = 4;
    private static final int DATA_ENTER_QUESTION = 5;
    /**
     * Used both as the display format of DateTimeTextView and to format the submitted answer:
     * two-digit month and day, four-digit year, plus a 12-hour clock with an AM/PM marker for the
     * date-time form.
     */
    private static final String DATE_TIME_FORMAT = "MM/dd/yyyy hh:mm a";
    private static final String DATE_FORMAT = "MM/dd/yyyy";

    private SurveyQuestion mQuestion;
    private LayoutInflater inflater;
    private Context mContext;
    private TextView tvQuestionNumber;
    /**
     * pos counts questions shown so far and becomes 1 on the first question. numQuestions comes
     * from the first question only and drives the "x of y" title and when the contact section
     * appears.
     */
    private int pos, numQuestions;
    private TextView tvQuestionText;
    private Long patientID;
    private int hour, minute;
    private PersonRecord patient;
    private TableLayout tlAnswers;
    private ColorStateList colorStateList;
    private EditText edtComments;
    private Button btnSurveyContinue, btnContactYes, btnContactNo;
    private LinearLayout llCanContact;
    private List<SurveyQuestion> questions;
    private PostSurveyAnswerTask postTask;
    private ProgressDialog pd;
    /**
     * sliderChanged is reset whenever a scale question is built and set by the seek listener, so
     * Continue can refuse an untouched slider. canContact holds the contact yes/no choice and
     * returns to false after every successful post.
     */
    private boolean sliderChanged, canContact;
    private Long caregiverID;
    private String selectedAnswer;
    private SSS_Utils mUtils;
    private String eventString;
    /**
     * Rebuilt for each radio-style question. Continue reads it only when answertype is
     * RADIO_BUTTON_QUESTION.
     */
    private ToggleButtonTableView toggleButtonTableView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Assigned before super.onCreate, so they already hold these values while the superclass's
        // onCreate runs.
        classResourceID = R.string.survey_class;
        screenNameID = R.string.survey_name;
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_survey);

        mUtils = new SSS_Utils(SurveyActivity.this, this);
        mContext = this;
        Bundle args = getIntent().getExtras();
        // args is assumed non-null. Missing ids fall back to 0L, and that value is still sent to
        // the server as "0".
        caregiverID = args.getLong(CAREGIVER_ID_KEY, 0L);
        patientID = args.getLong(PATIENT_ID_KEY, 0L);
        questions = args.getParcelableArrayList(QUESTIONS_KEY);
        eventString = args.getString(QUESTION_EVENT_KEY);
        DatabaseHelper myhelper = new DatabaseHelper(this);

        // May be null here. showNextQuestion retries the lookup for each question and uses a
        // generic phrase while it stays null.
        patient = myhelper.getPatient(patientID);

        btnSurveyContinue = (Button) findViewById(R.id.btnSurveyContinue);
        // Builds and posts one answer. On any check failure it shows an input error and returns
        // before anything is sent or the progress dialog appears.
        btnSurveyContinue.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mUtils.hideKeyboard(edtComments);
                SurveyAnswer survey = new SurveyAnswer();
                survey.PatientId = Long.toString(patientID);
                survey.CaregiverId = Long.toString(caregiverID);
                survey.QuestionId = Integer.toString(mQuestion.thisquestionid);
                survey.Comment = edtComments.getText().toString();
                // Sent as the string "true" or "false". The contact buttons are visible only on
                // the last counted question, and the flag is reset after each post, so earlier
                // answers normally carry "false".
                if (canContact) survey.OKtocontact = "true";
                else survey.OKtocontact = "false";

                switch (mQuestion.answertype)
                {
                    case SCALE_QUESTION: // The user must respond!
                        if (!sliderChanged)
                        {
                            mUtils.showMessageDlg(R.string.input_error, R.string.must_select_slider);
                            return;
                        }
                        // A scale question puts exactly one row into tlAnswers, so child 0 holds
                        // the slider.
                        IndicatorSeekBar indicatorSeekbar = (IndicatorSeekBar)tlAnswers.getChildAt(0).findViewById(R.id.isbSlideAnswer);
                        survey.Answer = Integer.toString(indicatorSeekbar.getProgress());
                        break;

                    case RADIO_BUTTON_QUESTION:
                        // A negative position means no choice. The null-text check is a second
                        // guard before the button label becomes the answer.
                        int position = toggleButtonTableView.getSelectedChoice();
                        if (position < 0)
                        {
                            mUtils.showMessageDlg(R.string.input_error, R.string.must_select_rb);
                            return;
                        }
                        String selectedButtonText = toggleButtonTableView.getSelectedButtonText();
                        if (selectedButtonText == null)
                        {
                            mUtils.showMessageDlg(R.string.input_error, R.string.must_select_rb);
                            return;
                        }
                        survey.Answer = selectedButtonText;
                        break;

                    case CHECKBOX_QUESTION:
                        // Joins the labels of checked rows with "|" in row order. For example,
                        // rows A, B and C with A and C checked give "A|C". With nothing checked,
                        // result stays null and the user gets an error.
                        String result = null;
                        for (int ii = 0; ii < tlAnswers.getChildCount(); ii++)
                        {
                            View childView = tlAnswers.getChildAt(ii);
                            ToggleButton tb = (ToggleButton)childView.findViewById(R.id.tbAnswerSelect);
                            TextView qText = (TextView)childView.findViewById(R.id.tvAnswerText);

                            if (tb.isChecked())
                            {
                                if (result == null) result = qText.getText().toString();
                                else result = result + "|" + qText.getText().toString();
                            }
                        }
                        if (result == null)
                        {
                            Log.e(TAG, "Could not find ANY toggle buttons that are selected...");
                            mUtils.showMessageDlg(R.string.input_error, R.string.must_select_cb);
                            return;
                        }
                        survey.Answer = result;
                        break;

                    case DATE_PICKER_QUESTION:
                        // If the row or its DateTimeTextView is missing, an empty string is
                        // submitted without any error. Otherwise the user must have changed the
                        // value before Continue proceeds.
                        String dateString = "";
                        if (tlAnswers.getChildCount() > 0)
                        {
                            View dptv = tlAnswers.getChildAt(0);
                            final DateTimeTextView dtText = (DateTimeTextView) dptv.findViewById(R.id.tvDateTime);
                            if (dtText != null)
                            {
                                if (!dtText.dataHasChanged())
                                {
                                    mUtils.showMessageDlg(R.string.input_error, R.string.must_set_date_time);
                                    return;
                                }
                                // SimpleDateFormat built from a pattern alone uses the default
                                // locale and time zone, so the text follows device settings.
                                dateString = new SimpleDateFormat(DATE_FORMAT).format(dtText.getDateTime().getTime());
                            }
                        }
                        survey.Answer = dateString;
                        break;

                    case DATETIME_PICKER_QUESTION:
                        String dateTimeString = "";
                        if (tlAnswers.getChildCount() > 0)
                        {
                            View dtptv = tlAnswers.getChildAt(0);
                            final DateTimeTextView dtpText = (DateTimeTextView) dtptv.findViewById(R.id.tvDateTime);
                            if (dtpText != null)
                            {
                                if (!dtpText.dataHasChanged())
                                {
                                    mUtils.showMessageDlg(R.string.input_error, R.string.must_set_date_time);
                                    return;
                                }
                                dateTimeString = new SimpleDateFormat(DATE_TIME_FORMAT).format(dtpText.getDateTime().getTime());
                            }
                        }
                        survey.Answer = dateTimeString;
                        break;

                    case DATA_ENTER_QUESTION:
                        // Free-text questions take the comments box as the answer, so the comment
                        // and the answer end up identical, and an empty box blocks submission.
                        if ((survey.Comment == null) || (survey.Comment.length() <=0))
                        {
                            mUtils.showMessageDlg(R.string.input_error, R.string.enter_answer_in_comments);
                            return;
                        }
                        survey.Answer = survey.Comment;
                        break;
                }

                // Asks for the question after this one. The answer and this request travel
                // together in one task, and its callback delivers the resulting SurveyQuestion.
                SurveyQuestionRequest qr = new SurveyQuestionRequest();
                qr.CaregiverId = caregiverID.toString();
                qr.PatientId = patientID.toString();
                qr.QuestionId = mQuestion.nextquestionid.toString();
                qr.DisplayOnEvent = eventString;
                // pd was made non-cancelable, so it blocks further taps until the callback
                // dismisses it.
                pd.setMessage(getResources().getString(R.string.save_survey_answer));
                pd.show();

                // A new task is created for every submission and wired to the shared callback
                // before execute.
                postTask = new PostSurveyAnswerTask();
                postTask.setPostAnswerCompleteInterface(postAnswerCompleteInterface);
                postTask.execute(survey, qr);
            }
        });

        Button btnSurveySkip = (Button) findViewById(R.id.btnSurveySkip);
        // Asks for confirmation before leaving the survey. Yes finishes the activity without
        // posting anything for the current question.
        btnSurveySkip.setOnClickListener(v -> {
            if (isDialogShowing) return;
            isDialogShowing = true;
            // Disabling the button, together with the flag, stops repeated dialogs from fast taps.
            // Each dialog outcome re-enables it.
            btnSurveySkip.setEnabled(false);
            MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(mContext, R.style.DialogTheme);
            dialogBuilder.setTitle(R.string.are_you_sure_title);
            dialogBuilder.setMessage(R.string.confirm_skip_survey);
            dialogBuilder.setPositiveButton(R.string.btnYes, (dialog, which) -> {
                finish();
                dialog.dismiss();
                isDialogShowing = false;
                btnSurveySkip.setEnabled(true);
            });
            dialogBuilder.setNegativeButton(R.string.btnNo, (dialog, which) -> {
                dialog.dismiss();
                isDialogShowing = false;
                btnSurveySkip.setEnabled(true);
            });
            // Covers dismissal by back press or an outside touch, which fire neither button
            // listener.
            dialogBuilder.setOnCancelListener(dialog -> {
                isDialogShowing = false;
                btnSurveySkip.setEnabled(true);
            });
            dialogBuilder.show();
        });

        edtComments = (EditText) findViewById(R.id.edtComments);
        tvQuestionText = (TextView) findViewById(R.id.tvQuestionText);
        tlAnswers = (TableLayout) findViewById(R.id.tlAnswers);
        tvQuestionNumber = (TextView) findViewById(R.id.tvQuestionNumber);
        llCanContact = (LinearLayout) findViewById(R.id.llCanContact);
        btnContactYes = (Button) findViewById(R.id.btnContactYes);
        // Yes and No act as a two-state pair: each sets canContact and swaps the text colour and
        // background of both buttons.
        btnContactYes.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                canContact = true;
                btnContactYes.setTextColor(Color.WHITE);
                btnContactYes.setBackgroundResource(R.drawable.survey_button_selected);
                btnContactNo.setTextColor(Color.BLACK);
                btnContactNo.setBackgroundResource(R.drawable.survey_button_normal);
            }
        });
        btnContactNo = (Button) findViewById(R.id.btnContactNo);
        btnContactNo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                canContact = false;
                btnContactNo.setTextColor(Color.WHITE);
                btnContactNo.setBackgroundResource(R.drawable.survey_button_selected);
                btnContactYes.setTextColor(Color.BLACK);
                btnContactYes.setBackgroundResource(R.drawable.survey_button_normal);
            }
        });

        inflater = LayoutInflater.from(this);

        // Grey when disabled and black when enabled. Only createOneRBAnswer applies it, as the
        // radio button tint.
        colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_enabled}, // disabled
                        new int[]{android.R.attr.state_enabled} // enabled
                },
                new int[]{
                        Color.GRAY, // disabled
                        Color.BLACK // enabled
                }
        );
        // Created before the first question so Continue can always show it. Non-cancelable so the
        // user cannot dismiss it while a post is pending.
        pd = new ProgressDialog(this, R.style.DialogTheme);
        pd.setCancelable(false);
        pd.setMessage(getResources().getString(R.string.save_survey_answer));
        pd.setIndeterminate(true);
        pos = 0;
        // The total comes from the first question and is not refreshed from later questions.
        numQuestions = questions.get(0).numberOfQuestions;
        showNextQuestion(questions.get(0));
    }

    /**
     * Runs when a post finishes. It always dismisses the progress dialog first, then either
     * reports the error or advances to the returned question.
     */
    private PostSurveyAnswerTask.PostAnswerCompleteInterface postAnswerCompleteInterface = new PostSurveyAnswerTask.PostAnswerCompleteInterface()
    {
        @Override
        public void onPostAnswerComplete(String errorMsg, SurveyQuestion question)
        {
            if ((pd != null) && pd.isShowing())
            {
                pd.dismiss();
            }
            // After a failed post the survey cannot go on, so acknowledging the error finishes the
            // activity.
            if (errorMsg != null)
            {
                // Show error, then close the survey
                mUtils.showMessageDlg(R.string.error_title, errorMsg, new Dialog.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        finish();
                    }
                });
                return;
            }
            // Success!
            canContact = false;

            showNextQuestion(question);
        }
    };

    /**
     * Makes the given question current. If it marks the end, it shows a closing dialog whose
     * button finishes the activity; otherwise it advances the counter, fills in the text and
     * rebuilds the answer widgets for its type.
     */
    private void showNextQuestion(SurveyQuestion question)
    {
        mQuestion = question;
        if (mQuestion.endofsurvey.equals("1")) // This is the end of the survey!
        {
            String notMsg = getResources().getString(R.string.survey_complete_msg);
            // The server's notification message replaces the default completion text only when
            // displaynotification is positive and the message is non-null.
            if ((mQuestion.displaynotification != null) && (mQuestion.displaynotification > 0) && (mQuestion.notificationmessage != null)) notMsg = mQuestion.notificationmessage;
            // The "RPM" event gets a custom thank-you layout that does not show notMsg. Every
            // other event gets a message dialog with notMsg.
            if (eventString.equals("RPM"))
            {
                // Show a dialog indicating the survey was successful
                final Dialog dialog = new Dialog(SurveyActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.vital_survey_thankyou);
                Button btnOK = (Button) dialog.findViewById(R.id.btnOK);
                // if button is clicked, close the custom dialog
                btnOK.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dialog.cancel();
                        finish();
                    }
                });
                dialog.show();
            }
            else
            {
                mUtils.showMessageDlg(R.string.survey_complete_title, notMsg, new Dialog.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        finish();
                    }
                });
            }
        }
        else
        {
            // Incremented only for non-final questions. For example, with numQuestions 3 the title
            // reads 1, 2 and then 3, and the third shows the contact section.
            pos++;
            String qNumText = String.format(this.getResources().getString(R.string.question_title), pos, numQuestions);
            tvQuestionNumber.setText(qNumText);

            if (patient == null)
            {
                DatabaseHelper myhelper = new DatabaseHelper(this);
                patient = myhelper.getPatient(patientID);
            }
            String questionTxt;
            // Replaces every "[patientname]" placeholder in the question text with the patient's
            // full name, or with a generic phrase when no patient record is found.
            if (patient == null) questionTxt = mQuestion.questionText.replace("[patientname]", "your patient");
            else questionTxt = mQuestion.questionText.replace("[patientname]", patient.getFullName());
            tvQuestionText.setText(questionTxt);
            // Clears the previous comment, because Continue always sends the box's text.
            edtComments.setText("");

            // Removes the previous question's widgets; Continue's checks rely on tlAnswers holding
            // only the current ones.
            if (tlAnswers != null) tlAnswers.removeAllViews();

            switch (mQuestion.answertype)
            {
                case SCALE_QUESTION:
                    fillTableWithScale();
                    break;
                case RADIO_BUTTON_QUESTION:
                    fillTableWithRBQuestions();
                    break;
                case CHECKBOX_QUESTION:
                    fillTableWithCBQuestions();
                    break;
                case DATE_PICKER_QUESTION:
                case DATETIME_PICKER_QUESTION:
                    // Date and date-time questions share one row layout and differ only in the
                    // chooser mode, format and hint set on the DateTimeTextView.
                    View dtView = inflater.inflate(R.layout.survey_datetime_answer_row, tlAnswers, false);
                    DateTimeTextView dtText = (DateTimeTextView) dtView.findViewById(R.id.tvDateTime);
                    if (mQuestion.answertype == DATE_PICKER_QUESTION)
                    {
                        dtText.setDateChooser();
                        dtText.setDateTimeFormat(DATE_FORMAT);
                        dtText.setHint(R.string.survey_date_hint);
                    }
                    else
                    {
                        dtText.setDateTimeChooser();
                        dtText.setDateTimeFormat(DATE_TIME_FORMAT);
                        dtText.setHint(R.string.survey_date_time_hint);
                    }
                    tlAnswers.addView(dtView);
                    break;
            }
            // Shows the contact section only when pos reaches numQuestions.
            if (pos == numQuestions) llCanContact.setVisibility(View.VISIBLE);
            else llCanContact.setVisibility(View.GONE);

            // Shown on top of the newly built question; the user dismisses it and answers
            // underneath.
            if ((mQuestion.displaynotification != null) && (mQuestion.displaynotification > 0) && (mQuestion.notificationmessage != null))
            {
                mUtils.showMessageDlg(R.string.notification_title, mQuestion.notificationmessage);
            }
        }
    }

    /**
     * Left empty so the back key does nothing. The survey ends only through Skip confirmation, an
     * error or completion.
     */
    @Override
    public void onBackPressed() {
        // override default behavior
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * Sets the slider's range from the question's min and max scale values. It clears
     * sliderChanged so that a value left untouched is refused.
     */
    private void fillTableWithScale() // IF NO ANSWER CHOSEN, THEN POPUP DIALOG
    {
        View childView = inflater.inflate(R.layout.survey_slider_answer_row, tlAnswers, false);
        IndicatorSeekBar indicatorSeekbar = (IndicatorSeekBar)childView.findViewById(R.id.isbSlideAnswer);
        sliderChanged = false;
        indicatorSeekbar.setMin(mQuestion.minscalevalue);
        indicatorSeekbar.setMax(mQuestion.maxscalevalue);
        indicatorSeekbar.setOnSeekChangeListener(new OnSeekChangeListener()
        {
            @Override
            public void onSeeking(SeekParams seekParams)
            {
                // Any seek movement counts as an answer, even one that returns to the starting
                // value.
                sliderChanged = true;
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar indicatorSeekBar)
            {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar indicatorSeekBar)
            {
            }
        });

        tlAnswers.addView(childView);
    }

    /**
     * Adds one checkbox row for each of the up to nine choices in order, skipping null or empty
     * ones. Continue later reads each row's toggle and label.
     */
    private void fillTableWithCBQuestions()
    {
        if ((mQuestion.multiplechoice1 != null) && (mQuestion.multiplechoice1.length() > 0)) createOneCBAnswer(mQuestion.multiplechoice1);
        if ((mQuestion.multiplechoice2 != null) && (mQuestion.multiplechoice2.length() > 0)) createOneCBAnswer(mQuestion.multiplechoice2);
        if ((mQuestion.multiplechoice3 != null) && (mQuestion.multiplechoice3.length() > 0)) createOneCBAnswer(mQuestion.multiplechoice3);
        if ((mQuestion.multiplechoice4 != null) && (mQuestion.multiplechoice4.length() > 0)) createOneCBAnswer(mQuestion.multiplechoice4);
        if ((mQuestion.multiplechoice5 != null) && (mQuestion.multiplechoice5.length() > 0)) createOneCBAnswer(mQuestion.multiplechoice5);
        if ((mQuestion.multiplechoice6 != null) && (mQuestion.multiplechoice6.length() > 0)) createOneCBAnswer(mQuestion.multiplechoice6);
        if ((mQuestion.multiplechoice7 != null) && (mQuestion.multiplechoice7.length() > 0)) createOneCBAnswer(mQuestion.multiplechoice7);
        if ((mQuestion.multiplechoice8 != null) && (mQuestion.multiplechoice8.length() > 0)) createOneCBAnswer(mQuestion.multiplechoice8);
        if ((mQuestion.multiplechoice9 != null) && (mQuestion.multiplechoice9.length() > 0)) createOneCBAnswer(mQuestion.multiplechoice9);
    }

    /**
     * Builds a new single-choice table of styled buttons: black text on the normal background, and
     * white text on the selected one. Choices are added in order, skipping null or empty ones.
     */
    private void fillTableWithRBQuestions()
    {
        toggleButtonTableView = new ToggleButtonTableView(this, tlAnswers, R.layout.survey_button_answer_row, R.id.btnAnswerSelect, Color.BLACK, R.drawable.survey_button_normal, Color.WHITE, R.drawable.survey_button_selected);

        if ((mQuestion.multiplechoice1 != null) && (mQuestion.multiplechoice1.length() > 0)) toggleButtonTableView.addButton(mQuestion.multiplechoice1);
        if ((mQuestion.multiplechoice2 != null) && (mQuestion.multiplechoice2.length() > 0)) toggleButtonTableView.addButton(mQuestion.multiplechoice2);
        if ((mQuestion.multiplechoice3 != null) && (mQuestion.multiplechoice3.length() > 0)) toggleButtonTableView.addButton(mQuestion.multiplechoice3);
        if ((mQuestion.multiplechoice4 != null) && (mQuestion.multiplechoice4.length() > 0)) toggleButtonTableView.addButton(mQuestion.multiplechoice4);
        if ((mQuestion.multiplechoice5 != null) && (mQuestion.multiplechoice5.length() > 0)) toggleButtonTableView.addButton(mQuestion.multiplechoice5);
        if ((mQuestion.multiplechoice6 != null) && (mQuestion.multiplechoice6.length() > 0)) toggleButtonTableView.addButton(mQuestion.multiplechoice6);
        if ((mQuestion.multiplechoice7 != null) && (mQuestion.multiplechoice7.length() > 0)) toggleButtonTableView.addButton(mQuestion.multiplechoice7);
        if ((mQuestion.multiplechoice8 != null) && (mQuestion.multiplechoice8.length() > 0)) toggleButtonTableView.addButton(mQuestion.multiplechoice8);
        if ((mQuestion.multiplechoice9 != null) && (mQuestion.multiplechoice9.length() > 0)) toggleButtonTableView.addButton(mQuestion.multiplechoice9);
    }

    /**
     * Returns a radio button showing the answer text in black, tinted grey when disabled and black
     * when enabled. It does not add the button to any layout.
     */
    private View createOneRBAnswer(String answer)
    {
        RadioButton rb = new RadioButton(this);
        rb.setText(answer);
        rb.setTextColor(Color.BLACK);

        rb.setButtonTintList(colorStateList);
        return(rb);
    }

    private void createOneCBAnswer(String answer)
    {
        View childView = inflater.inflate(R.layout.survey_cb_answer_row, tlAnswers, false);
        TextView qText = (TextView)childView.findViewById(R.id.tvAnswerText);
        qText.setText(answer);
        tlAnswers.addView(childView);
    }

    /**
     * Unchecks the toggle in every row of tlAnswers except the row at index active. Each row must
     * contain a tbAnswerSelect view.
     */
    private void checkButtons(int active)
    {
        for (int i = 0; i < tlAnswers.getChildCount(); i++)
        {
            if (i == active) continue;
            View childView = tlAnswers.getChildAt(i);
            ToggleButton tb = (ToggleButton) childView.findViewById(R.id.tbAnswerSelect);
            tb.setChecked(false);
        }
    }
}
