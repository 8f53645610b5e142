package com.calrevo.freedomcareplus;

import static com.calrevo.freedomcareplus.TestBackend.waitForDialogMessage;
import static com.calrevo.freedomcareplus.TestBackend.waitForStart;
import static com.calrevo.freedomcareplus.TestBackend.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.ImageDecoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calrevo.freedomcareplus.Activities.AddChangeScheduleActivity;
import com.calrevo.freedomcareplus.Activities.DutyCodeConfirmActivity;
import com.calrevo.freedomcareplus.Activities.DutyCodeListActivity;
import com.calrevo.freedomcareplus.Activities.GetSignatureActivity;
import com.calrevo.freedomcareplus.Activities.HomeActivity;
import com.calrevo.freedomcareplus.Activities.InstaPayActivity;
import com.calrevo.freedomcareplus.Activities.PatientListActivity;
import com.calrevo.freedomcareplus.Activities.PreviousWeekGroupListActivity;
import com.calrevo.freedomcareplus.Activities.ScheduleListActivity;
import com.calrevo.freedomcareplus.Activities.ShowPDFActivity;
import com.calrevo.freedomcareplus.Activities.SurveyActivity;
import com.calrevo.freedomcareplus.Activities.TimesheetActivity;
import com.calrevo.freedomcareplus.Activities.VisitListActivity;
import com.calrevo.freedomcareplus.Applications.MyApplication;
import com.calrevo.freedomcareplus.database.DatabaseHelper;
import com.calrevo.freedomcareplus.database.PersonRecord;
import com.calrevo.freedomcareplus.database.VisitRecord;
import com.calrevo.freedomcareplus.database.WorkWeekRecord;
import com.calrevo.freedomcareplus.uiCompose.screens.homeScreen.HomeViewModel;
import com.calrevo.freedomcareplus.utils.DateTimeTextView;
import com.calrevo.freedomcareplus.utils.DontShowAgainDialog;
import com.calrevo.freedomcareplus.utils.FreeDrawView;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import standins.StandIns;

/** Upcoming and previous weeks (a weekly timesheet) and schedule changes, from Home's schedule sheet. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    static final long CAREGIVER = 5001, PATIENT = 7001;
    private static final long FRAME_MS = 50;

    private TestBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        StandIns.get().reset();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void upcomingWeeksListTheStoredVisitsFromThisWeekOn() {
        LocalDate nextWeek = LocalDate.now().plusDays(9);
        long later = backend.server().addVisit(PATIENT, nextWeek.atTime(8, 0), nextWeek.atTime(10, 0));
        HomeActivity home = login(backend);
        schedule(home, 0);
        VisitListActivity list = open(VisitListActivity.class);
        assertEquals(5, list.getIntent().getIntExtra("select_patient_mode", 0));

        LocalDate sunday = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY));
        List<Long> expected = new ArrayList<>();
        for (long id : new long[]{9001, 9002, 9003, 9004, 9005, 9006, later}) {
            if (!LocalDate.parse(backend.server().visit(id).get("visitdate").getAsString()).isBefore(sunday)) {
                expected.add(id);
            }
        }
        assertEquals(expected, listed(list.findViewById(R.id.rvVisits), PATIENT));
    }

    @Test
    @Config(shadows = FileImageDecoder.class)
    public void previousWeekSubmittedAsAWeeklyTimesheet() throws Exception {
        fixHere();
        MyApplication.setUseInternalCameraFlag(false);
        MyApplication.setShowPatientFaceCheckTimesheetFlag(false);
        MyApplication.setShowCaregiverFaceCheckTimesheetFlag(false);
        HomeActivity home = login(backend);
        schedule(home, 1);
        PreviousWeekGroupListActivity weeks = open(PreviousWeekGroupListActivity.class);
        ExpandableListView list = weeks.findViewById(R.id.rvWorkWeeks);
        assertEquals(0, unconfirmed(list));

        // the office adds a visit the caregiver worked last week; pulling the list down brings it, marked
        LocalDate day = LocalDate.now().minusDays(7);
        long visit = backend.server().addVisit(PATIENT, day.atTime(14, 0), day.atTime(16, 0));
        pullToRefresh(weeks);
        assertEquals(1, unconfirmed(list));
        tapChild(list, week -> ((WorkWeekRecord) week).getNumUnconfirmedVisits() > 0);
        Intent request = waitForStart(TimesheetActivity.class);
        assertFalse(request.getBooleanExtra("timesheet_one_visit", true));
        assertTrue(request.getBooleanExtra("timesheet_prior_week", false));
        TimesheetActivity timesheet = open(TimesheetActivity.class, request);
        closeDontShowAgain();

        // the visit's row included, its times confirmed as scheduled, its duty codes chosen and confirmed
        View row = timesheet.findViewById(R.id.tbDays).findViewWithTag(visit);
        row.findViewById(R.id.tbIncludeInSheet).performClick();
        for (int field : new int[]{R.id.tvStartTime, R.id.tvEndTime}) {
            row.findViewById(field).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btnSelect).performClick();
        }
        assertEquals("2:00 PM", ((TextView) row.findViewById(R.id.tvStartTime)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.tvEndTime)).getText().toString().endsWith(day.getYear() + " 4:00 PM"));
        row.findViewById(R.id.tvDutyCodeEntry).performClick();
        DutyCodeListActivity codes = open(DutyCodeListActivity.class);
        ListView required = codes.findViewById(R.id.lvRequiredCodes);
        for (int i = 0; i < 4; i++) {
            required.performItemClick(null, i / 2, i / 2);
        }
        codes.findViewById(R.id.btnDone).performClick();
        back(timesheet, codes);
        timesheet.findViewById(R.id.cvDutyCodeConfirm).performClick();
        DutyCodeConfirmActivity confirm = open(DutyCodeConfirmActivity.class);
        confirm.findViewById(R.id.btnConfirm).performClick();
        back(timesheet, confirm);

        // signatures and the two photos a weekly timesheet needs
        sign(timesheet, R.id.ivCaregiverSignature);
        sign(timesheet, R.id.ivPatientSignature);
        for (String who : new String[]{"patient", "caregiver"}) {
            timesheet.findViewById(who.equals("patient") ? R.id.ivPatientPhoto : R.id.ivCaregiverPhoto).performClick();
            closeDontShowAgain();
            Intent camera = TestBackend.nextStarted(i -> MediaStore.ACTION_IMAGE_CAPTURE.equals(i.getAction()));
            assertTrue(ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg",
                    new File(timesheet.getExternalCacheDir(), who + "_photo.jpg")));
            shadowOf(timesheet).receiveResult(camera, Activity.RESULT_OK, null);
            settle();
        }

        // the weekly PDF, laid out as Missouri's office (then cancelled) and as the caregiver's, submitted
        for (String office : new String[]{"5902", "1018"}) {
            MyApplication.setOfficeID(office);
            timesheet.findViewById(R.id.btnSave).performClick();
            ShowPDFActivity pdf = open(ShowPDFActivity.class);
            TestBackend.assertLaidOut(new File(pdf.getIntent().getStringExtra(ShowPDFActivity.PDF_FILE_PATH)));
            pdf.findViewById(office.equals("1018") ? R.id.btnSubmit : R.id.btnCancel).performClick();
            back(timesheet, pdf);
        }
        // the clock-out survey answered
        shadowOf(timesheet).receiveResult(waitForStart(SurveyActivity.class), Activity.RESULT_OK, null);
        settle();
        JsonObject out = backend.server().recorded("clockOut").get(0);
        assertEquals(Long.toString(visit), out.get("VisitID").getAsString());
        assertEquals("PriorWeekTS", out.get("ConfirmationType").getAsString());
        assertEquals(day + "T16:00:00", backend.server().visit(visit).get("visitendtime").getAsString());
        assertTrue(new DatabaseHelper(home).getVisitRecord(visit).isConfirmed());
        assertTrue(StandIns.get().s3.keys("fcp-documents").toString().contains("| WEEKLY |"));

        // done: the timesheets documents are offered, and InstaPay for the visits now eligible
        back(weeks, timesheet);
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(text(R.string.view_documents), done.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        done.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        assertEquals(0, unconfirmed(list));
        okDialog();
        Intent instaPay = waitForStart(InstaPayActivity.class);
        assertEquals(CAREGIVER, instaPay.getLongExtra(InstaPayActivity.CAREGIVER_ID, 0));
    }

    @Test
    public void visitAddedMovedAndDeletedOnTheServerAndHere() {
        HomeActivity home = login(backend);
        schedule(home, 2);
        ScheduleListActivity schedule = open(ScheduleListActivity.class);
        DatabaseHelper db = new DatabaseHelper(home);

        // add: the patient first (two patients), then the day and the times, attested
        schedule.findViewById(R.id.btnAddVisit).performClick();
        PatientListActivity patients = open(PatientListActivity.class);
        assertEquals(7, patients.getIntent().getIntExtra("select_patient_mode", 0));
        choosePatient(patients);
        back(schedule, patients);
        AddChangeScheduleActivity add = open(AddChangeScheduleActivity.class);
        LocalDate day = LocalDate.now().plusDays(4);
        DateTimeTextView date = add.findViewById(R.id.tvVisitDate);
        assertTrue(((TextView) add.findViewById(R.id.tvStartTime)).getHint().toString().matches("\\d+:\\d\\d [AP]M"));
        date.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.dpDate)).updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.findViewById(R.id.btnSelect).performClick();
        assertTrue(date.getText().toString().endsWith(day.getDayOfMonth() + ", " + day.getYear()));
        pickTime(add.findViewById(R.id.tvStartTime), 10, 15);
        pickTime(add.findViewById(R.id.tvEndTime), 12, 45);
        save(schedule, add);
        assertEquals(text(R.string.add_visit_success), waitForDialogMessage());

        VisitRecord added = null;
        for (VisitRecord v : db.getVisitsForChangeSchedule(CAREGIVER, PATIENT, ScheduleListActivity.NUM_FUTURE_WEEKS)) {
            if (v.getScheduleStartTime() == millis(day.atTime(10, 15))) {
                added = v;
            }
        }
        assertEquals(millis(day.atTime(12, 45)), added.getScheduleEndTime());
        JsonObject server = backend.server().visit(added.getId());
        assertEquals(day + "T10:15:00", server.get("scheduledstarttime").getAsString());
        assertEquals(11, server.get("contractid").getAsLong());
        assertEquals(11, added.getContractID());

        // move: the visit's row, Update, new times
        tapVisit(schedule.findViewById(R.id.rvSchedule), added.getId());
        choose(0);
        AddChangeScheduleActivity change = open(AddChangeScheduleActivity.class);
        pickTime(change.findViewById(R.id.tvStartTime), 13, 0);
        pickTime(change.findViewById(R.id.tvEndTime), 16, 30);
        assertEquals("1:00 PM", ((TextView) change.findViewById(R.id.tvStartTime)).getText().toString());
        save(schedule, change);
        assertEquals(text(R.string.update_visit_success), waitForDialogMessage());
        server = backend.server().visit(added.getId());
        assertEquals(day + "T13:00:00", server.get("scheduledstarttime").getAsString());
        assertEquals(day + "T16:30:00", server.get("scheduledendtime").getAsString());
        VisitRecord moved = db.getVisitRecord(added.getId());
        assertEquals(millis(day.atTime(13, 0)), moved.getScheduleStartTime());
        assertEquals(millis(day.atTime(16, 30)), moved.getScheduleEndTime());
        JsonObject posted = last(backend.server().recorded("scheduleChange"));
        assertEquals(day + " 10:15:00", posted.get("PreviousScheduledInDate").getAsString());

        // delete: the row, Delete, sure, attested
        tapVisit(schedule.findViewById(R.id.rvSchedule), added.getId());
        choose(1);
        okDialog();
        okDialog();
        assertEquals(text(R.string.delete_visit_success), waitForDialogMessage());
        assertNull(backend.server().visit(added.getId()));
        assertNull(db.getVisitRecord(added.getId()));
        assertEquals("Delete", last(backend.server().recorded("scheduleChange")).get("ChangeType").getAsString());
    }

    @Test
    public void visitAddedOnTheDayPickedLastWhenTheDateIsChangedAfterTheTimes() {
        HomeActivity home = login(backend);
        schedule(home, 2);
        ScheduleListActivity schedule = open(ScheduleListActivity.class);
        schedule.findViewById(R.id.btnAddVisit).performClick();
        PatientListActivity patients = open(PatientListActivity.class);
        choosePatient(patients);
        back(schedule, patients);
        AddChangeScheduleActivity add = open(AddChangeScheduleActivity.class);
        LocalDate day = LocalDate.now().plusDays(4);
        pickDate(add.findViewById(R.id.tvVisitDate), day);
        pickTime(add.findViewById(R.id.tvStartTime), 10, 15);
        pickTime(add.findViewById(R.id.tvEndTime), 12, 45);
        // the caregiver changes her mind about the day, the times kept
        pickDate(add.findViewById(R.id.tvVisitDate), day.plusDays(1));
        save(schedule, add);
        assertEquals(text(R.string.add_visit_success), waitForDialogMessage());
        JsonObject posted = last(backend.server().recorded("scheduleChange"));
        assertEquals("Create", posted.get("ChangeType").getAsString());
        assertEquals(day.plusDays(1) + " 10:15:00", posted.get("NewScheduledInDate").getAsString());
        assertEquals(day.plusDays(1) + " 12:45:00", posted.get("NewScheduledOutDate").getAsString());
    }

    @Test
    public void homeRefusesScheduleChangesAndInstaPayTheCaregiverMayNotUse() {
        backend.server().putCaregiver(CAREGIVER, "schedulechanges", "NO");
        backend.server().putCaregiver(CAREGIVER, "instapay", 0);
        HomeActivity home = login(backend);
        schedule(home, 2);
        assertEquals(text(R.string.block_schedule_changes), waitForDialogMessage());
        assertNull(TestBackend.nextStarted(ScheduleListActivity.class));
        // Without InstaPay, the payroll sheet's InstaPay row says so
        new ViewModelProvider(home).get(HomeViewModel.class).getPayrollListener().invoke(1);
        assertEquals(text(R.string.not_instapay_eligible), waitForDialogMessage());
        assertNull(TestBackend.nextStarted(InstaPayActivity.class));
    }

    // ---- steps

    /** Logs in to Home and lets its frames pass more often than TestBackend's one a second. */
    static HomeActivity login(TestBackend backend) {
        HomeActivity home = backend.loginToHome();
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(FRAME_MS));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return home;
    }

    /** A row of Home's schedule sheet: 0 upcoming weeks, 1 previous weeks, 2 change schedule. */
    static void schedule(HomeActivity home, int row) {
        new ViewModelProvider(home).get(HomeViewModel.class).getScheduleListener().invoke(row);
        settle();
    }

    /** Save, the attestation confirmed, the change sent; the screen's result handed back. */
    private static void save(ScheduleListActivity schedule, AddChangeScheduleActivity screen) {
        screen.findViewById(R.id.btnSave).performClick();
        settle();
        okDialog();
        waitUntil(screen::isFinishing);
        back(schedule, screen);
    }

    /** Opens the time dialog of a 15-minute time field, turns its wheels to the time and selects it. */
    private static void pickTime(DateTimeTextView field, int hour, int minute) {
        field.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        NumberPicker hours = dialog.findViewById(R.id.npHour);
        hours.setValue(hour % 12 == 0 ? 12 : hour % 12);
        ((NumberPicker) dialog.findViewById(R.id.npMinute)).setValue(minute / 15);
        ((NumberPicker) dialog.findViewById(R.id.npAMPM)).setValue(hour < 12 ? 0 : 1);
        shadowOf(hours).getOnValueChangeListener().onValueChange(hours, 0, hours.getValue());
        dialog.findViewById(R.id.btnSelect).performClick();
        settle();
    }

    /** Taps patient 7001's row of the patient list. */
    private static void choosePatient(PatientListActivity patients) {
        ListView rows = patients.findViewById(R.id.lvPatients);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (((PersonRecord) rows.getAdapter().getItem(i)).getId() == PATIENT) {
                rows.performItemClick(null, i, i);
            }
        }
    }

    /** Opens the date dialog of a date field, sets the day and selects it. */
    private static void pickDate(DateTimeTextView field, LocalDate day) {
        field.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.dpDate)).updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.findViewById(R.id.btnSelect).performClick();
        settle();
    }

    /** Presses a row of the choice dialog on top. */
    static void choose(int row) {
        TableLayout rows = ShadowDialog.getLatestDialog().findViewById(R.id.tlButtonTable);
        rows.getChildAt(row).findViewById(R.id.btnSelect).performClick();
        settle();
    }

    /** The visit ids listed under the patient. */
    static List<Long> listed(ExpandableListView view, long patientId) {
        ExpandableListAdapter adapter = view.getExpandableListAdapter();
        List<Long> ids = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            if (((PersonRecord) adapter.getGroup(g)).getId() == patientId) {
                for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                    ids.add(((VisitRecord) adapter.getChild(g, c)).getId());
                }
            }
        }
        return ids;
    }

    static void tapVisit(ExpandableListView view, long visitId) {
        tapChild(view, child -> ((VisitRecord) child).getId() == visitId);
    }

    /** Taps the first row (child) of the expandable list that is wanted. */
    static void tapChild(ExpandableListView view, Predicate<Object> wanted) {
        ExpandableListAdapter adapter = view.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                if (wanted.test(adapter.getChild(g, c))) {
                    view.expandGroup(g);
                    int flat = view.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                    view.performItemClick(null, flat, adapter.getChildId(g, c));
                    settle();
                    return;
                }
            }
        }
        throw new AssertionError("no such row");
    }

    /** Pulls a screen's list down (its SwipeRefreshLayout's listener) and waits until it is refreshed. */
    static void pullToRefresh(Activity screen) throws Exception {
        SwipeRefreshLayout layout = screen.findViewById(R.id.swiperefresh);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        waitUntil(() -> !layout.isRefreshing());
    }

    /** Unconfirmed visits of the weeks listed. */
    private static int unconfirmed(ExpandableListView list) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        int count = 0;
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                count += ((WorkWeekRecord) adapter.getChild(g, c)).getNumUnconfirmedVisits();
            }
        }
        return count;
    }

    /** A recent GPS fix at the patient's door. */
    static void fixHere() {
        LocationManager lm = TestBackend.context().getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(42.6601);
        here.setLongitude(-73.7801);
        here.setAccuracy(5);
        here.setTime(System.currentTimeMillis());
        here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** Closes a "don't show again" warning if one is up, not to be shown again. */
    private static void closeDontShowAgain() {
        settle();
        Dialog warning = ShadowDialog.getLatestDialog();
        if (warning instanceof DontShowAgainDialog && warning.isShowing()) {
            ((CheckBox) warning.findViewById(R.id.cbDontShowAgain)).setChecked(true);
            warning.findViewById(R.id.btnOk).performClick();
            settle();
        }
    }

    /** Taps a signature, draws a stroke on the pad and saves it; the screen gets the result. */
    static void sign(Activity screen, int imageId) {
        screen.findViewById(imageId).performClick();
        closeDontShowAgain();
        signOnPad(screen);
    }

    /** Draws a stroke on the signature pad the screen opened and saves it; the screen gets the result. */
    static void signOnPad(Activity screen) {
        GetSignatureActivity capture = open(GetSignatureActivity.class);
        View pad = find(capture.getWindow().getDecorView(), FreeDrawView.class);
        long t = SystemClock.uptimeMillis();
        for (float[] p : new float[][]{{10, 10, MotionEvent.ACTION_DOWN}, {40, 30, MotionEvent.ACTION_MOVE},
                {80, 20, MotionEvent.ACTION_UP}}) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) p[2], p[0], p[1], 0));
        }
        capture.findViewById(R.id.btnSave).performClick();
        waitUntil(capture::isFinishing);
        back(screen, capture);
    }

    /**
     * Robolectric 4.18 has no stand-in for API 35's ImageDecoder.nCreate(FileDescriptor, long, ...), which
     * ImageView.setImageURI of a photo file reaches (it answers null): the photo is decoded from the file's stream.
     */
    @Implements(ImageDecoder.class)
    public static class FileImageDecoder extends ShadowImageDecoder {
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean animated, ImageDecoder.Source source) {
            return nCreate(new FileInputStream(fd), new byte[16384], animated, source);
        }
    }

    // ---- helpers

    static View find(View view, Class<?> type) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return type.isInstance(view) ? view : null;
    }

    static long millis(LocalDateTime time) {
        return time.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static JsonObject last(List<JsonObject> list) {
        return list.get(list.size() - 1);
    }

    /** Opens the screen the app started, as the system would. */
    static <T extends Activity> T open(Class<T> screen) {
        return open(screen, waitForStart(screen));
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    /** Hands a finished screen's result to the screen that started it. */
    static void back(Activity caller, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        settle();
    }

    /** Presses the positive button of the dialog on top. */
    static void okDialog() {
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        settle();
    }

    /** Runs the main looper through one frame (Home paused the frame clock). */
    static void settle() {
        ShadowLooper.idleMainLooper(FRAME_MS, TimeUnit.MILLISECONDS);
    }

    static String text(int id) {
        return TestBackend.context().getString(id);
    }
}
