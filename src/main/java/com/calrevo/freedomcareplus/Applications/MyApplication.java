package com.calrevo.freedomcareplus.Applications;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.calrevo.freedomcareplus.BuildConfig;
import com.calrevo.freedomcareplus.database.ConfigInfoFromDB;
import com.calrevo.freedomcareplus.database.DatabaseHelper;
import com.calrevo.freedomcareplus.server.FCInstaPayVisit;
import com.calrevo.freedomcareplus.server.WalletTotal;
import com.mivilin.rescuesdk.api.RescueSDK;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * The application class. It holds the app-wide state as static members: the server config of the
 * last login (copied in by setConfigFromDB and reloaded from the local database at process start),
 * the office of the logged-in caregiver, the InstaPay wallet and the screen-share status views.
 * User choices that must outlive the process (saved caregiver code, EULA, permission and dialog
 * flags, camera settings) are kept in the SharedPreferences file "AppPrefs".
 */
public class MyApplication extends Application {

    private static final String TAG = "MyApplication";

    private static final String PREFS_NAME = "AppPrefs";
    private static final String PREF_CAREGIVER_CODE = "caregiver_code";
    private static final String PREF_SAVE_CODE = "save_caregiver_code";
    private static final String PREF_EULA_VIEWED = "eula_viewed";
    private static final String PREF_ASK_PERMISSIONS = "ask_for_permissions";
    private static final String PREF_SHOW_FACE_LOGIN = "show_face_check_login";
    private static final String PREF_SHOW_FACE_CLOCK_IN = "show_face_check_clock_in";
    private static final String PREF_SHOW_PATIENT_FACE_TS = "show_patient_face_check_timesheet";
    private static final String PREF_SHOW_CAREGIVER_FACE_TS = "show_caregiver_face_check_timesheet";
    private static final String PREF_SHOW_SIG_PHOTO_WARNING = "show_signature_photo_warning";
    private static final String PREF_SHOW_HIGHLIGHT_MSG = "show_highlight_field_msg";
    private static final String PREF_SHOW_TRAINING = "show_training_dialog";
    private static final String PREF_SHOW_DOCTOR = "show_doctor_dialog";
    private static final String PREF_SHOW_CDPAP = "show_cdpap_dialog";
    private static final String PREF_CAREGIVER_PHOTO_PERM = "caregiver_photo_permission";
    private static final String PREF_PATIENT_PHOTO_PERM = "patient_photo_permission";
    private static final String PREF_INTERNAL_CAMERA = "use_internal_camera";
    private static final String PREF_AUTO_CAPTURE = "auto_face_capture";
    private static final String PREF_LAST_REVIEW_PROMPT = "last_review_prompt";

    // The key of the hex-encrypted personal fields the backend sends (see utils.CryptoUtils).
    private static final byte[] SK = {
            (byte) 0x3f, (byte) 0x8a, (byte) 0x1c, (byte) 0x52, (byte) 0xe7, (byte) 0xb9, (byte) 0x4d, (byte) 0x06,
            (byte) 0xa1, (byte) 0xc2, (byte) 0xe5, (byte) 0xf7, (byte) 0x09, (byte) 0x3b, (byte) 0x6d, (byte) 0x84
    };

    private static Context sContext;

    // office of the logged-in caregiver; Kotlin reads the field, Java the getter
    public static String officeID = "";

    public static int versionCode = BuildConfig.VERSION_CODE;

    // server config (see setConfigFromDB)
    public static int GPSLocationLimit;
    public static long LateThresholdInMinutes;
    public static long LateScheduleThresholdInMinutes;
    public static int FaceSpoofCheck;
    public static int FaceReqCheck;
    public static int facespooflogin;
    public static int facerecognitionlogin;
    public static int WeeksOfVisitHistory;
    public static int DaysOfVisitHistory;
    public static double FaceSpoofMinConfidence;
    public static double FaceReqMinConfidence;
    public static int FaceSpoofTimeout;
    public static int FaceReqTimeout;
    public static boolean ScheduleChangesAllowed;
    public static boolean BlockManualConfirm;
    public static String SessionUUID;
    public static String photoBucket;
    public static String tsBucket;
    public static String documentsBucket;
    public static String instapayBucket;
    public static String AWSKey;
    public static String AWSSec;
    public static String TFURL;
    public static String TFSec;
    public static String AWSS3Cred;
    public static String CounselorNumber;
    public static String CounselorText;
    public static String sso;
    public static String new_sso;
    public static String eula_en;
    public static String eula_es;
    public static String rescue_key;
    public static String velteren_key;
    public static String instatext_en;
    public static String instatext_es;
    public static String drUrl;
    public static int appreview;

    // InstaPay wallet of the logged-in caregiver
    public static WalletTotal instaPayTotals;
    public static List<FCInstaPayVisit> instaPayVisits;

    // screen-share status views of the screen that started the session (null when none)
    public static TextView rescueStatus;
    public static Button rescueButtonStart;
    public static Button rescueButtonStop;

    // the login face photo of this session
    private static String loginPhotoPath;
    private static long loginPhotoTime;

    static {
        setConfigFromDB(new ConfigInfoFromDB());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();

        AndroidNetworking.initialize(sContext);
        RescueSDK.initializeLifecycleReporter(this);

        try {
            int code = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            if (code > 0) {
                versionCode = code;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "package info not found, version code stays " + versionCode);
        }

        // the config of the last login, so a restarted process has it before the next login
        ConfigInfoFromDB stored = new DatabaseHelper(sContext).getConfig();
        if (stored != null) {
            setConfigFromDB(stored);
        }
        Log.d(TAG, "application created, version code " + versionCode);
    }

    public static Context getContext() {
        return sContext;
    }

    public static Context getAppContext() {
        return sContext;
    }

    private static SharedPreferences prefs() {
        return sContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static boolean getFlag(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    private static void setFlag(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static byte[] getSK() {
        return SK.clone();
    }

    public static String getOfficeID() {
        return officeID;
    }

    public static void setOfficeID(String id) {
        officeID = (id == null) ? "" : id;
    }

    public static String createSessionUUID() {
        SessionUUID = UUID.randomUUID().toString();
        return SessionUUID;
    }

    /**
     * Copies the config into the static fields. The documents bucket is the config's pay bucket
     * and the vitals licence key its velteren key.
     */
    public static void setConfigFromDB(ConfigInfoFromDB config) {
        GPSLocationLimit = config.GPSLocationLimit;
        LateThresholdInMinutes = config.LateThresholdInMinutes;
        LateScheduleThresholdInMinutes = config.LateScheduleThresholdInMinutes;
        FaceSpoofCheck = config.FaceSpoofCheck;
        FaceReqCheck = config.FaceReqCheck;
        facespooflogin = config.facespooflogin;
        facerecognitionlogin = config.facerecognitionlogin;
        WeeksOfVisitHistory = config.WeeksOfVisitHistory;
        DaysOfVisitHistory = config.DaysOfVisitHistory;
        FaceSpoofMinConfidence = config.FaceSpoofMinConfidence;
        FaceReqMinConfidence = config.FaceReqMinConfidence;
        FaceSpoofTimeout = config.FaceSpoofTimeout;
        FaceReqTimeout = config.FaceReqTimeout;
        ScheduleChangesAllowed = config.ScheduleChangesAllowed;
        BlockManualConfirm = config.BlockManualConfirm;
        SessionUUID = config.SessionUUID;
        photoBucket = config.photoBucket;
        tsBucket = config.tsBucket;
        documentsBucket = config.payBucket;
        instapayBucket = config.instapayBucket;
        AWSKey = config.AWSKey;
        AWSSec = config.AWSSec;
        TFURL = config.TFURL;
        TFSec = config.TFSec;
        AWSS3Cred = config.AWSS3Cred;
        CounselorNumber = config.CounselorNumber;
        CounselorText = config.CounselorText;
        sso = config.sso;
        new_sso = config.new_sso;
        eula_en = config.eula_en;
        eula_es = config.eula_es;
        rescue_key = config.rescue_key;
        velteren_key = config.binahkey;
        instatext_en = config.instatext_en;
        instatext_es = config.instatext_es;
        drUrl = config.drUrl;
        appreview = config.appreview;
    }

    public static void resetRescueKey(String key) {
        rescue_key = key;
    }

    /**
     * Cancels the running calls of the networking library (face checks that ran past their time).
     */
    public static void killAllNetCalls() {
        AndroidNetworking.getClient().dispatcher().cancelAll();
    }

    /**
     * The wallet visits whose ids are in the comma-separated list, in wallet order.
     */
    public static List<FCInstaPayVisit> getFilteredInstaPayVisits(String visitIds) {
        List<FCInstaPayVisit> result = new ArrayList<>();
        if (visitIds == null || instaPayVisits == null) {
            return result;
        }
        List<String> ids = Arrays.asList(visitIds.replace(" ", "").split(","));
        for (FCInstaPayVisit visit : instaPayVisits) {
            if (visit.visitid != null && ids.contains(Long.toString(visit.visitid))) {
                result.add(visit);
            }
        }
        return result;
    }

    /**
     * Duty codes are used when the caregiver's patients came with any (plan of care).
     */
    public static boolean areDutyCodesNeeded() {
        DatabaseHelper db = new DatabaseHelper(sContext);
        return (db.getRequiredDCCount() + db.getNonRequiredDCCount()) > 0;
    }

    // saved caregiver code
    public static long getCaregiverCode() {
        return prefs().getLong(PREF_CAREGIVER_CODE, 0);
    }

    public static void setCaregiverCode(long code) {
        prefs().edit().putLong(PREF_CAREGIVER_CODE, code).apply();
    }

    public static boolean getSaveCodeFlag() {
        return getFlag(PREF_SAVE_CODE, false);
    }

    public static void setSaveIdFlag(boolean save) {
        setFlag(PREF_SAVE_CODE, save);
    }

    public static boolean getEULAViewed() {
        return getFlag(PREF_EULA_VIEWED, false);
    }

    public static void setEULAViewed(boolean viewed) {
        setFlag(PREF_EULA_VIEWED, viewed);
    }

    public static boolean askForPermissions() {
        return getFlag(PREF_ASK_PERMISSIONS, true);
    }

    public static void doNotAskPermissions() {
        setFlag(PREF_ASK_PERMISSIONS, false);
    }

    public static String getLoginPhotoPath() {
        return loginPhotoPath;
    }

    public static void setLoginPhotoPath(String path) {
        loginPhotoPath = path;
    }

    public static long getLoginPhotoTime() {
        return loginPhotoTime;
    }

    public static void setLoginPhotoTime(long time) {
        loginPhotoTime = time;
    }

    // "don't show again" choices of the dialogs
    public static boolean showFaceCheckLoginDialog() {
        return getFlag(PREF_SHOW_FACE_LOGIN, true);
    }

    public static void setShowFaceCheckLoginFlag(boolean show) {
        setFlag(PREF_SHOW_FACE_LOGIN, show);
    }

    public static boolean showFaceCheckClockInDialog() {
        return getFlag(PREF_SHOW_FACE_CLOCK_IN, true);
    }

    public static void setShowFaceCheckClockInFlag(boolean show) {
        setFlag(PREF_SHOW_FACE_CLOCK_IN, show);
    }

    public static boolean showPatientFaceCheckTimesheetDialog() {
        return getFlag(PREF_SHOW_PATIENT_FACE_TS, true);
    }

    public static void setShowPatientFaceCheckTimesheetFlag(boolean show) {
        setFlag(PREF_SHOW_PATIENT_FACE_TS, show);
    }

    public static boolean showCaregiverFaceCheckTimesheetDialog() {
        return getFlag(PREF_SHOW_CAREGIVER_FACE_TS, true);
    }

    public static void setShowCaregiverFaceCheckTimesheetFlag(boolean show) {
        setFlag(PREF_SHOW_CAREGIVER_FACE_TS, show);
    }

    public static boolean showSignaturePhotoWarning() {
        return getFlag(PREF_SHOW_SIG_PHOTO_WARNING, true);
    }

    public static void setSignaturePhotoWarningFlag(boolean show) {
        setFlag(PREF_SHOW_SIG_PHOTO_WARNING, show);
    }

    public static boolean showHighlightFieldMsg() {
        return getFlag(PREF_SHOW_HIGHLIGHT_MSG, true);
    }

    public static void setHighlightFieldMsgFlag(boolean show) {
        setFlag(PREF_SHOW_HIGHLIGHT_MSG, show);
    }

    public static boolean showTrainingDialog() {
        return getFlag(PREF_SHOW_TRAINING, true);
    }

    public static void setShowTrainingDialogFlag(boolean show) {
        setFlag(PREF_SHOW_TRAINING, show);
    }

    public static boolean showDoctorDialog() {
        return getFlag(PREF_SHOW_DOCTOR, true);
    }

    public static void setShowDoctorDialogFlag(boolean show) {
        setFlag(PREF_SHOW_DOCTOR, show);
    }

    public static boolean showCDPAPDialog() {
        return getFlag(PREF_SHOW_CDPAP, true);
    }

    public static void setShowCDPAPDialogFlag(boolean show) {
        setFlag(PREF_SHOW_CDPAP, show);
    }

    // photo permissions given with the initials
    public static boolean needCarevierPhotoPerm() {
        return !getFlag(PREF_CAREGIVER_PHOTO_PERM, false);
    }

    public static boolean needPatientPhotoPerm() {
        return !getFlag(PREF_PATIENT_PHOTO_PERM, false);
    }

    public static void receivedCaregiverPhotoPermission() {
        setFlag(PREF_CAREGIVER_PHOTO_PERM, true);
    }

    public static void receivedPatientPhotoPermission() {
        setFlag(PREF_PATIENT_PHOTO_PERM, true);
    }

    // camera settings
    public static boolean useInternalCamera() {
        return getFlag(PREF_INTERNAL_CAMERA, true);
    }

    public static void setUseInternalCameraFlag(boolean use) {
        setFlag(PREF_INTERNAL_CAMERA, use);
    }

    public static boolean autoFaceCapture() {
        return getFlag(PREF_AUTO_CAPTURE, true);
    }

    public static void setAutoFaceCapture(boolean auto) {
        setFlag(PREF_AUTO_CAPTURE, auto);
    }

    // app review prompt
    public static long lastTimePromptForReview() {
        return prefs().getLong(PREF_LAST_REVIEW_PROMPT, 0);
    }

    public static void setLastPromptForReview(long time) {
        prefs().edit().putLong(PREF_LAST_REVIEW_PROMPT, time).apply();
    }
}
