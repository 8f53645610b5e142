/*
 * Submits a timesheet in the background: the PDF is uploaded to two S3 buckets, and the first
 * upload is checked with a listing. Each included visit is then confirmed with the server, posting
 * clock-in when the visit has none and then clock-out. If either upload fails, the PDF is emailed
 * instead and no visit is confirmed. doInBackground fills the timesheet, patient and caregiver
 * fields first, and every helper reads them. The dialog shows dialogText through publishProgress,
 * and the listener receives null on success or an error message.
 */
package com.calrevo.freedomcareplus.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.calrevo.freedomcareplus.Alarms.AlarmUtils;
import com.calrevo.freedomcareplus.Alarms.LocalNotificationReceiver;
import com.calrevo.freedomcareplus.Applications.MyApplication;
import com.calrevo.freedomcareplus.R;
import com.calrevo.freedomcareplus.database.DatabaseHelper;
import com.calrevo.freedomcareplus.database.MidGPSRecord;
import com.calrevo.freedomcareplus.database.PersonRecord;
import com.calrevo.freedomcareplus.database.ReminderInfo;
import com.calrevo.freedomcareplus.database.TimesheetRecord;
import com.calrevo.freedomcareplus.database.VisitRecord;
import com.calrevo.freedomcareplus.mail.SSSMail;
import com.calrevo.freedomcareplus.server.AWSS3ResponseData;
import com.calrevo.freedomcareplus.server.AWSS3Server;
import com.calrevo.freedomcareplus.server.ClockInServerData;
import com.calrevo.freedomcareplus.server.ClockOutServerData;
import com.calrevo.freedomcareplus.server.ErrorData;
import com.calrevo.freedomcareplus.server.PostResponseData;
import com.calrevo.freedomcareplus.server.SQLServer;
import com.calrevo.freedomcareplus.utils.SSSDateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SubmitTimesheetTask extends AsyncTask<TimesheetRecord, Void, String> {

    private static final String TAG = "SubmitTimesheetTask";

    private ProgressDialog mDialog = null;

    private Context mContext;
    /**
     * Failure text built by confirmOneVisit or the catch block; doInBackground returns it when
     * confirmation fails.
     */
    private String errorMsg;
    private TimesheetRecord timesheet;
    private SubmitCompleteListener myListener = null;
    private DatabaseHelper db;
    private PersonRecord patient = null;
    private PersonRecord caregiver = null;
    private SimpleDateFormat sdfDate;
    /**
     * Written on the background thread before publishProgress and read on the UI thread in
     * onProgressUpdate.
     */
    private String dialogText;
    /**
     * True for a previous week's timesheet; weekly visits then get PriorWeekTS as both
     * confirmation types.
     */
    private boolean mPriorWeek;

    private static final String EMAIL_USER = "CDPAP";
    private static final String EMAIL_DOMAIN = "@homecare.example";

    public SubmitTimesheetTask (Context context, boolean priorWeek)
    {
        mContext = context;

        db = new DatabaseHelper(mContext);
        mPriorWeek = priorWeek;

        // Shared by both load methods for server date strings, formatted in the device's default
        // time zone.
        sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Called on the UI thread with null on success or the error text otherwise.
     */
    public interface SubmitCompleteListener {
        void onSubmitComplete(String result);
    }

    /**
     * With no listener set, the result is dropped after the dialog closes.
     */
    public void setOnSubmitCompleteListener(SubmitCompleteListener listener) {
        myListener = listener;
    }

    /**
     * Releases the dialog before notifying the listener, so onProgressUpdate does nothing after
     * this point.
     */
    @Override
    protected void onPostExecute(String value) {
        try {
            if ((mDialog != null) && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }
        catch (final IllegalArgumentException e)
        {
            // ignored: the dialog's window may already be gone
        }
        this.mDialog = null;
        if (myListener != null) {
            myListener.onSubmitComplete(value);
        }
    }

    /**
     * Creates a spinner that back presses cannot close, and shows the first progress message
     * before the background work starts.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mDialog = new ProgressDialog(mContext, R.style.DialogTheme);
        mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mDialog.setCancelable(false);
        mDialog.setIndeterminate(true);
        dialogText = mContext.getResources().getString(R.string.task_confirming_visit);
        mDialog.setMessage(dialogText);
        mDialog.setIcon(R.drawable.ic_launcher);
        mDialog.show();
    }

    /**
     * Reads the timesheet and patient fields, so it is only usable after doInBackground has loaded
     * them; a null patient throws here.
     */
    private ClockInServerData loadClockInData(VisitRecord visit)
    {
        ClockInServerData data = new ClockInServerData();
        SimpleDateFormat sdf = sdfDate;

        data.AppVersion = Integer.toString(MyApplication.versionCode);
        data.SessionUUID = MyApplication.SessionUUID;

        data.CaregiverID = Long.toString(visit.getCaregiverId());
        data.PatientID = Long.toString(visit.getPatientId());
        data.VisitID = Long.toString(visit.getId());
        data.VisitDate = sdf.format(new Date(visit.getVisitStartTime()));
        data.ConfirmationType = visit.getConfirmationTypeIn();

        // Integer division truncates to whole minutes: 150000 ms becomes 2 minutes and 119999 ms
        // becomes 1.
        long diff = visit.diffVisitWithScheduleStart();
        diff /= (1000 * 60); //diff is in milliseconds
        // The test is strictly greater, so a difference equal to the threshold gives NO; both
        // flags come from the same minute value with different thresholds.
        if (diff > MyApplication.LateThresholdInMinutes)
            data.LateViolation = "YES";
        else
            data.LateViolation = "NO";

        if (diff > MyApplication.LateScheduleThresholdInMinutes)
            data.LateScheduleViolation = "YES";
        else
            data.LateScheduleViolation = "NO";


        // The GPS fields stay unset without a current location; the distance is truncated to whole
        // feet, so 12.9 becomes 12.
        if (timesheet.getCurrentLocLat() != null && timesheet.getCurrentLocLon() != null) {
            data.GPSDistanceInFeet = Integer.toString(timesheet.getdistance().intValue());
            data.GPSLatitude = Double.toString(timesheet.getCurrentLocLat().doubleValue());
            data.GPSLongitude = Double.toString(timesheet.getCurrentLocLon().doubleValue());
        }

        // Each patient coordinate is checked and sent on its own, so one can be present without
        // the other.
        if (patient.getLatitude() != null) {
            data.plat = patient.getLatitude().toString();
        }
        if (patient.getLongitude() != null) {
            data.plon = patient.getLongitude().toString();
        }

        data.GPSAccuracy = visit.getClockOutGPS();   //yes, we use clock out GPS to populate confirm GPS Accuracy in SQL clock in API

        return data;
    }

    /**
     * Adds to the clock-in style fields the stored mid-shift GPS sample, late flags measured
     * against the scheduled end, and the visit's duty codes.
     */
    private ClockOutServerData loadClockOutData (VisitRecord visit)
    {
        ClockOutServerData data = new ClockOutServerData();
        SimpleDateFormat sdf = sdfDate;

        data.AppVersion = Integer.toString(MyApplication.versionCode);
        data.SessionUUID = MyApplication.SessionUUID;

        MidGPSRecord midGPS = db.getMidGPS(visit.getId());

        // A stored mid-shift distance above GPSLocationLimit is a violation; with no sample the
        // flag is NO and the other mid-shift fields stay unset.
        if (midGPS != null) {
            data.MidShiftGPSLatitude = Double.toString(midGPS.getLat());
            data.MidShiftGPSLongitude = Double.toString(midGPS.getLon());
            data.MidShiftGPSDistanceInFeet = Integer.toString(midGPS.getDistance());
            data.MidShiftDate = sdf.format(new Date(midGPS.getCaptureTime()));

            if (midGPS.getDistance() > MyApplication.GPSLocationLimit) {
                data.MidShiftOutOfLocationWindowViolation = "YES";
            }
            else {
                data.MidShiftOutOfLocationWindowViolation = "NO";
            }
        } else {
            data.MidShiftOutOfLocationWindowViolation = "NO";
        }

        data.CaregiverID = Long.toString(visit.getCaregiverId());
        data.PatientID = Long.toString(visit.getPatientId());
        data.VisitID = Long.toString(visit.getId());
        // Clock-out sends the visit end time, while clock-in sends the start time.
        data.VisitDate = sdf.format(new Date(visit.getVisitEndTime()));

        if (timesheet.getCurrentLocLat() != null && timesheet.getCurrentLocLon() != null) {
            data.GPSDistanceInFeet = Integer.toString(timesheet.getdistance().intValue());
            data.GPSLatitude = Double.toString(timesheet.getCurrentLocLat().doubleValue());
            data.GPSLongitude = Double.toString(timesheet.getCurrentLocLon().doubleValue());
        }

        if (patient.getLatitude() != null) {
            data.plat = patient.getLatitude().toString();
        }
        if (patient.getLongitude() != null) {
            data.plon = patient.getLongitude().toString();
        }

        data.ConfirmationType = visit.getConfirmationTypeOut();

        // Same minute truncation and strict threshold tests as clock-in, measured from the
        // scheduled end.
        long diff = visit.diffVisitWithScheduleEnd();
        diff /= (1000 * 60); //diff is in milliseconds
        if (diff > MyApplication.LateThresholdInMinutes)
            data.LateViolation = "YES";
        else
            data.LateViolation = "NO";

        if (diff > MyApplication.LateScheduleThresholdInMinutes)
            data.LateScheduleViolation = "YES";
        else
            data.LateScheduleViolation = "NO";

        data.GPSAccuracy = visit.getClockOutGPS();

        // Codes are joined with semicolons in list order: [3, 7, 12] gives "3;7;12", one code
        // gives that code alone, and no codes give an empty string.
        List<Integer> dutyCodes = db.getDutyCodesForVisit(visit.getId());
        data.DutyCodes = "";

        if (dutyCodes.size() > 0)
            data.DutyCodes += Integer.valueOf(dutyCodes.get(0)).toString();

        for (int i = 1; i < dutyCodes.size(); i++)
            data.DutyCodes += ";" + Integer.valueOf(dutyCodes.get(i)).toString();

        return data;
    }

    /**
     * Each reminder id serves as both the alarm id and the database key, so its notification is
     * cancelled and its row removed together.
     */
    private void deleteReminders(VisitRecord visit) {

        List<ReminderInfo> reminderList =  db.getRemindersForVisit(visit.getId());
        for (ReminderInfo reminder : reminderList) {

            AlarmUtils.cancelAlarm(mContext, reminder.getId(), LocalNotificationReceiver.class);
            db.deleteReminder(reminder.getId());

        }

    }

    /**
     * Returns true only when the visit ends up marked confirmed; on failure errorMsg is left set
     * and the stored visit stays unconfirmed.
     */
    private boolean confirmOneVisit(VisitRecord currVisit, boolean daily)
    {
        boolean confirmSuccess = false;
        boolean confirmedIn = false;

        // In SOC mode the visit is confirmed and saved locally, with no server call.
        if ((caregiver != null) && (caregiver.isSOCMode())) {
            currVisit.setConfirmed(true);
            db.updateVisit(currVisit);
            deleteReminders(currVisit);
            return true;
        }

        db.getDCVisitsForVisitID(currVisit.getId());
        SQLServer server = SQLServer.getInstance();

        // A null or empty clock-in type means clock-in was never posted, so it is posted first;
        // otherwise only clock-out follows.
        if ((currVisit.getConfirmationTypeIn() == null) || (currVisit.getConfirmationTypeIn().length() == 0)) {
            //need to call clock in API
            Log.e(TAG, "Calling clock in API...");
            currVisit.setClockInGPS("UnknownRange");

            // loadClockInData sends this type as ConfirmationType, so it has to be set before the
            // request is built. Every non-daily, non-prior-week visit gets CurrentWeekTS.
            if (timesheet.getVisit() != null)               //daily timesheet
                currVisit.setConfirmationTypeIn("DailyTS");
            else if (mPriorWeek)                            //prior week
                currVisit.setConfirmationTypeIn("PriorWeekTS");
            else if (currVisit.getId() == timesheet.getClockOutVisitId())  //current visit
                currVisit.setConfirmationTypeIn("CurrentWeekTS");  //TODO: should this be "Punch"?
            else
                currVisit.setConfirmationTypeIn("CurrentWeekTS");

            // The types set above change only the in-memory visit; they reach the database only
            // together with a successful clock-out.
            PostResponseData ret = server.postClockIn(loadClockInData(currVisit));
            // On a null response the user gets a fixed message, while the server's last error is
            // only logged.
            if (ret == null) { //no return value, probably network error
                Log.e(TAG, "NULL returned from postClockIn call: " + server.getLastError().getMessage());
                errorMsg = "Unknown error clocking in";
            }
            else if (ret.postSuccess) {
                confirmedIn = true;
            }
            else {
                Log.e(TAG, "postClockIn failed: info to follow");
                // Each error is appended as "field: description; ", so two errors give "Clock in
                // error: a: x; b: y; ".
                if (ret.errorData != null) {
                    errorMsg = "Clock in error: ";
                    for (ErrorData errorData : ret.errorData) {
                        Log.e(TAG, "----" + errorData.errorField + ": " + errorData.errorDescription);
                        errorMsg += errorData.errorField + ": " + errorData.errorDescription + "; ";
                    }
                }
                else
                    errorMsg = "Unknown error clocking in";
            }
        }
        else
            confirmedIn = true;

        // Clock-out is never posted for a visit whose clock-in failed.
        if (!confirmedIn)
            return false;

        // Daily timesheets and the visit being clocked out now get Punch, prior weeks get
        // PriorWeekTS, and other current-week visits get CurrentWeekTS; this must precede
        // loadClockOutData, which sends it.
        if (timesheet.getVisit() != null)               //daily timesheet
            currVisit.setConfirmationTypeOut("Punch");
        else if (mPriorWeek)                            //prior week
            currVisit.setConfirmationTypeOut("PriorWeekTS");
        else if (currVisit.getId() == timesheet.getClockOutVisitId())  //current visit
            currVisit.setConfirmationTypeOut("Punch");
        else
            currVisit.setConfirmationTypeOut("CurrentWeekTS");

        PostResponseData ret = server.postClockOut(loadClockOutData(currVisit));
        if (ret == null) { //no return value
            Log.e(TAG, "NULL returned from postClockOut call: ");
            // Unlike clock-in, a null response here reports the server's own last error string.
            errorMsg = server.lastErrorString();
        }
        else if (ret.postSuccess) {
            confirmSuccess = true;

            //keep wallet data returned by the server, if any
            if (ret.responseData != null) {
                // Each wallet part replaces the app-wide value only when present; a missing part
                // keeps the earlier value.
                if (ret.responseData.caregiverwallettotal != null)
                    MyApplication.instaPayTotals = ret.responseData.caregiverwallettotal;

                if (ret.responseData.caregiverwallet != null)
                    MyApplication.instaPayVisits = ret.responseData.caregiverwallet;
            }
        }
        else {
            Log.e(TAG, "postClockOut failed: info to follow");
            if (ret.errorData != null) {
                errorMsg = "Clock out error: ";
                for (ErrorData errorData : ret.errorData) {
                    Log.e(TAG, "----" + errorData.errorField + ": " + errorData.errorDescription);
                    errorMsg += errorData.errorField + ": " + errorData.errorDescription + "; ";
                }
            }
            else
                errorMsg = "Unknown error clocking out";
        }

        // Only here are the confirmed flag and both confirmation types written to the database.
        if (confirmSuccess) {
            currVisit.setConfirmed(true);
            db.updateVisit(currVisit);
            deleteReminders(currVisit);
        }

        return confirmSuccess;
    }

    /**
     * Returns null only when every included unconfirmed visit, or the single daily visit, was
     * confirmed after a verified upload; otherwise it returns errorMsg or the generic failure
     * string.
     */
    @Override
    protected String doInBackground(TimesheetRecord... records) {

        boolean success = false;

        // Only the first record is read.
        timesheet = records[0];
        // Neither loaded record is null-checked; a null one throws inside the try below and
        // becomes the submission failure message.
        patient = db.getPatient(timesheet.getPatientId());
        caregiver = db.getCaregiver(timesheet.getCaregiverId());

        try {
            //------------------------------------------------------------------------------------------------------------
            //find out if this is a daily or weekly timesheet
            boolean daily = (timesheet.getVisit() != null);

            //save timesheet pdf to S3 and connect appropriate time slots to it...
            String key = createS3KeyName(daily, caregiver.isSOCMode());
            // Uses a second name for the documents bucket, stored under the caregiver code's
            // timesheets folder.
            String docKey = createS3KeyNameTimesheets(daily, caregiver.isSOCMode());

            //call AWS storage API and upload file
            AWSS3Server s3Server = AWSS3Server.getInstance();
            String pdfFilePath = timesheet.getPDFFilePath();
            // Both uploads run even when the first fails; the check below needs both to succeed.
            AWSS3ResponseData response = s3Server.createS3Object(pdfFilePath, MyApplication.tsBucket, key);
            AWSS3ResponseData response2 = s3Server.createS3Object(pdfFilePath, MyApplication.documentsBucket,
                    caregiver.getCaregiverCode() + "/timesheets/" + docKey);

            // In this branch success stays false, so after the email is sent the task still
            // returns the failure string.
            if ((response == null) || !response.success ||
                (response2 == null) || !response2.success) {

                dialogText = mContext.getResources().getString(R.string.task_emailing_report);
                // Shows the emailing message before the blocking mail send.
                publishProgress();

                //send report via email
                sendReportViaEmail(timesheet.getPDFFilePath(), caregiver, patient, timesheet);
            }
            else { //able to upload to storage... try to verify with listObjects before doing anything further
                // Only the timesheet-bucket key is listed; a failed listing or a null result skips
                // confirmation, and the generic failure text is returned.
                response = s3Server.listObjects(MyApplication.tsBucket, key);
                if ((response != null) && response.success && (response.listObjectResult != null)) {
                    //confirm all visits that are included in timesheet... stop at the first one that fails
                    int countConfirmed = 0;
                    // Starts true and is ANDed with each result, so one failure fails the run even
                    // after earlier visits were confirmed.
                    success = true;

                    if (timesheet.getVisit() == null) {
                        List<VisitRecord> visitList = timesheet.getVisitList();

                        for (VisitRecord currVisit : visitList) {
                            // Excluded and already confirmed visits are skipped; if none qualify,
                            // countConfirmed stays 0 and the failure text is returned.
                            if (currVisit.isIncluded() && !currVisit.isConfirmed()) {
                                // Cleared before each visit so that an earlier visit's message is
                                // never reported for a later one.
                                errorMsg = null;
                                boolean confirmedOne = confirmOneVisit(currVisit, daily);

                                success = (success && confirmedOne);
                                if (confirmedOne) //just check individual ones to see if we got any
                                    countConfirmed++;

                                //break out of loop once we fail to confirm one...
                                if (!confirmedOne)
                                    break;
                            }
                        }
                    }
                    else { //daily timesheet
                        // Counts first and takes the count back on failure, leaving 1 or 0.
                        errorMsg = null;
                        countConfirmed++;
                        success = confirmOneVisit(timesheet.getVisit(), daily);
                        if (!success)
                            countConfirmed--;
                    }

                    // With zero confirmations the task returns at once. In a partial weekly run,
                    // such as two confirmed and then one failing, it continues and ends by
                    // returning that failure's errorMsg.
                    if (countConfirmed <= 0) { //failed to confirm any visits...
                        return (errorMsg == null) ? mContext.getResources().getString(R.string.hha_confirm_failure) : errorMsg;
                    }

                    // This message is shown only after at least one visit was confirmed.
                    dialogText = mContext.getResources().getString(R.string.task_sending_report);
                }
            }

            // Repeats the current dialogText, which is the sending message after confirmations or
            // otherwise the message already shown.
            publishProgress();
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Exception in submit task: " + e.getMessage());
            // An exception with a null message appends "null" to the failure text.
            errorMsg = mContext.getResources().getString(R.string.submission_failure_msg) + " " + e.getMessage();
            return errorMsg;
        }

        if(success)
            return null;
        else
            return (errorMsg == null) ? mContext.getResources().getString(R.string.hha_confirm_failure) : errorMsg;
    }

    /**
     * Produces "<caregiver id> <patient last> <patient first> | DAILY or WEEKLY | <start> -
     * <end>.pdf" with yyyy-MM-dd dates. It has no timestamp, so the same period always gets the
     * same name.
     */
    private String createS3KeyNameTimesheets(boolean daily, boolean soc) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        StringBuilder newKey = new StringBuilder();

        newKey.append(caregiver.getId()).append(" ");
        newKey.append(patient.getLastName()).append(" ").append(patient.getFirstName()).append(" | ");

        if (daily) {
            Date visitStart = new Date(timesheet.getVisit().getScheduleStartTime());
            // A daily name uses the scheduled start date at both ends of the range.
            newKey.append("DAILY | ").append(sdf.format(visitStart)).append(" - ").append(sdf.format(visitStart));
        }
        else {
            //Weekly timesheet... go back to start of the week

            Calendar startOfWeek = Calendar.getInstance();
            // The week end is the computed start plus six days, so the name spans seven calendar
            // days.
            startOfWeek.setTimeInMillis (SSSDateUtils.getStartOfWeek(timesheet.getWeekEnding()));

            Calendar endOfWeek = (Calendar)startOfWeek.clone();
            endOfWeek.add(Calendar.DAY_OF_WEEK, 6);  //add 6 days to get to the end of the week

            newKey.append("WEEKLY | ").append(sdf.format(startOfWeek.getTime())).append(" - ").append(sdf.format(endOfWeek.getTime()));

        }

        newKey.append(".pdf");

        return newKey.toString();
    }

    //daily: [SOC_]<CG Lastname>-<CG First Name>_for_<PT Lastname>-<PT First Name>_from_<visit start>_to_<visit end>__CG<id>PT<id>__<timestamp>.pdf
    //weekly: [SOC_]<CG Lastname>-<CG First Name>_for_<PT Lastname>-<PT First Name>_from_<week start>_to_<week end>__CG<id>PT<id>__<timestamp>.pdf

    private String createS3KeyName(boolean daily, boolean soc)
    {
        // Supplies the timestamp that ends the key, in the format given above.
        SimpleDateFormat sdf = new SimpleDateFormat("MMddyyyyhhmmss");

        //put in caregiver and patient names, and placeholder for dates
        String keyFront = caregiver.getLastName() + "-" + caregiver.getFirstName() + "_for_" +
                patient.getLastName() + "-" + patient.getFirstName() + "_from_";

        // Added only in SOC mode, before any date text.
        if (soc)
            keyFront = "SOC_" + keyFront;

        if (daily)
        {
            // Daily keys use the scheduled start and end times, not the recorded visit times.
            SimpleDateFormat sdf1 =new SimpleDateFormat("yyyy-MM-dd-hhmm");
            //daily timesheet... format names a little differently
            keyFront += sdf1.format(new Date(timesheet.getVisit().getScheduleStartTime())) + "_to_" +
                        sdf1.format(new Date(timesheet.getVisit().getScheduleEndTime()));
        }
        else {
            //Weekly timesheet... go back to start of the week
            SimpleDateFormat sdf1 =new SimpleDateFormat("MM-dd-yyyy");

            // Weekly keys run from the computed week start to the stored week-ending time, unlike
            // the start-plus-six end used in the documents name.
            Calendar startOfWeek = Calendar.getInstance();
            startOfWeek.setTimeInMillis (SSSDateUtils.getStartOfWeek(timesheet.getWeekEnding()));

            keyFront += sdf1.format(startOfWeek.getTime()) + "_to_" + sdf1.format(new Date(timesheet.getWeekEnding()));
        }

        // Caregiver 42 and patient 7 give "__CG42PT7__" before the timestamp.
        String keyCombo = keyFront + "__CG" + Long.toString(caregiver.getId()) + "PT" + Long.toString(patient.getId()) + "__";
        keyCombo += sdf.format(new Date()) + ".pdf";

        return keyCombo;
    }

    /**
     * The body's string resource is filled in this order: week ending, caregiver name, caregiver
     * code, patient name, patient id. A thrown exception reaches doInBackground's catch block.
     */
    private void sendReportViaEmail(String pdfFilePath, PersonRecord caregiver, PersonRecord patient, TimesheetRecord timesheet) throws Exception
    {
        String emailSubject;
        String emailText;

        emailSubject = mContext.getResources().getString(R.string.report_email_subject);
        emailText = String.format (mContext.getResources().getString(R.string.report_email_text),
                timesheet.getWeekEndingString(),
                caregiver.getFullName(),
                caregiver.getCaregiverCode(),
                patient.getFullName(),
                patient.getId());

        SSSMail mailServer = SSSMail.getInstance();
        mailServer.sendReportViaEmail(pdfFilePath, emailSubject, emailText);
    }

    /**
     * Runs on the UI thread after each publishProgress and shows the latest dialogText.
     */
    @Override
    protected void onProgressUpdate(Void... nothing)
    {
        if (mDialog != null)
        {
            mDialog.setMessage(dialogText);
        }
    }
}
