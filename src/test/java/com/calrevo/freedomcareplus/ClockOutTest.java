package com.calrevo.freedomcareplus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.calrevo.freedomcareplus.ScheduleTest.back;
import static com.calrevo.freedomcareplus.TestBackend.waitForDialogMessage;
import static com.calrevo.freedomcareplus.ScheduleTest.fixHere;
import static com.calrevo.freedomcareplus.ScheduleTest.okDialog;
import static com.calrevo.freedomcareplus.ScheduleTest.open;
import static com.calrevo.freedomcareplus.ScheduleTest.settle;
import static com.calrevo.freedomcareplus.ScheduleTest.sign;
import static com.calrevo.freedomcareplus.TestBackend.waitForStart;
import static com.calrevo.freedomcareplus.ScheduleTest.text;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrevo.freedomcareplus.Activities.DutyCodeConfirmActivity;
import com.calrevo.freedomcareplus.Activities.DutyCodeListActivity;
import com.calrevo.freedomcareplus.Activities.HomeActivity;
import com.calrevo.freedomcareplus.Activities.POCListActivity;
import com.calrevo.freedomcareplus.Activities.PatientListActivity;
import com.calrevo.freedomcareplus.Activities.ShowPDFActivity;
import com.calrevo.freedomcareplus.Activities.SurveyActivity;
import com.calrevo.freedomcareplus.Activities.TimesheetActivity;
import com.calrevo.freedomcareplus.Activities.VisitListActivity;
import com.calrevo.freedomcareplus.database.DatabaseHelper;
import com.calrevo.freedomcareplus.database.PersonRecord;
import com.calrevo.freedomcareplus.server.DutyCodeData;
import com.google.gson.JsonObject;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import standins.SmtpStandIn;
import standins.StandIns;

/** Clock out from Home through the timesheet, duty codes, signatures, the PDF and its submission. */
@RunWith(RobolectricTestRunner.class)
public class ClockOutTest {

    private static final long VISIT = 9004;
    private static final long PATIENT = 7001;
    private static final long FRAME_MS = 50;

    private TestBackend backend;
    private StandIns standIns;
    private Intent survey;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        standIns = StandIns.get();
        standIns.reset();
        // no vitals check before the clock-out (on Arm it would ask for one; the licence refuses vitals)
        backend.server().putPatient(PATIENT, "rpmshowbinah", 0);
        // a later visit the same day, so the visit clocked out is never the last of its work week (weekly timesheet)
        LocalDate today = LocalDate.now();
        backend.server().addVisit(PATIENT, today.atTime(23, 0), today.atTime(23, 30));
        fixHere();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void clockOutSubmitsTimesheetWithDutyCodes() throws Exception {
        backend.server().clockIn(VISIT, LocalDateTime.now().minusMinutes(10));
        HomeActivity home = login();
        TimesheetActivity timesheet = openTimesheet(home);
        chooseAndConfirmDutyCodes(timesheet);
        assertEquals(List.of(1, 2, 4), new DatabaseHelper(home).getDutyCodesForVisit(VISIT));

        sign(timesheet, R.id.ivCaregiverSignature);
        timesheet.findViewById(R.id.btnSave).performClick();
        assertEquals(text(R.string.signatures_not_ready_msg), waitForDialogMessage());
        sign(timesheet, R.id.ivPatientSignature);
        // the caregiver's signature is kept under the name the timesheet and the profile read
        assertTrue(new File(home.getFilesDir(), "caregiver_signature_5001.png").isFile());

        File report = submit(timesheet);
        TestBackend.assertLaidOut(report);
        try (PDDocument doc = PDDocument.load(report)) {
            String words = new PDFTextStripper().getText(doc);
            assertTrue(words, words.contains("Bathing") && words.contains("Medication reminder"));
        }
        JsonObject clockOut = backend.server().recorded("clockOut").get(0);
        assertEquals("9004", clockOut.get("VisitID").getAsString());
        assertEquals("1;2;4", clockOut.get("DutyCodes").getAsString());
        assertEquals("Punch", clockOut.get("ConfirmationType").getAsString());
        assertEquals("[1,2,4]", backend.server().visit(VISIT).get("dutiesperformed").getAsString());
        assertTrue(new DatabaseHelper(home).getVisitRecord(VISIT).isConfirmed());
        String day = LocalDate.now().toString();
        assertArrayEquals(Files.readAllBytes(report.toPath()), standIns.s3.get("fcp-documents",
                "120456/timesheets/5001 Carter John | DAILY | " + day + " - " + day + ".pdf"));

        finishSurvey(timesheet);
        back(home, timesheet);
        assertEquals(home.getString(R.string.submitted_successfully_message, home.getString(R.string.timesheet)),
                waitForDialogMessage());
    }

    @Test
    public void reportIsMailedWhenStorageRefusesIt() throws Exception {
        backend.server().putCaregiver(5001, "officeid", 5902);
        backend.server().clockIn(VISIT, LocalDateTime.now().minusMinutes(10));
        HomeActivity home = login();
        standIns.s3.refused.add("fcp-documents");
        TimesheetActivity timesheet = openTimesheet(home);
        chooseAndConfirmDutyCodes(timesheet);
        sign(timesheet, R.id.ivCaregiverSignature);
        sign(timesheet, R.id.ivPatientSignature);
        File report = submit(timesheet);
        TestBackend.assertLaidOut(report);

        SmtpStandIn.Mail mail = standIns.smtp.take(5000);
        assertNotNull(mail);
        MimeMessage message = new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(mail.data));
        assertEquals(text(R.string.report_email_subject), message.getSubject());
        Part attachment = ((Multipart) message.getContent()).getBodyPart(1);
        assertArrayEquals(Files.readAllBytes(report.toPath()), attachment.getInputStream().readAllBytes());
        assertTrue(backend.server().recorded("clockOut").isEmpty());
        assertFalse(new DatabaseHelper(home).getVisitRecord(VISIT).isConfirmed());

        finishSurvey(timesheet);
        back(home, timesheet);
        assertEquals(text(R.string.hha_confirm_failure), waitForDialogMessage());
    }

    @Test
    public void earlyClockOutIsRefused() {
        backend.server().clockIn(VISIT, LocalDateTime.now());
        HomeActivity home = login();
        VisitListActivity visits = chooseVisit(home);
        assertEquals(text(R.string.too_soon_error_no_month_msg), waitForDialogMessage());
        assertFalse(visits.isFinishing());
    }

    @Test
    public void officeWithServiceCodesListsTheVisitsDutyCodes() {
        backend.server().putCaregiver(5001, "officeid", 10465);
        backend.server().clockIn(VISIT, LocalDateTime.now().minusMinutes(10));
        TimesheetActivity timesheet = openTimesheet(login());
        timesheet.findViewById(R.id.tvDutyCodeEntry).performClick();
        DutyCodeListActivity dcList = open(DutyCodeListActivity.class);
        assertEquals(21, dcList.getIntent().getLongExtra(DutyCodeListActivity.DC_SERVICE_CODE, -1));
        ListView required = dcList.findViewById(R.id.lvRequiredCodes);
        ListView other = dcList.findViewById(R.id.lvOtherCodes);
        assertEquals(2, required.getAdapter().getCount());
        // the medication reminder belongs to service code 22
        assertEquals(1, other.getAdapter().getCount());
        markDone(required, 1);
        required.performItemClick(null, 0, 0);
        markDone(other, 0);
        dcList.findViewById(R.id.btnDone).performClick();
        back(timesheet, dcList);
        assertEquals(List.of(2, 3), new DatabaseHelper(timesheet).getDutyCodesForVisit(VISIT));
        assertEquals(text(R.string.duty_code_done_title),
                ((TextView) timesheet.findViewById(R.id.tvDutyCodeEntry)).getText().toString());
    }

    @Test
    public void planOfCareListedFromTheClockSheet() {
        HomeActivity home = login();
        home.getClockInOutListener().onSelected(2);
        PatientListActivity patients = open(PatientListActivity.class);
        ListView rows = patients.findViewById(R.id.lvPatients);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (((PersonRecord) rows.getAdapter().getItem(i)).getId() == PATIENT) {
                rows.performItemClick(null, i, i);
            }
        }
        back(home, patients);
        POCListActivity poc = open(POCListActivity.class);
        assertEquals(List.of("Bathing", "Meal preparation"), names(poc.findViewById(R.id.lvRequiredCodes)));
        assertEquals(List.of("Light housekeeping", "Medication reminder"), names(poc.findViewById(R.id.lvOtherCodes)));
    }

    // ---- steps

    /** Logs in to Home and lets its frames pass more often than TestBackend's one a second. */
    private HomeActivity login() {
        HomeActivity home = backend.loginToHome();
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(FRAME_MS));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return home;
    }

    /** Home's clock sheet, clock out: the visit list, the visit, the time picker when shown, the timesheet. */
    private TimesheetActivity openTimesheet(HomeActivity home) {
        VisitListActivity visits = chooseVisit(home);
        if (!visits.isFinishing()) {
            // away from the scheduled end: the schedule-violation question, answered OK
            okDialog();
        }
        back(home, visits);
        Intent started = TestBackend.nextStarted(TimesheetActivity.class);
        if (started == null) {
            // outside 15 minutes of the scheduled end: confirm the clock-out time offered
            okDialog();
            started = waitForStart(TimesheetActivity.class);
        }
        return open(TimesheetActivity.class, started);
    }

    private VisitListActivity chooseVisit(HomeActivity home) {
        home.getClockInOutListener().onSelected(1);
        VisitListActivity visits = open(VisitListActivity.class);
        ExpandableListView list = visits.findViewById(R.id.rvVisits);
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            if (((PersonRecord) list.getExpandableListAdapter().getGroup(g)).getId() == PATIENT) {
                list.expandGroup(g);
                int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, 0));
                list.performItemClick(null, flat, 0);
            }
        }
        settle();
        return visits;
    }

    /** The two required duty codes and the second other one chosen on the visit's row, then confirmed. */
    private void chooseAndConfirmDutyCodes(TimesheetActivity timesheet) {
        timesheet.findViewById(R.id.tvDutyCodeEntry).performClick();
        DutyCodeListActivity dcList = open(DutyCodeListActivity.class);
        ListView required = dcList.findViewById(R.id.lvRequiredCodes);
        assertEquals(2, required.getAdapter().getCount());
        // each tap moves a code on: unanswered, not done, done
        markDone(required, 0);
        markDone(required, 1);
        markDone(dcList.findViewById(R.id.lvOtherCodes), 1);
        dcList.findViewById(R.id.btnDone).performClick();
        back(timesheet, dcList);
        timesheet.findViewById(R.id.cvDutyCodeConfirm).performClick();
        DutyCodeConfirmActivity confirm = open(DutyCodeConfirmActivity.class);
        settle();
        assertTrue(confirm.findViewById(R.id.btnConfirm).isEnabled());
        confirm.findViewById(R.id.btnConfirm).performClick();
        back(timesheet, confirm);
        assertEquals(text(R.string.dc_are_confirmed), ((TextView) timesheet.findViewById(R.id.tvDutyCodeConfirm)).getText().toString());
    }

    private static void markDone(ListView codes, int row) {
        codes.performItemClick(null, row, row);
        codes.performItemClick(null, row, row);
    }

    /** Save: the PDF shown, Submit, and the submission's end (the clock-out survey starts); returns the report. */
    private File submit(TimesheetActivity timesheet) {
        timesheet.findViewById(R.id.btnSave).performClick();
        ShowPDFActivity pdf = open(ShowPDFActivity.class);
        File report = new File(pdf.getIntent().getStringExtra(ShowPDFActivity.PDF_FILE_PATH));
        assertTrue(report.isFile());
        pdf.findViewById(R.id.btnSubmit).performClick();
        back(timesheet, pdf);
        survey = waitForStart(SurveyActivity.class);
        assertEquals("clockout", survey.getStringExtra("question_event_key"));
        return report;
    }

    private void finishSurvey(TimesheetActivity timesheet) {
        shadowOf(timesheet).receiveResult(survey, Activity.RESULT_OK, null);
        settle();
    }

    // ---- helpers

    private static List<String> names(ListView codes) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < codes.getAdapter().getCount(); i++) {
            names.add(((DutyCodeData) codes.getAdapter().getItem(i)).duty_name);
        }
        return names;
    }

}
