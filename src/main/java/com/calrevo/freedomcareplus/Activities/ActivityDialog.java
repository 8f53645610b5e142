/*
 * Shows a dialog-style screen whose title and message come from the launching Intent's extras
 * under DIALOG_TITLE_KEY and DIALOG_MESSAGE_KEY. onCreate fills the two text views and wires the
 * OK button to finish the activity, and onResume then moves focus to that button. Touch events are
 * logged at error level before normal handling.
 */
package com.calrevo.freedomcareplus.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calrevo.freedomcareplus.R;

public class ActivityDialog extends Activity
{
  public final static String DIALOG_TITLE_KEY = "dialog_title_key";
  public final static String DIALOG_MESSAGE_KEY = "dialog_message_key";
  
  private final static String TAG = "ActivityDialog";
  
  private Button  btnOK;
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_activity);
    
    Intent it = getIntent();
    
    if(it != null)
    {
      String title = it.getStringExtra(DIALOG_TITLE_KEY);
      TextView tvTitle;
      tvTitle = (TextView) findViewById(R.id.tvTitle);
      // A missing extra or view leaves the layout's own text in place rather than clearing it.
      if(tvTitle != null && title != null) tvTitle.setText(title);
      String message = it.getStringExtra(DIALOG_MESSAGE_KEY);
      TextView tvMessage;
      tvMessage = (TextView) findViewById(R.id.tvMessage);
      if(tvMessage != null && message != null) tvMessage.setText(message);
    }

    // btnOK has to be assigned here because onResume dereferences it, and onResume always runs
    // after onCreate.
    btnOK = (Button) findViewById(R.id.btnOK);
    btnOK.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        Log.e(TAG,"ok button pressed");
        finish();
      }
    });
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    btnOK.requestFocus();
  }
  
  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    Log.e(TAG,"onTouchEvent detected...");
    return super.onTouchEvent(event);
  }
  
  @Override
  public boolean dispatchTouchEvent(MotionEvent event)
  {
    // onTouchEvent sees only touches that no view consumed, while this logs each touch dispatched
    // to the activity.
    Log.e(TAG,"dispatchTouchEvent detected...");
    return super.dispatchTouchEvent(event);
  }
  
}
