package com.calrevo.freedomcareplus;

import static com.calrevo.freedomcareplus.ComposeUi.click;
import static com.calrevo.freedomcareplus.ComposeUi.isShown;
import static com.calrevo.freedomcareplus.ComposeUi.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.calrevo.freedomcareplus.Activities.HomeActivity;
import com.calrevo.freedomcareplus.database.DatabaseHelper;
import com.calrevo.freedomcareplus.database.PersonRecord;
import com.calrevo.freedomcareplus.uiCompose.managers.SupportSesLimitManager;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** Profile change and help: e-mail (old help) and support ticket (new help, office 1018) with its limit. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ProfileHelpTest {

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
    public void profileChangeIsAcceptedAndStored() {
        home = ScheduleTest.login(backend); // the seed caregiver; frames often enough to lay the capture screen out at once
        click("My Profile");
        click("Add Caregiver Signature");
        ScheduleTest.signOnPad(home);
        ComposeUi.waitFor(() -> isShown("Signature Thumbnail"));
        assertTrue(isShown("Edit Caregiver Signature"));
        ComposeUi.clickIconOf("Address");
        Intent search = TestBackend.waitForStart(AutocompleteActivity.class);
        AutocompleteActivity places = Robolectric.buildActivity(AutocompleteActivity.class, search).setup().get();
        LinearLayout form = (LinearLayout) ((ViewGroup) places.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("45 Maple Avenue, Schenectady, NY 12305");
        ((LinearLayout) form.getChildAt(1)).getChildAt(1).performClick();
        ShadowActivity picked = shadowOf(places);
        shadowOf(home).receiveResult(search, picked.getResultCode(), picked.getResultIntent());
        ComposeUi.frames();
        type("Phone", "5550109999");
        type("Confirm Phone", "5550109999");
        type("E-mail", "maria.new@mail.example");
        type("Confirm e-mail", "maria.new@mail.example");
        click("Submit");
        click("Yes");
        ComposeUi.waitFor(() -> isShown("Profile Updated"));

        JsonObject sent = backend.server().recorded("cgDemographics").get(0);
        assertEquals("120456", sent.get("cgcode").getAsString());
        assertEquals("45 Maple Avenue", sent.get("street").getAsString());
        assertEquals("Schenectady", sent.get("city").getAsString());
        assertEquals("12305", sent.get("zip").getAsString());
        assertEquals("5550109999", sent.get("phone").getAsString());
        assertEquals("maria.new@mail.example", backend.server().firstCaregiver().get("email").getAsString());
        click("OK");
        DatabaseHelper db = new DatabaseHelper(home);
        ComposeUi.waitFor(() -> "maria.new@mail.example".equals(db.getCaregiver(5001).getEmail()));
        PersonRecord stored = db.getCaregiver(5001);
        assertEquals("5550109999", stored.getPhone());
        assertTrue(stored.getAddress().startsWith("45 Maple Avenue"));
    }

    @Test
    public void mismatchedConfirmFieldIsRefused() {
        login("120456", "1985");
        click("My Profile");
        type("Phone", "5550109999");
        type("Confirm Phone", "5550108888");
        assertFalse(ComposeUi.isEnabled("Submit"));
        type("Confirm Phone", "5550109999");
        type("E-mail", "maria.new@mail.example");
        type("Confirm e-mail", "maria.old@mail.example");
        assertFalse(ComposeUi.isEnabled("Submit"));
        type("Confirm e-mail", "maria.new@mail.example");
        assertTrue(ComposeUi.isEnabled("Submit"));
        assertTrue(backend.server().recorded("cgDemographics").isEmpty());
    }

    @Test
    public void oldHelpSendsTheSupportEmail() {
        login("420456", "1988");
        click("Contacts");
        click("App Support");
        click("Select a reason");
        click("Login");
        type("Description", "The app asks for my code twice.");
        click("Submit");
        Intent mail = TestBackend.nextStarted(i -> Intent.ACTION_CHOOSER.equals(i.getAction()))
                .getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@agency.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("App Support: Login", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Patient: Henry Stone\n\nThe app asks for my code twice.", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(isShown("Request Sent"));
        assertEquals(1, new SupportSesLimitManager(home).getCurrentUseCount());
    }

    @Test
    public void supportTicketIsSent() {
        login("120456", "1985");
        sendTicket("App Support", "Login", "Rosa Diaz", "Clock in keeps spinning.");
        ComposeUi.waitFor(() -> isShown("Request Sent"));

        JsonObject ticket = backend.server().recorded("supportTicket").get(0);
        assertEquals("120456", ticket.get("caregiverCode").getAsString());
        assertEquals("App Support", ticket.get("department").getAsString());
        assertEquals("Login", ticket.get("reason").getAsString());
        assertEquals("Rosa Diaz", ticket.get("patientName").getAsString());
        assertEquals("Clock in keeps spinning.", ticket.get("comment").getAsString());
        assertEquals(1, new SupportSesLimitManager(home).getCurrentUseCount());

        // with no serverUrl the ticket goes where login goes: the chosen environment (DEV, unreachable here)
        click("OK");
        home.getSharedPreferences("AppPrefs", 0).edit().remove("serverUrl").putString("selectedEnvironment", "DEV").commit();
        sendTicket("App Support", "Login", "Rosa Diaz", "Still spinning.");
        ComposeUi.waitFor(() -> isShown("Error: Error submitting ticket"));
        List<ShadowLog.LogItem> log = ShadowLog.getLogsForTag("SupportTicketService");
        assertTrue(log.get(log.size() - 1).msg, log.get(log.size() - 1).msg.contains("dev.api.example"));
        assertEquals(1, backend.server().recorded("supportTicket").size());
    }

    @Test
    public void ticketLimitReachedStopsTheHelpScreen() {
        SupportSesLimitManager limit = new SupportSesLimitManager(TestBackend.context());
        limit.isFeatureLimitReached();
        for (int i = 0; i < 4; i++) {
            limit.incrementFeatureCount();
        }
        login("120456", "1985");
        sendTicket("Payroll Support", "Lost Check", "All patients", "My last check never came.");
        ComposeUi.waitFor(() -> isShown("Request Sent"));
        assertEquals("John Carter, Rosa Diaz",
                backend.server().recorded("supportTicket").get(0).get("patientName").getAsString());
        click("OK");

        click("Contacts");
        click("Contact App Support");
        assertTrue(isShown("Limit Reached"));
        assertFalse(isShown("Send Ticket"));
    }

    private static void sendTicket(String department, String reason, String patient, String comment) {
        click("Contacts");
        click("Contact App Support");
        click("Select a department");
        click(department);
        click("Select a reason");
        click(reason);
        click("Select a patient");
        click(patient);
        type("Comment", comment);
        click("Send Ticket");
    }

    private void login(String code, String password) {
        TestBackend.acceptEulaAndGrantPermissions();
        home = backend.loginToHome(TestBackend.openLogin().get(), code, password);
        TestBackend.nextStarted(i -> false);
    }
}
