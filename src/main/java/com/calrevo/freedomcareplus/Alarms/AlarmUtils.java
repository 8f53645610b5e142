/*
 * Static helpers that schedule, cancel and show visit reminders. createAlarmsForVisit works out
 * reminder times from a visit's schedule, saves each one as a ReminderInfo row through
 * DatabaseHelper, and arms an AlarmManager broadcast that carries that row's id under REMINDER_ID.
 * When the broadcast arrives, the receiver reloads the row and createNotification turns its type
 * into notification text. Scheduling and cancelling must build matching PendingIntents, which
 * constuctAlarmPendingIntent does by using the reminder id as the request code. Which reminders
 * are made, and what they say, depends on isDailyNotesState.
 */
package com.calrevo.freedomcareplus.Alarms;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;

import com.calrevo.freedomcareplus.Applications.MyApplication;
import com.calrevo.freedomcareplus.R;
import com.calrevo.freedomcareplus.database.DatabaseHelper;
import com.calrevo.freedomcareplus.database.PersonRecord;
import com.calrevo.freedomcareplus.database.ReminderInfo;
import com.calrevo.freedomcareplus.database.VisitRecord;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

// Note that this class is not intended to be instanced, only contains static methods
// to help deal with alarms.

public class AlarmUtils {

    private static final String TAG = "AlarmUtils";

    /**
     * Extra key holding the reminder row id; it is put on both the alarm broadcast and the
     * notification's click-through intent.
     */
    public static final String REMINDER_ID = "reminder_id_key";

    public static final String VISIT_ID_KEY = "visit_id_key";

    /**
     * Reminder type codes, stored in ReminderInfo and switched on by createNotification;
     * GPS_CHECK_ALARM is handled by the receiver and never becomes a notification.
     */
    public static final int SHIFT_START_ALARM = 42;
    public static final int SHIFT_END_ALARM = 43;
    public static final int GPS_CHECK_ALARM = 44;
    public static final int MEDS_ALARM = 45;
    public static final int SHIFT_END_ALARM_SFC = 46;

    public static final String ACTION_RESCUE_SESSION_ACTIVE = "com.calrevo.freedomcareplus.rescue";

    public static final int RESCUE_NOTIFICATION_ID = 50;

    /**
     * 15 minutes in milliseconds (900,000); it is subtracted before scheduled start and end times,
     * but added after the end in daily-notes offices.
     */
    private static final long ALARM_LEAD_TIME = 15 * 60000;

    /**
     * 10,800,000 ms, the offset for the daily-notes three-hour alert.
     */
    private static final long THREE_HOURS_IN_MILLIS = 3 * 60 * 60000;

    /**
     * True only when the current office id equals one of three fixed ids. Objects.equals makes a
     * null office id give false instead of throwing, and each call re-reads the id.
     */
    private static boolean isDailyNotesState() {
        if (Objects.equals(MyApplication.getOfficeID(), "11683") ||
                Objects.equals(MyApplication.getOfficeID(), "11881") ||
                Objects.equals(MyApplication.getOfficeID(), "12937")) {
            return true;
        }
        return false;
    }

    /**
     * Opens the system app-details settings page for this package, where the user can turn
     * notifications on; it shows no runtime prompt and returns at once.
     */
    public static void requestNotificationPermission(Context context) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        context.startActivity(intent);
    }

    /**
     * Loads the reminder row, picks the body text by its type and posts it with the reminder id as
     * the notification id, so a repeat call for the same reminder replaces the earlier one. It
     * returns without posting if the row is missing or the type has no text.
     */
    public static void createNotification(Context context, long id, Class<?> notificationActivity) {
        Log.e(TAG, "Creating notification");
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        ReminderInfo reminderInfo = databaseHelper.getReminder(id);
        if (reminderInfo == null) {
            Log.e(TAG, "cound not find reminder for id = " + id);
            return;
        }

        String notificationSubject;
        String notificationText;
        long when = System.currentTimeMillis();

        NotificationManager manager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Open an activity on click-through
        Intent resultIntent = new Intent(context, notificationActivity);
        resultIntent.setAction(Intent.ACTION_MAIN);
        resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        resultIntent.putExtra(REMINDER_ID, id);

        // The request code is the reminder id, cast to int like the notification id, so each
        // reminder's notification gets its own PendingIntent and its own reminder id.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(context, (int) id, resultIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        notificationSubject = context.getResources().getString(R.string.app_name);
        switch (reminderInfo.getType()) {
            case SHIFT_START_ALARM:
                // The patient name saved on the reminder fills the template's format argument.
                String message;
                if (isDailyNotesState()) {
                    message = String.format(context.getResources().getString(R.string.end_shift_notification_sfc),
                            reminderInfo.getPatientName());
                } else {
                    message = String.format(context.getResources().getString(R.string.start_shift_notification),
                            reminderInfo.getPatientName());
                }
                notificationText = message;
                break;
            case SHIFT_END_ALARM:
                String alarmText;
                if (isDailyNotesState()) {
                    alarmText = String.format(context.getResources().getString(R.string.end_shift_notification_sfc),
                            reminderInfo.getPatientName());
                } else {
                    alarmText = String.format(context.getResources().getString(R.string.end_shift_notification),
                            reminderInfo.getPatientName());
                }
                notificationText = alarmText;
                break;
            case MEDS_ALARM:
                notificationText = "Please remind Sam to take his TB Medication (Isoniazid).";
                break;
            case SHIFT_END_ALARM_SFC:
                // The three-hour daily-notes alert uses a fixed string with no patient name.
                notificationText = context.getResources().getString(R.string.daily_note_3_hour_alert_msg);
                break;
            // Any other type, GPS_CHECK_ALARM included, ends here and nothing is posted.
            default:
                Log.e(TAG, "Alarm notification created for wrong type = " + reminderInfo.getType());
                return;
        }

        Notification.Builder builder = new Notification.Builder(context)
                .setContentTitle(notificationSubject)
                .setContentText(notificationText)
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_ALL)
                .setStyle(new Notification.BigTextStyle()
                        .bigText(notificationText))
                .setWhen(when);

        builder.setSmallIcon(R.drawable.notification);
        // Channels exist only from Android 8.0 (API 26), where a notification without a channel id
        // is not shown. Re-creating a channel with an existing id on each call leaves that channel
        // as is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("fc_channel","CalreVo Reminder", NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);
            builder.setChannelId("fc_channel");
        }

        Notification notification = builder.build();
        // Auto-cancel removes the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        Log.e(TAG, "calling notify");
        // Casting to int keeps the low 32 bits of the id, the same value used as the PendingIntent
        // request code.
        manager.notify((int) id, notification);
    }

    /**
     * Builds, but does not post, a persistent notification whose End Session button broadcasts
     * ACTION_RESCUE_SESSION_ACTIVE to notificationActivity; the caller must post it. Request code
     * 0 means every call gets the same PendingIntent for that intent.
     */
    public static Notification createOnGoingNotification(Context context, String notificationText, Class<?> notificationActivity) {

        long when = System.currentTimeMillis();

        NotificationManager manager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Broadcast sent by the "End Session" action
        Intent resultIntent = new Intent(context, notificationActivity);
        resultIntent.setAction(ACTION_RESCUE_SESSION_ACTIVE);
        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(context, 0, resultIntent,
                        PendingIntent.FLAG_IMMUTABLE);

        String notificationSubject = context.getResources().getString(R.string.app_name);

        Notification.Builder builder = new Notification.Builder(context)
                .setContentTitle(notificationSubject)
                .setContentText(notificationText)
                .setOngoing(true)
                .setSmallIcon(android.R.drawable.stat_sys_upload)
                .setTicker("aaa")
                .addAction(0, "End Session", pendingIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("rescue_channel","Session Active", NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);
            builder.setChannelId("rescue_channel");
        }

        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        return notification;
    }

    /**
     * Works because constuctAlarmPendingIntent rebuilds an intent with the same target class and
     * request code, and extras are ignored when PendingIntents are matched. The reminder row is
     * not deleted.
     */
    public static void cancelAlarm(Context context, long id, Class<?> notificationClass) {

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(constuctAlarmPendingIntent(context, id, notificationClass));
    }

    /**
     * Arms a one-shot alarm that wakes the device at getTime(), an absolute epoch-millisecond
     * time. Arming it again for the same id and class replaces the earlier alarm. The system may
     * defer set() on newer Android versions, so delivery is not exact.
     */
    public static void configureAlarm(Context context, ReminderInfo reminderInfo, Class<?> notificationClass) {

        Log.w(TAG, "in configureAlarm, alarm time = " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(reminderInfo.getTime())));

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, reminderInfo.getTime(),
                constuctAlarmPendingIntent(context, reminderInfo.getId(), notificationClass));
    }

    /**
     * Here getTime() is read as a delay, not a clock time: 60,000 fires about one minute after the
     * call, on the boot-relative clock, which does not move when the wall clock is changed.
     */
    public static void configureElapsedAlarm(Context context, ReminderInfo reminderInfo, Class<?> notificationClass) {

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + reminderInfo.getTime(),
                constuctAlarmPendingIntent(context, reminderInfo.getId(), notificationClass));

    }

    /**
     * Returns silently for a null visit or an unknown patient. Each reminder is skipped if its
     * time has already passed, or if the visit's start or end time (whichever that reminder
     * checks) is no longer negative.
     */
    public static void createAlarmsForVisit(Context context, VisitRecord visitRecord, DatabaseHelper databaseHelper,
            Class<?> notificationClass) {

        if (visitRecord == null) {
            return;
        }
        PersonRecord patientRecord = databaseHelper.getPatient(visitRecord.getPatientId());
        if (patientRecord == null) {
            return;
        }

        long alarmTime;
        // One ReminderInfo object is reused for every reminder. The id returned by each
        // createReminder call overwrites the previous one before the alarm is armed, so each alarm
        // carries its own row id.
        ReminderInfo reminderInfo = new ReminderInfo();
        Calendar now = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        alarmTime = visitRecord.getScheduleStartTime() - ALARM_LEAD_TIME;
        // Example: a 09:00 start gives an 08:45 alarm, made only outside daily-notes offices and
        // only while 08:45 is still ahead.
        if (alarmTime > now.getTimeInMillis() && visitRecord.getVisitStartTime() < 0 && !isDailyNotesState()) {
            reminderInfo.setTime(alarmTime);
            reminderInfo.setType(SHIFT_START_ALARM);
            reminderInfo.setPatientName(patientRecord.getFullName());
            reminderInfo.setVisitId(visitRecord.getId());
            reminderInfo.setId(databaseHelper.createReminder(reminderInfo));
            configureAlarm(context, reminderInfo, notificationClass);
        }

        if (isDailyNotesState()) {
            // The reference point is 3:00 PM on the scheduled end's calendar day, in the device's
            // time zone.
            Calendar threePM = Calendar.getInstance();
            threePM.setTimeInMillis(visitRecord.getScheduleEndTime());
            threePM.set(Calendar.HOUR_OF_DAY, 15);
            threePM.set(Calendar.MINUTE, 0);
            threePM.set(Calendar.SECOND, 0);
            threePM.set(Calendar.MILLISECOND, 0);

            // Example: an end at 17:00 is after 3 PM, so the note alert is at 20:00 and the
            // completion alert at 17:15. An end at 13:00 uses 15:00 instead, giving 18:00 and
            // 15:15.
            boolean isAfter3pm = visitRecord.getScheduleEndTime() > threePM.getTimeInMillis();
            long threeHrNoteTime;
            if (isAfter3pm) {
                threeHrNoteTime = visitRecord.getScheduleEndTime() + THREE_HOURS_IN_MILLIS;
            } else {
                threeHrNoteTime = threePM.getTimeInMillis() + THREE_HOURS_IN_MILLIS;
            }

            if (threeHrNoteTime > now.getTimeInMillis() && visitRecord.getVisitEndTime() < 0) {
                reminderInfo.setTime(threeHrNoteTime);
                reminderInfo.setType(SHIFT_END_ALARM_SFC);
                reminderInfo.setPatientName(patientRecord.getFullName());
                reminderInfo.setVisitId(visitRecord.getId());
                reminderInfo.setId(databaseHelper.createReminder(reminderInfo));
                configureAlarm(context, reminderInfo, notificationClass);
            }

            long visitCompletionTime;
            if (isAfter3pm) {
                visitCompletionTime = visitRecord.getScheduleEndTime() + ALARM_LEAD_TIME;
            } else {
                visitCompletionTime = threePM.getTimeInMillis() + ALARM_LEAD_TIME;
            }

            if (visitCompletionTime > now.getTimeInMillis() && visitRecord.getVisitEndTime() < 0) {
                reminderInfo.setTime(visitCompletionTime);
                reminderInfo.setType(SHIFT_END_ALARM);
                reminderInfo.setPatientName(patientRecord.getFullName());
                reminderInfo.setVisitId(visitRecord.getId());
                reminderInfo.setId(databaseHelper.createReminder(reminderInfo));
                configureAlarm(context, reminderInfo, notificationClass);
            }
        } else {
            // Example: an end at 17:00 gives a 16:45 reminder.
            alarmTime = visitRecord.getScheduleEndTime() - ALARM_LEAD_TIME;
            if (alarmTime > now.getTimeInMillis() && visitRecord.getVisitEndTime() < 0) {
                reminderInfo.setTime(alarmTime);
                reminderInfo.setType(SHIFT_END_ALARM);
                reminderInfo.setPatientName(patientRecord.getFullName());
                reminderInfo.setVisitId(visitRecord.getId());
                reminderInfo.setId(databaseHelper.createReminder(reminderInfo));
                configureAlarm(context, reminderInfo, notificationClass);
            }
        }
    }

    /**
     * The id, cast to int, is the request code, so reminders get separate PendingIntents unless
     * their ids share the same low 32 bits. FLAG_IMMUTABLE is required for PendingIntents from
     * Android 12 on.
     */
    private static PendingIntent constuctAlarmPendingIntent(Context context, long id, Class<?> notificationClass) {
        Intent broadcastIntent = new Intent(context, notificationClass);
        broadcastIntent.putExtra(REMINDER_ID, id);
        return PendingIntent.getBroadcast(context, (int) id, broadcastIntent, PendingIntent.FLAG_IMMUTABLE);
    }
}
