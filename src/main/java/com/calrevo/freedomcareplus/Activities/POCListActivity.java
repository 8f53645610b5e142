/*
 * Shows a patient's required and optional duty codes in two lists, which can be limited to one
 * service code. onCreate reads the patient id and service code from the intent.
 * LoadRequiredAdapter and LoadNonRequiredAdapter then query the database and bind a
 * POCListViewAdapter to each list. Done and back both close the screen with RESULT_OK.
 */
package com.calrevo.freedomcareplus.Activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.calrevo.freedomcareplus.Adapters.POCListViewAdapter;
import com.calrevo.freedomcareplus.R;
import com.calrevo.freedomcareplus.database.DatabaseHelper;
import com.calrevo.freedomcareplus.server.DutyCodeData;

import java.util.List;

public class POCListActivity extends CommonActivity {
    /**
     * Intent keys; a missing service code gives -1, which means no service code filter.
     */
    public static final String POC_PATIENT_ID = "poc_patient_id";
    public static final String POC_SERVICE_CODE = "poc_service_code";
    private static final String TAG = "POCListActivity";
    private Context context;
    private boolean dataWasChanged;
    private POCListViewAdapter requiredDCAdapter;
    private POCListViewAdapter nonRequiredDCAdapter;
    private DatabaseHelper db;
    private long patientID;
    private ListView lvRequiredCodes;
    private ListView lvOtherCodes;
    private Dialog dialog;
    private int mode;
    private List<DutyCodeData> requiredDCList;
    private List<DutyCodeData> nonRequiredDCList;
    private LinearLayout llRequired;
    private long serviceCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // title ID's for the custom title bar
        classResourceID = R.string.poc_class;
        screenNameID = R.string.poc_name;

        super.onCreate(savedInstanceState);

        // Prevent title bar from displaying.  Place after super.onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_poc_list_view);

        db = new DatabaseHelper(this);
        context = this;
        Intent lastIntent = getIntent();

        patientID = lastIntent.getLongExtra(POC_PATIENT_ID,-1L);
        serviceCode = lastIntent.getLongExtra(POC_SERVICE_CODE,-1L);
        dataWasChanged = false;
        requiredDCAdapter = null;

        lvRequiredCodes = (ListView) findViewById(R.id.lvRequiredCodes);
        lvOtherCodes = (ListView) findViewById(R.id.lvOtherCodes);

        llRequired = (LinearLayout) findViewById(R.id.llRequired);

        //Handle click
        Button btnDone = (Button) findViewById(R.id.btnDone);

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitActivity();
            }
        });

        LoadRequiredAdapter();
        LoadNonRequiredAdapter();
    }

    /**
     * With -1 the patient's whole required list is read; otherwise the query is limited to the
     * service code, narrowed to int.
     */
    private void LoadRequiredAdapter() {
        if(serviceCode == -1L){
            requiredDCList = db.getRequiredDCList(patientID);
        }
        else{
            requiredDCList = db.getRequiredDCForPatientServiceCode(patientID, (int)serviceCode);
        }

        // The required section and its container are hidden when there are no required codes.
        if (requiredDCList.size() > 0) {
            llRequired.setVisibility(View.VISIBLE);
            requiredDCAdapter = new POCListViewAdapter(context,
                    R.layout.duty_code_list_row, requiredDCList);
            lvRequiredCodes.setAdapter(requiredDCAdapter);
        } else {
            llRequired.setVisibility(View.GONE);
        }
    }

    private void LoadNonRequiredAdapter() {
        if (serviceCode == -1L) {
            nonRequiredDCList = db.getOptionalDCList(patientID);
        } else {
            nonRequiredDCList = db.getOptionalDCForPatientServiceCode(patientID,(int)serviceCode);
        }


        // The optional list is always bound, even when it is empty.
        nonRequiredDCAdapter = new POCListViewAdapter(context, R.layout.duty_code_list_row, nonRequiredDCList);
        lvOtherCodes.setAdapter(nonRequiredDCAdapter);

    }

    @Override
    public void onBackPressed() {
        exitActivity();
    }

    /**
     * The result is set before finish so the caller receives it.
     */
    private void setResultAndExit(int flag) {
        setResult(flag);
        POCListActivity.this.finish();
    }

    /**
     * Every exit from this screen reports RESULT_OK.
     */
    private void exitActivity() {
        setResultAndExit(Activity.RESULT_OK);
    }
}
