package com.calrevo.freedomcareplus;

import static com.calrevo.freedomcareplus.TestBackend.waitForStart;
import static com.calrevo.freedomcareplus.TestBackend.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.calrevo.freedomcareplus.Activities.MessageListActivity;
import com.calrevo.freedomcareplus.Activities.ShowMessageActivity;
import com.calrevo.freedomcareplus.Activities.SurveyActivity;
import com.calrevo.freedomcareplus.server.SurveyQuestion;
import com.calrevo.freedomcareplus.server.SurveyQuestionRequest;
import com.calrevo.freedomcareplus.tasks.GetSurveyQuestionTask;
import com.google.gson.JsonObject;
import com.warkiz.widget.IndicatorSeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Surveys (clock-in from Home, clock-out and RPM as their screens start them) and messages. */
@RunWith(RobolectricTestRunner.class)
public class SurveyMessagesTest {

    private static final long CAREGIVER = 5001, PATIENT = 7001;

    private TestBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void clockInSurveyFromHomeIsAnsweredToItsEnd() throws Exception {
        Intent start = ClockInTest.clockIn(backend, backend.loginToHome(), 9004);
        SurveyActivity survey = Robolectric.buildActivity(SurveyActivity.class, start).setup().get();

        assertEquals("Question 1 of 2", text(survey, R.id.tvQuestionNumber));
        assertEquals("How are you feeling today?", text(survey, R.id.tvQuestionText));
        survey.findViewById(R.id.btnSurveyContinue).performClick();
        assertEquals(survey.getString(R.string.must_select_slider), clickDialog(DialogInterface.BUTTON_POSITIVE));
        ((IndicatorSeekBar) survey.findViewById(R.id.isbSlideAnswer)).setProgress(7);
        next(survey, "Question 2 of 2");

        assertEquals(View.VISIBLE, survey.findViewById(R.id.llCanContact).getVisibility());
        survey.findViewById(R.id.btnSurveyContinue).performClick();
        assertEquals(survey.getString(R.string.must_select_rb), clickDialog(DialogInterface.BUTTON_POSITIVE));
        choice(survey, "No").performClick();
        survey.findViewById(R.id.btnContactYes).performClick();
        ((EditText) survey.findViewById(R.id.edtComments)).setText("No falls");
        survey.findViewById(R.id.btnSurveyContinue).performClick();
        assertEquals(survey.getString(R.string.survey_complete_msg), clickDialog(DialogInterface.BUTTON_POSITIVE));
        assertTrue(survey.isFinishing());

        List<JsonObject> answers = backend.server().recorded("surveyAnswer");
        assertAnswer(answers.get(answers.size() - 2), "101", "7", "false");
        JsonObject last = answers.get(answers.size() - 1);
        assertAnswer(last, "102", "No", "true");
        assertEquals("No falls", last.get("Comment").getAsString());
        assertEquals("clockin", backend.server().recorded("surveyQuestion").get(0).get("DisplayOnEvent").getAsString());
    }

    @Test
    public void clockOutAndRpmSurveysTakeEveryAnswerType() {
        SurveyActivity survey = startSurvey(-1L, SurveyQuestionRequest.CLOCKOUT_LONG, "clockout");
        TableLayout answers = survey.findViewById(R.id.tlAnswers);
        survey.findViewById(R.id.btnSurveyContinue).performClick();
        assertEquals(survey.getString(R.string.must_select_cb), clickDialog(DialogInterface.BUTTON_POSITIVE));
        ((ToggleButton) answers.getChildAt(0).findViewById(R.id.tbAnswerSelect)).setChecked(true);
        ((ToggleButton) answers.getChildAt(2).findViewById(R.id.tbAnswerSelect)).setChecked(true);
        next(survey, "Question 2 of 3");

        survey.findViewById(R.id.btnSurveyContinue).performClick();
        assertEquals(survey.getString(R.string.must_set_date_time), clickDialog(DialogInterface.BUTTON_POSITIVE));
        pickDate(survey, 2030, 0, 15);
        next(survey, "Question 3 of 3");
        assertEquals("Your coordinator will read this.", clickDialog(DialogInterface.BUTTON_POSITIVE));

        survey.findViewById(R.id.btnSurveyContinue).performClick();
        assertEquals(survey.getString(R.string.enter_answer_in_comments), clickDialog(DialogInterface.BUTTON_POSITIVE));
        ((EditText) survey.findViewById(R.id.edtComments)).setText("Needs new glasses");
        survey.findViewById(R.id.btnSurveyContinue).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(survey.isFinishing());

        // The RPM survey, fetched whole as the vitals screen asks for it, ends on its thank-you dialog.
        survey = startSurvey(0L, SurveyQuestionRequest.RPM_LONG, "RPM");
        choice(survey, "Yes").performClick();
        next(survey, "Question 2 of 2");
        pickDate(survey, 2031, 2, 2);
        survey.findViewById(R.id.btnSurveyContinue).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnOK) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        assertTrue(survey.isFinishing());

        List<JsonObject> stored = backend.server().recorded("surveyAnswer");
        assertEquals(5, stored.size());
        assertAnswer(stored.get(0), "201", "Bathing|Walking", "false");
        assertAnswer(stored.get(1), "202", "01/15/2030", "false");
        assertAnswer(stored.get(2), "203", "Needs new glasses", "false");
        assertAnswer(stored.get(3), "301", "Yes", "false");
        assertTrue(stored.get(4).get("Answer").getAsString().matches("03/02/2031 \\d\\d:\\d\\d (AM|PM)"));
    }

    @Test
    public void skippingEndsTheSurveyWithoutAnAnswer() {
        SurveyActivity survey = startSurvey(-1L, SurveyQuestionRequest.CLOCKIN_LONG, "clockin");
        ((IndicatorSeekBar) survey.findViewById(R.id.isbSlideAnswer)).setProgress(3);
        next(survey, "Question 2 of 2");

        Button skip = survey.findViewById(R.id.btnSurveySkip);
        skip.performClick();
        assertEquals(survey.getString(R.string.confirm_skip_survey), clickDialog(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(survey.isFinishing());
        assertTrue(skip.isEnabled());
        skip.performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(survey.isFinishing());
        List<JsonObject> stored = backend.server().recorded("surveyAnswer");
        assertEquals(1, stored.size());
        assertAnswer(stored.get(0), "101", "3", "false");
    }

    @Test
    public void unreadMessagesAreShownAtStartAndMustBeRead() {
        backend.loginToHome();
        Intent start = waitForStart(MessageListActivity.class);     // Home's unread check
        assertEquals(CAREGIVER, start.getLongExtra("caregiver_key", 0));
        MessageListActivity list = Robolectric.buildActivity(MessageListActivity.class, start).setup().get();
        RecyclerView rows = shownRows(list, 2);
        assertEquals("From: Ann Reyes", ((TextView) rows.getChildAt(0).findViewById(R.id.tvMessageSender)).getText().toString());
        assertEquals("From: Payroll", ((TextView) rows.getChildAt(1).findViewById(R.id.tvMessageSender)).getText().toString());

        list.onBackPressed();
        assertEquals(list.getString(R.string.unread_msg_error_msg), clickDialog(DialogInterface.BUTTON_POSITIVE));
        assertFalse(list.isFinishing());

        rows.getChildAt(0).performClick();
        Intent show = waitForStart(ShowMessageActivity.class);
        ShowMessageActivity message = Robolectric.buildActivity(ShowMessageActivity.class, show).setup().get();
        assertEquals("Please confirm last week's timesheet.", text(message, R.id.tvMessageText));
        assertEquals("From: Ann Reyes", text(message, R.id.tvSender));
        assertTrue(text(message, R.id.tvDate).startsWith("Date: 20"));
        message.findViewById(R.id.btnDone).performClick();
        assertTrue(message.isFinishing());

        list.onBackPressed();
        assertTrue(list.isFinishing());
        waitFor(() -> backend.server().recorded("messageRead").size() == 1);
        assertEquals(1, backend.server().recorded("messageRead").get(0).get("MessageId").getAsInt());

        // Opened again (Home's tile does the same), the list comes from the stand-in with the message read.
        Intent again = new Intent(list, MessageListActivity.class).putExtra("caregiver_key", CAREGIVER);
        MessageListActivity reopened = Robolectric.buildActivity(MessageListActivity.class, again).setup().get();
        rows = shownRows(reopened, 2);
        assertEquals(list.getColor(R.color.text_gray),
                ((TextView) rows.getChildAt(0).findViewById(R.id.tvMessage)).getCurrentTextColor());
        reopened.onBackPressed();
        assertTrue(reopened.isFinishing());
    }

    /**
     * Waits as TestBackend.waitUntil does, moving the clock a second at a time: once Home has paused the frame clock,
     * a new window's layout waits for the next frame and holds the answers of background tasks until then.
     */
    private static void waitFor(BooleanSupplier done) {
        waitUntil(() -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return done.getAsBoolean();
        });
    }

    /** Fetches the survey with GetSurveyQuestionTask and opens SurveyActivity with the extras its callers hand on. */
    private SurveyActivity startSurvey(long first, Long event, String eventName) {
        List<ArrayList<SurveyQuestion>> got = new ArrayList<>();
        GetSurveyQuestionTask task = new GetSurveyQuestionTask();
        task.setGetQuestionCompleteInterface((error, questions) -> {
            assertNull(error);
            got.add(questions);
        });
        task.execute(CAREGIVER, PATIENT, first, event);
        waitFor(() -> !got.isEmpty());
        Bundle extras = new Bundle();
        extras.putLong(SurveyActivity.CAREGIVER_ID_KEY, CAREGIVER);
        extras.putLong(SurveyActivity.PATIENT_ID_KEY, PATIENT);
        extras.putParcelableArrayList(SurveyActivity.QUESTIONS_KEY, got.get(0));
        extras.putString(SurveyActivity.QUESTION_EVENT_KEY, eventName);
        Intent intent = new Intent(TestBackend.context(), SurveyActivity.class).putExtras(extras);
        return Robolectric.buildActivity(SurveyActivity.class, intent).setup().get();
    }

    /** Presses Continue and waits until the next question is shown. */
    private static void next(SurveyActivity survey, String number) {
        survey.findViewById(R.id.btnSurveyContinue).performClick();
        waitFor(() -> number.equals(text(survey, R.id.tvQuestionNumber)));
    }

    private static Button choice(SurveyActivity survey, String label) {
        TableLayout answers = survey.findViewById(R.id.tlAnswers);
        for (int i = 0; i < answers.getChildCount(); i++) {
            Button button = answers.getChildAt(i).findViewById(R.id.btnAnswerSelect);
            if (label.contentEquals(button.getText())) {
                return button;
            }
        }
        throw new AssertionError("no choice " + label);
    }

    /** Taps the question's date field, sets the date in its dialog and selects it. */
    private static void pickDate(SurveyActivity survey, int year, int month, int day) {
        ((TableLayout) survey.findViewById(R.id.tlAnswers)).getChildAt(0).findViewById(R.id.tvDateTime).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.dpDate)).updateDate(year, month, day);
        dialog.findViewById(R.id.btnSelect).performClick();
    }

    /** Waits for a message dialog, presses one of its buttons and returns its message. */
    private static String clickDialog(int which) {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.getButton(which).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return message;
    }

    private static RecyclerView shownRows(Activity list, int count) {
        RecyclerView rows = list.findViewById(R.id.rvMessages);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == count);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        assertNotNull(rows.getChildAt(count - 1));
        return rows;
    }

    private static void assertAnswer(JsonObject answer, String question, String value, String contact) {
        assertEquals(question, answer.get("QuestionId").getAsString());
        assertEquals(value, answer.get("Answer").getAsString());
        assertEquals(contact, answer.get("OKtocontact").getAsString());
        assertEquals(Long.toString(PATIENT), answer.get("PatientId").getAsString());
        assertEquals(Long.toString(CAREGIVER), answer.get("CaregiverId").getAsString());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
