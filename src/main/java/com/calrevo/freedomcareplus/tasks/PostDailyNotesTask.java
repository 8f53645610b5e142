/*
 * Completes a visit from its daily notes. It posts the notes as a survey answer, records clock in
 * and clock out at the scheduled times and marks the visit confirmed locally. It then uploads the
 * timesheet PDF to two S3 buckets, and emails it instead if either upload fails. doInBackground
 * runs these steps in order and stops at the first server failure; checkResponse turns each server
 * reply into the shared errorString field, which is null after success. The caregiver and patient
 * records loaded at the start are read by the clock-out payload, both S3 key builders and the
 * email text.
 */
package com.calrevo.freedomcareplus.tasks;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import com.androidnetworking.error.ANError;
import com.calrevo.freedomcareplus.Applications.MyApplication;
import com.calrevo.freedomcareplus.R;
import com.calrevo.freedomcareplus.database.DailyNoteAnswer;
import com.calrevo.freedomcareplus.database.DatabaseHelper;
import com.calrevo.freedomcareplus.database.PersonRecord;
import com.calrevo.freedomcareplus.database.TimesheetRecord;
import com.calrevo.freedomcareplus.database.VisitRecord;
import com.calrevo.freedomcareplus.mail.SSSMail;
import com.calrevo.freedomcareplus.server.AWSS3ResponseData;
import com.calrevo.freedomcareplus.server.AWSS3Server;
import com.calrevo.freedomcareplus.server.ClockInServerData;
import com.calrevo.freedomcareplus.server.ClockOutServerData;
import com.calrevo.freedomcareplus.server.PostResponseData;
import com.calrevo.freedomcareplus.server.SQLServer;
import com.calrevo.freedomcareplus.server.SurveyAnswer;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PostDailyNotesTask extends AsyncTask<Long, Void, String>
{
    private static final String TAG = "PostDailyNotesTask";

    private Context mContext;
    private PostDailyNotesCompleteInterface mPostDailyNotesCompleteInterface = null;

    /**
     * Created in the constructor from the passed context; it loads people, notes and visits,
     * deletes posted notes and saves the updated visit.
     */
    private final DatabaseHelper db;
    private final Location mLocation;
    /**
     * Compared against MyApplication.GPSLocationLimit and sent as GPSDistanceInFeet, but read only
     * when a location was supplied.
     */
    private final Integer mDistance;
    private final String mPDFPath;

    /**
     * Shared between steps: written by checkResponse and createDNSurveyAnswer and returned as the
     * task result.
     */
    private String errorString;
    private SQLServer server;

    private S3Command cmd;

    private PersonRecord caregiver;
    private PersonRecord patient;

    /**
     * Every daily notes answer set is posted under this one fixed question id.
     */
    private static final String DAILY_NOTES_SURVEY_ID = "800";
    private static final String POST_NOTES_ERROR_PREFIX = "Daily Notes Post Error ";
    private static final String CLKIN_NOTES_ERROR_PREFIX = "Daily Notes Clock In Error ";
    private static final String CLKOUT_NOTES_ERROR_PREFIX = "Daily Notes Clock Out Error ";

    public PostDailyNotesTask(Context context, Location currentLocation, Integer distance, String pdfPath)
    {
        mContext = context;
        db = new DatabaseHelper(mContext);

        mLocation = currentLocation;
        mDistance = distance;
        mPDFPath = pdfPath;
    }

    public void setPostDailyNotesCompleteInterface(PostDailyNotesCompleteInterface target)
    {
        mPostDailyNotesCompleteInterface = target;
    }

    /**
     * Builds one SurveyAnswer whose Answer is a Gson JSON array of all DailyNoteAnswer rows stored
     * for the visit, with Comment and OKtocontact left null. On a serialization exception it
     * appends the message to errorString and returns null.
     */
    private SurveyAnswer createDNSurveyAnswer(Long cgID, Long patID, Long visitID) {
        SurveyAnswer toReturn = new SurveyAnswer();
        toReturn.CaregiverId = Long.toString(cgID);
        toReturn.PatientId = Long.toString(patID);
        toReturn.QuestionId = DAILY_NOTES_SURVEY_ID;
        toReturn.Comment = null;
        toReturn.OKtocontact = null;
        // pull daily note answers from DB
        List<DailyNoteAnswer> answersList = db.getDNAForVisit(visitID);
        Gson gson = new Gson();
        try {
            // convert the answers list to a json string
            toReturn.Answer = gson.toJson(answersList);
        }
        catch(Exception e) {
            errorString += e.getMessage();
            return null;
        }
        return toReturn;
    }

    /**
     * Leaves errorString null only for a non-null response with postSuccess true. A null response
     * adds the ANError code and its message or detail, or leaves just the prefix when there is no
     * error object. A failed post adds ": ", the response code if present and the first error
     * description.
     */
    private void checkResponse(PostResponseData response, String errorPrefix) {
        errorString = errorPrefix;
        if(response == null) {
            ANError server_error = server.getLastError();
            if (server_error != null) {
                errorString = errorString + server_error.getErrorCode() + ": ";
                if (server_error.getMessage() != null)
                    errorString = errorString + server_error.getMessage();
                else if (server_error.getErrorDetail() != null)
                    errorString = errorString + server_error.getErrorDetail();
                else
                    errorString = errorString + "unknown error";
            }
            else {
                Log.e(TAG, "Daily notes post call failed with no error object");
            }
        }
        else if(response.postSuccess == false) {
            errorString = errorString + ": ";
            if(response.responseCode != null)
                errorString = errorString + response.responseCode + ": ";
            if(response.errorData != null && response.errorData.size() > 0)
                errorString = errorString + response.errorData.get(0).errorDescription;
        }
        else {
            errorString = null;
        }
    }

    @Override
    protected String doInBackground(Long... params) {
        long cgID, patID, visitID;
        PostResponseData result;

        // The three parameters must be caregiver id, patient id and visit id, in that order.
        if (params.length < 3) {
            return "Number of parameters to daily note posting task is insufficient";
        }
        cgID = params[0];
        patID = params[1];
        visitID = params[2];

        server = SQLServer.getInstance();

        caregiver = db.getCaregiver(cgID);
        patient = db.getPatient(patID);
        //
        // Step 1 - Post to daily notes
        //
        errorString = POST_NOTES_ERROR_PREFIX;

        // build the SurveyAnswer object with the current daily note answers
        SurveyAnswer answer = createDNSurveyAnswer(cgID, patID, visitID);
        if (answer == null) {
            return errorString;
        }
        result = server.postSurveyAnswer(answer);
        checkResponse(result, POST_NOTES_ERROR_PREFIX);
        if (errorString != null) {
            return errorString;
        }
        // delete all of the daily note answers for this VisitID
        db.deleteDNAForVisitID(visitID);

        //
        // Step 2 - Set the visit times to be the same as the schedule and post clock in and clock out
        //
        VisitRecord visit = db.getVisitRecord(visitID);
        // The schedule times are copied in before the payloads are built, because loadClockInData
        // and loadClockOutData format the visit start and end times.
        visit.setVisitStartTime(visit.getScheduleStartTime());
        visit.setVisitEndTime(visit.getScheduleEndTime());

        //
        // File the confirmation type and GPS...
        //
        visit.setConfirmationTypeIn("Punch");
        visit.setConfirmationTypeOut("Punch");
        // With no location both labels are UnknownRange; otherwise a distance above the limit
        // gives OutOfRange, else InRange. For example, with a limit of 500 a distance of 620 gives
        // OutOfRange.
        if(mLocation != null) {
            if (mDistance > MyApplication.GPSLocationLimit) {
                visit.setClockInGPS("OutOfRange");
                visit.setClockOutGPS("OutOfRange");
            } else {
                visit.setClockInGPS("InRange");
                visit.setClockOutGPS("InRange");
            }
        }
        else {
            visit.setClockInGPS("UnknownRange");
            visit.setClockOutGPS("UnknownRange");
        }
        //
        // Send clock in
        //
        ClockInServerData clockInServerData = loadClockInData(visit);
        // Clock out is sent only after clock in succeeded, and each failure returns with its own
        // prefix.
        result = server.postClockIn(clockInServerData);
        checkResponse(result, CLKIN_NOTES_ERROR_PREFIX);
        if (errorString != null) {
            return errorString;
        }

        //
        // Send clock out
        //
        ClockOutServerData clockOutServerData = loadClockOutData(visit);
        result = server.postClockOut(clockOutServerData);
        checkResponse(result, CLKOUT_NOTES_ERROR_PREFIX);
        if (errorString != null) {
            return errorString;
        }

        // result is non-null here because checkResponse clears errorString only for a successful
        // response.
        if (result.responseData.caregiverwallettotal != null) {
            MyApplication.instaPayTotals = result.responseData.caregiverwallettotal;
        }
        if (result.responseData.caregiverwallet != null) {
            MyApplication.instaPayVisits = result.responseData.caregiverwallet;
        }

        // files the visit as confirmed since the clock in/out was successful
        visit.setConfirmed(true);
        // The visit is saved only after both clock calls succeed, which also stores the schedule
        // times, confirmation types and GPS labels set above.
        db.updateVisit(visit);

        // Send PDF to S3
        // Step 1: create the key name for the file
        String s3KeyName = createS3KeyName(visit);
        String s3KeyDailyNotesName = createS3KeyNameDailyNotes(visit);
        // Step 2: send file to S3
        AWSS3ResponseData awsRetValue;
        AWSS3ResponseData notesS3RetValue;
        AWSS3Server awsS3Server = AWSS3Server.getInstance();

        // The same PDF is uploaded twice: to the timesheet bucket under a descriptive key, and to
        // the documents bucket under the caregiver code followed by "/timesheets/".
        awsRetValue = awsS3Server.createS3Object(mPDFPath, MyApplication.tsBucket, s3KeyName);
        notesS3RetValue = awsS3Server.createS3Object(mPDFPath, MyApplication.documentsBucket, caregiver.getCaregiverCode() + "/timesheets/" + s3KeyDailyNotesName);

        // Either upload failing or returning null triggers the email fallback, though the log line
        // describes only the first upload.
        if (awsRetValue == null || !awsRetValue.success
                || notesS3RetValue == null || !notesS3RetValue.success ) {
            Log.e(TAG, "AWS S3 server call FAILED: "
                    + (awsRetValue != null ? awsRetValue.errorCode + ": " + awsRetValue.message : "no response"));
            String subject = mContext.getResources().getString(R.string.report_email_subject_daily_note);
            String emailText = String.format(mContext.getResources().getString(R.string.report_email_text_daily_note), visit.getScheduleStartTimeString(),
                                caregiver.getFullName(), caregiver.getCaregiverCode(), patient.getFullName(), patient.getId());
            // errorString is still null from the clock-out check, so a successful email leaves the
            // result as success; only an exception while sending yields an error.
            try {
                SSSMail.getInstance().sendReportViaEmail(mPDFPath, subject, emailText);
            } catch (Exception e) {
                errorString = "Exception attempting to email report PDF: " + e.getMessage();
            }
        }
        else {
            Log.i(TAG, "Daily notes send of PDF to server was successful");
            errorString = null;
        }

        return errorString;
    }

    /**
     * Builds the clock-in payload. VisitDate is the visit start time formatted 24-hour as
     * "yyyy-MM-dd HH:mm:ss" in the device's default time zone, and both violation flags are "NO".
     * Device GPS is added only when a location exists, patient coordinates only when set, and
     * GPSAccuracy carries the clock-in range label.
     */
    private ClockInServerData loadClockInData(VisitRecord visitRecord)
    {
        ClockInServerData clockInData = new ClockInServerData();
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        clockInData.AppVersion = Integer.toString(MyApplication.versionCode);
        clockInData.SessionUUID = MyApplication.SessionUUID;
        clockInData.CaregiverID = Long.toString(visitRecord.getCaregiverId());
        clockInData.PatientID = Long.toString(visitRecord.getPatientId());
        clockInData.VisitID = Long.toString(visitRecord.getId());
        clockInData.VisitDate = dateFormatter.format(new Date(visitRecord.getVisitStartTime()));
        clockInData.ConfirmationType = visitRecord.getConfirmationTypeIn();

        clockInData.LateViolation = "NO";
        clockInData.LateScheduleViolation = "NO";
        if (mLocation != null)
        {
            clockInData.GPSDistanceInFeet   = Integer.toString(mDistance);
            clockInData.GPSLatitude         = Double.toString(mLocation.getLatitude());
            clockInData.GPSLongitude        = Double.toString(mLocation.getLongitude());
        }

        if(patient.getLatitude() != null) {
            clockInData.plat = patient.getLatitude().toString();
        }
        if ( patient.getLongitude() != null) {
            clockInData.plon = patient.getLongitude().toString();
        }

        clockInData.GPSAccuracy = visitRecord.getClockInGPS();

        return clockInData;
    }

    /**
     * Clock-out counterpart of loadClockInData. It takes the caregiver and patient ids from the
     * loaded records rather than the visit and formats VisitDate from the visit end time. It also
     * sends DutyCodes as an empty string and MidShiftOutOfLocationWindowViolation as "NO".
     */
    private ClockOutServerData loadClockOutData(VisitRecord visitRecord)
    {
        ClockOutServerData clockOutData = new ClockOutServerData();
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


        clockOutData.AppVersion = Integer.toString(MyApplication.versionCode);
        clockOutData.SessionUUID = MyApplication.SessionUUID;
        clockOutData.MidShiftOutOfLocationWindowViolation = "NO";
        clockOutData.CaregiverID = Long.toString(caregiver.getId());
        clockOutData.PatientID = Long.toString(patient.getId());
        clockOutData.VisitID = Long.toString(visitRecord.getId());

        clockOutData.VisitDate = dateFormatter.format(new Date(visitRecord.getVisitEndTime()));

        if (mLocation != null)
        {
            clockOutData.GPSDistanceInFeet  = Integer.toString(mDistance);
            clockOutData.GPSLatitude        = Double.toString(mLocation.getLatitude());
            clockOutData.GPSLongitude       = Double.toString(mLocation.getLongitude());
        }
        if(patient != null && patient.getLatitude() != null) {
            clockOutData.plat = patient.getLatitude().toString();
        }
        if (patient != null && patient.getLongitude() != null)
        {
            clockOutData.plon = patient.getLongitude().toString();
        }

        clockOutData.ConfirmationType = visitRecord.getConfirmationTypeOut();

        clockOutData.LateViolation = "NO";
        clockOutData.LateScheduleViolation = "NO";

        clockOutData.GPSAccuracy = visitRecord.getClockOutGPS();

        clockOutData.DutyCodes = "";

        return clockOutData;
    }

    /*
 * Result is null on success, otherwise, it's an error
 */
    @Override
    protected void onPostExecute(String result) {
        // The listener is optional; without one, the result is dropped.
        if(mPostDailyNotesCompleteInterface != null)
            mPostDailyNotesCompleteInterface.onPostDailyNotesComplete(result);
    }


    /**
     * Builds the timesheet key from the names, the schedule start and end as "yyyy-MM-dd-hhmm",
     * the caregiver and patient ids and a request timestamp. The name section is left out when
     * either record is null. "hh" is a 12-hour field, so 09:30 and 21:30 both format as "0930".
     * For caregiver 12 and patient 34 the key ends "__CG12PT34__", then 14 digits and ".pdf".
     */
    private String createS3KeyName(VisitRecord visit)
    {
        // {Last name of caregiver}-{First name of caregiver}_for_{Last name of patient}-{First name of patient}_from_{Schedule Start Date & Time}_to_{Schedule End Date & Time}__CG{CaregiverID}PT{PatientID}__{MMddyyyyhhmmss_DateOfRequest}.pdf
        SimpleDateFormat timeStampFormatter = new SimpleDateFormat("MMddyyyyhhmmss");
        StringBuilder keyNameBuilder = new StringBuilder();

        if(caregiver != null && patient != null) {
            String toTest = caregiver.getLastName();
            toTest = caregiver.getFirstName();

            toTest = patient.getLastName();
            toTest = patient.getFirstName();
            keyNameBuilder.append(caregiver.getLastName());
            keyNameBuilder.append("-");
            keyNameBuilder.append(caregiver.getFirstName());
            keyNameBuilder.append("_for_");
            keyNameBuilder.append(patient.getLastName());
            keyNameBuilder.append("-");
            keyNameBuilder.append(patient.getFirstName());
            keyNameBuilder.append("_from_");
        }

        SimpleDateFormat dateTimeFormatter = new SimpleDateFormat("yyyy-MM-dd-hhmm");
        keyNameBuilder.append(dateTimeFormatter.format(new Date(visit.getScheduleStartTime())));
        keyNameBuilder.append("_to_");
        keyNameBuilder.append(dateTimeFormatter.format(new Date(visit.getScheduleEndTime())));

        keyNameBuilder.append("__CG");
        keyNameBuilder.append(caregiver.getId());
        keyNameBuilder.append("PT");
        keyNameBuilder.append(patient.getId());

        keyNameBuilder.append("__");
        keyNameBuilder.append(timeStampFormatter.format(new Date()));
        keyNameBuilder.append(".pdf");

        return keyNameBuilder.toString();
    }

    private String createS3KeyNameDailyNotes(VisitRecord visit)
    {
        // {CG ID} {PAT LAST NAME} {PAT FIRST NAME} | REPORT | {DATE}
        SimpleDateFormat timeStampFormatter = new SimpleDateFormat("yyyy-MM-dd");
        StringBuilder keyNameBuilder = new StringBuilder();

        // The key is the caregiver id, the patient last and first name separated by spaces, " |
        // REPORT | ", the schedule start date as yyyy-MM-dd and ".pdf"; for caregiver 12 it starts
        // "12 ".
        keyNameBuilder.append(caregiver.getId());
        keyNameBuilder.append(" ");
        keyNameBuilder.append(patient.getLastName());
        keyNameBuilder.append(" ");
        keyNameBuilder.append(patient.getFirstName());
        keyNameBuilder.append(" | REPORT | ");

        keyNameBuilder.append(timeStampFormatter.format(new Date(visit.getScheduleStartTime())));
        keyNameBuilder.append(".pdf");

        return keyNameBuilder.toString();
    }

    private void sendReportViaEmail(String filePathSource, PersonRecord caregiver, PersonRecord patient, TimesheetRecord timesheet) throws Exception
    {
        String subject = mContext.getResources().getString(R.string.report_email_subject);

        String emailText = String.format(mContext.getResources().getString(R.string.report_email_text), timesheet.getWeekEndingString(),
                            caregiver.getFullName(), caregiver.getCaregiverCode(), patient.getFullName(), patient.getId());

        SSSMail.getInstance().sendReportViaEmail(filePathSource, subject, emailText);
    }

    /**
     * Receives null when every step succeeded, otherwise the prefixed error text.
     */
    public interface PostDailyNotesCompleteInterface
    {
        void onPostDailyNotesComplete(String result);
    }
}
