package com.calrevo.freedomcareplus;

import static com.calrevo.freedomcareplus.ComposeUi.click;
import static com.calrevo.freedomcareplus.ComposeUi.isShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.calrevo.freedomcareplus.Activities.DoxyActivity;
import com.calrevo.freedomcareplus.Activities.EULAActivity;
import com.calrevo.freedomcareplus.Activities.HomeActivity;
import com.calrevo.freedomcareplus.Activities.InactivityTimerSingleton;
import com.calrevo.freedomcareplus.Activities.InstaPayActivity;
import com.calrevo.freedomcareplus.Activities.MessageListActivity;
import com.calrevo.freedomcareplus.Activities.PatientListActivity;
import com.calrevo.freedomcareplus.Activities.PayStubsActivity;
import com.calrevo.freedomcareplus.Activities.VisitListActivity;
import com.calrevo.freedomcareplus.Activities.WebViewActivity;
import com.calrevo.freedomcareplus.Activities.WebViewActivityW4;
import com.calrevo.freedomcareplus.database.PersonRecord;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Home, contacts, web pages, telehealth, about and logout: from a login, through HomeActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class HomeTest {

    private TestBackend backend;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        ComposeUi.track();
    }

    @After
    public void tearDown() {
        ComposeUi.release(home);
        backend.stop();
    }

    @Test
    public void tilesAndDrawerOpenTheirSheetsAndScreens() {
        login("120456", "1985");
        assertTrue(isShown("Maria Lopez"));
        assertTrue(ComposeUi.shown().stream().anyMatch(t -> t.matches("\\d+\\.\\d+hrs out of \\d+\\.\\d+hrs")));

        click("Clock In / Out");
        click("Clock In");
        assertEquals(1, started(VisitListActivity.class).getIntExtra("select_patient_mode", 0));
        click("View Schedule");
        click("View Upcoming Weeks");
        assertEquals(5, started(VisitListActivity.class).getIntExtra("select_patient_mode", 0));
        click("My Messages");
        assertEquals(5001, started(MessageListActivity.class).getLongExtra("caregiver_key", 0));
        click("My Documents");
        click("Timesheets");
        assertFalse(started(PayStubsActivity.class).getBooleanExtra("is_from_pay_btn", true));
        click("My Payroll");
        click("Payroll");
        assertTrue(started(PayStubsActivity.class).getBooleanExtra("is_from_pay_btn", false));
        click("My Payroll");
        click("InstaPay");
        assertEquals(120456, started(InstaPayActivity.class).getLongExtra("instapay_caregiver_code", 0));
        click("Contacts");
        click("Patient Insurance");
        assertTrue(isShown("Your patient's insurance plan can answer questions about coverage."));
        click("Confirm");
        assertEquals(8, started(PatientListActivity.class).getIntExtra("select_patient_mode", 0));

        click("My Profile");
        assertTrue(isShown("First Name"));
        click("Back");
        assertFalse(isShown("First Name"));
    }

    @Test
    public void contactsCallAndMailFromTheStoredRecords() {
        shadowOf((Application) TestBackend.context()).grantPermissions(Manifest.permission.CALL_PHONE);
        login("420456", "1988");

        click("Contacts");
        click("My Coordinator: My Care Team");
        click("Call Coordinator");
        assertCall(Intent.ACTION_CALL, "15555550140");

        click("Contacts");
        click("My Coordinator: My Care Team");
        click("E-mail Coordinator");
        Intent mail = TestBackend.nextStarted(i -> true).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("ben.ortiz@office.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Caregiver Grace Hill, patient Henry Stone", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        click("Contacts");
        click("Patient Insurance");
        assertTrue(isShown("Call the patient's insurance?"));
        click("Confirm");
        assertEquals("Do you want to call Hudson Care?", answerAlert());
        assertCall(Intent.ACTION_CALL, "15555550150");

        click("Contacts");
        click("Emergency Line");
        assertCall(Intent.ACTION_CALL, TestBackend.context().getString(R.string.hha_emergency_phone));
    }

    @Test
    public void webPagesOpenTheAddressesOfRecordConfigAndResources() throws Exception {
        login("120456", "1985");
        String self = backend.url();
        Map<String[], String> pages = Map.of(
                new String[]{"Training Center", "My Benefits"}, self + "web/benefits",
                new String[]{"Training Center", "Support Services"}, self + "web/support",
                new String[]{"Training Center", "Training Center", "Yes"}, self + "web/training?code=120456",
                new String[]{"My Documents", "Download and Submit Forms"}, self + "web/forms",
                new String[]{"CDPAP Connect", "Continue"}, self + "web/cdpap",
                new String[]{"Refer a Patient"}, self + "web/refer?sfid=CG-5001",
                new String[]{"Alice Icon"}, self + "web/alice");
        for (Map.Entry<String[], String> page : pages.entrySet()) {
            for (String step : page.getKey()) {
                click(step);
            }
            assertEquals(page.getValue(), started(WebViewActivity.class).getStringExtra("the_url"));
        }
        click("My Payroll");
        click("Go to Payroll");
        assertEquals(TestBackend.context().getString(R.string.payroll_url),
                TestBackend.nextStarted(i -> true).getData().toString());

        click("My Documents");
        click("Submit W-4 Form");
        Intent form = started(WebViewActivityW4.class);
        assertEquals(120456, ((PersonRecord) form.getParcelableArrayListExtra("caregive_data").get(0)).getCaregiverCode());
        WebViewActivityW4 w4 = Robolectric.buildActivity(WebViewActivityW4.class, form).setup().get();
        WebView web = w4.findViewById(R.id.wvWebView);
        Uri pdf = Uri.parse("https://w4-form.example/forms/w4.pdf?filingstatus=single&dependents=2");
        shadowOf(web).getWebViewClient().shouldInterceptRequest(web, request(pdf));
        ComposeUi.frames();
        assertEquals("file:///android_asset/PDFViewer/pdfviewer.html?" + pdf, shadowOf(web).getLastLoadedUrl());
        // the viewer page's scripts may read no local files and reach no other origin
        assertFalse(web.getSettings().getAllowFileAccessFromFileURLs());
        assertFalse(web.getSettings().getAllowUniversalAccessFromFileURLs());
        w4.findViewById(R.id.wvButtonSubmit).performClick();
        ComposeUi.waitFor(w4::isFinishing);
        JsonObject sent = backend.server().recorded("w4submit").get(0);
        assertEquals("CG-5001", sent.get("sfid").getAsString());
        assertEquals("120456", sent.get("cgcode").getAsString());
        assertEquals("2", sent.get("dependents").getAsString());
        ComposeUi.waitFor(() -> "Form Submitted!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void telehealthOpensTheDoctorPageOfTheConfig() {
        login("120456", "1985");
        shadowOf((Application) TestBackend.context()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        click("Speak to a Doctor Now");
        assertTrue(isShown("Speak to a Doctor"));
        click("Continue");
        DoxyActivity doxy = Robolectric.buildActivity(DoxyActivity.class, started(DoxyActivity.class)).setup().get();
        assertEquals(backend.url() + "web/telehealth", shadowOf((WebView) doxy.findViewById(R.id.wvDoxy)).getLastLoadedUrl());
    }

    @Test
    public void aboutShowsVersionPrivacyAndEulaAndLogoutEnds() throws Exception {
        login("120456", "1985");
        String version = home.getPackageManager().getPackageInfo(home.getPackageName(), 0).versionName;

        click("About");
        click("View Version");
        assertTrue(isShown("App version " + version));
        click("Close");
        click("About");
        click("View Privacy Policy");
        assertEquals(home.getString(R.string.privacy_policy_url), started(WebViewActivity.class).getStringExtra("the_url"));
        click("About");
        click("View License Agreement");
        started(EULAActivity.class);

        click("Log Out");
        assertTrue(isShown(home.getString(R.string.confirm_logout_msg)));
        click("Yes");
        assertTrue(home.isFinishing());
        assertFalse(InactivityTimerSingleton.getInstance().timerIsActive());
    }

    /** Logs in through the login screen and opens Home, past what it starts on its own (messages). */
    private HomeActivity login(String code, String password) {
        TestBackend.acceptEulaAndGrantPermissions();
        home = backend.loginToHome(TestBackend.openLogin().get(), code, password);
        TestBackend.nextStarted(i -> false);
        ComposeUi.frames();
        return home;
    }

    private static Intent started(Class<?> screen) {
        Intent intent = TestBackend.nextStarted(screen);
        assertNotNull(screen.getSimpleName() + " not started", intent);
        return intent;
    }

    private static void assertCall(String action, String number) {
        Intent call = TestBackend.nextStarted(i -> "tel".equals(i.getScheme()));
        assertEquals(action, call.getAction());
        assertEquals(number, call.getData().getSchemeSpecificPart());
    }

    /** Answers Yes to the open alert dialog and returns its message. */
    private static String answerAlert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestBackend.idle();
        return message;
    }

    private static WebResourceRequest request(Uri url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return url; }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }
}
