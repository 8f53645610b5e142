package com.calrevo.freedomcareplus.server;

/**
 * Holds settings from a server config response: string keys and URLs, timeouts, face-matching
 * confidence thresholds, GPS tolerance in feet, lateness thresholds in minutes and minimum app
 * versions.
 */
public class ConfigResponseData {

    public String Ablkbuc, Acachecred, Analytics, AndroidApp, AndroidAppSecret, Atsbuc, CounselorNumber, CounselorText, Hkey, MinimumRequiredAndroidVersion_lhcsa, Tfsec, Tfurl, binahkey, ccenter, drurl, eula_en, eula_es, instabucket, instatext_en, instatext_es, new_sso, rescuekey_android, rescuekey_android_hha, sso, stubs;
    /**
     * Primitives, so any value missing from the response reads as 0.
     */
    public int DefaultTimeoutAWS, DefaultTimeoutTF;
    public double AWSMinConfidenceLevel;
    public double TrueFaceMinConfidenceLevel;
    public int GPSToleranceInFeet;
    public int LateThresholdInMinutes;
    public int LateScheduleThresholdInMinutes;
    public int MinimumRequiredAndroidVersion;
    public int appreview;
}
