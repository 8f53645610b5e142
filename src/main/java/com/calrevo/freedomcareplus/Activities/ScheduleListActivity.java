/*
 * Shows a caregiver's scheduled visits, grouped by patient in an expandable list, and lets the
 * user add, edit or delete a visit. onCreate reads the caregiver id from the intent, looks up the
 * caregiver code and wires the listeners, then fills the list through refreshAfterScheduleChange,
 * which rebuilds the patient list and visit map from DatabaseHelper. Tapping a visit stores
 * selectedVisit and selectedPatientID and opens a choice dialog. Its onSelected callback either
 * starts the edit screen, or runs a delete through two confirmation dialogs and a
 * ChangeScheduleTask whose result arrives in onScheduleChangeComplete. Results from the add, edit
 * and patient-pick screens come back through onActivityResult, and pull-to-refresh fetches visits
 * with a task keyed by caregiverCode before reloading.
 */
package com.calrevo.freedomcareplus.Activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calrevo.freedomcareplus.Adapters.VisitGroupListViewAdapter;
import com.calrevo.freedomcareplus.R;
import com.calrevo.freedomcareplus.database.DatabaseHelper;
import com.calrevo.freedomcareplus.database.PersonRecord;
import com.calrevo.freedomcareplus.database.VisitRecord;
import com.calrevo.freedomcareplus.tasks.ChangeScheduleTask;
import com.calrevo.freedomcareplus.tasks.ChangeVisitCmd;
import com.calrevo.freedomcareplus.tasks.GetPatientsVisitsTask;
import com.calrevo.freedomcareplus.utils.SSS_Utils;
import com.calrevo.freedomcareplus.utils.SelectDialog;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.HashMap;
import java.util.List;

//ScheduleListActivity is used for Scheduled Visit Edit and Delete
public class ScheduleListActivity extends CommonActivity implements ChangeScheduleTask.ScheduleChangeCompleteInterface, SelectDialog.DialogChoiceSelectedListener {

    private ImageButton ibHome;
    private ExpandableListView rvSchedule;

    /**
     * Created in onCreate; supplies the caregiver record, the patients and each patient's visits.
     */
    private DatabaseHelper db;

    /**
     * Set in onCreate; the listeners below use this screen's helper.
     */
    private SSS_Utils mUtils;

    /**
     * Reference to this instance; it owns the dialogs and receives the
     * ChangeScheduleTask callback in onSelected.
     */
    private ScheduleListActivity context;

    /**
     * Group order of the list: a groupPosition from the list view indexes straight into this, and
     * it is replaced on every refresh.
     */
    private List<PersonRecord> patientList;
    /**
     * Keyed by the same PersonRecord instances held in patientList, so looking up a patient taken
     * from patientList finds the visits loaded for it in the same refresh.
     */
    private HashMap<PersonRecord, List<VisitRecord>> patientVisitMap;
    private VisitGroupListViewAdapter scheduleAdapter;
    /**
     * Set by the last child click; onSelected and the delete confirmation both read it, so a
     * choice always acts on the most recently tapped visit.
     */
    private VisitRecord selectedVisit;

    private SelectDialog dialog;
    private Button btnAddVisit;
    private SwipeRefreshLayout swiperefresh;
    /**
     * Holds -1 when no caregiver record matches caregiverId; pull-to-refresh uses a negative value
     * as a sign to do nothing.
     */
    private long caregiverCode;
    /**
     * Patient of the visit being edited or deleted, or of the visit being added; set by a child
     * click, the add button or the patient-pick result.
     */
    private long selectedPatientID;

    private static final long FILTER_OLD_AUTHS = 1;
    /**
     * Read from the "caregiver_key" extra in onCreate, -1 when the extra is missing; it is
     * passed to every screen started from here.
     */
    private long caregiverId;
    public static final String NO_VISITS_FOUND = "no_visits_found";
    /**
     * Passed as the weeks argument when loading each patient's visits.
     */
    public static final int NUM_FUTURE_WEEKS = 2;

    /**
     * Compared with the index that SelectDialog passes to onSelected, so these must match the
     * order of the choices in R.array.select_dialog_names.
     */
    private static final int UPDATE_VISIT_POS = 0;
    private static final int DELETE_VISIT_POS = 1;
    /**
     * Request codes that let onActivityResult tell apart the add, edit and patient-pick screens.
     */
    private static final int CREATE_ACTIVITY_CODE = 40;
    private static final int UPDATE_ACTIVITY_CODE = 41;
    private static final int ADD_VISIT_GET_PATIENT = 42;

    /**
     * Maps a tap to a visit: the group position picks the patient from patientList, and the child
     * position picks the visit from that patient's list in patientVisitMap.
     */
    private ExpandableListView.OnChildClickListener onVisitClick = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            Log.e(TAG, "onChildClick");
            PersonRecord patient = patientList.get(groupPosition);
            selectedVisit = patientVisitMap.get(patient).get(childPosition);
            selectedPatientID = patient.getId();

            // A null entry shows an error dialog instead of the edit/delete choice.
            if(selectedVisit == null) {
                mUtils.showMessageDlg(R.string.code_error_title, R.string.visit_not_found);
            } else {
                dialog.show();
            }
            // Returning true reports the click as handled.
            return true;
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Fields inherited from CommonActivity, assigned before super.onCreate runs.
        classResourceID = R.string.schedule_list_class;
        screenNameID = R.string.schedule_list_name;

        super.onCreate(savedInstanceState);
        // Android requires a window feature to be requested before setContentView adds content.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_schedule_list);


        db = new DatabaseHelper(this);

        mUtils = new SSS_Utils(this, this);

        context = this;

        // One dialog instance is built here and reused for every visit tap; its choices come back
        // through onSelected.
        dialog = new SelectDialog(context, 0, R.array.select_dialog_names);
        dialog.setDialogChoiceSelectedListener(this);

        // associate and retrieve the caregiver ID. Look up the related record to
        // get the associated caregiver (provider) ID
        Intent intent = getIntent();
        // The id is -1 when the extra is absent, and the caregiver lookup below then decides the
        // caregiverCode.
        caregiverId = intent.getLongExtra("caregiver_key", -1);
        PersonRecord caregiver = db.getCaregiver(caregiverId);
        if(caregiver == null) {
            caregiverCode = -1;
        } else {
            caregiverCode = caregiver.getCaregiverCode();
        }

        rvSchedule = (ExpandableListView)findViewById(R.id.rvSchedule);
        rvSchedule.setOnChildClickListener(onVisitClick);

        ibHome = (ImageButton)findViewById(R.id.ibHome);
        ibHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        btnAddVisit = (Button)findViewById(R.id.btnAddVisit);
        btnAddVisit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With two or more patients, the patient-pick screen runs first and its result
                // continues in onActivityResult. With exactly one patient, the add screen opens
                // for that patient. With none, only an error is shown.
                if(patientList.size() > 1) {
                    // 1st go to Patient Select screen so we can pick the patient for the new visit.
                    // When the patient is selected then, we move to the add new visit activity
                    Intent intent = new Intent(context, PatientListActivity.class);
                    intent.putExtra("caregiver_key", caregiverId);
                    intent.putExtra("select_patient_mode", PatientListActivity.MODE_CHANGE_SCHEDULE);
                    startActivityForResult(intent, ADD_VISIT_GET_PATIENT);
                } else if(patientList.size() > 0) {
                    // if only 1 patient, then we don't need to ask which patient
                    selectedPatientID = patientList.get(0).getId();
                    startAddVisitActivity(selectedPatientID);
                } else {
                    mUtils.showMessageDlg(R.string.error_title, R.string.no_patients_error);
                }
            }
        });

        // now populate the list view
        refreshAfterScheduleChange();

        //region ---Pull To Refresh---
        // get reference to the swipe refresh widget
        swiperefresh = (SwipeRefreshLayout)findViewById(R.id.swiperefresh);

        // initialize swipe refresh listener
        swiperefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A missing caregiver record leaves caregiverCode at -1. The spinner is switched
                // off at once so it does not keep spinning.
                if(caregiverCode < 0) {
                    // we must not have navigated into this screen correctly
                    Log.e(TAG, "Swipe Refresh Detected but caregiver code is null, exiting swipe listener");
                    swiperefresh.setRefreshing(false);
                    return;
                }

                // async task to refresh visits for all patients
                swiperefresh.setRefreshing(true);
                GetPatientsVisitsTask task = new GetPatientsVisitsTask(ScheduleListActivity.this);
                task.setCompleteInterface(new GetPatientsVisitsTask.GetCompleteInterface() {
                    @Override
                    public void onGetComplete(String error) {
                        // The spinner stops whether or not the fetch failed.
                        swiperefresh.setRefreshing(false);
                        // On a fetch error, dismissing the message closes this screen with
                        // RESULT_CANCELED instead of reloading.
                        if(error != null) {
                            mUtils.showMessageDlg(R.string.error_title, error, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // close current screen
                                    setResult(RESULT_CANCELED);
                                    finish();
                                    return;
                                }
                            });
                        } else {
                            // After a successful fetch, the list is rebuilt from the database so
                            // the new visits appear.
                            refreshAfterScheduleChange();
                        }
                    }
                });
                // caregiverCode is boxed to Long to match the task's parameter type.
                task.execute((Long) caregiverCode);
            }
        });

        // modify progress spinner settings
        // can either use this code or set these properties via xml
        swiperefresh.setSize(SwipeRefreshLayout.LARGE);

        // Opaque red, green and blue ARGB values for the spinner's colour cycle.
        swiperefresh.setColorSchemeColors(0xffff0000, 0xff00ff00, 0xff0000ff);

        // how far to move before activating the scan
        swiperefresh.setDistanceToTriggerSync(300);  // in dips

        //endregion

     }

    /**
     * Starts the add/edit screen in add mode: a visit id of -1 together with is_add_visit true.
     * Its result returns under CREATE_ACTIVITY_CODE.
     */
    private void startAddVisitActivity(long patientID) {
        Intent intent = new Intent(context, AddChangeScheduleActivity.class);
        intent.putExtra("visit_id_selected", (long) -1);
        intent.putExtra("patient_id_selected", patientID);
        intent.putExtra("caregiver_key", caregiverId);
        intent.putExtra("is_add_visit", true);
        startActivityForResult(intent, CREATE_ACTIVITY_CODE);
    }

    /**
     * Throws away the previous data and rebuilds everything from the database. It reloads the
     * patients, runs one visit query per patient and builds a new adapter, so the list positions
     * always match the current patientList. It also sets RESULT_OK each time it runs, including
     * the first load, which the home button or a fetch error later replaces with RESULT_CANCELED.
     */
    private void refreshAfterScheduleChange() {

        patientVisitMap = new HashMap<>();
        patientList = db.getAllPatients();
        List<VisitRecord> patientVisits ;
        for (PersonRecord pr: patientList){

            // Visits are looked up by caregiverId, the local record id, not by caregiverCode.
            patientVisits = db.getVisitsForChangeSchedule(caregiverId, pr.getId(), NUM_FUTURE_WEEKS);
            patientVisitMap.put(pr, patientVisits);
        }

        scheduleAdapter =  new VisitGroupListViewAdapter(this, patientList, patientVisitMap, PatientListActivity.MODE_CHANGE_SCHEDULE);

        // Set it for the list.
        rvSchedule.setAdapter(scheduleAdapter);
        // With a single patient, its group is opened so the visits show without an extra tap.
        if(patientList.size() == 1) {
            rvSchedule.expandGroup(0);
        }
        scheduleAdapter.notifyDataSetChanged();

        setResult(RESULT_OK);

    }

    /**
     * In this screen the task is only started for deletes, so success and failure use the delete
     * messages. Only success reloads the list; on failure, errorMsg is put into the
     * delete_visit_fail format string.
     */
    @Override
    public void onScheduleChangeComplete(String errorMsg, Long changedID) {
        if(errorMsg == null) {
            mUtils.showMessageDlg(R.string.delete_success, R.string.delete_visit_success);
            this.refreshAfterScheduleChange();
        } else {
            mUtils.showMessageDlg(R.string.delete_fail, String.format(context.getResources().getString(R.string.delete_visit_fail), errorMsg));
        }
    }

    @Override
    public void onSelected(int which) {
        switch (which) {
            case UPDATE_VISIT_POS:
                // open the selected visit for editing
                Intent intent = new Intent(this, AddChangeScheduleActivity.class);
                // The visit id comes from the last tapped row, and is_add_visit false puts the
                // add/edit screen into edit mode. Its result returns under UPDATE_ACTIVITY_CODE.
                intent.putExtra("visit_id_selected", selectedVisit.getId());
                intent.putExtra("patient_id_selected", selectedPatientID);
                intent.putExtra("caregiver_key", caregiverId);
                intent.putExtra("is_add_visit", false);
                startActivityForResult(intent, UPDATE_ACTIVITY_CODE);

                break;
            // Nested dialogs: the attestation dialog only appears after Delete is pressed, and the
            // task only runs after Confirm is pressed in that second dialog.
            case DELETE_VISIT_POS:
                // confirm, then attest, before deleting the visit
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context,R.style.DialogTheme);
                builder.setTitle(R.string.are_you_sure_title);
                builder.setMessage(R.string.confirm_delete_visit);
                builder.setPositiveButton(R.string.btn_delete, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context,R.style.DialogTheme);
                            builder.setTitle(R.string.attestment_title);
                            builder.setMessage(R.string.schedule_change_attest);
                            builder.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    ChangeVisitCmd cmd = new ChangeVisitCmd();
                                    // The same changeType value is set on the command and passed
                                    // to the task constructor below.
                                    cmd.changeType = 2;
                                    cmd.visitID = selectedVisit.getId();
                                    cmd.patientID = selectedPatientID;
                                    cmd.caregiverID = caregiverId;
                                    ChangeScheduleTask changeScheduleTask = new ChangeScheduleTask(context, cmd.changeType);
                                    // Results come back to onScheduleChangeComplete on this
                                    // instance.
                                    changeScheduleTask.setScheduleChangeCompleteInterface(context);
                                    changeScheduleTask.execute(cmd);
                                }
                            });
                            builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Cancel only closes the dialog; nothing is sent.
                                    return;
                                }
                            });
                            builder.show();
                    }
                });
                builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        return;
                    }
                });
                builder.show();


                break;

            default:
                break;
        }

    }

    /**
     * Only RESULT_OK is acted on, so a cancelled add, edit or patient pick leaves the list as it
     * is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {

            case CREATE_ACTIVITY_CODE:
                if (resultCode == RESULT_OK) {
                    mUtils.showMessageDlg(R.string.create_success, R.string.add_visit_success);
                    refreshAfterScheduleChange();
                }
                break;
            case UPDATE_ACTIVITY_CODE:
                if (resultCode == RESULT_OK) {
                    mUtils.showMessageDlg(R.string.update_success, R.string.update_visit_success);
                    refreshAfterScheduleChange();
                }
                break;
            case ADD_VISIT_GET_PATIENT:
                if (resultCode == RESULT_OK) {
                    // The chosen patient id defaults to 0 if the extra is missing. The add screen
                    // then opens and its result comes back under CREATE_ACTIVITY_CODE.
                    selectedPatientID = data.getLongExtra("patient_id_selected", 0);
                    startAddVisitActivity(selectedPatientID);
                }
                break;
        }
    }

}
