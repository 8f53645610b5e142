/*
 * Lets the user add a new visit, or change the times of an existing one, for a patient and
 * caregiver; the IS_ADD_VISIT extra picks the mode and the layout. Start and end time pickers move
 * in 15-minute steps, and in add mode a date picker also feeds them. getNewTimes joins the day
 * with each picker's hour and minute into newStartTime and newEndTime and refreshes the total.
 * Save runs verifyInfo and an attestation dialog. performChange then builds a ChangeVisitCmd for
 * ChangeScheduleTask, whose callback finishes with RESULT_OK or shows the error.
 */
package com.calrevo.freedomcareplus.Activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.calrevo.freedomcareplus.R;
import com.calrevo.freedomcareplus.database.DatabaseHelper;
import com.calrevo.freedomcareplus.database.PersonRecord;
import com.calrevo.freedomcareplus.database.ScheduleRecord;
import com.calrevo.freedomcareplus.database.VisitRecord;
import com.calrevo.freedomcareplus.tasks.ChangeScheduleTask;
import com.calrevo.freedomcareplus.tasks.ChangeVisitCmd;
import com.calrevo.freedomcareplus.utils.DateTimeTextView;
import com.calrevo.freedomcareplus.utils.SSSDateUtils;
import com.calrevo.freedomcareplus.utils.SSS_Utils;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class AddChangeScheduleActivity extends CommonActivity
{
  
  public static final String  ADD_VISIT_DATE = "add_visit_date";
  public static final String  IS_ADD_VISIT = "is_add_visit";
  
  private static final int DAILY_AUTH_TYPE = 1;
  private static final int WEEKLY_AUTH_TYPE = 2;
  
  private List<ScheduleRecord>  scheduleList = null;
  private ScheduleRecord  currentScheduleRecord;
  
  private Button  btnSave;
  private Button  btnCancel;
  
  private TextView  tvPatientName;
  private TextView  tvTotalTime;
  
  private TextView  tvOldVisitDate;
  private TextView  tvOldVisitTime;
  private TextView  tvOldVisitTotal;
  
  private DateTimeTextView  tvVisitDate;
  private DateTimeTextView  tvStartTime;
  private DateTimeTextView  tvEndTime;
  
  /**
   * Start and end instants that performChange sends; getNewTimes rebuilds both from the visit day
   * plus the pickers' hours and minutes.
   */
  private Calendar  newStartTime;
  private Calendar  newEndTime;
  
  private boolean isAddVisit;
  
  private VisitRecord visit;
  
  /**
   * Midnight of the visit day in milliseconds, or -1 until known; set from the old visit in change
   * mode or from the date picker in add mode.
   */
  private long  visitDate;
  private Map<Long, Boolean > missedVisitMap;
  
  /**
   * Kept so the anonymous listeners can hand the activity to dialogs and the task as a Context.
   */
  private AddChangeScheduleActivity mContext;
  private DatabaseHelper  db;
  private PersonRecord    patient;
  private long    patientId;
  private long    visitId;
  private long    caregiverId;
  /**
   * Label prefix; durations are appended to it with plain string concatenation.
   */
  private String  totalTimeTemplate;
  
  private SimpleDateFormat sdfDate;
  private SimpleDateFormat  sdfTime;
  private SimpleDateFormat  sdfAuth;
  private SSS_Utils mUtils;
  private float mMaxAuth;
  private float mOriginalPeriodHours;
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    classResourceID = R.string.change_schedule_class;
    screenNameID = R.string.change_schedule_name;
    Resources resources = getResources();
    super.onCreate(savedInstanceState);
    // requestWindowFeature has to come before setContentView below, otherwise Android rejects the
    // feature request.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    
    Intent intent = getIntent();
    // Absent extras default to -1; a patientId of -1 skips the patient lookup, so the name view
    // keeps its layout text.
    visitId = intent.getLongExtra("visit_id_selected",-1);
    patientId = intent.getLongExtra("patient_id_selected", -1);
    caregiverId = intent.getLongExtra("caregiver_key",-1);
    isAddVisit = intent.getBooleanExtra(IS_ADD_VISIT, false);
    visitDate = -1;
    mMaxAuth = (float) 0.0;
    mOriginalPeriodHours = (float) 0.0;
    
    if(isAddVisit)
    {
      setContentView(R.layout.activity_add_schedule);
    }
    else
    {
      setContentView(R.layout.activity_change_schedule);
    }
    sdfDate = new SimpleDateFormat("MMM d, yyyy");
    sdfTime = new SimpleDateFormat("h:mm a");
    sdfAuth = new SimpleDateFormat("yyyy-MM-dd");
    
    db = new DatabaseHelper(this);
    
    mUtils = new SSS_Utils(this, this);
    
    mContext = this;
    
    tvPatientName = (TextView) findViewById(R.id.tvPatientName);
    
    if(patientId != -1)
    {
      patient = db.getPatient(patientId);
      if(patient != null)
      {
        if(tvPatientName != null)
        {
          tvPatientName.setText(patient.getFullName());
        }
      }
    }
    totalTimeTemplate = resources.getString(R.string.total_scheduled_time);
    
    tvStartTime = (DateTimeTextView) findViewById(R.id.tvStartTime);
    tvEndTime = (DateTimeTextView) findViewById(R.id.tvEndTime);
    tvTotalTime = (TextView) findViewById(R.id.tvTotalTime);
    
    // Both time pickers share one listener, so a change to either one can recompute the total.
    tvStartTime.setTimeChooser();
    tvStartTime.setMinuteInterval(15);
    tvStartTime.setOnDateTimeChangeListener(listener);
    
    tvEndTime.setTimeChooser();
    tvEndTime.setMinuteInterval(15);
    tvEndTime.setOnDateTimeChangeListener(listener);
    
    if(isAddVisit)
    {
      tvVisitDate = (DateTimeTextView) findViewById(R.id.tvVisitDate);
  
      tvVisitDate.setDateChooser();
      tvVisitDate.setOnDateTimeChangeListener(dateListener);
      
      tvTotalTime.setText(totalTimeTemplate);
      // In add mode the times stay locked until a date is chosen, because getNewTimes builds them
      // on visitDate.
      tvStartTime.setReadOnly(true);
      tvEndTime.setReadOnly(true);
    }
    else
    {
      visit = db.getVisitRecord(visitId);
      tvOldVisitDate = (TextView) findViewById(R.id.tvOldVisitDate);
      tvOldVisitTime = (TextView) findViewById(R.id.tvOldVisitTime);
      tvOldVisitTotal = (TextView) findViewById(R.id.tvOldVisitTotal);
      if(visit != null)
      {
        // Only the day of the old start is kept; getNewTimes later adds the picked hour and minute
        // to it.
        visitDate = SSSDateUtils.startOfDay(visit.getScheduleStartTime()).getTimeInMillis();
        String duration = SSSDateUtils.getDiffAsString(visit.getScheduleStartTime(), visit.getScheduleEndTime());

        tvOldVisitDate.setText(sdfDate.format(new Date(visit.getScheduleStartTime())));
        String timeText = sdfTime.format(new Date(visit.getScheduleStartTime())) + " - " + sdfTime.format(new Date(visit.getScheduleEndTime()));
        tvOldVisitTime.setText(timeText);
        tvOldVisitTotal.setText(totalTimeTemplate+duration);
        tvStartTime.setDateTime(visit.getScheduleStartTime());
        tvEndTime.setDateTime(visit.getScheduleEndTime());
        tvTotalTime.setText(totalTimeTemplate+duration);
        // Until the user edits a time, both hold midnight of the visit day rather than the visit's
        // real times; the first edit replaces them through getNewTimes.
        newStartTime = SSSDateUtils.startOfDay(visit.getScheduleStartTime());
        newEndTime = SSSDateUtils.startOfDay(visit.getScheduleStartTime());
      }
    }
    btnSave = (Button) findViewById(R.id.btnSave);
    btnSave.setOnClickListener(processSave);
    
    btnCancel = (Button) findViewById(R.id.btnCancel);
    btnCancel.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        setResult(RESULT_CANCELED);
        finish();
      }
    });
  }

  /**
   * Saving goes ahead only when verifyInfo passes and the user confirms the attestation; the
   * negative button just dismisses the dialog.
   */
  private View.OnClickListener processSave = new View.OnClickListener()
  {
    @Override
    public void onClick(View view)
    {
      if(verifyInfo())
      {
        MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(mContext, R.style.DialogTheme);
        alert.setTitle(R.string.attestment_title);
        alert.setMessage(R.string.schedule_change_attest);
        alert.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener()
        {
          @Override
          public void onClick(DialogInterface dialog, int which)
          {
            performChange();
          }
        });
        alert.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener()
        {
          @Override
          public void onClick(DialogInterface dialog, int which)
          {
            
          }
        });
        alert.show();
      }
      else
      {
        Log.e(TAG,"schedule change verification FAILED!");
      }
    }
  };
  /**
   * Add mode (changeType 0) needs exactly one pay code for this caregiver and patient, and takes
   * the contract and service code from any existing visit of the patient. Change mode (changeType
   * 1) reuses the visit's ID and pay code.
   */
  private void performChange()
  {
    ChangeVisitCmd cmd = new ChangeVisitCmd();
    if(isAddVisit)
    {
      cmd.changeType = 0;
      List<Long>  uniquePayCodes = db.getUniquePayCodeIDs(caregiverId, patientId, 0L, 0L);
      // Two or more distinct pay codes stop here with paycode_error, none stop with no_paycodes,
      // and exactly one is copied into the command.
      if(uniquePayCodes.size() > 1)
      {
        mUtils.showMessageDlg(R.string.input_error, R.string.paycode_error);
        return;
      }
      else if(uniquePayCodes.size() != 1)
      {
        mUtils.showMessageDlg(R.string.input_error, R.string.no_paycodes);
        return;
      }
      else
      {
        cmd.payCodeID = uniquePayCodes.get(0);
      }
      
      VisitRecord sampleVisit = db.getAnyVisitForAddNewVisit(patientId);
      // Without a sample visit there is no contract or service code to copy, so the add is
      // refused.
      if(sampleVisit == null)
      {
        mUtils.showMessageDlg(R.string.input_error, R.string.no_contract_or_service_id);
        return;
      }
      cmd.contractID = sampleVisit.getContractID();
      cmd.serviceCodeID = sampleVisit.getServiceCodeID();
      Log.e(TAG,"contract id = "+cmd.contractID+", service id = "+cmd.serviceCodeID);
    }
    else
    {
      cmd.changeType = 1;
      cmd.visitID = visitId;
      cmd.payCodeID = visit.getPayCodeID();
    }
    
    cmd.patientID = patientId;
    cmd.caregiverID = caregiverId;
    // These come from the last getNewTimes run, or in change mode from the midnight values set in
    // onCreate.
    cmd.newStartTime = newStartTime.getTimeInMillis();
    cmd.newEndTime = newEndTime.getTimeInMillis();
    
    // The task reports back through scheduleListener, which closes this screen on success.
    ChangeScheduleTask task = new ChangeScheduleTask(mContext,cmd.changeType);
    task.setScheduleChangeCompleteInterface(scheduleListener);
    task.execute(cmd);
  }
  
  /**
   * Picking a date records visitDate and unlocks the time pickers; if both times are already set,
   * the total is recomputed on the new day.
   */
  private DateTimeTextView.DateTimeChangeListener dateListener = new DateTimeTextView.DateTimeChangeListener()
  {
    @Override
    public void onDateTimeChanged(View view, Calendar oldDate, Calendar newDate)
    {
      visitDate = newDate.getTimeInMillis();
      tvStartTime.setReadOnly(false);
      tvEndTime.setReadOnly(false);
      if(tvStartTime.dataHasChanged() && tvEndTime.dataHasChanged())
      {
        getNewTimes();
        tvTotalTime.setText(totalTimeTemplate+SSSDateUtils.getDiffAsString(newStartTime.getTimeInMillis(), newEndTime.getTimeInMillis()));
      }
    }
  };
  
  private DateTimeTextView.DateTimeChangeListener listener = new DateTimeTextView.DateTimeChangeListener()
  {
    @Override
    public void onDateTimeChanged(View view, Calendar oldDate, Calendar newDate)
    {
      // In change mode any edit recomputes, because the other picker already holds the old visit's
      // time; in add mode both times must be set first.
      if(!isAddVisit || (tvStartTime.dataHasChanged() && tvEndTime.dataHasChanged()))
      {
        getNewTimes();
        tvTotalTime.setText(totalTimeTemplate+SSSDateUtils.getDiffAsString(newStartTime.getTimeInMillis(), newEndTime.getTimeInMillis()));
      }
    }
  };
  
  /**
   * Starts from midnight of the chosen or original day and copies only hour and minute from each
   * picker, so the pickers' own dates are ignored. Example: start 10:00 PM and end 6:00 AM puts
   * the end before the start, so it moves to the next day for an 8-hour visit. Equal times give a
   * 24-hour visit.
   */
  private void getNewTimes()
  {
    if(isAddVisit)
    {
      newStartTime = SSSDateUtils.startOfDay(visitDate);
      newEndTime = SSSDateUtils.startOfDay(visitDate);
    }
    else
    {
      newStartTime = SSSDateUtils.startOfDay(visit.getScheduleStartTime());
      newEndTime = SSSDateUtils.startOfDay(visit.getScheduleStartTime());
    }
    newStartTime.set(Calendar.HOUR_OF_DAY,tvStartTime.getDateTime().get(Calendar.HOUR_OF_DAY));
    newStartTime.set(Calendar.MINUTE,tvStartTime.getDateTime().get(Calendar.MINUTE));
    newEndTime.set(Calendar.HOUR_OF_DAY,tvEndTime.getDateTime().get(Calendar.HOUR_OF_DAY));
    newEndTime.set(Calendar.MINUTE,tvEndTime.getDateTime().get(Calendar.MINUTE));
    // an end time at or before the start time means the visit ends on the next day
    if(newEndTime.getTimeInMillis() <= newStartTime.getTimeInMillis())
    {
      newEndTime.add(Calendar.DAY_OF_YEAR,1);
    }
  }

  /**
   * Handles completion of changing/creating a schedule.
   */
  public ChangeScheduleTask.ScheduleChangeCompleteInterface scheduleListener = new ChangeScheduleTask.ScheduleChangeCompleteInterface()
  {
    @Override
    public void onScheduleChangeComplete(String error, Long rc)
    {
      if(isAddVisit)
      { // visit was created
        if(error == null)
        {
          setResult(RESULT_OK);
          finish();
        }
        else
        { // create failed
          // The resource string is a format pattern, and the task's error text fills its
          // placeholder.
          String msg = String.format(mContext.getResources().getString(R.string.add_visit_fail), error);
          mUtils.showMessageDlg(R.string.create_fail, msg);
        }
      }
      else
      { // visit was changed
        if(error == null)
        {
          setResult(RESULT_OK);
          finish();
        }
        else
        { // update failed
          String msg = String.format(mContext.getResources().getString(R.string.update_visit_fail), error);
          mUtils.showMessageDlg(R.string.update_fail, msg);
        }
      }
    }
  };
  
  /**
   * Add mode needs both times set, and change mode needs at least one time changed. The date is
   * not checked here, but add mode's time pickers stay read-only until a date is picked.
   */
  private boolean verifyInfo()
  {
    SimpleDateFormat adjustedSchedFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
    
    if(isAddVisit)
    {
      if(tvStartTime.dataHasChanged() && tvEndTime.dataHasChanged())
      {
        return true;
      }
      else
      {
        mUtils.showMessageDlg(R.string.input_error, R.string.fields_not_filled_in);
        return false;
      }
    }
    else
    {
      if(tvStartTime.dataHasChanged() || tvEndTime.dataHasChanged())
      {
        return true;
      }
      else
      {
        mUtils.showMessageDlg(R.string.input_error, R.string.at_least_one_field_changed);
        return false;
      }
    }
  }
}
