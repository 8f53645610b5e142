/*
 * Lets the user pick one patient from all patients in the local database and returns the chosen
 * record's ID to the caller. onCreate reads a caregiver ID and a mode from the launching intent,
 * loads the patients, sets a hint label for the mode, and gives both the list and the mode to the
 * adapter. Tapping a row ends with RESULT_OK and the ID under PATIENT_ID_SELECTED. Home and Back
 * both go through exitActivity, which in MODE_VIEW_PREVIOUS may ask the user before leaving with
 * RESULT_CANCELED.
 */
package com.calrevo.freedomcareplus.Activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.calrevo.freedomcareplus.Adapters.PatientListViewAdapter;
import com.calrevo.freedomcareplus.Applications.MyApplication;
import com.calrevo.freedomcareplus.R;
import com.calrevo.freedomcareplus.database.DatabaseHelper;
import com.calrevo.freedomcareplus.database.PersonRecord;
import com.calrevo.freedomcareplus.utils.SSS_Utils;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.List;

public class PatientListActivity extends CommonActivity implements AdapterView.OnItemClickListener {

    /**
     * These values arrive under SELECT_PATIENT_MODE. This class branches only on
     * MODE_VIEW_PREVIOUS and on the call, email, insurance, MODE_VIEW_POC and MODE_INSTAPAY modes,
     * and the adapter also receives the mode.
     */
    public static final int MODE_NOT_USED = 0;
	public static final int MODE_CLOCK_IN = 1;
	public static final int MODE_CLOCK_OUT = 2;
	public static final int MODE_CALL_COORDINATOR = 3;
	public static final int MODE_EMAIL_COORDINATOR = 4;
	public static final int MODE_VIEW_SCHEDULE = 5;
	public static final int MODE_VIEW_PREVIOUS = 6;
	public static final int MODE_CHANGE_SCHEDULE = 7;
	public static final int MODE_INSURANCE = 8;
	public static final int MODE_VIEW_POC = 9;
	public static final int MODE_INSTAPAY = 10;
	public static final int MODE_VITALS = 11;
	public static final int MODE_DAILY_NOTES = 12;
	public static final int MODE_WEEKLY_LIST = 13;
	public static final String SELECT_PATIENT_MODE = "select_patient_mode";
	public static final String PATIENT_ID_SELECTED = "patient_id_selected";

	private long caregiverId;
	private int mode;
	/**
	 * Set true in onCreate only in MODE_VIEW_PREVIOUS, and only when at least one patient has
	 * unconfirmed visits. exitActivity reads it to decide whether to prompt.
	 */
	private boolean hasUnconfirmedVisits;
	private SSS_Utils mUtils;
	private TextView tvTapPatientLabel;
	private ImageButton ibHome;
	private Dialog dialog;

	private ListView lvPatients;
	private List<PersonRecord> patientList;
	private PatientListViewAdapter patientAdapter;
	private DatabaseHelper db;

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item comes from the list's own adapter, so the position indexes the same list passed
		// in onCreate. A null item shows an error and keeps the screen open.
		PersonRecord pat = ((PatientListViewAdapter) parent.getAdapter()).getItem(position);
		if (pat == null) {
			mUtils.showMessageDlg(R.string.code_error_title, R.string.patient_not_found);
		} else {
			Intent resultIntent = new Intent();
			// setResult is called before finish so the caller receives the ID in the result
			// intent.
			resultIntent.putExtra(PATIENT_ID_SELECTED, pat.getId());
			setResult(RESULT_OK, resultIntent);
			finish();
		}
	}

	/**
	 * Shown only from exitActivity. The positive button leaves with RESULT_CANCELED; the negative
	 * button keeps the user on the list.
	 */
	private void confirmExit() {
		MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(this, R.style.DialogTheme);
		alert.setTitle(R.string.goto_previous_weeks_title);
		alert.setMessage(R.string.goto_previous_weeks_msg);
		alert.setPositiveButton(R.string.btn_go_to_home, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		alert.setNegativeButton(R.string.btn_stay_here, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				// no op
			}
		});
		alert.show();
	}

	protected void onCreate(Bundle savedInstanceState) {
		classResourceID = R.string.patient_list_class;
		screenNameID = R.string.patient_list_name;
		super.onCreate(savedInstanceState);

		// requestWindowFeature must run before setContentView, because Android rejects window
		// features requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_patient_list);

		db = new DatabaseHelper(this);

		Intent intent = getIntent();
		// A missing caregiver key gives -1, and that value still goes into the unconfirmed-visit
		// query below. A missing mode defaults to MODE_CLOCK_IN.
		caregiverId = intent.getLongExtra("caregiver_key", -1);
		mode = intent.getIntExtra(SELECT_PATIENT_MODE, MODE_CLOCK_IN);

		patientList = db.getAllPatients();

		tvTapPatientLabel = (TextView) findViewById(R.id.tvTapPatientLabel);
		hasUnconfirmedVisits = false;
		if (mode == MODE_VIEW_PREVIOUS) {
			tvTapPatientLabel.setVisibility(View.VISIBLE);
			tvTapPatientLabel.setText(R.string.tap_on_patient); // reset to default label
			// see if any unconfirmed visits in past weeks for our color coding
			for (PersonRecord patientRecord : patientList) {
				// Runs one database count per patient. The status is written onto the same records
				// the adapter receives below.
				if (db.getUnconfirmVisitCount(caregiverId, patientRecord.getId()) > 0) {
					patientRecord.setVisitStatus(2); // some unconfirmed visits
					hasUnconfirmedVisits = true;
				}
				else {
					patientRecord.setVisitStatus(1); // all visits confirmed
				}
			}
		} else if (mode == MODE_CALL_COORDINATOR) {
			// show with special label
			tvTapPatientLabel.setVisibility(View.VISIBLE);
			tvTapPatientLabel.setText(R.string.tap_row_to_call);
		} else if (mode == MODE_EMAIL_COORDINATOR) {
			// show with special label
			tvTapPatientLabel.setVisibility(View.VISIBLE);
			tvTapPatientLabel.setText(R.string.tap_row_to_email);
		} else if (mode == MODE_INSURANCE) {
			// show with special label
			tvTapPatientLabel.setVisibility(View.VISIBLE);
			tvTapPatientLabel.setText(R.string.tap_row_to_call_insurance);
		} else if (mode == MODE_VIEW_POC) {
			// show with special label
			tvTapPatientLabel.setVisibility(View.VISIBLE);
			tvTapPatientLabel.setText(R.string.tap_row_to_view_poc);
		} else if (mode == MODE_INSTAPAY) {
			// show with special label
			tvTapPatientLabel.setVisibility(View.VISIBLE);
			tvTapPatientLabel.setText(R.string.tap_row_for_instapay);
		}
		
		
		mUtils = new SSS_Utils(PatientListActivity.this, this);

		lvPatients = (ListView) findViewById(R.id.lvPatients);
		// The adapter shares patientList, so it sees the visit statuses just set, and it is also
		// given the mode.
		patientAdapter = new PatientListViewAdapter(this, R.layout.patient_list_row, patientList, mode);
		lvPatients.setAdapter(patientAdapter);
		lvPatients.setOnItemClickListener(this);

		ibHome = (ImageButton)findViewById(R.id.ibHome);
		ibHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitActivity();
			}
		});

	}

	public void onBackPressed() {
		exitActivity();
	}

	private void exitActivity() {
		// Prompts only when all three hold. Example: mode 6, some visits unconfirmed and
		// BlockManualConfirm false shows the dialog. If any condition fails, the screen closes at
		// once with RESULT_CANCELED.
		if ((mode == MODE_VIEW_PREVIOUS) && hasUnconfirmedVisits && !MyApplication.BlockManualConfirm) {
			confirmExit();
		}
		else {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

}
