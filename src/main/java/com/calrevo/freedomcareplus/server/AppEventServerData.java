/*
 * Carries one application event record as public string fields on top of the fields inherited from
 * FCPostData. String constants whose prefixes match the EventType, Provider, Service, Result and
 * ForWho fields sit beside a timeout message. The constructor stamps the current session
 * identifier and leaves every other field null, so callers set only what applies.
 */
package com.calrevo.freedomcareplus.server;

import com.calrevo.freedomcareplus.Applications.MyApplication;

public class AppEventServerData extends FCPostData {

    // Global messages to server regarding application events

    public static final String EVENT_TYPE_LOGIN = "Login";
    public static final String EVENT_TYPE_CLOCK_IN = "ClockIn";
    public static final String EVENT_TYPE_CLOCK_OUT = "ClockOut";
    public static final String EVENT_TYPE_CURRENT_TS = "CurrentWeekTS";
    public static final String EVENT_TYPE_PRIOR_TS = "PriorWeekTS";
    public static final String EVENT_TYPE_DAILY_NOTES = "DailyNotes";

    public static final String PROVIDER_TF = "TrueFace";
    public static final String PROVIDER_AWS = "AWS";

    public static final String SERVICE_RECOGNITION = "Recognition";
    public static final String SERVICE_SPOOF = "Spoof";

    public static final String RESULT_SUCCESS = "Success";
    public static final String RESULT_FLAG = "Flag";
    public static final String RESULT_BLOCK = "Block";
    public static final String RESULT_API_FAIL = "APICallFailed";

    public static final String FOR_WHO_PATIENT = "patient";
    public static final String FOR_WHO_CG = "caregiver";

    public static final String API_TIMEOUT = "API call timed out";

    public String SessionUUID;
    public String Provider;
    public String Service;
    public String EventType;
    public String Result;
    /**
     * Held as a string like every other field here.
     */
    public String ConfidenceScore;
    public String ForWho;
    public String ForWhoID;
    public String VisitID;
    public String ErrorString;

    public AppEventServerData () {
        MobileAppToken = null;        // Not applicable all the time
        // The session identifier is read once at construction, so a later change in MyApplication
        // does not reach an existing object.
        SessionUUID = MyApplication.SessionUUID;
        Provider = null;
        Service = null;
        EventType = null;
        Result = null;
        ConfidenceScore = null;
        ForWho = null;
        ForWhoID = null;
        VisitID = null;
        ErrorString = null;
    }
}
