/*
 * Lets the user toggle duty codes for one visit, shown in a required list and an "other" list, and
 * writes each toggle to the database immediately. The visit, patient and optional service code
 * come from intent extras. A service code other than -1 switches both list queries to their AZ
 * variants, which also take the service code. Done and back both check that no required code still
 * has selection -1. If all are set the activity finishes with RESULT_OK; otherwise a dialog lets
 * the user leave with RESULT_CANCELED. Either way the result carries the visit ID and whether any
 * toggle happened.
 */
package com.calrevo.freedomcareplus.Activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calrevo.freedomcareplus.Adapters.DutyCodeListViewAdapter;
import com.calrevo.freedomcareplus.R;
import com.calrevo.freedomcareplus.database.DCVisitInfo;
import com.calrevo.freedomcareplus.database.DCVisitJoinInfo;
import com.calrevo.freedomcareplus.database.DatabaseHelper;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.List;

public class DutyCodeListActivity extends CommonActivity implements AdapterView.OnItemClickListener{

    public static final String DC_VISIT_ID = "dc_visit_id";
    public static final String DC_DATA_CHANGED = "dc_data_changed";
    public static final String DC_PATIENT_ID = "dc_patient_id";
    public static final String DC_SERVICE_CODE = "dc_service_code";

    private static final String TAG = "DutyCodeListActivity";

    private Context context;
    private DatabaseHelper db;
    private DutyCodeListViewAdapter requiredDCAdapter;
    private DutyCodeListViewAdapter nonRequiredDCAdapter;
    private List<DCVisitJoinInfo> requiredDCList;
    private List<DCVisitJoinInfo> nonRequiredDCList;
    private ListView lvRequiredCodes;
    private ListView lvOtherCodes;
    private LinearLayout llRequired;

    private long visitID;
    private long serviceCode;   //-1 when no service code was passed
    /**
     * Set by any toggle in onItemClick and returned under DC_DATA_CHANGED so the caller can tell
     * whether the stored selections changed.
     */
    private boolean dataWasChanged;
    private long patientID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        classResourceID = R.string.dc_list_class;
        screenNameID= R.string.dc_list_name;

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dc_list_view);
        db = new DatabaseHelper(this);
        context = this;

        //grab the visit ID from the intent
        Intent intent = getIntent();
        // Missing extras default to -1 and are passed to the database queries as they are.
        visitID = intent.getLongExtra(DC_VISIT_ID, -1);
        patientID = intent.getLongExtra(DC_PATIENT_ID, -1);
        serviceCode = intent.getLongExtra(DC_SERVICE_CODE, -1);

        //get ListViews
        lvRequiredCodes = findViewById(R.id.lvRequiredCodes);
        lvOtherCodes = findViewById(R.id.lvOtherCodes);

        //set up table
        llRequired = findViewById(R.id.llRequired);

        TextView tvHint = findViewById(R.id.tvHint);

        Button btnDone = findViewById(R.id.btnDone);
        btnDone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                exitActivity();
            }
        });

        // The required list must be loaded first, because the size check below reads
        // requiredDCList, which LoadRequiredAdapter assigns.
        LoadRequiredAdapter();
        LoadNonRequiredAdapter();

        // The required list gets a click listener only when it has rows. The lvOtherCodes call
        // below is not part of the else, so the other list is clickable in both cases.
        if(requiredDCList.size() >0) {
            lvRequiredCodes.setOnItemClickListener(this);
            tvHint.setText(R.string.duty_code_selection_hint);
        }
        else
            tvHint.setText(R.string.duty_code_selection_hint_no_required);
            lvOtherCodes.setOnItemClickListener(this);

    }

    private void LoadRequiredAdapter()
    {
        if(serviceCode == -1)
            this.requiredDCList =  db.getRequiredDutyCodes(visitID, patientID);
        else
            this.requiredDCList = db.getRequiredAZDutyCodes(visitID, patientID, serviceCode);

        // An empty required list hides the whole required section and creates no adapter, so
        // requiredDCAdapter stays null.
        if(requiredDCList.size() > 0) {
            llRequired.setVisibility(View.VISIBLE);
            requiredDCAdapter = new DutyCodeListViewAdapter(context, R.layout.duty_code_list_row, requiredDCList);
            lvRequiredCodes.setAdapter(requiredDCAdapter);
        }
        else
            llRequired.setVisibility(View.GONE);
    }

    private void LoadNonRequiredAdapter()
    {
        if(serviceCode == -1)
            this.nonRequiredDCList = db.getNonRequiredDutyCodes(visitID, patientID);
        else
            this.nonRequiredDCList = db.getNonRequiredAZDutyCodes(visitID, patientID, serviceCode);

        // The other list always gets an adapter, even when the query returns no rows.
        nonRequiredDCAdapter = new DutyCodeListViewAdapter(context, R.layout.duty_code_list_row, nonRequiredDCList);
        lvOtherCodes.setAdapter(nonRequiredDCAdapter);
    }

    private void setResultAndExit(int result)
    {
        Intent returnIntent = new Intent();

        returnIntent.putExtra(DC_VISIT_ID, visitID);
        returnIntent.putExtra(DC_DATA_CHANGED, dataWasChanged);
        setResult(result, returnIntent);
        finish();
    }


    @Override
    public void onBackPressed() {
        exitActivity();
    }


    private void exitActivity()
    {
        boolean allDCsSet = true;

        // Selection -1 marks a required code that has not been chosen yet. An empty required list
        // leaves allDCsSet true, so the screen exits with RESULT_OK straight away.
        for(DCVisitJoinInfo dcVisitInfo: requiredDCList)
        {
            if(dcVisitInfo.selection == -1)
            {
                allDCsSet = false;
                break;
            }
        }

        if(allDCsSet)
            setResultAndExit(RESULT_OK);
        else
            confirmExit();
    }

    private void confirmExit()
    {
        MaterialAlertDialogBuilder mAlertDialogBuilder = new MaterialAlertDialogBuilder(this, R.style.DialogTheme);

        mAlertDialogBuilder.setTitle(R.string.dc_select_not_done_title);
        mAlertDialogBuilder.setMessage(R.string.dc_select_not_done_msg);

        mAlertDialogBuilder.setPositiveButton(R.string.btn_leave_screen, new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog,int id) {
                setResultAndExit(RESULT_CANCELED);
            }
        });

        mAlertDialogBuilder.setNegativeButton(R.string.btn_stay_here,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,int id) {
            }
        });

        mAlertDialogBuilder.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The same handler serves both lists; the clicked item is taken from whichever adapter
        // belongs to the parent list.
        DutyCodeListViewAdapter dutyCodeListViewAdapter = (DutyCodeListViewAdapter)parent.getAdapter();
        DCVisitJoinInfo dcItem = dutyCodeListViewAdapter.getItem(position);

        //toggle state of selection
        if(dcItem.selection == 0) dcItem.selection = 1;
        else dcItem.selection = 0;

        //if it has not been set yet, create a DCVisitInfo record with our selection
        if(dcItem.dcVisitID < 0)    //no record yet
        {
            DCVisitInfo info = new DCVisitInfo();
            info.visitID = visitID;
            info.dcID = dcItem.dcID;
            info.selection = dcItem.selection;
            db.createDCVisit(info);
            dcItem.dcVisitID = visitID;
        }
        else {  //update to the joinInfo state
            db.updateDCSelection(dcItem);
        }

        dataWasChanged = true;
        // Redraws the list so the row shows the new selection.
        dutyCodeListViewAdapter.notifyDataSetChanged();
    }
}
