package com.calrevo.freedomcareplus.Activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calrevo.freedomcareplus.Adapters.PreviousWeekGroupViewAdapter;
import com.calrevo.freedomcareplus.Applications.MyApplication;
import com.calrevo.freedomcareplus.R;
import com.calrevo.freedomcareplus.database.DatabaseHelper;
import com.calrevo.freedomcareplus.database.PersonRecord;
import com.calrevo.freedomcareplus.database.WorkWeekRecord;
import com.calrevo.freedomcareplus.server.FCInstaPayVisit;
import com.calrevo.freedomcareplus.tasks.GetPatientsVisitsTask;
import com.calrevo.freedomcareplus.uiCompose.data.DocumentType;
import com.calrevo.freedomcareplus.utils.SSS_Utils;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * Lists each patient of one caregiver as a group, with that patient's work weeks as children.
 * Picking a week that has unconfirmed visits opens TimesheetActivity for it. A successful submit
 * can lead on to the InstaPay flow.
 */
public class PreviousWeekGroupListActivity extends CommonActivity {

    public static final String SUBMIT_FAILED = "submit_failed";
    public static final String CAREGIVER_ID = "caregiver_id";
    public static final String PATIENT_ID = "patient_id";
    private static final String SELECTED_PATIENT_POS = "selected_pat_pos";                  // Patient DB id
    private static final String SELECTED_WW_START = "selected_ww_start";                    // Work week start
    private static final String SELECTED_WW_END = "selected_ww_end";

    public static final int PREVIOUS_TIMESHEET = 1940;
    private final static int INSTAPAY_ACTIVITY_INTENT = 1943;   // Identifies the return from the InstaPAy Activity
    private final static int INSTAPAY_SIGNATURE_INTENT = 1944;  // Identifies the return from the signature screen
    private final static int SURVEY_INTENT = 1945;

    private long caregiverId, theSelectedPatientId, selectedWWStart, selectedWWEnd;
    private List<PersonRecord> patientList;
    private HashMap<PersonRecord, List<WorkWeekRecord>> workWeekMap;                        // Lists work weeks for each patient
    private PersonRecord theSelectedPatient;
    private WorkWeekRecord theSelectedWorkWeek;
    private ProgressDialog pd;        // Progress dialog used to show messages
    private SSS_Utils mUtils;

    private SwipeRefreshLayout swiperefresh;
    private ExpandableListView rvWorkWeeks;
    private PreviousWeekGroupViewAdapter workWeekAdapter;
    private ImageButton ibHome;
    private DatabaseHelper db;
    private Activity mContext;
    private Dialog dialog;

    @Override
    public void onBackPressed() {
        confirmExit();
    }   // End of onBackPressed() over-ride

    /**
     * Leaves with RESULT_CANCELED. If any listed week still has unconfirmed visits and manual
     * confirming is not blocked, the user must first choose between going home and staying.
     */
    private void confirmExit() {
        // Ask what to do if user hasn't confirmed *manually* at least one visit:
        if (checkForUnconfirmedVisit() && !MyApplication.BlockManualConfirm) {

            MaterialAlertDialogBuilder confirmExit = new MaterialAlertDialogBuilder(this, R.style.DialogTheme);
            confirmExit.setTitle(R.string.goto_previous_weeks_title);
            confirmExit.setMessage(R.string.goto_previous_weeks_msg);

            confirmExit.setPositiveButton(R.string.btn_go_to_home, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int whichButton) {
                    setResult(RESULT_CANCELED);
                    finish();
                }   // End of onClick method
            });
            confirmExit.setNegativeButton(R.string.btn_stay_here, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int whichButton) {
                    // DO NOTHING
                }
            });
            confirmExit.show();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }   // End of confirmExit method

    // OnClickListener for the [timesheets] work week listview
    private final ExpandableListView.OnChildClickListener onWWClick = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            // groupPosition indexes patientList, the same list handed to the adapter. The list and
            // the map must therefore come from the same refreshList() call.
            theSelectedPatient = patientList.get(groupPosition);
            if (theSelectedPatient != null) {
                theSelectedPatientId = theSelectedPatient.getId();
                // The child position indexes the week list stored for this patient. The key is the
                // PersonRecord taken from patientList, which is the same instance refreshList()
                // put into the map.
                theSelectedWorkWeek = workWeekMap.get(theSelectedPatient).get(childPosition);
            }

            // A week with zero visits shows the no-visits message, and a week whose visits are all
            // confirmed only shows a toast. Only a week with unconfirmed visits goes on to the
            // timesheet.
            if ((theSelectedWorkWeek != null) && (theSelectedWorkWeek.getNumVisits() != 0)) {
                // The bounds are kept apart from theSelectedWorkWeek. onSaveInstanceState can then
                // store them, and onCreate can find the week again after refreshList() rebuilds
                // the records.
                selectedWWStart = theSelectedWorkWeek.getStartWorkWeek();
                selectedWWEnd = theSelectedWorkWeek.getEndWorkWeek();
                if (theSelectedWorkWeek.getNumUnconfirmedVisits() == 0) {
                    Toast.makeText(mContext, R.string.work_week_complete, Toast.LENGTH_SHORT).show();
                } else {
                    processSelectedWorkWeek();
                }
            } else {
                mUtils.showMessageDlg(R.string.code_error_title, R.string.no_visits_msg);
            }
            return true;
        }   // End of onChildClick method
    };  // End of onWWClick

    /*
    ********************************************************************
    - Return timesheet data for selected work week
      note: "theSelectedWorkWeek" contains the Work Week and Patient info.
    ********************************************************************
     */
    private void processSelectedWorkWeek()
    {
        // Also reached when the survey returns. If no week is selected at that point, nothing
        // opens.
        if (theSelectedWorkWeek == null)
            return;

        Intent intent = new Intent(mContext, TimesheetActivity.class);

        intent.putExtra("timesheet_one_visit", false);
        intent.putExtra("timesheet_caregiver", caregiverId);
        intent.putExtra("timesheet_patient", theSelectedPatientId);
        intent.putExtra("timesheet_week_start", theSelectedWorkWeek.getStartWorkWeek());
        intent.putExtra("timesheet_week_end", theSelectedWorkWeek.getEndWorkWeek());
        // Flags the timesheet as a prior week for every record that is not the current work week.
        intent.putExtra("timesheet_prior_week", !theSelectedWorkWeek.isCurrentWorkWeek());
        // The result comes back to onActivityResult under PREVIOUS_TIMESHEET.
        startActivityForResult(intent, PREVIOUS_TIMESHEET);
    }   // End of processSelectedWorkWeek() method


    // Returns true if at least one visit has not been confirmed *manually*:
    private boolean checkForUnconfirmedVisit() {
        // Walks every patient and week loaded by the last refreshList(), and the first week with
        // an unconfirmed visit ends the search. An empty patient list gives false, so exiting
        // needs no confirmation.
        for (PersonRecord patient : patientList) {
            List<WorkWeekRecord> weekList = workWeekMap.get(patient);

            for (WorkWeekRecord workWeek : weekList) {
                if (workWeek.getNumUnconfirmedVisits() > 0)
                    return true;
            }
        }
        return false;
    }   // End of checkForUnconfirmedVisit() method

    /*
        ***************************************************
        ***                                             ***
        ***     onSaveInstanceState() method            ***
        ***                                             ***
        ***************************************************

        - in use. Keeps which patient and work week the
          user had interacted with.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (theSelectedPatientId >= 0)
            outState.putLong(SELECTED_PATIENT_POS, theSelectedPatientId);
        // Week bounds are saved only while a week object is selected. onCreate reads missing
        // bounds as -1 and then restores no week.
        if (theSelectedWorkWeek != null) {
            outState.putLong(SELECTED_WW_START, selectedWWStart);
            outState.putLong(SELECTED_WW_END, selectedWWEnd);
        }
    }   // End of onSaveInstanceState() method

    /*
        ***************************************************
        ***                                             ***
        ***     onCreate() method                       ***
        ***                                             ***
        ***************************************************
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These ids are set before super.onCreate so they are already in place while
        // CommonActivity's onCreate runs.
        classResourceID = R.string.previous_week_class;
        screenNameID = R.string.previous_week_screen_name;
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView, because Android rejects it once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mContext = this;
        setContentView(R.layout.activity_previous_week_list);

        // Define a DatabaseHelper variable to access the database
        db = new DatabaseHelper(this);

        // Get the caregiver passed by the caller
        caregiverId = getIntent().getLongExtra(CAREGIVER_ID, -1);

        mUtils = new SSS_Utils(this, this);
        rvWorkWeeks = findViewById(R.id.rvWorkWeeks);
        rvWorkWeeks.setOnChildClickListener(onWWClick);

        ibHome = findViewById(R.id.ibHome);
        ibHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                confirmExit();
            }
        });

        // The list is built before the saved state is read, because restoring searches the freshly
        // built workWeekMap for the saved week.
        refreshList();

        // Check for instance state cache (screen was flipped).
        // Restore instance state. Get what the user selected:
        if (savedInstanceState != null) {

            Log.w(TAG, "restoring saved instance...");

            // SELECTED_PATIENT_POS holds the patient's database id, not a list position.
            theSelectedPatientId = savedInstanceState.getLong(SELECTED_PATIENT_POS, -1);

            if (theSelectedPatientId >= 0) {
                // Get the selected Patient file
                theSelectedPatient = db.getPatient(theSelectedPatientId);

                if (theSelectedPatient != null) {
                    // Success searching the patient record. Continue getting the Work Week:
                    selectedWWStart = savedInstanceState.getLong(SELECTED_WW_START, -1);
                    selectedWWEnd = savedInstanceState.getLong(SELECTED_WW_END, -1);

                    // Get the selected work week
                    if (selectedWWStart > 0 && selectedWWEnd > 0 && workWeekMap != null && workWeekMap.size() > 0) {
                        try {
                            // This patient comes from db.getPatient, not from patientList. The map
                            // lookup finds a list only if PersonRecord equality matches records by
                            // content. Otherwise workWeekList is null, requireNonNull throws, and
                            // the catch leaves no week selected.
                            List<WorkWeekRecord> workWeekList = workWeekMap.get(theSelectedPatient);
                            for (WorkWeekRecord record : Objects.requireNonNull(workWeekList)) {
                                // A week matches only when both its start and its end equal the
                                // saved values.
                                if ((record.getStartWorkWeek() == selectedWWStart) &&
                                        (record.getEndWorkWeek() == selectedWWEnd)) {
                                    theSelectedWorkWeek = record;
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "Exception trying to retrieve the selected work week");
                            theSelectedWorkWeek = null;
                        }
                    } else {
                        Log.e(TAG, "Could not detect the selected work week");
                        theSelectedWorkWeek = null;
                    }
                }
            }
        }   // End of savedInstanceState approach for screen rotation

        // Lookup the swipe container view
        swiperefresh = findViewById(R.id.swiperefresh);

        // Setup refresh listener which triggers new data loading
        swiperefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swiperefresh.setRefreshing(true);
                // When the task completes, a null message means success and the list is rebuilt
                // from the database. Any message is treated as an error: it is shown in a dialog
                // whose button closes this screen with RESULT_CANCELED.
                GetPatientsVisitsTask gpt = new GetPatientsVisitsTask(mContext);
                gpt.setCompleteInterface(new GetPatientsVisitsTask.GetCompleteInterface() {
                    @Override
                    public void onGetComplete(String message) {
                        swiperefresh.setRefreshing(false);
                        if (message != null) {
                            // Something went wrong. Show message and quit:
                            mUtils.showMessageDlg(R.string.error_title, message, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    setResult(Activity.RESULT_CANCELED);
                                    finish();
                                }
                            });
                        } else {
                            refreshList();
                        }
                    }
                });

                // Get caregiver id:
                PersonRecord cg = db.getCaregiver(caregiverId);
                // Without a caregiver record the task is not started and the list stays as it is.
                if (cg != null) {
                    gpt.execute(cg.getCaregiverCode());
                } else {
                    Log.e(TAG, "could not find caregiver to refresh from");
                    swiperefresh.setRefreshing(false);
                }
            }   // End of onRefresh() method
        });
        // Set refresh circle to large size
        swiperefresh.setSize(SwipeRefreshLayout.LARGE);
        // Color scheme for loading animation
        swiperefresh.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE);
        // And the distance the pull has to go to initiate the refresh
        swiperefresh.setDistanceToTriggerSync(300);

    }   // End of onCreate method


    /**
     * Rebuilds the patients and their week lists from the database, then replaces the adapter. It
     * clears the selected patient and week objects but leaves the stored id and week bounds as
     * they were.
     */
    private void refreshList() {
        theSelectedPatient = null;
        theSelectedWorkWeek = null;
        patientList = db.getAllPatientsForCaregiver(caregiverId);
        workWeekMap = new HashMap<PersonRecord, List<WorkWeekRecord>>();

        for (PersonRecord patient : patientList) {
            workWeekMap.put(patient, db.getWorkWeekList(caregiverId, patient.getId()));
        }

        workWeekAdapter = new PreviousWeekGroupViewAdapter(mContext, caregiverId, patientList, workWeekMap);
        rvWorkWeeks.setAdapter(workWeekAdapter);

        // Expand the group when there is only one patient
        if (patientList.size() == 1) {
            rvWorkWeeks.expandGroup(0);
        }
    }


    /**
     * Offers InstaPay for the totals held in MyApplication.instaPayTotals. More than one visit
     * opens InstaPayActivity to pick visits, while exactly one goes straight to the signature
     * screen with that visit's id.
     */
    private void promptForInstapay() {
        MaterialAlertDialogBuilder confirm = new MaterialAlertDialogBuilder(mContext, R.style.DialogTheme);
        confirm.setTitle(R.string.instapay_avail_title);

        // More than 1 instapay visit? Step 1 will determine what visits to submit:
        String msg;
        if (MyApplication.instaPayTotals.totalinstavisits > 1) {
            msg = String.format(getResources().getString(R.string.instapay_avail), MyApplication.instaPayTotals.totalinstapay);
        } else {
            String msgTmp = getResources().getString(R.string.immediate_instapay_avail);
            PersonRecord cg = db.getCaregiver(caregiverId);

            String cardNo;
            if (cg != null) {
                cardNo = cg.getmInstapayCard();
            } else {
                // Without a caregiver record, the message shows "0000" as the card number.
                cardNo = "0000";
            }
            // The single-visit format string takes the total amount and then the card number.
            msg = String.format(msgTmp, MyApplication.instaPayTotals.totalinstapay, cardNo);
        }

        confirm.setMessage(msg);
        confirm.setPositiveButton(R.string.btnYes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int whichButton) {
                PersonRecord cg = db.getCaregiver(caregiverId);

                if (MyApplication.instaPayTotals.totalinstavisits > 1) {
                    // Multiple instapay visits. Display screen to select all or individual visits:
                    Intent ip = new Intent(mContext, InstaPayActivity.class);
                    ip.putExtra("instapay_caregiver_id", caregiverId);
                    if (cg != null) {
                        ip.putExtra("instapay_caregiver_code", cg.getCaregiverCode());
                    }
                    startActivityForResult(ip, INSTAPAY_ACTIVITY_INTENT);
                } else {
                    // Single visit only. No need to display selection screen:
                    String visitStr = null;
                    if (MyApplication.instaPayVisits != null) {
                        // If several entries have result code "200", the last one wins. If none
                        // do, visitStr stays null and the signature screen gets no visit id.
                        for (FCInstaPayVisit instapayVisit : MyApplication.instaPayVisits) {
                            // Keep the visit id of the successful (resultcode = "200") entry
                            if (instapayVisit.resultcode.equalsIgnoreCase("200")) {
                                visitStr = Long.toString(instapayVisit.visitid);
                            }
                        }
                    }

                    Intent intent = new Intent(mContext, InstaFundSignatureActivity.class);
                    if (cg != null) {
                        intent.putExtra("cg_id", cg.getId());
                    }
                    // The total is sent as a Double, and text that is not a number becomes 0.
                    intent.putExtra("pay_amount_id", convertAmount(MyApplication.instaPayTotals.totalinstapay));
                    intent.putExtra("selected_visits_id", visitStr);  // pass the current selected visit id
                    startActivityForResult(intent, INSTAPAY_SIGNATURE_INTENT);
                }
            }   // End of onClick method
        });
        confirm.setNegativeButton(R.string.btnNo, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int whichButton) {
                // DO NOTHING
            }
        });
        confirm.show();
    }   // End of promptForInstapay method

    // Parses the amount, falling back to 0 when it is not a number
    private Double convertAmount(String amount) {
        // Any parse failure, including a null amount, yields 0.0. For example, "12.50" gives 12.5
        // and "abc" gives 0.0.
        double val = 0;
        try {
            val = Double.parseDouble(amount);
        } catch (Exception x) {
        }
        return val;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK return from the timesheet is handled here. A cancelled timesheet leaves
        // the list and the selection untouched.
        if (requestCode == PREVIOUS_TIMESHEET && resultCode == RESULT_OK) {
            // Get the indication that the timesheet submit was successful (or not):
            boolean isSuccessful = data.getBooleanExtra("timesheet_success", false);

            // *** Successfully submitted?? ***
            if (isSuccessful) {
                // First check for instapay. If present, show option later:
                boolean doInstapay = false;

                // Pending InstaPay is checked before the dialog is built so the negative button
                // can read "stay here" instead of OK.
                if (MyApplication.instaPayTotals != null && MyApplication.instaPayTotals.totalinstavisits > 0) {
                    doInstapay = true;
                }

                MaterialAlertDialogBuilder confirm = new MaterialAlertDialogBuilder(this, R.style.DialogTheme)
                        .setTitle(R.string.submit_success_title)
                        .setMessage(R.string.submit_success_msg)
                        // Open the documents screen:
                        .setPositiveButton(R.string.view_documents, ((dialog, which) -> {

                            PersonRecord cg = db.getCaregiver(caregiverId);
                            Intent idx = new Intent(mContext, PayStubsActivity.class);
                            // Falls back to 0L when the caregiver record is missing.
                            idx.putExtra("caregiver_code", cg != null ? cg.getCaregiverCode() : 0L);
                            idx.putExtra(CAREGIVER_ID, caregiverId);
                            idx.putExtra("is_from_pay_btn", false);
                            idx.putExtra("doc_type", DocumentType.TIMESHEETS.getId());
                            startActivity(idx);

                        }));

                confirm.setNegativeButton(doInstapay?getResources().getString(R.string.btn_stay_here):getResources().getString(R.string.btn_ok), ((dialog, which) -> {
                    // The totals are read again at click time instead of reusing doInstapay.
                    if (MyApplication.instaPayTotals != null && MyApplication.instaPayTotals.totalinstavisits > 0) {
                        promptForInstapay();
                    }
                })).show();

            } else {
                // *******************************
                // *** Failed to submit       ****
                // *******************************
                String errorMsg = data.getStringExtra("timesheet_error_msg");
                mUtils.showMessageDlg(getResources().getString(R.string.timesheet_submit_failure_title), errorMsg,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Return to home screen and indicate that the submit failed:
                                Intent intent = new Intent();
                                // The caller gets RESULT_OK with SUBMIT_FAILED set to true, which
                                // sets a failed submit apart from a plain exit (that one returns
                                // RESULT_CANCELED).
                                intent.putExtra(SUBMIT_FAILED, true);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        });
            }

            // Refresh screen (in case user navigated back)
            refreshList();

            // After the survey, open the selected work week
        } else if (requestCode == SURVEY_INTENT) {
            // Reopens the selected week whatever result code the survey returned.
            processSelectedWorkWeek();
        }
    }   // End of onActivityResult method


    // Shows progress dialog (may not be updated later)
    private void showPD(int titleId) {
        // One ProgressDialog is reused across calls, and only its message changes.
        if (pd == null) {
            pd = new ProgressDialog(mContext, R.style.DialogTheme);
        }
        pd.setMessage(getResources().getString(titleId));
        pd.setCancelable(false);
        pd.setIndeterminate(true);
        pd.show();
    }   // End of showPD() method

}   // End of PreviousWeekGroupListActivity Class
