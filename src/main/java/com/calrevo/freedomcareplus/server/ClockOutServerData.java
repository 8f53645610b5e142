package com.calrevo.freedomcareplus.server;

/**
 * Clock-out request body extending FCPostData. It adds to the clock-in set the performed duty
 * codes and mid-shift location fields. Its confirmation constants have no daily type, unlike
 * ClockInServerData.
 */
public class ClockOutServerData extends FCPostData {

    public final static String HHA_SUCCESS_STRING = "success";

    public static final String YES = "YES";
    public static final String NO = "NO";

    public final static String IN_RANGE = "InRange";
    public final static String OUT_OF_RANGE = "OutOfRange";
    public static final String UNKNOWN_RANGE = "UnknownRange";


    public static final String CONFIRM_CURRENT_WEEK = "CurrentWeekTS";
    public static final String CONFIRM_PRIOR_WEEK = "PriorWeekTS";
    public static final String CONFIRM_PUNCH = "Punch";

    /**
     * All values, numbers included, are sent as strings.
     */
    public String CaregiverID, PatientID, SessionUUID, VisitID, VisitDate, DutyCodes, GPSLatitude, GPSLongitude, plat, plon, GPSAccuracy, GPSDistanceInFeet, LateScheduleViolation, LateViolation, MidShiftDate, MidShiftGPSLatitude, MidShiftGPSLongitude, MidShiftGPSDistanceInFeet, MidShiftOutOfLocationWindowViolation, ConfirmationType, AppVersion;


}
