package com.calrevo.freedomcareplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;

import com.calrevo.freedomcareplus.Activities.HomeActivity;
import com.calrevo.freedomcareplus.Activities.LoginActivity;
import com.calrevo.freedomcareplus.Applications.MyApplication;
import com.calrevo.freedomcareplus.database.DatabaseHelper;
import com.calrevo.freedomcareplus.database.PersonRecord;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** Login through LoginActivity against the backend stand-in, its error paths, and inactivity logout. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private TestBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        TestBackend.acceptEulaAndGrantPermissions();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void loginStoresCaregiverPatientsVisitsAndOpensHome() throws Exception {
        LoginActivity login = TestBackend.openLogin().get();
        HomeActivity home = backend.loginToHome(login);

        long caregiverId = home.getIntent().getLongExtra("caregiver_key", -1);
        assertEquals(5001, caregiverId);
        DatabaseHelper db = new DatabaseHelper(login);
        PersonRecord caregiver = db.getCaregiver(caregiverId);
        assertEquals("Maria", caregiver.getFirstName());
        assertEquals("1985-03-14", caregiver.getBirthDate());
        assertEquals(2, db.getAllPatientsForCaregiver(caregiverId).size());
        assertEquals(8, db.getVisitIDsForCaregiver(caregiverId, 0, Long.MAX_VALUE).size());
        assertTrue(db.getVisitRecord(9002).isConfirmed());
        assertFalse(db.getVisitRecord(9004).isConfirmed());
        assertEquals(3, db.getRequiredDCCount());
        assertEquals("1018", MyApplication.getOfficeID());
        assertEquals(standins.StandIns.get().trueFace.url(), MyApplication.TFURL);
        assertFalse(shadowOf(login.getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());
    }

    @Test
    public void loginErrorsAreExplained() {
        LoginActivity login = TestBackend.openLogin().get();
        String code = backend.caregiverCode();
        assertEquals(text(R.string.numeric_parse_exception), answerTo(login, "12a4", "1985"));
        assertEquals(text(R.string.password_not_valid), answerTo(login, code, "1990"));
        assertEquals("Caregiver code not found", answerTo(login, "999999", "1985"));
        assertEquals(text(R.string.not_in_correct_office), answerTo(login, "320456", "1990"));
        assertEquals(text(R.string.block_login_error), answerTo(login, "220456", "1979"));
        JsonObject event = backend.server().recorded("appEvent").get(0);
        assertEquals("Block", event.get("Result").getAsString());
        assertEquals("5002", event.get("ForWhoID").getAsString());

        backend.server().putConfig("MinimumRequiredAndroidVersion", MyApplication.versionCode + 1);
        assertEquals(text(R.string.must_upgrade_msg), answerTo(login, code, backend.password()));
    }

    @Test
    public void loginWithoutAnAnalyticsSettingOpensHome() {
        // a config answer without "Analytics" (null drops it from the answer) must not abort the login
        backend.server().putConfig("Analytics", null);
        HomeActivity home = backend.loginToHome();
        assertEquals(5001, home.getIntent().getLongExtra("caregiver_key", -1));
    }

    @Test
    public void inactivityLogsOutAfterTenMinutes() {
        ActivityController<LoginActivity> login = TestBackend.openLogin();
        backend.loginToHome(login.get());

        ShadowLooper.idleMainLooper(9, TimeUnit.MINUTES);
        assertNull(TestBackend.nextStarted(LoginActivity.class));
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        Intent timedOut = TestBackend.nextStarted(LoginActivity.class);
        assertTrue(timedOut.getBooleanExtra("app_timed_out", false));
        assertTrue((timedOut.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        login.newIntent(timedOut);
        assertEquals(text(R.string.inactivity_logout), ShadowToast.getTextOfLatestToast());
    }

    /** Logs in with these values and returns the message of the dialog that answers (then closes it). */
    private static String answerTo(LoginActivity login, String code, String password) {
        TestBackend.submitLogin(login, code, password);
        return TestBackend.waitForDialogMessage();
    }

    private static String text(int id) {
        return TestBackend.context().getString(id);
    }
}
