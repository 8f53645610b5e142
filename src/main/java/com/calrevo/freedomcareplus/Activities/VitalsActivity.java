/*
 * Measures heart rate, oxygen level and respiration through a finger-on-camera health monitor
 * session, averages the readings, and submits the averages to the server. onCreate builds the
 * manager and wires the buttons, onResume creates a session with four listeners, and the start
 * button starts or stops measuring. Vital-sign callbacks add to running sums and counts on the UI
 * thread and call haveEnoughData, which stops the session and runs SubmitVitalsTask once every
 * count reaches its minimum. When the session enters STOPPING, a delayed runnable resets the
 * display and, unless the stop came from the user or from success, shows a message chosen from the
 * last error or warning. After a successful submit the user can restart or continue to an optional
 * survey, and the activity finishes once that path ends.
 */
package com.calrevo.freedomcareplus.Activities;

import ai.velteren.hrv.HealthMonitorManager;
import ai.velteren.hrv.api.HealthMonitorEnabledVitalSigns;
import ai.velteren.hrv.api.HealthMonitorException;
import ai.velteren.hrv.api.HealthMonitorLicenseInfoOfflineMeasurements;
import ai.velteren.hrv.api.HealthMonitorSession;
import ai.velteren.hrv.api.LicenseData;
import ai.velteren.hrv.api.v4.alerts.ErrorData;
import ai.velteren.hrv.api.v4.alerts.WarningData;
import ai.velteren.hrv.api.v4.imagedata.ImageData;
import ai.velteren.hrv.api.v4.imagedata.RoiData;
import ai.velteren.hrv.api.v4.listeners.AlertsListener;
import ai.velteren.hrv.api.v4.listeners.ImageListener;
import ai.velteren.hrv.api.v4.listeners.VitalSignsListener;
import ai.velteren.hrv.api.v4.vitals.VitalSign;
import ai.velteren.hrv.api.v4.vitals.VitalSignsResults;

import android.Manifest;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.calrevo.freedomcareplus.Applications.MyApplication;
import com.calrevo.freedomcareplus.R;
import com.calrevo.freedomcareplus.server.SurveyQuestion;
import com.calrevo.freedomcareplus.server.SurveyQuestionRequest;
import com.calrevo.freedomcareplus.tasks.GetSurveyQuestionTask;
import com.calrevo.freedomcareplus.tasks.SubmitVitalsTask;
import com.calrevo.freedomcareplus.utils.SSS_Utils;

import java.util.ArrayList;

public final class VitalsActivity extends CommonActivity {
    /**
     * Intent extra keys: callers pass both ids as longs, and ERROR_RES_ID carries a string
     * resource id in the RESULT_CANCELED intent so the caller can show why the screen closed.
     */
    public static final String PATIENT_ID = "patient_id";
    public static final String CAREGIVER_ID = "caregiver_id";
    public static final String ERROR_RES_ID = "error_res_id";

    /**
     * Request code for SurveyActivity; onActivityResult matches it and finishes whatever the
     * result code is.
     */
    private static final int SURVEY_INTENT = 357;
    /**
     * sessionStopping reads mode to pick the display and to decide whether to show an error.
     * Starting a measurement sets mode 0, so any stop that did not first set 1 or 2 is treated as
     * a failure.
     */
    private static final int MODE_IDLE_OR_MEASURING = 0;
    private static final int MODE_USER_TAPPED_STOP = 1;
    private static final int MODE_SUCCESSFUL_VITALS = 2;

    /**
     * Passed to createFingerSessionBuilder as the session's time limit; a stop with no recorded
     * error or warning is reported with the timeout message.
     */
    private static final int MAX_MEASUREMENT_TIME_IN_SEC = 150;

    private HealthMonitorManager mManager;
    private HealthMonitorEnabledVitalSigns mLicenseEnabledVitalSigns;
    private HealthMonitorEnabledVitalSigns mDeviceEnabledVitalSigns;
    private HealthMonitorSession mSession;
    private ErrorData lastError;
    private WarningData lastWarning;
    /**
     * Running sums and counts per vital sign; the shown value is sum / count. Example: heart rate
     * readings 70, 72 and 74 give sum 216 and count 3, displayed as 72.0. zeroizeValues clears all
     * six.
     */
    private int hrCount;
    private double hrSum;
    private int oxyCount;
    private double oxySum;
    private int respCount;
    private double respSum;

    private boolean hasRearCamera;
    private ProgressDialog pd;
    private Activity mContext;
    private long caregiverId;
    private long patientId;

    private Button btnStartVitals;
    private TextView tvHeartRate;
    private TextView tvOxygenLevel;
    private TextView tvRespiration;
    private TextView tvPlaceFinger;
    private ProgressBar pbHeartRate;
    private ProgressBar pbOxygenLevel;
    private ProgressBar pbRespiration;

    private TextureView cameraView;
    private LinearLayout llButtons;

    private Button btnContinue;
    private Button btnRestart;
    private ImageView ivBalloon;
    private SSS_Utils mUtils;

    private boolean userStopped;
    private int mode;

    /**
     * haveEnoughData needs at least five readings of each of heart rate, oxygen and respiration
     * before it submits.
     */
    private static final int MIN_NUM_HR_VALUES = 5;
    private static final int MIN_NUM_OXY_VALUES = 5;
    private static final int MIN_NUM_RESPIRATION_VALUES = 5;
    private static final int MIN_NUM_BP_VALUES = 5;

    /**
     * Non-null only while the blinking hint runs; imageListener tests this to start the blink once
     * when the region turns invalid and stop it once when it turns valid.
     */
    private ObjectAnimator animator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        classResourceID = R.string.vitals_class;
        screenNameID = R.string.vitals_name;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vitals);
        mUtils = new SSS_Utils(this, this);
        lastError = null;
        lastWarning = null;

        mode = MODE_IDLE_OR_MEASURING;
        userStopped = false;

        // With no camera the caller gets RESULT_CANCELED plus a resource id for the no-camera
        // message.
        hasRearCamera = getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA);

        if (!hasRearCamera) {
            Intent intent = new Intent();
            intent.putExtra(ERROR_RES_ID, R.string.no_camera_found);
            setResult(RESULT_CANCELED, intent);
            finish();
        }

        Intent intent = getIntent();
        // Both ids default to 0 when the extras are absent and are passed unchanged to the submit
        // and survey tasks.
        caregiverId = intent.getLongExtra(CAREGIVER_ID, 0L);
        patientId = intent.getLongExtra(PATIENT_ID, 0L);

        mContext = this;

        // Permissions
        int hasCameraPermission = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA);

        // The permission is only checked, never requested here; a missing grant cancels with a
        // resource id explaining that the camera permission is needed.
        if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
            Intent permissionIntent = new Intent();
            permissionIntent.putExtra(ERROR_RES_ID, R.string.camera_permission_needed);
            setResult(RESULT_CANCELED, permissionIntent);
            finish();
        }

        this.btnStartVitals = (Button) findViewById(R.id.btnStartVitals);
        this.btnStartVitals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while no session exists, for example after a successful submit closed it
                // and before Restart builds a new one.
                if (mSession == null) {
                    return;
                }
                // mode is set to the user-stop value before stop so sessionStopping resets the
                // display without an error dialog.
                if (mSession.getState() == HealthMonitorSession.SessionState.MEASURING) {
                    mode = MODE_USER_TAPPED_STOP;
                    userStopped = true;
                    stopMeasuring();
                    btnStartVitals.setText(R.string.btn_start_vitals);
                } else {
                    // Accumulators are cleared before starting so a previous run's readings never
                    // mix into the new averages; the display switches to spinners only if start
                    // succeeded, since startMeasuring has already shown a dialog on failure.
                    zeroizeValues();
                    if (startMeasuring()) {
                        mode = MODE_IDLE_OR_MEASURING;
                        userStopped = false;
                        btnStartVitals.setText(R.string.btn_stop_vitals);
                        tvHeartRate.setVisibility(View.GONE);
                        pbHeartRate.setVisibility(View.VISIBLE);
                        tvOxygenLevel.setVisibility(View.GONE);
                        pbOxygenLevel.setVisibility(View.VISIBLE);
                        tvRespiration.setVisibility(View.GONE);
                        pbRespiration.setVisibility(View.VISIBLE);
                        tvPlaceFinger.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
        this.tvHeartRate = (TextView) findViewById(R.id.tvHeartRate);
        this.pbHeartRate = (ProgressBar) findViewById(R.id.pbHeartRate);
        this.tvOxygenLevel = (TextView) findViewById(R.id.tvOxygenLevel);
        this.pbOxygenLevel = (ProgressBar) findViewById(R.id.pbOxygenLevel);
        this.tvRespiration = (TextView) findViewById(R.id.tvRespiration);
        this.pbRespiration = (ProgressBar) findViewById(R.id.pbRespiration);
        this.tvPlaceFinger = (TextView) findViewById(R.id.tvPlaceFinger);
        // Initial display: values gone, spinners invisible but still holding layout space, and the
        // finger hint visible.
        tvHeartRate.setVisibility(View.GONE);
        pbHeartRate.setVisibility(View.INVISIBLE);
        tvOxygenLevel.setVisibility(View.GONE);
        pbOxygenLevel.setVisibility(View.INVISIBLE);
        tvRespiration.setVisibility(View.GONE);
        pbRespiration.setVisibility(View.INVISIBLE);
        tvPlaceFinger.setVisibility(View.VISIBLE);

        // Non-cancelable dialog shown by haveEnoughData while the vitals are submitted and
        // dismissed in the submit callback.
        pd = new ProgressDialog(this, R.style.DialogTheme);
        pd.setCancelable(false);
        pd.setIndeterminate(true);
        pd.setMessage(getResources().getString(R.string.submit_vitals_msg));

        this.cameraView = (TextureView) findViewById(R.id.cameraView);
        this.llButtons = (LinearLayout) findViewById(R.id.llButtons);
        this.ivBalloon = (ImageView) findViewById(R.id.ivBalloon);
        this.btnContinue = (Button) findViewById(R.id.btnContinue);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkForVitalsSurvey();
            }
        });
        this.btnRestart = (Button) findViewById(R.id.btnRestart);
        btnRestart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Undoes the success display and builds a new session, because a successful submit
                // called closeSession and left mSession null.
                llButtons.setVisibility(View.GONE);
                ivBalloon.setVisibility(View.GONE);
                cameraView.setVisibility(View.VISIBLE);
                btnStartVitals.setVisibility(View.VISIBLE);
                createSession();
            }
        });

        // The manager is created once here; the session itself is created in onResume, which needs
        // mManager to be set.
        zeroizeValues();
        createHealthMonitorManager();
    }

    /**
     * Clears the last error and warning as well, so a failure message after the next run reflects
     * only that run's alerts.
     */
    private void zeroizeValues() {
        hrCount = 0;
        hrSum = 0;
        oxyCount = 0;
        oxySum = 0;
        respCount = 0;
        respSum = 0;
        lastError = null;
        lastWarning = null;
    }

    /**
     * Posted on the main looper 500 ms after the session reports STOPPING. On success it shows the
     * final averages; otherwise it hides the values and puts back the finger hint.
     */
    private Runnable sessionStopping = new Runnable() {
        @Override
        public void run() {
            hideBlinkingMessage();
            if (mode == MODE_SUCCESSFUL_VITALS) {
                pbHeartRate.setVisibility(View.GONE);
                pbOxygenLevel.setVisibility(View.GONE);
                pbRespiration.setVisibility(View.GONE);
                tvHeartRate.setVisibility(View.VISIBLE);
                tvOxygenLevel.setVisibility(View.VISIBLE);
                tvRespiration.setVisibility(View.VISIBLE);
            } else {
                tvHeartRate.setVisibility(View.GONE);
                tvOxygenLevel.setVisibility(View.GONE);
                tvRespiration.setVisibility(View.GONE);
                pbHeartRate.setVisibility(View.INVISIBLE);
                pbOxygenLevel.setVisibility(View.INVISIBLE);
                pbRespiration.setVisibility(View.INVISIBLE);
            }
            tvPlaceFinger.setText(R.string.vitals_hint);
            tvPlaceFinger.setVisibility(View.VISIBLE);
            btnStartVitals.setText(R.string.btn_start_vitals);

            // Any other mode means the session ended on its own. An error takes precedence over a
            // warning, and with neither the timeout message is used. Example: no error and a
            // warning with code 3003 gives the detection message; a warning with code 1234 gives
            // the unknown message with 1234 formatted in.
            if (mode != MODE_USER_TAPPED_STOP && mode != MODE_SUCCESSFUL_VITALS) {
                // Stopped by an error, so show error message
                String errorMsg;
                if (lastError == null) {
                    if (lastWarning == null) {
                        errorMsg = getResources().getString(R.string.measurement_timeout_error_msg);
                    } else {
                        if (lastWarning.getCode() == 3500 || lastWarning.getCode() == 3003) {
                            // Detection error
                            errorMsg = getResources().getString(R.string.measurement_error_msg_detection_error);
                        } else {
                            errorMsg = String.format(getResources().getString(R.string.measurement_error_msg_uknown), lastWarning.getCode());
                        }
                    }
                } else {
                    // These four error codes share the detection message; any other code is
                    // formatted into the unknown-error message.
                    if (lastError.getCode() == 3003 || lastError.getCode() == 3004 ||
                            lastError.getCode() == 3008 || lastError.getCode() == 3500) {
                        errorMsg = getResources().getString(R.string.measurement_error_msg_detection_error);
                    } else {
                        errorMsg = String.format(getResources().getString(R.string.measurement_error_msg_uknown), lastError.getCode());
                    }
                }
                mUtils.showMessageDlg(R.string.measurement_error_title, errorMsg);
            }
        }
    };

    // The listener attached to the health monitor session. Used for listening to state change events
    private HealthMonitorSession.StateListener stateListener = new HealthMonitorSession.StateListener() {
        @Override
        public void onStateChange(HealthMonitorSession session, HealthMonitorSession.SessionState state) {
            Log.e(TAG, "Health monitor state change, new state = " + state);
            // Only STOPPING is acted on; posting to the main looper keeps the view changes in
            // sessionStopping on the UI thread.
            if (state == HealthMonitorSession.SessionState.STOPPING) {
                new Handler(Looper.getMainLooper()).postDelayed(sessionStopping, 500);
            }
        }
    };

    // The listener attached to the health monitor session. Used for listening to error and warning events
    private final AlertsListener alertsListener = new AlertsListener() {
        @Override
        public void onWarning(WarningData warningData) {
            Log.e(TAG, "*****HEALTH MONITOR WARNING " + warningData.getCode() + " ****");
            lastWarning = warningData;
        }

        @Override
        public void onError(ErrorData errorData) {
            Log.e(TAG, "*****HEALTH MONITOR ERROR " + errorData.getCode() + " ****");
            lastError = errorData;
        }
    };

    // Listener for image events
    private final ImageListener imageListener = new ImageListener() {
        @Override
        public void onImage(final ImageData imageData) {
            // Each frame is drawn on the UI thread. A missing ROI counts as valid. While
            // measuring, an invalid ROI starts the blinking hint and a valid one stops it, and the
            // animator null checks keep each change from firing twice.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleImage(imageData.getImage(), null);
                    RoiData roiData = imageData.getRoiData();
                    boolean roiValid = roiData != null ? roiData.isRoiValid() : true;
                    if (mSession == null) {
                        return;
                    }
                    if (mSession != null && mSession.getState() == HealthMonitorSession.SessionState.MEASURING) {
                        if (roiValid && animator != null) {
                            hideBlinkingMessage();
                        } else if (!roiValid && animator == null) {
                            showBlinkingMessage();
                        }
                    }
                }
            });
        }
    };

    // Listener for vital signs events
    private final VitalSignsListener vitalSignsListener = new VitalSignsListener() {
        @Override
        public void onFinalResults(VitalSignsResults vitalSignsResults) {
        }

        @Override
        public void onVitalSign(final VitalSign vitalSign) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Type 1 feeds heart rate, 4 oxygen and 2 respiration; 8 and 16 are ignored,
                    // and other types are only logged. A null value is logged and not counted. The
                    // first counted reading of each kind swaps its spinner for the text.
                    switch (vitalSign.getType()) {
                        case 1:
                            Integer heartRate = (Integer) vitalSign.getValue();
                            if (heartRate != null) {
                                double heartRateDouble = heartRate.doubleValue();
                                if (hrCount == 0) {
                                    pbHeartRate.setVisibility(View.GONE);
                                    tvHeartRate.setVisibility(View.VISIBLE);
                                }
                                hrSum += heartRateDouble;
                                hrCount++;
                                // Shows the running mean to one decimal place, then checks whether
                                // every vital sign has enough readings.
                                tvHeartRate.setText(String.format("%.1f", hrSum / hrCount));
                                haveEnoughData();
                            } else {
                                Log.e(TAG, "Heart Rate Null");
                            }
                            break;
                        case 4:
                            Integer oxygen = (Integer) vitalSign.getValue();
                            if (oxygen != null) {
                                double oxygenDouble = oxygen.doubleValue();
                                if (oxyCount == 0) {
                                    pbOxygenLevel.setVisibility(View.GONE);
                                    tvOxygenLevel.setVisibility(View.VISIBLE);
                                }
                                oxySum += oxygenDouble;
                                oxyCount++;
                                tvOxygenLevel.setText(String.format("%.1f", oxySum / oxyCount));
                                haveEnoughData();
                            } else {
                                Log.e(TAG, "Oxygen level null");
                            }
                            break;
                        case 8:
                            break;
                        case 2:
                            Integer breathe = (Integer) vitalSign.getValue();
                            if (breathe != null) {
                                double breatheDouble = breathe.doubleValue();
                                if (respCount == 0) {
                                    pbRespiration.setVisibility(View.GONE);
                                    tvRespiration.setVisibility(View.VISIBLE);
                                }
                                respSum += breatheDouble;
                                respCount++;
                                tvRespiration.setText(String.format("%.1f", respSum / respCount));
                                haveEnoughData();
                            } else {
                                Log.e(TAG, "Breathing rate is null");
                            }
                            break;
                        case 16:
                            break;

                        default:
                            Log.e(TAG, "data report for unknown id " + vitalSign.getType());
                            break;
                    }
                }
            });
        }
    };

    // The license manager info listener. Provides info on the current license status and all the enabled vital signs for the current license
    private final HealthMonitorManager.HealthMonitorManagerInfoListener infoListener =
            new HealthMonitorManager.HealthMonitorManagerInfoListener() {
                @Override
                public void onHealthManagerReady() {
                }

                @Override
                public void onSessionStateChange(HealthMonitorSession s, HealthMonitorSession.SessionState sessionState) {
                }

                @Override
                public void onHealthMonitorManagerInfo(int i, Object info) {
                    Log.e(TAG, "infoListener i = " + i);
                    // 51000 logs the offline measurement counts, 51001 stores the license's
                    // enabled vital signs, and any other id is cast to
                    // HealthMonitorEnabledVitalSigns and only logged.
                    if (i == 51000) {
                        HealthMonitorLicenseInfoOfflineMeasurements licenseInfoOfflineMeasurements =
                                (HealthMonitorLicenseInfoOfflineMeasurements) info;

                        Log.e(TAG, "offline remaining measurements: " + licenseInfoOfflineMeasurements.getRemainingMeasurements());
                        Log.e(TAG, "offline measurements: " + licenseInfoOfflineMeasurements.getOfflineMeasurements());
                    } else if (i == 51001) {
                        HealthMonitorEnabledVitalSigns enabledVS = (HealthMonitorEnabledVitalSigns) info;
                        // Check here to see if blood pressure is enabled
                        mLicenseEnabledVitalSigns = enabledVS;
                        Log.e(TAG, "license for bloodpressure = " + mLicenseEnabledVitalSigns.isBloodPressureEnabled());
                    } else {
                        HealthMonitorEnabledVitalSigns enabledVS = (HealthMonitorEnabledVitalSigns) info;
                        showEnabledVS(enabledVS);
                    }
                }

                @Override
                public void onHealthManagerError(int i, int j) {
                    // Both codes are formatted into the error_with_code string.
                    String message = String.format(getResources().getString(R.string.error_with_code), i, j);
                    showErrorDialog(message);
                }
            };

    // Logs which vital signs are enabled
    private void showEnabledVS(HealthMonitorEnabledVitalSigns enabledVS) {
        if (enabledVS != null) {
            Log.e(TAG, "heart rate enabled:     " + enabledVS.isHeartRateEnabled());
            Log.e(TAG, "breathing rate enabled: " + enabledVS.isBreathingRateEnabled());
            Log.e(TAG, "oxygen enabled:         " + enabledVS.isOxygenSaturationEnabled());
            Log.e(TAG, "SDNN enabled:           " + enabledVS.isSdnnEnabled());
            Log.e(TAG, "stress level enabled:   " + enabledVS.isStressLevelEnabled());
            Log.e(TAG, "blood pressure enabled: " + enabledVS.isBloodPressureEnabled());
        } else {
            Log.e(TAG, "DEVICE ENABLE OBJECT NULL");
        }
    }

    // When we return to the screen, create a measurement session
    @Override
    protected void onResume() {
        super.onResume();
        createSession();
    }

    // When we close the screen, close the measurement session.
    @Override
    protected void onPause() {
        // closeSession also zeroes the accumulators, so readings collected before a pause are
        // discarded.
        super.onPause();
        closeSession();
    }

    @Override
    public void onBackPressed() {
        // Once Continue is showing, after a successful submit, Back goes through the survey check
        // instead of closing the screen directly.
        if (btnContinue.getVisibility() == View.VISIBLE) {
            checkForVitalsSurvey();
        } else {
            super.onBackPressed();
            finish();
        }
    }

    // When the screen is destroyed, reset the manager, stop the session and clear both references.
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the manager and then stops and terminates any session still held.
        if (this.mManager != null) {
            this.mManager.reset();
            this.mManager = null;
        }
        if (this.mSession != null) {
            this.mSession.stop();
            this.mSession.terminate();
            this.mSession = null;
        }
    }

    // Check if we have enough readings for heart rate, oxygen level and respiration
    // If we have them - stop the measurement and go to saving the data.
    // Otherwise, keep measuring.
    private void haveEnoughData() {
        // The mode check stops a second submit when more readings arrive before the stop takes
        // effect. Example: counts 5, 5 and 4 keep measuring; the next respiration reading makes
        // them 5, 5 and 5 and triggers the submit.
        if (mode != MODE_SUCCESSFUL_VITALS &&
                (hrCount >= MIN_NUM_HR_VALUES) &&
                (oxyCount >= MIN_NUM_OXY_VALUES) &&
                (respCount >= MIN_NUM_RESPIRATION_VALUES)) {
            mode = MODE_SUCCESSFUL_VITALS;
            userStopped = true;
            stopMeasuring();
            // If showing fails, pd is set to null so later dismiss calls skip it.
            if (pd != null && !pd.isShowing()) {
                try {
                    pd.show();
                } catch (Exception e) {
                    Log.e(TAG, "Exception attempting to show the progress dialog...");
                    pd = null;
                }
            }
            // Every count is at least five here, so none of the divisions is by zero.
            double finalHR = hrSum / hrCount;
            double finalOxy = oxySum / oxyCount;
            double finalResp = respSum / respCount;
            Log.e(TAG, "hrCount = " + hrCount + ", hr avg = " + finalHR);
            Log.e(TAG, "oxyCount = " + oxyCount + ", oxy avg = " + finalOxy);
            Log.e(TAG, "respCount = " + respCount + ", resp avg = " + finalResp);
            SubmitVitalsTask task = new SubmitVitalsTask(caregiverId, patientId);
            task.setOnCompleteListener(new SubmitVitalsTask.SubmitVitalsCompleteInterface() {
                @Override
                public void onSubmitComplete(String errMessage) {
                    if (pd != null) {
                        try {
                            pd.dismiss();
                        } catch (Exception e) {
                            pd = null;
                        }
                    }
                    // A null message means success: the session is closed, the camera view and
                    // start button are hidden, and the Continue and Restart buttons and the
                    // balloon are shown. On failure the stopped session remains and the user can
                    // start again.
                    if (errMessage == null) {
                        // Close the camera stuff
                        closeSession();
                        cameraView.setVisibility(View.GONE);
                        btnStartVitals.setVisibility(View.GONE);
                        llButtons.setVisibility(View.VISIBLE);
                        ivBalloon.setVisibility(View.VISIBLE);
                    } else {
                        mUtils.showMessageDlg(R.string.error_title, errMessage);
                    }
                }
            });

            // The averages are passed in the order heart rate, oxygen, respiration.
            task.execute(finalHR, finalOxy, finalResp);
        }
    }

    /**
     * Fetches the vitals survey questions. A non-empty list opens SurveyActivity with both ids,
     * the questions and the event "RPM" in the bundle; a null or empty list finishes the activity.
     */
    private void checkForVitalsSurvey() {
        GetSurveyQuestionTask task = new GetSurveyQuestionTask();
        task.setGetQuestionCompleteInterface(new GetSurveyQuestionTask.GetQuestionCompleteInterface() {
            @Override
            public void onGetQuestionComplete(String errMsg, ArrayList<SurveyQuestion> questions) {
                if (pd != null) {
                    pd.dismiss();
                }
                if (questions != null && questions.size() > 0) {
                    Intent intent = new Intent(mContext, SurveyActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putLong("caregiver_id_key", caregiverId);
                    bundle.putLong("patient_id_key", patientId);
                    bundle.putParcelableArrayList("questions_key", questions);
                    bundle.putString("question_event_key", "RPM");
                    intent.putExtras(bundle);
                    startActivityForResult(intent, SURVEY_INTENT);
                } else {
                    // No questions, so finish the activity
                    finish();
                }
            }
        });
        task.execute(caregiverId, patientId, 0L, SurveyQuestionRequest.RPM_LONG);
    }

    /**
     * ofInt with a single value animates the background from its current value to red, and
     * ArgbEvaluator blends the color channels separately. The animation keeps repeating until
     * hideBlinkingMessage ends it.
     */
    private void showBlinkingMessage() {
        tvPlaceFinger.setVisibility(View.VISIBLE);
        tvPlaceFinger.setText(R.string.place_finger_hint);
        animator = ObjectAnimator.ofInt(tvPlaceFinger, "backgroundColor", Color.RED);
        animator.setDuration(500);
        animator.setEvaluator(new ArgbEvaluator());
        animator.setRepeatCount(2);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.start();
    }

    /**
     * end() jumps the animation to its final value before the hint is hidden, and clearing
     * animator lets the next invalid ROI start a new blink.
     */
    private void hideBlinkingMessage() {
        if (animator != null) {
            animator.end();
            animator = null;
        }
        tvPlaceFinger.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        // Any survey result finishes the screen, whatever its result code.
        if(requestCode == SURVEY_INTENT) {
            // No matter what happened, we should finish
            finish();
        }
    }

    private void showErrorDialog(String message) {
        mUtils.showMessageDlg(R.string.error_title, message);
    }

    private void showErrorDialog(int messageID) {
        mUtils.showMessageDlg(R.string.error_title, messageID);
    }

    /**
     * On a HealthMonitorException the error code is shown and mManager stays null, so
     * createSession later does nothing.
     */
    private void createHealthMonitorManager() {
        try {
            mManager = new HealthMonitorManager(mContext, new LicenseData(MyApplication.velteren_key), infoListener);
        } catch (HealthMonitorException e) {
            String message = String.format(getResources().getString(R.string.velteren_error), e.getErrorCode());
            showErrorDialog(message);
        }
    }

    // Attempts to build a health monitor session
    private void createSession() {
        // Does nothing without a manager or when a session already exists, so repeated resumes and
        // Restart never build a second session.
        if (mManager != null) {
            if (mSession == null) {
                try {
                    mSession = this.mManager.createFingerSessionBuilder(getBaseContext(), MAX_MEASUREMENT_TIME_IN_SEC)
                                    .withAlertsListener(alertsListener)
                                    .withSessionStateListener(stateListener)
                                    .withImageListener(imageListener)
                                    .withVitalSignsListener(vitalSignsListener)
                                    .build();
                    // Stores the manager's finger evaluation result for the enabled vital signs on
                    // this device.
                    mDeviceEnabledVitalSigns = mManager.getFingerEvaluationResult();
                } catch (ExceptionInInitializerError e) {
                    showErrorDialog(String.format(getResources().getString(R.string.error_creating_session), e.getMessage()));
                }
            }
        }
    }

    /**
     * Terminates the session and detaches the state listener; mSession is cleared even when it was
     * already null, so the next createSession builds a fresh one.
     */
    private void closeSession() {
        if (mSession != null) {
            mSession.terminate();
            mSession.removeStateListener(stateListener);
        }
        mSession = null;
        zeroizeValues();
    }

    /**
     * Returns true only when start did not throw; a null session ends in the NullPointerException
     * branch with the not-initialized message.
     */
    private boolean startMeasuring() {
        try {
            mSession.start();
            return true;
        } catch (HealthMonitorException e) {
            handleStartSessionException(e);
        } catch (IllegalStateException e) {
            showErrorDialog(R.string.error_session_illegal_state);
        } catch (NullPointerException e) {
            showErrorDialog(R.string.error_session_not_initialized);
        }
        return false;
    }

    // Shows a message for the error that kept the session from starting
    private void handleStartSessionException(HealthMonitorException e) {
        // Codes 4 and 14 get their own messages (low power mode and low battery); any other code
        // is formatted into the cannot-start message.
        switch (e.getErrorCode()) {
            case 4:
                showErrorDialog(R.string.low_power_mode);
                break;

            case 14:
                showErrorDialog(R.string.low_battery_message);
                break;

            default:
                String errorMessage = String.format(getResources().getString(R.string.cannot_start_session),
                        e.getErrorCode());
                showErrorDialog(errorMessage);
                break;

        }
    }

    /**
     * A successful stop later moves the session to STOPPING, which triggers sessionStopping
     * through stateListener; with no session the stop is silently skipped.
     */
    private void stopMeasuring() {
        try {
            mSession.stop();
        } catch (IllegalStateException e) {
            showErrorDialog(R.string.stop_error);
        } catch (NullPointerException e) {
            // Just leave things as is
        }
    }

    /**
     * Scales the frame into the whole view; bottom minus top is the view's height.
     * TextureView.lockCanvas returns null when the surface is not available, and then the frame is
     * skipped.
     */
    private void handleImage(final Bitmap bitmap, RectF optionalRegion) {
        if (bitmap == null) {
            return;
        }
        Canvas canvas = cameraView.lockCanvas();
        if (canvas != null) {
            canvas.drawBitmap(bitmap, null, new Rect(0, 0, cameraView.getWidth(), cameraView.getBottom() - cameraView.getTop()), null);
            cameraView.unlockCanvasAndPost(canvas);
        }
    }

    /**
     * Fills the camera view with white.
     */
    private void clearCanvas() {
        Canvas canvas = cameraView.lockCanvas();
        if (canvas != null) {
            canvas.drawColor(Color.WHITE);
        }
        cameraView.unlockCanvasAndPost(canvas);
    }
}
