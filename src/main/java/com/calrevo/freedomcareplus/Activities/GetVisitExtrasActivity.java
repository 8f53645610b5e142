/*
 * Asks whether a patient took their medication. The patient is loaded from DatabaseHelper using
 * the id in the intent, and the screen finishes with RESULT_CANCELED if that patient cannot be
 * found. A second three-choice question is shown only while the first answer is above choice 0.
 * Continue returns RESULT_OK once the needed answers are given, and the answers themselves are not
 * put into the result.
 */
package com.calrevo.freedomcareplus.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calrevo.freedomcareplus.R;
import com.calrevo.freedomcareplus.database.DatabaseHelper;
import com.calrevo.freedomcareplus.database.PersonRecord;
import com.calrevo.freedomcareplus.utils.SSS_Utils;
import com.calrevo.freedomcareplus.utils.ThreePositionButton;

public class GetVisitExtrasActivity extends CommonActivity {
    public static final String EXTRA_PATIENT = "extra_patient";

    private DatabaseHelper db;
    private Context context;
    private SSS_Utils mUtils;

    private ThreePositionButton tpbTakeMeds;
    private ThreePositionButton tpbMedsMissed;
    private LinearLayout llMedsMissed;
    private PersonRecord patient;
    private long patientID;

    /**
     * Shows the missed-medication group for choices above 0 and hides it for 0 or for no selection
     * (negative).
     */
    private ThreePositionButton.OnChoiceChangeListener listener = new ThreePositionButton.OnChoiceChangeListener() {
        @Override
        public void onChoiceChanged(int choice) {
            if (choice > 0) llMedsMissed.setVisibility(View.VISIBLE);
            else llMedsMissed.setVisibility(View.GONE);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.classResourceID = R.string.get_visit_extras_class;
        super.screenNameID = R.string.get_visit_extras_name;
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_get_visit_extras);
        db = new DatabaseHelper(this);
        context = this;
        mUtils = new SSS_Utils(this, this);

        patientID = -1;
        patient = null;

        Intent extras = getIntent();
        if (extras != null) {
            patientID = extras.getLongExtra(EXTRA_PATIENT, -1);
        }
        // The default of -1 skips the lookup, which leaves patient null and leads to the exit
        // below.
        if (patientID >= 0) {
            patient = db.getPatient(patientID);
        }
        if (patient == null) {
            Log.e(TAG, "could not get a valid patient, exiting activity...");
            Toast.makeText(getApplicationContext(), R.string.get_patient_error, Toast.LENGTH_LONG).show();
            setResult(Activity.RESULT_CANCELED);
            finish();
            // Returning here stops the views from being set up for a screen that is already
            // finishing.
            return;
        }

        Resources res = getResources();
        TextView tvTakeMeds = findViewById(R.id.tvTakeMeds);
        llMedsMissed = findViewById(R.id.llMedsMissed);
        // The patient's full name is filled into the question's format string.
        String question = String.format(res.getString(R.string.take_meds_question), patient.getFullName());
        tvTakeMeds.setText(question);

        ImageButton ibHome = findViewById(R.id.ibHome);
        ibHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });

        Button btnContinue = findViewById(R.id.btnContinue);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int choice = tpbTakeMeds.getSelectedChoice();
                // Example: a first choice of 1 with no missed-reason selected (-1) shows the
                // error, while a first choice of 0 passes whatever the second group holds.
                if ((choice < 0) || ((choice > 0) && (tpbMedsMissed.getSelectedChoice() < 0))) {
                    mUtils.showMessageDlg(R.string.input_error, R.string.fill_in_all_fields_error);
                }
                else {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }
        });

        tpbTakeMeds = new ThreePositionButton(this, R.id.btnTookMedsYes,
                R.id.btnTookMedsNo, R.id.btnTookMedsUnsure);
        tpbTakeMeds.clearSelectedChoice();
        // The listener is attached after clearing, so clearing cannot change the missed group's
        // visibility; its starting visibility comes from the layout.
        tpbTakeMeds.setOnChoiceChangeListener(listener);

        tpbMedsMissed = new ThreePositionButton(this, R.id.btnMedsMissedRefused,
                R.id.btnMedsMissedNotAvailable, R.id.btnMedsMissedForgot);
        tpbMedsMissed.clearSelectedChoice();
    }
}
