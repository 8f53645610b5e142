/*
 * Lists the duty codes recorded for each visit passed in the intent and makes the user confirm
 * them. Each visit gets a title row with its start and end time, followed by one row per duty code
 * the database holds for it. The confirm button is enabled either once, on the first layout, when
 * the table fits without scrolling, or when the user scrolls exactly to the bottom. Confirm
 * finishes with RESULT_OK. The home button and back both open a dialog whose leave option finishes
 * with RESULT_CANCELED.
 */
package com.calrevo.freedomcareplus.Activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.calrevo.freedomcareplus.Applications.MyApplication;
import com.calrevo.freedomcareplus.R;
import com.calrevo.freedomcareplus.database.DCVisitJoinInfo;
import com.calrevo.freedomcareplus.database.DatabaseHelper;
import com.calrevo.freedomcareplus.utils.SSS_Utils;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DutyCodeConfirmActivity extends CommonActivity {

    /**
     * Intent extra key for a parcelable ArrayList of DCIncludedVisitInfo, one entry per visit to
     * show.
     */
    public static final String DC_VISIT_ID_ARRAY= "dc_visit_id_array";
    private static final String TAG = "DutyCodeConfirmActivity";
    private NestedScrollView nsv;
    private Button btnConfirm;
    private ImageButton ibHome;
    private SSS_Utils mUtils;
    private Context context;
    private SimpleDateFormat sdfVisitDT;
    private DatabaseHelper db;
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        classResourceID = R.string.dc_confirm_class;
        screenNameID= R.string.dc_confirm_name;

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_duty_code_confirm);
        db = new DatabaseHelper(this);
        mUtils = new SSS_Utils(this, this);
        context = this;

        Intent intent = getIntent();
        // May be null when the caller supplied no list; the table is built only when it holds at
        // least one visit.
        List<DCIncludedVisitInfo> visitInfoArray = intent.getParcelableArrayListExtra(DC_VISIT_ID_ARRAY);

        //title bar buttons
        ibHome = (ImageButton)findViewById(R.id.ibHome);
        ibHome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                confirmExit();
            }
        });

        btnConfirm = (Button)findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResultAndExit(RESULT_OK);
            }
        });

        nsv = findViewById(R.id.svDutyCodes);
        // Month abbreviation, day and year, the literal word "at", then 12-hour time with AM/PM,
        // in the device's default locale.
        sdfVisitDT = new SimpleDateFormat("MMM d, yyyy 'at' hh:mm a");

        TableLayout tl = findViewById(R.id.tlDutyCodes);
        if(visitInfoArray != null && visitInfoArray.size() > 0)
            loadTable(visitInfoArray, tl);


        nsv.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                //if we have scrolled to the very bottom we are finished and ready to return
                int yDiff = v.getChildAt(0).getBottom() - (v.getHeight() + v.getScrollY());
                if(yDiff == 0)
                {
                    btnConfirm.setBackgroundColor(context.getResources().getColor(R.color.text_blue));
                    btnConfirm.setEnabled(true);
                }

            }
        });

        //if the scrollview has not been filled there will be no space to scroll
        //so if the scrollview frame is larger than the child (table) we can release the button to press
        nsv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // If the table is no taller than the viewport, no scroll event can occur, so the
                // button is released here. The listener removes itself, so this check runs on the
                // first layout pass only.
                if(nsv.getChildAt(0).getHeight() <= nsv.getHeight())
                {
                    btnConfirm.setBackgroundColor(context.getResources().getColor(R.color.text_blue));
                    btnConfirm.setEnabled(true);

                }
               nsv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

    }

    private void loadTable(List<DCIncludedVisitInfo> visitInfoArray, TableLayout tl)
    {
        LayoutInflater inflater = LayoutInflater.from(this);

        for(int i=0; i< visitInfoArray.size(); i++)
        {
            // visitStart and visitEnd are passed to Date, so they are read as epoch milliseconds.
            String tableTitle = sdfVisitDT.format(new Date(visitInfoArray.get(i).visitStart)) + " - " +
                    sdfVisitDT.format(new Date(visitInfoArray.get(i).visitEnd));

            View titleRow = inflater.inflate(R.layout.dc_table_title_row, tl, false);

            TextView tvTitle = titleRow.findViewById(R.id.tvDCVisitTitle);
            tvTitle.setText(tableTitle);
            tl.addView(titleRow);

            // One database query per visit. A visit with no duty codes shows only its title row.
            List<DCVisitJoinInfo> dcVisitList = db.getDCVisitsForVisitID(visitInfoArray.get(i).visitID);
            for(DCVisitJoinInfo dcVisitInfo: dcVisitList)
            {
                View nameRow = inflater.inflate(R.layout.dc_table_name_row, tl, false);
                TextView tvDCName = nameRow.findViewById(R.id.tvDCName);
                tvDCName.setText(dcVisitInfo.dutyCodeName);

                TextView tvDCInfo = nameRow.findViewById(R.id.tvDCInfo);
                //office 7211 does not show duration and frequency
                if(!MyApplication.getOfficeID().equalsIgnoreCase("7211") && tvDCInfo != null
                        && dcVisitInfo.Duration != null && dcVisitInfo.Frequency != null)
                {
                    String tvInfo = dcVisitInfo.Duration + ", " + dcVisitInfo.Frequency + " time(s) per week";
                    tvDCInfo.setText(tvInfo);
                    tvDCInfo.setVisibility(View.VISIBLE);
                }
                else {

                    if (tvDCInfo != null) {
                        tvDCInfo.setVisibility(View.GONE);
                    }
                }

                tl.addView(nameRow);
            }
        }

    }

    private void setResultAndExit(int result)
    {
        setResult(result);
        finish();

    }

    //confirm the user wants to leave without confirming the duty codes
    private void confirmExit()
    {
        MaterialAlertDialogBuilder mAlertDialogBuilder = new MaterialAlertDialogBuilder(this, R.style.DialogTheme);

        mAlertDialogBuilder.setTitle(R.string.dc_not_confirmed_title);
        mAlertDialogBuilder.setMessage(R.string.must_press_confirm);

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
    public void onBackPressed() {
        // Back goes through the same dialog, so the only ways to finish are Confirm or the
        // dialog's leave option.
        confirmExit();
    }
}
