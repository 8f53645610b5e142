/*
 * Logs a caregiver in on a background thread and loads everything the schedule screens need.
 * doInBackground takes a caregiver code and a birth year, fetches the caregiver record from the
 * server, and checks it in processCaregiverInfo. That check also writes caregiver defaults into
 * the shared config object and clears and reloads local patient data. After it passes, the method
 * stores the caregiver, sends device hardware info, merges the server-wide settings from getConfig
 * into the same config, saves it, and rebuilds visits, duty codes and answers. onPostExecute
 * reports the integer status, any error text, the caregiver id and the new-message count to the
 * listener, if one was set.
 */
package com.calrevo.freedomcareplus.tasks;

import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.calrevo.freedomcareplus.Applications.MyApplication;
import com.calrevo.freedomcareplus.R;
import com.calrevo.freedomcareplus.database.ConfigInfoFromDB;
import com.calrevo.freedomcareplus.database.DCServiceInfo;
import com.calrevo.freedomcareplus.database.DatabaseHelper;
import com.calrevo.freedomcareplus.database.PatientServiceCode;
import com.calrevo.freedomcareplus.database.PersonRecord;
import com.calrevo.freedomcareplus.server.AppEventServerData;
import com.calrevo.freedomcareplus.server.CGInfoProcessor;
import com.calrevo.freedomcareplus.server.ConfigResponseData;
import com.calrevo.freedomcareplus.server.DutyCodeData;
import com.calrevo.freedomcareplus.server.DutyCodePOC;
import com.calrevo.freedomcareplus.server.FCCaregiverDetails;
import com.calrevo.freedomcareplus.server.GetAZDutyCodeData;
import com.calrevo.freedomcareplus.server.GetCaregiversData;
import com.calrevo.freedomcareplus.server.PhoneInfo;
import com.calrevo.freedomcareplus.server.PostResponseData;
import com.calrevo.freedomcareplus.server.SQLServer;
import com.calrevo.freedomcareplus.server.SurveyAnswer;
import com.calrevo.freedomcareplus.utils.CryptoUtils;
import com.calrevo.freedomcareplus.utils.SSS_Utils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.Objects;

/**
 * This class implements a background task that queries the server, the device, and the local
 * DB to get the configuration information needed to display schedule data.
 */
public class LoginConfigTask extends AsyncTask<Long, Void, Integer> {
    private static final String TAG = "LoginConfigTask";

    private static final String PROPERTY_GET_CAREGIVER = "GetCaregiverDemographics";
    private static final String PROPERTY_CAREGIVER_INFO = "CaregiverInfo";

    // task return statuses
    public static final int LOGIN_VERSION_ERROR = -2;
    /**
     * Status values given to the listener; 1 means success and -1 is a general failure whose text,
     * if any, is in errMessage.
     */
    public static final int LOGIN_BLOCKED_ERROR = -3;
    public static final int LOGIN_CONFIG_ERROR = -4;
    public static final int LOGIN_WRONG_APP_ERROR = -5;

    private DatabaseHelper db;
    private Context mContext;

    /**
     * Cleared at the start of each run and set only on failure paths, so a successful run reports
     * null.
     */
    private String errMessage;
    /**
     * Created fresh in each doInBackground run before processCaregiverInfo writes caregiver-level
     * defaults into it; getConfig then adds the server-wide fields, and this same object is saved
     * to MyApplication and the DB.
     */
    private ConfigInfoFromDB config;

    /**
     * Optional; when null, onPostExecute drops the result.
     */
    private LoginCompleteStatusInterface mStatusInterface = null;

    /**
     * Scans the per-frequency residency table and returns the highest frequency, in kHz, that has
     * a non-zero time count, or -1 if none was read.
     */
    private long getMaxFreqFromStates() {
        long maxFreq = -1;
        // If the file cannot be opened or read, the IOException is printed and whatever maximum
        // was found so far, possibly -1, is returned.
        try (RandomAccessFile reader = new RandomAccessFile(TIME_IN_STATE_FILE, "r")) {
            boolean done = false;

            while (!done) {
                String str = reader.readLine();
                if (str == null) {
                    done = true;
                } else {
                    // Each row is "<kHz> <time>", so a row "1800000 523" counts 1800000, while a
                    // row "300000 0" is skipped because that speed was never used.
                    String[] data = str.split("\\s+");
                    if ((data != null) && (data.length >= 2)){
                        if (Integer.parseInt(data[1]) > 0) {
                            // i have some data
                            long kHz1 = Long.parseLong(data[0]);
                            if (kHz1 > maxFreq) {
                                maxFreq = kHz1;
                            }
                            // what about data[1], the amount of num time clocked at that speed?
                        }
                    }
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return maxFreq;
    }

    /**
     * Reads the CPU's reported maximum frequency in kHz, which is the first choice for the clock
     * speed; returns -1 if the file yields nothing.
     */
    private long getMaxFreqFromMax() {
        long maxFreq = -1;
        try (RandomAccessFile reader = new RandomAccessFile(MAX_CPU_FILE, "r")) {
            boolean done = false;

            // Keeps the largest value over all lines, though this file normally holds a single
            // number.
            while (!done) {
                String str = reader.readLine();
                if (str == null) {
                    done = true;
                } else {
                    // the new line is the max
                    long kHz = Long.parseLong(str);
                    if (kHz > maxFreq) {
                        maxFreq = kHz;
                    }
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return maxFreq;
    }

    /**
     * Both paths are read for cpu0 only.
     */
    private static final String TIME_IN_STATE_FILE =
            "/sys/devices/system/cpu/cpu0/cpufreq/stats/time_in_state";
    private static final String MAX_CPU_FILE =
            "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";

    /**
     * Sends OS, RAM, architecture, clock speed and device model details as one JSON answer for the
     * given caregiver; nothing is sent when no clock speed can be read, and failure is only
     * logged.
     */
    private void pushHWInfoToServer(long CaregiverId) {
        PhoneInfo info = new PhoneInfo();

        info.OSVersion = Build.VERSION.RELEASE;
        info.OSSDK = Build.VERSION.SDK_INT;
        info.architecture = System.getProperty("os.arch");

        // RAM fields stay at their defaults if the activity service is unavailable.
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = null;
        if (activityManager != null) {
            memInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memInfo);
            info.totalRAM = memInfo.totalMem;
            info.availRAM = memInfo.availMem;
        }

        // Tries the max-frequency file first and falls back to the frequency table only when the
        // first returns -1.
        info.clockSpeed = getMaxFreqFromMax();

        if (info.clockSpeed < 0) {
            info.clockSpeed = getMaxFreqFromStates();
        }

        // A clock speed of -1 from both readers stops the push completely.
        if (info.clockSpeed >= 0) {
            info.mfg = Build.MANUFACTURER;
            info.model = Build.MODEL;
            info.display = Build.DISPLAY;

            Gson gson = new Gson();
            String phoneInfoJson = gson.toJson(info);

            SQLServer server = SQLServer.getInstance();

            // The hardware JSON is sent through the survey-answer endpoint with fixed patient and
            // question ids, with the whole JSON string as the answer text.
            SurveyAnswer phonePush = new SurveyAnswer();
            phonePush.CaregiverId = Long.toString(CaregiverId);
            phonePush.PatientId = "0";
            phonePush.QuestionId = "5000";
            phonePush.Answer = phoneInfoJson;
            PostResponseData post = server.postSurveyAnswer(phonePush);
            // A null response and a rejected post are handled the same way: only an error is
            // logged and login continues.
            if ((post == null) || !post.postSuccess) {
                Log.e(TAG, "Attempt to send Phone HW Info failed.");
            }
        }
    }

    /**
     * Per-caregiver overrides applied to config after the server-wide settings load; a null field
     * means "leave config as is".
     */
    private class CGSpecificConfig {
        public Integer faceSpoof;
        public Integer faceRec;
        public Boolean scheduleChanges;
        public Integer weeksOfHistory;
        public Boolean blockManualConfig;

        /**
         * Everything starts null so that, by default, no override applies.
         */
        public CGSpecificConfig() {
            faceSpoof = null;
            faceRec = null;
            scheduleChanges = null;
            weeksOfHistory = null;
            blockManualConfig = null;
        }
    }

    /**
     * Built by processCaregiverInfo and written to the DB by doInBackground only after every check
     * has passed.
     */
    private PersonRecord caregiverInfoFromFC;
    /**
     * Recreated on each successful processCaregiverInfo run; in the code shown, only
     * blockManualConfig is assigned, so it is the one override doInBackground can apply.
     */
    private CGSpecificConfig cgSpecificConfig;

    /**
     * Reset to 0 at the start of each run and taken from the server's count during
     * processCaregiverInfo.
     */
    private int newMessageCount;

    /**
     * Set by processCaregiverInfo, also on the blocked path, so the block event and the listener
     * both get the id; it is 0 when a blocked record has no id.
     */
    private long caregiverId;

    private SSS_Utils mUtils;

    /**
     * Called on the UI thread from onPostExecute.
     */
    public interface LoginCompleteStatusInterface {
        void onLoginComplete(Integer config_status, String errorMessage, long caregiverId, int newMessages);
    }

    /**
     * Must be set before the task finishes, or the result is lost.
     */
    public void setLoginCompleteStatusInterface(LoginCompleteStatusInterface loginStatus) {
        mStatusInterface = loginStatus;
    }

    /**
     * Only stores the context and creates helpers; no server or DB work happens until the task
     * runs.
     */
    public LoginConfigTask(Context context){
        // save the context
        mContext = context;
        // create the database helper
        db = new DatabaseHelper(context);
        mUtils = new SSS_Utils(null, context);
        errMessage = null;
    }

    /**
     * Returns null instead of throwing on bad input: "12.5" gives 12.5, while "abc" or null gives
     * null.
     */
    private Double convertCoordinate(String value) {
        try {
            return Double.parseDouble(value);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Case-insensitive mapping of a face-check setting to 0, 1 or 2; any other text returns
     * origVal, so "checkandblockonfailure" gives 2 and "Maybe" gives the default. Callers pass
     * only non-empty strings.
     */
    private int convertFaceConfig(String faceConfig, int origVal) {
        if (faceConfig.equalsIgnoreCase("CheckAndFlagOnFailure")) {
            return 1;
        } else if (faceConfig.equalsIgnoreCase("CheckandBlockOnFailure")) {
            return 2;
        } else if (faceConfig.equalsIgnoreCase("DoNotCheck")) {
            return 0;
        }

        return origVal;
    }

    /**
     * Case-insensitive YES/NO to boolean; any other text keeps origVal, so "yes" gives true and
     * "Y" gives origVal.
     */
    private boolean convertYesNo(String YesNo, boolean origVal) {
        if (YesNo.equalsIgnoreCase("YES")) {
            return true;
        } else if (YesNo.equalsIgnoreCase("NO")) {
            return false;
        }

        return origVal;

    }

    /**
     * Parses a decimal int, falling back to origVal on any failure, such as "7" giving 7 and "7.5"
     * giving origVal.
     */
    private int convertInt(String value, int origVal) {
        try {
            return Integer.parseInt(value);
        } catch (Exception ex) {
            return origVal;
        }
    }

    /**
     * Treats both null and "" as absent, so empty server fields take the same default path as
     * missing ones.
     */
    private static boolean notNull(String field) {
        return (field != null) && (field.length() > 0);
    }

    // returns 1 for success, negative value for an error
    private Integer getConfig(SQLServer server) {
        // A new session id is assigned before the request, so it is set even when config loading
        // fails.
        config.SessionUUID = MyApplication.createSessionUUID();
        ConfigResponseData configData = server.getConfig();
        // Returns 1 only if the response exists, every required credential group is non-empty and
        // the app version is at least the server minimum; otherwise LOGIN_CONFIG_ERROR or
        // LOGIN_VERSION_ERROR.
        if (configData != null) {
            config.GPSLocationLimit = configData.GPSToleranceInFeet;
            config.LateThresholdInMinutes = configData.LateThresholdInMinutes;
            config.LateScheduleThresholdInMinutes = configData.LateScheduleThresholdInMinutes;
            config.MinimumRequiredAndroidVersion = configData.MinimumRequiredAndroidVersion;
            config.FaceReqTimeout = configData.DefaultTimeoutAWS;
            config.FaceSpoofTimeout = configData.DefaultTimeoutTF;
            config.FaceSpoofMinConfidence = configData.TrueFaceMinConfidenceLevel;
            config.FaceReqMinConfidence = configData.AWSMinConfidenceLevel;
            config.CounselorNumber = configData.CounselorNumber;
            config.CounselorText = configData.CounselorText;
            config.sso = configData.sso;
            config.new_sso = configData.new_sso;
            config.ccenter = configData.ccenter;
            config.eula_en = configData.eula_en;
            config.eula_es = configData.eula_es;
            // check AWS Rekognition creds
            if ((configData.AndroidApp == null) ||(configData.AndroidApp.length() == 0) ||
                    (configData.AndroidAppSecret == null) || (configData.AndroidAppSecret.length() == 0)){
                // Returning here leaves config partly filled: the fields copied above are set, the
                // rest are not.
                Log.e(TAG, "AWS Rek Config Error");
                return LOGIN_CONFIG_ERROR;
            }
            config.AWSKey = configData.AndroidApp;
            config.AWSSec = configData.AndroidAppSecret;

            if ((configData.Tfurl == null) ||(configData.Tfurl.length() == 0) ||
                    (configData.Tfsec == null) || (configData.Tfsec.length() == 0)){
                Log.e(TAG, "TF Server Config Error");
                return LOGIN_CONFIG_ERROR;
            }
            config.TFURL = configData.Tfurl;
            config.TFSec = configData.Tfsec;

            if ((configData.Acachecred == null) ||(configData.Acachecred.length() == 0) ||
                    (configData.Ablkbuc == null) || (configData.Ablkbuc.length() == 0) ||
                    (configData.Atsbuc == null) || (configData.Atsbuc.length() == 0)){
                Log.e(TAG, "AWS S3 Server config error");
                return LOGIN_CONFIG_ERROR;
            }

            config.AWSS3Cred = configData.Acachecred;
            config.photoBucket = configData.Ablkbuc;
            config.tsBucket = configData.Atsbuc;
            config.payBucket = configData.stubs;

            // The rescue key is required, while binahkey below is copied even when null or empty.
            if ((configData.rescuekey_android == null) ||(configData.rescuekey_android.length() == 0)){
                Log.e(TAG, "Rescue config error");
                return LOGIN_CONFIG_ERROR;
            }
            config.rescue_key = configData.rescuekey_android;
            config.binahkey = configData.binahkey;
            // enable or disable Firebase analytics as the server config says
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance (mContext);
            // Only the exact string "1" turns collection on; null, "0" or any other value turns it
            // off.
            if ("1".equals(configData.Analytics)) {
                analytics.setAnalyticsCollectionEnabled (true);
            } else {
                analytics.setAnalyticsCollectionEnabled (false);
            }

            // The instapay fields keep their existing config values when the server omits them.
            if (configData.instabucket != null) {
                config.instapayBucket = configData.instabucket;
            }

            if (configData.instatext_en != null) {
                config.instatext_en = configData.instatext_en;
            }
            if (configData.instatext_es != null) {
                config.instatext_es = configData.instatext_es;
            }

            // An empty drurl is treated like a missing one and replaced with the built-in URL.
            if ((configData.drurl != null) && (configData.drurl.length() > 0)) {
                config.drUrl = configData.drurl;
            } else {
                // fall back to the default URL
                Log.e(TAG, "*****drurl is null or empty");
                config.drUrl = "http://www.homecare-app.example/Telehealth1";
            }

            config.appreview = configData.appreview;

            // The version check runs last, so a too-old app gets LOGIN_VERSION_ERROR only when the
            // rest of the config is valid; for example, version code 40 against a minimum of 42
            // returns -2.
            if (mUtils.getAppVersionCode() < config.MinimumRequiredAndroidVersion) {
                return LOGIN_VERSION_ERROR;
            } else {
                return 1;
            }
        } else {
            Log.e(TAG, "call to get config data failed!");
        }
        // Reached only when the server returned no config at all.
        return LOGIN_CONFIG_ERROR;
    }

    /**
     * Expects cgInfo[0] as the caregiver code and cgInfo[1] as the birth year from the login form.
     * Returns 1, -1 or a LOGIN_* status, and steps after a failed one are skipped.
     */
    @Override
    protected Integer doInBackground(Long...cgInfo) {
        long caregiverCode;
        long dobYear;

        caregiverCode = cgInfo[0];
        dobYear = cgInfo[1];

        // Clear results from any earlier run so that stale values are not reported.
        newMessageCount = 0;
        errMessage = null;

        // this resets the server
        SQLServer server = SQLServer.getInstance();
        // Failover state is reset so that this login starts with a fresh server choice.
        server.resetFailOver();

        // first get the caregiver info we need to login first, so we can exit immediately if anything goes wrong
        GetCaregiversData getCGData = new GetCaregiversData();
        getCGData.CaregiverCode = Long.toString(caregiverCode);

        // clear the patient table
        db.deleteAllPatients();

        // Must exist before processCaregiverInfo, which writes face-check, history and schedule
        // defaults into it.
        config = new ConfigInfoFromDB();

        // Only the caregiver code goes to the server; the birth year is checked locally against
        // the decrypted date of birth.
        PostResponseData postResponse = server.postGetCaregiverInfo(getCGData);

        Integer result;

        if ((postResponse != null) && (postResponse.responseData != null)) {
            if (postResponse.responseData.cginfo != null) {
                // process what i got
                result = processCaregiverInfo(postResponse.responseData.cginfo, dobYear);
                // Wrong-app and blocked results return before anything is saved and before
                // errMessage is set, so the listener gets null text and must use the status code.
                if (result == LOGIN_WRONG_APP_ERROR) {
                    return result;
                }
                if (result == LOGIN_BLOCKED_ERROR) {
                    // this user is blocked, so send the notice, if this works, or fails, we're golden
                    AppEventServerData eventData = new AppEventServerData();
                    eventData.EventType = "Login";
                    eventData.Result = "Block";
                    eventData.ForWho = "caregiver";
                    // caregiverId was set by processCaregiverInfo just before it returned the
                    // blocked status.
                    eventData.ForWhoID = Long.toString(caregiverId);
                    server.postAppEvent(eventData);

                    return LOGIN_BLOCKED_ERROR;
                }

                // Only a generic -1 gets the fallback message; a birth-year mismatch has already
                // set its own text.
                if (result == -1) {
                    if (errMessage == null) {
                        errMessage = mContext.getResources().getString(R.string.cg_info_error);
                    }
                    return -1;
                }

                // write the caregiver info into the DB
                db.createCaregiver(caregiverInfoFromFC);

                // push hardware info to server, best effort
                pushHWInfoToServer(postResponse.responseData.cginfo.caregiverid);

                // get the config ony after we're sure we got the caregiver info
                Integer configResult = getConfig(server);
                // Passes LOGIN_CONFIG_ERROR or LOGIN_VERSION_ERROR straight through; by then the
                // caregiver record is already stored in the DB.
                if (configResult != 1) {
                    return configResult;
                }

                // override the config with caregiver-specific config data
                if (cgSpecificConfig != null) {
                    // Applied after getConfig, so a non-null caregiver value wins over the
                    // server-wide setting.
                    if (cgSpecificConfig.weeksOfHistory != null) {
                        config.WeeksOfVisitHistory = cgSpecificConfig.weeksOfHistory;
                     }
                    if (cgSpecificConfig.blockManualConfig != null) {
                        config.BlockManualConfirm = cgSpecificConfig.blockManualConfig;
                    }
                    if (cgSpecificConfig.faceRec != null) {
                        config.FaceReqCheck = cgSpecificConfig.faceRec;
                     }
                    if (cgSpecificConfig.faceSpoof != null) {
                        config.FaceSpoofCheck = cgSpecificConfig.faceSpoof;
                    }
                    if (cgSpecificConfig.scheduleChanges != null) {
                        config.ScheduleChangesAllowed = cgSpecificConfig.scheduleChanges;
                    }
                }

                // set the config DB stuff
                MyApplication.setConfigFromDB(config);
                // The merged config goes to both the in-memory copy and the DB, so both readers
                // see the same values.
                db.updateConfig(config);


                // if i got caregiver info, i got patient info, process the visits that came with it
                if ((postResponse.responseData.cginfo != null) && (postResponse.responseData.cginfo.patients != null)) {
                    // Visits are rebuilt from the same patient list that processCaregiverInfo used
                    // to load patients.
                    CGInfoProcessor.processVisitsFromFC(postResponse.responseData.cginfo.patients, db);
                    // AZ duty code processing
                    if ((postResponse.responseData.cginfo.officeid == 10465) ||
                            (postResponse.responseData.cginfo.officeid == 12970) ||
                            (postResponse.responseData.cginfo.officeid == 13366)) {
                        // delete all the duty code services and then download them again.
                        List<PatientServiceCode> servicesToFetch;
                        // The unique (patient, service code) pairs are read before the delete, and
                        // these pairs decide which duty codes are downloaded again.
                        servicesToFetch = db.getUniquePatientServiceCodeList();
                        int rows = db.deleteAllDCServiceCodes();

                        Log.i(TAG, "rows deleted = " + rows);

                        // A pair whose response, data or poc list is missing is skipped, leaving
                        // that pair with no duty codes, while the loop goes on with the rest.
                        for (PatientServiceCode servicePair : servicesToFetch) {
                            GetAZDutyCodeData azData = new GetAZDutyCodeData(servicePair);
                            PostResponseData azResp = server.getAZDutyCodes(azData);
                            if (azResp == null) {
                                continue;
                            }
                            if (azResp.responseData == null) {
                                continue;
                            }
                            if (azResp.responseData.poc == null) {
                                continue;
                            }
                            for (DutyCodePOC azPOC : azResp.responseData.poc) {
                                DutyCodeData localDC = new DutyCodeData();
                                // set values for the DC record
                                localDC.duty_code = azPOC.dutycode;
                                localDC.patientID = servicePair.patientid;
                                // Strips runs of literal backslashes followed by r or n, as well
                                // as trailing backslashes, then trims; for example, the text "Meal
                                // prep\n" becomes "Meal prep".
                                localDC.duty_name = azPOC.description.replaceAll("\\\\+[rn]|\\\\+$", "").trim();
                                localDC.duty_required = azPOC.required;
                                localDC.Duration = azPOC.duration;
                                localDC.Frequency = azPOC.frequency;
                                // The returned row id links the duty code to this pair's service
                                // record below.
                                long dcID = db.insertOrUpdateDC(localDC);
                                DCServiceInfo dcService = new DCServiceInfo();
                                dcService.dcID = dcID;
                                dcService.patientID = servicePair.patientid;
                                dcService.serviceCode = servicePair.servicecode;

                                db.createOrUpdateDCService(dcService);
                            }
                        }
                    }
                }

                // clean up inactive answers for every patient of this caregiver
                List<Long> allPatientIDs;

                // The loop runs over every patient id stored after this login's patient
                // processing.
                allPatientIDs = db.getAllPatientIDs();

                for (Long id : allPatientIDs) {
                    db.deleteInactiveAnswers(caregiverId, id);
                }


            } else {
                // did not get cginfo from the server, though we got a response
                Log.e(TAG, "possible network error trying to get caregiver info from FC server");
                errMessage = mContext.getResources().getString(R.string.cg_info_error);
                // A response with no caregiver data is treated as a failure, shown to the user
                // with the generic caregiver-info message.
                return -1;
            }

        } else {
            // did not get a response from the server at all
            Log.e(TAG, "possible network error trying to get caregiver info from FC server");
            // With no response at all, the message comes from the server's last error if there is
            // one; otherwise errMessage stays null.
            if (server.getLastError() != null) {
                errMessage = server.getLastError().getMessage();
            }
            return -1;
        }

        return 1;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Runs on the UI thread and passes the status together with the error text, caregiver id and
     * message count gathered during doInBackground.
     */
    @Override
    protected void onPostExecute(Integer result) {
        if (mStatusInterface != null) {
            mStatusInterface.onLoginComplete(result, errMessage, caregiverId, newMessageCount);
        }
    }

    // office ID check
    private boolean officeIDIsValid(Integer officeID) {
        // Null, or any id not listed below, counts as a different app's office and leads to
        // LOGIN_WRONG_APP_ERROR.
        if (officeID == null) {
            return false;
        }
        // This list includes the three office ids that doInBackground also uses for duty-code
        // downloads.
        switch(officeID) {
            case 1018:
            case 3231:
            case 5902:
            case 6668:
            case 7211:
            case 10465:
            case 11683:
            case 11881:
            case 12937:
            case 12970:
            case 13366:
                return true;
            default:
                return false;
        }
    }

    // on success, returns 1, error returns < 0, see login constants
    private int processCaregiverInfo(FCCaregiverDetails cgInfo, long correctYear) {
        // key used to decrypt the encrypted fields
        byte[] key;

        // This one key decrypts every hex-encoded field read below.
        key = MyApplication.getSK();
        // A missing or zero office id is treated as a malformed record (-1), not as a wrong-app
        // case.
        if (cgInfo.officeid == null) {
            // not a valid Caregiver Info object, just leave
            return -1;
        } else {
            if (cgInfo.officeid == 0) {
                // not a valid office ID
                return -1;
            }
        }

        if (!officeIDIsValid(cgInfo.officeid)) {
            return LOGIN_WRONG_APP_ERROR;
        }

        // The office id is stored globally before the lockout and field checks, so it stays set
        // even if those checks fail.
        MyApplication.setOfficeID(cgInfo.officeid.toString());

        // Only a YES value blocks; an empty value, NO or other text lets login continue.
        if (notNull(cgInfo.lockoutofapp)) {
            if (convertYesNo(cgInfo.lockoutofapp, false)) {
                // blocked - need to send an event when the user is blocked
                if (cgInfo.caregiverid != null) {
                    caregiverId = cgInfo.caregiverid;
                } else {
                    caregiverId = 0;
                }
                return LOGIN_BLOCKED_ERROR;
            }
        }

        // Stays 0 if the decrypted date cannot be parsed, so that case fails the year comparison
        // unless the expected year is 0.
        long dobYear = 0;

        caregiverInfoFromFC = new PersonRecord();

        if (notNull(cgInfo.dob)) {
            // set the dob decrypted
            caregiverInfoFromFC.setBirthDate(CryptoUtils.decryptFromHexString(key, cgInfo.dob));
            try {
                // The year is the first four characters of the decrypted birth date, so a value
                // beginning "1985" gives 1985.
                dobYear = Long.parseLong(caregiverInfoFromFC.getBirthDate().substring(0, 4));
            } catch (Exception ex) {
                // just eat the exception
            }

            // A year mismatch is the only -1 here that sets its own message; other -1 returns rely
            // on doInBackground's generic text.
            if (correctYear != dobYear) {
                errMessage = mContext.getResources().getString(R.string.password_not_valid);
                return -1;
            }
        } else {
            // gotta match the year and something was here
            return -1;
        }

        // The required checks below stop at the first missing field and leave caregiverInfoFromFC
        // partly filled, but it is stored only on success.
        if (cgInfo.caregiverid != null) {
            caregiverInfoFromFC.setId(cgInfo.caregiverid);
            caregiverId = cgInfo.caregiverid;
        } else {
            // required field
            return -1;
        }

        if (cgInfo.caregivercode != null) {
            caregiverInfoFromFC.setCaregiverCode(cgInfo.caregivercode);
        } else {
            // required field
            return -1;
        }

        if (notNull(cgInfo.sfid)) {
            caregiverInfoFromFC.setSFID(cgInfo.sfid);
        }

        // The first and last names are required, while email, phone and address are optional.
        if (notNull(cgInfo.firstname)) {
            caregiverInfoFromFC.setFirstName(CryptoUtils.decryptFromHexString(key, cgInfo.firstname));
        } else {
            // required field
            return -1;
        }

        if (notNull(cgInfo.lastname)) {
            caregiverInfoFromFC.setLastName(CryptoUtils.decryptFromHexString(key, cgInfo.lastname));
        } else {
            // required field
            return -1;
        }

        if (notNull(cgInfo.gender)) {
            caregiverInfoFromFC.setGender(cgInfo.gender);
        } else {
            // required field
            return -1;
        }

        if (notNull(cgInfo.email)) {
            caregiverInfoFromFC.setEmail(CryptoUtils.decryptFromHexString(key, cgInfo.email));
        }

        // When mobilephone is empty, the mobile number is decrypted from the phone field instead.
        if (notNull(cgInfo.mobilephone)) {
            caregiverInfoFromFC.setMobilePhone(CryptoUtils.decryptFromHexString(key, cgInfo.mobilephone));
        } else {
            // fall back to the phone field
            caregiverInfoFromFC.setMobilePhone(CryptoUtils.decryptFromHexString(key, cgInfo.phone));
        }

        if (notNull(cgInfo.phone)) {
            caregiverInfoFromFC.setPhone(CryptoUtils.decryptFromHexString(key, cgInfo.phone));
        }

        if (notNull(cgInfo.address)) {
            caregiverInfoFromFC.setAddress(CryptoUtils.decryptFromHexString(key, cgInfo.address));
        }
        // The latitude is decrypted and then parsed; an empty value or a failed parse rejects the
        // whole login with -1, and the same holds for the longitude below.
        if (notNull(cgInfo.lat)) {
            try {
                Double d = Double.parseDouble(CryptoUtils.decryptFromHexString(key, cgInfo.lat));
                caregiverInfoFromFC.setLatitude(d);
            } catch (Exception ex) {
                Log.e(TAG, "exception converting caregiver lat");
                return -1;
            }
        } else {
            // required field
            return -1;
        }

        if (notNull(cgInfo.lon)) {
            try {
                Double d = Double.parseDouble(CryptoUtils.decryptFromHexString(key, cgInfo.lon));
                caregiverInfoFromFC.setLongitude(d);
            } catch (Exception ex) {
                Log.e(TAG, "exception converting caregiver lon");
                return -1;
            }
        } else {
            // required field
            return -1;
        }

        // default language is EN
        if (notNull(cgInfo.language)) {
            caregiverInfoFromFC.setLanguage(cgInfo.language);
        } else {
            caregiverInfoFromFC.setLanguage("EN");
        }

        // This count is passed to the listener in onPostExecute.
        if (cgInfo.newmsgcount != null) {
            newMessageCount = cgInfo.newmsgcount;
        } else {
            newMessageCount = 0;
        }

        if (cgInfo.locationurl != null) {
            caregiverInfoFromFC.setBenefitsURL(cgInfo.locationurl);
        }

        if (cgInfo.supporturl != null) {
            caregiverInfoFromFC.setSupportURL(cgInfo.supporturl);
        }

        // The absent instapay and card values get defaults (0 and "0000"), so those fields are
        // never null on a saved record.
        if (cgInfo.instapay != null) {
            caregiverInfoFromFC.setInstapay(cgInfo.instapay);
        } else {
            caregiverInfoFromFC.setInstapay(0);
        }

        if (cgInfo.instacard != null) {
            caregiverInfoFromFC.setInstapayCard(CryptoUtils.decryptFromHexString(key, cgInfo.instacard));
        } else {
            caregiverInfoFromFC.setInstapayCard("0000");
        }

        if (cgInfo.emergencynumber != null) {
            caregiverInfoFromFC.setEmergencyPhone(cgInfo.emergencynumber);
        }

        if (cgInfo.emergencytext != null) {
            caregiverInfoFromFC.setEmergencyText(cgInfo.emergencytext);
        }

        // Any positive value counts as true; 0, negative or missing values count as false.
        if (cgInfo.soc != null) {
            // this is a 1/0 as a Boolean
            caregiverInfoFromFC.setSOC(cgInfo.soc > 0);
        } else {
            caregiverInfoFromFC.setSOC(false);
        }

        if (cgInfo.cgapplimited != null) {
            // this is a 1/0 as a Boolean
            caregiverInfoFromFC.setAppLimited(cgInfo.cgapplimited > 0);
        } else {
            caregiverInfoFromFC.setAppLimited(false);
        }

        if (cgInfo.patientinsurancetext != null) {
            caregiverInfoFromFC.setInsuranceText(cgInfo.patientinsurancetext);
        }

        // A withholding value that is not numeric is stored as null, not as an error.
        if (notNull(cgInfo.instawithholding)) {
            try {
                Double d = Double.parseDouble(cgInfo.instawithholding);
                caregiverInfoFromFC.setInstapayWithhold(d);
            } catch (Exception ex) {
                caregiverInfoFromFC.setInstapayWithhold(null);
            }
        }
        // The document and referral URLs fall back to app string resources when the server sends
        // none.
        if (notNull(cgInfo.dlformsurl)) {
            caregiverInfoFromFC.setDocURL(cgInfo.dlformsurl);
        } else {
            caregiverInfoFromFC.setDocURL(mContext.getResources().getString(R.string.doc_center_url));
        }

        if (notNull(cgInfo.referurl)) {
            caregiverInfoFromFC.setReferURL(cgInfo.referurl);
        } else {
            caregiverInfoFromFC.setReferURL(mContext.getResources().getString(R.string.refer_patient_url));
        }

        // A new override holder is created each time, so no values carry over from an earlier
        // login.
        cgSpecificConfig = new CGSpecificConfig();
        // caregiver settings, with defaults where the server sent nothing

        if (notNull(cgInfo.facespoof)) {
            // Unknown face-check text falls back to 1, the same value as a missing one.
            config.FaceSpoofCheck = convertFaceConfig(cgInfo.facespoof, 1);
        } else {
            config.FaceSpoofCheck = 1;
        }

        if (notNull(cgInfo.facerecognition)) {
            config.FaceReqCheck = convertFaceConfig(cgInfo.facerecognition, 1);
        } else {
            config.FaceReqCheck = 1;
        }
        if (notNull(cgInfo.facespooflogin)) {
            config.facespooflogin = convertFaceConfig(cgInfo.facespooflogin, 1);
        } else {
            config.facespooflogin = 1;
        }

        if (notNull(cgInfo.facerecognitionlogin)) {
            config.facerecognitionlogin = convertFaceConfig(cgInfo.facerecognitionlogin, 1);
        } else {
            config.facerecognitionlogin = 1;
        }
        if (notNull(cgInfo.schedulechanges)) {
            config.ScheduleChangesAllowed = convertYesNo(cgInfo.schedulechanges, true);
        } else {
            config.ScheduleChangesAllowed = true;
        }
        // History defaults apply only to missing values; the server's value is used as given, with
        // no range check.
        if (cgInfo.weeksofhistory != null) {
            config.WeeksOfVisitHistory = cgInfo.weeksofhistory;
        } else {
            config.WeeksOfVisitHistory = 4;
        }

        if (cgInfo.daysofhistory != null) {
            config.DaysOfVisitHistory = cgInfo.daysofhistory;
        } else {
            config.DaysOfVisitHistory = 2;
        }

        // The value sent by the server goes to the override holder, while a missing value sets
        // config directly to false.
        if (notNull(cgInfo.blockmanualconfs)) {
            cgSpecificConfig.blockManualConfig = convertYesNo(cgInfo.blockmanualconfs, false);
        } else {
            config.BlockManualConfirm = false;
        }

        // default to absorb usage to be 0
        caregiverInfoFromFC.setUsesAbsorb(Objects.requireNonNullElse(cgInfo.usesAbsorb, 0));
        // These flags default to 0 when the server omits them.
        caregiverInfoFromFC.setShowConnect(Objects.requireNonNullElse(cgInfo.showconnect, 0));
        if (notNull(cgInfo.connecturl)) {
            caregiverInfoFromFC.setConnectUrl(cgInfo.connecturl);
        }
        caregiverInfoFromFC.setShowAlice(Objects.requireNonNullElse(cgInfo.showalice, 0));
        if (notNull(cgInfo.aliceurl)) {
            caregiverInfoFromFC.setAliceUrl(cgInfo.aliceurl);
        }
        // read instapay data, but don't save it anywhere but the static fields in MyApplication
        MyApplication.instaPayTotals = cgInfo.caregiverwallettotal;
        // These wallet values are kept only in memory and never written to the DB.
        MyApplication.instaPayVisits = cgInfo.caregiverwallet;

        //Delete all the duty codes
        db.deleteAllDutyCodes();
        //Delete all the duty code visits
        db.deleteAllDCVisits();
        //Delete all current visits for this cg
        db.deleteAllVisitsForCaregiver(caregiverId);

        // The local delete steps above run only after every check has passed. With no patients,
        // the result is 1; otherwise the result of processPatientInfo is returned unchanged.
        if ((cgInfo.patients != null) && (cgInfo.patients.size() > 0)) {
            return CGInfoProcessor.processPatientInfo(cgInfo.patients, db);
        }
        // A 1 here lets doInBackground store the caregiver and go on to load config.
        return 1;
    }
}
