/*
 * Handles the alarm broadcasts armed by AlarmUtils by reading the reminder id and loading its row.
 * For a GPS check it records the device location and its distance from the patient's saved
 * coordinates, then deletes the reminder. Every other type goes to AlarmUtils.createNotification,
 * with LoginActivity as the click-through target.
 */
package com.calrevo.freedomcareplus.Alarms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import com.calrevo.freedomcareplus.Activities.LoginActivity;
import com.calrevo.freedomcareplus.database.DatabaseHelper;
import com.calrevo.freedomcareplus.database.MidGPSRecord;
import com.calrevo.freedomcareplus.database.PersonRecord;
import com.calrevo.freedomcareplus.database.ReminderInfo;
import com.calrevo.freedomcareplus.database.VisitRecord;
import com.calrevo.freedomcareplus.location.LocationUtils;

import java.util.Calendar;

public class LocalNotificationReceiver extends BroadcastReceiver {

    public static final String TAG = "LocalNotifReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.e(TAG, "inside onReceive for local notification...");

        // -1 is the fallback when the extra is absent, so it also serves as the invalid-id marker.
        long id = intent.getLongExtra(AlarmUtils.REMINDER_ID, -1);
        if (id == -1) {
            Log.e(TAG, "No valid reminder id passed in");
            return;
        }

        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        ReminderInfo reminderInfo = databaseHelper.getReminder(id);
        if (reminderInfo == null) {
            Log.e(TAG, "Could not find valid reminder info record in database");
            return;
        }

        if (reminderInfo.getType() == AlarmUtils.GPS_CHECK_ALARM) {
            Location location = LocationUtils.getLocation(context);
            MidGPSRecord midGPSRecord = new MidGPSRecord();
            midGPSRecord.setCaptureTime(Calendar.getInstance().getTimeInMillis());
            // The mid-visit GPS record takes the visit id as its own id, which ties it to that
            // visit.
            midGPSRecord.setId(reminderInfo.getVisitId());
            // Without a location fix, zero latitude, longitude and distance are stored rather than
            // skipping the record.
            if (location == null) {
                midGPSRecord.setLat(0.0);
                midGPSRecord.setLon(0.0);
                midGPSRecord.setDistance(0);
            } else {
                midGPSRecord.setLat(location.getLatitude());
                midGPSRecord.setLon(location.getLongitude());
                VisitRecord visitRecord = databaseHelper.getVisitRecord(reminderInfo.getVisitId());
                if (visitRecord != null && visitRecord.getPatientId() > 0) {
                    PersonRecord patientRecord = databaseHelper.getPatient(visitRecord.getPatientId());
                    // Distance is set only when the visit, a positive patient id and both patient
                    // coordinates exist; the value in feet is truncated to int.
                    if (patientRecord != null && patientRecord.getLatitude() != null && patientRecord.getLongitude() != null) {
                        midGPSRecord.setDistance((int) LocationUtils.calcDistanceInFeet(patientRecord.getLatitude(), patientRecord.getLongitude(), location));
                    }
                }
            }
            databaseHelper.createOrUpdateMidGPS(midGPSRecord);
            // GPS reminders are deleted after one capture, while reminders that become
            // notifications keep their rows.
            databaseHelper.deleteReminder(id);
        } else {
            Log.e(TAG, "calling the createNotification method...");
            AlarmUtils.createNotification(context, id, LoginActivity.class);
        }
    }
}
