/*
 * Rebuilds local notification alarms in the background, optionally behind a spinner dialog. A
 * caregiver id above zero cancels and recreates the visit reminders from that caregiver's upcoming
 * visits. Zero or a negative value reloads every stored reminder instead, deleting expired ones
 * and re-arming the rest. The dialog is shown in onPreExecute and dismissed in onPostExecute, and
 * the completion listener is called afterwards.
 */
package com.calrevo.freedomcareplus.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.calrevo.freedomcareplus.Alarms.AlarmUtils;
import com.calrevo.freedomcareplus.Alarms.LocalNotificationReceiver;
import com.calrevo.freedomcareplus.Alarms.SetAlarmsCompleteListener;
import com.calrevo.freedomcareplus.R;
import com.calrevo.freedomcareplus.database.DatabaseHelper;
import com.calrevo.freedomcareplus.database.ReminderInfo;
import com.calrevo.freedomcareplus.database.VisitRecord;

import java.util.Calendar;
import java.util.List;

/**
 * SetAlarmsTask
 *
 * This task builds all local notifications that need to be set. Either the visit reminders
 * are recreated from the upcoming visits, or all reminders are read from the database,
 * each is checked for expiration, and its alarm is configured.
*/
public class SetAlarmsTask extends AsyncTask<Long, Void, Void> {
    private static final String TAG = "SetAlarmsTask";
    private Context mContext;
    private ProgressDialog mDialog = null;
    private boolean mShowProgressDialog;
    private DatabaseHelper db;

    private SetAlarmsCompleteListener mListener=null;

    public SetAlarmsTask (Context context, boolean showProgressDialog) {
        mContext = context;
        // The database helper is created here, on the calling thread, and is used later from the
        // background thread.
        db = new DatabaseHelper(context);
        mShowProgressDialog = showProgressDialog;
    }

    public void setOnAlarmsCompleteListener (SetAlarmsCompleteListener listener) {
        mListener=listener;
    }

    @Override
    protected void onPreExecute () {
        super.onPreExecute();

        // Any failure while building or showing the dialog is swallowed and leaves mDialog null,
        // so onPostExecute skips the dismiss step.
        try {
            if (mShowProgressDialog) {
                mDialog = new ProgressDialog (mContext, R.style.DialogTheme);
                mDialog.setProgressStyle (ProgressDialog.STYLE_SPINNER);
                mDialog.setCancelable (false);
                mDialog.setIndeterminate(true);
                String msg = mContext.getResources().getString(R.string.reset_reminders_task_dialog_text);
                mDialog.setMessage(msg);
                mDialog.setIcon(R.drawable.ic_launcher);
                mDialog.show ();
            }
        }
        catch (Exception exception) {
            mDialog = null;
        }
    }

    /**
     * Cancels every existing visit reminder alarm first, then removes reminder rows, then creates
     * alarms for each upcoming visit. Doing it in this order keeps old visit alarms from staying
     * scheduled next to the new ones.
     */
    private void recreateVisitReminders(long caregiverId) {
        List<Long> reminderIds = db.getVisitReminderIds();

        for (Long reminderId:reminderIds) {
            AlarmUtils.cancelAlarm(mContext, reminderId, LocalNotificationReceiver.class);
        }

        db.deleteReminder(-1L);

        // Create reminders for all upcoming visits
        List<VisitRecord> upcomingVisits = db.getUpcomingVisits(caregiverId, -1L);
        for (VisitRecord visit : upcomingVisits) {
            AlarmUtils.createAlarmsForVisit(mContext, visit, db, LocalNotificationReceiver.class);
        }
    }

    /**
     * A reminder is deleted when its time is at or before now, unless its type is 44. Every other
     * reminder, including type 44 ones already in the past, is passed to configureAlarm.
     */
    private void restartRemindersAfterReboot () {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        List<ReminderInfo> reminders = db.getAllReminders();

        for (ReminderInfo reminder : reminders) {
            // Expired reminders are deleted, except those of type 44
            if (reminder.getType() != 44 &&
                    reminder.getTime() <= currentTime) {
                db.deleteReminder(reminder.getId());
            }
            else {
                AlarmUtils.configureAlarm(mContext, reminder, LocalNotificationReceiver.class);
            }
        }
    }

    @Override
    protected Void doInBackground(Long... params) {

        // For example, execute(0L) or execute(-1L) takes the reload path, and execute(42L)
        // rebuilds the visit reminders for caregiver 42.
        if (params[0] <= 0) {
            restartRemindersAfterReboot();
        }
        else {
            recreateVisitReminders(params[0]);
        }

        return null;
    }

    @Override
    protected void onPostExecute (Void result) {
        // Dismisses only a dialog that was actually created and is still showing. A failure here
        // is logged, and the listener is still notified.
        if (mShowProgressDialog && mDialog != null && mDialog.isShowing()) {
            try {
                mDialog.dismiss();
            }
            catch (Exception exception) {
                Log.e(TAG, "Post Execute: " + exception.getMessage());
            }
        }
        if (mListener != null) {
            mListener.onSetAlarmsComplete();
        }
    }
}
