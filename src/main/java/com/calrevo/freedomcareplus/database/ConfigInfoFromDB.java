/*
 * Holds configuration values in public mutable fields, each starting at the default given here
 * until the code that fills the object overwrites it. The class has no behavior of its own.
 */
package com.calrevo.freedomcareplus.database;

public class ConfigInfoFromDB {

    public int GPSLocationLimit = 300;

    public long LateThresholdInMinutes = 60;

    public long LateScheduleThresholdInMinutes = 15;

    public int MinimumRequiredAndroidVersion = 15;

    public int FaceSpoofCheck = 1;

    public int FaceReqCheck = 1;

    public int WeeksOfVisitHistory = 4;

    /**
     * Has no initializer, so it starts at 0, unlike WeeksOfVisitHistory, which starts at 4.
     */
    public int DaysOfVisitHistory;

    public double FaceSpoofMinConfidence = 0.75;

    public double FaceReqMinConfidence = 0.75;

    public int FaceSpoofTimeout = 15;

    public int FaceReqTimeout = 15;

    public boolean ScheduleChangesAllowed = true;

    public boolean BlockManualConfirm = false;

    /**
     * The string fields start as empty strings rather than null, so calling methods on them before
     * they are filled does not throw.
     */
    public String SessionUUID = "";

    /**
     * Starts false, the Java default for a boolean field with no initializer.
     */
    public boolean simulationMode;

    public String photoBucket = "";

    public String tsBucket = "";

    public String payBucket = "";

    public String AWSKey = "";

    public String AWSSec = "";

    public String TFURL = "";

    public String TFSec = "";

    public String AWSS3Cred = "";

    public String AWSS3URL = "";

    public String CounselorNumber = "";

    public String CounselorText = "";

    public String sso = "";

    public String new_sso = "";

    public String ccenter = "";

    public String eula_en = "";

    public String eula_es = "";

    public String rescue_key = "";

    public String binahkey = "";

    public String s3stubs = "";

    public String instapayBucket = "";

    public String instatext_en = "";

    public String instatext_es = "";

    public String drUrl = "";

    public int appreview = 30;

    public int facerecognitionlogin = 1;

    public int facespooflogin = 1;
}
