package com.calrevo.freedomcareplus.Activities;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.InputFilter;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import com.calrevo.freedomcareplus.Alarms.SetAlarmsCompleteListener;
import com.calrevo.freedomcareplus.Applications.MyApplication;
import com.calrevo.freedomcareplus.R;
import com.calrevo.freedomcareplus.Rescue.RescueService;
import com.calrevo.freedomcareplus.database.DatabaseHelper;
import com.calrevo.freedomcareplus.database.PersonRecord;
import com.calrevo.freedomcareplus.database.VisitRecord;
import com.calrevo.freedomcareplus.location.LocationUtils;
import com.calrevo.freedomcareplus.server.ConfigResponseData;
import com.calrevo.freedomcareplus.tasks.GetConfigTask;
import com.calrevo.freedomcareplus.tasks.LoginConfigTask;
import com.calrevo.freedomcareplus.tasks.SetAlarmsTask;
import com.calrevo.freedomcareplus.tasks.VerifyFaceCmd;
import com.calrevo.freedomcareplus.tasks.VerifyFaceResult;
import com.calrevo.freedomcareplus.tasks.VerifyFaceTask;
import com.calrevo.freedomcareplus.uiCompose.managers.NotificationManager;
import com.calrevo.freedomcareplus.utils.CameraUtils;
import com.calrevo.freedomcareplus.utils.DailyNoteUtils;
import com.calrevo.freedomcareplus.utils.SSSDateUtils;
import com.calrevo.freedomcareplus.utils.SSS_Utils;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Login screen that allows caregivers access to the application.
 */
public class LoginActivity extends ComponentActivity implements SetAlarmsCompleteListener {

    public static final String VERSION_ERROR = "!@#VERSION$%^";
    private static final String GOOGLE_PLAY_URL = "https://play.google.com/store/apps/details?id=com.calrevo.freedomcareplus";
    public static final String FACE_VERIFY_FNAME = "login_verify_photo";
    public static final String FACE_VERIFY_FNAME_SMALL = "login_photo_small";

    private static final int MAX_RETRY_ATTEMPTS = 1;
    private static final int ASK_FOR_PROJECTION_PERMS = 204;

    private LoginActivity mActivity;
    private SSS_Utils mUtils;
    private ProgressDialog pd = null;

    private EditText edtCaregiverCode;
    private EditText edtPassword;
    private ToggleButton tbSaveCaregiverCode;
    private Button btnLogin;
    private Button btnScreenShare;
    private Handler handler;

    private long caregiverCode;
    private long caregiverId = 0;
    private long password = 0;
    private boolean mLoginSuccessful;
    private int newMessageCount = 0;

    // Firebase analytics
    private FirebaseAnalytics mFirebaseAnalytics;

    private String TAG = "";
    private String screenName = "";

    // Rescue session support
    private AtomicBoolean openDialog = new AtomicBoolean(false);
    private LinearLayout llRescue;
    private ConstraintLayout clLogin;
    private EditText edtPIN;
    private TextView tvStatus;
    private Button btnStartSession, btnStopSession, btnCancel;
    private RescueService myService;
    private boolean mServiceIsBound;
    private String mImageFilePath;

    // New state variable for long press detection
    private boolean isLongPressActive = false;
    // Handler dedicated to executing the long press runnable.
    private Handler longPressHandler = new Handler();
    // Runnable for long press action - transitions to EnvironmentSelectionActivity.
    private Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            if (isLongPressActive) {
                Log.d(TAG, "Long press detected, starting EnvironmentSelectionActivity.");
                Intent envIntent = new Intent(LoginActivity.this, EnvironmentSelectionActivity.class);
                startActivity(envIntent);
            }
        }
    };

    /**
     * Click handler for the button to execute login process.
     */
    private View.OnClickListener performLogin = new View.OnClickListener() {
        public void onClick(View v) {
            // Hide soft keyboard
            mUtils.hideKeyboard(v);

            mFirebaseAnalytics.logEvent("login_btn_pressed", null);

            /* make sure the permissions are set */
            if (PermissionActivity.permissionsNotSet(mActivity)) {
                if (MyApplication.askForPermissions()) {
                    startActivity(new Intent(mActivity, PermissionActivity.class));
                } else {
                    permissionsReminder();
                }
                return;
            }

            /* make sure location accuracy is set to high */
            if (!LocationUtils.isLocationHighAccuracy(mActivity)) {
                LocationUtils.showLocationSettingsDialog(mActivity);
                return;
            }

            /* make sure the edittext fields are numeric */
            try {
                caregiverCode = Long.parseLong(edtCaregiverCode.getText().toString());
                password = Long.parseLong(edtPassword.getText().toString());
            } catch (NumberFormatException e) {
                mUtils.showMessageDlg(R.string.input_error, R.string.numeric_parse_exception);
                return;
            }

            /* save codes before talking to the server */
            MyApplication.setCaregiverCode(caregiverCode);
            MyApplication.setSaveIdFlag(tbSaveCaregiverCode.isChecked());

            pd.setTitle(R.string.progress_title);
            pd.setMessage(mActivity.getResources().getString(R.string.progress_login));
            pd.show();
            mLoginSuccessful = false;

            //clear out any old face verification photos
            MyApplication.setLoginPhotoPath(null);
            MyApplication.setLoginPhotoTime(0);

            // Start action
            LoginConfigTask task = new LoginConfigTask(mActivity);
            task.setLoginCompleteStatusInterface(loginListener);

            Long[] params = new Long[2];
            params[0] = caregiverCode;
            params[1] = password;
            task.execute(params);
        }
    };

    /**
     * Interface that is called when login processing is complete.
     * <p>
     * This interface will pop up dialog to user based on return status code
     * value.
     */
    private LoginConfigTask.LoginCompleteStatusInterface loginListener =
            new LoginConfigTask.LoginCompleteStatusInterface() {
                public void onLoginComplete(Integer statusCode,
                                            String msgDescription,
                                            long caregiverId,
                                            int messageCount) {
                    String message = msgDescription;

                    // fix the case where login was successful but the
                    // caregiver object was not retrieved
                    if ((caregiverId <= 0) && (statusCode == 1)) {
                        statusCode = -1;
                        message = mActivity.getResources().getString(R.string.caregiver_retrieval_error);
                    }

                    /* dismiss the dialog */
                    if (statusCode != 1)
                        dismissDialog();

                    switch (statusCode) {
                        case 1:
                            // success
                            newMessageCount = messageCount;
                            LoginActivity.this.caregiverId = caregiverId;

                            // Firebase analytics, set caregiver code as username
                            mFirebaseAnalytics.setUserId(Long.toString(caregiverCode));
                            FirebaseCrashlytics.getInstance().setUserId(Long.toString(caregiverCode));

                            // if neither face spoof nor face recog is enabled just move to next step

                            if ((MyApplication.facerecognitionlogin == 0) && (MyApplication.facespooflogin == 0)) {
                                pd.setMessage(getResources().getString(R.string.getting_visit_data));
                                startHHADataTask();
                            } else {
                                if (pd != null)
                                    pd.hide();

                                if ((MyApplication.showFaceCheckLoginDialog())) {

                                    DatabaseHelper db = new DatabaseHelper(mActivity);
                                    PersonRecord person = db.getCaregiver(caregiverId);
                                    Intent loginIntent = new Intent(mActivity, FaceCheckPromptActivity.class);
                                    loginIntent.putExtra("for_caregiver", true);
                                    loginIntent.putExtra("check_mode", 0);
                                    // initials for the dialog message
                                    loginIntent.putExtra("initials", person.getInitials());
                                    facePromptLauncher.launch(loginIntent);
                                } else {
                                    takeFaceVerifyImage();
                                }
                            }

                            break;

                        default:
                            // generic network or other error
                            mUtils.showMessageDlg(R.string.login_error_title, message);
                            break;

                        case -2:
                            showUpgradeMessage();
                            break;

                        case -3:
                            // caregiver BLOCKED from login
                            mUtils.showMessageDlg(R.string.login_error_title, R.string.block_login_error);
                            break;

                        case -4:
                            // server system configuration error
                            mUtils.showMessageDlg(R.string.login_error_title, R.string.login_config_error);
                            break;

                        case -5:
                            // caregiver is not in the correct office
                            mUtils.showMessageDlg(R.string.login_error_title, R.string.not_in_correct_office);
                            break;

                    }
                }
            };


    /**
     * Method to bring up a reminder explaining the app needs required permissions
     * before the app can be used.
     */
    public void permissionsReminder() {
        MaterialAlertDialogBuilder alertDialogBuilder =
                new MaterialAlertDialogBuilder(mActivity, R.style.DialogTheme);
        alertDialogBuilder.setTitle(R.string.permissions_needed_title);
        alertDialogBuilder.setMessage(R.string.permissions_needed_msg);

        alertDialogBuilder.setPositiveButton(R.string.btn_settings,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        i.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivity(i);
                    }
                });
        alertDialogBuilder.setNegativeButton(R.string.btn_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        alertDialogBuilder.show();
    }

    // Starts and stops the timeout that kills network calls during face verification
    private VerifyFaceTask.VerifyFaceTimerInterface timerListener =
            new VerifyFaceTask.VerifyFaceTimerInterface() {
                public void onStartTimer(int timeoutMillis) {
                    handler.postDelayed(timeoutHandler, timeoutMillis);
                }

                public void onStopTimer() {
                    handler.removeCallbacks(timeoutHandler);
                }
            };

    private Runnable timeoutHandler = new Runnable() {
        @Override
        public void run() {
            MyApplication.killAllNetCalls();
        }
    };

    private RescueService.OnConnectInterface serviceListener =
            new RescueService.OnConnectInterface() {
                public void onConnect() {
                    // note: if this gets called, the service has been started
                    // and myService variable will always be set
                    llRescue.setVisibility(View.GONE);
                    clLogin.setVisibility(View.VISIBLE);
                    btnScreenShare.setText(R.string.btn_stop_share);
                    mUtils.showMessageDlg(R.string.screen_share_title, R.string.screen_share_msg);
                }

                public void onDisconnect() {
                    // clean up the service
                    if (myService != null)
                        myService.setOnConnectListener(null);
                    myService = null;

                    if (mServiceIsBound && mConnection != null)
                        unbindService(mConnection);
                    mServiceIsBound = false;
                    btnScreenShare.setText(R.string.btn_screen_share);
                }
            };

    /**
     *  Defines callbacks for service binding, passed to bindService()
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            if (service.equals(null))
                Log.e(TAG, "***What the deuce??***: service is null");
            else {
                // We've bound to RescueService, cast the IBinder and get RescueService instance
                RescueService.LocalBinder binder = (RescueService.LocalBinder) service;
                myService = binder.getService();
                myService.setOnConnectListener(serviceListener);
                mServiceIsBound = true;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // clean up the service
            if (myService != null)
                myService.setOnConnectListener(null);
            myService = null;

            btnScreenShare.setText(R.string.btn_screen_share);
            if (mServiceIsBound && mConnection != null)
                unbindService(mConnection);
            mServiceIsBound = false;
        }

    };

    // Called when the remote config has been retrieved; starts the rescue session
    private GetConfigTask.GetConfigCompleteInterface getConfigListener =
            new GetConfigTask.GetConfigCompleteInterface() {
                public void onGetConfigComplete(ConfigResponseData response) {

                    dismissDialog();

                    if ((response == null) || (response.rescuekey_android == null))
                        return;

                    // first, set the rescue key for the application
                    MyApplication.resetRescueKey(response.rescuekey_android);

                    // hide the soft keyboard
                    mUtils.hideKeyboard(edtPIN);

                    // length of PIN must be 6
                    if ((edtPIN.getText() != null) && (edtPIN.getText().toString().length() != 6)) {
                        mUtils.showMessageDlg(R.string.error_title, R.string.invalid_rescue_pin);
                        return;
                    }

                    MyApplication.rescueStatus = tvStatus;
                    MyApplication.rescueButtonStart = btnScreenShare;
                    MyApplication.rescueButtonStop = btnScreenShare;

                    // start rescue service and then bind to the service
                    Intent serviceIntent = new Intent(mActivity, RescueService.class);
                    serviceIntent.putExtra("pin_number", edtPIN.getText().toString());
                    startService(serviceIntent);
                    bindService(new Intent(mActivity, RescueService.class), mConnection, Context.BIND_ADJUST_WITH_ACTIVITY);
                }
            };

    // This interface will be called when Face processing is complete
    private VerifyFaceTask.VerifyFaceCompleteInterface verifyComplete =
            new VerifyFaceTask.VerifyFaceCompleteInterface() {
                public void onVerifyFaceComplete(List<VerifyFaceResult> result) {

                    // we only use the first result item
                    VerifyFaceResult faceResult = result.get(0);

                    // handle the case where the recognition result indicates no collection but recog is
                    // enabled
                    if ((faceResult.recognitionResult.APISuccess == 0) &&
                            (faceResult.recognitionResult.errorString != null) &&
                            (faceResult.recognitionResult.errorString.toLowerCase().contains("collection id") &&
                                    (MyApplication.facerecognitionlogin == 2))) {
                        // invalid collection id, let the user know there is an issue
                        dismissDialog();

                        // error code: 1 for recognition failure, 2 for spoof failure
                        int cntErrors = 0;
                        if (faceResult.recognitionResult.APISuccess == 0)
                            cntErrors++;
                        if (faceResult.spoofResult.APISuccess == 0)
                            cntErrors += 2;

                        String errorMessage = getResources().getString(R.string.caregiver) +
                                getResources().getString(R.string.face_check_network_failure) +
                                " (" + cntErrors + ") ";

                        if (faceResult.recognitionResult.APISuccess == 0)
                            errorMessage += faceResult.recognitionResult.errorString;
                        else
                            errorMessage += faceResult.spoofResult.errorString;

                        try {
                            mUtils.showMessageDlg(R.string.face_verify_error_title, errorMessage);
                        } catch (Exception e) {
                            // do nothing
                        }
                        return;

                    } else {

                        // a failed check aborts the login when the setting requires it
                        if ((faceResult.spoofResult.APISuccess == 1) && (MyApplication.facespooflogin == 2) && (!faceResult.spoofResult.checkPassed) ||
                                (faceResult.recognitionResult.APISuccess == 1) && (MyApplication.facerecognitionlogin == 2) && (!faceResult.recognitionResult.checkPassed)) {

                            dismissDialog();

                            String errMsg = getResources().getString(R.string.caregiver) + " ";
                            errMsg += getResources().getString(R.string.ts_face_verify_fail);

                            try {
                                mUtils.showMessageDlg(R.string.face_verify_error_title, errMsg);
                            } catch (Exception e) {
                                // do nothing
                            }
                            return;

                        }
                    }

                    // determine message based on spoof/recog results
                    String message;

                    if (((faceResult.spoofResult.APISuccess == -1) ||
                            ((faceResult.spoofResult.APISuccess == 1) && (faceResult.spoofResult.checkPassed))) &&
                            ((faceResult.recognitionResult.APISuccess == -1) ||
                                    ((faceResult.recognitionResult.APISuccess == 1) && (faceResult.recognitionResult.checkPassed)))) {
                        message = getResources().getString(R.string.getting_visit_data_after_face_verify);
                    } else if ((faceResult.recognitionResult.APISuccess == 0) || (faceResult.spoofResult.APISuccess == 0)) {
                        message = getResources().getString(R.string.getting_visit_data_after_api_failure);
                    } else
                        message = getResources().getString(R.string.getting_visit_data_after_verify_failure);

                    if (pd != null) {
                        // start the getHHA data after a message to user
                        pd.setMessage(message);
                        pd.show();
                    }
                    startHHADataTask();
                }
            };

   private void startHHADataTask() {

       DatabaseHelper helper = new DatabaseHelper(mActivity);

       String officeID = MyApplication.getOfficeID();
       if (officeID.equals("11683") || officeID.equals("11881") || officeID.equals("12937")) {
           // fill the DNQ cache with values from database, if not done
           // the purge action will fail
           DailyNoteUtils.fillDatabaseWithDNQ(this, helper);
           List<?> records = helper.getAllDNQ();
           Log.e(TAG, "Size of the DNQ list = " + records.size());
       }

       // get caregiver - send info to user if there is an issue
       PersonRecord caregiver = helper.getCaregiver(caregiverId);
       boolean fillerVisits = false;

       if (caregiver != null)
           fillerVisits = caregiver.isSOCMode();

       if (fillerVisits) {

           dismissDialog();

           // note this step is optimized for SOC end users - we know at any given
           // time the caregiver will be scheduled for only one patient and that
           // the start/end date for the sched visit record is no aligned with
           // current date/time (like real-world visit records)
           List<Long> caresIDs = helper.getAllPatientIDs();
           if (caresIDs.size() == 0) {
               // we have a problem
               mUtils.showMessageDlg(R.string.error_title, R.string.soc_no_patients_error);
               return;
           } else {
               // just pick the first patient
               long patientID = caresIDs.get(0);

               // build a visit record with scheduled start/end times
               // that match current date/time
               VisitRecord visit = new VisitRecord();
               visit.setId(642L);                                 // used for SOC only - avoids confusion with ID of other visits
               visit.setCaregiverId(caregiverId);
               visit.setPatientId(patientID);

               Calendar timeNow = Calendar.getInstance();
               SSSDateUtils.startOfHour(timeNow);
               visit.setScheduleStartTime(timeNow.getTimeInMillis());
               // 30 minutes from current time
               timeNow.setTimeInMillis(timeNow.getTimeInMillis() + 1000 * 60 * 30);
               visit.setScheduleEndTime(timeNow.getTimeInMillis());

               // save this record
               helper.createVisit(visit);
           }
           resetAlarms();
       }
       else {
           dismissDialog();

           // Reschedule notifications
           resetAlarms();
       }
   }

    /**
     * Take a picture for verification during the face validation check.
     */
    private void takeFaceVerifyImage() {
        mImageFilePath = mUtils.getOutputMediaFileName(FACE_VERIFY_FNAME, false, true);

        CameraUtils.deletePhotoFile(mImageFilePath);        // just to be sure nothing is on disk

        Intent takeFaceVerifyIntent = CameraUtils.getCameraIntent(mActivity, mImageFilePath, mUtils, true);
        if (takeFaceVerifyIntent != null) {
            try {
                faceVerifyLauncher.launch(takeFaceVerifyIntent);
            } catch (Exception ex) {
                mUtils.showMessageDlg( R.string.error_title, R.string.no_camera_found);
            }
        }
    }

    private void dismissDialog() {
        try {
            if(pd!=null) {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            }
        }
        catch(Exception e){

        }
    }

    /**
     * Method called when the Activity resumes after being paused.
     *
     * Override of the base class method.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        TAG = getResources().getString(R.string.login_class);
        screenName = getResources().getString(R.string.login_screen_name);

        mActivity = this;
        mUtils = new SSS_Utils(this, this);
        mServiceIsBound = false;

        setContentView(R.layout.activity_login);
        handler = new Handler();

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        pd = new ProgressDialog(mActivity, R.style.DialogTheme);
        pd.setCancelable(false);
        pd.setIndeterminate(true);

        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(18);
        edtCaregiverCode = (EditText) findViewById(R.id.edtCaregiverCode);
        edtCaregiverCode.setFilters(FilterArray);

        FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(4);
        edtPassword = (EditText) findViewById(R.id.edtPassword);
        edtPassword.setFilters(FilterArray);

        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(performLogin);

        btnScreenShare = (Button) findViewById(R.id.btnScreenShare);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            btnScreenShare.setVisibility(View.GONE);
            checkProjectionPermission();
        }
        btnScreenShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mUtils.isServiceRunning(RescueService.class)) {
                    clLogin.setVisibility(View.GONE);

                    // clear PIN edittext, first time it may be empty string, later on will
                    // have value of last entered pin
                    edtPIN.getText().clear();
                    if (mUtils.isServiceRunning(RescueService.class))
                        tvStatus.setText(R.string.screen_sharing_active);
                    else
                        tvStatus.setText(R.string.session_not_active);

                    llRescue.setVisibility(View.VISIBLE);
                } else {
                    stopService(new Intent(mActivity, RescueService.class));
                    btnScreenShare.setText(R.string.btn_screen_share);
                }
            }
        });

        // if already running bind to it
        if (mUtils.isServiceRunning(RescueService.class)) {
            btnScreenShare.setText(R.string.btn_stop_share);
            bindService(new Intent(mActivity, RescueService.class), mConnection, Context.BIND_ADJUST_WITH_ACTIVITY);
        }

        tbSaveCaregiverCode = (ToggleButton) findViewById(R.id.tbSaveCaregiverCode);
        tbSaveCaregiverCode.setChecked(MyApplication.getSaveCodeFlag());

        // Populate the saved caregiver id if applicable
        if (MyApplication.getSaveCodeFlag()) {
            edtCaregiverCode.setText(Long.toString(MyApplication.getCaregiverCode()));
            tbSaveCaregiverCode.setChecked(true);
        }

        // Check for permissions as needed.
        if (MyApplication.getEULAViewed()) {
            /* make sure the permissions are set */
            if (PermissionActivity.permissionsNotSet(mActivity)) {
                if (MyApplication.askForPermissions()) {
                    startActivity(new Intent(mActivity, PermissionActivity.class));
                } else {
                    permissionsReminder();
                }
            }
        } else {
            // Launch the EULA on start up before the permissions.
            final Intent intent = new Intent(this, EULAActivity.class);
            eulaLauncher.launch(intent);
        }

        // request permission for notifications
        NotificationManager notificationManager = new NotificationManager();
        notificationManager.requestNotificationPermission(this, openDialog);
        if (openDialog.get()) {
            MaterialAlertDialogBuilder alertDialogBuilder = getNotificationPermissionDialog();
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.show();
        }

        clLogin = (ConstraintLayout) findViewById(R.id.clLogin);

        llRescue = (LinearLayout) findViewById(R.id.llRescue);
        edtPIN = (EditText) findViewById(R.id.edtPIN);
        tvStatus = (TextView) findViewById(R.id.tvStatus);
        btnStartSession = (Button) findViewById(R.id.btnStartSession);
        btnStopSession = (Button) findViewById(R.id.btnStopSession);
        btnCancel = (Button) findViewById(R.id.btnCancel);

        btnStartSession.setOnClickListener(view -> {
            // fetch some things from the server if not already running
            mUtils.hideKeyboard(edtPIN);
            if (!mUtils.isServiceRunning(RescueService.class)) {
                pd.setTitle(R.string.progress_title);
                pd.setMessage(mActivity.getResources().getString(R.string.retrieving_config_msg));
                pd.show();

                // Start the task to retrieve the remote config data
                GetConfigTask configTask = new GetConfigTask();

                configTask.setConfigCompleteInterface(getConfigListener);
                configTask.execute();
            }
        });

        // cancel button on the Communication panel
        if (btnCancel != null) {
            btnCancel.setVisibility(View.VISIBLE);
            btnCancel.setOnClickListener(view -> {

                llRescue.setVisibility(View.GONE);
                clLogin.setVisibility(View.VISIBLE);
            });
        }

        registerHomeLauncher();

        View rootView = findViewById(android.R.id.content); // The root view of the activity
        if (rootView == null) {
            Log.e(TAG, "Root view is null!");
            return;
        }

        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // a press held on the screen's background opens the environment selection
                isLongPressActive = event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE;
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    longPressHandler.postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
                else if (!isLongPressActive)
                    longPressHandler.removeCallbacks(longPressRunnable);
                return isLongPressActive;
            }
        });

    }

    private MaterialAlertDialogBuilder getNotificationPermissionDialog() {
        MaterialAlertDialogBuilder alertDialogBuilder =
                new MaterialAlertDialogBuilder(mActivity, R.style.DialogTheme);
        alertDialogBuilder.setTitle(R.string.permission_notification_title);
        alertDialogBuilder.setMessage(R.string.permission_notification_msg);

        alertDialogBuilder.setPositiveButton(R.string.btn_settings, (dialog, id) -> {
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            try {
                // Attempt to load the correct context. Defaults to the application context if
                // the activity was not available.
                Context context = mActivity != null ? mActivity : MyApplication.getContext();

                // Build the settings intent with correct runtime model
                Intent settingsIntent = new Intent(
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                                android.provider.Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS :
                                android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(uri);
                attemptSettingsIntentLaunch(context, settingsIntent);

            } catch (Exception ex) {
                // Fall back to the app details settings page.
                Log.e(TAG, "Exception when loading notification settings intent: " + ex.getMessage());
                Context context = mActivity != null ? mActivity : MyApplication.getContext();
                attemptSettingsIntentLaunch(context,
                        new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                .setData(uri));
            }

            openDialog.set(false);
        });
        alertDialogBuilder.setNegativeButton(R.string.btn_cancel,
                (dialog, id) -> Log.i(TAG, "Dismissed request to enable notifications."));
        return alertDialogBuilder;
    }

    /**
     * Helper method to attempt an intent launch, with logging for troubleshooting notifications.
     */
    private void attemptSettingsIntentLaunch(Context context, Intent settingsIntent) {
        if (context != null) {
            context.startActivity(settingsIntent);
        } else {
            Log.e(TAG, "Failed to start activity: No valid context available.");
        }
    }

    ActivityResultLauncher<Intent> homeLauncher;

    private void registerHomeLauncher() {
        if (homeLauncher == null) {
            homeLauncher = registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    this::handleHomeLauncherResult);
        }
    }

    private boolean checkProjectionPermission(){
        if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.FOREGROUND_SERVICE_MEDIA_PROJECTION)
                != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(mActivity,
                    new String[]{Manifest.permission.FOREGROUND_SERVICE_MEDIA_PROJECTION}, ASK_FOR_PROJECTION_PERMS);
            return false;
        }
        else return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if ( intent != null && intent.getBooleanExtra("app_timed_out", false) ) {
            Toast.makeText(this,
                    R.string.inactivity_logout, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Helper method to show the upgrade message. Send the user to Google Play
     * to upgrade.
     */
    private void showUpgradeMessage() {
        // the version of the caregiver app is too old, force a security version upgrade
        MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(mActivity, R.style.DialogTheme);
        alertDialogBuilder.setTitle(R.string.login_error_title);
        alertDialogBuilder.setMessage(R.string.must_upgrade_msg);
        alertDialogBuilder.setPositiveButton(R.string.btn_upgrade,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mUtils.gotoTheWeb(GOOGLE_PLAY_URL);
                    }
                });
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.show();
    }

    private void resetAlarms() {
        // Reschedule notifications
        SetAlarmsTask taskAlarms = new SetAlarmsTask(mActivity, true);
        taskAlarms.setOnAlarmsCompleteListener(mActivity);
        Long[] params = new Long[1];
        params[0] = caregiverId;
        taskAlarms.execute(params);
    }

    private void handleHomeLauncherResult(ActivityResult result){
        if (mUtils.isServiceRunning(RescueService.class)) {
            btnScreenShare.setText(R.string.btn_stop_share);
            bindService(new Intent(mActivity, RescueService.class), mConnection, Context.BIND_ADJUST_WITH_ACTIVITY);
        } else {
            btnScreenShare.setText(R.string.btn_screen_share);
        }

    }

    private int retryCount = 0;

    /**
     * Handles the completion of setting alarms.
     *
     * This interface is invoked when the alarms have been successfully set.
     * It navigates the user to the Home Activity of the application.
     */
    @Override
    public void onSetAlarmsComplete() {
        Intent intent = new Intent(mActivity, HomeActivity.class);
        intent.putExtra("caregiver_key", caregiverId);
        intent.putExtra("new_message_count", newMessageCount);

        if (homeLauncher != null) {
            registerHomeLauncher();
            if (homeLauncher != null) {
                homeLauncher.launch(intent);
            }
        } else if (retryCount < MAX_RETRY_ATTEMPTS) {
            // Retry launching the home launcher only once
            retryCount++;
            handler.postDelayed(this::onSetAlarmsComplete, 1000);
        } else {
            Log.w(TAG, "onSetAlarmsComplete: Home launcher is null after retrying.");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        safeUnbind();
    }

    private void safeUnbind() {
        if (mServiceIsBound && mConnection != null) {
            try {
                unbindService(mConnection);
                mConnection = null; // Nullify the connection reference
                mServiceIsBound = false;
            }
            catch (Exception e){
                Log.e(TAG, "Exception unbinding the service: " + e.getMessage());
            }

        }
    }

    /** ActivityResultLauncher and ActivityResultContracts
     * */

    // Register for the activity result for the end user license agreement
    ActivityResultLauncher<Intent> eulaLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        // make sure the permissions are set
                        if (PermissionActivity.permissionsNotSet(mActivity)) {
                            if (MyApplication.askForPermissions()) {
                                startActivity(new Intent(mActivity, PermissionActivity.class));
                            } else {
                                permissionsReminder();
                            }
                        }
                    } else {
                        finish();
                    }
                }
            });

    // Register for the activity result from the face check prompt
    ActivityResultLauncher<Intent> facePromptLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    Intent intent = result.getData();
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        if (intent != null)
                            MyApplication.setShowFaceCheckLoginFlag(!intent.getBooleanExtra("do_not_show", false));
                        takeFaceVerifyImage();
                    } else {
                        //check if the user wants to show the privacy policy.
                        if ((intent != null) && intent.getBooleanExtra("show_policy", false)) {
                            String url = getResources().getString(R.string.privacy_policy_url);

                            Intent launchLink = new Intent(mActivity, WebViewActivity.class);
                            launchLink.putExtra("the_url", url);
                            launchLink.putExtra("title_res_id", R.string.webview_title_privacy_policy);
                            startActivity(launchLink);
                        }
                    }
                }
            });

    // Register for the activity result from the camera for face verification.
    ActivityResultLauncher<Intent> faceVerifyLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {

                        String resizedPhotoPath;

                        // for now, legacy camera is only passing small images
                        if(!MyApplication.useInternalCamera()) {

                            // delete duplicate picture from Gallery
                            CameraUtils.deleteDupPicture(mActivity, mImageFilePath);

                            resizedPhotoPath = mUtils.getOutputMediaFileName(FACE_VERIFY_FNAME_SMALL, false, true);

                            // just to be sure
                            CameraUtils.deletePhotoFile(resizedPhotoPath);

                            // resize photo to smaller size so that app does not run out of memory
                            boolean resizeSuccess = CameraUtils.resizePhoto(mImageFilePath, resizedPhotoPath);
                            if (resizeSuccess)
                                mImageFilePath = resizedPhotoPath;
                        }
                        MyApplication.setLoginPhotoPath(mImageFilePath);
                        MyApplication.setLoginPhotoTime(Calendar.getInstance().getTimeInMillis());

                        VerifyFaceCmd cmd = new VerifyFaceCmd();
                        cmd.faceType = 1;
                        cmd.photoFilePath = mImageFilePath;
                        cmd.collectionID = Long.toString(caregiverCode);
                        cmd.personID = caregiverId;
                        cmd.eventType = "Login";

                        VerifyFaceTask feTask = new VerifyFaceTask(mActivity, true);
                        feTask.setVerifyFaceCompleteInterface(verifyComplete);
                        feTask.setVerifyFaceTimerInterface(timerListener);

                        feTask.execute(cmd);
                    } else {
                        dismissDialog();

                        Intent returnValue = result.getData();

                        if (returnValue != null) {

                            int rescID = result.getData().getIntExtra("error_res_id", 0);

                            if (rescID != 0)
                                mUtils.showMessageDlg(R.string.picture_file_error_title, rescID);
                        }
                    }
                }
            });

    ActivityResultLauncher<Intent> rescueLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        mUtils.showMessageDlg(R.string.screen_share_title, R.string.screen_share_msg);
                    }
                    if (mUtils.isServiceRunning(RescueService.class)) {
                        btnScreenShare.setText(R.string.btn_stop_share);
                        bindService(new Intent(mActivity, RescueService.class), mConnection, Context.BIND_ADJUST_WITH_ACTIVITY);
                    } else {
                        btnScreenShare.setText(R.string.btn_screen_share);
                    }
                }
            });

}
