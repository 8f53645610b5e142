package com.calrevo.freedomcareplus.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.Log;

import com.calrevo.freedomcareplus.Alarms.AlarmUtils;
import com.calrevo.freedomcareplus.Alarms.LocalNotificationReceiver;
import com.calrevo.freedomcareplus.R;
import com.calrevo.freedomcareplus.database.DatabaseHelper;
import com.calrevo.freedomcareplus.database.ReminderInfo;
import com.calrevo.freedomcareplus.database.VisitRecord;
import com.calrevo.freedomcareplus.server.PostResponseData;
import com.calrevo.freedomcareplus.server.SQLServer;
import com.calrevo.freedomcareplus.server.ScheduleChangeData;
import com.calrevo.freedomcareplus.utils.SSSDateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Sends a create, update or delete of a visit to the server, then mirrors it in the local DB and
 * its reminder alarms. Local changes happen only after the server accepts the call, so a rejected
 * call leaves the local DB untouched.
 */
public class ChangeScheduleTask extends AsyncTask<ChangeVisitCmd, Void, String> {
    private static final String TAG = "ChangeScheduleTask";

    private Context mContext;
    private DatabaseHelper db;
    private SQLServer server;
    private ProgressDialog mDialog = null;

    /**
     * Only picks the progress dialog text. doInBackground switches on the command's own
     * changeType.
     */
    private int mChangeType;

    /**
     * This is the visit ID given to the callback. It is the server's visitid after a 200 or 204
     * reply, or the existing ID after an update.
     */
    private Long newVisitID = null;
    /**
     * Holds the visit as stored before the change. Its times fill the Previous* request fields,
     * and it stays null for create.
     */
    private VisitRecord oldVisit = null;

    /**
     * Length of a visit in hours and minutes
     */
    private class VisitLength {
        long hours;
        long minutes;
    }

    // Interface for calling back to UI thread when change complete
    public interface ScheduleChangeCompleteInterface {
        void onScheduleChangeComplete(String errorMsg, Long visitID);
    }
    private ScheduleChangeCompleteInterface mChangeCompleteInterface = null;
    public void setScheduleChangeCompleteInterface(ScheduleChangeCompleteInterface changeCompleteInterface) {
        mChangeCompleteInterface = changeCompleteInterface;
    }

    /**
     * Constructor for Schedule Changes
     *
     * @param context   Context of the caller
     */
    public ChangeScheduleTask(Context context, int changeType) {

        mContext = context;
        db = new DatabaseHelper(context);

        mChangeType = changeType;

        server = SQLServer.getInstance();
    }

    /**
     * Splits a span into whole hours and leftover minutes, dropping seconds. For example,
     * 5,400,000 ms gives 1 hour and 30 minutes.
     */
    private VisitLength getLength(long start, long end) {
        long msLength = SSSDateUtils.getDiffInMS(start, end);
        VisitLength outTime = new VisitLength();
        outTime.hours = msLength / (60 * 60 * 1000);
        outTime.minutes = (msLength - outTime.hours * (60 * 60 * 1000)) / (60 * 1000);

        return outTime;
    }

    @Override
    protected String doInBackground(ChangeVisitCmd... params) {
        String errorMsg;
        // Only the first command is processed.
        ChangeVisitCmd cmd = params[0];

        switch (cmd.changeType) {
            case ChangeVisitCmd.CHANGE_TYPE_CREATE:
                // A null oldVisit keeps the Previous* dates out of a create request.
                oldVisit = null;
                errorMsg = createVisit(cmd);
                if( errorMsg == null && newVisitID != null ) {
                    // we need to create alarms for the new visit
                    VisitRecord visit = db.getVisitRecord(newVisitID);
                    if( visit != null ) {
                        AlarmUtils.createAlarmsForVisit(mContext, visit,
                                db, LocalNotificationReceiver.class);
                    }
                }
                break;
            case ChangeVisitCmd.CHANGE_TYPE_UPDATE:
                // Must be read before updateVisit overwrites the row, both for the Previous* dates
                // and for the reminder lookup. cmd.visitID must name a visit already in the local
                // DB.
                oldVisit  = db.getVisitRecord(cmd.visitID);
                errorMsg = updateVisit(cmd);
                if( errorMsg == null ) {
                    // need to update alarms for this visit
                    deleteVisitReminders(oldVisit.getId());
                    VisitRecord visit = db.getVisitRecord(oldVisit.getId());
                    if( visit != null ) {
                        AlarmUtils.createAlarmsForVisit(mContext, visit,
                                db, LocalNotificationReceiver.class);
                    }
                }
                break;
            case ChangeVisitCmd.CHANGE_TYPE_DELETE:
                oldVisit  = db.getVisitRecord(cmd.visitID);
                errorMsg = deleteVisit(cmd);
                if( errorMsg == null ) {
                    // need to delete the alarms for this visit
                    deleteVisitReminders(cmd.visitID);
                }
                break;
            default:
                errorMsg = "Invalid Change Type";
                break;
        }

        return errorMsg;
    }

    /**
     * Cancels and deletes up to three reminders for a visit: start, end and the SFC end reminder.
     * Each one is optional, and each alarm is cancelled before its DB row is removed.
     */
    private void deleteVisitReminders(Long oldVisitId) {
        // delete start reminder, if needed
        ReminderInfo alarm = db.getStartReminderForVisit(oldVisitId);
        if( alarm != null ) {
            AlarmUtils.cancelAlarm(mContext, alarm.getId(), LocalNotificationReceiver.class);
            db.deleteReminder(alarm.getId());
        }
        // delete the end reminder, if needed
        alarm = db.getEndReminderForVisit(oldVisitId);
        if( alarm != null ) {
            AlarmUtils.cancelAlarm(mContext, alarm.getId(), LocalNotificationReceiver.class);
            db.deleteReminder(alarm.getId());
        }
        // delete the end reminder for SFC, if needed
        alarm = db.getEndReminderForVisitSFC(oldVisitId);
        if( alarm != null ) {
            AlarmUtils.cancelAlarm(mContext, alarm.getId(), LocalNotificationReceiver.class);
            db.deleteReminder(alarm.getId());
        }
    }

    /**
     * Builds the request body. IDs are sent as decimal strings, and times as local-time strings in
     * 24-hour form with seconds.
     */
    private ScheduleChangeData fillScheduleChangeData(ChangeVisitCmd cmd, String changeType) {
        // Get dates into String format
        ScheduleChangeData changeData = new ScheduleChangeData();

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        changeData.ChangeType = changeType;
        if( cmd.caregiverID != null ) changeData.CaregiverID = Long.toString(cmd.caregiverID);
        if( cmd.patientID != null ) changeData.PatientID = Long.toString(cmd.patientID);
        if( cmd.contractID != null ) changeData.ContractID = Long.toString(cmd.contractID);
        if( cmd.serviceCodeID != null ) changeData.ServiceCode = Long.toString(cmd.serviceCodeID);
        // A newVisitID that is already known takes priority over the command's visitID.
        if( newVisitID != null ) {
            changeData.VisitID = Long.toString(newVisitID);
        }
        else if(cmd.visitID != null ) {
            changeData.VisitID = Long.toString(cmd.visitID);
        }
        // set old times
        if( oldVisit != null ) {
            changeData.PreviousScheduledInDate = simpleDateFormat.format(new Date(oldVisit.getScheduleStartTime()));
            changeData.PreviousScheduledOutDate = simpleDateFormat.format(new Date(oldVisit.getScheduleEndTime()));
        }
        // set new times
        if( cmd.changeType != ChangeVisitCmd.CHANGE_TYPE_DELETE ) {
            changeData.NewScheduledInDate = simpleDateFormat.format(new Date(cmd.newStartTime));
            changeData.NewScheduledOutDate = simpleDateFormat.format(new Date(cmd.newEndTime));
        }

        return changeData;
    }

    /**
     * Process the JSON response and return a sentence or less statement indicating
     * what happened - and what went wrong if it did not work correctly
     *
     * @param fcResponse    The response data from the add/change request
     * @return              A message detailing what, if anything, went wrong - null otherwise
     */
    private String processResponse(PostResponseData fcResponse) {
        // Starts from the generic error text, so any path that is not a confirmed success returns
        // a message.
        String message = mContext.getResources().getString(R.string.add_change_sched_error);

        if (fcResponse != null && fcResponse.postSuccess) {
            // Did we get a return code?
            if( fcResponse.responseData != null &&
                    fcResponse.responseData.mfresponse != null) {
                // do we have an actual error message
                if (fcResponse.responseData.mfresponse.httptext != null) {
                    message = fcResponse.responseData.mfresponse.httptext;
                }
                // do we have a valid code saying what happened?
                if (fcResponse.responseData.mfresponse.httpcode == null) {
                    // no valid code, just return the error message
                    return message;
                }

                // httpcode was checked for null above because the switch unboxes it.
                switch (fcResponse.responseData.mfresponse.httpcode) {
                    // Only 200 and 204 count as success. visitid is taken for update and delete
                    // too.
                    case 200:
                    case 204:
                        message = null;
                        newVisitID = fcResponse.responseData.mfresponse.visitid;
                        break;
                    default:
                        // Return the unknown error message
                        Log.e(TAG, "Add/Change call to FC failed, error code was " +
                                fcResponse.responseData.mfresponse.httpcode);
                        break;
                }
            }
            else {
                // HTTP Code missing, the response was classed as successful - we may be ok, but give error
                // We'll log this case just in case, but inform user of error
                Log.e(TAG, "Add/Change to FC was successful but did not give a return code");
            }
        }
        else if( fcResponse != null ) {
            // Something went wrong with the call to CalreVo, debug data to follow
            Log.e(TAG, "Add/Change call to FC failed, debug info to follow:");
            Log.e(TAG, fcResponse.debugOut());
        }
        else {
            Log.e(TAG, "Add/Change call to FC failed, no response returned");
        }

        // Return the error message
        return message;
    }

    /**
     * Send a command to delete the visit, then remove it from the local DB if successful
     *
     * @param cmd   Command object identifying the visit we will delete
     * @return      null or the error message (if any) that occurred
     */
    private String deleteVisit(ChangeVisitCmd cmd) {
        String errorMsg;

        // Fill out scheduled change data fields we have
        ScheduleChangeData changeData = fillScheduleChangeData(cmd, ScheduleChangeData.CHANGE_TYPE_DELETE);

        // Make the post call
        PostResponseData response = server.postScheduleChange2(changeData);

        // Process the response
        errorMsg = processResponse(response);

        if( errorMsg == null ) {
            // The local row is removed only after the server confirms the delete.
            db.deleteVisit(oldVisit.getId());
        }

        return errorMsg;
    }

    /**
     * Process command for creating a visit - makes the call to FC, then
     * adds the visit to the local DB if successful
     *
     * @param cmd   Command object containing complete information about the visit we will create
     * @return      null or the error message (if any) that occurred
     */
    private String createVisit(ChangeVisitCmd cmd) {
        // Fill out scheduled change data fields we have
        ScheduleChangeData changeData = fillScheduleChangeData(cmd, ScheduleChangeData.CHANGE_TYPE_CREATE);

        // Make the post call
        PostResponseData response = server.postScheduleChange2(changeData);

        // Process the response
        String errorMsg = processResponse(response);
        if( errorMsg != null ) {
            return errorMsg;
        }

        // The add to FC was successful, now update local DB
        VisitRecord newVisit = new VisitRecord();

        // Uses the ID the server assigned, so the local record and the server refer to the same
        // visit.
        newVisit.setId(newVisitID);
        newVisit.setCaregiverId(cmd.caregiverID);
        newVisit.setPatientId(cmd.patientID);
        // A new visit starts unconfirmed and not missed.
        newVisit.setConfirmed(false);
        newVisit.setScheduleStartTime(cmd.newStartTime);
        newVisit.setScheduleEndTime(cmd.newEndTime);
        if(cmd.payCodeID != null) {
            newVisit.setPayCodeID(cmd.payCodeID);
        }
        if(cmd.contractID != null) {
            newVisit.setContractID(cmd.contractID);
        }
        if(cmd.serviceCodeID != null) {
            newVisit.setServiceCodeID(cmd.serviceCodeID);
        }
        newVisit.setMissedVisitFlag(false);

        // Insert it into the local DB
        db.createVisit(newVisit);

        // If we got here, it all worked out
        return null;
    }

    /**
     * Update the visit on FC, then update it in the local DB if successful
     *
     * @param cmd   Command object containing complete information about the visit we will update
     * @return      null or the error message (if any) that occurred
     */
    private String updateVisit(ChangeVisitCmd cmd) {

        // Fill out as much info as we can
        ScheduleChangeData changeData = fillScheduleChangeData(cmd, ScheduleChangeData.CHANGE_TYPE_UPDATE);

        // Make the post call
        PostResponseData response = server.postScheduleChange2(changeData);

        // Process the response
        String errorMsg = processResponse(response);
        if( errorMsg != null ) {
            return errorMsg;
        }

        // We got through to FC OK, so visit is still same, just need to update the DB with new info
        newVisitID = oldVisit.getId();
        VisitRecord visitChanges = new VisitRecord();

        // only set what is changing
        visitChanges.setId(newVisitID);
        
        if( cmd.caregiverID != null ) {
            visitChanges.setCaregiverId(cmd.caregiverID);
        }
        else if( oldVisit != null ) {
            // if no changes were indicated, make sure the old ID is in place
            visitChanges.setCaregiverId(oldVisit.getCaregiverId());
        }
        if( cmd.patientID != null ) {
            visitChanges.setPatientId(cmd.patientID);
        }
        else if( oldVisit != null ) {
            // if no changes were indicated, make sure the old ID is in place
            visitChanges.setPatientId(oldVisit.getPatientId());
        }

        // Any schedule change resets confirmation.
        visitChanges.setConfirmed(false);
        visitChanges.setScheduleStartTime(cmd.newStartTime);
        visitChanges.setScheduleEndTime(cmd.newEndTime);
        visitChanges.setPayCodeID(cmd.payCodeID);
        if(cmd.contractID != null) {
            visitChanges.setContractID(cmd.contractID);
        }
        if(cmd.serviceCodeID != null) {
            visitChanges.setServiceCodeID(cmd.serviceCodeID);
        }
        visitChanges.setMissedVisitFlag(false);

        db.updateVisit(visitChanges);

        // Update worked, we're done
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Resources res = mContext.getResources();

        // Not cancelable, so the user cannot dismiss it while the blocking network call runs.
        mDialog = new ProgressDialog(mContext, R.style.DialogTheme);
        mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mDialog.setCancelable(false);
        mDialog.setIndeterminate(true);
        switch( mChangeType ) {
            case ChangeVisitCmd.CHANGE_TYPE_CREATE:
                mDialog.setMessage(res.getString(R.string.adding_visit));
                break;
            case ChangeVisitCmd.CHANGE_TYPE_DELETE:
                mDialog.setMessage(res.getString(R.string.deleting_visit));
                break;
            default:
                mDialog.setMessage(res.getString(R.string.updating_visit));
                break;
        }
        mDialog.setIcon(R.drawable.ic_launcher);
        mDialog.show();
    }

    @Override
    protected void onPostExecute(String errMsg) {
        // make sure to dismiss and clean up any dialog
        try {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        } catch (Exception ex) {
            // ignore
        }
        mDialog = null;

        if( mChangeCompleteInterface != null ) {
            // errMsg is null on success.
            mChangeCompleteInterface.onScheduleChangeComplete(errMsg, newVisitID);
        }
    }
}
