package com.calrevo.freedomcareplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import androidx.lifecycle.ViewModelProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calrevo.freedomcareplus.Activities.HomeActivity;
import com.calrevo.freedomcareplus.Activities.SurveyActivity;
import com.calrevo.freedomcareplus.Activities.VisitListActivity;
import com.calrevo.freedomcareplus.database.DatabaseHelper;
import com.calrevo.freedomcareplus.database.VisitRecord;
import com.calrevo.freedomcareplus.uiCompose.screens.homeScreen.HomeViewModel;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;

/** Clock in from Home's sheet through the visit list, the location and ClockInTask to the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ClockInTest {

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
    public void clockInIsRecordedThenRefusedWhenAlreadyIn() throws Exception {
        HomeActivity home = backend.loginToHome();
        // the stand-in has a clock-in survey: it is started, and the result dialog follows it
        Intent survey = clockIn(backend, home, 9004);
        assertEquals("clockin", survey.getStringExtra("question_event_key"));
        JsonObject visit = backend.server().visit(9004);
        assertEquals(1, visit.get("clockedin").getAsInt());
        assertEquals("InRange", visit.get("gpsaccuracy_in").getAsString());
        JsonObject posted = backend.server().recorded("clockIn").get(0);
        assertEquals("NO", posted.get("LateViolation").getAsString());
        VisitRecord local = new DatabaseHelper(home).getVisitRecord(9004);
        assertTrue(local.isClockedInNotOut());
        assertEquals("InRange", local.getClockInGPS());
        shadowOf(home).receiveResult(survey, Activity.RESULT_OK, null);
        assertEquals(home.getString(R.string.clock_in_result_success_msg), TestBackend.waitForDialogMessage());

        // a second clock in of the same visit is refused in the list
        VisitListActivity again = Robolectric.buildActivity(VisitListActivity.class, openClockInList(home)).setup().get();
        tapVisit(again, 9004);
        assertEquals(home.getString(R.string.already_clocked_in_msg), TestBackend.waitForDialogMessage());
        assertFalse(again.isFinishing());
        assertEquals(1, backend.server().recorded("clockIn").size());
    }

    @Test
    public void refusedClockInIsReportedAndNoSurveyStarts() throws Exception {
        HomeActivity home = backend.loginToHome();
        // the start's badge fetch finds none in the S3 stand-in: its answer comes first, out of the way
        assertEquals(home.getString(R.string.badge_error), TestBackend.waitForDialogMessage());
        Intent listRequest = openClockInList(home);
        VisitListActivity list = Robolectric.buildActivity(VisitListActivity.class, listRequest).setup().get();
        LocalDateTime now = LocalDateTime.now().truncatedTo(ChronoUnit.MINUTES);
        backend.server().scheduleVisit(9004, now, now.plusHours(4));
        pullToRefresh(list);
        TestBackend.waitUntil(() -> !((SwipeRefreshLayout) list.findViewById(R.id.swiperefresh)).isRefreshing());
        tapVisit(list, 9004);
        shadowOf(home).receiveResult(listRequest, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        // the office gives the visit to another caregiver: the stand-in refuses the clock-in
        backend.server().putVisit(9004, "caregiverid", 5999);
        fixNear(42.6601, -73.7801);

        String message = TestBackend.waitForDialogMessage();
        assertTrue(message, message.startsWith("Clock in error: "));
        assertNull(TestBackend.nextStarted(SurveyActivity.class));
        assertFalse(new DatabaseHelper(home).getVisitRecord(9004).isClockedInNotOut());
    }

    /** Clocks in to this visit of patient 7001, moved to now, from Home's sheet: returns the survey request that follows. */
    static Intent clockIn(TestBackend backend, HomeActivity home, long visitId) throws Exception {
        Intent listRequest = openClockInList(home);
        VisitListActivity list = Robolectric.buildActivity(VisitListActivity.class, listRequest).setup().get();
        // the office moves the visit to now; pulling the list down fetches it again
        LocalDateTime now = LocalDateTime.now().truncatedTo(ChronoUnit.MINUTES);
        backend.server().scheduleVisit(visitId, now, now.plusHours(4));
        pullToRefresh(list);
        TestBackend.waitUntil(() -> !((SwipeRefreshLayout) list.findViewById(R.id.swiperefresh)).isRefreshing());
        tapVisit(list, visitId);
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        shadowOf(home).receiveResult(listRequest, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        // no recent fix: the app asks the GPS for one, which comes near the patient
        assertTrue(backend.server().recorded("clockIn").isEmpty());
        fixNear(42.6601, -73.7801);
        return TestBackend.waitForStart(SurveyActivity.class);
    }

    /** A GPS fix at this place, as the device would report it now. */
    static void fixNear(double lat, double lon) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(TestBackend.context().getSystemService(LocationManager.class)).simulateLocation(fix);
    }

    /** Home's clock in/out sheet, row "clock in": returns the visit list request it starts. */
    static Intent openClockInList(HomeActivity home) {
        new ViewModelProvider(home).get(HomeViewModel.class).getClockInOutListener().invoke(0);
        Intent request = TestBackend.waitForStart(VisitListActivity.class);
        assertEquals(1, request.getIntExtra("select_patient_mode", 0));
        return request;
    }

    static void pullToRefresh(VisitListActivity list) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(list.findViewById(R.id.swiperefresh))).onRefresh();
    }

    /** Taps the row of this visit in the list. */
    static void tapVisit(VisitListActivity list, long visitId) {
        ExpandableListView view = list.findViewById(R.id.rvVisits);
        ExpandableListAdapter adapter = view.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                if (((VisitRecord) adapter.getChild(g, c)).getId() == visitId) {
                    view.expandGroup(g);
                    int flat = view.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                    view.performItemClick(null, flat, adapter.getChildId(g, c));
                    TestBackend.idle();
                    return;
                }
            }
        }
        throw new AssertionError("visit " + visitId + " is not listed");
    }
}
