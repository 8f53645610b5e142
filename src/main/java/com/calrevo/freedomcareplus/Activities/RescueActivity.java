/*
 * Runs a PIN-gated session through RescueService. A six-character PIN starts the service and binds
 * to it. The service then reports back through serviceListener: a connect finishes the screen with
 * RESULT_OK, and a disconnect resets the controls for another try. The Stop button unbinds, stops
 * the service and finishes with RESULT_CANCELED. The status text and both buttons are shared
 * through static fields on MyApplication from onCreate until onDestroy.
 */
package com.calrevo.freedomcareplus.Activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calrevo.freedomcareplus.Applications.MyApplication;
import com.calrevo.freedomcareplus.R;
import com.calrevo.freedomcareplus.Rescue.RescueService;
import com.calrevo.freedomcareplus.utils.SSS_Utils;
import com.google.firebase.analytics.FirebaseAnalytics;

public class RescueActivity extends Activity {

    private String screenName;
    private String TAG;
    private FirebaseAnalytics mFirebaseAnalytics;
    private Activity mContext;
    private SSS_Utils mUtils;
    private EditText edtPIN;
    private TextView tvStatus;
    private Button btnStartSession;
    private Button btnStopSession;
    /**
     * Non-null only between onServiceConnected and onDisconnect, and used there to detach the
     * listener.
     */
    private RescueService myService;
    /**
     * Set true in onServiceConnected, not when bindService is called, so an unbind is only tried
     * once a binder has arrived.
     */
    private boolean mServiceIsBound;
    /**
     * Nulled by safeUnbind after a successful unbind, which makes later safeUnbind calls skip
     * unbinding.
     */
    private ServiceConnection mConnection;

    /**
     * False from an accepted Start tap until onDisconnect, and while false the back button does
     * nothing.
     */
    private boolean canExit;

    @Override
    protected void onResume() {
        super.onResume();
        mFirebaseAnalytics.setCurrentScreen(this, screenName, TAG);
    }

    // Make sure nothing goes wrong if requested to unbind
    // multiple times for the same connection.
    private void safeUnbind() {
        // Any exception thrown by unbindService is caught and logged, so the caller still goes on
        // to finish or stop the service.
        try {
            if (mServiceIsBound) {
                if (mConnection != null) {
                    unbindService(mConnection);
                    mConnection = null;
                    // Because both the connection and the flag are cleared, calls from the Stop
                    // button, back press, onConnect and onDestroy can follow one another with at
                    // most one real unbind.
                    mServiceIsBound = false;
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "Exception unbinding the service: " + ex.getMessage());
        }
    }

    /*
        ***************************************************
        ***                                             ***
        ***     onCreate() method                       ***
        ***                                             ***
        ***************************************************
    */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        screenName = getResources().getString(R.string.rescue_name);
        TAG=getResources().getString(R.string.rescue_class);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mServiceIsBound = false;

        setContentView(R.layout.activity_rescue);
        mContext = this;

        // Create the utilities object
        mUtils = new SSS_Utils(this, this);

        myService = null;

        canExit = true;

        edtPIN = findViewById(R.id.edtPIN);
        tvStatus = findViewById(R.id.tvStatus);
        btnStartSession = findViewById(R.id.btnStartSession);
        btnStopSession = findViewById(R.id.btnStopSession);

        // Initialize the connection object so the service can setup its binder
        mConnection = new ServiceConnection() {
            // Casts the binder to RescueService.LocalBinder and registers serviceListener, so
            // connect and disconnect events reach this activity.
            public void onServiceConnected(ComponentName className, IBinder service) {
                if (service.equals(null)) {
                    Log.e(TAG, "***What the deuce??***: service is null");
                } else {
                    myService = ((RescueService.LocalBinder) service).getService();
                    myService.setOnConnectListener(serviceListener);
                    mServiceIsBound = true;
                }
            }

            // Unbinds with the same connection object if it is still bound, then clears the flag.
            public void onServiceDisconnected(ComponentName className) {
                if (mServiceIsBound && mConnection != null) {
                    unbindService(mConnection);
                }
                mServiceIsBound = false;
            }
        };

        btnStartSession.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The PIN must have 6 characters
                mUtils.hideKeyboard(edtPIN);
                // Only an exact length of six passes: "12345" or "1234567" shows the error dialog
                // and leaves Start enabled.
                if ((edtPIN.getText() != null) && (edtPIN.getText().toString().length() != 6)) {
                    mUtils.showMessageDlg(R.string.error_title, R.string.invalid_rescue_pin);
                    canExit = true;
                } else {
                    // Disabling Start stops a second tap from starting and binding again while the
                    // first attempt is pending.
                    btnStartSession.setEnabled(false);
                    canExit = false;
                    // Start the service so it will live on between orientation changes
                        Intent intent = new Intent(mContext, RescueService.class);
                        intent.putExtra("pin_number", edtPIN.getText().toString());
                        // startService keeps the service running on its own terms, while the
                        // separate bind with BIND_ADJUST_WITH_ACTIVITY lets this screen register
                        // its listener.
                        startService(intent);
                        // Bind to the service so we can use its interface
                        Intent bound = new Intent(mContext, RescueService.class);
                        bindService(bound, mConnection, Context.BIND_ADJUST_WITH_ACTIVITY);
                    }
                }
            });

        btnStopSession.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unbinding before stopService means no binding from this activity is left holding
                // the service.
                RescueActivity.this.safeUnbind();
                mContext.stopService(new Intent(mContext, RescueService.class));
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        // When the service is already running as the screen is created, only Stop is shown and PIN
        // entry is locked.
        if (mUtils.isServiceRunning(RescueService.class)) {
            btnStartSession.setVisibility(View.GONE);
            btnStopSession.setVisibility(View.VISIBLE);
            btnStopSession.setEnabled(true);
            tvStatus.setText(R.string.session_active);
            edtPIN.setEnabled(false);
        }
        // Code outside this class can reach these views through the statics, which onDestroy sets
        // back to null.
        MyApplication.rescueStatus = tvStatus;
        MyApplication.rescueButtonStart = btnStartSession;
        MyApplication.rescueButtonStop = btnStopSession;

        // Clear the EULA preferences stored by the rescue SDK
        SharedPreferences prefs =
                getSharedPreferences("com.mivilin.rescuesdk.EULA_PREFS", Context.MODE_PRIVATE);
        // Every key in the EULA preference file is cleared each time this screen is created;
        // commit writes the change at once.
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.clear();
            editor.commit();
        }
    }   // End of onCreate method


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        if (canExit) {
            safeUnbind();
            setResult(RESULT_CANCELED);
            finish();
        }
    }   // End of onBackPressed() over-ride

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static view fields are cleared so they no longer point to views of this destroyed
        // activity.
        safeUnbind();
        MyApplication.rescueButtonStart = null;
        MyApplication.rescueButtonStop = null;
        MyApplication.rescueStatus = null;

    }

    private RescueService.OnConnectInterface serviceListener = new RescueService.OnConnectInterface() {
        @Override
        public void onConnect() {
            if (myService != null) {
                // The listener is detached before unbinding, so no further events reach a
                // finishing activity.
                myService.setOnConnectListener(null);
            }

            RescueActivity.this.safeUnbind();
            RescueActivity.this.setResult(RESULT_OK);
            RescueActivity.this.finish();
        }

        @Override
        public void onDisconnect() {
            if (myService != null) {
                myService.setOnConnectListener(null);
            }
            myService = null;
            // This path unbinds but keeps mConnection, so the same connection object can be bound
            // again on the next Start tap.
            if (mServiceIsBound) {
                unbindService(mConnection);
                mServiceIsBound = false;
            }
            // Brings back the start state: Start visible and enabled, Stop hidden, PIN editable
            // and back allowed.
            btnStartSession.setVisibility(View.VISIBLE);
            btnStopSession.setVisibility(View.GONE);
            btnStartSession.setEnabled(true);
            edtPIN.setEnabled(true);
            canExit = true;
        }

    };
}
