/*
 * Lists a caregiver's patients as expandable groups, each holding the visits that the launch mode
 * selects, and returns the chosen visit's id to the caller. onCreate reads the caregiver id and
 * mode from the intent, attaches the click listener where selection is allowed, and calls
 * refreshList to rebuild the patient-to-visits map from the local database. Swipe-to-refresh runs
 * GetPatientsVisitsTask and then rebuilds the list again. A child click either shows a blocking
 * message or goes on through checkForRPM and finishProcessingVisitSelection to setVisitAndFinish.
 * theSelectedPatient and theSelectedVisit are set by the click, and every later step reads them,
 * so those steps must only run after a click.
 */
package com.calrevo.freedomcareplus.Activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calrevo.freedomcareplus.Adapters.VisitGroupListViewAdapter;
import com.calrevo.freedomcareplus.Applications.MyApplication;
import com.calrevo.freedomcareplus.R;
import com.calrevo.freedomcareplus.database.DatabaseHelper;
import com.calrevo.freedomcareplus.database.PersonRecord;
import com.calrevo.freedomcareplus.database.VisitRecord;
import com.calrevo.freedomcareplus.tasks.GetPatientsVisitsTask;
import com.calrevo.freedomcareplus.tasks.GetRPMFlagTask;
import com.calrevo.freedomcareplus.utils.SSSDateUtils;
import com.calrevo.freedomcareplus.utils.SSS_Utils;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/*
 * Shows the visits of all the patients of this caregiver, grouped by patient.
 * Selecting a visit returns its id to the caller; pressing home cancels without a selection.
 */
public class VisitListActivity extends CommonActivity {
    private DatabaseHelper db;
    private List<PersonRecord> patientList;
    /**
     * Built by refreshList in the same order as patientList, so an adapter group position indexes
     * patientList and a child position indexes that patient's visit list.
     */
    private HashMap<PersonRecord, List<VisitRecord>> patientVisitMap;
    private long caregiverId;
    /**
     * One of PatientListActivity's MODE_ constants, defaulting to clock-in; it decides both which
     * visits are queried and which click checks apply.
     */
    private int mMode;
    private VisitGroupListViewAdapter visitAdapter;
    private ExpandableListView rvVisits;
    /**
     * Set by the click listener and reset to null by every refreshList, so a refresh discards any
     * pending selection.
     */
    private VisitRecord theSelectedVisit;
    private PersonRecord theSelectedPatient;
    private SSS_Utils mUtils;
    private Context context;
    /**
     * Result extra keys: HEALTH_CHECK_NEEDED and NO_VISITS_FOUND come with RESULT_CANCELED, and
     * VISIT_ID_SELECTED comes with RESULT_OK.
     */
    public static final String HEALTH_CHECK_NEEDED = "health_checked_needed";
    public static final String NO_VISITS_FOUND = "no_visits_found";
    public static final String VISIT_ID_SELECTED = "visit_id_selected";
    /**
     * Can be null when the caregiver is not found; swipe refresh and tooEarlyToClockOut both check
     * for that.
     */
    private PersonRecord cg;
    /**
     * Created on first use by showPD and reused for later calls.
     */
    private ProgressDialog pd;
    private Dialog dialog;
    private final static String TAG = "VisitListActivity";
    private SwipeRefreshLayout swiperefresh;
    /**
     * Request code that onActivityResult matches before it resumes visit processing.
     */
    private final static int SURVEY_INTENT = 357;

    private ImageButton ibHome;
    private TextView tvPatientName;
    private TextView visitListTitle;
    private TextView dailyNoteInfoText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        classResourceID = R.string.visit_list_class;
        screenNameID = R.string.visit_list_name;
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); //will hide the title
        setContentView(R.layout.activity_visit_list);
        db = new DatabaseHelper(this);
        mUtils = new SSS_Utils(this, this);
        context = this;

        final Intent intent = getIntent();
        // Defaults to -1 when the extra is absent; that value is still passed to getCaregiver and
        // to the visit queries.
        caregiverId = intent.getLongExtra("caregiver_key", -1);
        mMode = intent.getIntExtra("select_patient_mode", PatientListActivity.MODE_CLOCK_IN);
        cg = db.getCaregiver(caregiverId);

        rvVisits = (ExpandableListView) findViewById(R.id.rvVisits);
        // In view-schedule and weekly-list modes no listener is attached, so tapping a visit does
        // nothing and nothing is returned.
        if (mMode != PatientListActivity.MODE_VIEW_SCHEDULE && mMode != PatientListActivity.MODE_WEEKLY_LIST)
            rvVisits.setOnChildClickListener(onVisitClick);

        if ((mMode == PatientListActivity.MODE_DAILY_NOTES)||(mMode == PatientListActivity.MODE_WEEKLY_LIST)){
            visitListTitle = (TextView) findViewById(R.id.visitListTitle);
            visitListTitle.setText(R.string.daily_log_title);
        }

        dailyNoteInfoText = (TextView) findViewById(R.id.dailyNotesInfoTextView);
        // The hint's suffix depends on the hour, e.g. at 14:00 (hour 14) toggle stays false and
        // the English text ends " available after 3 PM.", while at 15:00 or later it ends " now
        // available."; the Spanish suffixes are used only when the default locale language is
        // "es".
        if (mMode == PatientListActivity.MODE_DAILY_NOTES){
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            boolean toggle = false;
            if (hour >= 15) {
                toggle = true;
            }
            String lang = Locale.getDefault().getLanguage();
            boolean es_mode = lang.equals("es");
            String infoText = getResources().getString(R.string.shift_not_past3_short);
            if (es_mode) {
                infoText += toggle ? " ahora disponible." : " disponible después de las 3 PM.";
            } else {
                infoText += toggle ? " now available." : " available after 3 PM.";
            }
            dailyNoteInfoText.setText(infoText);
            dailyNoteInfoText.setVisibility(View.VISIBLE);
        } else {
            dailyNoteInfoText.setVisibility(View.GONE);
        }

        ibHome = (ImageButton) findViewById(R.id.ibHome);
        ibHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        refreshList();

        swiperefresh = findViewById(R.id.swiperefresh);
        swiperefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without a caregiver there is no caregiver code to download with, so the spinner
                // is stopped and nothing is requested.
                if (cg == null) {
                    Log.e(TAG, "Swipe Refresh Detected but caregiver code is null, exiting swipe listener");
                    swiperefresh.setRefreshing(false);
                    return;
                }
                swiperefresh.setRefreshing(true);
                GetPatientsVisitsTask getTask = new GetPatientsVisitsTask(context);
                getTask.setCompleteInterface(new GetPatientsVisitsTask.GetCompleteInterface() {
                    @Override
                    public void onGetComplete(String errorMessage) {
                        swiperefresh.setRefreshing(false);
                        if (errorMessage != null) {
                            // A download error ends the whole screen with RESULT_CANCELED once the
                            // dialog is dismissed, not just the refresh.
                            mUtils.showMessageDlg(R.string.error_title, errorMessage, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    setResult(RESULT_CANCELED);
                                    finish();
                                }
                            });
                        } else {
                            // On success the list is rebuilt from the local database, which also
                            // clears any selection.
                            refreshList();
                        }
                    }
                });
                getTask.execute(cg.getCaregiverCode());
            }
        });
        swiperefresh.setSize(SwipeRefreshLayout.LARGE);
        swiperefresh.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE);
        // The pull distance, in pixels, needed before a refresh starts.
        swiperefresh.setDistanceToTriggerSync(300);
    }

    // Refresh the contents of the list
    private void refreshList() {
        theSelectedPatient = null;
        theSelectedVisit = null;
        patientList = db.getAllPatientsForCaregiver(caregiverId);
        patientVisitMap = new HashMap<>();
        List<VisitRecord> vrList;

        for (PersonRecord p : patientList) {
            // Picks the query by mode; any mode not matched here, such as view-schedule or
            // view-POC, gets the upcoming visits.
            if (mMode == PatientListActivity.MODE_CLOCK_IN) {
                vrList = db.getClockInVisits(caregiverId, p.getId());
            } else if (mMode == PatientListActivity.MODE_CLOCK_OUT) {
                vrList = db.getClockOutVisits(caregiverId, p.getId());
            } else if (mMode == PatientListActivity.MODE_DAILY_NOTES){
                vrList = db.getDailyNotesVisits(caregiverId, p.getId());
            } else if (mMode == PatientListActivity.MODE_WEEKLY_LIST){
                // The weekly range runs from the start of the current week to its end, both taken
                // from the current time.
                long start = SSSDateUtils.getStartOfWeek(Calendar.getInstance().getTimeInMillis());
                long end = SSSDateUtils.getEndOfWeek(start);
                vrList = db.getVisitsInRange(caregiverId, p.getId(), start, end);
            } else {
                vrList = db.getUpcomingVisits(caregiverId, p.getId());
            }
            patientVisitMap.put(p, vrList);
        }
        visitAdapter = new VisitGroupListViewAdapter(this, patientList, patientVisitMap, mMode);
        rvVisits.setAdapter(visitAdapter);
        // A single patient group is expanded right away, so its visits show without a tap.
        if (patientList.size() == 1) {
            rvVisits.expandGroup(0);
        }
    }

    // True when the visit's scheduled end is today and it is not yet 3 PM
    private boolean checkDailyNote(){
        // The current time is formatted in the same pattern as the schedule string and parsed by
        // the same helper, so both calendars come from one parser before their times are zeroed
        // for a date-only compare.
        String scheduledEndDateStr = theSelectedVisit.getScheduleEndTimeString();
        Calendar currentCal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        String nowStr = sdf.format(currentCal.getTime());
        Calendar nowCal = SSSDateUtils.parseDateString(nowStr);
        Calendar schedEndCal = SSSDateUtils.parseDateString(scheduledEndDateStr);
        Calendar zeroedNowCal = SSSDateUtils.zeroOutTime(nowCal);
        Calendar zeroedSchedEndCal = SSSDateUtils.zeroOutTime(schedEndCal);
        int diff = zeroedNowCal.compareTo(zeroedSchedEndCal);
        // compareTo gives 0 only when both dates match, e.g. a shift ending today checked at 14:30
        // gives true, but at 15:10 it gives false, and a shift that ended yesterday gives false at
        // any hour.
        if ((diff == 0)&&(nowCal.get(Calendar.HOUR_OF_DAY)<15)){
            return true;
        }
        return false;
    }

    private void noVisitsFound() {
        Intent intent = new Intent();
        intent.putExtra(NO_VISITS_FOUND, true);
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    private final ExpandableListView.OnChildClickListener onVisitClick = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            // groupPosition indexes patientList because the adapter was built from that list in
            // the same order.
            theSelectedPatient = patientList.get(groupPosition);
            if (theSelectedPatient != null) {
                theSelectedVisit = patientVisitMap.get(theSelectedPatient).get(childPosition);
            }

            // Only the first matching branch runs, so order matters: in clock-out mode the
            // too-early check runs before the already-confirmed check, and in daily-notes mode an
            // already confirmed visit is reported before the 3 PM rule is tested.
            if (theSelectedVisit == null) {
                mUtils.showMessageDlg(R.string.code_error_title, R.string.visit_not_found);

            } else if ((mMode == PatientListActivity.MODE_CLOCK_OUT) && tooEarlyToClockOut(theSelectedVisit)) {
                mUtils.showMessageDlg(R.string.too_soon_error_title, R.string.too_soon_error_no_month_msg);
            } else if ((mMode == PatientListActivity.MODE_DAILY_NOTES) && theSelectedVisit.isConfirmed()) {
                mUtils.showMessageDlg(R.string.dn_already_submitted_title, R.string.dn_already_submitted_msg);
            } else if ((mMode == PatientListActivity.MODE_DAILY_NOTES) && !theSelectedVisit.isConfirmed() && checkDailyNote()) {
                mUtils.showMessageDlg(R.string.shift_not_done_title, R.string.shift_not_past3_msg);
            } else if ((mMode == PatientListActivity.MODE_CLOCK_IN) && (theSelectedVisit.isClockedInNotOut() || (theSelectedVisit.isConfirmed()))) {
                mUtils.showMessageDlg(R.string.already_clocked_in_title, R.string.already_clocked_in_msg);
            } else if ((mMode == PatientListActivity.MODE_CLOCK_OUT) && (theSelectedVisit.isConfirmed())) {
                mUtils.showMessageDlg(R.string.already_clocked_out_title, R.string.already_clocked_out_msg);
            } else if ((mMode == PatientListActivity.MODE_CLOCK_OUT) && (!theSelectedVisit.isClockedInNotOut() && MyApplication.BlockManualConfirm)) {
                mUtils.showMessageDlg(R.string.manual_confirm_blocked_title, R.string.block_clock_out_wo_in);

            }
            else if (mMode == PatientListActivity.MODE_VIEW_POC) {
                setVisitAndFinish();
            } else {
                checkForRPM();
            }
            // Returning true marks the click as handled.
            return true;
        }
    };

    /**
     * Divides the difference by 60000 to get minutes and compares it with LateThresholdInMinutes,
     * e.g. with a threshold of 15, a difference of 1,200,000 (20 minutes) gives true and 600,000
     * (10 minutes) gives false; a null visit never counts as late.
     */
    private boolean outsideScheduledStartTime(VisitRecord visitRecord) {
        if (visitRecord == null) return false;
        if ((visitRecord.diffNowWithScheduleStart() / 60000) > MyApplication.LateThresholdInMinutes) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same test as outsideScheduledStartTime, but against the scheduled end.
     */
    private boolean outsideScheduledEndTime(VisitRecord visitRecord) {
        if (visitRecord == null) return false;
        if ((visitRecord.diffNowWithScheduleEnd() / 60000) > MyApplication.LateThresholdInMinutes) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * OK still returns the visit despite the violation, while Cancel only closes the dialog so
     * another visit can be picked; setCancelable(false) forces one of the two choices.
     */
    private void showOutsideThresholdDialog(int resId) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this, R.style.DialogTheme);
        builder.setTitle(R.string.schedule_violation_title);
        builder.setMessage(resId);
        builder.setPositiveButton(R.string.btn_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        setVisitAndFinish();
                    }
                });
        builder.setNegativeButton(R.string.btn_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        return;
                    }
                });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Needs theSelectedVisit to be non-null, so it must follow a successful click.
     */
    private void setVisitAndFinish() {
        Intent intent = new Intent();
        intent.putExtra(VISIT_ID_SELECTED, theSelectedVisit.getId());
        setResult(RESULT_OK, intent);
        finish();
    }

    // Warn if the visit is outside its scheduled time, otherwise just finish
    private void finishProcessingVisitSelection() {
        // The schedule-time warning applies only to clock-in (against the start) and clock-out
        // (against the end); every other mode finishes directly.
        if ((mMode == PatientListActivity.MODE_CLOCK_IN) && outsideScheduledStartTime(theSelectedVisit)) {
            showOutsideThresholdDialog(R.string.schedule_voilation_msg_in);
        } else if ((mMode == PatientListActivity.MODE_CLOCK_OUT) && outsideScheduledEndTime(theSelectedVisit)) {
            showOutsideThresholdDialog(R.string.schedule_voilation_msg_out);
        } else {
            setVisitAndFinish();
        }
    }

    private void checkForRPM() {
        // The RPM count is only requested in clock-out mode, when the patient needs RPM, vitals
        // can run, and velteren_key is non-empty; otherwise processing continues without any
        // network call.
        if ((mMode == PatientListActivity.MODE_CLOCK_OUT)
                && theSelectedPatient.isRpmNeeded()
                && HomeActivity.canRunVitals()
                && (MyApplication.velteren_key !=null)
                && (MyApplication.velteren_key.length()>0)){

            showPD(R.string.retrieving_objects);
            GetRPMFlagTask rpmFlagTask = new GetRPMFlagTask();
            rpmFlagTask.setRPMCompleteInterface(new GetRPMFlagTask.GetRPMCompleteInterface() {
                @Override
                public void onGetRPMComplete(Integer count) {
                    // The progress dialog from showPD is dismissed before either outcome, because
                    // both paths either finish the activity or open another dialog.
                    if (pd != null) {
                        pd.dismiss();
                    }
                    // A positive count cancels the selection and asks the caller for a health
                    // check through HEALTH_CHECK_NEEDED; a null or zero count continues as if no
                    // RPM were needed.
                    if ((count != null) && (count > 0)) {
                        Intent intent = new Intent();
                        intent.putExtra(VisitListActivity.HEALTH_CHECK_NEEDED, true);
                        setResult(RESULT_CANCELED, intent);
                        finish();

                    } else {
                        finishProcessingVisitSelection();
                    }
                }
            });
            // The task is keyed by the patient id as a string.
            rpmFlagTask.execute(Long.toString(theSelectedPatient.getId()));
        } else {
            finishProcessingVisitSelection();
        }
    }


    // A simple progress dialog that disappears when done
    private void showPD(int resId) {
        // One dialog instance is kept and its message updated on each call.
        if (pd == null) {
            pd = new ProgressDialog(context,  R.style.DialogTheme);
        }
        pd.setMessage(getResources().getString(resId));
        pd.setCancelable(false);
        pd.setIndeterminate(true);
        pd.show();
    }

    // On return from the survey, continue processing the selected visit
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        // resultCode and the returned intent are ignored; any return from the survey resumes
        // processing of the already selected visit.
        if (requestCode == SURVEY_INTENT) {
            finishProcessingVisitSelection();
        }
    }

    private boolean tooEarlyToClockOut(VisitRecord vr) {
        // Caregivers in SOC mode are never held back, and a visit that is not clocked in cannot be
        // too early to clock out.
        if ((cg != null) && cg.isSOCMode()) return false;
        if (!vr.isClockedInNotOut()) return false;

        Calendar calNow = Calendar.getInstance();
        // Seconds and milliseconds of now are zeroed before the difference is taken, so partial
        // minutes of the current time do not count.
        calNow.set(Calendar.SECOND, 0);
        calNow.set(Calendar.MILLISECOND, 0);
        // Too early when getDiffInMS gives at most 120,000 ms (two minutes), e.g. 90,000 returns
        // true and 150,000 returns false.
        if (SSSDateUtils.getDiffInMS(vr.getVisitStartTime(), calNow.getTimeInMillis()) <= (long)(60_000 * 2)) {
            return true;
        } else {
            return false;
        }
    }

}
