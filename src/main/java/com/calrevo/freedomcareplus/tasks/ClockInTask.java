/*
 * Clocks a caregiver into a visit in the background. doInBackground looks up the visit's patient
 * and builds a ClockInServerData payload with lateness flags and a GPS range verdict taken from
 * the supplied location. It then either stores the visit locally when the caregiver is in SOC
 * mode, or posts the payload through SQLServer; after a successful post it saves the visit,
 * schedules a midpoint reminder alarm and cancels the visit's start reminder. A spinner dialog
 * appears in onPreExecute and its text is swapped through publishProgress. onPostExecute dismisses
 * the dialog and passes any non-null result string to the registered listener.
 */
package com.calrevo.freedomcareplus.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import com.calrevo.freedomcareplus.Alarms.AlarmUtils;
import com.calrevo.freedomcareplus.Alarms.LocalNotificationReceiver;
import com.calrevo.freedomcareplus.Applications.MyApplication;
import com.calrevo.freedomcareplus.R;
import com.calrevo.freedomcareplus.database.DatabaseHelper;
import com.calrevo.freedomcareplus.database.PersonRecord;
import com.calrevo.freedomcareplus.database.ReminderInfo;
import com.calrevo.freedomcareplus.database.VisitRecord;
import com.calrevo.freedomcareplus.location.LocationUtils;
import com.calrevo.freedomcareplus.server.ClockInServerData;
import com.calrevo.freedomcareplus.server.ErrorData;
import com.calrevo.freedomcareplus.server.PostResponseData;
import com.calrevo.freedomcareplus.server.SQLServer;
import com.calrevo.freedomcareplus.utils.SSSDateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * AsyncTask for clock in
 */

public class ClockInTask extends AsyncTask<VisitRecord, Void, String> {

    private static final String TAG = "ClockInTask";

    /**
     * Only exists between onPreExecute and onPostExecute, which is why onProgressUpdate checks it
     * for null.
     */
    private ProgressDialog mDialog = null;
    /**
     * Written on the background thread just before publishProgress, so that onProgressUpdate can
     * show it on the UI thread.
     */
    private String dialogText;
    private ClockInCompleteListener myListener = null;

    // the application context for opening the database
    private Context mContext;
    private Location mCurrentLocation;
    private DatabaseHelper db;

    /**
     * The location may be null; the clock-in is then sent without distance data and stays
     * UnknownRange. The DatabaseHelper is built from this context.
     */
    public ClockInTask(Context context, Location loc){
        mContext = context;
        mCurrentLocation = loc;
        db = new DatabaseHelper(mContext);
    }

    public interface ClockInCompleteListener{
        void onClockInComplete(String errorMsg);
    }

    public void setOnSubmitCompleteListener(ClockInCompleteListener listen){
        myListener = listen;
    }

    /**
     * Runs on the UI thread and delivers only a non-null message. A successful server post returns
     * the empty string errorMsg starts as, so an empty message is what the listener receives on
     * success.
     */
    protected void onPostExecute(String errorMsg) {
        // Close progress dialog
        if ((mDialog != null) && mDialog.isShowing()) {
            try {
                mDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // This sometimes happens if the user rotates the device, but can be ignored
                e.printStackTrace();
            }
        }
        mDialog = null;
        if (errorMsg == null)
            Log.d(TAG, "Error Message is NULL");
        if (myListener != null) {
            if (errorMsg != null)
                myListener.onClockInComplete(errorMsg);
        }
    }

    protected void onPreExecute(){
        super.onPreExecute();
        // progress dialog
        mDialog = new ProgressDialog(mContext, R.style.DialogTheme);
        mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mDialog.setCancelable(false);
        mDialog.setIndeterminate(true);
        dialogText = mContext.getResources().getString(R.string.current_location_msg);
        mDialog.setMessage(dialogText);
        mDialog.setIcon(R.drawable.ic_launcher);
        // Failures of show are swallowed so the task still runs without a visible dialog.
        try {
            mDialog.show();
        } catch (Exception e) {
            // does nothing
        }
    }


    /**
     * Returns null in SOC mode, a message on any failure, or the empty string when the server
     * accepted the clock-in. params[0] must be the visit being clocked in; it is changed in place
     * before being saved.
     */
    protected String doInBackground(VisitRecord... params) {
        String errorMsg = "";
        boolean bRes = false;

        VisitRecord currentVisit = params[0];
        ClockInServerData serverData;

        SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        serverData = new ClockInServerData();

        try {

            // Stays UnknownRange when the patient has no coordinates or no current location was
            // given.
            currentVisit.setClockInGPS("UnknownRange"); // default to this until we know to change it
            serverData.GPSAccuracy = "UnknownRange";

            PersonRecord pr = db.getPatient(currentVisit.getPatientId());

            // Without the patient record there is nothing to measure distance against, so the task
            // stops with the no-patient message before any server call.
            if (pr == null) {
                errorMsg = mContext.getResources().getString(R.string.no_patient_error);
                return errorMsg;
            }

            serverData.PatientID = Long.toString(currentVisit.getPatientId());
            serverData.CaregiverID = Long.toString(currentVisit.getCaregiverId());
            // for now, we'll always use punch as the confirmation type
            serverData.ConfirmationType = "Punch";
            currentVisit.setConfirmationTypeIn("Punch");
            serverData.VisitID = Long.toString(currentVisit.getId());
            Date visitStartTime = new Date(currentVisit.getVisitStartTime());
            // Formatted with the device's default time zone as year-month-day and 24-hour time.
            serverData.VisitDate = sdf.format(visitStartTime);
            serverData.AppVersion = Integer.toString(MyApplication.versionCode);
            serverData.SessionUUID = MyApplication.SessionUUID;


            long lateDiffInMill = currentVisit.diffVisitWithScheduleStart();
            // Integer division truncates. A difference of 450,000 ms gives 7 minutes, so with a
            // threshold of 5 the visit is flagged late, while 299,999 ms gives 4 and is not.
            long lateMin = lateDiffInMill / (60 * 1000);
            if (lateMin > MyApplication.LateThresholdInMinutes) {
                serverData.LateViolation = "YES";
            } else {
                serverData.LateViolation = "NO";
            }

            // Uses the same truncated minute count against a separate schedule threshold, so the
            // two flags can differ for one visit.
            if (lateMin > MyApplication.LateScheduleThresholdInMinutes) {
                serverData.LateScheduleViolation = "YES";
            } else {
                serverData.LateScheduleViolation = "NO";
            }

            // init the payload
            serverData.GPSDistanceInFeet = "";
            serverData.GPSLatitude = "";
            serverData.GPSLongitude = "";

            // The patient's own coordinates are sent whenever present, even when no distance can
            // be computed.
            if (pr.getLatitude() != null) {
                serverData.plat = pr.getLatitude().toString();
            }
            if (pr.getLongitude() != null) {
                serverData.plon = pr.getLongitude().toString();
            }

            // get distance
            if (pr.getLatitude() != null && pr.getLongitude() != null && mCurrentLocation != null) {
                // then determine if we are in range, out of range, or unknown range

                double myLat = pr.getLatitude();
                double myLon = pr.getLongitude();

                double dDist = LocationUtils.calcDistanceInFeet(myLat, myLon, mCurrentLocation);

                // Rounded to whole feet, e.g. 1499.6 becomes 1500; this rounded value is what is
                // stored, compared and sent.
                int iDistInFeet = (int) Math.round(dDist);

                Log.d(TAG, "Got a distance of " + iDistInFeet);
                currentVisit.setClockInAdditionalData(iDistInFeet);

                // if beyond the app's location limit, then out of range
                if (iDistInFeet > MyApplication.GPSLocationLimit) {
                    currentVisit.setClockInGPS("OutOfRange");
                    serverData.GPSAccuracy = "OutOfRange";
                }
                else {
                    currentVisit.setClockInGPS("InRange");
                    serverData.GPSAccuracy = "InRange";
                }

                serverData.GPSLatitude = Double.toString(mCurrentLocation.getLatitude());
                serverData.GPSLongitude = Double.toString(mCurrentLocation.getLongitude());
                serverData.GPSDistanceInFeet = Integer.toString(iDistInFeet);
            }

        } catch (Exception e) {
            // Any exception while building the payload aborts before SOC handling or the server
            // post. The failure message is returned with the exception text appended.
            Log.d(TAG, "Exception in Do ClockInTask: " + e.getMessage());
            errorMsg = mContext.getResources().getString(R.string.submission_failure_msg) + " " + e.getMessage();
            Log.d(TAG, "Error Message1: "+ errorMsg);
            return errorMsg;
        }

        // set the dialog test
        dialogText = mContext.getResources().getString(R.string.task_confirming_visit);
        // dialogText is set first so the UI thread reads the new text in onProgressUpdate.
        publishProgress();

        // check the caregiver for SOC mode first before
        // trying to send the clock in data to the server
        boolean bSOCMode = false;
        PersonRecord cgRec = db.getCaregiver(currentVisit.getCaregiverId());
        // A missing caregiver record is treated as not in SOC mode, so the clock-in is posted to
        // the server.
        if (cgRec == null) {
            Log.e(TAG, "Could not get caregiver record inside clock in task");
        }
        else {
            bSOCMode = cgRec.isSOCMode();
        }

        // In SOC mode nothing is sent and no midpoint reminder is made; the visit is saved locally
        // and its start reminder removed.
        if (bSOCMode) {
            // we're in SOC mode so store in DB and cancel scheduled alarms
            // and we're done
            db.updateVisit(currentVisit);
            ReminderInfo pastAlarm = db.getStartReminderForVisit(currentVisit.getId());
            if (pastAlarm != null) {
                // The alarm is cancelled before its row is deleted, since the cancel uses the
                // reminder's id.
                AlarmUtils.cancelAlarm(mContext, pastAlarm.getId(), LocalNotificationReceiver.class);
                db.deleteReminder(pastAlarm.getId());
            }
            // we're done
            return null;
        }

        Log.d(TAG, "Error Message2: ");
        // now send the clock in data to the server
        SQLServer sqlServer = SQLServer.getInstance();
        PostResponseData responseData = sqlServer.postClockIn(serverData);

        // A null response means the post itself produced nothing, and the generic clock-in error
        // is used.
        if (responseData == null) {
            Log.e(TAG, "call to sql server clock in returned null");
            errorMsg = mContext.getResources().getString(R.string.clock_in_error);
            Log.d(TAG,"Error Message3: "+ errorMsg);
        } else {
            bRes = responseData.postSuccess;
            if (!bRes) {
                if (responseData.errorData != null) {
                    errorMsg = "Clock in error: ";

                    // Each server error is appended as field, code and description, so a two-error
                    // response produces two semicolon-terminated entries after the prefix.
                    for (ErrorData e : responseData.errorData) {
                        errorMsg += "errorField: " + e.errorField + ", errorCode = " + e.errorCode + ", desc = " + e.errorDescription + "; ";
                    }
                    Log.e(TAG, errorMsg);
                } else {
                    errorMsg = mContext.getResources().getString(R.string.clock_in_error);
                }
                Log.d(TAG,"Error Message4: "+ errorMsg);
            }
        }
        // The visit, carrying the GPS verdict and confirmation type set above, is saved only after
        // the server accepted it; a rejected post leaves the database unchanged.
        if (bRes) {
            // update the visit to be submitted
            db.updateVisit(currentVisit);

            // add a reminder at the midpoint of the visit
            ReminderInfo reminder = new ReminderInfo();
            long sStart = currentVisit.getScheduleStartTime();
            long sEnd = currentVisit.getScheduleEndTime();
            long sPeriod = SSSDateUtils.getDiffInMS(sStart, sEnd);
            // The reminder lands half the scheduled length after the actual start. If getDiffInMS
            // gives 14,400,000 ms for a four-hour schedule, midpt is 7,200,000, and a visit
            // started at 9:10 gets a reminder at 11:10.
            long midpt = sPeriod / 2;
            long reminderTime = currentVisit.getVisitStartTime() + midpt;
            reminder.setTime(reminderTime);
            reminder.setVisitId(currentVisit.getId());
            reminder.setType(44);
            long rid = db.createReminder(reminder);
            // The id from createReminder is set on the reminder before configureAlarm, so the
            // alarm is tied to the stored row.
            reminder.setId(rid);

            AlarmUtils.configureAlarm(mContext, reminder, LocalNotificationReceiver.class);

            // then remove any related clock in alarms
            ReminderInfo pastAlarm = db.getStartReminderForVisit(currentVisit.getId());
            if (pastAlarm != null) {
                AlarmUtils.cancelAlarm(mContext, pastAlarm.getId(), LocalNotificationReceiver.class);
                db.deleteReminder(pastAlarm.getId());
            }

        }
        Log.d(TAG,"Error Message5: "+ errorMsg);
        return errorMsg;
    }

    /**
     * Runs on the UI thread after publishProgress and copies the latest dialogText into the
     * dialog.
     */
    protected void onProgressUpdate(Void... params){
        if (mDialog != null) {
            mDialog.setMessage(dialogText);
        }
    }


}
