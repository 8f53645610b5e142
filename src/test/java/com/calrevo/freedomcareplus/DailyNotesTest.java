package com.calrevo.freedomcareplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.calrevo.freedomcareplus.Activities.DailyNotesActivity;
import com.calrevo.freedomcareplus.Activities.FaceCheckPromptActivity;
import com.calrevo.freedomcareplus.Activities.HomeActivity;
import com.calrevo.freedomcareplus.Activities.ShowPDFActivity;
import com.calrevo.freedomcareplus.Activities.VisitListActivity;
import com.calrevo.freedomcareplus.Applications.MyApplication;
import com.calrevo.freedomcareplus.database.DatabaseHelper;
import com.calrevo.freedomcareplus.uiCompose.screens.homeScreen.HomeViewModel;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.List;
import java.util.TimeZone;

import standins.StandIns;

/** Daily notes of an office with daily reports: visit list, face check, questions, PDF, post, result on Home. */
@RunWith(RobolectricTestRunner.class)
public class DailyNotesTest {

    private final TimeZone zone = TimeZone.getDefault();
    private TestBackend backend;

    @After
    public void tearDown() {
        backend.stop();
        TimeZone.setDefault(zone);
    }

    /**
     * The 3 PM rule reads the local hour: the default time zone is set so that it is now this hour, o'clock, and the
     * backend stand-in (seed visit 9004 today 09:00-13:00) is started in it for a caregiver of Indiana's office.
     */
    private void startAt(int hour) throws Exception {
        long utcMinute = System.currentTimeMillis() / 60000 % (24 * 60);
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds((int) (hour * 60 - utcMinute) * 60)));
        backend = TestBackend.start();
        StandIns.get().reset();
        backend.server().putCaregiver("officeid", 11683);
        backend.server().putCaregiver("facerecognition", "CheckandBlockOnFailure");
        MyApplication.setUseInternalCameraFlag(false);
    }

    @Test
    public void dayNotesAreAnsweredMadeIntoAPdfAndPosted() throws Exception {
        startAt(16);
        HomeActivity home = backend.loginToHome();
        Intent listRequest = openDailyReportList(home, 0, 12);
        VisitListActivity list = Robolectric.buildActivity(VisitListActivity.class, listRequest).setup().get();
        assertEquals("Daily report clock out now available.", text(list.findViewById(R.id.dailyNotesInfoTextView)));
        // the card shows the date and icons the adapter fills, no empty "Scheduled in:" rows
        ExpandableListView rows = list.findViewById(R.id.rvVisits);
        assertNull(rows.getExpandableListAdapter().getChildView(0, 0, false, null, rows).findViewById(R.id.llStart));
        ClockInTest.tapVisit(list, 9004);
        shadowOf(home).receiveResult(listRequest, Activity.RESULT_OK, shadowOf(list).getResultIntent());

        // the patient's face is checked first
        Intent promptRequest = TestBackend.waitForStart(FaceCheckPromptActivity.class);
        FaceCheckPromptActivity prompt = Robolectric.buildActivity(FaceCheckPromptActivity.class, promptRequest).setup().get();
        assertEquals(4, promptRequest.getIntExtra("check_mode", 0));
        FaceCheckTest.agreeWithInitials("JC");
        prompt.findViewById(R.id.btnUnderstand).performClick();
        shadowOf(home).receiveResult(promptRequest, Activity.RESULT_OK, shadowOf(prompt).getResultIntent());
        Intent cameraRequest = TestBackend.nextStarted(i -> MediaStore.ACTION_IMAGE_CAPTURE.equals(i.getAction()));
        Uri output = cameraRequest.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class);
        FaceCheckTest.writeJpeg(new File(home.getExternalCacheDir(), output.getLastPathSegment()).getPath());
        shadowOf(home).receiveResult(cameraRequest, Activity.RESULT_OK, null);

        // the questions DailyNoteUtils stored at login; Yes on the first needs a comment and opens its sub-questions
        Intent notesRequest = TestBackend.waitForStart(DailyNotesActivity.class);
        assertEquals(9004, notesRequest.getLongExtra(DailyNotesActivity.VISIT_ID_KEY, 0));
        DailyNotesActivity notes = Robolectric.buildActivity(DailyNotesActivity.class, notesRequest).setup().get();
        assertEquals(notes.getString(R.string.dnq_1), text(notes.findViewById(R.id.tvQuestionText)));
        assertEquals(View.GONE, notes.findViewById(R.id.btnDNBack).getVisibility());
        answer(notes, R.id.rbYes, null);
        assertEquals(notes.getString(R.string.must_enter_text), TestBackend.waitForDialogMessage());
        answer(notes, R.id.rbYes, "Fever since morning");
        assertEquals(notes.getString(R.string.dnq_1_1), text(notes.findViewById(R.id.tvQuestionText)));
        answer(notes, R.id.rbNo, null);
        assertEquals(View.VISIBLE, notes.findViewById(R.id.rbUnsure).getVisibility());
        answer(notes, R.id.rbUnsure, null);
        // Back from the next main question goes into this branch again, at its last answer, and Next leaves it
        notes.findViewById(R.id.btnDNBack).performClick();
        assertEquals(notes.getString(R.string.dnq_1_2), text(notes.findViewById(R.id.tvQuestionText)));
        assertEquals(R.id.rbUnsure, ((RadioGroup) notes.findViewById(R.id.rgAnswer)).getCheckedRadioButtonId());
        answer(notes, R.id.rbUnsure, null);
        assertEquals(notes.getString(R.string.dnq_2), text(notes.findViewById(R.id.tvQuestionText)));
        // Back from a branch's first sub-question shows its main question with the comment kept
        answer(notes, R.id.rbYes, "Slipped in the bathroom");
        notes.findViewById(R.id.btnDNBack).performClick();
        assertEquals(notes.getString(R.string.dnq_2), text(notes.findViewById(R.id.tvQuestionText)));
        assertEquals("Slipped in the bathroom", text(notes.findViewById(R.id.edtComments)));
        answer(notes, R.id.rbYes, null);
        assertEquals(notes.getString(R.string.dnq_2_1), text(notes.findViewById(R.id.tvQuestionText)));
        // sub-questions 2a and 2b, then questions 3 to 8: No on question 4 asks for a comment
        int[] choices = {R.id.rbYes, R.id.rbNo, R.id.rbNo, R.id.rbNo, R.id.rbYes, R.id.rbYes, R.id.rbYes, R.id.rbNo};
        for (int q = 0; q < choices.length; q++) {
            answer(notes, choices[q], q == 3 ? "Ate half of lunch" : null);
        }

        // the last answer asks for a fix, then the report is shown
        ClockInTest.fixNear(42.6601, -73.7801);
        Intent pdfRequest = TestBackend.waitForStart(ShowPDFActivity.class);
        assertTrue(pdfRequest.getBooleanExtra(ShowPDFActivity.DAILY_PDF, false));
        File pdf = new File(pdfRequest.getStringExtra(ShowPDFActivity.PDF_FILE_PATH));
        String report;
        try (PDDocument document = PDDocument.load(pdf)) {
            report = new PDFTextStripper().getText(document).replaceAll("\\s+", " ");
        }
        assertTrue(report, report.contains("called? Answer: UNSURE"));
        assertTrue(report, report.contains("Fever since morning"));
        assertTrue(report, report.contains("John Carter"));
        assertTrue(report, report.contains(notes.getString(R.string.report_indiana_company_address_value)));

        // Submit on the PDF screen posts the answers, the clock in and out, and uploads the PDF
        shadowOf(notes).receiveResult(pdfRequest, Activity.RESULT_OK, null);
        TestBackend.waitUntil(notes::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(notes).getResultCode());
        Intent result = shadowOf(notes).getResultIntent();
        assertTrue(result.getStringExtra("timesheet_error_msg"), result.getBooleanExtra("timesheet_success", false));
        JsonObject posted = backend.server().recorded("surveyAnswer").get(0);
        assertEquals("800", posted.get("QuestionId").getAsString());
        JsonArray answers = JsonParser.parseString(posted.get("Answer").getAsString()).getAsJsonArray();
        assertEquals("Fever since morning", answer(answers, 101).get("answerText").getAsString());
        assertEquals(3, answer(answers, 120).get("answer").getAsInt());
        assertEquals(2, answer(answers, 220).get("answer").getAsInt());
        assertEquals(2, answer(answers, 800).get("answer").getAsInt());
        JsonObject visit = backend.server().visit(9004);
        assertEquals("InRange", visit.get("gpsaccuracy_out").getAsString());
        assertTrue(visit.get("visitendtime").getAsString().endsWith("13:00:00"));
        assertTrue(new DatabaseHelper(home).getVisitRecord(9004).isConfirmed());
        List<String> uploaded = StandIns.get().s3.keys(MyApplication.tsBucket);
        assertTrue(uploaded.get(0).startsWith("Lopez-Maria_for_Carter-John_from_"));
        assertEquals(List.of(backend.caregiverCode() + "/timesheets/5001 Carter John | REPORT | " + LocalDate.now() + ".pdf"),
                StandIns.get().s3.keys(MyApplication.documentsBucket));

        shadowOf(home).receiveResult(notesRequest, Activity.RESULT_OK, result);
        assertEquals(home.getString(R.string.submitted_successfully_message, home.getString(R.string.daily_report)),
                TestBackend.waitForDialogMessage());
        // the visit's report is done: picked again, it is refused
        list = Robolectric.buildActivity(VisitListActivity.class, openDailyReportList(home, 0, 12)).setup().get();
        ClockInTest.tapVisit(list, 9004);
        assertEquals(home.getString(R.string.dn_already_submitted_msg), TestBackend.waitForDialogMessage());
    }

    @Test
    public void aDailyNoteIsRefusedBeforeThreeOnItsDayAndTheWeekIsViewOnly() throws Exception {
        startAt(14);
        LocalDateTime yesterday = LocalDate.now().minusDays(1).atTime(9, 0);
        backend.server().scheduleVisit(9005, yesterday, yesterday.plusHours(4));
        HomeActivity home = backend.loginToHome();
        VisitListActivity list = Robolectric.buildActivity(VisitListActivity.class, openDailyReportList(home, 0, 12)).setup().get();
        assertEquals("Daily report clock out available after 3 PM.", text(list.findViewById(R.id.dailyNotesInfoTextView)));
        ClockInTest.tapVisit(list, 9004);
        assertEquals(home.getString(R.string.shift_not_past3_msg), TestBackend.waitForDialogMessage());
        assertFalse(list.isFinishing());
        // yesterday's visit may be reported now
        ClockInTest.tapVisit(list, 9005);
        assertTrue(list.isFinishing());

        // the weekly list (mode 13) shows the week's visits and picks none
        VisitListActivity week = Robolectric.buildActivity(VisitListActivity.class, openDailyReportList(home, 1, 13)).setup().get();
        ClockInTest.tapVisit(week, 9004);
        assertFalse(week.isFinishing());
    }

    /** Home's daily report sheet, row 0 (submit) or 1 (the week): returns the visit list request it starts. */
    private static Intent openDailyReportList(HomeActivity home, int row, int mode) {
        new ViewModelProvider(home).get(HomeViewModel.class).getDailyNotesListener().invoke(row);
        Intent request = TestBackend.waitForStart(VisitListActivity.class);
        assertEquals(mode, request.getIntExtra("select_patient_mode", 0));
        return request;
    }

    /** Checks a choice, types the comment if one is given and presses Next. */
    private static void answer(DailyNotesActivity notes, int choice, String comment) {
        ((RadioButton) notes.findViewById(choice)).setChecked(true);
        if (comment != null) {
            assertEquals(View.VISIBLE, notes.findViewById(R.id.llComments).getVisibility());
            ((EditText) notes.findViewById(R.id.edtComments)).setText(comment);
        }
        notes.findViewById(R.id.btnDNNext).performClick();
        TestBackend.idle();
    }

    private static JsonObject answer(JsonArray answers, long id) {
        for (int i = 0; i < answers.size(); i++) {
            if (answers.get(i).getAsJsonObject().get("id").getAsLong() == id) {
                return answers.get(i).getAsJsonObject();
            }
        }
        throw new AssertionError("no answer " + id + " in " + answers);
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }
}
