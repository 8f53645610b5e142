package com.calrevo.freedomcareplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.calrevo.freedomcareplus.Activities.ActivityDialog;
import com.calrevo.freedomcareplus.Activities.GetVisitExtrasActivity;
import com.calrevo.freedomcareplus.Activities.HelpActivity;
import com.calrevo.freedomcareplus.Activities.HomeActivity;
import com.calrevo.freedomcareplus.Activities.LoginActivity;
import com.calrevo.freedomcareplus.Alarms.AlarmUtils;
import com.calrevo.freedomcareplus.Services.PushNotificationService;
import com.calrevo.freedomcareplus.database.DatabaseHelper;
import com.calrevo.freedomcareplus.database.MidGPSRecord;
import com.calrevo.freedomcareplus.database.ReminderInfo;
import com.calrevo.freedomcareplus.database.VisitRecord;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Reminders (alarms after login, a fired one, the mid-shift check, boot), push, the screens nothing starts. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    private static final long MINUTES_15 = 15 * 60000;

    private final Context context = TestBackend.context();
    private final DatabaseHelper db = new DatabaseHelper(context);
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
    public void loginSetsVisitAlarmsAndAFiredOneNotifiesAndOpensLogin() throws Exception {
        login();
        VisitRecord tomorrow = db.getVisitRecord(9005);
        ReminderInfo start = db.getStartReminderForVisit(9005);
        assertEquals(tomorrow.getScheduleStartTime() - MINUTES_15, start.getTime());
        assertEquals(tomorrow.getScheduleEndTime() - MINUTES_15, db.getEndReminderForVisit(9005).getTime());
        assertNull(db.getStartReminderForVisit(9003));

        alarms().fireAlarm(alarmOf(start.getId()));
        TestBackend.idle();
        Notification shown = notifications().getNotification((int) start.getId());
        assertEquals("fc_channel", shown.getChannelId());
        assertEquals(context.getString(R.string.start_shift_notification, db.getPatient(7001).getFullName()),
                shadowOf(shown).getContentText());

        shown.contentIntent.send();
        Intent opened = TestBackend.waitForStart(LoginActivity.class);
        assertEquals(start.getId(), opened.getLongExtra(AlarmUtils.REMINDER_ID, -1));
    }

    @Test
    public void bootRearmsStoredRemindersAndTheMidShiftCheckRecordsTheLocation() {
        login();
        // the mid-shift reminder as clock-in leaves it, already due, and an expired end reminder
        ReminderInfo mid = reminder(AlarmUtils.GPS_CHECK_ALARM, 9004, System.currentTimeMillis() - 1000);
        ReminderInfo expired = reminder(AlarmUtils.SHIFT_END_ALARM, 9003, System.currentTimeMillis() - 1000);
        int stored = db.getAllReminders().size();
        AlarmManager alarmManager = context.getSystemService(AlarmManager.class);
        for (ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            alarmManager.cancel(alarm.operation); // a reboot drops every alarm
        }

        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // every stored reminder armed again but the expired one, which is dropped
        TestBackend.waitUntil(() -> alarms().getScheduledAlarms().size() == stored - 1 && db.getReminder(expired.getId()) == null);

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(42.6610);
        here.setLongitude(-73.7800);
        here.setTime(System.currentTimeMillis());
        shadowOf(context.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        alarms().fireAlarm(alarmOf(mid.getId()));
        TestBackend.idle();
        MidGPSRecord record = db.getMidGPS(9004);
        assertEquals(42.6610, record.getLat(), 1e-9);
        assertEquals(364, record.getDistance(), 2);
        assertNull(db.getReminder(mid.getId()));
        assertNull(notifications().getNotification((int) mid.getId()));
    }

    @Test
    public void pushMessageShowsItsNotificationAndANewTokenIsTaken() {
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        assertEquals(PushNotificationService.class.getName(),
                context.getPackageManager().resolveService(event, 0).serviceInfo.name);
        PushNotificationService service = Robolectric.setupService(PushNotificationService.class);

        service.deliverNewToken("token-7");
        assertTrue(ShadowLog.getLogsForTag("PushNotificationService").stream().anyMatch(l -> l.msg.contains("token-7")));
        service.deliverMessage(new RemoteMessage(Map.of("kind", "schedule")));
        service.deliverMessage(new RemoteMessage(Map.of(), new RemoteMessage.Notification("Office", "Your visit moved to 10:00")));
        assertEquals(1, notifications().size());
        Notification shown = notifications().getAllNotifications().get(0);
        assertEquals("Your visit moved to 10:00", shadowOf(shown).getContentText());
        assertEquals("fc_channel", shown.getChannelId());
    }

    @Test
    public void helpExtrasAndDialogScreensOpenFromTheirIntents() {
        login();
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, new Intent(context, HelpActivity.class)
                .putExtra(HelpActivity.HELP_RESOURCE_ID, R.string.explanation_schedule_timesheet_help)).setup().get();
        assertEquals(context.getString(R.string.explanation_schedule_timesheet_help), text(help, R.id.tvHelpText));
        help.findViewById(R.id.btnGotIt).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(help).getResultCode());

        ActivityDialog dialog = Robolectric.buildActivity(ActivityDialog.class, new Intent(context, ActivityDialog.class)
                .putExtra(ActivityDialog.DIALOG_TITLE_KEY, "Notice").putExtra(ActivityDialog.DIALOG_MESSAGE_KEY, "Office closed"))
                .setup().get();
        assertEquals("Notice", text(dialog, R.id.tvTitle));
        assertEquals("Office closed", text(dialog, R.id.tvMessage));
        dialog.findViewById(R.id.btnOK).performClick();
        assertTrue(dialog.isFinishing());

        GetVisitExtrasActivity extras = openExtras(7001);
        assertEquals(context.getString(R.string.take_meds_question, "John Carter"), text(extras, R.id.tvTakeMeds));
        extras.findViewById(R.id.btnTookMedsNo).performClick();
        extras.findViewById(R.id.btnContinue).performClick();
        assertEquals(context.getString(R.string.fill_in_all_fields_error), TestBackend.waitForDialogMessage());
        extras.findViewById(R.id.btnMedsMissedForgot).performClick();
        extras.findViewById(R.id.btnContinue).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(extras).getResultCode());

        GetVisitExtrasActivity unknown = openExtras(99);
        assertEquals(context.getString(R.string.get_patient_error), ShadowToast.getTextOfLatestToast());
        assertTrue(unknown.isFinishing());
    }

    /** Logs the seed caregiver in through the login screen until it starts Home (Home itself is not opened). */
    private void login() {
        TestBackend.acceptEulaAndGrantPermissions();
        TestBackend.submitLogin(TestBackend.openLogin().get(), backend.caregiverCode(), backend.password());
        TestBackend.waitForStart(HomeActivity.class);
    }

    private GetVisitExtrasActivity openExtras(long patientId) {
        return Robolectric.buildActivity(GetVisitExtrasActivity.class, new Intent(context, GetVisitExtrasActivity.class)
                .putExtra(GetVisitExtrasActivity.EXTRA_PATIENT, patientId)).setup().get();
    }

    private ReminderInfo reminder(int type, long visitId, long time) {
        ReminderInfo reminder = new ReminderInfo();
        reminder.setType(type);
        reminder.setVisitId(visitId);
        reminder.setTime(time);
        reminder.setId(db.createReminder(reminder));
        return reminder;
    }

    private ShadowAlarmManager alarms() {
        return shadowOf(context.getSystemService(AlarmManager.class));
    }

    private ShadowNotificationManager notifications() {
        return shadowOf(context.getSystemService(NotificationManager.class));
    }

    /** The scheduled alarm that carries this reminder id. */
    private ScheduledAlarm alarmOf(long reminderId) {
        ScheduledAlarm found = alarms().getScheduledAlarms().stream().filter(a -> shadowOf(a.operation).getSavedIntent()
                .getLongExtra(AlarmUtils.REMINDER_ID, -1) == reminderId).findFirst().orElse(null);
        assertNotNull("no alarm for reminder " + reminderId, found);
        return found;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
